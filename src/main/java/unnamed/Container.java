/*
 * Keeps an ordered Vector of child Components and keeps each child's parent, focus handler and
 * layout entry in step with it. Every change to the list ends by resetting the MapInputHandler
 * from getRootContainer, and add, insert, remove and clear also invalidate a container that is
 * currently valid. validate runs applyLayout, then updateChildren, then the superclass validate.
 */
package unnamed;

import java.util.Vector;

public class Container extends Component {

    /**
     * findChildAt tests from the last index down, so the last child is on top.
     */
    public Vector elements;
    public Layout layout;

    public Container(Screen owner, int[] props, String name) {
        super(owner, props, name);
        elements = new Vector();
        layout = null;
        focusHandler = null;
        setKind(1);
    }

    /**
     * Compares attributes[1] of each ancestor of c, not of c itself; a null c or no match gives
     * false.
     */
    public final boolean isSharedAncestor(Component c) {
        Container container;
        if (c != null)
            for (container = c.parent; container != null; container = container.parent)
                if (container.attributes[1] == attributes[1])
                    return true;

        return false;
    }

    public final boolean isContainer() {
        return true;
    }

    /**
     * x and y are local to this container. The topmost visible child containing the point wins,
     * and is replaced by the deepest hit inside it when it is a container; with no child hit, this
     * container is returned only if it is visible.
     */
    public final Component findChildAt(int x, int y) {
        int k = getWidth();
        int l = getHeight();
        getOrigin(tmpPoint);
        if (!Rect.isInside(0, 0, k, l, x, y))
            return null;
        Component component = null;
        for (int index = (k = elements.size()) - 1; index >= 0; index--) {
            Component child = (Component) elements.elementAt(index);
            Rect rect = child.getLocalRect();
            // E.g. origin (5,5), child at (10,20) and local rect at (0,0) give a rect at (15,25),
            // so point (30,40) reaches the child as (15,15).
            rect.x += tmpPoint.x + child.getX();
            rect.y += tmpPoint.y + child.getY();
            if (child.isVisible() && rect.contains(x, y)) {
                component = child;
                if (child.isContainer()) {
                    Component hit;
                    if ((hit = ((Container) child).findChildAt(x - rect.x, y - rect.y)) != null)
                        component = hit;
                }
                return component;
            }
        }

        if (isVisible())
            return this;
        else
            return null;
    }

    /**
     * Moving the child to the end makes it the first one findChildAt tests; a component not in the
     * list is ignored.
     */
    public final void bringToFront(Component component) {
        int i;
        if ((i = indexOfChild(component)) >= 0) {
            elements.removeElementAt(i);
            elements.addElement(component);
            MapInputHandler focusmanager;
            if ((focusmanager = getRootContainer()) != null)
                focusmanager.reset();
        }
    }

    public final void sendToBack(Component component) {
        int i;
        if ((i = indexOfChild(component)) >= 0) {
            elements.removeElementAt(i);
            elements.insertElementAt(component, 0);
            MapInputHandler focusmanager;
            if ((focusmanager = getRootContainer()) != null)
                focusmanager.reset();
        }
    }

    /**
     * With attributes[10] set and neither attributes[24] nor [23] equal to -1, the stored
     * preferred size is kept; otherwise the layout's measurement is stored and returned.
     */
    public final Dimension computePreferredSize() {
        if (attributes[10] != 0 && attributes[24] != -1 && attributes[23] != -1)
            return new Dimension(getPreferredWidth(), getPreferredHeight());
        if (layout != null) {
            Dimension dimension = layout.measure(this);
            setPreferredSize(dimension.width, dimension.height);
            return dimension;
        }
        return super.computePreferredSize();
    }

    /**
     * Child containers run this same method, so the whole subtree gets the handler.
     */
    public final void setFocusHandler(SelectionHolder selectionmodel) {
        super.setFocusHandler(selectionmodel);
        int i = elements.size();
        for (int j = 0; j < i; j++) {
            Component component = (Component) elements.elementAt(j);
            component.setFocusHandler(selectionmodel);
        }

    }

    /**
     * Layout and child validation run only while attributes[10] is zero.
     */
    public final void validate() {
        if (attributes[10] == 0) {
            if (layout != null && !elements.isEmpty())
                applyLayout();
            updateChildren();
        }
        super.validate();
    }

