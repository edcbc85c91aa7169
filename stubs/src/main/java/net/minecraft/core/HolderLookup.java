// Stand-in for Minecraft 26.3's HolderLookup: only what WeltaTec uses.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup<T> {
    interface Provider {
        // The game wraps the ops in RegistryOps; the stand-in has no registries to add.
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) { return ops; }
    }
}
