// Stand-in for Minecraft 26.3's HumanoidArm: only what WeltaTec uses.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
