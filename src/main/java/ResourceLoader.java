import java.util.Vector;

/**
 * Reads the archive's entry table and makes a Reader per entry. Readers set deferred wait in
 * pending and are read on the per-frame tick, one per tick; reading a child of one that is still
 * waiting reads it at once.
 */
public final class ResourceLoader extends EventSubscriber {
    public ByteSource source;
    public int[] offsets;
    public Vector pending = new Vector();

    /**
     * The entry table follows the two header ints: a count, then one absolute offset per entry
     * (0 for an entry with no data).
     */
    public ResourceLoader(ByteSource source) {
        this.source = source;
        source.seek(8);
        int count = source.readInt();
        offsets = new int[count];
        for (int i = 0; i < count; i++)
            offsets[i] = source.readInt();
        Reader.runtime = true;
    }

    public final Reader load(int entry) {
        return new Reader(this, entry);
    }

    public final void defer(Reader reader) {
        pending.addElement(reader);
        register();
    }

    /**
     * Readers already read on demand are skipped. The tick stops once the queue is empty.
     */
    public final void onChanged(int time, int delta) {
        while (!pending.isEmpty()) {
            Reader reader = (Reader)pending.elementAt(0);
            pending.removeElementAt(0);
            if (!reader.isFinished()) {
                reader.load();
                break;
            }
        }
        if (pending.isEmpty())
            unregister();
    }
}
