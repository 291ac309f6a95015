package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world's light-weight map objects and items that scripts place, name, label and remove. Each
 * is drawn at its world position, moved by its offset: the frame titleId of the shared glyph sheet
 * (Config.loader), the name above it and the label below it, in the colour given with the text.
 * A text whose flags have bit 1 set blinks. The global state bits hide parts of every entry:
 * 1 the names, 2 the labels, 4 the icons.
 */
public final class ObjectTable {
    public Holder objects = new Holder();
    public Holder items = new Holder();
    private int state;
    private boolean enabled = true;
    private int ticks;
    /**
     * Objects and items share one run of ids that starts at 1 and is never reused.
     */
    private int nextId = 1;

    public static final class Holder {
        public Vector entries = new Vector();
    }

    private static final class Entry {
        int id, kind, x, y, offsetX, offsetY, titleId, slot;
        String name, label;
        int nameColor, nameFlags, labelColor, labelFlags;
    }

    /** Adds a map object; the result is its id. */
    public final int addEntity(int kind, int x, int y, int offsetX, int offsetY, int titleId, int slot) {
        return add(objects, kind, x, y, offsetX, offsetY, titleId, slot);
    }

    /** Adds an item lying on the map; the result is its id. */
    public final int addEntityAt(int kind, int x, int y, int offsetX, int offsetY, int titleId, int slot) {
        return add(items, kind, x, y, offsetX, offsetY, titleId, slot);
    }

    private int add(Holder holder, int kind, int x, int y, int offsetX, int offsetY, int titleId, int slot) {
        Entry e = new Entry();
        e.id = nextId++;
        e.kind = kind;
        e.x = x;
        e.y = y;
        e.offsetX = offsetX;
        e.offsetY = offsetY;
        e.titleId = titleId;
        e.slot = slot;
        holder.entries.addElement(e);
        return e.id;
    }

    private Entry find(int id) {
        // Both holders are searched, so one id finds an object or an item.
        for (int h = 0; h < 2; h++) {
            Vector v = h == 0 ? objects.entries : items.entries;
            for (int i = 0; i < v.size(); i++) {
                Entry e = (Entry) v.elementAt(i);
                if (e.id == id) {
                    return e;
                }
            }
        }
        return null;
    }

    public final void setEntityName(int id, String text, int color, int flags) {
        Entry e = find(id);
        if (e != null) {
            e.name = text;
            e.nameColor = color;
            e.nameFlags = flags;
        }
    }

    public final void setEntityLabel(int id, String text, int color, int flags) {
        Entry e = find(id);
        if (e != null) {
            e.label = text;
            e.labelColor = color;
            e.labelFlags = flags;
        }
    }

    public final void removeObject(int id) {
        Entry e = find(id);
        if (e != null) {
            // The entry sits in one holder only; removeElement leaves the other unchanged.
            objects.entries.removeElement(e);
            items.entries.removeElement(e);
        }
    }

    public final void setState(int flag) {
        // The bits are 1 for names, 2 for labels and 4 for icons. Setting a bit hides that part on
        // every entry.
        state |= flag;
    }

    public final void clearState(int flag) {
        state &= ~flag;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Advances the blinking, each tick. */
    public final void refresh() {
        ticks++;
    }

    public final void render(Graphics g, int cameraX, int cameraY) {
        // Drawing is skipped while disabled, but refresh still advances the blinking.
        if (!enabled) {
            return;
        }
        for (int h = 0; h < 2; h++) {
            // Items are drawn first, so objects are painted over them.
            Vector v = h == 0 ? items.entries : objects.entries;
            for (int i = 0; i < v.size(); i++) {
                Entry e = (Entry) v.elementAt(i);
                int x = e.x + e.offsetX - cameraX;
                int y = e.y + e.offsetY - cameraY;
                // A negative titleId means the entry has no icon.
                if ((state & 4) == 0 && e.titleId >= 0 && Config.loader != null) {
                    Config.loader.paintFrame(g, e.titleId, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if ((state & 1) == 0 && shows(e.name, e.nameFlags)) {
                    // The name is bottom-aligned one font height above the point, and the label
                    // hangs below it. The two therefore never overlap.
                    TextRenderer.drawShadowText(g, e.name, x, y - TextRenderer.fontHeight, e.nameColor, 0, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if ((state & 2) == 0 && shows(e.label, e.labelFlags)) {
                    TextRenderer.drawShadowText(g, e.label, x, y, e.labelColor, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    private boolean shows(String text, int flags) {
        // ticks & 8 is 0 for 8 ticks and then 8 for 8 more. A blinking text shows for ticks 0 to 7
        // of every 16.
        return text != null && ((flags & 1) == 0 || (ticks & 8) == 0);
    }
}
