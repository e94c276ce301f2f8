/**
 * Runs the in-game screen as a state machine driven by onChanged. State 1 builds a new level, and
 * STATE_WAITING waits for it to load before attachLevel wires panels, slots and renderer to it.
 * STATE_RETRY ticks play, STATE_LOADING dispatches the timing clock's next page, and STATE_OVERLAY
 * waits for a newly opened mode handler before switchToDefault shows it. handleCommand opens
 * numbered mode handlers and keeps at most one older one stacked as previousHandler; processInput
 * closes them and picks the next state from the closed mode. Pause and resume requests that arrive
 * before isReady() are held in pendingCommand and replayed by onChanged.
 */
public final class GameScreen3 extends Screen2 {
    /**
     * Values stored in state; 1, 5 and 6 are also used as literals. setStatus makes inGameplay
     * false only for STATE_RETRY, the state in which play is ticked and the cursor gets keys
     * first.
     */
    private static final byte STATE_WAITING = 2;
    private static final byte STATE_RETRY = 3;
    private static final byte STATE_LOADING = 4;
    private static final byte STATE_OVERLAY = 7;
    private static final byte STATE_GAME_OVER = 8;
    /**
     * Command code that opens the mode-3 handler; it is also the default command and the secondary
     * bar's command after controls are restored.
     */
    private static final byte ACTION_GAME_OVER = -18;
    /**
     * Number of the open mode handler, 0 when none; processInput, switchToDefault and
     * playLevelMusic branch on it.
     */
    public byte mode = 0;
    /**
     * Mode of the handler stacked in previousHandler, 0 when none.
     */
    public byte previousMode = 0;
    /**
     * Set by switchToDefault, which resets SoundManager only when it was clear, and by
     * flushAnimations; cleared by finishModeHandler when the level count is zero and by commands 1
     * and 5.
     */
    public boolean introShown;
    public byte state = 0;
    public MenuController menuController;
    public SlotPool renderer;
    public SlotManager slots;
    public TimingClock timing;
    public ActionMapper cursor;
    public Game level;
    public Widget backgroundSprite;
    public ScrollState scrollState;
    public TimeDisplay battleBar;
    public ScoreDisplay timerPanel;
    public ScorePanel hudPanel;
    public PercentDisplay effects;
    public StatusPanel controlsPanel;
    /**
     * Taken from the app's layout when the screen is built; beginShow loads range 4 from the
     * reader into it and unload clears that range.
     */
    public SlotManager2 audio = GameApp.getApp().getLayout();
    public Screen modeHandler;
    public Screen previousHandler;
    public boolean inGameplay;
    /**
     * When set, the next syncState clears it and, only in STATE_RETRY, opens the mode-3 handler.
     */
    public boolean pendingReset;
    /**
     * False only between startNewGame and the load finishing in STATE_WAITING; flushAnimations
     * uses it to choose between finishing the level and waiting for a new one.
     */
    public boolean firstRun = true;
    /**
     * Set when flushAnimations finds no blocks; onChanged dispatches the default command as soon
     * as the block count becomes nonzero.
     */
    public boolean retryPending;
    /**
     * Makes attachLevel call level.startGame only on the first attach after a load, so refresh can
     * reattach without restarting.
     */
    public boolean initialLoad = true;
    public Widget overlaySprite;
    /**
     * 0 none, 1 a queued setPaused(false), 3 a queued setPaused(true), 2 the overlay from
     * setPaused(false) is showing; activate and finishLevel skip flushAnimations while it is 2.
     */
    public byte pendingCommand = 0;

    /**
     * Panels are built here; a level created earlier is kept, otherwise a new level and its cursor
     * are made, and either way the level is refreshed.
     */
    public final void init() {
        super.init();
        GameApp.getApp().getSettings().channel.play(524304);
        createPanels();
        if (level == null) {
            createLevel();
        }
        refreshLevelState();
    }

