/**
 * The question before the player leaves (the menu's and the game's exit, -24): the primary bar
 * ends the MIDlet (-11), the secondary one goes back (4). Resource 32769: child 0 the title, child
 * 1 the canvas holding it and the question.
 */
public final class BonusExtraScreen extends Screen {
    public BonusExtraScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(32769);
    }

    public final void onSetup() {
        super.onSetup();
        this.canvas = EntityLookup.readChild(this.resource.data, 1);
    }

    public final void instantiate() {
        this.onPause();
        super.instantiate();
    }

    public final void onPause() {
        this.rightBar.setCommand(0, -11);
        this.leftBar.setCommand(1, 4);
        super.onPause();
    }
}
