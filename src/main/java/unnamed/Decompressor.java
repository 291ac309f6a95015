package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Decodes what LzwCompressor writes: 12-bit codes packed most significant bit first, codes from
 * 256 added as strings are seen, no new code past 4094, and 4095 as the end marker.
 */
public final class Decompressor {
    public static final byte[] decompress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        short[] prefixes = new short[4096];
        byte[] chars = new byte[4096];
        byte[] run = new byte[4096];
        int nextFreeCode = 256;
        int previous = -1;
        int bits = 0;
        int bitCount = 0;
        int pos = 0;
        // The loop runs while a full code remains. Fewer than 12 bits left over at the end are
        // padding and are ignored.
        while (pos < data.length || bitCount >= 12) {
            while (bitCount < 12 && pos < data.length) {
                bits = (bits << 8) | (data[pos++] & 0xFF);
                bitCount += 8;
            }
            if (bitCount < 12) {
                break;
            }
            // Older bits fall off the top of the int; only the low bitCount bits matter. With 16
            // bits held, the code is bits >> 4, masked to 12 bits.
            int code = (bits >> (bitCount - 12)) & 0xFFF;
            bitCount -= 12;
            if (code == 4095) {
                break;
            }
            // A code not yet in the table is the previous string followed by its own first byte.
            int length = 0;
            int c = code < nextFreeCode ? code : previous;
            // The chain is walked from the last byte back to the first, so run is written out in
            // reverse.
            while (c >= 256) {
                run[length++] = chars[c];
                c = prefixes[c];
            }
            run[length++] = (byte) c;
            byte first = (byte) c;
            for (int i = length - 1; i >= 0; i--) {
                out.write(run[i]);
            }
            if (code >= nextFreeCode) {
                out.write(first);
            }
            // The first code adds no entry. Entries stop at 4094, so 4095 stays free to mark the
            // end.
            if (previous != -1 && nextFreeCode <= 4094) {
                prefixes[nextFreeCode] = (short) previous;
                chars[nextFreeCode++] = first;
            }
            previous = code;
        }
        return out.toByteArray();
    }
}
