/**
 * A falling piece made of blocks laid out on a 4x4 grid. Each block keeps a
 * neighbour mask ({@link #cellFlags}) used for collision tests, and rotations
 * are tried against a wall-kick table chosen by {@link #getKind()}.
 */
public abstract class Piece {

    /** Board that owns this piece. Set at construction. */
    public Scene board;

    /** Blocks of this piece. */
    public BlockList blocks;

    public int posX;

    public int posY;

    /** Index of the kick used by the last successful rotation. */
    public int lastKick;

    /** Current rotation index (0..3). */
    public int rotation;

    public byte shape;

    public int blockCount;

    /** Neighbour mask per block, indexed by block index. */
    public byte[] cellFlags;

    /** True once the piece has been placed on the board. */
    public boolean locked;

    /** Set once {@link #tryMove} succeeds. */
    public boolean moved;

    /**
     * Null until selectKicks runs; getKickX and getKickY need it set.
     */
    public int[] kickOffsets;

    public Piece nextPiece;

    public Piece previousPiece;

    /** Kick offsets used when {@link #getKind()} is not 0: for each of the
     *  4 rotations, 5 kicks of (x, y). */
    public static int[] wallKicksA = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 1, 0, 1, 1, 0, -2, 1, -2,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -1, 0, -1, 1, 0, -2, -1, -2
    };

    /** Kick offsets used when {@link #getKind()} is 0, in the same layout. */
    public static int[] wallKicksB = {
        0, 0, -1, 0, 2, 0, -1, 0, 2, 0,
        -1, 0, 0, 0, 0, 0, 0, -1, 0, 2,
        -1, -1, 1, -1, -2, -1, 1, 0, -2, 0,
        0, -1, 0, -1, 0, -1, 0, 1, 0, -2
    };

    /** Picks the kick table for this piece's kind. */
    public final void selectKicks() {
        this.kickOffsets = this.getKind() == 0 ? wallKicksB : wallKicksA;
    }

    public final int getKickX(int kick, int targetRotation) {
        // Pairs are laid out as 2 * (5 * rotation + kick): rotation 1, kick 2 reads x at 14 and y
        // at 15.
        return kickOffsets[(2 * (5 * targetRotation + kick)) + 0];
    }

    public final int getKickY(int kick, int targetRotation) {
        return kickOffsets[(2 * (5 * targetRotation + kick)) + 1];
    }

    /** Whether (x, y) lies inside the 4x4 grid. */
    public static boolean isInGrid(int x, int y) {
        // Bounds test only; callers pass grid coordinates already shifted by +1.
        return x >= 0 && x < 4 && y >= 0 && y < 4;
    }

    /**
     * Edge mask for a move by (a, b): 1 for -x, 4 for +x, 8 for -y and 2 for +y,
     * combined for diagonal moves; 0 for no move.
     */
    public static int directionMask(int a, int b) {
        // Diagonals combine the axis bits: 9 = 1|8, 12 = 4|8, 3 = 1|2, 6 = 4|2.
        if (a < 0 && b < 0)   return 9;
        if (a > 0 && b < 0)   return 12;
        if (a < 0 && b > 0)   return 3;
        if (a > 0 && b > 0)   return 6;
        if (a > 0)             return 4;
        if (a < 0)             return 1;
        if (b > 0)             return 2;
        if (b < 0)             return 8;
        return 0;
    }

    /**
     * Constructor. Allocate the block list and cell-flag table,
     * plus associate the board back-reference.
     */
    public Piece(Scene board, int count) {
        // Only four masks exist, so block indices must stay in 0..3.
        this.cellFlags = new byte[4];
        // The board is set before initBlocks because append receives this.board.
        this.board = board;
        this.posX = -1;
        this.posY = -1;
        this.lastKick = -1;
        this.rotation = 0;
        this.shape = -1;
        this.blockCount = count;
        initBlocks(count);
        blocks.first().x = 0;
        blocks.first().y = 0;
    }

    /**
     * A piece of {@code kind} (-2 one-block tile, 0 I, 1 J, 2 L, 3 O, 4 S, 5 T, 6 Z) with its
     * kick table chosen.
     */
    public static Piece create(Scene board, byte kind) {
        Piece piece;
        switch (kind) {
            case -2:
                piece = new ShapeLayer(board);
                break;
            case 0:
                piece = new IPiece(board);
                break;
            case 1:
                piece = new JPiece(board);
                break;
            case 2:
                piece = new WallChecker(board);
                break;
            case 3:
                piece = new ShapeBlock(board);
                break;
            case 4:
                piece = new MoveValidator(board);
                break;
            case 5:
                piece = new FallingPiece(board);
                break;
            default:
                piece = new ZPiece(board);
                break;
        }
        piece.selectKicks();
        piece.updateCellFlags();
        return piece;
    }

    /** Piece kind; -1 unless overridden. */
    public byte getKind() {
        return -1;
    }

    /** Sets the board coordinates and repositions every block relative to them. */
    public final void moveTo(int nx, int ny) {
        this.posX = nx;
        this.posY = ny;
        for (ActorPart block = blocks.first(); block != null; block = block.next) {
            block.setPosition(nx + block.getX(), ny + block.getY());
        }
    }

    public final void resetRotation() {
        this.rotation = 0;
    }

    /** Moves the piece by (dx, dy) if every block may go there. */
    public final boolean tryMove(int dx, int dy) {
        boolean done = false;
        // The move is applied only when canShift returns true.
        if (canShift(dx, dy)) {
            moveBy(dx, dy);
            moved = true;
            done = true;
        }
        return done;
    }

    /** Puts the piece back at the board's spawn column, row 19, unlocked. */
    public final void respawn() {
        moveTo(board.spawnColumn(), 19);
        locked = false;
    }

    public final void decrementBlocks() {
        // Tracked apart from the list; reselect and transfer keep it in step.
        this.blockCount--;
    }

    /** Allocate the list of {@code n} blocks, indexed 0..n-1. */
    public final void initBlocks(int n) {
        this.blocks = new BlockList();
        // Indices are assigned from n-1 down to 0 in append order.
        for (int i = n - 1; i >= 0; i--) {
            ActorPart b = this.blocks.append(this.board, this);
            b.index = i;
        }
    }

    /** Neighbour mask of block {@code index}, shifted by {@code turns}
     *  and limited to 4 bits. */
    public final byte turnedMask(int index, int turns) {
        // Masks repeat in both nibbles, so shifting by the rotation turns them: 0x88 >> 1 & 0xF =
        // 4. For shifts 0..3, sign extension of the byte leaves the low four bits unchanged.
        return (byte) ((cellFlags[index] >> turns) & 0xF);
    }

    /** Releases the block list. */
    public final void destroy() {
        releaseBlocks();
    }

    /** Discard the block list. */
    public final void releaseBlocks() {
        this.blocks.release();
        this.blocks = null;
    }

    /* ---------- Rotation + locking algorithm ---------- */

    /**
     * Whether every block may move by {@code (dx, dy)}: a block passes when
     * its target is free or its neighbour mask allows the move. Returns
     * {@code false} for a piece without blocks.
     */
    public final boolean canShift(int dx, int dy) {
        ActorPart b = blocks.first();
        // An empty piece can never move.
        if (b == null) return false;
        for (; b != null; b = b.next) {
            if (!b.isFree(dx, dy) && checkDirection(b.index, dx, dy)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the move {@code (dx, dy)} crosses none of the edges that block
     * {@code idx} shares with another block at the current rotation.
     */
    public final boolean checkDirection(int idx, int dx, int dy) {
        int mask = directionMask(dx, dy);
        // The mask is read as turned by the current rotation.
        byte existing = turnedMask(idx, this.rotation);
        return (mask & existing) == 0;
    }

    /**
     * True if the piece has not moved and {@link #canDrop()} is false; with
     * {@code checkBoardBoundary} the result of {@link #isOnBoard()} is used.
     */
    public final boolean canMoveDown(boolean checkBoardBoundary) {
        if (this.moved || this.canDrop()) return false;
        return checkBoardBoundary ? this.isOnBoard() : true;
    }

    /** Default: {@code false}. */
    public boolean canDrop() {
        return false;
    }

    /** Whether the piece may be shifted by {@code (colDt, rowDt)} at {@code rotation}. */
    public abstract boolean canMove(int colDt, int rowDt, int rotation);

    /** Default: {@code true}. */
    public boolean isOnBoard() {
        return true;
    }

    /** Whether the shape is 2 or 3. */
    public final boolean isStuck() {
        return this.hasShape((byte) 2) || this.hasShape((byte) 3);
    }

    /** Keeps only the block at index {@code kept} and hands it to the
     *  board's handler for its cell. */
    public final void reselect(int kept) {
        this.blockCount = 1;
        ActorPart c = this.blocks.first();
        while (c != null) {
            // Taken before removal so the walk continues past an unlinked block.
            ActorPart next = c.next;
            if (c.index != kept) {
                this.blocks.remove(c);
            }
            c = next;
        }
        // Only one block remains, so its recomputed mask is 0.
        this.updateCellFlags();
        c = blockAt(kept);
        int slot = c.slot;
        int cellId = c.cellId;
        board.row(cellId).insert(slot, c);
    }

    /** Rotates to {@code targetRotation}, trying the five kicks in order
     *  until {@link #canMove} accepts one. */
    public boolean tryRotateTo(int targetRotation) {
        for (int k = 0; k < 5; k++) {
            int invX = getKickX(k, this.rotation);
            int invY = getKickY(k, this.rotation);
            // Each kick contributes the current rotation's offset minus the target's. The first
            // accepted kick wins.
            int dx = invX - getKickX(k, targetRotation);
            int dy = invY - getKickY(k, targetRotation);
            if (!canMove(dx, dy, targetRotation)) continue;
            // Rotation is set before moveTo so blocks are placed for the new rotation.
            this.rotation = targetRotation;
            this.moveTo(this.posX + dx, this.posY + dy);
            // Records the kick index; it stays -1 until the first successful rotation.
            this.lastKick = k;
            return true;
        }
        return false;
    }

    /** Recomputes each active block's neighbour mask from the other active
     *  blocks on the 4x4 grid; inactive blocks get 0. */
    public final void updateCellFlags() {
        boolean[][] frame = new boolean[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) frame[i][j] = false;
        }
        for (ActorPart block = blocks.first(); block != null; block = block.next) {
            // The +1 maps local coordinates -1..2 onto grid 0..3; values outside that range index
            // past the grid.
            int x = block.x + 1;
            int y = block.y + 1;
            if (block.isActive()) {
                frame[x][y] = true;
            }
        }
        for (ActorPart block = blocks.first(); block != null; block = block.next) {
            int index = block.index;
            if (!block.isActive()) {
                cellFlags[index] = 0;
                continue;
            }
            int x = block.x + 1;
            int y = block.y + 1;
            byte flags = 0;
            // The first test assigns; later ones OR in. Each neighbour sets its bit in both
            // nibbles for turnedMask.
            if (isInGrid(x, y - 1) && frame[x][y - 1]) flags = (byte) 0x88;
            if (isInGrid(x + 1, y) && frame[x + 1][y]) flags |= 0x44;
            if (isInGrid(x, y + 1) && frame[x][y + 1]) flags |= 0x22;
            if (isInGrid(x - 1, y) && frame[x - 1][y]) flags |= 0x11;
            cellFlags[index] = flags;
        }
    }

    /** Rotates one step clockwise or counter-clockwise, wrapping within 0..3. */
    public final boolean tryRotate(boolean clockwise) {
        // Wraps at the ends: clockwise from 3 gives 0, counter-clockwise from 0 gives 3.
        int target = clockwise
            ? ((rotation < 3) ? rotation + 1 : 0)
            : ((rotation > 0) ? rotation - 1 : 3);
        return tryRotateTo(target);
    }

    /**
     * Locks the piece and places every block with a cell id below 40 on the
     * board.
     *
     * @return {@code true} if no placed block has a cell id of 20 or more
     */
    public final boolean lock() {
        locked = true;
        boolean allClean = true;
        ActorPart block = blocks.first();
        for (; block != null; block = block.next) {
            int cellId = block.cellId;
            // Ids 40 and above are neither placed nor counted.
            if (cellId >= 40) continue;
            int slot = block.slot;
            board.placeBlock(cellId, slot, block);
            // Ids 20..39 are placed but make the result false.
            if (cellId >= 20) {
                allClean = false;
            }
        }
        return allClean;
    }

    public final boolean hasShape(byte sid) {
        return this.shape == sid;
    }

    /** Passes {@code visible} on to the part of every block. */
    public final void setAllVisible(boolean visible) {
        ActorPart b = blocks.first();
        while (b != null) {
            b.part.setVisible(visible);
            b = b.next;
        }
    }

    /** Gives every block {@code m} with the frame table picked for the first block's kind. */
    public final void applyMode(byte m) {
        ActorPart c = firstBlock();
        // One frame table, chosen from the first block's kind, is shared by all blocks.
        FrameTable anim = Creature.pickAnimation(m, c.getKind());
        while (c != null) {
            c.setState(m, anim);
            c = c.next;
        }
    }

    /** Sets mode {@code m} on every block. */
    public final void propagateMode(byte m) {
        ActorPart c = firstBlock();
        while (c != null) {
            c.setMode(m);
            c = c.next;
        }
    }

    public final ActorPart firstBlock() {
        return blocks.first();
    }

    /** Return the {@link ActorPart} at index {@code index}. */
    public final ActorPart blockAt(int index) {
        return blocks.get(index);
    }

    /** Depth of the first block. */
    public final byte getFirstBlockDepth() {
        ActorPart b = blocks.first();
        return b.depth;
    }

    /** Copy position, state and the blocks' frames and masks from {@code source}. */
    public final void copyFrom(Piece source) {
        // Board and rotation are copied before moveTo so blocks are placed against them.
        this.board = source.board;
        this.rotation = source.rotation;
        this.moveTo(source.posX, source.posY);
        this.blockCount = source.blockCount;
        this.locked = source.locked;
        this.shape = source.shape;
        ActorPart b = source.firstBlock();
        while (b != null) {
            int idx = b.index;
            // Matched by index, so this piece needs a block for every index the source holds.
            ActorPart dst = this.blocks.get(idx);
            this.cellFlags[idx] = source.cellFlags[idx];
            byte anim = b.getKindCode();
            dst.setState(anim, Creature.getAnimation(anim));
            dst.part.setMode(b.getKindCode2());
            dst.refresh();
            b = b.next;
        }
    }

    /** Shift this piece by a relative delta. */
    public final void moveBy(int dx, int dy) {
        this.shift(dx, dy, true);
    }

    /** Moves the piece and each block by {@code (dx, dy)}. */
    public final void shift(int dx, int dy, boolean redraw) {
        this.posX += dx;
        this.posY += dy;
        ActorPart b = this.blocks.first();
        while (b != null) {
            b.shift(dx, dy, redraw);
            b = b.next;
        }
    }

    /* ---------- Cell collision + occupant resolution ---------- */

    /**
     * While more than one block remains, hands each free block whose cell is
     * not busy on the board to a piece obtained from the board.
     */
    public final void removeOverlapping() {
        ActorPart b = blocks.first();
        // Stops at one block so the piece always keeps its last block.
        while (b != null && blockCount > 1) {
            // Saved before transfer unlinks b.
            ActorPart next = b.next;
            if (isBlockFree(b)) {
                int cellId = b.cellId;
                if (!Scene.isBitSet(board.flags, cellId)) {
                    transfer(board.lookup(this), b);
                }
            }
            b = next;
        }
    }

    /** Moves block {@code b} into {@code dst} and drops it from this piece. */
    public final void transfer(Piece dst, ActorPart b) {
        // dst keeps its own block with b's index; b is then removed here and the remaining masks
        // recomputed.
        dst.reselect(b.index);
        this.blocks.remove(b);
        this.decrementBlocks();
        this.updateCellFlags();
    }

    /** An active sub-part whose neighbour mask is empty. */
    public final boolean isBlockFree(ActorPart nb) {
        // An inactive block is never free, even with a zero mask.
        return nb.isActive() && cellFlags[nb.index] == 0;
    }
}
