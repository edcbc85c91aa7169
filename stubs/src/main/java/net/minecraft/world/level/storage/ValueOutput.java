// Stand-in for Minecraft 26.3's ValueOutput: only what WeltaTec uses.
package net.minecraft.world.level.storage;

public interface ValueOutput {}
