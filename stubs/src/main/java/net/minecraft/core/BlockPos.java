// Stand-in for Minecraft 26.3's BlockPos: only what WeltaTec uses (the type, as a parameter).
package net.minecraft.core;

public class BlockPos {}
