package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TipPainter
{
  private String tipKey = null;
  private String tipMethod = null;
  
  public final void clear()
  {
    this.tipMethod = null;
    this.tipKey = null;
  }
  
  /**
   * Uses the default script method, paintTip, and starts loading the page if it is not loaded yet.
   */
  public final void setTip(String paramString)
  {
    this.tipKey = paramString;
    this.tipMethod = "paintTip";
    if (!PageManager.isLoaded(paramString)) {
      PageManager.loadWithExtra(paramString, null);
    }
  }
  
  public final void setTipWithMethod(String paramString1, String paramString2)
  {
    this.tipKey = paramString1;
    this.tipMethod = paramString2;
    if (!PageManager.isLoaded(paramString1)) {
      PageManager.loadWithExtra(paramString1, null);
    }
  }
  
  /**
   * Does nothing until both the key and the method are set and the page is found. A page still
   * loading is simply skipped for that frame.
   */
  public final void paintTip(Graphics paramGraphics)
  {
    if ((this.tipKey != null) && (this.tipMethod != null))
    {
      Screen localScreen = PageManager.findByName(this.tipKey);
      if (localScreen != null) {
        localScreen.callScript(this.tipMethod, new Object[] { paramGraphics });
      }
    }
  }
}
