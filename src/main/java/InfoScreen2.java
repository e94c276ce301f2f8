public final class InfoScreen2
extends ListSelector
{

public final void refresh()
{
    super.refresh();
    Label label = (Label)menu.getItem(0);
    // Places the list right under the first menu item, using that item's height as the offset.
    list.setPosition(list.x, label.height);
}

public final void prepare()
{
    super.prepare();
    resource = ResourceManager.acquire(131076);
}

public final void onSetup()
{
    super.onSetup();
    Reader io = resource.data;
    canvas = LayoutReader.readChild(io, 1);
    list =  LayoutReader.readInput(io, 2);
    menu =  LayoutReader.readTable(io, 3);
    parentNode = LayoutReader.readChild(io, 4);
}

public final void instantiate()
{
    rightBar.setCommand(0, -10);
    super.instantiate();
}

public InfoScreen2(Screen2 game, CommandBar leftBar, CommandBar rightBar)
{
    super(game, leftBar, rightBar);
    // A saved timer of 0 means this screen never finishes on its own timer.
    savedTimer = 0;
}
}
