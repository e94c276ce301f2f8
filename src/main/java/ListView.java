/**
 * Keeps a row or column of Sprite items inside a layout widget and scrolls that widget along the
 * axis chosen by vertical. Items live in items, with count used slots out of capacity. readState
 * restores them and, at runtime, aligns the view through scrollToSelection. Direction events in
 * handleEvent become -1 or 1. For -119 they reach moveSelection, which moves the layout to the
 * next selectable item past the visible edge. The optional prev and next arrows are switched on by
 * refreshArrowFlags and marked available by refreshArrows. Both measure the first and last visible
 * items against the layout.
 */
public class ListView extends Widget {
    public boolean vertical = true;
    public ToggleNode prevButton, nextButton;
    public Sprite[] items;
    public Widget layout;
    /**
     * count is the number of filled slots in items, and capacity is the array's length. count
     * never exceeds capacity after resize.
     */
    public int count, capacity;
    public boolean centered;

    public static ListView cast(Object o) {
        return (ListView) o;
    }

    public final Sprite[] newItemArray() {
        return new Sprite[capacity];
    }

    public void scrollBy(int direction) {
        moveSelection(direction, true);
    }

    /**
     * Receives direction-type events whose param maps to no direction; by default it handles none.
     */
    public boolean handleKey(int event, int key) {
        return false;
    }

    /**
     * Only the first min(capacity, count) items are copied and the rest are dropped; with capacity
     * 4 and count 6, slots 0 to 3 are kept and the count becomes 4.
     */
    public final void resize(int capacity) {
        // capacity is stored before newItemArray runs, since that method sizes the array from the
        // field.
        this.capacity = capacity;
        Sprite[] dst = newItemArray();
        int n = this.capacity < count ? this.capacity : count;
        for (int i = 0; i < n; i++) {
            dst[i] = items[i];
        }
        count = n;
        items = dst;
    }

    /**
     * Both arrows become active unless both edge items measure as zero in both coordinates. With
     * no items, they are made inactive.
     */
    public final void refreshArrowFlags() {
        if (prevButton != null) {
            boolean active = false;
            if (count > 0) {
                short[] tmp = ShortPairs.newPair();
                layout.measureRelative(tmp, firstVisible(), false);
                boolean first = ShortPairs.getFirst(tmp) == 0;
                boolean second = ShortPairs.getSecond(tmp) == 0;
                layout.measureRelative(tmp, lastVisible(), true);
                boolean third = ShortPairs.getFirst(tmp) == 0;
                boolean fourth = ShortPairs.getSecond(tmp) == 0;
                active = !(first && second && third && fourth);
            }
            prevButton.setActive(active);
            nextButton.setActive(active);
        }
    }

    public final void setItem(int i, Sprite item) {
        items[i] = item;
    }

    public final Sprite getItem(int i) {
        return items[i];
    }

    /**
     * Returns the first selectable item whose parent lies inside the layout, falling back to
     * items[0]. Callers in this class that read it for arrows or alignment check count > 0 first.
     */
    public final Sprite firstVisible() {
        Sprite[] list = items;
        for (int i = 0; i < count; i++) {
            Sprite item = list[i];
            if (item.selectable && layout.contains(item.parent)) {
                return item;
            }
        }
        return list[0];
    }

    /**
     * Mirrors firstVisible from the end; the fallback reads items[count - 1].
     */
    public final Sprite lastVisible() {
        Sprite item;
        Sprite[] list = items;
        for (int i = count - 1; i >= 0; i--) {
            item = list[i];
            if (item.selectable && layout.contains(item.parent)) {
                return item;
            }
        }
        return items[count - 1];
    }

    public final void setButtonsVisible(int type) {
        if (prevButton != null) {
            boolean visible = type != 0;
            prevButton.setVisible(visible);
            nextButton.setVisible(visible);
        }
    }

    public final void updateButtons() {
        refreshArrowFlags();
        refreshArrows();
    }

    /**
     * Distance from the first visible item's top to the last visible item's bottom. For example,
     * first y 10 and last y 50 with height 20 give 60. The result is cut to a short.
     */
    public final short getVerticalSpan() {
        Sprite last = lastVisible();
        return (short) (last.y + last.height - firstVisible().y);
    }

    public final short getHorizontalSpan() {
        Sprite last = lastVisible();
        return (short) (last.x + last.width - firstVisible().x);
    }

    public final short getViewOffset() {
        if (vertical) {
            return layout.originY;
        }
        return layout.originX;
    }

    public final short getContentSize() {
        if (vertical) {
            return getVerticalSpan();
        }
        return getHorizontalSpan();
    }

    /**
     * Returns zero when the layout is at least as long as the content. Otherwise it passes the
     * overflow, 16 and the negated offset of the first visible item to IntMath.scaleDivide.
     */
    public final int getScrollAmount() {
        Sprite item = firstVisible();
        short[] tmp = ShortPairs.newPair();
        layout.measureRelative(tmp, item, false);
        if (vertical) {
            short size = getVerticalSpan();
            if (layout.height >= size) {
                return IntMath.zero();
            }
            int offset = IntMath.wrap(-ShortPairs.getSecond(tmp));
            return IntMath.scaleDivide(IntMath.wrap(size - layout.height), 16, offset);
        }
        short size2 = getHorizontalSpan();
        if (layout.width >= size2) {
            return IntMath.zero();
        }
        int offset = IntMath.wrap(-ShortPairs.getFirst(tmp));
        return IntMath.scaleDivide(IntMath.wrap(size2 - layout.width), 16, offset);
    }

