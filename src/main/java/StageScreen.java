/**
 * The per-tick random calls run only while this action is shown. Their order is part of the
 * behaviour.
 */
public final class StageScreen extends PendingAction {

	public final byte getCode() {
		return (byte)2;
	}

	public final void tick(int time, int delta) {
		// resetBag runs once per entry. onExit clears started so the next entry repeats it.
		if (!started) {
			owner.resetBag();
			started = true;
		}

		if (owner.dealNext()) {
			// -1 means no state was queued, so state 3 is used.
			if (pendingState == -1) {
				pendingState = 3;
			}

			setState(pendingState);
			super.tick(time, delta);
		}
	}

	public boolean started;

	public StageScreen(Game game) {
		super(game);
	}

	public final void reset() {
		owner.randomShort();
	}

	public final void onExit() {
		owner.randomShort();
		owner.setPlaying(true);
		started = false;
	}
}
