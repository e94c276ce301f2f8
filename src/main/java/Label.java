/**
 * A text leaf. The text is broken into lines at '\n' and, when wrap is set, at spaces so each
 * line fits the width. Lines are drawn from the top, aligned left (0), centred (1) or right (2).
 */
public class Label extends Sprite {
    public ShortString text;
    public GlyphMetrics font;
    public byte alignment;
    public boolean wrap;
    public short baseX;
    /** Line i holds chars (lines[i] & 0xffff) up to (lines[i] >>> 16). */
    public int[] lines = new int[4];
    public short[] lineWidths = new short[4];
    public int lineCount;

    public static Label cast(Object value) {
        return (Label)value;
    }

    public final void setText(ShortString text) {
        this.text = text;
        relayout();
        invalidate();
    }

    public final void setFont(GlyphMetrics font) {
        this.font = font;
        relayout();
        invalidate();
    }

    public final void setAlignment(byte alignment) {
        this.alignment = alignment;
        invalidate();
    }

    public final short getLineHeight() {
        return font.lineHeight;
    }

    /** Width of the widest line. */
    public final short getTextWidth() {
        short max = 0;
        for (int i = 0; i < lineCount; i++) {
            if (lineWidths[i] > max)
                max = lineWidths[i];
        }
        return max;
    }

    public final short getTextWidth(int line) {
        return lineWidths[line];
    }

    /** Extent of the text on the screen; an upward font swaps the two. */
    public final short getWidth() {
        return font.upward ? (short)(lineCount * font.lineHeight) : getTextWidth();
    }

    public final short getHeight() {
        return font.upward ? getTextWidth() : (short)(lineCount * font.lineHeight);
    }

    /**
     * A line that would pass the width breaks after its last space, or before the char that does
     * not fit when it has none; the space at a break is dropped.
     */
    public final void relayout() {
        lineCount = 0;
        if (text == null || font == null)
            return;
        int n = text.length();
        int start = 0;
        do {
            int end = start;
            int space = -1;
            int w = 0;
            while (end < n && text.charAt(end) != '\n') {
                short ch = text.charAt(end);
                if (wrap && end > start && w + font.widthOf(ch, false) > (font.upward ? height : width))
                    break;
                if (ch == ' ')
                    space = end;
                w += font.widthOf(ch, true);
                end++;
            }
            int next = end;
            if (end < n && text.charAt(end) == '\n') {
                next = end + 1;
            } else if (end < n && space > start) {
                end = space;
                next = space + 1;
            }
            addLine(start, end);
            start = next;
        } while (start < n);
    }

    private void addLine(int start, int end) {
        if (lineCount == lines.length) {
            int[] moreLines = new int[lineCount * 2];
            short[] moreWidths = new short[lineCount * 2];
            System.arraycopy(lines, 0, moreLines, 0, lineCount);
            System.arraycopy(lineWidths, 0, moreWidths, 0, lineCount);
            lines = moreLines;
            lineWidths = moreWidths;
        }
        lines[lineCount] = start | (end << 16);
        lineWidths[lineCount] = (short)font.measure(text, start, end);
        lineCount++;
    }

    /** Lines of an upward font are columns, aligned along the height. */
    public void paint(Renderer renderer) {
        for (int i = 0; i < lineCount; i++) {
            int room = (font.upward ? height : width) - lineWidths[i];
            int offset = 0;
            if (alignment == 1)
                offset = room / 2;
            else if (alignment == 2)
                offset = room;
            if (font.upward)
                font.draw(renderer, text, lines[i] & 0xffff, lines[i] >>> 16, x + i * font.lineHeight, y + offset);
            else
                font.draw(renderer, text, lines[i] & 0xffff, lines[i] >>> 16, x + offset, y + i * font.lineHeight);
        }
    }

    /** Stream order: Sprite state, font, text, alignment, wrap. */
    public void readState(Reader stream) {
        super.readState(stream);
        font = (GlyphMetrics)stream.readValue((byte)36, false, false);
        text = (ShortString)stream.readValue((byte)35, false, false);
        alignment = stream.readByte();
        wrap = stream.readBoolean();
        baseX = x;
        relayout();
    }
}
