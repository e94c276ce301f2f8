/**
 * Keeps a game's score and combo count. awardPoints reads combo, respawn, multiplier, bonus and
 * clear type from the game context, picks base points, scales them, reports the result to the
 * stats and adds it to the score. incrementCombo and finishCombo count combo steps, and checkLimit
 * tells once when the score passes the stored ranking.
 */
public final class ScoreTracker {

    public Game context;
    public PlayerStats stats;
    public int score;
    public int comboCount;
    public boolean limitReached;

    public ScoreTracker(Game context, PlayerStats stats) {
        this.context = context;
        this.stats = stats;
    }

    /**
     * Process awarding points based on clear type.
     */
    public final void awardPoints() {
        int combo = context.combo;
        {
            // Points are only awarded when there was a clear.
            boolean respawn = context.respawn;
            // Nothing is scored when there is neither a combo nor a respawn.
            if ((combo == 0) && !respawn) {
                return;
            }
            int mult;
            // Clear-type points apply only to a respawn with no combo steps counted yet. In every
            // other case lineScore uses context.combo, which yields 0 for a respawn with combo 0.
            if ((comboCount == 0) && respawn) {
                mult = clearTypeScore();
            } else {
                mult = lineScore();
            }
            // Example: combo 4, multiplier 2 and bonus give 800 * 2 = 1600, plus 1600 / 2 = 800,
            // for 2400. The integer division drops the half on odd values.
            mult *= context.multiplier;
            {
                // bonus clears are worth half as much again.
                if (context.bonus) {
                    if ((combo >= 4) || (respawn && (combo > 0))) {
                        mult += (mult * 1) / 2;
                    }
                }
            }
            stats.applyResult(mult, combo, respawn, context.clearType,
                    context.bonus, comboCount);
            addScore(mult);
        }
    }

    /**
     * Add points to the score.
     */
    public final void addScore(int value) {
        score += value;
    }

    /**
     * Pass the current score and combo to the stats.
     */
    public final void refreshHud() {
        stats.applyBonus(score, comboCount);
    }

    /**
     * Counts one more step of the current combo.
     */
    public final void incrementCombo() {
        ++comboCount;
    }

    /**
     * Report that the current combo ended.
     */
    public final void finishCombo() {
        // The finished combo length is reported before the count is zeroed.
        stats.adjustCounterBy(comboCount);
        comboCount = 0;
    }

    /**
     * Base points based on the clear type.
     */
    private int clearTypeScore() {
        int code = context.clearType;
        // Types 2 and 7, 3 and 8, 4 and 9, and 5 and 10 share values, and any other type scores 0.
        switch (code) {
            case 0:
                return 100;
            case 1:
                return 400;
            case 2:
            case 7:
                return 200;
            case 3:
            case 8:
                return 800;
            case 4:
            case 9:
                return 1200;
            case 5:
            case 10:
                return 1600;
            default:
                return 0;
        }
    }

    /**
     * Base points based on combo.
     */
    private int lineScore() {
        int params = context.combo;
        // Combos of 0, below 0 or above 20 score 0.
        switch (params) {
            case 1:
                return 100;
            case 2:
                return 300;
            case 3:
                return 500;
            case 4:
                return 800;
            case 5:
                return 1200;
            case 6:
                return 1700;
            case 7:
                return 2300;
            case 8:
                return 3000;
            case 9:
                return 3800;
            case 10:
                return 4700;
            case 11:
                return 5700;
            case 12:
                return 6800;
            case 13:
                return 8000;
            case 14:
                return 9300;
            case 15:
                return 10700;
            case 16:
                return 12200;
            case 17:
                return 13800;
            case 18:
                return 15500;
            case 19:
                return 17300;
            case 20:
                return 19200;
        }
        return 0;
    }

    /**
     * Checks once whether the score has passed the stored limit.
     */
    public final boolean checkLimit() {
        int maxLimit = 0;
        int type = context.getModeId();
        boolean stage = context.challenge;
        // Only the call that first passes the limit returns true, and every later call returns
        // false. A stored value of 0 counts as no limit. Challenge games compare with stat 21, and
        // other games with stat 0 of their mode.
        if (!limitReached) {
            StatsTracker rankings = GameApp.getApp().getRankings();
            if (stage) {
                maxLimit = rankings.getStat((byte) 21);
            } else {
                maxLimit = rankings.getStatAt(type, (byte) 0);
            }
            if (maxLimit != 0) {
                if (score > maxLimit) {
                    limitReached = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pass the current stage to the stats.
     */
    public final void showReward() {
        stats.startLevel(context.stage);
    }
}
