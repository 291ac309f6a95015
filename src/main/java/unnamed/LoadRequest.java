/*
 * One queued job for ResourceLoader2: its kind, id, inputs, result and done flag.
 */
package unnamed;

public final class LoadRequest {

	public byte type;

	public boolean done;

	public int id;

	public String name;

	public byte[] data;

	public Object result;

	public Object owner;

	public int mode;

	public LoadRequest(ResourceLoader2 loader) {
	}
}
