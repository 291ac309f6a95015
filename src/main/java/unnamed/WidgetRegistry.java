package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class WidgetRegistry
{
  /**
   * Holds Sprite values; any other value type makes paintAll and updateAll throw
   * ClassCastException.
   */
  public static Hashtable registry = new Hashtable();
  
  public static final void paintAll(Graphics paramGraphics)
  {
    Enumeration localEnumeration = registry.elements();
    while (localEnumeration.hasMoreElements())
    {
      Sprite localSprite = (Sprite)localEnumeration.nextElement();
      localSprite.draw(paramGraphics);
    }
  }
  
  public static final void updateAll()
  {
    Enumeration localEnumeration = registry.elements();
    while (localEnumeration.hasMoreElements())
    {
      Sprite localSprite = (Sprite)localEnumeration.nextElement();
      localSprite.advance();
    }
  }
}
