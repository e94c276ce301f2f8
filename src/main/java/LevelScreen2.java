public final class LevelScreen2
extends Screen
{

public final void prepare()
{
    super.prepare();
    resource = ResourceManager.acquire(1998909);
}

public final void onSetup()
{
    Reader io = resource.data;
    TaskProgress sit = TaskProgress.getInstance();
    ScoreRecord lb = ScoreRecord.getInstance();
    canvas = LayoutReader.readChild(io, 1);
    ListField listField = LayoutReader.readInput(io, 2);
    parentNode = LayoutReader.readChild(io, 3);
    TextBuffer defaultLabel = new TextBuffer(LayoutReader.readLabel(io, 4));
    FocusManager.register(listField, 0, 0);
    // Each mode uses three layout slots: 5 + mode for the locked label, 17 + mode for the score
    // and 29 + mode for the numeral title. Twelve modes cover slots 5..40.
    for(int mode = 0; mode < 12; mode++)
    {
        if(!sit.isUnlocked(mode))
            LayoutReader.readText(io, 5 + mode).setText(new TextBuffer(defaultLabel));
        int score = lb.getResult(mode);
        // A missing result of -1 is shown as 0.
        score = MathUtil.maxInt(score, 0);
        LayoutReader.readText(io, 17 + mode).setText(new TextBuffer(score));
        TextBuffer appendDot = new TextBuffer();
        Label title = LayoutReader.readText(io, 29 + mode);
        TextUtil.writeRoman(mode + 1, appendDot);
        appendDot.set(".");
        title.setText(appendDot);
    }

    menu = listField;
}

public final void release()
{
    // Undoes the registration made in onSetup. menu is null if setup never ran.
    if(menu != null)
        FocusManager.unregister((ListField)menu);
    super.release();
}

public final void tick()
{
    menu.tick();
}

public final void refresh()
{
    super.refresh();
    rightBar.setCommand(0, -10);
    leftBar.setCommand(1, 4);
}

public final int getSelectedIndex()
{
    return ((ListField)menu).selectedIndex;
}

public final boolean isSelected(int event)
{
    if(super.isSelected(event))
        return true;
    return false;
}

public final void scroll(int delta)
{
    ((ListField)menu).scrollBy(delta, true);
    showMessage();
}

public LevelScreen2(Screen2 screen, CommandBar leftBottom, CommandBar rightBottom)
{
    super(screen, leftBottom, rightBottom);
    visible = false;
}
}
