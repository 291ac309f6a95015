/*
 * Mutable integer coordinate pair; the empty constructor starts at 0, 0.
 */
package unnamed;

public final class Point {

    public int x;
    public int y;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
