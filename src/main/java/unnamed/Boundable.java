package unnamed;

/**
 * Lets an object report and replace its rectangle and its bounds map.
 */
public interface Boundable {

	int[] getRect();

	ObjectMap getBounds();

	void setRect(int[] rect);
}
