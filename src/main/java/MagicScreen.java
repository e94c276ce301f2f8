/**
 * The number picked before a game (TypedScreen in the factories): the start level, from the menu
 * (kind 1), or the level a variant starts on, in the variant selector (kind 0, param = the
 * variant). It counts from 0 and shows one more; left and right change it between 0 and 14. The
 * primary bar takes it (35), the secondary one goes back (4). Resource 1867833: child 1 the canvas,
 * child 2 the number's label, 3 the view holding it (menu), 4 its scroll bar.
 */
public final class MagicScreen extends Screen {
    public byte kind;
    public int param;
    public int total;
    public Label value;

    public MagicScreen(byte kind, Screen2 game, int param, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
        this.kind = kind;
        this.param = param;
    }

    /**
     * The box the canvas has in the resource.
     */
    public static short[] getDefaultBounds() {
        return EntityLookup.lookupChild(1867833, 1).getBounds();
    }

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(1867833);
    }

    public final void onSetup() {
        super.onSetup();
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);
        this.value = EntityLookup.readText(reader, 2);
        this.menu = EntityLookup.readTable(reader, 3);
        this.parentNode = EntityLookup.readChild(reader, 4);
    }

    public final void refresh() {
        super.refresh();
        this.value.setText(new ShortString(this.total + 1));
    }

    public final void instantiate() {
        this.onPause();
        super.instantiate();
    }

    public final void onPause() {
        this.rightBar.setCommand(0, 35);
        this.leftBar.setCommand(1, 4);
        super.onPause();
    }

    public final boolean handleEvent(Sprite sender, int event, int key) {
        if (event == -119 && (key == 3 || key == 4)) {
            this.setTotal(this.total + (key == 3 ? -1 : 1));
            return true;
        }
        return super.handleEvent(sender, event, key);
    }

    public final int getLevel() {
        return this.total;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setTotal(int total) {
        this.total = MathHelper.maxInt(0, MathHelper.minInt(14, total));
        if (this.value != null) {
            this.refresh();
        }
    }

    public final void release() {
        this.value = null;
        super.release();
    }
}
