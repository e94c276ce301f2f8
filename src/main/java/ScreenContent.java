import java.util.Vector;

/**
 * The entries of the catalogue page (GameScreen5), in the current language. They are read from
 * text table 65 from text id 10 * first on, ten texts an entry: title, heading, caption, body,
 * footer, primary (buy) link, secondary (trial) link, then the sub-item count (a digit) and two
 * spare; the entries end at the first empty title. An entry with sub-items (type 1) takes its
 * sub-items' title, text and link from the three texts after it for each sub-item.
 */
public final class ScreenContent {
    public int entryCount;
    public Vector entries = new Vector();

    /**
     * The index of a language code in the language table, as the resources count languages.
     */
    public static int toLanguageIndex(short language) {
        return GameApp.getApp().getOptions().indexOf(language);
    }

    public final void setStartValue(short language, int first) {
        this.clear();
        Reader table = ResourceCache.getData(-2145091519);
        int id = first * 10;
        ShortString title = text(table, id);
        while (title != null) {
            ShortString[] entry = new ShortString[10];
            for (int i = 0; i < 10; i++) {
                entry[i] = text(table, id + i);
            }
            int subItems = entry[7] == null ? 0 : entry[7].charAt(0) - '0';
            ShortString[] row = new ShortString[10 + subItems * 3];
            System.arraycopy(entry, 0, row, 0, 10);
            for (int i = 0; i < subItems * 3; i++) {
                row[10 + i] = text(table, id + 10 + i);
            }
            this.entries.addElement(row);
            id += row.length;
            title = text(table, id);
        }
        this.entryCount = this.entries.size();
    }

    public final void clear() {
        this.entries.removeAllElements();
        this.entryCount = 0;
    }

    public final int getEntryType(int i) {
        return this.getSubItemCount(i) > 0 ? 1 : 0;
    }

    public final ShortString getEntryTitle(int i) {
        return this.field(i, 0);
    }

    public final ShortString getHeading(int i) {
        return this.field(i, 1);
    }

    public final ShortString getCaption(int i) {
        return this.field(i, 2);
    }

    public final ShortString getBody(int i) {
        return this.field(i, 3);
    }

    public final ShortString getFooter(int i) {
        return this.field(i, 4);
    }

    public final ShortString getPrimaryLink(int i) {
        return this.field(i, 5);
    }

    public final ShortString getSecondaryLink(int i) {
        return this.field(i, 6);
    }

    public final int getSubItemCount(int i) {
        return (((ShortString[])this.entries.elementAt(i)).length - 10) / 3;
    }

    public final ShortString getSubItemTitle(int i, int j) {
        return this.field(i, 10 + j * 3);
    }

    public final ShortString getSubItemText(int i, int j) {
        return this.field(i, 11 + j * 3);
    }

    public final ShortString getSubItemLink(int i, int j) {
        return this.field(i, 12 + j * 3);
    }

    /**
     * A copy, since the page changes the texts it shows (upper case).
     */
    private ShortString field(int i, int f) {
        ShortString s = ((ShortString[])this.entries.elementAt(i))[f];
        return s == null ? null : new ShortString(s);
    }

    /**
     * A missing or empty text is null.
     */
    private static ShortString text(Reader table, int id) {
        ShortString s = ShortString.cast(table.getChild(id));
        return s == null || s.length() == 0 ? null : s;
    }
}
