/**
 * Runs a round-based game screen that keeps playing while its pool holds a block of rank below 40
 * and the pool count stays under threshold. initResources reads retryCount, selected and cursor
 * from level 4, and loadSettings passes them on and derives threshold from retryCount. When a
 * round advances with no pending blocks, or updateState finds none, finishRound queues state 3,
 * restarts, marks the pool for release and restores the requested activity. keepActive remembers
 * the last activity asked for, even when the base class is not told.
 */
public final class CountdownScreen extends Game
{
	public int retryCount = -1;
	public boolean pendingLoad;
	public int cursor;
	public boolean keepActive;
	public int selected = -1;
	public int threshold;

	public CountdownScreen(GameHost host)
	{
		super(host);
		cursor = -1;
		flags = 720918;
	}
	
	public final void setActive(boolean active)
	{
		keepActive = active;
		// The base class hears the call only when a pool exists, and a deactivation is held back
		// while the limit is reached and blocks are still pending.
		if (pool != null && (active || !isLimitReached() || !hasPendingItems()))
		{
			super.setActive(active);
		}
	}
	
	public final boolean allowsInput()
	{
		return true;
	}
	
	public final void resetFlags()
	{
		super.resetFlags();
		keepActive = false;
	}

	public final void advanceRound()
	{
		super.advanceRound();
		if (hasPendingItems())
		{
			queueState((byte)5);
		}
		else
		{
			finishRound();
		}
	}

	private void finishRound()
	{
		queueState((byte)3);
		setActiveRestoring(false);
		restart();
		markLoading();
		setActive(keepActive);
		finish();
	}

	private void setActiveRestoring(boolean active)
	{
		// Changes the base activity but puts keepActive back, so the later setActive(keepActive)
		// in finishRound restores what was asked before the round ended.
		boolean oldActive = keepActive;
		setActive(active);
		keepActive = oldActive;
	}

	public final void updateState()
	{
		if (!hasPendingItems())
		{
			finishRound();
		}
		else
		{
			if (isLimitReached())
			{
				setActiveRestoring(true);
			}
		}
	}

	public final int getKind()
	{
		return 4;
	}

	public final int getWidthUnits()
	{
		return 72;
	}

	public final int getHeightUnits()
	{
		return 75;
	}

	public final boolean acceptsItem(Block item)
	{
		return false;
	}

	public final void loadSettings()
	{
		super.loadSettings();
		loadSlots(selected, retryCount, cursor, (byte)10);
		// retryCount 10 gives 13; 35 or more gives the cap 38; the default -1 gives 2.
		threshold = MathHelper.minInt(retryCount + 3, 38);
		StageScreen.setMode((byte)3, true);
	}
	
	private boolean isLimitReached()
	{
		return pool.count >= threshold;
	}
	
	public final boolean canRetry()
	{		
		return !isLimitReached();
	}
	
	public final boolean canRetryAgain()
	{		
		return !isLimitReached();
	}
	
	public final boolean hasItems()
	{
		return hasPendingItems();
	}
	
	private boolean hasPendingItems()
	{
		Block block;
		for (block = pool.head() ;
			 block != null ;
			 block = block.next)
		{
			// Rank 40 and above does not count; an empty pool has no pending blocks.
			if (block.rank < 40)
			{
				return true;
			}
		}
		return false;
	}
	
	private void markLoading()
	{
		pendingLoad = true;
		StageScreen.setMode((byte)3, false);
	}
	
	public final void releaseResources()
	{
		if (pendingLoad)
		{
			// Runs only after markLoading has set pendingLoad, so the pool is recycled once and
			// then dropped.
			GameData.trialState.recycle(pool);
			pool = null;
			pendingLoad = false;
		}
	}
	
	public final void initResources()
	{
		super.initResources();
		final GameReader reader = Resources.reader;
		final int levelID = 4;
		loadLayer(levelID);
		retryCount = ReaderHelper.readField(reader, levelID, 1);
		selected = ReaderHelper.readField(reader, levelID, 2);
		cursor = ReaderHelper.readField(reader, levelID, 3);
	}

	public final boolean isEnabled()
	{
		return true;
	}
	
	public final boolean isReadyToStart()
	{
		if (super.isReadyToStart() 
				&& !isLimitReached() 
				&& hasPendingItems())
		{
			return true;
		}
		return false;
	}	
	
	public final boolean isFreeAt(int x, int y)
	{
		if (countBlockedIn(x) >= 1)
		{
			return false;
		}
		return super.isFreeAt(x, y);
	}

	private int countBlockedIn(int x)
	{
		int count = 0;
		for (int y = 0; y < height; y++)
		{
			// blocked is indexed by row first, then column.
			if (blocked[y][x])
			{
				count++;
			}
		}
		return count;
	}

	public final int getPriority()
	{
		return 45;
	}
}
