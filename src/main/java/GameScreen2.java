public final class GameScreen2 extends Game
{

    public final void finishIfDone()
    {
        hud.tick();
        if(syncInputState())
        {
            super.finishIfDone();
        }
    }

    public final void setup()
    {
        super.setup();
        DataReader reader = levelResource.data;
        setMode(2);
        targetId = timeline.load(reader, 2, 1);
        int levelOffset = 30;
        effects.load(reader, (byte) 9, levelOffset);
        hud.load();
    }

    public final void update(int i, int j)
    {
        byte state = getPhase();
        if(!paused && !pendingReset && elapsed + j >= timeline.getLength())
        {
            hud.begin(0, targetId);
            pendingReset = true;
        }
        if(state == 6 && hud.visible && !hud.closing)
        {
            hud.close();
            effects.trigger((byte) 9);
            if(lastState != 0)
                effects.trigger((byte) 10);
        }
        if(effects.isFinished((byte) 10))
            effects.stop((byte) 10);
        if(effects.isFinished((byte) 9))
            effects.stop((byte) 9);
        super.update(i, j);
    }

    // refreshes the rows whose state changed; true when nothing changed
    private boolean syncInputState()
    {
        int current = board.rowMask();
        int changed = current ^ lastState;
        lastState = current;
        LayerSet layers = this.layers;
        if(changed != 0)
        {
            for(int index = board.firstRow; index < 40; index++)
            {
                if(Scene.isBitSet(changed, index))
                {
                    for(int scaler = 0; scaler < 10; scaler++)
                    {
                        ActorPart actor = board.row(index).cell(scaler);
                        byte anim = actor.getType();
                        if(!Creature.isInRange(anim))
                        {
                            byte state = (byte)(anim + 7);
                            actor.setTypeAndAnimation(state, Creature.getAnimation(state));
                        }
                        layers.refresh(actor, index);
                    }
                }
            }
        }
        return changed == 0;
    }

    public final boolean isBlocked()
    {
        if(!hud.visible && super.isBlocked()) return true;
        return false;
    }

    public final boolean isPausable()
    {
        return false;
    }

    public final void restart()
    {
        super.restart();
        hud.reset(targetId);
        pendingReset = false;
    }

    private void initMenus() {
        DataReader reader = ResourceCache.getData(819225);
        Widget leftMenu = EntityLookup.readChild(reader, 39);
        softKeys.bind(leftMenu, (byte) 6);
        Widget rightMenu = EntityLookup.readChild(reader, 40);
        softKeys.bind(rightMenu, (byte) 1);
        Widget extraMenu = EntityLookup.readChild(reader, 41);
        softKeys.bind(extraMenu, (byte) 1);
    }

    private void clearMenus(){
        DataReader reader = ResourceCache.getData(819225);
        for(int i = 0; i < 3; i++) {
            EntityLookup.readChild(reader, 39 + i).setLinked((Widget) null);
        }
    }

    public final void onDestroy()
    {
        hud.destroy();
        super.onDestroy();
    }

    public final int getScreenId() {
        return 7;
    }

    public final int getRowCount() {
        return 84;
    }

    public final int getColumnCount() {
        return 87;
    }

    public final void onExit()
    {
        if(layers != null) layers.remove((byte) 10);
        clearMenus();
        if(effects.isLoaded((byte) 9))
            effects.unload((byte) 9);
        hud.unload();
        super.onExit();
    }

    public final boolean canLeave()
    {
        return hud.visible && !hasPendingWork();
    }

    public final boolean isActive()
    {
        return true;
    }

    public final void onShow(ScreenEvent event)
    {
        super.onShow(event);
        softKeys.bind(hud.panel, (byte) 7);
        layers.add((byte) 10, 1173, 200);
        initMenus();
        lastState = 0;
        syncInputState();
    }

    public final void onHide()
    {
        super.onHide();
        if(hud.visible)
            hud.pause();
    }

    public final void onUnload()
    {
        if(hud.visible && lastState != 0)
        {
            lastState = 0;
            layers.reset((byte) 10);
        }
        super.onUnload();
    }

    public final void onPrepare()
    {
        super.onPrepare();
        hud.prepare();
    }

    public final boolean hasPendingWork()
    {
        return effects.isPlaying((byte) 9) || effects.isPlaying((byte) 10) || hud.isBusy() || super.hasPendingWork();
    }

    public GameScreen2(GameContext context) {
        super(context);
        resourceId = 819225;
        hud = new Hud();
    }

    public int lastState;
    public boolean pendingReset;
    public Hud hud;
    public int targetId = -1;
}
