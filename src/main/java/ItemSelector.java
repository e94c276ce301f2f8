/**
 * Activating an index below the option count stores that option's language and sends command -23.
 * Higher indexes do nothing.
 */
public final class ItemSelector
extends ListState
{

public final void deactivate()
{
}

public final void activate(int idx)
{
    GameApp app = GameApp.getApp();
    if(idx < OptionTable.count())
    {
        short level = app.getOptions().valueAt(idx);
        SettingsStore.setLanguage(level);
        app.getScreenStack().handleCommand(-23);
    }
}
}
