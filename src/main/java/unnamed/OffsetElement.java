/*
 * Slot with an id that also owns its own x/y point.
 */
package unnamed;

public final class OffsetElement extends Slot {

	// --- public ---
	public Point point;

	// --- public ---
	public OffsetElement(int id, int x, int y) {
		super(id);
		point = new Point();
		point.x = x;
		point.y = y;
	}
}
