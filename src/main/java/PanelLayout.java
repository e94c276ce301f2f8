/**
 * Paints frame pieces from a FrameTable over its bounds. style picks the layout in paint, and an
 * index of -1 means that slot is unused.
 */
public final class PanelLayout extends Widget {

	/**
	 * The three indexes feed drawSplit (style 0) or drawTriple (style 1) in paint.
	 */
	public PanelLayout(int kind, FrameTable frames, int first, int middle, int last) {
		this.style = kind;
		this.canvas = frames;
		this.indexA = first;
		this.indexB = middle;
		this.lastIndex = last;
	}

	public final void attach(Widget widget) {
		LayoutRegistry.register(this, widget);
	}

	/**
	 * Two indexes for drawPair (style 2). lastIndex keeps its default of 0.
	 */
	private PanelLayout(int kind, FrameTable frames, int first, int middle) {
		this.style = kind;
		this.canvas = frames;
		this.indexA = first;
		this.indexB = middle;
	}

	/**
	 * Used by style 7. The two bitmaps feed snapToGrid and drawFillRemainder, and no single frame
	 * index applies.
	 */
	private PanelLayout(int kind, FrameTable frames, Bitmap start, Bitmap end) {
		this.style = kind;
		this.canvas = frames;
		this.indexA = -1;
		this.indexB = -1;
		this.lastIndex = -1;
		this.startSprite = start;
		this.endSprite = end;
	}

	public PanelLayout(int kind, FrameTable frames) {
		this.style = kind;
		this.canvas = frames;
		this.indexA = -1;
		this.indexB = -1;
		this.lastIndex = -1;
	}

	/**
	 * Shrinks the list and this panel to fit the list's content. Example: savedHeight 200, list
	 * height 150 and content 110 give excess 40 and newHeight 160. The panel's y becomes (200 -
	 * 160) / 2 = 20, and its first child loses 40 in height. Nothing changes when content fills
	 * the list.
	 */
	public final void layoutIn(ListView list) {
		Sprite layout = list.layout;
		short layoutY = layout.y;
		// savedHeight keeps the height from before shrinking, and ownerHeight keeps the list's height.
		// release restores both.
		this.savedHeight = height;
		this.owner = list;
		this.ownerHeight = list.height;
		short listWidth = list.width;
		short contentHeight = (short)(LayoutUtil.measureTotal(list) + layoutY);
		short excess = (short)(this.ownerHeight - contentHeight);
		short newHeight = (short)(this.savedHeight - excess);
		if(newHeight < this.savedHeight) {
			if(newHeight > this.savedHeight && this.savedHeight > newHeight) {
				newHeight = this.savedHeight;
			}

			if(this.style == 7) {
				newHeight = this.snapToGrid(newHeight);
			}

			layout.setSize(listWidth, (short)(contentHeight - layoutY));
			if(list.kind == -17) {
				LayoutUtil.placeLastElement(list);
			}

			list.setSize(listWidth, contentHeight);
			Sprite child = this.childAt(0);
			child.setSize(this.width, (short)(child.height - excess));
			this.setBounds(x, (short)((this.savedHeight - newHeight) / 2), this.width, newHeight);
		}
	}

	/**
	 * Widget kinds -14 to -10 pick a factory, and the new layout is registered with the widget.
	 */
	public static PanelLayout create(Widget widget) {
		PanelLayout layout = null;
		switch(widget.kind) {
			case -14:
			case -13:
				layout = createPanel(widget);
				break;
			case -12:
				layout = createSimple();
				break;
			case -11:
				layout = createBar();
				break;
			case -10:
				layout = createCorner();
				break;
			default:
				break;
		}

		layout.attach(widget);
		return layout;
	}

	/**
	 * Rounds up to the next offset plus a multiple of the start sprite's height. Example: step 10,
	 * offset 15 and value 47 give 15 + 30 = 45, which differs from 47, so 55 is returned. Only
	 * style 7 calls this, and it always has a startSprite.
	 */
	private short snapToGrid(short value) {
		short step = (short)startSprite.image.getHeight();
		FrameTable frames = this.canvas;
		short top = frames.getBoundsY(1);
		short offset = (short)(frames.getBoundsY(10) + top);
		short snapped = (short)((value - offset) / step * step + offset);
		if(snapped != value) {
			return (short)(snapped + step);
		}
		return value;
	}

