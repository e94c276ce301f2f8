/**
 * Level list screen for 12 modes. onSetup fills each mode's row from the loaded resource: a Roman
 * numeral title, the stored score, and the default label on modes that are not unlocked. It then
 * makes the list the menu. Scrolling moves the selection and shows a message. release undoes the
 * row layout.
 */
public final class LevelScreen2
extends Screen
{

public final void prepare()
{
    super.prepare();
    resource = ResourceCache.acquire(1998909);
}

public final void onSetup()
{
    Reader io = resource.data;
    TaskProgress progress = TaskProgress.getInstance();
    ScoreRecord scores = ScoreRecord.getInstance();
    canvas = EntityLookup.readChild(io, 1);
    MenuList listField = EntityLookup.readInput(io, 2);
    parentNode = EntityLookup.readChild(io, 3);
    ShortString defaultLabel = new ShortString(EntityLookup.readLabel(io, 4));
    LayoutUtil.layoutItems(listField, 0);
    // The per-mode text ids come in three blocks of 12: 5+mode for the locked label, 17+mode for
    // the score and 29+mode for the title. Mode 0 uses 5, 17 and 29, and mode 11 uses 16, 28 and
    // 40.
    for(int mode = 0; mode < 12; mode++)
    {
        if(!progress.isUnlocked(mode))
            EntityLookup.readText(io, 5 + mode).setText(new ShortString(defaultLabel));
        int score = scores.getResult(mode);
        // A result below zero, such as -1, is shown as 0.
        score = MathHelper.maxInt(score, 0);
        EntityLookup.readText(io, 17 + mode).setText(new ShortString(score));
        ShortString titleText = new ShortString();
        Label title = EntityLookup.readText(io, 29 + mode);
        // Mode 0 gets the title "I." and mode 11 gets "XII.".
        Formatter.writeRoman(mode + 1, titleText);
        titleText.set(".");
        title.setText(titleText);
    }

    menu = listField;
}

public final void release()
{
    // Undoes the row layout made in onSetup. menu is null if setup never ran.
    if(menu != null)
        LayoutUtil.clearBlocks(menu);
    super.release();
}

public final void tick()
{
    GameApp.getApp().moveFocus(menu);
}

public final void refresh()
{
    super.refresh();
    rightBar.setCommand(0, -10);
    leftBar.setCommand(1, 4);
}

public final int getSelectedIndex()
{
    return ((MenuList)menu).selectedIndex;
}

public final boolean handleCommand(int command)
{
    if(super.handleCommand(command))
        return true;
    return false;
}

public final void scroll(int delta)
{
    ((MenuList)menu).selectWith(delta, true);
    showMessage();
}

public LevelScreen2(Screen2 screen, CommandBar rightBar, CommandBar leftBar)
{
    super(screen, rightBar, leftBar);
    fitToMenu = false;
}
}
