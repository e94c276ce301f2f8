/**
 * Menu screen backed by resource 163845. prepare acquires the resource, and onSetup reads the
 * canvas, menu table and parent node from its data, so prepare must run before onSetup. refresh
 * sets the right-bar command, lays out table text 2 of the same resource into the menu and then
 * defers to Screen.
 */
public final class MenuScreen extends Screen {

    public final void prepare() {
        super.prepare();
        resource = ResourceCache.acquire(163845);
    }

    public final void onSetup() {
        super.onSetup();
        Reader stream = resource.data;
        canvas = EntityLookup.readChild(stream, 1);

        EntityLookup.readText(stream, 0);

        // Menu.
        menu = EntityLookup.readTable(stream, 4);

        parentNode = EntityLookup.readChild(stream, 5);
    }

    public MenuScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
        savedTimer = 6000;
    }

    /**
     * onPause runs first so the soft keys are set before the menu text is laid out.
     */
    public final void refresh() {
        onPause();
        ShortString str = new ShortString(Formatter.textFromTable(2, 163845));
        LayoutHelper.layoutLeft(menu, str);
        super.refresh();
    }

    public final void onPause() {
        rightBar.setCommand(0, 4);
        super.onPause();
    }

    public final void showPause() {
        menu.scrollToSelection();
        super.showPause();
    }

 }