	/**
	 * The first frame is stretched over the body width minus the last frame's width. The last
	 * frame is drawn at its own size at the right end.
	 */
	private void drawPair(Renderer ctx, int first, int last) {
		FrameTable frames = this.canvas;
		int fixedWidth = frames.getBoundsX(last);
		short stretchWidth = (short)(this.bodyWidth - fixedWidth);
		short startX = this.bodyX;
		short endX = (short)(startX + stretchWidth);
		frames.drawFrame(first, ctx, startX, this.bodyY, stretchWidth, this.bodyHeight, true, false);
		frames.drawFrame(last, ctx, endX, this.bodyY);
	}

	/**
	 * The end frames keep their own widths and the middle fills the gap. Example: body 100 wide
	 * with 8-wide ends puts the middle at bodyX + 8, 84 wide, and the last frame at bodyX + 92.
	 */
	private void drawTriple(Renderer ctx, int first, int middle, int last) {
		FrameTable frames = this.canvas;
		short firstWidth = frames.getBoundsX(first);
		int fixedWidth = firstWidth + frames.getBoundsX(last);
		short middleX = (short)(firstWidth + this.bodyX);
		short middleWidth = (short)(this.bodyWidth - fixedWidth);
		short lastX = (short)(middleX + middleWidth);
		frames.drawFrame(first, ctx, this.bodyX, this.bodyY);
		frames.drawFrame(middle, ctx, middleX, this.bodyY, middleWidth, this.bodyHeight, true, false);
		frames.drawFrame(last, ctx, lastX, this.bodyY);
	}

	/**
	 * The vertical counterpart. The last frame sits at the bottom and the middle fills between the
	 * two ends only when that height is positive. When the ends leave room, the first frame is
	 * drawn at body width and half the body height.
	 */
	private void drawSplit(Renderer ctx, int first, int middle, int last) {
		FrameTable frames = this.canvas;
		short firstHeight = frames.getBoundsY(first);
		short lastHeight = frames.getBoundsY(last);
		short middleHeight = (short)(this.bodyHeight - (firstHeight + lastHeight));
		short middleY = (short)(this.bodyY + firstHeight);
		frames.drawFrame(last, ctx, this.bodyX, (short)(middleY + middleHeight));
		if(firstHeight + lastHeight < this.bodyHeight) {
			frames.drawFrame(first, ctx, this.bodyX, this.bodyY, this.bodyWidth, (short)(this.bodyHeight / 2), false, false);
		} else {
			frames.drawFrame(first, ctx, this.bodyX, this.bodyY);
		}

		if(middleHeight > 0) {
			frames.drawFrame(middle, ctx, this.bodyX, middleY, this.bodyWidth, middleHeight, false, true);
		}
	}

	// Draws the top row, both side columns and the bottom row, then leaves the inner area in the body fields.
	private void drawFrameVertical(Renderer ctx) {
		short left = this.bodyX;
		short top = this.bodyY;
		short fullWidth = this.bodyWidth;
		short fullHeight = this.bodyHeight;
		FrameTable frames = this.canvas;
		short topHeight = frames.getBoundsY(0);
		short leftWidth = frames.getBoundsX(3);
		short rightWidth = frames.getBoundsX(4);
		short bottomHeight = frames.getBoundsY(5);
		short middleY = (short)(top + topHeight);
		this.bodyX = left;
		this.bodyY = top;
		this.bodyWidth = fullWidth;
		this.bodyHeight = topHeight;
		this.drawTriple(ctx, 0, 1, 2);
		short innerX = this.bodyX;
		short middleHeight = (short)(fullHeight - topHeight - bottomHeight);
		frames.drawFrame(3, ctx, innerX, middleY, leftWidth, middleHeight, false, true);
		frames.drawFrame(4, ctx, (short)(left + fullWidth - rightWidth), middleY, rightWidth, middleHeight, false, true);
		this.bodyX = left;
		this.bodyY = (short)(top + fullHeight - bottomHeight);
		this.bodyWidth = fullWidth;
		this.bodyHeight = bottomHeight;
		this.drawTriple(ctx, 5, 6, 7);
		this.bodyX = (short)(left + leftWidth);
		this.bodyY = middleY;
		this.bodyWidth = (short)(fullWidth - leftWidth - rightWidth);
		this.bodyHeight = (short)(fullHeight - topHeight - bottomHeight);
	}

