/**
 * State 10: waits while cleared rows show their clearing frames, then settles the board (3); once
 * the game has ended it plays the variant's ending and goes to state 11.
 */
public final class ClearState extends PendingAction {
    public ClearState(Game game) {
        super(game);
    }

    public final byte getCode() {
        return 10;
    }

    public final boolean isBlocking() {
        return true;
    }

    public final void onEnter() {
        if (owner.status != 0) {
            owner.onGameOver();
        }
    }

    public final void tick(int time, int dt) {
        owner.advance();
        if (!owner.isBusy()) {
            setState(owner.status == 0 ? (byte) 3 : (byte) 11);
        }
        super.tick(time, dt);
    }
}
