public abstract class PendingAction {

    public Game owner;

    public byte pendingState;
    public boolean wasActive;

    public PendingAction(Game game) {
        owner = game;
        // -1 means nothing is pending. hasPending and tick both depend on this value.
        pendingState = -1;
    }

    public abstract byte getCode();

    public void onEnter() {
    }

    public void onExit() {
    }

    public boolean isBlocking() {
        return false;
    }

    /**
     * Hands a pending state to the owner.
     */
    public void tick(int deltaTime, int param) {
        if (hasPending()) {
            owner.applyState(pendingState);
            // At most one state is applied per tick, and the slot is reset to -1.
            pendingState = -1;
        }
    }

    /**
     * @return true if a state is waiting to be applied.
     */
    public boolean hasPending() {
        if (pendingState != -1) {
            return true;
        }
        return false;
    }

    /**
     * Queues a state for {@link #tick(int, int)}, unless the queued one
     * is 10 or 3.
     *
     * @param state the state to queue
     */
    public final void setState(byte state) {
        // Once 10 or 3 is queued, later states are dropped until tick applies it and resets the
        // slot.
        if (pendingState == 10 || pendingState == 3) {
            return;
        }
        pendingState = state;
    }
}
