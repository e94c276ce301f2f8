/**
 * A grid screen that shows progress for each entry. prepare acquires the resource, and onSetup
 * reads six labels and five dials from it. refresh fills each label with the percent complete for
 * indices 0 to 5 and sets each dial by whether index 0 to 4 has been seen. The selection and
 * scroll accessors let ActionScreen save the grid position before leaving and restore it after
 * coming back.
 */
public final class ButtonGridScreen extends BaseScene {

    public Dial[] sliders = null;
    public Label[] labels = null;

    public ButtonGridScreen(final Screen2 game, final CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void prepare() {
        super.prepare();
        resource = ResourceCache.acquire(1900602);
    }

    public final void onSetup() {
        super.onSetup();
        Reader in = resource.data;
        sliders = new Dial[5];
        labels = new Label[6];
        // Labels come from entries 6 to 11 and sliders from 12 to 16. The counts 6 and 5 must
        // match the loops in refresh and release.
        for (int i = 0; i < 6; ++i) {
            labels[i] = EntityLookup.readText(in, i + 6);
        }
        for (int i = 0; i < 5; ++i) {
            sliders[i] = EntityLookup.readSlot(in,
                    i + 12);
        }
    }

    /**
     * The null checks let release run even when onSetup never ran and the arrays were never made.
     */
    public final void release() {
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
        super.release();
    }

    public final void refresh() {
        super.refresh();
        TaskProgress progress = TaskProgress.getInstance();
        // This needs onSetup to have run first, or the arrays are still null.
        for (int i = 0; i < 6; ++i) {
            // Label i shows progress for index i, so label order must follow progress index order.
            int value = progress.percentComplete((byte) i);
            ShortString text = TextFormatter.createText(value,
                    (byte) 5);
            labels[i].setText(text);
        }
        for (int i = 0; i < 5; ++i) {
            boolean seen = progress.isSeen((byte) i);
            // A dial shows 1 for a seen entry and 0 otherwise.
            sliders[i].setValue((seen) ? 1 : 0);
        }
    }

    public final boolean handleCommand(int command) {
        if (super.handleCommand(command)) {
            return true;
        } else {
            return false;
        }
    }

    public final int getSelectedIndex() {
        // The menu must be a MenuList, or the cast fails.
        return ((MenuList) menu).selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        MenuList list = (MenuList) menu;
        list.selectWith(index, true);
        showMessage();
    }

    // The scroll position of the grid's rows.
    public final int getScrollOffset() {
        // The offset is the menu layout's originY.
        return menu.layout.originY;
    }

    public final void setScrollOffset(int offset) {
        // originX is kept and only the vertical origin changes. The cast to short wraps values out
        // of its range, so 40000 becomes -25536.
        menu.layout.setPosition(menu.layout.originX, (short) offset);
    }
}
