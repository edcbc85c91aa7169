// Stand-in for Minecraft 26.3's Relative: only what WeltaTec uses.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
