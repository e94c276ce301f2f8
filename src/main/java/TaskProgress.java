/**
 * Tracks player progress as six tiered tracks, twelve unlockable items and five one-time awards,
 * reached through handler 1 of the app's components. onInput takes a finished PlayerStats and the
 * StatsTracker. It first clears every pending flag, then raises track levels from stat thresholds,
 * unlocks items whose conditions hold and grants unseen awards, marking each new event as pending.
 * Callers read these through the has, first and consume methods one at a time. onStart and onStop
 * persist levels, finished, unlocked and seen, while pending flags last only until the next
 * onInput.
 */
public final class TaskProgress extends EventHandler {
    /**
     * One per award; once set, the award is not granted again until onReset.
     */
    public boolean[] seen = null;
    public boolean[] levelUpPending = null;
    public boolean[] rewardPending = null;
    public boolean[] awardPending = null;
    public boolean[] unlocked = null;
    public boolean[] completed = null;

    /**
     * Tier 0 to 3 reached by each of the six tracks.
     */
    public byte[] levels = null;

    public boolean changed;
    public boolean finished;

    /**
     * Fetches the shared instance kept as handler 1; the cast expects that slot to hold a
     * TaskProgress.
     */
    public static TaskProgress getInstance() {
        return (TaskProgress)GameApp.getApp().getComponents().getHandler((byte)1);
    }

    public final int percentComplete(byte which) {
        StatsTracker stats = GameApp.getApp().getRankings();
        int value = 0;
        switch (which) {
            case 0:
                value = stats.getStat((byte)1);
                break;
            case 1:
                value = stats.getStat((byte)0);
                break;
            case 2:
                value = stats.getStat((byte)24);
                break;
            case 3:
                value = stats.getStat((byte)6);
                break;
            case 4:
                value = stats.getStat((byte)16);
                break;
            case 5:
                // Track 5 scales the rating by 100, so a rating of 25 meets the first threshold of
                // 2500.
                value = 100 * ScoreRecord.getInstance().rating;
                break;
        }
        // Progress is measured against the tier 3 threshold and capped at 100. The product is
        // taken as long because 100 times a value above about 21.4 million overflows int. Example:
        // stat 1 at 30 gives 100 * 30 / 80 = 37.
        int p = (int) (100L * value / levelFor(which, (byte)3));
        return p < 100 ? p : 100;
    }

    private static int levelFor(byte which, byte tier) {
        // Thresholds match the ones computeLevel passes to thresholdIndex; a track or tier outside
        // the listed cases gives -1.
        int value = -1;
        switch (which) {
            case 0:
                if (tier == 1) value = 20;
                else if (tier == 2) value = 40;
                else if (tier == 3) value = 80;
                else value = -1;
                break;
            case 1:
                if (tier == 1) value = 80;
                else if (tier == 2) value = 400;
                else if (tier == 3) value = 800;
                else value = -1;
                break;
            case 2:
                if (tier == 1) value = 8;
                else if (tier == 2) value = 20;
                else if (tier == 3) value = 40;
                else value = -1;
                break;
            case 3:
                if (tier == 1) value = 4;
                else if (tier == 2) value = 8;
                else if (tier == 3) value = 20;
                else value = -1;
                break;
            case 4:
                if (tier == 1) value = 1800000;
                else if (tier == 2) value = 3600000;
                else if (tier == 3) value = 5400000;
                else value = -1;
                break;
            case 5:
                if (tier == 1) value = 2500;
                else if (tier == 2) value = 5000;
                else if (tier == 3) value = 10000;
                else value = -1;
                break;
        }
        return value;
    }

    public final boolean isUnlocked(int which) {
        return unlocked[which];
    }

    public final boolean isSeen(byte which) {
        return seen[which];
    }

    private boolean isLevelUpPending(byte which) {
        return levelUpPending[which];
    }

    public final boolean hasLevelUp() {
        boolean r = false;
        // The loop stops at the first pending flag; the same pattern serves rewards (6), awards
        // (5) and completed items (12).
        for (int i = 0; i < 6 && !r; i++) r = isLevelUpPending((byte)i);
        return r;
    }

    public final boolean hasReward() {
        boolean r = false;
        for (int i = 0; i < 6 && !r; i++) r = rewardPending[i];
        return r;
    }

    public final boolean hasAward() {
        boolean r = false;
        for (int i = 0; i < 5 && !r; i++) r = awardPending[i];
        return r;
    }

