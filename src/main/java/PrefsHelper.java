/**
 * Creates the session's Prefs on the first getPrefs call and returns that same object afterwards.
 * isValid rejects an empty name before it asks prefs.apply.
 */
public final class PrefsHelper
{

private static Prefs createPrefs()
{
    return new Prefs();
}

public static Prefs getPrefs()
{
    if(GameSession.current().prefs == null)
        GameSession.current().prefs = createPrefs();
    return GameSession.current().prefs;
}

public static boolean identity(boolean x)
{
    return x;
}

public static boolean isValid(ShortString name, boolean prompt, Prefs prefs)
{
    if(name.isEmpty())
        return false;
    else
        return prefs.apply(name, prompt);
}
}
