package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements draw queue operations.
 */
public final class DrawQueue {
    /**
     * The fields are used differently by kind: for shapes, color holds the frame and frame holds
     * the index.
     */
    public int kind, x, y, color, anchor, frame, layer;
    public Object payload;
    public boolean outlined;
    /**
     * Both lists are static, so every instance adds to and flushes the same shared queues.
     */
    private static Vector drawList = new Vector();
    private static Vector deferredList = new Vector();

    /**
     * Adds a drawable text entry.
     */
    public final void addText(String text, int x, int y, int color, int anchor, int frame, boolean outline,
            boolean draw, int layer) {
        DrawQueue draw1 = new DrawQueue();
        draw1.kind = 0;
        draw1.payload = text;
        draw1.x = x;
        draw1.y = y;
        draw1.color = color;
        draw1.anchor = anchor;
        draw1.frame = frame;
        draw1.outlined = outline;
        draw1.layer = layer;
        // draw=true puts the entry on the deferred list, which flush draws after the main list and
        // always clears.
        if (draw) {
            deferredList.addElement(draw1);
        } else {
            drawList.addElement(draw1);
        }
    } // end addText

    /**
     * Adds an image entry.
     */
    public final void addImage(Sprite image, int x, int y, boolean draw) {
        DrawQueue draw1 = new DrawQueue();
        draw1.kind = 2;
        draw1.payload = image;
        draw1.x = x;
        draw1.y = y;
        if (draw) {
            deferredList.addElement(draw1);
        } else {
            drawList.addElement(draw1);
        }
    } // end addImage

    /**
     * Adds a shape entry.
     */
    public final void addShape(SpriteSheet data, int frame, int x, int y, int index, boolean draw) {
        DrawQueue draw1 = new DrawQueue();
        draw1.kind = 3;
        draw1.payload = data;
        draw1.x = x;
        draw1.y = y;
        draw1.color = frame;
        draw1.frame = index;
        if (draw) {
            deferredList.addElement(draw1);
        } else {
            drawList.addElement(draw1);
        }
    } // end addShape

    /**
     * Adds a transition animation entry.
     */
    public final void addAnimation(Transition trans, int x, int y, boolean draw) {
        DrawQueue draw1 = new DrawQueue();
        draw1.kind = 1;
        draw1.payload = trans;
        draw1.x = x;
        draw1.y = y;
        // Animations always go on the main list; the draw flag is ignored.
        drawList.addElement(draw1);
    } // end addAnimation

    /**
     * Draws this queue entry to a graphics context.
     */
    public final void draw(Graphics g) {
        switch (kind) {
            case 0:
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
                if (trans.loop) {
                    // A sliding transition rises by stepY per tick with x following dirX up to
                    // startFrame, holds for endFrame ticks, then rises by tailStepY per tick. With
                    // stepY 2, startFrame 5, progress 3 and dirX 1 the offset is x+6, y-6.
                    if (trans.frame <= trans.speed) {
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
                    // Progress is passed as a percentage: progress 5 of duration 20 gives 25.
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

        if (!hasHiddenItems) {
            drawList.removeAllElements();
        } else {
            // A background pass leaves the main list in place so the foreground pass that follows
            // can still draw it; only then is it cleared.
            if (!drawBackground) {
                drawList.removeAllElements();
            }
        }

        count = deferredList.size();
        DrawQueue item1;
        for (int i = 0; i < count; i++) {
            item1 = (DrawQueue) deferredList.elementAt(i);
            item1.draw(g);
        }
        deferredList.removeAllElements();
    } // end flush
} // end DrawQueue
