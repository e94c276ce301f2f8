/**
 * Sends each call to its two handlers, a ScoreRecord then a TaskProgress, in index order. save
 * writes both and then sets the stream flag. load reads them back only when that flag is set, so
 * both sides must keep the same handler order.
 */
public final class Components
{

public EventHandler[] parts = null;


public final EventHandler getHandler(byte index)
{
    return parts[index];
}

public Components()
{
    parts = new EventHandler[2];
    parts[0] = new ScoreRecord();
    parts[1] = new TaskProgress();
}

public final void apply(PlayerStats stats, StatsTracker statsTracker)
{
    for(int i = 0; i < 2; i++)
        parts[i].onInput(stats, statsTracker);

}

public final void load(ByteStream is)
{
    if(is.flag)
    {
        for(int i = 0; i < 2; i++)
            parts[i].onStart(is);

    }
}

public final void save(ByteStream os)
{
    for(int i = 0; i < 2; i++)
        parts[i].onStop(os);

    os.setFlag(true);
}

public final void tick()
{
    for(int i = 0; i < 2; i++)
        parts[i].onReset();

}
}
