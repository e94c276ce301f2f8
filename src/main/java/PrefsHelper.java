public final class PrefsHelper
{

private static Prefs createPrefs()
{
    return new Prefs();
}

/**
 * Created on first call and then kept in the registry.
 */
public static Prefs getPrefs()
{
    if(Registry.getInstance().prefs == null)
        Registry.getInstance().prefs = createPrefs();
    return Registry.getInstance().prefs;
}

public static boolean identity(boolean x)
{
    return x;
}

public static boolean isValid(TextBuffer name, boolean prompt, Prefs prefs)
{
    // An empty name is rejected without consulting prefs.
    if(name.isEmpty())
        return false;
    else
        return prefs.apply(name, prompt);
}
}
