/*
 * Checks that a packet written field by field and flushed reads back the same way, with the type
 * and request id first, and that strings can also arrive in UTF-16.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BytesTest {
    @Test
    public void packetFieldsReadBackAsWritten() throws Exception {
        Bytes out = new Bytes(1025, true);
        out.writeInt(-7);
        out.writeString("hero");
        out.writeShortArray(new short[] {3, -4});
        out.writeByteArray(new byte[] {9, 8, 7});
        out.writeBoolean(true);
        out.flushBuffer();

        // The reader takes its type from the header of the flushed bytes, so 1025 comes back
        // without being read.
        Bytes in = new Bytes(out.data);
        assertEquals(1025, in.type);
        // The first int after the header is the request id the writer assigned, ahead of the
        // fields written by hand.
        assertEquals(out.requestId, in.readInt());
        assertEquals(-7, in.readInt());
        assertEquals("hero", in.readString());
        assertArrayEquals(new short[] {3, -4}, in.readShortArray());
        assertArrayEquals(new byte[] {9, 8, 7}, in.readByteArray());
        assertTrue(in.readBoolean());
        // Rewinding goes back to the start of the payload, so the request id is read a second
        // time.
        in.resetReadPos();
        assertEquals(out.requestId, in.readInt());
    }

    @Test
    public void utf16StringsAreReadWhenTheHighBitIsSet() {
        Bytes in = new Bytes(new byte[] {0, 5, (byte) 0x80, 4, 0, 'o', 0x4e, 0x2d});
        assertEquals("o\u4e2d", in.readString());
    }
}
