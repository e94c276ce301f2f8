/**
 * The input mode of the canvas: 1 while a code is typed (CodeEntry), 2 in play and 3 in menus.
 */
public final class CanvasInput {
    public int mode;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the new mode and returns the old one, so the caller can put it back.
     */
    public final int swapMode(int mode) {
        int old = this.mode;
        this.mode = mode;
        return old;
    }
}
