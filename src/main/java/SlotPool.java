/**
 * Manages up to five pop-up slots on screen, each a PagedList, stacked 45 apart from y 48.
 * checkTriggers looks at a finished clear and adds entry types through addEntry, which picks a
 * slot and marks the pool dirty. flush then positions and refreshes only the current slot, so
 * nothing is redrawn until flush runs, as showResult and notifyProgress do. lastTracker keeps the
 * tracker from the latest check so that notifyProgress can post later.
 */
public final class SlotPool {
    public SlotManager owner;
    public PagedList[] slots = null;
    public int currentSlot;
    public boolean dirty;
    public ScoreTracker lastTracker;
    public boolean targetShown;

    public SlotPool(SlotManager owner) {
        super();
        this.owner = owner;
        this.currentSlot = -1;
        this.slots = new PagedList[5];

        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
        }

    }

    public final void checkTriggers(Game game) {
        ScoreTracker tracker = game.tracker;
        lastTracker = tracker;
        int cleared = game.linesCleared;
        PlayerStats stats;
        // Clear-based awards are checked only when lines were cleared in a running game; the limit
        // check below runs in every case.
        if (cleared > 0 && game.isRunning()) {
            stats = game.stats;
            byte mode = GameApp.getApp().getProgress().phase;
            if (game.board.isCleared()) {
                this.addEntry(12, tracker);
            }

            if (mode == 1) {
                int total = game.totalLines;
                // Fires only when the total crosses 20: with 18 done and 3 cleared, 18 <= 20 and
                // 21 > 20, so type 15 is added.
                if (total <= 20 && total + cleared > 20) {
                    this.addEntry(15, tracker);
                }
            }

            int counter = stats.getCounter((byte)0);
            // With counter 32, 32 % 15 = 2, so clearing 3 or more lines checks the rating: below
            // 2500 adds 13, above 4000 adds 14, and anything between adds nothing.
            if (counter != 0 && cleared > counter % 15) {
                int rating = stats.getRatingFor(game.playTime);
                if (rating < 2500) {
                    this.addEntry(13, tracker);
                } else if (rating > 4000) {
                    this.addEntry(14, tracker);
                }
            }
        }

        if (tracker.checkLimit()) {
            this.addEntry(16, tracker);
        }

    }

    /** Pop-up 15 once {@code done} reaches {@code target}. */
    public final void notifyProgress(int done, int target) {
        // targetShown makes this fire at most once per pool, and nothing happens until
        // checkTriggers has recorded a tracker.
        if (done >= target && !targetShown && lastTracker != null) {
            targetShown = true;
            this.addEntry(15, lastTracker);
            flush();
        }
    }

    /** The pop-ups a turn's clear earns, shown at once. */
    public final void showResult(Game game) {
        checkTriggers(game);
        flush();
    }

    /** Takes every pop-up off the screen. */
    public final void clearEffects() {
        for (int i = 0; i < 5; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].release();
                this.slots[i] = null;
            }
        }
        this.currentSlot = -1;
        this.dirty = false;
    }

    public final void release() {
        for(int i = 0; i < 5; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].release();
                this.slots[i] = null;
            }
        }

        this.slots = null;
    }

    private void writeSlotPosition() {
        int top = 48;
        // Slot 2 lands at x 3, y 48 + 2 * 45 = 138.
        this.slots[this.currentSlot].moveTo((short)3, (short)(top + this.currentSlot * 45));
    }

    // Returns the first slot that is empty or no longer scrolling, or 5 if none is.
    private int findFreeSlot() {
        int index = 0;

        while (index < 5 && this.slots[index] != null && this.slots[index].isScrollable()) {
            ++index;
        }

        return index;
    }

    public final void addEntry(int type, ScoreTracker tracker) {
        if (this.currentSlot != -1) {
            this.currentSlot = this.findFreeSlot();
        }

        // When every slot is busy the search returns 5, which is wrapped to slot 0 so that slot is
        // reused.
        if (this.currentSlot == -1 || this.currentSlot == 5 || this.slots[this.currentSlot] != null && this.slots[this.currentSlot].isScrollable()) {
            this.currentSlot = this.findFreeSlot();
            if (this.currentSlot == 5) {
                this.currentSlot = 0;
            }
        }

        if (this.slots[this.currentSlot] == null) {
            // Slots are created on first use and kept until released.
            this.slots[this.currentSlot] = new PagedList(this.owner);
        }

        this.slots[this.currentSlot].addEntry(type, tracker);
        this.dirty = true;
    }

    public final void flush() {
        if (this.dirty) {
            this.writeSlotPosition();
            this.slots[this.currentSlot].refresh();
            this.dirty = false;
        }

    }
}
