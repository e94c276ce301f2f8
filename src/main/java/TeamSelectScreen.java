/**
 * Lets the player pick a language code from a list. refresh selects the entry that matches the
 * stored language, builds a fresh ScrollPanel over the list and sets commands by typeId. Keys from
 * -96 to -77 that the base screen leaves unhandled are mapped to a code, saved, and followed by a
 * synthetic key -2. release destroys the panel and stops the music.
 */
public final class TeamSelectScreen extends AnimatedSprite
{
    // The cursor on the selected language, as the hub pages show theirs.
    public ScrollPanel grid;

    public final void refresh() {
        super.refresh();
        selectedIndex = findIndexByCode(SettingsStore.getLanguage());
        LayoutUtil.layoutItems(menuList, selectedIndex);
        grid = new ScrollPanel();
        grid.attach(menuList);
        grid.reset();
        primaryBar.setCommand(0, -10);
        if(typeId == 15) {
            secondaryBar.setCommand(1, -12);
            return;
        }
        secondaryBar.setCommand(2, -11);
    }

    public final boolean onKey(int key)
    {
        boolean handled = super.onKey(key);
        if(!handled)
        {
            if(key <= -77 && key >= -96)
            {
                int code = mapCode(key);
                SettingsStore.setLanguage((short) code);
                SettingsStore.setLanguageChoice((short) code);
                SettingsStore.flushSettings();
                // The code is written to both settings and flushed before the base screen sees key
                // -2.
                handled = super.onKey(-2);
            }
        }
        return handled;
    }

    public final void setUp()
    {
    }

    public final void onPause()
    {
    }

    public final void setUpWith(int key)
    {
    }

    public final void release()
    {
        if(typeId == 15 && menuList != null)
        {
            menuList.select(selectedIndex);
        }
        if(grid != null)
        {
            grid.destroy();
            grid = null;
        }
        GameApp.getApp().getMusic().stop();
        GameApp.getApp().getMusic().rewind();
        super.release();
    }

    public final void hide()
    {
    }

    private int findIndexByCode(int key)
    {
        int count = OptionTable.count();
        for(int i = 0; i < count; i++)
            if(key == mapCode(menuList.getEntry(i).id))
                return i;

        // When no entry matches, the first one is selected.
        return 0;
    }

    private static int mapCode(int code)
    {
        switch(code)
        {
        default:
            // Only four keys get their own code, so -93 gives 28; every other key, including the
            // rest of the range, gives 1.
            return 1;
        case -92:
            return 7;
        case -93:
            return 28;
        case -95:
            return 31;
        case -96:
            return 38;
        }
    }

    public TeamSelectScreen(int screenId, int variant)
    {
        super(screenId, variant);
        layer = 4;
    }
}
