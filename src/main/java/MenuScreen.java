public final class MenuScreen extends Screen {

    public final void loadResource() {
        super.loadResource();
        resource = ResourceCache.acquire(163845);
    }

    /**
     * Children are read sequentially from one stream, so the order of these calls must match the
     * resource layout.
     */
    public final void bindChildren() {
        super.bindChildren();
        Reader stream = resource.reader;
        canvas = ResourceLayout.readChild(stream, 1);

        ResourceLayout.readText(stream, 0);

        // Menu.
        menu = ResourceLayout.readTable(stream, 4);

        parentNode = ResourceLayout.readChild(stream, 5);
    }

    public MenuScreen(Screen2 prevScreen, Background background, Background foreground) {
        super(prevScreen, background, foreground);
        savedTimer = 6000;
    }

    /**
     * onPause runs first so the frame table entry is set before the menu text is laid out.
     */
    public final void refresh() {
        onPause();
        ShortString str = new ShortString(Formatter.textFromTable(2, 163845));
        LayoutHelper.layoutLeft(menu, str);
        super.refresh();
    }

    public final void onPause() {
        frameTable.set(0, 4);
        super.onPause();
    }

    /**
     * The menu is reset before the base class shows the pause state.
     */
    public final void showPause() {
        menu.reset();
        super.showPause();
    }

 }
