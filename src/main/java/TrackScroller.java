/**
 * Keeps three lookup panels scrolled in step with the item selected in a cursor list. Each update
 * compares the selected item's y with the last position it saw. It adds the difference to
 * accumulatedScroll, snapping it to whole item steps for large jumps or short lists. While focus
 * lies under the screen root, or the session state matches 2, it then scrolls rightPanel,
 * leftPanel and topPanel by part of the remaining amount. onKeyAction sets the direction used for
 * snapping, and pointer actions go to the selected item.
 */
public final class TrackScroller extends Decoder
{
    public boolean enabled;
    public Glyph[] frames = null;
    public int lastTick;
    public int lastIndex;
    public int lastPosition;
    public boolean dirty;
    public int pendingOffset;
    public Glyph[] segments = null;
    public Glyph trackBody;
    public short scrollStep;
    public short lastScrollPos;
    public LookupResult leftPanel;
    public int maxScroll;
    public int scrollDirection;
    public Link camera;
    public LookupResult rightPanel;
    public Component cursor;
    public Node[] lanes;
    public Sprite[] markers = null;
    public LookupResult topPanel;
    public short accumulatedScroll;

    public TrackScroller() {
        this(true);
    }

    public TrackScroller(boolean enabled) {
        lanes = null;
        maxScroll = -1;
        lastPosition = -1;
        lastIndex = -1;
        scrollDirection = 0;
        lastScrollPos = 0;
        accumulatedScroll = 0;
        this.enabled = enabled;
        this.wantsUpdates = true;
    }

    public final void update(int time, int frameDelta)
    {
        super.update(time, frameDelta);
        // While the session state matches 2, the whole node is invalidated every frame.
        if (GameHelper.matchState((byte) 2, ((Config) GameHelper.app.screen).session.state)) {
            ScreenLayout.invalidate((Pane) this);
        }

        boolean needsScroll = false;
        // cursor must be set and its selectedIndex must name an existing item before the first
        // update.
        int visibleCount = cursor.visibleCount;
        Pane container = GameHelper.itemAt(cursor.selectedIndex, this.cursor);

        if (container.y != this.lastScrollPos) {
            short step = container.height;
            int origAmount = container.y - this.lastScrollPos;
            int amount = origAmount;
            if (origAmount < 0) {
                amount = -origAmount;
            }
            // Snap large jumps (or short lists) to whole item steps in the key direction.
            if ((amount > step) || (visibleCount < 3)) {
                // Integer division truncates toward zero. With step 20 and a move of +60,
                // direction 1 keeps 60, while direction -1 with four visible items gives 20 × (3 −
                // 4) = −20. With a move of −60 and direction 1 the result is 20 × (4 − 3) = 20.
                // Direction 0 leaves the raw difference.
                int div = origAmount / step;
                if (origAmount > 0) {
                    if (this.scrollDirection == 1) {
                        origAmount = step * div;
                    }
                    else if (this.scrollDirection == -1) {
                        origAmount = step * (div - visibleCount);
                    }
                }
                else if (this.scrollDirection == 1) {
                    origAmount = step * (visibleCount + div);
                }
                else if (this.scrollDirection == -1) {
                    origAmount = step * div;
                }
            }

            this.accumulatedScroll += origAmount;
            this.lastScrollPos = container.y;
            needsScroll = true;
        }

        // lastTick is reset whenever a new offset arrives or dirty is set, so the easing below
        // measures time from the latest change.
        if (needsScroll || this.dirty) {
            this.lastTick = time;
            if (this.dirty) {
                this.dirty = false;
            }
        }

        boolean focusInside = false;
        if (ScreenLayout.lookup(((Config) GameHelper.app.screen).session.input.focusId).focused != null) {
            FocusItem focused = ScreenLayout.lookup(((Config) GameHelper.app.screen).session.input.focusId).focused;
            focusInside = ScreenLayout.contains(GameHelper.app.screen.root, (Pane) focused);
        }

        if (this.accumulatedScroll != 0 && (focusInside || GameHelper.matchState((byte) 2, ((Config) GameHelper.app.screen).session.state))) {
            // The panels move opposite to the accumulated offset. With accumulatedScroll 100 and
            // 150 ms since lastTick, the step is −100 × 150 / 750 = −20, which leaves 80. Offsets
            // of 10000 or more skip the scaling and move all at once.
            int finalScroll = -this.accumulatedScroll;
            int dt = time - this.lastTick;
            short magnitude = this.accumulatedScroll;
            if (magnitude < 0) {
                magnitude = (short) -magnitude;
            }
            // Large offsets ease in proportionally to elapsed time, small ones move one step at a time.
            if (magnitude > 2) {
                if (finalScroll > -10000 && finalScroll < 10000) {
                    finalScroll = dt * finalScroll / 750;
                }
            }
            else {
                // For a magnitude of 1 or 2 the step becomes −1 or +1, the sign alone.
                // accumulatedScroll is non-zero here, so the division never divides by zero.
                int abs = finalScroll;
                if (finalScroll < 0) {
                    abs = -finalScroll;
                }
                finalScroll /= abs;
            }

            // The same step goes to all three panels, so they stay aligned with each other.
            ScreenLayout.scrollBy((short) 0, (short) finalScroll, this.rightPanel);
            ScreenLayout.scrollBy((short) 0, (short) finalScroll, this.leftPanel);
            ScreenLayout.scrollBy((short) 0, (short) finalScroll, this.topPanel);
            this.accumulatedScroll += finalScroll;
            return;
        }

        // When there is nothing to scroll, the position is resynchronised and the direction
        // cleared, so an old key direction does not affect a later jump.
        this.lastScrollPos = GameHelper.itemAt(this.cursor.selectedIndex, this.cursor).y;
        this.scrollDirection = 0;
    }

    public final boolean onKeyAction(Pane pane, int i, int mode) {

        // Mode 1 of either key sets direction −1 and mode 2 sets +1. Other modes leave it
        // unchanged, and the key is always passed on to Decoder.
        if (i == -120 || i == -119) {
            if (mode == 1) {
                this.scrollDirection = -1;
            }
            else if (mode == 2) {
                this.scrollDirection = 1;
            }
        }

        return super.onKeyAction(pane, i, mode);
    }

    public final boolean onPointerAction(Pane canvas, int i, int mode) {
        // A pointer action goes to the selected item, which is passed both as the target and as
        // the pane argument.
        DecoderHost host = GameHelper.itemAt(this.cursor.selectedIndex, this.cursor);

        return host.onPointerAction(host, i, mode);
    }
}
