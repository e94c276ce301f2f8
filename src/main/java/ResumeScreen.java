public final class ResumeScreen extends Screen2
{	
	public ResumeScreen()
	{
	    super(24, 1769526);
	    layer = 4;
	}

	/**
	 * Line 1 is pinned to the bottom of the screen rectangle and stretched to its width. Its
	 * child 1 is moved so that its right edge meets that width. The list, its content, the frame
	 * and the title's width are stretched over the rectangle.
	 */
	public final void layout()
	{
	    super.layout();

	    short[] rect = Config.get().screenRect;
		ListView list = ListView.cast(reader.getChild(2));
		Label title = Label.cast(reader.getChild(3));
		Widget frame = ColorFrame.cast(reader.getChild(4));
		Widget line = Widget.asWidget(reader.getChild(1));
		
		short w = RectUtil.getX2(rect);
		short h = RectUtil.getY2(rect);
		list.setSize(w, h);
		list.layout.setSize(w, h);
		title.setSize(w, title.height);
		list.scrollToSelection();	
		
		frame.setSize(w, h);
		line.moveTo((short)0,
				        (short)(RectUtil.getY2(rect) - line.height));
		line.setSize(RectUtil.getX2(rect), line.height);
		
		Sprite child = line.childAt(1);
		child.moveTo(
                (short)((RectUtil.getX2(rect) - child.width)), child.y);		
		
		primaryBar.setCommand(7, 0);
		secondaryBar.setCommand(7, 0);
	}

	public final void update()
	{		
	}

}
