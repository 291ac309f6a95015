/*
 * Installs MicroEmulator's headless runtime once, then a fresh host with an in-memory record
 * store, and can create the MIDlet and close all pages for a clean game. Its getters answer the
 * MIDlet's property, resource and permission requests.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** Installs MicroEmulator's runtime with its in-memory record store for the tests. */
final class TestHost implements MicroEmulator {
    private final RecordStoreManager store = new MemoryRecordStoreManager();
    /** The JAD properties the MIDlet reads. */
    static final Hashtable properties = new Hashtable();

    /**
     * Whether the emulator's device set-up has already run in this JVM.
     */
    private static boolean device;

    static TestHost install() {
        if (!device) {
            // The headless emulator's own set-up gives the display device that images and fonts need.
            try {
                // Reaches the headless launcher's private emulator field so its device set-up can
                // be called.
                java.lang.reflect.Field common = org.microemu.app.Headless.class.getDeclaredField("emulator");
                common.setAccessible(true);
                java.util.List params = new java.util.ArrayList();
                params.add("--rms");
                params.add("memory");
                ((org.microemu.app.Common) common.get(new org.microemu.app.Headless())).initParams(params,
                        new org.microemu.app.util.DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                        org.microemu.device.j2se.J2SEDevice.class);
                device = true;
            } catch (Exception e) {
                // Any set-up failure ends the run with its message.
                throw new IllegalStateException(e.toString());
            }
        }
        // Each call builds a new host whose memory store is initialised against it, so records
        // from earlier cases are gone.
        TestHost host = new TestHost();
        host.store.init(host);
        MIDletBridge.setMicroEmulator(host);
        return host;
    }

    /** The host, the MIDlet object as the phone makes it, and no pages open. */
    static void startGame() {
        install();
        // The MIDlet is only built once and kept in GameMidlet.instance.
        if (GameMidlet.instance == null) {
            new galvafen.midlet.XYMIDlet();
        }
        PageManager.reset();
    }

    public RecordStoreManager getRecordStoreManager() { return store; }
    public Launcher getLauncher() { return null; }
    /**
     * Reads from properties, so a key missing there gives null.
     */
    public String getAppProperty(String key) { return (String) properties.get(key); }
    public InputStream getResourceAsStream(String name) { return TestHost.class.getResourceAsStream(name); }
    public void notifyDestroyed(MIDletContext context) { }
    public void destroyMIDletContext(MIDletContext context) { }
    /**
     * Grants every permission asked for.
     */
    public int checkPermission(String permission) { return 1; }
    public boolean platformRequest(String url) { return false; }
}
