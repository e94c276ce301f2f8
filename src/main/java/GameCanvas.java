/*
 * A full-screen canvas that turns platform callbacks (show, hide, resize, key press and release)
 * into numbered commands for the static game object. It paints by merging the renderer's dirty
 * rectangles and then calling GameCore.paint once for each merged rectangle under a clip. pressKey
 * and releaseKey map raw key codes to key ids for the code entry and the app, and runFrame gives
 * GameCore the time since the previous frame. The static dirty flag and the renderer's dirty list
 * are shared with the code that marks areas for repainting. paint runs while holding
 * tetrisrevolution.stateLock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public static tetrisrevolution game;
    public static boolean dirty;
    public Renderer renderer;
    public boolean initialized;
    public short viewY;
    public int lastFrameTime;
    public short viewX;
    public short viewWidth;
    public short viewHeight;

    public GameCanvas() {
        // Full-screen mode is requested before refresh, so the first renderer is built from the
        // canvas size read after that request.
        this.setFullScreenMode(true);
        this.refresh();
    }

    /**
     * A new renderer for the canvas's current size; paint reads its viewport again.
     */
    public final void refresh() {
        this.renderer = new Renderer(this.getWidth(), this.getHeight());
        this.initialized = false;
    }

    public final int canvasWidth() {
        return this.getWidth();
    }

    public final int canvasHeight() {
        return this.getHeight();
    }

    /**
     * The game is paused directly here rather than through a posted command, and resumeWhenShown
     * is set for the game to read later.
     */
    public final void hideNotify() {
        game.pauseGame();
        game.resumeWhenShown = true;
    }

    public final void showNotify() {
        game.postCommand((short) 7);
    }

    public final void sizeChanged(int width, int height) {
        game.postCommand((short) 12, (short) width, (short) height);
    }

    public final void keyPressed(int keyCode) {
        game.postCommand((short) 1, keyCode);
    }

    public final void keyReleased(int keyCode) {
        game.postCommand((short) 2, keyCode);
    }

    public final void pressKey(int keyCode) {
        int key = KeyMapper.getInstance().toKeyId(keyCode);
        GameApp app = GameApp.getApp();
        // While a code is typed (after holding 0 for 3 s) the game's code entry takes the keys.
        if (!app.getCodeEntry().handleKey(key, false)) {
            app.handleKey(key, false);
        }
    }

    /**
     * Unlike pressKey, a release goes to both the code entry and the app whatever the code entry
     * returns, so the app always gets the matching release.
     */
    public final void releaseKey(int keyCode) {
        int key = KeyMapper.getInstance().toKeyId(keyCode);
        GameApp app = GameApp.getApp();
        app.getCodeEntry().handleKey(key, true);
        app.handleKey(key, true);
    }

    /**
     * One frame at the game clock's time: held keys repeat and every registered subscriber ticks.
     * lastFrameTime keeps the previous frame's time.
     */
    public final void runFrame(int time) {
        // The first call measures from 0, so delta equals time; after calls at 1000 and 1033 the
        // delta is 33.
        int delta = time - this.lastFrameTime;
        this.lastFrameTime = time;
        GameCore.getInstance().updateKeys(time, delta);
    }

    /**
     * Value 0 stops drawing frames and any other value starts it again; the forced form also
     * redraws the whole screen.
     */
    public static void setPainting(int value) {
        GameCore.getInstance().paintEnabled = value != 0;
    }

    /**
     * Besides switching drawing, this marks the canvas dirty and invalidates the whole GameCore
     * tree, so its full box is queued for repaint.
     */
    public static void setPaintingForced(int value) {
        setPainting(value);
        dirty = true;
        GameCore.getInstance().invalidate();
    }

    public final void paint(Graphics graphics)
    {
        // The lock keeps painting from running at the same time as other code that holds
        // tetrisrevolution.stateLock.
        synchronized (tetrisrevolution.stateLock) {
            // The viewport is copied once per renderer. Elements 2 and 3 go to viewHeight and
            // viewWidth and are passed back to setViewport in the same order, so setViewport gets
            // the array's order unchanged.
            if (!initialized) {
                short[] viewport = this.renderer.viewport;
                viewX = viewport[0];
                viewY = viewport[1];
                viewHeight = viewport[2];
                viewWidth = viewport[3];
                initialized = true;
            }

            renderer.setViewport(viewX, viewY, viewHeight, viewWidth);

            renderer.graphics = graphics;
            Renderer buffer = this.renderer;
            // With partialRedraw false the queued list is dropped and replaced by one rectangle of
            // the renderer's full size. The end of this method sets it to true, so later paints
            // redraw only the marked areas.
            if (!buffer.partialRedraw) {
                buffer.dirtyCount = 0;
                buffer.addDirtyRect((short) 0, (short) 0, (short) buffer.size[0], (short) buffer.size[1]);
            }
            int[] areas = buffer.areas;

            // Merge dirty rectangles whose bounding box wastes no more than the allowed area.
            for (int scanIndex = 0; scanIndex < buffer.dirtyCount - 1; scanIndex++) {
                short left0 = buffer.lefts[scanIndex];
                short top0 = buffer.tops[scanIndex];
                short width0 = buffer.widths[scanIndex];
                short height0 = buffer.heights[scanIndex];

                for (int candidateIndex = scanIndex + 1; candidateIndex < buffer.dirtyCount; candidateIndex++) {
                    short left1 = buffer.lefts[candidateIndex];
                    short top1 = buffer.tops[candidateIndex];
                    short width1 = buffer.widths[candidateIndex];
                    short height1 = buffer.heights[candidateIndex];
                    short unionLeft = left1;
                    if (left0 < left1) {
                        unionLeft = left0;
                    }
                    short unionTop = top1;
                    if (top0 < top1) {
                        unionTop = top0;
                    }
                    short right0 = (short) (left0 + width0);
                    short unionRight = (short) (left1 + width1);
                    if (right0 > unionRight) {
                        unionRight = right0;
                    }
                    short unionW = (short) (unionRight - unionLeft);
                    short bottom0 = (short) (top0 + height0);
                    short unionBottom = (short) (top1 + height1);
                    if (bottom0 > unionBottom) {
                        unionBottom = bottom0;
                    }
                    short unionH = (short) (unionBottom - unionTop);
                    int unionArea = unionW * unionH;

                    // Two rectangles merge when their bounding box adds no more than
                    // mergeTolerance to their two stored areas. 10x10 boxes at (0,0) and (10,0)
                    // give a 20x10 union of 200, so nothing is wasted. At (0,0) and (30,0) the
                    // union is 40x10, or 400, so the tolerance must allow 200 extra.
                    if (unionArea - (buffer.areas[scanIndex] + buffer.areas[candidateIndex]) <= buffer.mergeTolerance) {
                        buffer.lefts[scanIndex] = unionLeft;
                        buffer.tops[scanIndex] = unionTop;
                        buffer.widths[scanIndex] = unionW;
                        buffer.heights[scanIndex] = unionH;
                        areas[scanIndex] = unionArea;

                        // Moving the later entries down one closes the gap left by the absorbed
                        // rectangle and keeps the list in order.
                        for (int n = candidateIndex + 1; n < buffer.dirtyCount; ++n) {
                            buffer.lefts[n - 1] = buffer.lefts[n];
                            buffer.tops[n - 1] = buffer.tops[n];
                            buffer.widths[n - 1] = buffer.widths[n];
                            buffer.heights[n - 1] = buffer.heights[n];
                            areas[n - 1] = areas[n];
                        }

                        // The scan rectangle has grown, so the remaining candidates are tested
                        // against the union rather than the first box.
                        left0 = buffer.lefts[scanIndex];
                        top0 = buffer.tops[scanIndex];
                        width0 = buffer.widths[scanIndex];
                        height0 = buffer.heights[scanIndex];

                        buffer.dirtyCount--;
                        // The next rectangle moved into candidateIndex, so check that index again.
                        candidateIndex--;
                    }
                }
            }

            /* Paint each dirty rectangle clipped to the current clip, then restore the clip */

            buffer.clipIndex = 0;

            // These hold the clip in force before the loop. Each rectangle is intersected with the
            // current clip fields, and afterwards setClip is called with these saved values.
            short nextX = buffer.clipX;
            short nextY = buffer.clipY;
            short nextW = buffer.clipWidth;
            short nextH = buffer.clipHeight;

            while (true) {
                int fillIndex;
                if (buffer.clipIndex >= buffer.dirtyCount) {
                    fillIndex = 0;
                }
                else {
                    int scanIndex = buffer.clipIndex;
                    short scanX0 = buffer.lefts[scanIndex];
                    short scanY0 = buffer.tops[scanIndex];
                    int scanRight = scanX0 + buffer.widths[scanIndex];
                    int clipRight = buffer.clipX + buffer.clipWidth;
                    int scanBottom = scanY0 + buffer.heights[scanIndex];
                    int clipBottom = buffer.clipY + buffer.clipHeight;
                    // This intersects the dirty rectangle with the clip. A clip of 0,0,240,320 and
                    // a 50x30 rectangle at 10,20 give 10,20,50,30. A rectangle outside the clip
                    // ends with zero or negative width or height.
                    if (scanX0 > buffer.clipX) {
                        buffer.clipX = scanX0;
                    }
                    if (scanY0 > buffer.clipY) {
                        buffer.clipY = scanY0;
                    }
                    if (scanRight < clipRight) {
                        clipRight = scanRight;
                    }
                    if (scanBottom < clipBottom) {
                        clipBottom = scanBottom;
                    }
                    buffer.clipWidth = (short) (clipRight - buffer.clipX);
                    buffer.clipHeight = (short) (clipBottom - buffer.clipY);
                    buffer.clipIndex++;
                    fillIndex = 1;
                }

                if (fillIndex == 0) {
                    // All rectangles are done: the list is emptied and partialRedraw is set, so
                    // later paints draw only newly marked areas.
                    buffer.clipIndex = -1;
                    buffer.dirtyCount = 0;
                    buffer.partialRedraw = true;
                    break;
                }

                // An empty intersection skips GameCore.paint and only calls setClip with the saved
                // values.
                if (buffer.clipWidth > 0 && buffer.clipHeight > 0) {
                    buffer.setClip(buffer.clipX, buffer.clipY, buffer.clipWidth, buffer.clipHeight);
                    GameCore.getInstance().paint(buffer);
                    buffer.setClip(nextX, nextY, nextW, nextH);
                    continue;
                }

                buffer.setClip(nextX, nextY, nextW, nextH);
            }
        }

        dirty = false;
        // After a resume the whole tree is invalidated again and dirty stays true, so another full
        // repaint follows. Clearing resumed makes this happen once per resume.
        if (game.resumed) {
            dirty = true;
            GameCore.getInstance().invalidate();
            game.resumed = false;
        }
    }
}
