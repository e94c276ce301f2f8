/**
 * The banner of a timed variant (child 42 of its resource, 819225): it shows when the time is up
 * and is taken down again once the last piece has landed.
 */
public final class Hud {
    public ResourceEntry resource;
    public Widget panel;
    public boolean visible;
    public boolean closing;

    public final void prepare() {
        if (resource == null) {
            resource = ResourceCache.acquire(819225);
        }
    }

    public final void load() {
        panel = EntityLookup.readChild(resource.data, 42);
        panel.setVisible(false);
    }

    /** Shows the banner; {@code from} is the first frame, 0 from the start. */
    public final void begin(int from, int target) {
        visible = true;
        closing = false;
        panel.setVisible(true);
    }

    /** Takes the banner down; it counts as closing until the turn ends. */
    public final void close() {
        closing = true;
        visible = false;
        panel.setVisible(false);
    }

    /** Once a turn. */
    public final void tick() {
        closing = false;
    }

    /** Still showing while asked to close. */
    public final boolean isBusy() {
        return closing && panel.visible;
    }

    public final void pause() {
        close();
    }

    public final void reset(int target) {
        visible = false;
        closing = false;
        if (panel != null) {
            panel.setVisible(false);
        }
    }

    public final void unload() {
        if (panel != null) {
            panel.setParent(null);
            panel = null;
        }
    }

    public final void destroy() {
        if (resource != null) {
            ResourceCache.releaseResourceEntry(resource);
            resource = null;
        }
    }
}
