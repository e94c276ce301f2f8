import java.util.Vector;

/**
 * The running program's globals: the root view, the pool of per-frame tasks, the volume
 * controller and the browser preferences.
 */
public final class GameSession {
    public GameCore view;
    public Vector pool = ObjectPool.createPool();
    public VolumeController volumeController;
    public Prefs prefs;

    public static GameSession current() {
        return tetrisrevolution.session;
    }
}
