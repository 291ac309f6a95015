/*
 * Draws one sprite frame inside a component's content area; the sheet is looked up in the engine
 * slot given by attribute 53, and the frame comes from attribute 54.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends Component {

	public IconItem(Screen screen, int[] rect, String name) {
		super(screen, rect, name);
		setKind(11);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		computeAbsolutePosition(tmpPoint);
		computeContentBounds(tmpRect);
		SpriteSheet sheet = (SpriteSheet) owner.engine
				.getSlot(attributes[53]);
		int frame = attributes[54];
		// Nothing is drawn when the slot is empty or the frame index is negative.
		if (sheet != null && frame >= 0) {
			sheet
					.paint(g, frame, tmpRect.x + tmpPoint.x, tmpRect.y
							+ tmpPoint.y);
		}

	}
}
