/*
 * Backs CacheStore with record stores through RecordStoreHelper, one store per slot name.
 * putInMemory keeps entry data in memory, charges its length to a slot and sets dirty. saveAll
 * first reads back any entry whose data lives only in a store and stops if any read fails. It then
 * calls deleteAll, appends each entry into a slot that fits or into an evicted one, records the
 * new record id, drops the data and calls save. Failures are logged as rms_corrupt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

public final class PersistentStore extends CacheStore {
    public PersistentStore(byte encoding, int maxEntrySize, String key, boolean autoSave) {
        super(encoding, maxEntrySize, key, autoSave);
    }

    /**
     * freeRecord, clearSlot, readAt and appendRecord pass straight through to RecordStoreHelper,
     * with the slot name as the store key.
     */
    public final void freeRecord(String key, int id) {
        RecordStoreHelper.removeRecord(key, id);
    }

    public final void clearSlot(String key) {
        RecordStoreHelper.deleteStore(key);
    }

    public final byte[] readAt(String key, int id) {
        return RecordStoreHelper.readRecord(key, id);
    }

    public final int appendRecord(String key, byte[] data) {
        return RecordStoreHelper.appendRecord(key, data);
    }

    /**
     * readRecord and writeRecord use the record tagged 0 under the key.
     */
    public final byte[] readRecord(String key) {
        return RecordStoreHelper.readTaggedRecord(key, (byte) 0);
    }

    public final void writeRecord(String key, byte[] data) {
        RecordStoreHelper.writeTaggedRecord(key, data, (byte) 0);
    }

    /**
     * Loads every entry's data back into memory before saveAll deletes the stores; the count
     * written to the buffer is discarded. False when an entry could not be read.
     */
    private boolean compactEntries() {
        boolean complete = true;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeInt(this.entries.size());
            Enumeration keys = this.entries.elements();
            while (keys.hasMoreElements()) {
                ResourceEntry entry = (ResourceEntry) keys.nextElement();
                // Only entries without in-memory data are read, from the slot and record id where
                // they were last stored.
                if (entry.data == null) {
                    entry.data = readAt(this.slotNames[entry.type], entry.startIndex);
                    // A failed read makes the result false, but the loop still loads the remaining
                    // entries.
                    complete &= entry.data != null;
                }
            }
        } catch (Exception e) {
            complete = false;
        } finally {
            try {
                out.close();
            } catch (Exception closeErr) {
            }
        }
        return complete;
    }

    /**
     * Drops only the in-memory data; the entries keep their slot and record id for readAt.
     */
    public final void clearData() {
        Enumeration values = this.entries.elements();
        while (values.hasMoreElements()) {
            ((ResourceEntry) values.nextElement()).data = null;
        }
    }

    public final void saveAll() {
        // Nothing is written unless dirty has been set, for example by putInMemory.
        if (!this.dirty) {
            return;
        }
        // The stores are not deleted while an entry's data could not be read back.
        if (!compactEntries()) {
            reportCorrupt("compact error");
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // From here on, every entry's data must be in memory, because the old records no
            // longer exist.
            deleteAll();
            out.writeInt(this.entries.size());
            Enumeration values = this.entries.elements();
            while (values.hasMoreElements()) {
                ResourceEntry entry;
                // Entries still without data are left out and keep their old slot and record id.
                if ((entry = (ResourceEntry) values.nextElement()).data == null) {
                    continue;
                }
                // The slot is chosen again from the data length. If none fits, an eviction slot is
                // picked, its store is cleared and evictSlot runs before the append.
                entry.type = findSlot(entry.data.length);
                if (entry.type < 0) {
                    entry.type = findEvictSlot();
                    clearSlot(this.slotNames[entry.type]);
                    evictSlot(entry.type);
                }
                entry.startIndex = appendRecord(this.slotNames[entry.type], entry.data);
                // Written data is released, so the entry keeps only its slot and record id.
                entry.data = null;
                // A negative record id means the append failed. The rest of the entries are not
                // written, but save still runs.
                if (entry.startIndex < 0) {
                    reportCorrupt(entry.name);
                    break;
                }
            }
            save(true);
        } catch (Exception saveErr) {
            try {
                reportCorrupt("saveall error");
            } catch (Exception fatalErr) {
            }
        } finally {
            try {
                out.close();
            } catch (Exception closeErr) {
            }
        }
    }

    /** Keeps the data in memory only; saveAll writes it. */
    public final synchronized void putInMemory(String name, byte[] data, int size) {
        ResourceEntry entry;
        // Data longer than maxEntrySize is ignored without notice; size is stored as the length
        // without checks.
        if (data.length > this.maxEntrySize) {
            return;
        }
        if ((entry = (ResourceEntry) this.entries.get(name)) != null) {
            // The old data's length comes off the entry's previous slot.
            this.slotEntryBytes[entry.type] -= storedLength(entry);
        } else {
            entry = new ResourceEntry();
            entry.name = name;
        }
        entry.data = data;
        entry.type = findSlot(entry.data.length);
        entry.length = size;
        entry.visible = false;
        // When no slot fits, the same eviction path as saveAll is used.
        if (entry.type < 0) {
            entry.type = findEvictSlot();
            clearSlot(this.slotNames[entry.type]);
            evictSlot(entry.type);
        }
        this.slotUsed[entry.type] += entry.data.length;
        this.slotEntryBytes[entry.type] += entry.data.length;
        this.entries.put(name, entry);
        this.dirty = true;
    }

    /**
     * Logs the message with an rms_corrupt prefix and passes 999 to Physics.enqueue.
     */
    public final void reportCorrupt(String message) {
        Log.logMessage("rms_corrupt: " + message);
        Physics.enqueue(999, 0);
    }
}
