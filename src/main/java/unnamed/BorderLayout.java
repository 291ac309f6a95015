/*
 * Places up to five children in the border regions of a container and works out the container's
 * preferred size from them. attachChild fills a region from a constraint code and removeChild
 * clears it. layout gives the top and bottom rows their preferred heights across the full content
 * width, gives the right and left columns their preferred widths in the height left between the
 * rows, and hands the remaining rectangle to the center. Only non-null visible children take part
 * in layout and measure, while saveState packs the attributes of every attached child, visible or
 * not.
 */
package unnamed;

public final class BorderLayout extends Layout
{
    /**
     * Each region holds at most one child; null means the region is empty.
     */
    private Component center = null;
    private Component left = null;
    private Component right = null;
    private Component top = null;
    private Component bottom = null;

    /**
     * A gap is added only between a present, visible side region and its inner neighbour, never at
     * the container's outer edges.
     */
    private int rightGap = 0;
    private int leftGap = 0;
    private int bottomGap = 0;
    private int topGap = 0;

    /**
     * When false, layout narrows the top and bottom rows to the span between the side columns, and
     * measure counts each side column's width twice.
     */
    private boolean symmetric = true;

    public BorderLayout() { }

    /**
     * Arguments come in top, bottom, left, right order, not the order the fields are declared in.
     */
    public BorderLayout(int top, int bottom, int left, int right)
    {
        this.topGap = top;
        this.bottomGap = bottom;
        this.leftGap = left;
        this.rightGap = right;
    }

    /**
     * Example: content area (0,0,100,80), top height 10 with topGap 2, bottom height 10 with gap
     * 2, right width 20 with gap 0, left width 15 with gap 5. The rows go to (0,0,100,10) and
     * (0,70,100,10), the right column to (80,12,20,46), the left column to (0,12,15,46) and the
     * center to (20,12,60,46).
     */
    public final void layout(Container container)
    {
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        // Component.tmpRect is a shared static rectangle, so its fields must be copied out before
        // any child layout can overwrite them.
        container.computeContentBounds(Component.tmpRect);

        // The content rectangle becomes four edges: t and l are the free area's top-left, b and r
        // its bottom-right, and each edge moves inward as a region is placed.
        t = Component.tmpRect.y;
        l = Component.tmpRect.x;
        b = Component.tmpRect.y + Component.tmpRect.height;
        r = Component.tmpRect.x + Component.tmpRect.width;

        if ((this.top != null) && this.top.isVisible())
        {
            Dimension size = this.top.computePreferredSize();
            this.top.setBounds(l, t, r - l, size.height);
            t += (size.height + this.topGap);
        }

        if ((this.bottom != null) && this.bottom.isVisible())
        {
            Dimension size = this.bottom.computePreferredSize();
            this.bottom.setBounds(l, b - size.height, r - l, size.height);
            b -= (size.height + this.bottomGap);
        }

        // Side columns get only the height left between the placed rows, b - t. Right is placed
        // before left, so it sits flush against the right edge.
        if ((this.right != null) && this.right.isVisible())
        {
            Dimension size = this.right.computePreferredSize();
            this.right.setBounds(r - size.width, t, size.width, b - t);
            r -= (size.width + this.rightGap);
        }

        if ((this.left != null) && this.left.isVisible())
        {
            Dimension size = this.left.computePreferredSize();
            this.left.setBounds(l, t, size.width, b - t);
            l += (size.width + this.leftGap);
        }

        // The center ignores its preferred size and takes whatever is left. If the rows or columns
        // overfill the content area, r - l or b - t can be negative.
        if ((this.center != null) && this.center.isVisible())
        {
            this.center.setBounds(l, t, r - l, b - t);
        }

        // Narrow the top and bottom rows by the side columns' widths
        if (!this.symmetric)
        {
            if ((this.left != null) && this.left.isVisible())
            {
                if ((this.top != null) && this.top.isVisible())
                {
                    // Shifting right and shrinking by the left column's width makes the row start
                    // at that column's right edge; the left gap is not included.
                    this.top.setBounds(this.top.getX() + this.left.getWidth(),
                    this.top.getY(),
                    this.top.getWidth() - this.left.getWidth(),
                    this.top.getHeight());
                }

                if ((this.bottom != null) && this.bottom.isVisible())
                {
                    this.bottom.setBounds(this.bottom.getX() + this.left.getWidth(),
                    this.bottom.getY(),
                    this.bottom.getWidth() - this.left.getWidth(),
                    this.bottom.getHeight());
                }
            }

            if ((this.right != null) && this.right.isVisible())
            {
                if ((this.top != null) && this.top.isVisible())
                {
                    // Only the width changes here, because the left side of the row is already
                    // placed.
                    this.top.setSize(this.top.getWidth() - this.right.getWidth(),
                    this.top.getHeight());
                }

                if ((this.bottom != null) && this.bottom.isVisible())
                {
                    this.bottom.setSize(this.bottom.getWidth() - this.right.getWidth(),
                    this.bottom.getHeight());
                }
            }
        }
    }

