/**
 * Resource cache with 68 entry slots and 68 count keys, both indexed by the low 15 bits of a
 * resource id. Bits 15-29 of the id give the base load size and bit 31 marks ids whose size also
 * depends on the language.
 */
public final class ResourceCache {
  public ResourceEntry[] slots;
  public int[] keys;
  public ResourceLoader loader;
  public boolean flag;
  
  {
    slots = null;
    keys = null;
    // An instance initializer runs before the constructor body, so the nulls here are replaced by
    // the 68-element arrays. Each instance opens its own loader.
    loader = new ResourceLoader(new ResourceReader(ShortStrings.toShortString("gamelib")));
  }
  
  /**
   * Loads under the language currently in SettingsStore. Each call must be matched by
   * releaseResourceEntry.
   */
  public static ResourceEntry acquire(int resId) {
    short language = SettingsStore.getLanguage();
    return GameApp.getApp().getScreenManager().loadEntry(resId, language, 0);
  }
  
  public ResourceCache() {
    slots = new ResourceEntry[68];
    keys = new int[68];
  }
  
  public static void releaseResourceEntry(ResourceEntry entry) {
    GameApp.getApp().getScreenManager().releaseEntry(entry);
  }
  
  // A key holds the use count in its low 16 bits and the language it was taken with in bits 16-23.
  public final void refresh(int resId) {
    int i = keyIndex(resId);
    int occupantKey = keys[i];
    short language = SettingsStore.getLanguage();
    boolean languageChange = false;
    if (hasCount(resId)) {
      // Builds the upper 16 bits the key would have under the current language, with bits 24-31
      // cleared, so they can be compared with the stored ones.
      int occupantLanguage = BitField.set(BitField.set(0, language, 16711680, 16), 0, -16777216, 24);
      int occupantLanguagePart = occupantKey & 0xFFFF0000;
      if (occupantLanguage != occupantLanguagePart)
        languageChange = true; 
    } 
    // 21 covers the longest dependency list, which has 19 entries.
    int[] children = new int[21];
    // New dependents are counted up before the old ones are unloaded. A dependent in both lists
    // therefore never drops to zero in between.
    int childCount = collectDependents(resId, children, language);
    for (int j = 0; j < childCount; j++)
      refresh(children[j]); 
    if (languageChange) {
      int oldLanguagePart = BitField.get(occupantKey, 16711680, 16);
      // Uses the language stored in the key, because that language chose the dependents counted last
      // time.
      childCount = collectDependents(resId, children, (short)oldLanguagePart);
      for (int j = 0; j < childCount; j++)
        unload(children[j]); 
    } 
    // Adds one to the count, stamps the current language into bits 16-23 and clears bits 24-31. This
    // is written after the recursion, so any key change made there for this index is overwritten.
    keys[i] = BitField.set(BitField.set(BitField.add(occupantKey, 1, 65535, 0), language, 16711680, 16), 0, -16777216, 24);
  }
  
  public final void unload(int resId) {
    int i = keyIndex(resId);
    int occupantKey = keys[i];
    // Dependents are found with the language the key was taken with, mirroring what refresh counted.
    int occupantLanguage = BitField.get(occupantKey, 16711680, 16);
    short language = (short)occupantLanguage;
    occupantKey = BitField.add(occupantKey, -1, 65535, 0);
    int usageCount = BitField.get(occupantKey, 65535, 0);
    if (usageCount == 0) {
      int j = slotIndex(resId);
      ResourceEntry entry = this.slots[j];
      // The entry is only freed once no key count and no entry reference remain. The slot is
      // cleared so the next load creates it again.
      if (entry != null && entry.isLoaded() && entry.refCount() == 0) {
        entry.free();
        this.slots[j] = null;
      } 
    } 
    int[] children = new int[21];
    int childCount = collectDependents(resId, children, language);
    for (int n = 0; n < childCount; n++)
      unload(children[n]); 
    // The decremented key is written after the dependents are processed.
    this.keys[i] = occupantKey;
  }
  
  public static boolean isReady(ResourceEntry entry) {
    return (entry != null && entry.isReady());
  }
  
  /**
   * Returns the previous value so a caller can restore it. The flag decides whether new readers
   * are deferred in loadEntry.
   */
  public final boolean swapFlag(boolean newFlag) {
    boolean oldFlag = this.flag;
    this.flag = newFlag;
    return oldFlag;
  }
  
  public static boolean isFlagged(int resId) {
    // Tests bit 31, which is set only for negative ids.
    return BitField.test(resId, Integer.MIN_VALUE);
  }
  
