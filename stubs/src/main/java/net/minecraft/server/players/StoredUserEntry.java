// Stand-in for Minecraft 26.3's StoredUserEntry: only what WeltaTec uses.
package net.minecraft.server.players;

public class StoredUserEntry<T> {
    private final T user;

    public StoredUserEntry(T user) { this.user = user; }

    public T getUser() { return user; }
}
