/**
 * The phone's own language, as the language code OptionTable uses when no language is chosen yet.
 */
public final class LevelConfig {

    /**
     * Reads microedition.locale: "menu" gives 2 (the player chooses), and otherwise only the first
     * two letters count: cs 7, pl 28, ru 31, tr 38. Anything else, or no locale, gives 1.
     */
    public static short getDefaultLevel() {
        String name = System.getProperty("microedition.locale");
        if (name == null || name.length() < 2) {
            return 1;
        }
        name = name.toLowerCase();
        if (name.equals("menu")) {
            return 2;
        }
        name = name.substring(0, 2);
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
        return 1;
    }
}
