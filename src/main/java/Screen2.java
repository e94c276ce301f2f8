/**
 * A page on the screen stack (CommandHandler keeps the stack through previous; PieceController
 * brings the top page in and takes the old one out). state is PieceController's: 0 not loaded,
 * 1 loading, 2 transition, 3 loaded, 4 laid out, 5 showing, 6 shown and active, 7 to 9 leaving.
 * The page is a node on PieceController's board: the root widget read from its resource and the
 * two soft-key bars are its children, so the keys and events of everything under it bubble up to
 * handleEvent. Subclasses hook in through the methods below; the base bodies are the common part.
 */
public class Screen2 extends Widget {
    public int typeId;
    public int resourceId;
    public int state;
    public Screen2 previous;
    public byte layer;
    public int direction;
    public boolean paused;
    public ResourceEntry resource;
    public Reader reader;
    public Widget root;
    // Soft keys: the primary bar is the left one (key 26), the secondary bar the right one (27).
    public CommandBar primaryBar = new CommandBar();
    public CommandBar secondaryBar = new CommandBar();

    public Screen2(int typeId, int resourceId) {
        this.typeId = typeId;
        this.resourceId = resourceId;
    }

    /* ---------- PieceController: coming in ---------- */

    public void load() {
        this.resource = ResourceCache.acquire(this.resourceId);
        this.onEnter();
    }

    public boolean isLoaded() {
        return ResourceCache.isReady(this.resource) && this.canExit();
    }

    /**
     * Child 0 of the page's resource is its root widget; the reader's cursor is left on child 1
     * for the subclasses. The bars go on top of the root, at the bottom corners of the page.
     */
    public void layout() {
        short[] rect = Config.get().screenRect;
        this.setBounds((short)0, (short)0, RectUtil.getX2(rect), RectUtil.getY2(rect));
        this.reader = this.resource.data;
        this.reader.position = 0;
        this.root = Widget.asWidget(this.reader.getChild(-1));
        this.root.setParent(this);
        GlyphMetrics font = EntityLookup.lookupTimer(2064447, 1);
        short barHeight = (short)(font.lineHeight + 4);
        short barWidth = (short)(this.width / 2 - 2);
        short barY = (short)(this.height - barHeight);
        this.primaryBar.setFont(font);
        this.primaryBar.setAlignment((byte)0);
        this.primaryBar.setBounds((short)2, barY, barWidth, barHeight);
        this.primaryBar.setParent(this);
        this.secondaryBar.setFont(font);
        this.secondaryBar.setAlignment((byte)2);
        this.secondaryBar.setBounds((short)(this.width / 2), barY, barWidth, barHeight);
        this.secondaryBar.setParent(this);
        this.onLoad();
    }

    /**
     * From here on the page hears the frame tick (onChanged).
     */
    public void init() {
        this.register();
    }

    public void setBoard(Widget board) {
        this.setParent(board);
    }

    public void refresh() {
        this.hide();
    }

    /**
     * The enter transition: the timeline is made (setUp), filled (build) and played (onPause,
     * onExit); isShown waits for it.
     */
    public void beginShow() {
        this.setUp();
        this.build();
        this.onExit();
        this.onPause();
        this.onLeave();
    }

    public boolean isShown() {
        return this.canPause();
    }

    /**
     * The page takes the focus (update) when its show ends.
     */
    public void finishShow() {
        this.restart();
        this.update();
    }

    public void activate() {
        this.paused = false;
    }

    /* ---------- PieceController: going out ---------- */

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The exit timeline is made and filled; startTransition plays it and isTransitionDone waits
     * for it. On a page coming in there is no exit timeline yet, so the transition there has
     * nothing to play.
     */
    public void prepareExit() {
        this.paused = true;
        this.setUpWith(this.direction);
        this.layout(this.direction);
    }

    public boolean isExitReady() {
        return this.canPause();
    }

    public void startTransition() {
        this.onDisable();
    }

    public boolean isTransitionDone(int index) {
        return this.canDisable();
    }

    public void unload() {
        this.release();
    }

