// Stand-in for Minecraft 26.3's ServerCommonPacketListenerImpl: only what WeltaTec uses.
package net.minecraft.server.network;

import io.netty.channel.ChannelFutureListener;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    protected final Connection connection;
    // NeoForge: the payload channels the client said it can receive.
    private final Set<Identifier> channels = new HashSet<>();

    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }

    public void send(Packet<?> packet) { send(packet, null); }
    // Writing the packet to the client belongs to the running game.
    public void send(Packet<?> packet, ChannelFutureListener listener) { }

    public void disconnect(Component reason) { disconnect(new DisconnectionDetails(reason)); }
    public void disconnect(DisconnectionDetails details) { onDisconnect(details); }
    public void onDisconnect(DisconnectionDetails details) { }
}
