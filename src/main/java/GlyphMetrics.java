/**
 * A bitmap font: one frame of the glyph table per character code, codes kept in ascending order.
 * Frame shorts 0-5 place the glyph as in FrameTable; short 6 is the advance. The glyphs of an
 * upward font are turned a quarter anticlockwise: text runs up the screen, the advance is
 * vertical and a line is lineHeight wide.
 */
public final class GlyphMetrics {
    public short lineHeight;
    public short spacing;
    public boolean upward;
    public short[] codes;
    public FrameTable glyphs;

    public static GlyphMetrics cast(Object value) {
        return (GlyphMetrics)value;
    }

    /** Stream order: line height, spacing, upward, the code list, then the glyph table. */
    public final void load(Reader reader) {
        this.lineHeight = reader.readShort();
        this.spacing = reader.readShort();
        this.upward = reader.readBoolean();
        this.codes = (short[])reader.readValue((byte)89, false, false);
        this.glyphs = (FrameTable)reader.readValue((byte)37, false, false);
    }

    /** -1 for a character the font lacks. */
    public final int indexOf(short ch) {
        int low = 0;
        int high = codes.length - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            if (codes[mid] < ch)
                low = mid + 1;
            else if (codes[mid] > ch)
                high = mid - 1;
            else
                return mid;
        }
        return -1;
    }

    /** Advance of ch, plus the spacing after it when spaced; 0 for a missing character. */
    public final int widthOf(short ch, boolean spaced) {
        int i = indexOf(ch);
        if (i < 0)
            return 0;
        return glyphs.getBoundsX(i) + (spaced ? spacing : 0);
    }

    /** Width of chars start..end-1 with the spacing between them. */
    public final int measure(ShortString text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++)
            width += widthOf(text.charAt(i), i < end - 1);
        return width;
    }

    /**
     * Draws chars start..end-1 from x, y, the top left of the line's box; an upward line starts
     * at the bottom of its box, measure(...) below y.
     */
    public final void draw(Renderer renderer, ShortString text, int start, int end, int x, int y) {
        if (upward)
            y += measure(text, start, end);
        for (int i = start; i < end; i++) {
            short ch = text.charAt(i);
            int glyph = indexOf(ch);
            if (upward)
                y -= widthOf(ch, false);
            if (glyph >= 0)
                glyphs.drawFrame(glyph, renderer, (short)x, (short)y);
            if (upward)
                y -= spacing;
            else
                x += widthOf(ch, true);
        }
    }
}
