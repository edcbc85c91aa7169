// Stand-in for Minecraft 26.3's Tag: only what WeltaTec and the stand-in NBT use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();
    void write(DataOutput output) throws IOException;
    Tag copy();
}