    /**
     * The same layout returns early, so no invalidate is forced.
     */
    public final void setLayout(Layout newLayout) {
        if (newLayout == layout) {
            return;
        } else {
            layout = newLayout;
            invalidate();
            return;
        }
    }

    public final void applyLayout() {
        if (layout != null)
            layout.layout(this);
    }

    public final void refreshBounds() {
        Dimension dimension;
        dimension = computePreferredSize();
        setSize(dimension.width, dimension.height);
    }

    /**
     * i goes to layout.attachChild and does not pick the list position; the child is appended.
     */
    public final void addChild(Component component, int i) {
        elements.addElement(component);
        if (focusHandler != null)
            component.setFocusHandler(focusHandler);
        component.setParent(this);
        if (layout != null)
            layout.attachChild(component, i);
        if (isValid())
            invalidate();
        MapInputHandler focusmanager;
        if ((focusmanager = component.getRootContainer()) != null)
            focusmanager.reset();
    }

    /**
     * i is the list position and must lie from 0 to the child count, or insertElementAt throws;
     * the layout receives 0 here.
     */
    public final void insertChild(Component component, int i) {
        if (component == null)
            return;
        elements.insertElementAt(component, i);
        if (focusHandler != null)
            component.setFocusHandler(focusHandler);
        component.setParent(this);
        if (layout != null)
            layout.attachChild(component, 0);
        if (isValid())
            invalidate();
        MapInputHandler focusmanager;
        if ((focusmanager = getRootContainer()) != null)
            focusmanager.reset();
    }

    public final void removeChild(Component component) {
        int i;
        if ((i = indexOfChild(component)) >= 0) {
            elements.removeElementAt(i);
            if (layout != null)
                layout.removeChild(component);
            component.setFocusHandler(null);
            component.setParent(null);
            if (isValid())
                invalidate();
            MapInputHandler focusmanager;
            if ((focusmanager = getRootContainer()) != null)
                focusmanager.reset();
        }
    }

    /**
     * flag also removes each child from RenderState for this owner; the list is cleared only after
     * the loop, so indices stay fixed while it runs.
     */
    public final void removeAll(boolean flag) {
        int i = elements.size();
        int j = 0;
        do {
            if (j >= i)
                break;
            Component component = (Component) elements.elementAt(j);
            component.setFocusHandler(null);
            if (layout != null)
                layout.removeChild(component);
            if (flag)
                RenderState.getInstance().removeComponent(owner, component);
            component.setParent(null);
            j++;
        } while (true);
        elements.removeAllElements();
        if (isValid())
            invalidate();
        MapInputHandler focusmanager;
        if ((focusmanager = getRootContainer()) != null)
            focusmanager.reset();
    }

    public final int getChildCount() {
        return elements.size();
    }

    public final Component getChild(int i) {
        return (Component) elements.elementAt(i);
    }

    /**
     * Only direct children get (i, j) in attributes[45] and [46], with [43] and [44] set to -1;
     * e.g. setOffset(5,7) gives children (5,7) and grandchildren (0,0).
     */
    public final void setOffset(int i, int j) {
        int k = elements.size();
        for (int l = 0; l < k; l++) {
            Component component = (Component) elements.elementAt(l);
            component.attributes[45] = i;
            component.attributes[46] = j;
            component.attributes[43] = -1;
            component.attributes[44] = -1;
            if (component.isContainer())
                ((Container) component).setOffset(0, 0);
        }

    }

    public final int indexOfChild(Component component) {
        return elements.indexOf(component);
    }

    /**
     * Children with nonzero attributes[10] are skipped.
     */
    public final void updateChildren() {
        int i = elements.size();
        int j = 0;
        do {
            if (j >= i)
                break;
            Component component = (Component) elements.elementAt(j);
            if (component.attributes[10] == 0)
                component.validate();
            j++;
        } while (true);
    }

    public final Object[] getLayoutData() {
        if (layout != null)
            return layout.saveState(this);
        else
            return null;
    }

    /**
     * Does nothing unless recursive is true, and never changes this container itself; children get
     * recursive true, so the whole subtree is reached.
     */
    public final void setChildrenEnabled(boolean enabled, boolean recursive) {
        if (recursive) {
            int i = elements.size();
            for (int j = 0; j < i; j++) {
                Component component = (Component) elements.elementAt(j);
                component.setChildrenEnabled(enabled, true);
            }

        }
    }
}