    /**
     * Each panel is reset before showing, and the reader is left at position 2 after the audio
     * slots are loaded from it.
     */
    public final void beginShow() {
        super.beginShow();
        audio.loadSlots(reader, (byte) 4, 3, 2);
        battleBar.reset();
        hudPanel.reset();
        menuController.reset();
        timerPanel.reset();
        effects.reset();
        controlsPanel.reset();
        reader.position = 2;
    }

    /**
     * syncState restores music and keys before finishLevel, which runs only outside STATE_RETRY,
     * where inGameplay is true.
     */
    public final void resume() {
        super.resume();
        syncState();
        if (inGameplay) {
            finishLevel();
        }
        GameApp.getApp().getGameLayer().moveTo((short) 108, (short) 148);
    }

    public final void onChanged(int time, int delta) {
        // apply a pause or resume request that arrived before the view was ready
        if (super.state == 6 && isReady()) {
            if (pendingCommand == 1) {
                setPaused(false);
            } else if (pendingCommand == 3) {
                setPaused(true);
            }
            GameApp.getApp().interrupted = false;
        }
        // A retry flagged by flushAnimations waits here until the new level has blocks, then opens
        // the default mode-3 handler and skips this tick's state step and the superclass update.
        if (retryPending && level.getBlockCount() != 0) {
            retryPending = false;
            handleCommand(getDefaultCommand());
            return;
        }
        switch (state) {
            // Set by commands 1 and 5: a new level is built and the state moves to STATE_WAITING.
            case 1:
                startNewGame();
                break;
            case STATE_WAITING:
                // Once loaded, initialLoad makes attachLevel call startGame; firstRun is set
                // afterwards so a later flushAnimations finishes the level instead of waiting
                // again.
                if (level.isLoaded()) {
                    initialLoad = true;
                    hudPanel.reload();
                    attachLevel();
                    syncState();
                    update();
                    firstRun = true;
                }
                break;
            case STATE_RETRY:
                // Playing: the cursor, the level and three of the panels advance by delta.
                tickPlay(delta);
                break;
            case STATE_LOADING:
                // Entered through onFinished; each tick advances the clock and dispatches the page
                // it yields as a command.
                if (state != STATE_GAME_OVER) {
                    timing.tick();
                    handleCommand(timing.nextPage());
                }
                break;
            case STATE_OVERLAY:
                // The new handler is shown only once it is ready and no older handler is still
                // stacked; switchToDefault then moves the state to 5 or 6.
                if (previousHandler == null && modeHandler.isReady()) {
                    modeHandler.onSetup();
                    modeHandler.refresh();
                    switchToDefault();
                }
                break;
        }
        // The superclass update runs after this screen's own step on every path except the retry
        // dispatch above.
        super.onChanged(time, delta);
    }

    /**
     * The screen itself takes the focus only in STATE_OVERLAY or STATE_GAME_OVER, with no handler,
     * or with a handler at state 3. In every other case the handler takes it.
     */
    public final void update() {
        if (state == STATE_OVERLAY || modeHandler == null || modeHandler.state == 3 || state == STATE_GAME_OVER) {
            super.update();
        } else {
            modeHandler.tick();
        }
    }

    /**
     * STATE_GAME_OVER always takes commands, and STATE_OVERLAY and STATE_WAITING never do. Other
     * states follow the superclass.
     */
    public final boolean acceptsCommands() {
        if (state != STATE_GAME_OVER && (state == STATE_OVERLAY || state == STATE_WAITING || !super.acceptsCommands())) {
            return false;
        }
        return true;
    }

    /**
     * Only in STATE_RETRY does the cursor see the key first; if it declines, or in any other
     * state, the superclass handles it.
     */
    public final boolean keyPressed(int keyCode) {
        boolean handled = false;
        if (state == STATE_RETRY && cursor.handleCode(keyCode)) {
            handled = true;
        }
        if (!handled) {
            return super.keyPressed(keyCode);
        }
        return true;
    }

    /**
     * Mirrors keyPressed for releases through the cursor's handleRelease.
     */
    public final boolean keyReleased(int keyCode) {
        boolean handled = false;
        if (state == STATE_RETRY && cursor.handleRelease(keyCode)) {
            handled = true;
        }
        if (!handled) {
            return super.keyReleased(keyCode);
        }
        return true;
    }

