/**
 * Keeps the session-wide volume state: a volume from 0 to 255, its scaled form from computeScaled,
 * and one audio channel. Music control runs under AudioLock. setVolume clamps the volume, rescales
 * it and has each channel reapply it. volumeUp and volumeDown read the session's controller, so
 * getInstance or the constructor must have created it first.
 */
public final class VolumeController
{

public AudioChannelPool mixer;
public AudioChannel channels[];
public short volume;
public short scaledVolume;
public boolean mixerMuted;
public boolean muted;


public VolumeController()
{
    volume = 255;
    mixer = new AudioChannelPool();
    channels = null;
    scaledVolume = computeScaled();
    GameSession.current().volumeController = this;
    // Only one channel is made, and pauseAll, resumeAll, stopAll and setVolume each loop over
    // exactly one.
    channels = AudioChannel.createAll(1);
}

public static VolumeController getInstance()
{
    if(GameSession.current().volumeController == null)
        GameSession.current().volumeController = new VolumeController();
    return GameSession.current().volumeController;
}

public final AudioChannel getChannel(int channelIdx)
{
    return channels[channelIdx];
}

public final void setMixerMuted(boolean muted)
{
    AudioChannelPool.setMuted(muted);
}

public final boolean isMuted()
{
    return AudioChannelPool.isMuted();
}

public final void pauseAll()
{
    AudioLock.acquire();
    for(int i = 0; i < 1; i++)
        channels[i].pauseMusic();

    AudioLock.release();
}

public final void resumeAll()
{
    AudioLock.acquire();
    for(int i = 0; i < 1; i++)
        if(channels[i].isMusicLooping())
            channels[i].resumeMusic();

    AudioLock.release();
}

public final void stopAll()
{
    AudioLock.acquire();
    for(int i = 0; i < 1; i++)
        channels[i].stopMusic();

    AudioLock.release();
}

private void setVolume(short volume_)
{
    if(volume_ > 255)
        volume_ = 255;
    if(volume_ < 0)
        volume_ = 0;
    volume = volume_;
    scaledVolume = computeScaled();
    for(int i = 0; i < 1; i++)
        channels[i].applyVolume();

}

public static void volumeUp()
{
    VolumeController volumeController = GameSession.current().volumeController;
    // 51 is a fifth of 255, so five presses take the volume from 0 to 255, and clamping keeps 255
    // + 51 at 255.
    volumeController.setVolume((short)(volumeController.volume + 51));
}

public static void volumeDown()
{
    VolumeController volumeController = GameSession.current().volumeController;
    volumeController.setVolume((short)(volumeController.volume - 51));
}

private static int scale(short v, int value)
{
    // Multiplies value by v and the scaled volume, then shifts right by 16. For example, with
    // shift 0, volume 255 and v 256, percentOf gives 100*256*255 >> 16 = 99.
    return value * v * GameSession.current().volumeController.scaledVolume >> 16;
}

public static int percentOf(short value)
{
    return scale(value, 100);
}

private short computeScaled()
{
    // A positive shift scales the volume up and a negative one scales it down. Either way the
    // result is narrowed to a short.
    if(GameConstants.getVolumeShift() > 0)
        return (short)(volume << (short)GameConstants.getVolumeShift());
    if(GameConstants.getVolumeShift() < 0)
        return (short)(volume >> (short)-GameConstants.getVolumeShift());
    else
        return volume;
}
}
