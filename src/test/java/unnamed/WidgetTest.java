/*
 * Lays out, paints and drives widgets on a page whose script records key codes and press positions
 * in got. Helpers build attribute arrays and register each widget with RenderState before it joins
 * its parent. Cases cover stack, border and grid layouts, focus moves and key and pointer
 * handlers, progress fill, sizes from insets, text wrapping and lists, and marquee steps.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import etf.Assembler;

public class WidgetTest {
    Screen page;

    @Before
    public void host() throws Exception {
        TestHost.startGame();
        GameCanvas.resourceStore.storeFile("ui.etf", 1, Assembler.compile(
                "global got\nfunc key widget kind code mods\n load code\n store got\n push 1\n ret\nend\n"
                + "func press widget kind x y\n load x\n push 1000\n mul\n load y\n add\n store got\n push 1\n ret\nend\n"
                + "func got\n load got\n ret\nend\n"));
        page = PageManager.getById(PageManager.load("ui", (byte) 1));
    }

    /**
     * Seventy attribute slots, with 3 to 6 as x, y, width and height and 29 to 41 preset to -1.
     */
    int[] attrs(int x, int y, int w, int h) {
        int[] a = new int[70];
        a[3] = x;
        a[4] = y;
        a[5] = w;
        a[6] = h;
        for (int i = 29; i <= 41; i++) {
            a[i] = -1;
        }
        return a;
    }

    /**
     * The constraint picks the child's place in its parent's layout.
     */
    Component box(Container parent, int w, int h, int constraint) {
        Component c = new Component(page, attrs(0, 0, w, h), "box");
        RenderState.getInstance().addItem(page, c);
        parent.addChild(c, constraint);
        return c;
    }

    static int[] at(Component c) {
        return new int[] {c.getX(), c.getY(), c.getWidth(), c.getHeight()};
    }

    Container container(Layout layout, int w, int h) {
        Container c = new Container(page, attrs(0, 0, w, h), "c");
        RenderState.getInstance().addItem(page, c);
        c.setLayout(layout);
        return c;
    }

    @Test
    public void layoutsPlaceTheirChildrenAndPaint() {
        Container stack = container(new StackLayout(32, 0, 3), 50, 50);
        Component a = box(stack, 20, 10, 0);
        Component b = box(stack, 30, 12, 0);
        stack.validate();
        assertEquals(0, a.getY());
        // b starts below a's height of 10 plus the gap of 3.
        assertEquals(10 + 3, b.getY());

        Container border = container(new BorderLayout(), 100, 80);
        // Insets of 1 at the left and 2 at the top shift every region by those amounts.
        border.attributes[15] = 1;
        border.attributes[16] = 2;
        Component top = box(border, 5, 10, 1);
        Component left = box(border, 20, 5, 8);
        Component center = box(border, 1, 1, 4);
        border.validate();
        // Constraint 1 is the top strip: full width less the left inset, 99, and the child's
        // height of 10.
        assertArrayEquals(new int[] {1, 2, 99, 10}, at(top));
        assertArrayEquals(new int[] {1, 12, 20, 68}, at(left));
        // Constraint 8 takes the left 20 pixels below the top strip, and constraint 4 fills the
        // remaining 79 by 68.
        assertArrayEquals(new int[] {21, 12, 79, 68}, at(center));

        // Two columns, so the third child wraps to a new row under the first.
        Container grid = container(new GridLayout(2, 0), 100, 100);
        Component g1 = box(grid, 10, 10, 0);
        Component g2 = box(grid, 10, 10, 0);
        Component g3 = box(grid, 10, 10, 0);
        grid.validate();
        assertEquals(g1.getY(), g2.getY());
        assertTrue(g2.getX() > g1.getX());
        assertEquals(g1.getX(), g3.getX());
        assertTrue(g3.getY() > g1.getY());

        Image image = Image.createImage(120, 120);
        Graphics g = image.getGraphics();
        RenderState.getInstance().setGraphics(g);
        // Slots 8 and 25 fill the background, so the middle pixel comes out green.
        border.attributes[8] = 1;
        border.attributes[25] = 0xFF00FF00;
        border.paint(g);
        int[] px = new int[1];
        image.getRGB(px, 0, 1, 50, 50, 1, 1);
        assertEquals(0xFF00FF00, px[0]);
    }

    @Test
    public void keysMoveFocusAndReachHandlersAsDoesAPointerPress() {
        MapInputHandler root = new MapInputHandler(page, attrs(0, 0, 100, 100), "root");
        RenderState.getInstance().addItem(page, root);
        page.items.addElement(root);
        Component a = box(root, 50, 20, 0);
        Component b = box(root, 50, 20, 0);
        b.setBounds(0, 30, 50, 20);
        a.attributes[9] = b.attributes[9] = 1;
        // Slot 35 holds a handle to b's attributes as a's neighbour.
        a.attributes[35] = EventBus.push(b.attributes);
        b.attributes[38] = 1;
        b.attributes[39] = 2;
        root.validate();
        a.requestFocus();
        assertTrue(a.isSelectable());

        // Key bit 1 has no handler on a: focus moves to its neighbour in slot 35.
        RenderState.getInstance().inputQueue.addEvent(9, 1, -1);
        page.handleInput();
        assertTrue(b.isSelectable());
        assertFalse(a.isSelectable());

        // On b the key reaches its script handler, which consumes it.
        RenderState.getInstance().inputQueue.addEvent(9, 2, -1);
        page.handleInput();
        assertEquals(2, page.engine.call("got", null));
        assertTrue(b.isSelectable());

        // A press at (10, 35), which the handler stores as 10 * 1000 + 35 = 10035.
        RenderState.getInstance().inputQueue.addEvent(144, 10, 35);
        page.handleInput();
        assertEquals(10035, page.engine.call("got", null));
    }

    @Test
    public void progressBarFillsItsShareOfTheWidth() {
        // Fills by the value in slot 54 within the range 20 to 120.
        ProgressBar bar = new ProgressBar(page, attrs(0, 0, 100, 10), "bar", null, null, 0, 0, 20, 120, 16, 0);
        bar.attributes[54] = 70;
        bar.attributes[27] = 0xFF0000;
        Image image = Image.createImage(100, 10);
        bar.paint(image.getGraphics());
        int[] px = new int[100];
        image.getRGB(px, 0, 100, 0, 5, 100, 1);
        // 70 is halfway through that range, so the first 50 columns are red and column 50 is
        // white.
        assertEquals(0xFFFF0000, px[49]);
        assertEquals(0xFFFFFFFF, px[50]);
    }
    @Test
    public void sizesTakeTheSidesOfTheirOwnAxis() {
        BorderLayout layout = new BorderLayout();
        Container border = container(layout, 10, 10);
        border.attributes[15] = 3;
        border.attributes[17] = 4;
        border.attributes[21] = 5;
        box(border, 20, 10, 4);
        Dimension d = layout.measure(border);
        // Slots 15 and 17 add to the width and slot 21 to the height: 20 + 3 + 4 and 10 + 5.
        assertEquals(20 + 3 + 4, d.width);
        assertEquals(10 + 5, d.height);

        TextLabel label = new TextLabel(page, attrs(0, 0, 1, 1), "label", "Hi");
        label.attributes[15] = 3;
        label.attributes[21] = 5;
        label.attributes[57] = 1;
        label.setText("Hi");
        assertEquals(TextRenderer.getStringWidth("Hi") + 3, label.getWidth());
        assertEquals(TextRenderer.getFontHeight() + 5, label.getHeight());

        TextLabel2 box = new TextLabel2(page, attrs(0, 0, 1, 1), "check", "Hi");
        // The check box adds a square as wide as the font is high to the text width.
        assertEquals(TextRenderer.getFontHeight() + TextRenderer.getStringWidth("Hi"), box.getWidth());

        Rect r = new Rect(0, 0, 100, 100);
        // Clipping 100 by 100 at (10, 20) leaves 90 by 80.
        r.clip(10, 20, 200, 200);
        assertEquals(90, r.width);
        assertEquals(80, r.height);
    }

    @Test
    public void gridTakesCellsPastItsColumnsAndMeasuresEmpty() {
        GridLayout layout = new GridLayout(2, 0);
        Container grid = container(layout, 100, 100);
        Component a = box(grid, 10, 10, 0);
        Component far = box(grid, 10, 10, 0);
        // Places far in column 3, beyond the grid's two columns.
        layout.addCell(far, 3, 0, 1, 1, 0, 0, 0, 0);
        grid.validate();
        assertTrue(far.getX() >= a.getX() + 10);
        // A grid with no children measures zero wide.
        assertEquals(0, new GridLayout().measure(container(new GridLayout(), 10, 10)).width);
    }

    @Test
    public void textKeepsItsStyleAndAShorterTextIsStillShown() {
        // The style marker is kept in the wrapped row.
        String[] rows = TextUtils.wrapText("<cff0000>{d}bold</c>", 200, TextRenderer.defaultFont);
        assertTrue(rows[0].indexOf("{d}") >= 0);

        TextListWidget list = new TextListWidget(page, attrs(0, 0, 60, 0), "list");
        list.attributes[59] = 1000;
        list.setText("one two three four five six seven eight nine ten");
        // Slot 57 is set near the value in slot 54 for the long text before the list switches to
        // one word.
        list.attributes[57] = list.attributes[54] - 1;
        list.setText("one");
        Image image = Image.createImage(60, 40);
        list.paintBackground(image.getGraphics());
        // Fewer white pixels than the whole area shows the short text still painted.
        assertTrue(WorldTest.whitePixels(image, 60, 40) < 60 * 40);
    }
    @Test
    public void marqueeHoldsStillBetweenItsSteps() {
        TextLabel label = new TextLabel(page, attrs(0, 0, 100, 20), "marquee", "Marquee");
        label.attributes[51] = 1;
        // Window of the label's size, 2 frames between steps, mode 2, 120 pixels a step.
        label.attributes[52] = EventBus.push(new int[] {0, 0, 100, 20, 2, 2, 120, 0, 0, 0});
        label.attributes[58] = 0xFFFFFF;
        int[] shown = new int[4];
        for (int frame = 0; frame < 4; frame++) {
            Image image = Image.createImage(100, 20);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 100, 20);
            label.paint(g);
            shown[frame] = WorldTest.whitePixels(image, 100, 20);
        }
        // The third frame steps, the fourth waits where the third left the text.
        assertTrue(shown[2] > 0);
        assertEquals(shown[2], shown[3]);
    }
}
