/**
 * A widget that fills its box with one colour, given as an r, g, b triple, under its children.
 */
public final class ColorFrame extends Widget {
    public short[] colors;

    public static ColorFrame cast(Object value) {
        return (ColorFrame)value;
    }

    public final void setColors(short[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void paint(Renderer renderer) {
        int rgb = (ShortTriple.getX(colors) << 16) | (ShortTriple.getY(colors) << 8) | ShortTriple.getZ(colors);
        renderer.fillRect(x, y, width, height, rgb);
        super.paint(renderer);
    }

    /** Stream order: Widget state, colour triple. */
    public void readState(Reader stream) {
        super.readState(stream);
        colors = (short[])stream.readValue((byte)20, false, false);
    }
}
