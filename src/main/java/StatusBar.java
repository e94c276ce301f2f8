public final class StatusBar extends Screen2 {

    public int textId;
    public int colOffset;
    public int rowOffset;
    public int colX;
    public int rowY;

    public StatusBar(int type, int textId, int colOffset,
                     int colX, int rowOffset, int rowY) {
        super(type, 1540143);
        this.textId = textId;
        this.colOffset = colOffset;
        this.rowOffset = rowOffset;
        this.colX = colX;
        this.rowY = rowY;
        // style is set after the super constructor has run.
        style = 4;
    }

    public final void onHide() {
    }

    public final void refresh() {
        super.refresh();
        Label txt = Label.lookup(TextTable.get(3));
        ShortString pgm = ShortString.fromText(TextTable.get(textId));
        txt.setText(pgm);
        // The constructor takes colOffset before colX and rowOffset before rowY. setOffset gets
        // them in the other order.
        primaryBar.setOffset(colX, colOffset);
        secondaryBar.setOffset(rowY, rowOffset);
    }
}
