// Stand-in for Minecraft 26.3's PlayerList: only what WeltaTec uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final UserBanList bans = new UserBanList();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        return null;
    }
    public UserBanList getBans() { return bans; }
    public void op(NameAndId profile) { ops.add(profile.id()); }
    public void deop(NameAndId profile) { ops.remove(profile.id()); }
    public boolean isOp(NameAndId profile) { return ops.contains(profile.id()); }

    public ServerStatsCounter getPlayerStats(Player player) {
        return stats.computeIfAbsent(player.getUUID(), id -> new ServerStatsCounter(server,
                server.getWorldPath(LevelResource.ROOT).resolve("stats/" + id + ".json")));
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getFixerUpper(), this,
                server.getAdvancements(), server.getWorldPath(LevelResource.ROOT).resolve("advancements/" + id + ".json"), player));
    }

    public void remove(ServerPlayer player) {
        UUID id = player.getUUID();
        if (stats.get(id) != null) stats.get(id).save();
        if (advancements.get(id) != null) advancements.get(id).save();
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(id) == player) {
            playersByUUID.remove(id);
            stats.remove(id);
            advancements.remove(id);
        }
    }
}
