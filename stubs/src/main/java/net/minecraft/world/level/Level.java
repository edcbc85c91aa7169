// Stand-in for Minecraft 26.3's Level: only what WeltaTec uses.
package net.minecraft.world.level;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final HolderLookup.Provider registries;

    protected Level(ResourceKey<Level> dimension, HolderLookup.Provider registries) {
        this.dimension = dimension;
        this.registries = registries;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public HolderLookup.Provider registryAccess() { return registries; }
}
