/**
 * The game's sound: the music setting, the music on the volume controller's channel (music loads
 * and plays the tracks) and that channel itself.
 */
public final class SoundManager {
    public boolean musicOn = true;
    public boolean playing;
    public MusicPlayer music;
    public AudioChannel channel;

    public SoundManager() {
        channel = VolumeController.getInstance().getChannel(0);
        music = channel.getPlayer();
    }

    public static SoundManager getInstance() {
        return GameApp.getApp().getSettings();
    }

    /**
     * Turning the music off stops it at once; turning it on leaves the next screen to start it.
     */
    public final void setMusicOn(boolean on) {
        musicOn = on;
        if (!on) {
            stop();
        }
    }

    /**
     * Plays music track 0 (menu), 1 (end of game) or 2 to 4 (levels).
     */
    public final void play(int track, boolean loop) {
        if (musicOn) {
            music.play(track, loop);
        }
    }

    public final void stop() {
        music.stop();
    }

    public final void stopAll() {
        VolumeController.getInstance().stopAll();
    }

    /**
     * Stops the music and clears playing, so the next screen or level starts its track again.
     */
    public final void reset() {
        stop();
        playing = false;
    }

    /**
     * Keeps the settings: the saved data is written if it changed.
     */
    public final void flush() {
        GameApp.getApp().getSaveData().save();
    }
}
