package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import server.StandInServer;

public class StartTest {
    @Test
    public void gameInitConnectsAndTheServedPageOpens() throws Exception {
        // A backlog of ten, so the client's connections can queue while the server thread is still
        // starting.
        final ServerSocket listener = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread server = new Thread() {
            public void run() {
                // Serves the files in stubs/server/files over the listener until it is closed.
                StandInServer.serve(listener, new File("stubs/server/files"));
            }
        };
        server.setDaemon(true);
        server.start();
        // The JAD gives the server address with its key after '#' and names home as the first
        // page.
        File jad = File.createTempFile("galvafen", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: galvafen, , galvafen.midlet.XYMIDlet\nMIDlet-Name: galvafen\n"
                + "Server-Address: socket://127.0.0.1:" + listener.getLocalPort() + "#1f2e3d\nFirst-Page: home\n");
        out.close();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader",
                "galvafen.midlet.XYMIDlet", "--propertiesjad", jad.getPath()});
        // Polls for up to ten seconds until the home page appears.
        for (int i = 0; i < 100 && PageManager.findByName("home") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(Connection.session);
        assertNotNull(PageManager.findByName("gameInit"));
        assertNotNull(PageManager.findByName("home"));
        Clock.pausedState = true;
        Connection.disposeSession();
        listener.close();
    }
}
