/**
 * Shows one label per character of layoutData. Each label sits glyph width plus one lower in y
 * than the previous one.
 */
public final class CellGrid extends Widget {

    public int anchorX;
    public int anchorY;
    public boolean wrapped;
    public Label[] cells = null;
    public GlyphMetrics metrics;
    public ShortString layoutData;
    public int cellCount;
    public int totalSize;

    /**
     * An equal layout returns early. Cells are rebuilt here only when the grid already had cells;
     * otherwise attach builds them.
     */
    public final void setLayout(ShortString layout) {
        boolean hadCells = cells != null;

        // Only change layout if it's truly different.
        if (layoutData != null) {
            if (layout.contentEquals(layoutData))
                return;

            layoutData = null;
        }

        // Use provided layout string.
        layoutData = layout;

        // Re-create cells?
        releaseCells();
        // cellCount is reloaded from layoutData inside releaseCells, but only when cells existed.
        cells = new Label[cellCount];
        if (hadCells)
            buildCells();
    }

    /**
     * releaseCells runs before layoutData is cleared because it reads layoutData's length. With
     * the data gone the grid counts no cells, as a new one does.
     */
    public final void clearLayout() {
        // Remove cells.
        releaseCells();

        // Remove layout data.
        if (layoutData != null)
            layoutData = null;
        cellCount = 0;

        // Ensure that the CellGrid has no parent.
        setParent(null);
    }

    public CellGrid(int anchorX, int anchorY, GlyphMetrics metrics, boolean wrapped) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.wrapped = wrapped;
        this.metrics = metrics;
    }

    public CellGrid(int anchorX, int anchorY, GlyphMetrics metrics) {
        this(anchorX, anchorY, metrics, true);
    }

    /**
     * sizeToContent makes paint clip children to the widget bounds. cellCount is taken from
     * layoutData before the array is sized.
     */
    public final void attach(Widget parent) {
        // Clip children to the widget bounds.
        sizeToContent = true;

        // Re-create cells?
        releaseCells();
        if (layoutData != null)
            cellCount = layoutData.length();
        cells = new Label[cellCount];
        if (layoutData != null)
            buildCells();

        // Attach to parent.
        setParent(parent);
    }

    public final void setAnchorX(int anchorX) {
        this.anchorX = anchorX;
        applyBounds();
    }

    public final void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
        applyBounds();
    }

    /**
     * When wrapped, the second coordinate is anchorY minus totalSize, so totalSize must be
     * current. For example, anchorY 100 and totalSize 40 give 60.
     */
    private void applyBounds() {
        if (wrapped) {
            // Offset by the total size.
            int y = anchorY - totalSize;
            moveTo((short)anchorX, (short)y);
        }
        else {
            moveTo((short)anchorX, (short)anchorY);
        }
    }

    public final void layoutCells() {
        // Compute max. cell width.
        short cellWidth = 0;
        for (int i = 0; i < cellCount; i++) {
            Label cell = cells[i];
            short width = cell.getWidth();

            // Update maximum.
            if (width > cellWidth)
                cellWidth = width;
        }

        // Must run before setSize and applyBounds, which both read totalSize.
        measureSize();

        // Update widget size.
        setSize(cellWidth, (short)totalSize);

        // Apply bounds again for wrapped cells.
        applyBounds();
    }

    /**
     * A glyph reporting a width of zero or less counts as 6. One unit of spacing goes between and
     * around the cells, so widths 5, 0 and 7 give 5 + 6 + 7 + 4 = 22.
     */
    private void measureSize() {
        totalSize = 0;
        for (int i = 0; i < cellCount; i++) {
            // Get the glyph width.
            short character = layoutData.charAt(i);
            int glyphWidth = metrics.widthOf(character, false);
            if (glyphWidth <= 0)
                glyphWidth = 6;

            // Accumulate glyph width.
            totalSize += glyphWidth;
        }
        // Add spacing.
        totalSize += cellCount + 1;
    }

    /**
     * Requires layoutData to be non-null and cells to hold at least cellCount entries. The first
     * cell's bottom edge sits at totalSize.
     */
    private void buildCells() {
        measureSize();

        // Build labels using metrics.
        int top = totalSize;
        for (int i = 0; i < cellCount; i++) {
            // Get the glyph width.
            short character = layoutData.charAt(i);
            int glyphWidth = metrics.widthOf(character, false);

            Label cell = new Label();
            if (glyphWidth <= 0)
                glyphWidth = 6;
            cell.setFont(metrics);
            ShortString str = new ShortString();
            str.appendTo(ShortString.ofChar(character));
            cell.setText(str);

            // Apply cell size.
            cell.setSize(cell.getWidth(), cell.getHeight());
            cell.moveTo((short)0, (short)(top - cell.getHeight()));

            // Update top coordinate.
            top -= glyphWidth;
            top -= 1;

            cells[i] = cell;
            cell.setParent(this);
        }

        // Update cell size.
        layoutCells();
    }

    /**
     * When cells exist, layoutData must be non-null because cellCount is reloaded from its length.
     */
    private void releaseCells() {
        if (cells != null) {
            // Detach cells from the grid.
            for (int i = 0; i < cellCount; i++) {
                Sprite sprite = cells[i];
                sprite.setParent(null);
                cells[i] = null;
            }
            cells = null;
            cellCount = layoutData.length();
        }
    }

}
