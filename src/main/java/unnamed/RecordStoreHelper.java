package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{
  /**
   * Adds the bytes as a new record in the named store, creating the store if needed, and returns
   * the new record id, or -1 if anything fails.
   */
  public static final int appendRecord(String paramString, byte[] paramArrayOfByte)
  {
    Object localObject = null;
    int i = -1;
    try
    {
      localObject = RecordStore.openRecordStore(paramString, true);
      // A null array throws here and is caught, so the result stays -1.
      i = ((RecordStore)localObject).addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
    }
    catch (Exception localException) {}
    finally
    {
      // The store is closed on every path, because each open must be matched by a close.
      if (localObject != null) {
        try
        {
          ((RecordStore)localObject).closeRecordStore();
        }
        catch (Exception localException2) {}
      }
    }
    return i;
  }
  
  /**
   * Returns the record's bytes, or null when the store or the id does not exist; any failure is
   * swallowed.
   */
  public static final byte[] readRecord(String paramString, int paramInt)
  {
    RecordStore localRecordStore = null;
    byte[] arrayOfByte = null;
    try
    {
      // Opening with create set to true means that reading an unknown name leaves an empty store
      // behind.
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      arrayOfByte = localRecordStore.getRecord(paramInt);
    }
    catch (Exception localException) {}
    finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException2) {}
      }
    }
    return arrayOfByte;
  }
  
  /**
   * Returns true only when the delete call completed without throwing.
   */
  public static final boolean removeRecord(String paramString, int paramInt)
  {
    Object localObject = null;
    boolean bool = false;
    try
    {
      localObject = RecordStore.openRecordStore(paramString, true);
      ((RecordStore)localObject).deleteRecord(paramInt);
      bool = true;
    }
    catch (Exception localException) {}
    finally
    {
      if (localObject != null) {
        try
        {
          ((RecordStore)localObject).closeRecordStore();
        }
        catch (Exception localException2) {}
      }
    }
    return bool;
  }
  
  // Tagged records store the tag in their first byte, followed by the payload.
  public static final boolean writeTaggedRecord(String paramString, byte[] paramArrayOfByte, byte paramByte)
  {
    RecordStore localRecordStore = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      // Records are scanned in enumeration order, and the first one whose first byte equals the
      // tag is replaced. Any later duplicates are left untouched.
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, null, false);
      int i = -1;
      while (localRecordEnumeration.hasNextElement())
      {
        int j = localRecordEnumeration.nextRecordId();
        byte[] arrayOfByte = localRecordStore.getRecord(j);
        // Empty records carry no tag, so they are skipped.
        if ((arrayOfByte != null) && (arrayOfByte.length > 0) && (arrayOfByte[0] == paramByte))
        {
          i = j;
          break;
        }
      }
      localRecordEnumeration.destroy();
      // The record is one byte longer than the payload. For example, a 3-byte payload with tag 5
      // is stored as {5, p0, p1, p2}.
      byte[] arrayOfByte = new byte[paramArrayOfByte.length + 1];
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 1, paramArrayOfByte.length);
      arrayOfByte[0] = paramByte;
      // When no record has this tag, a new record is added; otherwise the matching record is
      // overwritten in place.
      if (i == -1) {
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore.setRecord(i, arrayOfByte, 0, arrayOfByte.length);
      }
      return true;
    }
    catch (Exception localException1)
    {
      return false;
    }
    finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException5) {}
      }
    }
  }
  
  public static final byte[] readTaggedRecord(String paramString, byte paramByte)
  {
    RecordStore localRecordStore = null;
    byte[] localObject1 = null;
    try
    {
      // Unlike the other methods, this opens without create, so a missing store throws and the
      // method returns null.
      localRecordStore = RecordStore.openRecordStore(paramString, false);
      RecordEnumeration localRecordEnumeration = localRecordStore.enumerateRecords(null, null, false);
      while (localRecordEnumeration.hasNextElement())
      {
        byte[] arrayOfByte = localRecordEnumeration.nextRecord();
        if ((arrayOfByte != null) && (arrayOfByte.length > 0) && (arrayOfByte[0] == paramByte))
        {
          localObject1 = arrayOfByte;
          break;
        }
      }
      localRecordEnumeration.destroy();
      if (localObject1 != null)
      {
        // The tag byte is removed. A record holding only the tag comes back as an empty array, not
        // null.
        byte[] arrayOfByte1 = new byte[localObject1.length - 1];
        System.arraycopy(localObject1, 1, arrayOfByte1, 0, localObject1.length - 1);
        localObject1 = arrayOfByte1;
      }
    }
    catch (Exception localException1)
    {
      localObject1 = null;
    }
    finally
    {
      if (localRecordStore != null) {
        try
        {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException5) {}
      }
    }
    return localObject1;
  }
  
  /**
   * Failures are ignored, including when the store does not exist.
   */
  public static final void deleteStore(String paramString)
  {
    try
    {
      RecordStore.deleteRecordStore(paramString);
    }
    catch (Exception localException) {}
  }
  
  /**
   * The default record uses tag 0.
   */
  public static final byte[] readDefaultRecord(String paramString)
  {
    return readTaggedRecord(paramString, (byte)0);
  }
  
  public static final boolean writeDefaultRecord(String paramString, byte[] paramArrayOfByte)
  {
    return writeTaggedRecord(paramString, paramArrayOfByte, (byte)0);
  }
}
