package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShadowRenderer {
  public SceneNode target;
  public boolean shadowEnabled;
  public boolean flushAfterDraw = true;
  private int shadowX;
  private int shadowY;

  public final void setOffset(int x, int y) {
    this.shadowX = x;
    this.shadowY = y;
  }

  /**
   * Paints the target shifted back by the offset. During the paint, labelsVisible and the shadow child's
   * running flag are false, and both are always set to true afterwards.
   */
  public final void drawShadow(Graphics g) {
    if (this.target == null || !this.shadowEnabled) {
      return;
    }

    int drawX = this.target.posX - this.shadowX;
    int drawY = this.target.posY - this.shadowY;
    this.target.labelsVisible = false;

    if (this.target.getChild("shadow") != null) {
      this.target.getChild("shadow").running = false;
    }

    this.target.paint(g, drawX, drawY);

    if (this.flushAfterDraw) {
      this.target.updateBounds();
    }

    this.target.labelsVisible = true;

    if (this.target.getChild("shadow") != null) {
      this.target.getChild("shadow").running = true;
    }
  }
}
