/**
 * Fixed constants (the version number and the layout padding), read only through these methods.
 */
public final class Defaults {

    public static int getVersionMajor() {
        return 1;
    }

    public static int getVersionMinor() {
        return 19;
    }

    public static int getVersionBuild() {
        return 72;
    }

    public static int getPadding() {
        return 24;
    }

}
