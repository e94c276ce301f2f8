/** State 11: the game has ended; the result is recorded and the end pages follow. */
public final class GameOverState extends PendingAction {
    public GameOverState(Game game) {
        super(game);
    }

    public final byte getCode() {
        return 11;
    }

    public final boolean isBlocking() {
        return true;
    }

    public final void onEnter() {
        owner.endGame();
    }
}
