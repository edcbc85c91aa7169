// Stand-in for Minecraft 26.3's NbtIo: only what WeltaTec uses (the game's binary NBT format, gzip or plain).
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) { return read(in, accounter); }
    }
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (var out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) { write(tag, out); }
    }
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        if (input.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readTag(10, input, accounter, 0);
    }
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(10);
        output.writeUTF("");
        tag.write(output);
    }

    private static Tag readTag(int id, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // Charges a flat 8 bytes for every tag, where the game charges each tag type its own size.
        accounter.accountBytes(8);
        switch (id) {
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 7: byte[] bytes = new byte[length(in, accounter, 1)]; in.readFully(bytes); return new ByteArrayTag(bytes);
            case 11: int[] ints = new int[length(in, accounter, 4)]; for (int i = 0; i < ints.length; i++) ints[i] = in.readInt(); return new IntArrayTag(ints);
            case 9:
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = length(in, accounter, 4); i > 0; i--) list.add(readTag(type, in, accounter, depth + 1));
                return list;
            case 10:
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) tag.put(in.readUTF(), readTag(t, in, accounter, depth + 1));
                return tag;
            // Only int, long, byte array, list, compound and int array tags are read here, where
            // the game's reader also takes byte, short, float, double, string and long array tags.
            default: throw new IOException("Unsupported NBT tag type " + id);
        }
    }

    private static int length(DataInput in, NbtAccounter accounter, int unit) throws IOException {
        int length = in.readInt();
        if (length < 0) throw new IOException("Negative NBT length " + length);
        accounter.accountBytes((long) length * unit);
        return length;
    }
}
