public final class DrawableButton extends Game {
    public MapWidget icon;
    public boolean toggled;

    public DrawableButton(EntityData base) {
        super(base);
        resourceId = 851994;
    }

    public final void init() {
        super.init();
        setMode(1);
    }

    public final boolean isInteractive() {
        return true;
    }

    public final int getWidth() {
        return 8;
    }

    public final int getHeight() {
        return 88;
    }

    public final int getIconWidth() {
        return 91;
    }

    public final void onAttach(GameScreen3 screen) {
        super.onAttach(screen);
        icon = EntityLookup.readMap(data.reader, 15);
        layers.add(icon, (byte) 7);
    }

    /**
     * Toggled frames run from -1 to 5 and loop at 2. Otherwise they run from 4 to 10 and loop at
     * 7.
     */
    public final int getStartFrame() {
        return toggled ? -1 : 4;
    }

    public final int getEndFrame() {
        return toggled ? 5 : 10;
    }

    public final int getLoopFrame() {
        return toggled ? 2 : 7;
    }

    public final void toggleMode() {
        super.toggleMode();
        // toggled flips only after super.toggleMode has run.
        toggled = !toggled;
    }

    public final void dispose() {
        // The icon is detached and nulled before super.dispose, so a second call skips it.
        if (icon != null) {
            icon.appendChild((Widget) null);
            icon = null;
        }
        super.dispose();
    }
}
