/**
 * Keeps twelve per-slot results, with -1 meaning none, plus a total. It saves them as 13 bytes and
 * derives rating from them and a rankings stat. onInput raises a slot's result only when flag 0 is
 * set and the new level is not lower.
 */
public final class ScoreRecord extends EventHandler
{

    public final void onStop(ByteStream stream)
    {
        for(int i = 0; i < 12; i++)
            stream.writeByte((byte)results[i]);

        // Each value is cast to byte, so results outside -128 to 127 do not survive a save and
        // load.
        stream.writeByte((byte)total);
    }

    public final void onStart(ByteStream stream)
    {
        for(int i = 0; i < 12; i++)
            results[i] = stream.readByte();

        rating = computeRating();
        total = stream.readByte();
    }

    public static ScoreRecord getInstance()
    {
        return (ScoreRecord)GameApp.getApp().getComponents().getHandler((byte)0);
    }

    public final int getResult(int i)
    {
        return results[i];
    }

    private int computeRating()
    {
        int i = 0;
        for(int j = 0; j < 12; j++)
            i += MathHelper.maxInt(results[j], 0);

        i *= 85;
        i = IntMath.wrap(i);
        int k = IntMath.scaleDivide(IntMath.wrap(180), 16, i);
        k = IntMath.maskShift(16, k);
        k = IntMath.shiftRight(16, k);
        int l = GameApp.getApp().getRankings().getStat((byte)22);
        // Example: results summing to 36 give 3060, and 3060 / 180 gives 17. When stat 22 is 0, a
        // small nonzero sum that rounds down to 0 still gives 1.
        if(l == 0 && k == 0 && i != 0)
            k = 1;
        return k + l;
    }

    public final void onInput(PlayerStats playerstats, StatsTracker statstracker)
    {
        if(!GameApp.getApp().getProgress().isReadOnly())
        {
            int i = playerstats.index;
            int j = playerstats.level;
            if(playerstats.getFlag((byte) 0) && results[i] <= j)
            {
                results[i] = j;
                rating = computeRating();
            }
        } else
        {
            // In read-only mode the results stay unchanged and only the rating is recomputed.
            rating = computeRating();
        }
    }

    public final void onReset()
    {
        for(int i = 0; i < results.length; i++)
            results[i] = -1;

        total = 0;
        rating = 0;
    }

    public ScoreRecord()
    {
        results = null;
        total = 0;
        results = new int[12];
        for(int i = 0; i < results.length; i++)
            results[i] = -1;

    }

    public int results[];
    public int rating;
    public int total;
}
