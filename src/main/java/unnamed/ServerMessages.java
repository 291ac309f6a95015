/*
 * Static helpers that send the player's status packet and call "loadingFinished" on a page's
 * script engine.
 */
package unnamed;

import java.io.IOException;

public final class ServerMessages {
    public static final void sendStatus(int x, int y, int direction, int state) {
        // Layout: time as int, x and y as shorts, direction as a byte, state as a short, 11 bytes
        // in all. Values beyond 16 or 8 bits are truncated.
        Bytes packet = new Bytes(1025);
        try {
            packet.writeInt(Clock.currentTime());
            packet.writeShort((short) x);
            packet.writeShort((short) y);
            packet.writeByte((byte) direction);
            packet.writeShort((short) state);
            Connection.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void notifyLoadingFinished() {
        Screen page;
        if ((page = GameMidlet.instance.getWorld().page) != null) {
            // Synchronizes on the engine while calling it. Falls back to the top page named
            // "GoMapView". Does nothing if neither page exists.
            synchronized (page.engine) {
                page.engine.call("loadingFinished", new int[0]);
            }
        } else {
            if ((page = PageManager.findTopByName("GoMapView")) != null) {
                synchronized (page.engine) {
                    page.engine.call("loadingFinished", new int[0]);
                }
            }

        }
    }
}
