// Stand-in for Minecraft 26.3's AdvancementHolder: only what WeltaTec uses.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {}
