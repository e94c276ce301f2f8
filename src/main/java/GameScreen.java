/** Gameplay screen that publishes an effect table in layout slot 2 and holds a timer resource. */
public class GameScreen extends Screen2 {

    /** Effect table published in layout slot 2, or {@code null}. */
    public RangeTable timeline;

    public SlotManager2 hud;

    public ResourceEntry timer;

    public GameScreen(int typeId, int resourceId) {
        super(typeId, resourceId);
        this.hud = GameApp.getApp().getLayout();
        // The screen draws on layer 2.
        this.layer = 0x02;
    }

    /* ---------- Activation ---------- */

    public void onEnter() {
        super.onEnter();
        // Acquired on every enter and released only in release().
        this.timer = ResourceCache.acquire(1212453);
        // The loader is started only outside the busy states.
        if (!isBusyState()) {
            GameApp.getApp().getSettings().music.start();
        }
    }

    public void onLeave() {
        super.onLeave();
        // Music starts before menu and input are disabled.
        playMusic();
        this.secondaryBar.setEnabled(false);
        this.primaryBar.setEnabled(false);
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    /* ---------- Input routing ---------- */

    public boolean canExit() {
        // Exit needs the timer ready, plus either a busy state or a finished loader.
        boolean idReady = this.timer != null && this.timer.isReady();
        return super.canExit()
                && idReady
                && (isBusyState() || GameApp.getApp().getSettings().music.isLoaded());
    }

    @Override
    public void release() {
        clearEffect();
        if (this.timer != null) {
            ResourceCache.releaseResourceEntry(this.timer);
            this.timer = null;
        }
        super.release();
    }

    public void onPause() {
        super.onPause();
        // Pausing shuts slot 2; canPause refuses while slot 2 is still running.
        this.hud.deactivateSlot((byte) 2);
    }

    public boolean canPause() {
        return super.canPause() && !this.hud.isRunning((byte) 2);
    }

    public void restart() {
        // In state 22, input stays disabled.
        if (this.typeId != 22) {
            this.primaryBar.setEnabled(true);
        }
        this.secondaryBar.setEnabled(true);
        clearEffect();
    }

    public void onHide() {
        super.onHide();
        if (SettingsStore.isMusicOn()) {
            SoundManager sound = GameApp.getApp().getSettings();
            sound.stop();
            // The flag is cleared so a later playMusic can start the track again.
            sound.playing = false;
        }
    }

    public void onDisable() {
        super.onDisable();
        // A page coming in has no timeline yet, so there is nothing to play.
        if (this.timeline != null) {
            this.hud.deactivateSlot((byte) 2);
        }
    }

    public boolean canDisable() {
        // Same condition as canPause.
        return super.canPause() && !this.hud.isRunning((byte) 2);
    }

    /** Starts music track 0 when music is on, nothing is playing, the
     *  screen is not busy and the loader is done. */
    public void playMusic() {
        SoundManager sound = GameApp.getApp().getSettings();
        if (SettingsStore.isMusicOn()
                && !sound.playing
                && !this.isBusyState()
                && sound.music.isLoaded()) {
            // Set before play so further playMusic calls skip while the track runs.
            sound.playing = true;
            sound.play(0, true);
        }
    }

    public int getMarginLeft() {
        return 0;
    }

    public int getHeight() {
        return 2;
    }

    public int getMarginTop() {
        return 0;
    }

    /** Publishes a new effect table in slot 2. */
    public void setUp() {
        // Kind and flags come from getWidth and getMarginLeft, which subclasses can override.
        this.timeline = new RangeTable(getWidth());
        this.hud.setSlot((byte) 2, this.timeline, getMarginLeft());
    }

    public void setUpWith(int count) {
        this.timeline = new RangeTable(getHeight());
        this.hud.setSlot((byte) 2, this.timeline, getMarginTop());
    }

    public void clearEffect() {
        if (this.timeline != null) {
            for (int i = 0; i < this.timeline.count(); i++) {
                this.timeline.removeAt(i);
            }
            this.timeline.clear();
            GameApp.getApp().getLayout().removeSlot((byte) 2);
            this.timeline = null;
        }
    }

    /* ---------- Helpers ---------- */

    public int getWidth() {
        return 2;
    }

    /** Whether the page type is 19, 6, 7 or 8. */
    public final boolean isBusyState() {
        // Music and loader start are suppressed in these states.
        return this.typeId == 19
                || this.typeId == 6
                || this.typeId == 7
                || this.typeId == 8;
    }
}
