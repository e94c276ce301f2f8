// Static access to the music flag, score and lives, and their
// loading from and saving to a stream.

public final class SettingsStore {

    public final void load(ByteStream stream) {
        // Values are read only when the stream's flag is set; otherwise the current settings stay.
        if (stream.flag) {
            boolean music = stream.readBoolean();
            int score = stream.readInt();
            int lives = stream.readInt();
            GameApp.getApp().getSettings().setMusicOn(music);
            setScore((short) score);
            setLives((short) lives);
        }
    }

    public final void save(ByteStream stream) {
        boolean music = GameApp.getApp().getSettings().musicOn;
        short score = getScore();
        short lives = getLives();
        // Written in the order load reads them: music, score, lives. The flag is set last so that
        // a later load accepts the data.
        stream.writeBoolean(music);
        stream.writeInt(score);
        stream.writeInt(lives);
        stream.setFlag(true);
    }

    public static void setMusicOn(boolean music) {
        GameApp.getApp().getSettings().setMusicOn(music);
        flushSettings();
    }

    public static boolean isMusicOn() {
        return GameApp.getApp().getSettings().musicOn;
    }

    public static void setScore(short s) {
        GameApp.getApp().getOptions().select(s);
    }

    public static short getScore() {
        return GameApp.getApp().getOptions().selected;
    }

    public static void setLives(short lives) {
        GameApp.getApp().getOptions().mode = lives;
    }

    private static short getLives() {
        return GameApp.getApp().getOptions().mode;
    }

    public static void flushSettings() {
        GameApp.getApp().getSettings().flush();
    }
}
