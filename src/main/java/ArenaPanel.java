public final class ArenaPanel extends Screen {

	public ArenaPanel(Screen2 game, CommandBar rightBar,
			CommandBar leftBar) {
		super(game, rightBar, leftBar);
	}

	public final void onSetup() {
		super.onSetup();
		Reader reader = resource.data;
		canvas = EntityLookup.readChild(reader, 1);
		menu = EntityLookup.readTable(reader, 3);
		parentNode = EntityLookup.readChild(reader, 4);
		ShortString label = EntityLookup.readLabel(reader, 2);
		LayoutHelper.layoutCentered(menu, label);
	}

	public final void onPause() {
		rightBar.setCommand(0, 4);
		super.onPause();
	}

	public final void instantiate() {
		// onPause sets the right soft key before the base instantiate runs.
		onPause();
		super.instantiate();
	}

	public final void showPause() {
		menu.scrollToSelection();
		super.showPause();
	}

	public final void prepare() {
		super.prepare();
		// The resource is acquired after the base prepare. onSetup later reads its children by index.
		resource = ResourceCache.acquire(294921);
	}
}
