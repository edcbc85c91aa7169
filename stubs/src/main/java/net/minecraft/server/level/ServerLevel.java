// Stand-in for Minecraft 26.3's ServerLevel: only what WeltaTec uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Entity> entities = new HashMap<>();
    public final ChunkMap chunkMap = new ChunkMap(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess());
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return players; }
    public Entity getEntity(UUID id) { return entities.get(id); }

    public void addNewPlayer(ServerPlayer player) {
        if (entities.get(player.getUUID()) instanceof ServerPlayer duplicate) removePlayerImmediately(duplicate, Entity.RemovalReason.DISCARDED);
        entities.put(player.getUUID(), player);
        players.add(player);
        chunkMap.move(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        entities.remove(player.getUUID(), player);
        players.remove(player);
        chunkMap.remove(player);
    }

    // Each player ticks, then its chunk view follows it when it crossed into another chunk.
    public void tick(BooleanSupplier haveTime) {
        // haveTime goes unused here, while the game passes it on to its chunk source and also
        // ticks entities, blocks and weather.
        for (ServerPlayer player : List.copyOf(players)) {
            player.tick();
            if (players.contains(player)) chunkMap.move(player);
        }
    }
}
