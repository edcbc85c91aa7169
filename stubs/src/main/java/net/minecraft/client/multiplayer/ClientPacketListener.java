// Stand-in for Minecraft 26.3's ClientPacketListener (with NeoForge's hasChannel): only what WeltaTec uses.
package net.minecraft.client.multiplayer;

import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class ClientPacketListener {
    private final Consumer<Packet<?>> toServer;
    private final Set<Identifier> channels;

    // channels: the payload channels the server registered for this connection
    public ClientPacketListener(Consumer<Packet<?>> toServer, Set<Identifier> channels) {
        this.toServer = toServer;
        this.channels = channels;
    }

    public void send(Packet<?> packet) { toServer.accept(packet); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }
}
