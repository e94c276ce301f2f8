/**
 * Shows the level title in a CellGrid and a level text label. init creates the grid, onAttach
 * gives it the timer metrics and title and attaches it to layout 26, and release clears the layout
 * and drops the grid.
 */
public final class StatusPanel extends BaseScreen
{
	public CellGrid panel;

	public final void init()
	{
		super.init();
		panel = new CellGrid(0, 0, null, true);
	}


	public final void onAttach(GameScreen3 actProg)
	{	
		Widget panelLayout = EntityLookup.readChild(resources, 26);		
		GlyphMetrics timer = EntityLookup.readTimer(resources, 27);
		
		panel.metrics = timer;		
		ShortString text = actProg.level.getTitle();
		panel.setLayout(text);			
		panel.attach(panelLayout);		
		// The wrapped text ends one pixel above the layout's height.
		panel.setAnchorY(panelLayout.height - 1);

		// Text id steps by 4 per level: lastLevel 2 gives 57 + 8 = 65.
		EntityLookup.readText(resources, 25).setText(Formatter.textOf(57 + 4 * GameApp.getApp().getProgress().lastLevel));
	}

	public final void release()
	{
		if (panel != null)
		{
			panel.clearLayout();
			panel = null;
		}
		super.release();
	}
}
