/**
 * Blocking pending action with code 4. It lowers the owner's piece as the drop timer runs out and
 * moves to state 5 once the piece can no longer move down.
 */
public final class FallState
extends PendingAction
{

public final void tick(int time, int elapsed)
{
    Game player = this.owner;
    player.addDropTime(-elapsed);
    Piece piece = player.piece;
    boolean moved;
    if(player.dropTimer <= 0 && piece.canShift(0, 1))
        moved = true;
    else
        moved = false;
    // move the piece down one row for each drop interval that has run out
    while(player.dropTimer <= 0 && piece.canShift(0, 1))
    {
        piece.shift(0, 1, false);
        player.onDropStep();
        if(player.lowestRow < piece.posY)
        {
            player.lowestRow = piece.posY;
            player.onLowestRowChanged();
        }
        player.addDropTime(player.getDropInterval());
    }
    // Runs once after the drop loop, and only when at least one row was dropped.
    if(moved)
        piece.shift(0, 0, true);
    if(!piece.canShift(0, 1))
        setState((byte)5);
    super.tick(time, elapsed);
}

public final byte getCode()
{
    return 4;
}

public final boolean isBlocking()
{
    return true;
}

public FallState(Game player)
{
    super(player);
}
}
