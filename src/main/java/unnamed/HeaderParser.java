/*
 * Reads and discards a seven-byte header (a byte, two shorts, two bytes); shorter input throws
 * EOFException, and nothing is kept.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final public class HeaderParser implements DataReceiver
{
	public final void receive( byte[] data ) throws Exception
	{
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
		in.readByte();
		in.readShort();
		in.readShort();
		in.readByte();
		in.readByte();
		return;
	}
}
