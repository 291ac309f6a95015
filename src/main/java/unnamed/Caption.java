/*
 * Pairs an index and target component, through Pairing, with a text string.
 */
package unnamed;

public final class Caption extends Pairing {
	
	// The text
	public String text;

	public Caption(int index, Component target, String text) {
		super(index, target);
		this.text = text;
	}
}
