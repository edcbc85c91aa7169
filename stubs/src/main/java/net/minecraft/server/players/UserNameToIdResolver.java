// Stand-in for Minecraft 26.3's UserNameToIdResolver (the name cache): only what WeltaTec uses.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserNameToIdResolver {
    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

    public void add(NameAndId entry) { byId.put(entry.id(), entry); }
    public Optional<NameAndId> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
