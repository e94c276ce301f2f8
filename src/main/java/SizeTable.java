/**
 * Size records kept as int arrays. A spec record holds the layout's width, height and padding; a
 * placement record the layout's rectangle on the screen (x, y, width, height) and whether it
 * fits (1) or not (0); a screen record the screen's width and height.
 */
public final class SizeTable {
    public static int[] copyOf(int[] spec) {
        int[] copy = new int[spec.length];
        System.arraycopy(spec, 0, copy, 0, spec.length);
        return copy;
    }

    /**
     * The screen record itself, so that changes to it are kept.
     */
    public static int[] decodeAll(int[] screen) {
        return screen;
    }

    /**
     * Centres the layout on a screen of the given size. It fits when the screen is at least as
     * wide as the layout and at most padding shorter.
     */
    public static int[] withSize(int width, int height, int[] spec) {
        int[] placement = new int[5];
        placement[0] = (width - spec[0]) / 2;
        placement[1] = (height - spec[1]) / 2;
        placement[2] = spec[0];
        placement[3] = spec[1];
        placement[4] = (width >= spec[0] && height >= spec[1] - spec[2]) ? 1 : 0;
        return placement;
    }

    public static void setWidth(int width, int[] screen) {
        screen[0] = width;
    }

    public static void setHeight(int height, int[] screen) {
        screen[1] = height;
    }
}
