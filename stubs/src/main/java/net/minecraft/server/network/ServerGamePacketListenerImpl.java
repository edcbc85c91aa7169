// Stand-in for Minecraft 26.3's ServerGamePacketListenerImpl: only what WeltaTec uses.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player; // replaced on respawn

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.player = player;
        player.connection = this;
    }

    // Keep-alives and the player's packets belong to the running game.
    public void tick() { }

    @Override public void onDisconnect(DisconnectionDetails details) { server.getPlayerList().remove(player); }
}
