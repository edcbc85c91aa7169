// Stand-in for Minecraft 26.3's PlayerList: only what WeltaTec uses.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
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
    /**
     * Ops live only in this in-memory set, with no level, unlike the game, which stores each op
     * and their permission level in ops.json.
     */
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

    // Joining in play: the player's saved position and dimension (or the spawn), the list, its level, the name cache.
    public ServerPlayer placeNewPlayer(Connection connection, GameProfile profile, CommonListenerCookie cookie) {
        // Only the position and dimension are restored, and no join message is sent, unlike the
        // game, which loads the player's full saved data and announces the join to everyone.
        ServerLevel level = server.overworld();
        double[] pos = {0.5D, 64.0D, 0.5D};
        Path file = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(profile.id() + ".dat");
        if (Files.exists(file)) try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.create(1 << 20));
            for (int i = 0; i < 3; i++) pos[i] = Double.longBitsToDouble(((LongTag) tag.getListOrEmpty("Pos").get(i)).value());
            Identifier dimension = Identifier.tryParse(new String(tag.getByteArray("Dimension").orElseThrow(), StandardCharsets.UTF_8));
            ServerLevel saved = dimension == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            if (saved != null) level = saved;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("unreadable player data " + file, e);
        }
        ServerPlayer player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        player.setPos(pos[0], pos[1], pos[2]);
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        server.services().nameToIdCache().add(new NameAndId(profile.id(), profile.name()));
        return add(player);
    }

    // A dead player comes back as a new ServerPlayer at the world spawn, on the same connection.
    public ServerPlayer respawn(ServerPlayer player) {
        players.remove(player);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), player.getGameProfile(), player.clientInformation());
        fresh.setPos(0.5D, 64.0D, 0.5D);
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        return add(fresh);
    }

    private ServerPlayer add(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.level().addNewPlayer(player);
        return player;
    }

    // Player data: gzip NBT {Pos: 3 doubles (as long bits: the stand-in NBT has no double tag), Dimension: UTF-8 bytes}.
    protected void save(ServerPlayer player) {
        // Only position and dimension are written, where the game saves the player's whole entity
        // data.
        CompoundTag tag = new CompoundTag();
        ListTag pos = new ListTag();
        for (double d : new double[] {player.getX(), player.getY(), player.getZ()}) pos.add(new LongTag(Double.doubleToLongBits(d)));
        tag.put("Pos", pos);
        tag.putByteArray("Dimension", player.level().dimension().identifier().toString().getBytes(StandardCharsets.UTF_8));
        try {
            Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
            Files.createDirectories(dir);
            NbtIo.writeCompressed(NbtUtils.addCurrentDataVersion(tag), dir.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (stats.get(player.getUUID()) != null) stats.get(player.getUUID()).save();
        if (advancements.get(player.getUUID()) != null) advancements.get(player.getUUID()).save();
    }

    public void saveAll() { for (ServerPlayer player : players) save(player); }

    public void remove(ServerPlayer player) {
        UUID id = player.getUUID();
        save(player);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(id) == player) {
            playersByUUID.remove(id);
            stats.remove(id);
            advancements.remove(id);
        }
    }
}
