// Stand-in for Minecraft 26.3's IntTag: only what WeltaTec uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public byte getId() { return 3; }
    public void write(DataOutput output) throws IOException { output.writeInt(value); }
    public IntTag copy() { return this; }
}
