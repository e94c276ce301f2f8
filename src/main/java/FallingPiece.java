/**
 * Builds a four-block piece of kind 5. The head keeps its own offset and the other three sit at
 * (0,-1), (-1,0) and (1,0), one above and one to each side. canMove checks the target cell against
 * the board's column limits, its row count and nearby blocks, using a different set of tests for
 * each of four orientations.
 */
public final class FallingPiece
extends Piece
{

public final boolean canMove(int dx, int dy, int dir)
  {
    Scene scn = board;
    int cx = posX + dx;
    int cy = posY + dy;
    // dir picks the rule set. The margins differ per case: case 1 allows cx one column nearer
    // minColumn than case 0, and case 3 allows one column more toward maxColumn. Case 0 tests cy
    // against rowCount, while the others test it against rowCount - 1. Any dir outside 0 to 3
    // skips every test and returns true.
    switch (dir)
    {
        case 0:
            if (cx <= scn.minColumn() + 1 || cx >= scn.maxColumn() - 1 || cy >= scn.rowCount() || scn.isOccupied(cx, cy - 1) || scn.hasBlock(7, cx - 1, cy)) return false;
            break;
        case 1:
            if (cx <= scn.minColumn() + 0 || cx >= scn.maxColumn() - 1 || cy >= scn.rowCount() - 1 || scn.isOccupied(cx, cy - 1) || scn.hasBlock(3, cx, cy) || scn.isOccupied(cx, cy + 1)) return false;
            break;
        case 2:
            if (cx <= scn.minColumn() + 1 || cx >= scn.maxColumn() - 1 || cy >= scn.rowCount() - 1 || scn.hasBlock(7, cx - 1, cy) || scn.isOccupied(cx, cy + 1)) return false;
            break;
        case 3:
            if (cx <= scn.minColumn() + 1 || cx >= scn.maxColumn() + 0 || cy >= scn.rowCount() - 1 || scn.isOccupied(cx, cy - 1) || scn.hasBlock(3, cx - 1, cy) || scn.isOccupied(cx, cy + 1)) return false;
            break;
    }
    return true;
}


public FallingPiece(Scene scene)
{
    this(scene, 4);
}

private FallingPiece(Scene scene, int count)
{
    super(scene, count);
    ActorPart head = firstBlock();
    head.setKind((byte)5);
    head.next.setKind((byte)5);
    head.next.x = 0;
    head.next.y = -1;
    head.next.next.setKind((byte)5);
    head.next.next.x = -1;
    head.next.next.y = 0;
    head.next.next.next.setKind((byte)5);
    head.next.next.next.x = 1;
    head.next.next.next.y = 0;
}

public final byte getKind()
{
    return 5;
}
}
