/**
 * The settings list (main menu -19): an entry's id is the command OK runs on it, -27 the music
 * question, -36 the language page. Resource 1474605: child 1 the canvas, 2 the list (also the
 * screen's menu), 3 the scroll bar.
 */
public final class BonusScreen extends ListSelector {
    public BonusScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(1474605);
    }

    public final void onSetup() {
        super.onSetup();
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);
        this.list = EntityLookup.readInput(reader, 2);
        this.menu = this.list;
        this.parentNode = EntityLookup.readChild(reader, 3);
    }

    public final void instantiate() {
        this.onPause();
        super.instantiate();
    }

    public final void onPause() {
        this.rightBar.setCommand(0, -10);
        this.leftBar.setCommand(1, 4);
        super.onPause();
    }
}
