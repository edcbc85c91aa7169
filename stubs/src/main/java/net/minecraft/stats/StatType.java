// Stand-in for Minecraft 26.3's StatType: only what WeltaTec uses.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    final String id;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    StatType(String id) { this.id = id; }

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
}
