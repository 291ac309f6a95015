/*
 * Parses a pack blob into three parallel arrays: strings, values and entries. After a header
 * string and an int, both skipped, each named item is read. ".pip" builds a SpriteSheet, ".ctn"
 * builds a SpriteSet from the latest sheet, and any other name holds entries decoded against the
 * latest set. Order in the blob therefore matters: entries depend on the set that precedes them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class PackReader {
    public String name;

    public String[] strings;

    public int[] values;

    public Entry[] entries;


    public final void load(String name, byte[] data) throws IOException {
        DataInputStream stream;
        StreamUtils.readModifiedUtf(stream = new DataInputStream(new ByteArrayInputStream(data)));
        stream.readInt();
        short count = stream.readShort();
        // Arrays hold the most a blob may have, 255 entries each, and are trimmed to the real
        // count at the end.
        String[] strings = new String[count * 255];
        int[] values = new int[count * 255];
        Entry[] entries = new Entry[count * 255];
        int index = 0;

        SpriteSheet sheet = null;
        SpriteSet set = null;
        for (int i = 0; i < count; ++i) {
            String str;
            if ((str = StreamUtils.readModifiedUtf(stream)).endsWith(".pip")) {
                sheet = new SpriteSheet(this.readBytes(stream));
                continue;
            }

            if (str.endsWith(".ctn")) {
                // The set wraps only the most recent sheet, which is null if no .pip came before.
                set = new SpriteSet(new SpriteSheet[]{sheet}, this.readBytes(stream));
                continue;
            }

            // index is threaded through each call, so entries from every item append to the same
            // arrays.
            index = this.readEntries(this.readBytes(stream), set, strings, values, entries, index);
        }

        // The arrays are trimmed to the number of entries actually read.
        this.strings = new String[index];
        this.values = new int[index];
        this.entries = new Entry[index];
        System.arraycopy(strings, 0, this.strings, 0, index);
        System.arraycopy(values, 0, this.values, 0, index);
        System.arraycopy(entries, 0, this.entries, 0, index);
        this.name = name;
    }

    private byte[] readBytes(DataInputStream inputStream) throws IOException {
        // One byte is skipped before the 4-byte length.
        inputStream.readByte();
        int length = inputStream.readInt();
        byte[] data = new byte[length];

        inputStream.readFully(data);
        return data;
    }

    private int readEntries(byte[] bytes, SpriteSet spriteSet, String[] strings, int[] values, Entry[] entries, int index) throws IOException {
        DataInputStream inputStream;
        // The count is an unsigned byte (0–255), which is what bounds each item to 255 entries.
        // Each entry is a string, an unsigned byte value, then Entry.load data.
        int count = ((inputStream = new DataInputStream(new ByteArrayInputStream(bytes))).readByte() & 255);
        for (int i = 0; i < count; ++i) {
            strings[index] = StreamUtils.readModifiedUtf(inputStream);
            values[index] = inputStream.readByte() & 255;
            entries[index] = new Entry();
            entries[index].load(spriteSet, inputStream);
            ++index;
        }
        return index;
    }
}
