/**
 * Manages 13 slots, each pairing a Button with a limit. Animating a slot gives its button a signed
 * 16.16 fixed-point velocity, a target of 0 or the limit, and registers it with the dispatcher.
 * finishSlot stops and unregisters the button, then applies an end value chosen by the velocity
 * sign to the button and its child buttons. The query methods combine dispatcher membership with
 * the button value against 0 and the limit.
 */
public final class SlotManager2 {

    public SlotEntry[] slots;
    /**
     * Membership in this dispatcher is what isPresent, isRunning and isFinished test.
     */
    public Button dispatcher = GameCore.getPainter();

    public final void setSlot(byte slotId, Button action, int limit) {
        SlotEntry entry = new SlotEntry();
        entry.range = action;
        entry.limit = limit;
        slots[slotId] = entry;
    }

    public final void resetSlot(byte slotId) {
        SlotEntry entry = slots[slotId];
        Button button = entry.range;

        // Whatever value this sets, finishSlot then runs prepareSlot, which applies its own end
        // value to the button and its children.
        if (IntMath.isNotNegative(button.getVelocity())) {
            int limit = entry.limit;
            button.value = limit;
            button.animateTo(limit, 0);
        } else {
            button.value = 0;
            button.animateTo(0, 0);
        }

        finishSlot(slotId);
    }

    public final void activateSlot(byte slotId) {
        openSlot(slotId, (byte) 1);
    }

    private void openSlot(byte slotId, byte direction) {
        // The default duration of 100 gives the unscaled speed factor in animateSlot.
        openSlot(slotId, direction, 100);
    }

    public final void deactivateSlot(byte slotId) {
        closeSlot(slotId, (byte) 1);
    }

    private void closeSlot(byte slotId, byte direction) {
        closeSlot(slotId, direction, 100);
    }

    private void applyValue(Sprite node, int value) {
        applyValue(node, value, 0);
    }

    private void applyValue(Sprite node, int value, int mask) {
        applyRecursive(node, value, mask, (byte) 0);
    }

    private SlotEntry makeSlot(Reader data) {
        Button action = EntityLookup.readDisplay(data, -1);
        int limit = data.readInt(-1);
        SlotEntry entry = new SlotEntry();
        entry.range = action;
        entry.limit = limit;
        return entry;
    }

    private void applyRecursive(Sprite node, int value, int mask, byte direction) {
        if (node != null && node instanceof Button) {
            Button button = (Button) node;
            if (direction != 0) {
                // Direction is shifted into 16.16 fixed point, so direction 1 gives a velocity of
                // 65536.
                button.setVelocity(IntMath.identity(IntMath.shiftLeftWrapped(direction, 16)));
            }
            button.value = value;
            button.animateTo(value, mask);

            // children receive this node's direction as their mask
            for (int i = 0; i < button.childCount(); i++) {
                // Children get this node's direction as their mask; the recursion passes direction
                // 0, so their velocity is left unchanged.
                applyValue(button.childAt(i), value, direction);
            }
        }
    }

    public final void loadSlots(Reader data, byte startSlot, int dataIndex, int count) {
        data.position = dataIndex;
        // Slots are read in sequence from one reader position; each entry is a display followed by
        // an int limit.
        for (int i = startSlot; i < startSlot + count; i++) {
            slots[i] = makeSlot(data);
        }
    }

    public final void loadSlot(Reader data, byte slotId, int dataIndex) {
        data.position = dataIndex;
        slots[slotId] = makeSlot(data);
    }

    public final void clearRange(byte startSlot, int count) {
        for (int i = startSlot; i < startSlot + count; i++) {
            // Empty slots are skipped, because finishSlot needs a filled one.
            if (slots[i] != null) {
                clearSlot((byte) i);
            }
        }
    }

    public final void removeSlot(byte slotId) {
        clearSlot(slotId);
    }

    private void openSlot(byte slotId, byte direction, int animDuration) {
        animateSlot(slotId, direction, true, animDuration);
    }

    private void closeSlot(byte slotId, byte direction, int animDuration) {
        animateSlot(slotId, direction, false, animDuration);
    }

    private void animateSlot(byte slotId, byte direction, boolean suppressSound, int animDuration) {
        SlotEntry entry = slots[slotId];
        Button button = entry.range;
        int targetValue;

        // Direction 1 animates toward 0; any other direction animates toward the limit.
        if (direction == 1) {
            targetValue = 0;
        } else {
            targetValue = entry.limit;
        }

        // 1 << 16 is 1.0 in 16.16 fixed point; any other duration is derived from 100 and
        // animDuration, both shifted into fixed point.
        int speedFactor = IntMath.identity(IntMath.powerOfTwo(16));
        if (animDuration != 100) {
            speedFactor = IntMath.scaleDivide(IntMath.identity(IntMath.shiftLeftWrapped(100, 16)), 16, IntMath.identity(IntMath.shiftLeftWrapped(animDuration, 16)));
        }

        // The velocity's sign follows direction, which is what prepareSlot and resetSlot later
        // read.
        int velocity = IntMath.multiply(direction, speedFactor);
        button.setVelocity(velocity);
        button.value = targetValue;
        dispatcher.add(button);
        button.start();
        button.animateTo(targetValue, 1);
    }

    public final void finishSlot(byte slotId) {
        Button button = slots[slotId].range;
        button.stop();
        dispatcher.remove(button);
        // The button is already unregistered here, so isPresent reports false afterwards.
        prepareSlot(slotId);
    }

    private void clearSlot(byte slotId) {
        if (slots[slotId] != null) {
            finishSlot(slotId);
            // The entry is finished before it is dropped, so its button leaves the dispatcher.
            slots[slotId] = null;
        }
    }

    public final boolean isFilled(byte slotId) {
        if (slots[slotId] != null) {
            return true;
        }

        return false;
    }

    public final boolean isFinished(byte slotId) {
        if (!isPresent(slotId)) {
            return false;
        }

        SlotEntry entry = slots[slotId];
        Button button = entry.range;
        int value = button.value;

        // Finished means still registered and at or past either end of the 0-to-limit range.
        if (dispatcher.contains((EventSubscriber) button) && (value <= 0 || value >= entry.limit)) {
            return true;
        }

        return false;
    }

    public final boolean isPresent(byte slotId) {
        if (slots[slotId] == null) {
            return false;
        }

        return dispatcher.contains((EventSubscriber) slots[slotId].range);
    }

    public final boolean isRunning(byte slotId) {
        if (slots[slotId] == null) {
            return false;
        }

        SlotEntry entry = slots[slotId];
        Button button = entry.range;
        int value = button.value;

        // Running means registered and from 0 up to limit, so a slot just started counts as running
        // before its first frame has moved it.
        if (dispatcher.contains((EventSubscriber) button) && value >= 0 && value < entry.limit) {
            return true;
        }

        return false;
    }

    private void prepareSlot(byte slotId) {
        SlotEntry entry = slots[slotId];
        Button button = entry.range;
        int targetValue;

        // A non-negative velocity ends at 0; a negative one ends at the limit.
        if (IntMath.isNotNegative(button.getVelocity())) {
            targetValue = 0;
        } else {
            targetValue = entry.limit;
        }

        applyValue(button, targetValue);
    }

    public SlotManager2() {
        // Slot ids index this array directly, so they must be 0 to 12.
        slots = new SlotEntry[13];

        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }

}
