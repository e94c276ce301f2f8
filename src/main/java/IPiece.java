/** The I piece (kind 0): four blocks in a row, (-1,0) to (2,0). */
public final class IPiece extends Piece {

    public final byte getKind() {
        return 0;
    }

    /**
     * Tests the target posX + dx, posY + dy: each rotation bounds x by the columns and y by
     * rowCount, then checks the cells its blocks would take; any rotation outside 0 to 3 passes
     * unchecked.
     */
    public final boolean canMove(int dx, int dy, int rotation) {
        Scene board = this.board;
        int x = posX + dx;
        int y = posY + dy;
        switch (rotation) {
            case 0:
                // Flat row from x - 1 to x + 2; one hasBlock call starting at its left end tests
                // it.
                if (x > board.minColumn() + 1 && x < board.maxColumn() - 2 && y < board.rowCount()
                        && !board.hasBlock(15, x - 1, y)) {
                    break;
                }
                return false;
            case 1:
                // Upright over y - 1 to y + 2, so y < rowCount - 2: with rowCount 20, y stops at
                // 17 and the lowest cell at 19.
                if (x > board.minColumn() + 0 && x < board.maxColumn() && y < board.rowCount() - 2 && !board.isOccupied(x, y - 1)
                        && !board.isOccupied(x, y) && !board.isOccupied(x, y + 1) && !board.isOccupied(x, y + 2)) {
                    break;
                }
                return false;
            case 2:
                if (x > board.minColumn() + 2 && x < board.maxColumn() - 1 && y < board.rowCount()
                        && !board.hasBlock(15, x - 2, y)) {
                    break;
                }
                return false;
            case 3:
                // Upright the other way, over y - 2 to y + 1, so only y + 1 has to stay above
                // rowCount.
                if (x > board.minColumn() + 0 && x < board.maxColumn() && y < board.rowCount() - 1 && !board.isOccupied(x, y - 2)
                        && !board.isOccupied(x, y - 1) && !board.isOccupied(x, y) && !board.isOccupied(x, y + 1)) {
                    break;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    public IPiece(Scene board) {
        this(board, 4);
    }

    private IPiece(Scene board, int count) {
        super(board, count);
        // The first block keeps the place Piece gives it; the rest go at 1, 2 and -1 on row 0, all
        // kind 0 as getKind returns.
        ActorPart block = firstBlock();
        block.setKind((byte) 0);
        block = block.next;
        block.setKind((byte) 0);
        block.x = 1;
        block.y = 0;
        block = block.next;
        block.setKind((byte) 0);
        block.x = 2;
        block.y = 0;
        block = block.next;
        block.setKind((byte) 0);
        block.x = -1;
        block.y = 0;
    }
}
