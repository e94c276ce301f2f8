/**
 * A menu layer that opens sub-screens one after another and uses phase to record which one is
 * showing. onKey maps a key to startAction, which finishes the open screen, keeps it as
 * previousState and builds the new one through Screen.createLevel with the spinner on. onChanged
 * brings the new screen in through finish, but only once it reports ready, no previous screen is
 * held, and a later call has turned pendingClose into wasActive. While a sub-screen is open,
 * update ticks it and hides the grid. A handleEvent with x == 1 drops the held or opened screen
 * through clearPending.
 */
public final class ActionScreen extends GameLayer {

    public ActionScreen(int typeId, int resourceId) {
        super(typeId, resourceId);
    }

    /**
     * The sub-screen now open, or null in phase 0 after a release.
     */
    public Screen nextState;

    /**
     * The screen replaced by startAction, held until clearPending or release lets it go; while it
     * is set, update only moves focus and onChanged will not bring in nextState.
     */
    public Screen previousState;

    /**
     * Selection and scroll offset read from the grid or level list before a new screen replaces
     * it; finish writes them back when the user returns to phase 1 or 6.
     */
    public int savedScroll;
    public int savedIndex;

    /**
     * 0 means no sub-screen. The casts in onKey and finish tie each phase to a screen type: 1
     * ButtonGridScreen, 2 LevelScreen, 3 ResultScreen3, 6 LevelScreen2, 7 StatusScreen.
     */
    public int phase = 0;

    /**
     * Two-step handshake: startAction sets pendingClose, and the end of the next onChanged turns
     * it into wasActive. The ready check runs before that conversion, so finish runs on a later
     * onChanged call at the earliest.
     */
    public boolean pendingClose;
    public boolean wasActive;

    public final void refresh() {
        super.refresh();
        resetPhase();
    }

    /**
     * Returns to phase 0 and finishes the open screen but keeps the reference in nextState. It
     * zeroes the saved selection and puts the two bars back to their top-level commands.
     */
    private void resetPhase() {
        phase = 0;
        if (nextState != null) {
            nextState.finish();
        }
        savedIndex = savedScroll = 0;
        primaryBar.setCommand(0, -10);
        secondaryBar.setCommand(1, -12);
    }

    /**
     * Brings in the opened screen once it is ready.
     */
    public final void onChanged(int time, int delta) {
        super.onChanged(time, delta);
        // The held previous screen must be cleared first, through handleEvent, before the new one
        // is set up.
        if (previousState == null && nextState != null) {
            if(nextState.isReady()) {
                if(wasActive) {
                    wasActive = false;
                    finish();
                }
            }
        }
        // This runs after the ready check on purpose, so a screen opened during this frame is not
        // set up in the same call.
        if (pendingClose) {
            wasActive = true;
            pendingClose = false;
        }
    }

    /**
     * Releases both sub-screens before the base layer so neither outlives it.
     */
    public final void release() {
        if (nextState != null) {
            nextState.release();
            nextState = null;
        }
        if (previousState != null) {
            previousState.release();
            previousState = null;
        }
        super.release();
    }

