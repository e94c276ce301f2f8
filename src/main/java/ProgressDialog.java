/**
 * Shows a rating as a percent label above a vertical track whose fill height reflects
 * ScoreRecord.rating. The constructor builds the two cell grids, looks up the boxes, and derives
 * trackLength, barHeight and margin. It then calls layout to size and place everything from the
 * current rating. addPanels and addLabels fill a RangeTable from a start time with keyframe grids
 * and movers that animate the panel, bar and track in or out. Between show and hide, onChanged
 * rewrites the percent text from the track's current height.
 */
public final class ProgressDialog extends Widget {
    /**
     * Width of frame 0 in the frame table. layout keeps the fill this far from both ends, and
     * updatePercent subtracts it again.
     */
    public int margin;
    /**
     * titleBox's height at construction, used as the full track length. updatePercent divides by
     * it, so it must be nonzero.
     */
    public int trackLength;
    /**
     * Panel height used by the show and hide animations: trackLength + 26.
     */
    public int barHeight;
    public Widget valueBox, titleBox;
    public CellGrid percentSpan, barBox;
    public PanelLayout textLabel;

    public final void onChanged(int time, int delta) {
        updatePercent();
        super.onChanged(time, delta);
    }

    /**
     * The show sequence from start time n runs the panel over 0 to 300, the bar over 180 to 330
     * and the track over 180 to 1013. The movers start at n, and titleBox ends up disabled.
     */
    public final void addPanels(int n, RangeTable table) {
        table.add(makePanelShowAnimation(), n, n + 300);
        table.add(makeBarShowAnimation(), n + 180, n + 180 + 150);
        table.add(makeTrackLayout(), n + 180, n + 180 + 833);
        Mover mover = EntityLookup.lookupWidget(1114146, 4);
        mover.attachTo(barBox);
        table.add(mover, n, n + 180);
        mover = EntityLookup.lookupWidget(1114146, 5);
        mover.attachTo(percentSpan);
        table.add(mover, n, n + 300);
        mover = EntityLookup.lookupWidget(1114146, 6);
        mover.attachTo(titleBox);
        table.add(mover, n, n + 180);
        mover = EntityLookup.lookupWidget(1114146, 7);
        mover.attachTo(textLabel);
        table.add(mover, n, n + 180);
        titleBox.setEnabled(false);
    }

    /**
     * The hide sequence runs from start time n: the panel over 150 to 450, the track and the bar
     * over 0 to 450. The textLabel mover gets a zero-length range at n + 450.
     */
    public final void addLabels(int n, RangeTable table) {
        table.add(makePanelHideAnimation(), n + 150, n + 450);
        table.add(makeTrackHideAnimation(), n, n + 450);
        table.add(makeBarHideAnimation(), n, n + 450);
        Mover mover = EntityLookup.lookupWidget(1114146, 10);
        mover.attachTo(titleBox);
        table.add(mover, n, n + 150);
        mover = EntityLookup.lookupWidget(1114146, 8);
        mover.attachTo(percentSpan);
        table.add(mover, n, n + 150 + 300);
        mover = EntityLookup.lookupWidget(1114146, 9);
        mover.attachTo(textLabel);
        table.add(mover, n + 150 + 300, n + 150 + 300 + 0);
    }

