// Stand-in for Minecraft 26.3's ChunkMap: each player's chunk view (a round radius around its chunk).
package net.minecraft.server.level;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    // On joining, crossing chunks and teleports: the view of radius view distance (2 to the server's 10) around the player.
    public void move(ServerPlayer player) {
        ChunkTrackingView view = ChunkTrackingView.of(player.chunkPosition(), Math.clamp(player.requestedViewDistance(), 2, 10));
        if (!view.equals(player.getChunkTrackingView())) applyChunkTrackingView(player, view);
    }

    public void remove(ServerPlayer player) { applyChunkTrackingView(player, ChunkTrackingView.EMPTY); }

    private void applyChunkTrackingView(ServerPlayer player, ChunkTrackingView view) {
        ChunkTrackingView old = player.getChunkTrackingView();
        player.setChunkTrackingView(view);
        standin.Server.watchChunks(player, level, old, view);
    }
}
