import java.util.Vector;

/**
 * A timeline node. Its subscribers hear every change through onChanged(time, delta). The painter
 * (GameCore.getPainter) is one with no timeline of its own: update passes the frame's time on to
 * everything registered. A running timeline added to the painter moves value by delta scaled by
 * velocity (16.16, sign is the direction) on each frame and tells its subscribers.
 */
public class Button extends Widget {
    public Vector subscribers = new Vector();
    public int value;
    public int velocity = 65536;
    public boolean running;

    public static Button cast(Object value) {
        return (Button)value;
    }

    public final void add(EventSubscriber subscriber) {
        if (!this.subscribers.contains(subscriber)) {
            this.subscribers.addElement(subscriber);
            this.onAttach(subscriber);
        }
    }

    public void remove(EventSubscriber subscriber) {
        this.subscribers.removeElement(subscriber);
    }

    public final boolean contains(EventSubscriber subscriber) {
        return this.subscribers.contains(subscriber);
    }

    public void onAttach(EventSubscriber subscriber) {
    }

    public void onReset() {
    }

    public final void update(int time, int delta) {
        this.notifyRanges(time, delta);
    }

    /**
     * Subscribers may register or unregister while they are told, so a copy is walked.
     */
    public void notifyRanges(int time, int delta) {
        Object[] list = new Object[this.subscribers.size()];
        this.subscribers.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                ((EventSubscriber)list[i]).onChanged(time, delta);
            }
        }
    }

    public final void onChanged(int time, int delta) {
        if (this.running) {
            int step = (int)((long)delta * this.velocity >> 16);
            this.value += step;
            this.notifyRanges(this.value, step < 0 ? -step : step);
        }
    }

    /**
     * Moves the timeline to position and tells the subscribers about everything up to it.
     */
    public final void animateTo(int position, int mask) {
        this.value = position;
        this.notifyRanges(position, mask == 0 ? 0 : position);
    }

    public final int getVelocity() {
        return this.velocity;
    }

    public final void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    public final void start() {
        this.running = true;
    }

    public final void stop() {
        this.running = false;
    }
}