	/**
	 * Like drawFrameVertical, but each side column is a split (frames 3, 5, 7 and 4, 6, 8), the
	 * bottom row uses frames 9 to 11, and the bottom height comes from frame 9. It leaves the
	 * inner area in the body fields for the style 7 fill.
	 */
	private void drawFrameFull(Renderer ctx) {
		short left = this.bodyX;
		short top = this.bodyY;
		short fullWidth = this.bodyWidth;
		short fullHeight = this.bodyHeight;
		FrameTable frames = this.canvas;
		short topHeight = frames.getBoundsY(0);
		short leftWidth = frames.getBoundsX(3);
		short rightWidth = frames.getBoundsX(4);
		short bottomHeight = frames.getBoundsY(9);
		short middleY = (short)(top + topHeight);
		short middleHeight = (short)(fullHeight - topHeight - bottomHeight);
		this.bodyX = left;
		this.bodyY = top;
		this.bodyWidth = fullWidth;
		this.bodyHeight = topHeight;
		this.drawTriple(ctx, 0, 1, 2);
		this.bodyX = left;
		this.bodyY = middleY;
		this.bodyWidth = leftWidth;
		this.bodyHeight = middleHeight;
		this.drawSplit(ctx, 3, 5, 7);
		this.bodyX = (short)(left + fullWidth - rightWidth);
		this.bodyY = middleY;
		this.bodyWidth = rightWidth;
		this.bodyHeight = middleHeight;
		this.drawSplit(ctx, 4, 6, 8);
		this.bodyX = left;
		this.bodyY = (short)(top + fullHeight - bottomHeight);
		this.bodyWidth = fullWidth;
		this.bodyHeight = bottomHeight;
		this.drawTriple(ctx, 9, 10, 11);
		this.bodyX = (short)(left + leftWidth);
		this.bodyY = middleY;
		this.bodyWidth = (short)(fullWidth - leftWidth - rightWidth);
		this.bodyHeight = (short)(fullHeight - topHeight - bottomHeight);
	}

	/**
	 * Fills the inner area with one colour packed from the three segmentSizes values into bits 16
	 * to 23, 8 to 15 and 0 to 7.
	 */
	private void drawBorder(Renderer ctx) {
		ctx.fillRect(this.bodyX, this.bodyY, this.bodyWidth, this.bodyHeight, ShortTriple.getX(this.segmentSizes) << 16 | ShortTriple.getY(this.segmentSizes) << 8 | ShortTriple.getZ(this.segmentSizes));
	}

	private void drawCenter(Renderer ctx) {
		this.canvas.drawFrame(8, ctx, this.bodyX, this.bodyY, this.bodyWidth, this.bodyHeight, true, true);
	}

	/**
	 * The start image is stretched over the inner area minus the end image's height, and the end
	 * image is drawn at the bottom. Example: inner height 30 with end height 40 gives fill -10, so
	 * there is no fill. The end image is then clipped by 10 rows from its top and drawn 30 high at
	 * the top.
	 */
	private void drawFillRemainder(Renderer ctx) {
		Bitmap start = this.startSprite;
		Bitmap end = this.endSprite;
		short startWidth = (short)start.image.getWidth();
		short startHeight = (short)start.image.getHeight();
		short endWidth = (short)end.image.getWidth();
		short endHeight = (short)end.image.getHeight();
		short left = this.bodyX;
		short top = this.bodyY;
		short fullWidth = this.bodyWidth;
		short fillHeight = (short)(this.bodyHeight - endHeight);
		if(fillHeight > 0) {
			ctx.drawRegionTransformed(start, startWidth, startHeight, (short)0, (short)0, (short)0, (short)0, startWidth, startHeight, left, top, fullWidth, fillHeight);
		}

		short endY = (short)(top + fillHeight);
		short clipped = 0;
		if(endY < top) {
			clipped = (short)(top - endY);
			endY = top;
		}

		short visibleHeight = (short)(endHeight - clipped);
		ctx.drawRegionTransformed(end, endWidth, visibleHeight, (short)0, (short)0, (short)0, clipped, endWidth, visibleHeight, left, endY, fullWidth, visibleHeight);
	}

	/**
	 * The entry is released as soon as the frames and sprites are read, and only those objects are
	 * kept.
	 */
	private static PanelLayout createCorner() {
		ResourceEntry entry = ResourceCache.acquire(1212453);
		Reader reader = entry.data;
		FrameTable frames = EntityLookup.readRect(reader, 123);
		Bitmap start = EntityLookup.readSprite(reader, 124);
		Bitmap end = EntityLookup.readSprite(reader, 125);
		ResourceCache.releaseResourceEntry(entry);
		return new PanelLayout(7, frames, start, end);
	}

