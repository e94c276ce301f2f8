public final class TeamSelectScreen extends AnimatedSprite
{

    public final void onEnter2() {
        super.onEnter2();
        frameIndex = findIndexByCode(SettingsStore.getScore());
        ListLayout.layoutItems(frames, frameIndex);
        InputHandler.onSizeChanged(0, -10);
        if(screenType == 15) {
            softKey.configure(1, -12);
            return;
        }
        softKey.configure(2, -11);
    }

    public final boolean handleKey(int key)
    {
        boolean handled = super.handleKey(key);
        if(!handled)
        {
            if(key <= -77 && key >= -96)
            {
                int code = mapCode(key);
                SettingsStore.setScore((short) code);
                SettingsStore.setLives((short) code);
                handled = super.handleKey(-2);
            }
        }
        return handled;
    }

    public final void onTick()
    {
    }

    public final void onReset()
    {
    }

    public final void onSelect(int key)
    {
    }

    public final void release()
    {
        if(screenType == 15 && frames != null)
        {
            frames.setSelection(selection);
            frames.apply();
        }
        GameApp.getApp().getMusic().stop();
        GameApp.getApp().getMusic().rewind();
        super.release();
    }

    public final void onRefresh()
    {
    }

    private int findIndexByCode(int key)
    {
        int count = OptionTable.count();
        for(int i = 0; i < count; i++)
            if(key == mapCode(frames.getEntry(i).code))
                return i;

        return 0;
    }

    private static int mapCode(int code)
    {
        switch(code)
        {
        default:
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
        layoutType = 4;
    }
}
