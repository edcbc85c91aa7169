// Stand-in for Minecraft 26.3's ServerPlayer: only what WeltaTec uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats;
    private final PlayerAdvancements advancements;
    private ClientInformation clientInformation = ClientInformation.createDefault();
    private ChunkTrackingView chunkTrackingView = ChunkTrackingView.EMPTY;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.stats = server.getPlayerList().getPlayerStats(this);
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
        updateOptions(clientInformation);
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }
    public ClientInformation clientInformation() { return clientInformation; }
    public int requestedViewDistance() { return clientInformation.viewDistance(); }
    public void updateOptions(ClientInformation clientInformation) {
        this.clientInformation = clientInformation;
        this.mainArm = clientInformation.mainHand();
    }
    public ChunkTrackingView getChunkTrackingView() { return chunkTrackingView; }
    public void setChunkTrackingView(ChunkTrackingView view) { chunkTrackingView = view; }

    public PermissionSet permissions() {
        // Ops get every permission and everyone else none, where the game grants each op the
        // permission level stored for them.
        return server.getPlayerList().isOp(new NameAndId(getUUID(), getGameProfile().name())) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
    }
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissions(), this::sendSystemMessage);
    }
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) {
        // The overlay flag is dropped and the packet always goes as plain chat, where the game
        // sends it to the action bar when overlay is true.
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message));
    }

    @Override public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }
    public ServerStatsCounter getStats() { return stats; }
    public void doTick() { tick(); }

    @Override public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel from = level();
        if (transition.newLevel() != from) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            level = transition.newLevel();
        }
        super.teleport(transition);
        if (level != from) level().addNewPlayer(this);
        else level().chunkMap.move(this);
        return this;
    }
}
