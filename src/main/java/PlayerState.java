/**
 * Holds a player's progress flags, phase and timer, with defaults set by reset during
 * construction. writeState stores locked, done, paused and timer in that order and sets the stream
 * flag. readState restores them in the same order, but only when that flag is set.
 */
public final class PlayerState {
    public int level;
    public int lastLevel;
    public boolean locked;
    public boolean done;
    public boolean paused;
    public byte phase;
    public int timer;
    public boolean flagged;

    public PlayerState() {
        super();
        this.reset();
    }

    public final boolean isIdle() {
        if (this.phase == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean canAdvance() {
        // Advancing is refused only when done is set while unlocked; a locked state always allows
        // it.
        if (!this.locked && this.done) {
            return false;
        }
        return true;
    }

    /**
     * Results are not recorded while locked (command 61 toggles it).
     */
    public final boolean isReadOnly() {
        return this.locked;
    }

    /**
     * Cleared paused (command 60 toggles it) holds back most mode unlocks and awards.
     */
    public final boolean isRestricted() {
        return !this.paused;
    }

    public final void markDone() {
        this.done = true;
    }

    public final int getDelay() {
        // Only phase 1 waits, for 40; idle, phase 2, the reset value -1 and any other phase give
        // 0.
        switch(this.phase) {
        case 0:
            return 0;
        case 1:
            return 40;
        case 2:
            return 0;
        default:
            return 0;
        }
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    public final void readState(ByteStream stream) {
        if (stream.flag) {
            this.locked = stream.readBoolean();
            this.done = stream.readBoolean();
            this.paused = stream.readBoolean();
            // The timer round-trips as one signed byte, so a timer of 200 is written as -56 and
            // read back as -56.
            this.timer = stream.readByte();
        }

    }

    public final void writeState(ByteStream stream) {
        stream.writeBoolean(this.locked);
        stream.writeBoolean(this.done);
        stream.writeBoolean(this.paused);
        stream.writeByte((byte)this.timer);
        stream.setFlag(true);
    }

    public final void reset() {
        // Phase -1 makes isIdle false, and paused starts true, so isRestricted starts false.
        this.phase = -1;
        this.level = -1;
        this.lastLevel = -1;
        this.locked = false;
        this.done = false;
        this.flagged = false;
        this.paused = true;
        this.timer = 0;
    }
}