    /**
     * Undoes load, layout and init. Subclasses release what they made and call this last.
     */
    public void release() {
        this.unregister();
        this.primaryBar.setParent(null);
        this.secondaryBar.setParent(null);
        if (this.root != null) {
            this.root.setParent(null);
            this.root = null;
        }
        this.reader = null;
        if (this.resource != null) {
            ResourceCache.releaseResourceEntry(this.resource);
            this.resource = null;
        }
    }

    public void reset() {
        this.direction = 0;
        this.paused = false;
    }

    /* ---------- Hooks of the steps above (GameScreen plays its timeline in layout slot 2) ---------- */

    public void onEnter() {
    }

    public boolean canExit() {
        return true;
    }

    /**
     * The reader's cursor is on child 1 here.
     */
    public void onLoad() {
    }

    public void onLeave() {
    }

    public void restart() {
    }

    public void setUp() {
    }

    public void setUpWith(int count) {
    }

    public void build() {
    }

    public void layout(int offset) {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public boolean canPause() {
        return true;
    }

    public void onDisable() {
    }

    public boolean canDisable() {
        return true;
    }

    /* ---------- The page on the stack ---------- */

    /**
     * The page gives the focus to its own content. Sub-screens call it when they finish or show.
     */
    public void update() {
        GameApp.getApp().moveFocus(this);
    }

    /**
     * Stops taking commands and keys while covered (-13, -40) until resume.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public void onHide() {
    }

    /**
     * Before the page shows: it hides what its transitions bring in.
     */
    public void hide() {
    }

    /* ---------- Input ---------- */

    /**
     * Whether commands are taken: only while the page is shown and not paused.
     */
    public boolean acceptsCommands() {
        return this.state == 6 && !this.paused;
    }

    /**
     * Whether keys reach keyPressed and keyReleased: only while the page is shown and not paused.
     */
    public boolean canRun() {
        return this.state == 6 && !this.paused;
    }

    /**
     * Whether soft key index (0 primary, 1 secondary) may run its command.
     */
    public boolean canAct(int index) {
        return true;
    }

    public boolean handleCommand(int command) {
        return this.onKey(command);
    }

    /**
     * A command the page does not take goes to the screen stack. -10 is the select soft key: it
     * acts as the fire key on the focused node.
     */
    public boolean onKey(int command) {
        if (command == -10) {
            Sprite focus = GameApp.getApp().topScreen;
            focus.post(focus, -120, 5);
            focus.post(focus, -121, 5);
            return true;
        }
        return GameApp.getApp().getScreenStack().handleCommand(command);
    }

    /**
     * Soft keys run their bar's command when pressed.
     */
    public boolean keyPressed(int key) {
        if (key == 26 && this.canAct(0)) {
            return this.runCommand(this.primaryBar);
        }
        if (key == 27 && this.canAct(1)) {
            return this.runCommand(this.secondaryBar);
        }
        return false;
    }

    public boolean keyReleased(int key) {
        return false;
    }

    public boolean onSelect(ToggleNode source, int value) {
        return false;
    }

    /**
     * Keys reach keyPressed/keyReleased while canRun. An entry (ToggleNode) that is let go after being
     * pressed (-125 with 0) runs its id as a command; one that gets the selection (-127 with 1)
     * goes to onSelect.
     */
    public boolean handleEvent(Sprite sender, int event, int value) {
        boolean handled = false;
        if (event == -120) {
            handled = this.canRun() && this.keyPressed(value);
        } else if (event == -121) {
            handled = this.canRun() && this.keyReleased(value);
        } else if (event == -125 && value == 0 && sender instanceof ToggleNode) {
            ToggleNode entry = (ToggleNode)sender;
            if (entry.id != 0 && this.acceptsCommands()) {
                handled = this.handleCommand(entry.id);
            }
        } else if (event == -127 && value == 1 && sender instanceof ToggleNode) {
            handled = this.onSelect((ToggleNode)sender, value);
        }
        return handled || super.handleEvent(sender, event, value);
    }

    private boolean runCommand(CommandBar bar) {
        if (bar.commandId == 0 || !bar.enabled || !this.acceptsCommands()) {
            return false;
        }
        return this.handleCommand(bar.commandId);
    }
}
