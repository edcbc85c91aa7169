// Stand-in for Minecraft 26.3's RegistryFriendlyByteBuf: only what WeltaTec uses (the game's also carries registries).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
