/**
 * release stores the selected index so the next update reselects that frame.
 */
public class AnimatedSprite extends GameScreen {
    public int frameIndex;
    public MenuList frames;

    public void onLoad() {
        super.onLoad();
        frames = MenuList.asMenuList(source.getChild(-1));
    }

    public AnimatedSprite(int id, int transition) {
        super(id, transition);
    }

    /**
     * frames must be set by onLoad first.
     */
    public void update() {
        super.update();
        frames.getItemAt(frameIndex).activate();
        frames.scrollBy(frameIndex, true);
    }

    public void release() {
        if (frames != null) {
            frameIndex = frames.selectedIndex;
            frames = null;
        }

        super.release();
    }

}
