/**
 * Turns command codes into changes on a screen stack held in a NodeList. dispatch tries
 * navigation, then stack actions, then game-state commands, and stops at the first handler that
 * returns true. Screens come from createEntity, which falls back to createFallback for other
 * codes. attach pushes a screen and reports it to the sink through onPieceReady, and popAndRefresh
 * reports the screen left on top. setup must run before any command, because every path uses
 * controller or sink. Some commands reissue another code through handleCommand.
 */
public final class CommandHandler {

    /**
     * The sink is told through onPieceReady about each screen that becomes the top; the controller
     * is the screen stack.
     */
    public PieceController sink;
    public NodeList controller;

    /**
     * Initialize with references to the sink and controller.
     */
    public final void setup(PieceController sink,
                            NodeList controller) {
        this.sink = sink;
        this.controller = controller;
    }

    /**
     * Process a command.
     *
     * @return whether the command was handled
     */
    public final boolean handleCommand(int code) {
        return dispatch(code);
    }

    /**
     * Get the currently active top screen.
     */
    public final Screen2 getCurrent() {
        return controller.top();
    }

    /**
     * Internal dispatch: tries navigation commands first, then
     * action-based commands, then the remaining ones.
     */
    private boolean dispatch(int code) {
        // Order matters. In handleActionCommand, the default case builds a screen for any code
        // createEntity knows, so game-state codes reach handleKeyCommand only because createEntity
        // returns null for them.
        boolean handled = handleNavCommand(code);
        if (!handled) {
            handled = handleActionCommand(code);
        }
        if (!handled) {
            handled = handleKeyCommand(code);
        }
        return handled;
    }

