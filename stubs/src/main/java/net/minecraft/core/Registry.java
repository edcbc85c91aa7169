// Stand-in for Minecraft 26.3's Registry: only the type, for registry keys (ResourceKey.create).
package net.minecraft.core;

public interface Registry<T> {}