    public final boolean hasCompleted() {
        boolean r = false;
        for (int i = 0; i < 12 && !r; i++) r = completed[i];
        return r;
    }

    /**
     * Only sets finished; it is saved by onStop and cleared by onReset.
     */
    public final void markFinished() {
        finished = true;
    }

    public final boolean consumeLevelUp() {
        // Clears only the lowest pending level-up and reports whether more remain, so a caller can
        // show one per call.
        for (int i = 0; i < 6; i++) {
            byte b = (byte)i;
            if (isLevelUpPending(b)) {
                levelUpPending[i] = false;
                break;
            }
        }
        return hasLevelUp();
    }

    public final byte firstLevelIndex() {
        int i = 0;
        // Gives 6 when no level-up is pending.
        for (; i < 6 && !isLevelUpPending((byte)i); i++) {}
        return (byte)i;
    }

    /**
     * Same one-at-a-time clearing as consumeLevelUp, applied to rewardPending.
     */
    public final boolean consumeReward() {
        for (int i = 0; i < 6; i++) {
            if (rewardPending[i]) {
                rewardPending[i] = false;
                break;
            }
        }
        return hasReward();
    }

    public final boolean consumeAward() {
        // Same clearing of the lowest flag, over the five awards.
        for (int i = 0; i < 5; i++) {
            if (awardPending[i]) {
                awardPending[i] = false;
                break;
            }
        }
        return hasAward();
    }

    public final boolean consumeCompleted() {
        // Same clearing of the lowest flag, over the twelve items.
        for (int i = 0; i < 12; i++) {
            if (completed[i]) {
                completed[i] = false;
                break;
            }
        }
        return hasCompleted();
    }

    public final void markChanged() {
        changed = true;
    }

    public final void unlockAll() {
        // Marks all twelve items unlocked without setting their completed flags.
        for (int i = 0; i < 12; i++) unlocked[i] = true;
    }

    private static boolean alwaysAllowed() {
        return true;
    }

    private static boolean isOverlayAllowed(int i) {
        // While progress is restricted, only award 4 may be granted.
        if (GameApp.getApp().getProgress().isRestricted() && i != 4) {
            return false;
        }
        return true;
    }

    private static boolean isActionAllowed(int i) {
        boolean blocked = GameApp.getApp().getProgress().isRestricted();
        // When restricted, items 3, 5, 6, 7, 8, 10 and 11 are held back, leaving 0, 1, 2, 4 and 9.
        if (blocked && (i == 10 || i == 3 || i == 8 || i == 5 || i == 6 || i == 11 || i == 7)) {
            return false;
        }
        return true;
    }

    private void clearLevelUpFlags() {
        for (int i = 0; i < levelUpPending.length; i++) levelUpPending[i] = false;
    }

    private void clearRewardFlags() {
        for (int i = 0; i < rewardPending.length; i++) rewardPending[i] = false;
    }

    private void clearAwardFlags() {
        for (int i = 0; i < awardPending.length; i++) awardPending[i] = false;
    }

    private void clearCompletedFlags() {
        for (int i = 0; i < completed.length; i++) completed[i] = false;
    }

    private static byte computeLevel(byte which, PlayerStats player, StatsTracker stats) {
        byte level = 0;
        // Tracks 0 to 4 rate stats 1, 0, 24, 6 and 16 of the StatsTracker, and track 5 the scaled
        // rating; any other track is level 0.
        switch (which) {
            case 0:
                level = levelForStat1(stats);
                return level;
            case 1:
                level = levelForStat0(stats);
                return level;
            case 2:
                level = levelForStat24(stats);
                return level;
            case 3:
                level = levelForStat6(stats);
                return level;
            case 4:
                level = levelForStat16(stats);
                return level;
            case 5:
                level = levelForTotal();
                return level;
            default:
                return level;
        }
    }

    private static byte levelForStat1(StatsTracker stats) {
        return thresholdIndex(stats.getStat((byte)1), 20, 40, 80);
    }

    private static byte levelForStat0(StatsTracker stats) {
        return thresholdIndex(stats.getStat((byte)0), 80, 400, 800);
    }

    private static byte levelForStat24(StatsTracker stats) {
        return thresholdIndex(stats.getStat((byte)24), 8, 20, 40);
    }

    /**
     * Returns 5 when no award is pending.
     */
    public final byte firstAwardIndex() {
        int i = 0;
        for (; i < 5 && !awardPending[i]; i++) {}
        return (byte)i;
    }

