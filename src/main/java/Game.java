/**
 * The play field of one game: board, falling piece, next queue, hold, score and the state
 * machine of PendingAction states (codes 0..11). Variants override the hooks near the end.
 * GameScreen3 drives it with update once a frame and the keys through ActionMapper.
 */
public class Game {
    /** Pieces shown in the next queue. */
    public static final int QUEUE_SIZE = 5;

    public Engine engine;
    /** Variant id 0..11, for the variants with no class of their own. */
    public int mode;
    public Scene board;
    /** Pieces standing on the board. */
    public ActorList actors;
    /** The falling piece, null between turns. */
    public Piece piece;
    public Piece holdPiece;
    /** Ghost showing where the falling piece would land. */
    public Piece landingPiece;
    public Piece[] queue;
    public int queued;
    public byte[] bag;
    public int bagCount;
    public int queueMode;
    /** The board must settle at the end of the turn. */
    public boolean dirty;

    public PendingAction[] states;
    public PendingAction current;
    /** 0 while playing; 1 top-out, 3 all levels done, 7 reached by the ceiling. */
    public int status;
    /** Set by a hard drop: the piece locks without waiting. */
    public boolean finished;
    /** Rows marked for clearing by the last clearLines or collapseLines. */
    public int pendingLines;
    /** Countdown of the intro, the lock delay and the clear animation, in ms. */
    public int delay;
    public int lockDelay;
    public int frameTime;
    public int dropTimer;
    public int lowestRow;
    public boolean softDrop;
    public boolean canHardDrop;
    public boolean canSoftDrop;
    /** True once the hold slot was used this turn. */
    public boolean held;
    /** Number of pieces dealt. */
    public int turns;
    /** 1 once the game has ended. */
    public int count;

    public ScoreTracker tracker;
    public PlayerStats stats;
    /** Lines cleared this turn. */
    public int combo;
    /** T-spin flag of this turn; clearType tells which. */
    public boolean respawn;
    public int clearType;
    public boolean lastRotated;
    /** Back-to-back: the last clear was a four-line clear or a T-spin. */
    public boolean bonus;
    public boolean difficult;
    public int multiplier;
    public int stage;
    public int levelNumber;
    public int startLevel;
    public int speed;
    public int linesCleared;
    public int totalLines;
    public int target;
    public int playTime;
    public int elapsed;
    public boolean challenge;
    public boolean inPlay;

    /** Ms of play after which a timed variant ends; 0 for none. */
    public int timeLimit;
    /** A new piece may be dealt (updateSpawnFlag). */
    public boolean spawnAllowed;
    public EffectPool effects;
    public EffectPool sound;

    public GameScreen3 screen;
    /** The page's HUD slots the board and the variants' sprites are bound to. */
    public SlotManager layers;
    public ActionMapper controller;
    public int resourceId;
    public ResourceEntry levelResource;

    public Game(Engine engine) {
        this.engine = engine;
        board = new Scene(this);
        actors = new ActorList();
        board.placed = actors;
        queue = new Piece[QUEUE_SIZE];
        bag = new byte[7];
        queueMode = 2;
        states = new PendingAction[12];
        states[0] = new TickScreen(this);
        states[1] = new FlushAction(this);
        states[2] = new StageScreen(this);
        states[3] = new DoneState(this);
        states[4] = new FallState(this);
        states[5] = new MoveState(this);
        states[6] = new LandState(this);
        states[9] = new Countdown(this);
        states[10] = new ClearState(this);
        states[11] = new GameOverState(this);
        effects = new EffectPool();
        sound = new EffectPool();
    }

    /* ---------- state machine ---------- */

    /** Leaves the current state and enters {@code code}. */
    public final void applyState(byte code) {
        if (current != null) {
            current.onExit();
        }
        current = states[code];
        current.onEnter();
    }

    /** Queues a state change on the current state. */
    public final void queueState(byte code) {
        current.setState(code);
    }

    public final byte getPhase() {
        return current == null ? -1 : current.getCode();
    }

    /** Per-frame tick. */
    public void update(int time, int delta) {
        if (current == null) {
            return;
        }
        frameTime = delta;
        if (inPlay && status == 0) {
            playTime += delta;
            elapsed += delta;
        }
        effects.update(time, delta);
        sound.update(time, delta);
        current.tick(time, delta);
        if (piece != null) {
            piece.moved = false;
        }
    }

