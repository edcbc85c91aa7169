// Host code of the stand-in game: the client end of a player's connection.
package standin;
public interface Peer {
    String name();
    /** The WeltaTec protocol this client answers the handshake with; null for a vanilla client. */
    String protocol();
    /** Called in the configuration phase with a decoded config payload; answer with reply (encoded by the host). */
    void configure(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload,
                   java.util.function.Consumer<net.minecraft.network.protocol.common.custom.CustomPacketPayload> reply);
    /** Channel ids the client can receive in play (a modded remote client: every clientbound play payload registered). */
    java.util.Set<net.minecraft.resources.Identifier> channels();
    void receive(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload); // decoded clientbound payload
    void chat(net.minecraft.network.chat.Component line);
    void disconnected(net.minecraft.network.chat.Component reason);
}
