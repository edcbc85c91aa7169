// Stand-in for Minecraft 26.3's Connection: only what WeltaTec uses.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    public Connection(PacketFlow receiving) { this.receiving = receiving; }
}
