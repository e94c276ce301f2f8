/**
 * Integer helpers: a modulo that wraps into range, min, max and absolute value, and random ranges
 * drawn from a linear congruential generator. The generator's seed sits in the shared Rng
 * instance, and every random call advances it, so the sequence depends on the order of calls.
 */
public final class MathHelper {
    public static int wrapMod(int a, int m) {
        // Java's % keeps the sign of a, so a negative remainder is lifted by m; wrapMod(-7, 3)
        // gives -1, then 2. An m of 0 throws ArithmeticException.
        int r = a % m;
        if (r < 0) r += m;
        return r;
    }

    public static int maxInt(int a, int b) {
        return a > b ? a : b;
    }

    public static short maxShort(short a, short b) {
        return a > b ? a : b;
    }

    public static int minInt(int a, int b) {
        return a < b ? a : b;
    }

    public static int absInt(int v) {
        if (v < 0) {
            // Integer.MIN_VALUE negates to itself, so it comes back negative.
            v = -v;
        }
        return v;
    }

    public static short absShort(short v) {
        if (v < 0) {
            v = (short) (-v);
        }
        return v;
    }

    private static int nextRandom() {
        return nextRandom(false);
    }

    /** Linear congruential step on the shared seed; yields 15 bits in short mode, else 31 bits. */
    private static int nextRandom(boolean shortMode) {
        int seed = Rng.getInstance().seed;
        int result;

        if (!shortMode) {
            Rng r = Rng.getInstance();
            // The seed keeps the low 32 bits of the long product, and the result is its upper 31
            // bits (bits 1..31).
            long l = (long) seed * 214013L + 2531011L;
            // The cast applies before the unsigned shift, so the result is never negative.
            result = (int) l >>> 1;
            r.seed = (int) l;
        } else {
            int new_seed = seed * 214013 + 2531011;
            // This keeps bits 16..30 of the new seed, a value in 0..32767.
            result = new_seed >>> 16 & 0x7FFF;
            Rng.getInstance().seed = new_seed;
        }

        return result;
    }

    public static int randomIntInRange(int minInclusive, int maxInclusive) {
        if (maxInclusive == minInclusive) {
            return minInclusive;
        }
        // With min 3 and max 5 the non-negative draw is taken modulo 3, giving 0..2, so the result
        // is 3..5.
        return minInclusive + nextRandom() % (maxInclusive - minInclusive + 1);
    }

    public static short randomShortInRange(short minInclusive, short maxInclusive) {
        if (maxInclusive == minInclusive) {
            return minInclusive;
        }
        // This uses the 15-bit draw, so the sum stays within short range for small spans.
        return (short) (minInclusive + nextRandom(true) % (maxInclusive - minInclusive + 1));
    }

    /** Sine of 0..90 degrees scaled by 1024. */
    private static final int[] SIN_TABLE = {
        0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316,
        333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602,
        616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828,
        839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974,
        979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023,
        1024, 1024
    };

}
