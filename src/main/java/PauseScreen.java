/**
 * The page between the menu and a game: it shows a hint, the next one the hint sequence gives out
 * (text table 66), while the game page's resource loads, and then starts the game (-30).
 */
public final class PauseScreen extends GameScreen {
    public ResourceEntry gameResource;

    public PauseScreen() {
        super(6, 1736757);
    }

    /**
     * Child 1 of the resource is the label the hint goes in.
     */
    public final void refresh() {
        super.refresh();
        int hint = GameApp.getApp().getHints().next();
        Label.cast(this.reader.getChild(1)).setText(Formatter.textFromTable(hint, -2144960446));
        this.primaryBar.setCommand(7, 0);
        this.secondaryBar.setCommand(7, 0);
    }

    public final void activate() {
        super.activate();
        this.gameResource = ResourceCache.acquire(1605681);
    }

    public final void onChanged(int time, int delta) {
        if (this.acceptsCommands() && ResourceCache.isReady(this.gameResource)) {
            this.pause();
            this.handleCommand(-30);
        }
    }

    public final void release() {
        if (this.gameResource != null) {
            ResourceCache.releaseResourceEntry(this.gameResource);
            this.gameResource = null;
        }
        super.release();
    }
}
