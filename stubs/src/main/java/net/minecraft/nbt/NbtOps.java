// Stand-in for Minecraft 26.3's NbtOps: the (only) DynamicOps, over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private NbtOps() {}
}
