/** The Z piece (kind 6): (-1,-1), (0,-1) above (0,0), (1,0). */
public final class ZPiece extends Piece {

    public final byte getKind() {
        return 6;
    }

    /**
     * Tests the cells the piece would cover at (posX + dx, posY + dy) in the given rotation: each
     * case bounds x by the board's columns and y by its rows, then requires the listed cells free;
     * a rotation outside 0 to 3 is accepted.
     */
    public final boolean canMove(int dx, int dy, int rotation) {
        Scene board = this.board;
        int x = posX + dx;
        int y = posY + dy;
        switch (rotation) {
            case 0:
                // With minColumn() 0 and maxColumn() 10, rotation 0 accepts x from 2 to 8; y may
                // reach the last row because no checked cell lies below y.
                if (x > board.minColumn() + 1 && x < board.maxColumn() - 1 && y < board.rowCount()
                        && !board.hasBlock(3, x - 1, y - 1) && !board.hasBlock(3, x, y)) {
                    break;
                }
                return false;
            case 1:
                // Rotations 1 to 3 each check a cell at y + 1, so y must stop one row before
                // rowCount().
                if (x > board.minColumn() + 0 && x < board.maxColumn() - 1 && y < board.rowCount() - 1
                        && !board.isOccupied(x + 1, y - 1) && !board.hasBlock(3, x, y) && !board.isOccupied(x, y + 1)) {
                    break;
                }
                return false;
            case 2:
                if (x > board.minColumn() + 1 && x < board.maxColumn() - 1 && y < board.rowCount() - 1
                        && !board.hasBlock(3, x - 1, y) && !board.hasBlock(3, x, y + 1)) {
                    break;
                }
                return false;
            case 3:
                if (x > board.minColumn() + 1 && x < board.maxColumn() && y < board.rowCount() - 1 && !board.isOccupied(x, y - 1)
                        && !board.hasBlock(3, x - 1, y) && !board.isOccupied(x - 1, y + 1)) {
                    break;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    public ZPiece(Scene board) {
        this(board, 4);
    }

    private ZPiece(Scene board, int count) {
        super(board, count);
        // Walks the four blocks the super constructor linked through next, giving each kind 6; the
        // first block keeps the offsets the superclass gave it.
        ActorPart block = firstBlock();
        block.setKind((byte) 6);
        block = block.next;
        block.setKind((byte) 6);
        block.x = 1;
        block.y = 0;
        block = block.next;
        block.setKind((byte) 6);
        block.x = -1;
        block.y = -1;
        block = block.next;
        block.setKind((byte) 6);
        block.x = 0;
        block.y = -1;
    }
}
