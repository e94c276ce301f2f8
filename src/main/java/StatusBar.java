public final class StatusBar extends Screen2 {

    public int textId;
    public int primaryCommand;
    public int secondaryCommand;
    public int primaryLabel;
    public int secondaryLabel;

    public StatusBar(int type, int textId, int primaryCommand,
                     int primaryLabel, int secondaryCommand, int secondaryLabel) {
        super(type, 1540143);
        this.textId = textId;
        this.primaryCommand = primaryCommand;
        this.secondaryCommand = secondaryCommand;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        // layer is set after the super constructor has run.
        layer = 4;
    }

    public final void onHide() {
    }

    public final void refresh() {
        super.refresh();
        Label label = Label.cast(reader.getChild(3));
        ShortString text = ShortString.cast(reader.getChild(textId));
        label.setText(text);
        // The constructor takes each bar's command before its label. setCommand gets them in the
        // other order.
        primaryBar.setCommand(primaryLabel, primaryCommand);
        secondaryBar.setCommand(secondaryLabel, secondaryCommand);
    }
}
