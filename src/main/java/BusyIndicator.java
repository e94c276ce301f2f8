/**
 * The 24 by 24 busy sign on top of the pages. It shows while active: from start until finish
 * while the start-up loading runs, and while PieceController switches pages (the page leaving
 * claims it and the page coming in releases it).
 */
public final class BusyIndicator extends Sprite {
    // Eight cells around a 3 by 3 square, walked clockwise.
    private static final byte[] CELLS = {0, 1, 2, 5, 8, 7, 6, 3};
    public boolean active;
    public int time;

    public BusyIndicator() {
        this.width = 24;
        this.height = 24;
    }

    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        GameApp app = GameApp.getApp();
        if (active) {
            this.moveTo((short)((app.width - 24) / 2), (short)((app.height - 24) / 2));
            this.setParent(app);
            this.register();
        } else {
            this.unregister();
            this.invalidate();
            this.setParent(null);
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isVisible() {
        return this.parent != null && this.visible;
    }

    /**
     * Start-up loading: the sign shows while the sound loader runs.
     */
    public final void start() {
        this.setActive(true);
        GameApp.getApp().getSettings().music.start();
    }

    public final boolean isDone() {
        return GameApp.getApp().getSettings().music.isLoaded();
    }

    public final void finish(boolean hide) {
        this.setActive(!hide);
    }

    public final void onChanged(int time, int delta) {
        this.time += delta;
        this.invalidate();
    }

    public final void paint(Renderer renderer) {
        renderer.fillRect(this.x, this.y, (short)24, (short)24, 0x404040);
        int lit = CELLS[this.time / 100 % 8];
        renderer.fillRect((short)(this.x + lit % 3 * 8 + 1), (short)(this.y + lit / 3 * 8 + 1), (short)6, (short)6, 0xFFFFFF);
    }
}