  /**
   * Frees scoped entries whose language differs from the current one. The slot keeps the object, and
   * createEntry reinitializes it on the next load.
   */
  public final void updateAll() {
    for (int i = 0; i < 68; i++) {
      ResourceEntry entry = this.slots[i];
      if (entry != null && entry.isLoaded() && entry.isReady()) {
        boolean formatChange = false;
        if (entry.isScoped()) {
          int entryLanguage = entry.getLanguage();
          if (entryLanguage != SettingsStore.getLanguage())
            formatChange = true; 
        } 
        if (formatChange)
          entry.free(); 
      } 
    } 
  }
  
  /**
   * Fixed dependency table. Returns how many ids were written to dest, from 0 for an unknown id up
   * to 19. The language argument does not change the result.
   */
  private int collectDependents(int resId, int[] dest, short language) {
    int totalCount = 0;
    switch (resId) {
      case -2145091519:
      case -2144960446:
      case -2144829373:
        totalCount = 1;
        dest[0] = -2145222592;
        break;
      case 32769:
      case 65538:
      case 98307:
      case 131076:
      case 163845:
      case 196614:
      case 229383:
      case 294921:
      case 393228:
      case 425997:
      case 1507374:
        totalCount = 2;
        dest[0] = 1212453;
        dest[1] = -2144960446;
        break;
      case 262152:
        totalCount = 3;
        dest[0] = 1212453;
        dest[1] = 1146915;
        dest[2] = 1179684;
        break;
      case 327690:
      case 360459:
        totalCount = 2;
        dest[0] = 1212453;
        dest[1] = 1179684;
        break;
      case 688149:
        totalCount = 1;
        dest[0] = 983070;
        break;
      case 753687:
        totalCount = 1;
        dest[0] = 1015839;
        break;
      case 819225:
        totalCount = 1;
        dest[0] = 983070;
        break;
      case 851994:
        totalCount = 1;
        dest[0] = 1212453;
        break;
      case 884763:
        totalCount = 1;
        dest[0] = 983070;
        break;
      case 1114146:
        totalCount = 1;
        dest[0] = -2145091519;
        break;
      case 1212453:
        totalCount = 2;
        dest[0] = 2064447;
        dest[1] = -2145222592;
        break;
      case 1245222:
      case 1277991:
      case 1310760:
      case 1343529:
      case 1540143:
      case 1572912:
      case 1769526:
      case 2031678:
        totalCount = 2;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        break;
      case 1376298:
        totalCount = 7;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        dest[2] = 1114146;
        dest[3] = 1474605;
        dest[4] = 1441836;
        dest[5] = 32769;
        dest[6] = 1835064;
        break;
      case 1409067:
        totalCount = 8;
        dest[0] = -2144960446;
        dest[1] = 1114146;
        dest[2] = 1212453;
        dest[3] = -2145091519;
        dest[4] = 1638450;
        dest[5] = 1802295;
        dest[6] = 1835064;
        dest[7] = 1867833;
        break;
      case 1441836:
      case 1474605:
      case 1736757:
      case 1835064:
      case 1867833:
        totalCount = 2;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        break;
      case 1605681:
        totalCount = 19;
        dest[0] = 1212453;
        dest[1] = -2144960446;
        dest[2] = 1081377;
        dest[3] = 32769;
        dest[4] = 65538;
        dest[5] = 98307;
        dest[6] = 131076;
        dest[7] = 163845;
        dest[8] = 196614;
        dest[9] = 229383;
        dest[10] = 262152;
        dest[11] = 294921;
        dest[12] = 327690;
        dest[13] = 360459;
        dest[14] = 393228;
        dest[15] = 425997;
        dest[16] = 1507374;
        dest[17] = 1474605;
        dest[18] = 1441836;
        break;
      case 1671219:
        totalCount = 10;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        dest[2] = 1114146;
        dest[3] = 1900602;
        dest[4] = 327690;
        dest[5] = 360459;
        dest[6] = 262152;
        dest[7] = 1998909;
        dest[8] = 1933371;
        dest[9] = 1966140;
        break;
      case 1703988:
        totalCount = 3;
        dest[0] = 1212453;
        dest[1] = -2144829373;
        dest[2] = 1146915;
        break;
      case 1802295:
        totalCount = 3;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        dest[2] = 1146915;
        break;
      case 1900602:
      case 1933371:
      case 1998909:
        totalCount = 3;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        dest[2] = 458766;
        break;
      case 1966140:
        totalCount = 2;
        dest[0] = 1212453;
        dest[1] = -2145091519;
        break;
      case 2064447:
        totalCount = 1;
        dest[0] = defaultKey();
        break;
      default:
        break;
    } 
    return totalCount;
  }
  
