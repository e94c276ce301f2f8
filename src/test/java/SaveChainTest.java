import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveChainTest {

    private static StateSerializer serializer(ByteStream[] parts) {
        return new StateSerializer(ShortStrings.toShortString("data"), parts, parts.length);
    }

    private static ByteStream[] parts() {
        return new ByteStream[] { new ByteStream(4), new ByteStream(260) };
    }

    private static void save(StatsTracker stats, PlayerState progress) {
        StateSerializer s = serializer(parts());
        progress.writeState(s.getPart(0));
        stats.writeStats(s.getPart(1));
        s.sync(1);
    }

    private static void load(StatsTracker stats, PlayerState progress) {
        StateSerializer s = serializer(parts());
        s.sync(0);
        progress.readState(s.getPart(0));
        stats.readStats(s.getPart(1));
    }

    @Before
    public void setUp() {
        Phone.reset();
    }

    @Test
    public void statisticsAndProgressComeBackFromTheRecordStore() {
        StatsTracker stats = new StatsTracker();
        stats.stats[0] = 123;
        stats.stats[29 + 3 * 4] = 987654;
        PlayerState progress = new PlayerState();
        progress.locked = true;
        progress.timer = 7;
        save(stats, progress);

        StatsTracker loaded = new StatsTracker();
        PlayerState loadedProgress = new PlayerState();
        load(loaded, loadedProgress);
        assertEquals(123, loaded.getStat((byte) 0));
        assertEquals(987654, loaded.getStatAt(4, (byte) 0));
        assertEquals(true, loadedProgress.locked);
        assertEquals(7, loadedProgress.timer);
    }

    @Test
    public void damagedRecordIsReadAsAbsent() throws Exception {
        StatsTracker stats = new StatsTracker();
        stats.stats[0] = 123;
        save(stats, new PlayerState());

        RecordStore store = RecordStore.openRecordStore("data", false);
        byte[] record = store.getRecord(1);
        record[record.length - 1] ^= 1;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();

        StatsTracker loaded = new StatsTracker();
        load(loaded, new PlayerState());
        assertEquals(0, loaded.getStat((byte) 0));
    }
}
