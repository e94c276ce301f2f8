/**
 * Score readout for the HUD. init reads the value and limit labels and works out maxValue. Each
 * onChanged calls update, which redraws only when the score differs from lastValue and shows
 * limitLabel only while the score is below maxValue. reset sets lastValue to -1 to force a redraw.
 */
public final class ScoreDisplay extends BaseScreen {

    public Label valueLabel;
    public Label limitLabel;
    /**
     * -1 forces the first update to draw, unless the score is itself -1.
     */
    public int lastValue = -1;
    public int maxValue;

    public final void onChanged(int time, int delta) {
        update();
    }

    public final void init() {
        super.init();
        valueLabel = EntityLookup.readText(resources, 28);
        limitLabel = EntityLookup.readText(resources, 29);
        limitLabel.setVisible(true);
        computeDigits();
    }

    public final void update() {
        super.update();
        int value = game.tracker.score;
        if (value != lastValue) {
            lastValue = value;
            ShortString prg = new ShortString(value);
            valueLabel.setText(prg);
            {
                limitLabel.setVisible(value < maxValue);
            }
        }
    }

    /**
     * Largest power of ten for the digits that fit beside the limit label.
     */
    private void computeDigits() {
        // Each digit is taken as 10 pixels of the 121 left beside the label. Example: a label 41
        // wide gives (121 - 41) / 10 = 8, but the loop stops at 10,000,000 once digits passes
        // 9999999. A label 81 wide gives 4, which makes maxValue 10000. A label 112 or more wide
        // gives 0 or less, which leaves maxValue at 1.
        int width = (121 - limitLabel.getWidth()) / 10;
        int digits = 1;
        int i = 0;
        while ((i < width) && (digits < 9999999)) {
            digits = digits * 10;
            ++i;
        }
        maxValue = digits;
    }

    public final void reset() {
        lastValue = -1;
        update();
    }
}
