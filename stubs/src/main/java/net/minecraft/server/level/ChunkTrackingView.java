// Stand-in for Minecraft 26.3's ChunkTrackingView: only what WeltaTec uses.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public interface ChunkTrackingView {
    ChunkTrackingView EMPTY = (x, z) -> false;

    boolean contains(int x, int z);

    static ChunkTrackingView of(ChunkPos center, int viewDistance) { return new Positioned(center, viewDistance); }

    record Positioned(ChunkPos center, int viewDistance) implements ChunkTrackingView {
        @Override public boolean contains(int x, int z) {
            // The game's round view, counting the chunks adjacent to its border.
            long dx = Math.max(0, Math.abs(x - center.x()) - 2), dz = Math.max(0, Math.abs(z - center.z()) - 2);
            return dx * dx + dz * dz < (long) viewDistance * viewDistance;
        }
    }
}
