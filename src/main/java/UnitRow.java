/**
 * One board row: the block standing in each of the 10 columns and their occupancy mask.
 */
public final class UnitRow {
    public ActorPart[] cells;
    /** Bit c is set while column c holds a block. */
    public short occupancy;

    public UnitRow() {
        cells = new ActorPart[10];
    }

    public final void insert(int column, ActorPart block) {
        cells[column] = block;
        occupancy |= 1 << column;
    }

    public final ActorPart get(int column) {
        return cells[column];
    }

    public final boolean isOccupied(int column) {
        return (occupancy & (1 << column)) != 0;
    }

    /** Empties a column; true if it held a block. */
    public final boolean clear(int column) {
        boolean had = isOccupied(column);
        cells[column] = null;
        occupancy &= ~(1 << column);
        return had;
    }

    public final boolean isActive() {
        return occupancy != 0;
    }

    public final boolean isFull() {
        return occupancy == 1023;
    }
}
