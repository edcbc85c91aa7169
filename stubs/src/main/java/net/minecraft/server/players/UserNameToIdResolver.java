// Stand-in for Minecraft 26.3's UserNameToIdResolver (the name cache, usercache.json): only what WeltaTec uses.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UserNameToIdResolver {
    private final Map<UUID, NameAndId> byId = new LinkedHashMap<>();
    private final Path file;

    public UserNameToIdResolver(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                UUID id = UUID.fromString(o.get("uuid").getAsString());
                byId.put(id, new NameAndId(id, o.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void add(NameAndId entry) {
        byId.put(entry.id(), entry);
        // Only name and uuid are written, and entries are never capped, whereas vanilla's
        // usercache.json also stores an expiry date for each entry and keeps only a limited number
        // of recent ones.
        JsonArray all = new JsonArray();
        for (NameAndId one : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", one.name());
            o.addProperty("uuid", one.id().toString());
            all.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, all.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    public synchronized Optional<NameAndId> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