    /**
     * Example: right 20x30 with gap 0, left 15x40 with gap 5, center 50x60 gives w = 90 and h =
     * 60. A top row 100 wide and 10 high with gap 2 then makes w = 100 and h = 72, before padding
     * and border are added.
     */
    public final Dimension measure(Container container)
    {
        int w = 0;
        int h = 0;

        if ((this.right != null) && this.right.isVisible())
        {
            Dimension size = this.right.computePreferredSize();
            w += size.width + this.rightGap;
            h = size.height;
            if (!this.symmetric)
            {
                w += size.width;
            }
        }

        if ((this.left != null) && this.left.isVisible())
        {
            Dimension size = this.left.computePreferredSize();
            w += size.width + this.leftGap;
            h = Math.max(h, size.height);
            if (!this.symmetric)
                w += size.width;
        }

        if ((this.center != null) && this.center.isVisible())
        {
            Dimension size = this.center.computePreferredSize();
            w += size.width;
            h = Math.max(h, size.height);
        }

        if ((this.top != null) && this.top.isVisible())
        {
            Dimension size = this.top.computePreferredSize();
            // Rows are stacked above and below the middle band, so they widen the result only when
            // they are wider than the band, and each adds its height plus its gap.
            w = Math.max(size.width, w);
            h += size.height + this.topGap;
        }

        if ((this.bottom != null) && this.bottom.isVisible())
        {
            Dimension size = this.bottom.computePreferredSize();
            w = Math.max(size.width, w);
            h += size.height + this.bottomGap;
        }

        int paddingLeft = container.getPaddingLeft();
        int paddingRight = container.getPaddingRight();
        int paddingTop = container.getPaddingTop();
        int paddingBottom = container.getPaddingBottom();
        int borderTop = container.getBorderTop();
        int borderBottom = container.getBorderBottom();
        w += paddingLeft + paddingRight + container.getBorderLeft() + container.getBorderRight();
        h += paddingTop + paddingBottom + borderTop + borderBottom;

        // The casts keep only the low 16 bits, so a total above 32767 wraps around.
        return new Dimension((short)w, (short)h);
    }

    /**
     * Codes 1, 2, 4, 8 and 16 select top, bottom, center, left and right. Any other value is
     * ignored and the child is not stored. A new child for a filled region replaces the old one
     * without removeChild being called.
     */
    public final void attachChild(Component child, int constraints)
    {
        switch(constraints)
        {
            case 4:
            {
                this.center = child;
                return;
            }

            case 8:
            {
                this.left = child;
                return;
            }

            case 16:
            {
                this.right = child;
                return;
            }

            case 1:
            {
                this.top = child;
                return;
            }

            case 2:
            {
                this.bottom = child;
                return;
            }
        }
    }

    /**
     * Each region is checked on its own, so a component attached under several codes is cleared
     * from all of them; a component that is not attached changes nothing.
     */
    public final void removeChild(Component removing)
    {
        if (removing == this.center)
            this.center = null;
        if (removing == this.left)
            this.left = null;
        if (removing == this.right)
            this.right = null;
        if (removing == this.top)
            this.top = null;
        if (removing == this.bottom)
            this.bottom = null;
    }

    public final Object[] saveState(Container container)
    {
        // With no children there is nothing to save, and null is returned as in the base class.
        if ((this.right == null) && (this.top == null) && (this.left == null) && (this.bottom == null) && (this.center == null))
        {
            return null;
        }

        // Slot 0 holds Integer 2, slot 1 the number of filled regions, and slot 2 a five-element
        // array of attributes in right, top, left, bottom, center order, with null for empty
        // regions.
        Object[] state = new Object[3];
        state[0] = new Integer(2);

        int count = 0;

        state[2] = new Object[5];
        for (int i = 0; i < 5; ++i)
        {
            ((Object[])state[2])[i] = null;
        }

        if (this.right != null)
        {
            ((Object[])state[2])[0] = this.right.attributes;
            ++count;
        }

        if (this.top != null)
        {
            ((Object[])state[2])[1] = this.top.attributes;
            ++count;
        }

        if (this.left != null)
        {
            ((Object[])state[2])[2] = this.left.attributes;
            ++count;
        }

        if (this.bottom != null)
        {
            ((Object[])state[2])[3] = this.bottom.attributes;
            ++count;
        }

        if (this.center != null)
        {
            ((Object[])state[2])[4] = this.center.attributes;
            ++count;
        }

        state[1] = new Integer(count);
        return state;
    }
}
