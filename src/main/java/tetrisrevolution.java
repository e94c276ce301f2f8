/*
 * Runs the game as a MIDlet: the first startApp builds the globals and starts a worker thread that
 * owns the canvas, the frame loop and command handling. Lifecycle callbacks post packed commands
 * into a small queue instead of changing state themselves, and the loop drains that queue under
 * stateLock on every pass. Pauses are tracked both as commands that flip paused and as a timer
 * that subtracts paused time from the clock passed to runFrame. Setting destroyed ends the loop.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tetrisrevolution extends MIDlet implements Runnable {
    /**
     * A FIFO of up to eight packed commands: the oldest is at index 0, each dequeue shifts the
     * rest down, and commandCount is the fill level.
     */
    private long[] commands = new long[8];
    private int commandCount;
    private boolean draining = false;
    public volatile boolean destroyed;
    public boolean resumeWhenShown;
    private volatile boolean paused;
    /**
     * pausedMillis builds up the construction time plus all paused time, and pauseStart holds the
     * time an open pause began, or -1 when no pause is open.
     */
    private int pausedMillis;
    private int pauseStart;
    public boolean urlOnExit = false;
    public static tetrisrevolution instance;
    public boolean resumed;
    public static GameCanvas canvas;
    public static Object stateLock;
    public Thread gameThread;
    public static GameSession session;
    public static GameApp gameCore;
    public String pendingUrl;
    private boolean starting;
    /**
     * The time of the last resume command, which starts a 2-second window of forced redraws.
     */
    private int lastWakeMillis;
    private boolean mutedBeforePause;
    /**
     * Set as soon as a pause is posted, before the loop runs command 5 and sets paused, so that
     * commands posted in between are dropped.
     */
    private volatile boolean pausePending;

    public tetrisrevolution() {
        this.pendingUrl = "";
        this.pausedMillis = GameCore.millisInt();
        this.pauseStart = -1;
        this.lastWakeMillis = GameCore.millisInt();
        this.starting = true;
        instance = this;
        GameCanvas.game = this;
    }

    public final boolean requestPlatform(String url) throws ConnectionNotFoundException {
        return super.platformRequest(url);
    }

    public final void startApp() {
        this.startGame();
    }

    public final void startGame() {
        this.resumeTimer();
        // Any call except the very first posts a resume (6), and only when a pause is pending or
        // in effect.
        if (this.gameThread != null || !this.starting) {
            if (this.pausePending || this.paused) {
                this.postCommand((short)6);
            }
        } else {
            this.gameThread = new Thread(this);
            // The globals are built before the thread starts, so session and gameCore exist before
            // the loop drains commands.
            initGlobals();
            this.gameThread.start();
        }

    }

    public final void pauseApp() {
        this.pauseGame();
    }

    public final void pauseGame() {
        this.pauseTimer();
        if (!this.pausePending && !this.paused && !this.starting && !this.destroyed) {
            this.postCommand((short)5);
        }

    }

    public final void destroyApp(boolean unconditional) {
        if (!this.destroyed) {
            this.destroyed = true;
            gameCore.releaseServices();
        }

    }

    public final void shutdown() {
        this.destroyed = true;
        gameCore.releaseServices();
        VolumeController.getInstance().stopAll();
        System.gc();
        // The pending URL is opened through the platform before exit; any failure is ignored so
        // that notifyDestroyed still runs.
        if (this.urlOnExit) {
            try {
                this.requestPlatform(this.pendingUrl);
            } catch (Exception e) {
            }
        }

        this.notifyDestroyed();
    }

    public void run() {
        canvas = new GameCanvas();
        GameCanvas.dirty = false;
        Display.getDisplay(this).setCurrent(canvas);
        GameCore.getInstance().resizeTo(canvas.canvasWidth(), canvas.canvasHeight());
        this.starting = false;

        while(true) {
            // Runs until destroyed is set; leaving the inner loop reaches the return, so the outer
            // loop body runs only once.
            while(!this.destroyed) {
                long now = GameCore.nowMillis();

                try {
                    // Each pass sleeps a short fixed interval and then drains the queue, even
                    // while paused, so that a resume command is processed.
                    Thread.sleep(GameConstants.getTen());
                } catch (Exception e) {
                }

                this.processCommands();
                // While paused, the loop polls at a longer interval and posts a resume through
                // startGame once resumeWhenShown is set and the canvas is visible.
                if (this.paused) {
                    if (this.resumeWhenShown && canvas.isShown()) {
                        this.resumeWhenShown = false;
                        this.startGame();
                    }

                    try {
                        Thread.sleep(GameConstants.getHundred());
                    } catch (Exception e) {
                    }
                } else {
                    int nowInt = (int)now;
                    Object lock = stateLock;
                    synchronized(lock) {
                        // The frame clock is wall time minus construction time and all paused
                        // time: built at 1000 and paused for 2000 in total, at 8000 it reads 8000
                        // - 3000 = 5000.
                        int elapsed = this.elapsedTime();
                        canvas.runFrame(elapsed);
                    }

                    // destroyed may have been set during the frame; returning here skips painting
                    // and pool recycling.
                    if (this.destroyed) {
                        return;
                    }

                    // Keep redrawing for a while after waking up.
                    if (nowInt - this.lastWakeMillis < 2000) {
                        GameCanvas.dirty = true;
                        GameCore.getInstance().invalidate();
                    }

                    // Repaints only when something marked the canvas dirty and painting is
                    // enabled.
                    if (GameCanvas.dirty && GameCore.getInstance().paintEnabled) {
                        canvas.repaint();

                        try {
                            canvas.serviceRepaints();
                        } catch (Exception e) {
                        }
                    }

                    lock = stateLock;
                    synchronized(lock) {
                        ObjectPool.recycleAll(GameSession.current().pool);
                    }

                    GameCore.nowMillis();
                }
            }

            return;
        }
    }

    public final void processCommands() {
        Object lock = stateLock;
        synchronized(lock) {
            // Each pass dequeues one command under the queue lock, then runs it outside that lock
            // but still under stateLock.
            while(this.commandCount > 0 && !this.draining) {
                short command;
                int value;
                short first;
                short second;
                Object queue = this.commands;
                synchronized(queue) {
                    // A pause posted meanwhile may have emptied the queue since the check above.
                    if (this.commandCount <= 0)
                        break;
                    long packed = this.commands[0];
                    command = (short)((int)(packed >>> 48));
                    // value rebuilds the int that postCommand(short, int) split, with first as the
                    // high half and second as the low half, so first 1 and second 0x2345 give
                    // 0x00012345.
                    value = (int)((long)((int)((packed & 281470681743360L) >>> 32)) << 16 | (long)((int)((packed & 4294901760L) >>> 16)));
                    first = (short)((int)((packed & 281470681743360L) >>> 32));
                    second = (short)((int)((packed & 4294901760L) >>> 16));
                    if (this.commandCount > 1) {
                        for(int i = 0; i < 7; ++i) {
                            this.commands[i] = this.commands[i + 1];
                        }
                    }

                    --this.commandCount;
                }

                switch(command) {
                case 1:
                    canvas.pressKey(value);
                    break;
                case 2:
                    canvas.releaseKey(value);
                    break;
                case 3:
                    GameCanvas.setPainting(value);
                    break;
                case 4:
                    GameCanvas.setPaintingForced(value);
                    break;
                case 5:
                    // Clears the pending flag that posting the pause set, then pauses the session
                    // view.
                    this.pausePending = false;
                    this.paused = true;
                    session.view.pause();
                    break;
                case 6:
                    this.lastWakeMillis = GameCore.millisInt();
                    // lastWakeMillis is updated on every resume command; the rest runs only if
                    // actually paused, restoring the mixer mute state that muteForPause saved.
                    if (this.paused) {
                        session.view.invalidate();
                        session.view.resume();
                        VolumeController.getInstance().setMixerMuted(this.mutedBeforePause);

                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                        }

                        this.paused = false;
                        this.resumed = true;
                    }
                    break;
                case 7:
                    GameCanvas.dirty = true;
                    GameCore.getInstance().invalidate();
                    break;
                case 8:
                    GameCore.exitApp();
                    break;
                case 12:
                    // Command 12 resizes to the two 16-bit arguments; ids not listed here are
                    // dequeued and ignored.
                    GameCore.getInstance().resizeTo(first, second);
                }
            }

            this.draining = false;
        }
    }

    public final void postCommand(short command) {
        this.postCommand(command, (short)0, (short)0, (short)0);
    }

    public final void postCommand(short command, int value) {
        this.postCommand(command, (short)(value >>> 16 & '\uffff'), (short)(value & '\uffff'), (short)0);
    }

    public final void postCommand(short command, short first, short second) {
        this.postCommand(command, first, second, (short)0);
    }

    public final void postCommand(short command, short first, short second, short third) {
        // While a pause is pending or in effect, every command except resume (6) is dropped.
        if (!this.pausePending && !this.paused || command == 6) {
            switch(command) {
            case 5:
                // Posting a pause empties the queue, so input queued before it is discarded and
                // the pause lands at index 0.
                this.pausePending = true;
                this.muteForPause();
                synchronized(this.commands) {
                    this.commandCount = 0;
                }
                break;
            case 6:
                unmuteForResume();
                break;
            default:
                break;
            }

            boolean accepted = true;
            Object queue = this.commands;
            synchronized(queue) {
                switch(command) {
                // Key presses are accepted only while fewer than five commands are queued, pause
                // and resume while fewer than eight, and all others while fewer than six, which
                // keeps the last slots free for lifecycle commands.
                case 1:
                    if (this.commandCount >= 5) {
                        accepted = false;
                    }
                    break;
                case 5:
                case 6:
                    if (this.commandCount >= 8) {
                        accepted = false;
                    }
                    break;
                default:
                    if (this.commandCount >= 6) {
                        accepted = false;
                    }
                }

                // Each argument is masked to its own 16 bits, so a negative short cannot
                // sign-extend into the fields above it.
                if (accepted) {
                    // Packs the command id and three 16-bit arguments into one long.
                    this.commands[this.commandCount++] = (long)command << 48 | (long)first << 32 & 281470681743360L | (long)second << 16 & 4294901760L | (long)third & 65535L;
                }
            }
        }
    }

    private void muteForPause() {
        // The mute state before the pause is saved so that the resume command can restore it when
        // drained.
        this.mutedBeforePause = VolumeController.getInstance().isMuted();
        if (VolumeController.getInstance().muted) {
            VolumeController.getInstance().pauseAll();
        } else {
            VolumeController.getInstance().setMixerMuted(true);
        }

        GameCore.getInstance().clearPressed();
    }

    private static void unmuteForResume() {
        if (VolumeController.getInstance().muted) {
            VolumeController.getInstance().resumeAll();
        }

        // The mixer is unmuted at post time, and the drained resume command later restores the
        // saved mute state.
        VolumeController.getInstance().setMixerMuted(false);
    }

    public final void resumeTimer() {
        // Adds the length of the finished pause: started at 3000 and resumed at 4500, pausedMillis
        // grows by 1500.
        if (this.pauseStart != -1) {
            int now = GameCore.millisInt();
            this.pausedMillis += now - this.pauseStart;
            this.pauseStart = -1;
        }

    }

    public final void pauseTimer() {
        int now = GameCore.millisInt();
        this.markPauseStart(now);
    }

    public final void markPauseStart(int time) {
        if (this.pauseStart == -1) {
            this.pauseStart = time;
        }

    }

    public final int elapsedTime() {
        // While a pause is open, the clock freezes at pauseStart minus paused time, so frames see
        // no time pass.
        return this.pauseStart == -1 ? GameCore.millisInt() - this.pausedMillis : this.pauseStart - this.pausedMillis;
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    static {
        stateLock = new Object();
    }

    public static void initGlobals() {
        session = new GameSession();
        Config.apply(ScreenSpec.create(GameConstants.getScreenWidth(), GameConstants.getScreenHeight(), Defaults.getPadding()));
        gameCore = new GameApp();
    }
}
