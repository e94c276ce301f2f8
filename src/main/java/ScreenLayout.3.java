import java.io.IOException;
import java.io.InputStream;

// Static helper routines shared by the game's screens, widgets and game state.
public final class ScreenLayout {
  public static void setParent(Link link, Pane pane) {
    Link oldLink = pane.parent;
    if (oldLink != null)
    {
      if (Core.isRootNode(pane)) {
        invalidate(pane);
        pane.setShowing(false);
      }
      Core.removeNode(pane, oldLink);
    }
    pane.parent = link;
    if (link != null)
    {
      Core.appendNode(pane, link);
      if (Core.isRootNode(pane)) {
        invalidate(pane);
        pane.setShowing(true);
      }
    }
  }
  
  public static void resetWidget(Widget widget) {
    Core.clearList(widget.items);
    Core.clearBoolsC(widget.marks);
    Core.clearBoolsC(widget.highlights);
    if ((widget.dirty) && (widget.game.queued == 0))
    {
      widget.dirty = false;
      widget.rebuild();
    }
  }
  
  public static void clearLines(LineSet lineSet) {
    if (lineSet.glyphs != null)
    {
      for (int i = 0; i < lineSet.count; i++)
      {
        Link link = null;
        setParent(link, (Pane)lineSet.glyphs[i]);
        lineSet.glyphs[i] = null;
      }
      lineSet.glyphs = null;
      lineSet.glyphs = null;
      lineSet.count = Core.textLength(lineSet.text.chars);
    }
  }
  
  private static void pushFront(Layer2 layer2, Holder holder)
  {
    layer2.prev = null;
    Layer2 first = holder.first;
    if (first != null)
    {
      layer2.next = first;
      first.prev = layer2;
    }
    else
    {
      layer2.next = null;
    }
    holder.first = layer2;
  }
  
  public static boolean hasLowEntry(GameContext ctx) {
    Layer2 layer2 = firstLayer(ctx.state.layers);
    while (layer2 != null)
    {
      if (layer2.row < 40) {
        return true;
      }
      layer2 = layer2.next;
    }
    return false;
  }
  
  public static void initNode(Node node, Animation animation, short[] frames, int i, boolean b) {
    Core.bindAnimation(animation, i, node);

    node.frames = frames;
    setNodeVisible(b, node);
  }
  
  public static void releasePlayer(Player player) {
    Core.release(player.handle.resource);
    setFont(null, player.handle.resource);
  }
  
  public static short matchCode(short code) {
	    short s = 1;
	    for (int k = 0; k < 4; k++)
	    {
	      if (code == Core.knownCodes[k]) {
	        return Core.knownCodes[k];
	      }
	      if ((code & 0xFFF) == (Core.knownCodes[k] & 0xFFF)) {
	        s = Core.knownCodes[k];
	      }
	    }
	    return s;
	  }
  
  // Brings an index into [0, values[0]); values[5] != 0 wraps around instead of clamping.
  public static int wrapIndex(int index, short[] values)
  {
    short s = values[0];
    if (index < 0) {
      index = values[5] != 0 ? s - 1 : 0;
    }
    else if (index >= s) {
      index = values[5] != 0 ? 0 : s - 1;
    }
    return index;
  }
  
  public static Layer createLayer(byte type, GameContext ctx)
  {
    Board board = ctx.board;
    Layer layer = (Layer)Core.obtain((byte)-2, board, board.pool);
    initLayer(type, layer);
    if (Core.isActive(layer)) {
      ctx.activeLayers += 1;
    }
    return layer;
  }
  
  public static void setPlayerActive(boolean flag, Player player)
  {
    if (player.type != 2)
    {
      setActive(flag, player.partner);
    }
    else
    {
      Core.activeScreen().active = flag;
      if (flag) {
        show(Core.activeScreen());
      }
    }
  }
  
  public static ByteReader[] createReaders(Options options)
  {
    ByteReader[] dataStreams = new ByteReader[6];
    dataStreams[1] = new ByteReader(8);
    dataStreams[0] = new ByteReader(18);
    dataStreams[2] = new ByteReader(40);

    dataStreams[3] = new ByteReader(260);
    dataStreams[4] = new ByteReader(38);
    dataStreams[5] = new ByteReader(13);
    return dataStreams;
  }
  
