/*
 * Plain holder for a named resource's type, range, visibility flag and bytes.
 */
package unnamed;

public final class ResourceEntry {

	public String name;
	public byte type;
	public int startIndex;
	public int length;
	public boolean visible;
	public byte[] data;
}
