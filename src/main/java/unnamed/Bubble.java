/*
 * Draws a circle-style toggle: an outlined circle, a filled inner dot while attribute 66 is
 * nonzero, and an optional label, all in the colour from attribute 26. The constructor sets kind
 * 14, clears attribute 66 and marks the component focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bubble extends Component {
    public String label;


    public Bubble(Screen parent, int[] tmpRect, String style, String label) {
        super(parent, tmpRect, style);
        setKind(14);
        this.label = null;
        setAttribute(66, 0);
        setFocused(true);
        this.label = label;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        computeContentBounds(tmpRect);
        computeAbsolutePosition(tmpPoint);
        // The content bounds are local, so the absolute position is added to get screen
        // coordinates for drawing.
        tmpRect.x += tmpPoint.x;
        tmpRect.y += tmpPoint.y;
        // Sizes scale with the content height. For a height of 30, the outline is 19 wide and
        // inset by 5, and the inner dot is 15 wide and inset by 7.
        int size = tmpRect.height * 2 / 3 - 1;
        int offset1 = tmpRect.height / 6;
        g.setColor(attributes[26]);
        g.drawArc(tmpRect.x + offset1, tmpRect.y + offset1 - 1, size, size, 0, 360);
        if (attributes[66] != 0) {
            g.setColor(attributes[26]);
            int size2 = tmpRect.height / 2;
            int shadowOffset = tmpRect.height / 4;
            g.fillArc(tmpRect.x + shadowOffset + 1, tmpRect.y + shadowOffset, size2, size2, 0, 360);
        }
        if (label != null && label.length() > 0) {
            g.setColor(getAttribute(26));
            TextRenderer.drawTextAligned(g, label, tmpRect, 1, 16);
        }
    }
}
