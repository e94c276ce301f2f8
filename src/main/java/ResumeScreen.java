public final class ResumeScreen extends Screen2
{	
	public ResumeScreen()
	{
	    super(24, 1769526);
	    delay = 4;
	}

	/**
	 * As in LayoutUtil, x serves as width. Line 1 is pinned to the bottom of the palette's
	 * rectangle and stretched to its width. Its child 1 is moved so that its right edge meets that
	 * width.
	 */
	public final void layoutScene()
	{
	    super.layoutScene();

	    short[] palette = Config.getInstance().palette;
		ListView list = ListView.cast(loader.find(2));
		Label title = Label.cast(loader.find(3));
		Widget frame = ColorFrame.cast(loader.find(4));
		WidgetGroup line = WidgetGroup.asWidget(loader.find(1));
		
		FrameTable.bind(palette);
		list.applyPalette(palette);	
		list.layout.applyPalette(palette);	
		title.applyPalette(palette);
		list.scrollToSelection();	
		
		frame.applyPalette(palette);
		line.setPosition((short)0,
				        (short)(RectUtil.getY2(palette) - line.height));
		line.setSize(RectUtil.getX2(palette), line.height);
		
		Widget metrics = line.childAt(1);
		metrics.setPosition(
                (short)((RectUtil.getX2(palette) - metrics.x)), metrics.y);		
		
		InputHandler.onSizeChanged(7, 0);
		Scroller.scrollTo(7, 0);
		InputHandler.handleKey(5);
		Scroller.select(6);
	}

	public final void skipUpdate()
	{		
	}

}