    /**
     * Events from slot 1 close the open handler through processInput and are consumed; events from
     * other slots go to the superclass.
     */
    public final boolean handleEvent(Sprite message, int slotId, int event) {
        boolean handled = true;
        if (slotId == 1) {
            processInput();
        } else {
            handled = false;
        }
        if (!handled) {
            if (!super.handleEvent(message, slotId, event)) {
                return false;
            }
        }
        return true;
    }

    private void tickPlay(int delta) {
        cursor.tick(delta);
        level.update(0, delta);
        tickPanels(delta);
    }

    /**
     * Needs both an active piece and a slot manager, so it does nothing before attachLevel creates
     * slots. Each of the Game.QUEUE_SIZE queued pieces is set to mode 1 and its blocks are moved
     * into the matching child of slot 4.
     */
    public final void refreshPreview() {
        Piece block = level.getActivePiece();
        SlotManager slotManager = slots;
        if (block != null && slotManager != null) {
            for (int idx = 0; idx < Game.QUEUE_SIZE; idx++) {
                Piece changeBlock = level.getPiece(idx);
                changeBlock.propagateMode((byte) 1);
                slotManager.attachSprite(changeBlock, idx);
            }
        }
    }

    /**
     * Switches to STATE_LOADING so the following onChanged ticks dispatch timing pages; the bonus
     * is shown only while the level is in play.
     */
    public final void onFinished() {
        setStatus(STATE_LOADING);
        if (level.inPlay) {
            battleBar.showBonus(level.getBonus());
        }
    }

    /**
     * The HUD panel is attached only when Game.isFlagged(), so it is updated only then.
     */
    public final void refreshHud() {
        if (Game.isFlagged()) {
            hudPanel.update();
        }
    }

    public final void refreshMenu() {
        menuController.update();
    }

    /**
     * The hold piece goes to slot 5 with its block offsets recomputed; the landing piece is
     * rebound to slot 2 and keeps its positions.
     */
    public final void refreshPieces() {
        slots.applyDefault(level.holdPiece, (byte) 5);
        slots.setMode(level.landingPiece, (byte) 2);
    }

    /**
     * Called from resume and after a load. Because inGameplay is false only in STATE_RETRY, a
     * pending reset opens the mode-3 handler only there.
     */
    private void syncState() {
        playLevelMusic();
        GameApp.getApp().releaseKeys();
        if (pendingReset) {
            pendingReset = false;
            if (!inGameplay) {
                handleCommand(ACTION_GAME_OVER);
            }
        }
    }

    public final void onProgress(int ticks) {
        renderer.notifyProgress(ticks, level.target);
    }

    public final void clearEffects() {
        renderer.clearEffects();
    }

    public final void showResult() {
        renderer.showResult(level);
    }

    /**
     * Before the screen is ready, or outside superclass state 6, the request is only recorded, 3
     * for true and 1 for false, and onChanged replays it later; a newer request overwrites an
     * older one.
     */
    public final void setPaused(boolean paused) {
        if (!isReady() || super.state != 6) {
            if (paused) {
                pendingCommand = 3;
            } else {
                pendingCommand = 1;
            }
            return;
        }
        // true: removes the overlay, refits the screen and lets a running timing page pause and
        // refresh its handler; flushAnimations then reopens what should show, and the pending
        // marker clears.
        if (paused) {
            if (overlaySprite != null) {
                overlaySprite.setParent((Widget) null);
            }
            fitToScreen();
            GameApp.getApp().releaseKeys();
            if (timing.isRunning()) {
                if (modeHandler != null) {
                    modeHandler.onPause();
                }
                update();
            }
            flushAnimations();
            pendingCommand = 0;
            return;
        }
        // false: marks the overlay as showing, drops the current handler, pauses the screen into
        // STATE_GAME_OVER and shows the overlay, loading it the first time; both bars get command
        // 7 with id 0.
        pendingCommand = 2;
        GameApp.getApp().releaseKeys();
        if (modeHandler != null) {
            modeHandler.release();
            modeHandler = null;
        }
        pause();
        if (overlaySprite == null) {
            loadOverlay();
        }
        overlaySprite.setParent(root);
        fitToScreen();
        primaryBar.setCommand(7, 0);
        secondaryBar.setCommand(7, 0);
    }