  public static void queueSlot(Slot slot, Frame frame)
  {
    if (!frame.closed)
    {
      if (!Core.isBusy(frame)) {
        Core.post(slot, frame.target, frame);
      } else if (frame.pending != null) {
        frame.pending = slot;
      } else {
        frame.pending = slot;
      }
    }
  }
  
  public static void closeWidget(Widget widget) {
    if (widget.popup == null)
    {
      dispose(widget.items);
      widget.items = null;
      widget.itemCount = 0;
    }
    else
    {
      widget.popup.open = false;
      dispose(widget.popup);
      widget.popup = null;
      widget.popupIndex = 0;
    }
  }
  
  public static void attachLines(Link link, LineSet lineSet) {
    lineSet.attached = true;
    clearLines(lineSet);
    if (lineSet.text != null) {
      lineSet.count = Core.textLength(lineSet.text.chars);
    }
    lineSet.glyphs = new Glyph[lineSet.count];
    if (lineSet.text != null) {
      fillLines(lineSet);
    }
    setParent(link, lineSet);
  }
  
  public static void updateGameState(GameContext ctx) {
    if (ctx.mode != 7)
    {
      Core.updateState(ctx);
    }
    else
    {
      Core.updateState(ctx);
      boolean flag = (!Core.isFinished(ctx)) && (ctx.pending);
      ctx.pending = flag;
    }
  }
  
  // Writes the decimal digits right-aligned before index 15 (which holds a 0 terminator)
  // and returns the index of the first character.
  public static int formatInt(short[] buffer, int i) {
    boolean flag = i < 0;
    if (flag) {
      i = -i;
    }
    int j = 15;
    buffer[j] = 0;
    do
    {
      j--;
      buffer[j] = ((short)(48 + i % 10));
      i /= 10;
    } while (i != 0);
    if (flag)
    {
      j--;
      buffer[j] = ((short)45);
    }
    return j;
  }
  
  public static void moveFirstSprite(short x, short y, Holder2 holder2) {
    Sprite sprite = (Sprite)itemAt(0, holder2.content.block);

    setPosition(x,y, sprite);
  }
  
  public static boolean hasOverlay(Slot slot) {
    Config config = (Config)Core.appState.root;
    return config.focused != config;
  }
  
  private static void setEntry(IntArray array, int index, int value) {
    array.values[(index * 3 + 0)] = value;
  }
  
  public static void refreshScroller(TrackScroller trackScroller) {
    Core.resetScroller(trackScroller);
    Core.setVisible(true, trackScroller.track.pane.parent);
    if (trackScroller.showBar) {
      Core.setVisible(true, trackScroller.bar);
    }
  }
  
  public static void moveLayer(int i, int j, boolean b, Layer layer) {
    layer.offsetX += i;
    layer.offsetY += j;
    Layer2 layer2 = firstLayer(layer.layers);
    while (layer2 != null)
    {
      Core.moveBy(i, j, b, layer2);
      layer2 = layer2.next;
    }
  }
  
  public static void applyRecordMode(Record record) {
    if (record.game.quick)
    {
      Core.setMode((byte)6, record);
    }
    else
    {
      Core.setMode((byte)9, record);
    }
  }
  
  public static byte firstPressed(Flags flags) {
    byte i;
    for (i = 0; (i < 6) && (!flags.pressed[i]); i = (byte)(i + 1)) {}
    return i;
  }
  
  public static void initShownNode(Node node, Animation animation, short[] frames, int i) {
    initNode(node, animation, frames, i, true);
  }
  
  public static CharArray substring(int i, int j, CharArray charArray) {
    int k = Core.textLength(charArray.chars);
    return i >= k ? new CharArray() : new CharArray(charArray, i, j < 0 ? k - i : j > k - i ? k - i: j);
  }
  
  public static int encodedSize(ChunkList chunkList)
  {
    int i = 8;
    for (int j = 0; j < chunkList.count; j++) {
      i += 4 + chunkList.chunks[j].length;
    }
    return i;
  }
  
  private static int getEntry(IntArray array, int index)
  {
    return array.values[(index * 3 + 0)];
  }
  
  public static int firstFilledRow(Board board) {
    for (int i = 20; i < 40; i++) {
      Bits bits = board.rows[i];
      if ((bits.fixedMask != 0) || (bits.movingMask != 0)) {
        return i;
      }
    }
    return 40;
  }
  
  public static short bottomGap(Component component) {
    Pane pane = paneOf(component);
    short s = Core.screenY(pane);
    return (short) (pane.height + s - Core.screenY(anchorOf(component)));
  }
  
