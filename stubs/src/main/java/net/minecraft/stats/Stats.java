// Stand-in for Minecraft 26.3's Stats: only what WeltaTec uses.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final Identifier TIME_SINCE_REST = Identifier.fromNamespaceAndPath("minecraft", "time_since_rest");

    private Stats() {}
}
