/**
 * The board: 10 columns and 40 rows, y growing downward. Rows 0..19 are hidden above the
 * visible rows 20..39. The column and row limits are exclusive.
 */
public final class Scene {
    public Game game;
    public UnitRow[] rows;
    /** Rows marked for clearing; row r is bit r - 16 (see isBitSet). */
    public int flags;
    /** Highest row holding a block, 40 while the board is empty. */
    public int firstRow;
    /** Pieces standing on the board (the game's actors), and those a variant dealt this turn. */
    public ActorList placed;
    public ActorList queued;

    public Scene(Game game) {
        this.game = game;
        rows = new UnitRow[40];
        for (int i = 0; i < 40; i++) {
            rows[i] = new UnitRow();
        }
        firstRow = 40;
        queued = new ActorList();
    }

    public final int minColumn() {
        return -1;
    }

    public final int maxColumn() {
        return 10;
    }

    public final int rowCount() {
        return 40;
    }

    public final int spawnColumn() {
        return 4;
    }

    public final UnitRow row(int i) {
        return rows[i];
    }

    /** A cell outside the side walls or below the floor counts as occupied; above row 0 is free. */
    public final boolean isOccupied(int x, int y) {
        if (x < 0 || x > 9 || y >= 40) {
            return true;
        }
        return y >= 0 && rows[y].isOccupied(x);
    }

    /** Whether any of the cells x + i of row y, for the bits i of {@code mask}, holds a block. */
    public final boolean hasBlock(int mask, int x, int y) {
        return y >= 0 && (rows[y].occupancy & (mask << x)) != 0;
    }

    public final void placeBlock(int row, int col, ActorPart block) {
        rows[row].insert(col, block);
        if (row < firstRow) {
            firstRow = row;
        }
    }

    public final void clearCell(int row, int col) {
        rows[row].clear(col);
    }

    /** Takes the active blocks of a piece standing on the board off their cells. */
    public final void lift(Piece p) {
        for (ActorPart b = p.firstBlock(); b != null; b = b.next) {
            if (b.isActive() && b.cellId >= 0 && b.cellId < 40 && rows[b.cellId].get(b.slot) == b) {
                rows[b.cellId].clear(b.slot);
            }
        }
    }

    /** Puts the active blocks of a piece back on their cells. */
    public final void put(Piece p) {
        for (ActorPart b = p.firstBlock(); b != null; b = b.next) {
            if (b.isActive() && b.cellId >= 0 && b.cellId < 40) {
                placeBlock(b.cellId, b.slot, b);
            }
        }
    }

    public final void updateFirstRow() {
        firstRow = 0;
        while (firstRow < 40 && !rows[firstRow].isActive()) {
            firstRow++;
        }
    }

    /** A one-block piece copied from {@code p}, standing on the board in its place. */
    public final Piece lookup(Piece p) {
        Piece part = Piece.create(this, p.getKind());
        part.copyFrom(p);
        part.locked = true;
        part.shape = -1;
        game.actors.add(part);
        return part;
    }

    /** No block is left on the board. */
    public final boolean isCleared() {
        for (int i = 0; i < 40; i++) {
            if (rows[i].isActive()) {
                return false;
            }
        }
        return true;
    }

    /** The full rows, row r as bit r - 16. */
    public final int rowMask() {
        int mask = 0;
        for (int i = 17; i < 40; i++) {
            if (rows[i].isFull()) {
                mask |= 1 << (i - 16);
            }
        }
        return mask;
    }

    public final void clear() {
        for (int i = 0; i < 40; i++) {
            for (int c = 0; c < 10; c++) {
                rows[i].clear(c);
            }
        }
        flags = 0;
        firstRow = 40;
    }

    /** Row masks number rows from 17: bit r - 16 stands for row r. */
    public static boolean isBitSet(int value, int bit) {
        return bit > 16 ? ((value & (1 << (bit - 16))) != 0) : false;
    }
}
