/**
 * Runs a startup sequence kept as a stack of state codes, with 2 on top and 9 at the bottom after
 * construction. processStack is polled and returns true once 9 is on top. Each poll handles the
 * top state. Apart from 2, which ends the poll after its pop, popping a finished state lets the
 * same poll handle the state beneath, so 5, 7 and 8 complete in one pass.
 */
public final class StateStack {
    public int top;
    public int[] stack = null;
    public boolean locked;

    public final boolean processStack() {
        GameApp app = GameApp.getApp();
        int state = this.peek();
        if (state == 2) {
            BusyIndicator splash = app.getGameLayer();
            // locked makes start run only once for this state; pop clears it for the next state.
            if (!this.locked) {
                splash.start();
                this.locked = true;
            }

            if (splash.isDone()) {
                splash.finish(true);
                this.pop();
            }
        } else if (state == 4) {
            int timerState = app.getTimer().getState();
            // State 4 waits until the timer reports state 2 or 3.
            if (timerState == 3 || timerState == 2) {
                state = this.pop();
            }
        }

        if (state == 5) {
            short choice = app.getOptions().getChosenLanguage();
            // Choices 1 and 2, or the language already stored, leave the settings unchanged.
            if (choice != 2 && choice != 1 && choice != SettingsStore.getLanguage()) {
                SettingsStore.setLanguage(choice);
            }

            state = this.pop();
        }

        if (state == 7) {
            LicenseState.getInstance().activateFromKey();
            state = this.pop();
        }

        if (state == 8) {
            app.getScreenStack().handleCommand(-1);
            state = this.pop();
        }

        return state == 9;
    }

    public StateStack() {
        super();
        this.top = -1;
        this.stack = new int[10];
        this.push(9);
        this.push(8);
        this.push(7);
        this.push(5);
        this.push(4);
        this.push(2);
    }

    private int peek() {
        return this.stack[this.top];
    }

    private void push(int state) {
        this.stack[++this.top] = state;
    }

    private int pop() {
        this.locked = false;
        --this.top;
        return this.peek();
    }
}
