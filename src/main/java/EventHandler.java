/**
 * Abstract handler with start and stop callbacks for a stream, an input
 * callback and a reset.
 */
public abstract class EventHandler {

    public abstract void onReset();

    public abstract void onInput(PlayerStats player, StatsTracker stats);

    /**
     * Start and stop each receive the stream they act on.
     */
    public abstract void onStart(ByteStream stream);

    public abstract void onStop(ByteStream stream);
}
