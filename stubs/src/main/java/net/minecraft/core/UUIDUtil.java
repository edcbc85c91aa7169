// Stand-in for Minecraft 26.3's UUIDUtil: only what WeltaTec uses (CODEC: a UUID as an int array of 4).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.UUID;
import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    /**
     * Ignores ops: encoding always yields an IntArrayTag and parsing accepts only one, unlike the
     * game's codec, which works through the given ops' int stream.
     */
    public static final Codec<UUID> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID id) {
            long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
            return DataResult.success((T) new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
        }
        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof IntArrayTag tag) || tag.getAsIntArray().length != 4) return DataResult.error(() -> "Not a UUID: " + input);
            int[] a = tag.getAsIntArray();
            return DataResult.success(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL));
        }
    };
    private UUIDUtil() {}
}