    /** Starts a new game at state 0, with the variant's settings read. */
    public final void startGame() {
        if (levelResource != null) {
            load();
        }
        stats = new PlayerStats(getModeId(), startLevel);
        tracker = new ScoreTracker(this, stats);
        challenge = GameApp.getApp().getProgress().phase == 1;
        setLevel(startLevel + 1);
        target = (15 - startLevel) * 10;
        current = null;
        applyState((byte) 0);
        finishAll();
    }

    /** The game has not ended. */
    public final boolean isAvailable() {
        return count == 0;
    }

    public final boolean isRunning() {
        return inPlay && status == 0;
    }

    /** Keys act only while a piece falls or rests on the ground. */
    public boolean isReady() {
        byte phase = getPhase();
        return piece != null && (phase == 4 || phase == 5) && status == 0;
    }

    /* ---------- state 1: a fresh board, intro ---------- */

    /** Empties the board, the queue and the hold slot for a new game. */
    public final void flush() {
        for (Piece p = actors.getHead(); p != null; p = p.nextPiece) {
            p.destroy();
        }
        actors.clear();
        board.clear();
        if (piece != null) {
            piece.destroy();
            piece = null;
        }
        if (holdPiece != null) {
            holdPiece.destroy();
            holdPiece = null;
        }
        if (landingPiece != null) {
            landingPiece.destroy();
            landingPiece = null;
        }
        for (int i = 0; i < QUEUE_SIZE; i++) {
            if (queue[i] != null) {
                queue[i].destroy();
                queue[i] = null;
            }
        }
        queued = 0;
        status = 0;
        turns = 0;
        count = 0;
        combo = 0;
        linesCleared = 0;
        totalLines = 0;
        playTime = 0;
        elapsed = 0;
        bonus = false;
        inPlay = false;
        delay = 1000;
        restart();
    }

    /** Counts the intro or the clear animation down by this frame's time. */
    public final void advance() {
        delay -= frameTime;
    }

    public final boolean isDone() {
        return delay <= 0;
    }

    /* ---------- state 2: randomizer, next queue ---------- */

    /** Empties the bag so that the next draw deals a fresh set of the seven pieces. */
    public final void resetBag() {
        bagCount = 0;
    }

    /** Deals one piece into the next queue; true once the queue is full. */
    public final boolean dealNext() {
        if (queued < QUEUE_SIZE) {
            queue[queued++] = createPiece(nextKind());
        }
        return queued == QUEUE_SIZE;
    }

    /** Takes the head of the next queue and fills its tail with a new piece. */
    private Piece takeNext() {
        Piece next = queue[0];
        System.arraycopy(queue, 1, queue, 0, QUEUE_SIZE - 1);
        queue[QUEUE_SIZE - 1] = createPiece(nextKind());
        return next;
    }

    /** Moves {@code p} down while it can; returns the rows it fell. */
    private static int dropDown(Piece p) {
        int rows = 0;
        while (p.canShift(0, 1)) {
            p.shift(0, 1, false);
            rows++;
        }
        return rows;
    }

    /** Next value of the shared generator, 0..32767. */
    public final short randomShort() {
        return MathHelper.randomShortInRange((short) 0, (short) 0x7fff);
    }

    /** Play starts (true) or stops (false); play time counts and the HUD slots show while it runs. */
    public final void setPlaying(boolean playing) {
        inPlay = playing;
        if (layers != null) {
            layers.setVisible(playing);
        }
    }

    /** How pieces are dealt: 2 a shuffled bag of the seven, 0 only I, any other only O. */
    public final void setQueueMode(int kind) {
        queueMode = kind;
    }

    /** Switches between dealing only O pieces and the bag. */
    public void toggleMode() {
        queueMode = queueMode == 2 ? 1 : 2;
    }

    /** Next kind by the queue mode, from a shuffled bag of the seven pieces in mode 2. */
    public byte nextKind() {
        if (hasCustomDrop()) {
            return -2;
        }
        if (queueMode != 2) {
            return queueMode == 0 ? (byte) 0 : (byte) 3;
        }
        if (bagCount == 0) {
            for (int i = 0; i < 7; i++) {
                bag[i] = (byte) i;
            }
            bagCount = 7;
        }
        int i = randomShort() % bagCount;
        byte kind = bag[i];
        bag[i] = bag[--bagCount];
        return kind;
    }

