/*
 * A Pairing of an id and a component, plus grid x and y.
 */
package unnamed;

public final class KeyAction extends Pairing {
  public int gridX;
  public int gridY;

  public KeyAction(int id, Component c, int gx, int gy) {
    super(id, c);
    this.gridX = gx;
    this.gridY = gy;
  }
}
