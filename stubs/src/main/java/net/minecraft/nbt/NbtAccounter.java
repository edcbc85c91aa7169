// Stand-in for Minecraft 26.3's NbtAccounter: only what WeltaTec and NbtIo use.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;
    private NbtAccounter(long quota) { this.quota = quota; }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }
    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