    private static byte levelForStat6(StatsTracker stats) {
        return thresholdIndex(stats.getStat((byte)6), 4, 8, 20);
    }

    public final int firstCompletedIndex() {
        int i = 0;
        // Gives 12 when no item is completed.
        for (; i < 12 && !completed[i]; i++) {}
        return i;
    }

    private static byte levelForStat16(StatsTracker stats) {
        return thresholdIndex(stats.getStat((byte)16), 1800000, 3600000, 5400000);
    }

    private static byte levelForTotal() {
        return thresholdIndex(100 * ScoreRecord.getInstance().rating, 2500, 5000, 10000);
    }

    private static boolean checkCondition(int idx, PlayerStats player, StatsTracker stats) {
        boolean r = false;
        // Item 0 has no case and so never unlocks here; items 1 and 2 always pass and are also
        // unlocked by onReset.
        switch (idx) {
            case 1:
                r = alwaysTrueBasic();
                break;
            case 2:
                r = isSessionStart();
                break;
            case 3:
                r = hasLowTime(player);
                break;
            case 4:
                r = hasStatAtLeast320(stats);
                break;
            case 5:
                r = isModeZeroStart(player);
                break;
            case 6:
                r = isModeTwoWithFive(player);
                break;
            case 7:
                r = hasThreeRecentPositives(player);
                break;
            case 8:
                r = hasFourOfStat2(player);
                break;
            case 9:
                r = hasSevenRounds(player);
                break;
            case 10:
                r = hasMinDepth5(player);
                break;
            case 11:
                r = allStatsPositive();
                break;
        }
        return r;
    }

    /**
     * Returns 6 when no reward is pending.
     */
    public final byte firstRewardIndex() {
        int i = 0;
        for (; i < 6 && !rewardPending[i]; i++) {}
        return (byte)i;
    }

    private static boolean checkBoolCondition(byte which, PlayerStats player, StatsTracker stats) {
        boolean r = false;
        // Award 4 reads stat 18, which recordResult keeps as the largest rating seen with flag 0.
        switch (which) {
            case 0:
                r = hasCount0AtLeast42(player);
                break;
            case 1:
                r = isModeEleven(player);
                break;
            case 2:
                r = hasCount1AtLeast12(player);
                break;
            case 3:
                r = hasFlagsZeroAndTwo(player);
                break;
            case 4:
                r = hasStat18AtLeast2500(player, stats);
                break;
        }
        return r;
    }

    private static boolean hasSevenRounds(PlayerStats player) {
        return player.getFlag((byte)0) && player.getCounter((byte)1) >= 6 && 7 == player.index;
    }

    private static boolean hasMinDepth5(PlayerStats player) {
        return player.getFlag((byte)0) && player.level >= 5;
    }

    private static boolean hasLowTime(PlayerStats player) {
        // Counter 19 is the value StatsTracker.recordResult treats as elapsed; this item needs it
        // under 300000.
        return player.getFlag((byte)0) && player.getCounter((byte)19) < 300000;
    }

    private static boolean hasStatAtLeast320(StatsTracker stats) {
        return stats.getStat((byte)0) >= 320;
    }

    private static boolean isModeZeroStart(PlayerStats player) {
        return player.index == 0 && player.getFlag((byte)0);
    }

    private static boolean isModeTwoWithFive(PlayerStats player) {
        return player.index == 2 && player.getFlag((byte)0) && player.getCounter((byte)1) >= 5;
    }

    private static boolean allStatsPositive() {
        ScoreRecord record = ScoreRecord.getInstance();
        boolean positive = true;
        for (int i = 0; i < 11; i++) {
            // Checks results 0 to 10 only; a single zero or negative result fails.
            if (record.getResult(i) <= 0) {
                positive = false;
                break;
            }
        }
        return positive;
    }

    private static boolean hasThreeRecentPositives(PlayerStats player) {
        ScoreRecord record = ScoreRecord.getInstance();
        int count = 0;
        if (player.getFlag((byte)0)) {
            // Counts positive results among indices 0 to 11 and stops at three, so a count of 3
            // means at least three were found; without flag 0 it fails.
            for (int i = 0; i < 12 && count < 3; i++) {
                if (record.getResult(i) > 0) count++;
            }
        }
        return count == 3;
    }

    private static boolean hasFourOfStat2(PlayerStats player) {
        return player.getCounter((byte)2) >= 4;
    }

