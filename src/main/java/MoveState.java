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
        // A piece that can fall again takes precedence and gives state 4. Otherwise a hard drop, a
        // busy board or a spent lock delay gives 6 after turning the soft drop off.
        if (!g.piece.locked && g.piece.canShift(0, 1)) {
            nextState = 4;
        } else if (g.finished || g.isBusy() || g.isLockDelayOver()) {
            if (g.isSoftDropping()) {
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
        this.owner.resetLockDelay();
        this.owner.setMultiplier(this.owner.getLevel());
    }

    private void cancel() {
        this.owner.stopSoftDrop();
    }
}