    public final void scrollToSelection() {
        if (count > 0) {
            Sprite first = firstVisible();
            Sprite last = lastVisible();
            Widget layout2 = layout;
            // The content overflows when its span along the scroll axis exceeds the layout's size
            // on that axis.
            boolean overflow = vertical ? getVerticalSpan() > layout2.height : getHorizontalSpan() > layout2.width;
            short x = layout2.originX;
            short y = layout2.originY;
            // Short content is centred when requested, otherwise the first item is aligned to the start
            if (centered && !overflow) {
                if (vertical) {
                    // For example, layout height 100, first.y 0 and last bottom 60 give -(100 + 0
                    // - 60) / 2 = -20, which leaves 20 free on each side.
                    y = (short) (-(layout2.height + first.y - last.bottom()) / 2);
                } else {
                    x = (short) (-(layout2.width + first.x - last.right()) / 2);
                }
            } else if (vertical) {
                y = first.y;
            } else {
                x = first.x;
            }
            layout2.setPosition(x, y);
        }
        // The arrows are refreshed even when the list is empty.
        updateButtons();
    }

    public void refreshArrows() {
        if (prevButton != null && count > 0) {
            short[] args = ShortPairs.newPair();
            layout.measureRelative(args, firstVisible(), false);
            // next is available when the first visible item measures below zero, and prev when the
            // last one measures above zero.
            nextButton.setAvailable(ShortPairs.getSecond(args) < 0);
            layout.measureRelative(args, lastVisible(), true);
            prevButton.setAvailable(ShortPairs.getSecond(args) > 0);
        }
    }

    /**
     * For direction 1, scans forward for the first selectable item whose measured coordinate on
     * the scroll axis is positive. For any other direction, scans backward for a negative one.
     * Nothing moves if no item qualifies.
     */
    public void moveSelection(int direction, boolean scrollView) {
        int k = -1;
        short[] tmp = ShortPairs.newPair();
        Sprite[] list = items;
        int i;
        if (direction == 1) {
            i = 0;
            while (i < count) {
                layout.measureRelative(tmp, list[i], true);
                if ((vertical && ShortPairs.getSecond(tmp) > 0 || !vertical && ShortPairs.getFirst(tmp) > 0) && list[i].selectable) {
                    k = i;
                    break;
                }
                i++;
            }
        } else {
            i = count - 1;
            while (i >= 0) {
                layout.measureRelative(tmp, list[i], false);
                if ((vertical && ShortPairs.getSecond(tmp) < 0 || !vertical && ShortPairs.getFirst(tmp) < 0) && list[i].selectable) {
                    k = i;
                    break;
                }
                i--;
            }
        }
        if (k >= 0) {
            // Labels scroll by their own step, other items are brought into view
            if (list[k] instanceof Label) {
                // The step is direction times the label's line height and is applied to the y
                // offset only.
                short offset = (short) (direction * ((Label) list[k]).getLineHeight());
                layout.translate((short) 0, offset);
            } else {
                layout.alignTo(list[k], direction == 1);
            }
            refreshArrows();
            // After any move, event -111 with 0 is posted to this view.
            post(this, -111, 0);
        }
    }

    public boolean handleEvent(Sprite caller, int event, int param) {
        // -114 realigns the view and is consumed. -128 sets arrow visibility from param but is
        // still passed to the base class.
        if (event == -114) {
            scrollToSelection();
            return true;
        }
        if (event == -128) {
            setButtonsVisible(param);
            return false;
        }
        if (event == -125) {
            boolean fromPrev = prevButton != null && prevButton.contains(caller);
            boolean fromNext = nextButton != null && nextButton.contains(caller);
            // A press reported on either arrow with param 0 or 3 posts -111 with 1, and the event
            // still reaches the base class.
            if ((param == 0 || 3 == param) && (fromPrev || fromNext)) {
                post(this, -111, 1);
            }
        } else if (event == -121 || event == -120 || event == -119) {
            int direction = 0;
            // Vertical lists map param 1 to -1 and 2 to 1; horizontal lists map 3 to -1 and 4 to
            // 1. Any other param goes to handleKey.
            if (vertical) {
                if (param == 1) {
                    direction = -1;
                } else if (param == 2) {
                    direction = 1;
                }
            } else if (param == 3) {
                direction = -1;
            } else if (param == 4) {
                direction = 1;
            }
            if (direction != 0) {
                // With no items, a direction event is consumed without effect.
                if (count <= 0) {
                    return true;
                }
                if (prevButton != null) {
                    // Direction 1 toggles prevButton and -1 toggles nextButton. The button is
                    // active for -120 and -119 and inactive for -121. Only -119 actually scrolls.
                    ToggleNode target = direction == 1 ? prevButton : nextButton;
                    target.setActive(-121 != event);
                } else if (-121 == event) {
                    post(this, -111, 1);
                }
                if (event == -119) {
                    scrollBy(direction);
                }
                return true;
            }
            if (handleKey(event, param)) {
                return true;
            }
        }
        return super.handleEvent(caller, event, param);
    }

    public void readState(Reader in) {
        super.readState(in);
        // Fields are read in a fixed order. items is sized by capacity before count entries are
        // read, so a stored count above capacity would overrun the array.
        prevButton = ToggleNode.cast(in.readValue((byte) 97, true, false));
        nextButton = ToggleNode.cast(in.readValue((byte) 97, true, false));
        layout = Widget.asWidget(in.readValue((byte) 68, true, false));
        vertical = in.readBoolean();
        centered = in.readBoolean();
        count = in.readInt();
        capacity = in.readInt();
        items = newItemArray();
        for (int i = 0; i < count; i++) {
            items[i] = Sprite.asSprite(in.readValue((byte) 67, true, false));
        }
        // Alignment runs only when Reader reports runtime, since it depends on the restored
        // layout.
        if (Reader.isRuntime()) {
            scrollToSelection();
        }
    }
}
