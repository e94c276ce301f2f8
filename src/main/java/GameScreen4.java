/**
 * Hosts one bonus-level screen at a time and switches between them on key commands. onKey turns
 * commands into a state value and, for mode commands, calls startPhase. startPhase moves the
 * running screen into previous, finishes it, and creates and prepares a new screen2 while the
 * spinner runs. The outgoing screen is released when handleEvent gets type 1. Once screen2 reports
 * ready, onChanged calls finishCurrent to attach it. While state is nonzero, update ticks screen2
 * instead of the layer's own grid.
 */
public final class GameScreen4 extends GameLayer {
    /**
     * A value of 0 means the layer's own grid is shown and updated; any other value hands each
     * update to screen2. finishCurrent checks for 1, and command 4 checks for 5.
     */
    public int state = 0;
    public MenuList listRoot;
    /**
     * screen2 is the screen being started or shown. previous holds the screen being replaced until
     * disposeCurrent releases it.
     */
    public Screen screen2, previous;

    @Override
    public final void onChanged(int time, int delta) {
        super.onChanged(time, delta);
        // The new screen is set up only after it reports ready and has no parent, and after the
        // outgoing screen in previous has been disposed.
        if (screen2 != null && screen2.isReady() && screen2.parent == null && previous == null) {
            finishCurrent();
        }
    }

    @Override
    public final void update() {
        // While an outgoing screen is still held, this layer keeps the focus and nothing else is
        // updated.
        if (previous != null) {
            GameApp.getApp().moveFocus(this);
            return;
        }
        if (state != 0) {
            screen2.tick();
            setGridVisible(false);
            return;
        }
        super.update();
        setGridVisible(true);
    }

