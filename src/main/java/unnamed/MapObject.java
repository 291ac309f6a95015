package unnamed;

/**
 * A pointer event: the event index and its component, with the point it happened at.
 */
public final class MapObject extends Pairing {

    public Point position;

    /**
     * The position is a new Point owned by this object, set to the given coordinates.
     */
    public MapObject(int index, Component target, int x, int y) {
        super(index, target);
        position = new Point();
        position.x = x;
        position.y = y;
    }
}
