/**
 * A plain rectangle filled with one colour.
 */
public final class BackdropView extends Sprite {
    public short[] color = ShortTriple.create();

    /**
     * setColor does not invalidate by itself, so a caller calls refresh afterwards for the new
     * colour to show.
     */
    public final void setColor(short[] rgb) {
        ShortTriple.copy(rgb, this.color);
    }

    public final void refresh() {
        this.invalidate();
    }

    public final void paint(Renderer renderer) {
        // Packs the triple as 0xRRGGBB with x in the top byte, so (255, 128, 0) gives 0xFF8000.
        renderer.fillRect(this.x, this.y, this.width, this.height, ShortTriple.getX(this.color) << 16 | ShortTriple.getY(this.color) << 8 | ShortTriple.getZ(this.color));
    }
}
