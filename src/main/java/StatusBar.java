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
        // layer is set after the super constructor has run.
        layer = 4;
    }

    public final void onHide() {
    }

    public final void refresh() {
        super.refresh();
        Label txt = Label.cast(reader.getChild(3));
        ShortString pgm = ShortString.cast(reader.getChild(textId));
        txt.setText(pgm);
        // The constructor takes colOffset before colX and rowOffset before rowY. setCommand gets
        // them in the other order.
        primaryBar.setCommand(colX, colOffset);
        secondaryBar.setCommand(rowY, rowOffset);
    }
}
