/**
 * Sets the canvas input for a page that is about to load: pages take keys in menu mode (3); the
 * in-game page switches to play mode (2) itself while a game runs.
 */
public final class GameInputUpdater {
    public static void updateInput(Screen2 page) {
        GameApp.getApp().getCanvasInput().setMode(3);
    }
}
