// Stand-in for Minecraft 26.3's DimensionDataStorage: only what WeltaTec uses.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public <T extends SavedData> void set(SavedDataType<T> type, T data) { cache.put(type, data); }
}