    @Override
    public final boolean onKey(int command) {
        boolean handled = false;
        // Each mode command starts a screen through startMode, which always returns true, and
        // records the matching state.
        switch (command) {
            case -27:
                handled = startMode((byte) 5);
                state = 5;
                break;
            case -24:
                handled = startMode((byte) 4);
                state = 7;
                break;
            case -20:
                handled = startMode((byte) 1);
                state = 6;
                break;
            case -19:
                handled = startMode((byte) 0);
                state = 4;
                break;
            case -15:
                screen2.finish();
                break;
            // From state 5, command 4 switches directly to mode 0 (state 4). From any other state
            // it returns to state 0, finishes the screen and restores the bar commands.
            case 4:
                if (state == 5) {
                    state = 4;
                    handled = startMode((byte) 0);
                    break;
                }
                state = 0;
                screen2.finish();
                resetBars();
                handled = true;
                break;
            case 12:
                state = 3;
                handled = tryStartCheck();
                break;
            case 31:
            // Both commands end the session with state 8. The flag set by tryStartCheck is
            // consumed through markDone, and command 8 goes to the screen stack.
            case 37: {
                state = 8;
                GameApp activity = GameApp.getApp();
                PlayerState playerState = activity.getProgress();
                if (playerState.flagged) {
                    playerState.markDone();
                }
                screen2.finish();
                activity.getScreenStack().handleCommand(8);
                handled = true;
                break;
            }
            case 34:
                resetBars();
                handled = startMode((byte) 3);
                state = 1;
                break;
            case 35:
                state = 2;
                handled = beginSelection();
                break;
            default:
                break;
        }
        // A command not handled above goes to the current screen, then to the base layer.
        if (!handled && screen2 != null) {
            handled = screen2.handleCommand(command);
        }
        if (handled || super.onKey(command)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean canAct(int i) {
        // Actions 0 and 1 are allowed only while the app timer runs.
        if (i == 0) {
            return GameApp.getApp().getTimer().isRunning();
        }
        if (i == 1) {
            return GameApp.getApp().getTimer().isRunning();
        }
        return super.canAct(i);
    }

    @Override
    public final boolean handleEvent(Sprite item, int type, int index) {
        boolean handled = false;
        // Type 1 disposes of the outgoing screen if one is held, otherwise of the current screen.
        if (type == 1) {
            disposeCurrent();
            handled = true;
        }
        if (!handled && !super.handleEvent(item, type, index)) {
            return false;
        }
        return true;
    }

    @Override
    public final void release() {
        if (screen2 != null) {
            screen2.release();
            screen2 = null;
        }
        if (previous != null) {
            previous.release();
            previous = null;
        }
        if (spinner != null) {
            spinner.setActive(false);
        }
        super.release();
    }

    @Override
    public final void build() {
        super.build();
        // Adds a mover on listRoot to the timeline over range 0 to 741; layout adds another over 0
        // to 200.
        Mover mover = EntityLookup.lookupWidget(1376298, 3);
        mover.attachTo(listRoot);
        timeline.addRange(mover, 0, 741);
    }

    @Override
    public final void layout(int height) {
        super.layout(height);
        Mover mover = EntityLookup.lookupWidget(1376298, 4);
        mover.attachTo(listRoot);
        timeline.addRange(mover, 0, 200);
    }

    private boolean startMode(byte type) {
        return startPhase(type);
    }

    private void disposeCurrent() {
        if (previous == null) {
            screen2.release();
            screen2 = null;
        } else {
            previous.release();
            previous = null;
        }
    }

    private boolean startPhase(byte type) {
        // The running screen is kept until the new one has taken over
        if (screen2 != null) {
            // An older outgoing screen still held is released first, so at most one outgoing
            // screen exists at a time.
            if (previous != null) {
                previous.release();
            }
            previous = screen2;
            previous.finish();
            screen2 = null;
        }
        // The new screen shares this layer's two bars. The spinner stays active until
        // finishCurrent stops it.
        screen2 = Screen.createBonusLevel(type, this, primaryBar, secondaryBar);
        screen2.prepare();
        spinner.setActive(true);
        return true;
    }

    private boolean beginSelection() {
        PlayerState playerState = GameApp.getApp().getProgress();
        // This needs the current screen to be a MagicScreen.
        int value = ((MagicScreen) screen2).getTotal();
        // Progress restarts at phase 0 with the screen's total as level, and ScoreRecord keeps
        // that total. Command 12 then runs tryStartCheck.
        playerState.setPhase((byte) 0);
        playerState.lastLevel = 0;
        playerState.level = value;
        ScoreRecord.getInstance().total = value;
        return onKey(12);
    }

    private boolean tryStartCheck() {
        boolean started = true;
        PlayerState playerState = GameApp.getApp().getProgress();
        // If the player can advance, mode 2 starts and flagged is set so a later command 31 or 37
        // calls markDone. Otherwise command 37 ends the session at once.
        if (playerState.canAdvance()) {
            startMode((byte) 2);
            playerState.flagged = true;
        } else {
            started = this.onKey(37);
        }
        return started;
    }

    /**
     * Called from onChanged once the new screen is ready: the spinner stops and the screen is set
     * up, refreshed and attached under root. In state 1 (mode 3, from command 34), the total
     * stored in ScoreRecord is restored into the screen before instantiate.
     */
    private void finishCurrent() {
        spinner.setActive(false);
        screen2.onSetup();
        screen2.refresh();
        screen2.attach(root);
        if (state == 1) {
            ScoreRecord record = ScoreRecord.getInstance();
            ((MagicScreen) screen2).setTotal(record.total);
        }
        screen2.instantiate();
    }

    public final void stopAll() {
        GameApp.getApp().getTimer().cancel(3);
        GameApp.getApp().getTimer().cancel(2);
        GameApp.getApp().getTimer().cancel(4);
        GameApp.getApp().getTimer().cancel(0);
    }

    @Override
    public final void init() {
        super.init();
        // The progress flag is cleared on each init. listRoot must be the first child of root's
        // first child, or the cast fails.
        GameApp.getApp().getProgress().flagged = false;
        listRoot = (MenuList) ((Widget) root.childAt(0)).childAt(0);
        resetBars();
        state = 0;
    }

    @Override
    public final int getMarginLeft() {
        // Both margins are at least 200, whatever the base layer returns.
        return MathHelper.maxInt(200, super.getMarginLeft());
    }

    @Override
    public final int getMarginTop() {
        return MathHelper.maxInt(200, super.getMarginTop());
    }

    @Override
    public final int getWidth() {
        return super.getWidth() + 1;
    }

    @Override
    public final int getHeight() {
        return super.getHeight() + 1;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Without an active license, the menu entry with id -42 is removed.
        if (!GameApp.getApp().getLicense().isActive()) {
            Formatter.removeAt(menuList, Formatter.indexOfId(menuList, -42));
        }
    }

    private void resetBars() {
        primaryBar.setCommand(0, -10);
        secondaryBar.setCommand(2, -24);
    }

    public GameScreen4(int typeId, int resourceId) {
        super(typeId, resourceId);
    }
}
