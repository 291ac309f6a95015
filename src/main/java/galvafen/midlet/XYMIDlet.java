/*
 * Adapts the generic game framework to this game: factory methods supply the map view, minimap,
 * controller and script wrapper, and initialize() exposes config values to scripts. Each frame
 * tick() sends a periodic time packet, runs queued tasks, follows screen-size changes, advances
 * the world and config entries, then updates widgets. render() paints the level, shows queued
 * notices one at a time, then pages and widgets, and renderOverlay() adds debug text. The world
 * field stays null until onStarted() creates it, so world work in tick() and render() is skipped
 * before then.
 */
package galvafen.midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ActorSprite;
import unnamed.BaseGameState;
import unnamed.Bytes;
import unnamed.CachedMapView;
import unnamed.Clock;
import unnamed.Config;
import unnamed.Connection;
import unnamed.Controller;
import unnamed.DefaultFactory;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameMidlet;
import unnamed.GameWorld;
import unnamed.TextRenderer;
import unnamed.ImageScreen;
import unnamed.MiniMap;
import unnamed.ObjectWrapper;
import unnamed.PacketHandler;
import unnamed.PageManager;
import unnamed.SceneNode;
import unnamed.MapView;
import unnamed.ScriptBridge;
import unnamed.SpriteRegistry;
import unnamed.TaskQueue;
import unnamed.TileMap2;
import unnamed.WidgetRegistry;

public class XYMIDlet extends GameMidlet {

    /**
     * Wall-clock milliseconds of the last time packet; starting at 0 lets the first eligible tick
     * send at once.
     */
    public long lastPingTime;

    /**
     * FIFO of pending Notice objects; render() always takes element 0.
     */
    public Vector notices = new Vector();

    /**
     * Notice on screen; read only while noticeStartTime is non-zero.
     */
    public Notice currentNotice;

    /**
     * Zero means no notice is active; otherwise the milliseconds at which currentNotice started.
     */
    public long noticeStartTime;

    /**
     * Created in onStarted(); returned by getWorld().
     */
    public GameWorld world;

    /** A queued on-screen message and how long it stays visible. */
    static final class Notice {
        /**
         * Milliseconds, compared in render() with time elapsed since noticeStartTime.
         */
        public int duration;
        public String text = "";

        Notice(int duration, String text) {
            this.duration = duration;
            this.text = text;
        }
    }

    /**
     * Wraps any object so scripts can reach it through the ScriptBridge interface.
     */
    public final ScriptBridge createEngine(Object obj) {
        return new ObjectWrapper(obj);
    }

    /**
     * Returns the shared static hero sprite rather than a field of this class.
     */
    public final SceneNode getHero() {
        return ActorSprite.instance;
    }

    public final BaseGameState getWorld() {
        return world;
    }

    public final ImageScreen createMiniMap() {
        return new MiniMap();
    }

    public final Controller createController() {
        return new DefaultFactory();
    }

    /**
     * Publishes five config values under fixed keys for scripts to read.
     */
    public final void initialize() {
        ScriptBridge.putObject("varModel", Config.getModel());
        ScriptBridge.putObject("varVersion", Config.getVersion());
        ScriptBridge.putObject("varUIModel", Config.getFallbackModel());
        ScriptBridge.putObject("varJVMCode", Config.getPlatform());
        ScriptBridge.putObject("varChannelCode", Config.getCode());
    }

    /**
     * Order matters: the resource store is reset and the "gameInit" page loaded before the world
     * exists, so getWorld() turns non-null only after both.
     */
    public final void onStarted() {
        GameCanvas.resourceStore.reset();
        PageManager.loadWithExtra("gameInit", null);
        world = new GameWorld();
    }

    public final MapView createMapView(TileMap2 level) {
        return new CachedMapView(level);
    }

