/**
 * Widget that follows a 12-position selection on a MenuList and eases a RangeTable value toward a
 * target taken from an IntList. It drives an AnimationController as the value moves between note
 * indices. bindData must run before attach, which reads its children from the acquired resource;
 * dispose releases that resource again.
 */
public final class TempoController extends Widget {
  public RangeTable target;
  
  public int position;
  
  public IntList input;
  
  public int lastPos;
  
  public Reader entry;
  
  public int baseKey;
  
  public byte mode;
  
  public MenuList motor;
  
  public Widget value;
  
  public AnimationController indicator;
  
  public ResourceEntry data;
  
  public boolean child;
  
  public final void bindData() {
    this.data = ResourceCache.acquire(1638450);
    this.entry = this.data.data;
  }
  
  public final void onChanged(int tick, int step) {
    int i = this.motor.selectedIndex;
    // stepSize(11, 1) gives +2 and stepSize(1, 11) gives -2; a 6-step tie is negative when from <=
    // to.
    int j = stepSize(this.lastPos, i);
    this.lastPos = i;
    if (j != 0) {
      if (this.child) {
        this.indicator.reset();
        this.child = false;
      } 
      this.position += j;
      // Keeps position in [-12, 24), so position + 12 indexes input in the range 0 to 35.
      this.position = wrap(this.position, -12, 24, 12);
    } 
    int k = this.input.get(this.position + 12);
    int m = this.target.value;
    if (m != k) {
      int next = 0;
      if (m < k) {
        int n = m + step;
        if (n > k)
          n = k; 
        next = n;
      } else {
        int n = m - step;
        if (n < k)
          n = k; 
        next = n;
      } 
      // Wraps into [0, 4000), so a next of -5 becomes 3995, and position then shifts by 12 in the
      // direction of the wrap.
      int n = wrap(next, 0, 4000, 4000);
      if (next != n) {
        this.position += (n > next) ? 12 : -12;
      } else if (MathHelper.absInt(n - k) > 4333) {
        this.position += (n > k) ? 12 : -12;
      } 
      this.target.value = n;
      this.target.update(0, 0);
      // Reaching k plays the group for position and sets child, so the next selection move resets
      // the indicator first.
      if (next == k) {
        this.indicator.playGroup(this.position);
        this.child = true;
        return;
      } 
      int fixed = IntMath.identity(IntMath.shiftLeftWrapped(m, 16));
      int fromNote = IntMath.shiftRight(16, IntMath.scaleDivide(this.baseKey, 16, fixed));
      fixed = IntMath.identity(IntMath.shiftLeftWrapped(n, 16));
      int toNote = IntMath.shiftRight(16, IntMath.scaleDivide(this.baseKey, 16, fixed));
      if (fromNote != toNote) {
        // Crossing between indices 11 and 0 reports index 0; otherwise the higher of the two
        // indices is used.
        int note = ((fromNote == 0 && toNote == 11) || (fromNote == 11 && toNote == 0)) ? 0 : ((fromNote < toNote) ? toNote : fromNote);
        int noteValue = this.input.get(note + 12);
        // Byte 0 marks a rise and byte 1 a fall. The last argument is the distance between n and
        // the input entry at that index, taken upward for index 0.
        if (m < k) {
          this.indicator.playSlot(note, (byte)0, n - noteValue);
        } else {
          this.indicator.playSlot(note, (byte)1, (note != 0) ? (noteValue - n) : (n - noteValue));
        } 
      } 
    } 
  }
  
  public TempoController(byte mode) {
    this.mode = mode;
    this.baseKey = IntMath.identity(IntMath.one());
  }
  
  public final void dispose() {
    LayoutRegistry.unregister(this);
    if (this.mode == 1)
      unregister(); 
    if (this.value != null) {
      this.value.setParent((Widget)null);
      this.value = null;
    } 
    if (this.target != null)
      this.target = null; 
    this.indicator = null;
    this.input = null;
    // The entry is released only when bindData has run, which matches its acquire; isLoaded is
    // false once data is null.
    if (this.entry != null) {
      ResourceCache.releaseResourceEntry(this.data);
      this.data = null;
      this.entry = null;
    } 
  }
  
  public final boolean isLoaded() {
    return ResourceCache.isReady(this.data);
  }
  
  // Shortest signed distance between two of 12 positions on a circle.
  private static int stepSize(int from, int to) {
    int i = 0;
    int j = to - from;
    if (j != 0) {
      int k = MathHelper.absInt(j);
      int m = 12 - k;
      if (k < m) {
        m = j;
      } else if (from <= to) {
        m = -m;
      } 
      i = m;
    } 
    return i;
  }
  
  private static int wrap(int value, int min, int max, int period) {
    while (value < min)
      value += period; 
    while (value >= max)
      value -= period; 
    return value;
  }
  
  public final void attach(Widget owner, MenuList menu) {
    this.motor = menu;
    Reader reader = this.entry;
    this.value = EntityLookup.readChild(reader, 0);
    this.value.setParent(owner);
    LayoutRegistry.register(this, this.value);
    this.target = EntityLookup.readDisplay(reader, 1);
    FrameTable frameTable1 = EntityLookup.readRect(reader, 2);
    FrameTable frameTable2 = EntityLookup.readRect(reader, 3);
    int slot = 4;
    TaskProgress gameProgress = TaskProgress.getInstance();
    // Children 4 to 15 are the twelve slots. Each gets the second frame table when TaskProgress
    // reports index n unlocked, and the first one otherwise.
    for (int n = 0; n < 12; n++) {
      EntityLookup.readSlot(reader, slot++).setTable(gameProgress.isUnlocked(n) ? frameTable2 : frameTable1);
    } 
    this.baseKey = IntMath.wrap(21845334);
    this.input = IntList.cast(reader.getChild(16));
    if (this.mode == 1) {
      this.lastPos = this.motor.selectedIndex;
      int i = wrap(this.lastPos - 3, 0, 12, 12);
      // For selectedIndex 1, i = 10 and position is 13, and the target is updated from input[22].
      this.position = i - -3;
      this.target.update(0, this.input.get(i + 12));
      register();
    } 
  }
}
