/*
 * Parses a block into a table from four-character tags to small indices: a count byte, then per
 * entry four bytes taken as chars and an unsigned index byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public final class TagIndex implements DataReceiver {

	// --- public ---
	public Hashtable tags = new Hashtable();

	// --- public ---
	public final void receive(byte[] data) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Cleared first so each call replaces the table.
		tags.clear();
		int count = in.readByte() & 255;
		for (int i = 0; i < count; i++) {
			char[] buffer = new char[4];
			for (int j = 0; j < 4; j++) {
				buffer[j] = (char) (in.readByte() & 255);
			}
			String tag = new String(buffer);
			int index = in.readByte() & 255;
			tags.put(tag, new Integer(index));
		}
	}
}
