// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with VarInt and UTF-8 string encoding.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int readIndex;

    public FriendlyByteBuf writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
            if (shift >= 28) {
                throw new IllegalStateException("VarInt too big");
            }
        }
    }

    public FriendlyByteBuf m_130070_(String text) {
        // No length limit here; the real buffer rejects strings over 32767 characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        int length = m_130242_();
        String text = new String(bytes(), readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return text;
    }

    private byte readByte() {
        if (readIndex >= bytes().length) {
            throw new IndexOutOfBoundsException("read past the end of the packet");
        }
        return bytes()[readIndex++];
    }

    private byte[] bytes() {
        // Frozen at the first read, so later writes are never readable, unlike a real buffer.
        if (data == null) {
            data = out.toByteArray();
        }
        return data;
    }
}