	private static PanelLayout createSimple() {
		return new PanelLayout(5, EntityLookup.lookupRect(1212453, 127));
	}

	/**
	 * Kind -13 uses frame table 1 and kind -14 uses table 2. Both use style 0 with indexes 0, 1
	 * and 2.
	 */
	private static PanelLayout createPanel(Widget widget) {
		FrameTable frames;
		if(widget.kind == -13) {
			frames = EntityLookup.lookupRect(458766, 1);
		} else {
			frames = EntityLookup.lookupRect(458766, 2);
		}

		return new PanelLayout(0, frames, 0, 1, 2);
	}

	private static PanelLayout createBar() {
		return new PanelLayout(2, EntityLookup.lookupRect(1212453, 128), 0, 1);
	}

	/**
	 * The body fields restart from the widget's own bounds on every paint. The clip test only
	 * decides whether to draw at all: the bounds shifted by the renderer origin must overlap the
	 * clip rect. Drawing still uses the unclipped body fields, and children are painted only when
	 * that overlap exists.
	 */
	public final void paint(Renderer ctx) {
		this.bodyX = x;
		this.bodyY = y;
		this.bodyWidth = width;
		this.bodyHeight = height;
		short clipX = ctx.clipX;
		short clipY = ctx.clipY;
		short clipWidth = ctx.clipWidth;
		short clipHeight = ctx.clipHeight;
		short left = (short)(ctx.originX + x);
		short top = (short)(ctx.originY + y);
		int clipRight = clipX + clipWidth;
		int right = left + this.bodyWidth;
		int clipBottom = clipY + clipHeight;
		int bottom = top + this.bodyHeight;
		if(clipX > left) {
			left = clipX;
		}
		if(clipY > top) {
			top = clipY;
		}
		if(clipRight < right) {
			right = clipRight;
		}
		if(clipBottom < bottom) {
			bottom = clipBottom;
		}

		if((short)(right - left) > 0 && (short)(bottom - top) > 0) {
			switch(this.style) {
				case 0:
					this.drawSplit(ctx, this.indexA, this.indexB, this.lastIndex);
					break;
				case 1:
					this.drawTriple(ctx, this.indexA, this.indexB, this.lastIndex);
					break;
				case 2:
					this.drawPair(ctx, this.indexA, this.indexB);
					break;
				case 3:
					this.drawFrameVertical(ctx);
					break;
				case 4:
					this.drawFrameVertical(ctx);
					this.drawBorder(ctx);
					break;
				case 5:
					this.drawFrameVertical(ctx);
					this.drawCenter(ctx);
					break;
				case 6:
					this.drawFrameFull(ctx);
					break;
				case 7:
					this.drawFrameFull(ctx);
					this.drawFillRemainder(ctx);
					break;
				default:
					break;
			}

			super.paint(ctx);
		}
	}

	/**
	 * Only after layoutIn has set owner does this restore the list height and the saved panel
	 * height, recentred in 298. Example: savedHeight 200 gives y 49.
	 */
	public final void release() {
		if(this.owner != null) {
			// Undoes layoutIn: restores the list height and the panel height from savedHeight.
			this.owner.setSize(this.owner.width, this.ownerHeight);
			this.setBounds(x, (short)((298 - this.savedHeight) / 2), width, this.savedHeight);
			this.savedHeight = 0;
			this.ownerHeight = 0;
		}

		LayoutRegistry.unregister(this);
		if(this.canvas != null) {
			this.canvas = null;
		}

		if(this.segmentSizes != null) {
			this.segmentSizes = null;
		}

		if(this.startSprite != null) {
			this.startSprite = null;
		}

		if(this.endSprite != null) {
			this.endSprite = null;
		}

	}

	/**
	 * Picks the drawing routine in paint, from 0 to 7. Other values draw nothing of their own.
	 */
	public int style;
	public FrameTable canvas;
	public int indexA;
	public int indexB;
	public int lastIndex;
	public Bitmap startSprite;
	public Bitmap endSprite;
	public short[] segmentSizes;
	/**
	 * Scratch rectangle shared by the draw helpers. After a frame draw it holds the inner area.
	 */
	public short bodyX;
	public short bodyY;
	public short bodyWidth;
	public short bodyHeight;
	/**
	 * Both values are set by layoutIn and read by release to undo the shrink. They are zero when
	 * no shrink is active.
	 */
	public short ownerHeight;
	public short savedHeight;
	public ListView owner;
}