    public final void tick() {
        try {
            long now = System.currentTimeMillis();
            // send the current time to the server at most every 15 seconds
            if (ActorSprite.instance != null && Connection.session != null
                    && now > lastPingTime + 15 * 1000L) {
                // Packet type 102 carrying one int, the current Clock time.
                Bytes bytes = new Bytes(102);
                bytes.writeInt(Clock.currentTime());
                Connection.send(bytes);
                lastPingTime = now;
            }
            TaskQueue.runAll();
            // Cached screen size differs from the canvas, e.g. after rotation: refresh the size,
            // flag the map for redraw and rebuild its buffer.
            if (MapView.screenWidth != GameCanvas.instance.getWidth()
                    || MapView.screenHeight != GameCanvas.instance.getHeight()) {
                GameCanvas.instance.updateScreenSize();
                if (MapView.current != null) {
                    MapView.current.map.needsRedraw = true;
                    MapView.current.map.initBuffer();
                }
            }
            // The layer comes from getWorld(), which returns the world field, so this is null
            // until onStarted() has run and every use below checks for null.
            GameWorld layer = (GameWorld) instance.getWorld();
            // Exactly one of the next two blocks runs per tick: unload and refresh while not
            // paused, objectState.refresh() while paused.
            if (layer != null && !GameWorld.isPaused) {
                layer.unload();
                MapView.centerCamera();
            }
            if (layer != null && GameWorld.isPaused) {
                layer.objectState.refresh();
            }
            if (layer != null && layer.level != null) {
                layer.level.updateView(MapView.cameraX, MapView.cameraY);
            }
            // Unlike backupEntries below, the entries are not null-checked, so every slot
            // must be filled.
            if (Config.entries != null) {
                for (int i = 0; i < Config.entries.length; i++)
                    Config.entries[i].advance();
            }
            if (Config.backupEntries != null) {
                for (int i = 0; i < Config.backupEntries.length; i++) {
                    if (Config.backupEntries[i] != null)
                        Config.backupEntries[i].advance();
                }
            }
            WidgetRegistry.updateAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the queue; render() shows the notice once no other notice is active.
     */
    public final void addNotice(final int duration, final String msg) {
        Notice notice = new Notice(duration, msg);
        notices.addElement(notice);
    }

    public final void render(Graphics g) {
        BaseGameState layer = instance.getWorld();
        if (layer != null && layer.level != null) {
            layer.level.paint(g, MapView.cameraX, MapView.cameraY);
        }
        // While a notice is active and pages are idle it expires after its duration, e.g. 3000 ms:
        // at 3001 ms elapsed noticeStartTime becomes 0 and the next frame takes the next queued
        // notice. If pages are busy neither branch runs, yet the clock keeps counting.
        if (noticeStartTime != 0 && PageManager.isIdle(true)) {
            if (System.currentTimeMillis() - noticeStartTime > currentNotice.duration) {
                noticeStartTime = 0;
            } else {
                if (!GameWorld.isPaused && GameConfig.debugEnabled) {
                    // Centred horizontally at y=50, e.g. canvas 240 wide and text 100 wide gives
                    // x=70; drawn only when unpaused and debug is on.
                    TextRenderer.drawShadowText(g, currentNotice.text, (GameCanvas.instance
                            .getWidth() - TextRenderer.defaultFont.stringWidth(currentNotice.text)) / 2, 50, 0xFF0000, 0, 0);
                }
            }
        } else if (noticeStartTime == 0) {
            if (notices.size() > 0) {
                currentNotice = (Notice) notices.elementAt(0);
                notices.removeElementAt(0);
                noticeStartTime = System.currentTimeMillis();
            }
        }
        // Resets the clip to the full screen before pages are painted.
        g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
        PageManager.render(g);
        if (GameWorld.isPaused) {
            // The hero's isTerminal() result is passed to the HUD flush while paused.
            MapView.hud.flush(g, instance.getHero().isTerminal(), false);
        }
        WidgetRegistry.paintAll(g);
    }

    /**
     * Debug overlay, drawn only when the canvas debug flag is set; otherwise the stored error is
     * cleared, so an error kept while debug is off is lost.
     */
    public final void renderOverlay(Graphics g) {
        try {
            if (GameCanvas.debugFlag) {
                g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
                int length;
                // print the last error in lines of 16 characters
                if (GameCanvas.lastError != null) {
                    // Rounds up the line count: a 35-character error gives 2 full lines plus 1,
                    // printed as 0-16, 16-32 and 32-35.
                    length = GameCanvas.lastError.length() / 16;
                    if (GameCanvas.lastError.length() % 16 != 0) {
                        length++;
                    }
                    int start = 0;
                    for (int j = 0; j < length; j++) {
                        int end = start + 16;
                        if (end >= GameCanvas.lastError.length()) {
                            end = GameCanvas.lastError.length();
                        }
                        String str = GameCanvas.lastError.substring(start, end);
                        // Clip fixed at 240x320 for the error lines instead of the screen size.
                        g.setClip(0, 0, 240, 320);
                        TextRenderer.drawShadowText(g, str, 10, TextRenderer.getFontHeight() * j, 0xFFFF00, 0, 20);
                        start = end;
                    }
                }
                g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
                // Stats stack upward from 6 font heights above the bottom to 2: active sprites,
                // registered sprites, render time, update time, then free memory.
                TextRenderer.drawShadowText(g, " Np: " + ObjectWrapper.countActiveSprites(), 10,
                        MapView.screenHeight - TextRenderer.fontHeight * 6, 0xFFFFFF, 0, 20);
                TextRenderer.drawShadowText(g, " N: " + SpriteRegistry.sprites.size(), 10, MapView.screenHeight - TextRenderer.fontHeight * 5,
                        0xFFFFFF, 0, 20);
                TextRenderer.drawShadowText(g, " P: " + GameCanvas.renderDuration, 10, MapView.screenHeight
                        - TextRenderer.fontHeight * 4, 0xFFFFFF, 0, 20);
                TextRenderer.drawShadowText(g, " C: " + GameCanvas.updateDuration, 10, MapView.screenHeight
                        - TextRenderer.fontHeight * 3, 0xFFFFFF, 0, 20);
                // Free heap in kilobytes, truncated.
                long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
                TextRenderer.drawShadowText(g, " M: " + freeKb + "K", 10, MapView.screenHeight - TextRenderer.fontHeight * 2, 0xFFFFFF, 0, 20);
            } else {
                GameCanvas.lastError = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only types 101 (file) and 610 (file list) are handled and marked consumed; any other packet
     * is left unconsumed.
     */
    public final void onEvent(Bytes packet) {
        switch (packet.type) {
            case 101: {
                PacketHandler.receiveFile(packet);
                packet.consumed = true;
                break;
            }
            case 610: {
                PacketHandler.receiveFileList(packet);
                packet.consumed = true;
                break;
            }
        }
    }
}
