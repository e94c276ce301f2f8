import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A sound on the phone's media player, or a channel that plays sounds (both hold players, so one
 * class serves). A sound comes from the archive with its data and MIME type; AudioChannelPool
 * keeps a few sounds prefetched. A channel (VolumeController makes them) plays the music through
 * its MusicPlayer and a sound resource once through play(int).
 */
public final class AudioChannel {
    public String mimeType;
    public byte[] data;
    public Player media;
    public MusicPlayer player;
    public ResourceEntry entry;

    public static AudioChannel[] createAll(int count) {
        AudioChannel[] channels = new AudioChannel[count];
        for (int i = 0; i < count; i++) {
            channels[i] = new AudioChannel();
            channels[i].player = new MusicPlayer();
        }
        return channels;
    }

    /**
     * Archive body of a sound: byte format (0 wav, 1 midi, 8 mpeg, 10 amr), int n, n bytes.
     */
    public final void load(Reader reader) {
        switch (reader.readByte()) {
        case 0:
            mimeType = "audio/x-wav";
            break;
        case 1:
            mimeType = "audio/midi";
            break;
        case 8:
            mimeType = "audio/mpeg";
            break;
        case 10:
            mimeType = "audio/amr";
            break;
        default:
            mimeType = "Undefined";
            break;
        }
        data = new byte[reader.readInt()];
        reader.read(data, 0, data.length);
    }

    public final MusicPlayer getPlayer() {
        return player;
    }

    /**
     * Starts the sound: its player is created and prefetched in a pool slot first, and nothing
     * starts while the mixer is muted. A loop count of -1 repeats for ever.
     */
    public final void start(int loopCount) {
        AudioLock.acquire();
        try {
            if (media == null) {
                AudioChannelPool pool = VolumeController.getInstance().mixer;
                int slot = pool.findChannel(true, mimeType);
                if (slot != -1) {
                    media = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
                    media.realize();
                    media.prefetch();
                    pool.assign(this, slot);
                }
            }
            if (media != null && !VolumeController.getInstance().isMuted()) {
                media.setLoopCount(loopCount);
                setLevel();
                media.start();
            }
        } catch (Throwable e) {
            // A sound the phone cannot play stays silent.
        }
        AudioLock.release();
    }

    private void setLevel() {
        VolumeControl control = (VolumeControl)media.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(VolumeController.percentOf((short)255));
        }
    }

    /**
     * Stops the sound and lets the phone free its resources; the pool slot stays.
     */
    public final void stop() {
        AudioLock.acquire();
        if (media != null) {
            try {
                media.stop();
                media.deallocate();
            } catch (Throwable e) {
            }
        }
        AudioLock.release();
    }

    /**
     * A sound leaves the pool and closes its player. A channel also drops the sound resource it
     * played once.
     */
    public final void close() {
        AudioLock.acquire();
        if (media != null) {
            VolumeController.getInstance().mixer.remove(this);
            media.close();
            media = null;
        }
        if (player != null) {
            player.stop();
            releaseSound();
        }
        AudioLock.release();
    }

    /**
     * Plays the first sound of resource resId once on this channel, in place of the music.
     */
    public final void play(int resId) {
        releaseSound();
        entry = ResourceCache.acquire(resId);
        if (entry.isReady()) {
            player.play((AudioChannel)entry.data.getChild(0), false);
        }
    }

    /**
     * True once the resource given to play(int) is loaded.
     */
    public final boolean isSoundLoaded() {
        return ResourceCache.isReady(entry);
    }

    /**
     * Gives back the resource play(int) took.
     */
    public final void releaseSound() {
        if (entry != null) {
            ResourceCache.releaseResourceEntry(entry);
            entry = null;
        }
    }

    public final void pauseMusic() {
        player.pause();
    }

    public final boolean isMusicLooping() {
        return player.looping;
    }

    public final void resumeMusic() {
        player.resume();
    }

    public final void stopMusic() {
        player.stop();
    }

    public final void applyVolume() {
        if (player.channel != null && player.channel.media != null) {
            player.channel.setLevel();
        }
    }
}
