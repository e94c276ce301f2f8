/**
 * Screen that shows whether the item at index is locked or unlocked. One constructor selects mode
 * 1 with index -1, the other mode 0 with a given index; the mode chooses the title in onSetup and
 * the soft keys in instantiate. refresh asks TaskProgress whether the index is unlocked, then sets
 * the button animation, the label texts and the dial value, and centres the hint vertically.
 * showPause starts the button, and release drops the widget references and unregisters the button.
 */
public final class StatusScreen extends Screen {

    public Dial dial;
    public Label labelA;
    public Label labelB;
    public Button button;
    public int mode;
    public Label hint;
    public int index;

    public final void prepare() {
        super.prepare();
        this.resource = ResourceCache.acquire(262152);
    }

    public StatusScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
        this.index = -1;
        this.mode = 1;
    }

    public final void onSetup() {
        super.onSetup();
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);

        this.labelB = EntityLookup.readText(reader, 2);
        this.hint = EntityLookup.readText(reader, 3);
        this.labelA = EntityLookup.readText(reader, 4);
        this.dial = EntityLookup.readSlot(reader, 7);

        this.button = EntityLookup.readBank(reader, 10);

        // When disabled, the dial and widgets 8 and 9 are detached.
        if (!isEnabled()) {
            this.dial.setParent(null);
            EntityLookup.readChild(reader, 8).setParent(null);
            EntityLookup.readChild(reader, 9).setParent(null);
        }

        // The title depends on the mode.
        Label titleLabel = EntityLookup.readText(reader, 0);
        ShortString titleText = null;
        // A mode other than 0 or 1 leaves the title text null.
        if (this.mode == 0) {
            titleText = EntityLookup.readLabel(reader, 6);
        } else if (this.mode == 1) {
            titleText = EntityLookup.readLabel(reader, 5);
        }
        titleLabel.setText(titleText);
    }

    public StatusScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar, int index) {
        super(game, rightBar, leftBar);
        this.index = index;
        this.mode = 0;
    }

    public final void release() {
        this.labelA = null;
        this.labelB = null;
        this.hint = null;
        this.labelA = null;
        this.dial = null;
        if (this.button != null) {
            this.button.unregister();
            this.button = null;
        }
        super.release();
    }

    public final void instantiate() {
        super.instantiate();
        if (this.mode == 0) {
            this.rightBar.setCommand(0, 4);
        } else if (this.mode == 1) {
            this.rightBar.setCommand(7, 0);
            this.leftBar.setCommand(1, 4);
        }
    }

    public final void refresh() {
        boolean unlocked = TaskProgress.getInstance().isUnlocked(this.index);
        // The button is stopped before its target changes; only showPause starts it again.
        this.button.stop();
        if (unlocked) {
            // Only mode 0 with an unlocked item targets 0 and registers the button; an unlocked
            // item in mode 1 targets 508 and stays unregistered.
            if (this.mode == 0 && isEnabled()) {
                this.button.animateTo(0, 0);
                this.button.register();
            } else {
                this.button.animateTo(508, 508);
            }
            ShortString iconText = Formatter.iconFor(this.index);
            this.labelB.setText(iconText);
            ShortString hintTxt = Formatter.mediumText(this.index);
            this.hint.setText(hintTxt);
        } else {
            this.button.animateTo(0, 0);
            // A locked item shows fixed label 106 and the smallText entry in place of iconFor and
            // mediumText.
            ShortString lockedLabel = EntityLookup.lookupLabel(-2145222592, 106);
            this.labelB.setText(lockedLabel);
            ShortString lockedHint = Formatter.smallText(this.index);
            this.hint.setText(lockedHint);
        }
        this.button.invalidate();

        // Entry 78 or 79 of the same table that Formatter's sized texts read.
        int labelAIdx = unlocked ? 78 : 79;
        ShortString labelAText = Formatter.textFromTable(labelAIdx, -2145222592);
        this.labelA.setText(labelAText);

        short centeredY = (short)((this.hint.parent.height - this.hint.height) / 2);
        this.hint.moveTo(this.hint.x, centeredY);
        // The dial receives the permuted index, e.g. index 4 sets 10, and index -1 sets 0.
        this.dial.setValue(Formatter.mapIndex(this.index));
        // Unlike LevelScreen, the base refresh runs last, after every widget here has been
        // updated.
        super.refresh();
    }

    private static boolean isEnabled() {
        return true;
    }

    public final void showPause() {
        this.button.start();
        super.showPause();
    }
}