    /** A piece of {@code kind}; one-block tiles get one of the seven colours at random. */
    public final Piece createPiece(byte kind) {
        Piece p = Piece.create(board, kind);
        if (kind == -2) {
            ((ShapeLayer) p).setTileType((byte) (randomShort() % 7));
        }
        return p;
    }

    /** A tile of {@code type} dealt onto the board by a variant; it joins the board's pieces. */
    public final Piece spawn(byte type) {
        Piece p = Piece.create(board, (byte) -2);
        ((ShapeLayer) p).setTileType(type);
        board.queued.add(p);
        return p;
    }

    /** Takes a piece off the board. */
    public final void remove(Piece p) {
        board.lift(p);
        actors.remove(p);
        p.destroy();
    }

    /** Binds a piece's sprites to HUD slot {@code slot} while the game is on its page. */
    public final void show(Piece p, byte slot) {
        if (layers != null) {
            layers.setMode(p, slot);
        }
    }

    /** The board has to settle at the end of the turn (cells were emptied). */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Piece {@code index} of the next queue. */
    public final Piece getPiece(int index) {
        return queue[index];
    }

    public final Piece getActivePiece() {
        return piece;
    }

    /* ---------- state 3: settle the board, deal the next piece ---------- */

    /** Puts the piece that came to rest on the board. */
    public void dropPiece() {
        if (piece != null && !piece.locked) {
            if (piece.lock()) {
                status = 1;
            }
            for (ActorPart b = piece.firstBlock(); hasCustomDrop() && b != null; b = b.next) {
                // A tile landing on a tile of its own type.
                ActorPart below = b.cellId < 39 ? board.row(b.cellId + 1).get(b.slot) : null;
                if (below != null && below.depth == b.depth && !onLand(b)) {
                    dirty = true;
                }
            }
            actors.add(piece);
            if (screen != null) {
                screen.slots.setMode(piece, (byte) 3);
            }
            stats.clearPending();
            stats.endTurn(false);
        }
    }

    /** Marks the full rows that are not marked yet; pendingLines counts them. */
    public void clearLines() {
        checkMatches();
        pendingLines = 0;
        for (int row = board.firstRow; row < 40; row++) {
            UnitRow r = board.row(row);
            if (r.isFull() && !Scene.isBitSet(board.flags, row)) {
                board.flags |= 1 << (row - 16);
                for (int col = 0; screen != null && col < 10; col++) {
                    // Piece blocks show their clearing frames, types 7..13.
                    ActorPart b = r.get(col);
                    if (b.depth >= 0 && b.depth <= 6) {
                        byte kind = (byte) (b.depth + 7);
                        b.setState(kind, Creature.getAnimation(kind));
                    }
                }
                pendingLines++;
            }
        }
        if (pendingLines > 0) {
            if (combo > 0) {
                tracker.incrementCombo();
            }
            combo += pendingLines;
            linesCleared = pendingLines;
            delay = 300;
        }
    }

    /**
     * Takes the marked rows off the board; blocks left alone are split off their pieces and
     * every piece falls as far as it can. Rows filled by the fall are marked in turn.
     */
    public void collapseLines() {
        if (board.flags == 0 && !dirty) {
            return;
        }
        dirty = false;
        for (int row = 17; row < 40; row++) {
            if (Scene.isBitSet(board.flags, row)) {
                UnitRow r = board.row(row);
                for (int col = 0; col < 10; col++) {
                    ActorPart b = r.get(col);
                    r.clear(col);
                    b.setKind((byte) 11);
                }
            }
        }
        // Pieces a variant dealt onto the board join it.
        while (board.queued.getHead() != null) {
            Piece q = board.queued.getHead();
            board.queued.remove(q);
            actors.add(q);
        }
        Piece p = actors.getHead();
        while (p != null) {
            Piece next = p.nextPiece;
            ActorPart b = p.firstBlock();
            while (b != null) {
                ActorPart after = b.next;
                if (!b.isActive()) {
                    p.blocks.remove(b);
                    p.decrementBlocks();
                }
                b = after;
            }
            p.updateCellFlags();
            if (p.firstBlock() == null) {
                actors.remove(p);
                p.releaseBlocks();
            } else {
                p.removeOverlapping();
            }
            p = next;
        }
        board.flags = 0;
        boolean moved = true;
        while (moved) {
            moved = false;
            for (p = actors.getHead(); p != null; p = p.nextPiece) {
                if (p.canShift(0, 1)) {
                    board.lift(p);
                    dropDown(p);
                    board.put(p);
                    p.shift(0, 0, true);
                    moved = true;
                }
            }
        }
        board.updateFirstRow();
        if (screen != null) {
            screen.slots.reapplyAll(actors);
        }
        clearLines();
    }

