/*
 * Paints a component's background and border, and gives a measure that leaves size unspecified.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WidgetPainter {

    // 绘制组件框架/边框
    public final void paintFrame(Graphics g, Component comp) {
        comp.computeAbsolutePosition(Component.tmpPoint);
        
        Dimension size = comp.getSize();

        int left = comp.getBorderLeft();
        int top = comp.getBorderTop();
        int right = comp.getBorderRight();
        int bottom = comp.getBorderBottom();

        // The background fills the whole component rectangle, before the border is drawn over it.
        if (comp.hasBackground()) {
            TextRenderer.fillBackground(g, comp.getFrameIndex(), 
                Component.tmpPoint.x, Component.tmpPoint.y, 
                size.width, size.height);
        }

        int borderColor = 0;
        boolean hasBorder = false;

        // The focus colour overrides the highlight colour when the component is focusable and
        // selectable, or highlighted. With neither condition true, no border is drawn.
        if (comp.isShown()) {
            borderColor = comp.getHighlightColor();
            hasBorder = true;
        }

        if ((comp.isFocusable() && comp.isSelectable()) || comp.isHighlighted()) {
            borderColor = comp.getFocusColor();
            hasBorder = true;
        }

        if (hasBorder) {
            g.setColor(borderColor);
            
            // Top, left, bottom and right bands use each side's own border width, and they overlap
            // at the corners.
            g.fillRect(Component.tmpPoint.x, Component.tmpPoint.y, size.width, top);
            
            g.fillRect(Component.tmpPoint.x, Component.tmpPoint.y, left, size.height);
            
            g.fillRect(Component.tmpPoint.x, Component.tmpPoint.y + size.height - bottom, 
                size.width, bottom);
            
            g.fillRect(Component.tmpPoint.x + size.width - right, Component.tmpPoint.y, 
                right, size.height);
        }
    }

    /**
     * Always returns -1 by -1, with no measurement.
     */
    public final Dimension measure(Component comp) {
        return new Dimension((short) -1, (short) -1);
    }
}
