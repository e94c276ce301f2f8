/**
 * Base for screens that load a resource, build their widgets from it, and run a small state
 * machine on the frame tick. The expected order is: prepare creates the animator and scene and
 * registers for ticks; the subclass's onSetup reads widgets from the resource; attach; instantiate
 * lays out, starts the timer and shows the screen; release tears it down. showPause enters state
 * 2, and restart hides the fader and returns state to 0. The static create methods map a byte code
 * to a concrete screen.
 */
public class Screen
extends Widget
{

public Screen2 game;
public PanelLayout fader;
public boolean fitToMenu;
public Widget canvas;
public Widget parentNode;
public ResourceEntry resource;
public PanelLayout overlay;
public MenuPanel animator;
public Widget scene;
public ListView menu;
public int state;
public int timer;
/**
 * Copied into timer by instantiate. Subclasses set it in their constructor, and zero leaves the
 * screen without a timeout.
 */
public int savedTimer;
public CommandBar leftBar;
public CommandBar rightBar;

public void refresh()
{
}

public void onSetup()
{
}

/**
 * In state 2 the timer counts down by delta and the screen finishes at zero. A timer of zero or less
 * never expires. State 1 pauses and state 3 restarts when key 1 is pressed.
 */
public final void onChanged(int time, int delta)
{
    if(state == 2)
    {
        if(timer > 0)
        {
            timer -= delta;
            if(timer <= 0)
            {
                finish();
                return;
            }
        }
    } else
    if(state == 1)
    {
        if(GameApp.getApp().getLayout().isFinished((byte)1))
            showPause();
    } else
    if(state == 3 && GameApp.getApp().getLayout().isFinished((byte)1))
        restart();
}

/**
 * Returns a rectangle that spans the screen's width, starting at the screen's y plus the fader's
 * offset and using the fader's height.
 */
public final short[] getFaderBounds()
{
    return RectUtil.makeRect(x, (short)(y + fader.y), width, fader.height);
}

public void tick()
{
    GameApp.getApp().moveFocus(canvas);
}

/**
 * Fits the screen to viewport vp and stretches the fader and canvas to fill it. The menu keeps its
 * width and is sized to end 12 pixels above the viewport bottom.
 */
public final void resize(short vp[])
{
    setBounds(vp);
    fader.moveTo((short)0, (short)0);
    fader.setSize(width, height);
    canvas.setSize(width, height);
    if(menu != null)
    {
        // For example, a viewport bottom of 320 and a menu y of 40 give a height of 320-40-8-4 =
        // 268.
        short height = (short)(RectUtil.getY2(vp) - menu.y - 8 - 4);
        menu.setSize(menu.width, height);
        menu.layout.setSize(menu.width, height);
    }
}

/**
 * The animator sees each event first but never consumes it. The menu then gets first claim, before
 * the base widget.
 */
public boolean handleEvent(Sprite sender, int event, int value)
{
    if(animator != null && parentNode != null)
        animator.handleInput(sender, event, value);
    if(menu != null && menu.handleEvent(sender, event, value))
        return true;
    if(super.handleEvent(sender, event, value))
        return true;
    else
        return false;
}

public final void attach(Widget parentNode_)
{
    canvas.setParent(parentNode_);
    // The screen takes the canvas's place, so the canvas's events reach it.
    LayoutRegistry.register(this, canvas);
    // The fader wraps the canvas and is used by resize, restart and showPause, so attach must run
    // before them.
    fader = PanelLayout.create(canvas);
    scene.setParent(parentNode_);
}

/**
 * Hides the fader, drops the tick registration, updates the game, and posts event 1 to itself with
 * state back at 0.
 */
public final void restart()
{
    fader.setVisible(false);
    unregister();
    game.update();
    state = 0;
    post(this, 1, 0);
}

public void onPause()
{
}

public final void finish()
{
    GameApp.getApp().releaseKeys();
    state = 3;
    restart();
}

/**
 * Short-circuits on a missing or unloaded resource, so the animator is consulted only after
 * prepare has set both.
 */
public final boolean isReady()
{
    return resource != null && resource.isLoaded() && animator.isIdle();
}

public boolean handleCommand(int command)
{
    return false;
}

public Screen(Screen2 game_, CommandBar rightBar_, CommandBar leftBar_)
{
    game = game_;
    rightBar = rightBar_;
    leftBar = leftBar_;
    fitToMenu = true;
    state = 0;
}

/**
 * Turns the game layer on, then maps codes 0 to 6 to a screen. Any other code returns null, and
 * the layer stays active.
 */
public static Screen createLevel(byte name, Screen2 game, CommandBar rightBar, CommandBar leftBar)
{
    GameApp.getApp().getGameLayer().setActive(true);
    Screen screen = null;
    switch(name)
    {
        case 0:
            screen = new ButtonGridScreen(game, rightBar, leftBar);
            break;

        case 1:
            screen = new LevelScreen(game, rightBar, leftBar);
            break;

        case 2:
            screen = new ResultScreen3(game, rightBar, leftBar);
            break;

        case 3:
            screen = new MenuScene(game, rightBar, leftBar);
            break;

        case 4:
            screen = new RankingsScreen(game, rightBar, leftBar);
            break;

        case 5:
            screen = new LevelScreen2(game, rightBar, leftBar);
            break;

        case 6:
            screen = new StatusScreen(game, rightBar, leftBar);
            break;
    }
    return screen;
}

/**
 * Codes 1 to 3 pass param to the screen as its index argument. Any other code, including 0, gives
 * null.
 */
public static Screen createLevelIndexed(byte name, Screen2 game, int param, CommandBar rightBar, CommandBar leftBar)
{
    GameApp.getApp().getGameLayer().setActive(true);
    Screen screen = null;
    switch(name)
    {
        case 1:
            screen = new ResultScreen2(game, param, rightBar, leftBar);
            break;

        case 2:
            screen = new CommonScreen(game, rightBar, leftBar);
            break;

        case 3:
            screen = new MagicScreen((byte) 0, game, param, rightBar, leftBar);
            break;
    }
    return screen;
}

/**
 * Accepts codes 0 to 5. MagicScreen here gets variant 1 and index 0, while createLevelIndexed
 * gives it variant 0.
 */
public static Screen createBonusLevel(byte name, Screen2 game, CommandBar rightBar, CommandBar leftBar)
{
    GameApp.getApp().getGameLayer().setActive(true);
    Screen screen = null;
    switch(name)
    {
        case 0:
            screen = new BonusScreen(game, rightBar, leftBar);
            break;

        case 1:
            screen = new OptionsScreen(game, rightBar, leftBar);
            break;

        case 2:
            screen = new CommonScreen(game, rightBar, leftBar);
            break;

        case 3:
            screen = new MagicScreen((byte) 1, game, 0, rightBar, leftBar);
            break;

        case 4:
            screen = new BonusExtraScreen(game, rightBar, leftBar);
            break;

        case 5:
            screen = new MenuScene2(game, rightBar, leftBar);
            break;
    }
    return screen;
}

/**
 * args is read only for codes 12, 13, 14 and 16. Codes 0, 1, 15 and any code above 17 give null.
 */
public static Screen createFromArgs(byte name, Screen2 game, CommandBar rightBar, CommandBar leftBar, TimingClock args)
{
    GameApp.getApp().getGameLayer().setActive(true);
    Screen screen = null;
    switch(name)
    {
        case 2:
            screen = new InfoScreen(game, rightBar, leftBar);
            break;

        case 3:
            screen = new GameOverScreen2(game, rightBar, leftBar);
            break;

        case 4:
            screen = new BonusScreen(game, rightBar, leftBar);
            break;

        case 5:
            screen = new OptionsScreen(game, rightBar, leftBar);
            break;

        case 6:
            screen = new InfoScreen2(game, rightBar, leftBar);
            break;

        case 7:
            screen = new BonusExtraScreen(game, rightBar, leftBar);
            break;

        case 8:
            screen = new MenuScreen3(game, rightBar, leftBar);
            break;

        case 9:
            screen = new MessageScreen(game, rightBar, leftBar);
            break;

        case 10:
            screen = new ArenaPanel(game, rightBar, leftBar);
            break;

        // Task progress is marked finished before the unlock screen is built.
        case 11:
            TaskProgress.getInstance().markFinished();
            screen = new MenuScreen(game, rightBar, leftBar);
            break;

        case 12:
            screen = new LevelScreen(game, rightBar, leftBar, args.levelIndex);
            break;

        case 13:
            screen = new LevelScreen(game, rightBar, leftBar, args.rewardIndex);
            break;

        case 14:
            screen = new ResultScreen3(game, rightBar, leftBar, args.awardIndex);
            break;

        case 16:
            screen = new StatusScreen(game, rightBar, leftBar, args.unlockedIndex);
            break;

        case 17:
            screen = new StatusScreen2(game, rightBar, leftBar);
            break;
    }
    return screen;
}

/**
 * Subclass-facing fields are nulled, owned panels are released, the layout registration is removed
 * before the canvas is detached, and the resource is returned to the cache. Each step checks for
 * null, so release can run after a partial setup.
 */
public void release()
{
    if(GameApp.getApp().getGameLayer().isActive())
        GameApp.getApp().getGameLayer().setActive(false);
    menu = null;
    parentNode = null;
    if(animator != null)
    {
        animator.release();
        animator = null;
    }
    if(scene != null)
    {
        scene.setParent(null);
        scene = null;
    }
    if(fader != null)
    {
        fader.release();
        fader = null;
    }
    if(overlay != null)
    {
        overlay.release();
        overlay = null;
    }
    LayoutRegistry.unregister(this);
    if(canvas != null)
    {
        canvas.setParent(null);
        canvas = null;
    }
    if(resource != null)
    {
        ResourceCache.releaseResourceEntry(resource);
        resource = null;
    }
    unregister();
}

public void prepare()
{
    // Subclasses call super.prepare before acquiring their resource. The animator and scene
    // created here are used later by instantiate and attach.
    animator = new MenuPanel();
    animator.acquire();
    scene = new Widget();
    GameApp.getApp().releaseKeys();
    // The screen's timer runs on the frame tick until the screen closes.
    register();
}

public void instantiate()
{
    if(menu != null)
    {
        if(fitToMenu)
            fader.layoutIn(menu);
        animator.init(menu, parentNode);
    }
    layoutMenu();
    canvas.invalidate();
    timer = savedTimer;
    showPause();
}

/**
 * Shows the fader, turns the game layer off and enters state 2, the state in which onChanged
 * counts the timer down.
 */
public void showPause()
{
    fader.setVisible(true);
    game.update();
    GameApp.getApp().getGameLayer().setActive(false);
    state = 2;
}

public final void showMessage()
{
    // Sends event -111 to the animator with the menu as sender, and does nothing once release has
    // cleared the animator.
    if(animator != null)
        animator.handleInput(menu, -111, 0);
}

/**
 * Places a panel to the right of the text in resource item 0. This happens only when the text is
 * non-empty and more than 49 narrower than its label. The overlay is created only then, so
 * otherwise it stays null.
 */
public final void layoutMenu()
{
    Label textPanel = EntityLookup.readText(resource.data, 0);
    Widget panel = EntityLookup.lookupChild(1212453, 133);
    int gap = 9;
    short maxTextWidth = (short)(textPanel.width - 49);
    short textWidth = textPanel.getTextWidth();
    if(textWidth > 0 && textWidth < maxTextWidth)
    {
        // For example, a label at x 10 and y 20 with width 200 and height 40, and a text width of
        // 60, give a panel at x 79 and y 30 with width 131 and height 20.
        short panelX = (short)(textPanel.x + textWidth + gap);
        short panelWidth = (short)(textPanel.width - (textWidth + gap));
        short panelHeight = (short)(textPanel.height / 2);
        short panelY = (short)(panelHeight / 2 + textPanel.y);
        panel.setBounds(panelX, panelY, panelWidth, panelHeight);
        panel.setParent(canvas);
        overlay = PanelLayout.create(panel);
    }
}
}
