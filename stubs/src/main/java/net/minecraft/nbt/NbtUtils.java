// Stand-in for Minecraft 26.3's NbtUtils: only what WeltaTec uses.
package net.minecraft.nbt;

public final class NbtUtils {
    private static final int DATA_VERSION = 4800; // the stand-in game's data version
    private NbtUtils() {}
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }
}
