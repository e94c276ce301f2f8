// Input node that can be shown, activated and hovered.
public final class ToggleNode extends Widget {

    // Sprite returned by resolveTarget() while visible
    public Sprite target;

    public boolean active;

    // Identifier read from the stream; looked up by Formatter.indexOfId
    public short id;

    public boolean hovered;

    public boolean visible;

    public byte lastKey;

    {
        // Runs before any constructor body. load overwrites it.
        lastKey = -1;
    }

    public final void setVisible(boolean flag) {
        if (flag == this.visible) return;
        // Deactivate and unhover while still visible. updateHover ignores calls once visible is
        // false, so the hover-off event would be lost.
        if (!flag) {
            this.deactivate();
            this.setHovered(false);
        }
        this.visible = flag;
        int value = flag ? 1 : 0;
        // Event -126 carries the new visibility as 1 or 0.
        this.sendEvent(this, -126, value);
        if (!this.visible && this.isHoverable()) {
            this.enter();
        }
    }

    private void deactivate() {
        if (this.active) {
            this.active = false;
            this.sendEvent(this, -125, 3);
        }
    }

    public final void setActive(boolean flag) {
        // Changes are ignored while hidden.
        if (this.visible && flag != this.active) {
            this.active = flag;
            int value = this.active ? 1 : 0;
            this.sendEvent(this, -125, value);
        }
    }

    // Events -121..-119 with info 5 toggle the active state.
    public final boolean onKey(Sprite who, int eventId, int eventInfo) {
        if (eventId >= -121
                && eventId <= -119
                && eventInfo == 5) {
            // -121 deactivates, while -120 and -119 activate.
            this.setActive(eventId != -121);
            return true;
        }
        return super.onKey(who, eventId, eventInfo);
    }

    public final void updateHover(boolean hovered, boolean changed, boolean clicked) {
        if (!this.visible) return;
        if (hovered != this.hovered) {
            this.hovered = hovered;
            int value = this.hovered ? 1 : 0;
            this.sendEvent(this, -127, value);
        }
        // setHovered passes changed as false, so event -124 comes only from direct updateHover
        // calls.
        if (hovered && changed) {
            int value = clicked ? 1 : 0;
            this.sendEvent(this, -124, value);
        }
    }

    public final void setHovered(boolean hovered) {
        this.applyHover(hovered, false);
    }

    public final void load(Reader reader) {
        super.load(reader);
        // Fields must be read in stream order: target, visible, lastKey, id.
        this.target = Sprite.fromRef(reader.readRef((byte) 67, true, false));
        this.visible = reader.readBoolean();
        this.lastKey = reader.readByte();
        this.id = reader.readShort();
    }

    public final Sprite resolveTarget() {
        return (this.visible && this.target != null) ? this.target : this;
    }

    public static ToggleNode cast(Object obj) {
        return (ToggleNode) obj;
    }

    private void applyHover(boolean hovered, boolean changed) {
        this.updateHover(hovered, changed, true);
    }
}
