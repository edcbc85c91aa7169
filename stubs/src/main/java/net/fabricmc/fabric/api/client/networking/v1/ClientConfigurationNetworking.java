// Stand-in for Fabric API's ClientConfigurationNetworking: only what WeltaTec uses.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientConfigurationNetworking {
    public static final Map<Identifier, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientConfigurationNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, ConfigurationPayloadHandler<T> handler) {
        // Handlers are only recorded; Fabric API also delivers matching configuration packets to
        // them.
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    @FunctionalInterface
    public interface Context { PacketSender responseSender(); }
}
