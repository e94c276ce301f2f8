/**
 * The pages shown one after another once a game has ended (score, statistics, the variant's
 * records in a challenge, then the play-again question), as the page commands GameScreen3 opens
 * them with. The fields are the arguments those pages are built with.
 */
public final class TimingClock {
    public byte levelIndex;
    public byte altLevelIndex;
    public byte resultMode;
    public byte statusMode;
    public int[] codes;
    public int count;
    public int index;
    /** Frames still to wait before the first page. */
    public int wait;
    /** The command of the page being shown. */
    public int limit;
    public boolean running;

    /** Once a frame after the game ended: the first call sets the pages up for the game. */
    public final void tick() {
        if (!running) {
            Game game = Engine.getInstance();
            codes = new int[4];
            count = 0;
            codes[count++] = 19;
            codes[count++] = 20;
            if (game.challenge) {
                resultMode = (byte) game.getModeId();
                codes[count++] = 27;
            }
            codes[count++] = 21;
            levelIndex = (byte) (game.levelNumber - 1);
            altLevelIndex = (byte) game.startLevel;
            statusMode = (byte) game.getModeId();
            index = 0;
            wait = 30;
            running = true;
        } else if (wait > 0) {
            wait--;
        }
    }

    /** The command of the next page, or 0 while waiting or once every page was shown. */
    public final int getDelay() {
        if (!running || wait > 0 || index >= count) {
            return 0;
        }
        limit = codes[index++];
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
