/**
 * A sprite sheet in which each frame is eight consecutive shorts in frames, found at frame times
 * eight, paired with the Bitmap the frames are cut from. load reads the table before the image, so
 * the reader must supply them in that order. The accessors return single fields. drawFrame draws a
 * region directly or, when either flip is requested, through the renderer's transformed call.
 */
public final class FrameTable {
    public Bitmap image;
    public short[] frames;

    public static FrameTable cast(Object value) {
        return (FrameTable)value;
    }

    public final short getBoundsX(int frame) {
        return this.frames[(frame << 3) + 6];
    }

    public final short getBoundsY(int frame) {
        return this.frames[(frame << 3) + 7];
    }

    public final short getWidth(int frame) {
        return this.frames[(frame << 3) + 2];
    }

    public final void load(Reader reader) {
        this.frames = ShortTriple.cast(reader.readValue((byte)52, false, false));
        this.image = Bitmap.load(reader.readValue((byte)21, true, false));
    }

    public final int getFrameCount() {
        // Eight shorts per frame, so a 40-entry table holds 5 frames, and a partial trailing frame
        // is not counted.
        return this.frames.length >> 3;
    }

    // Each frame takes eight shorts: source x, y, width, height, draw offset x, y, and two more coordinates.
    public final void drawFrame(int frame, Renderer renderer, short x, short y, short areaWidth, short areaHeight, boolean flipX, boolean flipY) {
        frame <<= 3;
        short drawX = (short)(x + this.frames[frame + 4]);
        short drawY = (short)(y + this.frames[frame + 5]);
        if (!flipX && !flipY) {
            renderer.drawRegion(this.image, drawX, drawY, this.frames[frame + 0], this.frames[frame + 1], this.frames[frame + 2], this.frames[frame + 3]);
        } else {
            // The transformed path also passes the last two fields, and it gives the draw offset
            // relative to x and y rather than the absolute position.
            renderer.drawRegionTransformed(this.image, this.frames[frame + 6], this.frames[frame + 7], (short)(drawX - x), (short)(drawY - y), this.frames[frame + 0], this.frames[frame + 1], this.frames[frame + 2], this.frames[frame + 3], x, y, areaWidth, areaHeight);
        }

    }

    public final void drawFrame(int frame, Renderer renderer, short x, short y) {
        this.drawFrame(frame, renderer, x, y, (short)0, (short)0, false, false);
    }

    public final short getHeight(int frame) {
        return this.frames[(frame << 3) + 3];
    }
}
