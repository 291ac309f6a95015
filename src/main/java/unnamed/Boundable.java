package unnamed;

/**
 * Lets an object report and replace its rectangle, and give its map of named properties.
 */
public interface Boundable {

	int[] getRect();

	ObjectMap getProperties();

	void setRect(int[] rect);
}
