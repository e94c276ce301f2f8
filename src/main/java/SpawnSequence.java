/**
 * Produces ids from three rotating cycles. The first gives 7 to 24 in order. The second gives 25
 * to 33 for each counter index whose stats test holds. The third gives 34 to 45 for unlocked
 * levels. next takes from each cycle in turn and skips any that return -1. peekNext walks every id
 * with its own counter but shares phase with next, so calling it changes which cycle next uses.
 * phase, counterA, counterC and indexA are saved and loaded, and counterB is not.
 */
public final class SpawnSequence
{

public byte phase;
public int counterA;
public int counterB;
public int counterC;
public int indexA;

public SpawnSequence()
{
    phase = 0;
}

/**
 * Reads the fields in the order save writes them, and only when the stream flag is set. Otherwise
 * the current values stay.
 */
public final void load(ByteStream rms)
{
    if(rms.flag)
    {
        phase = rms.readByte();
        counterA = rms.readInt();
        counterC = rms.readInt();
        indexA = rms.readInt();
    }
}

public final void save(ByteStream rms)
{
    rms.writeByte(phase);
    rms.writeInt(counterA);
    rms.writeInt(counterC);
    rms.writeInt(indexA);
    rms.setFlag(true);
}

private int nextOfFirstCycle()
{
    int ret = 7 + counterA++;
    if(counterA == 18)
        counterA = 0;
    return ret;
}

private int nextOfSecondCycle()
{
    int ret = -1;
    boolean condition = false;
    TaskProgress sit = TaskProgress.getInstance();
    StatsTracker fs = GameApp.getApp().getRankings();
    ScoreRecord lb = ScoreRecord.getInstance();
    // Each case tests one statistic. For example, case 0 yields 25 while stat 1 is under 100, and
    // case 4 yields 29 while stat 24 is under 2% of stat 0.
    switch(counterC)
    {
    case 0:
        if(fs.getStat((byte)1) < 100)
            condition = true;
        break;
    case 1:
        // Holds while stat 1 is under 5% of stat 0. For example, stat 0 of 2000 and stat 1 of 99
        // give 39600 < 40000.
        if(fs.getStat((byte)1) * 4 * 100 < fs.getStat((byte)0) * 20)
            condition = true;
        break;
    case 2:
        if(fs.getStat((byte)0) < 1000)
            condition = true;
        break;
    case 3:
        if((fs.getStat((byte)5) + fs.getStat((byte)6) + fs.getStat((byte)7) + fs.getStat((byte)8) + fs.getStat((byte)9) + fs.getStat((byte)10)) * 100 < fs.getStat((byte)0) * 1)
            condition = true;
        break;
    case 4:
        if(fs.getStat((byte)24) * 100 < fs.getStat((byte)0) * 2)
            condition = true;
        break;
    case 5:
        if(fs.getStat((byte)18) < 3000)
            condition = true;
        break;
    case 6:
        if(!sit.isSeen((byte)2))
            condition = true;
        break;
    case 7:
        if(lb.rating < 100)
            condition = true;
        break;
    case 8:
        if(fs.getStat((byte)4) < 35)
            condition = true;
        break;
    }
    if(condition)
        ret = 25 + counterC;
    // counterC advances whether or not the test held, so each test comes up once every 9 calls.
    counterC++;
    if(counterC == 9)
        counterC = 0;
    return ret;
}

private int nextOfThirdCycle()
{
    int ret = -1;
    if(TaskProgress.getInstance().isUnlocked(indexA))
        ret = 34 + indexA;
    indexA++;
    if(indexA == 12)
        indexA = 0;
    return ret;
}

public final int next()
{
    GameApp app = GameApp.getApp();
    ScoreRecord gameConfig = ScoreRecord.getInstance();
    int ret = -1;
    PlayerState playerState = app.getProgress();
    // a level without a result takes priority over the cycles
    if(playerState.phase != 0 && gameConfig.getResult(playerState.lastLevel) == -1)
        return 34 + playerState.lastLevel;
    // The first cycle never returns -1, so the loop ends within three passes through the phases.
    while(ret == -1)
        if(phase == 0)
        {
            ret = nextOfFirstCycle();
            phase = 1;
        } else
        if(phase == 1)
        {
            ret = nextOfSecondCycle();
            phase = 2;
        } else
        {
            // With a player phase of 0, the third cycle is skipped and indexA does not move.
            if(playerState.phase != 0)
                ret = nextOfThirdCycle();
            phase = 0;
        }

    return ret;
}

/**
 * Steps through every id with no tests: 18 from the first range, then 9, then 12, moving to the
 * next phase as each range is used up.
 */
public final int peekNext()
{
    int ret = 0;
    if(phase == 0)
    {
        ret = 7 + counterB;
        counterB++;
        if(counterB == 18)
        {
            counterB = 0;
            phase = 1;
        }
    } else
    if(phase == 1)
    {
        ret = 25 + counterB;
        counterB++;
        if(counterB == 9)
        {
            counterB = 0;
            phase = 2;
        }
    } else
    {
        ret = 34 + counterB;
        counterB++;
        if(counterB == 12)
        {
            counterB = 0;
            phase = 0;
        }
    }
    return ret;
}

public final void reset()
{
    phase = 0;
    counterA = 0;
    counterC = 0;
    indexA = 0;
    counterB = 0;
}
}
