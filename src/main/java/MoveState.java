/** Pending action that advances the game and picks the follow-up state. */
public final class MoveState extends PendingAction {
    public MoveState(Game game) {
        super(game);
    }

    public final boolean isBlocking() {
        return true;
    }

    public final void tick(int deltaTime, int param) {
        Game g = this.owner;
        byte nextState = -1;
        // Advances by the negated param.
        g.advance(-param);
        // A key press takes precedence and gives state 4. Otherwise finished, busy or waiting
        // gives 6 after cancelling any pending move.
        if (!g.piece.locked && g.piece.wouldCollide(0, 1)) {
            nextState = 4;
        } else if (g.finished || g.isBusy() || g.isWaiting()) {
            if (g.hasPending()) {
                cancel();
            }
            nextState = 6;
        }
        // While the game is still moving, the choice is dropped and recomputed next tick.
        if (!g.isMoving()) {
            this.setState(nextState);
        }
        super.tick(deltaTime, param);
    }

    public final byte getCode() {
        return 5;
    }

    public final void onEnter() {
        super.onEnter();
        this.owner.clearSelection();
        this.owner.setLevelState(this.owner.getLevel());
    }

    private void cancel() {
        this.owner.cancelMove();
    }
}
