/**
 * The lock between the game loop thread and the other threads (the phone's event and media
 * threads) around the audio players. Each side counts its own nested entries; two-party turn
 * taking decides who waits.
 */
public final class AudioLock {
    // Entries held by the other threads (0) and by the loop thread (1).
    public static int[] lockCounts = new int[2];
    public static int lockTurn;

    private static int side() {
        tetrisrevolution midlet = tetrisrevolution.instance;
        return midlet != null && Thread.currentThread() == midlet.gameThread ? 1 : 0;
    }

    public static void acquire() {
        int self = side();
        int other = 1 - self;
        if (lockCounts[self] <= 0) {
            lockCounts[self] = 1;
            // Gives the turn away and waits while the other side holds the lock and keeps it.
            lockTurn = other;
            while (lockCounts[other] > 0 && lockTurn != self) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
            return;
        }
        lockCounts[self]++;
    }

    public static void release() {
        lockCounts[side()]--;
    }
}
