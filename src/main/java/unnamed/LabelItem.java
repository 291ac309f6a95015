/*
 * A component that shows a string in a glyph font: setText widens it to fit the text, and paint
 * draws the string at the content origin after the base painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Component {

	public String text;
	public SpriteSheet font;

	public LabelItem(Screen screen, int[] rect, String name, SpriteSheet font) {
		super(screen, rect, name);
		this.font = font;
		text = null;
		setKind(7);
	}

	public final void setText(String text) {
		this.text = text;
		if (text != null) {
			// Width estimate: a fixed per-character width times length plus the side paddings and borders.
			setAttribute(5, attributes[52] * text.length() + getPaddingLeft() + getBorderLeft() + getPaddingRight() + getBorderRight());
		}
		// Reached for null text too, so the size is reapplied with the width left as it was.
		setSize(getWidth(), getHeight());
	}

	public final void paint(Graphics g) {
		super.paint(g);
		computeContentBounds(tmpRect);
		computeAbsolutePosition(tmpPoint);
		// Drawing needs a font, some text and a positive attribute 51, which is passed on to the
		// renderer.
		if (font != null && text != null && attributes[51] > 0) {
			TextRenderer.drawGlyphString(g, font, attributes[51], text, tmpRect.x + tmpPoint.x, tmpRect.y + tmpPoint.y, 0, 0);
		}

	}
}
