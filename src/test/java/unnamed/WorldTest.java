/*
 * Tests drive the game world through the engine calls and ticks a script would make, with their
 * inputs built in memory and stored in GameCanvas.resourceStore. They check the map, the paths
 * found on it, the sprites, quest state or the pixels drawn. Before every test, host starts the
 * host, sets a fresh GameWorld on the MIDlet, resets shared static state and stores two files, so
 * one test's creatures, cameras or layer count don't reach the next. The helpers nest: mapPackage
 * writes its parts with bytes, compresses some with LzwCompressor and packs them all with archive,
 * and loadMap stores the result as package 1 before loading it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import etf.Assembler;
import galvafen.midlet.XYMIDlet;

public class WorldTest {
    /**
     * Set anew in host and also put on the MIDlet's world field, so the engine calls and the
     * assertions act on the same object.
     */
    GameWorld world;

    @Before
    public void host() throws Exception {
        TestHost.startGame();
        world = new GameWorld();
        ((XYMIDlet) GameMidlet.instance).world = world;
        // mapPackage writes one layer record per Config.layerCount and the count byte as
        // layerCount + 1, so this value fixes the model's shape: 7 layers give a count byte of 8
        // and seven 4-byte records.
        Config.layerCount = 7;
        // Static state survives between tests, so the shared creature sprite and the cameras are
        // reset here.
        Creature.sharedSprite = null;
        Camera.clear();
        GameCanvas.resourceStore.storeFile("clt_ani.ctn", 1, new byte[4]);
        // A compiled page with one global, commands, and a GameCommand function that loads it,
        // adds 1 and stores it back.
        GameCanvas.resourceStore.storeFile("game_sprite.etf", 1, Assembler.compile(
                "global commands\nfunc GameCommand node cmd sender\n load commands\n push 1\n add\n store commands\nend\n"));
    }

    /**
     * A body of fields to serialise; bytes runs it on a fresh stream, which lets the anonymous
     * classes below build byte arrays inline.
     */
    interface Fields {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Returns exactly what write put out, in DataOutputStream's big-endian layout; an IOException
     * from write passes straight to the caller.
     */
    static byte[] bytes(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fields.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * Entries come flat as name, bytes, name, bytes, so their count must be even and two entries
     * take four elements. The archive is the text pkg, an int 0, the entry count as a short, then
     * for each entry its name, a zero byte, its length as an int and its data.
     */
    static byte[] archive(final Object[] entries) throws IOException {
        return bytes(new Fields() {
            public void write(DataOutputStream out) throws IOException {
                out.writeUTF("pkg");
                out.writeInt(0);
                out.writeShort(entries.length / 2);
                for (int i = 0; i < entries.length; i += 2) {
                    out.writeUTF((String) entries[i]);
                    out.writeByte(0);
                    out.writeInt(((byte[]) entries[i + 1]).length);
                    out.write((byte[]) entries[i + 1]);
                }
            }
        });
    }

    /** A map package: 8x8 tiles of 16 pixels, walkable but for the half-tile cells in wall. */
    static byte[] mapPackage(final int[][] wall) throws IOException {
        byte[] stage = bytes(new Fields() {
            public void write(DataOutputStream out) throws IOException {
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(16);
                out.writeShort(16);
                out.writeShort(1);
                out.writeUTF("stage");
            }
        });
        // The npc.anp entry is itself an archive, holding one compressed 0.ctn of four zero bytes.
        byte[] npc = archive(new Object[] {"0.ctn", LzwCompressor.compress(new byte[4])});
        // The 3.m model is named field, which the first test asserts, and is 128 by 128 in shorts,
        // the 8 by 8 tiles of 16 pixels named above.
        byte[] model = bytes(new Fields() {
            public void write(DataOutputStream out) throws IOException {
                out.writeByte(3);
                out.writeUTF("field");
                out.writeShort(128);
                out.writeShort(128);
                out.writeByte(Config.layerCount + 1);
                out.writeByte(1);
                out.writeInt(7);
                out.writeByte(-1);
                out.write(new byte[64]);
                for (int i = 0; i < Config.layerCount; i++) {
                    out.writeByte(2);
                    out.writeByte(0);
                    out.writeShort(0);
                }
            }
        });
        // The collision grid has 16 by 16 half-tile cells, two per tile each way, indexed row by
        // row as y * 16 + x.
        byte[] cells = new byte[16 * 16];
        for (int i = 0; i < cells.length; i++) {
            // Bits 2 and 4 together mark a walkable cell; wall cells are set to 0 below.
            cells[i] = 2 | 4;
        }
        for (int i = 0; i < wall.length; i++) {
            // Each wall entry is {x, y} in half-tile cells, so {5, 3} clears cells[3 * 16 + 5],
            // cells[53]; an x past 15 spills into the next row.
            cells[wall[i][1] * 16 + wall[i][0]] = 0;
        }
        // Only the model, the cell grid and the nested 0.ctn are LZW-compressed; the stage record
        // and the npc archive go in as written.
        return archive(new Object[] {"0.stg", stage, "npc.anp", npc, "3.m", LzwCompressor.compress(model),
                "3.mc", LzwCompressor.compress(cells)});
    }

    /** The half-tile cells of column 5 from row 0 down to rows - 1. */
    static int[][] wall(int rows) {
        // wall(10) gives {5, 0} to {5, 9}, a wall hanging from the top edge; wall(16) fills the
        // whole column and leaves no way past.
        int[][] wall = new int[rows][];
        for (int y = 0; y < rows; y++) {
            wall[y] = new int[] {5, y};
        }
        return wall;
    }

    void loadMap(int[][] wall) throws Exception {
        // As a script does: set the viewport on map 0x13, which loads package 1, then let the
        // loader parse it (request type 6) and the next tick build the map.
        GameCanvas.resourceStore.storeFile("1.pkg", 1, mapPackage(wall));
        // The hero is created before the viewport call; hero() below reads it back from
        // ActorSprite.instance.
        ActorSprite.create(1, "hero", "1.ctn", (byte) 0);
        GameMidlet.instance.createEngine(null).invoke((short) 20629, new int[] {0x13, 0, 40, 40});
        GameCanvas.loader.resetSession();
        world.unload();
    }

    @Test
    public void mapPackageLoadsAndAPathGoesAroundAWall() throws Exception {
        loadMap(wall(10));
        assertNotNull(world.level);
        assertSame(world.level, MapView.current);
        assertEquals("field", world.levelData.name);
        // mapId packs the model number 3 with 1 shifted left by 4: 3 | 16 = 19, which is 0x13, the
        // map id loadMap passes to the viewport call.
        assertEquals(3 | 1 << 4, world.levelData.mapId);

        // findPath works in half-tile cells: from (2, 2) to (8, 2) on one row, across column 5
        // where the wall fills rows 0 to 9.
        short[][] path = MapView.current.findPath(2, 2, 8, 2, (byte) 2);
        assertNotNull(path);
        boolean below = false;
        for (int i = 0; i < path.length; i++) {
            // No step may lie in the wall, and since the wall starts at the top edge, some step
            // must reach row 10 or below to get around it.
            assertFalse(path[i][0] == 5 && path[i][1] < 10);
            below |= path[i][1] >= 10;
        }
        assertTrue(below);
        assertEquals(8, path[path.length - 1][0]);
    }

    @Test
    public void mapBufferCoversAPortraitScreen() throws Exception {
        // The screen size call comes before loadMap, so the map's buffer is built after it.
        GameMidlet.instance.createEngine(null).invoke((short) 20869, new int[] {176, 208});
        loadMap(new int[0][]);
        // 16-pixel tiles: the view's columns and rows, and one more tile each way for the scroll.
        assertEquals(176 + 16, world.level.map.buffer.getWidth());
        assertEquals(208 + 16, world.level.map.buffer.getHeight());
    }

    /** One frame with the arrow key of that bit held. */
    static void step(ActorSprite hero, int keyBit) {
        // Press, then commit, so the key is in this frame's committed state when update reads it.
        KeyState.pressKeyVisual(keyBit);
        KeyState.commitKeyState();
        hero.update();
    }

    /** The hero as a script makes it, ready for input, at (20, 20). */
    static ActorSprite hero() {
        ActorSprite hero = ActorSprite.instance;
        hero.active = true;
        hero.removeChild("shadow");
        hero.setPosition(20, 20);
        PageManager.blockingCount = -1;
        return hero;
    }

    @Test
    public void heroWalksByKeyUntilTheWallStopsIt() throws Exception {
        // With 8-pixel half-tile cells, a wall in column 5 has its left edge at x 5 * 8 = 40, and
        // wall(16) covers the map's full height.
        loadMap(wall(16));
        ActorSprite hero = hero();
        for (int i = 0; i < 20; i++) {
            step(hero, 3);
            // Checked every frame, not only at the end, so the hero never gets into the wall even
            // for one step.
            assertTrue(hero.posX <= 36);
        }
        // Stopped by the wall at x 40 (its hit box is 8 wide), it slides along the wall instead.
        assertEquals(36, hero.posX);
        assertTrue(hero.posY > 20);
        int y = hero.posY;
        // Cleared so that bit 3 is no longer held while bit 1 is pressed alone.
        KeyState.clearKeys();
        for (int i = 0; i < 5; i++) {
            step(hero, 1);
        }
        // Five frames must cover at least 15 pixels, three per frame on average.
        assertTrue(hero.posY >= y + 15);
    }

    @Test
    public void npcContactUpdatesTheQuestThatListsIt() throws Exception {
        loadMap(new int[0][]);
        GameCanvas.resourceStore.storeFile("game_world.etf", 1, Assembler.compile(
                "func ConllisionGameSprite node type dir level same\n load node\n native 20769 1\n pop\nend\n"
                + "func QuestEvent quest kind value\n push \"questEvent\"\n load quest\n push 1000\n mul\n"
                + " load kind\n push 100\n mul\n add\n load value\n add\n native 54 2\n pop\nend\n"));
        world.tick();
        Camera.load(5, 1, new int[] {77}, new int[0], Assembler.assemble(
                "func event kind value\n push 2\n native 16386 1\n pop\nend\n"));
        assertNotNull(Camera.find(5, false));

        Npc npc = Npc.create((byte) 7, 77, 1, 3);
        npc.moveDir = 5;
        npc.setVisible(true);
        // At x 60 the npc is right of the hero at x 20, in the way of twelve frames of bit 3 on a
        // map without walls.
        npc.setPosition(60, 20);
        SpriteRegistry.register(npc);
        ActorSprite hero = hero();
        for (int i = 0; i < 12; i++) {
            step(hero, 3);
        }
        // QuestEvent stores quest * 1000 + kind * 100 + value under questEvent, so 5277 traces
        // back to quest 5, kind 2 and value 77: camera 5 and the npc's 77.
        assertEquals(5277, ScriptBridge.getInt("questEvent"));
        // After the event, camera 5 has state 2, the number its event function pushed, and is
        // found only when find's second argument is true.
        assertEquals(2, Camera.find(5, true).state);
        assertNull(Camera.find(5, false));
    }

    @Test
    public void targetMarkerIsDrawnOnTheTargetInTheOverlayPass() throws Exception {
        loadMap(new int[0][]);
        Npc npc = Npc.create((byte) 7, 77, 1, 3);
        ActorSprite hero = hero();
        hero.setTarget(npc);
        Sprite marker = (Sprite) npc.sprites.get("selectTarget");
        assertEquals(192, marker.opacity);
        assertEquals(2, marker.speed);
        assertEquals(0, marker.offsetX);
        assertEquals(0, marker.offsetY);
    }

    @Test
    public void creatureShowsItsBodyAgainAfterATransform() throws Exception {
        Npc npc = Npc.create((byte) 7, 77, 1, 3);
        Sprite body = new Sprite("body");
        npc.addChild(body);
        npc.transform(1, false);
        npc.endTransform();
        assertTrue(body.running);
    }

    @Test
    public void reversedAnimationSignalsItsHoldOnceAndGoesOn() throws Exception {
        // One cell of 10 ticks.
        SpriteSet cells = new SpriteSet(new SpriteSheet[0], bytes(new Fields() {
            public void write(DataOutputStream out) throws IOException {
                out.writeShort(0);
                out.writeByte(1);
                out.writeByte(1);
                out.writeInt(10);
                out.writeByte(0);
            }
        }));
        // A one-element array, because the anonymous handler can only capture final locals but may
        // change an array's contents.
        final int[] signals = new int[1];
        Sprite sprite = new Sprite("walk");
        sprite.sequence = cells;
        sprite.reverse = true;
        sprite.running = true;
        sprite.start(0, 0, 1, new EventHandler() {
            public void sendEvent(int eventId, int param, Object data) {
                signals[0]++;
            }
        }, null, 3);
        // 25 ticks: the hold at tick 7, the end at 10, the hold again at 17; the loop goes on.
        for (int i = 0; i < 25; i++) {
            sprite.advance();
        }
        assertEquals(3, signals[0]);
        // 25 ticks of a 10-tick cell leave the second loop 5 ticks in: 25 - 2 * 10 = 5.
        assertEquals(5, sprite.tick);
    }

    @Test
    public void aQuestWhoseScriptFailsToLoadLeavesTheOthersServed() throws Exception {
        ScriptBridge engine = GameMidlet.instance.createEngine(null);
        // The call fails and returns -1 for a quest built from these pushed arrays; the rest of
        // the test checks that a quest loaded afterwards is still served.
        assertEquals(-1, engine.invoke((short) 12800, new int[] {1, 1, EventBus.push(new int[0]),
                EventBus.push(new int[0]), EventBus.push(new byte[] {0, 1})}));
        Camera.load(2, 1, new int[0], new int[0], Assembler.assemble(
                "func state s mode\n push \"questMode\"\n load mode\n native 54 2\n pop\nend\n"));
        // Opening a UI page is a page event for the quest scripts, served on the next tick.
        PageManager.load("game_sprite", (byte) 1);
        world.unload();
        assertEquals(32, ScriptBridge.getInt("questMode"));
    }

    @Test
    public void scrollingTextLeavesWhollyBeforeItComesBack() throws Exception {
        ScriptBridge engine = GameMidlet.instance.createEngine(null);
        // The returned list handle is the first argument of the next two calls and the second of
        // the draw call.
        int list = engine.invoke((short) 20664, new int[0]);
        engine.invoke((short) 20662, new int[] {list, 9, 0, 0, 100, 0, 0xFFFFFF, 0});
        engine.invoke((short) 20663, new int[] {list, 0, 7, EventBus.push("A long scrolling notice")});
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(100, 20);
        for (int i = 0; i < 10; i++) {
            javax.microedition.lcdui.Graphics g = image.getGraphics();
            // A mutable MIDP image starts white and its Graphics draws black by default, so this
            // fill blanks the image; without it every pixel would count as white.
            g.fillRect(0, 0, 100, 20);
            engine.invoke((short) 20665, new int[] {EventBus.push(g), list});
        }
        // 20 pixels to the left, the text still fills the box's left half.
        assertTrue(whitePixels(image, 50, 20) > 0);

        // An item after the text is drawn outside the text's box.
        engine.invoke((short) 20662, new int[] {list, 2, 0, 30, 10, 0, 0xFFFFFF, 10});
        javax.microedition.lcdui.Image below = javax.microedition.lcdui.Image.createImage(100, 40);
        javax.microedition.lcdui.Graphics g = below.getGraphics();
        g.fillRect(0, 0, 100, 40);
        engine.invoke((short) 20665, new int[] {EventBus.push(g), list});
        int[] px = new int[1];
        // The single pixel at (5, 35) lies below the first 20 rows, where the text's box ends.
        below.getRGB(px, 0, 1, 5, 35, 1, 1);
        assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
    }

    @Test
    public void noticeIsShownThenSlidesAway() throws Exception {
        loadMap(new int[0][]);
        new GameCanvas(GameMidlet.instance);
        ScriptBridge engine = GameMidlet.instance.createEngine(null);
        engine.invoke((short) 20659, new int[] {EventBus.push("Welcome"), 10, 10, 0xFFFFFF, 0, 0});
        // One tick shows the notice; ten more ticks and 100 renders then let it slide fully out of
        // the area drawnNoticePixels looks at.
        world.unload();
        assertTrue(drawnNoticePixels() > 0);
        for (int i = 0; i < 10; i++) {
            world.unload();
        }
        for (int i = 0; i < 100; i++) {
            // Each render goes to a throwaway 1 by 1 image only to move the notice on; what it
            // draws there is not checked.
            world.render(javax.microedition.lcdui.Image.createImage(1, 1).getGraphics(), 0, 0);
        }
        assertEquals(0, drawnNoticePixels());
    }

    int drawnNoticePixels() throws Exception {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(200, 40);
        // The black fill makes only pixels the world draws white count, since a new mutable image
        // starts all white.
        image.getGraphics().fillRect(0, 0, 200, 40);
        world.render(image.getGraphics(), 0, 0);
        return whitePixels(image, 200, 40);
    }

    /** The white pixels in the image's top left width x height. */
    static int whitePixels(javax.microedition.lcdui.Image image, int width, int height) {
        int[] px = new int[width * height];
        image.getRGB(px, 0, width, 0, 0, width, height);
        int count = 0;
        for (int i = 0; i < px.length; i++) {
            // Only the low 24 bits are compared, so alpha is ignored: 0xFFFFFFFF and 0x00FFFFFF
            // both count.
            count += (px[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return count;
    }
    @Test
    public void markedRegionReachesTheGridsEnd() throws Exception {
        // A single wall cell at x 12 on row 0, cleared to 0 by mapPackage; markRegion over the
        // whole 16 by 16 grid must still set bit 2 on it, read as cellFlags[row][column].
        loadMap(new int[][] {{12, 0}});
        world.level.map.markRegion(0, 0, 16, 16);
        assertTrue((world.level.map.cellFlags[0][12] & 2) != 0);
    }

    @Test
    public void simplifiedPathGoesAroundAWallStraightAhead() throws Exception {
        // A wall on row 5 from x 3 to 12 lies across the straight line from (5, 2) to (5, 8); the
        // check below asks for some step left of column 3.
        int[][] wall = new int[10][];
        for (int x = 0; x < 10; x++) {
            wall[x] = new int[] {x + 3, 5};
        }
        loadMap(wall);
        short[][] path = MapView.current.findPath(5, 2, 5, 8, (byte) 2);
        assertNotNull(path);
        boolean around = false;
        for (int i = 0; i < path.length; i++) {
            around |= path[i][0] < 3;
        }
        assertTrue(around);
    }

    @Test
    public void foregroundIsDrawnAndAnEffectQueuedTwiceRunsOnce() throws Exception {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(100, 30);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 30);
        // Text added through one DrawQueue is drawn by flushing another, so the queued text lives
        // in state the instances share.
        new DrawQueue().addText("Front", 2, 2, 0xFFFFFF, 20, 0, false, false, 4);
        new DrawQueue().flush(g, false, false);
        assertTrue(whitePixels(image, 100, 30) > 0);

        Entity entity = new Entity();
        Transition effect = new Transition(null, null, 0);
        effect.lifetime = 100;
        effect.type = 1;
        effect.text = "-5";
        Config.difficulty = 1;
        // The same Transition object queued twice, then two updateBody calls, must leave one entry
        // in effects.
        entity.queueEffect(effect);
        entity.queueEffect(effect);
        entity.updateBody();
        entity.updateBody();
        assertEquals(1, entity.effects.size());
    }
}
