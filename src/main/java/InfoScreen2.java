/**
 * Info screen whose canvas, list, menu and parent node come from resource entry 131076, read in
 * that order.
 */
public final class InfoScreen2
extends ListSelector
{

public final void refresh()
{
    super.refresh();
    Label label = (Label)menu.getItem(0);
    // Puts the list just below the first menu label, using that label's height as the list's y.
    list.moveTo(list.x, label.height);
}

public final void prepare()
{
    super.prepare();
    resource = ResourceCache.acquire(131076);
}

public final void onSetup()
{
    super.onSetup();
    Reader io = resource.data;
    canvas = EntityLookup.readChild(io, 1);
    list =  EntityLookup.readInput(io, 2);
    menu =  EntityLookup.readTable(io, 3);
    parentNode = EntityLookup.readChild(io, 4);
}

public final void instantiate()
{
    rightBar.setCommand(0, -10);
    super.instantiate();
}

public InfoScreen2(Screen2 game, CommandBar rightBar, CommandBar leftBar)
{
    super(game, rightBar, leftBar);
    // instantiate copies this zero into timer, and a zero timer never expires.
    savedTimer = 0;
}
}
