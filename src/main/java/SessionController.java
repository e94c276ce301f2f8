public final class SessionController {

    /**
     * Bit 1 marks the session resources loaded and bit 2 the menu resources. The start methods
     * pass the bit as the value, and the end methods pass 0.
     */
    public int flags = 0;

    private static final int MENU_LOADED = 2;

    private static final int SESSION_LOADED = 1;

    /**
     * Loads the menu resources once.
     */
    public final void startMenu() {
        // Each start and end method checks its bit first, so repeated calls load or unload only
        // once.
        if (!BitField.test(flags, MENU_LOADED)) {
            ResourceCache mgr = GameApp.getApp().getScreenManager();
            mgr.refresh(-2145091519);
            mgr.refresh(491535);
            flags = BitField.set(flags, MENU_LOADED, MENU_LOADED, 0);
        }
    }

    /**
     * Starts the init layout unless it is already running.
     */
    public final void startInit() {
        GameApp app = GameApp.getApp();
        ResourceEntry entry = ResourceCache.acquire(1212453);
        Reader r = entry.data;
        // Layout slot 0 is loaded only if it is not already running, and the entry is released
        // either way.
        if (!app.getLayout().isRunning((byte) 0)) {
            app.getLayout().loadSlots(r, (byte) 0, 131, 1);
        }
        ResourceCache.releaseResourceEntry(entry);
    }

    /**
     * Unloads the session resources if they are loaded.
     */
    public final void endSession() {
        if (BitField.test(flags, SESSION_LOADED)) {
            GameApp app = GameApp.getApp();
            ResourceCache mgr = app.getScreenManager();
            // endSession clears layout range 0, which startInit loads, and it unloads 1212453, the
            // resource startInit acquires.
            app.getLayout().clearRange((byte) 0, 1);
            mgr.unload(-2145222592);
            mgr.unload(2064447);
            mgr.unload(1212453);
            flags = BitField.set(flags, 0, SESSION_LOADED, 0);
        }
    }

    /**
     * Unloads the menu resources and stops the sound.
     */
    public final void endMenu() {
        if (BitField.test(flags, MENU_LOADED)) {
            GameApp app = GameApp.getApp();
            ResourceCache mgr = app.getScreenManager();
            app.getLayout().clearRange((byte) 3, 1);
            mgr.unload(-2145091519);
            // Sound is stopped before the second menu resource is unloaded and its channel closed.
            // Clearing playing matches the flag the music commands in CommandHandler clear.
            SoundManager sound = app.getSettings();
            sound.stop();
            mgr.unload(491535);
            sound.channel.close();
            sound.playing = false;
            flags = BitField.set(flags, 0, MENU_LOADED, 0);
        }
    }

    /**
     * Loads the session resources once.
     */
    public final void startSession() {
        if (!BitField.test(flags, SESSION_LOADED)) {
            ResourceCache mgr = GameApp.getApp().getScreenManager();
            mgr.refresh(-2145222592);
            mgr.refresh(2064447);
            mgr.refresh(1212453);
            flags = BitField.set(flags, SESSION_LOADED, SESSION_LOADED, 0);
        }
    }
}
