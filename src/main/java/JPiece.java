/** The J piece (kind 1): (-1,0), (0,0), (1,0) with (-1,-1) above the left end. */
public final class JPiece extends Piece {

    public final byte getKind() {
        return 1;
    }

    /**
     * Works as in IPiece: column and row bounds per rotation, then the covered cells; other
     * rotations pass unchecked.
     */
    public final boolean canMove(int dx, int dy, int rotation) {
        Scene board = this.board;
        int x = posX + dx;
        int y = posY + dy;
        switch (rotation) {
            case 0:
                // The corner at x - 1, y - 1 is checked alone; the row of three starting at x - 1
                // goes to one hasBlock call.
                if (x > board.minColumn() + 1 && x < board.maxColumn() - 1 && y < board.rowCount()
                        && !board.isOccupied(x - 1, y - 1) && !board.hasBlock(7, x - 1, y)) {
                    break;
                }
                return false;
            case 1:
                // Cells reach down to y + 1, hence y < rowCount - 1; row y - 1 is tested from x in
                // one hasBlock call.
                if (x > board.minColumn() + 0 && x < board.maxColumn() - 1 && y < board.rowCount() - 1
                        && !board.hasBlock(3, x, y - 1) && !board.isOccupied(x, y) && !board.isOccupied(x, y + 1)) {
                    break;
                }
                return false;
            case 2:
                // The row sits at y with its corner below the right end, at x + 1, y + 1.
                if (x > board.minColumn() + 1 && x < board.maxColumn() - 1 && y < board.rowCount() - 1
                        && !board.hasBlock(7, x - 1, y) && !board.isOccupied(x + 1, y + 1)) {
                    break;
                }
                return false;
            case 3:
                // x <= maxColumn - 1 is the same bound as x < maxColumn.
                if (x > board.minColumn() + 1 && x <= board.maxColumn() - 1 && y < board.rowCount() - 1
                        && !board.isOccupied(x, y - 1) && !board.isOccupied(x, y) && !board.hasBlock(3, x - 1, y + 1)) {
                    break;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    public JPiece(Scene board) {
        this(board, 4);
    }

    private JPiece(Scene board, int count) {
        super(board, count);
        // The first block keeps the place Piece gives it; the rest go at -1,0, 1,0 and -1,-1, all
        // kind 1 as getKind returns.
        ActorPart block = firstBlock();
        block.setKind((byte) 1);
        block = block.next;
        block.setKind((byte) 1);
        block.x = -1;
        block.y = 0;
        block = block.next;
        block.setKind((byte) 1);
        block.x = 1;
        block.y = 0;
        block = block.next;
        block.setKind((byte) 1);
        block.x = -1;
        block.y = -1;
    }
}
