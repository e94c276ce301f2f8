/**
 * Default handler ignores every event; subclasses override the ones they need.
 */
public class InputHandler {
    public void onSizeChanged(int width, int height) {
    }

    public boolean onKeyEvent(Sprite sprite, int key, int action) {
        return false;
    }
}
