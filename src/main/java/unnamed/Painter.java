/*
 * Looks up a WidgetPainter by integer id; null when absent.
 */
package unnamed;

import java.util.Hashtable;

public final class Painter {
  public Hashtable items;

  public final WidgetPainter getItem(int id) {
    return (WidgetPainter) this.items.get(new Integer(id));
  }
}
