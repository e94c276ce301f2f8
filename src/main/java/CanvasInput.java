/**
 * The input mode of the canvas: 1 while a code is typed (CodeEntry), 2 in play and 3 in menus.
 * Menus take the fire key (20) as the select key 5 that lists and entries answer; play and code
 * entry get it as key 20.
 */
public final class CanvasInput {
    public int mode;

    public final void setMode(int mode) {
        this.mode = mode;
        GameCore.getInstance().remapKeyTo(20, mode == 3 ? 5 : 0);
    }

    /**
     * Sets the new mode and returns the old one, so the caller can put it back.
     */
    public final int swapMode(int mode) {
        int old = this.mode;
        this.setMode(mode);
        return old;
    }
}
