/**
 * Holds nine widget slots read from the reader and moves a piece's block sprites between them. A
 * piece's shape records the slot its blocks are parented to, with -1 meaning detached. resetMode
 * places blocks on a 7-pixel grid with offsets chosen by the piece's kind.
 */
public final class SlotManager {
    public Widget[] slots = null;

    /**
     * Detaches the sprite of every occupied cell in board rows 20 to 39, ten cells each, skipping
     * inactive rows, then forgets all nine slots.
     */
    public final void releaseSlots() {
        Scene scene = Engine.getInstance().board;
        for (int idx = 0; idx < 20; idx++) {
            UnitRow group = scene.row(idx + 20);
            if (group.isActive()) {
                for (int idx2 = 0; idx2 < 10; idx2++) {
                    if (group.isOccupied(idx2)) {
                        detachSprite(group.get(idx2).part);
                    }
                }
            }
        }
        for (int idx3 = 0; idx3 < 9; idx3++) {
            slots[idx3] = null;
        }
    }

    public SlotManager() {
        slots = new Widget[9];
    }

    /**
     * Only pieces whose shape is already targetFlag are rebound, to that same slot.
     */
    public final void applyToList(ActorList q, byte targetFlag) {
        Piece piece = q.getHead();
        while (piece != null) {
            if (piece.hasShape(targetFlag)) {
                setMode(piece, targetFlag);
            }
            piece = piece.nextPiece;
        }
    }

    /**
     * Binds the blocks to the slot, then recomputes their positions.
     */
    public final void applyDefault(Piece entity, byte defaultType) {
        setMode(entity, defaultType);
        resetMode(entity);
    }

    /**
     * Slots 0 and 7 are left as they are.
     */
    public final void setVisible(boolean visible) {
        getSlot((byte) 3).setVisible(visible);
        getSlot((byte) 2).setVisible(visible);
        getSlot((byte) 5).setVisible(visible);
        getSlot((byte) 4).setVisible(visible);
        getSlot((byte) 6).setVisible(visible);
        getSlot((byte) 1).setVisible(visible);
        getSlot((byte) 8).setVisible(visible);
    }

    /**
     * Blocks go into child slotIndex of slot 4, and shape becomes 4.
     */
    public final void attachSprite(Piece entity, int slotIndex) {
        Widget widget = (Widget) getSlot((byte) 4).childAt(slotIndex);
        entity.shape = 4;
        ActorPart block = entity.firstBlock();
        while (block != null) {
            block.part.setParent(widget);
            block.update();
            block = block.next;
        }
        resetMode(entity);
    }

    private void resetMode(Piece block) {
        ActorPart part = block.firstBlock();
        // the piece type decides the horizontal and vertical offset of its block sprites
        boolean shiftX = block.getKind() != 0 && block.getKind() != 3;
        boolean shiftY = block.getKind() == 0;
        while (part != null) {
            int gridX = part.x;
            int gridY = part.y;
            // With kind 1, part (2, 0) lands at (7*3+4, 7) = (25, 7); kind 0 gives (21, 3), and
            // kind 3 gives (21, 7).
            short posX = (short) ((7 * (gridX + 1)) + (shiftX ? 4 : 0));
            short posY = (short) ((7 * (gridY + 1)) + (shiftY ? -4 : 0));
            part.part.moveTo(posX, posY);
            part = part.next;
        }
    }

    public final void initSlots(Reader reader) {
        // Slots are read in order starting from reader position 13.
        reader.position = 13;
        for (int idx = 0; idx < 9; idx++) {
            slots[idx] = EntityLookup.readChild(reader, -1);
        }
    }

    /**
     * slotIndex must be 0 to 8.
     */
    public final Widget getSlot(byte slotIndex) {
        return slots[slotIndex];
    }

    public final void bindSlot(Sprite sprite, byte slotIndex) {
        sprite.setParent(slots[slotIndex]);
    }

    public static void detachSprite(Sprite sprite) {
        sprite.setParent(null);
    }

    public final void setMode(Piece block, byte slotIndex) {
        block.shape = slotIndex;
        ActorPart part = block.firstBlock();
        while (part != null) {
            bindSlot(part.part, slotIndex);
            part.update();
            part = part.next;
        }
    }

    /**
     * Every piece must hold a shape from 0 to 8; a detached piece at -1 would index outside the
     * array.
     */
    public final void applyModeTo(ActorList q) {
        Piece block = q.getHead();
        while (block != null) {
            setMode(block, block.shape);
            block = block.nextPiece;
        }
    }

    public final void updateAnchors(Piece entity) {
        entity.shape = -1;
        ActorPart block = entity.firstBlock();
        while (block != null) {
            detachSprite(block.part);
            block = block.next;
        }
    }

    /**
     * Pieces detached by updateAnchors go back into slot 3.
     */
    public final void reapplyAll(ActorList q) {
        Piece block = q.getHead();
        while (block != null) {
            if (block.hasShape((byte) -1)) {
                setMode(block, (byte) 3);
            }
            block = block.nextPiece;
        }
    }
}
