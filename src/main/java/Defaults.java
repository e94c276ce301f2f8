/**
 * Fixed tuning constants, read only through these methods.
 */
public final class Defaults {

    public static int getDefaultDelay() {
        return 1;
    }

    public static int getMaxCount() {
        return 19;
    }

    public static int getBorderWidth() {
        return 72;
    }

    public static int getPadding() {
        return 24;
    }

}
