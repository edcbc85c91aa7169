// Stand-in for Minecraft 26.3's StoredUserList: only what WeltaTec uses.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory entries keyed by getKeyForUser; unlike the game's list, add never saves them to a
 * file.
 */
public abstract class StoredUserList<K, V extends StoredUserEntry<K>> {
    private final Map<String, V> map = new LinkedHashMap<>();

    protected abstract String getKeyForUser(K user);

    public boolean add(V entry) {
        return !Objects.equals(map.put(getKeyForUser(entry.getUser()), entry), entry);
    }

    protected boolean contains(K user) { return map.containsKey(getKeyForUser(user)); }
}