    private static int getDefaultCommand() {
        return ACTION_GAME_OVER;
    }

    private static int getDefaultLabel() {
        return 4;
    }

    /**
     * Picks what to show after a pause or return. With no blocks, a retry is flagged; the level is
     * finished on a normal run, or, right after startNewGame, the screen waits in STATE_WAITING.
     * With blocks, a running clock reopens its current page, otherwise the mode-3 handler opens.
     */
    private void flushAnimations() {
        if (level == null) {
            return;
        }
        if (level.getBlockCount() == 0) {
            retryPending = true;
            if (firstRun) {
                level.finishAll();
                return;
            } else {
                setStatus(STATE_WAITING);
                return;
            }
        }
        introShown = true;
        if (!timing.isRunning()) {
            handleCommand(getDefaultCommand());
            return;
        } else {
            handleCommand(timing.page);
            return;
        }
    }

    /**
     * In state 6 the mode-3 handler is requested again and an empty level is finished.
     */
    private void finishLevel() {
        level.resume();
        if (state == 6) {
            handleCommand(ACTION_GAME_OVER);
            if (level.getBlockCount() == 0) {
                level.finishAll();
            }
        } else if (state == STATE_GAME_OVER && pendingCommand != 2) {
            // Back from the phone's pause (pause() left this state): the pause menu opens, or the
            // end page that was showing opens again, as after the small-screen overlay.
            flushAnimations();
        }
    }

    /**
     * Order matters: the old level and its slots are released before createLevel replaces level,
     * and STATE_WAITING holds attachLevel back until the new level is loaded.
     */
    private void startNewGame() {
        GameApp.getApp().releaseKeys();
        releaseLevel();
        cursor = null;
        createLevel();
        refreshLevelState();
        firstRun = false;
        setStatus(STATE_WAITING);
    }

    /**
     * The cursor wraps the new level, so it is rebuilt with each level.
     */
    private void createLevel() {
        if (cursor != null) {
            cursor = null;
        }
        level = GameApp.getApp().getEngine().newGame();
        cursor = new ActionMapper(level);
    }