  public static boolean hasItems(Block block) {
    return countOf(block.data) != 0;
  }
  
  public static boolean canContinue(GameContext ctx) {
    return (ctx.mode != 10) || (!reachedTarget(ctx));
  }
  
  public static void syncLabel(StateSprite sprite) {
    int i = sprite.selector.index;

    if (i != sprite.shownIndex) {
      sprite.shownIndex = i;

      Core.setText(sprite.label, new CharArray(sprite.texts[i]));
    }
  }
  
  public static void startChannel(byte b, Channel ch, short[] ringBuffers, int j, int k, Session session) {
    Node node = ch.node;
    initShownNode(node, ch, ringBuffers, 102);
    placeNode(node, b, j, k, session);
  }
  
  public static GameContext currentGame() {
    return ((Config)Core.appState.root).screen.controller.game;
  }
  
  public static void copyText(short[] dst, short[] src, int dstPos, int srcPos, int count)
  {
    for (int i = 0; i < count; i++)
    {
      dst[(dstPos + i)] = src[(srcPos + i)];
      if (src[(srcPos + i)] == 0) {
        return;
      }
    }
  }
  
  public static boolean isInactive(GameContext ctx) {
    boolean flag = !ctx.state.active;
    return flag;
  }
  
  public static void clearPool(Pool pool) {
    for (int i = 0; i < pool.values.length; i++) {
      pool.values[i] = 0;
    }
    for (int i = 0; i < pool.flags.length; i++) {
      pool.flags[i] = false;
    }
  }
  
  public static void bind(byte channel, Entry2 data, int value, Session session) {
    Binding binding = new Binding();
    binding.entry = data;
    binding.value = value;
    session.bindings[channel] = binding;
  }
  
  public static void releaseHandles(Player player) {
    lock();
    for (int i = 0; i < 1; i++) {
      Core.release(player.handles[i].resource);
    }
    unlock();
  }
  
  public static void centerAt(short x, short y, Pane pane) {
    invalidate(pane);
    pane.x = ((short)(x - pane.width / 2));
    pane.y = ((short)(y - pane.height / 2));
    pane.onMove();
    invalidate(pane);
  }
  
  public static int indexOf(short c, int start, CharArray charArray) {
    int length = Core.textLength(charArray.chars);
    for (int i = start; i < length; i++) {
      if (charArray.chars[i] == c) {
        return i;
      }
    }
    return -1;
  }
  
  public static short glyphCode(Glyph glyph) {
    Table table = (Table)glyph.owner.data;
    return (short) table.values[1];
  }
  
  public static int write(byte[] bytes, int count, OutputBuffer out)
  {
    System.arraycopy(bytes, 0, out.buffer, out.pos, count);
    out.pos += count;
    if (out.pos > out.size)
    {
      out.size = out.pos;
      out.mark = out.pos;
    }
    return count;
  }
  
  public static Layer ringAt(int index, Ring ring)
  {
    return ring.layers[('\000' + (ring.start + index) % ring.capacity)];
  }
  
  public static void accumulate(GameContext ctx) {
    if (!ctx.timer.stopped) {
      ctx.total += ctx.increment;
    }
  }
  
  public static void applyBonus(int bonus, GameContext ctx) {
    Core.prepareRound(ctx);
    if (bonus > 0)
    {
      ctx.bonus = bonus;
      for (int i = 0; i < 10; i++) {
        fillColumn(i, 20, ctx);
      }
    }
  }
  
  public static void resetPool(Pool pool) {
    for (int i = 0; i < 8; i++) {
      pool.values[i] = 0;
    }
    pool.count = 0;
  }
  
  public static void assignChannel(byte first, byte second, int value, Session session) {
    Core.assign(first, second, true,  value, session);
  }
  
  public static void readFlags(boolean[] flags, int size, ByteReader reader) {
    for (int i = 0; i < size; i++) {
      flags[i] = (readByte(reader) == 1);
    }
  }
  
  private static Layer2 findById(int id, Holder holder)
  {
    Layer2 layer2 = firstLayer(holder);
    while ((layer2 != null) && (layer2.id != id))
    {
      layer2 = layer2.next;
    }
    return layer2;
  }
  
  public static int entryValue(Entry2 entry) {
    return entry.value << 0;
  }
  
  public static void setLayerVisible(boolean flag, Layer layer) {
    Layer2 layer2 = firstLayer(layer.layers);
    while (layer2 != null)
    {
      Core.setVisible(flag, layer2.view);
      layer2 = layer2.next;
    }
  }
  
