// Stand-in for Minecraft 26.3's IntArrayTag: what UUIDUtil.CODEC needs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntArrayTag implements Tag {
    private final int[] data;
    public IntArrayTag(int[] data) { this.data = data; }
    public int[] getAsIntArray() { return data; }
    public byte getId() { return 11; }
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) output.writeInt(value);
    }
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }
}
