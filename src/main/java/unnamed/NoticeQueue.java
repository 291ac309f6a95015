/*
 * Shows queued text notices one at a time, in arrival order. advance takes the next notice when
 * none is current, and otherwise ages the current one up to 10. draw paints the current notice
 * clipped to one line of its text. Once its age reaches 10, draw also moves it 4 pixels right per
 * call until its x reaches the canvas width, then drops it so a later advance can take the next
 * one. Nothing is drawn while GameWorld.isPaused is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticeQueue {
    private static final class Notice {
        public String text;
        public int x;
        public int y;
        public int width;
        public int height;
        public boolean flag;
        public int age;

        Notice(String text, int x, int y, int width, int height, boolean flag) {
            this.age = 0;
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.flag = flag;
        }
    }

    private static final class Queue {
        private Vector items;

        public Queue() {
            this.items = new Vector();
        }

        /**
         * Removes the head only when there is one; an empty queue returns null.
         */
        public final Notice poll() {
            Notice result = peek();
            if (result != null) {
                items.removeElementAt(0);
            }
            return result;
        }

        public final Notice peek() {
            return isEmpty() ? null : (Notice) items.elementAt(0);
        }

        public final void add(Notice item) {
            items.addElement(item);
        }

        public final boolean isEmpty() {
            return items.isEmpty();
        }
    }

    private Queue queue;
    private Notice current;

    public NoticeQueue() {
        this.queue = new Queue();
        this.current = null;
    }

    public final void advance() {
        if (current == null) {
            current = queue.poll();
        } else if (current.age != 10) {
            current.age = current.age + 1;
        }
    }

    public final void draw(Graphics g) {
        if (current != null && !GameWorld.isPaused) {
            g.setClip(current.x, current.y, TextRenderer.defaultFont.stringWidth(current.text), TextRenderer.fontHeight);

            TextRenderer.drawWrappedText(g, current.text, current.x, current.y, current.width, current.height, current.flag, Graphics.LEFT | Graphics.TOP);

            if (current.age >= 10) {
                // A notice starting at x 0 on a 240-pixel-wide canvas is dropped after 60 draws
                // past age 10.
                current.x += 4;
            }

            if (current.x >= GameCanvas.instance.getWidth()) {
                current = null;

            }
        }
    }

    public final void enqueue(String text, int x, int y, int width, int height, boolean flag) {
        queue.add(new Notice(text, x, y, width, height, flag));
    }
}