    /**
     * Four keyframes on titleBox at 0, 333, 541 and 833 with heights 0 and then 80, 95 and 100
     * percent of titleBox's height. Each keeps its bottom at trackLength through y = trackLength -
     * size. For example, with height 100 and trackLength 100, frame 1 is y 20 and height 80.
     */
    private BlockGrid makeTrackLayout() {
        BlockGrid meter = new BlockGrid();
        meter.attachTo(titleBox);
        short[] cells = LayoutUtil.makeCells((short) 4, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        meter.cells = cells;
        meter.attachAt(14);
        short fullHeight = titleBox.height;
        // bounds holds x, y, width and height for LayoutUtil.set, and later keyframes reuse it
        // with only some entries changed.
        int[] bounds = new int[]{titleBox.x, barHeight, titleBox.width, 0};
        LayoutUtil.set(0, (short) 0, bounds, cells);
        int size = fullHeight * 8 / 10;
        bounds[1] = trackLength - size;
        bounds[3] = size;
        LayoutUtil.set(1, (short) 333, bounds, cells);
        size = fullHeight * 95 / 100;
        bounds[1] = trackLength - size;
        bounds[3] = size;
        LayoutUtil.set(2, (short) 541, bounds, cells);
        bounds[1] = trackLength - fullHeight;
        bounds[3] = fullHeight;
        LayoutUtil.set(3, (short) 833, bounds, cells);
        return meter;
    }

    /**
     * The panel grows in four steps: a 20-high strip at its centre at 0, a third of barHeight at
     * 150, full barHeight starting 13 above its top at 180, then trackLength at its own top at
     * 300.
     */
    private BlockGrid makePanelShowAnimation() {
        BlockGrid grid = new BlockGrid();
        grid.attachTo(textLabel);
        textLabel.sizeToContent = true;
        short[] cells = LayoutUtil.makeCells((short) 4, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        grid.cells = cells;
        grid.attachAt(4);
        short left = (short) (x + textLabel.x);
        short top = (short) (y + textLabel.y);
        short panelHeight = textLabel.height;
        // Position is converted to the parent's space before textLabel is moved under this
        // widget's parent, so it does not jump.
        textLabel.setParent(parent);
        int[] bounds = new int[]{left, panelHeight / 2 + top - 10, textLabel.width, 20};
        LayoutUtil.set(0, (short) 0, bounds, cells);
        int center = top + panelHeight / 2;
        int third = barHeight / 3;
        bounds[1] = center - third / 2;
        bounds[3] = third;
        LayoutUtil.set(1, (short) 150, bounds, cells);
        bounds[1] = top - 13;
        bounds[3] = barHeight;
        LayoutUtil.set(2, (short) 180, bounds, cells);
        bounds[1] = top;
        bounds[3] = trackLength;
        LayoutUtil.set(3, (short) 300, bounds, cells);
        return grid;
    }

    /**
     * The bar opens from its right edge: width 0 at time 0, a 7-wide sliver at 60, full width at
     * 150.
     */
    private BlockGrid makeBarShowAnimation() {
        BlockGrid grid = new BlockGrid();
        grid.attachTo(barBox);
        short[] cells = LayoutUtil.makeCells((short) 3, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        grid.cells = cells;
        grid.attachAt(4);
        int[] bounds = new int[4];
        short left = (short) (x + barBox.x);
        short top = (short) (y + barBox.y);
        barBox.setParent(parent);
        short boxHeight = barBox.height;
        bounds[0] = left + barBox.width;
        bounds[1] = top;
        bounds[2] = 0;
        bounds[3] = boxHeight;
        LayoutUtil.set(0, (short) 0, bounds, cells);
        bounds[0] = left + barBox.width - 7;
        bounds[2] = 7;
        LayoutUtil.set(1, (short) 60, bounds, cells);
        bounds[0] = left;
        bounds[2] = barBox.width;
        LayoutUtil.set(2, (short) 150, bounds, cells);
        return grid;
    }

    private BlockGrid makeTrackHideAnimation() {
        BlockGrid grid = new BlockGrid();
        grid.attachTo(titleBox);
        short[] cells = LayoutUtil.makeCells((short) 3, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        grid.cells = cells;
        grid.attachAt(14);
        ScoreRecord scoreRecord = ScoreRecord.getInstance();
        int length = trackLength;
        // For example, rating 50 and trackLength 100 give fill 50, then 40 at time 60, then height
        // 0 at y barHeight at 150.
        int filled = scoreRecord.rating * length / 100;
        int[] bounds = new int[4];
        bounds[0] = titleBox.x;
        bounds[1] = trackLength - filled;
        bounds[2] = titleBox.width;
        bounds[3] = filled;
        LayoutUtil.set(0, (short) 0, bounds, cells);
        int shrunk = filled * 8 / 10;
        bounds[1] = trackLength - shrunk;
        bounds[3] = shrunk;
        LayoutUtil.set(1, (short) 60, bounds, cells);
        bounds[1] = barHeight;
        bounds[3] = 0;
        LayoutUtil.set(2, (short) 150, bounds, cells);
        return grid;
    }

    private BlockGrid makePanelHideAnimation() {
        BlockGrid grid = new BlockGrid();
        grid.attachTo(textLabel);
        textLabel.sizeToContent = true;
        short[] cells = LayoutUtil.makeCells((short) 4, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        grid.cells = cells;
        grid.attachAt(4);
        // shown is the shorter of barHeight and the bar box's height, so the panel shrinks toward
        // the row's visible part.
        short shown = (short) MathHelper.minInt(barHeight, barBox.height);
        int[] bounds = new int[4];
        bounds[0] = textLabel.x;
        bounds[1] = height - shown + (shown - trackLength) / 2;
        bounds[2] = textLabel.width;
        bounds[3] = trackLength;
        LayoutUtil.set(0, (short) 0, bounds, cells);
        int third = barHeight / 3;
        // In both branches y works out to height - shown.
        bounds[1] = barHeight == shown ? height - barHeight : height - barHeight - (shown - barHeight);
        bounds[3] = barHeight;
        LayoutUtil.set(1, (short) 90, bounds, cells);
        bounds[1] = height - shown / 2 - third / 2;
        bounds[3] = third;
        LayoutUtil.set(2, (short) 180, bounds, cells);
        FrameTable frames = EntityLookup.lookupRect(1114146, 1);
        // The last keyframe's height is the sum of the first three frame widths.
        int frameWidth = frames.getWidth(0) + frames.getWidth(1) + frames.getWidth(2);
        bounds[1] = height - shown / 2;
        bounds[3] = frameWidth;
        LayoutUtil.set(3, (short) 300, bounds, cells);
        return grid;
    }

    private BlockGrid makeBarHideAnimation() {
        BlockGrid grid = new BlockGrid();
        grid.attachTo(barBox);
        short[] cells = LayoutUtil.makeCells((short) 3, (byte) 2, (byte) 0, (byte) 4);
        LayoutUtil.setFlags((byte) 1, cells);
        grid.cells = cells;
        grid.attachAt(4);
        int[] bounds = new int[4];
        short boxHeight = barBox.height;
        bounds[0] = 0;
        // If the track is shorter than the bar box, the bar is aligned to the bottom; otherwise it
        // is centred against textLabel. It then closes toward its right edge.
        bounds[1] = trackLength < boxHeight ? height - boxHeight : textLabel.y + (trackLength - boxHeight) / 2;
        bounds[2] = barBox.width;
        bounds[3] = boxHeight;
        LayoutUtil.set(0, (short) 0, bounds, cells);
        bounds[0] = barBox.width - 7;
        bounds[2] = 7;
        LayoutUtil.set(1, (short) 60, bounds, cells);
        bounds[0] = barBox.width;
        bounds[2] = 0;
        LayoutUtil.set(2, (short) 150, bounds, cells);
        return grid;
    }

    private void updatePercent() {
        // For example, titleBox height 60, margin 10 and trackLength 100 give 50%. A negative
        // result is clamped to 0.
        ShortString string = new ShortString(MathHelper.maxInt((titleBox.height - margin) * 100 / trackLength, 0));
        string.set("%");
        percentSpan.setLayout(string);
    }

    /**
     * While shown the percent text follows the track (onChanged), as the page's show sequence
     * moves it.
     */
    public final void show() {
        this.register();
    }

    /**
     * Stops the per-change percent updates started by show.
     */
    public final void hide() {
        this.unregister();
    }

    public final void layout() {
        ScoreRecord record = ScoreRecord.getInstance();
        ShortString string = new ShortString(record.rating);
        string.set("%");
        percentSpan.setLayout(string);
        short boxHeight = barBox.height;
        int percent = record.rating;
        // Map the rating onto the track, keeping the margin at both ends
        int filled = (this.trackLength - this.margin * 2) * percent / 100 + this.margin;
        // With trackLength 100, margin 10 and rating 50, fill is 80 * 50 / 100 + 10 = 50. Ratings
        // of 100 or more snap to the full track, and ratings below 1 snap to 0.
        if (percent >= 100) {
            filled = this.trackLength;
        } else if (percent < 1) {
            filled = 0;
        }
        int trackHeight = MathHelper.maxInt(this.trackLength, boxHeight);
        int rowWidth = barBox.width + textLabel.width;
        short labelWidth = percentSpan.width;
        short labelHeight = percentSpan.height;
        barBox.setParent(this);
        textLabel.setParent(this);
        percentSpan.setParent(this);
        this.setSize((short) MathHelper.maxInt(labelWidth, rowWidth), (short) (trackHeight + labelHeight + 6));
        // The widget is trackHeight + labelHeight + 6 tall, so its bottom lands at 280 and its
        // right edge 5 left of x 240.
        this.moveTo((short) (240 - rowWidth - 5), (short) (274 - trackHeight - labelHeight));
        // A label narrower than the row is centred over it; otherwise it starts at the left.
        if (labelWidth < rowWidth) {
            percentSpan.setAnchorX((rowWidth - labelWidth) / 2);
            percentSpan.setAnchorY(labelHeight);
        } else {
            percentSpan.setAnchorY(labelHeight);
            percentSpan.setAnchorX(0);
        }
        percentSpan.layoutCells();
        // Whichever of the track and the bar box is taller sets the row's height, and the shorter
        // one is centred in it.
        if (this.trackLength > boxHeight) {
            barBox.setAnchorY(labelHeight + 6 + (this.trackLength - boxHeight) / 2 + boxHeight);
            textLabel.moveTo(barBox.width, (short) (labelHeight + 6));
        } else {
            barBox.setAnchorY(height);
            textLabel.moveTo(barBox.width, (short) (6 + labelHeight + (boxHeight - this.trackLength) / 2));
        }
        barBox.layoutCells();
        textLabel.setSize(textLabel.width, (short) this.trackLength);
        // The fill sits at the bottom of textLabel. Its first child is shifted by filled -
        // trackLength so its content stays anchored to the full track.
        this.titleBox.setSize(this.titleBox.width, (short) filled);
        this.titleBox.moveTo(this.titleBox.x, (short) (textLabel.height - this.titleBox.height));
        this.titleBox.childAt(0).moveTo((short) 0, (short) (filled - this.trackLength));
        // The show and hide animations set sizeToContent on textLabel again when they are built.
        textLabel.sizeToContent = false;
    }

    public ProgressDialog(Widget item) {
        GlyphMetrics percentFont = EntityLookup.lookupTimer(2064447, 5);
        GlyphMetrics barFont = EntityLookup.lookupTimer(2064447, 4);
        setParent(item);
        barBox = new CellGrid(0, 0, barFont);
        percentSpan = new CellGrid(0, 0, percentFont);
        barBox.setLayout(EntityLookup.lookupLabel(-2145091519, 53));
        ShortString full = new ShortString(100);
        full.set("%");
        percentSpan.setLayout(full);
        barBox.attach(this);
        percentSpan.attach(this);
        FrameTable frames = EntityLookup.lookupRect(1114146, 1);
        valueBox = EntityLookup.lookupChild(1114146, 3);
        titleBox = EntityLookup.lookupChild(1114146, 2);
        valueBox.setParent(this);
        // trackLength, barHeight and margin must be set before this.layout below, which reads
        // them.
        trackLength = titleBox.height;
        barHeight = trackLength + 26;
        margin = frames.getWidth(0);
        textLabel = new PanelLayout(0, frames, 0, 1, 2);
        textLabel.attach(valueBox);
        titleBox.setParent(textLabel);
        valueBox.setEnabled(false);
        this.layout();
        barBox.setEnabled(false);
        percentSpan.setEnabled(false);
        titleBox.setEnabled(false);
        textLabel.setEnabled(false);
        percentSpan.setParent(this);
        this.sizeToContent = true;
    }

    public final void release() {
        // hide runs first so onChanged stops updating the label before the grids are cleared and
        // the children detached.
        hide();
        barBox.clearLayout();
        percentSpan.clearLayout();
        titleBox.setParent(null);
        textLabel.release();
        if (barBox != null) {
            barBox = null;
        }
        if (percentSpan != null) {
            percentSpan = null;
        }
        if (textLabel != null) {
            textLabel = null;
        }
        valueBox.setParent(null);
        setParent(null);
    }
}
