/**
 * Shows the current level's title and description. prepare acquires the resource, and onSetup
 * reads a canvas, the title label, a table used as menu and a child node, reading entry 2 without
 * keeping it. instantiate fills the title, lays the description out in the menu, sets both soft
 * keys and then calls the base instantiate. showPause scrolls the menu to its selection before the
 * base pause.
 */
public final class InfoScreen extends Screen {

    public Label titleLabel;

    public InfoScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
        savedTimer = 0;
    }

    public final void prepare() {
        super.prepare();
        resource = ResourceCache.acquire(425997);
    }

    public final void onSetup() {
        super.onSetup();
        Reader in = resource.data;
        canvas = EntityLookup.readChild(in, 1);
        titleLabel = EntityLookup.readText(in, 0);
        EntityLookup.readText(in, 2);
        menu = EntityLookup.readTable(in, 3);
        parentNode = EntityLookup.readChild(in, 4);
    }

    public final void instantiate() {
        // game must be a GameScreen3 with a level, or the cast and calls fail.
        Game level = ((GameScreen3) game).level;
        titleLabel.setText(level.getTitle());
        ShortString text = new ShortString();
        text.appendTo(level.getDescription());
        LayoutHelper.layoutLeft(menu, text);
        rightBar.setCommand(0, 4);
        leftBar.setCommand(4, -18);
        // The soft keys are set before super.instantiate runs.
        super.instantiate();
    }

    public final void showPause() {
        menu.scrollToSelection();
        super.showPause();
    }

}
