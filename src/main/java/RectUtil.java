/**
 * A rect is a short[4] holding x, y, w, h in the order makeRect stores them. Slot 2 is w and slot
 * 3 is h, whatever the accessor names say.
 */
public final class RectUtil {

    /**
     * Gather four shorts into a short[4] rect.
     */
    public static short[] makeRect(short x, short y, short w, short h) {
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    /**
     * Read slot 2 of a short[4] rect.
     */
    public static short getX2(short[] r) {
        return r[2];
    }

    /**
     * Read slot 3 of a short[4] rect.
     */
    public static short getY2(short[] r) {
        return r[3];
    }

    /**
     * Read slot 1 of a short[4] rect.
     */
    public static short getY1(short[] r) {
        return r[1];
    }

    /**
     * Read slot 0 of a short[4] rect.
     */
    public static short getX1(short[] r) {
        return r[0];
    }

    /**
     * Write slot 3 of a short[4] rect from an int.
     */
    public static void setY2(int v, short[] r) {
        // The int is truncated to 16 bits.
        r[3] = (short) v;
    }

    /**
     * Allocate a new short[4] rect and copy slots 0..3 from the source rect.
     */
    public static short[] copyRect(short[] src) {
        short[] dst = new short[4];
        dst[0] = getX1(src);
        dst[1] = getY1(src);
        dst[2] = getX2(src);
        dst[3] = getY2(src);
        return dst;
    }

    /**
     * Copy slots 0..3 from {@code src} into the caller-provided
     * {@code dest} rect and return {@code dest}.
     */
    public static short[] copyRectInto(short[] src, short[] dest) {
        // src and dest may be the same array, since each slot is read before it is written.
        dest[0] = getX1(src);
        dest[1] = getY1(src);
        dest[2] = getX2(src);
        dest[3] = getY2(src);
        return dest;
    }

    /**
     * Returns true when the two rects (x, y, w, h) overlap.
     */
    public static boolean intersects(short x1, short y1, short wA, short hA,
                              short x2, short y2, short wB, short hB) {
        // Comparisons are strict, so rects that only touch do not intersect. For example, A at x 0
        // with w 10 and B at x 10 returns false. The sums are computed as int and do not wrap.
        return ((x2 + wB > x1) && (y2 + hB > y1)
                && (x1 + wA > x2) && (y1 + hA > y2));
    }

    /**
     * Returns true if rect B (x, y, w, h) lies entirely within rect A.
     */
    public static boolean contains(short ax, short ay, short aw, short ah,
                            short bx, short by, short bw, short bh) {
        // Compares inclusive last cells cast back to short, so edges past 32767 wrap negative. An
        // identical rect counts as contained.
        return ((bx >= ax) && (by >= ay)
                && (short) (bx + bw - 1) <= (short) (ax + aw - 1)
                && (short) (by + bh - 1) <= (short) (ay + ah - 1));
    }

    /**
     * Returns a freshly allocated short[4] zero-initialized rect.
     */
    public static short[] newRect() {
        return new short[4];
    }
}
