// Stand-in for Minecraft 26.3's PlayerAdvancements: only what WeltaTec uses (progress is criteria per advancement id).
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PlayerAdvancements {
    private final Path playerSavePath;
    private final Map<String, Set<String>> progress = new LinkedHashMap<>();

    public PlayerAdvancements(DataFixer dataFixer, PlayerList playerList, ServerAdvancementManager manager, Path playerSavePath, ServerPlayer player) {
        this.playerSavePath = playerSavePath;
        load(manager);
    }

    private void load(ServerAdvancementManager manager) {
        progress.clear();
        if (!Files.isRegularFile(playerSavePath)) return;
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(playerSavePath)).getAsJsonObject().entrySet()) {
                Set<String> criteria = progress.computeIfAbsent(entry.getKey(), id -> new LinkedHashSet<>());
                entry.getValue().getAsJsonArray().forEach(criterion -> criteria.add(criterion.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        JsonObject json = new JsonObject();
        progress.forEach((id, criteria) -> {
            JsonArray list = new JsonArray();
            criteria.forEach(list::add);
            json.add(id, list);
        });
        try {
            Files.createDirectories(playerSavePath.getParent());
            Files.writeString(playerSavePath, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reload(ServerAdvancementManager manager) { load(manager); }

    public boolean award(AdvancementHolder advancement, String criterion) {
        return progress.computeIfAbsent(advancement.id().toString(), id -> new LinkedHashSet<>()).add(criterion);
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = progress.get(advancement.id().toString());
        return criteria != null && criteria.remove(criterion);
    }

    // Sending progress and the selected tab to the client belongs to the running game.
    public void flushDirty(ServerPlayer player, boolean showNotifications) { }
    public void setSelectedTab(AdvancementHolder advancement) { }
}
