package unnamed;

/**
 * A key input: the id (9 pressed, 10 released) in the Slot, then the key's bit and a second value
 * (-1 from the canvas), set at construction and changed with setPosition.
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
