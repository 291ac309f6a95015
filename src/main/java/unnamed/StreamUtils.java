/*
 * Static decoding helpers: a big-endian int from a byte array, two length-prefixed string formats
 * from a DataInputStream, and draining an InputStream into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public final class StreamUtils {
    public static final int readInt(byte[] data, int offset) {
        // Masking each byte keeps sign bits out, so bytes 0x01 0x02 0x03 0x04 give 0x01020304.
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    public static final String readCompactString(DataInputStream stream) throws IOException {
        int length;
        // A length byte under 128 is the length itself. With its top bit set, its low 7 bits
        // become the high byte of the length and the next byte the low byte, so 0x81 0x05 gives
        // 261 two-byte chars.
        if (((length = stream.readByte()) & 128) != 0) {
            length = ((length & 127) << 8) + (stream.readByte() & 255);
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = stream.readChar();
        }
        return new String(chars);
    }

    /**
     * Reads an unsigned two-byte length, then that many bytes of modified UTF-8 in one-, two- or
     * three-byte forms. A character cut off at the end, or a continuation byte without the 10
     * prefix, throws UTFDataFormatException.
     */
    public static final String readModifiedUtf(DataInputStream stream) throws IOException {
        int length = stream.readUnsignedShort();
        byte[] buffer = new byte[length];
        char[] chars = new char[length];
        int index = 0;
        int count = 0;
        stream.readFully(buffer, 0, length);
        int index2 = 0;
        // Fast path that copies single-byte characters until the first byte of 128 or more.
        while (index < length && (count = buffer[index] & 255) <= 127) {
            chars[index2++] = (char) count;
            index++;
        }
        while (index < length) {
            int a = buffer[index] & 255;
            if (a < 128) {
                index++;
                chars[index2++] = (char) a;
            } else if (a < 224) {
                index += 2;
                if (index > length) {
                    throw new UTFDataFormatException("malformed input: partial character at end");
                }
                int b2 = buffer[index - 1];
                if ((b2 & 192) != 128) {
                    throw new UTFDataFormatException(new StringBuffer().append("malformed input around byte ").append(index).toString());
                }
                // Lead byte 0xC3 with 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                chars[index2++] = (char) (((a & 31) << 6) | ((b2 & 63) << 0));
            } else if (a < 240) {
                index += 3;
                if (index > length) {
                    throw new UTFDataFormatException("malformed input: partial character at end");
                }
                int b2 = buffer[index - 2];
                int c = buffer[index - 1];
                if ((b2 & 192) != 128 || (c & 192) != 128) {
                    throw new UTFDataFormatException(new StringBuffer().append("malformed input around byte ").append(index - 1).toString());
                }
                chars[index2++] = (char) (((a & 15) << 12) | ((b2 & 63) << 6) | ((c & 63) << 0));
            }
        }
        // chars is sized for one char per byte, and only the first index2 are used.
        return new String(chars, 0, index2);
    }

    public static final byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int num = 0;
        byte[] buffer = new byte[64];
        // Reads 64-byte chunks until read returns -1; in is not closed here.
        while ((num = in.read(buffer)) != -1) {
            out.write(buffer, 0, num);
        }
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }
}
