/**
 * Shows a ranking entry for one slot. onSetup reads widgets from the resource that prepare
 * acquired. refresh fills the header, dial, count text, clock and title from the slot's rankings
 * and centres them. It then tries up to three layouts, moving on to the next while the button's
 * bottom overflows the menu.
 */
public final class ResultScreen2 extends Screen {

    public final void prepare()
    {
        super.prepare();
        resource = ResourceCache.acquire(1802295);
    }

    public final void onSetup()
    {
        super.onSetup();
        Reader reader = resource.data;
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
        return button.bottom() + 1 > menu.height;
    }

    public final void refresh()
    {
        super.refresh();
        ShortString text = new ShortString("_");
        text.appendTo(Formatter.iconFor(slot));
        header.setText(text);
        list.setValue(Formatter.mapIndex(slot));
        // The text id steps by four per slot, so slot 2 uses 65.
        countLabel.setText(new ShortString(Formatter.textOf(57 + 4 * slot)));
        short countHeight = countLabel.height;
        short available = list.height;
        // When shorter than the dial, the label is centred in it, so 20 inside 50 gives y 15;
        // otherwise it is pinned to the top.
        if(countHeight < available) {
            countLabel.moveTo(countLabel.x, (short) ((available - countHeight) / 2));
        } else
            countLabel.moveTo(countLabel.x, (short) 0);
        short parentHeight = nameBox.parent.height;
        short lineHeight = nameBox.getLineHeight();
        nameBox.setText(Formatter.clockText(GameApp.getApp().getRankings().getStatAt(slot, (byte) 1)));
        nameBox.setSize(nameBox.width, (short) lineHeight);
        short top = (short) ((parentHeight - lineHeight) / 2);
        nameBox.moveTo(nameBox.x, top);
        titleLabel.setText(new ShortString(GameApp.getApp().getRankings().getStatAt(slot, (byte) 0)));
        titleLabel.setSize(titleLabel.width, (short) lineHeight);
        top = (short) ((parentHeight - lineHeight) / 2);
        titleLabel.moveTo(titleLabel.x, top);
        layoutTop();
        // Each later layout builds on the previous one, so layoutBottom keeps the menu at 39 and
        // 224 from layoutMiddle.
        if(isOverflowing()) {
            layoutMiddle();
            if(isOverflowing())
                layoutBottom();
        }
        rightBar.setCommand(3, 34);
        leftBar.setCommand(1, 4);
    }

    private void layoutTop() {
        list.setVisible(true);
        countLabel.setSize((short) 132, countLabel.height);
        countLabel.moveTo((short) 68, (short) 0);
        countLabel.relayout();
        // The button sits 8 below whichever of the dial and the label is taller.
        short n = list.height > countLabel.height ? list.height : countLabel.height;
        button.moveTo(button.x, (short) (n + 8));
        menu.moveTo(menu.x, (short) 47);
        menu.setSize(menu.width, (short) 208);
        menu.layout.setSize(menu.width, (short) 208);
    }

    private void layoutMiddle() {
        button.moveTo(button.x, countLabel.height);
        menu.moveTo(menu.x, (short) 39);
        // The menu starts 8 higher and grows by 16 compared with the top layout.
        menu.setSize(menu.width, (short) 224);
        menu.layout.setSize(menu.width, (short) 224);
    }

    private void layoutBottom() {
        // Hiding the dial lets the label span the full menu width; the button then sits 8 below
        // all its lines.
        list.setVisible(false);
        countLabel.moveTo((short) 0, (short) 0);
        countLabel.setSize(menu.width, countLabel.height);
        countLabel.relayout();
        short top = (short) (countLabel.getLineHeight() * countLabel.lineCount + 8);
        button.moveTo(button.x, top);
    }

    public ResultScreen2(Screen2 game, int slot, CommandBar rightBar, CommandBar leftBar)
    {
        super(game, rightBar, leftBar);
        this.slot = slot;
    }

	public int slot;
	public Dial list;
	public Widget button;
	public Label titleLabel;
	public Label nameBox;
	public Label header;
	public Label countLabel;
}
