/**
 * Container sprite that keeps its children in a singly linked list, from firstChild through next
 * to lastChild, and list order is paint order. originX and originY shift the content: paint
 * translates the renderer by x - originX, so raising originX moves the children left. When
 * sizeToContent is set, paint also clips to the widget's area. measureRelative and alignTo use
 * this offset to bring a descendant into view.
 */
public class Widget extends Sprite {

    public byte kind = -1;
    public boolean sizeToContent;
    public short originX;
    public short originY;
    public Sprite firstChild;
    public Sprite lastChild;

    /**
     * Sums each ancestor's x - originX from relativeItem's parent up to this widget, then compares
     * the item's span with this widget's span on each axis. A larger item yields its far-edge gap
     * when compensated, and its near-edge gap otherwise. A smaller item yields how far it sticks
     * out: negative at the start, positive at the end, else zero. For width 100 and originX 0, a
     * direct child at x 90 with width 20 gives relX 90 and x2 10, so the result is 10.
     */
    public final void measureRelative(short[] result, Sprite relativeItem, boolean compensated) {
        // Compute total offset by traversing parents.
        int offsetX = 0;
        int offsetY = 0;
        {
            Widget parent = relativeItem.parent;
            while (parent != null && parent != this) {
                offsetX += (parent.x - parent.originX);
                offsetY += (parent.y - parent.originY);
                // Move one level up.
                parent = parent.parent;
            }
            // The walk passed the top without meeting this widget, so the item is not a descendant
            // and the result is (0, 0).
            if (parent == null) {
                ShortPairs.setFirst((short)0, result);
                ShortPairs.setSecond((short)0, result);
                return;
            }
        }
        int relX = offsetX + (relativeItem.x - this.originX);
        int relY = offsetY + (relativeItem.y - this.originY);
        int x2 = relX + relativeItem.width - this.width;
        int y2 = relY + relativeItem.height - this.height;
        boolean largerX = (relativeItem.width > this.width);
        boolean largerY = (relativeItem.height > this.height);
        if (largerX)
            offsetX = compensated ? x2 : relX;
        else {
            offsetX = 0;
            if (relX < 0)
                offsetX = relX;
            if (x2 > 0)
                offsetX = x2;
        }
        if (largerY)
            offsetY = compensated ? y2 : relY;
        else {
            offsetY = 0;
            if (relY < 0)
                offsetY = relY;
            if (y2 > 0)
                offsetY = y2;
        }
        ShortPairs.setFirst((short)offsetX, result);
        ShortPairs.setSecond((short)offsetY, result);
    }

    public static Widget asWidget(Object value) {
        return (Widget)value;
    }

    public Widget() { }

    public Widget(Widget parent) {
        setParent(parent);
    }

    public void paint(Renderer renderer) {
        // Move renderer to origin.
        short initTranslationX = (short)(x - originX);
        short initTranslationY = (short)(y - originY);
        renderer.translate(initTranslationX, initTranslationY);

        if (sizeToContent) {
            // Get current clipping region.
            short clipX = renderer.clipX();
            short clipY = renderer.clipY();
            short clipWidth = renderer.clipW();
            short clipHeight = renderer.clipH();

            // Compute intersection of widget with clip rect.
            short x1 = originX;
            short y1 = originY;
            short x2 = width;
            // Coordinates are already shifted by -originX, so the widget's area spans originX to
            // originX + width here; a clip of (0, 0, 50, 50) with originX 10 and width 100 gives x
            // 10 and width 40.
            int cr1 = clipX + clipWidth;
            int cb1 = clipY + clipHeight;
            int r1 = x1 + x2;
            int b1 = y1 + height;
            x1 = (clipX > x1) ? clipX : x1;
            y1 = (clipY > y1) ? clipY : y1;
            r1 = (cr1 < r1) ? cr1 : r1;
            b1 = (cb1 < b1) ? cb1 : b1;
            x2 = (short)(r1 - x1);
            short y2 = (short)(b1 - y1);

            // Don't paint if region is empty.
            if (x2 > 0 && y2 > 0) {
                // Set widget clipping region.
                renderer.setClip(x1, y1, x2, y2);
                paintChildren(renderer);

                // Restore original clipping region.
                renderer.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            // Outside clipping region.
        }
        else {
            paintChildren(renderer);
        }

        // Restore renderer to its initial state.
        renderer.translate((short)-initTranslationX, (short)-initTranslationY);
    }

    /**
     * Sets the origin, not x and y, so the children are drawn shifted while the widget itself
     * stays in place.
     */
    public final void setPosition(short x, short y) {
        this.originX = x;
        this.originY = y;
        super.invalidate();
    }

    public final void translate(short dx, short dy) {
        originX += dx;
        originY += dy;

        // Invalidate widget.
        super.invalidate();
    }

    /**
     * Adds measureRelative's offset to the origin, so a child sticking 10 past the right edge ends
     * up flush with it.
     */
    public final void alignTo(Sprite relativeItem, boolean compensated) {
        short[] location = ShortPairs.newPair();
        measureRelative(location, relativeItem, compensated);
        this.translate(ShortPairs.getFirst(location), ShortPairs.getSecond(location));
    }

    public final void setKind(int kind) {
        this.kind = (byte)kind;
    }

    /**
     * Children are updated before the widget itself, and the -122 event is posted last, with 1 for
     * enabled and 0 for disabled.
     */
    public final void setEnabled(boolean enabled) {
        // Set enabled status of all children.
        // This would also propagate to sub-widgets.
        for (Sprite child = firstChild; child != null; child = child.next)
            child.setEnabled(enabled);

        // Set enabled status of widget.
        super.setEnabled(enabled);

        // Notify about the enabled state.
        int id = enabled ? 1 : 0;
        post(this, -122, id);
    }

    /**
     * For an outgoing id 14, the widget takes the target's bounds and shifts its origin by the
     * same move, so x - originX, and with it where the children are drawn, stays the same. For an
     * incoming id 14, it gives its own bounds to the target. Other ids fall through to Sprite.
     */
    public void onEvent(int id, boolean outgoing, Mover target) {
        if (outgoing) {
            switch (id) {
                case 14:
                    short area[] = target.getBounds();
                    short lx = RectUtil.getX1(area);
                    short ly = RectUtil.getY1(area);
                    short lw = RectUtil.getX2(area);
                    short lh = RectUtil.getY2(area);
                    short oldx = x;
                    short oldy = y;
                    setBounds(lx, ly, lw, lh);
                    // Apply difference between old and new coordinates.
                    this.translate((short)(lx - oldx), (short)(ly - oldy));
                    return;
            }
        }
        else {
            switch (id) {
                case 14:
                    target.setBounds(x, y, width, height);
                    return;
            }
        }

        super.onEvent(id, outgoing, target);
    }

    /**
     * Fields are read in a fixed order: the origin, sizeToContent, kind, and then a child count
     * followed by that many values, each attached through setParent.
     */
    public void readState(Reader stream) {
        super.readState(stream);
        originX = stream.readShort();
        originY = stream.readShort();
        sizeToContent = stream.readBoolean();
        kind = stream.readByte();
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            Sprite.asSprite(stream.readValue((byte)67, true, false)).setParent(this);
        }
    }

