/**
 * Runs one of two waits depending on phase. In phase 7 it adds each frame's delta to elapsed; once
 * 3000 is reached it stores value 1 of the session stats in result and sets finished. In any other
 * phase it registers its clock with the screen handler on each update while finished is false.
 * Once finished is true it adds up idleTime and removes itself when that reaches 3000.
 */
public final class Timer extends Task
{

    public Clock clock;
    public int elapsed;
    public int phaseTimer;
    public int phase;
    public int[] thresholds = null;
    public boolean finished;
    public int idleTime;
    public int result;

    public Timer() {
        this.phase = 0;
        this.clock = new Clock();
        this.clock.owner = this;
        this.thresholds = new int[13];
    }

    public final void update(int time, int delta)
    {
        if (this.phase == 7 && !this.finished) {
            this.elapsed += delta;
            if (this.elapsed >= 3000) {
                this.result = GameHelper.readValue(1, ((Config) GameHelper.app.screen).session.stats);
                this.finished = true;
                this.phaseTimer = 0;
                this.idleTime = 0;
                return;
            }
        }
        else {
            if (this.phase != 7 && !this.finished) {
                ScreenLayout.register(this.clock, GameHelper.app.screen.handler);
                return;
            }

            if (this.phase != 7) {
                this.idleTime += delta;
                if (this.idleTime >= 3000) {
                    ScreenLayout.remove(this);
                }
            }
        }
    }
}
