/*
 * Base for layouts that place a container's children and report its preferred size.
 */
package unnamed;

public abstract class Layout
{
    public short width = 2;
    public short height = 2;

    public abstract void layout(Container container);
    public abstract Dimension measure(Container container);

    /**
     * By default the child is ignored; layouts that keep children override this.
     */
    public void attachChild(Component child, int constraints)
    {
    }

    public abstract void removeChild(Component child);

    /**
     * The cast keeps only the low 16 bits.
     */
    public final void setWidth(int width)
    {
        this.width = (short)width;
    }

    public final void setHeight(int height)
    {
        this.height = (short)height;
    }

    public Object[] saveState(Container container)
    {
        return null;
    }
}
