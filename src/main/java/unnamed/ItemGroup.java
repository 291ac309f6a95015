/*
 * Component of kind 12, focused on creation, that draws each item as a Sprite anchored at one
 * point of its content area. setItems and copyFrom store the array reference, so several groups
 * can share one array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup extends Component {

	public Object[] items;

	public ItemGroup(Screen screen, int[] constraints, String tooltip, Object[] displayItems) {
		super(screen, constraints, tooltip);
		setKind(12);
		setFocused(true);
		items = displayItems;
	}

	public final Component copy(Screen parent) {
		int[] constraints = cloneAttributes();
		ItemGroup copy = new ItemGroup(owner, constraints, "_Cloned", items);
		copyFrom(copy);
		return copy;
	}

	public final void copyFrom(Component comp) {
		super.copyStateTo(comp);
		ItemGroup target = (ItemGroup) comp;
		target.items = items;
	}

	public final void setItems(Object[] newItems) {
		if (items != newItems) {
			items = newItems;
		}
	}

	public final void paint(Graphics g) {
		if (items != null) {
			int itemCount = items.length;
			computeAbsolutePosition(Component.tmpPoint);
			computeContentBounds(tmpRect);
			for (int i = 0; i < itemCount; i++) {
				// Every item must be a Sprite or the cast fails. Example for x: absolute 10 plus
				// inset 4 with width 21 gives (28 + 21) / 2 = 24.
				Sprite item = (Sprite) items[i];
				// centered horizontally, at the bottom edge of the bounds
				item.draw(g, (2 * (Component.tmpPoint.x + tmpRect.x) + tmpRect.width) / 2, Component.tmpPoint.y + tmpRect.y + tmpRect.height);
			}
		}
	}
}
