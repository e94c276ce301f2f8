/** HUD panel of a normal game: the level (label 31 of 1605681), refreshed every turn. */
public final class MenuController extends BaseScreen {
    public Label levelLabel;
    public int lastLevel = -1;

    public final void init() {
        super.init();
        levelLabel = EntityLookup.readText(resources, 31);
        parentPanel = levelLabel.parent;
    }

    public final void update() {
        if (game.levelNumber != lastLevel) {
            lastLevel = game.levelNumber;
            levelLabel.setText(new ShortString(lastLevel));
        }
    }

    public final void reset() {
        lastLevel = -1;
        update();
    }
}
