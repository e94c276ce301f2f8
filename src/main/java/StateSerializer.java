/**
 * Saves and restores a fixed set of ByteStream parts in one record store named by store. sync(0)
 * loads, and any other mode saves. Saving writes only when some part is dirty. The record holds a
 * marker int, a version int, then each part in array order. Loading clears every dirty flag first
 * and reads the parts only when the marker matches.
 */
public final class StateSerializer {

    public ByteStream[] parts;
    public int version;
    public int count;
    public ShortString store;

    private void readState(RecordStream stream) {
        resetParts();
        // If the stream is invalid or the marker differs, no part is read and version keeps its
        // value.
        if (stream.valid && stream.readInt() == 1611009522) {
            version = stream.readInt();
            for (int i = 0; i < count; i++) {
                parts[i].readFrom(stream);
            }
        }
    }

    public StateSerializer(ShortString source, ByteStream[] ps, int n) {
        parts = null;
        store = new ShortString(source);
        count = n;
        parts = ps;
    }

    public final void setKey(ShortString source) {
        // The key is appended to the existing name, not replaced.
        store.append(source);
    }

    private boolean trySave() {
        if (anyDirty()) {
            RecordStream stream = new RecordStream(store, (byte) 1, computeSize());
            writeState(stream);
            stream.close();
        }

        return true;
    }

    private void writeState(RecordStream stream) {
        // fixed marker followed by the incremented version
        stream.writeInt(1611009522);
        // Pre-increment makes each save one higher than the version last loaded or saved.
        stream.writeInt(++version);

        for (int i = 0; i < count; i++) {
            parts[i].writeTo(stream);
        }
    }

    private int computeSize() {
        // 8 bytes cover the marker and version ints ahead of the parts.
        int size = 8;

        for (int i = 0; i < count; i++) {
            size += parts[i].getSerializedSize();
        }

        return size;
    }

    public final boolean sync(int mode) {
        boolean result;
        if (mode == 0) {
            result = tryLoad();
        } else {
            result = trySave();
        }
        return result;
    }

    public final void resetParts() {
        for (int i = 0; i < count; i++) {
            parts[i].dirty = false;
        }
    }

    public final ByteStream getPart(int i) {
        ByteStream part = parts[i];
        part.reset();
        return part;
    }

    private boolean tryLoad() {
        if (RecordStream.exists(store)) {
            RecordStream stream = new RecordStream(store, (byte) 0, computeSize());
            readState(stream);
            stream.close();
        }

        // Both load and save report true, whether or not a record was read or written.
        return true;
    }

    private boolean anyDirty() {
        boolean dirty = false;

        for (int i = 0; !dirty && i < count; i++) {
            dirty = parts[i].dirty;
        }

        return dirty;
    }

}