    /**
     * Ends the turn of the piece that landed: the hold slot opens again and a T-spin is rated by
     * the lines it cleared (0 mini, 1 no lines, 2 mini single, 3 single, 4 double, 5 triple).
     */
    public void lockPiece() {
        if (piece != null) {
            piece = null;
            held = false;
        }
        if (respawn) {
            int lines = combo > 3 ? 3 : combo;
            boolean mini = clearType == 0;
            clearType = lines == 0 ? (mini ? 0 : 1) : lines == 1 ? (mini ? 2 : 3) : lines + 2;
        }
        difficult = combo >= 4 || respawn && combo > 0;
    }

    /** Deals the head of the next queue at the spawn cell; a piece that does not fit tops out. */
    public void spawnPiece() {
        updateSpawnFlag();
        if (!spawnAllowed) {
            return;
        }
        enter(takeNext());
        turns++;
        stats.activate();
        stats.accrueIncome();
        if (screen != null) {
            screen.refreshPreview();
        }
    }

    /** Puts {@code p} at the spawn cell as the falling piece. */
    public final void enter(Piece p) {
        piece = p;
        if (screen != null) {
            // Back to board frames from the small ones of the next and hold slots.
            p.propagateMode((byte) 0);
        }
        p.shape = -1;
        p.resetRotation();
        p.respawn();
        p.moved = false;
        finished = false;
        lastRotated = false;
        dropTimer = getDropInterval();
        lowestRow = p.posY;
        if (!p.canMove(0, 0, 0) || !p.canShift(0, 0)) {
            status = 1;
        }
        if (screen != null) {
            screen.slots.setMode(p, (byte) 3);
        }
        updateGhost();
    }

    /** A piece may be dealt while the game goes on. */
    public void updateSpawnFlag() {
        spawnAllowed = status == 0;
    }

    /** Shows the turn on the page: board, ghost, hold, queue and score. */
    public void refreshView() {
        if (screen != null) {
            screen.slots.reapplyAll(actors);
            if (holdPiece != null) {
                screen.refreshPieces();
            }
            screen.refreshPreview();
            screen.refreshHud();
            screen.refreshMenu();
            if (linesCleared > 0) {
                screen.showResult();
            }
        }
    }

    /** Closes the turn's score and raises the level every ten lines. */
    public void nextTurn() {
        if (combo > 0) {
            totalLines += combo;
            int level = startLevel + 1 + totalLines / 10;
            if (level > 15) {
                level = 15;
            }
            if (level != levelNumber) {
                setLevel(level);
                tracker.showReward();
                if (screen != null) {
                    screen.playLevelMusic();
                }
            }
            if (screen != null) {
                screen.onProgress(totalLines);
                // The lines and level shown change with this clear, not with the next turn.
                screen.refreshHud();
                screen.refreshMenu();
            }
            if (totalLines >= target) {
                stats.setFlag((byte) 0, true);
                status = 3;
            }
            bonus = difficult;
            stats.payUpkeep(combo);
            stats.updateTier(combo >= 4);
            onLinesCleared();
        }
        tracker.finishCombo();
        combo = 0;
        linesCleared = 0;
        respawn = false;
        if (status != 0) {
            // 10 is kept over the 4 that DoneState queues next.
            current.setState((byte) 10);
        }
    }

    /* ---------- states 4 and 5: gravity, lock delay ---------- */

    public final void addDropTime(int time) {
        dropTimer += time;
    }

    /** Time for one row at this level; soft drop falls twenty times faster. */
    public final int getDropInterval() {
        return softDrop ? (speed + 19) / 20 : speed;
    }