    /**
     * Requires a level; it leaves slots, scrollState and renderer null so the next attachLevel
     * creates fresh ones.
     */
    private void releaseLevel() {
        GameApp.getApp().getSettings().reset();
        level.release();
        if (scrollState != null) {
            scrollState.reset();
        }
        if (slots != null) {
            slots.releaseSlots();
        }
        scrollState = null;
        slots = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    private void refreshLevelState() {
        level.refresh();
    }

    /**
     * Points every panel at the current level and shows the menu when progress is idle, the battle
     * bar otherwise. It then builds the slot manager, its renderer pool and the scroll state from
     * the reader.
     */
    private void attachLevel() {
        level.swapHold();
        timerPanel.game = level;
        effects.game = level;
        menuController.game = level;
        hudPanel.game = level;
        battleBar.game = level;
        controlsPanel.game = level;
        if (!GameApp.getApp().getProgress().isIdle()) {
            menuController.setVisible(false);
            battleBar.setVisible(true);
        } else {
            menuController.setVisible(true);
            battleBar.setVisible(false);
        }
        battleBar.update();
        resetCursor();
        slots = new SlotManager();
        slots.initSlots(reader);
        slots.setVisible(false);
        renderer = new SlotPool(slots);
        scrollState = new ScrollState();
        scrollState.loadSlots(reader);
        // setupBackground binds the hold piece through slots, so it must come after they are
        // built.
        if (Game.isPaid()) {
            setupBackground();
        }
        if (Game.isFlagged()) {
            hudPanel.onAttach(this);
        }
        battleBar.onAttach(this);
        menuController.onAttach(this);
        timerPanel.onAttach(this);
        effects.onAttach(this);
        controlsPanel.onAttach(this);
        if (initialLoad) {
            initialLoad = false;
            level.startGame();
        }
        // State 6 means the mode-3 handler is showing; play resumes in STATE_RETRY only outside it
        // and when the level is available.
        if (state != 6 && this.level.isAvailable()) {
            setStatus(STATE_RETRY);
        }
        refreshHud();
        refreshPreview();
        // refreshPreview needs the slots built above; the level is attached to this screen last.
        level.attach(this);
    }

    private void setupBackground() {
        backgroundSprite = EntityLookup.readChild(this.reader, 18);
        Piece block = level.holdPiece;
        if (block != null) {
            slots.applyDefault(block, (byte) 5);
        }
    }

    private void resetInput() {
        this.primaryBar.setCommand(6, 6);
    }

    private void resetMenu() {
        this.secondaryBar.setCommand(getDefaultLabel(), getDefaultCommand());
    }

    /**
     * Restores the default bar commands and returns to play unless the open mode is 3.
     */
    private void restoreControls() {
        this.secondaryBar.setCommand(4, ACTION_GAME_OVER);
        this.primaryBar.setCommand(6, 6);
        if (mode != 3) {
            setStatus(STATE_RETRY);
        }
    }

    /**
     * As restoreControls, but also resets the board when play resumes.
     */
    private void restoreControlsAndBoard() {
        this.primaryBar.setCommand(6, 6);
        this.secondaryBar.setCommand(4, ACTION_GAME_OVER);
        if (mode != 3) {
            this.setStatus(STATE_RETRY);
            level.resetBoard();
        }
    }

    /**
     * Closes a handler and decides what follows from m, the mode of the handler that
     * closeModeHandler will release: the stacked one if any, else the current one.
     */
    private void processInput() {
        GameApp.getApp().getCanvasInput().setMode(2);
        byte m = previousMode == 0 ? mode : previousMode;
        if (mode == 17 && state != STATE_OVERLAY) {
            // The selected value is read before closeModeHandler releases the handler; only a
            // choice other than 1 from a closed mode 17 sends code -16 on.
            int type = ((StatusScreen2) modeHandler).getSelectedItemValue();
            closeModeHandler();
            if (m == 17 && type != 1) {
                handleCommand(-16);
            }
        } else {
            closeModeHandler();
            // Mode 3 with nothing left open returns to play, and modes 1 and 2 restore controls.
            // Modes 4 to 7 do nothing more; any other mode, with no handler left and outside
            // STATE_GAME_OVER, takes the clock's next page.
            if (modeHandler == null && m == 3) {
                setStatus(STATE_RETRY);
            } else if (m == 1) {
                restoreControls();
            } else if (m == 2) {
                restoreControlsAndBoard();
            } else if (m != 5 && m != 4 && m != 7 && m != 6 && modeHandler == null && state != STATE_GAME_OVER) {
                handleCommand(timing.nextPage());
            }
        }
        resetCursor();
    }

    /**
     * Resets the cursor and has the level update its controls; both must exist.
     */
    private void resetCursor() {
        cursor.reset();
        level.updateControls();
    }

    private void createPanels() {
        battleBar = new TimeDisplay();
        hudPanel = new ScorePanel();
        menuController = new MenuController();
        timerPanel = new ScoreDisplay();
        effects = new PercentDisplay();
        controlsPanel = new StatusPanel();
        battleBar.init();
        hudPanel.init();
        menuController.init();
        timerPanel.init();
        effects.init();
        controlsPanel.init();
    }

    /**
     * Every state change goes through here so inGameplay stays in step with state.
     */
    private void setStatus(byte newState) {
        this.state = newState;
        boolean active;
        if (newState != STATE_RETRY) {
            active = true;
        } else {
            active = false;
        }
        this.inGameplay = active;
    }

    /**
     * Only battleBar, timerPanel and effects advance during play; the other panels are not ticked
     * here.
     */
    private void tickPanels(int delta) {
        battleBar.onChanged(0, delta);
        timerPanel.onChanged(0, delta);
        effects.onChanged(0, delta);
    }

    /**
     * Sets the default bar commands and canvas input mode 2; only newGame clears the level.
     */
    private void resetControls(boolean newGame) {
        resetInput();
        secondaryBar.setCommand(4, ACTION_GAME_OVER);
        GameApp.getApp().getCanvasInput().setMode(2);
        if (newGame) {
            level.clear();
        }
        resetCursor();
    }

    /**
     * An open handler is finished and kept as previousHandler with its mode, replacing any older
     * stacked one. The new handler starts in STATE_OVERLAY and is shown by onChanged once it is
     * ready.
     */
    private void openModeHandler(byte newMode) {
        if (modeHandler != null) {
            modeHandler.finish();
            previousMode = mode;
            previousHandler = modeHandler;
        }
        mode = newMode;
        modeHandler = Screen.createFromArgs(newMode, this, primaryBar, secondaryBar, timing);
        setStatus(STATE_OVERLAY);
        modeHandler.prepare();
    }

    /**
     * A stacked handler is released before the current one, so the current handler stays open;
     * with none stacked, the current one must be non-null, and mode returns to 0.
     */
    private void closeModeHandler() {
        if (previousHandler == null) {
            modeHandler.release();
            modeHandler = null;
            mode = 0;
        } else {
            previousHandler.release();
            previousHandler = null;
            previousMode = 0;
        }
    }

    /**
     * The timing clock is made once here and reused by each level.
     */
    public GameScreen3(int typeId, int resourceId) {
        super(typeId, resourceId);
        this.layer = 16;
        timing = new TimingClock();
        GameApp.getApp().getSettings().playing = false;
    }

    /**
     * Pauses the level and sets the secondary bar by whether the level count is zero, then
     * attaches and ticks the handler and switches canvas input to mode 3. Mode 3 leads to state 6,
     * every other mode to 5.
     */
    private void switchToDefault() {
        level.pause();
        if (level.count == 0) {
            secondaryBar.setCommand(1, ACTION_GAME_OVER);
        } else {
            secondaryBar.setCommand(7, 0);
        }
        modeHandler.attach(root);
        modeHandler.instantiate();
        modeHandler.tick();
        GameApp.getApp().getCanvasInput().setMode(3);
        if (mode == 3) {
            setStatus((byte) 6);
        } else {
            setStatus((byte) 5);
        }
        if (!introShown) {
            introShown = true;
            SoundManager.getInstance().reset();
        }
    }

    /**
     * Requires an open handler; effects and timerPanel are refreshed after it finishes.
     */
    private void finishModeHandler() {
        modeHandler.finish();
        effects.update();
        timerPanel.update();
        // When the count is zero, playLevelMusic restarts the level music.
        if (introShown && level.count == 0) {
            introShown = false;
            playLevelMusic();
        }
    }

    /**
     * Reads the overlay and four child widgets from reader ids 59 to 63 and gives each the same
     * size; the list's arrows are refreshed after sizing.
     */
    private void loadOverlay() {
        overlaySprite = EntityLookup.readChild(reader, 59);
        Sprite slot1 = EntityLookup.readChild(reader, 60);
        ListView slot2 = EntityLookup.readTable(reader, 61);
        Sprite slot3 = EntityLookup.readChild(reader, 62);
        Sprite slot4 = EntityLookup.readText(reader, 63);
        short[] activeMatrix = Config.get().screenRect;
        // Sized to the layout's rectangle; the page sits in the board placed there (as ResumeScreen).
        short w = RectUtil.getX2(activeMatrix);
        short h = RectUtil.getY2(activeMatrix);
        overlaySprite.setSize(w, h);
        slot1.setSize(w, h);
        slot2.setSize(w, h);
        slot3.setSize(w, h);
        slot4.setSize(w, h);
        slot2.refreshArrows();
    }

    /**
     * Sizes the screen and root from the configured rectangle, then places the bar widget read as
     * child 1.
     */
    private void fitToScreen() {
        short[] activeMatrix = Config.get().screenRect;
        setSize(RectUtil.getX2(activeMatrix), RectUtil.getY2(activeMatrix));
        root.setSize(RectUtil.getX2(activeMatrix), RectUtil.getY2(activeMatrix));
        Widget slot1 = EntityLookup.readChild(this.reader, 1);
        slot1.invalidate();
        // The bottom bar spans the screen at its foot; its second child keeps to the right edge.
        slot1.moveTo((short) 0, (short) (RectUtil.getY2(activeMatrix) - slot1.height));
        slot1.setSize(RectUtil.getX2(activeMatrix), slot1.height);
        Sprite sprite = slot1.childAt(1);
        sprite.moveTo((short) (RectUtil.getX2(activeMatrix) - sprite.width), sprite.y);
        // Bar labels become 5 and 6 while their command ids are kept.
        this.primaryBar.setCommand(5, this.primaryBar.commandId);
        this.secondaryBar.setCommand(6, this.secondaryBar.commandId);
    }

    /**
     * STATE_GAME_OVER is set first. Two closeModeHandler calls release the stacked handler and
     * then the current one, since each call releases the stacked one first.
     */
    public final void unload() {
        setStatus(STATE_GAME_OVER);
        GameApp app = GameApp.getApp();
        app.getSettings().reset();
        app.getSettings().channel.releaseSound();
        if (previousHandler != null) {
            closeModeHandler();
        }
        if (modeHandler != null) {
            closeModeHandler();
        }
        if (battleBar != null) {
            battleBar.clear();
            battleBar = null;
        }
        if (hudPanel != null) {
            hudPanel.clear();
            hudPanel = null;
        }
        if (menuController != null) {
            menuController.clear();
            menuController = null;
        }
        if (timerPanel != null) {
            timerPanel.clear();
            timerPanel = null;
        }
        if (effects != null) {
            effects.clear();
            effects = null;
        }
        if (controlsPanel != null) {
            controlsPanel.clear();
            controlsPanel = null;
        }
        if (backgroundSprite != null) {
            backgroundSprite.setParent((Widget) null);
            backgroundSprite = null;
        }
        if (cursor != null) {
            cursor = null;
        }
        // releaseLevel needs the level, so the engine is closed and level is nulled only
        // afterwards.
        releaseLevel();
        if (audio != null) {
            audio.clearRange((byte) 4, 2);
        }
        if (renderer != null) {
            renderer.release();
        }
        if (overlaySprite != null) {
            overlaySprite.setParent((Widget) null);
            overlaySprite = null;
        }
        GameApp.getApp().getEngine().close();
        level = null;
        super.unload();
    }

    public final boolean isReady() {
        GameApp app = GameApp.getApp();
        // The screen is ready only when the level exists and is loaded, and the sound channel is
        // loaded.
        if (super.isLoaded() && level != null && level.isLoaded() && app.getSettings().channel.isSoundLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Both handlers get onSetup before release and are dropped; the screen then sits in
     * STATE_GAME_OVER, where acceptsCommands is true.
     */
    public final void pause() {
        super.pause();
        if (modeHandler != null) {
            modeHandler.onSetup();
            modeHandler.release();
            modeHandler = null;
        }
        if (previousHandler != null) {
            previousHandler.onSetup();
            previousHandler.release();
            previousHandler = null;
        }
        setStatus(STATE_GAME_OVER);
    }

    /**
     * While the overlay from setPaused(false) shows, only the app's fullscreen change runs;
     * otherwise flushAnimations picks what to show before the superclass activates.
     */
    public final void activate() {
        if (pendingCommand == 2) {
            GameApp.getApp().onFullscreenChanged();
        } else {
            flushAnimations();
            super.activate();
        }
    }

    /**
     * Reattaches the level after resetting both bars; startGame runs only if initialLoad is still
     * set.
     */
    public final void refresh() {
        super.refresh();
        resetInput();
        resetMenu();
        attachLevel();
    }

    public final void playLevelMusic() {
        // Nothing plays before the channel's sound is loaded, or in modes 8 and 9.
        SoundManager manager = GameApp.getApp().getSettings();
        if (manager.channel.isSoundLoaded()) {
            if (mode != 8 && mode != 9) {
                // choose the track from the range the level number falls in
                int track = -1;
                // Levels 1 to 5 give track 2, 6 to 10 track 3, and 11 to 15 track 4; level 7 gives
                // index 6 and track 3. Any other level plays nothing unless mode is 4.
                int levelIndex = level.levelNumber - 1;
                if (levelIndex >= 0 && levelIndex <= 4) {
                    track = 2;
                }
                if (track == -1) {
                    if (levelIndex >= 5 && levelIndex <= 9) {
                        track = 3;
                    }
                }
                if (track == -1) {
                    if (levelIndex >= 10 && levelIndex <= 14) {
                        track = 4;
                    }
                }
                if (mode == 4) {
                    manager.play(1, false);
                } else if (track != -1) {
                    manager.play(track, true);
                }
            }
        }
    }

    /**
     * Codes are dispatched only while acceptsCommands() is true. Otherwise the code is consumed and
     * true is returned with no effect. Codes the switch doesn't match go to the open mode handler,
     * then to the superclass.
     */
    public final boolean handleCommand(int code) {
        boolean handled;
        if (!acceptsCommands()) {
            handled = true;
        } else {
            handled = true;
            // Negative codes and codes 6, 18 to 21 and 23 to 28 open a numbered mode handler.
            switch (code) {
                case -25:
                    openModeHandler((byte) 6);
                    break;
                case -24:
                    openModeHandler((byte) 7);
                    break;
                case -20:
                    openModeHandler((byte) 5);
                    break;
                case -19:
                    openModeHandler((byte) 4);
                    break;
                case ACTION_GAME_OVER:
                    openModeHandler((byte) 3);
                    break;
                // Ends the handler, resets controls and the clock and sets state 1, so the next
                // onChanged builds a new level; needs an open handler.
                case 1:
                    finishModeHandler();
                    resetControls(false);
                    timing.reset();
                    setStatus((byte) 1);
                    introShown = false;
                    SoundManager.getInstance().reset();
                    break;
                case 2:
                case 3:
                    finishModeHandler();
                    break;
                case 4:
                case 31:
                    finishModeHandler();
                    break;
                // Like 1, but closes the handler instead of finishing it, allows none to be open
                // and does not reset the clock.
                case 5:
                    if (modeHandler != null) {
                        closeModeHandler();
                    }
                    resetControls(false);
                    setStatus((byte) 1);
                    introShown = false;
                    SoundManager.getInstance().reset();
                    break;
                case 6:
                    openModeHandler((byte) 2);
                    break;
                // Ends the handler and clears the level without starting a new one.
                case 7:
                    finishModeHandler();
                    resetControls(true);
                    break;
                case 18:
                    openModeHandler((byte) 15);
                    break;
                case 19:
                    openModeHandler((byte) 8);
                    break;
                case 20:
                    openModeHandler((byte) 9);
                    break;
                case 21:
                    openModeHandler((byte) 17);
                    break;
                case 23:
                    openModeHandler((byte) 10);
                    break;
                case 24:
                    openModeHandler((byte) 11);
                    break;
                case 25:
                    openModeHandler((byte) 12);
                    break;
                case 26:
                    openModeHandler((byte) 13);
                    break;
                case 27:
                    openModeHandler((byte) 14);
                    break;
                case 28:
                    openModeHandler((byte) 16);
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        // A code such as -16 from processInput, which matches no case, is offered to the open
        // handler; handled stays false when none is open.
        if (!handled && modeHandler != null) {
            handled = modeHandler.handleCommand(code);
        }
        if (!handled) {
            if (!super.handleCommand(code)) {
                return false;
            }
        }
        return true;
    }
}
