/*
 * LZW-encodes a byte stream into 12-bit codes packed big-endian into bytes. compress takes the
 * first byte as the current prefix. For each following byte it looks up the (prefix, byte) pair in
 * an open-addressed table of 5021 slots. A hit makes that pair's code the new prefix. A miss
 * writes the prefix code, adds the pair as the next code while codes up to 4094 remain, and
 * restarts from the byte. At end of input it writes the last prefix, then 4095 and 0, and closes
 * both streams.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LzwCompressor {
    private InputStream source = null;
    private OutputStream dest = null;
    /**
     * Count of pending bits held at the top of bitBuffer; between writeCode calls it is always
     * below 8.
     */
    private int freeBitCount = 0;
    /**
     * Pending output bits, left-aligned so that bit 31 is the next bit to write.
     */
    private int bitBuffer = 0;
    /**
     * Code stored in each hash slot, or -1 when the slot is empty; it is reset before each
     * compression.
     */
    private short[] hashTable = new short[5021];
    /**
     * prefixTable and charTable hold the pair for each occupied slot, so a probe can tell a real
     * match from a collision.
     */
    private short[] prefixTable = new short[5021];
    private short[] charTable = new short[5021];

    public LzwCompressor(InputStream inputStream, OutputStream outputStream) {
        this.source = inputStream;
        this.dest = outputStream;
    }

    public final void compress() throws IOException {
        int i = 0;
        int tableIndex = 0;
        int nextFreeCode = 256;

        for (int i2 = 0; i2 < 5021; i2++) {
            this.hashTable[i2] = -1;
        }

        try {
            // Single bytes act as their own codes 0 to 255, which is why new codes start at 256.
            short currentPrefix = (short) source.read();
            while (true) {
                short currentChar;
                if ((currentChar = (short) source.read()) == -1) {
                    break;
                }
                short key = findCode(currentPrefix, currentChar);
                if (hashTable[key] != -1) {
                    currentPrefix = hashTable[key];
                    continue;
                }
                // New codes stop at 4094, so no added code reaches 4095, the value written after
                // the data. Once full, the table stops growing and compression goes on with the
                // existing entries.
                if (nextFreeCode <= 4094) {
                    short[] nextFreeCodeArray = hashTable;
                    short nextFreeCodeTemp = (short) nextFreeCode;
                    nextFreeCode = nextFreeCodeTemp + 1;
                    nextFreeCodeArray[key] = nextFreeCodeTemp;
                    prefixTable[key] = currentPrefix;
                    charTable[key] = currentChar;
                }
                // The code for the longest matched string is written, and matching restarts from
                // the unmatched byte.
                writeCode(currentPrefix);
                currentPrefix = currentChar;
            }
            writeCode(currentPrefix);
            writeCode((short) 4095);
            // The 12 extra zero bits push every bit of 4095 out to the stream, since writeCode
            // keeps any partial byte back.
            writeCode((short) 0);
            this.dest.close();
            this.source.close();
        } catch (IOException e) {
            System.out.println("IOException in compress()");
            throw e;
        }
    }

    /**
     * Hashes (byte << 4) ^ prefix to a starting slot and probes backward with step 5021 minus that
     * slot (step 1 for slot 0), wrapping below zero. It returns the slot holding the pair or the
     * first empty slot. Prefix 65 with byte 66 gives 1056 ^ 65 = 1121 and step 3900, so the next
     * probe is 1121 - 3900 + 5021 = 2242.
     */
    private short findCode(short prefix, short charToAppend) {
        int i = 0;
        int hashKey = 0;
        int shifted = charToAppend << 4;

        if ((hashKey = (shifted ^ prefix)) == 0) {
            i = 1;
        } else {
            i = 5021 - hashKey;
        }

        while (true) {
            if (hashTable[hashKey] == -1) {
                break;
            }

            if (prefixTable[hashKey] == prefix && charTable[hashKey] == charToAppend) {
                return (short) hashKey;
            }

            if ((hashKey -= i) < 0) {
                hashKey += 5021;
            }
        }

        return (short) hashKey;
    }

    /**
     * Places the 12-bit code right below the pending bits, then writes whole bytes from the top.
     * Codes 0xABC and 0xDEF give bytes 0xAB, 0xCD and 0xEF with no bits left over.
     */
    private void writeCode(short code) {
        this.bitBuffer |= code << (20 - this.freeBitCount);

        for (this.freeBitCount += 12; this.freeBitCount >= 8; this.freeBitCount -= 8) {
            try {
                this.dest.write(this.bitBuffer >> 24);
            } catch (IOException e) {
                System.out.println("IOException in output_code()");
                System.exit(1);
            }

            this.bitBuffer <<= 8;
        }
    }

    /**
     * Returns the compressed bytes, or null if compressing throws.
     */
    public static final byte[] compress(byte[] inputData) {
        try {
            ByteArrayInputStream source = new ByteArrayInputStream(inputData);
            ByteArrayOutputStream target = new ByteArrayOutputStream();
            LzwCompressor gz = new LzwCompressor(source, target);

            gz.compress();
            return target.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
