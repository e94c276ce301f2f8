/**
 * Blocking pending action with code 9. Once its owner is no longer busy, it refreshes the game
 * state and moves to state 3 when status is 0, otherwise to state 10.
 */
public final class Countdown extends PendingAction {
    public int remaining = 10;

    public final byte getCode() {
        return 9;
    }

    private void chooseNextStep() {
        Game game = owner;
        game.updateState();
        if (game.status == 0) {
            setState((byte)3);
        } else {
            setState((byte)10);
        }
    }

    public final void onEnter() {
        super.onEnter();
        remaining--;
    }

    public final void tick(int dt, int data) {
        if (!owner.isBusy()) chooseNextStep();
        super.tick(dt, data);
    }

    public final boolean isBlocking() {
        return true;
    }

    public Countdown(Game aGame) {
        super(aGame);
    }

    public final void onExit() {
        // remaining goes from 10 to 0 over ten onEnter calls, so every tenth exit resets the
        // controller.
        if (remaining == 0) {
            owner.controller.reset();
            remaining = 10;
        }
    }
}
