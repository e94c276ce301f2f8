/**
 * A screen that lists ranking entries and shows three stats for the selected entry. prepare
 * acquires the resource, and onSetup reads it to bind the canvas, list, menu, parent node and
 * three labels by index. refresh lays out the list and menu, sets both command bars and fills the
 * labels. release clears the menu blocks and drops the list and label references.
 */
public final class RankingsScreen extends Screen {
    public Label firstStatLabel;
    public Label thirdStatLabel;
    public MenuList entryList;
    public Label secondStatLabel;

    public final void prepare() {
        super.prepare();
        // Runs after the base prepare, so this resource replaces whatever the base set.
        this.resource = ResourceCache.acquire(1966140);
    }

    public RankingsScreen(Screen2 host, CommandBar first, CommandBar second) {
        super(host, first, second);
    }

    public final void onSetup() {
        super.onSetup();
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);
        this.entryList = EntityLookup.readInput(reader, 2);
        this.menu = EntityLookup.readTable(reader, 4);
        this.parentNode = EntityLookup.readChild(reader, 3);
        this.firstStatLabel = EntityLookup.readText(reader, 5);
        this.secondStatLabel = EntityLookup.readText(reader, 6);
        this.thirdStatLabel = EntityLookup.readText(reader, 7);
    }

    public final void release() {
        if (this.menu != null) {
            LayoutUtil.clearBlocks(this.menu);
        }

        this.entryList = null;
        this.firstStatLabel = null;
        this.secondStatLabel = null;
        this.thirdStatLabel = null;
        super.release();
    }

    // Shows the three stats of the selected entry.
    private void showSelectedStats() {
        int selected = this.entryList.selectedIndex;
        StatsTracker rankings = GameApp.getApp().getRankings();
        // The stats are looked up in the rankings tracker using the list's selected index and
        // kinds 0, 1 and 2.
        int first = rankings.getStatAt(selected, (byte)0);
        int second = rankings.getStatAt(selected, (byte)1);
        int third = rankings.getStatAt(selected, (byte)2);
        // The three values are formatted with codes 0, 1 and 3 in that order.
        ShortString firstText = TextFormatter.createText(first, (byte)0);
        ShortString secondText = TextFormatter.createText(second, (byte)1);
        ShortString thirdText = TextFormatter.createText(third, (byte)3);
        this.firstStatLabel.setText(firstText);
        this.secondStatLabel.setText(secondText);
        this.thirdStatLabel.setText(thirdText);
    }

    public final void tick() {
        // Each tick moves focus back to the entry list.
        GameApp.getApp().moveFocus(this.entryList);
    }

    public final void refresh() {
        super.refresh();
        LayoutUtil.layoutItems(this.entryList, 0);
        LayoutUtil.arrangeChildren(this.menu, 0);
        this.rightBar.setCommand(7, 0);
        this.leftBar.setCommand(1, 4);
        this.showSelectedStats();
    }

    public final boolean handleEvent(Sprite sender, int event, int value) {
        // Event -127 with value 1 refreshes the labels first, and the base class still receives
        // the event afterwards.
        if (event == -127 && value == 1) {
            this.showSelectedStats();
        }

        return super.handleEvent(sender, event, value);
    }
}
