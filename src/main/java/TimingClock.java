/**
 * The pages shown one after another once a game has ended, as the page commands GameScreen3 opens
 * them with: the score (19), the statistics (20), then one page for each thing the game earned in
 * TaskProgress (a track's new level 25, a track's reward 26, an award 27, a variant unlocked 28),
 * then the play-again question (21). The fields are the arguments those pages are built with.
 */
public final class TimingClock {
    public byte levelIndex;
    public byte rewardIndex;
    public byte awardIndex;
    public byte unlockedIndex;
    /** Pages opened so far. */
    public int index;
    /** Frames still to wait before the first page. */
    public int wait;
    /** The command of the page being shown. */
    public int page;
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
    public final int nextPage() {
        if (!running || wait > 0 || (index > 2 && page == 21)) {
            return 0;
        }
        TaskProgress tasks = TaskProgress.getInstance();
        index++;
        if (index == 1) {
            page = 19;
        } else if (index == 2) {
            page = 20;
        } else if (tasks.hasLevelUp()) {
            levelIndex = tasks.firstLevelIndex();
            tasks.consumeLevelUp();
            page = 25;
        } else if (tasks.hasReward()) {
            rewardIndex = tasks.firstRewardIndex();
            tasks.consumeReward();
            page = 26;
        } else if (tasks.hasAward()) {
            awardIndex = tasks.firstAwardIndex();
            tasks.consumeAward();
            page = 27;
        } else if (tasks.hasCompleted()) {
            unlockedIndex = (byte) tasks.firstCompletedIndex();
            tasks.consumeCompleted();
            page = 28;
        } else {
            page = 21;
        }
        return page;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void reset() {
        running = false;
        index = 0;
        page = 0;
    }
}
