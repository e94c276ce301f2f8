/**
 * Static helpers that treat a two-element short array as a pair, with index 0 as first and index 1
 * as second.
 */
public final class ShortPairs {
    public static void setSecond(short value, short[] pair) {
        pair[1] = value;
    }

    public static short[] newPair() {
        return new short[2];
    }

    public static short getFirst(short[] pair) {
        return pair[0];
    }

    public static void setFirst(short value, short[] pair) {
        pair[0] = value;
    }

    /**
     * Copies into target and returns it, so calls can be chained; an array shorter than two
     * elements throws.
     */
    public static short[] copyPair(short[] source, short[] target) {
        target[0] = source[0];
        target[1] = source[1];
        return target;
    }

    public static short[] makePair(short first, short second) {
        short[] pair = new short[2];
        pair[0] = first;
        pair[1] = second;
        return pair;
    }

    public static short getSecond(short[] pair) {
        return pair[1];
    }
}
