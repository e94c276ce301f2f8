/**
 * Formats numbers and fetches text for the UI. Durations are split into hours, minutes and seconds
 * and appended piece by piece into a ShortString, with a separate 0 appended before any part under
 * 10. Resource text goes through textFromTable, which acquires a cached entry, reads one child and
 * releases the entry. The sized-text helpers differ only in the base offset added to the index.
 * The remaining methods are fixed code mappings and MenuList row helpers.
 */
public final class Formatter {

    /**
     * Writes the duration in milliseconds as "hh:mm:ss" into the target.
     */
    public static void writeTime(ShortString target, int milliseconds) {
        // Integer division drops leftover milliseconds; e.g. 3,725,400 ms gives 3725 s, that is 1
        // h, 2 min and 5 s, written "01:02:05".
        int totalSeconds = milliseconds / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;

        // Hours are not capped, so 100 hours or more prints three or more digits.
        if (hours < 10) {
            target.appendTo(new ShortString(0));
        }
        target.appendTo(new ShortString(hours));
        target.appendTo(ShortStrings.toShortString(":"));

        if (minutes < 10) {
            target.appendTo(new ShortString(0));
        }
        target.appendTo(new ShortString(minutes));
        target.appendTo(ShortStrings.toShortString(":"));

        if (seconds < 10) {
            target.appendTo(new ShortString(0));
        }
        target.appendTo(new ShortString(seconds));
    }

    public static ShortString textOf(int code) {
        return textFromTable(code, -2144960446);
    }

    public static ShortString textFromTable(int resourceId, int resourceIndex) {
        ResourceEntry entry = ResourceCache.acquire(resourceIndex);
        // Each acquire is paired with releaseResourceEntry, called only after the child has been
        // read into a new ShortString.
        ShortString result = new ShortString(ShortString.cast(entry.data.getChild(resourceId)));
        ResourceCache.releaseResourceEntry(entry);
        return result;
    }

    public static ShortString iconFor(int code) {
        ShortString result = null;
        // For codes 0 to 11 the label index is always code + 13, e.g. 7 gives 20; any other code
        // returns null.
        switch (code) {
            case 0:
                result = EntityLookup.lookupLabel(-2145222592, 13);
                break;
            case 2:
                result = EntityLookup.lookupLabel(-2145222592, 15);
                break;
            case 1:
                result = EntityLookup.lookupLabel(-2145222592, 14);
                break;
            case 3:
                result = EntityLookup.lookupLabel(-2145222592, 16);
                break;
            case 4:
                result = EntityLookup.lookupLabel(-2145222592, 17);
                break;
            case 5:
                result = EntityLookup.lookupLabel(-2145222592, 18);
                break;
            case 7:
                result = EntityLookup.lookupLabel(-2145222592, 20);
                break;
            case 6:
                result = EntityLookup.lookupLabel(-2145222592, 19);
                break;
            case 8:
                result = EntityLookup.lookupLabel(-2145222592, 21);
                break;
            case 9:
                result = EntityLookup.lookupLabel(-2145222592, 22);
                break;
            case 10:
                result = EntityLookup.lookupLabel(-2145222592, 23);
                break;
            case 11:
                result = EntityLookup.lookupLabel(-2145222592, 24);
                break;
        }
        return result;
    }

    public static ShortString smallText(int index) {
        return textSized(index, 50);
    }

    public static ShortString mediumText(int index) {
        return textSized(index, 62);
    }

    public static ShortString largeText(int index) {
        return textSized(index, 39);
    }

    public static ShortString bigText(int index) {
        return textSized(index, 45);
    }

    public static int mapIndex(int value) {
        int mapped = 0;
        // A fixed permutation of 0..11, e.g. 4 gives 10 and 6 gives 9; any other value, negatives
        // included, returns 0, the same as value 0.
        switch (value) {
            case 0:
                mapped = 0;
                break;
            case 1:
                mapped = 2;
                break;
            case 2:
                mapped = 1;
                break;
            case 3:
                mapped = 4;
                break;
            case 4:
                mapped = 10;
                break;
            case 5:
                mapped = 3;
                break;
            case 6:
                mapped = 9;
                break;
            case 7:
                mapped = 6;
                break;
            case 8:
                mapped = 5;
                break;
            case 9:
                mapped = 8;
                break;
            case 10:
                mapped = 7;
                break;
            case 11:
                mapped = 11;
                break;
        }
        return mapped;
    }

