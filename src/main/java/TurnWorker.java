/**
 * The turn keeper of the tiles variant: after every {@code period} hard drops it is pending; the
 * game then runs it (its sprite, child 3 of 884763, shows for a moment) and the turn's end
 * resolves the tiles.
 */
public final class TurnWorker {
    public boolean pending;
    public boolean running;
    public boolean paused;
    public int period;
    public int left;
    public int started;
    public Sprite sprite;

    public final void load() {
        sprite = EntityLookup.readSpriteItem(ResourceCache.getData(884763), 3);
        sprite.setVisible(false);
    }

    public final void reset(int period) {
        this.period = period;
        finish();
    }

    /** One more hard drop. */
    public final void countHardDrop() {
        left--;
        if (left <= 0) {
            pending = true;
        }
    }

    public final void run() {
        running = true;
        started = Engine.getInstance().elapsed;
        if (sprite != null) {
            sprite.setVisible(true);
        }
    }

    /** Busy for the 600 ms of play its sprite shows, unless the page is covered. */
    public final boolean isBusy() {
        return running && !paused && Engine.getInstance().elapsed - started < 600;
    }

    public final void finish() {
        pending = false;
        running = false;
        left = period;
        if (sprite != null) {
            sprite.setVisible(false);
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    public final void dispose() {
        if (sprite != null) {
            sprite.setParent(null);
            sprite = null;
        }
    }
}
