/**
 * release stores the selected index so the next update reselects that frame.
 */
public class AnimatedSprite extends GameScreen {
    public int frameIndex;
    public MenuList frames;
    // Shows while a hosted sub-screen loads.
    public BusyIndicator spinner = GameApp.getApp().getGameLayer();

    public void onLoad() {
        super.onLoad();
        frames = MenuList.asMenuList(reader.getChild(-1));
    }

    public AnimatedSprite(int id, int transition) {
        super(id, transition);
    }

    /**
     * frames must be set by onLoad first.
     */
    public void update() {
        super.update();
        frames.getEntry(frameIndex).select();
        frames.selectWith(frameIndex, true);
    }

    /**
     * The page's timers are given back when it unloads.
     */
    public void stopAll() {
    }

    public void release() {
        if (frames != null) {
            frameIndex = frames.selectedIndex;
            frames = null;
        }

        super.release();
    }

}
