public final class ButtonGridScreen extends BaseScene {

    public Dial[] sliders = null;
    public Label[] labels = null;

    public ButtonGridScreen(final Screen2 parent, final BarView menu, BarView view) {
        super(parent, menu, view);
    }

    public final void initView() {
        super.initView();
        resource = ResourceCache.acquire(1900602);
    }

    public final void loadResources() {
        super.loadResources();
        Reader in = resource.reader;
        sliders = new Dial[5];
        labels = new Label[6];
        // Labels come from entries 6 to 11 and sliders from 12 to 16. The counts 6 and 5 must
        // match the loops in refreshViews and releaseResources.
        for (int i = 0; i < 6; ++i) {
            labels[i] = EntityLookup.readText(in, i + 6);
        }
        for (int i = 0; i < 5; ++i) {
            sliders[i] = EntityLookup.readSlot(in,
                    i + 12);
        }
    }

    public final void releaseResources() {
        if (labels != null) {
            for (int i = 0; i < 6; ++i) {
                labels[i] = null;
            }
        }
        if (sliders != null) {
            for (int i = 0; i < 5; ++i) {
                sliders[i] = null;
            }
        }
        labels = null;
        sliders = null;
        super.releaseResources();
    }

    public final void refreshViews() {
        super.refreshViews();
        TaskProgress progress = TaskProgress.getInstance();
        // This needs loadResources to have run first, or the arrays are still null.
        for (int i = 0; i < 6; ++i) {
            int value = progress.percentComplete((byte) i);
            ShortString pgm = TextFormatter.createText(value,
                    (byte) 5);
            labels[i].setText(pgm);
        }
        for (int i = 0; i < 5; ++i) {
            boolean flag = progress.isSeen((byte) i);
            // A slider shows 1 for a seen task and 0 otherwise.
            sliders[i].setValue((flag) ? 1 : 0);
        }
    }

    public final boolean handleKey(int key) {
        if (super.handleKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    public final int getSelectedIndex() {
        // menu must be a MenuList, or the cast throws.
        return ((MenuList) menu).selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        MenuList list = (MenuList) menu;
        list.scrollBy(index, true);
        // The menu is updated after scrolling so it reflects the new index.
        updateMenu();
    }
}
