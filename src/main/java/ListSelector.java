/**
 * A control panel over an ItemList that caches the list's selected index.
 */
public class ListSelector extends ControlPanel {

    public ItemList list;
    public int selectedIndex;

    public final int getSelectedItemValue() {
        int idx = list.selectedIndex;
        return list.getItemAt(idx).value;
    }

    public ListSelector(EventSource eventInput, NavControl leftControl, NavControl rightControl) {
        super(eventInput, leftControl, rightControl);
    }

    public final void release() {
        // After release, the methods that read list must not be called.
        list = null;
        super.release();
    }

    public final boolean handleInput(InputTarget invoker, int eventFlag, int eventType) {
        boolean consumed = false;

        // Only event -127/1 from the list's owner is handled here, and it is not passed to the
        // base class.
        if (eventFlag == -127 && eventType == 1 && list.ownerId == invoker.id) {
            int idx = list.selectedIndex;
            if (idx != selectedIndex) {
                selectedIndex = idx;
            }
            consumed = true;
        }

        if (!consumed && !super.handleInput(invoker, eventFlag, eventType)) {
            return false;
        }

        return true;
    }

    public final void tick() {
        // Scrolls to the cached index, not the list's own selectedIndex.
        list.scrollBy(selectedIndex, true);
    }

    public void onSetup() {
        super.onSetup();
        ListLayout.layoutItems(list, 0);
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
