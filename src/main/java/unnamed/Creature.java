/*
 * Base scene node for creatures built from named part sprites: "body", "shadow", "trans" and
 * "ride". The first construction loads the shared "game_sprite" page, whose engine becomes every
 * creature's event bus. transform and ride bind extra parts from .ctn files, and riding raises
 * body and trans by a tile. showMessage assigns each named part its z-order and re-sorts. Static
 * helpers scan SpriteRegistry.sprites to list type-1 nodes, hit-test screen points and prune the
 * registry.
 */
package unnamed;

import java.util.Vector;

public abstract class Creature extends SceneNode {

    public CellState skeleton;
    public boolean riding = false;
    public int rideType;
    public int hitFlags;
    public ButtonSprite mount;
    public byte moveDir;
    public static Screen sharedSprite;
    public boolean transformed = false;
    public int transformId;
    private static int[] boundsBuffer = new int[4];

    public Creature(int id, int variant) {
        super(id, variant);
        // Loaded once and then shared by every creature.
        if (sharedSprite == null) {
            int pageId;
            sharedSprite = PageManager.getById(pageId = PageManager.load("game_sprite", (byte)0));
        }

        this.eventBus = sharedSprite.engine;
        this.sendCommand(10005, new int[]{id, variant, variant});
    }

    public final void setDrawable(boolean drawable) {
        super.setDrawable(drawable);
        if (this.mount != null) {
            this.mount.setDrawable(drawable);
        }

    }

    public final void setMount(ButtonSprite vehicle) {
        // Replacing a different mount removes the old one from the children and the registry.
        // Passing the current mount again keeps it.
        if (this.mount != null && this.mount != vehicle) {
            this.removeChild(this.mount);
            SpriteRegistry.removeSprite(this.mount);
        }

        this.mount = vehicle;
    }

    public final boolean addChild(SceneNode child) {
        boolean added = super.addChild(child);
        // Calls the superclass relayout directly, bypassing this class's pause and talking check.
        super.relayout();
        return added;
    }

    public final void relayout() {
        // Layout updates only while not paused and talking.
        if (!GameWorld.isPaused && this.talking) {
            super.relayout();
        }

    }

    public final void transform(int id, boolean alternate) {
        if (alternate) {
            // With alternate set, 10000 is added, so id 5 binds "10005.ctn" as the trans part.
            this.transformId = id + 10000;
        } else {
            this.transformId = id;
        }

        this.bind("trans", String.valueOf(this.transformId) + ".ctn");
        this.transformed = true;
    }

    /**
     * Removes the transform part and shows the body again.
     */
    public final void endTransform() {
        this.removeChild("trans");
        this.showChild("body");
        this.transformed = false;
    }

    public final void ride(int type) {
        this.bind("ride", String.valueOf(type) + ".ctn");
        this.rideType = type;
        this.riding = true;
        Sprite body;
        if ((body = this.getChild("body")) != null) {
            // Riding raises the body and trans parts by one tile so they sit on the ride part.
            body.setOffset(0, -GameConfig.defaultTileSize);
        }

        Sprite trans;
        if ((trans = this.getChild("trans")) != null) {
            trans.setOffset(0, -GameConfig.defaultTileSize);
        }

    }

    public void dismount() {
        this.removeChild("ride");
        this.riding = false;
        Sprite body;
        if ((body = this.getChild("body")) != null) {
            body.setOffset(0, 0);
        }

        Sprite trans;
        if ((trans = this.getChild("trans")) != null) {
            trans.setOffset(0, 0);
        }

    }

    public static final Vector getRideables() {
        Vector result = new Vector();

        for(int i = 0; i < SpriteRegistry.sprites.size(); ++i) {
            SceneNode node;
            if ((node = (SceneNode)SpriteRegistry.sprites.elementAt(i)).type == 1) {
                result.addElement(node);
            }
        }

        return result;
    }

    public final void setMode(int mode) {
        // Modes 0 and 3 are ignored entirely. Mode 1 mirrors every part, and any other mode
        // unmirrors them.
        if (mode != 3 && mode != 0) {
            this.mode = (byte)mode;
            boolean mirrored = mode == 1;
            int count = this.childList.size();

            for(int i = 0; i < count; ++i) {
                Sprite part;
                (part = (Sprite)this.childList.elementAt(i)).mirrored = mirrored;
            }

        }
    }

