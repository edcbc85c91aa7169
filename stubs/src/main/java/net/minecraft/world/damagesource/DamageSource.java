// Stand-in for Minecraft 26.3's DamageSource: only what WeltaTec uses.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
