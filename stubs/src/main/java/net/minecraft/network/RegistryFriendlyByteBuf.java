// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/** A growable byte buffer with separate write and read positions, big-endian. */
public class RegistryFriendlyByteBuf {
    /**
     * This stub keeps a plain byte array that starts at 64 bytes and has no RegistryAccess; the
     * game's class wraps a Netty ByteBuf and carries the registry access passed to its
     * constructor.
     */
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer reserve(int size) {
        if (writerIndex + size > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + size));
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writerIndex, size);
        writerIndex += size;
        return buffer;
    }

    private ByteBuffer take(int size) {
        if (readerIndex + size > writerIndex) {
            throw new IndexOutOfBoundsException("Reading " + size + " bytes past the end of the buffer");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, size);
        readerIndex += size;
        return buffer;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        reserve(1).put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return take(1).get() != 0;
    }

    public RegistryFriendlyByteBuf writeInt(int value) {
        reserve(4).putInt(value);
        return this;
    }

    public int readInt() {
        return take(4).getInt();
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        reserve(8).putLong(value);
        return this;
    }

    public long readLong() {
        return take(8).getLong();
    }

    public RegistryFriendlyByteBuf writeDouble(double value) {
        reserve(8).putDouble(value);
        return this;
    }

    public double readDouble() {
        return take(8).getDouble();
    }

    public RegistryFriendlyByteBuf writeUUID(UUID value) {
        return writeLong(value.getMostSignificantBits()).writeLong(value.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** Seven bits a byte, the high bit set while more follow. */
    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            reserve(1).put((byte) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        reserve(1).put((byte) value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = take(1).get();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }
}
