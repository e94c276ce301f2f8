/**
 * One block of a piece. x and y are its offsets in the piece's 4x4 frame at rotation 0; slot and
 * cellId are the board column and row it stands on. part is the 13x13 sprite that draws it.
 */
public final class ActorPart {
    public ActorPart next;
    public Piece piece;
    public Scene board;
    public int x;
    public int y;
    public int index;
    public int slot;
    public int cellId;
    /** Block type: 0..6 piece kinds, 10..13 tiles; -1 unset, 11 also marks a cleared block. */
    public byte depth;
    public Creature part;
    /** A sprite a variant shows on the block. */
    public Sprite effect;

    public ActorPart(Scene board, Piece piece) {
        this.board = board;
        this.piece = piece;
        this.depth = -1;
        this.part = new Creature();
    }

    /** Offset in x at the owning piece's rotation (rotation 1 is a quarter turn clockwise). */
    public final int getX() {
        switch (piece.rotation) {
            case 1: return -y;
            case 2: return -x;
            case 3: return y;
            default: return x;
        }
    }

    public final int getY() {
        switch (piece.rotation) {
            case 1: return x;
            case 2: return -y;
            case 3: return -x;
            default: return y;
        }
    }

    public final void setPosition(int column, int row) {
        slot = column;
        cellId = row;
        refresh();
    }

    public final void shift(int dx, int dy, boolean redraw) {
        slot += dx;
        cellId += dy;
        if (redraw) {
            refresh();
        }
    }

    /** True when the cell (dx, dy) away is inside the board and empty. */
    public final boolean isFree(int dx, int dy) {
        return !board.isOccupied(slot + dx, cellId + dy);
    }

    /** Unset, type 9 and type 11 blocks take no part in masks and clears. */
    public final boolean isActive() {
        return depth != -1 && depth != 9 && depth != 11;
    }

    public final byte getKind() {
        return depth;
    }

    /** The sprite takes the type as its frame while it shows small frames (mode 1). */
    public final void setKind(byte kind) {
        depth = kind;
        part.direction = kind;
    }

    public final byte getKindCode() {
        return part.direction;
    }

    public final byte getKindCode2() {
        return part.mode;
    }

    public final void setState(byte kind, FrameTable anim) {
        part.setState(kind, anim);
    }

    public final void setMode(byte mode) {
        part.setMode(mode);
    }

    /**
     * Puts the sprite on its board cell; rows 20..39 are shown at a 12 pixel pitch. Next and hold
     * pieces (slots 4 and 5) are laid out by SlotManager instead.
     */
    public final void refresh() {
        if (piece.shape != 4 && piece.shape != 5) {
            part.moveTo((short) (slot * 12), (short) ((cellId - 20) * 12));
            part.setVisible(cellId >= 20 && isActive());
        }
    }

    /** Binds the frame table of the block's type the first time the sprite is put in a view. */
    public final void update() {
        if (part.table == null) {
            setState(depth, Creature.pickAnimation(depth, part.mode));
        }
        refresh();
    }
}
