/**
 * A Mover that holds a grid of short cells: load reads the cells, and each change is applied to
 * them through GridCodec before update runs.
 */
public final class BlockGrid extends Mover {
    public short[] cells;

    public final void onChanged(int value, int extra) {
        // Without a parent, the change is dropped and nothing is applied.
        if (this.parent == null) {
            return;
        }
        GridCodec.apply(value, this.state, this.cells);
        this.update();
    }

    public static BlockGrid fromObject(Object value) {
        return (BlockGrid)value;
    }

    public final void load(Reader reader) {
        super.load(reader);
        this.cells = GridCodec.cast(reader.readValue((byte)89, false, false));
    }
}
