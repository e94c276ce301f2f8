/** Gameplay screen that publishes an effect table in layout slot 2 and holds a timer resource. */
public class GameScreen extends Screen2 {

    /** Effect table published in layout slot 2, or {@code null}. */
    public RangeTable effect;

    public SlotManager2 hud;

    public Timer timer;

    public GameScreen(int maxW, int maxH) {
        super(maxW, maxH);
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
            GameApp.getApp().getSettings().loader.start();
        }
    }

    public void onLeave() {
        super.onLeave();
        // Music starts before menu and input are disabled.
        playMusic();
        MenuScreen4.setEnabled(false);
        InputHandler.setEnabled(false);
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
                && (isBusyState() || GameApp.getApp().getSettings().loader.isDone());
    }

    @Override
    public void release() {
        clearEffect();
        if (this.timer != null) {
            ResourceCache.release(this.timer);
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

    public void onRestart() {
        // In state 22, input stays disabled.
        if (this.state != 22) {
            InputHandler.setEnabled(true);
        }
        MenuScreen4.setEnabled(true);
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
        this.hud.deactivateSlot((byte) 2);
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
                && sound.loader.isDone()) {
            // Set before play so further playMusic calls skip while the track runs.
            sound.playing = true;
            sound.play(0, true);
        }
    }

    public int getSlotFlags() {
        return 0;
    }

    public int getAltSlotKind() {
        return 2;
    }

    public int getAltSlotFlags() {
        return 0;
    }

    /** Publishes a new effect table in slot 2. */
    public void setUp() {
        // Kind and flags come from getSlotKind and getSlotFlags, which subclasses can override.
        this.effect = new RangeTable(getSlotKind());
        this.hud.setSlot((byte) 2, this.effect, getSlotFlags());
    }

    public void setUpWith(int count) {
        this.effect = new RangeTable(getAltSlotKind());
        this.hud.setSlot((byte) 2, this.effect, getAltSlotFlags());
    }

    public void clearEffect() {
        if (this.effect != null) {
            for (int i = 0; i < this.effect.count(); i++) {
                this.effect.removeAt(i);
            }
            this.effect.clear();
            GameApp.getApp().getLayout().removeSlot((byte) 2);
            this.effect = null;
            this.effect = null;
        }
    }

    /* ---------- Helpers ---------- */

    public int getSlotKind() {
        return 2;
    }

    /** Whether the screen state is 19, 6, 7 or 8. */
    public final boolean isBusyState() {
        // Music and loader start are suppressed in these states.
        return this.state == 19
                || this.state == 6
                || this.state == 7
                || this.state == 8;
    }
}
