// Stand-in for Minecraft 26.3's MoverType: only what WeltaTec uses.
package net.minecraft.world.entity;

public enum MoverType { SELF }
