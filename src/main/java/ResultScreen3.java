/**
 * Result screen for one mode, laid out from resource entry 360459. It shows either the unseen
 * panel with a per-mode label, or the seen label with the mode's big text. It drives listView as
 * an animation that is registered and started when the pause view opens and stopped and
 * unregistered on release. state2 picks which commands the bars show and where the seen animation
 * is sent.
 */
public final class ResultScreen3
extends Screen
{

public byte mode;
public int state2;
public Label panel;
public Label scoreLabel;
public Label label;
public Button listView;

public ResultScreen3(Screen2 game, CommandBar rightBar, CommandBar leftBar)
{
    super(game, rightBar, leftBar);
    // Built without a mode, mode stays -1. onSetup then reads label id 8, and refresh asks isSeen
    // about -1.
    mode = -1;
    state2 = 1;
}

public ResultScreen3(Screen2 game, CommandBar rightBar, CommandBar leftBar, byte mod)
{
    super(game, rightBar, leftBar);
    mode = mod;
    state2 = 0;
}

public final void prepare()
{
    super.prepare();
    resource = ResourceCache.acquire(360459);
}

public final void onSetup()
{
    super.onSetup();
    Reader io = resource.data;
    canvas = EntityLookup.readChild(io, 1);
    label = EntityLookup.readText(io, 4);
    panel = EntityLookup.readText(io, 5);
    EntityLookup.readSlot(io, 8);
    // isDemo always returns true, so children 7 and 8 stay attached.
    if(!isDemo())
    {
        EntityLookup.readChild(io, 7).setParent(null);
        EntityLookup.readChild(io, 8).setParent(null);
    }
    listView = EntityLookup.readBank(io, 6);
    scoreLabel = EntityLookup.readText(io, 3);
    // Bottom description ids follow the mode: mode 0 reads label 9, and mode 3 reads 12.
    ShortString description = EntityLookup.readLabel(io, 9 + mode);
    Label descBottom = EntityLookup.readText(io, 2);
    descBottom.setText(description);
}

public final void instantiate()
{
    super.instantiate();
    onPause();
}

public final void release()
{
    scoreLabel = null;
    label = null;
    panel = null;
    if(listView != null)
    {
        listView.stop();
        listView.unregister();
        listView = null;
    }
    super.release();
}

private static boolean isDemo()
{
    return true;
}

public final void onPause()
{
    if(state2 == 1)
    {
        rightBar.setCommand(7, 0);
        leftBar.setCommand(1, 4);
    } else
    if(state2 == 0)
        rightBar.setCommand(0, 4);
    super.onPause();
}

public final void showPause()
{
    if(isDemo())
    {
        listView.register();
        listView.start();
    }
    super.showPause();
}

public final void refresh()
{
    super.refresh();
    boolean seen = TaskProgress.getInstance().isSeen(mode);
    label.setVisible(seen);
    panel.setVisible(!seen);
    listView.value = 0;
    if(seen)
    {
        if(state2 == 0)
        {
            // With state2 0, the animation is held at 0 and stopped. Otherwise it is sent to 467.
            listView.animateTo(0, 0);
            listView.stop();
        } else
        {
            listView.animateTo(467, 467);
        }
        scoreLabel.setText(Formatter.bigText(mode));
    } else
    {
        listView.animateTo(0, 0);
        // Unseen text ids follow the mode: mode 0 reads label 14, and mode 2 reads 16.
        int id = 14 + mode;
        ShortString topSlotLabel = EntityLookup.readLabel(resource.data, id);
        scoreLabel.setText(topSlotLabel);
    }
    listView.invalidate();
    // centre the score label vertically in its parent
    short diff = (short)((scoreLabel.parent.height - scoreLabel.height) / 2);
    scoreLabel.moveTo(scoreLabel.x, diff);
}
}
