/**
 * Static helpers for the zero-terminated short arrays behind ShortString: length and copying up to
 * the terminator, decimal formatting, and conversion to Java strings and to big-endian UTF-16
 * bytes.
 */
public final class ShortStrings {

    public static void copyShorts(short[] dst, short[] src) {
        int i = 0;
        while (true) {
            short ch = src[i];
            dst[i] = ch;
            if (ch == 0)
                break;
            i++;
        }
    }

    /**
     * Digits are written backwards so they end at index 14, with the terminator at 15; -305 puts
     * 3, 0 and 5 at indexes 12 to 14 and the sign at 11, and returns 11.
     */
    public static int writeInt(short[] buf, int value) {
        // Handle sign.
        boolean neg = false;
        if (value < 0) {
            neg = true;
            value = -value;
        }

        // Write value, starting with end of string.
        int len = 15;
        buf[len] = 0;
        do {
            buf[--len] = (short)('0' + value % 10);
            value /= 10;
        }
        while (value != 0);

        // Write sign.
        if (neg)
            buf[--len] = '-';

        return len;
    }

    public static String toText(ShortString str) {
        return substring(str, 0, str.length());
    }

    private static String substring(ShortString str, int offset, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++)
            chars[i] = (char)str.charAt(offset++);
        return new String(chars);
    }

    /**
     * Each char becomes two bytes, high byte first, so buf needs 2 * length bytes after offset;
     * 'A' writes 0x00 and then 0x41.
     */
    public static int writeUtf16(String value, byte[] buf, int offset) {
        int len = value.length();
        for (int i = 0; i < len; i++) {
            // Get character.
            int ch = value.charAt(i);

            // Write high byte.
            buf[offset] = (byte)(ch >>> 8);
            offset++;

            // Write low byte.
            buf[offset] = (byte)(ch & 0xff);
            offset++;
        }

        return offset;
    }

    /**
     * A NUL char inside str ends the resulting ShortString early, because its length stops at the
     * first zero.
     */
    public static ShortString toShortString(String str) {
        char[] encoded = str.toCharArray();
        short[] result = new short[encoded.length + 1];
        for (int i = 0; i < encoded.length; i++)
            result[i] = (short)encoded[i];
        result[result.length - 1] = 0;
        return new ShortString(result);
    }

    public static ShortString wrap(short[] chars) {
        return new ShortString(chars);
    }

    public static int lengthOf(short[] chars) {
        int len = 0;
        while (chars[len] != 0)
            len++;
        return len;
    }

    /**
     * Copies at most len shorts and stops right after copying a zero, so the terminator is carried
     * over but nothing after it.
     */
    public static void copyBounded(short[] dst, short[] src, int dstOffset, int srcOffset, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstOffset + i] = src[srcOffset + i];
            if (src[srcOffset + i] == 0)
                break;
        }
    }

}
