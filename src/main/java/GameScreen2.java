/**
 * Runs a timed mode on top of Game, with a HUD and effect slots 9 and 10. load reads a target id
 * and converts it to ticks to get the time limit. update starts the HUD once elapsed time reaches
 * that limit, and closes it with effects in phase 6. Each updateState compares the board's row
 * mask with lastState and refreshes the rows that changed. The base update runs only on a call
 * where no row changed. attach, clear and detach keep lastState, the menus and the effects in
 * step.
 */
public final class GameScreen2 extends Game
{

    public final void updateState()
    {
        hud.tick();
        // The HUD ticks on every call, but the base state machine waits for a frame in which no
        // row bit flipped.
        if(syncInputState())
        {
            super.updateState();
        }
    }

    public final void load()
    {
        super.load();
        Reader reader = levelResource.data;
        setQueueMode(2);
        expectParams(2);
        targetId = readParam(reader, 2, 1);
        // targetId is kept as read because the HUD's begin and reset also take it; only timeLimit
        // holds the converted ticks.
        timeLimit = Game.toTicks(targetId);
        int levelOffset = 30;
        effects.load(reader, (byte) 9, levelOffset);
        hud.load();
    }

    public final void update(int time, int delta)
    {
        byte state = getPhase();
        // pendingReset makes this fire once per run; restart clears the flag again.
        if(inPlay && !pendingReset && elapsed + delta >= timeLimit)
        {
            hud.begin(0, targetId);
            pendingReset = true;
        }
        if(state == 6 && hud.visible && !hud.closing)
        {
            hud.close();
            effects.trigger((byte) 9);
            // Effect 10 also plays, but only when some row bit was set at the last sync.
            if(lastState != 0)
                effects.trigger((byte) 10);
        }
        if(effects.isFinished((byte) 10))
            effects.stop((byte) 10);
        if(effects.isFinished((byte) 9))
            effects.stop((byte) 9);
        super.update(time, delta);
    }

    // refreshes the rows whose state changed; true when nothing changed
    private boolean syncInputState()
    {
        int current = board.rowMask();
        // Example: lastState 0b100 and current 0b110 give changed 0b010, so only the row for bit 1
        // is refreshed.
        int changed = current ^ lastState;
        lastState = current;
        if(changed != 0)
        {
            for(int index = board.firstRow; index < 40; index++)
            {
                if(Scene.isBitSet(changed, index))
                {
                    for(int column = 0; column < 10; column++)
                    {
                        ActorPart actor = board.row(index).get(column);
                        byte anim = actor.getKind();
                        // Kinds outside the creature range are shifted by 7 into a new state with
                        // its matching animation; every cell of a changed row is updated either
                        // way.
                        if(!Creature.isInRange(anim))
                        {
                            byte state = (byte)(anim + 7);
                            actor.setState(state, Creature.getAnimation(state));
                        }
                        actor.update();
                    }
                }
            }
        }
        return changed == 0;
    }

    public final boolean isReady()
    {
        if(!hud.visible && super.isReady()) return true;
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
        Reader reader = ResourceCache.getData(819225);
        Widget leftMenu = EntityLookup.readChild(reader, 39);
        layers.bindSlot(leftMenu, (byte) 6);
        Widget rightMenu = EntityLookup.readChild(reader, 40);
        layers.bindSlot(rightMenu, (byte) 1);
        Widget extraMenu = EntityLookup.readChild(reader, 41);
        layers.bindSlot(extraMenu, (byte) 1);
    }

    private void clearMenus(){
        Reader reader = ResourceCache.getData(819225);
        for(int i = 0; i < 3; i++) {
            // Detaches the same three children, 39 to 41, that initMenus bound.
            EntityLookup.readChild(reader, 39 + i).setParent((Widget) null);
        }
    }

    public final void dispose()
    {
        hud.destroy();
        super.dispose();
    }

    public final int getModeId() {
        return 7;
    }

    public final int getTitleId() {
        return 84;
    }

    public final int getDescriptionId() {
        return 87;
    }

    public final void detach()
    {
        // Effect 10 is unloaded only when layers exist, and effect 9 only when it is loaded.
        if(layers != null) effects.unload((byte) 10);
        clearMenus();
        if(effects.isLoaded((byte) 9))
            effects.unload((byte) 9);
        hud.unload();
        super.detach();
    }

    public final boolean canLeave()
    {
        return hud.visible && !isBusy();
    }

    public final boolean isCustom()
    {
        return true;
    }

    public final void attach(GameScreen3 screen)
    {
        super.attach(screen);
        layers.bindSlot(hud.panel, (byte) 7);
        effects.add((byte) 10, 1173, 200);
        initMenus();
        // Zeroing lastState first makes the sync treat every set row bit as changed, so all those
        // rows are refreshed on attach.
        lastState = 0;
        syncInputState();
    }

    public final void pause()
    {
        super.pause();
        if(hud.visible)
            hud.pause();
    }

    public final void clear()
    {
        if(hud.visible && lastState != 0)
        {
            // With lastState reset, the next sync again sees every set row as changed.
            lastState = 0;
            effects.stop((byte) 10);
        }
        super.clear();
    }

    public final void refresh()
    {
        super.refresh();
        hud.prepare();
    }

    public final boolean isBusy()
    {
        return effects.isPlaying((byte) 9) || effects.isPlaying((byte) 10) || hud.isBusy() || super.isBusy();
    }

    public GameScreen2(Engine context) {
        super(context);
        resourceId = 819225;
        hud = new Hud();
    }

    public int lastState;
    public boolean pendingReset;
    public Hud hud;
    public int targetId = -1;
}
