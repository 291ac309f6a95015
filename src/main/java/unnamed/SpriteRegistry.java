/*
 * Keeps the global set of scene nodes: sprites gives update order and spritesById finds a node by
 * its level field. Nodes put in pendingSprites stay there until they report isFinished, and
 * flushPending, run at the start of every updateAll, removes and destroys them. register ignores a
 * node whose level is already taken, so levels act as unique keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SpriteRegistry {
    /**
     * Registration order is update order; nodes registered during updateAll wait until the next
     * call, since the count is taken first.
     */
    public static Vector sprites = new Vector();
    public static Vector pendingSprites = new Vector();
    public static Hashtable spritesById = new Hashtable();

    public static final SceneNode getById(int id) {
        return (SceneNode) spritesById.get(new Integer(id));
    }

    public static final void addPending(SceneNode sprite) {
        if (sprite == null) {
            return;
        }
        // The node is not registered here; it only waits to be removed once finished.
        pendingSprites.addElement(sprite);
    }

    public static final void removeSprite(SceneNode sprite) {
        if (sprite == null) {
            return;
        }
        if (sprite.parent != null) {
            sprite.parent.removeChild(sprite);
        }
        // The sprite is detached from its parent and its children before it is unregistered, and
        // then destroy is called on it.
        sprite.removeAllChildren();
        sprites.removeElement(sprite);
        // The id map is keyed by level, the same key register uses.
        spritesById.remove(new Integer(sprite.level));
        // Removing a node with a payload marks the current map view for redraw.
        if (sprite.getPayload() != null && MapView.current != null) {
            MapView.current.dirty = true;
        }
        sprite.destroy();
    }

    public static final void flushPending() {
        int rc = pendingSprites.size();
        if (rc == 0) {
            return;
        }
        // Finished nodes are collected first and removed after the scan, and the survivors become
        // the new pending list, so removeSprite never changes a list being iterated.
        Vector remove = new Vector();
        Vector pending = new Vector();
        SceneNode item = null;
        for (int i = 0; i < rc; i++) {
            item = (SceneNode) pendingSprites.elementAt(i);
            if (item.isFinished()) {
                remove.addElement(item);
            } else {
                pending.addElement(item);
            }
        }
        rc = remove.size();
        for (int i = 0; i < rc; i++) {
            removeSprite((SceneNode) remove.elementAt(i));
        }
        pendingSprites = pending;
    }

    public static final void clearAll() {
        // Pending nodes are kept, and nothing is detached or destroyed here.
        spritesById.clear();
        sprites.removeAllElements();
    }

    public static final void register(SceneNode sprite) {
        if (spritesById.containsKey(new Integer(sprite.level))) {
            return;
        }
        sprites.addElement(sprite);
        spritesById.put(new Integer(sprite.level), sprite);
    } // end register

    public static final void updateAll() {
        flushPending();
        int rc = sprites.size();
        SceneNode sprite = null;
        for (int i = 0; i < rc; i++) {
            sprite = (SceneNode) sprites.elementAt(i);
            sprite.update();
        }
    } // end updateAll
} // end SpriteRegistry
