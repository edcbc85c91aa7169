// Stand-in for Minecraft 26.3's Connection: one player's link to its client end (a standin.Peer), in process.
package net.minecraft.network;

import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import standin.Peer;

public class Connection {
    public Peer peer; // null: nobody at the other end (a ghost's connection)
    public Set<Identifier> channels = Set.of(); // payload channels the client can receive in the current phase
    private boolean open = true;

    public Connection(PacketFlow receiving) { }

    public boolean isConnected() { return open; }
    public void disconnect(Component reason) {
        if (!open) return;
        open = false;
        if (peer != null) peer.disconnected(reason);
    }
}
