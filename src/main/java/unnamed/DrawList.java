/*
 * Keeps an ordered list of DrawItem commands and paints them in insertion order, so later items
 * draw over earlier ones. The kind code selects tiled rows or columns, filled or outlined
 * rectangles, a number drawn as glyphs, a sprite frame, or clipped text that can scroll. Kind 6
 * items draw nothing and act as hit areas: addItem type 7 builds one from the previous item's
 * frame size, and queryHit searches them. Callers hold the index that addItem returns and pass it
 * to setItemProperty to edit that item later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DrawList {
    /**
     * Positions in this vector are the indices that addItem returns; they stay valid until
     * property 3 empties the list.
     */
    private Vector commands = new Vector();
    public boolean visible = true;

    // Text state kept in DrawItem.extra for kinds 8 and 9
    private final class ScrollingText {
        public String text;
        public int textWidth;
        /**
         * Offset added to posX when drawing; it starts at 0 and only kind 9 changes it.
         */
        public int scroll;
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        int count = commands.size();
        for (int i = 0; i < count; i++) {
            DrawItem item = (DrawItem) commands.elementAt(i);
            if (!item.active || item.kind == 6) continue;
            // Kinds 4 and 5 use width as data, so they skip this path. Other items with width 0 or
            // less draw a single sprite frame. addSprite passes width 0, so its kind-0 items land
            // here rather than in drawTiledRow.
            if (item.width <= 0 && item.kind != 4 && item.kind != 5) {
                if (item.sprite != null && item.value >= 0) {
                    item.sprite.paint(g, item.value, item.posX, item.posY, item.height);
                }
                continue;
            }
            switch (item.kind) {
                case 0:
                    TextRenderer.drawTiledRow(g, item.posX, item.posY, item.width,
                            item.sprite, item.value, item.height);
                    break;

                case 1:
                    TextRenderer.drawTiledColumn(g, item.posX, item.posY, item.width,
                            item.sprite, item.value, item.height);
                    break;

                case 2:
                    g.setColor(item.value);
                    g.fillRect(item.posX, item.posY, item.width, item.height);
                    break;

                case 3:
                    g.setColor(item.value);
                    g.drawRect(item.posX, item.posY, item.width, item.height);
                    break;

                case 4: {
                    SpriteSheet obj = item.sprite;
                    // Kind 4 prints the width field as digits, e.g. width 42 draws "42".
                    String text = String.valueOf(item.width);
                    TextRenderer.drawGlyphString(g, obj, item.value, text, item.posX, item.posY, 0, item.height);
                    break;
                }

                case 5:
                    item.sprite.paintFrame(g, item.value, item.posX, item.posY, item.height, item.width);
                    break;

                case 8:
                case 9:
                    paintAnimated(g, item);
                    break;
            }
        }
    }

    /**
     * Needs item.extra set by setItemProperty prop 7 beforehand. Kind 9 moves the text 2 px left
     * on every paint and wraps it back to the right edge. For example, with textWidth 50 and width
     * 100, scroll -50 still passes the check, and at -52 it resets to 100. Kind 8 keeps scroll at
     * 0.
     */
    private void paintAnimated(Graphics g, DrawItem item) {
        ScrollingText state = (ScrollingText) item.extra;
        if (item.kind == 9) {
            state.scroll -= 2;
            if (state.scroll + state.textWidth < 0) {
                state.scroll = item.width;
            }
        }
        // The clip is narrowed to one font line across the item and then restored, so items
        // painted after this one are not cut off.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(item.posX, item.posY, item.width, TextRenderer.fontHeight);
        TextRenderer.drawWrappedText(g, state.text, item.posX + state.scroll,
                item.posY, item.value, item.height, true, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void addSprite(SpriteSheet sprite, int frameIdx, int x, int y) {
        addItem(0, x, y, 0, sprite, frameIdx, 0);
    }

    /**
     * Returns the new item's index. Type 7 ignores the other arguments and adds a hit area
     * instead.
     */
    public final int addItem(int type, int x, int y, int width, SpriteSheet sprite, int value, int height) {
        DrawItem item;
        switch (type) {
            case 7:
                return addHitAreaFor(value);

            case 6:
            default:
                item = new DrawItem(this, sprite, value, x, y, width, type, height);
                commands.addElement(item);
                return commands.size() - 1;
        }
    }

    /**
     * Copies the last item's position and its frame size, which requires a non-empty list whose
     * last item has a sprite. The value becomes the id that findHitItem returns.
     */
    private int addHitAreaFor(int value) {
        DrawItem last = (DrawItem) commands.lastElement();
        int w = last.sprite.getFrameWidth(last.value);
        int h = last.sprite.getFrameHeight(last.value);
        DrawItem area = new DrawItem(this, null, value, last.posX, last.posY, w, 6, h);
        commands.addElement(area);
        return commands.size() - 1;
    }

    /**
     * Prop 2 sets kind to -1, so paint matches no case and draws nothing. Prop 3 clears the whole
     * list whatever the index.
     */
    public final void setItemProperty(int itemIdx, int prop, int val) {
        DrawItem item = null;
        if (commands.size() > itemIdx) {
            item = (DrawItem) commands.elementAt(itemIdx);
        }
        switch (prop) {
            case 0:
            case 4:
                item.width = val;
                break;

            case 1:
                item.active = (val != 0);
                break;

            case 2:
                item.sprite = null;
                item.kind = -1;
                break;

            case 3:
                commands.removeAllElements();
                break;

            case 5:
                item.value = val;
                break;

            case 6:
                item.sprite = (SpriteSheet) EventBus.getSlot(val);
                break;

            case 7:
                // The state is created on first use. Measuring the text once here gives kind 9 its
                // wrap width.
                if (item.extra == null) {
                    Object state = new ScrollingText();
                    item.extra = state;
                }
                ((ScrollingText) item.extra).text = (String) EventBus.getSlot(val);
                ((ScrollingText) item.extra).textWidth =
                        TextRenderer.getPaddedStringWidth(((ScrollingText) item.extra).text);
                break;
        }
    }

    /**
     * Only y == 100 runs a hit lookup, with x as a packed point. Any other y, or a miss, gives
     * -123456789.
     */
    public final int queryHit(int x, int y) {
        switch (y) {
            case 100:
                return findHitItem(x);

            default:
                return -123456789;
        }
    }

    // The point is packed as x in the high 16 bits and y in the low 16 bits
    private int findHitItem(int point) {
        // For example, point 0x00050007 gives px 5 and py 7.
        int px = point >> 16;
        int py = point & 65535;
        int count = commands.size();
        // Items are checked in list order, so the earliest matching hit area wins.
        for (int i = 0; i < count; i++) {
            DrawItem item = (DrawItem) commands.elementAt(i);
            if (item.kind == 6 && item.active) {
                if (MathUtil.containsPoint(item.posX, item.posY, item.width, item.height, px, py)) {
                    return item.value;
                }
            }
        }
        return -123456789;
    }
}
