/**
 * Feeds synthetic key events to the top screen at random intervals. It posts keys from a 128-entry
 * pattern drawn from six keys. start() records the channel, builds a fresh pattern and registers
 * the sequencer, which routes ticks to onTick. Each step posts -119 and then -121 for the same
 * key. After 128 steps, channel 0 repeats with a new pattern and any other channel stops.
 */
public final class RandomTicker extends InputHandler {

    public int countdown;
    public DelegatingView sequencer;
    public int step;
    public int channel;
    public int[][] patterns;
    public boolean active;
    public int[] keys;
    public boolean toggle;

    public final void start(int channelId) {
        active = true;
        channel = channelId;
        restart();
        sequencer.register();
    }

    private void fillPattern() {
        GameApp.initClock();
        for (int i = 0; i < 128; i++) {
            int r = MathHelper.randomShortInRange((short) 1, (short) 6);
            // r - 1 indexes keys, so r must fall within 1 to 6.
            patterns[0][i] = keys[r - 1];
        }
    }

    private void resetCountdown() {
        countdown = MathHelper.randomShortInRange((short) 0, (short) 100);
    }

    public RandomTicker() {
        patterns = null;
        keys = null;
        channel = -1;
        patterns = new int[1][128];
        keys = new int[6];
        keys[0] = 1;
        keys[1] = 2;
        keys[2] = 3;
        keys[3] = 4;
        keys[4] = 5;
        keys[5] = 6;
        sequencer = new DelegatingView();
        sequencer.delegate = this;
    }

    public final void stop() {
        active = false;
        channel = -1;
        sequencer.unregister();
    }

    public final void onTick(int time, int delta) {
        if (!active) {
            return;
        }

        countdown -= delta;
        // Nothing is posted until the countdown has gone below zero.
        if (countdown >= 0) {
            return;
        }

        Sprite target = GameApp.getApp().topScreen;
        int key = patterns[0][step];

        // alternate between the two events for the same key, advancing after the second
        if (toggle) {
            target.post(target, -121, key);
            toggle = false;
            step++;
        } else {
            target.post(target, -119, key);
            toggle = true;
        }

        resetCountdown();

        // Each key takes two firings, so one pattern produces 256 events before this check
        // triggers.
        if (step >= 128) {
            if (channel == 0) {
                restart();
            } else {
                stop();
            }
        }
    }

    private void restart() {
        step = 0;
        resetCountdown();
        fillPattern();
    }

}
