/*
 * Read-only text block that wraps its text to the content width and grows to fit, capped by
 * attribute 59. Paging data is kept in attributes: 54 holds the line count, 56 lines per page, 55
 * the page count and 57 the first visible line. paintBackground draws only the visible page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextListWidget extends Component {
    public String text;
    public String[] lines;

    public TextListWidget(Screen parent, int[] bounds, String text) {
        super(parent, bounds, text);
    }

    public final void setText(String newText) {
        // A null text is ignored, so text and lines keep their previous values.
        if (newText == null) {
            return;
        }

        text = newText;
        relayout();
    }

    private void relayout() {
        computeContentBounds(scratchRect);
        
        lines = TextUtils.wrapText(text, scratchRect.width, TextRenderer.defaultFont);
        
        // n lines need n line heights plus n-1 gaps (attribute 53), plus borders and padding. For
        // example, 3 lines, font height 12 and gap 2 give 3*14-2 = 40 before the frame.
        int totalHeight = lines.length * (TextRenderer.defaultFont.getHeight() + attributes[53]) 
            - attributes[53] + getBorderTop() + getBorderBottom() 
            + getPaddingTop() + getPaddingBottom();
        
        if (attributes[59] >= totalHeight) {
            setAttribute(6, totalHeight);
            setCachedPosition(-1, -1);
        } else {
            setAttribute(6, attributes[59]);
            setCachedPosition(-1, -1);
        }

        // Measured again because setting attribute 6 can change the content height used below.
        computeContentBounds(scratchRect);

        attributes[54] = lines.length;
        // Adding one gap before dividing counts the last line, which has no gap after it. For
        // example, a content height of 40 with font 12 and gap 2 gives 42/14 = 3 lines per page.
        attributes[56] = (scratchRect.height + attributes[53]) / (
            TextRenderer.defaultFont.getHeight() + attributes[53]);
        
        if (attributes[56] > 0) {
            // Rounds up. For example, 7 lines at 3 per page give 3 pages; with the scroll reset
            // below, a past-the-end scroll line becomes 6.
            attributes[55] = (attributes[54] + attributes[56] - 1) / attributes[56];
        } else {
            attributes[55] = 1;
        }
        
        // A scroll line past the new text goes back to the start of its last page.
        if (attributes[57] >= attributes[54]) {
            attributes[57] = Math.max(0, (attributes[55] - 1) * attributes[56]);
        }
    }

    public final void paintBackground(Graphics g) {
        super.paintBackground(g);

        computeAbsolutePosition(Component.tmpPoint);
        
        int startY = Component.tmpPoint.y + attributes[16] + attributes[21];
        Component.tmpPoint.x += attributes[15] + attributes[19];

        // The visible range is clamped to the line count, so a partial last page draws only its
        // remaining lines.
        int endIdx = attributes[57] + attributes[56];
        if (endIdx >= attributes[54]) {
            endIdx = attributes[54];
        }

        for (int i = attributes[57]; i < endIdx; i++) {
            TextRenderer.drawWrappedTextWithFont(g, lines[i], 
                Component.tmpPoint.x, startY, 
                attributes[26], attributes[25], 
                attributes[51] != 0, 20, 
                TextRenderer.defaultFont);
            startY += attributes[53] + TextRenderer.defaultFont.getHeight();
        }
    }

    /**
     * Skipped until setText has stored a text, since wrapping needs one.
     */
    public final void refreshSize() {
        if (text != null) {
            relayout();
        }
    }
}