  public static void changeLevel(int level, GameContext ctx) {
    if (ctx.mode != 8)
    {
      Core.setLevel(level,ctx);
    }
    else
    {
      Core.setLevel(level, ctx);
      applyLevel(30, ctx);
    }
  }
  
  public static void placeNode(Node node, byte index, int len, int b, Session session) {
    placeNodeAt(node, len, b, session.targets[session.targetIndex[index]]);
  }
  
  public static void removeOpponent(Player player, Player min) {
    lock();
    for (int i = 0; i < Core.slotCount; i++) {
      if (min.opponents[i] == player)
      {
        min.opponents[i] = null;
        break;
      }
    }
    unlock();
  }
  
  public static short absoluteX(Pane pane)
  {
    Link link = pane.parent;
    return link == null ? pane.x : (short) (pane.x + absoluteX((Pane)link) - link.scrollX);
  }
  
  public static void resetList(ListView listView) {
    listView.selected = 0;
    if (listView.items != null) {
      Core.clearList(listView.items);
    }
    listView.scroll = 0;
    listView.offset = 0;
    Core.setOffset(0, -10, listView.upArrow);
    Core.setOffset(1, -12, listView.downArrow);
  }
  
  public static int readyCount(Menu menu) {
    int i;
    for (i = 0; (i < 5) && (menu.entries[i] != null) && (Core.isReady(menu.entries[i])); i++) {}
    return i;
  }
  
  public static int fullRowMask(Board board) {
    int i = 0;
    for (int j = board.topRow; j < 40; j++) {
      if (isFull(board.rows[j]))
      {
        int k = j - 16;
        if (k >= 0) {
          i |= 1 << k;
        }
      }
    }
    return i;
  }
  
  public static void copyBits(Bits from, Bits to) {
    to.fixedMask = from.fixedMask;
    to.movingMask = from.movingMask;
    for (int i = 0; i < 10; i++) {
      to.colors[i] = from.colors[i];
    }
  }
  
  public static void setNodeVisible(boolean flag, Node node) {
    boolean bool = node.state == 0;
    if (flag != bool)
    {
      node.state = ((byte)(flag ? 0 : 1));
      node.frame = 0;
    }
  }
  
  public static boolean isPlayableMode(GameContext ctx) {
    int m = ctx.mode;
    return (m != 9) && (m != 8) && (m != 5) && (m != 3);
  }
  
  public static void scrollLabel(int position, StateSprite sprite) {
    Core.scrollTo(position, true, (Component) sprite.label);

    if (sprite.listener != null) {
      sprite.listener.onChange(sprite.label, -111, 0);
    }
  }
  
  public static Store getStore() {
    AppState appState = Core.appState;
    if (appState.store == null) {
      appState.store = new Store();
    }
    return appState.store;
  }
  
  // Decrements the lock depth of the calling thread (index 1 for the main loop thread).
  public static void unlock()
  {
    int[] counts = Core.lockCounts;
    int slot = Thread.currentThread() == Core.loop.thread ? (byte)1 : 0;
    counts[slot] -= 1;
  }
  
  public static void performAction(Action action) {
    Context ctx = action.context;
    Core.process(ctx);
    Slot slot = slotFor(ctx);
    if (slot != null) {
      queueSlot(slot, action.frame);
    }
  }
  
  public static void attachToRow(int row, int index,  Layer2 layer, Board board) {
    Core.attach(index, layer, board.rows[row]);
    if (row < board.topRow) {
      board.topRow = row;
    }
  }
  
  public static void applyLevel(int level, GameContext ctx) {
    ctx.level = level;
    ctx.speed = Core.speedFor(level);
    ctx.stepDelay = 55;
    ctx.stepSize = (ctx.speed / 18);
  }
  
  public static void setPlayerEnabled(boolean flag, Player player) {
    player.enabled = flag;
    if (!flag) {
      Core.release(player.handle.resource);
    }
  }
  
  public static void scrollBy(short x, short y, Link link) {
    link.scrollX += x;
    link.scrollY += y;
    invalidate(link);
  }
  
  public static void selectItem(int index, Widget widget) {
    Core.select(index, widget.game.selection, widget.cursor);
  }
  
  public static Entry2 entry2At(Block block, int i) {
    return (Entry2)itemAt(i, block);
  }
  
