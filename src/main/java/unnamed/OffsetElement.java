package unnamed;

public final class OffsetElement extends Slot {

	// --- public ---
	public Point point;

	// --- public ---
	public OffsetElement(int visibilityFlags, int x, int y) {
		super(visibilityFlags);
		point = new Point();
		point.x = x;
		point.y = y;
	}
}
