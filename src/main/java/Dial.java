/**
 * Shows one frame of a frame table at its position; the value picks the frame.
 */
public class Dial extends Sprite {
    public FrameTable state;
    public int frame;

    public static Dial cast(Object value) {
        return (Dial)value;
    }

    public final void setValue(int frame) {
        this.frame = frame;
        invalidate();
    }

    public final void setFrame(FrameTable table) {
        this.state = table;
        invalidate();
    }

    /** Repaints after the table's current frame changed. */
    public final void updateFrame() {
        invalidate();
    }

    public void paint(Renderer renderer) {
        if (state != null)
            state.drawFrame(frame, renderer, x, y);
    }

    /** Stream order: Sprite state, frame table, frame. */
    public void readState(Reader stream) {
        super.readState(stream);
        state = (FrameTable)stream.readValue((byte)37, false, false);
        frame = stream.readShort();
    }
}
