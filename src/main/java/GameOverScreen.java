/**
 * A page that shows its resource for a while (the pages at start-up) and then leaves the stack
 * for the page below (-2). The time counts only while the page is shown.
 */
public final class GameOverScreen extends Screen2 {
    public int duration;
    public int elapsed;

    public GameOverScreen(int typeId, int resourceId, int duration) {
        super(typeId, resourceId);
        this.duration = duration;
    }

    public final void onChanged(int time, int delta) {
        if (this.acceptsCommands()) {
            this.elapsed += delta;
            if (this.elapsed >= this.duration) {
                // Paused first, so the frames until PieceController takes the page out do not
                // pop the stack again.
                this.pause();
                this.handleCommand(-2);
            }
        }
    }
}
