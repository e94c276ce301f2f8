/**
 * Static integer helpers, several of them pass-throughs, for plain and shifted fixed-point
 * arithmetic; one returns 1 << 16.
 */
public final class IntMath
{
    public static long lowBits(int i)
    {
        long l = 0L;
        // Example: i = 3 builds 1, 3, then 7; any i of 64 or more leaves all 64 bits set.
        for(int j = 0; j < i; j++)
        {
            l = l << 1 | 1L;
        }
        return l;
    }

    public static int zero()
    {
        return 0;
    }

    public static int one()
    {
        return wrap(1 << 16);
    }

    public static int normalize(int i)
    {
        return i;
    }

    public static int identity(int i)
    {
        return i;
    }

    public static int wrap(int i)
    {
        return i;
    }

    public static int clampPositive(int i)
    {
        return i;
    }

    public static boolean equalTo(int i, int j)
    {
        return j == i;
    }

    public static boolean lessThan(int a, int b)
    {
        return b > a;
    }

    public static boolean isNotNegative(int i)
    {
        return !isNegative(i);
    }

    /**
     * The divisor comes first: divide(4, 20) gives 5, and a zero divisor throws
     * ArithmeticException.
     */
    public static int divide(int divisor, int dividend)
    {
        return wrap(dividend / divisor);
    }

    public static int add(int i, int j)
    {
        return clampPositive(j + i);
    }

    /**
     * Amount comes before source: subtract(3, 10) gives 7.
     */
    public static int subtract(int amount, int from)
    {
        return clampPositive(from - amount);
    }

    public static int multiply(int i, int j)
    {
        return wrap(j * i);
    }

    public static int shiftLeftWrapped(int i, int j)
    {
        return wrap(i << j);
    }

    public static int shiftLeft(int i, int j)
    {
        identity(j);
        return i << j;
    }

    public static int shiftRight(int shift, int value)
    {
        return value >> shift;
    }

    public static int shiftRightChecked(int i, int j)
    {
        identity(j);
        // Shifts the second argument by the first: shiftRightChecked(2, 16) gives 4.
        return j >> i;
    }

    public static int maskShift(int shift, int value)
    {
        identity(value);
        // Clears the low shift bits: maskShift(16, 0x12345) gives 0x10000.
        return value >> shift << shift;
    }

    public static int scaleMultiply(int i, int j, int k)
    {
        // The product is formed in long, so k * i may exceed int range before the shift; only the
        // shifted result is cut back to int.
        return wrap((int)((long)k * (long)i >> j));
    }

    public static int scaleDivide(int divisor, int shift, int value)
    {
        // Example: scaleDivide(180, 16, 3060) gives (3060 << 16) / 180 = 1114112, which is 17 in
        // the high 16 bits.
        return wrap((int)(((long)value << shift) / divisor));
    }

    public static int powerOfTwo(int i)
    {
        return wrap(1 << i);
    }

    public static int[] makeZeroArray(int i)
    {
        int ai[] = new int[i];
        for(int j = 0; j < i; j++)
        {
            ai[j] = zero();
        }

        return ai;
    }

    private static boolean isNegative(int i)
    {
        return i < 0;
    }
}
