/**
 * Shows one frame of a frame table at its position; the value picks the frame.
 */
public class Dial extends Sprite {
    public FrameTable table;
    public int frame;

    public static Dial cast(Object value) {
        return (Dial)value;
    }

    public final void setValue(int frame) {
        this.frame = frame;
        invalidate();
    }

    public final void setTable(FrameTable table) {
        this.table = table;
        invalidate();
    }

    /** Repaints after the table's current frame changed. */
    public final void updateFrame() {
        invalidate();
    }

    public void paint(Renderer renderer) {
        if (table != null)
            table.drawFrame(frame, renderer, x, y);
    }

    /** Stream order: Sprite state, frame table, frame. */
    public void readState(Reader stream) {
        super.readState(stream);
        table = (FrameTable)stream.readValue((byte)37, false, false);
        frame = stream.readShort();
    }
}
