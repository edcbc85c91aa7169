// Stand-in for Fabric API's ServerConfigurationNetworking: only what WeltaTec uses.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
    public static final Map<Identifier, ConfigurationPacketHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerConfigurationNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, ConfigurationPacketHandler<T> handler) {
        // This stub skips Fabric API's check that the type was first registered with
        // PayloadTypeRegistry.
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) { return handler.hasChannel(type); }

    @FunctionalInterface
    public interface ConfigurationPacketHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    @FunctionalInterface
    public interface Context { ServerConfigurationPacketListenerImpl packetListener(); }
}
