/**
 * Keeps 65 persistent integer statistics and three pending-record flags. recordResult folds one
 * finished PlayerStats into the array. Every call adds lifetime totals and maxima. Success updates
 * slots 19 to 23, and failure updates 24 to 28 plus the per-mode records at statIndex, raising a
 * flag for each per-mode record beaten. writeStats and readStats move all 65 values in the same
 * order, and readStats does nothing unless the stream flag is set.
 */
public final class StatsTracker {
    public int[] stats = null;
    public boolean[] pendingFlags = null;

    public final void readStats(ByteStream in) {
        if (in.flag) {
            for (int i = 0; i < 65; i++) {
                stats[i] = in.readInt();
            }
        }
    }

    public final void writeStats(ByteStream out) {
        for (int i = 0; i < 65; i++) {
            out.writeInt(stats[i]);
        }
        out.setFlag(true);
    }

    public final int getStat(byte idx) {
        return stats[idx];
    }

    public final int getStatAt(int mode, byte sub) {
        return stats[statIndex(mode, sub)];
    }

    public final void recordResult(PlayerStats player, boolean success) {
        int idx = player.index;
        int totalTime = player.getCounter((byte)20);
        int result = player.getRating();
        int elapsed = player.getCounter((byte)19);

        if (success) {
            if (stats[21] < totalTime) stats[21] = totalTime;
            if (player.getFlag((byte)1) || player.getFlag((byte)0)) {
                int maxLevel = player.level - 1;
                // Flag 0 counts as level 15; otherwise the recorded level is one below
                // player.level.
                if (player.getFlag((byte)0)) maxLevel = 15;
                if (stats[22] < maxLevel) stats[22] = maxLevel;
            }
            stats[19]++;
            if (player.getFlag((byte)0)) {
                stats[20]++;
                if (stats[18] < result) stats[18] = result;
            }
            // Slot 23 holds the lowest elapsed value, with 0 meaning none recorded yet, so an
            // unset slot is simply overwritten.
            int leastElapsed = stats[23];
            if (leastElapsed == 0 || leastElapsed > elapsed) stats[23] = elapsed;
        } else {
            // Flags compare against the records before they are updated below; sub-slot 1 of each
            // mode is a minimum, where 0 means unset.
            if (stats[statIndex(idx, (byte)0)] < totalTime) pendingFlags[0] = true;
            if (player.getFlag((byte)0)) {
                int minElapsed = stats[statIndex(idx, (byte)1)];
                if (minElapsed == 0 || minElapsed > elapsed) pendingFlags[1] = true;
                if (stats[statIndex(idx, (byte)2)] < result) pendingFlags[2] = true;
            }
            stats[26]++;
            stats[24] = stats[24] + player.getCounter((byte)15);
            stats[25] = PlayerStats.maxOf(stats[25], player.getCounter((byte)16));
            int sIdx = statIndex(idx, (byte)0);
            stats[sIdx] = PlayerStats.maxOf(stats[sIdx], totalTime);
            if (player.getFlag((byte)0)) {
                stats[27]++;
                stats[18] = PlayerStats.maxOf(stats[18], result);
                int eIdx = statIndex(idx, (byte)1);
                if (stats[eIdx] == 0) {
                    stats[eIdx] = elapsed;
                } else {
                    stats[eIdx] = PlayerStats.minOf(stats[eIdx], elapsed);
                }
                int rIdx = statIndex(idx, (byte)2);
                stats[rIdx] = PlayerStats.maxOf(stats[rIdx], result);
            }
            stats[28] = PlayerStats.maxOf(stats[28], player.getPercent());
        }
        // Runs for both outcomes: slots 0 to 17 accumulate counters, except 13 and 14, which keep
        // the largest value seen.
        stats[0] += player.getCounter((byte)0);
        stats[1] += player.getCounter((byte)2);
        stats[2] += player.getCounter((byte)3);
        stats[3] += player.getCounter((byte)4);
        stats[4] += player.getCounter((byte)5);
        stats[5] += player.getCounter((byte)6);
        stats[6] += player.getCounter((byte)7);
        stats[7] += player.getCounter((byte)8);
        stats[8] += player.getCounter((byte)9);
        stats[9] += player.getCounter((byte)10);
        stats[10] += player.getCounter((byte)11);
        stats[11] += player.getCounter((byte)12);
        stats[12] += player.getCounter((byte)13);
        stats[13] = PlayerStats.maxOf(stats[13], player.getCounter((byte)14));
        stats[14] = PlayerStats.maxOf(stats[14], player.getCounter((byte)17));
        stats[15] += player.getCounter((byte)18);
        stats[16] += player.getCounter((byte)19);
        stats[17] += player.getCounter((byte)20);
    }

    public final boolean hasPending() {
        boolean r = false;
        for (int i = 0; i < 3; i++) {
            if (pendingFlags[i]) { r = true; break; }
        }
        return r;
    }

    /**
     * Clears only the lowest set flag, so callers can handle records one at a time until this
     * returns false.
     */
    public final boolean consumePending() {
        for (int i = 0; i < 3; i++) {
            if (pendingFlags[i]) { pendingFlags[i] = false; break; }
        }
        return hasPending();
    }

    public final byte firstPending() {
        int i = 0;
        for (; i < 3 && !pendingFlags[i]; i++) {}
        // Gives 3 when no flag is set.
        return (byte)i;
    }

    public final void setDefaults() {
        // These five values equal the top threshold TaskProgress uses for each of its stat-based
        // tracks, so those tracks compute level 3; other slots keep their values.
        stats[0] = 800;
        stats[1] = 80;
        stats[24] = 40;
        stats[6] = 20;
        stats[16] = 5400000;
    }

    // Per-mode records start at slot 29, three slots per mode.
    private static int statIndex(int mode, byte sub) {
        // Example: mode 2, sub 1 gives 36; with 65 slots, modes 0 to 11 fit, the last ending at
        // 64.
        return 29 + mode * 3 + sub;
    }

    public final void clearAll() {
        for (int i = 0; i < stats.length; i++) stats[i] = 0;
        for (int i = 0; i < pendingFlags.length; i++) pendingFlags[i] = false;
    }

    public StatsTracker() {
        stats = new int[65];
        pendingFlags = new boolean[3];
    }
}
