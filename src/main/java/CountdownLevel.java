/**
 * Runs a game mode in which a level value climbs by one each time a tick countdown runs out, up to
 * 39, and is pushed back down by hard drops, holds and line clears, never below minLevel. load()
 * reads the limits and countdown length, and attach() binds the overlay sprite, whose vertical
 * position tracks the level, and prepares sound channel 12. The board row at the current level is
 * checked for occupied cells, which blocks spawning and sets status 7. On game over, the units in
 * occupied rows from the level downward are animated and sounded, and isBusy stays true until that
 * effect ends.
 */
public final class CountdownLevel extends Game {

    public int minLevel;
    public int skipAllowance;
    public int reserve;
    public int penalty;
    public int baseTicks;
    public int ticks;
    public int level;
    public Sprite overlay;

    /**
     * Only a positive amount acts; it also restarts the countdown. Example: level 25, amount 8,
     * minLevel 20 gives 17, clamped to 20.
     */
    private void lowerLevel(int amount) {
        if (amount > 0) {
            this.level -= amount;
            this.ticks = this.baseTicks;
            if (this.level < this.minLevel) {
                this.level = this.minLevel;
            }
        }
    }

    @Override
    public final boolean isCustom() {
        return true;
    }

    public CountdownLevel(Engine context) {
        super(context);
        // Every value stays at -1 until load() reads the level parameters.
        this.minLevel = -1;
        this.baseTicks = -1;
        this.skipAllowance = -1;
        this.reserve = -1;
        this.penalty = -1;
        this.ticks = -1;
        this.level = -1;
        resourceId = 753687;
    }

    @Override
    public final void update(int elapsed, int delta) {
        super.update(elapsed, delta);
        if (isRunning()) {
            // Leftover ticks are discarded on a level-up. Example: baseTicks 100 and delta 30
            // reach -20 on the fourth update, so the level rises and ticks go back to 100.
            ticks -= delta;

            if (ticks <= 0 && level < 39) {
                level++;
                positionOverlay();
                ticks = baseTicks;
            }
        }

        // Effect 12 is triggered by onGameOver; once it finishes, both it and its sound channel
        // are cleared.
        if (effects.isFinished((byte) 12)) {
            effects.clear((byte) 12);
            sound.stop((byte) 12);
        }
    }

    @Override
    public final void load() {
        super.load();
        Reader reader = levelResource.data;
        // Parameters 1 to 5 of a six-parameter block are read in order; the fifth is converted to
        // ticks.
        expectParams(6);
        minLevel = readParam(reader, 6, 1);
        skipAllowance = readParam(reader, 6, 2);
        reserve = readParam(reader, 6, 3);
        penalty = readParam(reader, 6, 4);
        baseTicks = Game.toTicks(readParam(reader, 6, 5));
        ticks = baseTicks;
        overlay = EntityLookup.readSpriteItem(reader, 90);
    }

    public final void onHardDrop() {
        super.onHardDrop();
        lowerLevel(skipAllowance);
    }

    /**
     * Only the 10 columns of the board row at the current level are scanned.
     */
    private boolean hasActiveUnit() {
        UnitRow unitGrid = board.row(level);
        for (int i = 0; i < 10; i++) {
            if (unitGrid.isOccupied(i)) {
                return true;
            }
        }
        return false;
    }

    public final int getModeId() {
        return 5;
    }

    @Override
    public final void dispose() {
        if (overlay != null) {
            overlay.setParent(null);
            overlay = null;
        }
        if (sound != null) {
            sound.release((byte) 12);
        }
        super.dispose();
    }

    public final int getTitleId() {
        return 76;
    }

    @Override
    public final void onGameOver() {
        // This entry is held for the whole walk and released after it.
        ResourceEntry entry = ResourceCache.acquire(1015839);
        short[] samples = ShortTriple.cast(entry.data.getChild(0));
        FrameTable animation = Creature.getAnimation((byte) 18);
        boolean suppressed = false;

        // walk down from the current level while each row still holds units
        int tier = level;
        // The walk stops at the first row with no unit or at row 20. Example: level 23 with rows
        // 23 and 22 occupied and 21 empty animates two rows.
        while (tier >= 20) {
            boolean unitPresent = false;
            UnitRow unitGrid = board.row(tier);

            for (int col = 0; col < 10; col++) {
                if (unitGrid.isOccupied(col)) {
                    ActorPart unit = unitGrid.get(col);
                    unit.setState((byte) 18, animation);
                    sound.play((byte) 12, unit.part.primaryTimer, samples, 0, 1950);
                    unitPresent = true;
                    suppressed = true;
                }
            }

            if (!unitPresent) {
                break;
            }

            tier--;
        }

        ResourceCache.releaseResourceEntry(entry);
        if (suppressed) {
            effects.trigger((byte) 12);
        }

        super.onGameOver();
    }

    public final int getDescriptionId() {
        return 79;
    }

    @Override
    public final void restart() {
        super.restart();
        // Only the level is reset here; ticks keep their current count.
        level = minLevel;
    }

    @Override
    public final void attach(GameScreen3 scene) {
        super.attach(scene);
        layers.bindSlot(overlay, (byte) 7);
        positionOverlay();
        // Length 1950 matches the value passed to play in onGameOver.
        sound.prepare((byte) 12, 1950, 200);
    }

    public final void refreshView() {
        positionOverlay();
        updateSpawnFlag();
        if (hasActiveUnit()) {
            status = 7;
        }
        super.refreshView();
    }

    private void positionOverlay() {
        // y = 33 + (level - 19) * 12, so level 20 gives 45 and level 39 gives 273.
        overlay.moveTo((short) 46, (short) (33 + (level - 20 + 1) * 12));
    }

    @Override
    public final void onHold() {
        super.onHold();
        lowerLevel(reserve);
    }

    public final void updateSpawnFlag() {
        super.updateSpawnFlag();
        // Spawning stays allowed only if the base allowed it and the level row is empty.
        spawnAllowed = !hasActiveUnit() && spawnAllowed;
    }

    public final void onLinesCleared() {
        // The drop scales with multiplier and happens before the base handling runs.
        lowerLevel(penalty * multiplier);
        super.onLinesCleared();
    }

    public final boolean isBusy() {
        if (effects.isActive((byte) 12) || super.isBusy()) {
            return true;
        }

        return false;
    }

}
