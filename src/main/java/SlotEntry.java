/**
 * A layout slot: the timeline that animates it and the length it runs to.
 */
public final class SlotEntry {
    public Button range;
    public int limit;
}