    private static boolean alwaysTrueBasic() {
        return true;
    }

    private static boolean hasCount0AtLeast42(PlayerStats player) {
        return player.getCounter((byte)0) >= 42;
    }

    private static boolean isModeEleven(PlayerStats player) {
        return player.index == 11 && player.getFlag((byte)0);
    }

    private static boolean hasCount1AtLeast12(PlayerStats player) {
        return player.getCounter((byte)1) >= 12;
    }

    private static boolean hasFlagsZeroAndTwo(PlayerStats player) {
        return player.getFlag((byte)0) && player.getFlag((byte)2);
    }

    private static boolean hasStat18AtLeast2500(PlayerStats player, StatsTracker stats) {
        return player.getFlag((byte)0) && stats.getStat((byte)18) >= 2500;
    }

    // Returns the tier (0..3) reached by value against three ascending thresholds.
    private static byte thresholdIndex(int value, int t1, int t2, int t3) {
        byte idx;
        // A value equal to a threshold reaches that tier: with 20, 40 and 80, a value of 40 gives
        // 2 and 19 gives 0.
        if (value < t3) {
            if (value < t2) {
                if (value < t1) idx = 0;
                else idx = 1;
            } else {
                idx = 2;
            }
        } else {
            idx = 3;
        }
        return idx;
    }

    private static boolean isSessionStart() {
        return true;
    }

    public final void onStart(ByteStream in) {
        // Reads in the same order onStop writes: six level bytes, finished, then 12 unlocked and 5
        // seen flags.
        for (int i = 0; i < 6; i++) {
            levels[i] = in.readByte();
        }
        finished = in.readBoolean();
        in.readBooleans(unlocked, 12);
        in.readBooleans(seen, 5);
    }

    public final void onStop(ByteStream out) {
        for (int i = 0; i < 6; i++) {
            out.writeByte(levels[i]);
        }
        // Pending flags and changed are not written, only the lasting state.
        out.writeBoolean(finished);
        out.writeBooleans(unlocked, 12);
        out.writeBooleans(seen, 5);
    }

    public final void onInput(PlayerStats player, StatsTracker stats) {
        // Pending flags describe only this call's changes, so earlier unconsumed ones are dropped.
        clearLevelUpFlags();
        clearRewardFlags();
        clearAwardFlags();
        clearCompletedFlags();

        for (int i = 0; i < 6; i++) {
            if (alwaysAllowed()) {
                byte current = levels[i];
                byte computed = computeLevel((byte)i, player, stats);
                // Levels only rise. Reaching 3 sets a reward and a smaller raise sets a level-up,
                // so a jump from 0 straight to 3 sets only the reward.
                if (computed > current) {
                    levels[i] = computed;
                    if (computed == 3) rewardPending[i] = true;
                    else levelUpPending[i] = true;
                }
            }
        }

        for (int i = 0; i < 12; i++) {
            // Only still-locked items are checked, so each item's unlock and completed flag fire
            // once while unlocked stays set.
            if (isActionAllowed(i) && !unlocked[i]) {
                if (checkCondition(i, player, stats)) {
                    unlocked[i] = true;
                    // completed is the pending notice; unlocked is the lasting state.
                    completed[i] = true;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            if (isOverlayAllowed(i) && !seen[i]) {
                // While changed is set, every allowed unseen award is granted regardless of its
                // condition.
                if (checkBoolCondition((byte)i, player, stats) || changed) {
                    seen[i] = true;
                    awardPending[i] = true;
                }
            }
        }
    }

    public final void onReset() {
        for (int i = 0; i < levels.length; i++) levels[i] = 0;
        for (int i = 0; i < seen.length; i++) seen[i] = false;
        finished = false;
        for (int i = 0; i < unlocked.length; i++) unlocked[i] = false;
        // Items 0 to 2 start unlocked; everything else, including finished and the award history,
        // starts cleared.
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
        clearLevelUpFlags();
        clearRewardFlags();
        clearAwardFlags();
        clearCompletedFlags();
    }

    public TaskProgress() {
        levels = new byte[6];
        seen = new boolean[5];
        levelUpPending = new boolean[6];
        rewardPending = new boolean[6];
        awardPending = new boolean[5];
        unlocked = new boolean[12];
        completed = new boolean[12];
        // The arrays must exist before onReset runs, since it writes into each of them.
        onReset();
    }
}
