public final class MenuScreen3 extends Screen {

    public MenuScreen3(Screen2 menuof, SoftKey boardof, SoftKey mapof) {
        super(menuof, boardof, mapof);
        savedTimer = 0;
    }

    public final void loadAssets() {
        super.loadAssets();
        // Assets must be acquired here, before bindViews reads their slots.
        assets = ResourceCache.acquire(0x30006);
    }

    public final void bindViews() {
        super.bindViews();
        Reader reader = assets.slots;

        background = EntityLookup.readChild(reader, 1);
        EntityLookup.readText(reader, 0);
        menuPanel = EntityLookup.readTable(reader, 3);
        footer = EntityLookup.readChild(reader, 4);
        EntityLookup.readText(reader, 2);
    }

    public final void refresh() {
        ShortString size = new ShortString();
        size.appendValue(Engine.getInstance().refreshSize());
        LayoutHelper.layoutLeft(menuPanel, size);
        // refresh calls onPause, so its frame table selection is applied before the base refresh
        // runs.
        onPause();
        super.refresh();
    }

    public final void tick() {
        menuPanel.update();
    }

    public final void onPause() {
        FrameTable.select(0, 4);
        super.onPause();
    }
}
