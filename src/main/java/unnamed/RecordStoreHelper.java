/*
 * Wraps record store access so that each call opens the named store, does one operation and closes
 * the store in finally. Failures are swallowed and become -1, null or false. Writes with a tag
 * replace the first record carrying that tag or add one, and the default helpers use tag 0.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{
  public static final int appendRecord(String storeName, byte[] data)
  {
    RecordStore store = null;
    int recordId = -1;
    try
    {
      // Passing true creates a missing store, so this method, readRecord and removeRecord leave an
      // empty store behind for a new name.
      store = RecordStore.openRecordStore(storeName, true);
      // Null data fails inside the try and gives -1.
      recordId = store.addRecord(data, 0, data.length);
    }
    catch (Exception e) {}
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
    return recordId;
  }
  
  public static final byte[] readRecord(String storeName, int recordId)
  {
    RecordStore store = null;
    byte[] record = null;
    try
    {
      store = RecordStore.openRecordStore(storeName, true);
      record = store.getRecord(recordId);
    }
    catch (Exception e) {}
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
    return record;
  }
  
  public static final boolean removeRecord(String storeName, int recordId)
  {
    RecordStore store = null;
    boolean deleted = false;
    try
    {
      store = RecordStore.openRecordStore(storeName, true);
      store.deleteRecord(recordId);
      // Set only after deleteRecord returns, so any error, including an unknown id, gives false.
      deleted = true;
    }
    catch (Exception e) {}
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
    return deleted;
  }
  
  // Tagged records store the tag in their first byte, followed by the payload.
  public static final boolean writeTaggedRecord(String storeName, byte[] data, byte tag)
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(storeName, true);
      // Without a comparator the order is undefined, so if several records share the tag, which
      // one is replaced is not fixed.
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      int matchId = -1;
      while (records.hasNextElement())
      {
        int id = records.nextRecordId();
        byte[] record = store.getRecord(id);
        if ((record != null) && (record.length > 0) && (record[0] == tag))
        {
          matchId = id;
          break;
        }
      }
      records.destroy();
      // Data {5, 6} with tag 2 is stored as {2, 5, 6}.
      byte[] record = new byte[data.length + 1];
      System.arraycopy(data, 0, record, 1, data.length);
      record[0] = tag;
      if (matchId == -1) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(matchId, record, 0, record.length);
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
  }
  
  public static final byte[] readTaggedRecord(String storeName, byte tag)
  {
    RecordStore store = null;
    byte[] result = null;
    try
    {
      // Passing false makes a missing store throw, so the result is null and no store is created.
      store = RecordStore.openRecordStore(storeName, false);
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      while (records.hasNextElement())
      {
        byte[] record = records.nextRecord();
        // Any record whose first byte equals the tag matches, including records added by
        // appendRecord.
        if ((record != null) && (record.length > 0) && (record[0] == tag))
        {
          result = record;
          break;
        }
      }
      records.destroy();
      if (result != null)
      {
        // Stored {2, 5, 6} returns {5, 6}; a record holding only the tag returns an empty array,
        // not null.
        byte[] payload = new byte[result.length - 1];
        System.arraycopy(result, 1, payload, 0, result.length - 1);
        result = payload;
      }
    }
    catch (Exception e)
    {
      result = null;
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
    return result;
  }
  
  public static final void deleteStore(String storeName)
  {
    try
    {
      // Any error, such as a missing store, is ignored.
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e) {}
  }
  
  public static final byte[] readDefaultRecord(String storeName)
  {
    return readTaggedRecord(storeName, (byte)0);
  }
  
  public static final boolean writeDefaultRecord(String storeName, byte[] data)
  {
    return writeTaggedRecord(storeName, data, (byte)0);
  }
}