  public static Entry entryAt(Block block, int i) {
    return (Entry)itemAt(i, block);
  }
  
  public static Component componentAt(Block block, int i) {
    return (Component)itemAt(i, block);
  }
  
  public static short[] textAt(Block block, int i) {
    return (short[])itemAt(i, block);
  }
  
  public static Glyph glyphAt(Block block, int i) {
    return (Glyph)itemAt(i, block);
  }
  
  public static Entry2 entry2AtAlt(Block block, int i) {
    return (Entry2)itemAt(i, block);
  }
  
  public static Sprite spriteAt(Block block, int i) {
    return (Sprite)itemAt(i, block);
  }
  
  public static Sprite spriteAtAlt(Block block, int i) {
    return (Sprite)itemAt(i, block);
  }
  
  public static void setTextShown(boolean flag, Text text) {
    if ((text.view != null) && (text.view.enabled)) {
      Core.setShown(flag, text.view);
    }
  }
  
  public static int itemCount(Block block) {
    return Core.textLength(block.data);
  }
  
  public static boolean reachedTarget(GameContext ctx) {
    return ctx.state.lines >= ctx.target;
  }
  
  public static boolean reachedThreshold(GameContext ctx) {
    return !ctx.done && ctx.score >= ctx.thresholds[0];
  }
  
  public static int poolValue(int index, byte channel, Pool pool) {
    return pool.values[(29 + index * 3 + channel)];
  }
  
  public static int randomBetween(int min, int max) {
    return max == min ? min : min + nextRandom(false) % (max - min + 1);
  }
  
  public static int pop(Stack stack) {
    stack.dirty = false;
    stack.size -= 1;
    return stack.items[stack.size];
  }
  
  public static void refreshWidget(Widget widget) {
    Core.refresh(widget.view);
  }
  
  public static void writeByte(byte value, ByteReader reader) {
    int pos = reader.pos;
    if (reader.data[pos] != value) {
      reader.data[pos] = value;
      reader.changed = true;
    }
    reader.pos = (pos + 1);
  }
  
  public static boolean isFull(Bits bits) {
    return ((bits.fixedMask | bits.movingMask) == 1023) && (bits.settled);
  }
  
  public static int measureText(CharArray charArray, int i, int j, Font font) {
    return Core.measure(charArray, i, j, true, font);
  }
  
  public static short graphicId(Graphic graphic) {
    return graphic.id;
  }
  
  public static void freeLayer(Layer layer) {
    Core.freeAll(layer.layers);
    layer.layers = null;
  }
  
  public static void setDelay(GameContext ctx) {
    if (ctx.mode != 8) {
      ctx.delay = 500;
    } else {
      ctx.delay = 400;
    }
  }
  
  public static void resetFlags(Flags flags) {
    for (int i = 0; i < flags.codes.length; i++) {
      flags.codes[i] = -1;
    }
    flags.count = 0;
    flags.index = 0;
  }
  
  public static boolean anyPoolFlag(Pool pool) {
    boolean flag = false;
    for (int i = 0; i < 3; i++) {
      if (pool.flags[i] != false)
      {
        flag = true;
        break;
      }
    }
    return flag;
  }
  
  private static boolean overflows(StateSprite sprite) {
    return lineCount(sprite.lines) + 1 > sprite.label.height;
  }
  
  public static boolean isDescendant(Pane pane, Pane ancestor)
  {
    while (pane != null)
    {
      if (pane == ancestor) {
        return true;
      }
      pane = pane.parent;
    }
    return false;
  }
  
  public static CharArray charText(short c) {
    short[] chars = new short[2];
    chars[0] = c;
    chars[1] = 0;
    CharArray charArray = new CharArray(chars);
    return charArray;
  }
  
  public static int[] newIntArray(int size) {
    int[] values = new int[size];
    for (int i = 0; i < size; i++) {
      values[i] = 0;
    }
    return values;
  }
  
  public static boolean isTypeTwoOrThree(Event event) {
    if ((event.type == 2) || (event.type == 3)) {
      return true;
    }
    return false;
  }
  
  public static void setOwnerLock(boolean flag, Owner owner) {
    if (owner.target != null) {
      ((Widget)owner.target).locked = flag;
    }
  }
  
  public static boolean isSpecialCell(Cell cell) {
    int m = cell.kind;
    return (m == 19) || (m == 6) || (m == 7) || (m == 8);
  }
  
