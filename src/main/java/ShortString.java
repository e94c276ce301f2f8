/**
 * Mutable string of 16-bit characters kept in a short array that ends with a zero. length() counts
 * up to that zero, so the array may be longer than the text. assign replaces the array with a
 * fresh copy of len characters plus a terminator, and the constructors and append all go through
 * it. appendTo instead grows the array in steps of 16 through ensureCapacity and copies in place,
 * while concat and substring build new objects and leave this one unchanged.
 */
public final class ShortString {

    public short[] chars;

    public ShortString(short[] value) {
        // The array must hold a zero; only the characters before the first zero are copied.
        assign(value, 0, ShortStrings.lengthOf(value));
    }

    private ShortString(ShortString source, int index, int len) {
        assign(source.chars, index, len);
    }

    public static ShortString cast(Object obj) {
        return (ShortString)obj;
    }

    public ShortString(ShortString source) {
        assign(source.chars, 0, source.length());
    }

    public ShortString(String str) {
        setText(str);
    }

    public ShortString() {
        assign(new short[]{0}, 0, 0);
    }

    public ShortString(byte byteValue) {
        setInt((int)byteValue);
    }

    public ShortString(int value) {
        setInt(value);
    }

    public ShortString(short shortValue) {
        setInt((int)shortValue);
    }

    /**
     * ofChar((short)0) yields an empty string, since the terminator then comes first.
     */
    public static ShortString ofChar(short character) {
        short[] value = new short[2];
        value[0] = character;
        value[1] = 0;
        return ShortStrings.wrap(value);
    }

    public final short charAt(int index) {
        return chars[index];
    }

    public final int length() {
        return ShortStrings.lengthOf(chars);
    }

    public final boolean isEmpty() {
        return chars[0] == 0;
    }

    public final ShortString append(ShortString value) {
        // Replaces the content with a copy of value rather than adding to it; because assign
        // returns early for the same array, s.append(s) changes nothing.
        assign(value.chars, 0, value.length());
        return this;
    }

    public final ShortString appendTo(ShortString str) {
        return appendArray(str.chars);
    }

    /**
     * When value is this string's own array, nothing happens, so s.appendTo(s) leaves s unchanged.
     */
    private ShortString appendArray(short[] value) {
        // this value is a reference to itself - skip operation.
        if (chars == value)
            return this;

        // Get strings length.
        int len = length();
        int valueLen = ShortStrings.lengthOf(value);

        // Ensure target array enough length.
        ensureCapacity(len + valueLen);

        // Append second string.
        ShortStrings.copyBounded(chars, value, len, 0, valueLen + 1);
        return this;
    }

    public final ShortString concat(ShortString str) {
        return concatArray(str.chars);
    }

    private ShortString concatArray(short[] value) {
        ShortString result = new ShortString(this.chars);
        result.appendArray(value);
        return result;
    }

    private int indexOf(short value, int startIndex) {
        int len = length();
        for (int i = startIndex; i < len; i++) {
            short ch = chars[i];
            if (ch == value)
                return i;
        }
        return -1;
    }

    public final int indexOfChar(short ch) {
        return indexOf(ch, 0);
    }

    /**
     * A start at or past the end gives an empty string; a negative or too large len takes the
     * rest, so "hello".substring(1, 10) gives "ello".
     */
    public final ShortString substring(int startIndex, int len) {
        int length = length();
        if (startIndex >= length)
            return new ShortString();

        // Compute substring length.
        int l = length - startIndex; // Maximum available length.
        // Trim string using specified length, if available.
        if (len < 0 || len > l)
            len = l;

        return new ShortString(this, startIndex, len);
    }

    /**
     * writeInt leaves the text ending at index 14, with its terminator at 15, and returns the
     * start; for 42 it returns 13, and assign copies 16 - 13 = 3 shorts: '4', '2' and the zero.
     */
    private void setInt(int value) {
        short[] chars = new short[16];
        int len = ShortStrings.writeInt(chars, value);
        assign(chars, len, 16 - len);
    }

    /**
     * Called only from the String constructor, where chars is still null, so append's replacement
     * is the whole effect.
     */
    private ShortString setText(String str) {
        append(ShortStrings.toShortString(str));
        return this;
    }

