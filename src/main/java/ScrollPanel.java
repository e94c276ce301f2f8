/**
 * The look of a page's menu list (GameLayer's grid, BattleScreen's gridModel). A cursor bar sits
 * behind the selected entry and, while the panel is active, eases toward it when the selection
 * moves. For the page's transitions it makes the movers of each visible entry: over the entry's
 * label a white bar grows out of the text's left edge to the text's width and then to its height,
 * and fades while the label appears. For entry i of n they are meshes[i] (the bar's box),
 * meshes[i + n] (the bar fading) and meshes[i + 2n] (the label appearing); the flipped set plays
 * the same backwards.
 */
public final class ScrollPanel extends EventSubscriber {
    public MenuList list;
    public int visibleCount;
    public boolean active;
    public FillSprite cursor;
    public FillSprite[] bars;
    public Sprite[] labels;

    public ScrollPanel() {
        this(true);
    }

    public ScrollPanel(boolean active) {
        this.active = active;
    }

    /**
     * The cursor goes behind the entries, the bars over them, both in the list's content.
     */
    public final void attach(MenuList list) {
        this.list = list;
        this.visibleCount = list.getCount();
        this.cursor = new FillSprite();
        this.cursor.setColor(0x3395d7);
        this.cursor.setVisible(false);
        this.cursor.setParent(list.layout);
        list.layout.prependChild(this.cursor);
        this.bars = new FillSprite[this.visibleCount];
        this.labels = new Sprite[this.visibleCount];
        for (int i = 0; i < this.visibleCount; i++) {
            ToggleNode entry = list.getEntry(i);
            this.labels[i] = entry.childCount() > 0 ? entry.childAt(0) : entry;
            this.bars[i] = new FillSprite();
            this.bars[i].setColor(0xffffff);
            this.bars[i].setVisible(false);
            this.bars[i].setParent(list.layout);
        }
        this.pause();
        if (this.active) {
            this.activate();
        }
    }

    public final void setup(MenuList list) {
        this.attach(list);
    }

    /**
     * While active the cursor follows the selection: each tick it closes a part of the distance
     * to the selected entry that grows with the time passed, 750 ms for all of it.
     */
    public final void onChanged(int time, int delta) {
        if (this.list.selectedIndex < 0) {
            return;
        }
        ToggleNode entry = this.list.getEntry(this.list.selectedIndex);
        int dy = entry.y - this.cursor.y;
        if (dy != 0) {
            int step = dy * delta / 750;
            if (step == 0) {
                step = dy > 0 ? 1 : -1;
            }
            if ((dy > 0 && step > dy) || (dy < 0 && step < dy)) {
                step = dy;
            }
            this.cursor.setBounds(entry.x, (short)(this.cursor.y + step), entry.width, entry.height);
        }
    }

    public final void activate() {
        this.active = true;
        this.register();
    }

    public final void deactivate() {
        this.active = false;
        this.unregister();
    }

    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.activate();
        } else {
            this.deactivate();
        }
    }

    public final void setVisible(boolean visible) {
        this.list.setVisible(visible);
    }

    public final void show() {
        this.setVisible(true);
    }

    public final void hide() {
        this.setVisible(false);
    }

    /**
     * Puts the cursor on the selected entry at once.
     */
    public final void pause() {
        if (this.list.selectedIndex >= 0) {
            ToggleNode entry = this.list.getEntry(this.list.selectedIndex);
            this.cursor.setBounds(entry.x, entry.y, entry.width, entry.height);
        }
    }

    public final void refresh() {
        this.pause();
    }

    /**
     * After a transition the bars are gone, the labels and the cursor show.
     */
    public final void reset() {
        for (int i = 0; i < this.visibleCount; i++) {
            this.bars[i].setVisible(false);
            this.labels[i].setVisible(true);
        }
        this.pause();
        this.cursor.setVisible(true);
    }

    public final void destroy() {
        this.deactivate();
        for (int i = 0; i < this.visibleCount; i++) {
            this.bars[i].setParent(null);
        }
        this.cursor.setParent(null);
        this.bars = null;
        this.labels = null;
        this.list = null;
    }

    public final void release() {
        this.destroy();
    }

    public final BlockGrid[] buildMeshes() {
        return this.build(false);
    }

    public final BlockGrid[] buildMeshesFlipped() {
        return this.build(true);
    }

    /**
     * The cursor grows out of its middle into the selected entry's box in 200 ms, or shrinks back
     * into it when flipped.
     */
    public final BlockGrid buildCursor(boolean flipped) {
        this.pause();
        Sprite c = this.cursor;
        int[] full = new int[] {c.x, c.y, c.width, c.height};
        int[] none = new int[] {c.x + c.width / 2, c.y + c.height / 2, 0, 0};
        short[] cells = LayoutUtil.makeCells((short)2, (byte)2, (byte)0, (byte)4);
        LayoutUtil.setFlags((byte)1, cells);
        LayoutUtil.set(0, (short)0, flipped ? full : none, cells);
        LayoutUtil.set(1, (short)200, flipped ? none : full, cells);
        BlockGrid grid = new BlockGrid();
        grid.cells = cells;
        grid.attach(c, 4);
        c.setVisible(true);
        return grid;
    }

    private BlockGrid[] build(boolean flipped) {
        int n = this.visibleCount;
        BlockGrid[] meshes = new BlockGrid[n * 3];
        for (int i = 0; i < n; i++) {
            Sprite label = this.labels[i];
            FillSprite bar = this.bars[i];
            ToggleNode entry = this.list.getEntry(i);
            short left = (short)(entry.x + label.x);
            short top = (short)(entry.y + label.y);
            int barHeight = label.height / 4;
            // The bar starts as a line across the middle of the text and ends covering it.
            int[][] frames = new int[][] {
                {left, top + label.height / 2 - barHeight / 2, 0, barHeight},
                {left, top + label.height / 2 - barHeight / 2, label.width, barHeight},
                {left, top, label.width, label.height}};
            short[] cells = LayoutUtil.makeCells((short)3, (byte)2, (byte)0, (byte)4);
            LayoutUtil.setFlags((byte)1, cells);
            for (int f = 0; f < 3; f++) {
                LayoutUtil.set(f, (short)(f * 100), flipped ? frames[2 - f] : frames[f], cells);
            }
            meshes[i] = new BlockGrid();
            meshes[i].cells = cells;
            meshes[i].attach(bar, 4);
            meshes[i + n] = this.toggle(bar, !flipped);
            meshes[i + n * 2] = this.toggle(label, flipped);
            bar.setVisible(true);
        }
        return meshes;
    }

    /**
     * A mover that shows (from = false) or hides (from = true) target after 200 ms.
     */
    private BlockGrid toggle(Sprite target, boolean from) {
        short[] cells = LayoutUtil.makeCells((short)2, (byte)1, (byte)0, (byte)1);
        LayoutUtil.setFlags((byte)0, cells);
        LayoutUtil.set(0, (short)0, new int[] {from ? 1 : 0}, cells);
        LayoutUtil.set(1, (short)200, new int[] {from ? 0 : 1}, cells);
        BlockGrid grid = new BlockGrid();
        grid.cells = cells;
        grid.attach(target, 5);
        return grid;
    }
}
