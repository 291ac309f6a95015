/*
 * Collects text, sprite, sprite-sheet frame and transition draw requests into two static lists and
 * paints them later in one flush. Each add method builds a new entry, so the instance it is called
 * on serves only as an access point, and entries from every caller share the same lists. Entries
 * on drawList can be split by layer into a background pass and a foreground pass. Entries on
 * deferredList are painted after drawList on every flush and then dropped. The kind field picks
 * how draw reads payload and the reused numeric fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements draw queue operations.
 */
public final class DrawQueue {
    /**
     * kind selects the draw branch: 0 text, 1 transition, 2 sprite, 3 sprite-sheet frame; color,
     * frame and layer carry different meanings for each kind.
     */
    public int kind, x, y, color, anchor, frame, layer;
    public Object payload;
    public boolean outlined;
    /**
     * Static, so every DrawQueue instance adds to and flushes the same two lists.
     */
    private static Vector drawList = new Vector();
    private static Vector deferredList = new Vector();

    /**
     * Adds a drawable text entry.
     */
    public final void addText(String text, int x, int y, int color, int anchor, int frame, boolean outline,
            boolean draw, int layer) {
        // draw true sends the entry to deferredList, painted after drawList in the next flush
        // whatever its layer; false queues it on drawList, where layer decides the pass when
        // hidden items are present.
        DrawQueue entry = new DrawQueue();
        entry.kind = 0;
        entry.payload = text;
        entry.x = x;
        entry.y = y;
        entry.color = color;
        entry.anchor = anchor;
        entry.frame = frame;
        entry.outlined = outline;
        entry.layer = layer;
        if (draw) {
            deferredList.addElement(entry);
        } else {
            drawList.addElement(entry);
        }
    } // end addText

    /**
     * Adds an image entry.
     */
    public final void addImage(Sprite image, int x, int y, boolean draw) {
        DrawQueue entry = new DrawQueue();
        entry.kind = 2;
        entry.payload = image;
        entry.x = x;
        entry.y = y;
        if (draw) {
            deferredList.addElement(entry);
        } else {
            drawList.addElement(entry);
        }
    } // end addImage

    /**
     * Adds a shape entry.
     */
    public final void addShape(SpriteSheet data, int frame, int x, int y, int index, boolean draw) {
        DrawQueue entry = new DrawQueue();
        entry.kind = 3;
        entry.payload = data;
        entry.x = x;
        entry.y = y;
        // The sprite-sheet frame argument is stored in color and index in frame; draw passes them
        // back to paintFrame in that arrangement.
        entry.color = frame;
        entry.frame = index;
        if (draw) {
            deferredList.addElement(entry);
        } else {
            drawList.addElement(entry);
        }
    } // end addShape

    /**
     * Adds a transition animation entry.
     */
    public final void addAnimation(Transition trans, int x, int y, boolean draw) {
        DrawQueue entry = new DrawQueue();
        entry.kind = 1;
        entry.payload = trans;
        entry.x = x;
        entry.y = y;
        // Transition entries always go to drawList with layer left at 0, so with hidden items they
        // are painted in the background pass.
        drawList.addElement(entry);
    } // end addAnimation

    /**
     * Draws this queue entry to a graphics context.
     */
    public final void draw(Graphics g) {
        switch (kind) {
            case 0:
                // Outlined text uses the shadow renderer with color and anchor; plain text sets
                // the color itself and does not pass anchor on.
                if (outlined) {
                    TextRenderer.drawShadowText(g, (String) payload, x, y, color, anchor, frame);
                } else {
                    g.setColor(color);
                    TextRenderer.drawBaselineString(g, (String) payload, x, y, frame);
                }
                break;
            case 2:
                Sprite i = (Sprite) payload;
                i.draw(g, x, y);
                break;
            case 3:
                SpriteSheet data = (SpriteSheet) payload;
                data.paintFrame(g, color, x, y, 0, frame);
                break;
            case 1:
                Transition trans = (Transition) payload;
                // Looping transitions move in three phases by trans.frame: up to speed the offset
                // grows with frame, for the next alpha frames it holds at speed, then y keeps
                // rising by priority per frame. Example with color 2, scale 1, speed 5, alpha 3,
                // priority 1: frame 3 adds 6 to x and subtracts 6 from y; frame 7 uses 10 and 10;
                // frame 9 gives offset 1, so y drops by 11.
                if (trans.loop) {
                    if (trans.frame <= trans.speed) {
                        // These adjust this entry's own x and y fields, not locals, so the offset
                        // stays in the entry after the paint.
                        x += trans.color * trans.frame * trans.scale;
                        y -= trans.color * trans.frame;
                        trans.paint(g, x, y, trans.fontId, 0, 0, 0, 0);
                    } else if ((trans.frame - trans.speed) < trans.alpha) {
                        x += trans.color * trans.speed * trans.scale;
                        y -= trans.color * trans.speed;
                        trans.paint(g, x, y, trans.fontId, 0, 0, 0, 0);
                    } else {
                        int offset = trans.frame - trans.speed - trans.alpha;
                        x += trans.color * trans.speed * trans.scale;
                        y -= trans.color * trans.speed;
                        y -= trans.priority * offset;
                        trans.paint(g, x, y, trans.fontId, 0, 0, 0, 0);
                    }
                } else {
                    // Non-looping transitions get their progress as a percentage of lifetime, for
                    // example frame 5 of 20 gives 25; lifetime must be nonzero or the integer
                    // division throws ArithmeticException.
                    trans.paint(g, x, y, trans.fontId, 0,
                            trans.y, 100 * trans.frame / trans.lifetime, trans.frame - 1);
                }
                break;
            default:
                break;
        }
    } // end draw

    /**
     * Flushes queued draw entries.
     */
    public final void flush(Graphics g, boolean hasHiddenItems, boolean drawBackground) {
        // count is taken once, so entries added by a draw call during this loop are not painted in
        // this pass.
        int count = drawList.size();
        DrawQueue item;
        for (int i = 0; i < count; i++) {
            item = (DrawQueue) drawList.elementAt(i);
            // Entries at layers below 4 are background and those at 4 or above are foreground;
            // with hidden items the foreground is drawn in a separate pass, else all in one.
            if (!hasHiddenItems) {
                item.draw(g);
            } else {
                if (drawBackground) {
                    if (item.layer < 4) {
                        item.draw(g);
                    }
                } else {
                    if (item.layer >= 4) {
                        item.draw(g);
                    }
                }
            }
        }

        // drawList survives only a background pass with hidden items, so the following call with
        // drawBackground false can paint its foreground entries; without that second call the
        // entries are painted again as background on the next flush.
        if (!hasHiddenItems) {
            drawList.removeAllElements();
        } else {
            if (!drawBackground) {
                drawList.removeAllElements();
            }
        }

        // Deferred entries are painted on top of drawList in every flush, whichever pass it is,
        // and then discarded, so in a two-pass flush they appear only after the first pass.
        count = deferredList.size();
        DrawQueue entry;
        for (int i = 0; i < count; i++) {
            entry = (DrawQueue) deferredList.elementAt(i);
            entry.draw(g);
        }
        deferredList.removeAllElements();
    } // end flush
} // end DrawQueue
