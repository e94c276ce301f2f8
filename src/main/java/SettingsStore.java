// Static access to the music flag, language and language choice, and their
// loading from and saving to a stream.

public final class SettingsStore {

    public final void load(ByteStream stream) {
        // Values are read only when the stream's flag is set; otherwise the current settings stay.
        if (stream.flag) {
            boolean music = stream.readBoolean();
            int language = stream.readInt();
            int choice = stream.readInt();
            GameApp.getApp().getSettings().setMusicOn(music);
            setLanguage((short) language);
            setLanguageChoice((short) choice);
        }
    }

    public final void save(ByteStream stream) {
        boolean music = GameApp.getApp().getSettings().musicOn;
        short language = getLanguage();
        short choice = getLanguageChoice();
        // Written in the order load reads them: music, language, choice. The flag is set last so that
        // a later load accepts the data.
        stream.writeBoolean(music);
        stream.writeInt(language);
        stream.writeInt(choice);
        stream.setFlag(true);
    }

    public static void setMusicOn(boolean music) {
        GameApp.getApp().getSettings().setMusicOn(music);
        flushSettings();
    }

    public static boolean isMusicOn() {
        return GameApp.getApp().getSettings().musicOn;
    }

    public static void setLanguage(short language) {
        GameApp.getApp().getOptions().select(language);
    }

    public static short getLanguage() {
        return GameApp.getApp().getOptions().selected;
    }

    public static void setLanguageChoice(short choice) {
        GameApp.getApp().getOptions().mode = choice;
    }

    private static short getLanguageChoice() {
        return GameApp.getApp().getOptions().mode;
    }

    public static void flushSettings() {
        GameApp.getApp().getSettings().flush();
    }
}
