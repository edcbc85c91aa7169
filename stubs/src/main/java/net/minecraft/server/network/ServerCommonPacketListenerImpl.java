// Stand-in for Minecraft 26.3's ServerCommonPacketListenerImpl: only what WeltaTec uses.
package net.minecraft.server.network;

import io.netty.channel.ChannelFutureListener;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    protected final Connection connection;

    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
    }

    public Connection getConnection() { return connection; }
    // The payload channels the client registered (Fabric) / negotiated (NeoForge).
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.channels.contains(type.id()); }

    public void send(Packet<?> packet) { send(packet, null); }
    // Payloads travel encoded with their registered codec, decoded at the client end (standin.Server).
    public void send(Packet<?> packet, ChannelFutureListener listener) { standin.Server.send(this, packet); }

    public void disconnect(Component reason) { disconnect(new DisconnectionDetails(reason)); }
    public void disconnect(DisconnectionDetails details) {
        if (!connection.isConnected()) return;
        connection.disconnect(details.reason());
        onDisconnect(details);
    }
    public void onDisconnect(DisconnectionDetails details) { }
}
