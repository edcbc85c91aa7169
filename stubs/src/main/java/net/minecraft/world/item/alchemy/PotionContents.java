// Stand-in for Minecraft 26.3's PotionContents: only what WeltaTec uses.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * getColor ignores the potion and its effects and falls back to a fixed value, unlike the game,
 * which mixes effect colours when no custom colour is set.
 */
public record PotionContents(Optional<Identifier> potion, Optional<Integer> customColor,
                             List<MobEffectInstance> customEffects, Optional<String> customName) {
    public int getColor() { return customColor.orElse(-13083194); }
}
