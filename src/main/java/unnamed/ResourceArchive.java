/*
 * Parses an in-memory archive into a table that maps each entry name to its value. The header is a
 * modified-UTF string and an int, both read and dropped, then a signed short entry count. Each
 * entry is a name, a type byte and then either an int or a length-prefixed byte block. ldfCount
 * counts names ending in ".ldf", and getEntry looks a name up, giving null when it is absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ResourceArchive {
  /**
   * Counts entries whose name ends in ".ldf", whatever their type; duplicate names are each
   * counted.
   */
  public int ldfCount;
  public Hashtable entries;

  // Entries of type 1 hold an Integer, all others a length-prefixed byte array.
  public ResourceArchive(byte[] data) throws IOException {
    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
    StreamUtils.readModifiedUtf(dataInputStream);
    dataInputStream.readInt();
    // The count is signed, so a stored value above 32767 reads as negative and the loop adds
    // nothing.
    int count = dataInputStream.readShort();
    entries = new Hashtable();
    for(int index = 0; index < count; index++) {
      String name = StreamUtils.readModifiedUtf(dataInputStream);
      if(name.endsWith(".ldf")) {
        ldfCount++;
      }
      byte type = dataInputStream.readByte();
      if(type == 1) {
        Integer integer = new Integer(dataInputStream.readInt());
        // Hashtable.put replaces earlier values, so a repeated name keeps only its last entry.
        entries.put(name, integer);
      }
      else {
        int length = dataInputStream.readInt();
        byte[] bytes = new byte[length];
        // readFully throws an EOFException when the data ends before the declared length.
        dataInputStream.readFully(bytes);
        entries.put(name, bytes);
      }
    }
  }

  public final Object getEntry(Object obj) {
    return entries.get(obj);
  }
}
