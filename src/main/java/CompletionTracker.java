/**
 * Reports whether rows 20 to 27 together cover all ten low occupancy bits, and changes isCovered
 * only when that answer changes, so update can run on every frame.
 */
public final class CompletionTracker extends Task {

	public CompletionTracker(Scene scene) {
		board = scene;
	}

	public final void update()
	{
		if(allFilled()) {
			if(!isCovered) coverBoard();
		} else
		if(isCovered) uncoverBoard();
	}

	private boolean allFilled() {
		return isFilled();
	}

	private boolean isFilled() {
		short flags = 0;
		for(int i = 20; i < 28; i++) {
			//flags accumulate the first 10 lowest bit
			flags |= board.row(i).occupancy;
			// Since the match must be exact, any bit above the low ten keeps this false.
			if(flags == pattern)
				return true;
		}

		return false;
	}

	private void coverBoard()
	{
		isCovered = true;
	}

	private void uncoverBoard() {
		isCovered = false;
	}

	public Scene board;
	public boolean isCovered;
	private static final short pattern = (1 << 10) - 1;
}
