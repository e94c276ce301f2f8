/**
 * Plays one of six animation buttons on an owner widget, chosen by kind and
 * by whether an id is unlocked in {@link TaskProgress}, and notifies the host
 * screen.
 */
public final class AnimationController {
    /**
     * Slot ids: 0..2 are the locked buttons and 3..5 the unlocked ones, with 2 and 5 as the group
     * slots.
     */
    public Button lockedSlot;
    public Button lockedAltSlot;
    public Button lockedGroupSlot;
    public Button unlockedSlot;
    public Button unlockedAltSlot;
    public Button unlockedGroupSlot;
    public Widget owner;
    public byte current;
    public BattleScreen host;

    /** Build the animator bound to {@code host}; no slot is active initially. */
    public AnimationController(BattleScreen host) {
        this.host = host;
        // -1 means no slot is active.
        this.current = -1;
    }

    /** Reads the six slot buttons from {@code reader} starting at {@code index}. */
    public final void bind(Widget owner, Reader reader, int index) {
        this.owner = owner;
        int i = index;
        // Six consecutive entries, index..index+5, in slot-id order.
        lockedSlot = EntityLookup.readBank(reader, i);
        lockedAltSlot = EntityLookup.readBank(reader, i + 1);
        lockedGroupSlot = EntityLookup.readBank(reader, i + 2);
        unlockedSlot = EntityLookup.readBank(reader, i + 3);
        unlockedAltSlot = EntityLookup.readBank(reader, i + 4);
        unlockedGroupSlot = EntityLookup.readBank(reader, i + 5);
    }

    /** Stops the active slot and clears the owner and slot references. */
    public final void release() {
        // Stop first: stopCurrent needs owner and the slot button before they are cleared.
        if (this.current != -1) {
            stopCurrent();
        }
        if (owner != null) {
            owner = null;
        }
        if (lockedSlot != null) {
            lockedSlot = null;
        }
        if (lockedAltSlot != null) {
            lockedAltSlot = null;
        }
        if (lockedGroupSlot != null) {
            lockedGroupSlot = null;
        }
        if (unlockedSlot != null) {
            unlockedSlot = null;
        }
        if (unlockedAltSlot != null) {
            unlockedAltSlot = null;
        }
        if (unlockedGroupSlot != null) {
            unlockedGroupSlot = null;
        }
    }

    public final void playSlot(int level, byte kind, int animId) {
        // Unlike playGroup, this does not notify the host.
        selectSlot(level, kind, animId);
    }

    public final void playGroup(int type) {
        selectGroupSlot(type);
        if (this.host.phase > 1) {
            // A variant's sub-screen opened while the wheel still turned (phases 2-6) keeps the
            // page's phase and soft keys.
            return;
        }
        // The host phase resets after the group slot starts. The group slot plays frame 0 only, so
        // it is over at once and the host is ready again.
        this.host.resetPhase();
        finish();
    }

    public final void finish() {
        host.activate();
    }

    /** Stops the slot that plays, if any. */
    public final void reset() {
        if (this.current != -1) {
            stopCurrent();
        }
    }

    private void selectSlot(int level, byte kind, int animId) {
        if (this.current != -1) {
            // Only one slot plays at a time, so the previous one is stopped first.
            stopCurrent();
        }
        byte param;
        if (!TaskProgress.getInstance().isUnlocked(level)) {
            // Kind 0 picks the main button; any other kind picks the alt one.
            param = (kind == 0) ? (byte) 0 : (byte) 1;
        } else {
            param = (kind == 0) ? (byte) 3 : (byte) 4;
        }
        startSlot(param, animId);
    }

    private void selectGroupSlot(int type) {
        if (this.current != -1) {
            stopCurrent();
        }
        // Group slots take frame 0.
        byte param = TaskProgress.getInstance().isUnlocked(type) ? (byte) 5 : 2;
        startSlot(param, 0);
    }

    /**
     * Activates the slot button, sets its frame to {@code animId}, shows it
     * and records the slot id for {@link #stopCurrent}.
     */
    private void startSlot(byte sid, int animId) {
        Button slot = null;
        switch (sid) {
            case 0: slot = this.lockedSlot; break;
            case 1: slot = this.lockedAltSlot; break;
            case 2: slot = this.lockedGroupSlot; break;
            case 3: slot = this.unlockedSlot; break;
            case 4: slot = this.unlockedAltSlot; break;
            case 5: slot = this.unlockedGroupSlot; break;
            // Only ids 0..5 reach here from this class; another id would leave slot null.
            default: break;
        }
        // bind must have run first, since owner is used here.
        this.owner.setVisible(true);
        slot.register();
        slot.start();
        slot.animateTo(animId, 0);
        slot.setVisible(true);
        // Recorded last so stopCurrent finds this slot.
        this.current = sid;
    }

    /** Reverse of {@link #startSlot}: deactivate and reset the slot
     *  matching {@link #current} and clear the tracking field. */
    private void stopCurrent() {
        Button slot = null;
        switch (this.current) {
            case 0: slot = this.lockedSlot; break;
            case 1: slot = this.lockedAltSlot; break;
            case 2: slot = this.lockedGroupSlot; break;
            case 3: slot = this.unlockedSlot; break;
            case 4: slot = this.unlockedAltSlot; break;
            case 5: slot = this.unlockedGroupSlot; break;
            default: break;
        }
        // Only valid while current is 0..5; callers check for -1 first.
        this.owner.setVisible(false);
        slot.unregister();
        slot.stop();
        slot.animateTo(0, 0);
        this.current = -1;
    }
}
