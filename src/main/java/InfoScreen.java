public final class InfoScreen extends Screen {

    public Label titleLabel;

    public InfoScreen(Screen2 parent, BarView menu, BarView view) {
        super(parent, menu, view);
        // The timer starts from 0.
        savedTimer = 0;
    }

    public final void initView() {
        super.initView();
        resource = ResourceCache.acquire(425997);
    }

    public final void loadResources() {
        super.loadResources();
        Reader in = resource.reader;
        canvas = EntityLookup.readChild(in, 1);
        titleLabel = EntityLookup.readText(in, 0);
        EntityLookup.readText(in, 2);
        menu = EntityLookup.readTable(in, 3);
        parentNode = EntityLookup.readChild(in, 4);
    }

    public final void present() {
        // game must be a GameScreen3.
        Game level = ((GameScreen3) game).level;
        titleLabel.setText(level.getTitle());
        ShortString text = new ShortString();
        text.setText(level.getDescription());
        // The description is laid out into the menu table, and showPause clears that table.
        LayoutHelper.layoutLeft(menu, text);
        rightBar.setOffset(0, 4);
        leftBar.setOffset(4, -18);
        // The offsets are set before super.present runs.
        super.present();
    }

    public final void showPause() {
        menu.clear();
        super.showPause();
    }

}