    public void onDropStep() {
        lastRotated = false;
        if (softDrop) {
            tracker.addScore(1);
        }
        updateGhost();
    }

    /** A new lowest row gives the full lock delay again. */
    public void onLowestRowChanged() {
        delay = lockDelay;
    }

    public final void resetLockDelay() {
        delay = lockDelay;
    }

    /** The lock delay counts down by {@code -time}. */
    public final void advance(int time) {
        delay += time;
    }

    public final boolean isLockDelayOver() {
        return delay <= 0;
    }

    /** The piece was moved by a key this frame; it does not lock in the same frame. */
    public final boolean isMoving() {
        return piece != null && piece.moved;
    }

    /** Turns the soft drop off once the piece is on the ground. */
    public final void stopSoftDrop() {
        softDrop = false;
    }

    public final boolean isSoftDropping() {
        return softDrop;
    }

    public final int getLevel() {
        return levelNumber;
    }

    public final void setMultiplier(int level) {
        multiplier = level;
    }

    /** Level, its speed and the score multiplier. */
    public void setLevel(int level) {
        levelNumber = level;
        stage = level;
        multiplier = level;
        speed = speedFor(getModeId() == 8 ? 30 : level);
        lockDelay = getModeId() == 8 ? 400 : 500;
    }

    /** Milliseconds per row at {@code level}. */
    public static int speedFor(int level) {
        int[] table = {1000, 793, 618, 473, 355, 262, 190, 135, 94, 64, 43, 28, 18, 11, 7};
        return level > 15 ? 1 : table[level - 1];
    }

    /* ---------- keys (ActionMapper) ---------- */

    /** 0 left, 1 right, 2 and 3 the two rotations. */
    public void moveOrRotate(int action) {
        Piece p = piece;
        boolean done;
        switch (action) {
            case 0:
                done = p.tryMove(-1, 0);
                break;
            case 1:
                done = p.tryMove(1, 0);
                break;
            default:
                done = p.tryRotate(action == 2);
                break;
        }
        if (done) {
            lastRotated = action >= 2;
            p.shift(0, 0, true);
            if (getPhase() == 5 && p.canShift(0, 1)) {
                queueState((byte) 4);
            }
            updateGhost();
        }
    }

    /** Hard drop: the piece goes straight down and locks. */
    public final void hardDrop() {
        Piece p = piece;
        int rows = dropDown(p);
        if (rows > 0) {
            lastRotated = false;
        }
        p.shift(0, 0, true);
        tracker.addScore(2 * rows);
        stats.recordWhileActive(rows);
        finished = true;
        onHardDrop();
        queueState((byte) 5);
    }

    /** Soft drop on key press, off on release. */
    public final void setSoftDrop(boolean on) {
        softDrop = on;
        if (on && dropTimer > getDropInterval()) {
            dropTimer = getDropInterval();
        }
    }

    /** Swaps the falling piece with the hold slot, once a turn; variants with keys of their own have none. */
    public final void swapHold() {
        if (piece == null || held || !isReady() || hasCustomInput()) {
            return;
        }
        Piece p = piece;
        Piece next = holdPiece;
        holdPiece = createPiece(p.getKind());
        stats.cancel();
        if (screen != null) {
            // Shown small, like the next pieces.
            holdPiece.propagateMode((byte) 1);
        }
        p.destroy();
        held = true;
        if (next == null) {
            next = takeNext();
        }
        enter(next);
        queueState((byte) 4);
        onHold();
        if (screen != null) {
            screen.refreshPieces();
            screen.refreshPreview();
        }
    }

    /** Controls follow the settings: hard drop and soft drop are always on. */
    public final void updateControls() {
        canHardDrop = true;
        canSoftDrop = true;
        softDrop = false;
    }

