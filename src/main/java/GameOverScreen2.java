/**
 * Game-over screen built from a cached resource: prepare acquires it, and onSetup reads the
 * canvas, a MenuList that also serves as the screen's menu, and a parent node. instantiate sets
 * both soft keys and lays out the list before the base screen shows. release clears the list's
 * blocks, and each tick reselects row 0.
 */
public final class GameOverScreen2 extends Screen {

    public MenuList list;

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(1507374);
    }

    public GameOverScreen2(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public final void onSetup() {
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);
        this.list = EntityLookup.readInput(reader, 2);
        this.menu = list;
        this.parentNode = EntityLookup.readChild(reader, 3);
    }

    public final void instantiate() {
        this.rightBar.setCommand(0, -10);
        this.leftBar.setCommand(1, 7);
        LayoutUtil.layoutItems(this.list, 0);
        super.instantiate();
    }

    public final void release() {
        // The null check lets release run when onSetup never set the list, or when the list was
        // already cleared.
        if (this.list != null) {
            LayoutUtil.clearBlocks(this.list);
            this.list = null;
        }
        super.release();
    }

    public final void tick() {
        this.list.selectWith(0, true);
    }
}