    /**
     * Handle commands that show or hide the top screen.
     * Returns true if the command was handled.
     */
    private boolean handleNavCommand(int code) {
        boolean handled = true;
        // -13 pauses the top screen and -14 resumes it, and each is a no-op on an empty stack.
        if (code == -13) {
            pauseEntity(controller.top());
        } else if (code == -14) {
            resumeEntity(controller.top());
        } else if (code == -40) {
            Screen2 top = controller.top();
            // -40 pauses the top and pushes a ResumeScreen, but does nothing on an empty stack or
            // when the top is type 24.
            if (top != null && top.typeId != 24) {
                pauseEntity(top);
                attach(createEntity(-38));
            }
        } else if (code == -41) {
            // -41 first pops a type-24 top, then resumes the screen below it. An empty stack (the
            // first resize comes before the stack is filled) has no top.
            Screen2 top = controller.top();
            if (top != null && top.typeId == 24) {
                popAndRefresh();
            }
            resumeEntity(controller.top());
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Handle commands that change the screen stack.
     * Returns true if the command was handled.
     */
    private boolean handleActionCommand(int code) {
        boolean handled = true;
        switch (code) {
            // The default label sits in the middle of the switch, but Java jumps by label, so -1
            // and -55 still reach their own cases.
            case -12:
                popAndRefresh();
                break;
            case -54:
            case -53:
                // Both codes build a string from the license key, and -54 also appends the hint
                // text. If the ticker is active the stack is reset through -16. Otherwise a failed
                // prefs check shows the -55 status bar.
                LicenseState license = LicenseState.getInstance();
                ShortString addr = new ShortString(license.lookupKey);
                if (code == -54) {
                    addr.appendTo(license.hintText);
                }
                if (!GameApp.getApp().getRandomTicker().active) {
                    if (!PrefsHelper.isValid(addr, true,
                            PrefsHelper.getPrefs())) {
                        handleCommand(-55);
                    }
                } else {
                    handleCommand(-16);
                }
                break;
            case 30:
                // Code 30 rebuilds the stack with a GameScreen4 base, with selection 0, under a
                // BattleScreen, and only the BattleScreen is reported to the sink.
                replaceWithBonus(createEntity(11), 0);
                break;
            case -23:
                refreshCurrent();
                break;
            case -22:
                controller.clear();
                break;
            case -30:
                controller.clear();
                attach(createEntity(-28));
                break;
            case -16:
                controller.clear();
                attach(createEntity(-17));
                break;
            case -2:
                popAndRefresh();
                break;
            default:
                Screen2 e = createEntity(code);
                if (e != null) {
                    attach(e);
                } else {
                    handled = false;
                }
                break;
            case -1:
                fillQueue();
                break;
            case -55:
                {
                    // A type-23 top is swapped out rather than left under the status bar. The
                    // ResultScreen that createFallback builds for -51 and -52 has type 23.
                    if (controller.top().typeId == 23) {
                        controller.pop();
                    }
                    attach(createEntity(code));
                    break;
                }
        }
        return handled;
    }

    /**
     * Handle game state commands.
     */
    private boolean handleKeyCommand(int code) {
        GameApp app = GameApp.getApp();
        boolean handled = true;
        PlayerState progress = app.getProgress();
        switch (code) {
            // Game-state codes: -11 quits, 17 and -31 reissue -16 and -30, and 60 and 61 flip the
            // paused and locked flags on the player progress.
            case -11:
                app.requestQuit();
                break;
            case -15:
                // The app is paused and the top screen hidden before the stack is reset to its
                // base screen.
                app.onPause();
                controller.top().onHide();
                handleCommand(-16);
                break;
            case 17:
                handleCommand(-16);
                break;
            case -31:
                handleCommand(-30);
                break;
            case -63:
                // -63 turns music off and clears the playing flag, and 62 toggles music and clears
                // that flag only when the toggle turns it off. -62 turns music on but does not set
                // playing.
                SettingsStore.setMusicOn(false);
                GameApp.getApp().getSettings().playing = false;
                break;
            case 62:
                SettingsStore.setMusicOn(!SettingsStore.isMusicOn());
                if (!SettingsStore.isMusicOn()) {
                    GameApp.getApp().getSettings().playing = false;
                }
                break;
            case -62:
                SettingsStore.setMusicOn(true);
                break;
            case 60:
                progress.paused = !progress.paused;
                break;
            case 61:
                progress.locked = !progress.locked;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Get the Screen2 for a command.
     */
    private Screen2 createEntity(int code) {
        // AnimatedSprite screens are built into sprite, and when sprite is set it takes
        // precedence. Codes in neither this table nor createFallback give null, which
        // handleActionCommand reads as unhandled.
        Screen2 e = null;
        AnimatedSprite sprite = null;
        switch (code) {
            case -55:
                // The arguments are type 30, textId 11, primaryCommand 0, primaryLabel 7,
                // secondaryCommand -12, secondaryLabel 1.
                e = new StatusBar(30, 11,
                        0, 7,
                        -12, 1);
                break;
            case -39:
                e = new ResumeScreen();
                break;
            case -38:
                e = new ResumeScreen();
                break;
            case -28:
                e = new GameScreen3(40, 1605681);
                break;
            case -36:
                sprite = new TeamSelectScreen(15, 1343529);
                break;
            case -35:
                sprite = new TeamSelectScreen(8, 1343529);
                break;
            case -17:
                sprite = new GameScreen4(9, 1376298);
                break;
            case -9:
                e = new GameOverScreen(5, 1245222,
                        5792);
                break;
            case -5:
                e = new GameOverScreen(4, 1310760,
                        3083);
                break;
            case -8:
                e = new ResultScreen(7, 1572912,
                        -62, -63, 16);
                break;
            case 8:
                e = new PauseScreen();
                break;
            case -4:
                e = new GameOverScreen(2, 1277991, 3000);
                break;
            case 11:
                e = new BattleScreen(11, 1409067);
                break;
            case 15:
                e = new ActionScreen(17, 1671219);
                break;
            default:
                break;
        }
        if (sprite != null) {
            e = sprite;
        } else if (e == null) {
            e = createFallback(code);
        }
        return e;
    }

    /**
     * Add a Screen2 to the stack and notify the sink.
     */
    private void attach(Screen2 e) {
        controller.push(e);
        notifyAdded(e);
    }

    /**
     * Remove the top Screen2 and notify the sink of the one below.
     */
    private void popAndRefresh() {
        // After popping the last screen nothing is reported, because top returns null.
        controller.pop();
        Screen2 e = controller.top();
        if (e != null) {
            notifyAdded(e);
        }
    }

    /**
     * Clear the stack, push a base screen with the given frame, then
     * attach the given Screen2.
     */
    private void replaceWithBonus(Screen2 e, int selectedIndex) {
        controller.clear();
        // The cast holds because createEntity(-17) always builds a GameScreen4.
        AnimatedSprite menu = (GameScreen4) createEntity(-17);
        menu.selectedIndex = selectedIndex;
        controller.push(menu);
        attach(e);
    }

    private void notifyAdded(Screen2 e) {
        sink.onPieceReady(e);
    }

    /**
     * Refresh the current Screen2.
     */
    private void refreshCurrent() {
        Screen2 e = controller.top();
        if (e != null) {
            sink.onPieceReady(e);
        }
    }

    /**
     * Pause the Screen2, if any.
     */
    private static void pauseEntity(Screen2 e) {
        if (e != null) {
            e.pause();
        }
    }

    /**
     * Resume the Screen2, if any.
     */
    private static void resumeEntity(Screen2 e) {
        if (e != null) {
            e.resume();
        }
    }

    /**
     * Fill the content stack.
     * Add default Screen2s in sequence.
     */
    private boolean fillQueue() {
        boolean add = true;
        // The array ends with 0, which stops the loop, so 0 is never built. Screens are pushed in
        // order, so the last one added ends on top.
        int[] codes = {-17, -9, -4, -5, -8, -35, 0};
        for (int idx = 0; codes[idx] != 0; idx++) {
            Screen2 e = createEntity(codes[idx]);
            if (e != null) {
                OptionTable settings = GameApp.getApp().getOptions();
                // A screen of type 8 is pushed only when the chosen language and the options mode
                // are both 2.
                if ((e.typeId == 8) && ((settings
                        .getChosenLanguage() != 2) || (settings.mode != 2))) {
                    // type 8 is only added when both values are 2
                } else {
                    controller.push(e);
                }
            }
        }
        // An unlicensed app gets a ResumeScreen above the rest, and it becomes the one reported to
        // the sink.
        if (!GameApp.isLicensed()) {
            controller.push(createEntity(-39));
        }
        notifyAdded(controller.top());
        return add;
    }

    /**
     * Screens not covered by createEntity.
     */
    private Screen2 createFallback(int id) {
        Screen2 c = null;
        LicenseState license = GameApp.getApp().getLicense();
        // -42 sets license message 0 and then builds the -48 screen by recursion. -51 and -52
        // build a type-23 result whose primary command is -53 or -54, so -52 leads back to the -54
        // branch that appends the hint text.
        switch (id) {
            case -48:
                c = new GameScreen5(22, 2031678);
                break;
            case -46:
                c = new ResultScreen(20, 1572912,
                        0, 0, 13);
                break;
            case -51:
            case -52:
                int rpm = (id == -52) ? -54 : -53;
                c = new ResultScreen(23, 1572912,
                        rpm, -12, 14);
                break;
            case -42:
                license.setMessage(0);
                c = createFallback(-48);
                break;
        }
        return c;
    }
}
