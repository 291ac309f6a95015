package unnamed;

/**
 * Pairs a property and a source with its own map position.
 */
public final class MapObject extends Pairing {

    public Point position;

    /**
     * The position is a new Point owned by this object, set to the given coordinates.
     */
    public MapObject(int property, Component source, int x, int y) {
        super(property, source);
        position = new Point();
        position.x = x;
        position.y = y;
    }
}
