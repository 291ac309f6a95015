/*
 * A timed on-screen element that draws a number or text. tick advances its frame after an optional
 * delay, reports when it ends, and then notifies the listener with eventId. paint draws the
 * element, shifted by offsets accumulated from the frames table when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Transition
{
    public byte type;
    public int color;
    public int x;
    public int y;
    public int alpha;
    public int offsetX;
    public int offsetY;
    public int lifetime;
    public int frame;
    public byte[] frames;
    public String text;
    public int fontId;
    public boolean loop;
    public int delay;
    public int speed;
    public int imageId;
    public int width;
    public int scale;
    public int priority;
    public int eventId;
    public Object target;
    public ScriptBridge listener;

    public Transition(final SceneNode node, final Object target, final int imageId) {
        this.target = target;
        this.imageId = imageId;
    }

    /**
     * With a frames table of 8 bytes (four offset pairs), the element ends when frame reaches 5;
     * without a table, it ends when frame reaches lifetime.
     */
    public final boolean tick() {
        if (this.delay > 0) {
            --this.delay;
            return false;
        }
        ++this.frame;
        boolean finished = false;
        if (this.frames != null) {
            if (this.frame > this.frames.length / 2) {
                finished = true;
            }
        } else if (this.frame >= this.lifetime) {
            finished = true;
        }
        // The handler gets -1 and the handle EventBus.push returns for target, on every call that
        // reports finished.
        if (finished && this.eventId > 0 && this.listener != null) {
            this.listener.invokeHandler(this.eventId, new int[] { -1, EventBus.push(this.target) });
        }
        return finished;
    }

    public final void paint(final Graphics g, int x, int y, final int baseline, final int hAlign, int vAlign, int zoom, final int tick) {
        if (this.frames != null) {
            vAlign = 0;
            zoom = 100;
            // frames holds per-step x/y offset pairs
            if (this.frame > 0) {
                // Offsets accumulate on each paint, so frame 2 adds bytes 2 and 3; painting twice
                // in one tick adds the pair twice.
                this.offsetX += this.frames[this.frame - 1 << 1];
                this.offsetY += this.frames[(this.frame - 1 << 1) + 1];
            }
            x -= this.offsetX;
            y -= this.offsetY;
        }
        switch (this.type) {
            case 0: {
                // The value drawn is the field x, not the parameter; imageId 0 chooses the default
                // digit drawing.
                if (this.imageId == 0) {
                    TextRenderer.drawDigits(g, x, y, baseline, this.x, vAlign, zoom, tick);
                    break;
                }
                TextRenderer.drawDigitsAt(g, x, y, baseline, this.imageId, this.x, vAlign, zoom, tick);
                break;
            }
            case 1: {
                TextRenderer.drawOffsetText(g, x, y, this.text, this.x, vAlign, zoom, tick, false);
                break;
            }
            case 2: {
                TextRenderer.drawOffsetText(g, x, y, this.text, this.x, vAlign, zoom, tick, true);
                break;
            }
        }
    }

    public final boolean equals(final Object obj) {
        final Transition other = (Transition) obj;
        // Type 0 never equals anything; otherwise type, a non-null text and the x value must all
        // match.
        return other.type != 0 && this.type == other.type && this.text != null && this.text.equals(other.text) && this.x == other.x;
    }
}
