/*
 * A mutable width and height pair held as shorts.
 */
package unnamed;

public final class Dimension {
  public short width = 0;
  public short height = 0;

  public Dimension() {
    this.width = 0;
    this.height = 0;
  }

  public Dimension(short w, short h) {
    this.width = w;
    this.height = h;
  }
}
