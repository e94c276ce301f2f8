public final class LayoutHelper {

    /**
     * Places a sprite centered at the top of the list's first widget and a
     * label below it, then limits the widget height to whole label lines.
     */
    public static void layoutCentered(ListView list, ShortString text) {
        // Uses the list's first widget as the container for both children and makes it the list's
        // layout.
        Widget container = (Widget) list.childAt(0);
        short maxWidth = list.width;
        int maxHeight = list.height;
        list.layout = container;

        Sprite icon = list.getItem(0);
        icon.setParent(container);
        icon.moveTo((short)((container.width - icon.width) / 2), (short) 0);

        Label label = (Label) list.getItem(1);
        label.setParent(container);
        label.setText(text);

        // This value serves as the line height below; zero would throw ArithmeticException at the
        // divisions.
        short height = label.getLineHeight();
        // Rounds the icon height up to the next whole line, adding a full line when it divides
        // evenly: icon 20, line 8 gives 24, and icon 16 gives 24.
        int y = icon.visible ? ((icon.height / height + 1) * height) : 0;
        label.moveTo(label.x, (short) y);
        int maxRows = (maxHeight - y) / height;
        if (label.lineCount > maxRows) {
            // Applied only when the text has more lines than fit below y. It rounds the whole
            // height down to full lines: 100 with line 8 gives 96.
            maxHeight = height * (maxHeight / height);
        }
        container.setSize(maxWidth, (short) maxHeight);
        list.scrollToSelection();
    }

    /** Places a label in the list's first widget and limits the widget height to whole lines. */
    public static void layoutLeft(ListView list, ShortString text) {
        Widget container = (Widget) list.childAt(0);
        short maxWidth = list.width;
        int maxHeight = list.height;
        list.layout = container;
        Label label = (Label) list.getItem(0);
        label.setParent(container);
        label.setText(text);
        short height = label.getLineHeight();
        // Same rule as the centered layout with no icon offset: height 100 and line 8 fit 12 rows.
        int maxRows = maxHeight / height;
        if (label.lineCount > maxRows) {
            maxHeight = height * (maxHeight / height);
        }

        container.setSize(maxWidth, (short) maxHeight);
        list.scrollToSelection();
    }
}
