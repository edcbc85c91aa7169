// Stand-in for Minecraft 26.3's MenuProvider: only what WeltaTec uses.
package net.minecraft.world;

public interface MenuProvider {}
