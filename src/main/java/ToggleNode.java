// Input node that can be shown, activated and hovered.
public final class ToggleNode extends Widget {

    // Sprite that takes the focus in place of this node while available
    public Sprite target;

    public boolean active;

    // Identifier read from the stream; looked up by Formatter.indexOfId
    public short id;

    public boolean hovered;

    public boolean available;

    public byte lastKey;

    {
        // Runs before any constructor body. load overwrites it.
        lastKey = -1;
    }

    public final void setAvailable(boolean flag) {
        if (flag == this.available) return;
        // Deactivate and unhover while still available. updateHover ignores calls once available
        // is false, so the hover-off event would be lost.
        if (!flag) {
            this.deactivate();
            this.setHovered(false);
        }
        this.available = flag;
        int value = flag ? 1 : 0;
        // Event -126 carries the new visibility as 1 or 0.
        this.post(this, -126, value);
        // An entry that holds the focus gives it back to its parent.
        if (!this.available && this.contains(GameApp.getApp().topScreen)) {
            GameApp.getApp().moveFocus(this.parent);
        }
    }

    private void deactivate() {
        if (this.active) {
            this.active = false;
            this.post(this, -125, 3);
        }
    }

    public final void setActive(boolean flag) {
        // Changes are ignored while hidden.
        if (this.available && flag != this.active) {
            this.active = flag;
            int value = this.active ? 1 : 0;
            this.post(this, -125, value);
        }
    }

    // Events -121..-119 with info 5 toggle the active state.
    public final boolean handleEvent(Sprite who, int eventId, int eventInfo) {
        if (eventId >= -121
                && eventId <= -119
                && eventInfo == 5) {
            // -121 deactivates, while -120 and -119 activate.
            this.setActive(eventId != -121);
            return true;
        }
        return super.handleEvent(who, eventId, eventInfo);
    }

    public final void updateHover(boolean hovered, boolean changed, boolean clicked) {
        if (!this.available) return;
        if (hovered != this.hovered) {
            this.hovered = hovered;
            int value = this.hovered ? 1 : 0;
            this.post(this, -127, value);
        }
        // setHovered passes changed as false, so event -124 comes only from direct updateHover
        // calls.
        if (hovered && changed) {
            int value = clicked ? 1 : 0;
            this.post(this, -124, value);
        }
    }

    public final void setHovered(boolean hovered) {
        this.applyHover(hovered, false);
    }

    public final void readState(Reader reader) {
        super.readState(reader);
        // Fields must be read in stream order: target, available, lastKey, id.
        this.target = Sprite.asSprite(reader.readValue((byte) 67, true, false));
        this.available = reader.readBoolean();
        this.lastKey = reader.readByte();
        this.id = reader.readShort();
    }

    public final Sprite getFocused() {
        return (this.available && this.target != null) ? this.target : this;
    }

    public static ToggleNode cast(Object obj) {
        return (ToggleNode) obj;
    }

    private void applyHover(boolean hovered, boolean changed) {
        this.updateHover(hovered, changed, true);
    }

    // The focus moves to this entry.
    public final void select() {
        GameApp.getApp().moveFocus(this);
    }
}
