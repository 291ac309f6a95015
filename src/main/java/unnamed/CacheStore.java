/*
 * Keeps an index of named byte entries spread over a fixed number of numbered slot stores, while
 * subclasses supply the raw record storage through the abstract methods. The index holds per-slot
 * written and live byte counts plus each entry's name, slot, start index and length. save writes
 * it to a separate info record prefixed with the record's total length, and load restores it,
 * discarding the stores when the length or version does not match. put picks the first slot with
 * room, or else empties the slot with the most dead bytes, then appends the data and updates the
 * counters. get reads an entry back unless it was invalidated. Only dirty state is written by
 * save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CacheStore {
    /**
     * This is the number of slot stores. A slot number is kept in an entry's type byte.
     */
    private byte slotCount;
    /**
     * This caps both the data length of a single put and the total bytes written into one slot
     * (see findSlot).
     */
    public int maxEntrySize;
    public Hashtable entries;
    public String[] slotNames;
    private String infoName;
    public int[] slotUsed;   // bytes written per slot
    public int[] slotEntryBytes;     // bytes held by current entries per slot
    private boolean trackUsage;
    /**
     * Set by put. Cleared by load and by a save that completes.
     */
    public boolean dirty;

    public CacheStore(byte numSlots, int maxEntryBytes, String storeName, boolean trackSlotUsage) {
        slotCount = numSlots;
        maxEntrySize = maxEntryBytes;
        trackUsage = trackSlotUsage;
        dirty = false;
        entries = new Hashtable();
        slotNames = new String[numSlots];
        infoName = storeName + "info";
        slotUsed = new int[numSlots];
        slotEntryBytes = new int[numSlots];

        // Example: store "res" with 12 slots gives width 2 and names "res01" to "res12". With 5
        // slots the width is 1, giving "res1" to "res5".
        int width = String.valueOf(numSlots).length();
        int ni = 0;
        while(ni < numSlots) {
            slotNames[ni] = storeName;
            slotUsed[ni] = 0;
            slotEntryBytes[ni] = 0;
            String indexStr = "0000" + (ni + 1);
            indexStr = indexStr.substring(indexStr.length() - width);
            slotNames[ni] = slotNames[ni] + indexStr;
            ni++;
        }
    }

    public final synchronized void deleteAll() {
        RecordStoreHelper.deleteStore(infoName);
        int si = 0;
        while(si < slotCount) {
            RecordStoreHelper.deleteStore(slotNames[si]);
            si++;
        }
    }

    public final synchronized boolean load() {
        boolean cleaned = false;
        // The map and counters are reset first, so a missing or rejected info record leaves an
        // empty index.
        entries.clear();
        int bi = 0;
        while(bi < slotCount) {
            slotUsed[bi] = 0;
            slotEntryBytes[bi] = 0;
            bi++;
        }
        byte[] data;
        if ((data = readRecord(infoName)) != null) {
            // The first four bytes hold the big-endian length of the whole record, header
            // included. A mismatch deletes the info record and every slot store.
            int checksum = (int)Bytes.readBigEndian(data, 0, 4);
            if (checksum != data.length) {
                deleteAll();
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(data, 4, data.length - 4);
                DataInputStream dis = new DataInputStream(bais);
                // If a read fails partway, parsing stops, and any counters and entries already
                // read stay in the index.
                try {
                    String storedVersion = StreamUtils.readModifiedUtf(dis);
                    // On a version mismatch every store is deleted. Only this branch returns true,
                    // which tells the caller the cache was wiped.
                    if(!Config.getVersion().equals(storedVersion)) {
                        RecordStoreHelper.deleteStore(infoName);
                        int di = 0;
                        while(di < slotCount) {
                            RecordStoreHelper.deleteStore(slotNames[di]);
                            di++;
                        }
                        cleaned = true;
                    } else {
                        // The order read here must match save: a pair of ints per slot, then the
                        // entry count, then for each entry its name, slot byte, start index and
                        // length.
                        int si = 0;
                        while(si < slotCount) {
                            slotUsed[si] = dis.readInt();
                            slotEntryBytes[si] = dis.readInt();
                            si++;
                        }
                        int loadCount = dis.readInt();
                        int ei = 0;
                        while(ei < loadCount) {
                            ResourceEntry entry = new ResourceEntry();
                            entry.name = StreamUtils.readModifiedUtf(dis);
                            entry.type = dis.readByte();
                            entry.startIndex = dis.readInt();
                            entry.length = dis.readInt();
                            entries.put(entry.name, entry);
                            ei++;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        dis.close();
                    } catch (Exception e2) {}
                }
            }
        }
        dirty = false;
        return cleaned;
    }

    public final synchronized void save(boolean force) {
        if (!dirty) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(Config.getVersion());
            int si = 0;
            while(si < slotCount) {
                dos.writeInt(slotUsed[si]);
                dos.writeInt(slotEntryBytes[si]);
                si++;
            }
            dos.writeInt(entries.size());
            Enumeration e = entries.elements();
            while(e.hasMoreElements()) {
                ResourceEntry re = (ResourceEntry)e.nextElement();
                dos.writeUTF(re.name);
                dos.writeByte(re.type);
                dos.writeInt(re.startIndex);
                dos.writeInt(re.length);
            }
            byte[] raw = baos.toByteArray();
            // first 4 bytes hold the total record length
            byte[] record = new byte[raw.length + 4];
            System.arraycopy(raw, 0, record, 4, raw.length);
            // Example: 50 bytes of index data make a 54-byte record whose header holds 54.
            Bytes.writeBigEndian(record.length, record, 0, 4);
            writeRecord(infoName, record);
            // Only a written index clears the flag, so a failed save is tried again.
            dirty = false;
        } catch (Exception e) {
        } finally {
            try { dos.close(); } catch (Exception e2) {}
        }
    }

    public final synchronized void put(String name, byte[] data, int length) {
        // Data longer than maxEntrySize is dropped without touching the index. The length argument
        // is stored separately from the data size and is what getTimestamp returns.
        if (data.length > maxEntrySize) return;
        ResourceEntry entry = (ResourceEntry)entries.get(name);
        if (entry != null) {
            // A replaced entry's old size always leaves the live count. Only with tracking is it
            // also taken from the written count and its record freed. Otherwise the old bytes stay
            // counted as written, which findEvictSlot sees as dead space.
            int oldLength = storedLength(entry);
            slotEntryBytes[entry.type] -= oldLength;
            if (trackUsage) {
                slotUsed[entry.type] -= oldLength;
                freeRecord(slotNames[entry.type], entry.startIndex);
            }
        } else {
            entry = new ResourceEntry();
            entry.name = name;
        }
        entry.type = findSlot(data.length);
        entry.length = length;
        entry.visible = false;
        // Example: maxEntrySize 100, slotUsed {90, 95}, live {60, 90}, and a 20-byte put. No slot
        // fits, dead bytes are {30, 5}, so slot 0 is cleared and all its entries dropped.
        if (entry.type < 0) {
            entry.type = findEvictSlot();
            clearSlot(slotNames[entry.type]);
            evictSlot(entry.type);
        }
        slotUsed[entry.type] += data.length;
        slotEntryBytes[entry.type] += data.length;
        entry.startIndex = appendRecord(slotNames[entry.type], data);
        // A negative start index means the append failed, and the name is then removed from the
        // index.
        if (entry.startIndex >= 0) {
            entries.put(name, entry);
        } else {
            entries.remove(name);
        }
        dirty = true;
    }

    /** The length of an entry's data, held in memory or else read back; 0 when it can't be read. */
    final int storedLength(ResourceEntry entry) {
        byte[] data = entry.data != null ? entry.data : readAt(slotNames[entry.type], entry.startIndex);
        return data != null ? data.length : 0;
    }

    public final synchronized byte[] get(String name) {
        byte[] result = null;
        ResourceEntry entry = (ResourceEntry)entries.get(name);
        // An invalidated entry returns null but still appears in listKeys.
        if (entry != null && !entry.visible) {
            result = readAt(slotNames[entry.type], entry.startIndex);
        }
        return result;
    }

    public final Vector listKeys() {
        Vector keys = new Vector();
        Enumeration ei = entries.keys();
        while(ei.hasMoreElements()) {
            keys.addElement((String)ei.nextElement());
        }
        return keys;
    }

    public final int getTimestamp(String name) {
        ResourceEntry entry = (ResourceEntry)entries.get(name);
        // Returns the length stored by put, or 0 for an unknown name.
        return entry != null ? entry.length : 0;
    }

    public final void invalidate(String name) {
        ResourceEntry entry = (ResourceEntry)entries.get(name);
        if (entry != null) {
            entry.visible = true;
        }
    }

    public final byte findSlot(int size) {
        byte result = -1;
        int si = 0;
        while(si < slotCount) {
            // First fit is judged on bytes written, not live bytes, so a slot stays full until it
            // is evicted or its records are freed.
            if (slotUsed[si] + size <= maxEntrySize) {
                result = (byte)si;
                break;
            }
            si++;
        }
        return result;
    }

    public final byte findEvictSlot() {
        byte result = 0;
        int maxDead = 0;
        int si = 0;
        while(si < slotCount) {
            // The strict comparison keeps the lowest slot on ties. If no slot has dead bytes, slot
            // 0 is chosen.
            if (slotUsed[si] - slotEntryBytes[si] > maxDead) {
                maxDead = slotUsed[si] - slotEntryBytes[si];
                result = (byte)si;
            }
            si++;
        }
        return result;
    }

    public final void evictSlot(int slot) {
        // A new table is built without the slot's entries instead of removing them during
        // enumeration, and then the slot's counters are zeroed.
        Hashtable kept = new Hashtable();
        Enumeration e = entries.elements();
        while(e.hasMoreElements()) {
            ResourceEntry entry = (ResourceEntry)e.nextElement();
            if (entry.type != slot) {
                kept.put(entry.name, entry);
            }
        }
        entries = kept;
        slotUsed[slot] = 0;
        slotEntryBytes[slot] = 0;
    }

    /**
     * readRecord and writeRecord handle the info record as a whole. readAt, appendRecord and
     * freeRecord address data inside a slot store by start index, and clearSlot empties one store.
     */
    public abstract byte[] readRecord(String name);

    public abstract void writeRecord(String name, byte[] data);

    public abstract byte[] readAt(String name, int offset);

    public abstract int appendRecord(String name, byte[] data);

    public abstract void freeRecord(String name, int offset);

    public abstract void clearSlot(String name);
}
