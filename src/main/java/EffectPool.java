/**
 * The timed effects of a variant, by id (0..15). An effect is a span of time: one loaded from the
 * level data plays that timeline (a RangeTable driving its sprites) over its ranges; one added with
 * add, prepare or play just runs for its length. update advances the running ones.
 */
public final class EffectPool {
    public RangeTable[] timelines = new RangeTable[16];
    public int[] starts = new int[16];
    public int[] lengths = new int[16];
    public int[] times = new int[16];
    public boolean[] loaded = new boolean[16];
    public boolean[] running = new boolean[16];
    /** Track an effect started by play drives with its table, and the table. */
    public BlockGrid[] tracks = new BlockGrid[16];

    /** Effect id plays the timeline at child {@code index} of the level data. */
    public final void load(Reader reader, byte id, int index) {
        RangeTable timeline = EntityLookup.readDisplay(reader, index);
        int length = 0;
        for (int i = 0; i + 1 < timeline.ranges.length; i += 2) {
            int end = timeline.ranges[i] + timeline.ranges[i + 1];
            if (end > length) {
                length = end;
            }
        }
        timelines[id] = timeline;
        add(id, 0, length);
    }

    /** Effect id runs from {@code start} for {@code length} ms. */
    public final void add(byte id, int start, int length) {
        starts[id] = start;
        lengths[id] = length;
        loaded[id] = true;
        running[id] = false;
    }

    public final void prepare(byte id, int length, int start) {
        add(id, start, length);
    }

    public final boolean isLoaded(byte id) {
        return loaded[id];
    }

    public final void unload(byte id) {
        stop(id);
        loaded[id] = false;
        timelines[id] = null;
    }

    public final void release(byte id) {
        unload(id);
    }

    public final void trigger(byte id) {
        if (loaded[id]) {
            times[id] = 0;
            running[id] = true;
            if (timelines[id] != null) {
                timelines[id].animateTo(starts[id], 0);
                timelines[id].start();
            }
        }
    }

    /** Effect id drives {@code track} with the keyframes {@code table} from {@code from} to {@code to} ms. */
    public final void play(byte id, BlockGrid track, short[] table, int from, int to) {
        track.cells = table;
        tracks[id] = track;
        starts[id] = from;
        lengths[id] = to - from;
        loaded[id] = true;
        trigger(id);
    }

    public final boolean isActive(byte id) {
        return running[id] && times[id] < lengths[id];
    }

    public final boolean isPlaying(byte id) {
        return isActive(id);
    }

    /** Ran to its end and was not stopped yet. */
    public final boolean isFinished(byte id) {
        return running[id] && times[id] >= lengths[id];
    }

    public final void stop(byte id) {
        running[id] = false;
        times[id] = 0;
        if (timelines[id] != null) {
            timelines[id].stop();
        }
        tracks[id] = null;
    }

    public final void clear(byte id) {
        stop(id);
    }

    public final void update(int time, int delta) {
        for (int id = 0; id < 16; id++) {
            if (isActive((byte) id)) {
                times[id] += delta;
                if (timelines[id] != null) {
                    timelines[id].onChanged(time, delta);
                }
                if (tracks[id] != null) {
                    tracks[id].onChanged(starts[id] + times[id], delta);
                }
            }
        }
    }

    /** Takes an effect sprite off the screen. */
    public static void free(Sprite effect) {
        if (effect != null) {
            effect.setParent(null);
        }
    }
}
