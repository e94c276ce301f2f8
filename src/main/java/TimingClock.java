/**
 * The pages shown one after another once a game has ended, as the page commands GameScreen3 opens
 * them with: the score (19), the statistics (20), then one page for each thing the game earned in
 * TaskProgress (a track's new level 25, a track's reward 26, an award 27, a variant unlocked 28),
 * then the play-again question (21). The fields are the arguments those pages are built with.
 */
public final class TimingClock {
    public byte levelIndex;
    public byte altLevelIndex;
    public byte resultMode;
    public byte statusMode;
    /** Pages opened so far. */
    public int index;
    /** Frames still to wait before the first page. */
    public int wait;
    /** The command of the page being shown. */
    public int limit;
    public boolean running;

    /** Once a frame after the game ended: the first call starts the wait before the first page. */
    public final void tick() {
        if (!running) {
            index = 0;
            wait = 30;
            running = true;
        } else if (wait > 0) {
            wait--;
        }
    }

    /**
     * The command of the next page, or 0 while waiting or once every page was shown. An earned
     * page takes its argument from TaskProgress and is then marked as shown there.
     */
    public final int getDelay() {
        if (!running || wait > 0 || (index > 2 && limit == 21)) {
            return 0;
        }
        TaskProgress tasks = TaskProgress.getInstance();
        index++;
        if (index == 1) {
            limit = 19;
        } else if (index == 2) {
            limit = 20;
        } else if (tasks.hasLevelUp()) {
            levelIndex = tasks.firstLevelIndex();
            tasks.consumeLevelUp();
            limit = 25;
        } else if (tasks.hasReward()) {
            altLevelIndex = tasks.firstRewardIndex();
            tasks.consumeReward();
            limit = 26;
        } else if (tasks.hasAward()) {
            resultMode = tasks.firstAwardIndex();
            tasks.consumeAward();
            limit = 27;
        } else if (tasks.hasCompleted()) {
            statusMode = (byte) tasks.firstCompletedIndex();
            tasks.consumeCompleted();
            limit = 28;
        } else {
            limit = 21;
        }
        return limit;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void reset() {
        running = false;
        index = 0;
        limit = 0;
    }
}
