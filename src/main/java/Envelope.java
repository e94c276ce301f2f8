/**
 * Keeps eight slot values derived from player counters and folds each update's new values into
 * them. update counts its calls in ticks: while ticks is ten or less each new value goes through
 * scaleSlot, which weighs it against ticks minus one copies of the stored value, and from the
 * eleventh call on setSlot moves the stored value by a scaled difference instead. Slots 0 to 3
 * pair counters 22 to 25 with counter 28, and slots 4 to 7 come from the updateSlot helpers. reset
 * and the constructor put IntMath.one() in every slot, and the state methods carry ticks, then the
 * eight values.
 */
public final class Envelope {

    public int ticks;
    public int[] values = null;

    /**
     * Modes 2, 3 and 6 lower value to the maximum. Modes 0, 1, 4, 5 and 7 multiply it by 100.
     * Other modes return it unchanged.
     */
    public static int adjustByMode(int value, byte mode) {
        int maximum = IntMath.identity(IntMath.divide(10, IntMath.shiftLeft(99, 16)));
        switch (mode) {
            case 2:
            case 3:
            case 6: {
                if (IntMath.lessThan(maximum, value))
                    value = maximum;
                break;
            }
            case 1:
            case 0:
            case 4:
            case 5:
            case 7: {
                value = IntMath.multiply(100, value);
                break;
            }
        }

        return value;
    }

    private void setValue(byte index, int value, boolean skip) {
        if (skip) {
            setSlot(index, value);
        }
        else {
            scaleSlot(index, value);
        }
    }

    public final void update(PlayerStats player) {
        // Switch update mode after 10 updates.
        ticks++;
        // ticks is raised first, so the first call after reset sees 1, and ten calls pass through
        // scaleSlot before skip turns true.
        boolean skip = ticks > 10;

        // Get turn count.
        int turnCount = IntMath.identity(IntMath.shiftLeft(player.getCounter((byte)28), 16));
        IntMath.identity(IntMath.one());
        IntMath.identity(IntMath.one());
        for (int index = 0; index < 4; index++) {
            int counter = IntMath.shiftLeft(player.getCounter((byte)(index + 22)), 16);
            setValue((byte)index, IntMath.scaleDivide(turnCount, 16, counter), skip);
        }

        // Update player attributes.
        updateSlot4(player, skip);
        updateSlot5(player, skip);
        updateSlot6(player, skip);
        updateSlot7(player, skip);
    }

    public final int getValue(byte idx) {
        return values[idx];
    }

    public final void readState(ByteStream stream) {
        // Nothing is read unless the stream's flag is set, which writeState sets after writing;
        // otherwise ticks and the slots keep their current values.
        if (stream.flag) {
            ticks = stream.readInt();
            stream.readInts(values, 8);
        }
    }

    public final void writeState(ByteStream stream) {
        stream.writeInt(ticks);
        stream.writeInts(values, 8);
        stream.setFlag(true);
    }

    /**
     * Combines counter 0 with a weighted sum of counters 2, 15, 9, 10 and 11, with weights 4, 1,
     * 1, 2 and 3; counts of 1, 2, 0, 1, 1 sum to 4 + 2 + 0 + 2 + 3 = 11 before the shift. With
     * counter 0 at zero or below, the slot gets IntMath.one(), the value reset stores.
     */
    private void updateSlot4(PlayerStats player, boolean skip) {
        int result = IntMath.identity(IntMath.one());
        int itemCount = player.getCounter((byte)0);
        if (itemCount > 0) {
            // Convert stats to fixed-point.
            int value_itemCount = IntMath.identity(IntMath.shiftLeft(itemCount, 16));

            // Weighted sum of counters.
            int weightedSum = IntMath.identity(IntMath.shiftLeft(
                    player.getCounter((byte)2) * 4
                    + player.getCounter((byte)15)
                    + player.getCounter((byte)9)
                    + player.getCounter((byte)10) * 2
                    + player.getCounter((byte)11) * 3, 16));

            // Scale fraction.
            result = IntMath.scaleDivide(value_itemCount, 16, weightedSum);
        }

        setValue((byte)4, result, skip);
    }

