public final class MenuScreen3 extends Screen {

    public MenuScreen3(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
        savedTimer = 0;
    }

    public final void prepare() {
        super.prepare();
        // The resource must be acquired here, before onSetup reads its children.
        resource = ResourceCache.acquire(0x30006);
    }

    public final void onSetup() {
        super.onSetup();
        Reader reader = resource.data;

        canvas = EntityLookup.readChild(reader, 1);
        EntityLookup.readText(reader, 0);
        menu = EntityLookup.readTable(reader, 3);
        parentNode = EntityLookup.readChild(reader, 4);
        EntityLookup.readText(reader, 2);
    }

    public final void refresh() {
        ShortString size = new ShortString();
        size.appendTo(new ShortString(Engine.getInstance().getScore()));
        LayoutHelper.layoutLeft(menu, size);
        // refresh calls onPause, so its soft keys are applied before the base refresh
        // runs.
        onPause();
        super.refresh();
    }

    public final void tick() {
        GameApp.getApp().moveFocus(menu);
    }

    public final void onPause() {
        rightBar.setCommand(0, 4);
        super.onPause();
    }
}
