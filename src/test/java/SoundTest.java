/*
 * Tests the volume steps, music on and off, muting, pause and resume through the MIDlet, and the
 * channel pool. Each channel plays a one-track MIDI from memory. setUp installs a new session and
 * sound manager and takes the volume controller's instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class SoundTest {
    // A MIDI file of one empty track.
    private static final byte[] MIDI = { 77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            77, 84, 114, 107, 0, 0, 0, 4, 0, -1, 47, 0 };

    private VolumeController volume;
    private SoundManager sound;

    private static AudioChannel midi() {
        AudioChannel s = new AudioChannel();
        s.mimeType = "audio/midi";
        s.data = MIDI;
        return s;
    }

    @Before
    public void setUp() {
        tetrisrevolution.session = new GameSession();
        sound = new SoundManager();
        volume = VolumeController.getInstance();
    }

    @Test
    public void volumeKeysStepWithinBounds() {
        VolumeController.volumeUp();
        // Volume up stops at 255.
        assertEquals(255, volume.volume);
        for (int i = 0; i < 6; i++) {
            // In steps of 51, five presses go from 255 to 0, and the sixth stays at 0.
            VolumeController.volumeDown();
        }
        assertEquals(0, volume.volume);
        assertEquals(0, VolumeController.percentOf((short) 255));
        VolumeController.volumeUp();
        assertEquals(51, volume.volume);
    }

    @Test
    public void musicOffStopsTheTrackAndMutingKeepsItFromStarting() {
        AudioChannel track = midi();
        sound.music.play(track, true);
        assertEquals(Player.STARTED, track.media.getState());
        sound.setMusicOn(false);
        assertTrue(track.media.getState() != Player.STARTED);

        // A muted mixer keeps a new play from starting.
        volume.setMixerMuted(true);
        sound.music.play(track, true);
        assertTrue(volume.isMuted());
        assertTrue(track.media.getState() != Player.STARTED);
    }

    @Test
    public void pauseMutesAndResumeUnmutes() {
        // A screen spec and a core are set up before the MIDlet takes commands 5 and 6.
        Config.apply(ScreenSpec.create(240, 320, 24));
        new GameCore();
        tetrisrevolution midlet = new tetrisrevolution();
        AudioChannel track = midi();
        sound.music.play(track, true);
        midlet.postCommand((short) 5);
        assertTrue(volume.isMuted());
        assertTrue(track.media.getState() != Player.STARTED);
        midlet.postCommand((short) 6);
        assertFalse(volume.isMuted());
    }

    @Test
    public void poolTakesTheOldestSoundAndOnlyStopsTheMusic() {
        AudioChannel first = midi();
        first.start(1);
        AudioChannel second = midi();
        second.start(1);
        // Starting the second sound took the first one's channel, dropping its player.
        assertNull(first.media);
        assertSame(second, volume.mixer.channels[0]);

        sound.music.play(second, true);
        // A new sound stops the music, but its player stays realized and is not dropped.
        midi().start(1);
        assertNotNull(second.media);
        assertEquals(Player.REALIZED, second.media.getState());
    }
}
