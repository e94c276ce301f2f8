/**
 * Pending action with code 1 that flushes its owner on entry, advances the owner on every tick,
 * and switches to state 2 once the owner reports it is done.
 */
public final class FlushAction extends PendingAction
{
	public boolean pendingFlush;

	public final byte getCode()
	{
		return 1;
	}

	public final void tick(final int a, final int b)
	{
		// Only flush first if necessary
		if (pendingFlush) 
		{
			owner.flush();
			pendingFlush = false;
		}
		owner.advance();
		if (owner.isDone())
		{
			setState((byte)2);
		}
		super.tick(a, b);
	}
	
	public final void onEnter()
	{
		owner.flush();
		pendingFlush = false;
	}

	public final void onExit()
	{
	}

	public FlushAction(final Game game)
	{
		super(game);
	}
}
