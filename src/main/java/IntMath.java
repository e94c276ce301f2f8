public final class IntMath
{
    public static long lowBits(int i)
    {
        long l = 0L;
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

    public static boolean greaterThan(int i, int j)
    {
        return j > i;
    }

    public static boolean isNotNegative(int i)
    {
        return !isNegative(i);
    }

    public static int divide(int i, int j)
    {
        return wrap(j / i);
    }

    public static int add(int i, int j)
    {
        return clampPositive(j + i);
    }

    public static int subtract(int i, int j)
    {
        return clampPositive(j - i);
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

    public static int shiftRight(int i, int j)
    {
        return j >> i;
    }

    public static int shiftRightChecked(int i, int j)
    {
        identity(j);
        return j >> i;
    }

    public static int maskShift(int i, int j)
    {
        identity(j);
        return j >> i << i;
    }

    public static int scaleMultiply(int i, int j, int k)
    {
        return wrap((int)((long)k * (long)i >> j));
    }

    public static int scaleDivide(int i, int j, int k)
    {
        return wrap((int)(((long)k << j) / i));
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
