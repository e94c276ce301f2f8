public final class StatusPanel extends BaseScreen
{
	public TextBox panel;

	public final void init()
	{
		super.init();
		panel = new TextBox(0, 0, null, true);
	}


	public final void onAttach(GameContext actProg)
	{	
		WidgetGroup panelLayout = LayoutReader.readChild(resources, 26);		
		Metrics timer = LayoutReader.readTimer(resources, 27);
		
		panel.metrics = timer;		
		ShortString text = actProg.level.beginSession();
		panel.setLayout(text);			
		panel.attach(panelLayout);		
		// One column fewer than the layout's height.
		panel.setColumns(panelLayout.height - 1);

		LayoutReader.readSlot(resources, 25).setText(TimeFormat.mapIndex(App.getApp().getProgress().levelIndex));
	}

	/**
	 * A second call finds the panel null and only runs the base release.
	 */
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
