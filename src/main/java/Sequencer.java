/**
 * Shows two display targets one after the other as its driver counter advances. Each update hides
 * the current target and shows the next once the driver value passes that step's limit. When the
 * driver is running and its value reaches 1000, the sequencer leaves the layout and registers with
 * the screen's handler instead. The constructor links it under nodes[8], sets its rectangle and
 * leaves empty two-slot arrays, which must be filled before update runs.
 */
public final class Sequencer extends Decoder
{

    public int stepCount;
    public Entry2 driver;
    public int[] limits;
    public Glyph[] stepTargets = null;
    public int stepIndex;
    public Decoder[] stepNodes = null;

    public final void update(int time, int delta) {
        if (GameHelper.isRunning((Counter) this.driver) && this.driver.value >= 1000) {
            ScreenLayout.remove(this);
            ScreenLayout.register(this, GameHelper.app.screen.handler);
            return;
        }

        int progress = this.driver.value;
        boolean advance = false;
        // Only step 0 can advance because there are two slots. With stepCount still -1 from the
        // constructor, nothing advances. With limits {0, 500} and stepCount 1, a driver value of
        // 501 hides target 0, shows target 1 and sets stepIndex to 1, after which no further step
        // is taken.
        if (this.stepIndex + 1 < 2) {
            int limit = this.limits[this.stepIndex + 1];
            advance = this.stepIndex < this.stepCount && progress > limit;
        }

        if (advance) {
            GameHelper.setVisible(false, this.stepTargets[this.stepIndex]);
            if (this.stepIndex + 1 < 2) {
                GameHelper.setVisible(true, this.stepTargets[this.stepIndex + 1]);
            }

            ++this.stepIndex;
        }
    }

    public Sequencer(Decoder[] nodes) {
        limits = null;
        stepCount = -1;
        ScreenLayout.relink(nodes[8], (Pane) this);
        GameHelper.setRect((short) 3, (short) 32, (short) 81, (short) 45, this);
        wantsUpdates = true;
        stepNodes = new Decoder[2];

        for (int i = 0; i < stepNodes.length; ++i) {
            stepNodes[i] = null;
        }

        stepTargets = new Glyph[2];

        for (int i = 0; i < stepTargets.length; ++i) {
            stepTargets[i] = null;
        }

        this.driver = new Entry2(0, 1);
        limits = new int[2];

        for (int i = 0; i < limits.length; ++i) {
            limits[i] = 0;
        }
    }
}