  public static boolean isSlotLoaded(int id) {
    byte channel = Core.slotOf[id];
    return (Core.slotObjects[channel] != null) && (Core.slotIds[channel] == id);
  }
  
  public static boolean hasKindSix(Block block) {
    return block.kind == 6;
  }
  
  // Returns 0..3 depending on which of the ascending thresholds value lies below.
  private static byte rank(int value, int low, int mid, int high) {
    return (byte)(value < high ? value < mid ? value < low ? 0 : 1 : 2 : 3);
  }
  
  public static byte firstHeld(Flags flags) {
    int i;
    for (i = 0; (i < 6) && (!flags.held[i]); i++) {}
    return (byte)i;
  }
  
  // Rate per minute scaled by 100, capped at 9900; -1 when less than a second has passed.
  public static int perMinute(int count, int millis) {
    int i = -1;
    int j = millis / 1000;
    if (j != 0) {
      i = count * 100 * 60 / j;
    }
    if (i > 9900) {
      i = 9900;
    }
    return i;
  }
  
  public static Pane previousSibling(Pane pane, Link link) {
    Pane previous = null;
    Pane current = link.firstChild;
    while ((current != null) && (pane != current))
    {
      previous = current;
      current = current.next;
    }
    return previous;
  }
  
  public static void moveToFront(Pane pane, Link link) {
    if (link.lastChild != link.firstChild)
    {
      Core.removeNode(pane, link);
      pane.next = link.firstChild;
      link.firstChild = pane;
    }
  }
  
  public static CharArray copyTextInto(CharArray src, CharArray dst) {
  	Core.copyInto(src.chars, 0, Core.textLength(src.chars), dst);
    return dst;
  }
  
  public static void updateNameLength(Widget widget) {
    GameContext ctx = widget.game;
    ctx.nameLength = Core.textLength(ctx.name);
  }
  
  public static void hideAll(ChunkList chunkList) {
    for (int i = 0; i < chunkList.count; i++) {
      Core.setVisible(false, chunkList.chunks[i]);
    }
  }
  
  public static int skip(InputStream stream, int count)
    throws IOException
  {
    for (int i = 0; i < count; i++) {
      if (stream.read() == -1) {
        return i;
      }
    }
    return count;
  }
  
  public static boolean hasBit(int bit, Bits bits) {
      if (((bits.fixedMask | bits.movingMask) & 1 << bit) != 0)
          {
        return true;
        }
      return false;
  }
  
  public static boolean inPrimaryChain(byte from, byte to) {
    for (byte b = from; b != to; b = Core.primaryParents[b]) {
      if (b == -1) {
        return false;
      }
    }
    return true;
  }
  
  public static Object itemAt(int index, Block block) {
    if (index == -1) {
      index = block.cursor++;
    }
    return block.items[index];
  }
  
  public static boolean inSecondaryChain(byte from, byte to) {
    for (byte b = from; b != to; b = Core.secondaryParents[b]) {
      if (b == -1) {
        return false;
      }
    }
    return true;
  }
  
  public static int cellValue(int x, int y, Layer layer) {
    return layer.cells[((y * 5 + x) * 2 + 1)];
  }
  
  public static void setQuick(boolean flag, GameContext ctx) {
    boolean flag2 = (flag) && (isPlayableMode(ctx));
    ctx.quick = flag2;
  }
  
  private static void clearPressed(Flags flags) {
    for (int i = 0; i < flags.pressed.length; i++) {
      flags.pressed[i] = false;
    }
  }
  
  public static boolean anyHeld(Flags flags) {
    boolean flag = false;
    for (int i = 0; (i < 6) && (!flag); i++) {
      flag = flags.held[i];
    }
    return flag;
  }
  
  private static void clearReleased(Flags flags) {
    for (int i = 0; i < flags.released.length; i++) {
      flags.released[i] = false;
    }
  }
  
  public static void resetTimer(Timer timer) {
    timer.target = -1;
    timer.current = -1;
    timer.last = -1;

    timer.running = false;
    timer.finished = false;
    timer.paused = false;
    timer.ready = true;
    timer.elapsed = 0;
  }
  
  private static void notifyPane(boolean flag, Pane pane)
  {
    Core.notifyEvent(pane, -128, flag ? 1 : 0, pane);
  }
  
  public static void setPosition(short x, short y, Pane pane) {
    invalidate(pane);
    pane.x = x;
    pane.y = y;
    pane.onMove();
    invalidate(pane);
  }
}
