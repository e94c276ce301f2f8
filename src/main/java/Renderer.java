import javax.microedition.lcdui.Graphics;

/**
 * Draws the node tree into the canvas's Graphics. Nodes draw in local coordinates: translate moves
 * the origin and the clip getters answer in local coordinates too. It also keeps the list of dirty
 * rectangles that GameCanvas merges and repaints.
 */
public final class Renderer {
    public Graphics graphics;
    // x, y, height, width of the screen area, in the order GameCanvas reads it.
    public short[] viewport;
    public short[] size;
    public boolean partialRedraw;
    public int dirtyCount;
    public short[] lefts;
    public short[] tops;
    public short[] widths;
    public short[] heights;
    public int[] areas;
    public int mergeTolerance;
    public int clipIndex;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
    public short originX;
    public short originY;

    public Renderer(int width, int height) {
        this.viewport = RectUtil.makeRect((short)0, (short)0, (short)height, (short)width);
        this.size = ShortPairs.makePair((short)width, (short)height);
        this.lefts = new short[16];
        this.tops = new short[16];
        this.widths = new short[16];
        this.heights = new short[16];
        this.areas = new int[16];
        // Two rectangles are merged when their union covers at most this much more area.
        this.mergeTolerance = width * 8;
        this.clipIndex = -1;
    }

    /**
     * A full list turns the next paint into a full redraw.
     */
    public final void addDirtyRect(short x, short y, short w, short h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (this.dirtyCount == this.lefts.length) {
            this.partialRedraw = false;
            return;
        }
        int i = this.dirtyCount++;
        this.lefts[i] = x;
        this.tops[i] = y;
        this.widths[i] = w;
        this.heights[i] = h;
        this.areas[i] = w * h;
    }

    /**
     * Starts a paint: the origin is reset and the clip is the whole screen area.
     */
    public final void setViewport(short x, short y, short h, short w) {
        this.originX = 0;
        this.originY = 0;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = w;
        this.clipHeight = h;
        this.size[0] = w;
        this.size[1] = h;
    }

    public final void translate(short dx, short dy) {
        this.originX += dx;
        this.originY += dy;
    }

    public final short clipX() {
        return (short)(this.clipX - this.originX);
    }

    public final short clipY() {
        return (short)(this.clipY - this.originY);
    }

    public final short clipW() {
        return this.clipWidth;
    }

    public final short clipH() {
        return this.clipHeight;
    }

    public final void setClip(short x, short y, short w, short h) {
        this.clipX = (short)(x + this.originX);
        this.clipY = (short)(y + this.originY);
        this.clipWidth = w;
        this.clipHeight = h;
        this.graphics.setClip(this.clipX, this.clipY, w, h);
    }

    public final void fillRect(short x, short y, short w, short h, int rgb) {
        this.graphics.setColor(rgb);
        this.graphics.fillRect(x + this.originX, y + this.originY, w, h);
    }

    /**
     * Draws the source rectangle sx, sy, w, h of the bitmap with its top left corner at x, y.
     */
    public final void drawRegion(Bitmap bitmap, short x, short y, short sx, short sy, short w, short h) {
        if (bitmap == null || bitmap.image == null || w <= 0 || h <= 0) {
            return;
        }
        this.graphics.drawRegion(bitmap.image, sx, sy, w, h, 0, x + this.originX, y + this.originY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Repeats the source rectangle over the area x, y, areaW, areaH with a step of stepX by stepY,
     * each copy drawn offDx, offDy into its cell. An area size of 0 stands for one step.
     */
    public final void drawRegionTransformed(Bitmap bitmap, short stepX, short stepY, short offDx, short offDy, short sx, short sy, short w, short h, short x, short y, short areaW, short areaH) {
        if (stepX <= 0) {
            stepX = w;
        }
        if (stepY <= 0) {
            stepY = h;
        }
        if (areaW <= 0) {
            areaW = stepX;
        }
        if (areaH <= 0) {
            areaH = stepY;
        }
        if (stepX <= 0 || stepY <= 0) {
            return;
        }
        short oldX = this.clipX();
        short oldY = this.clipY();
        short oldW = this.clipWidth;
        short oldH = this.clipHeight;
        int left = Math.max(oldX, x);
        int top = Math.max(oldY, y);
        int right = Math.min(oldX + oldW, x + areaW);
        int bottom = Math.min(oldY + oldH, y + areaH);
        if (right <= left || bottom <= top) {
            return;
        }
        this.setClip((short)left, (short)top, (short)(right - left), (short)(bottom - top));
        for (int cy = y; cy < y + areaH; cy += stepY) {
            for (int cx = x; cx < x + areaW; cx += stepX) {
                this.drawRegion(bitmap, (short)(cx + offDx), (short)(cy + offDy), sx, sy, w, h);
            }
        }
        this.setClip(oldX, oldY, oldW, oldH);
    }
}
