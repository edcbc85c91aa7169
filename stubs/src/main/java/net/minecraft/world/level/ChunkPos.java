// Stand-in for Minecraft 26.3's ChunkPos: only what WeltaTec uses.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {}
