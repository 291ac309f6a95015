/*
 * Component is a UI widget whose whole state lives in one int array addressed by slot number, with
 * a few object links beside it: owner screen, parent container, focus holder, painter and drawer.
 * Size and position changes clear a validity flag that climbs toward the root. Painting, or an
 * explicit validate, sets the flag again and refreshes the cached absolute position. That position
 * is built by walking the parent chain and adding each ancestor's position, border, padding and
 * offset. Focus and hover state is not stored here; it is asked of the shared SelectionHolder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Component {
  public Screen owner;
  // Widget state, addressed by fixed slot indices.
  public int[] attributes;
  /**
   * When null, isSelectable and isHighlighted return false and requestFocus does nothing.
   */
  public SelectionHolder focusHandler;
  public Container parent;
  public WidgetPainter painter;
  public Drawable drawer;
  /**
   * Static, so it switches computeAbsoluteBounds for every component at once: true clips to the
   * whole box, false to the content area inside the border and padding.
   */
  public static boolean useAbsolute = false;
  public static Rect tmpRect = new Rect(0, 0, 0, 0);
  /**
   * Shared scratch point, overwritten by paintBackground, validate, getCachedBounds and
   * computeAbsoluteBounds, so a caller must not hold its value across those calls.
   */
  public static Point tmpPoint = new Point(0, 0);
  public static Rect scratchRect = new Rect(0, 0, 0, 0);

  public void onFocusChanged(boolean focused, boolean hovered) {
  }

  /**
   * The caller's array is kept as the live state and must have at least 48 slots, because slot 47
   * is written. The -1 preferred size and -1 cached position mean "not known yet" and force the
   * first computation. Slots 11, 12 and 13 start at 1, so the widget starts visible, focused and
   * enabled.
   */
  public Component(Screen screen, int[] attrs, String name) {
    this.owner = screen;
    this.attributes = attrs;
    this.setAttribute(1, -1);
    this.setPreferredHeight(-1);
    this.setPreferredWidth(-1);
    this.setCachedPosition(-1, -1);
    this.attributes[12] = 1;
    this.attributes[11] = 1;
    this.attributes[13] = 1;
    this.attributes[47] = 0;
    this.focusHandler = null;
    this.parent = null;
    this.painter = null;
    this.setKind(0);
  }

  /**
   * Leaves attributes null; copy fills it in straight away, and any other caller must do the same
   * before using the object.
   */
  public Component() {
  }

  public final boolean isValid() {
    return this.attributes[10] != 0;
  }

  public final void setPreferredSize(int w, int h) {
    this.setPreferredWidth(w);
    this.setPreferredHeight(h);
  }

  public final Dimension getSize() {
    return new Dimension(this.getWidth(), this.getHeight());
  }

  /**
   * Invalidates only when the size really changes. The comparison uses the short-cast width and
   * height from getWidth and getHeight.
   */
  public final void setSize(int w, int h) {
    int oldW = 0;
    int oldH = 0;
    short cw = this.getWidth();
    short ch = this.getHeight();

    if (cw != w || ch != h) {
      this.setWidth(w);
      this.setHeight(h);
      this.invalidate();
    }
  }

  public final int getOffsetX() {
    return this.attributes[45];
  }

  public final int getOffsetY() {
    return this.attributes[46];
  }

  /**
   * Always invalidates, even when nothing changed. That also makes the next
   * computeAbsolutePosition recompute instead of reading slots 43 and 44.
   */
  public final void setBounds(int x, int y, int w, int h) {
    this.attributes[5] = w;
    this.attributes[6] = h;
    this.attributes[3] = x;
    this.attributes[4] = y;
    this.invalidate();
  }

  public final Rect getBounds() {
    return new Rect(this.attributes[3], this.attributes[4],
                    this.attributes[5], this.attributes[6]);
  }

  /**
   * The offset counts border plus padding, and the size subtracts both sides. For example, width
   * 100, border 2 on each side and padding 3 on each side give r.x 5 and r.width 100 - (5 + 2 + 3)
   * = 90.
   */
  public final void computeContentBounds(Rect r) {
    r.x = this.attributes[15] + this.attributes[19];
    r.y = this.attributes[16] + this.attributes[21];
    r.width = this.attributes[5] -
              (r.x + this.attributes[17] + this.attributes[20]);
    r.height = this.attributes[6] -
               (r.y + this.attributes[18] + this.attributes[22]);
  }

  public final boolean isShown() {
    return this.attributes[7] != 0;
  }

  public final boolean isFocusable() {
    return this.attributes[9] != 0;
  }

  public final boolean hasBackground() {
    return this.attributes[8] != 0;
  }

  /**
   * Order matters. An invalid widget is validated before drawing, so the cached position is fresh.
   * The drawer paints first, and the painter's frame or the default background is then drawn over
   * it.
   */
  public void paint(Graphics g) {
    if (!this.isVisible()) {
      return;
    }

    if (this.attributes[10] == 0) {
      this.validate();
    }

    if (this.drawer != null) {
      this.drawer.paint(this, g);
    }

    if (this.painter != null) {
      this.painter.paintFrame(g, this);
    } else {
      this.paintBackground(g);
    }
  }

  /**
   * Draws at the absolute position. There is an optional background fill for the frame index, then
   * a border in the border widths. No border is drawn unless the widget is shown, or is focusable
   * and also focused or hovered.
   */
  public void paintBackground(Graphics g) {
    tmpPoint.x = 0;
    tmpPoint.y = 0;
    this.computeAbsolutePosition(tmpPoint);
    Dimension d = this.getSize();
    int bl = this.getBorderLeft();
    int bt = this.getBorderTop();
    int br = this.getBorderRight();
    int bb = this.getBorderBottom();
    int color = 0;
    boolean needsBackground = false;

    if (this.hasBackground()) {
      TextRenderer.fillBackground(g, this.getFrameIndex(), tmpPoint.x, tmpPoint.y,
                             d.width, d.height);
    }

    if (this.isShown()) {
      color = this.getHighlightColor();
      needsBackground = true;
    }

    // Checked after the shown case, so the focus colour wins when both apply.
    if (this.isFocusable() && (this.isSelectable() || this.isHighlighted())) {
      color = this.getFocusColor();
      needsBackground = true;
    }

    // Four strips, one per side. For example, size 50x20 with every border 1 gives a 50x1 strip at
    // the top, another at y + 19, and 1x20 strips at the left edge and at x + 49.
    if (needsBackground) {
      g.setColor(color);
      g.fillRect(tmpPoint.x, tmpPoint.y, d.width, bt);
      g.fillRect(tmpPoint.x, tmpPoint.y, bl, d.height);
      g.fillRect(tmpPoint.x, tmpPoint.y + d.height - bb, d.width, bb);
      g.fillRect(tmpPoint.x + d.width - br, tmpPoint.y, br, d.height);
    }
  }

  /**
   * Returns early when already invalid, so each ancestor is cleared at most once. The climb stops
   * at the first ancestor that is already invalid.
   */
  public final void invalidate() {
    if (this.attributes[10] == 0) {
      return;
    }

    this.attributes[10] = 0;

    if (this.parent != null && this.parent.attributes[10] != 0) {
      this.parent.invalidate();
    }
  }

  /**
   * Must run before setValid. computeAbsolutePosition itself treats an invalid widget as needing a
   * recompute, so marking it valid first would let a stale cached position be returned.
   */
  public void validate() {
    if (this.getAttribute(43) == -1 || this.getAttribute(44) == -1 ||
        !this.isValid()) {
      this.computeAbsolutePosition(tmpPoint);
    }

    this.setValid(true);
  }

  /**
   * The cached preferred size is trusted only while the widget is valid and both values are set.
   * Otherwise the painter's measure is used when it gives both values, else the current bounds.
   * The chosen size is stored back as the preferred size.
   */
  public Dimension computePreferredSize() {
    if (this.isValid() && this.getPreferredWidth() != -1 &&
        this.getPreferredHeight() != -1) {
      return new Dimension(this.getPreferredWidth(), this.getPreferredHeight());
    }

    Dimension d;

    if (this.painter != null && (d = this.painter.measure(this)).width != -1 &&
        d.height != -1) {
      this.setPreferredSize(d.width, d.height);
      return d;
    }

    this.setPreferredSize(this.attributes[5], this.attributes[6]);
    return new Dimension((short) this.attributes[5],
                         (short) this.attributes[6]);
  }

  public final int getBorderLeft() {
    return this.attributes[15];
  }

  public final int getBorderTop() {
    return this.attributes[16];
  }

  public final int getBorderRight() {
    return this.attributes[17];
  }

  public final int getBorderBottom() {
    return this.attributes[18];
  }

  public final int getHighlightColor() {
    return this.attributes[27];
  }

  public final int getPaddingLeft() {
    return this.attributes[19];
  }

  public final int getPaddingTop() {
    return this.attributes[21];
  }

  public final int getPaddingRight() {
    return this.attributes[20];
  }

  public final int getPaddingBottom() {
    return this.attributes[22];
  }

  public final int getLayoutWeight() {
    return this.attributes[26];
  }

  public final int getFrameIndex() {
    return this.attributes[25];
  }

  public final int getFocusColor() {
    return this.attributes[28];
  }

  /**
   * Clearing the flag on a widget that currently holds focus also clears the holder's focus, so
   * the holder never points at an unfocusable widget.
   */
  public final void setFocused(boolean focused) {
    if (!focused && this.isSelectable()) {
      this.focusHandler.clearFocus();
    }

    this.attributes[12] = focused ? 1 : 0;
  }

  /**
   * Visibility here walks every ancestor, so a hidden parent makes the child non-interactive too.
   */
  public final boolean isInteractive() {
    return this.attributes[12] != 0 && this.isVisible() && this.isActive();
  }

  public final boolean isSelectable() {
    return this.focusHandler != null ? this.focusHandler.isFocused(this) : false;
  }

  public final boolean isHighlighted() {
    return this.focusHandler != null ? this.focusHandler.isHovered(this) : false;
  }

  public boolean isContainer() {
    return false;
  }

  public final boolean isActive() {
    return this.attributes[13] != 0;
  }

  /**
   * Hiding a focused widget drops its focus first. Invalidation happens only on a real change, but
   * a kind-17 root, when found, is reset on every call.
   */
  public final void setVisible(boolean visible) {
    if (!visible && this.isSelectable()) {
      this.focusHandler.clearFocus();
    }

    boolean oldVisible = this.isVisible();

    if (oldVisible != visible) {
      this.setAttribute(11, visible ? 1 : 0);
      this.invalidate();
    }

    MapInputHandler root;

    if ((root = this.getRootContainer()) != null) {
      root.reset();
    }
  }

  /**
   * Recursive: the result is true only if slot 11 is nonzero on this widget and on every ancestor.
   */
  public final boolean isVisible() {
    if (this.parent == null) {
      return this.attributes[11] != 0;
    }

    return this.attributes[11] != 0 && this.parent.isVisible();
  }

  // Kind 17 marks the root container that handles map input.
  public final MapInputHandler getRootContainer() {
    if (17 == this.getKind()) {
      return (MapInputHandler) this;
    }

    Container root = null;

    // Ends on the topmost ancestor. Only that one is tested for kind 17, so a kind-17 container in
    // the middle of the chain is not returned.
    for (Container p = this.parent; p != null; p = p.parent) {
      root = p;
    }

    return (root != null && 17 == root.getKind()) ?
           (MapInputHandler) root : null;
  }

  public final int getX() {
    return this.attributes[3];
  }

  public final int getY() {
    return this.attributes[4];
  }

  public final void setCachedPosition(int x, int y) {
    this.attributes[43] = x;
    this.attributes[44] = y;
  }

  /**
   * The cached slots 43 and 44 are reused only while valid and set. Otherwise the position is
   * rebuilt from x and y, each ancestor's contribution and this offset, then cached. For example,
   * a child at (5,5) inside a root at (10,20) with border 1, padding 2 and offset 0 gives (18,28).
   */
  public final void computeAbsolutePosition(Point pt) {
    if (!this.isValid() || this.attributes[43] == -1 ||
        this.attributes[44] == -1) {
      pt.x = this.attributes[3];
      pt.y = this.attributes[4];

      if (this.parent != null) {
        this.parent.accumulatePosition(pt);
      }

      pt.x += this.attributes[45];
      pt.y += this.attributes[46];
      this.attributes[43] = pt.x;
      this.attributes[44] = pt.y;
    } else {
      pt.x = this.attributes[43];
      pt.y = this.attributes[44];
    }
  }

  /**
   * Recurses to the root first, then adds this widget's position, left or top border, padding and
   * offset. It never reads the cached slots, so the whole chain is walked each time.
   */
  public final void accumulatePosition(Point pt) {
    if (this.parent != null) {
      this.parent.accumulatePosition(pt);
    }

    pt.x += this.attributes[3] + this.attributes[15] + this.attributes[19] +
            this.attributes[45];
    pt.y += this.attributes[4] + this.attributes[16] + this.attributes[21] +
            this.attributes[46];
  }

  public final void setUserId(int id) {
    this.attributes[1] = id;
  }

  public final int getUserId() {
    return this.attributes[1];
  }

  public final void setKind(int kind) {
    this.attributes[2] = kind;
  }

  public final int getKind() {
    return this.attributes[2];
  }

  public final void setPainter(WidgetPainter p) {
    if (this.painter != p) {
      this.painter = p;
      this.invalidate();
    }
  }

  /**
   * Only a widget with a holder that is focused, visible along its chain and enabled can take the
   * selection.
   */
  public final void requestFocus() {
    if (this.focusHandler != null && this.isInteractive() && this.isActive()) {
      this.focusHandler.setFocus(this);
    }
  }

  public final void releaseFocus() {
    if (this.isSelectable()) {
      this.focusHandler.clearFocus();
    }
  }

  public final void bringForward() {
    if (this.parent != null) {
      this.parent.bringToFront(this);
    }
  }

  public final void sendBackward() {
    if (this.parent != null) {
      this.parent.sendToBack(this);
    }
  }

  /**
   * Does nothing for the same holder. Otherwise focus held in the old holder is cleared before
   * switching, so the old holder is not left pointing here.
   */
  public void setFocusHandler(SelectionHolder holder) {
    if (this.focusHandler == holder) {
      return;
    }

    if (this.focusHandler != null) {
      this.releaseFocus();
    }

    this.focusHandler = holder;
  }

  /**
   * Refuses to make a widget its own parent. Such a loop would make isVisible and
   * accumulatePosition recurse forever.
   */
  public final void setParent(Container c) {
    if (c != this) {
      this.parent = c;
    }
  }

  public final void setPreferredWidth(int v) {
    this.attributes[23] = v;
  }

  public final void setPreferredHeight(int v) {
    this.attributes[24] = v;
  }

  public final short getWidth() {
    return (short) this.attributes[5];
  }

  public final void setWidth(int w) {
    this.attributes[5] = w;
  }

  public final void setHeight(int h) {
    this.attributes[6] = h;
  }

  public final short getHeight() {
    return (short) this.attributes[6];
  }

  public final void setAttribute(int idx, int value) {
    this.attributes[idx] = value;
  }

  public final int getAttribute(int idx) {
    return this.attributes[idx];
  }

  public final void setValid(boolean v) {
    this.attributes[10] = v ? 1 : 0;
  }

  public final short getPreferredWidth() {
    return (short) this.attributes[23];
  }

  public final short getPreferredHeight() {
    return (short) this.attributes[24];
  }

  /**
   * Starts from the absolute box of this widget at full size, then lets each ancestor clip it in
   * turn.
   */
  public final void getCachedBounds(Rect r) {
    this.computeAbsolutePosition(tmpPoint);
    r.x = this.attributes[43];
    r.y = this.attributes[44];
    r.width = this.attributes[5];
    r.height = this.attributes[6];

    if (this.parent != null) {
      this.parent.computeAbsoluteBounds(r);
    }
  }

  /**
   * Clips r to this widget's absolute box and then recurses upward, so r ends clipped by every
   * ancestor. Outside useAbsolute the clip box shrinks by border and padding on both sides.
   */
  public final void computeAbsoluteBounds(Rect r) {
    this.computeAbsolutePosition(tmpPoint);

    if (useAbsolute) {
      r.clip(this.attributes[43], this.attributes[44], this.attributes[5],
             this.attributes[6]);
    } else {
      r.clip(this.attributes[43] + this.attributes[15] + this.attributes[19],
             this.attributes[44] + this.attributes[16] + this.attributes[21],
             this.attributes[5] -
             (this.attributes[15] + this.attributes[19] + this.attributes[17] +
              this.attributes[20])
             ,
             this.attributes[6] -
             (this.attributes[16] + this.attributes[21] + this.attributes[18] +
              this.attributes[22]));
    }

    if (this.parent != null) {
      this.parent.computeAbsoluteBounds(r);
    }
  }

  /**
   * The attribute array is duplicated, so the copy's layout is independent. Holder, parent,
   * painter and drawer are shared references set by copyStateTo, which subclasses can extend.
   */
  public Component copy(Screen screen) {
    Component c = new Component();
    c.attributes = this.cloneAttributes();
    c.owner = screen;
    this.copyStateTo(c);
    return c;
  }

  public void copyStateTo(Component c) {
    c.focusHandler = this.focusHandler;
    c.parent = this.parent;
    c.painter = this.painter;
    c.drawer = this.drawer;
  }

  /** Resizes the component to its preferred size; widgets with content override this. */
  public void refreshSize() {
    Dimension d = this.computePreferredSize();
    this.setSize(d.width, d.height);
  }

  /**
   * Drops focus before disabling. It invalidates on every call, changed or not.
   */
  public final void setEnabled(boolean enabled) {
    if (!enabled) {
      this.releaseFocus();
    }
    this.attributes[13] = enabled ? 1 : 0;
    this.invalidate();
  }

  /** Containers pass the flag on to their children; recursive reaches the whole subtree. */
  public void setChildrenEnabled(boolean enabled, boolean recursive) {
    this.setEnabled(enabled);
  }

  /**
   * In this base class the selectable flag is slot 12, the same one setFocused writes; recursive
   * is ignored.
   */
  public void setSelectable(boolean selectable, boolean recursive) {
    this.setFocused(selectable);
  }

  /** The size, placed at this component's scroll offset; callers add its position. */
  public final Rect getLocalRect() {
    return new Rect(this.attributes[45], this.attributes[46], this.attributes[5], this.attributes[6]);
  }

  /** Where the content starts inside the component: after the left/top border and padding. */
  public final void getOrigin(Point pt) {
    pt.x = this.attributes[15] + this.attributes[19];
    pt.y = this.attributes[16] + this.attributes[21];
  }

  /** The style id that the painter registry is keyed by. */
  public final int getLayer() {
    return this.getKind();
  }

  /**
   * A fresh array of the same length, so edits to the result do not reach this widget.
   */
  public final int[] cloneAttributes() {
    int[] a = new int[this.attributes.length];
    System.arraycopy(this.attributes, 0, a, 0, this.attributes.length);
    return a;
  }
}
