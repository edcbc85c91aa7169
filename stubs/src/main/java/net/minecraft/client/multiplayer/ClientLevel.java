// Stand-in for Minecraft 26.3's ClientLevel: only what WeltaTec uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Set<Long> chunks = new HashSet<>();

    public ClientLevel(ResourceKey<Level> dimension, HolderLookup.Provider registries) { super(dimension, registries); }

    public List<AbstractClientPlayer> players() { return players; }

    public boolean hasChunk(int x, int z) { return chunks.contains((long) x << 32 | z & 0xFFFFFFFFL); }

    // The chunks the server has sent (or dropped).
    public void setChunkLoaded(int x, int z, boolean loaded) {
        // Minecraft's ClientLevel has no such method; its hasChunk asks its chunk source instead.
        if (loaded) chunks.add((long) x << 32 | z & 0xFFFFFFFFL);
        else chunks.remove((long) x << 32 | z & 0xFFFFFFFFL);
    }
}
