/**
 * The session clock. It starts with the first frame (state 2, which the start-up waits for) and
 * runs until the MIDlet stops it on the way out (state 3). While it runs it adds the frame time
 * to five slots by id; a page going away cancels its slots (back to zero), reset clears them all.
 */
public final class GameTimer extends EventSubscriber {
    public int state = 1;
    public int[] times = new int[5];

    public GameTimer() {
        this.register();
    }

    public final void onChanged(int time, int delta) {
        this.state = 2;
        for (int i = 0; i < this.times.length; i++) {
            this.times[i] += delta;
        }
    }

    public final int getState() {
        return this.state;
    }

    public final boolean isRunning() {
        return this.state == 2;
    }

    public final void cancel(int id) {
        this.times[id] = 0;
    }

    public final void stop() {
        this.unregister();
        this.state = 3;
    }

    public final void reset() {
        for (int i = 0; i < this.times.length; i++) {
            this.times[i] = 0;
        }
    }
}
