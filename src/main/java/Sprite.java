/**
 * Base node of the UI tree. A node sits in its parent's child list through next, has a box in its
 * parent's coordinates, and takes events through post, which bubbles them up the parent chain
 * until a handleEvent returns true.
 */
public class Sprite extends EventSubscriber {
    public Widget parent;
    public Sprite next;
    public short x;
    public short y;
    public short width;
    public short height;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean focused;
    public boolean focusable = true;
    public boolean selectable = true;

    public static Sprite asSprite(Object value) {
        return (Sprite)value;
    }

    /**
     * A plain node draws nothing; leaves draw themselves at x, y in their parent's coordinates.
     */
    public void paint(Renderer renderer) {
    }

    /**
     * Delivers the event to this node, then to each ancestor in turn until one handles it.
     */
    public final boolean post(Sprite sender, int event, int value) {
        for (Sprite node = this; node != null; node = node.parent) {
            if (node.handleEvent(sender, event, value)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleEvent(Sprite sender, int event, int value) {
        return false;
    }

    /**
     * Marks the node's box on the screen for repainting. Nothing is marked while the node is not
     * part of the tree under the root or is hidden somewhere up the chain.
     */
    public void invalidate() {
        int left = this.x;
        int top = this.y;
        Sprite node = this;
        for (Widget p = this.parent; p != null; p = p.parent) {
            if (!node.visible) {
                return;
            }
            left += p.x - p.originX;
            top += p.y - p.originY;
            node = p;
        }
        GameCanvas canvas = tetrisrevolution.getCanvas();
        if (node == GameCore.getInstance() && canvas != null) {
            canvas.renderer.addDirtyRect((short)left, (short)top, this.width, this.height);
            GameCanvas.dirty = true;
        }
    }

    /**
     * Moves the node to the end of p's child list; null detaches it.
     */
    public void setParent(Widget p) {
        if (this.parent != null) {
            this.parent.removeChild(this);
        }
        this.parent = p;
        if (p != null) {
            p.linkLast(this);
        }
    }

    /**
     * The mover layers every node takes: 4 its box (x, y, width, height), 5 whether it shows
     * (non-zero) and 6 its size (width, height: the two values LevelScreen's gauge fill grows by).
     * Taking the value back (apply false) gives the mover the node's own.
     */
    public void onEvent(int id, boolean apply, Mover mover) {
        if (id == 4) {
            if (apply) {
                this.setBounds(mover.getBounds());
            } else {
                mover.setBounds(this.x, this.y, this.width, this.height);
            }
        } else if (id == 5) {
            if (apply) {
                this.setVisible(mover.getX() != 0);
            } else {
                mover.setX(this.visible ? 1 : 0);
            }
        } else if (id == 6) {
            if (apply) {
                this.setSize(mover.getX(), mover.getY());
            } else {
                mover.setPosition(this.width, this.height);
            }
        }
    }

    public final void setBounds(short x, short y, short w, short h) {
        this.invalidate();
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.invalidate();
    }

    public final void setBounds(short[] rect) {
        this.setBounds(RectUtil.getX1(rect), RectUtil.getY1(rect), RectUtil.getX2(rect), RectUtil.getY2(rect));
    }

    public void setSize(short w, short h) {
        this.setBounds(this.x, this.y, w, h);
    }

    public final void moveTo(short x, short y) {
        this.setBounds(x, y, this.width, this.height);
    }

    public final short[] getBounds() {
        return RectUtil.makeRect(this.x, this.y, this.width, this.height);
    }

    public final short right() {
        return (short)(this.x + this.width);
    }

    public final short bottom() {
        return (short)(this.y + this.height);
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.invalidate();
            this.visible = visible;
            this.invalidate();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The node that takes the keys when focus moves here. Containers with a selection override it.
     */
    public Sprite getFocused() {
        return this;
    }

    /**
     * Whether node is this node or lies under it.
     */
    public final boolean contains(Sprite node) {
        for (; node != null; node = node.parent) {
            if (node == this) {
                return true;
            }
        }
        return false;
    }

    public final int getDepth() {
        int depth = 0;
        for (Widget p = this.parent; p != null; p = p.parent) {
            depth++;
        }
        return depth;
    }

    /**
     * Stream order: x, y, width, height, then a flags byte (bit 0 visible, bit 1 enabled).
     */
    public void readState(Reader stream) {
        this.x = stream.readShort();
        this.y = stream.readShort();
        this.width = stream.readShort();
        this.height = stream.readShort();
        byte flags = stream.readByte();
        this.visible = (flags & 1) != 0;
        this.enabled = (flags & 2) != 0;
    }
}
