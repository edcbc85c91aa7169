/*
 * Turns a server player entity into one with no client behind it. The constructor swaps in a
 * packet listener that ignores ticks, sends and disconnects. The overrides drop chat, stats,
 * option updates and menus, and keep the entity unharmable and unable to harm players. Concrete
 * ghost classes extend this abstract shell.
 */
package dev.weltatec.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelFutureListener;

import java.util.OptionalInt;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** Minecraft-specific shell disabling the network session, messages, statistics, damage and menus. */
public abstract class GhostPlayerBase extends ServerPlayer {
    protected GhostPlayerBase(ServerLevel level, GameProfile profile) {
        // Default client information is used because no client ever sends its own, and
        // updateOptions below keeps it that way.
        super(level.getServer(), level, profile, ClientInformation.createDefault());
        // Assigned after super so it replaces the parent's listener. Its Connection is built here
        // but never bound to a channel, so every outbound and lifecycle method is overridden to do
        // nothing.
        connection = new ServerGamePacketListenerImpl(level.getServer(), new Connection(PacketFlow.SERVERBOUND), this, CommonListenerCookie.createInitial(profile, false)) {
            @Override public void tick() { }
            @Override public void send(Packet<?> packet) { }
            @Override public void send(Packet<?> packet, ChannelFutureListener listener) { }
            @Override public void disconnect(Component reason) { }
            @Override public void disconnect(DisconnectionDetails reason) { }
            @Override public void onDisconnect(DisconnectionDetails details) { }
        };
    }
    @Override public void sendSystemMessage(Component message, boolean overlay) { }
    @Override public void awardStat(Stat<?> stat, int amount) { }
    /**
     * Returns true for every damage source; die is also emptied, so no death handling runs if it
     * is reached.
     */
    @Override public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return true; }
    @Override public boolean canHarmPlayer(Player player) { return false; }
    @Override public void die(DamageSource source) { }
    @Override public void updateOptions(ClientInformation clientInformation) { }
    /**
     * An empty result means no container id was assigned, so callers treat the menu as not opened.
     */
    @Override public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
}
