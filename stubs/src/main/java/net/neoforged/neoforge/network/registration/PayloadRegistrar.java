// Stand-in for NeoForge's PayloadRegistrar: only what WeltaTec uses.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    public record Entry(String version, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, IPayloadHandler<?> handler) {}

    // Payload type id -> registration, per direction; a peer whose version differs is refused.
    public static final Map<Identifier, Entry> PLAY_TO_SERVER = new ConcurrentHashMap<>();
    public static final Map<Identifier, Entry> PLAY_TO_CLIENT = new ConcurrentHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(PLAY_TO_SERVER, type, new Entry(version, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(PLAY_TO_CLIENT, type, new Entry(version, codec, handler));
    }

    private PayloadRegistrar add(Map<Identifier, Entry> map, CustomPacketPayload.Type<?> type, Entry entry) {
        if (map.putIfAbsent(type.id(), entry) != null) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        return this;
    }
}
