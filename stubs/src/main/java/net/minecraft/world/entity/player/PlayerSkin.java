// Stand-in for Minecraft 26.3's PlayerSkin: only what WeltaTec uses.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture, boolean slim) {}
