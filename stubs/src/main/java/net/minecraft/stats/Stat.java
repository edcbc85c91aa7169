// Stand-in for Minecraft 26.3's Stat: only what WeltaTec uses.
package net.minecraft.stats;

public class Stat<T> {
    final StatType<T> type;
    final T value;

    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
}
