/**
 * Fills its box with one colour (0xRRGGBB).
 */
public final class FillSprite extends Sprite {
    public int color;

    public final void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void paint(Renderer renderer) {
        renderer.fillRect(x, y, width, height, color);
    }

    /** Stream order: Sprite state, colour. */
    public void readState(Reader stream) {
        super.readState(stream);
        color = stream.readInt();
    }
}
