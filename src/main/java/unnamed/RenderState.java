/*
 * Holds shared drawing state in one lazily created instance: the current origin, the origin before
 * the last offset, the input event queue, the graphics target and the painter source. Adding a
 * component gives it a fresh id and the painter for its layer. Removing a component detaches its
 * children first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RenderState
{
  private IdGenerator cache = new IdGenerator();
  public Point origin;
  public EventTrack inputQueue;
  public Graphics graphics;
  private Font font;
  public CacheHolder focus = new CacheHolder();
  public static RenderState instance = null;
  private Point scratch = new Point(0, 0);
  
  public static final RenderState getInstance()
  {
    if (instance == null) {
      instance = new RenderState();
    }
    return instance;
  }
  
  private RenderState()
  {
    this.origin = new Point(0, 0);
    this.scratch.x = 0;
    this.origin.x = 0;
    this.scratch.y = 0;
    this.origin.y = 0;
    this.graphics = null;
    this.cache = new IdGenerator();
    this.inputQueue = new EventTrack();
    this.focus = new CacheHolder();
  }
  
  public final void addItem(Screen screen, Component component)
  {
    component.setUserId(getCacheKey());
    screen.putItem(component);
    applyPainter(component);
  }
  
  public final void removeComponent(Screen screen, Component component)
  {
    if (component.isContainer())
    {
      Container container = (Container)component;
      int count = container.getChildCount();
      for (int i = 0; i < count; i++) {
        // Index 0 is read each time because the recursive call detaches that child through its
        // parent, moving the next one up; the count is taken before the loop.
        removeComponent(screen, container.getChild(0));
      }
    }
    component.releaseFocus();
    MapInputHandler handler = component.getRootContainer();
    if (handler != null)
    {
      Component pressed = handler.lastPressed;
      // Clears the handler's press record so that it does not keep a removed component.
      if (pressed == component) {
        handler.lastPressed = null;
      }
      handler.reset();
    }
    Container parent = component.parent;
    if (parent != null) {
      parent.removeChild(component);
    }
    screen.removeItem(component);
  }
  
  public final Component getItem(Screen screen, int id)
  {
    return screen.getItemById(id);
  }
  
  public final void setGraphics(Graphics g)
  {
    if (this.graphics == g) {
      return;
    }
    this.graphics = g;
    // A new target gets the stored font; the same target returns early.
    if (this.font != null) {
      this.graphics.setFont(this.font);
    }
  }
  
  public final void applyPainter(Component component)
  {
    Painter painter = this.focus.storage;
    // If focus holds no painter, the component keeps its current one.
    if (painter != null) {
      component.setPainter(painter.getItem(component.getLayer()));
    }
  }
  
  private int getCacheKey()
  {
    return this.cache.nextId();
  }
  
  public final void applyOffset(OffsetElement input)
  {
    Point point = input.point;
    // The old origin is saved to scratch before the origin moves to the input's point.
    setScratch(this.origin.x, this.origin.y);
    setOrigin(point.x, point.y);
  }
  
  public final void setScratch(int x, int y)
  {
    this.scratch.x = x;
    this.scratch.y = y;
  }
  
  public final void setOrigin(int x, int y)
  {
    this.origin.x = x;
    this.origin.y = y;
  }
}
