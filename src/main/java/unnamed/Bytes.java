/*
 * Holds one binary packet, either built for sending or wrapped for reading. The int-type
 * constructors write a two-byte type and, if asked, a four-byte request id to an in-memory
 * DataOutputStream. The write methods append after that header, and flushBuffer copies everything
 * into data. The byte[] constructor takes the type from the first two received bytes and lets the
 * read methods walk a cursor past them. Every multi-byte value and count is big-endian, and a
 * static helper opens HTTP connections, optionally through a proxy.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Bytes
{
    public short type;
    public byte[] data;
    public boolean consumed;
    /**
     * Stays -1 unless the packet was built with generateId; received packets keep -1 even if their
     * bytes hold an id.
     */
    public int requestId;
    private int readPos;
    /**
     * Non-null only while a packet is being built; flushBuffer and the byte[] constructor leave
     * both this and out null, so writes are possible only before flushBuffer.
     */
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    private static final IdGenerator idGenerator;

    public Bytes(int type) {
        this(type, false);
    }

    /**
     * Example: type 5 with generateId and a generator id of 7 starts the buffer with bytes 00 05
     * 00 00 00 07.
     */
    public Bytes(int type, boolean generateId) {
        this.requestId = -1;
        this.buffer = null;
        this.out = null;
        this.type = (short) type;
        try {
            this.buffer = new ByteArrayOutputStream();
            this.out = new DataOutputStream(this.buffer);
            this.out.writeShort(type);
            if (generateId) {
                this.requestId = Bytes.idGenerator.nextId();
                this.out.writeInt(this.requestId);
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Reading starts at offset 2, so a request id in the bytes is not skipped and comes back from
     * the first readInt.
     */
    public Bytes(byte[] data) {
        this.requestId = -1;
        this.buffer = null;
        this.out = null;
        this.data = data;
        this.type = (short) readBigEndian(this.data, 0, 2);
        this.readPos = 2;
    }

    /** The engine's own handling of a packet that neither the game nor a page consumed. */
    public final void process() {
        Log.logMessage("packet " + this.type + " not handled");
    }

    /** The count of bytes not read yet. */
    public final int getPendingCount() {
        return this.data.length - this.readPos;
    }

    public final void resetReadPos() {
        this.readPos = 2;
    }

    public final void flushBuffer() {
        if (this.buffer == null) {
            return;
        }
        try {
            this.out.flush();
            this.data = this.buffer.toByteArray();
        } catch (Exception ex) {
        } finally {
            try {
                this.out.close();
            } catch (Exception ex2) {
            }
        }
        this.buffer = null;
        this.out = null;
        // Stamps the current type field into the first two bytes, so a type assigned after
        // construction is what gets sent.
        writeBigEndian(this.type, this.data, 0, 2);
    }

    public final boolean readBoolean() {
        // Only the byte 1 counts as true; 0, 2 or 0xFF all give false.
        if (this.data[this.readPos++] == 1) {
            return true;
        }
        return false;
    }

    public final byte readByte() {
        return this.data[this.readPos++];
    }

    public final int readUByte() {
        return this.data[this.readPos++] & 0xFF;
    }

    public final short readShort() {
        this.readPos += 2;
        return (short) readBigEndian(this.data, this.readPos - 2, 2);
    }

    public final int readUShort() {
        return this.readShort() & 0xFFFF;
    }

    public final int readInt() {
        this.readPos += 4;
        return (int) readBigEndian(this.data, this.readPos - 4, 4);
    }

    /**
     * A failure prints the stack trace and returns an empty string, with readPos possibly left
     * partway through the string.
     */
    public final String readString() {
        DataInputStream in = null;
        try {
            // High bit clear: modified UTF-8; set: length-prefixed UTF-16 chars
            if ((this.data[this.readPos] & 0x80) == 0x0) {
                in = new DataInputStream(new ByteArrayInputStream(this.data, this.readPos, this.data.length - this.readPos));
                // Moves the cursor past the two-byte length plus the number of bytes it gives; the
                // decoding itself reads through the separate stream.
                this.readPos += (int) (2L + readBigEndian(this.data, this.readPos, 2));
                return StreamUtils.readModifiedUtf(in);
            }
            // The low 15 bits give a byte count, two bytes per char. Example: 80 04 00 41 00 42
            // yields "AB" and moves the cursor six bytes. An odd count drops its last byte without
            // moving past it.
            final int length = (int) (readBigEndian(this.data, this.readPos, 2) & 0x7FFFL);
            this.readPos += 2;
            final char[] chars = new char[length / 2];
            for (int i = 0; i < chars.length; ++i) {
                chars[i] = (char) ((this.data[this.readPos] & 0xFF) << 8 | (this.data[this.readPos + 1] & 0xFF));
                this.readPos += 2;
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each array reader takes a two-byte unsigned count (up to 65535) and then that many elements
     * through the matching single-value reader; only readByteArray uses a four-byte count.
     */
    public final boolean[] readBooleanArray() {
        final int count = (int) readBigEndian(this.data, this.readPos, 2);
        this.readPos += 2;
        final boolean[] array = new boolean[count];
        for (int i = 0; i < count; ++i) {
            array[i] = this.readBoolean();
        }
        return array;
    }

    public final byte[] readByteArray() {
        final int count = (int) readBigEndian(this.data, this.readPos, 4);
        this.readPos += 4;
        final byte[] array = new byte[count];
        for (int i = 0; i < count; ++i) {
            array[i] = this.readByte();
        }
        return array;
    }

    public final short[] readShortArray() {
        final int count = (int) readBigEndian(this.data, this.readPos, 2);
        this.readPos += 2;
        final short[] array = new short[count];
        for (int i = 0; i < count; ++i) {
            array[i] = this.readShort();
        }
        return array;
    }

    public final int[] readIntArray() {
        final int count = (int) readBigEndian(this.data, this.readPos, 2);
        this.readPos += 2;
        final int[] array = new int[count];
        for (int i = 0; i < count; ++i) {
            array[i] = this.readInt();
        }
        return array;
    }

    public final String[] readStringArray() {
        final int count = (int) readBigEndian(this.data, this.readPos, 2);
        this.readPos += 2;
        final String[] array = new String[count];
        for (int i = 0; i < count; ++i) {
            array[i] = this.readString();
        }
        return array;
    }

    /**
     * Each writer appends to the pending buffer through DataOutputStream, big-endian.
     */
    public final void writeBoolean(final boolean v) throws IOException {
        this.out.writeBoolean(v);
    }

    public final void writeByte(final byte b) throws IOException {
        this.out.writeByte(b);
    }

    public final void writeShort(final short v) throws IOException {
        this.out.writeShort(v);
    }

    public final void writeInt(final int v) throws IOException {
        this.out.writeInt(v);
    }

    /**
     * Null becomes the empty string; writeUTF emits a two-byte byte count and modified UTF-8, the
     * form readString takes when the count's high bit is clear.
     */
    public final void writeString(String str) throws IOException {
        if (str == null) {
            str = "";
        }
        this.out.writeUTF(str);
    }

    public final void writeBooleanArray(final boolean[] array) throws IOException {
        // The array writers store the length as a two-byte count, so only its low 16 bits survive;
        // writeByteArray alone uses four bytes.
        this.out.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.out.writeBoolean(array[i]);
        }
    }

    public final void writeByteArray(final byte[] array) throws IOException {
        this.out.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.out.writeByte(array[i]);
        }
    }

    public final void writeShortArray(final short[] array) throws IOException {
        this.out.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.out.writeShort(array[i]);
        }
    }

    public final void writeIntArray(final int[] array) throws IOException {
        this.out.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.out.writeInt(array[i]);
        }
    }

    public final void writeStringArray(final String[] array) throws IOException {
        this.out.writeShort(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.out.writeUTF(array[i]);
        }
    }

    /**
     * Shifts the result left one byte per step and ORs in the next unsigned byte. Example: bytes
     * 01 02 with length 2 give 258.
     */
    public static final long readBigEndian(final byte[] data, final int offset, final int length) {
        long result = 0L;
        for (int i = 0; i < length; ++i) {
            result <<= 8;
            result |= (long) (data[offset + i] & 0xFF);
        }
        return result;
    }

    /**
     * Fills from the last byte backwards, shifting n right each time; bits above length bytes are
     * dropped. Example: n 258 with length 2 writes 01 02.
     */
    public static final void writeBigEndian(int n, final byte[] data, int offset, final int length) {
        for (int i = length - 1; i >= 0; --i) {
            data[offset + i] = (byte) (n & 0xFF);
            n >>= 8;
        }
    }

    public static final HttpConnection openConnection(final String url, final boolean online) throws IOException {
        String host = null;
        final String proxy;
        int p = 0;
        String fullUrl = url;
        if (online) {
            // The JAD property Gateway-Proxy points the gateway elsewhere, for instance at a local proxy.
            final String setting = GameMidlet.instance.getAppProperty("Gateway-Proxy");
            // Without the property, a fixed built-in proxy is used.
            proxy = setting != null ? setting : "10.0.0.172:80";
        } else {
            proxy = null;
        }
        // Through the gateway the request goes to the proxy; the real host is sent in X-Online-Host
        if (proxy != null && (p = url.indexOf(47, 7)) >= 0) {
            fullUrl = url.substring(0, 7) + proxy + url.substring(p);
            host = url.substring(7, p);
        }
        final HttpConnection con = (HttpConnection) Connector.open(fullUrl);
        if (host != null) {
            con.setRequestProperty("X-Online-Host", host);
        }
        return con;
    }

    static {
        idGenerator = new IdGenerator();
    }
}
