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
   * Paints the target shifted back by the offset. During the paint, drawing and the shadow child's
   * eventBus are false, and both are always set to true afterwards.
   */
  public final void drawShadow(Graphics g) {
    if (this.target == null || !this.shadowEnabled) {
      return;
    }

    int drawX = this.target.x - this.shadowX;
    int drawY = this.target.y - this.shadowY;
    this.target.drawing = false;

    if (this.target.getChild("shadow") != null) {
      this.target.getChild("shadow").eventBus = false;
    }

    this.target.paint(g, drawX, drawY);

    if (this.flushAfterDraw) {
      this.target.markClean();
    }

    this.target.drawing = true;

    if (this.target.getChild("shadow") != null) {
      this.target.getChild("shadow").eventBus = true;
    }
  }
}
