/**
 * Stats scene that fills labels read from a cached resource with the app's recorded stats and
 * envelope values. onSetup writes stats 0..13 into labels 8..21 and envelope values 0..7 into
 * labels 22..29. Eight chosen stats go into labels 30..37 through setFrame, and the sum of stats
 * 26 and 19 goes into label 38. refresh sets the soft keys.
 */
public final class MenuScene extends BaseScene
{

    public final void prepare()
    {
        super.prepare();
        this.resource = ResourceCache.acquire(1933371);
    }

    public MenuScene(Screen2 game, CommandBar rightBar, CommandBar leftBar)
    {
        super(game, rightBar, leftBar);
    }

    public final void onSetup()
    {
        int i;
        super.onSetup();
        StatsTracker stats = GameApp.getApp().getRankings();
        Envelope envelope = GameApp.getApp().getEnvelope();
        Reader reader = this.resource.data;
        // The bound is inclusive: 14 stats end at label 21, just before the envelope labels start
        // at 22.
        for (i = 0; i <= 13; i++)
        {
            Label statLabel = EntityLookup.readText(reader, 8 + i);
            statLabel.setText(TextFormatter.createText(stats.getStat((byte) i), TextFormatter.mapCode((byte) i)));
        }
        for (i = 0; i < 8; i++)
        {
            Label valueLabel = EntityLookup.readText(reader, 22 + i);
            // Each value is adjusted by Envelope.adjustByMode using its own index before its
            // digits are computed.
            int value = IntMath.identity(envelope.getValue((byte) i));
            valueLabel.setText(TextFormatter.createText(TextFormatter.computeDigits(Envelope.adjustByMode(value, (byte) i), 16), TextFormatter.mapIcon((byte) i)));
        }
        setFrame(30, (byte) 18);
        setFrame(31, (byte) 14);
        setFrame(32, (byte) 17);
        setFrame(33, (byte) 16);
        setFrame(34, (byte) 21);
        setFrame(35, (byte) 22);
        setFrame(36, (byte) 24);
        setFrame(37, (byte) 25);
        Label totalLabel = EntityLookup.readText(reader, 38);
        int i2 = stats.getStat((byte) 26);
        int i3 = stats.getStat((byte) 19);
        // The total is the plain sum, e.g. stats of 3 and 4 show 7, formatted with code 0 rather
        // than a mapped code.
        int i4 = i2 + i3;
        totalLabel.setText(TextFormatter.createText(i4, (byte) 0));
    }

    // Fills the label at resIdx with the stat selected by code.
    private void setFrame(int resIdx, byte code)
    {
        // The stats tracker is fetched from the app again on each call instead of being passed in
        // from onSetup.
        StatsTracker stats = GameApp.getApp().getRankings();
        Label label = EntityLookup.readText(this.resource.data, resIdx);
        int value = stats.getStat(code);
        label.setText(TextFormatter.createText(value, TextFormatter.mapCode(code)));
    }

    public final void refresh()
    {
        super.refresh();
        // Soft keys are set after the base refresh.
        rightBar.setCommand(7, 0);
        leftBar.setCommand(1, 4);
    }
}
