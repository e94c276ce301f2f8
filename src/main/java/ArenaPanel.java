public final class ArenaPanel extends Screen {

	public ArenaPanel(Screen2 proxy, Region parent,
			Region sibling) {
		super(proxy, parent, sibling);
	}

	public final void build() {
		super.build();
		Reader reader = resource.data;
		canvas = EntityLookup.readChild(reader, 1);
		menu = EntityLookup.readTable(reader, 3);
		parentNode = EntityLookup.readChild(reader, 4);
		Label label = EntityLookup.readLabel(reader, 2);
		LayoutHelper.layoutCentered(menu, label);
	}

	public final void onPause() {
		rightBar.setRange(0, 4);
		super.onPause();
	}

	public final void open() {
		// onPause resets the right bar range to 0..4 before the base open runs.
		onPause();
		super.open();
	}

	public final void showPause() {
		menu.refresh();
		super.showPause();
	}

	public final void load() {
		super.load();
		// The resource is acquired after the base load. build later reads its children by index.
		resource = ResourceCache.acquire(294921);
	}
}
