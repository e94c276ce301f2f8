/**
 * The language codes a link carries (lng=), in the order of the language table: cs, pl, ru, tr.
 */
public final class LanguageTable {
    public static final ShortString[] codes = {
        new ShortString("cs"), new ShortString("pl"), new ShortString("ru"), new ShortString("tr")};
}
