/**
 * Static accessors that pull one child object out of a resource Reader by index and convert it to
 * the expected type. Each read* method calls reader.getChild(index) and passes the result to that
 * type's cast or factory method. Each lookup* method first gets the Reader for a resource id
 * through ResourceCache.getData and then delegates to its read* counterpart.
 */
public final class EntityLookup {
  public static Bitmap readSprite(Reader reader, int index) {
    return Bitmap.load(reader.getChild(index));
  }
  
  public static Bitmap lookupSprite(int resId, int index) {
    // ResourceCache.getData acquires the entry and releases it again before returning its Reader,
    // so the child is read after that release.
    return readSprite(ResourceCache.getData(resId), index);
  }
  
  public static FrameTable readRect(Reader reader, int index) {
    return FrameTable.cast(reader.getChild(index));
  }
  
  public static FrameTable lookupRect(int resId, int index) {
    return readRect(ResourceCache.getData(resId), index);
  }
  
  public static Sprite readSpriteItem(Reader reader, int index) {
    // This method has no lookup counterpart, so it works only on a Reader the caller already
    // holds.
    return Sprite.asSprite(reader.getChild(index));
  }
  
  public static GlyphMetrics readTimer(Reader reader, int index) {
    return GlyphMetrics.cast(reader.getChild(index));
  }
  
  public static GlyphMetrics lookupTimer(int resId, int index) {
    return readTimer(ResourceCache.getData(resId), index);
  }
  
  public static Dial readSlot(Reader reader, int index) {
    return Dial.cast(reader.getChild(index));
  }
  
  public static ShortString lookupLabel(int resId, int index) {
    return readLabel(ResourceCache.getData(resId), index);
  }
  
  public static BlockGrid readWidget(Reader reader, int index) {
    return BlockGrid.fromObject(reader.getChild(index));
  }
  
  public static BlockGrid lookupWidget(int resId, int index) {
    return readWidget(ResourceCache.getData(resId), index);
  }
  
  public static Label lookupText(int resId, int index) {
    return readText(ResourceCache.getData(resId), index);
  }
  
  public static ListView readTable(Reader reader, int index) {
    return ListView.cast(reader.getChild(index));
  }
  
  public static Widget lookupChild(int resId, int index) {
    // Follows the same path as lookupWidget but goes through readChild, so the child comes back as
    // a Widget via Widget.asWidget.
    return readChild(ResourceCache.getData(resId), index);
  }
  
  public static ToggleNode readBlock(Reader reader, int index) {
    return ToggleNode.cast(reader.getChild(index));
  }
  
  public static short[] lookupShorts(int resId, int index) {
    return readShorts(ResourceCache.getData(resId), index);
  }
  
  public static MenuList readInput(Reader reader, int index) {
    return MenuList.asMenuList(reader.getChild(index));
  }
  
  public static short[] lookupCoords(int resId, int index) {
    return readCoords(ResourceCache.getData(resId), index);
  }
  
  public static Widget readMap(Reader reader, int index) {
    // Same body as readChild; both convert with Widget.asWidget.
    return Widget.asWidget(reader.getChild(index));
  }
  
  public static ShortString readLabel(Reader reader, int index) {
    return ShortString.cast(reader.getChild(index));
  }
  
  public static Label readText(Reader reader, int index) {
    return Label.cast(reader.getChild(index));
  }
  
  public static RangeTable readDisplay(Reader reader, int index) {
    return RangeTable.cast(reader.getChild(index));
  }
  
  public static Button readBank(Reader reader, int index) {
    return Button.cast(reader.getChild(index));
  }
  
  public static Widget readChild(Reader reader, int index) {
    return Widget.asWidget(reader.getChild(index));
  }
  
  private static short[] readShorts(Reader reader, int index) {
    // ShortTriple.cast is a plain cast, so a child that is not a short[] throws
    // ClassCastException. The array length is not checked against three.
    return ShortTriple.cast(reader.getChild(index));
  }
  
  private static short[] readCoords(Reader reader, int index) {
    // Identical to readShorts; lookupCoords uses it.
    return ShortTriple.cast(reader.getChild(index));
  }
}
