/*
 * Tracks one focused component and one hovered component. Changing focus queues event 2560 for the
 * old focus and 2304 for the new one on each component's owner, and clearFocus queues 2560 before
 * clearing. dispatchEvent drops events for components that are not visible, focusable and active,
 * but the focus field still changes. Hover changes send no events.
 */
package unnamed;

public final class SelectionHolder {
    public Component focus;
    public Component hover;

    public SelectionHolder() {
        this.focus = null;
        this.hover = null;
    }

    public final void setFocus(Component item) {
        // A null item or the already focused item is ignored, so repeated calls queue no duplicate
        // events.
        if (item != null && item != this.focus) {
            if (this.focus != null) {
                dispatchEvent(new ChannelEvent(2560, this.focus));
            }
            this.focus = item;
            dispatchEvent(new ChannelEvent(2304, item));
        }
    }

    public final boolean isFocused(Component item) {
        return (this.focus == item);
    }

    public final boolean isHovered(Component item) {
        return (this.hover == item);
    }

    public final void clearFocus() {
        if (this.focus != null) {
            dispatchEvent(new ChannelEvent(2560, this.focus));
            this.focus = null;
        }
    }

    public final void dispatchEvent(ChannelEvent event) {
        Component item = event.target;
        if (item.isVisible() && item.isFocusable() && item.isActive()) {
            item.owner.addEvent(event);
        }
    }

    public final void setHover(Component item) {
        // Null clears the hover. A non-null item is taken only if visible, active and with
        // attributes[14] non-zero.
        if (item != null && (!(item.isVisible()) || item.attributes[14] == 0 || !(item.isActive()))) {
            return;
        }
        this.hover = item;
    }
}