    /**
     * Handles a key for the current phase.
     */
    public final boolean onKey(int key) {
        boolean eat = false;
        // In phase 0, keys 65, 68, 69 and 70 open actions 0, 3, 4 and 5 and move to phases 1, 4, 5
        // and 6. startAction always returns true, so any key that opens a screen is consumed.
        if (phase == 0) {
            switch (key) {
                case 65:
                    eat = startAction((byte) 0);
                    phase = 1;
                    break;
                case 68:
                    eat = startAction((byte) 3);
                    phase = 4;
                    break;
                case 69:
                    eat = startAction((byte) 4);
                    phase = 5;
                    break;
                case 70:
                    eat = startAction((byte) 5);
                    phase = 6;
                    break;
            }
        } else if (phase == 6) {
            if (key == 28) {
                // The list selection is read while nextState is still the LevelScreen2. After
                // startAction, nextState is the new screen, so the cast on the next line targets
                // the StatusScreen.
                savedIndex = ((LevelScreen2) nextState).getSelectedIndex();
                int level = savedIndex;
                eat = startAction((byte) 6);
                ((StatusScreen) nextState).index = level;
                phase = 7;
            }
        } else if (phase == 1) {
            switch (key) {
                case 66:
                    // As in phase 6, the grid state is saved before startAction replaces
                    // nextState. Example: selecting grid entry 8 gives mode 8 - 6 = 2 for the
                    // ResultScreen3.
                    savedIndex = ((ButtonGridScreen) nextState).getSelectedIndex();
                    savedScroll = ((ButtonGridScreen) nextState).getScrollOffset();
                    byte dif = (byte) savedIndex;
                    eat = startAction((byte) 1);
                    ((LevelScreen) nextState).difficulty = dif;
                    phase = 2;
                    break;
                case 67:
                    savedIndex = ((ButtonGridScreen) nextState).getSelectedIndex();
                    savedScroll = ((ButtonGridScreen) nextState).getScrollOffset();
                    // The grid lists the six tracks first, so award i is entry 6 + i.
                    byte idx = (byte) (savedIndex - 6);
                    eat = startAction((byte) 2);
                    ((ResultScreen3) nextState).mode = idx;
                    phase = 3;
                    break;
            }
        } else if (phase == 2 || phase == 3) {
            // Back from phase 2 or 3 reopens action 0 in phase 1, and finish then restores
            // savedScroll and savedIndex on the new grid.
            if (key == 4) {
                eat = startAction((byte) 0);
                phase = 1;
            }
        } else if (phase == 7) {
            if (key == 4) {
                eat = startAction((byte) 5);
                phase = 6;
            }
        }
        // Key 4 that no phase step took (phases 0, 1, 4, 5 and 6) falls back to phase 0.
        if (!eat) {
            if (key == 4) {
                resetPhase();
                eat = true;
            }
        }
        // Keys still not consumed go to the base layer, and its answer is returned.
        if (!eat) {
            if (!super.onKey(key)) {
                return false;
            }
        }

        return true;
    }

    public final boolean handleEvent(final Sprite event,
                                 final int x, final int y) {
        boolean eat = false;
        // An event with x equal to 1 drops the pending screen and is always consumed.
        if (x == 1) {
            clearPending();
            eat = true;
        }
        if (!eat && !super.handleEvent(event, x, y)) {
            return false;
        }
        return true;
    }

    /**
     * Update control and assume a new state.
     */
    public final void update() {
        // While an old screen is held, only focus moves here. Otherwise phase decides whether the
        // sub-screen or the base layer is updated, and the grid is shown only in phase 0.
        if (previousState != null) {
            GameApp.getApp().moveFocus(this);
            return;
        } else {
            if (phase != 0) {
                nextState.tick();
                setGridVisible(false);
                return;
            } else {
                super.update();
                setGridVisible(true);
            }
        }
    }

    /**
     * Opens the screen of the given type.
     */
    private boolean startAction(byte action) {
        // Setting pendingClose here starts the handshake that onChanged finishes.
        pendingClose = true;
        if (nextState != null) {
            // clear previous state.
            previousState = nextState;
            previousState.finish();
            nextState = null;
        }
        nextState = Screen.createLevel(action, this, primaryBar, secondaryBar);
        nextState.prepare();
        spinner.setActive(true);
        return true;
    }

    /**
     * Drops the previous screen if there is one, else the opened one.
     */
    private void clearPending() {
        // With nothing held, the event cancels the screen still loading: it is released and nulled
        // first, so resetPhase has nothing to finish.
        if (previousState == null) {
            // clear state in progress.
            nextState.release();
            nextState = null;
            // Back to phase 0; resetPhase finds no screen left to finish.
            resetPhase();
            return;
        }
        previousState.release();
        previousState = null;
    }

    /**
     * Sets up the opened screen and restores its selection.
     */
    private void finish() {
        // Setup runs in this order: spinner off, onSetup, refresh, attach to root, then
        // instantiate. The saved selection is restored last, after the screen has built its
        // content.
        spinner.setActive(false);
        nextState.onSetup();
        nextState.refresh();
        nextState.attach(root);
        if (phase != 0) {
            // When a sub-screen opens, the layer's own menu selection is copied into
            // selectedIndex.
            selectedIndex = menuList.selectedIndex;
        }
        nextState.instantiate();

        if (phase == 1) {
            ((ButtonGridScreen) nextState).setScrollOffset(savedScroll);
            ((ButtonGridScreen) nextState).setSelectedIndex(savedIndex);
        } else if (phase == 6) {
            ((LevelScreen2) nextState).scroll(savedIndex);
        }
    }
}