    /** Puts the ghost under the falling piece. */
    public final void updateGhost() {
        Piece p = piece;
        if (p == null) {
            return;
        }
        // A tile's ghost has the tile's own type.
        if (landingPiece == null || landingPiece.getKind() != p.getKind()
                || landingPiece.getFirstBlockDepth() != p.getFirstBlockDepth()) {
            if (landingPiece != null) {
                landingPiece.destroy();
            }
            landingPiece = createPiece(p.getKind());
            if (p.getKind() == -2) {
                ((ShapeLayer) landingPiece).setTileType(p.getFirstBlockDepth());
            }
            for (ActorPart b = landingPiece.firstBlock(); screen != null && b != null; b = b.next) {
                // The ghost shows frames 7..13 of the small-frame table 19.
                b.part.mode = 1;
                b.setState((byte) (b.depth + 7), Creature.pickAnimation(b.depth, (byte) 1));
            }
        }
        Piece g = landingPiece;
        g.rotation = p.rotation;
        g.moveTo(p.posX, p.posY);
        dropDown(g);
        g.shift(0, 0, true);
        if (screen != null && g.shape != 2) {
            layers.setMode(g, (byte) 2);
        }
    }

    /* ---------- states 6, 9, 10, 11 ---------- */

    /** The piece came to rest: a T turned into its place counts as a T-spin. */
    public void land() {
        Piece p = piece;
        respawn = false;
        clearType = 6;
        if (p.getKind() == 5 && lastRotated) {
            int corners = 0;
            int front = 0;
            for (int i = 0; i < 4; i++) {
                int dx = i == 0 || i == 3 ? -1 : 1;
                int dy = i < 2 ? -1 : 1;
                if (board.isOccupied(p.posX + dx, p.posY + dy)) {
                    corners++;
                    // The two corners beside the T's nose, at its rotation.
                    int r = p.rotation;
                    if (r == 0 && dy < 0 || r == 2 && dy > 0 || r == 1 && dx > 0 || r == 3 && dx < 0) {
                        front++;
                    }
                }
            }
            if (corners >= 3) {
                respawn = true;
                clearType = front == 2 || p.lastKick == 4 ? 1 : 0;
            }
        }
    }

    /** Lock-out: a piece that came to rest wholly above the visible rows; a timed game's time is up. */
    public void updateState() {
        if (timeLimit > 0 && elapsed >= timeLimit && status == 0) {
            status = 3;
        }
        if (piece != null && !piece.locked && status == 0) {
            boolean above = true;
            for (ActorPart b = piece.firstBlock(); b != null; b = b.next) {
                if (b.cellId >= 20) {
                    above = false;
                }
            }
            if (above) {
                status = 1;
            }
        }
    }

    /** Cleared rows are still showing their clearing frames. */
    public boolean isBusy() {
        return delay > 0 && board.flags != 0;
    }

    /** The game has ended; variants play their ending here. */
    public void onGameOver() {
        inPlay = false;
        count = 1;
    }

    /** Records the result and shows the end pages. */
    public final void endGame() {
        tracker.refreshHud();
        stats.addToCounter((byte) 19, playTime);
        GameApp app = GameApp.getApp();
        app.getRankings().recordResult(stats, challenge);
        app.getComponents().apply(stats, app.getRankings());
        app.getEnvelope().update(stats);
        app.getSaveData().save();
        if (screen != null) {
            screen.onFinished();
        }
    }

    /* ---------- page ---------- */

    /** Binds the game to its page. */
    public void attach(GameScreen3 page) {
        screen = page;
        layers = page.slots;
        layers.setVisible(inPlay);
        if (piece != null) {
            piece.propagateMode((byte) 0);
            layers.setMode(piece, (byte) 3);
            landingPiece = null;
            updateGhost();
        }
        refreshView();
    }

    /** Starts loading the variant's resource. */
    public void refresh() {
        if (levelResource == null && isCustom()) {
            levelResource = ResourceCache.acquire(resourceId);
        }
    }

    /** The variant's resource has loaded. */
    public final boolean isLoaded() {
        return levelResource == null || ResourceCache.isReady(levelResource);
    }

    public final int getBlockCount() {
        return turns;
    }

    /** Runs the opening states at once, up to the first piece. */
    public final void finishAll() {
        for (int i = 0; i < 20 && piece == null && status == 0; i++) {
            delay = 0;
            current.tick(0, 0);
        }
    }

    /** The page is back after a sub-screen covered it. */
    public void resume() {
        refreshView();
    }

    /** A sub-screen covers the page. */
    public void pause() {
        softDrop = false;
    }

    public void clear() {
        softDrop = false;
        finished = false;
    }

