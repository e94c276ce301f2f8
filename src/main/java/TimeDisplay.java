/**
 * HUD panel of a challenge game: the time played (label 32 of 1605681) and, once the game has
 * ended, its bonus (label 33).
 */
public final class TimeDisplay extends BaseScreen {
    public Label timeLabel;
    public Label bonusLabel;
    public int lastSeconds = -1;

    public final void init() {
        super.init();
        timeLabel = EntityLookup.readText(resources, 32);
        bonusLabel = EntityLookup.readText(resources, 33);
        parentPanel = timeLabel.parent;
    }

    public final void onChanged(int time, int delta) {
        update();
    }

    /** Minutes and seconds, e.g. 75000 ms shows 1:15. */
    public final void update() {
        int seconds = game.playTime / 1000;
        if (seconds != lastSeconds) {
            lastSeconds = seconds;
            ShortString text = new ShortString(seconds / 60);
            text.set(seconds % 60 < 10 ? ":0" : ":");
            text.appendTo(new ShortString(seconds % 60));
            timeLabel.setText(text);
        }
    }

    public final void showBonus(int bonus) {
        bonusLabel.setText(new ShortString(bonus));
        bonusLabel.setVisible(true);
    }

    public final void reset() {
        lastSeconds = -1;
        bonusLabel.setVisible(false);
        update();
    }
}
