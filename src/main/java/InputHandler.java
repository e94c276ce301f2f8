/**
 * A base handler whose tick does nothing and which never consumes a key event.
 */
public class InputHandler {
    public void onTick(int time, int delta) {
    }

    public boolean onKeyEvent(Sprite sprite, int key, int action) {
        return false;
    }
}
