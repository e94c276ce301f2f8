/**
 * Screen that shows one difficulty's progress: a title, a percentage label, an icon text, an
 * animated list and a gauge whose width follows TaskProgress's completion percentage. One
 * constructor selects mode 1 with difficulty -1, the other mode 0 with a given difficulty; the
 * mode chooses the soft keys in onPause and the button state in refresh. prepare acquires the
 * resource, and onSetup reads widgets from it and builds the two gauges. refresh re-reads progress
 * and redraws through layoutBars, which both need onSetup to have run first. release stops and
 * drops everything.
 */
public final class LevelScreen extends Screen
{

    public Widget panel;
    public BlockGrid tray;
    public Widget bar;
    public PanelLayout leftGauge;
    public byte difficulty;
    public PanelLayout rightGauge;
    public Label icon;
    public int mode;
    public RangeTable list;

    public final void prepare()
    {
        super.prepare();
        this.resource = ResourceCache.acquire(327690);
    }

    public LevelScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar)
    {
        super(game, rightBar, leftBar);
        // With difficulty -1, onSetup reads label 11 - 1 = 10 and refresh reads label 17 - 1 = 16.
        difficulty = -1;
        mode = 1;
    }

    public final void onSetup()
    {
        super.onSetup();
        Reader reader = this.resource.data;
        this.canvas = EntityLookup.readChild(reader, 1);
        bar = EntityLookup.readChild(reader, 5);
        panel = EntityLookup.readChild(reader, 6);
        list = EntityLookup.readDisplay(reader, 9);
        tray = EntityLookup.readWidget(reader, 10);
        icon = EntityLookup.readText(reader, 3);
        Label label = EntityLookup.readText(reader, 4);
        // The title label index is offset by difficulty, e.g. difficulty 2 reads label 13.
        ShortString labelSS = EntityLookup.readLabel(reader, 11 + difficulty);
        EntityLookup.readText(reader, 2).setText(labelSS);
        int progress = TaskProgress.getInstance().percentComplete(difficulty);
        label.setText(TextFormatter.createText(progress, (byte) 5));
        FrameTable rect1 = EntityLookup.readRect(reader, 7);
        FrameTable rect2 = EntityLookup.readRect(reader, 8);
        // Both gauges are created only here and freed in release, so refresh and layoutBars fail
        // if onSetup has not run.
        leftGauge = new PanelLayout(5, rect1);
        rightGauge = new PanelLayout(5, rect2);
    }

    public final void instantiate()
    {
        // The soft keys are set before the base screen shows.
        this.onPause();
        super.instantiate();
    }

    public final void release()
    {
        this.icon = null;
        if (this.leftGauge != null)
        {
            this.leftGauge.release();
            this.leftGauge = null;
        }
        if (this.rightGauge != null)
        {
            this.rightGauge.release();
            this.rightGauge = null;
        }
        // The list is unregistered and stopped before the reference is dropped.
        if (this.list != null)
        {
            this.list.unregister();
            this.list.stop();
            this.list = null;
        }
        this.tray = null;
        this.bar = null;
        this.panel = null;
        super.release();
    }

    public final void onPause()
    {
        if (mode == 0)
        {
            this.rightBar.setCommand(0, 4);
        }
        else if (mode == 1)
        {
            // Mode 1 sets both bars and mode 0 only the right one; any other mode sets neither.
            this.rightBar.setCommand(7, 0);
            this.leftBar.setCommand(1, 4);
        }
        super.onPause();
    }

    public final void showPause()
    {
        // The list animation is started before the base pause screen is shown.
        list.start();
        super.showPause();
    }

    public final void refresh()
    {
        super.refresh();
        // Only exactly 100 percent counts as completed.
        boolean completed = TaskProgress.getInstance().percentComplete(difficulty) == 100;
        leftGauge.attach(bar);
        // The cast needs the list's first subscriber to be a Button.
        Button button = (Button)this.list.subscribers.elementAt(0);
        // The button is halted before it is given a new target; it is restarted below only when
        // the level is not complete.
        button.stop();
        this.list.animateTo(0, 0);
        // Only a completed level in mode 1 sends the button to 467 and leaves the list
        // unregistered; every other case targets 0 and registers the list.
        if (completed && mode == 1)
        {
            button.animateTo(467, 467);
        }
        else
        {
            button.animateTo(0, 0);
            this.list.register();
            if (!completed)
            {
                button.start();
            }
        }
        // A completed level shows its title text, otherwise the resource label.
        int iconIdx = 17 + difficulty;
        ShortString labelSS;
        if (completed)
        {
            labelSS = Formatter.largeText(difficulty);
        }
        else
        {
            labelSS = EntityLookup.readLabel(this.resource.data, iconIdx);
        }
        icon.setText(labelSS);
        // Centres the icon vertically in its parent, e.g. a parent height of 40 and an icon height
        // of 16 give y 12.
        short y = (short)((icon.parent.height - icon.height) / 2);
        icon.moveTo(icon.x, y);
        this.list.invalidate();
        this.layoutBars();
    }

    public LevelScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar, byte difficulty)
    {
        super(game, rightBar, leftBar);
        this.difficulty = difficulty;
        mode = 0;
    }

    // Sizes the progress gauge to the completion percentage.
    private void layoutBars()
    {
        int percent = TaskProgress.getInstance().percentComplete(difficulty);
        short span = bar.width;
        // The gauge is enabled only above 0 percent; at 0 the tray is still attached, but no
        // frames are written.
        rightGauge.setEnabled(percent > 0);
        tray.attachTo(rightGauge);
        if (percent > 0)
        {
            panel.setSize((short) 4, panel.height);
            rightGauge.attach(panel);
            int width;
            // Widths have a floor of 4, e.g. 50 percent of a span of 200 gives 100, while 3
            // percent gives 4 rather than 6.
            if (percent > 4)
            {
                width = percent * span / 100;
            }
            else
            {
                width = 4;
            }
            short[] cells = tray.cells;
            int[] values = new int[2];
            values[0] = 4;
            values[1] = rightGauge.height;
            // Writes entry 0 of tray.cells with 0 and the pair (4, gauge height); entry 1 follows
            // below with 300 and (width, gauge height).
            LayoutUtil.set(0, (short) 0, values, cells);
            // values is reused, so frame 1 keeps values[1] = rightGauge.height.
            values[0] = width;
            LayoutUtil.set(1, (short) 300, values, cells);
        }
    }
}
