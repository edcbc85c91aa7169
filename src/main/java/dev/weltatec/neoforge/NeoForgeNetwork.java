/*
 * Connects GhostNetwork to NeoForge networking. register installs a Transport and registers three
 * client-to-server and four server-to-client payloads under GhostNetwork.PROTOCOL. Server sends
 * use PacketDistributor, and canSend checks the player's negotiated channels. Client sends go
 * through clientSender, which NeoForgeClient replaces. Server-bound payloads go to
 * GhostNetwork.handle together with the sending player, and client-bound payloads go to
 * GhostNetwork's receive consumers.
 */
package dev.weltatec.neoforge;

import dev.weltatec.platform.GhostNetwork;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgeNetwork
{
    /**
     * Until NeoForgeClient assigns a real sender, for example on a dedicated server, any client
     * send fails loudly instead of being dropped.
     */
    public static Consumer<CustomPacketPayload> clientSender = payload -> {
        throw new IllegalStateException("No client connection");
    };

    public static void register(RegisterPayloadHandlersEvent event)
    {
        GhostNetwork.install(new GhostNetwork.Transport()
        {
            @Override
            public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type)
            {
                // This is true only when the player's client registered this payload type on its
                // connection.
                return player.connection.hasChannel(type);
            }

            @Override
            public void send(ServerPlayer player, CustomPacketPayload payload)
            {
                PacketDistributor.sendToPlayer(player, payload);
            }

            @Override
            public void sendToServer(CustomPacketPayload payload)
            {
                clientSender.accept(payload);
            }
        });
        PayloadRegistrar registrar = event.registrar(GhostNetwork.PROTOCOL);
        // playToServer handlers run for a player connected to this server, and the cast to
        // ServerPlayer relies on that.
        registrar.playToServer(GhostNetwork.Settings.TYPE, GhostNetwork.Settings.CODEC,
                (payload, context) -> GhostNetwork.handle((ServerPlayer) context.player(), payload));
        registrar.playToServer(GhostNetwork.AdminRequest.TYPE, GhostNetwork.AdminRequest.CODEC,
                (payload, context) -> GhostNetwork.handle((ServerPlayer) context.player(), payload));
        registrar.playToServer(GhostNetwork.AdminAction.TYPE, GhostNetwork.AdminAction.CODEC,
                (payload, context) -> GhostNetwork.handle((ServerPlayer) context.player(), payload));
        // Each handler reads the receive field when a payload arrives, so consumers assigned after
        // registration still receive it.
        registrar.playToClient(GhostNetwork.Status.TYPE, GhostNetwork.Status.CODEC,
                (payload, context) -> GhostNetwork.receiveStatus.accept(payload));
        registrar.playToClient(GhostNetwork.Appearance.TYPE, GhostNetwork.Appearance.CODEC,
                (payload, context) -> GhostNetwork.receiveAppearance.accept(payload));
        registrar.playToClient(GhostNetwork.ReportNotification.TYPE, GhostNetwork.ReportNotification.CODEC,
                (payload, context) -> GhostNetwork.receiveReport.accept(payload));
        registrar.playToClient(GhostNetwork.AdminPage.TYPE, GhostNetwork.AdminPage.CODEC,
                (payload, context) -> GhostNetwork.receiveAdmin.accept(payload));
    }
}
