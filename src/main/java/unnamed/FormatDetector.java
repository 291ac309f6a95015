package unnamed;

import java.util.Hashtable;

/**
 * The resource store. Files that the server pushes are kept in the record-store cache with their
 * version (slot stores plus an index, wiped when the game version changes); writes go through the
 * loader thread, which holds them until the game is idle. A file that the cache doesn't hold is
 * read from the jar. One that neither has is asked of the server, and when it arrives it is
 * handed to whoever waits for it: a page (".etf") to PageManager, the minimap image to
 * ImageScreen, a sprite set (".ctn") to AssetCache, a sheet or a pack to the loader thread, which
 * parses it into AssetCache.
 *
 * Packets: 98 (PacketHandler.sendNamedValue) asks for a file with the phone model, its name and
 * the version held (0 for none); the server answers with 101 (name, version, data) or 610 (a
 * count, then id, layer name, version and data each), which XYMIDlet.onEvent hands to
 * PacketHandler.
 */
public final class FormatDetector {
    private PersistentStore cache = new PersistentStore((byte) 8, 120000, "res", true);
    private Hashtable requested = new Hashtable();
    private boolean remote = true;

    /** Reads the cache's index again. */
    public final void reset() {
        cache.load();
    }

    public final void clear() {
        cache.deleteAll();
        cache.load();
    }

    public final byte[] load(String name) {
        // The loader thread is asked first, then the cache, then the jar. The first that has the
        // file wins.
        byte[] data = GameCanvas.loader.getData(name);
        if (data == null) {
            data = cache.get(name);
        }
        if (data == null) {
            data = ResourceLoader.loadResource(name);
        }
        return data;
    }

    public final void remove(String name) {
        cache.invalidate(name);
    }

    public final void flushStorage(boolean force) {
        cache.save(force);
    }

    /** Whether missing files may be asked of the server. */
    public final void setRemote(boolean remote) {
        this.remote = remote;
    }

    /** Sends a script-built request packet; the result is its request id. */
    public final int send(Bytes packet) {
        return Connection.send(packet);
    }

    /** Asks the server for a file; the version is the one held. The file is awaited until it arrives. */
    public final void request(String name, int version) {
        if (remote) {
            // requested lets storeFile hand the answer on. With remote off nothing is asked, so
            // nothing is delivered for this name.
            requested.put(name, name);
            PacketHandler.sendNamedValue(name, version);
        }
    }

    /** Hands a file held here to its waiter at once, or asks the server for it. */
    public final void requestLoad(String name) {
        byte[] data = load(name);
        if (data != null) {
            deliver(name, data);
        } else {
            // The cache's version of the file goes along with the request.
            request(name, cache.getTimestamp(name));
        }
    }

    /** A file pushed by the server: kept in the cache, and handed on if it was asked for. */
    public final void storeFile(String name, int version, byte[] data) {
        // Every pushed file is cached, whether it was asked for or not.
        GameCanvas.loader.enqueueStore((byte) 110, cache, name, data, version);
        // Hashtable.remove returns null when the name is absent. An unasked file is therefore only
        // stored, and each request is served once.
        if (requested.remove(name) != null) {
            deliver(name, data);
        }
    }

    private void deliver(String name, byte[] data) {
        BaseGameState world = GameMidlet.instance.getWorld();
        if (name.endsWith(".etf")) {
            // Pages are kept without their ending: "town.etf" becomes "town".
            PageManager.putData(name.substring(0, name.length() - 4), data);
        } else if (world != null && world.levelData != null && name.equals(ImageScreen.getImageName())) {
            ImageScreen.dispatchImageData(data);
        } else {
            // Files of type 0 are not handed to anyone.
            switch (AssetTypes.typeOf(name)) {
                case 1:
                    AssetCache.storeBytes(name, data);
                    break;
                case 2:
                case 4:
                    GameCanvas.loader.enqueueLoad((byte) 100, name, data);
                    break;
                case 5:
                    GameCanvas.loader.enqueueLoad((byte) 102, name, data);
                    break;
            }
        }
    }
}
