// Stand-in for Minecraft 26.3's ClientPacketListener (with NeoForge's hasChannel): only what WeltaTec uses.
package net.minecraft.client.multiplayer;

import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

// channels: the play payload channels the server receives; toServer: sends a payload over the connection.
public record ClientPacketListener(Set<Identifier> channels, Consumer<CustomPacketPayload> toServer) {
    public void send(CustomPacketPayload payload) { toServer.accept(payload); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }
}
