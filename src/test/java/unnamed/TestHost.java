package unnamed;

import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** Installs MicroEmulator's runtime with its in-memory record store for the tests. */
final class TestHost implements MicroEmulator {
    private final RecordStoreManager store = new MemoryRecordStoreManager();

    static TestHost install() {
        TestHost host = new TestHost();
        host.store.init(host);
        MIDletBridge.setMicroEmulator(host);
        return host;
    }

    public RecordStoreManager getRecordStoreManager() { return store; }
    public Launcher getLauncher() { return null; }
    public String getAppProperty(String key) { return null; }
    public InputStream getResourceAsStream(String name) { return TestHost.class.getResourceAsStream(name); }
    public void notifyDestroyed(MIDletContext context) { }
    public void destroyMIDletContext(MIDletContext context) { }
    public int checkPermission(String permission) { return 1; }
    public boolean platformRequest(String url) { return false; }
}
