/**
 * Shows the game's rating for the current play time as percent text in format 3, rewriting the
 * label only when the value divided by 100 changes. reset sets lastPercent to -2 and updates
 * straight away.
 */
public final class PercentDisplay
	extends BaseScreen
{

	public final void onChanged(int time, int delta)
	{
		update();
	}

	public final void update()
	{
		super.update();
		int value = game.stats.getRatingFor(game.playTime);
		final int currentPercent;

		currentPercent = value / 100;
		if (currentPercent != lastPercent)
		{
			// -1 divides to 0 like 0 to 99, and is shown as 0.
			if (value == -1)
			{
				value = 0;
			}
			final ShortString percentageText =
				TextFormatter.createText(
	                value, (byte)3);
            percentLabel.setText(percentageText);
			lastPercent = currentPercent;
		}
	}

	public final void reset()
	{
		lastPercent = -2;
		update();
	}

	public final void init()
	{
		super.init();		
		percentLabel = EntityLookup.readText(resources, 36);
	}
	
	public Label percentLabel;
	public int lastPercent = -2;
}
