public final class ResultScreen2 extends Screen {

    public final void loadResource()
    {
        super.loadResource();
        resource = ResourceCache.acquire(1802295);
    }

    public final void buildWidgets()
    {
        super.buildWidgets();
        DataReader reader = resource.data;
        canvas = EntityLookup.readChild(reader, 1);
        header = EntityLookup.readText(reader, 0);
        menu = EntityLookup.readTable(reader, 3);
        parentNode = EntityLookup.readChild(reader, 4);
        nameBox = EntityLookup.readText(reader, 6);
        titleLabel = EntityLookup.readText(reader, 7);
        button = EntityLookup.readChild(reader, 8);
        countLabel = EntityLookup.readText(reader, 2);
        list = EntityLookup.readSlot(reader, 5);
    }

    private boolean isOverflowing()
    {
        return button.getBottom() + 1 > menu.height;
    }

    public final void onSetup()
    {
        super.onSetup();
        ShortString text = new ShortString("_");
        text.append(Formatter.iconFor(slot));
        header.setText(text);
        list.setContent(Formatter.mapIndex(slot));
        countLabel.setText(new ShortString(Formatter.textOf(57 + 4 * slot)));
        short countWidth = countLabel.height;
        short available = list.height;
        if(countWidth < available) {
            countLabel.setPosition(countLabel.x, (short) MathHelper.round((available - countWidth) / 2));
        } else
            countLabel.setPosition(countLabel.x, (short) 0);
        short menuWidth = nameBox.parent.height;
        short nbW = nameBox.getLineHeight();
        nameBox.setText(Formatter.asText(GameApp.getApp().getRankings().getEntry(slot, (byte) 1)));
        nameBox.setSize(nameBox.width, (short) nbW);
        short x = (short) ((menuWidth - nbW) / 2);
        nameBox.setPosition(nameBox.x, x);
        titleLabel.setText(new ShortString(GameApp.getApp().getRankings().getEntry(slot, (byte) 0)));
        titleLabel.setSize(titleLabel.width, (short) nbW);
        x = (short) ((menuWidth - nbW) / 2);
        titleLabel.setPosition(titleLabel.x, x);
        layoutTop();
        if(isOverflowing()) {
            layoutMiddle();
            if(isOverflowing())
                layoutBottom();
        }
        rightKey.assign(3, 34);
        leftKey.assign(1, 4);
    }

    private void layoutTop() {
        list.setVisible(true);
        countLabel.setSize((short) 132, countLabel.height);
        countLabel.setPosition((short) 68, (short) 0);
        countLabel.relayout();
        short n = list.height > countLabel.height ? list.height : countLabel.height;
        button.setPosition(button.x, (short) (n + 8));
        menu.setPosition(menu.x, (short) 47);
        menu.setSize(menu.width, (short) 208);
        menu.content.setSize(menu.width, (short) 208);
    }

    private void layoutMiddle() {
        button.setPosition(button.x, countLabel.height);
        menu.setPosition(menu.x, (short) 39);
        menu.setSize(menu.width, (short) 224);
        menu.content.setSize(menu.width, (short) 224);
    }

    private void layoutBottom() {
        list.setVisible(false);
        countLabel.setPosition((short) 0, (short) 0);
        countLabel.setSize(menu.width, countLabel.height);
        countLabel.relayout();
        short count = (short) (countLabel.getLineHeight() * countLabel.lineCount + 8);
        button.setPosition(button.x, count);
    }

    public ResultScreen2(Screen2 parentScreen, int slot, MenuWidget firstMenu, MenuWidget secondMenu)
    {
        super(parentScreen, firstMenu, secondMenu);
        this.slot = slot;
    }

	public int slot;
	public ImageBox list;
	public Widget button;
	public Label titleLabel;
	public Label nameBox;
	public Label header;
	public Label countLabel;
}
