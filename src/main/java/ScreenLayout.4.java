import javax.microedition.midlet.MIDlet;

public final class ScreenLayout {
  private static ResolvedEntry resolveEntry(int key, Resolver resolver) {
    return resolver.table[GameHelper.maskShift(key, 32767, 0)];
  }
  
  public static int setBitField(int value, int bits, int mask, int shift)
  {
    return value & (mask ^ 0xFFFFFFFF) | bits << shift;
  }
  
  private static boolean isActiveState(Layer2 layer)
  {
    boolean bool = true;
    if ((layer.depth == -1) || (layer.depth == 9) || (layer.depth == 11)) {
      bool = false;
    }
    return bool;
  }
  
  private static byte toSlotIndex(byte code)
  {
    int slot = 0;
    switch (code)
    {
    case 16: 
      slot = 2;
      break;
    case 18: 
      slot = 3;
      break;
    }
    return (byte)slot;
  }
  
  public static int roundToPercent(int value, boolean roundHalfUp)
  {
    int offset;
    if (roundHalfUp) {
      offset = 50;
    } else {
      offset = 0;
    }
    return (value + offset) / 100;
  }
  
  public static String readAppProperty(String name)
  {
    String str = "NULL";
    try
    {
      str = ((MIDlet)GameHelper.midletAlias).getAppProperty(name);
    }
    catch (NullPointerException ignored) {}
    if (str == null) {
      str = "NULL";
    }
    return str;
  }
  
