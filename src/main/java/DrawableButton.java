/**
 * A custom game mode with fixed mode, title and description ids that switches between two frame
 * ranges. When not toggled it uses start 4, end 10 and loop 7, and when toggled it uses -1, 5 and
 * 2. attach reads an icon from entry 15 of the level resource and binds it to slot 7. dispose
 * detaches the icon before the base class disposes the rest.
 */
public final class DrawableButton extends Game {
    public Widget icon;
    public boolean toggled;

    public DrawableButton(Engine base) {
        super(base);
        resourceId = 851994;
    }

    public final void load() {
        super.load();
        setQueueMode(1);
    }

    public final boolean isCustom() {
        return true;
    }

    public final int getModeId() {
        return 8;
    }

    public final int getTitleId() {
        return 88;
    }

    public final int getDescriptionId() {
        return 91;
    }

    public final void attach(GameScreen3 screen) {
        super.attach(screen);
        icon = EntityLookup.readMap(levelResource.data, 15);
        layers.bindSlot(icon, (byte) 7);
    }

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
        // The flag flips after the base toggle, so the base class still sees the old frame range
        // during its own toggle.
        toggled = !toggled;
    }

    public final void dispose() {
        if (icon != null) {
            icon.setParent((Widget) null);
            icon = null;
        }
        super.dispose();
    }
}
