/*
 * Base world state: it holds the current level's view and tile data, the script page and a
 * property map. finishLoad removes flagged sprites, optionally resets the asset cache, and loads
 * the model chosen by the low 4 bits of levelIndex. loadLevel then builds the view and reports the
 * map id, after which the loader and raw map are dropped. clipMovement limits a move against four
 * lazily built boundary rectangles and then the map's own clipping, and subclasses supply tick and
 * may override render, shouldRemove, release and unload.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseGameState implements Boundable {

    /**
     * Package bytes; ActorSprite.loadPackageFile writes them here.
     */
    public byte[] data = null;
    public boolean loaded = false;
    /**
     * Built on first use by getCollisionRect and cleared by finishLoad, so the next level's size
     * is used.
     */
    public int[][] collisionRects = null;
    public MapView level;
    public GameMap levelLoader;
    public TileMap2 levelData;

    public int currentLevelId = -1;
    public int levelIndex;
    public int pendingLevel = -1;
    public int scrollX;
    public int scrollY;

    public Screen page;
    public ObjectMap properties = new ObjectTable2();

    // ===== 初始化 =====

    public final void loadLevel(TileMap2 mapData) {
        levelData = mapData;
        level = GameMidlet.instance.createMapView(levelData);
        if (GameMidlet.instance.getHero() != null) {
            GameMidlet.instance.getHero().mapId = levelData.mapId;
        }
        PacketHandler.sendCode(levelData.mapId);
    }

    /**
     * Both this object's monitor and the page's are held while posting, so commands post one at a
     * time. Each command is sent as [this id, cmd, sender id].
     */
    public final synchronized void postCommand(int cmd, Object sender) {
        synchronized (page) {
            int[] args = new int[3];
            args[0] = EventBus.push(this);
            args[1] = cmd;
            args[2] = EventBus.push(sender);
            page.engine.call("GameCommand", args);
        }
    }

    public final ObjectMap getProperties() {
        return properties;
    }

    // ===== 抽象 =====

    public abstract void tick();

    // ===== 渲染 =====

    public void render(Graphics g, int viewX, int viewY) throws Exception {
    }

    // ===== 清理 =====

    public void release() {
        levelLoader = null;
        currentLevelId = -1;
        levelData = null;
        level = null;
        SpriteRegistry.clearAll();
    }

    public void unload() {
        SpriteRegistry.updateAll();
        Camera.resetAll();
    }

    // ===== 碰撞检测 =====

    public final int clipMovement(int x, int y, int w, int h, int toX, int toY, int fromX, int fromY, boolean isPlayer) {
        int maxDist = toY;
        if (MapView.current != null
                && MapView.current.map != null
                && MapView.current.map.map != null) {
            int[] blocker;
            if ((blocker = getCollisionRect(toX)) != null) {
                int topDist = MathUtil.getClearance(blocker[0], blocker[1], blocker[2], blocker[3],
                        x, y, w, h, toX);
                if (topDist <= 0) {
                    maxDist = MathUtil.getClearance(blocker[0], blocker[1], blocker[2], blocker[3],
                            fromX, fromY, w, h, toX);
                }
            } else {
                maxDist = 0;
            }
            if (maxDist > toY) maxDist = toY;
            else if (maxDist < 0) maxDist = 0;

            // Players clip with type 4, everything else with type 2.
            int type = 2;
            if (isPlayer) type = 4;

            return MapView.current.map.clipMovement(x, y, w, h, toX, fromX, fromY, maxDist, (byte) type);
        }
        return maxDist;
    }

    public void finishLoad() {
        try {
            removeFlaggedSprites();
            if (Config.cacheMode == 1) {
                AssetCache.reset();
            }
            // Only the low 4 bits select the model, so index 0x23 loads model 3.
            levelData = levelLoader.loadModel(levelIndex & 0xF);
            loadLevel(levelData);
            levelLoader = null;
            // An exception is only printed, so a failed load can leave the loader and collision
            // data in place.
            levelData.map = null;
            collisionRects = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects first and removes afterwards, so the registry is not changed while it is being
     * iterated.
     */
    public final void removeFlaggedSprites() {
        Vector toRemove = new Vector();
        for (int i = 0; i < SpriteRegistry.sprites.size(); i++) {
            SceneNode sprite = (SceneNode) SpriteRegistry.sprites.elementAt(i);
            if (shouldRemove(sprite)) {
                toRemove.addElement(sprite);
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            SpriteRegistry.removeSprite((SceneNode) toRemove.elementAt(i));
        }
    }

    /**
     * By default every sprite is removed; subclasses override this to keep some.
     */
    public boolean shouldRemove(SceneNode sprite) {
        return true;
    }

    public final int[] getRect() {
        return commandData;
    }

    public final void setRect(int[] value) {
        commandData = value;
    }

    private int[] commandData;

    /**
     * Stores each rectangle as x, y, then the far corner turned into width and height. Index 0
     * covers rows from height-1 down, 1 covers columns from width-1 on, 2 covers x up to 0, and 3
     * covers y up to 0. Each extends far past the map: with height 20, rectangle 0 starts at y 19.
     */
    private int[] getCollisionRect(int axis) {
        int[] result = null;
        if (collisionRects == null) {
            collisionRects = new int[4][];
            collisionRects[0] = new int[] {-536870912, levelData.height - 1, 536870911, 536870911};
            collisionRects[2] = new int[] {-536870912, -536870912, 0, 536870911};
            collisionRects[1] = new int[] {levelData.width - 1, -536870912, 536870911, 536870911};
            collisionRects[3] = new int[] {-536870912, -536870912, 536870911, 0};
            for (int i = 0; i < collisionRects.length; i++) {
                collisionRects[i][2] = collisionRects[i][2] - collisionRects[i][0];
                collisionRects[i][3] = collisionRects[i][3] - collisionRects[i][1];
            }
        }
        switch (axis) {
            case 0: case 1: case 2: case 3:
                result = collisionRects[axis];
                break;
            default:
                break;
        }
        return result;
    }
}
