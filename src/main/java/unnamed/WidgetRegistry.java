/*
 * Paints or advances every sprite stored as a value in the shared registry, in Hashtable
 * enumeration order, which is not fixed; each value must be a Sprite or the cast fails.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class WidgetRegistry
{
  public static Hashtable registry = new Hashtable();
  
  public static final void paintAll(Graphics g)
  {
    Enumeration sprites = registry.elements();
    while (sprites.hasMoreElements())
    {
      Sprite sprite = (Sprite)sprites.nextElement();
      sprite.draw(g);
    }
  }
  
  public static final void updateAll()
  {
    Enumeration sprites = registry.elements();
    while (sprites.hasMoreElements())
    {
      Sprite sprite = (Sprite)sprites.nextElement();
      sprite.advance();
    }
  }
}
