/**
 * Opens links (the purchase and trial pages) in the phone's browser through the MIDlet.
 */
public final class Prefs {

    /**
     * Returns false when the phone cannot open url. platformRequest answers true when the MIDlet
     * must close before the phone opens the link; then exitAfter closes the game.
     */
    public final boolean apply(ShortString url, boolean exitAfter) {
        try {
            if (tetrisrevolution.instance.requestPlatform(ShortStrings.toText(url)) && exitAfter) {
                GameApp.getApp().requestQuit();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
