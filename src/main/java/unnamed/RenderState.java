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
  
  /**
   * This lazy singleton has no synchronization, so it must be first reached from one thread.
   */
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
  
  public final void addItem(Screen paramScreen, Component paramComponent)
  {
    // The sequential key set here is overwritten by applyPainter whenever the focus holder has a
    // painter.
    paramComponent.setUserId(getCacheKey());
    paramScreen.putItem(paramComponent);
    applyPainter(paramComponent);
  }
  
  public final void removeComponent(Screen paramScreen, Component paramComponent)
  {
    if (paramComponent.isContainer())
    {
      Container localContainer = (Container)paramComponent;
      int i = localContainer.getChildCount();
      // Child 0 is always taken because each recursive call removes that child from the container,
      // which shifts the rest down. The count is read once, before the loop.
      for (int j = 0; j < i; j++) {
        removeComponent(paramScreen, localContainer.getChild(0));
      }
    }
    paramComponent.releaseFocus();
    Object localObject = paramComponent.getRootContainer();
    if (localObject != null)
    {
      // The handler's stale reference to this component is cleared before the handler is reset.
      Component localComponent = ((MapInputHandler)localObject).lastPressed;
      if (localComponent == paramComponent) {
        ((MapInputHandler)localObject).lastPressed = null;
      }
      ((MapInputHandler)localObject).reset();
    }
    localObject = paramComponent.parent;
    if (localObject != null) {
      ((Container)localObject).removeChild(paramComponent);
    }
    paramScreen.removeItem(paramComponent);
  }
  
  public final Component getItem(Screen paramScreen, int paramInt)
  {
    return paramScreen.getItemById(paramInt);
  }
  
  public final void setGraphics(Graphics paramGraphics)
  {
    // The font is reapplied only when the Graphics object changes.
    if (this.graphics == paramGraphics) {
      return;
    }
    this.graphics = paramGraphics;
    if (this.font != null) {
      this.graphics.setFont(this.font);
    }
  }
  
  public final void applyPainter(Component paramComponent)
  {
    Painter localPainter = this.focus.storage;
    if (localPainter != null) {
      paramComponent.setPainter(localPainter.getItem(paramComponent.getLayer()));
    }
  }
  
  private int getCacheKey()
  {
    return this.cache.nextId();
  }
  
  public final void applyOffset(OffsetElement paramOffsetElement)
  {
    Point localPoint = paramOffsetElement.point;
    // The current origin is saved into scratch before it is replaced.
    setScratch(this.origin.x, this.origin.y);
    setOrigin(localPoint.x, localPoint.y);
  }
  
  public final void setScratch(int paramInt1, int paramInt2)
  {
    this.scratch.x = paramInt1;
    this.scratch.y = paramInt2;
  }
  
  public final void setOrigin(int paramInt1, int paramInt2)
  {
    this.origin.x = paramInt1;
    this.origin.y = paramInt2;
  }
}
