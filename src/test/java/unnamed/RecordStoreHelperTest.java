/*
 * Checks the record-store helpers on the in-memory store: a default record is overwritten and
 * deleted, tagged records are kept apart by tag, plain records are read and removed by id, and an
 * empty record is skipped when a tagged record is written.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RecordStoreHelperTest {
    @Before
    public void host() {
        TestHost.install();
    }

    @Test
    public void savedRecordIsReadAndDeleted() {
        assertTrue(RecordStoreHelper.writeDefaultRecord("save", new byte[] {1, 2}));
        // A second write to the same store replaces the first, so only {3} is read back.
        assertTrue(RecordStoreHelper.writeDefaultRecord("save", new byte[] {3}));
        assertArrayEquals(new byte[] {3}, RecordStoreHelper.readDefaultRecord("save"));
        RecordStoreHelper.deleteStore("save");
        assertNull(RecordStoreHelper.readDefaultRecord("save"));
    }

    @Test
    public void taggedRecordsKeepTheirOwnTag() {
        // Each tag gets its own record, and a tag never written reads as null.
        RecordStoreHelper.writeTaggedRecord("tags", new byte[] {5}, (byte) 1);
        RecordStoreHelper.writeTaggedRecord("tags", new byte[] {6}, (byte) 2);
        assertArrayEquals(new byte[] {5}, RecordStoreHelper.readTaggedRecord("tags", (byte) 1));
        assertArrayEquals(new byte[] {6}, RecordStoreHelper.readTaggedRecord("tags", (byte) 2));
        assertNull(RecordStoreHelper.readTaggedRecord("tags", (byte) 3));
        // appendRecord returns the new record's id, which read and remove use.
        int id = RecordStoreHelper.appendRecord("plain", new byte[] {4});
        assertArrayEquals(new byte[] {4}, RecordStoreHelper.readRecord("plain", id));
        assertTrue(RecordStoreHelper.removeRecord("plain", id));
        assertNull(RecordStoreHelper.readRecord("plain", id));
    }
    @Test
    public void anEmptyRecordIsPassedOver() {
        // A zero-length record sits first, yet the tagged write and read that follow still find
        // their own record.
        RecordStoreHelper.appendRecord("gaps", new byte[0]);
        assertTrue(RecordStoreHelper.writeTaggedRecord("gaps", new byte[] {7}, (byte) 1));
        assertArrayEquals(new byte[] {7}, RecordStoreHelper.readTaggedRecord("gaps", (byte) 1));
    }
}
