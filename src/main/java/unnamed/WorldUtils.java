/*
 * Static helpers that drive SceneNode and Sprite objects. They toggle children and register
 * sprites in a node's map or the global WidgetRegistry. They also find paths through the node's
 * animator while a map is shown, turn nodes to face others, and keep a key set in bindings and a
 * waypoint list in listeners.
 */
package unnamed;

public final class WorldUtils
{

    public static final void setLabel(SceneNode node, String text, boolean append) {
        if (append) {
            node.showChild(text);
        } else {
            node.hideChild(text);
        }
    }

    /**
     * A null or empty key array counts as all available.
     */
    public static final boolean allAvailable(SceneNode node, String[] keys) {
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (!node.hasChild(keys[i])) return false;
        }
        return true;
    }

    /**
     * Returns a new two-element array on each call, so changing it does not move the node.
     */
    public static final int[] getPosition(SceneNode n) {
        return new int[]{
            n.posX, n.posY
        };
    }

    /**
     * Keyed by sprite id, so a second sprite with the same id replaces the first; alpha goes into
     * opacity and score into speed.
     */
    public static final int registerObject(SceneNode node, Sprite obj, int alpha, int score) {
        obj.opacity = alpha;
        obj.speed = score;
        obj.running = true;
        node.sprites.put(new Integer(obj.id), obj);
        return obj.id;
    }

    /**
     * Registers globally rather than on a node; the flags go into playMode, hold and reverse.
     */
    public static final int initObject(Sprite obj, int x, int y, int loop, int hold, boolean syncHold) {
        obj.running = true;
        obj.setOffset(x, y);
        obj.playMode = loop;
        obj.hold = hold;
        obj.reverse = syncHold;
        WidgetRegistry.registry.put(new Integer(obj.id), obj);
        return obj.id;
    }

    public static final int initObjectWith(Sprite obj, int x, int y, int loop, int len, int zIndex, EventHandler listener, Object pattern) {
        obj.running = true;
        obj.setOffset(x, y);
        obj.play(loop, len, zIndex, listener, pattern);
        WidgetRegistry.registry.put(new Integer(obj.id), obj);
        return obj.id;
    }

    public static final void setOffset(SceneNode n, int fill, int foreground, int absolute, int frame, int frameCount, int opacity) {
        n.lastFrame = fill;
        n.frameCount = foreground;
    }

    /**
     * A non-null obj must be a String naming a SpriteSheet known to ScriptBridge; null adds the
     * label with no sheet or offsets.
     */
    public static final void setIcon(SceneNode node, String label, int radius, Object obj, int[] offsets) {
        if (obj == null) {
            node.addLabel(label, radius, null, null);
            return;
        }
        node.addLabel(label, radius, (SpriteSheet) ScriptBridge.getObject((String) obj), offsets);
    }

    /**
     * The animator is reset even when no map is shown, so an earlier path is dropped and false is
     * returned; a negative maxSpeed means the node's own speed, and -1 is passed as the level.
     */
    public static final boolean findPath(SceneNode node, int mode, int x, int y, int maxSpeed, int[] path, boolean minimal) {
        boolean found = false;
        node.animator.reset();
        if (MapView.current != null) {
            if (maxSpeed < 0) {
                maxSpeed = node.speed;
            }
            found = node.animator.findPath(node.posX, node.posY, x, y, mode, maxSpeed, -1, path, minimal);
        }

        return found;
    }

    /**
     * Works like findPath, but aims at origin's position and passes origin's level.
     */
    public static final boolean findPathTo(SceneNode node, int mode, int maxSpeed, SceneNode origin, int[] path, boolean minimal) {
        boolean found = false;
        node.animator.reset();
        if (MapView.current != null) {
            if (maxSpeed < 0) {
                maxSpeed = node.speed;
            }
            found = node.animator.findPath(node.posX, node.posY, origin.posX, origin.posY, mode, maxSpeed, origin.level, path, minimal);
        }

        return found;
    }

    public static final void moveAndRefresh(SceneNode node, int direction) {
        node.setMode(direction);
        node.setDirection(direction);
    }

    /**
     * An unknown target id leaves the node unchanged; a node that is animating keeps its mode and
     * only turns.
     */
    public static final void moveToward(SceneNode node, int target, boolean withFacing) {
        int direction;
        SceneNode n;
        if ((n = SpriteRegistry.getById(target)) != null) {
            direction = MathUtil.getDirection(node.posX, node.posY, n.posX, n.posY);
            if (!node.animating) {
                node.setMode(direction);
            }
            node.setDirection(direction);
            if (withFacing) {
                node.sendCommand(10040, null);
            }
        }
    }

    /**
     * A negative direction re-applies the current one.
     */
    public static final void setDirection(SceneNode node, int direction) {
        if (direction < 0) {
            node.setDirection(node.direction);
        } else {
            node.setDirection(direction);
        }
    }

    /**
     * Records the position only on the first call; later calls keep the first values.
     */
    public static final void initLastPosition(SceneNode node) {
        if (node.clipBounds == null) {
            node.clipBounds = new int[2];
            node.clipBounds[0] = node.posX;
            node.clipBounds[1] = node.posY;
        }
    }

    public static final boolean hasKey(SceneNode node, int key) {
        if (node.bindings.get(new Integer(key)) != null) {
            return true;
        }
        return false;
    }

    public static final void addKey(SceneNode node, int key) {
        Integer i;
        // Bindings work as a set, with each key stored mapped to itself.
        node.bindings.put(i = new Integer(key), i);
    }

    public static final void removeKey(SceneNode node, int key) {
        node.bindings.remove(new Integer(key));
    }

    public static final void clearKeys(SceneNode node) {
        node.bindings.clear();
    }

    /**
     * Only the animator queue is cleared, and new waypoints are appended to listeners. An odd
     * values length drops its last entry; for example, {1,2,3,4,5} adds (1,2) and (3,4).
     */
    public static final void addWaypoints(SceneNode node, boolean appendTarget, int level, int targetX, int targetY, int values[]) {
        node.animator.clearQueue();
        int i;
        // values holds x/y pairs
        for (i = 0; i < values.length >> 1; i++) {
            node.listeners.addElement(new int[]{
                        values[i << 1], values[(i << 1) + 1]
                    });
        }
        if (appendTarget) {
            node.listeners.addElement(new int[]{
                        targetX, targetY
                    });
        }
        node.frame = level;
        node.paused = true;
    }

    public static final void popWaypoint(SceneNode node) {
        // Moves the node to the last waypoint without removing it from listeners.
        if (node.listeners.size() > 0) {
            int[] step;
            step = (int[]) node.listeners.lastElement();
            node.setPosition(step[0], step[1]);
        }
        node.animator.clearQueue();
    }
}
