package unnamed;

/**
 * Adds a position to a Slot, set at construction and changed with setPosition.
 */
public final class PositionedItem extends Slot {
	public int posX;
	public int posY;

	public PositionedItem(int id, int x, int y) {
		super(id);
		setPosition(x, y);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