    /**
     * Same shape as slot 4, with counter 5 in place of the weighted sum and the same fallback when
     * counter 0 is zero or below.
     */
    private void updateSlot5(PlayerStats player, boolean skip) {
        int result = IntMath.identity(IntMath.one());
        int itemCount = player.getCounter((byte)0);
        if (itemCount > 0) {
            // Convert stats to fixed-point.
            int value_itemCount = IntMath.identity(IntMath.shiftLeft(itemCount, 16));
            int value_metalCount = IntMath.identity(IntMath.shiftLeft(player.getCounter((byte)5), 16));

            // Scale fraction.
            result = IntMath.scaleDivide(value_itemCount, 16, value_metalCount);
        }

        setValue((byte)5, result, skip);
    }

    private void updateSlot6(PlayerStats player, boolean skip) {
        // Get turn count.
        int turnCount = IntMath.identity(IntMath.shiftLeft(player.getCounter((byte)28), 16));
        int monsterCount = player.getCounter((byte)26);

        // Normalize input value.
        IntMath.zero();
        int maxMonsterCount;
        // Counters of 32768 or more are divided by 1000 in integer division before the shift, so
        // 50999 becomes 50; smaller counters are shifted first and then scaled against 1000
        // through scaleDivide.
        if (monsterCount >= 32768) {
            maxMonsterCount = IntMath.shiftLeft(monsterCount / 1000, 16);
        }
        else {
            int second = IntMath.shiftLeft(monsterCount, 16);
            int first = IntMath.shiftLeft(1000, 16);
            maxMonsterCount = IntMath.scaleDivide(first, 16, second);
        }

        int result = IntMath.identity(IntMath.scaleDivide(turnCount, 16, maxMonsterCount));
        setValue((byte)6, result, skip);
    }

    private void updateSlot7(PlayerStats player, boolean skip) {
        int turnCount = player.getCounter((byte)28);
        IntMath.identity(IntMath.shiftLeft(turnCount, 16));
        int score = IntMath.identity(Formatter.scaleFixed(player.getCounter((byte)27), turnCount, 16));
        int scale = IntMath.identity(IntMath.shiftLeft(200, 16));
        int result = IntMath.identity(IntMath.scaleDivide(scale, 16, score));
        setValue((byte)7, result, skip);
    }

    /**
     * Takes old minus value and doubles it. It then applies scaleDivide with factor, which is 10
     * shifted by 16 plus powerOfTwo(16). The result is added back to old, so the step depends on
     * how far the new value is from the stored one.
     */
    private void setSlot(byte slot, int value) {
        int old = IntMath.identity(values[slot]);
        int fraction = IntMath.powerOfTwo(16);
        int factor = IntMath.identity(IntMath.add(IntMath.shiftLeft(10, 16), fraction));
        values[slot] = IntMath.subtract(old, value);
        values[slot] = IntMath.scaleDivide(factor, 16, IntMath.multiply(2, values[slot]));
        values[slot] = IntMath.add(old, values[slot]);
    }

    /**
     * On the first tick the product is (1 - 1) times the slot, which is zero, so the stored value
     * adds nothing and only the new value reaches scaleDivide.
     */
    private void scaleSlot(byte slot, int value) {
        // Convert total update count to fixed-point.
        int sum = IntMath.identity(IntMath.shiftLeft(ticks, 16));

        // Add current slot value to value to accumulate.
        int product = IntMath.identity(IntMath.multiply(ticks - 1, values[slot]));
        value = IntMath.add(value, product);
        value = IntMath.scaleDivide(sum, 16, value);

        values[slot] = value;
    }

    public final void reset() {
        for (int i = 0; i < 8; i++)
            values[i] = IntMath.one();
        ticks = 0;
    }

    public Envelope() {
        values = IntMath.makeZeroArray(8);
        reset();
    }

}
