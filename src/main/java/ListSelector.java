/**
 * A sub-screen over a MenuList that caches the list's selected index.
 */
public class ListSelector extends Screen {

    public MenuList list;
    public int selectedIndex;

    public final int getSelectedItemValue() {
        int idx = list.selectedIndex;
        return list.getEntry(idx).id;
    }

    public ListSelector(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void release() {
        // After release, the methods that read list must not be called.
        list = null;
        super.release();
    }

    public final boolean handleEvent(Sprite sender, int event, int value) {
        boolean consumed = false;

        // Only event -127/1 from an entry of the list is handled here, and it is not passed to the
        // base class.
        if (event == -127 && value == 1 && list.contains(sender)) {
            int idx = list.selectedIndex;
            if (idx != selectedIndex) {
                selectedIndex = idx;
            }
            consumed = true;
        }

        if (!consumed && !super.handleEvent(sender, event, value)) {
            return false;
        }

        return true;
    }

    public final void tick() {
        // Scrolls to the cached index, not the list's own selectedIndex.
        list.selectWith(selectedIndex, true);
    }

    public void refresh() {
        super.refresh();
        LayoutUtil.layoutItems(list, 0);
    }

    public final void setSelectedIndex(int index) {
        list.select(index);
    }

    /**
     * Returns the index; getSelectedItemValue returns the item's value.
     */
    public final int getSelectedValue() {
        return list.selectedIndex;
    }

}
