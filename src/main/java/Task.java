/**
 * A job kept in the session's pool: the main loop runs update once per frame and drops the task
 * once it is no longer active.
 */
public abstract class Task {
    public boolean active = true;

    public abstract void update();

    public boolean isActive() {
        return this.active;
    }

    public void reset() {
        this.active = true;
    }
}