    public final ShortString set(String value) {
        appendTo(ShortStrings.toShortString(value));
        return this;
    }

    /**
     * Covers ASCII a to z and the Latin-1 ranges à to ö and ø to þ, which leaves ÷ and ÿ
     * unchanged; toLowerCase mirrors this and leaves × and ß unchanged.
     */
    public final void toUpperCase() {
        int len = length();
        for (int idx = 0; idx < len; idx++) {
            short character = charAt(idx);
            if (character >= 'a' && character <= 'z')
                setChar(idx, (short)(character + ('A' - 'a')));
            else if (character >= 'à' && character <= 'ö')
                setChar(idx, (short)(character + ('À' - 'à')));
            else if (character >= 'ø' && character <= 'þ')
                setChar(idx, (short)(character + ('Ø' - 'ø')));
        }
    }

    public final void toLowerCase() {
        int len = length();
        for (int idx = 0; idx < len; idx++) {
            short character = charAt(idx);
            if (character >= 'A' && character <= 'Z')
                setChar(idx, (short)(character + ('a' - 'A')));
            else if (character >= 'À' && character <= 'Ö')
                setChar(idx, (short)(character + ('à' - 'À')));
            else if (character >= 'Ø' && character <= 'Þ')
                setChar(idx, (short)(character + ('ø' - 'Ø')));
        }
    }

    /**
     * Whitespace means space, tab, newline and carriage return. "  ab " gives start 2 and end 3,
     * so substring(2, 2) is "ab"; an all-whitespace string leaves start at len and ends up empty.
     */
    public final void trim() {
        int len = length();

        // Find first and last offsets
        int startOffset = 0;
        int endOffset = len - 1;
        while (startOffset < len) {
            short character = charAt(startOffset);

            // Non-whitespace character found.
            if (character != ' ' && character != '\t' && character != '\n' && character != '\r')
                break;

            startOffset++;
        }

        while (endOffset > startOffset) {
            short character = charAt(endOffset);

            // Non-whitespace character found.
            if (character != ' ' && character != '\t' && character != '\n' && character != '\r')
                break;

            endOffset--;
        }

        // String is trimmable.
        if (startOffset > 0 || endOffset < (len - 1)) {
            append(substring(startOffset, endOffset - startOffset + 1));
        }
    }

    /**
     * index + count must not pass the terminator; "abcde" with index 1 and count 2 becomes "ade".
     */
    public final void removeChars(int index, int count) {
        // Shift the rest, including the terminator, left by count.
        do {
            chars[index] = chars[index + count];
        }
        while (chars[index++] != 0);
    }

    private void assign(short[] source, int index, int len) {
        if (chars == source)
            return;

        // Release old array.
        chars = null;
        chars = new short[len + 1];

        // Copy bounded string.
        ShortStrings.copyBounded(chars, source, 0, index, len);
        // The last slot is set to zero so the copy is terminated even when source holds no zero
        // within len.
        chars[capacity() - 1] = 0;
    }

    private int capacity() {
        return chars.length;
    }

    private void setChar(int idx, short ch) {
        chars[idx] = ch;
    }

    /**
     * The array needs one slot beyond minCapacity for the terminator and is rounded up to the next
     * multiple of 16 strictly above that: 20 becomes 21 and then (1 + 1) << 4 = 32, while 31
     * becomes 32 and then 48.
     */
    private void ensureCapacity(int minCapacity) {
        minCapacity++;
        int curCapacity = capacity();
        if (minCapacity > curCapacity) {
            short[] source = chars;
            chars = new short[((minCapacity >> 4) + 1) << 4];
            ShortStrings.copyShorts(chars, source);
        }
    }

    public final void readFrom(Reader stream) {
        short len = stream.readShort();
        chars = null;
        chars = (short[])stream.readArray(len);
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ShortString) {
            return contentEquals(((ShortString)obj));
        }
        else
            return false;
    }

    /**
     * Lengths are compared first, so only the characters before each terminator are checked, and
     * spare capacity after it does not matter.
     */
    public final boolean contentEquals(ShortString value) {
        // Check if lengths are equal.
        int len = length();
        if (value.length() != len)
            return false;

        short[] valueChars = value.chars;
        for (int i = 0; i < len; i++) {
            if (chars[i] != valueChars[i])
                return false;
        }

        return true;
    }

}
