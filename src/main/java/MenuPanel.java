/**
 * A scrollbar for a ListView. acquire loads resource 458766. init reads that resource's first
 * child as innerPanel, builds bottomBar (the track) and topBar (the thumb) from innerPanel's first
 * child, parents both to target, then binds the list through layout. The thumb's size and position
 * are recomputed from the list's content size, height and scroll amount, both in layout and on
 * input event -111. release detaches and unregisters both bars and returns the resource.
 */
public final class MenuPanel extends Widget {
	public ListView owner;
	public ResourceEntry resource;
	public PanelLayout bottomBar;
	public Widget innerPanel;
	public PanelLayout topBar;

	public final void acquire() {
		resource = ResourceCache.acquire(458766);
	}

	/**
	 * Each bar is moved back under innerPanel and unregistered before its own release.
	 */
	public final void release() {
		if(bottomBar != null) {
			bottomBar.setParent(innerPanel);
			LayoutRegistry.unregister(bottomBar);
			bottomBar.release();
			bottomBar = null;
		}

		if(topBar != null) {
			topBar.setParent(innerPanel);
			LayoutRegistry.unregister(topBar);
			topBar.release();
			topBar = null;
		}

		setParent(null);
		if(innerPanel != null) {
			owner = null;
			innerPanel.setParent(null);
			innerPanel = null;
		}

		if(resource != null) {
			ResourceCache.releaseResourceEntry(resource);
			resource = null;
		}

	}

	public final boolean isReady() {
		return resource != null && resource.isLoaded();
	}

	/**
	 * Loaded and not yet bound to a list by init: a host that polls its sub-screen's readiness
	 * every frame (BattleScreen) sets it up once.
	 */
	public final boolean isIdle() {
		return isReady() && innerPanel == null;
	}

	public final void init(ListView list, Widget target) {
		this.innerPanel = EntityLookup.readChild(this.resource.data, 0);
		this.bottomBar = PanelLayout.create((Widget)this.innerPanel.childAt(0));
		this.bottomBar.setParent(target);
		this.topBar = PanelLayout.create((Widget)this.innerPanel.childAt(0));
		this.topBar.setParent(target);
		this.layout(list);
	}

	/**
	 * The track (the target given to init) is stretched to the list layout's y plus height and
	 * aligned with the list's y. Its first child and the bar's first child take the same height.
	 * Size is computed before position, because position uses the thumb height.
	 */
	public final void layout(ListView list) {
		Widget track = this.bottomBar.parent;
		this.owner = list;
		short trackHeight = (short)(list.layout.height + list.layout.y);
		track.setSize(track.width, trackHeight);
		track.moveTo(track.x, list.y);
		track.invalidate();
		this.setParent(track);
		Sprite trackChild = track.childAt(0);
		trackChild.setSize(trackChild.width, track.height);
		Sprite barChild = this.bottomBar.childAt(0);
		barChild.setSize(barChild.width, track.height);
		this.updateThumbSize();
		this.updateThumbPosition();
	}

	/**
	 * When the view offset is past content minus height, the thumb is pinned at the end of its
	 * range. Example: range 100 and scroll amount 32768 (0.5) give offset 50.
	 */
	private void updateThumbPosition() {
		short thumbHeight = this.topBar.height;
		int range = this.bottomBar.height - thumbHeight;
		short offset = 0;
		if(this.owner != null) {
			if(this.owner.getViewOffset() > this.owner.getContentSize() - this.owner.height) {
				offset = (short)range;
			} else {
				// 16.16 fixed-point scaling of the scroll amount
				offset = (short)IntMath.shiftRight(16, IntMath.multiply(range, this.owner.getScrollAmount()));
			}
		}

		this.topBar.moveTo(this.topBar.x, offset);
	}

	/**
	 * If the view is at least as tall as the content, both bars are hidden and the computed height
	 * stays 0. In every case the height is clamped to at least 8.
	 */
	private void updateThumbSize() {
		short thumbHeight = 0;
		short trackHeight = this.bottomBar.height;
		if(this.owner != null) {
			short contentSize = this.owner.getContentSize();
			short viewHeight = this.owner.height;
			if(viewHeight >= contentSize) {
				this.bottomBar.setVisible(false);
				this.topBar.setVisible(false);
			} else {
				thumbHeight = (short)IntMath.shiftRight(16, IntMath.multiply(trackHeight, IntMath.divide(contentSize, IntMath.shiftLeftWrapped(viewHeight, 16))));
				this.bottomBar.setVisible(true);
				this.topBar.setVisible(true);
			}
		}

		Sprite bar = this.topBar;
		short barWidth = this.topBar.width;
		short clampedHeight;
		if(thumbHeight < 8) {
			clampedHeight = 8;
		} else {
			clampedHeight = thumbHeight;
		}

		bar.setSize(barWidth, clampedHeight);
		this.topBar.invalidate();
	}

	/**
	 * Returns false so the event still reaches other handlers.
	 */
	public final boolean handleInput(Sprite source, int event, int arg) {
		if(-111 == event) {
			this.updateThumbSize();
			this.updateThumbPosition();
		}

		return false;
	}
}
