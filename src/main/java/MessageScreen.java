/**
 * Shows a player's stats. prepare acquires the layout resource, and onSetup reads its widgets from
 * it and fills text labels from the engine's PlayerStats counters and rating. The pause path sets
 * a right-bar command before the base class runs.
 */
public final class MessageScreen extends Screen
{

    public final void prepare()
    {
        super.prepare();
        resource = ResourceCache.acquire(393228);
    }

    public final void onSetup()
    {
        super.onSetup();
        Reader reader = resource.data;
        canvas = EntityLookup.readChild(reader, 1);
        menu = EntityLookup.readTable(reader, 2);
        parentNode = EntityLookup.readChild(reader, 3);
        LayoutUtil.arrangeChildren(menu, 0);
        PlayerStats playerStats = Engine.getInstance().stats;
        setLabel(playerStats, (byte) 0, 5);
        setLabel(playerStats, (byte) 19, 6);
        setLabel(playerStats, (byte) 2, 7);
        if(!Engine.getInstance().hasExtraStats())
        {
            Widget widget = EntityLookup.readChild(reader, 4);
            // Without extra stats, widget 4 is removed from the menu at its first matching index,
            // and label 8 is left unset.
            for(int i = 0; i < menu.count; i++)
                if(menu.getItem(i) == widget)
                {
                    LayoutUtil.removeChild(menu, i);
                    break;
                }

        } else
        {
            setLabel(playerStats, (byte) 15, 8);
        }
        EntityLookup.readText(reader, 9).setText(TextFormatter.createText(playerStats.getRating(), (byte) 3));
    }

    public final void onPause()
    {
        rightBar.setCommand(0, 4);
        super.onPause();
    }

    public final void instantiate()
    {
        // onPause runs before the base instantiate, so the right bar's command is already set.
        onPause();
        super.instantiate();
    }

    public final void showPause()
    {
        menu.scrollToSelection();
        super.showPause();
    }

    private void setLabel(PlayerStats playerstats, byte key, int widgetId)
    {
        int value = playerstats.getCounter(key);
        // The text format flag is derived from the same key through mapFlag.
        EntityLookup.readText(resource.data, widgetId).setText(TextFormatter.createText(value, TextFormatter.mapFlag(key)));
    }


    public MessageScreen(Screen2 game, CommandBar rightBar, CommandBar leftBar)
    {
        super(game, rightBar, leftBar);
    }

}
