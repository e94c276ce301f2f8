/**
 * Runs a game mode driven by a TurnWorker. The mode loads the worker, resets it with startId on
 * restart, and forwards pause, resume and dispose to it. update() starts the worker in phase 9
 * while it is pending, and refreshView() then resolves every locked piece in the queued and placed
 * lists. Each piece gets an action from its first block's kind code: modes 0 and 1 propagate a
 * mode, and action 2 replaces each block with a locked kind-12 piece. checkMatches clears the
 * cells of locked placed pieces whose first block has depth 11.
 */
public final class TurnController extends Game {

    public TurnWorker worker;
    public int startId = -1;

    private boolean resolveAll() {
        // Lists are walked only while the worker is pending, but the view is marked dirty every
        // time.
        if (worker.pending) {
            processList(board.queued);
            processList(board.placed);
        }
        setDirty(true);
        return false;
    }

    @Override
    public final boolean hasCustomInput() {
        return true;
    }

    private void applyAction(Piece item, byte action) {
        // Action 0 sets mode 1, action 1 sets mode 0, action 2 breaks the piece up, and any other
        // code does nothing.
        switch (action) {
            case 0:
                item.propagateMode((byte) 1);
                break;

            case 1:
                item.propagateMode((byte) 0);
                break;

            case 2:
                dispatchChain(item);
                break;

            default:
                break;
        }
    }

    @Override
    public final void update(int elapsed, int delta) {
        // The worker is started only once, in phase 9 while pending and not yet running.
        if (getPhase() == 9 && worker.pending && !worker.running) {
            worker.run();
        }

        super.update(elapsed, delta);
    }

    public final void spawnPiece() {
        // The upcoming piece at index 0 gets mode 1 before the base class spawns.
        applyAction(getPiece(0), (byte) 0);
        super.spawnPiece();
    }

    @Override
    public final void load() {
        super.load();
        Reader reader = levelResource.data;
        expectParams(2);
        // One parameter from a two-parameter block gives the id that restart passes to
        // worker.reset.
        startId = readParam(reader, 2, 1);
        worker.load();
    }

    public final void onHardDrop() {
        super.onHardDrop();
        worker.countHardDrop();
    }

    public final void restart() {
        super.restart();
        worker.reset(startId);
    }

    public final int getModeId() {
        return 9;
    }

    @Override
    public final void pause() {
        worker.pause();
        super.pause();
    }

    public final void runAction(Piece item) {
        applyAction(item, (byte) 0);
    }

    @Override
    public final void dispose() {
        worker.dispose();
        super.dispose();
    }

    private static byte actionCode(Piece item) {
        // processList adds 1 to this code, so kind 0 becomes action 2, kind 1 becomes action 1 and
        // any other kind becomes 4, which does nothing.
        switch (item.firstBlock().getKindCode2()) {
            case 0:
                return 1;
            case 1:
                return 0;
            default:
                return 3;
        }
    }

    @Override
    public final boolean hasCustomDrop() {
        return true;
    }

    public final void checkMatches() {
        super.checkMatches();
        Piece item = board.placed.getHead();
        boolean changed = false;

        while (item != null) {
            // Only locked placed pieces whose first block has depth 11 are cleared, and each clear
            // can set changed.
            if (item.firstBlock() != null && item.locked && item.firstBlock().depth == 11) {
                ActorPart unit = item.firstBlock();
                changed |= board.row(unit.cellId).clear(unit.slot);
            }
            item = item.nextPiece;
        }

        if (changed) {
            setDirty(true);
        }
    }

    public final int getTitleId() {
        return 92;
    }

    @Override
    public final boolean onLand(ActorPart unit) {
        ((ShapeLayer) unit.piece).setTileType((byte) 11);
        return false;
    }

    public final int getDescriptionId() {
        return 95;
    }

    public final boolean isBusy() {
        if (worker.isBusy() || super.isBusy()) {
            return true;
        }

        return false;
    }

    private void dispatchChain(Piece item) {
        ActorPart next;
        for (ActorPart unit = item.firstBlock(); unit != null; unit = next) {
            // The successor is read first, because the unit's cell is cleared and its effect freed
            // in this pass.
            next = unit.next;
            EffectPool.free(unit.effect);
            board.clearCell(unit.cellId, unit.slot);

            // Each block becomes its own locked kind-12 piece at the same slot and cell, then
            // shown with style 3.
            Piece entity = spawn((byte) 12);
            entity.moveTo(unit.slot, unit.cellId);
            entity.lock();

            show(entity, (byte) 3);
        }

        // The original piece is removed only after all of its blocks have been replaced.
        remove(item);
    }

    public TurnController(Engine context) {
        super(context);
        resourceId = 884763;
        worker = new TurnWorker();
    }

    @Override
    public final boolean isCustom() {
        return true;
    }

    @Override
    public final void attach(GameScreen3 scene) {
        super.attach(scene);
        // The next piece receives action 0 here and again on respawn.
        applyAction(getPiece(0), (byte) 0);
        layers.bindSlot(worker.sprite, (byte) 7);
    }

    @Override
    public final void refreshView() {
        super.refreshView();

        if (worker.pending) {
            // Pending work is resolved after the base refresh, and finish is called on the worker
            // afterwards.
            resolveAll();
            worker.finish();
        }
    }

    private void processList(ActorList list) {
        Piece item = list.getHead();

        while (item != null) {
            // The successor is captured first, because action 2 removes the current piece from its
            // list.
            Piece next = item.nextPiece;
            // Pieces whose first block has depth 12 are skipped.
            if (item.firstBlock() != null && item.locked && item.firstBlock().depth != 12) {
                applyAction(item, (byte) (actionCode(item) + 1));
            }
            item = next;
        }
    }

    public final void resume() {
        super.resume();
        worker.resume();
    }

}
