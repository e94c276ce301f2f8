/**
 * The phone's own language, as the language code OptionTable uses when no language is chosen yet.
 */
public final class LevelConfig {

    /**
     * Reads microedition.locale: the first two letters give cs 7, pl 28, ru 31, tr 38. Any other
     * language, or no locale, gives 2: the player chooses.
     */
    public static short getDefaultLanguage() {
        String name = System.getProperty("microedition.locale");
        if (name == null || name.length() < 2) {
            return 2;
        }
        name = name.toLowerCase().substring(0, 2);
        if (name.equals("cs")) {
            return 7;
        }
        if (name.equals("pl")) {
            return 28;
        }
        if (name.equals("ru")) {
            return 31;
        }
        if (name.equals("tr")) {
            return 38;
        }
        return 2;
    }
}