    /**
     * Writes the value as a Roman numeral into the target
     * (X, IX, V, IV, I components).
     */
    public static void writeRoman(int value, ShortString target) {
        // Pieces are chosen greedily, largest first: 14 gives X then IV, 9 gives IX. A value of 0
        // or less writes nothing, and with no larger symbols 40 gives four X pieces.
        while (value > 0) {
            while (value >= 5) {
                while (value >= 10) {
                    target.set("X");
                    value -= 10;
                }
                if (value == 9) {
                    target.set("IX");
                    value -= 9;
                } else if (value >= 5) {
                    target.set("V");
                    value -= 5;
                } else {
                    break;
                }
            }
            if (value == 4) {
                target.set("IV");
                value -= 4;
            } else if (value == 0) {
                break;
            } else {
                --value;
                target.set("I");
            }
        }
    }

    /**
     * The index is offset by the caller's base in the same table, e.g. largeText(2) reads entry 41
     * and smallText(3) reads entry 53.
     */
    private static ShortString textSized(int index, int base) {
        return textFromTable(base + index, -2145222592);
    }

    /**
     * Splits den by a power of two so that the shifted quotient stays in
     * range, then combines the partial results.
     */
    public static int scaleFixed(int den, int num, int shift) {
        // The divisor doubles until den / divisor falls below 2^(31 - shift), so the quotient
        // shifted left by shift fits in an int; e.g. shift 16 and den 100000 stop at divisor 4,
        // giving 25000. The whole part and the remainder den % divisor are then each used with
        // num, and the results are combined as f2 + divisor * f4 through IntMath.
        int threshold = 1 << (31 - shift);
        int divisor = 1;
        while (den / divisor >= threshold) {
            divisor *= 2;
        }
        int f4 = IntMath.identity(IntMath.divide(num, IntMath.shiftLeftWrapped(den / divisor, shift)));
        int f2 = IntMath.identity(IntMath.divide(num, IntMath.shiftLeftWrapped(den % divisor, shift)));
        return IntMath.identity(IntMath.add(f2, IntMath.multiply(divisor, f4)));
    }

    /**
     * Maps action codes 7..16 to columns 0..9; returns -1 for any other code.
     */
    public static int columnOf(int action) {
        int col = -1;
        if (action >= 7 && action <= 16) {
            col = action - 7;
        }
        return col;
    }

    /**
     * Returns the index of the first row whose {@code id} matches
     * {@code id}, or -1 if no row matches.
     */
    public static int indexOfId(MenuList list, int id) {
        int count = list.getCount();
        // A linear scan, so with duplicate ids the lowest index wins.
        for (int idx = 0; idx < count; ++idx) {
            if (list.getEntry(idx).id == id) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Removes the row at {@code index} from {@code list}, shifting the
     * remaining rows up by one and refreshing the list layout.
     */
    public static void removeAt(MenuList list, int index) {
        // The removed row is hidden and disabled before later rows shift into its slot.
        list.getEntry(index).setVisible(false);
        list.getItem(index).setEnabled(false);
        int count = list.getCount();
        // The removed row's height is used for every row, so a row moved into slot 2 with height
        // 20 is placed at y 40.
        short rowH = list.getItem(index).height;
        for (int idx = index; idx < count - 1; ++idx) {
            list.setItem(idx, list.getItem(idx + 1));
            list.getItem(idx).moveTo((short) 0, (short) (idx * rowH));
        }
        // The count drops only after the shift, so the loop still sees the old last row.
        list.count = count - 1;
        list.updateButtons();
    }

    /**
     * Formats the given time in the form "mm:ss".
     */
    public static ShortString clockText(int millis) {
        ShortString out = new ShortString();
        writeClock(out, millis);
        return out;
    }

    /**
     * Writes a "mm:ss" clock string for the given duration in milliseconds
     * into {@code target}.
     */
    public static void writeClock(ShortString target, int millis) {
        // Minutes are not capped at 59; 3,725,400 ms gives 62 min 5 s, written "62:05".
        int totalSeconds = millis / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - minutes * 60;
        if (minutes < 10) {
            target.appendTo(new ShortString(0));
        }
        target.appendTo(new ShortString(minutes));
        target.appendTo(ShortStrings.toShortString(":"));
        if (seconds < 10) {
            target.appendTo(new ShortString(0));
        }
        target.appendTo(new ShortString(seconds));
    }
}
