// Stand-in for Minecraft 26.3's MobEffectInstance: only what WeltaTec uses.
package net.minecraft.world.effect;

public class MobEffectInstance {}
