/**
 * release stores the selected index so the next update reselects that entry.
 */
public class AnimatedSprite extends GameScreen {
    public int selectedIndex;
    public MenuList menuList;
    // Shows while a hosted sub-screen loads.
    public BusyIndicator spinner = GameApp.getApp().getGameLayer();

    public void onLoad() {
        super.onLoad();
        menuList = MenuList.asMenuList(reader.getChild(-1));
    }

    public AnimatedSprite(int typeId, int resourceId) {
        super(typeId, resourceId);
    }

    /**
     * menuList must be set by onLoad first.
     */
    public void update() {
        super.update();
        menuList.getEntry(selectedIndex).select();
        menuList.selectWith(selectedIndex, true);
    }

    /**
     * The page's timers are given back when it unloads.
     */
    public void stopAll() {
    }

    public void release() {
        if (menuList != null) {
            selectedIndex = menuList.selectedIndex;
            menuList = null;
        }

        super.release();
    }

}
