// Stand-in for Minecraft's network buffer: a plain byte buffer, read back in the order it was written.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private int readIndex;

    private interface Write {
        void to(DataOutputStream out) throws IOException;
    }

    private interface Read<T> {
        T from(DataInputStream in) throws IOException;
    }

    /**
     * Uses Java's modified UTF-8 with a two-byte length prefix, not Minecraft's VarInt-prefixed
     * UTF-8, and enforces no 32767-character limit.
     */
    public void writeUtf(String value) {
        write(out -> out.writeUTF(value));
    }

    public String readUtf() {
        return read(in -> in.readUTF());
    }

    public void writeLong(long value) {
        write(out -> out.writeLong(value));
    }

    public long readLong() {
        return read(DataInputStream::readLong);
    }

    public void writeInt(int value) {
        write(out -> out.writeInt(value));
    }

    public int readInt() {
        return read(DataInputStream::readInt);
    }

    public void writeBoolean(boolean value) {
        write(out -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(DataInputStream::readBoolean);
    }

    private void write(Write write) {
        try {
            write.to(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reading past the written bytes throws UncheckedIOException here, not the exception Netty or
     * Minecraft would throw.
     */
    private <T> T read(Read<T> read) {
        byte[] written = bytes.toByteArray();
        var stream = new ByteArrayInputStream(written, readIndex, written.length - readIndex);
        try {
            T value = read.from(new DataInputStream(stream));
            readIndex = written.length - stream.available();
            return value;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
