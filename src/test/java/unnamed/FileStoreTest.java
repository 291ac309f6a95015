/*
 * Covers pushed files and the stores behind them: a type-101 push is stored and opens the page
 * someone was waiting for, the loader thread writes it so it survives a reset, unrequested files
 * are only stored, the jar is the fallback, a replaced entry frees its old size, and a failed load
 * does not stall the loader queue.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import etf.Assembler;
import galvafen.midlet.XYMIDlet;

public class FileStoreTest {
    @Before
    public void host() {
        TestHost.startGame();
    }

    /**
     * Writes a type-101 push of name, version and bytes, then rewraps the flushed data so it reads
     * as an incoming packet.
     */
    static Bytes filePush(String name, int version, byte[] data) throws Exception {
        Bytes push = new Bytes(101);
        push.writeString(name);
        push.writeInt(version);
        push.writeByteArray(data);
        push.flushBuffer();
        return new Bytes(push.data);
    }

    @Test
    public void pushedPageIsStoredSurvivesAReloadAndOpensForItsWaiter() throws Exception {
        // The page's init stores 1 under "later", which getInt reads back to prove the page ran.
        byte[] page = Assembler.compile("func init\n push \"later\"\n push 1\n native 54 2\n pop\nend\n");
        PageManager.load("later", (byte) 1);
        // Loading before the file exists opens nothing; the request below records the waiter
        // instead.
        assertNull(PageManager.findByName("later"));
        GameCanvas.resourceStore.request("later.etf", 0);
        // The loader thread writes the store once the game is idle.
        XYMIDlet midlet = (XYMIDlet) GameMidlet.instance;
        midlet.world = new GameWorld();
        midlet.world.loaded = true;
        GameMidlet.running = true;
        GameCanvas.loader = new ResourceLoader2();
        // A loaded world and running flag let the loader thread take the write while the push is
        // dispatched.
        TaskQueue.dispatch(filePush("later.etf", 3, page));
        PageManager.update();
        assertNotNull(PageManager.findByName("later"));
        assertEquals(1, ScriptBridge.getInt("later"));

        // Polls for up to two seconds until the loader no longer holds the pending data, meaning
        // it has been written.
        for (int i = 0; i < 100 && GameCanvas.loader.getData("later.etf") != null; i++) {
            Thread.sleep(20);
        }
        GameMidlet.running = false;
        // Reset drops what the store holds in memory, so the next load reads the persisted copy.
        GameCanvas.resourceStore.reset();
        assertArrayEquals(page, GameCanvas.resourceStore.load("later.etf"));
        GameCanvas.resourceStore.remove("later.etf");
        assertNull(GameCanvas.resourceStore.load("later.etf"));
    }

    @Test
    public void fileNobodyAskedForIsOnlyStored() throws Exception {
        TaskQueue.dispatch(filePush("stray.etf", 1, new byte[] {1, 2}));
        PageManager.update();
        assertNull(PageManager.findByName("stray"));
        assertArrayEquals(new byte[] {1, 2}, GameCanvas.resourceStore.load("stray.etf"));
    }

    @Test
    public void jarResourceIsTheFallback() {
        assertNotNull(GameCanvas.resourceStore.load("gameInit.etf"));
        assertNull(GameCanvas.resourceStore.load("nowhere.etf"));
    }
    @Test
    public void aReplacedEntryGivesBackItsOldSizeAndAListenedAssetStays() throws Exception {
        PersistentStore store = new PersistentStore((byte) 2, 1000, "counts", true);
        store.put("a", new byte[600], 1);
        store.put("a", new byte[100], 2);
        // Putting "a" again replaces the 600-byte entry, so both the entry size and the slot usage
        // drop to 100.
        assertEquals(100, store.slotEntryBytes[0]);
        assertEquals(100, store.slotUsed[0]);

        // An asset stored with nobody waiting keeps the listener that asks for it later.
        PackReader pack = new PackReader();
        AssetCache.store("kept.pak", pack);
        // Asking after the asset was stored registers this listener; releasing another entity
        // leaves the stored pack in place.
        AssetCache.request(new Entity(), "kept.pak", false);
        AssetCache.releaseRequest(new Entity(), "kept.pak", true);
        assertSame(pack, AssetCache.get("kept.pak", false));
    }
    @Test
    public void failedLoadsEndAndTheQueueGoesOn() throws Exception {
        ((XYMIDlet) GameMidlet.instance).world = new GameWorld();
        GameMidlet.running = true;
        ResourceLoader2 loader = new ResourceLoader2();
        // The queue holds a reset, a failing load of "bad.ctn", then a good load; both ends
        // finishing shows the failure did not block the rest.
        int reset = loader.enqueueLoad((byte) 6, null, null);
        loader.enqueueLoad((byte) 101, "bad.ctn", new byte[] {1});
        int next = loader.enqueueLoad((byte) 0, "gameInit.etf", null);
        for (int i = 0; i < 100 && !loader.isDone(next); i++) {
            Thread.sleep(20);
        }
        GameMidlet.running = false;
        assertTrue(loader.isDone(reset));
        assertTrue(loader.isDone(next));
    }
}
