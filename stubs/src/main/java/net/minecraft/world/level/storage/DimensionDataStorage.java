// Stand-in for Minecraft 26.3's DimensionDataStorage: saved data, written when dirty to data/<namespace>/<path>.dat
// as gzip NBT {DataVersion, data}.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) { cache.put(type, data); }

    /**
     * Writes dirty entries one by one on the calling thread, stopping at the first IOException;
     * vanilla runs the writes in the background and waits for them.
     */
    public void saveAndJoin() { cache.forEach(this::save); }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        if (!data.isDirty()) return;
        String[] id = type.id().toString().split(":", 2);
        Path file = dataFolder.resolve(id[0]).resolve(id[1] + ".dat");
        CompoundTag root = new CompoundTag();
        root.put("data", type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(NbtUtils.addCurrentDataVersion(root), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.setDirty(false);
    }
}
