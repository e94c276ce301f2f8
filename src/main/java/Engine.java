/**
 * The game factory: newGame builds the variant the player picked (PlayerState.lastLevel, 0..11)
 * at the start level PlayerState.level. getInstance returns the game being played.
 * Variant 4's class (CountdownScreen) stays out of the build (its rules cannot be read from the
 * files), so variant 4 plays as the plain model.
 */
public final class Engine {
    public static Game current;

    public static Game getInstance() {
        return current;
    }

    public final Game newGame() {
        PlayerState progress = GameApp.getApp().getProgress();
        int mode = progress.lastLevel;
        Game game;
        switch (mode) {
            case 5:
                game = new CountdownLevel(this);
                break;
            case 7:
                game = new GameScreen2(this);
                break;
            case 8:
                game = new DrawableButton(this);
                break;
            case 9:
                game = new TurnController(this);
                break;
            default:
                game = new Game(this);
                break;
        }
        game.mode = mode;
        game.startLevel = progress.level;
        // Each variant's data is resource 18 + id.
        if (game.resourceId == 0) {
            game.resourceId = (18 + mode) * 32769;
        }
        current = game;
        return game;
    }

    public final void close() {
        current = null;
    }
}