    /** Puts the board's, the falling piece's and the ghost's sprites back in their slots. */
    public final void resetBoard() {
        if (screen != null) {
            for (Piece p = actors.getHead(); p != null; p = p.nextPiece) {
                layers.setMode(p, (byte) 3);
            }
            if (piece != null) {
                layers.setMode(piece, (byte) 3);
                layers.setMode(landingPiece, (byte) 2);
            }
            refreshView();
        }
    }

    /** Takes the sprites of every piece off the page: the board, the falling piece, ghost, hold and queue. */
    private void detachAll() {
        if (screen != null && screen.slots != null) {
            for (Piece p = actors.getHead(); p != null; p = p.nextPiece) {
                screen.slots.updateAnchors(p);
            }
            Piece[] shown = {piece, landingPiece, holdPiece, queue[0], queue[1], queue[2], queue[3], queue[4]};
            for (int i = 0; i < shown.length; i++) {
                if (shown[i] != null) {
                    screen.slots.updateAnchors(shown[i]);
                }
            }
        }
    }

    public final void release() {
        detachAll();
        detach();
        dispose();
        screen = null;
        layers = null;
    }

    /** Hook: takes the variant's own sprites off the page. */
    public void detach() {
    }

    /** Gives back what the variant loaded. */
    public void dispose() {
        if (levelResource != null) {
            ResourceCache.releaseResourceEntry(levelResource);
            levelResource = null;
        }
    }

    public final int getBonus() {
        return tracker.score;
    }

    /** Build feature: the HUD's score panel is shown. */
    public static boolean isFlagged() {
        return true;
    }

    /**
     * Whether the game was bought. Nothing on the phone records a purchase, so the game is unpaid
     * and the page keeps the unpaid layout.
     */
    public static boolean isPaid() {
        return false;
    }

    /* ---------- variant hooks ---------- */

    /** Reads the variant's settings from its resource. */
    public void load() {
        timeLimit = 0;
        queueMode = 2;
    }

    /** A new game of the variant begins. */
    public void restart() {
        spawnAllowed = true;
    }

    /** Hook: a hard drop. */
    public void onHardDrop() {
    }

    /** Hook: the hold slot was used. */
    public void onHold() {
    }

    /** Hook: lines were cleared this turn. */
    public void onLinesCleared() {
    }

    /** Hook: the variant takes the keys its own way (no hold slot). */
    public boolean hasCustomInput() {
        return false;
    }

    /** Hook: the variant deals one-block tiles instead of the seven pieces. */
    public boolean hasCustomDrop() {
        return false;
    }

    /** Hook: a tile landed on a tile of its type; false when the variant changed the board. */
    public boolean onLand(ActorPart block) {
        return true;
    }

    /** Hook: the variant's own matches, before full rows are looked for. */
    public void checkMatches() {
    }

    /** The variant has rules of its own (and data in resource 18 + id). */
    public boolean isCustom() {
        return false;
    }

    /**
     * The level data holds {@code n} settings as its children 0..n-1 (child 0 is the count); this
     * reads it at once if its loading was deferred.
     */
    public final void expectParams(int n) {
        if (!levelResource.data.isFinished()) {
            levelResource.data.load();
        }
    }

    /** Setting {@code i} (1..n-1) of the level data. */
    public final int readParam(Reader reader, int n, int i) {
        return reader.readInt(i);
    }

    /** Seconds of a setting as ms. */
    public static int toTicks(int seconds) {
        return seconds * 1000;
    }

    public int getModeId() {
        return mode;
    }

    public int getTitleId() {
        return 56 + 4 * getModeId();
    }

    public int getDescriptionId() {
        return 59 + 4 * getModeId();
    }

    public final ShortString getTitle() {
        return Formatter.textOf(getTitleId());
    }

    public final ShortString getDescription() {
        return Formatter.textOf(getDescriptionId());
    }

    /** Code entry: one level down. */
    public final void levelDown() {
        if (levelNumber > 1) {
            setLevel(levelNumber - 1);
        }
    }

    /** Code entry: one level up. */
    public final void levelUp() {
        if (levelNumber < 15) {
            setLevel(levelNumber + 1);
        }
    }

    /** The score shown on the result page. */
    public final int getScore() {
        return tracker.score;
    }

    /** Chains of clears happened, so the page shows the combo lines too. */
    public final boolean hasExtraStats() {
        return stats.getCounter((byte) 15) != 0;
    }
}