    public void showMessage(String string) {
        // z-order: shadow 0, ride 1, body and trans 2. When trans is shown, body is shown too, and
        // trans is raised while riding.
        if ("trans".equals(string)) {
            this.showChild("body");
            Sprite trans = this.getChild("trans");
            if (this.riding) {
                trans.setOffset(0, -GameConfig.defaultTileSize);
            }

            trans.zIndex = 2;
        }

        if ("shadow".equals(string)) {
            this.getChild("shadow").zIndex = 0;
        }

        if ("body".equals(string)) {
            this.getChild("body").zIndex = 2;
        }

        if ("ride".equals(string)) {
            Sprite ride;
            (ride = this.getChild("ride")).setOffset(0, -GameConfig.defaultTileSize);
            ride.zIndex = 1;
        }

        // Re-sorting applies the new zIndex values before the superclass handles the message.
        this.sortChildren();
        super.showMessage(string);
    }

    public final void switchModel(boolean original) {
        // Only when transformed: true shows trans and hides shadow and body, while false shows
        // body and hides trans.
        if (this.transformed) {
            if (original) {
                this.showChild("trans");
                this.hideChild("shadow");
                this.hideChild("body");
            } else {
                this.showChild("body");
                this.hideChild("trans");
            }

        }
    }

    public final Sprite getCurrentPart() {
        return this.transformed ? (Sprite)this.children.get("trans") : (Sprite)this.children.get("body");
    }

    public static final Creature findAt(int x, int y) {
        int count = SpriteRegistry.sprites.size();
        // Screen coordinates are shifted by the camera into map coordinates.
        x += MapView.cameraX;
        y += MapView.cameraY;

        for(int i = 0; i < count; ++i) {
            Creature creature;
            // Skips the player, the player's mount, active creatures and any the player's target
            // selector rejects. The first match in registry order is returned.
            if ((creature = (Creature)SpriteRegistry.sprites.elementAt(i)) != ActorSprite.instance && creature != ActorSprite.instance.mount && !creature.active && ActorSprite.instance.targetSelector.isInteractable(creature) != null) {
                int[] box = creature.getBounds(boundsBuffer);
                if (creature.type == 7) {
                    // Type 7 gets a 10-pixel margin on each side. A 20×30 box at (100, 50) is
                    // tested as 40×50 at (90, 40).
                    if (MathUtil.containsPoint(box[0] - 10, box[1] - 10, box[2] + 20, box[3] + 20, x, y)) {
                        return creature;
                    }
                } else if (MathUtil.containsPoint(box[0], box[1], box[2], box[3], x, y)) {
                    return creature;
                }
            }
        }

        return null;
    }

    public final void setPose(int state) {
        // Pose 0 maps to state 2 and pose 1 to state 5. Other values leave state unchanged.
        if (state == 0) {
            this.state = 2;
        } else if (state == 1) {
            this.state = 5;
        }

    }

    public static final void removeDead() {
        // Kept: type 0, visible type 1 (made drawable), and type-33 nodes owned by the player or
        // by a visible Npc. Everything else is collected first and removed after the scan, so
        // removal does not shift the indices being scanned.
        Vector toRemove = new Vector();

        for(int i = 0; i < SpriteRegistry.sprites.size(); ++i) {
            SceneNode node;
            byte type = (node = (SceneNode)SpriteRegistry.sprites.elementAt(i)).type;
            boolean remove = true;
            if (type == 1) {
                if (node.visible) {
                    node.setDrawable(true);
                    remove = false;
                }
            } else if (type != 0) {
                Creature owner;
                if (type == 33) {
                    if ((owner = (Creature)((ButtonSprite)node).parent) == ActorSprite.instance) {
                        remove = false;
                    } else if (owner instanceof Npc && owner.visible) {
                        remove = false;
                    }
                }
            } else {
                remove = false;
            }

            if (remove) {
                toRemove.addElement(node);
            }
        }

        for(int i = 0; i < toRemove.size(); ++i) {
            SpriteRegistry.removeSprite((SceneNode)toRemove.elementAt(i));
        }

        if (ActorSprite.instance != null) {
            // The player's target is released after pruning.
            ActorSprite.instance.releaseTarget();
        }

    }

    public final void putProperty(String key, String value) {
        // A key equal to GameConfig.versionLabel is ignored. Otherwise the alias is stored and its
        // asset requested.
        if (GameConfig.versionLabel != null && GameConfig.versionLabel.equals(key)) {
            return;
        }
        this.aliases.put(key, value);
        AssetCache.request(this, value, false);
    }
}
