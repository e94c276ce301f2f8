/**
 * Keeps only the bits of value that the fixed mask sets.
 */
public final class BitMasks {
    public static int extractBits(int value) {
        return value & 458752;
    }
}
