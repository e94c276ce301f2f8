/**
 * On activate, runs the action chosen by state and then clears the dirty flag; states outside 19
 * to 25 leave it set. Most actions act only when the top screen has typeId 40, undo and redo also
 * accept 16, and the yes answer needs 19. State 22 refreshes the game view and queues state 10, 20
 * restores ranking defaults, 21 marks progress changed before doing the same as 22, 23 and 24 move
 * the level down or up, and 19 unlocks all.
 */
public final class MenuActionHandler extends ListState
{
	public final void activate(final int data)
	{
		super.activate(data);
		if (state == 22)
		{
			handleResume();
			deactivate();
	 	}
		else if (state == 19)
		{
			handleUnlockAll();
			deactivate();
		}
		else if (state == 20)
		{
			handleRefresh();
			deactivate();
		}
		else if (state == 21)
		{
			handleReset();
			deactivate();
		}		
		else if (state == 23 || state == 24)
		{
			handleUndoRedo();
			deactivate();
		}
		else if (state == 25)
		{
			handleAnswerYes();
			deactivate();
		}
	}

	private void handleUndoRedo()
	{		
		Screen2 topScreen = GameApp.getApp().getScreenStack().getCurrent();
		if (topScreen != null &&
			(topScreen.typeId == 40
			 || topScreen.typeId == 16))
		 {
		    Game game = Engine.getInstance();			
			if (game != null)
			{
				if (state == 23)
				{
					game.levelDown();
				}
				else if (state == 24)
				{
					game.levelUp();
				}
			}
		 }
	}

	/**
	 * A top screen with id 19 is taken to be a question page, and the action answers yes.
	 */
	private void handleAnswerYes()
	{
		Screen2 topScreen = GameApp.getApp().getScreenStack().getCurrent();
		if (topScreen != null &&
			(topScreen.typeId == 19))
		 {
			((ResultScreen) topScreen).keyPressed(26);
		 }
	}

	private void handleRefresh()
	{
		Screen2 topScreen = GameApp.getApp().getScreenStack().getCurrent();
		if (topScreen != null &&
			(topScreen.typeId == 40))
		 {
			GameApp.getApp().getRankings().setDefaults();
		 }
	}

	private void handleReset()
	{
		Screen2 topScreen = GameApp.getApp().getScreenStack().getCurrent();
		if (topScreen != null &&
			(topScreen.typeId == 40))
		 {
			TaskProgress.getInstance().markChanged();
			// handleResume checks the top screen again and needs a running game instance.
			handleResume();
		 }
	}

	/**
	 * Unlocks every mode, whatever screen is on top.
	 */
	private static void handleUnlockAll()
	{
		TaskProgress.getInstance().unlockAll();
	}
	
	private void handleResume()
	{
		Screen2 topScreen = GameApp.getApp().getScreenStack().getCurrent();
		if (topScreen != null &&
			(topScreen.typeId == 40))
		 {
			Game game = Engine.getInstance();
			if (game != null)
			{
				game.refreshView();
				// The view is refreshed before state 10 is queued.
				game.queueState((byte)10);
			}
		}
	}
}