  private static void closeStream2(StreamHolder holder)
  {
    try
    {
      holder.stream.close();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    holder.stream = null;
  }
  
  public static int getCellValue(int column, int row, Layer layer)
  {
    return layer.cells[((row * 5 + column) * 2)];
  }
  
  private static byte getNibble(int index, int shift, Layer layer)
  {
    return (byte)(layer.nibbles[index] >> shift & 0xF);
  }
  
  private static void redrawView(StateSprite sprite)
  {
    GameHelper.drawNumber(sprite.activeChild, 0, true, true);
  }
  
  public static int getPlayerState(Player player)
  {
    acquireLock();
    int state = 0;
    if (player.controller != null) {
      state = player.controller.getState();
    }
    releaseLock();
    return state;
  }
  
  public static CharArray copyBuffer(short[] values, CharArray source)
  {
    CharArray copy = new CharArray(source.capacity);
    appendShorts(values, copy);
    return copy;
  }
  
  public static void pushValue(int value, Stack stack)
  {
    int[] values = stack.values;
    int top = stack.top + 1;
    stack.top = top;
    values[top] = value;
  }
  
  public static short getSlotFirstShort(int slot, Entry entry)
  {
    return entry.values[(slot << 3 | 0x3)];
  }
  
  public static short getSlotLastShort(int slot, Entry entry)
  {
    return entry.values[(slot << 3 | 0x7)];
  }
  
  public static int countEntries(Entry2 list)
  {
    return list.entries.size();
  }
  
  public static void releaseHandle(GameContext context)
  {
    if (context.held != null)
    {
      removeChild(context.held, context.heldKey);
      context.held = null;
    }
  }
  
  public static void addToCounter(byte index, int amount, Pool pool)
  {
    int[] counters = pool.counters;
    counters[index] += amount;
  }
  
  public static short getEndIndex(Pane pane)
  {
    return (short)(pane.start + pane.length - 1);
  }
  
  public static LinkTarget getHolder(Link link)
  {
    return link.target;
  }
  
  public static byte readByte(ByteReader reader)
  {
    byte[] data = reader.data;
    int position = reader.pos++;
    return data[position];
  }
  
  public static byte getEntryDepth(Layer2 layer)
  {
    return layer.frame.index;
  }
  
  public static CharArray createBuffer(int value, byte format)
  {
    CharArray buffer = new CharArray();
    GameHelper.writeFormatted(buffer, value, format);
    return buffer;
  }
  
  public static Layer2 getSourceRef(SourceRef ref)
  {
    return ref.source;
  }
  
  public static void updateAchievements(GameContext context)
  {
    updateSpecial(context);
    if (context.flagged) {
      context.bonus = true;
    }
    if (context.bonus) {
      context.pool.flags[0] = true;
    }
    addToCounter((byte)19, context.moves, context.pool);
    RoundCounter counter = context.counter;
    Pool counterPool = counter.pool;
    int score = counter.score;
    int level = counter.level;
    addToCounter((byte)20, score, counterPool);
    addToCounter((byte)21, counterPool.tick, counterPool);
    GameHelper.setFlag(false, counterPool);
    GameHelper.setLevel(level, counterPool);
    Config config = (Config)GameHelper.session.state;
    int defaultMode = config.data.settings.mode == 0 ? 1 : 0;
    if (defaultMode != 0)
    {
      // per-game averages, stored as 16.16 fixed-point values
      Pool sessionStats = config.data.sessionStats;
      Pool roundStats = context.pool;
      sessionStats.tick++;
      boolean saturated = sessionStats.tick > 10;
      int gamesFixed = getValue((byte)28, roundStats) << 16;
      for (int slot = 0; slot < 4; slot++)
      {
        GameHelper.updateSlot((byte)slot, (int)(((long)(getValue((byte)(slot + 22), roundStats) << 16) << 16) / gamesFixed), saturated, sessionStats);
      }
      int total = getValue((byte)0, roundStats);
      int weighted = 0;
      if (total > 0)
      {
        weighted = (int)(((long)(getValue((byte)2, roundStats) * 4 + getValue((byte)15, roundStats) + getValue((byte)9, roundStats) + getValue((byte)10, roundStats) * 2
            + getValue((byte)11, roundStats) * 3 << 16) << 16) / (total << 16));
      }
      GameHelper.updateSlot((byte)4, weighted, saturated, sessionStats);
      int totalAgain = getValue((byte)0, roundStats);
      int ratio = 0;
      if (totalAgain > 0)
      {
        ratio = (int)(((long)(getValue((byte)5, roundStats) << 16) << 16) / (totalAgain << 16));
      }
      GameHelper.updateSlot((byte)5, ratio, saturated, sessionStats);
      int gamesFixedAgain = getValue((byte)28, roundStats) << 16;
      int time = getValue((byte)26, roundStats);
      int timeFixed;
      if (time >= 32768)
      {
        timeFixed = time / 1000 << 16;
      }
      else
      {
        timeFixed = (int)(((long)(time << 16) << 16) / 65536000);
      }
      GameHelper.updateSlot((byte)6, (int)(((long)timeFixed << 16) / gamesFixedAgain), saturated, sessionStats);
      int games = getValue((byte)28, roundStats);
      int distance = getValue((byte)27, roundStats);
      int divisor = 1;
      // scale down so the shifted value does not overflow
      while (distance / divisor >= 32768) {
        divisor *= 2;
      }
      GameHelper.updateSlot((byte)7, (int)(((long)((distance / divisor << 16) / games * divisor + (distance % divisor << 16) / games) << 16) / 13107200), saturated, sessionStats);
    }
    Pool totals = config.data.totals;
    Pool pool = context.pool;
    int kind = pool.kind;
    int points = getValue((byte)20, pool);
    int rate = computeRate(pool.counters[18], pool.counters[19]);
    int duration = getValue((byte)19, pool);
    if (defaultMode != 0)
    {
      if (totals.counters[21] < points) {
        totals.counters[21] = points;
      }
      if ((pool.flags[1]) || (pool.flags[0]))
      {
        int best = pool.tick - 1;
        if (pool.flags[0]) {
          best = 15;
        }
        if (totals.counters[22] < best) {
          totals.counters[22] = best;
        }
      }
      totals.counters[19]++;
      if (pool.flags[0])
      {
        totals.counters[20]++;
        if (totals.counters[18] < rate) {
          totals.counters[18] = rate;
        }
      }
      int fastest = totals.counters[23];
      if ((fastest == 0) || (fastest > duration)) {
        totals.counters[23] = duration;
      }
    }
    else
    {
      if (totals.counters[29 + kind * 3 + 0] < points) {
        totals.flags[0] = true;
      }
      if (pool.flags[0])
      {
        int bestTime = totals.counters[29 + kind * 3 + 1];
        if ((bestTime == 0) || (bestTime > duration)) {
          totals.flags[1] = true;
        }
        if (totals.counters[29 + kind * 3 + 2] < rate) {
          totals.flags[2] = true;
        }
      }
      totals.counters[26]++;
      totals.counters[24] += getValue((byte)15, pool);
      totals.counters[25] = Math.max(totals.counters[25], getValue((byte)16, pool));
      totals.counters[29 + kind * 3 + 0] = Math.max(totals.counters[29 + kind * 3 + 0], points);
      if (pool.flags[0])
      {
        totals.counters[27]++;
        totals.counters[18] = Math.max(totals.counters[18], rate);
        if (totals.counters[29 + kind * 3 + 1] == 0) {
          totals.counters[29 + kind * 3 + 1] = duration;
        } else {
          totals.counters[29 + kind * 3 + 1] = Math.min(totals.counters[29 + kind * 3 + 1], duration);
        }
        totals.counters[29 + kind * 3 + 2] = Math.max(totals.counters[29 + kind * 3 + 2], rate);
      }
      int previousBest = totals.counters[28];
      int finished = pool.counters[0];
      int percent = -1;
      if (finished != 0) {
        percent = 100 * pool.counters[20] / finished;
      }
      totals.counters[28] = Math.max(previousBest, percent);
    }
    totals.counters[0] += getValue((byte)0, pool);
    totals.counters[1] += getValue((byte)2, pool);
    totals.counters[2] += getValue((byte)3, pool);
    totals.counters[3] += getValue((byte)4, pool);
    totals.counters[4] += getValue((byte)5, pool);
    totals.counters[5] += getValue((byte)6, pool);
    totals.counters[6] += getValue((byte)7, pool);
    totals.counters[7] += getValue((byte)8, pool);
    totals.counters[8] += getValue((byte)9, pool);
    totals.counters[9] += getValue((byte)10, pool);
    totals.counters[10] += getValue((byte)11, pool);
    totals.counters[11] += getValue((byte)12, pool);
    totals.counters[12] += getValue((byte)13, pool);
    totals.counters[13] = Math.max(totals.counters[13], getValue((byte)14, pool));
    totals.counters[14] = Math.max(totals.counters[14], getValue((byte)17, pool));
    totals.counters[15] += getValue((byte)18, pool);
    totals.counters[16] += getValue((byte)19, pool);
    totals.counters[17] += getValue((byte)20, pool);
    Flags[] profiles = config.data.profiles;
    Pool lastRound = context.pool;
    Pool allTime = config.data.totals;
    for (int index = 0; index < 2; index++)
    {
      Flags profile = profiles[index];
      if (profile.state != 1)
      {
        clearBoolsC(profile);
        GameHelper.clearE(profile);
        GameHelper.clearK(profile);
        clearBoolsD(profile);
        for (int medal = 0; medal < 6; medal++)
        {
          byte previousTier = profile.levels[medal];
          byte tier = 0;
          switch ((byte)medal)
          {
          case 0: 
            tier = rankTier(getValue((byte)1, allTime), 25, 50, 100);
            break;
          case 1: 
            tier = rankTier(getValue((byte)0, allTime), 100, 500, 1000);
            break;
          case 2: 
            tier = rankTier(getValue((byte)24, allTime), 10, 25, 50);
            break;
          case 3: 
            tier = rankTier(getValue((byte)6, allTime), 5, 10, 25);
            break;
          case 4: 
            tier = rankTier(getValue((byte)16, allTime), 1800000, 3600000, 5400000);
            break;
          case 5: 
            tier = rankTier(getCurrent().score * 100, 2500, 5000, 10000);
            break;
          default: 
            break;
          }
          if (tier > previousTier)
          {
            profile.levels[medal] = tier;
            if (tier == 3) {
              profile.locked[medal] = true;
            } else {
              profile.marked[medal] = true;
            }
          }
        }
        for (int goal = 0; goal < 12; goal++)
        {
          int goalIndex = goal;
          if (((((Config)GameHelper.session.state).data.settings.mode != 0)
              || ((goalIndex != 10) && (goalIndex != 3) && (goalIndex != 8) && (goalIndex != 5) && (goalIndex != 6) && (goalIndex != 11) && (goalIndex != 7)))
              && (!profile.thresholdHit[goal]))
          {
            int reached = 0;
            switch (goal)
            {
            case 1: 
              reached = 1;
              break;
            case 2: 
              reached = 1;
              break;
            case 3: 
              if ((lastRound.flags[0]) && (getValue((byte)19, lastRound) < 240000)) {
                reached = 1;
              }
              break;
            case 4: 
              if (getValue((byte)0, allTime) >= 400) {
                reached = 1;
              }
              break;
            case 5: 
              if ((lastRound.kind == 0) && (lastRound.flags[0])) {
                reached = 1;
              }
              break;
            case 6: 
              if ((lastRound.kind == 2) && (lastRound.flags[0]) && (getValue((byte)1, lastRound) >= 6)) {
                reached = 1;
              }
              break;
            case 7: 
              {
                Flags current = getCurrent();
                int found = 0;
                if (lastRound.flags[0]) {
                  for (int slot = 0; (slot < 12) && (found < 3); slot++) {
                    if (current.counts[slot] > 0) {
                      found++;
                    }
                  }
                }
                if (found == 3) {
                  reached = 1;
                }
                break;
              }
            case 8: 
              if (getValue((byte)2, lastRound) >= 4) {
                reached = 1;
              }
              break;
            case 9: 
              if ((lastRound.flags[0]) && (getValue((byte)1, lastRound) >= 8) && (7 == lastRound.kind)) {
                reached = 1;
              }
              break;
            case 10: 
              if ((lastRound.flags[0]) && (lastRound.tick >= 10)) {
                reached = 1;
              }
              break;
            case 11: 
              {
                Flags current = getCurrent();
                int all = 1;
                for (int slot = 0; slot < 11; slot++) {
                  if (current.counts[slot] <= 0)
                  {
                    all = 0;
                    break;
                  }
                }
                reached = all;
                break;
              }
            default: 
              break;
            }
            if (reached != 0)
            {
              profile.thresholdHit[goal] = true;
              profile.thresholdNotified[goal] = true;
            }
          }
        }
        for (int bonus = 0; bonus < 5; bonus++)
        {
          if (((((Config)GameHelper.session.state).data.settings.mode != 0) || (bonus == 4)) && (!profile.bonusHit[bonus]))
          {
            int reached = 0;
            switch ((byte)bonus)
            {
            case 0: 
              if (getValue((byte)0, lastRound) >= 44) {
                reached = 1;
              }
              break;
            case 1: 
              if ((lastRound.kind == 11) && (lastRound.flags[0])) {
                reached = 1;
              }
              break;
            case 2: 
              if (getValue((byte)1, lastRound) >= 12) {
                reached = 1;
              }
              break;
            case 3: 
              if ((lastRound.flags[0]) && (lastRound.flags[2])) {
                reached = 1;
              }
              break;
            case 4: 
              if ((lastRound.flags[0]) && (getValue((byte)18, allTime) >= 4000)) {
                reached = 1;
              }
              break;
            default: 
              break;
            }
            if ((reached != 0) || (profile.complete))
            {
              profile.bonusHit[bonus] = true;
              profile.bonusNotified[bonus] = true;
            }
          }
        }
      }
      else
      {
        int defaultRules;
        if (((Config)GameHelper.session.state).data.settings.mode == 0) {
          defaultRules = 1;
        } else {
          defaultRules = 0;
        }
        if (defaultRules == 0)
        {
          int slot = lastRound.kind;
          int reachedTick = lastRound.tick;
          if ((lastRound.flags[0]) && (profile.counts[slot] <= reachedTick))
          {
            profile.counts[slot] = reachedTick;
            profile.score = computeWidth(profile);
          }
        }
        else
        {
          profile.score = computeWidth(profile);
        }
      }
    }
  }
}
