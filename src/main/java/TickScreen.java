/**
 * Pending action with code 0 that sets state 1 on the first tick after construction and again
 * after each onExit, before the base tick runs.
 */
public final class TickScreen extends PendingAction
{

    public boolean needsReset = true;

    public final byte getCode()
    {
        return 0;
    }

    public final void tick(int time, int dt)
    {
        if (needsReset)
        {
            this.setState((byte) 1);
            needsReset = false;
        }
        super.tick(time, dt);
    }

    public final void onExit()
    {
        needsReset = true;
    }

    public TickScreen(Game game)
    {
        super(game);
    }

}
