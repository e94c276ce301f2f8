/**
 * Shows up to two wrapped text labels one after another inside a fixed 121 by 45 area. addEntry
 * places each label on its own panel, and refresh spreads the switch points over a 0 to 1000
 * scroller run and registers the list. onChanged then swaps to the next label as the scroller
 * passes each point, and hides everything once it reaches 1000. Panels and labels are kept after a
 * run and reused by later entries; release drops them for good.
 */
public final class PagedList extends Widget {
    public Label[] buttons = null;
    public int[] offsets = null;
    public Widget[] panels = null;
    public int index = -1;
    public Button scroller;
    public int selected;

    public final void onChanged(int time, int delta) {
        scroller.onChanged(time, delta);
        if (isAtEnd()) {
            resetPanels();
            unregister();
            return;
        }
        if (canAdvance()) advanceSelection();
    }

    public final void release() {
        unregister();
        setParent(null);
        // resetPanels needs the scroller, so it runs only while one exists.
        if (scroller != null) {
            resetPanels();
            scroller = null;
        }
        offsets = null;
        for (int i = 0; i < 2; i++) {
            if (buttons[i] != null) {
                buttons[i].setParent(null);
                buttons[i] = null;
            }
            if (panels[i] != null) {
                panels[i].setParent(null);
                panels[i] = null;
            }
        }
        buttons = null;
        panels = null;
    }

    private void resetPanels() {
        // Detaches panels from index down to 0, leaving index at -1 so the next addEntry starts at
        // slot 0; labels stay attached to their panels for reuse.
        scroller.stop();
        while (index >= 0) {
            if (panels[index] != null) panels[index].setParent(null);
            index--;
        }
        selected = 0;
        setVisible(false);
    }

    private boolean isAtEnd() {
        boolean r = false;
        if (scroller.running && scroller.value >= 1000) r = true;
        return r;
    }

    public final boolean isScrollable() {
        int n = scroller.value;
        boolean r = false;
        if (scroller.running && n > 0 && n < 1000) r = true;
        return r;
    }

    private void createPanels() {
        panels = new Widget[2];
        for (int i = 0; i < panels.length; i++) panels[i] = null;
        buttons = new Label[2];
        for (int i = 0; i < buttons.length; i++) buttons[i] = null;
        scroller = new Button();
        offsets = new int[2];
        for (int i = 0; i < offsets.length; i++) offsets[i] = 0;
    }

    public PagedList(SlotManager slotMgr) {
        index = -1;
        setParent(slotMgr.getSlot((byte)8));
        setBounds((short)3, (short)48, (short)121, (short)45);
        sizeToContent = true;
        createPanels();
    }

    private void addLine(int msgId, ScoreTracker band) {
        advancePanel();
        ShortString label = new ShortString();
        label.append(EntityLookup.lookupLabel(1605681, msgId));
        // For messages 43 and 48 with a band tier of 5 or more, set(" +") is applied after the
        // looked-up text is appended.
        if ((msgId == 43 || msgId == 48) && band.stats.tier >= 5) label.set(" +");
        Label btn = buttons[index];
        btn.setText(label);
        notifyChanged();
    }

    public final void addEntry(int idx, ScoreTracker band) {
        addLine(37 + idx, band);
    }

    public final void refresh() {
        // index is -1 when no entry has been added since the last reset, so nothing is started.
        if (index != -1) {
            computeOffsets();
            updateButtons();
            scroller.value = 0;
            scroller.start();
            register();
        }
    }

    private void advancePanel() {
        // Only two slots exist: a third entry steps index back to 1, so the second label's text is
        // replaced by the new one.
        index++;
        if (index < 2) {
            if (panels[index] == null) {
                panels[index] = new Widget();
                panels[index].sizeToContent = true;
            }
            panels[index].setParent(this);
            panels[index].setBounds(createShortBuffer());
            if (buttons[index] == null) {
                GlyphMetrics anim = EntityLookup.lookupTimer(2064447, 8);
                buttons[index] = new Label();
                buttons[index].setFont(anim);
                buttons[index].setAlignment((byte)1);
                buttons[index].setSize((short)121, (short)45);
                buttons[index].wrap = true;
                buttons[index].setParent(panels[index]);
            }
            panels[index].moveTo((short)0, (short)0);
            buttons[index].moveTo((short)0, (short)0);
            return;
        }
        index--;
    }

    private void computeOffsets() {
        int count = index + 1;
        int total = 1000;
        int step;
        if (count > 3) {
            step = 175;
        } else {
            // With two entries step is 1000 / 2 - 160 = 340, giving offsets 0 and 340; with one
            // entry the single offset is 0.
            step = total / count - (count - 1) * 160;
        }
        int offset = 0;
        for (int i = 0; i < count; i++) {
            offsets[i] = offset;
            offset += step;
        }
    }

    private void updateButtons() {
        buttons[0].setVisible(true);
        for (int i = 1; i <= index; i++) buttons[i].setVisible(false);
    }

    private boolean canAdvance() {
        int n = scroller.value;
        boolean r = false;
        if (selected + 1 < 2) {
            int offset = offsets[selected + 1];
            // Advances only while a later label holds an entry and the scroller has passed that
            // label's offset, for example beyond 340 with two entries.
            if (selected < index && n > offset) r = true;
            else r = false;
        }
        return r;
    }

    private void advanceSelection() {
        buttons[selected].setVisible(false);
        int next = selected + 1;
        if (next < 2) buttons[selected + 1].setVisible(true);
        selected = selected + 1;
    }

    private void notifyChanged() {
        setVisible(true);
    }

    private short[] createShortBuffer() {
        // The last two entries match the 121 by 45 label size; the first two stay 0.
        short[] buf = new short[4];
        buf[2] = (short)121;
        buf[3] = (short)45;
        return buf;
    }
}
