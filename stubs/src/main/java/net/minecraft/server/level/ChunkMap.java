// Stand-in for Minecraft 26.3's ChunkMap: only what WeltaTec uses.
package net.minecraft.server.level;

public class ChunkMap {
    private void applyChunkTrackingView(ServerPlayer player, ChunkTrackingView view) {
        player.setChunkTrackingView(view);
    }
}
