/** State 6: the piece has come to rest; the turn goes on to state 9. */
public final class LandState extends PendingAction {
    public LandState(Game game) {
        super(game);
    }

    public final byte getCode() {
        return 6;
    }

    public final boolean isBlocking() {
        return true;
    }

    public final void onEnter() {
        owner.land();
    }

    public final void tick(int time, int dt) {
        setState((byte) 9);
        super.tick(time, dt);
    }
}
