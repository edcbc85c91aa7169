// Stand-in for Minecraft 26.3's CompoundTag: only what WeltaTec uses.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    /**
     * Ignores ops: encoding hands back a copy of the tag itself and parsing accepts only a
     * CompoundTag, unlike the game's codec, which converts through a Dynamic and so also works
     * with other DynamicOps.
     */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) { return DataResult.success((T) input.copy()); }
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy()) : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(0);
    }
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public void putInt(String key, int value) { put(key, new IntTag(value)); }
    public void putLong(String key, long value) { put(key, new LongTag(value)); }
    public void putByteArray(String key, byte[] value) { put(key, new ByteArrayTag(value)); }
    public int getIntOr(String key, int fallback) { return (int) getLongOr(key, fallback); }
    public long getLongOr(String key, long fallback) { return get(key) instanceof LongTag(long v) ? v : get(key) instanceof IntTag(int v) ? v : fallback; }
    public Optional<CompoundTag> getCompound(String key) { return get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty(); }
    public ListTag getListOrEmpty(String key) { return get(key) instanceof ListTag tag ? tag : new ListTag(); }
    public Optional<byte[]> getByteArray(String key) { return get(key) instanceof ByteArrayTag tag ? Optional.of(tag.getAsByteArray()) : Optional.empty(); }
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tags.containsKey(key) ? codec.parse(NbtOps.INSTANCE, get(key)).result() : Optional.empty();
    }
    public <T> void store(String key, Codec<T> codec, T value) { codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> put(key, tag)); }
}
