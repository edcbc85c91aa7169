// Stand-in for Minecraft 26.3's ByteArrayTag: what CompoundTag.putByteArray/getByteArray need.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteArrayTag implements Tag {
    private final byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] getAsByteArray() { return data; }
    public byte getId() { return 7; }
    public void write(DataOutput output) throws IOException { output.writeInt(data.length); output.write(data); }
    public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
}
