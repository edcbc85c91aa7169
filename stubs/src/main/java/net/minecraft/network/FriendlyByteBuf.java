// Stand-in for Minecraft 26.3's FriendlyByteBuf: wraps a netty ByteBuf (the game's is one); only what WeltaTec uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a ByteBuf without extending it, unlike the game's class, so only the methods below are
 * available.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;
    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeVarInt(int value) { return writeVarLong(value & 0xFFFFFFFFL); }
    public int readVarInt() { return (int) readVar(5); }
    public FriendlyByteBuf writeVarLong(long value) {
        for (; (value & ~0x7FL) != 0; value >>>= 7) source.writeByte((int) (value & 0x7F) | 0x80);
        source.writeByte((int) value);
        return this;
    }
    public long readVarLong() { return readVar(10); }
    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << 7 * i;
            if (b >= 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeUUID(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeByteArray(byte[] data) { writeVarInt(data.length); source.writeBytes(data); return this; }
    public byte[] readByteArray(int maxSize) {
        byte[] data = new byte[checked(readVarInt(), maxSize)];
        source.readBytes(data);
        return data;
    }
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        checked(text.length(), maxLength);
        return writeByteArray(bytes);
    }
    public String readUtf(int maxLength) {
        String text = new String(readByteArray(maxLength * 3), StandardCharsets.UTF_8);
        checked(text.length(), maxLength);
        return text;
    }
    private static int checked(int size, int max) {
        // Throws IllegalArgumentException on a bad size, where the game throws a DecoderException
        // when reading and an EncoderException when writing.
        if (size < 0 || size > max) throw new IllegalArgumentException("Size " + size + " is over the limit " + max);
        return size;
    }
}
