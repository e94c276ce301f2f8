import javax.microedition.media.Player;

/**
 * The music: loads the tracks (the sounds of resource 491535) and plays one at a time on the
 * channel it belongs to.
 */
public final class MusicPlayer {
    public ResourceEntry tracks;
    public AudioChannel channel;
    public boolean looping;
    public boolean paused;

    /**
     * Starts loading the tracks unless they are held already.
     */
    public final void start() {
        if (tracks == null) {
            tracks = ResourceCache.acquire(491535);
        }
    }

    public final boolean isLoaded() {
        return ResourceCache.isReady(tracks);
    }

    /**
     * Plays track of the loaded tracks; a loop plays until stop.
     */
    public final void play(int track, boolean loop) {
        if (isLoaded()) {
            play((AudioChannel)tracks.data.getChild(track), loop);
        }
    }

    public final void play(AudioChannel sound, boolean loop) {
        stop();
        channel = sound;
        looping = loop;
        sound.start(loop ? -1 : 1);
    }

    public final void stop() {
        if (channel != null) {
            channel.stop();
        }
        paused = false;
    }

    /**
     * Puts the music back to its beginning.
     */
    public final void rewind() {
        if (channel != null && channel.media != null) {
            try {
                channel.media.setMediaTime(0L);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Holds a playing track so resume can go on with it.
     */
    public final void pause() {
        if (channel != null && channel.media != null && channel.media.getState() == Player.STARTED) {
            try {
                channel.media.stop();
                paused = true;
            } catch (Throwable e) {
            }
        }
    }

    public final void resume() {
        if (paused) {
            paused = false;
            channel.start(-1);
        }
    }
}
