/**
 * On entry, drops the piece and clears lines, then collapses them if none are pending. If still
 * none are pending, it locks, spawns, awards points, refreshes, advances the turn and goes to
 * state 4; otherwise it goes to state 10.
 */
public final class DoneState extends PendingAction {

	public final void onExit()
	{
	}

	public final boolean isBlocking() {
		return true;
	}

	public final byte getCode() {
		return 3;
	}

	public final void onEnter()
	{
		super.onEnter();
		Game game = owner;
		game.dropPiece();
		game.clearLines();
		if(game.pendingLines == 0)
			game.collapseLines();
		if(game.pendingLines == 0)
		{
			game.lockPiece();
			game.spawnPiece();
			game.tracker.awardPoints();
			game.refreshView();
			game.nextTurn();
			setState((byte) 4);
		} else {
			setState((byte) 10);
		}
	}

	public DoneState(Game game)
	{
		super(game);
	}
}
