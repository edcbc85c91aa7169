// Stand-in for Minecraft 26.3's ServerStatsCounter: only what WeltaTec uses (the custom stat type is the only one).
package net.minecraft.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Reads and writes only the custom stat type as a flat JSON stats object, ignoring the DataFixer
 * and writing no data version, unlike the game's counter, which upgrades old files and handles
 * every stat type.
 */
public class ServerStatsCounter {
    private final Path file;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    public ServerStatsCounter(MinecraftServer server, Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                parse(server.getFixerUpper(), JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void parse(DataFixer dataFixer, JsonElement json) {
        JsonObject all = json.getAsJsonObject().getAsJsonObject("stats");
        JsonObject custom = all == null ? null : all.getAsJsonObject(Stats.CUSTOM.id);
        if (custom != null) custom.entrySet().forEach(e -> stats.put(Stats.CUSTOM.get(Identifier.parse(e.getKey())), e.getValue().getAsInt()));
    }

    public void save() {
        JsonObject all = new JsonObject(), root = new JsonObject();
        stats.forEach((stat, value) -> {
            if (!all.has(stat.type.id)) all.add(stat.type.id, new JsonObject());
            all.getAsJsonObject(stat.type.id).addProperty(stat.value.toString(), value);
        });
        root.add("stats", all);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, root.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void increment(Player player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
    public void setValue(Player player, Stat<?> stat, int value) { stats.put(stat, value); }
    public int getValue(Stat<?> stat) { return stats.getOrDefault(stat, 0); }
}
