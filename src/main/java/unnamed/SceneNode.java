/*
 * Abstract map entity carrying a label, per-node sprites, a group of followers and a link to an
 * EventBus used to report to scripts. Followers are one level deep: addChild makes this node their
 * parent, and relayout sends followers on the same map toward slots around it through each
 * follower's controller. Sprites keyed by Integer id are advanced by update, anchored to the
 * node's bounds by paintChildren and checked by isFinished. Reports go through sendCommand as an
 * int array of pushed node, command code and pushed payload, and are dropped while eventBus is
 * null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class SceneNode extends Entity implements EventHandler, Boundable, IndexMapper {
    /**
     * Cast from the constructor's int, so values outside byte range wrap.
     */
    public byte type;
    public int level;
    public String label;
    /**
     * Text after the first '|' of the label, split on '|'; null when there is none.
     */
    public String[] labelParts;
    public boolean active;
    public ObjectMap properties = new ObjectTable2();
    public EventBus eventBus;
    public int priority;
    public boolean selectable;
    public boolean enabled = true;
    public boolean focused;
    public boolean dirty;
    public int originX;
    public int originY;
    public int spacing;
    public int offsetX;
    public int offsetY;
    public int locked;
    public Hashtable bindings = new Hashtable();
    public Vector listeners = new Vector();
    public boolean paused;
    public int[] spriteIndex;
    public int frame;
    public int lastFrame;
    public int frameCount;
    public int[] clipBounds = null;
    /**
     * The node this one follows; set by addChild and cleared by removeChild and removeAllChildren.
     */
    public SceneNode parent;
    public Vector followers = new Vector();
    public Hashtable sprites = new Hashtable();
    public boolean drawable;
    /**
     * While true, relayout issues no moves; it is cleared when a follower stands on its parent's
     * spot.
     */
    private boolean layoutDirty;
    public Navigator animator;
    private int[] extraData;
    public short tileWidth;
    public short tileHeight;
    /** The map the node is on, its draw layer (2 ground, 5 flying), and whether a part is bound yet. */
    public int mapId;
    public int state = 2;
    public boolean talking;
    /** Flags and a value that scripts keep on the node. */
    public boolean selectableFlag, locked2, locked2b;
    public int chunkIndex;
    /**
     * One static buffer for every node, filled by getScratchBounds and read by computeX and
     * computeY; the next call on any node overwrites it.
     */
    private static int[] scratchBounds = new int[4];
    /**
     * Shared default for labelLayout; every node built by the constructor points at this same
     * array until setLayoutValues replaces it.
     */
    public static final int[] defaultLayout = new int[] { 2, 0, 0, 0, 0, 0 };

    /**
     * GameMidlet.instance must exist, since the controller comes from it and is bound to this
     * node.
     */
    public SceneNode(int typeId, int depth) {
        type = (byte) typeId;
        level = depth;
        label = "\u672a\u77e5";
        setSpeed(54);
        setDirection(0);
        setMode(0);
        playing = true;
        setBlocking(false);
        animator = new Navigator(this);
        controller = GameMidlet.instance.createController();
        controller.target = this;
        labelLayout = defaultLayout;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }

    /**
     * E.g. "Guard|a|b" gives label "Guard" and labelParts from splitting "a|b"; without '|'
     * labelParts becomes null. labelText must not be null.
     */
    public final void setLabel(String labelText) {
        int sepIndex;
        label = labelText;
        if ((sepIndex = label.indexOf('|')) >= 0) {
            label = labelText.substring(0, sepIndex);
            labelParts = TextUtils.split(labelText.substring(sepIndex + 1), '|');
        } else {
            labelParts = null;
        }
    }

    public void setSelectable(boolean canSelect) {
        selectable = canSelect;
    }

    /**
     * Refuses null, this node's own parent, a node already following, or any node once followers
     * hold BOUNDS.length/2 entries, one pair of table values per slot. A node following another
     * leader leaves it first, and relayout runs at once.
     */
    public boolean addChild(SceneNode entity) {
        if (entity == null || followers.size() >= (DirectionTables.BOUNDS.length >> 1) || entity == parent || followers.contains(entity)) {
            return false;
        }
        if (entity.parent != null) {
            entity.parent.removeChild(entity);
        }
        followers.addElement(entity);
        entity.parent = this;
        relayout();
        return true;
    }

    public final void removeChild(SceneNode entity) {
        entity.parent = null;
        followers.removeElement(entity);
    }

    public final void removeAllChildren() {
        int count = followers.size();
        for (int i = 0; i < count; i++) {
            ((SceneNode) followers.elementAt(i)).parent = null;
        }
        followers.removeAllElements();
    }

    // Moves the followers on this node's map into their slots around it, according to its direction.
    public void relayout() {
        int count;
        int gapX = 20;
        int gapY = 20;
        if ((count = followers.size()) <= 0) {
            return;
        }
        // With exactly two followers the gap across the facing axis is halved to 10; directions 0
        // and 3 shrink gapX, all others gapY.
        if (direction != 0 && direction != 3) {
            if (count == 2) {
                gapY = 10;
            }
        } else if (count == 2) {
            gapX = 10;
        }
        // Base corner is offset from this node along diagY for the current direction, scaled by
        // the gap; followers are then placed from gridCoords by their index.
        int left = posX + (gapX * DirectionTables.DIAG_Y[(direction << 1) + 0]);
        int top = posY + (gapY * DirectionTables.DIAG_Y[(direction << 1) + 1]);
        int j = 0;
        while (j < count) {
            SceneNode entity;
            // Followers on another map are skipped but keep their slot index.
            if ((entity = (SceneNode) followers.elementAt(j)).mapId == mapId) {
                // A child standing exactly on its parent stops the whole pass and clears
                // layoutDirty, leaving later followers unmoved this call.
                if (entity.posX == entity.parent.posX && entity.posY == entity.parent.posY) {
                    layoutDirty = false;
                    return;
                }
                // Slot j's pair from BOUNDS, its two values swapped for directions 0 and 3, is
                // scaled by the direction's DIAG_X pair and added to the base corner.
                int targetX = left + (DirectionTables.BOUNDS[(j << 1) + ((direction == 0 || direction == 3) ? 0 : 1)] * DirectionTables.DIAG_X[(direction << 1) + 0]);
                int targetY = top + (DirectionTables.BOUNDS[(j << 1) + ((direction == 0 || direction == 3) ? 1 : 0)] * DirectionTables.DIAG_X[(direction << 1) + 1]);
                // A move is issued only when the follower is off its slot, a current map view with
                // a map exists and layoutDirty is false.
                if ((entity.posX != targetX || entity.posY != targetY) && MapView.current != null && MapView.current.map != null && !layoutDirty) {
                    entity.controller.moveTo(targetX, targetY, entity.speed);
                }
            }
            j++;
        }
        return;
    }

    /**
     * When the hero is on this node's map the arguments go to the controller's moveTo; otherwise
     * the node is parked at x -1000, keeping y.
     */
    public final void enqueueDraw(int x, int y, boolean highlighted, int offsetX, int offsetY, int z, int domain) {
        if (GameMidlet.instance.getHero().mapId == mapId) {
            controller.moveTo(x, y, highlighted, offsetX, offsetY, z, true, domain);
        } else {
            setPosition(-1000, y);
        }
    }

    /**
     * A new array replaces labelLayout, so the shared defaultLayout is never written.
     */
    public final void setLayoutValues(int pad0, int pad1, int pad2, int pad3, int pad4, int pad5) {
        int[] layout;
        (layout = new int[6])[0] = pad0;
        layout[1] = pad1;
        layout[2] = pad2;
        layout[3] = pad3;
        layout[4] = pad4;
        layout[5] = pad5;
        labelLayout = layout;
    }

    public final void destroy() {
        super.clear();
        // The command is sent after clear; with no bus it is dropped.
        sendCommand(10180, null);
    }

    /**
     * Synchronizing on the bus keeps the two pushes and the call together against other code
     * locked on the same bus.
     */
    public final synchronized void sendCommand(int command, Object snapshot) {
        int[] payload;
        if (eventBus == null) {
            return;
        }
        synchronized (eventBus) {
            (payload = new int[3])[0] = EventBus.push(this);
            payload[1] = command;
            payload[2] = EventBus.push(snapshot);
            eventBus.call("GameCommand", payload);
        }
    }

    /**
     * Returns false when direction already equals state, animating already equals forceA and
     * forceB is false; otherwise direction and mode both become state. E.g. with direction 2 and
     * animating false, changeState(2,false,false) gives false while changeState(2,false,true)
     * resends 10040.
     */
    public boolean changeState(int state, boolean forceA, boolean forceB) {
        if (direction == state && !forceB && animating == forceA) {
            return false;
        }
        setDirection(state);
        setMode(state);
        animating = forceA;
        sendCommand(10040, null);
        return true;
    }

    public final ObjectMap getProperties() {
        return properties;
    }

    public final int[] getRect() {
        return extraData;
    }

    public final void setRect(int[] rect) {
        extraData = rect;
    }

    /**
     * Marks the node as talking and sends the message name as the payload.
     */
    public void showMessage(String messageName) {
        talking = true;
        sendCommand(10020, messageName);
    }

    /**
     * True only when the node is not busy and no sprite still has a pending event, which includes
     * having no sprites.
     */
    public final boolean isFinished() {
        if (!isBusy() && sprites.size() == 0) {
            return true;
        }
        if (!isBusy()) {
            Enumeration spriteEnum = sprites.elements();
            while (spriteEnum.hasMoreElements()) {
                Sprite sprite;
                if ((sprite = (Sprite) spriteEnum.nextElement()).hasPendingEvent()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sprites advance on every call; a paused node runs its animator queue instead of its path.
     */
    public void update() {
        Enumeration spriteEnum = sprites.elements();
        while (spriteEnum.hasMoreElements()) {
            Sprite sprite;
            (sprite = (Sprite) spriteEnum.nextElement()).advance();
        }
        if (paused) {
            animator.advanceQueue();
            return;
        }
        if (animator.moving) {
            animator.updatePath();
        }
    }

    public final int[] getScratchBounds() {
        return fillBounds(scratchBounds);
    }

    /**
     * Sprite.speed picks how each sprite is shown. With flagA only speed 2 sprites are drawn here;
     * otherwise speed 0 and 3 go to the HUD with false and true, speed 1 is drawn, and other
     * values are skipped. Positions are anchors minus (x, y).
     */
    public final void paintChildren(Graphics paint, int x, int y, boolean flagA) {
        int anchorX;
        int anchorY;
        if (sprites.isEmpty()) {
            return;
        }
        getScratchBounds();
        Enumeration spriteEnum = sprites.elements();
        while (spriteEnum.hasMoreElements()) {
            Sprite sprite = (Sprite) spriteEnum.nextElement();
            anchorX = computeX(sprite.opacity, scratchBounds);
            anchorY = computeY(sprite.opacity, scratchBounds);
            if (flagA) {
                if (sprite.speed == 2) {
                    sprite.draw(paint, anchorX - x, anchorY - y);
                }
            } else switch (sprite.speed) {
            case 0:
                MapView.hud.addImage(sprite, anchorX - x, anchorY - y, false);
                break;
            case 1:
                sprite.draw(paint, anchorX - x, anchorY - y);
                break;
            case 3:
                MapView.hud.addImage(sprite, anchorX - x, anchorY - y, true);
            }
        }
    }

    // Horizontal anchor of a sprite, chosen by its anchor bits from the node's bounds.
    private int computeX(int opacity, int[] observer) {
        int aOff;
        // Bounds are {x, y, width, height}: bit 8 picks the right edge, 16 the center, 64 the
        // node's posX, else the left edge; e.g. bounds {10,20,30,40} with bit 16 give 25.
        if ((opacity & 8) != 0) {
            aOff = observer[0] + observer[2];
        } else if ((opacity & 16) != 0) {
            aOff = observer[0] + (observer[2] >> 1);
        } else {
            aOff = (opacity & 64) != 0 ? posX : observer[0];
        }
        return aOff;
    }

    // Vertical anchor of a sprite, chosen by its anchor bits from the node's bounds.
    private int computeY(int opacity, int[] observer) {
        int bOff;
        // Checked in order: 2 bottom, 32 middle, 128 posY, 256 labelsHeight above the top, 512
        // posY+10, 1024 13 above the bottom, else top. Sprite's default 192 has bits 64 and 128,
        // so it anchors at (posX, posY).
        if ((opacity & 2) != 0) {
            bOff = observer[1] + observer[3];
        } else if ((opacity & 32) != 0) {
            bOff = observer[1] + (observer[3] >> 1);
        } else {
            if ((opacity & 128) != 0) {
                bOff = posY;
            } else if ((opacity & 256) != 0) {
                bOff = observer[1] - labelsHeight;
            } else if ((opacity & 512) != 0) {
                bOff = posY + 10;
            } else {
                bOff = (opacity & 1024) != 0 ? observer[1] + observer[3] - 13 : observer[1];
            }
        }
        return bOff;
    }

    public final void sendEvent(int eventType, int childId, Object extra) {
        // Sprite.notifyOrSend calls this for sprites without an owner screen; the three values
        // travel as one int array with command 10050.
        sendCommand(10050, new int[] { eventType, childId, EventBus.push(extra) });
    }

    /**
     * Fields filled: x goes to the Transition constructor, color to sprite.x, velocity to color,
     * layer to width and anchor to fontId; kind 0 uses anim as imageId, other kinds use file as
     * text.
     */
    public final void addSpriteWithData(byte kind, String file, int anim, int x, int startY, int velocity, int duration, int color, int anchor, int layer, Object extra, ScriptBridge ctx, byte[] data, int style, int delay) {
        Transition sprite;
        (sprite = new Transition(this, null, x)).type = kind;
        sprite.width = layer;
        sprite.target = extra;
        sprite.listener = ctx;
        if (sprite.type == 0) {
            sprite.imageId = anim;
        } else {
            sprite.text = file;
        }
        sprite.y = startY;
        sprite.color = velocity;
        sprite.lifetime = duration;
        sprite.x = color;
        sprite.fontId = anchor;
        sprite.frames = data;
        sprite.eventId = style;
        sprite.delay = delay;
        queueEffect(sprite);
    }

    public final void addSprite(byte kind, String file, int anim, int startY, int velocity, int duration, int color, int anchor) {
        addSpriteWithData(kind, file, anim, 0, startY, velocity, duration, color, anchor, 0, null, null, null, 0, 0);
    }

    /**
     * lifetime is fadeIn + hold + fadeOut, e.g. 5 + 20 + 5 = 30; the effect loops, startX goes to
     * scale, fadeStep to color and flags to priority.
     */
    public final void addSpriteAnim(byte kind, String file, int anim, int startY, int startX, int fadeIn, int fadeStep, int fadeOut, int hold, int flags, int color, int anchor, int layer) {
        Transition sprite;
        (sprite = new Transition(this, null, 0)).type = kind;
        if (sprite.type == 0) {
            sprite.imageId = anim;
        } else {
            sprite.text = file;
        }
        sprite.scale = startX;
        sprite.y = startY;
        sprite.speed = fadeIn;
        sprite.color = fadeStep;
        sprite.alpha = fadeOut;
        sprite.priority = flags;
        sprite.x = color;
        sprite.loop = true;
        sprite.lifetime = fadeIn + hold + fadeOut;
        sprite.fontId = anchor;
        sprite.width = layer;
        queueEffect(sprite);
    }

    public abstract void paint(Graphics paint, int i, int j);

    public void paintOverlay(Graphics g, int i, int j, boolean flag) {
    }

    /**
     * Only the first sprite with this name is removed, and the method returns at once rather than
     * continue the enumeration after the table changed.
     */
    public final void removeSprite(String name) {
        Enumeration spriteEnum = sprites.elements();
        while (spriteEnum.hasMoreElements()) {
            Sprite sprite;
            if ((sprite = (Sprite) spriteEnum.nextElement()).name.equals(name)) {
                sprites.remove(new Integer(sprite.id));
                return;
            }
        }
    }

    public final void clearSprites() {
        sprites.clear();
    }

    public final void reselect() {
        // forceB true makes changeState resend 10040 even when nothing changed.
        changeState(direction, animating, true);
    }

    public final boolean isTerminal() {
        if (state == 5) {
            return true;
        }
        return false;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding a drawable node removes it from SpriteRegistry; showing it again does not add it
        // back here.
        if (!this.visible && drawable) {
            SpriteRegistry.removeSprite(this);
        }
    }

    /** The draw list sorts by y, then x, on the layer that the state gives. */
    public final int getState() {
        return state;
    }

    public final int[] fillBounds(int[] box) {
        return getBounds(box);
    }

    public final byte[] getPayload() {
        return null;
    }
}
