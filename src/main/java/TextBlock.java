/**
 * One line of text in the pages' plain font (font 0), its box the size of the text.
 */
public final class TextBlock extends Sprite {
    public ShortString text;
    public GlyphMetrics font = EntityLookup.lookupTimer(2064447, 0);

    public final void setText(ShortString text) {
        this.text = text;
        int w = text == null ? 0 : this.font.measure(text, 0, text.length());
        this.setSize((short)w, this.font.lineHeight);
    }

    public final void paint(Renderer renderer) {
        if (this.text != null) {
            this.font.draw(renderer, this.text, 0, this.text.length(), this.x, this.y);
        }
    }
}
