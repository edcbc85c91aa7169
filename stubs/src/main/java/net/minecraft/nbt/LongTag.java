// Stand-in for Minecraft 26.3's LongTag: only what WeltaTec uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public byte getId() { return 4; }
    public void write(DataOutput output) throws IOException { output.writeLong(value); }
    public LongTag copy() { return this; }
}
