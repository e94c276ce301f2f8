/**
 * The shared random seed MathHelper advances; GameApp seeds it with the clock at start.
 */
public final class Rng {
    private static Rng instance;
    public int seed;

    public static Rng getInstance() {
        if (instance == null) {
            instance = new Rng();
        }
        return instance;
    }
}
