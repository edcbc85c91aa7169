// Stand-in for Minecraft 26.3's DataFixTypes: only what WeltaTec uses.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL }
