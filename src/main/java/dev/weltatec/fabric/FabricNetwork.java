/*
 * Adapts the platform-neutral GhostNetwork to Fabric networking. initialize installs a transport
 * that sends play payloads through ServerPlayNetworking and client payloads through clientSender.
 * It registers each payload type with its codec and forwards serverbound play payloads to
 * GhostNetwork.handle. In the configuration phase a connecting client must have the protocol
 * channel and answer Hello with a matching protocol string before login continues; otherwise it is
 * disconnected with a message.
 */
package dev.weltatec.fabric;

import dev.weltatec.platform.GhostNetwork;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;

public final class FabricNetwork {
    /**
     * Throws until the client initializer replaces it, so on a dedicated server a sendToServer
     * call fails.
     */
    public static Consumer<CustomPacketPayload> clientSender = payload -> {
        throw new IllegalStateException("No client network");
    };

    /**
     * Returns null when the client's protocol equals the server's; otherwise returns a disconnect
     * message naming both.
     */
    public static Component compatibilityError(String protocol) {
        return GhostNetwork.PROTOCOL.equals(protocol)
            ? null
            : Component.literal("WeltaTec version mismatch. Server: " + GhostNetwork.PROTOCOL + "; client: " + protocol + ". Install matching versions.");
    }

    // Configuration-phase task that holds the login until the client answers the handshake
    private record HandshakeTask() implements ConfigurationTask {
        /**
         * The task key uses the same "weltatec:protocol" name as the Hello payload, and the
         * receiver below completes the task by this key.
         */
        static final Type TYPE = new Type("weltatec:protocol");

        @Override public Type type() { return TYPE; }
        @Override public void start(Consumer<Packet<?>> sender) {
            // Sends the server's protocol; the task stays open until the receiver completes it.
            sender.accept(new ClientboundCustomPayloadPacket(new Hello(GhostNetwork.PROTOCOL)));
        }
    }

    public static void initialize() {
        GhostNetwork.install(new GhostNetwork.Transport() {
            @Override public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return ServerPlayNetworking.canSend(player, type); }
            @Override public void send(ServerPlayer player, CustomPacketPayload payload) { ServerPlayNetworking.send(player, payload); }
            @Override public void sendToServer(CustomPacketPayload payload) { clientSender.accept(payload); }
        });
        // Registered for both directions of the configuration phase, because the server sends
        // Hello first and the client replies with the same payload type.
        PayloadTypeRegistry.clientboundConfiguration().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.serverboundConfiguration().register(Hello.TYPE, Hello.CODEC);
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            // A client without the mod has not registered the channel, so it is refused before any
            // task is queued.
            if (!ServerConfigurationNetworking.canSend(handler, Hello.TYPE)) {
                handler.disconnect(Component.literal("WeltaTec " + GhostNetwork.PROTOCOL + " is required on the client (Fabric, Minecraft 26.3)."));
            } else {
                handler.addTask(new HandshakeTask());
            }
        });
        ServerConfigurationNetworking.registerGlobalReceiver(Hello.TYPE, (payload, context) -> {
            Component error = compatibilityError(payload.protocol());
            if (error != null) {
                context.packetListener().disconnect(error);
            } else {
                try {
                    // completeTask throws IllegalStateException when the handshake task is not the
                    // one pending, for example on a second Hello, and that case becomes a
                    // disconnect.
                    context.packetListener().completeTask(HandshakeTask.TYPE);
                } catch (IllegalStateException unexpected) {
                    context.packetListener().disconnect(Component.literal("Unexpected WeltaTec handshake response."));
                }
            }
        });
        // Settings and admin requests and actions travel from client to server, while status,
        // appearance, report and admin page data travel from server to client, matching the
        // receivers FabricClient registers.
        PayloadTypeRegistry.serverboundPlay().register(GhostNetwork.Settings.TYPE, GhostNetwork.Settings.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GhostNetwork.AdminRequest.TYPE, GhostNetwork.AdminRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GhostNetwork.AdminAction.TYPE, GhostNetwork.AdminAction.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GhostNetwork.Status.TYPE, GhostNetwork.Status.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GhostNetwork.Appearance.TYPE, GhostNetwork.Appearance.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GhostNetwork.ReportNotification.TYPE, GhostNetwork.ReportNotification.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GhostNetwork.AdminPage.TYPE, GhostNetwork.AdminPage.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GhostNetwork.Settings.TYPE, (payload, context) -> GhostNetwork.handle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(GhostNetwork.AdminRequest.TYPE, (payload, context) -> GhostNetwork.handle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(GhostNetwork.AdminAction.TYPE, (payload, context) -> GhostNetwork.handle(context.player(), payload));
    }

    public record Hello(String protocol) implements CustomPacketPayload {
        public static final Type<Hello> TYPE = new Type<>(Identifier.fromNamespaceAndPath("weltatec", "protocol"));
        /**
         * Both directions cap the string at 32 characters, so a longer protocol fails to encode or
         * decode.
         */
        public static final StreamCodec<FriendlyByteBuf, Hello> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeUtf(payload.protocol, 32),
            buffer -> new Hello(buffer.readUtf(32))
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
