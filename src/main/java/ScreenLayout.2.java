import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ScreenLayout {

    public static void resetSlot(Selector selector) {
        Entry2 slots = null;
        switch (selector.active) {
            case 5:
                slots = selector.slot5;
                break;
            case 0:
                slots = selector.slot0;
                break;
            case 1:
                slots = selector.slot1;
                break;
            case 2:
                slots = selector.slot2;
                break;
            case 3:
                slots = selector.slot3;
                break;
            case 4:
                slots = selector.slot4;
                break;
        }
        Engine.setFrameVisible(false, selector.frame);
        slots.cursor = 0;
        slots.dirty = true;
        flushItems(slots, Engine.state.screen.slots);
        selector.active = -1;
    }

    public static void setSlot(byte slotId, byte bankId, Slots slots) {
        Engine.setSlot(slotId, bankId, false, 0x64, slots);
    }

    private static void syncSize(Layer2 layer2) {
        if (layer2.view.width != layer2.target.width) {
            layer2.view.resize(layer2.target.width, layer2.target.height);
        }
    }

    public static void moveNode(Decoder destination, Decoder source) {
        if (source == null) {
            return;
        }
        Engine.setBounds(source.x, source.y, source.width, source.height, destination);
        clipBounds((short) 0, (short) 0, source);
        Decoder residual = source.parent;
        if (residual != null) {
            detach(residual, (Pane) destination);
            Engine.insertAfter(destination, source, residual);
        }
        detach(destination, (Pane) source);
    }

    public static void assignHandle(Sequence script, Sprite target) {
        target.sequence = script;
        if (target.sequence != null && !target.fixedSize && !target.scaled) {
            target.setSize(target.sequence.width, target.sequence.height);
        }
    }

    public static void processSlot(byte id, Slots slots) {
        if (id == 6) {
            Engine.prepareSlot(id, slots);
        }
        flushItems(slots.stacks[slots.stackIndex[id]], slots);
    }

    public static void resetViewport(boolean force, GameContext view) {
        if (view.mode != 0x04) {
            updateHolder(force, view.binding);
            return;
        }
        updateHolder(force, view.binding);
        boolean match = view.remaining <= 0;
        if (force) {
            if (view.current != null && match) {
                Engine.activate(view);
            }
            return;
        }
        if (match) {
            Engine.deactivate(view);
        }
    }

    public static void resetSlotState(byte id, Slots slots) {
        Entry2 slot = slots.entries[id].list;
        slot.cursor = 0;
        slot.dirty = true;
        flushItems(slot, Engine.state.screen.slots);
        resetSlotFlag(id, slots);
    }

    public static void clearList(Layer layer, Decoder[] pools) {
        layer.selected = -1;
        for (Layer2 entry = readNodeList(layer.nodes); entry != null; entry = entry.next) {
            detach((Decoder) null, (Pane) entry.view);
        }
    }

    public static void updateStatus(int mask, byte role, int activeEffect, Selector selector) {
        if (selector.active != -1) {
            resetSlot(selector);
        }
        int variant;
        if (!Engine.currentProfile().unlocked[mask]) {
            variant = role == 0 ? 1 : 0;
        } else {
            variant = role == 0 ? 4 : 3;
        }
        Engine.showSlot((byte) variant, activeEffect, selector);
    }

    public static short[] computeCoords(Node node) {
        int[] tokens = node.values;
        if (node.mode != 0) {
            return Engine.makeQuad((short) (tokens[0] + tokens[4]),
                    (short) (tokens[1] + tokens[5]),
                    (short) (tokens[2] + tokens[6]),
                    (short) (tokens[3] + tokens[7]));
        }
        return Engine.makeQuad((short) tokens[0], (short) tokens[1],
                (short) tokens[2], (short) tokens[3]);
    }

    public static void flushItems(Entry2 entries, Slots state) {
        int activeCount = countEntries(entries);
        for (int i = 0; i < activeCount; i++) {
            addSpriteRef((Item) entries.items.elementAt(i), entries);
        }
    }

    public static int checkPending(Check guard) {
        int result = 0;
        if (guard.status != 0) {
            if (isBlockedSlot(guard)) {
                boolean blocked = guard.blocking;
                if (guard.kind == 2) {
                    blocked = false;
                }
                if (blocked) {
                    obtainScreen();
                    return -51;
                }
            }
            if (guard.status == 2) {
                result = 0;
            } else {
                result = -46;
            }
        }
        return result;
    }

    public static void applyToItems(int srcZ, int delta, Entry2 entries) {
        int available = entries.items.size();
        for (int i = 0; i < entries.items.size(); i++) {
            Item item = (Item) entries.items.elementAt(i);
            if (item != null) {
                if (i >= available) {
                    delta = 0;
                }
                item.apply(srcZ, delta);
            }
        }
    }

    public static void updateHolder(boolean active, Binding binding) {
        Sprite target = (Sprite) lookupEntry(0, binding.source.id);
        if (active) {
            attachSprite((Config) Engine.state.screen, target);
        } else {
            detach((Decoder) null, (Pane) target);
        }
    }

    public static void clearStack(Sequencer context) {
        flushItems(context.items, Engine.state.screen.slots);
        while (context.top >= 0) {
            if (context.stack[context.top] != null) {
                detach((Decoder) null, (Pane) context.stack[context.top]);
            }
            context.top--;
        }
        context.count = 0;
        Engine.setSequencerActive(false, context);
    }

    public static int findLanguage(short lang) {
        CharArray key;
        switch (lang & 0xfff) {
            case 7:
                key = Engine.toChars("cs");
                break;
            case 28:
                key = Engine.toChars("pl");
                break;
            case 31:
                key = Engine.toChars("ru");
                break;
            case 38:
                key = Engine.toChars("tr");
                break;
            default:
                key = Engine.toChars("en");
                break;
        }
        CharArray target = new CharArray(key);
        for (int i = 0; i < Engine.languageNames.length; i++) {
            CharArray candidate = subChars(0, 0x02, Engine.toChars(Engine.languageNames[i]));
            if (equalsString(candidate, target)) {
                return i;
            }
        }
        return -1;
    }

    public static void unlinkNode(Layer node, ListHead owner) {
        if (node == null) {
            return;
        }
        Layer prev = node.prev;
        Layer next = node.next;
        if (next != null) {
            next.prev = prev;
        }
        if (prev != null) {
            prev.next = next;
        } else {
            owner.first = next;
        }
    }

    public static byte[] accessRecordStore(CharArray name, byte[] data, int length, boolean write) {
        String storeName = Engine.toText(name, 0, Engine.length(name.chars));
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ex) {
            }
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception ex) {
            if (write) {
                data = null;
            }
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    public static void closeStream(Stream context) {
        if (context.mode != 0) {
            int n = (int) Engine.checksum(context.buffer, Engine.headerSize(), context.position - Engine.headerSize());
            context.checksum = 0;
            Engine.writeChecksum(n, context);
            accessRecordStore(context.name, context.buffer, context.position, true);
        }
        context.buffer = null;
        context.name = null;
    }

    private static void initEntry(Block v, Sprite target) {
        switch (target.kind) {
            case 0:
                target.loadBasic(v);
                return;
            case 1:
                target.loadFull(v);
                return;
            default:
                target.sequence = null;
                target.loadBasic(v);
                Entry shared = (Entry) loadResource((byte) 0x25, true, false, v);
                target.palette = shared;
                target.tile = readTile(v);
                Engine.attachTile(target.tile, target);
                return;
        }
    }

    private static void loadTile(Block v, Node target) {
        target.item = (Item) loadResource((byte) 0x00, true, false, v);
        target.tile = readTile(v);
        bindTile(getEntryTile(v), target);
    }

    public static void releaseGroup(PaneGroup group) {
        if (group.first != null) {
            detach(group.parent, (Pane) group.first);
            Engine.unregister(group.first);
            dispose(group.first);
            group.first = null;
        }
        if (group.second != null) {
            detach(group.parent, (Pane) group.second);
            Engine.unregister(group.second);
            dispose(group.second);
            group.second = null;
        }
        detach((Decoder) null, (Pane) group);
        if (group.parent != null) {
            group.owner = null;
            detach((Decoder) null, (Pane) group.parent);
            group.parent = null;
        }
        if (group.extra != null) {
            dispose(group.extra);
            group.extra = null;
        }
    }

    public static short[] readShorts(int total, Block block) {
        short[] result = new short[total];
        for (int i = 0; i < total; i++) {
            result[i] = Engine.readShort(block);
        }
        return result;
    }

    public static Pane findTop(Component snapshot) {
        Pane[] slots = snapshot.panes;
        for (int i = snapshot.count - 1; i >= 0; i--) {
            if (slots[i].visible && moveNodeCheck((Pane) slots[i].parent, (Pane) snapshot.root)) {
                return slots[i];
            }
        }
        return snapshot.panes[snapshot.count - 1];
    }

    public static boolean updateLines(Layer ly) {
        boolean allClear = true;
        ly.drawn = true;
        for (Layer2 entry = readNodeList(ly.nodes); entry != null; entry = entry.next) {
            int row = entry.row;
            if (row < 40) {
                drawCell(row, entry.column, entry, ly.palette);
                if (row >= 20) {
                    allClear = false;
                }
            }
        }
        return allClear;
    }

    public static Node[] buildTiles(TrackScroller state) {
        resetScroller(state);
        state.tiles = new Node[(state.count * 3)];
        for (int i = 0; i < state.frontCount; i++) {
            Position entry = state.frontPos;
            placeTile(Engine.tileAt(state.front[i], false, state), entry);
        }
        for (int shadow = 0; shadow < state.backCount; shadow++) {
            Position entry = state.backPos;
            placeTile(Engine.tileAt(state.back[shadow], false, state), entry);
        }
        Position tail = state.tailPos;
        placeTile(Engine.tileAt(state.tail, true, state), tail);
        return state.tiles;
    }

    public static Flags getCurrent() {
        return (Flags) ((Config) Engine.state.screen).board.flags[0];
    }

    public static void refreshSelection(StateSprite view) {
        int depth = view.cursor.index;
        if (depth != view.shownIndex) {
            view.shownIndex = depth;
            Decoder child = view.marker;
            boolean leave;
            if (depth == 6) {
                leave = true;
            } else {
                leave = false;
            }
            Engine.setDecoderVisible(leave, child);
            Engine.setLabel(view.label, new CharArray(view.names[depth]));
        }
    }

    private static void openPanel(StateSprite sprite) {
        Engine.setPanelVisible(true, sprite.panel);
        sprite.animator.restart();
        updateHolder(false, ((Config) Engine.state.screen).board.binding);
        sprite.phase = 2;
    }

    public static void moveBy(short dx, short dy, Position view) {
        view.offsetX = (short) ((dx + view.offsetX) % view.target.width);
        view.offsetY = (short) ((dy + view.offsetY) % view.target.height);
        syncPosition(view);
    }

    public static int findIndex(short high, short low, Table indexSpace) {
        int lookup = (low & 0xffff) | (high << 0x10 & 0xffff0000);
        int left = 0;
        int right = indexSpace.count - 1;
        while (left <= right) {
            int mid = (left + right) >> 1;
            int current = indexSpace.rows[mid][0];
            if (lookup == current) {
                return mid;
            }
            if (lookup < current) {
                right = mid - 1;
                continue;
            }
            left = mid + 1;
        }
        return -1;
    }

    public static void updateGame(tetrisrevolution game) {
        int now = (int) System.currentTimeMillis();
        if (game.startTime == -1) {
            game.startTime = now;
        }
        if (!game.paused && !game.exiting && !game.interrupted && !game.hidden) {
            updateState((short) 0x05, (short) 0x00, (short) 0x00, (short) 0x00, game);
        }
    }

    public static byte readByte(Stream copy) {
        if (copy.position >= copy.limit) {
            flushChunk(copy);
            copy.chunk++;
            Engine.openChunk(copy.chunk, copy);
        }
        byte[] buffer = copy.buffer;
        try {
            int result;
            do {
                result = copy.input.read(buffer, 0, 1);
                if (result >= 1) {
                    break;
                }
            } while (result >= 0);
            throw new IOException();
        } catch (Exception ex) {
        }
        int i = copy.position;
        copy.position = i + 1;
        return buffer[0];
    }

    public static void createImage(byte[] buffer, byte[] chunk, Sequence expected) {
        int n = chunk.length - 4;
        // chunk length, big-endian, followed by its type and data
        buffer[0x21] = (byte) 0x00;
        buffer[0x22] = (byte) 0x00;
        buffer[0x23] = (byte) (n >>> 8);
        buffer[0x24] = (byte) (n & 0xff);
        Engine.writeChars("\u504C\u5445", buffer, 0x25);
        System.arraycopy(chunk, 0x00, buffer, 0x29, chunk.length);
        Image pixels = Image.createImage(buffer, 0, buffer.length);
        expected.width = (short) pixels.getWidth();
        expected.height = (short) pixels.getHeight();
        expected.image = pixels;
    }

    private static void clipAndFill(short x, short y, short width, short height, Viewport out) {
        int clipRight = out.clipX + out.clipWidth;
        int right = x + width;
        int clipBottom = out.clipY + out.clipHeight;
        int bottom = y + height;
        if (out.clipX > x) {
            x = out.clipX;
        }
        if (out.clipY > y) {
            y = out.clipY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short finalWidth = (short) (right - x);
        short finalHeight = (short) (bottom - y);
        setClip(x, y, finalWidth, finalHeight, out);
        out.graphics.fillRect(x, y, finalWidth, finalHeight);
    }

    public static void drawSegments(Viewport out, int negative, int fill, int positive, Link background) {
        Entry palette = background.palette;
        short startWidth = Engine.lookupShort(negative, palette);
        int edgeWidth = startWidth + Engine.lookupShort(positive, palette);
        short sourceX = (short) (startWidth + background.x);
        short fillWidth = (short) (background.width - edgeWidth);
        short positiveX = (short) (sourceX + fillWidth);
        Engine.drawFrame(negative, out, background.x, background.y, (short) 0, (short) 0, false, false, palette);
        Engine.drawFrame(fill, out, sourceX, background.y, fillWidth, background.height, true, false, palette);
        Engine.drawFrame(positive, out, positiveX, background.y, (short) 0, (short) 0, false, false, palette);
    }

    private static int mapIndex(int index) {
        int mapped = 0;
        switch (index) {
            case 0:
                mapped = 0;
                break;
            case 1:
                mapped = 2;
                break;
            case 2:
                mapped = 1;
                break;
            case 3:
                mapped = 4;
                break;
            case 4:
                mapped = 10;
                break;
            case 5:
                mapped = 3;
                break;
            case 6:
                mapped = 9;
                break;
            case 7:
                mapped = 6;
                break;
            case 8:
                mapped = 5;
                break;
            case 9:
                mapped = 8;
                break;
            case 10:
                mapped = 7;
                break;
            case 11:
                mapped = 0x0b;
                break;
        }
        return mapped;
    }

    public static boolean updateByte(GameContext context) {
        if (context.mode != 0x00) {
            return true;
        }
        if (context.action.pending && !isLocked(context)) {
            return true;
        }
        return false;
    }

    public static void addSprite(Item sprite, int y, int width, Entry2 stack) {
        Vector entries = stack.items;
        int index;
        // find the first free slot
        for (index = 0; index < entries.size() && (Item) entries.elementAt(index) != null; index++) {
        }
        entries.setElementAt(sprite, index);
        stack.positions[index * 2] = (short) y;
        stack.positions[(index * 2) + 1] = (short) width;
    }

    public static int indexOfItem(Component component, int negative) {
        for (int i = 0; i < component.count; i++) {
            if (Engine.entryAt(i, component).id == negative) {
                return i;
            }
        }
        return -1;
    }

    private static void applyRotation(int mask, byte id, StateSprite snapshot) {
        Pool slot0 = ((Config) Engine.state.screen).board.pool;
        Glyph sprite = getGlyph(snapshot.source.block, mask);
        Engine.applyGlyph(resolveSlot(getSlotFor(id, slot0), getSlotIndex(id)), sprite);
    }

    public static void resetAction(GameContext context) {
        byte mode = context.mode;
        if (mode != 12) {
            if (mode != 0) {
                if (mode != 1) {
                    Engine.finishMode(context);
                    return;
                }
                context.action.target = null;
                Engine.finishMode(context);
                return;
            }
            context.action.target = null;
            Engine.finishMode(context);
            return;
        }
        context.action.target = null;
        Engine.finishMode(context);
    }

    public static Pane findBottom(Component snapshot) {
        Pane[] slots = snapshot.panes;
        for (int i = 0; i < snapshot.count; i++) {
            if (slots[i].visible && moveNodeCheck((Pane) slots[i].parent, (Pane) snapshot.root)) {
                return slots[i];
            }
        }
        return slots[0];
    }

    public static void seedRandom(Seeder seeder) {
        int now = (int) System.currentTimeMillis();
        Engine.state.seed = now;
        for (int x = 0; x < 0x80; x++) {
            int gene = seeder.pieces[Engine.randomRange((short) 0x01, (short) 0x06) - 1];
            seeder.queue[0][x] = gene;
        }
    }

    public static void setClip(int x, int y, int w, int h, Viewport out) {
        out.graphics.setClip(x, y, w, h);
    }

    public static void unlinkNode(Layer2 node, Chain chain) {
        if (node == null) {
            return;
        }
        Layer2 outer = node.prev;
        Layer2 inner = node.next;
        if (inner != null) {
            inner.prev = outer;
        }
        if (outer != null) {
            outer.next = inner;
        } else {
            chain.first = inner;
        }
    }

    // linear congruential generator sharing the game's seed
    public static int nextRandom(boolean shortRange) {
        int seed = Engine.state.seed;
        if (!shortRange) {
            long next = (seed * 214013L) + 2531011L;
            Engine.state.seed = (int) next;
            return ((int) (next >> 32)) & 0x7fffffff;
        }
        int next = (seed * 214013) + 2531011;
        Engine.state.seed = next;
        return (next >> 0x10) & 0x7fff;
    }

    public static void clearAll(ListHead head) {
        for (Layer current = Engine.firstLayer(head); current != null; current = current.next) {
            for (Layer2 node = readNodeList(current.nodes); node != null; node = node.next) {
                Engine.refreshNode(node);
            }
        }
    }

    public static int lookupWidth(Entry palette, short mask, boolean flipped, boolean forced, boolean macro, Table table) {
        int n = 0;
        short[] meta = palette.metrics;
        int index = Engine.findGlyph(Engine.mapChar(mask, forced, table), table);
        if (index != 0xffff) {
            index <<= 3;
            if (forced && macro) {
                n += meta[index + 2];
            } else {
                n += meta[index + 6];
            }
            if (!flipped) {
                n += meta[index + 4];
            }
        }
        return n;
    }

    public static void drawLine(Layer2 row) {
        int sourceRow = row.column;
        int translatedRow = row.row - 20;
        boolean flag = translatedRow >= 0 && translatedRow < 20;
        if (flag) {
            clipBounds((short) (sourceRow * 8), (short) (translatedRow * 8), row.view);
        }
        Engine.setDecoderVisible(flag, row.view);
    }

    public static boolean finishAction(GameContext context) {
        if (context.action.pending) {
            Engine.runHandler(context.handlers.onEnd, context);
            Engine.runHandler(context.handlers.onStart, context);
        }
        setFinished(true, context);
        return false;
    }

    public static void moveBetween(Pane left, Pane right, int offset) {
        if (left == right) {
            return;
        }
        int remaining = offset;
        Pane moved = null;
        if (offset <= 0) {
            setPaneActive(false, left);
            Pane parent = left = left.parent;
            remaining = offset + 1;
            if (parent == right) {
                setPaneActive(true, right);
            }
        }
        if (offset >= 0) {
            moved = right;
            right = right.parent;
            remaining--;
        }
        moveBetween(left, right, remaining);
        if (moved != null) {
            setPaneActive(true, moved);
        }
    }

    public static void incrementCounter(GameContext context) {
        if (context.scoring && context.level < context.current.limit) {
            context.stats.count++;
        }
    }

    public static int getSlotFor(byte id, Pool pool) {
        byte kind = pool.kind;
        if (kind != 0) {
            if (kind != 2) {
                return pool.values[id];
            }
            return pool.values[id];
        }
        return pool.values[id];
    }

    private static void setLevel(short level, FadeState fade) {
        if (level > 255) {
            level = 255;
        }
        if (level < 0) {
            level = 0;
        }
        fade.level = level;
        fade.color = Engine.computeColor(fade);
        for (int i = 0; i < 1; i++) {
            Engine.refreshImage(fade.layers[i].image);
        }
    }

    public static short drawAndAdvance(Entry palette, Viewport out, int index, short x, short y, boolean rewind, Table spriteSheet) {
        short[] meta = palette.metrics;
        int n2 = index << 3;
        short n3 = meta[n2 + 6];
        short n4 = meta[n2 + 4];
        if (rewind) {
            x -= n4;
        }
        Engine.drawFrame(index, out, x, y, n3, meta[n2 + 7], false, false, palette);
        return (short) ((x + n3) + n4);
    }

    public static short[] copyFour(short[] source) {
        short[] quad = new short[4];
        quad[0] = source[0];
        quad[1] = source[1];
        quad[2] = source[2];
        quad[3] = source[3];
        return quad;
    }

    public static boolean equalsString(CharArray first, CharArray second) {
        int length = Engine.length(second.chars);
        if (Engine.length(first.chars) != length) {
            return false;
        }
        short[] chars = first.chars;
        for (int i = 0; i < length; i++) {
            if (second.chars[i] != chars[i]) {
                return false;
            }
        }
        return true;
    }

    public static void resetScene(Scene scene) {
        Progress progress = scene.progress;
        progress.value = 0;
        progress.bonus = 0;
        GameContext context = scene.context;
        if (context.mode != 10) {
            Engine.setContextActive(false, context);
            return;
        }
        Engine.setContextActive(false, context);
        context.active = false;
    }

    public static void setBoardValue(short value) {
        ((Config) Engine.state.screen).board.info.value = value;
    }

    public static void log(String message, int level) {
        if (Engine.debug) {
            if (Engine.logBuffer == null) {
                Engine.logBuffer = new StringBuffer();
            }
            Engine.logBuffer.setLength(0);
            switch (level) {
                case 1:
                    Engine.logBuffer.append("I:");
                    break;
                case 2:
                    Engine.logBuffer.append("S:");
                    break;
                case 3:
                    Engine.logBuffer.append("W:");
                    break;
                case 4:
                    Engine.logBuffer.append("E:");
                    break;
                default:
                    break;
            }
            Engine.logBuffer.append(message);
            System.out.println(Engine.logBuffer.toString());
        }
    }

    private static void setupLayer(byte type, Layer layer) {
        applyType(type, readNodeList(layer.nodes));
        int size = 0;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                size = 8;
                break;
            case 10:
                size = 4;
                break;
            case 12:
                size = 8;
                break;
            case 13:
                size = 4;
                break;
            default:
                break;
        }
        layer.cellSize = size;
    }
}
