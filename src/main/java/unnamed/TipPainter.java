/*
 * Paints a tooltip by calling a script method on a named page. The setters store the page name and
 * the method, which defaults to paintTip, and start loading the page if it is not loaded. paintTip
 * passes the Graphics as the only argument and draws nothing when the tip is cleared or the page
 * is not found.
 */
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
  
  public final void setTip(String pageName)
  {
    this.tipKey = pageName;
    this.tipMethod = "paintTip";
    if (!PageManager.isLoaded(pageName)) {
      PageManager.loadWithExtra(pageName, null);
    }
  }
  
  public final void setTipWithMethod(String pageName, String method)
  {
    this.tipKey = pageName;
    this.tipMethod = method;
    if (!PageManager.isLoaded(pageName)) {
      PageManager.loadWithExtra(pageName, null);
    }
  }
  
  public final void paintTip(Graphics g)
  {
    if ((this.tipKey != null) && (this.tipMethod != null))
    {
      Screen page = PageManager.findByName(this.tipKey);
      if (page != null) {
        page.callScript(this.tipMethod, new Object[] { g });
      }
    }
  }
}
