/**
 * How a variant is played, shown before the player's first game (PlayerState.canAdvance): the
 * title and the text of variant PlayerState.lastLevel (table 66, 56 + 4k and 59 + 4k). The primary
 * bar starts the game (37), the secondary one goes back (4). Resource 1835064: child 0 the title,
 * child 1 the canvas, child 2 the text, 3 the view holding it (menu), 4 its scroll bar.
 */
public final class CommonScreen extends Screen {
    public CommonScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(1835064);
    }

    public final void onSetup() {
        super.onSetup();
        this.canvas = EntityLookup.readChild(this.resource.data, 1);
        this.menu = EntityLookup.readTable(this.resource.data, 3);
        this.parentNode = EntityLookup.readChild(this.resource.data, 4);
    }

    public final void refresh() {
        super.refresh();
        int variant = GameApp.getApp().getProgress().lastLevel;
        EntityLookup.readText(this.resource.data, 0).setText(Formatter.textFromTable(56 + 4 * variant, -2144960446));
        EntityLookup.readText(this.resource.data, 2).setText(Formatter.textFromTable(59 + 4 * variant, -2144960446));
    }

    public final void instantiate() {
        this.onPause();
        super.instantiate();
    }

    public final void onPause() {
        this.rightBar.setCommand(3, 37);
        this.leftBar.setCommand(1, 4);
        super.onPause();
    }
}
