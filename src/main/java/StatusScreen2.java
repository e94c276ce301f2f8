public final class StatusScreen2 extends ListSelector {
    public final void initLayout() {
        super.initLayout();
        Node res = resource.root;
        canvas = Resources.readChild(res, 1);
        list = Resources.readInput(res, 2);
        menu = Resources.readTable(res, 3);
        parentNode = Resources.readChild(res, 4);
    }

    public final void close() {
        // onPause runs first so the right bar moves by -10 before the base close.
        onPause();
        super.close();
    }

    public final void onPause() {
        rightBar.moveBy(0, -10);
        super.onPause();
    }

    public final void loadResources() {
        super.loadResources();
        resource = ResourceCache.acquire(98307);
    }

    public StatusScreen2(Screen2 screen, SideBar leftBar, SideBar rightBar) {
        super(screen, leftBar, rightBar);
        savedTimer = 0;
    }
}
