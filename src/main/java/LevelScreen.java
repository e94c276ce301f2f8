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

    public final void init()
    {
        super.init();
        this.resource = ResourceCache.acquire(327690);
    }

    public LevelScreen(Screen2 screen, Backdrop backdrop, Backdrop backdrop2)
    {
        super(screen, backdrop, backdrop2);
        // With difficulty -1, load reads label 11 - 1 = 10 and onSetup reads label 17 - 1 = 16.
        difficulty = -1;
        mode = 1;
    }

    public final void load()
    {
        super.load();
        Reader reader = this.resource.reader;
        this.canvas = EntityLookup.readChild(reader, 1);
        bar = EntityLookup.readChild(reader, 5);
        panel = EntityLookup.readChild(reader, 6);
        list = EntityLookup.readMap(reader, 9);
        tray = EntityLookup.readWidget(reader, 10);
        icon = EntityLookup.readText(reader, 3);
        Label label = EntityLookup.readText(reader, 4);
        // For example, difficulty 2 reads label 13.
        ShortString labelSS = EntityLookup.readLabel(reader, 11 + difficulty);
        EntityLookup.readText(reader, 2).setText(labelSS);
        int progress = TaskProgress.getInstance().percentComplete(difficulty);
        label.setText(TextFormatter.createText(progress, (byte) 5));
        FrameTable rect1 = EntityLookup.readRect(reader, 7);
        FrameTable rect2 = EntityLookup.readRect(reader, 8);
        leftGauge = new PanelLayout(5, rect1);
        rightGauge = new PanelLayout(5, rect2);
    }

    public final void onShow()
    {
        // The bar state is set before the base screen shows.
        this.onPause();
        super.onShow();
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
        // The list is unregistered and updated before the reference is dropped.
        if (this.list != null)
        {
            this.list.unregister();
            this.list.update();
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
            this.rightBar.onChanged(0, 4);
        }
        else if (mode == 1)
        {
            this.rightBar.onChanged(7, 0);
            this.leftBar.onChanged(1, 4);
        }
        super.onPause();
    }

    public final void showPause()
    {
        list.reset();
        super.showPause();
    }

    public final void onSetup()
    {
        super.onSetup();
        boolean completed = TaskProgress.getInstance().percentComplete(difficulty) == 100;
        leftGauge.attach(bar);
        Button button = (Button)this.list.get(0);
        button.flags = 0;
        this.list.clear();
        // A completed level in mode 1 parks the button at 467,467 and leaves the list
        // unregistered. Otherwise the button sits at the origin and is registered, and it is
        // activated only while the level is incomplete.
        if (completed && mode == 1)
        {
            button.setPosition(467, 467);
        }
        else
        {
            button.setPosition(0, 0);
            this.list.register();
            if (!completed)
            {
                button.activate();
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
            labelSS = EntityLookup.readLabel(this.resource.reader, iconIdx);
        }
        icon.setText(labelSS);
        // Centers the icon vertically with integer division. For example, owner 40 and icon 11
        // gives y 14.
        short y = (short)((icon.owner.size - icon.size) / 2);
        icon.setPosition(icon.x, y);
        this.list.refresh();
        this.layoutBars();
    }

    public LevelScreen(Screen2 screen, Backdrop backdrop, Backdrop backdrop2, byte difficulty)
    {
        super(screen, backdrop, backdrop2);
        this.difficulty = difficulty;
        mode = 0;
    }

    // Sizes the progress gauge to the completion percentage.
    private void layoutBars()
    {
        int percent = TaskProgress.getInstance().percentComplete(difficulty);
        short span = bar.span;
        rightGauge.setEnabled(percent > 0);
        tray.add(rightGauge);
        if (percent > 0)
        {
            panel.setSize((short) 4, panel.size);
            rightGauge.attach(panel);
            int width;
            // Width is at least 4. For example, 50 percent of span 200 gives 100, and 1 to 4
            // percent gives 4.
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
            values[1] = rightGauge.size;
            Placement.place(0, (short) 0, values, cells);
            // values is reused, so slot 1 placement keeps values[1] = rightGauge.size.
            values[0] = width;
            Placement.place(1, (short) 300, values, cells);
        }
    }
}
