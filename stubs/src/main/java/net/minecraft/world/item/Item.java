// Stand-in for Minecraft 26.3's Item: only what WeltaTec uses (an item is known by its id).
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier id) {}