  private void releaseEntry(ResourceEntry entry) {
    short entryLanguage = entry.getLanguage();
    entry.release();
    int usageCount = entry.refCount();
    int resId = entry.resId;
    // Only one of these two conditions can be true for an entry, so entry is never null in the
    // second block.
    if (usageCount == 0 && !hasCount(resId)) {
      entry.free();
      int slot = slotIndex(resId);
      this.slots[slot] = null;
      entry = null;
    } 
    if (usageCount == 0 && hasCount(resId)) {
      boolean languageChange = false;
      if (entry.isScoped() && entryLanguage != SettingsStore.getLanguage())
        languageChange = true; 
      if (languageChange)
        entry.free(); 
    } 
    int[] children = new int[21];
    // Uses the language read before release so the dependents match the ones loaded with this entry.
    int childCount = collectDependents(resId, children, entryLanguage);
    for (int i = 0; i < childCount; i++)
      releaseResourceEntry(entryAt(children[i])); 
  }
  
  private static int defaultKey() {
    return 557073;
  }
  
  private ResourceEntry loadEntry(int resId, short language, int flags) {
    int[] children = new int[21];
    // Dependents are loaded before this entry, so their readers exist before they are linked as
    // children.
    int childCount = collectDependents(resId, children, language);
    ResourceEntry entry = entryAt(resId);
    boolean isLoaded = (entry != null && entry.isLoaded());
    Reader reader = null;
    if (!isLoaded) {
      int size = computeSize(resId, language);
      // Size comes from the id and the language. A fresh reader learns its child count before the
      // children are set.
      reader = this.loader.load(size);
      reader.setChildCount(childCount);
    } else {
      reader = entry.data;
    } 
    int loadedSubCount = 0;
    for (int i = 0; i < childCount; i++) {
      ResourceEntry child = loadEntry(children[i], language, flags);
      // Child readers are linked only into a freshly loaded reader. A reused reader keeps the
      // links it already has.
      if (!isLoaded)
        reader.setChild(i, child.data); 
      if (child.isScoped())
        loadedSubCount++; 
    } 
    // The deferred state is set only while the reader has neither started nor finished.
    if (!reader.isStarted() && !reader.isFinished())
      reader.setDeferred(!this.flag); 
    if (!isLoaded)
      entry = createEntry(reader, resId, language, flags); 
    entry.retain();
    // An entry becomes scoped if any dependent is scoped, so language sensitivity carries up the
    // dependency chain.
    if (loadedSubCount > 0)
      entry.markScoped(); 
    return entry;
  }
  
  private int computeSize(int resId, short language) {
    // Bits 15-29 give the base size, for example 65538 (0x10002) has a base size of 2.
    int baseSize = BitField.get(resId, 1073709056, 15);
    int extra = 0;
    if (isFlagged(resId)) {
      int flagResult = GameApp.getApp().getOptions().indexOf(language);
      extra = flagResult;
    } 
    return baseSize + extra;
  }
  
  private ResourceEntry createEntry(Reader reader, int resId, short language, int flags) {
    int i = slotIndex(resId);
    ResourceEntry entry = this.slots[i];
    if (entry == null) {
      entry = new ResourceEntry();
      slots[i] = entry;
    } 
    entry.init(reader, resId, language);
    return entry;
  }
  
  private ResourceEntry entryAt(int resId) {
    return this.slots[slotIndex(resId)];
  }
  
  private boolean hasCount(int resId) {
    return (countOf(resId) > 0);
  }
  
  private int countOf(int resId) {
    return BitField.get(this.keys[keyIndex(resId)], 65535, 0);
  }
  
  private static int slotIndex(int resId) {
    // Low 15 bits, for example 65538 gives slot 2. The result must be below 68 to fit the arrays.
    return BitField.get(resId, 32767, 0);
  }
  
  private static int keyIndex(int resId) {
    return BitField.get(resId, 32767, 0);
  }
  
  /**
   * The entry is released before returning, so the caller holds no reference on it.
   */
  public static Reader getData(int resId) {
    ResourceEntry entry = acquire(resId);
    Reader reader = entry.data;
    releaseResourceEntry(entry);
    return reader;
  }
}