    public final void paintChildren(Renderer r) {
        for (Sprite child = firstChild; child != null; child = child.next) {
            if (child.visible)
                child.paint(r);
        }
    }

    public final void prependChild(Sprite child) {
        // A list that is empty or holds one child is left alone, and child must already be in this
        // list, because removeChild relies on findPrevious.
        if (lastChild != firstChild) {
            // Detach child.
            removeChild(child);
            child.next = firstChild;
            firstChild = child;
        }
    }

    public final void appendChild(Sprite child) {
        if (lastChild != firstChild) {
            // Detach child.
            removeChild(child);
            // Link child.
            linkLast(child);
        }
    }

    public final void insertAfter(Sprite child, Sprite previous) {
        // previous must be in this list; if previous was last, child becomes lastChild.
        if (lastChild != firstChild && child != previous) {
            // Detach child.
            removeChild(child);
            // Link child.
            Sprite next = previous.next;
            if (next == null)
                lastChild = child;
            // Update link table.
            child.next = next;
            previous.next = child;
        }
    }

    public final short childCount() {
        short count = 0;
        for (Sprite child = firstChild; child != null; child = child.next)
            count++;
        return count;
    }

    /**
     * An index equal to childCount() gives null, and a larger index throws NullPointerException.
     */
    public final Sprite childAt(int index) {
        Sprite result = firstChild;
        for (int i = 0; i < index; i++) {
            result = result.next;
        }
        return result;
    }

    public final void linkLast(Sprite newChild) {
        Sprite oldLast = lastChild;
        // Clearing next stops a child moved from elsewhere from carrying its old followers along;
        // in an empty list the child also becomes firstChild.
        newChild.next = null;
        if (oldLast != null)
            oldLast.next = newChild;
        else
            firstChild = newChild;
        lastChild = newChild;

        // Invalidate sprite.
        newChild.invalidate();
    }

    public final void removeChild(Sprite obj) {
        Sprite next = obj.next;
        // prev is null when obj is first, so firstChild moves on; next is null when obj is last,
        // so lastChild falls back to prev.
        Sprite prev = findPrevious(obj);

        // Unlink item.
        if (next == null)
            lastChild = prev;
        if (prev != null)
            prev.next = next;
        else
            firstChild = next;

        // Unlink and invalidate sprite.
        obj.next = null;
        obj.invalidate();
    }

    /**
     * Returns null for the first child or an empty list, and the last child when obj is not in the
     * list.
     */
    public final Sprite findPrevious(Sprite obj) {
        Sprite head = this.firstChild;
        Sprite pred = null;
        while (head != null) {
            if (obj == head)
                break;

            // Make current sprite the predecessor of next one.
            pred = head;

            head = head.next;
        }
        return pred;
    }

}
