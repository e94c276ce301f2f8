/**
 * Runs a hidden code-entry mode on top of normal key handling. Pressing key 7 registers the menu
 * view, whose delegate is this object, and onTick adds up how long the key stays down. After 3000
 * the canvas input switches to mode 1, and each later key is matched against the 26 save-data
 * entries. A full code activates or deactivates its entry. A key that matches no entry, or 3000
 * with no key after key 7 is let go, ends entry and restores the earlier input mode.
 */
public final class CodeEntry extends InputHandler {
    public int mode = 0;
    public DelegatingView menu;
    public boolean active;
    public int[] inputBuffer = null;
    public int inputCount;
    public int idleTime;
    public int savedMode;
    public int holdTime;

    /**
     * delta accumulates into the timers. Holding key 7 for 3000 starts entry. When not in mode 7, an
     * active entry times out after 3000 without a key.
     */
    public final void onTick(int time, int delta) {
        if (mode == 7 && !active) {
            holdTime += delta;
            if (holdTime >= 3000) startHold();
        } else if (mode != 7 && !active) {
            menu.unregister();
        } else if (mode != 7) {
            idleTime += delta;
            if (idleTime >= 3000) releaseHold();
        }
    }

    public CodeEntry() {
        menu = new DelegatingView();
        menu.delegate = this;
        inputBuffer = new int[13];
    }

    private void startHold() {
        // swapMode returns the mode it replaces, kept in savedMode so releaseHold can put it back.
        savedMode = GameApp.getApp().getCanvasInput().swapMode(1);
        active = true;
        inputCount = 0;
        idleTime = 0;
    }

    private void releaseHold() {
        if (active) {
            CanvasInput input = GameApp.getApp().getCanvasInput();
            // Restores only if input is still in mode 1, so a mode switched elsewhere in the
            // meantime is left alone.
            if (input.mode == 1) savedMode = input.swapMode(savedMode);
            active = false;
        }
        mode = 0;
        menu.unregister();
    }

    private void handleDigit(int key) {
        boolean dispatched = true;
        if (key >= 7 && key <= 16) {
            inputBuffer[inputCount++] = key;
            SaveData saveData = GameApp.getApp().getSaveData();
            for (int i = 0; i < 26; i++) {
                ListState entry = saveData.getEntry(i);
                if (entry != null) {
                    int result = matchPattern(entry, inputBuffer, inputCount);
                    if (result == 2) {
                        if (entry.dirty) entry.deactivate();
                        else entry.activate(patternValue(entry, inputBuffer, inputCount));
                        releaseHold();
                        return;
                    }
                    // A partial match keeps entry open; only when no entry matches even partially
                    // does the code below end it.
                    if (result == 1) dispatched = false;
                }
            }
        }
        if (dispatched) releaseHold();
    }

    // 0 = mismatch, 1 = partial match, 2 = code and value digits complete.
    private static int matchPattern(ListState entry, int[] digits, int count) {
        int[] pattern = entry.values;
        int startIdx = entry.length;
        int patternLen = entry.start;
        int n = MathHelper.minInt(count, startIdx);
        for (int j = 0; j < n; j++) {
            if (digits[j] != pattern[j]) return 0;
        }
        // Example: entry.length 4 and entry.start 2 give 1 after four or five matching digits and
        // 2 after six.
        if (count == startIdx + patternLen) return 2;
        return 1;
    }

    private static int patternValue(ListState entry, int[] digits, int count) {
        int n = entry.start;
        int value = 0;
        // Reads the last entry.start digits, oldest first: with start 2 and count 6 it yields
        // columnOf(digits[4]) * 10 + columnOf(digits[5]).
        for (int i = n - 1; i >= 0; i--) value = value * 10 + Formatter.columnOf(digits[count - 1 - i]);
        return value;
    }

    public final boolean handleKey(int key, boolean released) {
        boolean dispatched = false;
        if (released) {
            mode = 0;
        } else if (active) {
            idleTime = 0;
            handleDigit(key);
            dispatched = true;
        } else if (key == 7 && mode == 0) {
            mode = key;
            holdTime = 0;
            menu.register();
        }
        return dispatched;
    }
}
