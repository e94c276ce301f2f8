/**
 * Sprite bound to two tracks (ids 7 and 102) whose frame table is chosen
 * by {@link #direction} and {@link #mode}.
 */
public final class Creature extends Dial {

    /** Track bound with id 7. */
    public BlockGrid secondaryTimer;

    /** Track bound with id 102, which carries {@link #direction}. */
    public BlockGrid primaryTimer;

    /** Current direction (-1 if unset). */
    public byte direction;

    /** Facing mode; 1 selects the frame by {@link #direction}. */
    public byte mode;

    /**
     * Id the secondary track binds with.
     */
    private static final int MSG_COUNTER = 7;

    /** Id whose messages read or write {@link #direction}. */
    private static final int MSG_VARIANT = 102;

    /** Binds both tracks to this sprite and sets the default size. */
    public Creature() {
        // -1 marks an unset direction.
        direction = -1;
        mode = 0;

        secondaryTimer = new BlockGrid();
        secondaryTimer.attach(this, MSG_COUNTER);

        primaryTimer = new BlockGrid();
        primaryTimer.attach(this, MSG_VARIANT);

        setSize((short) 13, (short) 13);
    }

    /** Detaches this sprite and drops its frame table. */
    public final void reset() {
        setParent((Widget) null);
        this.table = null;
    }

    /** Whether {@code bits} lies in 7..15. */
    public static boolean isInRange(byte bits) {
        return bits >= 7 && bits <= 15;
    }

    /** Frame table for a direction; a non-zero variant uses entry 19 instead. */
    public static FrameTable pickAnimation(byte direction, byte variant) {
        // Any non-zero variant ignores the direction.
        byte idx = (variant == 0) ? direction : (byte) 19;
        return EntityLookup.lookupRect(1081377, 0 + idx);
    }

    /** Convenience wrapper for {@code pickAnimation(direction, 0)}. */
    public static FrameTable getAnimation(byte direction) {
        return pickAnimation(direction, (byte) 0);
    }

    /**
     * Sets {@link #direction} and the frame table, unless the same non-null
     * table is already set.
     */
    public final void setState(byte direction, FrameTable anim) {
        // The same table returns before the direction is stored, so a new direction with an
        // unchanged table is not kept.
        if (this.table == anim && this.table != null) return;
        this.direction = direction;
        this.table = anim;

        // Only mode 1 uses the direction as the frame index; every other mode shows frame 0.
        byte frameIndex = (mode == 1) ? direction : 0;
        setValue(frameIndex);

        // Only the width is compared, so a new height with equal width takes the updateFrame path.
        if (width != anim.getWidth(frameIndex)) {
            // Width changed: resize to the new frame.
            setSize(anim.getWidth(frameIndex), anim.getHeight(frameIndex));
        } else {
            // Otherwise simply refresh the current frame.
            updateFrame();
        }
    }

    /** Changes {@link #mode} and, if it actually changed, rebinds the frame table. */
    public final void setMode(byte newMode) {
        if (mode == newMode) return;
        mode = newMode;
        // The mode is passed as the variant, so any non-zero mode, 1 included, selects entry 19.
        setState(direction, pickAnimation(direction, mode));
    }

    /** Id 102 reads or writes {@link #direction}; other ids go to the superclass. */
    public final void onEvent(int id, boolean store, Mover value) {
        if (id == MSG_VARIANT) {
            if (store) {
                // The narrowing cast keeps the low 8 bits of the stored value.
                byte d = (byte) value.getXInt();
                setState(d, pickAnimation(d, mode));
            } else {
                value.setX(direction);
            }
            return;
        }
        super.onEvent(id, store, value);
    }

}
