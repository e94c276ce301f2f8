public final class GameOverScreen2 extends Screen {

    public MenuList list;

    public final void init() {
        super.init();
        this.resource = ResourceCache.acquire(1507374);
    }

    public GameOverScreen2(Screen2 sc, Backdrop sw, Backdrop buf) {
        super(sc, sw, buf);
    }

    public final void load() {
        Reader reader = this.resource.reader;
        this.canvas = EntityLookup.readChild(reader, 1);
        this.list = EntityLookup.readInput(reader, 2);
        // menu and list refer to the same object.
        this.menu = list;
        this.parentNode = EntityLookup.readChild(reader, 3);
    }

    public final void onShow() {
        // Bars and list layout are set before the base screen shows.
        this.rightBar.onChanged(0, -10);
        this.leftBar.onChanged(1, 7);
        MenuHelper.layout(this.list, 0, 0);
        super.onShow();
    }

    public final void release() {
        if (this.list != null) {
            // The list is released before the base release, and only once, since the field is then
            // cleared.
            MenuHelper.release(this.list);
            this.list = null;
        }
        super.release();
    }

    public final void onFocus() {
        this.list.scrollBy(0, true);
    }
}
