// Stand-in for Minecraft's FriendlyByteBuf: var-ints, UUIDs and UTF-8 strings written to bytes and read back.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteArrayInputStream reading;

    private int readByte() {
        // Reads see only the bytes written before the first read. A Netty-backed FriendlyByteBuf
        // also reads bytes written later.
        if (reading == null) reading = new ByteArrayInputStream(written.toByteArray());
        int b = reading.read();
        if (b < 0) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return b;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        // Unlike Minecraft's readVarInt, which rejects a var-int longer than five bytes, this loop
        // has no length limit.
        for (int shift = 0; ; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private void writeLong(long v) {
        for (int i = 56; i >= 0; i -= 8) written.write((int) (v >>> i));
    }

    private long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | readByte();
        return v;
    }

    public FriendlyByteBuf m_130077_(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        byte[] bytes = new byte[m_130242_()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) readByte();
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
