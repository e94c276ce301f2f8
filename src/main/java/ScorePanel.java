/** HUD panel: the lines cleared so far (label 30 of 1605681), refreshed every turn. */
public final class ScorePanel extends BaseScreen {
    public Label linesLabel;
    public int lastLines = -1;

    public final void init() {
        super.init();
        linesLabel = EntityLookup.readText(resources, 30);
        parentPanel = linesLabel.parent;
    }

    public final void update() {
        if (game.totalLines != lastLines) {
            lastLines = game.totalLines;
            linesLabel.setText(new ShortString(lastLines));
        }
    }

    /** A new game: the next update writes the count again. */
    public final void reload() {
        lastLines = -1;
    }

    public final void reset() {
        reload();
        update();
    }
}
