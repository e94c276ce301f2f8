/**
 * Holds a fixed table of audio channels, each stamped with a rising order number when assigned,
 * and picks the slot a new sound should use. assign, remove and findChannel each hold AudioLock
 * while they touch the table, and findChannel either returns a free slot or evicts the oldest
 * occupant. The mute flag lives on the VolumeController singleton.
 */
public final class AudioChannelPool {
  public static void setMuted(boolean muted) {
    // Muting also calls stopAll; unmuting only clears the flag.
    VolumeController.getInstance().mixerMuted = muted;
    if (muted)
      VolumeController.getInstance().stopAll(); 
  }
  
  public static boolean isMuted() {
    return VolumeController.getInstance().mixerMuted;
  }
  
  public AudioChannel[] channels = new AudioChannel[maxChannels];
  
  /**
   * This field is static, so it is set before any instance sizes its arrays from it.
   */
  public static short maxChannels = computeMaxChannels();
  
  public int[] channelOrder = new int[maxChannels];
  
  public int nextOrder;
  
  public final void assign(AudioChannel channel, int index) {
    AudioLock.acquire();
    this.channels[index] = channel;
    // Stamps only grow, so a smaller stamp means an older channel; remove leaves stale stamps in
    // place.
    this.channelOrder[index] = this.nextOrder++;
    AudioLock.release();
  }
  
  public final void remove(AudioChannel channel) {
    AudioLock.acquire();
    for (int slot = 0; slot < maxChannels; slot++) {
      if (this.channels[slot] == channel) {
        this.channels[slot] = null;
        break;
      } 
    } 
    AudioLock.release();
  }
  
  // Picks a slot for a new sound: a free one, else the oldest channel (of the same type once that type's limit is reached).
  public final int findChannel(boolean preferFree, String mimeType) {
    int oldestOrder = Integer.MAX_VALUE;
    int victim = -1;
    boolean limitReached = false;
    AudioChannel[] list = this.channels;
    int oldestSameOrder = Integer.MAX_VALUE;
    int oldestSame = -1;
    short sameCount = 0;
    AudioLock.acquire();
    int slot;
    for (slot = 0; slot < maxChannels; slot++) {
      if (list[slot] == null) {
        // A free slot is skipped once the same-type limit has been reached among the slots already
        // scanned.
        if (preferFree && !limitReached) {
          AudioLock.release();
          return slot;
        } 
      } else if ((list[slot]).mimeType == mimeType) {
        sameCount++;
      } 
      if (mimeType.equals("audio/midi")) {
        if (sameCount == GameConstants.getMaxMidiSounds())
          limitReached = true; 
      } else if (mimeType.equals("audio/x-wav")) {
        if (sameCount == GameConstants.getMaxWavSounds())
          limitReached = true; 
      } else if (mimeType.equals("audio/amr") && 
        sameCount == GameConstants.getMaxAmrSounds()) {
        limitReached = true;
      } 
      if (list[slot] != null && 
        (list[slot]).mimeType == mimeType && this.channelOrder[slot] < oldestSameOrder) {
        oldestSameOrder = this.channelOrder[slot];
        oldestSame = slot;
      } 
      if (this.channelOrder[slot] < oldestOrder && !limitReached && list[slot] != null) {
        oldestOrder = this.channelOrder[slot];
        victim = slot;
      } 
    } 
    // With a WAV limit of 2 and slots [wav order 5, midi order 3, wav order 1, empty], slot 2 hits
    // the limit, the empty slot 3 is skipped and slot 2 is evicted.
    if (limitReached)
      victim = oldestSame; 
    if (victim != -1) {
      AudioChannel channel = list[victim];
      for (slot = 0; slot < 1; slot++) {
        // A channel held by the player on controller slot 0 is stopped, not closed.
        if (VolumeController.getInstance().channels[slot].getPlayer().channel == channel) {
          channel.stop();
          AudioLock.release();
          return victim;
        } 
      } 
      channel.close();
    } 
    AudioLock.release();
    return victim;
  }
  
  private static short computeMaxChannels() {
    return (short)MathHelper.maxInt(MathHelper.maxInt(MathHelper.maxInt(GameConstants.getMaxMidiSounds(), GameConstants.getMaxWavSounds()), GameConstants.getMaxAmrSounds()), 1);
  }
}
