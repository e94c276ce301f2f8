import java.io.InputStream;
import java.util.Hashtable;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator's device for tests: record stores in memory and descriptor keys from a table.
 */
public final class Phone implements MicroEmulator {
    public static final Hashtable properties = new Hashtable();
    private static final RecordStoreManager stores = new MemoryRecordStoreManager();
    private static final Phone phone = new Phone();

    /** Installs the device with empty record stores and no descriptor keys. */
    public static void reset() {
        MIDletBridge.setMicroEmulator(phone);
        stores.deleteStores();
        properties.clear();
    }

    /** Starts the game's core as the MIDlet does. */
    public static GameApp startApp() {
        tetrisrevolution.initGlobals();
        return tetrisrevolution.gameCore;
    }

    public RecordStoreManager getRecordStoreManager() {
        return stores;
    }

    public String getAppProperty(String key) {
        return (String) properties.get(key);
    }

    public Launcher getLauncher() {
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        return Phone.class.getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext context) {
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    /** The test phone has no browser: every link fails. */
    public boolean platformRequest(String url) {
        throw new IllegalStateException(url);
    }
}
