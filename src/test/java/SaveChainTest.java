/*
 * Saves statistics to a record store, flips one bit of the stored record, and checks that loading
 * it yields default values. statistics writes and then syncs when mode is non-zero, and syncs and
 * then reads when mode is 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveChainTest {

    private static StateSerializer statistics(StatsTracker stats, int mode) {
        StateSerializer s = new StateSerializer(ShortStrings.toShortString("data"),
                new ByteStream[] { new ByteStream(260) }, 1);
        if (mode != 0) {
            stats.writeStats(s.getPart(0));
        }
        s.sync(mode);
        if (mode == 0) {
            stats.readStats(s.getPart(0));
        }
        return s;
    }

    @Test
    public void damagedRecordIsReadAsAbsent() throws Exception {
        Phone.reset();
        StatsTracker stats = new StatsTracker();
        stats.stats[0] = 123;
        statistics(stats, 1);

        RecordStore store = RecordStore.openRecordStore("data", false);
        byte[] record = store.getRecord(1);
        // Flips the lowest bit of the record's last byte.
        record[record.length - 1] ^= 1;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();

        StatsTracker loaded = new StatsTracker();
        statistics(loaded, 0);
        // 0, not the saved 123, so the damaged record is not read.
        assertEquals(0, loaded.getStat((byte) 0));
    }
}
