import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ScreenLayout {
    public static void updateSlots(Actor actor, byte mode, SlotGrid grid) {
        for (int i = 0; i < 10; i++) {
            boolean flag = true;
            if (grid.count != 0 && GameCore.isPieceLocked(grid.cells[i].piece)) {
                Cell cell = grid.cells[i];
                if (actor.state == 10) {
                    flag = false;
                } else if (actor.state == 1) {
                    handlePieceEvent((byte) 12, (Piece) cell.piece);
                    flag = false;
                }
            }
            if (flag) {
                GameCore.refreshSlot(i, mode, grid);
            }
        }
    }

    public static void releaseLayers(LayerGroup group) {
        for (int i = 0; i < 5; i++) {
            if (group.layers[i] != null) {
                Layer layer = group.layers[i];
                removeChild(layer, GameCore.stage.scene.root);
                attach((Panel) null, (Widget) layer);
                if (layer.image != null) {
                    releaseImage(layer);
                    layer.image = null;
                }
                layer.source = null;
                for (int j = 0; j < 2; j++) {
                    if (layer.frontParts[j] != null) {
                        attach((Panel) null, (Widget) layer.frontParts[j]);
                        layer.frontParts[j] = null;
                    }
                    if (layer.backParts[j] != null) {
                        attach((Panel) null, (Widget) layer.backParts[j]);
                        layer.backParts[j] = null;
                    }
                }
                layer.frontParts = null;
                layer.backParts = null;
                group.layers[i] = null;
            }
        }
        group.layers = null;
    }

    // Lays out the frame borders (top, left, right, bottom) and leaves the inner area in the box.
    public static void layoutQuadrants(RenderTarget target, FrameBox box) {
        short x = box.boxX;
        short y = box.boxY;
        short w = box.boxWidth;
        short h = box.boxHeight;
        FrameSkin skin = box.skin;
        short top = getPartHeight(0, skin);
        short left = GameCore.getPartWidth(3, skin);
        short right = GameCore.getPartWidth(4, skin);
        short bottom = getPartHeight(9, skin);
        short innerY = (short) (y + top);
        short innerHeight = (short) ((h - top) - bottom);
        box.boxX = x;
        box.boxY = y;
        box.boxWidth = w;
        box.boxHeight = top;
        layoutBand(target, 0, 1, 2, box);
        box.boxX = x;
        box.boxY = innerY;
        box.boxWidth = left;
        box.boxHeight = innerHeight;
        layoutRow(target, 3, 5, 7, box);
        box.boxX = (short) (x + w - right);
        box.boxY = innerY;
        box.boxWidth = right;
        box.boxHeight = innerHeight;
        layoutRow(target, 4, 6, 8, box);
        box.boxX = x;
        box.boxY = (short) ((y + h) - bottom);
        box.boxWidth = w;
        box.boxHeight = bottom;
        layoutBand(target, 9, 10, 11, box);
        box.boxX = (short) (x + left);
        box.boxY = innerY;
        box.boxWidth = (short) ((w - left) - right);
        box.boxHeight = (short) ((h - top) - bottom);
    }

    public static void initState(Scene scene) {
        scene.tileIds = new short[148];
        scene.tileFlags = new short[148];
        scene.counter = 0;
        scene.needsRedraw = true;
        scene.scroll = 0;
        scene.cursor = new short[2];
        scene.root = new Node(0);
        GameCore.stage.scene = scene;
        scene.parentScene = scene;
        short[] viewport = GameCore.config.viewport;
        GameCore.setViewport(viewport[0], viewport[1], viewport[2], viewport[3], scene);
        GameCore.startScene();
    }

    public static boolean isBlockedDirection(int position, int dx, int dy, Piece piece) {
        int i = 0;
        if (dx < 0 && dy < 0) {
            i = 9;
        } else if (dx > 0 && dy < 0) {
            i = 12;
        } else if (dx < 0 && dy > 0) {
            i = 3;
        } else if (dx > 0 && dy > 0) {
            i = 6;
        } else if (dx > 0) {
            i = 4;
        } else if (dx < 0) {
            i = 1;
        } else if (dy > 0) {
            i = 2;
        } else if (dy < 0) {
            i = 8;
        }
        return (getBlockedMask(position, piece.rotation, piece) & i) != 0;
    }

    public static boolean checkAudioType(byte type, SoundClip clip) {
        boolean ret = false;
        if (type == 1) {
            clip.mimeType.equals("audio/x-wav");
            clip.mimeType.equals("audio/midi");
            if (clip.mimeType.equals("audio/amr")) {
                // no-op
            }
        } else if (type == 0) {
            clip.mimeType.equals("audio/x-wav");
            clip.mimeType.equals("audio/midi");
            clip.mimeType.equals("audio/amr");
        }
        return ret;
    }

    public static void seekStream(int seek, ChunkStream stream) {
        int length = stream.length;
        int chunkSize = stream.chunkSize;
        int chunk;
        int offset;
        if (seek >= length) {
            chunk = (length - 1) / chunkSize;
            offset = length - chunk * chunkSize;
        } else {
            chunk = seek / chunkSize;
            offset = seek % chunkSize;
        }
        if (chunk == stream.chunkIndex && offset >= stream.chunkPos) {
            offset -= stream.chunkPos;
        } else {
            stream.chunkIndex = chunk;
            closeChunk(stream);
            GameCore.openChunk(stream.chunkIndex, stream);
        }
        int skipped = 0;
        int step = -1;
        try {
            while (skipped < offset && step != 0) {
                step = (int) stream.input.skip(offset - skipped);
                skipped += step;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        stream.chunkPos = stream.chunkPos + skipped;
    }

    public static void removeChild(NodeItem item, Node node) {
        if (node.mode != 0) {
            Vector vector = node.children;
            for (int i = 0; i < vector.size(); i++) {
                if ((NodeItem) vector.elementAt(i) == item) {
                    vector.setElementAt(null, i);
                }
            }
        } else {
            int j = node.children.indexOf(item);
            if (j >= 0) {
                node.children.setElementAt(null, j);
                node.compactNeeded = true;
            }
        }
    }

    public static void toUpperCase(ShortString str) {
        int len = GameCore.stringLength(str.chars);
        for (int i = 0; i < len; i++) {
            short chara = str.chars[i];
            if (chara >= 97 && chara <= 122) {
                str.chars[i] = (short) (chara + 65 - 97);
            } else if (chara >= 224 && chara <= 246) {
                str.chars[i] = (short) (chara + 192 - 224);
            } else if (chara >= 248 && chara <= 254) {
                str.chars[i] = (short) (chara + 216 - 248);
            }
        }
    }

    public static void toLowerCase(ShortString str) {
        int len = GameCore.stringLength(str.chars);
        for (int i = 0; i < len; i++) {
            short chara = str.chars[i];
            if (chara >= 65 && chara <= 90) {
                str.chars[i] = (short) (chara + 97 - 65);
            } else if (chara >= 192 && chara <= 214) {
                str.chars[i] = (short) (chara + 224 - 192);
            } else if (chara >= 216 && chara <= 222) {
                str.chars[i] = (short) (chara + 248 - 216);
            }
        }
    }

    public static void updateAll(boolean flag, Panel[] panels) {
        GameCore.setVisible(flag, panels[3]);
        GameCore.setVisible(flag, panels[2]);
        GameCore.setVisible(flag, panels[5]);
        GameCore.setVisible(flag, panels[4]);
        GameCore.setVisible(flag, panels[6]);
        GameCore.setVisible(flag, panels[1]);
        GameCore.setVisible(flag, panels[8]);
    }

    public static void addEntry(byte slot, int style, int id, EntryTable table) {
        int i = 0;
        while (i < 10 && table.entries[i] != null) {
            i++;
        }
        table.count++;
        table.entries[i] = new Node(id, 1);
        configureEntry(slot, table.entries[i], style, ((Scene) GameCore.stage.scene).world.entryStyle);
        table.entryIndex[slot] = i;
    }

    public static void resetState(Overlay overlay) {
        if (overlay.pending) {
            ModeInfo mode = ((Scene) GameCore.stage.scene).world.mode;
            if (mode.type == 1) {
                overlay.value = GameCore.adjustForMode(overlay.value, mode);
            }
            overlay.pending = false;
        }
        overlay.state = 0;
        removeChild(overlay.item, GameCore.stage.scene.root);
    }

    public static void resetAnimation(Scroller scroller) {
        scroller.forward = !scroller.reversed;
        scroller.running = true;
        scroller.step = 0;
        scroller.elapsed = 0;
        if (scroller.axis == 0) {
            scroller.offsetX = -(scroller.view.width + (scroller.speed * scroller.duration / 1000));
        } else if (scroller.axis == 1) {
            scroller.offsetY = -(scroller.view.height + (scroller.speed * scroller.duration / 1000));
        }
        applyScroll(scroller);
    }

    public static void updateBounds(Widget widget, ScrollView view) {
        short s = (short) (widget.y + widget.height);
        if (s > view.content.height) {
            view.content.setSize(view.content.width, s);
        }
        s = (short) (widget.x + widget.width);
        if (s > view.content.width) {
            view.content.setSize(s, view.content.height);
        }
        attach(view.content, widget);
    }

    public static int getDirectionIndex(Actor actor) {
        switch (actor.state) {
        default:
            return 3;

        case 0:
            return 7;

        case 9:
            return 0;

        case 2:
            return 8;

        case 1:
            return 9;

        case 10:
            return 4;

        case 4:
            return 10;

        case 6:
            return 2;

        case 11:
            return 6;

        case 5:
            return 1;

        case 7:
            return 5;

        case 8:
            return 11;
        }
    }

    // Vertical strip: end part at the bottom, start part at the top, middle part stretched between.
    public static void layoutRow(RenderTarget target, int first, int middle, int last, FrameBox box) {
        FrameSkin skin = box.skin;
        short h0 = getPartHeight(first, skin);
        short h2 = getPartHeight(last, skin);
        short i = (short) (box.boxHeight - (h0 + h2));
        short i2 = (short) (box.boxY + h0);
        GameCore.drawPart(last, target, box.boxX, (short) (i2 + i), (short) 0, (short) 0, false, false, skin);
        if ((h0 + h2) > box.boxHeight) {
            GameCore.drawPart(first, target, box.boxX, box.boxY, box.boxWidth, (short) (box.boxHeight / 2), false, false, skin);
        } else {
            GameCore.drawPart(first, target, box.boxX, box.boxY, (short) 0, (short) 0, false, false, skin);
        }
        if (i > 0) {
            GameCore.drawPart(middle, target, box.boxX, i2, box.boxWidth, i, false, true, skin);
        }
    }

    public static void readBounds(DataReader reader, Widget widget) {
        widget.x = GameCore.readShort(reader);
        widget.y = GameCore.readShort(reader);
        widget.width = GameCore.readShort(reader);
        widget.height = GameCore.readShort(reader);
        widget.enabled = (GameCore.readByte(reader) & 1) != 0;
    }

    public static Piece createBlock(byte type, Board board) {
        Piece piece = null;
        switch (type) {
        default:
            break;

        case -2:
            piece = new Piece(board, 2);
            break;

        case 0:
            piece = new Piece(board, 1);
            break;

        case 1:
            piece = new Piece(board, 7);
            break;

        case 2:
            piece = new Piece(board, 0);
            break;

        case 3:
            piece = new Piece(board, 8);
            break;

        case 4:
            piece = new Piece(board, 6);
            break;

        case 5:
            piece = new Piece(board, 3);
            break;

        case 6:
            piece = new Piece(board, 5);
            break;
        }
        piece.palette = (GameCore.getPieceTheme(piece) == 0) ? GameCore.lightPalette : GameCore.darkPalette;
        initPiece(piece);
        return piece;
    }

    public static void bindLayout(LevelScreen screen, Actor actor) {
        actor.screen = screen;
        actor.levelId = actor.screen.levelId;
        Panel[] panels = actor.panels = actor.screen.panels;
        Piece piece = GameCore.firstPiece(actor.pieces.first);
        while (piece != null) {
            if (piece.group == -1) {
                GameCore.placePiece(piece, (byte) 3, panels);
            }
            piece = piece.next;
        }
    }

    // Decrements the cell's use count, frees its image when unused and recurses into linked cells.
    public static void clearCellRange(int cell, CellMap map) {
        int index = GameCore.getBits(cell, 32767, 0);
        int state = map.states[index];
        int updated = GameCore.setBits(state, -1, 65535, 0);
        boolean flag = GameCore.getBits(updated, 65535, 0) == 0;
        if (flag) {
            int j = GameCore.getBits(cell, 32767, 0);
            ResourceHandle handle = map.images[j];
            if (handle != null && handle.content != null && GameCore.getBits(handle.refs, 16383, 0) == 0) {
                GameCore.releaseHandle(handle);
                map.images[j] = null;
            }
        }
        int[] linked = new int[0x15];
        int k = GameCore.collectLinked(cell, linked, map);
        for (int l = 0; l < k; l++) {
            clearCellRange(linked[l], map);
        }
        map.states[index] = updated;
    }

    public static int readFully(byte[] buffer, int offset, int count, ChunkStream stream) {
        int remaining = count;
        int end = count + offset;
        do {
            int available = stream.chunkLength - stream.chunkPos;
            if (available <= 0) {
                closeChunk(stream);
                stream.chunkIndex = stream.chunkIndex + 1;
                GameCore.openChunk(stream.chunkIndex, stream);
                available = stream.chunkLength;
            }
            if (remaining < available) {
                available = remaining;
            }
            readChunk: {
                try {
                    int copied = 0;
                    do {
                        copied += stream.input.read(buffer, end - remaining + copied, available - copied);
                        if (copied == available) {
                            break readChunk;
                        }
                    } while (copied >= 0);
                    throw new IOException();
                } catch (Exception exception) {
                    // read errors are ignored; the position still advances
                }
            }
            stream.chunkPos = stream.chunkPos + available;
            remaining -= available;
        } while (remaining > 0);
        return count;
    }

    private static void updateItems(ItemList list) {
        for (int i = 0; i < list.count; i++) {
            if (list.items[i] instanceof ItemView) {
                if (hasStyle(((ItemView) list.items[i]).style, (byte) 1)) {
                    ItemView item = (ItemView) list.items[i];
                    setItemState(item, 0);
                    GameCore.setItemHighlight(0, false, item);
                } else {
                    setItemState(list.items[i], 0);
                }
            } else {
                setItemState(list.items[i], 0);
            }
            GameCore.setVisible(false, list.items[i]);
        }
        GameCore.setVisible(true, list.title);
        GameCore.scrollTo(list.scrollBar, 0, true, true);
        GameCore.setOffset(0, -10, list.cursor);
        GameCore.setOffset(1, 4, list.footer);
    }

    public static void buildShapeUp(Board board, int i, Piece piece) {
        initShape(board, i, piece);
        Cell cell = firstCell(piece.shape);
        setCellType((byte) 1, cell);
        cell = cell.next;
        setCellType((byte) 1, cell);
        cell.offsetX = -1;
        cell.offsetY = 0;
        cell = cell.next;
        setCellType((byte) 1, cell);
        cell.offsetX = 1;
        cell.offsetY = 0;
        cell = cell.next;
        setCellType((byte) 1, cell);
        cell.offsetX = -1;
        cell.offsetY = -1;
    }

    public static void buildShapeDown(Board board, int i, Piece piece) {
        initShape(board, i, piece);
        Cell cell = firstCell(piece.shape);
        setCellType((byte) 3, cell);
        cell = cell.next;
        setCellType((byte) 3, cell);
        cell.offsetX = 1;
        cell.offsetY = 0;
        cell = cell.next;
        setCellType((byte) 3, cell);
        cell.offsetX = 0;
        cell.offsetY = -1;
        cell = cell.next;
        setCellType((byte) 3, cell);
        cell.offsetX = 1;
        cell.offsetY = -1;
    }

    public static void buildShapeFlat(Board board, int i, Piece piece) {
        initShape(board, i, piece);
        Cell cell = firstCell(piece.shape);
        setCellType((byte) 0, cell);
        cell = cell.next;
        setCellType((byte) 0, cell);
        cell.offsetX = 1;
        cell.offsetY = 0;
        cell = cell.next;
        setCellType((byte) 0, cell);
        cell.offsetX = 2;
        cell.offsetY = 0;
        cell = cell.next;
        setCellType((byte) 0, cell);
        cell.offsetX = -1;
        cell.offsetY = 0;
    }

    public static boolean isOwnedByCurrent(Holder holder) {
        ResourceHandle handle;
        boolean loaded = ((handle = holder.handle) != null && GameCore.isLoaded(handle));
        if (!loaded) {
            return false;
        }
        ResourceHandle handle2 = holder.handle;
        Tile tile = (Tile) getElement(0, handle2.content);
        return tile.scene == (Scene) GameCore.stage.scene;
    }

    // Appends the time as mm:ss.
    public static void appendTime(ShortString str, int millis) {
        int j = millis / 60000;
        int k = (millis - j * 60000) / 1000;
        if (j < 10) {
            appendShorts(new ShortString(0).chars, str);
        }
        appendShorts(new ShortString(j).chars, str);
        appendShorts(GameCore.toShortString(":").chars, str);
        if (k < 10) {
            appendShorts(new ShortString(0).chars, str);
        }
        appendShorts(new ShortString(k).chars, str);
    }

    public static void readRgb(DataReader reader, short[] rgb) {
        rgb[0] = (short) (GameCore.readByte(reader) & 0xff);
        rgb[1] = (short) (GameCore.readByte(reader) & 0xff);
        rgb[2] = (short) (GameCore.readByte(reader) & 0xff);
    }

    private static void moveSprite(SlotGrid grid, Cell cell, int dx, int dy, SlotGrid source) {
        int i = cell.slot;
        GameCore.clearSlot(i, cell, source);
        int backX = -dx;
        int backY = -dy;
        if (isBlockedDirection(cell.position, backX, backY, cell.piece)) {
            if (dx != 0) {
                i += (dx > 0 ? -1 : 1);
            }
            GameCore.refreshSlot(i, (byte) -1, grid);
        }
    }

    public static void resetFlags(InputState input) {
        int i;
        for (i = 0; i < input.counters.length; i++) {
            input.counters[i] = 0;
        }
        for (i = 0; i < input.held.length; i++) {
            input.held[i] = false;
        }
        input.anyPressed = false;
        for (i = 0; i < input.enabled.length; i++) {
            input.enabled[i] = false;
        }
        input.enabled[0] = true;
        input.enabled[1] = true;
        input.enabled[2] = true;
        resetInputTimers(input);
        GameCore.resetKeyBuffer(input);
        GameCore.resetKeyRepeat(input);
        applyInputMask(input);
    }

    public static ShortString appendShorts(short[] chars, ShortString str) {
        if (str.chars == chars) {
            return str;
        }
        int i = GameCore.stringLength(str.chars);
        int j = GameCore.stringLength(chars);
        if (i + j + 1 > str.chars.length) {
            // grow to the next multiple of 16
            int k = (i + j + 1 >> 4) + 1 << 4;
            short[] old = str.chars;
            str.chars = new short[k];
            int l = 0;
            while (old[l] != 0) {
                str.chars[l] = old[l];
                l++;
            }
        }
        copyShorts(str.chars, chars, i, 0, j + 1);
        return str;
    }

    public static void setEnabledState(boolean flag, LevelScreen screen) {
        GameCore.setOffset(6, 6, screen.header);
        GameCore.setOffset(4, -18, screen.footer);
        GameCore.setModeValue(2, ((Scene) GameCore.stage.scene).world.mode);
        if (flag) {
            Actor actor = screen.actor;
            resetActor(actor);
            GameCore.refreshActor(actor);
        }
        refreshLevelScreen(screen);
    }

    private static void updateFrame(byte slot, EntryTable table) {
        EntrySlot frame = table.frames[slot];
        Node node = frame.node;
        int i = findCurrent(node);
        int offset = (i < 0) ? frame.offset : 0;
        GameCore.showEntry(node, offset, 0, table);
    }

    public static void clearAll(Dialog dialog) {
        GameCore.hideDialog(dialog);
        if (dialog.text != null) {
            dialog.text = null;
            dialog.text = null;
        }
        if (dialog.buttons != null) {
            dialog.buttons = null;
            dialog.buttons = null;
        }
        if (dialog.options != null) {
            dialog.options = null;
            dialog.options = null;
        }
        if (dialog.icon != null) {
            releaseIcon(dialog.icon);
            attach((Panel) null, (Widget) dialog.icon);
            dialog.icon = null;
            attach((Panel) null, (Widget) GameCore.findChild(GameCore.getResource(1245222), 124));
        }
        removeChild(dialog, GameCore.stage.scene.root);
        attach((Panel) null, (Widget) dialog);
    }

    public static void initEntry(Node node) {
        node.limit = 65536;
        node.used = 0;
        node.children = new Vector(0, 32);
    }

    public static void showScreen(Trigger trigger) {
        MenuItem item = getMenuItem(((Scene) GameCore.stage.scene).world.menu.selection);
        if (!(item != null && (item.id == 40))) return;
        Actor actor = getActiveActor();
        if (!(actor != null)) return;
        actor.triggered = true;
        actor.notified = true;
        GameCore.sendActorEvent((byte) 10, actor);
    }

    public static void disposeItem(FrameBox box) {
        if (box.content != null) {
            box.content.setSize(box.content.width, box.scrollHeight);
            GameCore.placeContent(box.x, (short) ((218 - box.innerHeight) / 2), box.width, box.innerHeight, box);
            box.innerHeight = 0;
            box.scrollHeight = 0;
        }
        GameCore.clearFrame(box);
        if (box.skin != null) {
            box.skin = null;
        }
        if (box.background != null) {
            box.background = null;
        }
        if (box.border != null) {
            box.border = null;
        }
        if (box.title != null) {
            box.title = null;
        }
    }

    public static void restartGame(Actor actor) {
        GameCore.sendActorEvent((byte) 3, actor);
        boolean flag = actor.paused;
        GameCore.setPaused(false, actor);
        actor.paused = flag;
        actor.speed = 0;
        actor.resetPending = true;
        ActorControl control = actor.control;
        control.keys[3] = false;
        GameCore.setPaused(actor.paused, actor);
        startActor(actor);
    }

    public static boolean pollKeyState(KeyWatcher watcher) {
        boolean flag = false;
        InputState input = GameCore.getInput();
        if (GameCore.hasKeyEvent(input)) {
            if (GameCore.getLastKey(input) != watcher.lastKey) {
                watcher.lastKey = GameCore.getLastKey(input);
                for (int i = 0; i < 5; i++) {
                    if (input.pressed[i]) {
                        input.pressed[i] = false;
                        break;
                    }
                }
                flag = true;
            }
        }
        return flag;
    }

    public static void drawIcon(Node node, short id, Tile tile, FrameBox box) {
        short left = getScreenX(tile);
        short centerX = (short) ((tile.width - 0x11) / 2);
        short top = GameCore.getScreenY(tile);
        GameCore.drawSprite(node, id, (short) (left + centerX), (short) (top + (short) ((tile.height - 0x11) / 2)), (short) 0x11, (short) 0x11, getScreenX((Widget) box), GameCore.getScreenY((Widget) box), box.width, box.height);
    }

    public static void setSlowState(boolean flag, Actor actor) {
        if (actor.controller == null) {
            return;
        }
        boolean wasSlowed = actor.slowed;
        if (flag && !wasSlowed) {
            ActorControl control = actor.control;
            if (control.active) {
                GameCore.sendControlEvent((byte) 0x17, control);
                control.active = false;
            }
            control.pressed = false;
            actor.speed /= 18;
        } else if (!flag && wasSlowed) {
            actor.speed *= 18;
            if (actor.speed > actor.maxSpeed) {
                actor.speed = actor.maxSpeed;
            }
        }
        actor.slowed = flag;
    }

    public static void shiftAndStore(int channel, short value, int[] samples, int shift, short[] header) {
        header[0x7 + channel] = value;
        int[] shifted = new int[header[1]];
        int l = shift - header[3];
        for (int k = 0; k < header[1]; k++) {
            if (l < 0) {
                shifted[k] = samples[k] << -l;
            } else {
                shifted[k] = samples[k] >> l;
            }
        }
        GameCore.storeChannel(channel, shifted, header);
    }

    private static void markTreeClean(Node node) {
        node.dirty = false;
        for (int i = 0; i < node.children.size(); i++) {
            NodeItem item = (NodeItem) node.children.elementAt(i);
            if (item != null && item instanceof Node) {
                Node child = (Node) item;
                if (isMode(child.mode, (byte) 0)) {
                    markTreeClean(child);
                }
            }
        }
    }

    // Re-entrant lock shared between the main loop thread and one other thread.
    public static void acquireLock() {
        Thread thread = Thread.currentThread();
        boolean flag = (thread == GameCore.loop.thread);
        int i = (flag ? 1 : 0);
        if (GameCore.lockCounts[i] <= 0) {
            flag = (thread == GameCore.loop.thread);
            boolean flag1 = !flag;
            i = (flag1 ? 1 : 0);
            GameCore.lockCounts[(flag ? 1 : 0)] = 1;
            GameCore.lockTurn = i;
            flag = (thread == GameCore.loop.thread);
            flag1 = !flag;
            i = (flag1 ? 1 : 0);
            while (GameCore.lockCounts[i] > 0) {
                flag = (thread == GameCore.loop.thread);
                if ((GameCore.lockTurn == (flag ? 1 : 0))) {
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException interruptedexception) {
                    // no-op
                }
            }
            return;
        }
        boolean flag2 = (thread == GameCore.loop.thread);
        GameCore.lockCounts[(flag2 ? 1 : 0)] = GameCore.lockCounts[(flag2 ? 1 : 0)] + 1;
    }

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
        Decoder parent = source.parent;
        if (parent != null) {
            detach(parent, (Pane) destination);
            Engine.insertAfter(destination, source, parent);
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
        for (int i = 0; i < state.backCount; i++) {
            Position entry = state.backPos;
            placeTile(Engine.tileAt(state.back[i], false, state), entry);
        }
        Position tail = state.tailPos;
        placeTile(Engine.tileAt(state.tail, true, state), tail);
        return state.tiles;
    }

    public static Flags getCurrent() {
        return (Flags) ((Config) Engine.state.screen).board.flags[0];
    }

    public static void refreshSelection(StateSprite view) {
        int index = view.cursor.index;
        if (index != view.shownIndex) {
            view.shownIndex = index;
            Decoder child = view.marker;
            boolean visible;
            if (index == 6) {
                visible = true;
            } else {
                visible = false;
            }
            Engine.setDecoderVisible(visible, child);
            Engine.setLabel(view.label, new CharArray(view.names[index]));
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

    public static void createImage(byte[] buffer, byte[] chunk, Sequence target) {
        int n = chunk.length - 4;
        // chunk length, big-endian, followed by its type and data
        buffer[0x21] = (byte) 0x00;
        buffer[0x22] = (byte) 0x00;
        buffer[0x23] = (byte) (n >>> 8);
        buffer[0x24] = (byte) (n & 0xff);
        Engine.writeChars("\u504C\u5445", buffer, 0x25);
        System.arraycopy(chunk, 0x00, buffer, 0x29, chunk.length);
        Image pixels = Image.createImage(buffer, 0, buffer.length);
        target.width = (short) pixels.getWidth();
        target.height = (short) pixels.getHeight();
        target.image = pixels;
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

    public static int indexOfItem(Component component, int id) {
        for (int i = 0; i < component.count; i++) {
            if (Engine.entryAt(i, component).id == id) {
                return i;
            }
        }
        return -1;
    }

    private static void applyRotation(int mask, byte id, StateSprite snapshot) {
        Pool pool = ((Config) Engine.state.screen).board.pool;
        Glyph sprite = getGlyph(snapshot.source.block, mask);
        Engine.applyGlyph(resolveSlot(getSlotFor(id, pool), getSlotIndex(id)), sprite);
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
        Layer2 prev = node.prev;
        Layer2 next = node.next;
        if (next != null) {
            next.prev = prev;
        }
        if (prev != null) {
            prev.next = next;
        } else {
            chain.first = next;
        }
    }

    // linear congruential generator sharing the game's seed
    public static int nextRandom(boolean shortRange) {
        int seed = Engine.state.seed;
        if (!shortRange) {
            long next = (seed * 214013L) + 2531011L;
            Engine.state.seed = (int) next;
            return ((int) next) >>> 1;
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

// Static helper routines shared by the game's screens, widgets and game state.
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
      lineSet.count = 0;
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
    return !ctx.state.active;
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
  
  public static void removeOpponent(Player player, Player owner) {
    lock();
    for (int i = 0; i < Core.slotCount; i++) {
      if (owner.opponents[i] == player)
      {
        owner.opponents[i] = null;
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
    ctx.quick = (flag) && (isPlayableMode(ctx));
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

// Lays out the widgets of a menu screen according to its current phase.
    public static void layoutState(ScreenState state) {
        switch (state.phase) {
            case 0:
                {
                    if (state.controller.code == 40) {
                        UiHelper.setVisible(false, UiHelper.getChild(indexOf(state.activeChild, -27), state.activeChild));
                        UiHelper.setVisible(false, UiHelper.getChild(indexOf(state.activeChild, -36), state.activeChild));
                    }
                    updateItems(state);
                    UiHelper.setCommand(0, -10, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    ListView list = state.activeChild;
                    scrollTo(list, 0);
                    UiHelper.setSelection(0, false, list);
                    return;
                }
            case 1:
            case 3:
            case 11:
            case 12:
            case 14:
            case 16:
            case 19:
            case 21:
                return;
            case 2:
                {
                    boolean unlocked = UiHelper.getSaveData().unlocked[state.targetIndex];
                    state.sprite.value = 0;
                    if (unlocked) {
                        if (state.selected == 0) {
                            state.sprite.setRange(0, 0);
                            UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        } else {
                            state.sprite.setRange(508, 508);
                        }
                        Label value = state.valueLabel;
                        UiHelper.setText(UiHelper.getName(state.targetIndex), value);
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(60 + state.targetIndex, -2145189823), title);
                    } else {
                        state.sprite.setRange(0, 0);
                        UiHelper.setText(UiHelper.getText(UiHelper.loadResource(-2145189823), 104), state.valueLabel);
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(48 + state.targetIndex, -2145189823), title);
                    }
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    int captionId;
                    if (unlocked) {
                        captionId = 76;
                    } else {
                        captionId = 77;
                    }
                    Label caption = state.captionLabel;
                    UiHelper.setText(UiHelper.getString(captionId, -2145189823), caption);
                    // Centre the title vertically in its parent.
                    placeAt(state.titleLabel.x, (short) ((state.titleLabel.parent.height - state.titleLabel.height) / 2), state.titleLabel);
                    Icon icon = state.icon;
                    UiHelper.setFrame(iconFrame(state.targetIndex), icon);
                    return;
                }
            case 4:
            case 9:
            case 18:
                redrawView(state);
                return;
            case 5:
                {
                    UiHelper.refreshList(state.activeChild, 0, true, true);
                    scrollTo(state.current, 0);
                    UiHelper.setCommand(7, 0, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    ListView list = state.activeChild;
                    SaveData data = UiHelper.getSaveData();
                    for (int i = 0; i < 12; i++) {
                        UiHelper.setVisible(data.unlocked[i], UiHelper.getChild(i, list));
                    }
                    UiHelper.finishLayout(state);
                    return;
                }
            case 6:
                {
                    Text name = new Text("_");
                    appendText(UiHelper.getName(state.selected).chars, name);
                    UiHelper.setText(name, state.nameLabel);
                    Icon icon = state.icon;
                    UiHelper.setFrame(iconFrame(state.selected), icon);
                    Label title = state.titleLabel;
                    UiHelper.setText(new Text(UiHelper.getString(58 + 4 * state.selected, -2144927677)), title);
                    short titleHeight = state.titleLabel.height;
                    short iconHeight = state.icon.height;
                    if (titleHeight < iconHeight) {
                        Label shifted = state.titleLabel;
                        short titleX = state.titleLabel.x;
                        int offset = (iconHeight - titleHeight) / 2;
                        int absOffset = offset;
                        if (offset < 0) {
                            absOffset = -offset;
                        }
                        placeAt(titleX, (short) absOffset, shifted);
                    } else {
                        placeAt(state.titleLabel.x, (short) 0, state.titleLabel);
                    }
                    short parentHeight = state.valueLabel.parent.height;
                    short rowHeight = lineHeight(state.valueLabel);
                    Label value = state.valueLabel;
                    int statValue = getStatValue(state.selected, (byte) 1, ((GameScreen) UiHelper.display.screen).player.stats);
                    Text valueText = new Text();
                    appendNumber(valueText, statValue);
                    UiHelper.setText(valueText, value);
                    state.valueLabel.setSize(state.valueLabel.width, (short) rowHeight);
                    short valueY = (short) ((parentHeight - rowHeight) / 2);
                    placeAt(state.valueLabel.x, valueY, state.valueLabel);
                    Label caption = state.captionLabel;
                    UiHelper.setText(new Text(getStatValue(state.selected, (byte) 0, ((GameScreen) UiHelper.display.screen).player.stats)), caption);
                    state.captionLabel.setSize(state.captionLabel.width, (short) rowHeight);
                    short captionY = (short) ((parentHeight - rowHeight) / 2);
                    placeAt(state.captionLabel.x, captionY, state.captionLabel);
                    UiHelper.setVisible(true, state.icon);
                    state.titleLabel.setSize((short) 118, state.titleLabel.height);
                    placeAt((short) 68, (short) 0, state.titleLabel);
                    state.titleLabel.reflow();
                    short bottom;
                    if (state.icon.height > state.titleLabel.height) {
                        bottom = state.icon.height;
                    } else {
                        bottom = state.titleLabel.height;
                    }
                    placeAt(state.parentNode.x, (short) (bottom + 8), state.parentNode);
                    placeAt(state.current.x, (short) 47, state.current);
                    state.current.setSize(state.current.width, (short) 144);
                    state.current.inner.setSize(state.current.width, (short) 144);
                    // If the content does not fit, enlarge the area; if it still does not fit, drop the icon.
                    if (overflows(state)) {
                        placeAt(state.parentNode.x, state.titleLabel.height, state.parentNode);
                        placeAt(state.current.x, (short) 39, state.current);
                        state.current.setSize(state.current.width, (short) 160);
                        state.current.inner.setSize(state.current.width, (short) 160);
                        if (overflows(state)) {
                            UiHelper.setVisible(false, state.icon);
                            placeAt((short) 0, (short) 0, state.titleLabel);
                            state.titleLabel.setSize(state.current.width, state.titleLabel.height);
                            state.titleLabel.reflow();
                            short panelY = (short) (lineHeight(state.titleLabel) * state.titleLabel.lineCount + 8);
                            placeAt(state.parentNode.x, panelY, state.parentNode);
                        }
                    }
                    UiHelper.setCommand(3, 34, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    return;
                }
            case 7:
                {
                    refreshLayout(state);
                    SaveData data = UiHelper.getSaveData();
                    for (int i = 0; i < 6; i++) {
                        UiHelper.setText(formatCount(getItemCount((byte) i, data), (byte) 5), state.countLabels[i]);
                    }
                    for (int i = 0; i < 5; i++) {
                        boolean achieved = data.achieved[(byte) i];
                        Icon flag = state.flagIcons[i];
                        int frame;
                        if (achieved) {
                            frame = 1;
                        } else {
                            frame = 0;
                        }
                        UiHelper.setFrame(frame, flag);
                    }
                    return;
                }
            case 8:
                {
                    Text caption = new Text();
                    appendText(UiHelper.getString(48 + state.selected, -2145189823).chars, caption);
                    UiHelper.setText(caption, state.captionLabel);
                    short width = state.captionLabel.width;
                    short height = (short) (state.captionLabel.lineCount * lineHeight(state.captionLabel));
                    state.captionLabel.setSize(width, height);
                    state.current.inner.setSize(state.current.width, state.current.height);
                    UiHelper.invalidate(state.current);
                    UiHelper.setCommand(7, 0, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    return;
                }
            case 10:
                {
                    boolean achieved = UiHelper.getSaveData().achieved[state.stateKind];
                    UiHelper.setVisible(achieved, state.captionLabel);
                    Label value = state.valueLabel;
                    boolean locked;
                    if (!achieved) {
                        locked = true;
                    } else {
                        locked = false;
                    }
                    UiHelper.setVisible(locked, value);
                    state.sprite.value = 0;
                    if (achieved) {
                        if (state.selected == 0) {
                            state.sprite.setRange(0, 0);
                            UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        } else {
                            state.sprite.setRange(467, 467);
                        }
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(43 + state.stateKind, -2145189823), title);
                    } else {
                        state.sprite.setRange(0, 0);
                        UiHelper.setText(UiHelper.getText(state.clip.block, 14 + state.stateKind), state.titleLabel);
                    }
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    placeAt(state.titleLabel.x, (short) ((state.titleLabel.parent.height - state.titleLabel.height) / 2), state.titleLabel);
                    return;
                }
            case 13:
                {
                    SaveData data = UiHelper.getSaveData();
                    int complete;
                    if (getProgress(state.stateKind, data) == 100) {
                        complete = 1;
                    } else {
                        complete = 0;
                    }
                    int isComplete = complete;
                    addItem(state.barItem, state.barTrack);
                    Control first = (Control) state.sprite.items.elementAt(0);
                    first.value = 0;
                    layoutMenu(state.sprite);
                    if (complete != 0 && state.selected == 1) {
                        first.setRange(467, 467);
                    } else {
                        first.setRange(0, 0);
                        UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        if (isComplete == 0) {
                            first.enabled = true;
                        }
                    }
                    int textId = 17 + state.stateKind;
                    Text caption;
                    if (isComplete != 0) {
                        caption = UiHelper.getString(37 + state.stateKind, -2145189823);
                    } else {
                        caption = UiHelper.getText(state.clip.block, textId);
                    }
                    UiHelper.setText(caption, state.captionLabel);
                    placeAt(state.captionLabel.x, (short) ((state.captionLabel.parent.height - state.captionLabel.height) / 2), state.captionLabel);
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    SaveData current = UiHelper.getSaveData();
                    int percent = getProgress(state.stateKind, current);
                    short trackWidth = state.barTrack.width;
                    Bar fill = state.progressFill;
                    boolean started;
                    if (percent > 0) {
                        started = true;
                    } else {
                        started = false;
                    }
                    UiHelper.setVisible(started, fill);
                    Bar bar = state.progressFill;
                    Animation anim = state.fillAnim;
                    UiHelper.bindAnimation(bar, anim.target, anim);
                    if (percent > 0) {
                        state.parentNode.setSize((short) 4, state.parentNode.height);
                        alignTo(state.progressFill, state.parentNode);
                        // The fill grows from a minimum width of 4 to its share of the track.
                        int fillWidth;
                        if (percent > 4) {
                            fillWidth = percent * trackWidth / 100;
                        } else {
                            fillWidth = 4;
                        }
                        int[] size = new int[2];
                        size[0] = 4;
                        size[1] = state.progressFill.height;
                        short[] keyframes = state.fillAnim.keyframes;
                        UiHelper.setKeyframe(0, (short) 0, size, keyframes);
                        size[0] = fillWidth;
                        UiHelper.setKeyframe(1, (short) 300, size, keyframes);
                    }
                    return;
                }
            case 15:
                {
                    redrawView(state);
                    TextView caption = state.captionLabel;
                    placeAt((short) 0, (short) 0, caption);
                    placeAt(state.activeChild.x, (short) (caption.y + caption.height + 8), state.activeChild);
                    SaveData data = currentSaveData();
                    Text name = new Text("_");
                    if (state.stateKind == 0) {
                        int last = data.counts[state.selected] - 1;
                        int index = 0;
                        if (last > 0) {
                            index = last;
                        }
                        state.targetIndex = index;
                        UiHelper.setSelection(state.targetIndex, false, state.activeChild);
                        appendText(UiHelper.getName(state.selected).chars, name);
                        UiHelper.setCommand(3, 35, state.layout);
                        UiHelper.setCommand(1, 33, state.gridRef);
                    } else {
                        int last = data.count - 1;
                        int index = 0;
                        if (last > 0) {
                            index = last;
                        }
                        state.targetIndex = index;
                        UiHelper.setSelection(state.targetIndex, false, state.activeChild);
                        appendText(UiHelper.getText(UiHelper.loadResource(-2145189823), 10).chars, name);
                        UiHelper.setCommand(1, 4, state.gridRef);
                    }
                    UiHelper.setText(name, state.valueLabel);
                    return;
                }
            case 17:
                {
                    redrawView(state);
                    Resource block = state.clip.block;
                    if (UiHelper.hasFlag(16, state.controller)) {
                        ((Element) getElement(3, block)).yOffset = -18;
                    }
                    Label label = getLabel(block, 6);
                    ListView list = state.activeChild;
                    placeAt(state.activeChild.x, (short) (getBottom((TextView) label) + 1), list);
                    return;
                }
            case 20:
                refreshLayout(state);
                return;
            case 22:
                state.selected = -1;
                UiHelper.setCommand(7, 0, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                UiHelper.refreshList(state.activeChild, 0, true, true);
                confirmSelection(state);
                return;
            case 23:
                refreshLayout(state);
                UiHelper.setCommand(7, 0, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                return;
            case 24:
                UiHelper.setCommand(0, -10, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                return;
            case 25:
                state.selected = -1;
                UiHelper.refreshList(state.activeChild, 0, true, true);
                cancelSelection(state);
                return;
            default:
                redrawView(state);
                placeAt(state.activeChild.x, ((Label) state.current.children[0]).height, state.activeChild);
                return;
        }
    }

/**
 * Class which describes the layout of the elements on the screen.
 */
    // -------------------------------------------------------------------------
    // Dynamic state management

    public static void initState(StateSprite state)
    {
        switch (state.stage)
        {
        case 0:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = state.activeChild;
            state.pointB = ScreenData.getDecoder(bl, 3);
            break;
        }

        case 1:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            CharArray text = ScreenData.getCharArray(bl, 2);
            {
                ScreenData.setText(state.current, text);
            }
            break;
        }

        case 2:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.frameA = getGlyph(bl, 2);
            state.ballRef = getGlyph(bl, 3);
            state.pointA = getGlyph(bl, 4);
            state.icon = getSprite(bl, 7);
            state.sprite = getDrawable(bl, 10);
            Glyph glyph = getGlyph(bl, 0);
            CharArray text;
            if (state.variant == 0)
            {
                text = ScreenData.getCharArray(bl, 6);
            }
            else
            {
                if (state.variant == 1)
                {
                    text = ScreenData.getCharArray(bl, 5);
                }
                else
                {
                    text = null;
                }
            }
            {
                ScreenData.setTextFormat(text, glyph);
            }
            break;
        }

        case 3:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.pointA = getGlyph(bl, 0);
            getGlyph(bl, 2);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            break;
        }

        case 12:
        case 4:
        {
            break;
        }

        case 5:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = getComponent(bl, 4);
            state.pointB = ScreenData.getDecoder(bl, 3);
            state.pointA = getGlyph(bl, 5);
            state.ballRef = getGlyph(bl, 6);
            state.frameA = getGlyph(bl, 7);
            break;
        }

        case 6:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.frameB = getGlyph(bl, 0);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            state.frameA = getGlyph(bl, 6);
            state.pointA = getGlyph(bl, 7);
            state.parentNode = ScreenData.getDecoder(bl, 8);
            state.ballRef = getGlyph(bl, 2);
            state.icon = getSprite(bl, 5);
            break;
        }

        case 7:
        {
            ScreenData.initSpriteSet(state);
            Block bl = state.clip.block;
            state.extras = new Sprite[5];
            state.rows = new Glyph[6];
            for (int i = 0; i < 6; i++)
            {
                state.rows[i] = getGlyph(bl, 6 + i);
            }
            for (int i = 0; i < 5; i++)
            {
                state.extras[i] = getSprite(bl, 12 + i);
            }
            break;
        }

        case 8:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.pointA = getGlyph(bl, 3);
            getSprite(bl, 4);
            state.current = getComponent(bl, 2);
            state.pointB = ScreenData.getDecoder(bl, 5);
            break;
        }

        case 9:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);

            Pane pane = getGlyph(bl, 5);
            Pane owner = state.activeChild.owner;
            short end = (short) (pane.offset + pane.size);
            placeAt(state.activeChild.content, end, owner);

            // Re-place the owner pane when the view size falls inside it.
            short viewSize = state.current.view.size;
            if (owner.offset < viewSize && getEndIndex(owner) > viewSize)
            {
                placeAt(owner.content, state.current.view.size, owner);
            }
            break;
        }

        case 10:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.pointA = getGlyph(bl, 4);
            state.frameA = getGlyph(bl, 5);
            getSprite(bl, 8);
            state.sprite = getDrawable(bl, 6);
            state.ballRef = getGlyph(bl, 3);
            {
                ScreenData.setTextFormat(ScreenData.getCharArray(bl, 9 + state.stateKind), getGlyph(bl, 2));
            }
            break;
        }
        case 11:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.pointA = getGlyph(bl, 0);
            getGlyph(bl, 2);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            break;
        }

        case 13:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.parent = ScreenData.getDecoder(bl, 5);
            state.parentNode = ScreenData.getDecoder(bl, 6);
            state.sprite = getDrawableRef(bl, 9);
            state.info = ScreenData.getInfo(bl, 10);
            state.pointA = getGlyph(bl, 3);
            Glyph glyph = getGlyph(bl, 4);
            {
                ScreenData.setTextFormat(ScreenData.getCharArray(bl, 11 + state.stateKind), getGlyph(bl, 2));

                Entry2 buffer = createBuffer(mapStateFlag(state.stateKind, ScreenData.getCurrentBlock()),
                    (byte) 5);
                ScreenData.setAsField(buffer, glyph);
            }

            Entry entry1 = getEntry(bl, 7);
            Entry entry2 = getEntry(bl, 8);
            state.sourceOwner = new Link(5, entry1);
            state.ownerC = new Link(5, entry2);

            break;
        }

        case 14:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.current = getComponent(bl, 2);
            state.pointB = ScreenData.getDecoder(bl, 3);
            layoutRow(state.current, 0);
            Pool settings = currentSession().pool;
            {
                ScreenData.applyPiece(settings, (byte) 0, 5, state);
                ScreenData.applyPiece(settings, (byte) 19, 6, state);
                ScreenData.applyPiece(settings, (byte) 2, 7, state);
                if (!isNotSpecialKind(currentSession()))
                {
                    Decoder decoder = ScreenData.getDecoder(bl, 4);
                    for (int index = 0; index < state.current.count; index++)
                    {
                        if (state.current.items[index] == decoder)
                        {
                            removeItem(state.current, index);
                            break;
                        }
                    }
                }
                else
                {
                    ScreenData.applyPiece(settings, (byte) 15, 8, state);
                }

                Glyph glyph = getGlyph(bl, 9);
                Entry2 buffer = createBuffer(computeRate(settings.values[18],
                    settings.values[19]), (byte) 3);
                ScreenData.setAsField(buffer, glyph);
            }
            break;
        }

        case 15:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.frameA = getGlyph(bl, 0);
            state.activeChild = (Component) getRaw(3, bl);
            state.pointA = getGlyph(bl, 2);
            state.current = getComponent(bl, 4);
            state.pointB = ScreenData.getDecoder(bl, 5);
            break;
        }

        case 16:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = state.activeChild;
            state.pointB = ScreenData.getDecoder(bl, 3);
            break;
        }

        case 17:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = getComponent(bl, 4);
            state.pointB = ScreenData.getDecoder(bl, 5);
            break;
        }

        case 19:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            getGlyph(bl, 0);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            getGlyph(bl, 2);
            break;
        }

        case 20:
        {
            ScreenData.initSpriteSet(state);
            break;
        }

        case 21:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            getGlyph(bl, 0);
            state.current = getComponent(bl, 4);
            state.pointB = ScreenData.getDecoder(bl, 5);
            break;
        }

        case 22:
        {
            Block bl = state.clip.block;
            state.elements = new CharArray[7];
            for (int i = 0; i < 6; i++)
            {
                state.elements[i] = ScreenData.getCharArray(bl, 7 + i);
            }
            CharArray[] bcArray = state.elements;
            {
                CharArray versionText = new CharArray();
                Block block = state.clip.block;
                appendData(ScreenData.getCharArray(block, 13).data, versionText);
                appendData(ScreenData.getCharArray(block, 14).data, versionText);

                // Build the version number "1.20.24" piece by piece.
                CharArray dot = new CharArray(ScreenData.encodeString("."));
                CharArray version = new CharArray((byte) 1);
                appendData(dot.data, version);
                appendData(new CharArray((byte) 20).data, version);
                appendData(dot.data, version);
                appendData(new CharArray((short) 24).data, version);

                CharArray ownVersion = new CharArray(version);

                CharArray propertyName = ScreenData.encodeString("MIDlet-Version");
                CharArray checked;
                if (equalsString(ownVersion, new CharArray(ScreenData.encodeString(toUpperCase(ScreenData.readString(propertyName, 0, ScreenData.loadResource(propertyName.data)))))))
                {
                    checked = ownVersion;
                }
                else
                {
                    appendData(ScreenData.encodeString("-Error").data, ownVersion);
                    checked = ownVersion;
                }

                appendData(new CharArray(checked).data, versionText);
                appendData(ScreenData.getCharArray(block, 15).data, versionText);
                appendData(ScreenData.getCharArray(block, 16).data, versionText);

                bcArray[6] = versionText;
            }

            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 5);
            state.parentNode = ScreenData.getDecoder(bl, 6);
            break;
        }

        case 25:
        {
            Block bl = state.clip.block;
            state.elements = new CharArray[1];
            state.slots = new Decoder[0];

            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(4, bl);
            state.current = getComponent(bl, 2);
            state.pointB = ScreenData.getDecoder(bl, 3);
            for (int i = 0; i < 1; i++)
            {
                state.elements[i] = ScreenData.getCharArray(bl, 5 + i);
            }
            break;
        }

        case 23:
        {
            ScreenData.initSpriteSet(state);
            Pool valuePool = ((Config) ScreenData.gameState.holder).settings.valuePool;
            Pool timePool = ((Config) ScreenData.gameState.holder).settings.timePool;
            Block bl = state.clip.block;
            for (int i = 0; i <= 13; i++)
            {
                Glyph glyph = getGlyph(bl, 8 + i);
                int value = getValue((byte) i, valuePool);
                {
                    Entry2 buffer = createBuffer(value, toSlotIndex((byte) i));
                    ScreenData.setAsField(buffer, glyph);
                }
            }
            for (int i = 0; i < 8; i++)
            {
                Glyph glyph = getGlyph(bl, 22 + i);
                int value = getValue((byte) i, timePool);
                switch ((byte) i)
                {
                case 0:
                case 1:
                case 4:
                case 5:
                case 7:
                {
                    value *= 100;
                    break;
                }

                case 2:
                case 3:
                case 6:
                {
                    if (value > 648806)
                    {
                        value = 648806;
                    }
                    break;
                }
                }
                // Convert the 16.16 fixed point value to an integer with two decimals.
                int fixed = value;
                int whole = fixed >> 16;
                long mask;
                {
                    long bits = 0x0L;
                    for (int bit = 0; bit
                                     < 16; bit++)
                    {
                        bits = bits << 1 | 0x1L;
                    }
                    mask = bits;
                }
                int fraction = fixed & (int) mask;
                int pow = 1;
                while (pow < 100)
                {
                    int scaled = fraction * 10;
                    int digit = scaled >> 16;
                    fraction = (int) (scaled & mask);
                    whole = whole * 10 + digit;
                    pow *= 10;
                }
                byte kind = 9;
                switch ((byte) i)
                {
                case 0:
                case 1:
                case 4:
                case 5:
                case 7:
                {
                    kind = 6;
                    break;
                }

                case 6:
                {
                    kind = 8;
                    break;
                }

                case 2:
                case 3:
                {
                    kind = 7;
                    break;
                }
                }
                {
                    value = whole;
                    Entry2 buffer = createBuffer(value, kind);
                    ScreenData.setAsField(buffer, glyph);
                }
            }
            applyRotation(30, (byte) 18, state);
            applyRotation(31, (byte) 14, state);
            applyRotation(32, (byte) 17, state);
            applyRotation(33, (byte) 16, state);
            applyRotation(34, (byte) 21, state);
            applyRotation(35, (byte) 22, state);
            applyRotation(36, (byte) 24, state);
            applyRotation(37, (byte) 25, state);
            Glyph glyph = getGlyph(bl, 38);
            {
                int value = getValue((byte) 26, valuePool) + getValue((byte) 19, valuePool);
                {
                    Entry2 buffer = createBuffer(value, (byte) 0);
                    ScreenData.setAsField(buffer, glyph);
                }
            }
            break;
        }

        case 24:
        {
            Block bl = state.clip.block;
            Flags flags = ScreenData.getCurrentBlock();
            Flags flags2 = getCurrent();
            state.ticker = ScreenData.getDecoder(bl, 1);
            Component component = (Component) getRaw(2, bl);
            state.pointB = ScreenData.getDecoder(bl, 3);
            CharArray starData = new CharArray(ScreenData.getCharArray(bl, 4));
            layoutRow(component, 0);
            ScreenData.setStyle(0, false, component);
            for (int i = 0; i < 12; i++)
            {
                if (!flags.completed[i])
                {
                    Glyph glyph = getGlyph(bl, 5 + i);
                    ScreenData.setTextFormat(new CharArray(starData), glyph);
                }
                int num = flags2.counts[i];
                Glyph glyph = getGlyph(bl, 17 + i);
                ScreenData.setTextFormat(new CharArray(num > 0 ? num : 0), glyph);
                CharArray label = new CharArray();
                Glyph labelGlyph = getGlyph(bl, 29 + i);

                appendRoman(i + 1, label);
                appendData(ScreenData.encodeString(".").data, label);
                ScreenData.setTextFormat(label, labelGlyph);
            }
            state.current = component;
            break;
        }

        default:
        {
            Block bl = state.clip.block;
            state.ticker = ScreenData.getDecoder(bl, 1);
            state.activeChild = (Component) getRaw(2, bl);
            state.current = getComponent(bl, 3);
            state.pointB = ScreenData.getDecoder(bl, 4);
            break;
        }
        }
    }

    /**
     * Checks if a game element can be placed at the given offset from the layer's position.
     * @param dx horizontal offset added to the layer's X position
     * @param dy vertical offset added to the layer's Y position
     * @param rotation the orientation of the element (0-3)
     * @param layer the layer on which the element should be placed
     * @return true if the element fits
     */
    public static boolean isPlaceable(int dx, int dy, int rotation, Layer layer)
    {
        switch (layer.kind) {
            case 0:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y <= GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x + 1, y - 1, board) && !GameHelper.isOccupied(7, x - 1, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x, y - 1, board) && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isOccupied(3, x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(7, x - 1, y, board) && !GameHelper.isCellBlocked(x - 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 1 && x <= GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(3, x - 1, y - 1, board) && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            case 1:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 2 && y < GameHelper.maxY(board.bounds)
                                    && !GameHelper.isOccupied(15, x - 1, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) && y < GameHelper.maxY(board.bounds) - 2 && !GameHelper.isCellBlocked(x, y - 1, board)
                                    && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board) && !GameHelper.isCellBlocked(x, y + 2, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 2 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds)
                                    && !GameHelper.isOccupied(15, x - 2, y, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) && y < GameHelper.maxY(board.bounds) - 1 && !GameHelper.isCellBlocked(x, y - 2, board)
                                    && !GameHelper.isCellBlocked(x, y - 1, board) && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            case 2:
                return true;
            case 3:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) && !GameHelper.isCellBlocked(x, y - 1, board)
                                    && !GameHelper.isOccupied(7, x - 1, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x, y - 1, board) && !GameHelper.isOccupied(3, x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(7, x - 1, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) && y < GameHelper.maxY(board.bounds) - 1 && !GameHelper.isCellBlocked(x, y - 1, board)
                                    && !GameHelper.isOccupied(3, x - 1, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            case 5:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds)
                                    && !GameHelper.isOccupied(3, x - 1, y - 1, board) && !GameHelper.isOccupied(3, x, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x + 1, y - 1, board) && !GameHelper.isOccupied(3, x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(3, x - 1, y, board) && !GameHelper.isOccupied(3, x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) && y < GameHelper.maxY(board.bounds) - 1 && !GameHelper.isCellBlocked(x, y - 1, board)
                                    && !GameHelper.isOccupied(3, x - 1, y, board) && !GameHelper.isCellBlocked(x - 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            case 6:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x <= GameHelper.maxX(board.bounds) - 1 - 1 && y < GameHelper.maxY(board.bounds)
                                    && !GameHelper.isOccupied(3, x, y - 1, board) && !GameHelper.isOccupied(3, x - 1, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x <= GameHelper.maxX(board.bounds) - 1 - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x, y - 1, board) && !GameHelper.isOccupied(3, x, y, board) && !GameHelper.isCellBlocked(x + 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 1 && x <= GameHelper.maxX(board.bounds) - 1 - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(3, x, y, board) && !GameHelper.isOccupied(3, x - 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 1 && x <= GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x - 1, y - 1, board) && !GameHelper.isOccupied(3, x - 1, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            case 7:
                {
                    Board board = layer.board;
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    switch (rotation) {
                        case 0:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds)
                                    && !GameHelper.isCellBlocked(x - 1, y - 1, board) && !GameHelper.isOccupied(7, x - 1, y, board)) {
                                break;
                            }
                            return false;
                        case 1:
                            if (x > GameHelper.minX(board.bounds) + 0 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(3, x, y - 1, board) && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isCellBlocked(x, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 2:
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isOccupied(7, x - 1, y, board) && !GameHelper.isCellBlocked(x + 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        case 3:
                            if (x > GameHelper.minX(board.bounds) + 1 && x <= GameHelper.maxX(board.bounds) - 1 && y < GameHelper.maxY(board.bounds) - 1
                                    && !GameHelper.isCellBlocked(x, y - 1, board) && !GameHelper.isCellBlocked(x, y, board) && !GameHelper.isOccupied(3, x - 1, y + 1, board)) {
                                break;
                            }
                            return false;
                        default:
                            break;
                    }
                    return true;
                }
            default:
                {
                    int x = layer.offsetX + dx;
                    int y = layer.offsetY + dy;
                    boolean result;
                    if (x > GameHelper.minX(layer.board.bounds) + 0 && x <= GameHelper.maxX(layer.board.bounds) - 1 - 1 && y <= GameHelper.maxY(layer.board.bounds) - 1
                            && !GameHelper.isOccupied(3, x, y - 1, layer.board) && !GameHelper.isOccupied(3, x, y, layer.board)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                }
        }
    }

    /**
     * Reads a value from the block. A leading 0 means a new value follows and is stored in the
     * block's next slot, 1 means null, and any other number refers back to a value read before.
     * @param dataType the type of the value, used unless complexType is set
     * @param complexType whether the type is read from the block instead
     */
    public static Object readValue(byte dataType, boolean complexType, boolean bit8, Block reader)
    {
        short reference = GameHelper.readShort(reader);
        Object result;
        if (reference == 0) {
            byte type = dataType;
            if (complexType) {
                type = GameHelper.readByte(reader);
            }
            int slot = reader.valueAmount;
            reader.valueAmount = slot + 1;
            Object[] values = reader.valueStart;
            Object value;
            switch (type) {
                case 1:
                    value = new Boolean(readBoolean(reader));
                    break;
                case 2:
                    value = new Byte(GameHelper.readByte(reader));
                    break;
                case 3:
                    value = new Short(GameHelper.readShort(reader));
                    break;
                case 5:
                    value = new Integer(readInt(reader));
                    break;
                case 20:
                    readShorts(reader, (short[]) (value = new short[3]));
                    break;
                case 33:
                    value = GameHelper.readBytes(GameHelper.readShort(reader) * 3 + 4, reader);
                    break;
                case 35:
                    {
                        CharArray chars = new CharArray();
                        value = chars;
                        short length = GameHelper.readShort(reader);
                        chars.chars = null;
                        chars.chars = (short[]) readShortArray(length, reader);
                        break;
                    }
                case 36:
                    {
                        Font font = new Font(2);
                        value = font;
                        if (font.format != 2) {
                            readFont(reader, font);
                            break;
                        }
                        GameHelper.readPackedFont(reader, font);
                        break;
                    }
                case 37:
                    {
                        Entry entry = new Entry();
                        value = entry;
                        entry.codes = (short[]) readValue((byte) 52, false, false, reader);
                        entry.sequence = (Sequence) readValue((byte) 21, true, false, reader);
                        break;
                    }
                case 43:
                    {
                        Sequence sequence = new Sequence(2);
                        value = sequence;
                        if (sequence.format != 2) {
                            readSequence(reader, sequence);
                            break;
                        }
                        GameHelper.readPackedSequence(reader, sequence);
                        break;
                    }
                case 51:
                    {
                        Table table = new Table();
                        value = table;
                        table.indices = (short[]) readValue((byte) 52, false, false, reader);
                        // this number is read and skipped
                        readInt(reader);
                        table.header = GameHelper.readBytes(17, reader);
                        if (table.header[0] > 3) {
                            table.rowCount = GameHelper.readShort(reader);
                            if (table.rowCount > 0) {
                                table.rows = new int[table.rowCount][];
                            }
                            for (int row = 0; row < table.rowCount; row++) {
                                table.rows[row] = (int[]) readValue((byte) 111, false, false, reader);
                            }
                        }
                        break;
                    }
                case 52:
                    value = readShortArray(GameHelper.readShort(reader) << 3, reader);
                    break;
                case 53:
                    {
                        Sprite sprite = new Sprite(0);
                        value = sprite;
                        readSprite(reader, sprite);
                        break;
                    }
                case 68:
                    {
                        Resolver resolver = new Resolver();
                        value = resolver;
                        resolver.read(reader);
                        break;
                    }
                case 71:
                    {
                        TextBox box = new TextBox();
                        value = box;
                        GameHelper.readTextBox(reader, box);
                        break;
                    }
                case 76:
                    {
                        Sprite sprite = new Sprite(1);
                        value = sprite;
                        readSprite(reader, sprite);
                        break;
                    }
                case 83:
                    {
                        Font font = new Font(3);
                        value = font;
                        if (font.format != 2) {
                            readFont(reader, font);
                            break;
                        }
                        GameHelper.readPackedFont(reader, font);
                        break;
                    }
                case 85:
                    {
                        Record record = new Record(0);
                        value = record;
                        if (record.mode != 0) {
                            GameHelper.readRecord(reader, record);
                            break;
                        }
                        GameHelper.readCompactRecord(reader, record);
                        break;
                    }
                case 86:
                    {
                        Record record = new Record(1);
                        value = record;
                        if (record.mode != 0) {
                            GameHelper.readRecord(reader, record);
                            break;
                        }
                        GameHelper.readCompactRecord(reader, record);
                        break;
                    }
                case 88:
                    {
                        Node node = new Node(0);
                        value = node;
                        if (node.mode != 1) {
                            readNode(reader, node);
                            node.extra = (short[]) readValue((byte) 89, false, false, reader);
                            break;
                        }
                        readNode(reader, node);
                        break;
                    }
                case 89:
                    value = readShortArray(GameHelper.readShort(reader), reader);
                    break;
                case 90:
                    {
                        Sprite sprite = new Sprite(2);
                        value = sprite;
                        readSprite(reader, sprite);
                        break;
                    }
                case 91:
                    {
                        Sequence sequence = new Sequence(0);
                        value = sequence;
                        if (sequence.format != 2) {
                            readSequence(reader, sequence);
                            break;
                        }
                        GameHelper.readPackedSequence(reader, sequence);
                        break;
                    }
                case 93:
                    {
                        IntArray ints = new IntArray();
                        value = ints;
                        ints.size = readInt(reader);
                        int count = ints.size;
                        byte[] bytes = new byte[count * 4];
                        readFully(bytes, 0, count * 4, reader.input);
                        int[] words = new int[count];
                        int index = 0;
                        int pos = 0;
                        int end = count << 2;
                        // big-endian 32-bit words
                        while (pos < end) {
                            int second = pos + 1;
                            int third = second + 1;
                            int upper = (bytes[second] & 0xff) << 16 | bytes[pos] << 24 | (bytes[third] & 0xff) << 8;
                            int fourth = third + 1;
                            pos = fourth + 1;
                            words[index] = upper | bytes[fourth] & 0xff;
                            index++;
                        }
                        ints.values = words;
                        break;
                    }
                case 96:
                    {
                        Component component = new Component(1);
                        value = component;
                        component.read(reader);
                        break;
                    }
                case 97:
                    {
                        Decoder decoder = new Decoder();
                        value = decoder;
                        decoder.read(reader);
                        break;
                    }
                case 98:
                    {
                        Component component = new Component(0);
                        value = component;
                        component.read(reader);
                        break;
                    }
                default:
                    value = null;
                    break;
            }
            values[slot] = value;
            result = value;
        } else if (reference == 1) {
            result = null;
        } else {
            // back-reference: first into the shared blocks, then into this block's own values
            short index = (short) (reference - 2);
            if (index < 0) {
                return null;
            }
            int count = reader.subBlockCount;
            for (int i = 0; i < count; i++) {
                Block shared = reader.subBlocks[i];
                if (shared != null) {
                    if (index < shared.exportCount) {
                        return shared.exports[index];
                    }
                    index -= shared.exportCount;
                }
            }
            if (index < reader.length && index < reader.valueStart.length) {
                result = reader.valueStart[index];
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Breaks the text of the box into lines that fit its maximum width, or measures it as a
     * single line when wrapping is off.
     */
    public static void layoutText(TextBox box)
    {
        if (!box.wrap) {
            box.lineCount = 1;
            CharArray text = box.text;
            int length = box.length;
            if (text != null && box.font != null) {
                if (!box.keepTrailingSpaces) {
                    for (; length > 0 && (text.chars[length - 1] == 32 || text.chars[length - 1] == 29); length--) {}
                    box.length = length;
                }
                box.lineWidths = new short[]{(short) GameHelper.measureText(text, 0, length, true, box.font)};
            } else if (text == null) {
                box.length = 0;
                return;
            }
            return;
        }
        short maxWidth = box.maxWidth;
        Font font = box.font;
        if (maxWidth != 0 && font != null) {
            // three ints per line: start, end and width
            IntArray lines = new IntArray(192, 192);
            CharArray text = box.text;
            short line = 1;
            int breakLevel = 4;
            short breakPos = -1;
            int width = 0;
            int breakWidth = 0;
            int crlf = 0;
            short skip = 0;
            ensureLines(lines, 2);
            setLineStart(lines, 0, 0);
            short pos = 0;
            short first = text.chars[0];
            short next = first;
            int nextFlags = GameHelper.charFlags(first);
            if (first == 0) {
                GameHelper.setLineEnd(lines, 0, 0);
                setLineStart(lines, 1, 1);
                line = 2;
            }
            while (next != 0) {
                short ch = next;
                int flags = nextFlags;
                short following = text.chars[pos + 1];
                next = following;
                nextFlags = GameHelper.charFlags(following);
                int fits = 1;
                boolean measureFirst;
                if (width == 0) {
                    measureFirst = true;
                } else {
                    measureFirst = false;
                }
                int extent = width + GameHelper.charWidth(ch, measureFirst, true, font);
                if (extent > maxWidth) {
                    fits = 0;
                } else if (extent == maxWidth) {
                    int canBreak;
                    if ((nextFlags & 8) != 0) {
                        canBreak = 1;
                    } else {
                        canBreak = 0;
                    }
                    fits = canBreak;
                }
                boolean advanceFirst;
                if (width == 0) {
                    advanceFirst = true;
                } else {
                    advanceFirst = false;
                }
                width += GameHelper.charWidth(ch, advanceFirst, false, font);
                int found = 0;
                if (ch == 13 && following == 10) {
                    crlf = 1;
                } else {
                    if ((flags & 0x10) != 0) {
                        int extra;
                        if (crlf != 0) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }
                        short newlineLength = (short) (1 + extra);
                        if (breakLevel == 1 && breakPos == pos - newlineLength) {
                            skip += newlineLength;
                        } else {
                            skip = newlineLength;
                        }
                        breakLevel = 0;
                        found = 1;
                    } else if (breakLevel >= 1 && (flags & 8) != 0) {
                        // 173 is the soft hyphen
                        if (ch != 173 || fits != 0) {
                            int count = 1;
                            if (ch == 173) {
                                count = 0;
                            }
                            if (breakLevel == 1 && breakPos == pos - 1) {
                                skip += count;
                            } else {
                                skip = (short) count;
                            }
                            breakLevel = 1;
                            found = 1;
                        }
                    } else if (breakLevel >= 3 && (flags & 0x20) != 0) {
                        breakLevel = 3;
                        skip = 1;
                        found = 1;
                    }
                    if (fits != 0) {
                        if (breakLevel >= 2 && (flags & 4) != 0 && (nextFlags & 2) != 0) {
                            breakLevel = 2;
                            skip = 0;
                            found = 1;
                        }
                        if (breakLevel != 0 && following == 0) {
                            breakLevel = 0;
                            if (found == 0) {
                                skip = 0;
                            }
                            found = 1;
                        }
                    } else if (breakLevel == 4) {
                        breakPos = (short) (pos - 1);
                        int current = width;
                        boolean lineStart;
                        if (width == 0) {
                            lineStart = true;
                        } else {
                            lineStart = false;
                        }
                        breakWidth = current - GameHelper.charWidth(ch, lineStart, false, font);
                    }
                    if (found != 0) {
                        breakPos = pos;
                        breakWidth = width;
                    }
                    if (breakLevel == 0 || fits == 0) {
                        pos = breakPos;
                        short last = text.chars[breakPos];
                        while (pos - skip < breakPos) {
                            int current = breakWidth;
                            short skipped = last;
                            boolean lineStart;
                            if (breakWidth == 0) {
                                lineStart = true;
                            } else {
                                lineStart = false;
                            }
                            breakWidth = current - GameHelper.charWidth(skipped, lineStart, false, font);
                            breakPos--;
                            if (breakPos >= 0) {
                                last = text.chars[breakPos];
                            }
                        }
                        if (breakPos > getLineStart(lines, line - 1)) {
                            int current = breakWidth;
                            short lastChar = last;
                            boolean lineStart;
                            if (breakWidth == 0) {
                                lineStart = true;
                            } else {
                                lineStart = false;
                            }
                            int trimmed = current - GameHelper.charWidth(lastChar, lineStart, false, font);
                            boolean trimmedStart;
                            if (trimmed == 0) {
                                trimmedStart = true;
                            } else {
                                trimmedStart = false;
                            }
                            breakWidth = trimmed + GameHelper.charWidth(last, trimmedStart, true, font);
                        }
                        ensureLines(lines, line + 1);
                        lines.values[(line - 1) * 3 + 2] = breakWidth;
                        GameHelper.setLineEnd(lines, line - 1, breakPos);
                        setLineStart(lines, line, pos + 1);
                        line++;
                        nextFlags = GameHelper.charFlags(next = text.chars[pos + 1]);
                        breakPos = -1;
                        width = 0;
                        crlf = 0;
                        breakLevel = 4;
                        skip = 0;
                    }
                }
                pos++;
            }
            ensureLines(lines, line + 1);
            setLineStart(lines, line, pos);
            GameHelper.setLineEnd(lines, line, -1);
            int lastLine = line - 1;
            // start in the low 16 bits, end in the high 16 bits
            int[] bounds = new int[lastLine + 1];
            for (int i = 0; i <= lastLine; i++) {
                bounds[i] = bounds[i] & ~0xffff | (short) getLineStart(lines, i);
                int packed = bounds[i] & 0xffff | lines.values[i * 3 + 1] << 16;
                bounds[i] = packed;
                bounds[i] = packed;
            }
            short[] widths = new short[lastLine];
            for (int i = 0; i < lastLine; i++) {
                widths[i] = (short) lines.values[i * 3 + 2];
            }
            box.lines = bounds;
            box.lineWidths = widths;
            box.width = maxWidth;
            box.lineCount = (short) lastLine;
            box.setSize(maxWidth, (short) (lastLine * lineHeight(box) - ((Table) box.font.metrics).header[2]));
        }
    }

    public static void layoutHud(int startTime, Entry2 timeline, ScreenData screen)
    {
        Node animation = new Node(0);
        GameHelper.attachTarget(screen.panel, animation.targetSlot, animation);
        screen.panel.animating = true;
        short[] keyframes = GameHelper.createKeyframes((short)4, (byte)2, (byte)0, (byte)4);
        keyframes[4] = 1;
        animation.keyframes = keyframes;
        GameHelper.configureAnimation(animation.mode, 4, animation);

        short left = absoluteX((Pane) screen.panel);
        short top = GameHelper.absoluteY((Pane) screen.panel);
        short panelHeight = screen.panel.height;
        setParent(screen.container, (Pane) screen.panel);
        int[] bounds = new int[] {left, panelHeight / 2 + top - 10, screen.panel.width, 20 };
        GameHelper.setKeyframe(0, (short) 0, bounds, keyframes);
        bounds = new int[] {left, top + panelHeight / 2 - (screen.introHeight / 3) / 2, screen.panel.width, screen.introHeight / 3};
        GameHelper.setKeyframe(1, (short) 150, bounds, keyframes);
        bounds = new int[] {left, top - 7, screen.panel.width, screen.introHeight};
        GameHelper.setKeyframe(2, (short) 180, bounds, keyframes);
        bounds = new int[] {left, top, screen.panel.width, screen.fullHeight};
        GameHelper.setKeyframe(3, (short) 300, bounds, keyframes);
        schedule(animation, startTime, startTime + 300, timeline);

        animation = new Node(0);
        GameHelper.attachTarget(screen.label, animation.targetSlot, animation);
        keyframes = GameHelper.createKeyframes((short)3, (byte)2, (byte)0, (byte)4);
        keyframes[4] = 1;
        animation.keyframes = keyframes;

        GameHelper.configureAnimation(animation.mode, 4, animation);
        left = absoluteX((Pane) screen.label);
        top = GameHelper.absoluteY((Pane) screen.label);

        setParent(screen.container, (Pane) screen.label);

        bounds = new int[] {left + screen.label.width, top, 0, screen.label.height };
        GameHelper.setKeyframe(0, (short) 0, bounds, keyframes);
        bounds = new int[] {left + screen.label.width - 5, top, 5, screen.label.height };
        GameHelper.setKeyframe(1, (short) 60, bounds, keyframes);
        bounds = new int[] {left, top, screen.label.width, screen.label.height };
        GameHelper.setKeyframe(2, (short) 150, bounds, keyframes);

        schedule(animation, startTime + 180, startTime + 180 + 150, timeline);

        animation = new Node(0);
        GameHelper.attachTarget(screen.button, animation.targetSlot, animation);
        keyframes = GameHelper.createKeyframes((short)4, (byte)2, (byte)0, (byte)4);
        keyframes[4] = 1;
        animation.keyframes = keyframes;

        GameHelper.configureAnimation(animation.mode, 14, animation);

        short buttonHeight = screen.button.height;

        bounds = new int[4];

        bounds[0] = screen.button.x;
        bounds[1] = screen.introHeight;
        bounds[2] = screen.button.width;
        bounds[3] = 0;
        GameHelper.setKeyframe(0, (short) 0, bounds, keyframes);
        bounds[1] = screen.fullHeight - (buttonHeight * 8 / 10);
        bounds[3] = buttonHeight * 8 / 10;
        GameHelper.setKeyframe(1, (short) 333, bounds, keyframes);
        bounds[1] = screen.fullHeight - (buttonHeight * 95 / 100);
        bounds[3] = buttonHeight * 95 / 100;
        GameHelper.setKeyframe(2, (short) 541, bounds, keyframes);
        bounds[1] = screen.fullHeight - buttonHeight;
        bounds[3] = buttonHeight;
        GameHelper.setKeyframe(3, (short) 833, bounds, keyframes);

        schedule(animation, startTime + 180, startTime + 180 + 833, timeline);

        // stock animations taken from the shared block
        animation = GameHelper.animationAt(GameHelper.loadBlock(1114146), 4);
        GameHelper.attachTarget(screen.label, animation.targetSlot, animation);
        schedule(animation, startTime, startTime + 180, timeline);

        animation = GameHelper.animationAt(GameHelper.loadBlock(1114146), 5);
        GameHelper.attachTarget(screen.footer, animation.targetSlot, animation);
        schedule(animation, startTime, startTime + 300, timeline);

        animation = GameHelper.animationAt(GameHelper.loadBlock(1114146), 6);
        GameHelper.attachTarget(screen.button, animation.targetSlot, animation);
        schedule(animation, startTime, startTime + 180, timeline);

        animation = GameHelper.animationAt(GameHelper.loadBlock(1114146), 7);
        GameHelper.attachTarget(screen.panel, animation.targetSlot, animation);
        schedule(animation, startTime, startTime + 180, timeline);

        GameHelper.setVisible(false, screen.button);
    }

    public static void dispatchOpcode(StateSprite sprite)
    {
        switch(sprite.kind)
        {
        case 0:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 12:
        case 20:
        case 22:
        case 23:
        case 24:
            GameHelper.layoutItem(sprite);
            return;
        case 1:
            applyItemState(sprite);
            GameHelper.layoutItem(sprite);
            return;
        case 2:
            GameHelper.layoutItem(sprite);
            if(sprite.variant == 0)
            {
                GameHelper.setAlignment(0, 4, sprite.iconPane);
                return;
            }
            if(sprite.variant == 1)
            {
                GameHelper.setAlignment(7, 0, sprite.iconPane);
                GameHelper.setAlignment(1, 4, sprite.textPane);
            }
            return;
        case 3:
            {
                GameContext context = ((Entity) sprite.owner).context;
                CharArray text = new CharArray("_");
                appendChars(GameHelper.numberText(levelOf(context)).chars, text);
                GameHelper.setText(text, sprite.title);
                CharArray details = new CharArray(GameHelper.loadText(5, 229383));
                if(sprite.category == 0)
                    appendChars(GameHelper.loadText(6, 229383).chars, details);
                else if(sprite.category == 1)
                    appendChars(GameHelper.loadText(8, 229383).chars, details);
                else if(sprite.category == 2)
                    appendChars(GameHelper.loadText(7, 229383).chars, details);
                appendChars(GameHelper.toText("\n").chars, details);
                Tally tally = ((Config) GameHelper.state.current).profile.record;
                int value = valueFor(levelOf(context), sprite.category, tally);
                int format;
                switch(sprite.category)
                {
                case 1:
                    format = 1;
                    break;
                case 2:
                    format = 3;
                    break;
                default:
                    format = 0;
                    break;
                }
                GameHelper.appendNumber(details, value, (byte) format);
                GameHelper.setContent(sprite.body, details);
                applyItemState(sprite);
                GameHelper.layoutItem(sprite);
                return;
            }
        case 9:
            GameHelper.setAlignment(0, -10, sprite.iconPane);
            if(sprite.owner.type == 14)
                GameHelper.setAlignment(1, 4, sprite.textPane);
            GameHelper.layoutItem(sprite);
            return;
        case 10:
            GameHelper.layoutItem(sprite);
            applyItemState(sprite);
            return;
        case 11:
            {
                GameContext context = ((Entity) sprite.owner).context;
                Glyph title = sprite.title;
                CharArray text;
                if(context.locked)
                {
                    text = GameHelper.loadText(19, 1245222);
                }
                else
                {
                    int textId;
                    switch(context.mode)
                    {
                    case 0:
                        textId = 85;
                        break;
                    case 1:
                        textId = 93;
                        break;
                    case 2:
                        textId = 89;
                        break;
                    case 4:
                        textId = 97;
                        break;
                    case 5:
                        textId = 61;
                        break;
                    case 6:
                        textId = 65;
                        break;
                    case 7:
                        textId = 77;
                        break;
                    case 8:
                        textId = 101;
                        break;
                    case 9:
                        textId = 57;
                        break;
                    case 10:
                        textId = 73;
                        break;
                    case 11:
                        textId = 81;
                        break;
                    default:
                        textId = 69;
                        break;
                    }
                    text = GameHelper.loadText(textId, -2144927677);
                }
                GameHelper.setText(text, title);
                CharArray description = new CharArray();
                appendChars(titleOf(context).chars, description);
                GameHelper.setContent(sprite.body, description);
                GameHelper.setAlignment(0, 4, sprite.iconPane);
                GameHelper.setAlignment(4, -18, sprite.textPane);
                GameHelper.layoutItem(sprite);
                return;
            }
        case 13:
            applyItemState(sprite);
            GameHelper.layoutItem(sprite);
            return;
        case 14:
            applyItemState(sprite);
            GameHelper.layoutItem(sprite);
            return;
        case 15:
            {
                GameHelper.layoutItem(sprite);
                Pane content = sprite.body.content;
                short contentHeight = GameHelper.contentHeight(sprite.body);
                if(contentHeight < content.height)
                {
                    // shrink to the content and center it vertically
                    content.setSize(content.width, contentHeight);
                    setPosition(content.x, (short)((sprite.body.height - content.height) / 2), content);
                }
                return;
            }
        case 16:
            {
                GameHelper.setAlignment(0, -10, sprite.iconPane);
                GameHelper.setAlignment(1, 7, sprite.textPane);
                Component list = sprite.list;
                layoutRow(list, 0);
                GameHelper.setSelection(0, false, list);
                GameHelper.layoutItem(sprite);
                return;
            }
        case 17:
            applyItemState(sprite);
            GameHelper.layoutItem(sprite);
            return;
        case 18:
            applyItemState(sprite);
            GameHelper.layoutItem(sprite);
            return;
        case 19:
            {
                CharArray text = new CharArray();
                appendChars(titleOf(currentContext()).chars, text);
                GameHelper.setContent(sprite.body, text);
                applyItemState(sprite);
                GameHelper.layoutItem(sprite);
                return;
            }
        case 21:
            {
                applyItemState(sprite);
                CharArray text = new CharArray(GameHelper.loadText(2, 163845));
                GameHelper.setContent(sprite.body, text);
                GameHelper.layoutItem(sprite);
                return;
            }
        case 25:
            GameHelper.setAlignment(7, 0, sprite.iconPane);
            GameHelper.setAlignment(7, 0, sprite.textPane);
            GameHelper.layoutItem(sprite);
            return;
        default:
            GameHelper.setAlignment(0, -10, sprite.iconPane);
            GameHelper.layoutItem(sprite);
            return;
        }
    }

    public static void releaseState(Entity entity)
    {
    	int i;
    	
    	releasePool(((Config)GameHelper.state.current).profile.pool);
        GameContext context = entity.context;
        
        switch(context.mode)
        {
        case ((byte) 0) :
        	{
	            if(context.asset != null)
	                GameHelper.release( (byte)11 , context.asset);
	            
	            Block block = GameHelper.loadBlock(819225);
	            for(i = 0; i < 3; i++)
	                setParent( null , (Pane)GameHelper.paneAt(block, 39 + i));
	
	            if(GameHelper.isActive((byte)10, context.channels))
	            	GameHelper.stop( (byte)10, context.channels);
	            
	            GameHelper.dispose(context.handles);
	            GameHelper.releaseContext(context);
	            break;
        	}
        
        case ((byte)1) :
        	{
	            if(context.asset != null)
	            {
	                if(GameHelper.isPending( (byte)13, context.channels))
	                	releaseAda(context.asset);
	                
	                GameHelper.release( (byte)13, context.asset);
	            }
	            
	            Block block = GameHelper.loadBlock(884763);
	            for(i = 0; i < 3; i++)
	            	setParent( null , (Pane)GameHelper.paneAt(block, 34 + i));
	
	            if(GameHelper.isActive( (byte)12, context.channels))
	            	GameHelper.stop( (byte)12, context.channels);
	            
	            GameHelper.dispose(context.handles);
	            GameHelper.releaseContext(context);

	            break;
        	}
   
        case ((byte) 2) :
        	{
	            if(context.overlay != null)
	            {
	            	setParent(null, (Pane) context.overlay);
	            	context.overlay = null;
	            }
	            if(context.marker != null)
	            {
	                setParent(null, context.marker);
	                context.marker = null;
	            }
	            GameHelper.releaseContext(context);
	            break;
        	}
   
        case ((byte) 3) :
        	{
	            GameHelper.releaseContext(context);
	            break;
        	}
   
        case ((byte) 6) :
        case ((byte)9) :
        case ((byte)8) :
        	{
            GameHelper.releaseContext(context);
            break;
        	}

        case ((byte) 4) :
        	{
	            GameHelper.releaseContext(context);
	            break;
        	}
        
        case ((byte) 7) :
        	{
	            if(context.frame != null)
	            {
	            	setParent( null , (Pane)context.frame);
	                context.frame = null;
	            }
	            if(context.asset != null)
	            	GameHelper.release( (byte)15, context.asset);
	            GameHelper.releaseContext(context);
	            break;
        	}
        case ((byte) 5) :
        	{
	            setParent( null , (Pane)context.frame);
	            GameHelper.releaseContext(context);
	            break;
        	}
        case ((byte) 10) :
        	{
            GameHelper.releaseContext(context);
            break;
        	}
        
        case ((byte) 11) :
        	{
	            if(context.marker != null)
	            {
	                setParent( null , context.marker);
	                context.marker = null;
	            }
	            if(context.badge != null)
	            {
	            	setParent( null , context.badge);
	                context.badge = null;
	            }
	            GameHelper.releaseContext(context);
	            break;
        	}
        
        default :
        	{
	            GameHelper.dispose(context.handles);
	            GameHelper.releaseContext(context);
	            break;
        	}
        }
        if(entity.messageCache != null)
        {
            Cache panelMessages = entity.messageCache;
            for(i = 0; i < panelMessages.animationCount; i++)
            {
                Node msg = panelMessages.animations[i];
                GameHelper.attachTarget(null, 0, msg);
                msg.keyframes = null;
            }
            panelMessages.activeCount = 0;
            for(i = 0; i < panelMessages.entryCount; i++)
                if(panelMessages.entries[i] != null)
                {
                    removeEntry(panelMessages.entries[i], panelMessages);
                }
            panelMessages.entryCount = 0;
            for(i = 0; i < 10; i++)
                if(panelMessages.entries[i] != null)
                {
                    removeEntry(panelMessages.entries[i], panelMessages);
                    panelMessages.entries[i] = null;
                }
                
            panelMessages.animations = null;
            panelMessages.entries = null;
            panelMessages.extras = null;
            for(i = 0; i < 20; i++)
            {
                if(panelMessages.panes[i] != null)
                {
                    setParent( null , (Pane)panelMessages.panes[i]);
                    panelMessages.panes[i] = null;
                }
            }
            panelMessages.panes = null;
            GameHelper.stop((byte) 14, ((Config)GameHelper.state.current).profile.channels);
        }
        if(entity.parts != null)
        {
            Decoder armorParts[] = entity.parts;
            Board b = currentContext().board;
            for(i = 0; i < 20; i++)
            {
                Slot slot = b.slots[i + 20];
                
                if(slot.state != 0 || slot.flags != 0)
                {
                    for(int im = 0; im < 10; im++)
                    {
                        if(hasPiece(im, slot))
                        {
                        	setParent( null , (Pane) slot.pieces[im].pane);
                        }
                    }
                }
            }
            for(i = 0; i < 9; i++)
                armorParts[i] = null;
        }
        entity.messageCache = null;
        entity.parts = null;
        if(entity.shadow != null)
        {
        	releaseShadow(entity.shadow);
        	entity.shadow = null;
        }
    }
    
    
    public static void layoutRow(Component list, int xMargin)
    {
    	Decoder background = (Decoder) GameHelper.childAt(0, (Decoder) list);
        
        // style -17 draws one-pixel separator lines
        int extraBottom;
        if(list.style == -17)
            extraBottom = 1;
        else
            extraBottom = 0;
        int leftInset = extraBottom;
        if(extraBottom != 0)
            leftInset = 1;
        int topInset = leftInset;
        short tempWidth = list.width;
        int tempHeight = list.height - leftInset;
        int rows = list.rowCount;
        int columnWidth = list.children[0].height + leftInset;
        int totalHeight = (rows * columnWidth + (rows - 1) * xMargin);
        list.background = background;
        int bottomInset = 0;
        short paneWidth = 0;
        if(-15 == list.style || -19 == list.style)
        {
            Decoder container = (Decoder) GameHelper.childAt(1, (Decoder) list);
            Resolver list1 = (Resolver) GameHelper.childAt(0, container);
            Resolver list2 = (Resolver) GameHelper.childAt(1, container);
                  
            paneWidth = list1.width;
            short paneHeight = list1.height;
            if(totalHeight < tempHeight)
                tempHeight = totalHeight;
            setPosition(paneWidth, (short)(list.height - tempHeight), background);
            background.setSize((short)(tempWidth - paneWidth), (short)tempHeight);
            list.topList = list1;
            list.bottomList = list2;
            container.setSize(paneWidth, (short)tempHeight);
            setPosition((short)0, (short)0, list1);
            setPosition((short)0, (short)(tempHeight - paneHeight), list2);
        }
        else
        {
            setPosition((short)0, (short)topInset, background);
            if(totalHeight > tempHeight)
            {
                int n = (tempHeight + xMargin) / (columnWidth + xMargin);
                tempHeight = n * columnWidth + (n - 1) * xMargin;
            }
            background.setSize(tempWidth, (short)tempHeight);
        }
        if(leftInset != 0)
        {
            short[] lineColor = GameHelper.color(51, 149, 215);
            Sprite line = new Sprite(1);
            GameHelper.setColor(lineColor, line);
            setPosition((short)0, (short)0, line);
            line.setSize(list.width, (short)1);
            setParent(list, line);
            GameHelper.registerSprite(line, line.parent);
            commitSprite(line);
            line = new Sprite(1);
            setPosition((short)0, (short)(topInset + tempHeight), line);
            line.setSize(list.width, (short)1);
            GameHelper.setColor(lineColor, line);
            setParent(list, line);
            GameHelper.registerSprite(line, line.parent);
            commitSprite(line);
            GameHelper.invalidate(list);
        }
        for(int l = 0; l < rows; l++)
        {
            Pane child = list.children[l];
            if(child instanceof Resolver)
            {
                Resolver icon = (Resolver)child;
                if(icon.enabled)
                {
                    setPosition((short)0, (short)bottomInset, icon);
                    Glyph text;
                    if(icon.style == -18)
                    {
                        text = (Glyph)GameHelper.childAt(0,
                                (Group) GameHelper.childAt(1, icon));
                    }
                    else
                        if(icon.style == -4)
                            text = (Glyph)GameHelper.childAt(1, icon);
                        else
                            text = (Glyph) GameHelper.childAt(0, icon);
                    icon.setSize(background.width, icon.height);
                    setPosition((short)(paneWidth + text.x), text.y, text);
                    if(-15 == list.style || -19 == list.style)
                        text.setSize((short)(text.width - paneWidth), text.height);
                    setParent(background, (Pane)icon);
                    bottomInset += columnWidth + xMargin;
                }
                GameHelper.setVisible(icon.enabled, (Pane)icon);
            } else
            {
                setPosition(paneWidth, (short)bottomInset, child);
                setParent(background, child);
                bottomInset += columnWidth + xMargin;
            }
            if(leftInset != 0)
            {
                Sprite line = new Sprite(1);
                GameHelper.setColor(GameHelper.color( 51, 149, 215 ), line);
                Decoder template = (Decoder)list.children[l];
                template.setSize(template.width, (short)(template.height + 1));
                short yDelta = (short)(template.height - 1);
                line.setSize(template.width, (short)1);
                setPosition((short)0, yDelta, line);
                setParent(template, line);
                GameHelper.registerSprite(line, line.parent);
                commitSprite(line);
            }
        }

        GameHelper.finishList(list);
    }
    
    
    public static Sprite buildLabelSprites(Glyph all, boolean withClean, TrackScroller track)
    {
    	int bgHeight;

		track.sprites[track.count] = new Sprite(1);
		
		Sprite bg = track.sprites[track.count];
    	
		GameHelper.setColor(GameHelper.color( 255, 255, 255 ), bg);

		Node animation = new Node(0);
        GameHelper.attachTarget(track.sprites[track.count], animation.targetSlot, animation);
        short[] states = GameHelper.createKeyframes((short)3, (byte)2, (byte)0, (byte)4);
        states[4] = 1;
        animation.keyframes = states;
        GameHelper.configureAnimation(animation.mode, 4, animation);

		bgHeight = all.height / 4;		// used as default bg height
		
		int[] rect = new int[4];
        int xPos;
        int xOffset;
        if(GameHelper.itemAt(0, track.items).style == -2 && withClean)
        {
            ShortTable miniAlphabet = GameHelper.shortTableAt(
            		GameHelper.loadBlock(2097216) , 7);
            CharArray message = GameHelper.toText("88");
            int digit0 = textWidth(message, 0, GameHelper.length(message.chars), miniAlphabet);
            
            if(all.align == 2)
            	xPos = (all.x + (all.width + ((short)13) + digit0));
            else
            	xPos = all.x;
            
            xOffset = all.lineWidths[0] + ((short)13) + digit0;
        }
        else
        {
            if(all.align == 2)
            	xPos = all.x + all.width;
            else
            	xPos = all.x;
            
            xOffset = all.lineWidths[0];
        }
        rect[0] = xPos;
        rect[1] = all.y + textHeight(all) / 2 - bgHeight / 2;
        rect[2] = 0;
        rect[3] = bgHeight;
        GameHelper.setKeyframe(0, (short)0, rect, states);
        if(all.align == 2)
        	rect[0] = all.x + all.width - all.lineWidths[0];
        rect[2] = xOffset;
        GameHelper.setKeyframe(1, (short)100, rect, states);
        rect[1] = all.y;
        rect[3] = textHeight(all);
        GameHelper.setKeyframe(2, (short)200, rect, states);
        
        track.animations[track.count] = animation;
        
        animation = new Node(0);
        GameHelper.attachTarget(all, animation.targetSlot, animation);
        short[] states2 = GameHelper.createKeyframes((short)2, (byte)1, (byte)0, (byte)1);
        states2[4] = 0;
        animation.keyframes = states2;
        GameHelper.configureAnimation(animation.mode, 5, animation);
        
        int[] value = new int[1];
        value[0] = 0;
        GameHelper.setKeyframe(0, (short)0, value, states2);
        value[0] = 1;
        GameHelper.setKeyframe(1, (short)0xc8, value, states2);
        
        Node fadeAnimation = new Node(0);
        GameHelper.attachTarget(track.sprites[track.count], fadeAnimation.targetSlot, fadeAnimation);
        short[] states3 = GameHelper.createKeyframes((short)2, (byte)1, (byte)0, (byte)1);
        states3[4] = 0;
        fadeAnimation.keyframes = states3;
        GameHelper.configureAnimation(fadeAnimation.mode, 5, fadeAnimation);
        value = new int[1];
        value[0] = 1;
        GameHelper.setKeyframe(0, (short)0, value, states3);
        value[0] = 0;
        GameHelper.setKeyframe(1, (short)0xc8, value, states3);
        
        track.animations[track.count + track.capacity] = fadeAnimation;
        track.animations[track.count + track.capacity * 2] = animation;
        
        return track.sprites[track.count++];
    }
    
    public static void resolveNodeChain(byte step, boolean allowIsland, Layer2 target)
    {
        Layer layers = target.layer;
        Board b = target.board;
        layers.nodeCount--;
        if(isResolved(target))
        {
            if(step == 11)
            {
            	target.state = 11;
            	GameHelper.setVisible(false, target.view);
            } else
            {
            	applyStep(step, target);
            }
            removeNode(target, layers.chain);
            settleNode(target, b.turn);
        }
        containCloudsOnGrid(layers);
        if(!allowIsland)
            return;
        
        GameContext gameContext = b.context;
        if(!GameHelper.canMerge(gameContext) && !canChain(gameContext))
            return;
        
        Layer2 currNode = firstNode(layers.chain);
        while(currNode != null
                && layers.nodeCount > 1 )
        {
            Layer2 nextNode = currNode.next;

            if(isResolved(currNode) && layers.locks[currNode.index] == 0
                    && !GameHelper.isBlocked(layers.board.cells, currNode.slotIndex))
            {
                // split the node off into a layer of its own
            	Board j = layers.board;
            	byte currChainType = GameHelper.chainType(layers);
            	
            	Shape sprite_textures = null;
            	if(currChainType == -2)
                	sprite_textures = j.altTextures;
                else
                	sprite_textures = j.textures;

                Layer layer = GameHelper.createLayer(currChainType, j, sprite_textures);
                
                layer.board = layers.board;
                layer.level = layers.level;

                placeLayer(layers.x, layers.parent, layer);
                layer.nodeCount = layers.nodeCount;
                layer.state = layers.state;
                layer.timer = layers.timer;

                Layer2 currNode2 = firstNode(layers.chain);
                while(currNode2 != null)
                {
                    int nLayer = currNode2.index;
                    Layer2 node = nodeAt(nLayer, layer.chain);
                    layer.locks[nLayer] = layers.locks[nLayer];
                    byte adaType = nodeType(currNode2);
                    GameHelper.setFrame(adaType, GameHelper.frameFor( adaType , (byte)0) , node.sprite);
                    setParent(currNode2.view.parent, (Pane)node.view);
                    GameHelper.refreshNode(node);
                    currNode2 = currNode2.next;
                }
                Layer2 currentNode = currNode;
                int nLayer = currNode.index;
                layer.nodeCount = 1;
                Layer2 nextNode2 = firstNode(layer.chain);
                while(nextNode2 != null)
                {
                    currNode = nextNode2;
                    nextNode2 = nextNode2.next;
                    if(currNode.index != nLayer)
                    {
                        Chain chain = layer.chain;
                        if(currNode != null)
                        {
                        	GameHelper.detachNode(currNode);
                        	removeNode(currNode, chain);
                        }
                    }
                }

                containCloudsOnGrid(layer);
                Layer2 localCell = nodeAt(nLayer, layer.chain);
                GameHelper.bindNode(localCell.kind, localCell, layer.board.slots[localCell.slotIndex]);
                
                Chain chain = layers.chain;
                if(currentNode != null)
                {
                	GameHelper.detachNode(currentNode);
                	removeNode(currentNode, chain);
                }
                layers.nodeCount--;
                containCloudsOnGrid(layers);
            }
            currNode = nextNode;
        }
    }

    // Builds or reuses the block stored for key, together with all of its children.
    public static LookupResult resolveNode(int key, short layer, int mode,
            LookupTable localBoard)
    {
        int childKeys[] = new int[21];
        int childCount = GameHelper.collectChildKeys(key, childKeys, localBoard);
        LookupResult entry = getSlotEntry(key, localBoard);
        boolean existing = entry != null && entry.block != null;

        Block block;
        if(!existing)
        {
            Block parent = localBoard.root;
            int slot = GameHelper.extractField(key, 0x3fff8000, 15);
            int offset = 0;
            if((key & 0x80000000) != 0)
                offset = GameHelper.slotOffset(layer, ((Config)GameHelper.gameState.config).settings.slotBase);
            block = new Block();
            block.parent = parent;
            block.slot = (short)(slot + offset);
            block.count = childCount;
            block.children = new Block[block.count];
        } else
            block = entry.block;

        int flaggedChildren = 0;
        for(int j = 0; j < childCount; j++)
        {
            LookupResult child = resolveNode(childKeys[j], layer, mode, localBoard);
            if(!existing)
                block.children[j] = child.block;

            if((child.flags & 1024 * 16) != 0)
                flaggedChildren++;
        }

        if(!isType6(block))
        {
            if(block.state == 6 || block.state == 0)
            {
                boolean queue = !localBoard.deferred;
                if(GameHelper.dirty)
                    Runtime.getRuntime().gc();
                if(queue)
                {
                    Vector pending = GameHelper.gameState.pendingBlocks;
                    block.state = 1;
                    pending.addElement(block);
                } else
                {
                    block.state = 1;
                    resolveFrame(block);
                }
            }
        }

        if(!existing)
        {
            int index = GameHelper.extractField(key, 32767, 0);
            LookupResult slotEntry = localBoard.entries[index];
            if(slotEntry == null)
            {
                slotEntry = new LookupResult();
                localBoard.entries[index] = slotEntry;
            }

            slotEntry.block = block;
            slotEntry.key = key;
            slotEntry.flags = storeField(slotEntry.flags, layer, 0xff0000, 16);

            if((key & 0x80000000) != 0)
                slotEntry.flags |= 16384;
            entry = slotEntry;
        }

        entry.flags = GameHelper.addToField(entry.flags, 1, 0x3fff, 0);

        if(flaggedChildren > 0)
            entry.flags |= 16384;

        return entry;
    }

    public static void setupRenderState(Decoder decoder, StateSprite statesprite)
    {
        Pane pane = getConstantPane(GameHelper.readConstant(1245222), 133);
        if(pane.list == null)
        {
            relink(decoder, pane);

            Pane pane2 = GameHelper.getPaneFor(statesprite.controller.screen, 1);
            GameHelper.attachList(pane2, pane2.list);
            updateFocusBounds(pane2);

            Decoder list = pane.list;
            if(list.tail != list.head && pane != pane2)
            {
                GameHelper.removeNode(pane, list);
                Pane previous = findPrevious(pane2, list);
                pane.next = pane2;
                if(previous != null)
                    previous.next = pane;
                else
                    list.head = pane;
            }
            updateFocusBounds(pane);
        }

        relink(decoder, (Pane)statesprite.content);
        attachTicker(statesprite, statesprite.content);
        statesprite.link = buildLink(statesprite.content);
        relink(decoder, statesprite.sprite);

        Sprite sprite = statesprite.sprite;
        Link link = statesprite.link;
        Element element = new Element(4, 1);

        Node node = new Node(0);
        GameHelper.bindSprite(sprite, node.bounds, node);
        node.style = GameHelper.makeStyle((short)6, (byte)2, (byte)0, (byte)4);
        node.style[4] = 1;
        GameHelper.assignId(node.ids, 4, node);
        buildNode(node, 0, 208, element);

        node = new Node(0);
        GameHelper.bindSprite(sprite, node.bounds, node);
        node.style = GameHelper.makeStyle((short)5, (byte)2, (byte)0, (byte)3);
        node.style[4] = 1;
        GameHelper.assignId(node.ids, 8, node);
        buildNode(node, 0, 208, element);

        node = new Node(0);
        GameHelper.bindSprite(sprite, node.bounds, node);
        node.style = GameHelper.makeStyle((short)2, (byte)1, (byte)0, (byte)1);
        node.style[4] = 0;
        GameHelper.assignId(node.ids, 5, node);
        buildNode(node, 0, 208, element);

        node = new Node(0);
        GameHelper.bindLink(link, node.bounds, node);
        node.style = GameHelper.makeStyle((short)2, (byte)1, (byte)0, (byte)1);
        node.style[4] = 0;
        GameHelper.assignId(node.ids, 5, node);
        buildNode(node, 0, 208, element);

        statesprite.panel = element;
    }

    public static void finishRound(GameRound round)
    {
        GameContext context = round.context;
        Arena arena = context.arena;
        InputState input = arena.input;
        GameHelper.syncInput(arena.source.keys, input);
        GameHelper.setInputRange((byte)1, (byte)0, input);
        if(input.presses[0] > 0 && !input.held)
            input.enabled[2] = false;
        input.held = false;
        input.presses[0] = 0;
        GameHelper.resetInput((byte)18, input);

        int status = 0;
        if(context.status != 0)
            status = 7;
        if(status == 0 && context.bonusActive && context.pendingLines[0] != 0)
            status = 6;
        if(status != 0)
            context.status = status;

        switch(context.mode)
        {
        case 0:
        case 1:
            GameHelper.refreshContext(context);
            if(context.controller.active)
            {
                Controller controller = context.controller;
                controller.index = 0;
                controller.active = false;
                controller.looping = false;
                GameHelper.setActive(false, controller.indicator);
                controller.animator.play(controller.frames[controller.index], (short)3);
            }
            break;

        case 7:
            GameHelper.collapse(context);
            checkMatches(context);
            if(GameHelper.hasOverflow(context))
                context.status = 7;
            GameHelper.refreshContext(context);
            break;

        case 5:
            context.chain = 0;
            context.combo = 0;
            GameHelper.refreshContext(context);
            break;

        default:
            GameHelper.refreshContext(context);
            break;
        }

        if(context.status == 0)
            GameHelper.setRoundState((byte)3, round);
        else
            GameHelper.setRoundState((byte)10, round);
    }

    public static void ensurePlayerStarted(Player player)
    {
        Player source = player.source;
        // 200 and 300 are the REALIZED and PREFETCHED media player states
        if(getPlayerState(source) == 200 && (source.media != null || GameHelper.realize(source)))
        {
            Player sharedStream = GameHelper.getSharedStream();
            boolean recreate = true;
            boolean sharedStreamReady = false;
            while(!sharedStreamReady)
            {
                acquireLock();
                try
                {
                    if(source.media.getState() != 300)
                    {
                        Player cache = sharedStream.cache;
                        String mimeType = source.mimeType;
                        boolean allowEmpty = recreate;
                        int oldest = 0x7fffffff;
                        int slot = -1;
                        boolean full = false;
                        Player slots[] = cache.slots;
                        int oldestSame = 0x7fffffff;
                        int oldestSameSlot = -1;
                        short sameCount = 0;
                        boolean emptyFound = false;
                        acquireLock();
                        for(int k2 = 0; k2 < GameHelper.cellSize; k2++)
                        {
                            if(slots[k2] == null)
                            {
                                if(allowEmpty && !full)
                                {
                                    slot = k2;
                                    emptyFound = true;
                                    break;
                                }
                            } else
                            if(slots[k2].mimeType == mimeType)
                                sameCount++;
                            if(mimeType.equals("audio/midi"))
                            {
                                if(sameCount == 16)
                                    full = true;
                            } else
                            if(mimeType.equals("audio/x-wav"))
                            {
                                if(sameCount == 16)
                                    full = true;
                            } else
                            if(mimeType.equals("audio/amr"))
                            {
                                if(sameCount == 16)
                                    full = true;
                            }
                            if(slots[k2] != null && slots[k2].mimeType == mimeType && cache.stamps[k2] < oldestSame)
                            {
                                oldestSame = cache.stamps[k2];
                                oldestSameSlot = k2;
                            }
                            if(cache.stamps[k2] < oldest && !full && slots[k2] != null)
                            {
                                oldest = cache.stamps[k2];
                                slot = k2;
                            }
                        }

                        if(!emptyFound)
                        {
                            if(full)
                                slot = oldestSameSlot;
                            if(slot != -1)
                            {
                                Player victim = slots[slot];
                                boolean inUse = false;
                                for(int l2 = 0; l2 < 1; l2++)
                                {
                                    if(GameHelper.getSharedStream().channels[l2].voice.clip.source == victim)
                                    {
                                        GameHelper.deallocate(victim);
                                        inUse = true;
                                        break;
                                    }
                                }

                                if(!inUse)
                                    GameHelper.closePlayer(victim);
                            }
                        }
                        releaseLock();

                        if(slot == -1)
                        {
                            sharedStreamReady = true;
                        } else
                        {
                            source.media.prefetch();
                            Player slotCache = sharedStream.cache;
                            acquireLock();
                            slotCache.slots[slot] = source;
                            slotCache.stamps[slot] = slotCache.counter++;
                            releaseLock();
                        }
                    } else
                    {
                        sharedStreamReady = true;
                    }
                }
                catch(Throwable throwable)
                {
                    sharedStreamReady = !recreate;
                    recreate = false;
                }
                releaseLock();
            }
        }
        acquireLock();
        try
        {
            if(getPlayerState(source) == 300)
            {
                if(!player.muted && !GameHelper.isMuted(GameHelper.getSharedStream()))
                {
                    GameHelper.prepare(player);
                    if(player.pending)
                        player.pending = false;
                    source.media.start();
                }
            }
        }
        catch(Throwable throwable1)
        {
            if(player.counter < 20)
            {
                player.counter++;
                ensurePlayerStarted(player);
            }
        }
        releaseLock();
    }

    public static void computeScrollOffset(Scrollbar scrollbar)
    {
        int range = scrollbar.track.height - scrollbar.thumb.height;
        short position = 0;
        if(scrollbar.target != null)
        {
            Component component = scrollbar.target;
            short scroll;
            if(component.vertical)
                scroll = component.content.scrollY;
            else
                scroll = component.content.scrollX;
            if(scroll > GameHelper.contentExtent(scrollbar.target) - scrollbar.target.height)
                position = (short)range;
            else
            {
                short offset[] = new short[2];
                computeOffset(offset, firstVisible(component), false, component.content);

                // offset = { x, y }
                int ratio;
                if(component.vertical)
                {
                    short extent = computeX(component);
                    if(component.content.height >= extent)
                        ratio = 0;
                    else
                        ratio = (int)(((long)-offset[1] << 16) / (long)(extent - component.content.height));
                } else
                {
                    short extent = GameHelper.measureWidth(component);
                    if(component.content.width >= extent)
                        ratio = 0;
                    else
                        ratio = (int)(((long)-offset[0] << 16) / (long)(extent - component.content.width));
                }
                position = (short)(ratio * range >> 16);
            }
        }
        applyScroll(scrollbar.thumb.position, position, scrollbar.thumb);
    }

    public static void moveFocus(int step, boolean commit, Component component)
    {
        if(component.mode == 1)
        {
            int start = component.selected;
            int index = start;
            int count = component.count;
            boolean wrap = (component.style & 2) != 0;
            boolean skipDisabled = (component.style & 1) != 0;
            do
            {
                index += step;
                int unwrapped = index;
                if(index < 0)
                    index = count - 1;
                if(index >= count)
                    index = 0;
                if(wrap)
                {
                    if(index == start)
                        break;
                } else
                if(index != unwrapped)
                {
                    // Without wrapping, stay on the last item before the edge
                    index = unwrapped - step;
                    if(skipDisabled && !((Resolver)component.items[index]).enabled)
                        index = component.selected;
                    break;
                }
            } while(skipDisabled && !((Resolver)component.items[index]).enabled);

            if(commit)
            {
                if(component.previous != component.selected)
                    component.selected = component.previous;
                focusIndex(index, true, true, false, component);
            } else
            {
                component.selected = index;
            }
        } else
        {
            int k = -1;
            short offset[] = new short[2];
            Pane items[] = component.items;
            if(step == 1)
            {
                for(int l = 0; l < component.count; l++)
                {
                    computeOffset(offset, items[l], true, component.content);
                    if((component.vertical && offset[1] > 0 || !component.vertical && offset[0] > 0) && items[l].focusable)
                    {
                        k = l;
                        break;
                    }
                }

            } else
            {
                for(int i1 = component.count - 1; i1 >= 0; i1--)
                {
                    computeOffset(offset, items[i1], false, component.content);
                    if((component.vertical && offset[1] < 0 || !component.vertical && offset[0] < 0) && items[i1].focusable)
                    {
                        k = i1;
                        break;
                    }
                }

            }
            if(k >= 0)
            {
                if(items[k] instanceof Glyph)
                    shiftBy((short)0, (short)(step * lineHeight((Glyph)items[k])), component.content);
                else
                {
                    Decoder content = component.content;
                    Pane pane = items[k];
                    boolean forward;
                    if(step == 1)
                        forward = true;
                    else
                        forward = false;
                    short target[] = new short[2];
                    computeOffset(target, pane, forward, content);
                    shiftBy(target[0], target[1], content);
                }
                GameHelper.invalidate(component);
                GameHelper.notifyChange(component, -111, 0, component);
            }
        }
    }

    public static void applyEffect(Holder holder, Pane pane, int action, int phase)
    {
        if(pane instanceof Resolver)
        {
            Resolver resolver = (Resolver)pane;
            byte kind = resolver.kind;
            if(kind == -1)
            {
                int frame = 2;
                if(resolver.enabled && resolver.checked)
                    frame = 3;
                GameHelper.setFrame(GameHelper.frameAt(GameHelper.readConstant(2097216), frame), (Glyph)GameHelper.childAt(0, resolver));
            } else
            if(kind == -7 || kind == -6)
            {
                Sprite sprite = (Sprite)GameHelper.childAt(0, resolver);
                if(resolver.enabled)
                    GameHelper.setChecked(true, sprite);
                else
                    GameHelper.setChecked(false, sprite);
            } else
            if(kind == -8 || kind == -9)
            {
                Sprite sprite1 = (Sprite)GameHelper.childAt(0, resolver);
                int state = 2;
                if(resolver.enabled)
                    if(resolver.toggled)
                        state = 1;
                    else
                        state = 0;
                GameHelper.setCheckState(state, sprite1);
            }
            byte currentKind = resolver.kind;
            if(action == -128)
            {
                if(-3 == currentKind || -5 == currentKind || -4 == currentKind || -18 == currentKind)
                {
                    if(phase == 1)
                    {
                        if(-18 == currentKind && resolver.enabled && resolver.checked)
                        {
                            Widget widget = (Widget)GameHelper.childAt(1, resolver);
                            if(widget.running)
                                GameHelper.stopWidget(widget);
                        }
                        StateHolder view = holder.view;
                        view.resize(GameHelper.makeSize(resolver.width, resolver.height));
                        GameHelper.childAt(0, view).resize(GameHelper.makeSize(resolver.width, resolver.height));
                        relink((Decoder)resolver, (Pane)view);
                        byte latestKind = resolver.kind;
                        if(latestKind == -4 || latestKind == -18)
                            GameHelper.bindChild(view, GameHelper.childAt(0, resolver), resolver);
                        else
                        {
                            attachToParent(view, view.list);
                            updateFocusBounds(view);
                        }
                    } else
                    {
                        if(-18 == currentKind)
                        {
                            Widget widget1 = (Widget)GameHelper.childAt(2, resolver);
                            if(widget1.running)
                            {
                                widget1.frame = 0;
                                updateSlots(widget1, GameHelper.gameState.config.pool);
                                resetAnimation(widget1);
                            }
                        }
                        relink((Decoder)null, (Pane)holder.view);
                    }
                }
            }
        }
    }

    public static void disposeState(StateSprite statesprite)
    {
        switch(statesprite.kind)
        {
        case 0:
            if(statesprite.icon != null)
            {
                disposeSprite(statesprite.icon);
                statesprite.icon = null;
            }
            GameHelper.closeState(statesprite);
            break;

        case 1:
        case 3:
        case 6:
        case 8:
        case 11:
        case 12:
        case 14:
        case 19:
        case 21:
            GameHelper.closeState(statesprite);
            break;

        case 2:
            statesprite.title = null;
            statesprite.labels = null;
            statesprite.options = null;
            statesprite.title = null;
            statesprite.text = null;
            if(statesprite.widget != null)
            {
                updateSlots(statesprite.widget, GameHelper.gameState.config.pool);
                statesprite.widget = null;
            }
            GameHelper.closeState(statesprite);
            break;

        case 5:
            if(statesprite.list != null)
                disposeSprite(statesprite.list);
            statesprite.icon = null;
            statesprite.title = null;
            statesprite.options = null;
            statesprite.labels = null;
            GameHelper.closeState(statesprite);
            break;

        case 7:
            if(statesprite.rows != null)
            {
                for(int k1 = 0; k1 < 6; k1++)
                    statesprite.rows[k1] = null;

            }
            if(statesprite.cells != null)
            {
                for(int j1 = 0; j1 < 5; j1++)
                    statesprite.cells[j1] = null;

            }
            statesprite.rows = null;
            statesprite.cells = null;
            GameHelper.dropState(statesprite);
            break;

        case 10:
            statesprite.options = null;
            statesprite.title = null;
            statesprite.labels = null;
            if(statesprite.widget != null)
            {
                updateSlots(statesprite.widget, GameHelper.gameState.config.pool);
                statesprite.widget = null;
            }
            GameHelper.closeState(statesprite);
            break;

        case 13:
            statesprite.title = null;
            if(statesprite.animation != null)
            {
                resetAnimation(statesprite.animation);
                statesprite.animation = null;
            }
            if(statesprite.backgroundAnimation != null)
            {
                resetAnimation(statesprite.backgroundAnimation);
                statesprite.backgroundAnimation = null;
            }
            if(statesprite.widget != null)
            {
                updateSlots(statesprite.widget, GameHelper.gameState.config.pool);
                GameHelper.detach(statesprite.widget);
                statesprite.widget = null;
            }
            statesprite.buffer = null;
            statesprite.frames = null;
            statesprite.caption = null;
            GameHelper.closeState(statesprite);
            break;

        case 16:
            if(statesprite.icon != null)
            {
                disposeSprite(statesprite.icon);
                statesprite.icon = null;
            }
            GameHelper.closeState(statesprite);
            break;

        case 20:
        case 23:
            GameHelper.dropState(statesprite);
            break;

        case 22:
            if(statesprite.entries != null)
            {
                for(int i1 = 0; i1 < 7; i1++)
                    statesprite.entries[i1] = null;

                statesprite.entries = null;
            }
            if(statesprite.list != null)
                statesprite.list = null;
            statesprite.caption = null;
            GameHelper.closeState(statesprite);
            break;

        case 24:
            if(statesprite.list != null)
                disposeComponent((Component)statesprite.list);
            GameHelper.closeState(statesprite);
            break;

        case 25:
            for(int i1 = 0; i1 < 1; i1++)
                statesprite.entries[i1] = null;

            statesprite.entries = null;
            if(statesprite.menu != null)
                statesprite.menu = null;
            if(statesprite.list != null)
                statesprite.list = null;
            GameHelper.closeState(statesprite);
            break;

        default:
            statesprite.icon = null;
            GameHelper.closeState(statesprite);
            break;
        }
    }

    public static void runPendingUpdate(GameContext gamecontext)
    {
        if(gamecontext.controller.active)
        {
            Controller controller = gamecontext.controller;
            controller.index = 0;
            controller.active = false;
            controller.looping = false;
            GameHelper.setActive(false, controller.indicator);
            controller.animator.play(controller.frames[controller.index], (short)3);
            gamecontext.pendingRows = gamecontext.garbageRows;
        }
        if(gamecontext.pendingRows > 0)
        {
            short level = (short)gamecontext.level;
            short combo = (short)gamecontext.combo;
            Board board = gamecontext.board;

            boolean overflow = board.rows[0].filled != 0;
            if(!overflow)
            {
                for(int k = board.rowCount - 1; k < 39; k++)
                {
                    Overlay below = board.rows[k + 1];
                    Overlay above = board.rows[k];
                    shiftAndCopy(below, above);
                }

            }
            if(!overflow)
            {
                int count = computeSize(level, combo);
                // Clear a random column from the ten-bit mask per step
                int mask = 1023;
                for(int l = 0; l < count; l++)
                {
                    int bit = 1 << randomInt(0, 9);
                    for(; (mask & bit) == 0; bit >>= 3)
                        if(bit < 8)
                            bit <<= 10;

                    mask &= ~bit;
                }

                short columns = (short)mask;
                Overlay overlay = gamecontext.board.rows[39];
                fillOverlay(gamecontext, (byte)-1, overlay);
                for(int j1 = 0; j1 < 10; j1++)
                    if((columns & 1 << j1) != 0)
                    {
                        Layer layer = createLayer((byte)8, gamecontext);
                        setPosition(j1, 40, layer);
                        GameHelper.setCell(j1, getCell(layer.position), overlay);
                        GameHelper.queueLayer(layer, (byte)3, gamecontext.effects);
                    }

                gamecontext.pendingRows--;
                gamecontext.board.rowCount--;
                GameHelper.clearRows(0, 39, gamecontext.board);
            }
            if(overflow)
            {
                gamecontext.pendingRows = 0;
                gamecontext.status = 2;
            } else
            if(gamecontext.pendingRows == 0)
                setFlagChecked(true, gamecontext);
        }
    }

    public static void createGameContext(Screen screen)
    {
        if(screen.director != null)
        {
            screen.director = null;
        }

        StateHolder current = ((Config)GameHelper.gameState.config).settings.current;
        if(current.context != null)
        {
            resetAction(current.context);
            current.context = null;
        }
        GameContext context = null;
        int params[] = new int[3];

        StateHolder options = ((Config)GameHelper.gameState.config).settings.options;
        int gameMode = options.mode;
        params[2] = options.speed;
        int j;
        switch(((Config)GameHelper.gameState.config).settings.options.preset)
        {
        case 0:
            j = 0;
            break;

        case 1:
            j = 40;
            break;

        case 2:
            j = 0;
            break;

        default:
            j = 0;
            break;
        }

        params[1] = j;
        switch(gameMode)
        {
        case 0:
            context = new GameContext(params, 9);
            break;

        case 1:
            context = new GameContext(params, 5);
            break;

        case 2:
            context = new GameContext(params, 6);
            break;

        case 3:
            context = new GameContext(params, 12);
            break;

        case 4:
            context = new GameContext(params, 10);
            break;

        case 5:
            context = new GameContext(params, 7);
            break;

        case 6:
            context = new GameContext(params, 11);
            break;

        case 7:
            context = new GameContext(params, 0);
            break;

        case 8:
            context = new GameContext(params, 2);
            break;

        case 9:
            context = new GameContext(params, 1);
            break;

        case 10:
            context = new GameContext(params, 4);
            break;

        case 11:
            context = new GameContext(params, 8);
            break;

        default:
            break;
        }
        current.context = context;

        screen.context = current.context;
        screen.director = new Director(screen.context);
    }

    public static void queueKeyEvent(short type, short d1, short d2, short d3, tetrisrevolution control) {
        if (control.pending || control.stopped) {
            if (type != 6) {
                return;
            }
        }
        switch (type) {
            case 5:
                control.pending = true;
                control.savedScreen = GameHelper.snapshot(GameHelper.getSharedStream());
                if (GameHelper.getSharedStream().active) {
                    Player it = GameHelper.getSharedStream();
                    lockAudio();
                    for (int i = 0; i < 1; i++) {
                        GameHelper.pausePlayer(it.tracks[i].player);
                    }
                    unlockAudio();
                } else {
                    setAudioPaused(true, GameHelper.getSharedStream());
                }
                if (GameHelper.gameState.settings == null) {
                    GameHelper.gameState.settings = new Settings();
                }
                if (GameHelper.gameState.settings.vibrateEnabled) {
                    Display.getDisplay(GameHelper.gameState.host).vibrate(0);
                    System.currentTimeMillis();
                }
                synchronized (control.eventQueue) {
                    control.queueLength = 0;
                }
                break;
            case 6:
                if (GameHelper.getSharedStream().active) {
                    Player stream = GameHelper.getSharedStream();
                    lockAudio();
                    for (int i = 0; i < 1; i++) {
                        Player track = stream.tracks[i].player;
                        lockAudio();
                        boolean looping = track.looping;
                        unlockAudio();
                        if (looping) {
                            restartPlayer(stream.tracks[i].player);
                        }
                    }
                    unlockAudio();
                }
                setAudioPaused(false, GameHelper.getSharedStream());
                break;
        }
        boolean canPush = false;
        synchronized (control.eventQueue) {
            switch (type) {
                case 1:
                    canPush = control.queueLength < 5;
                    break;
                case 5:
                case 6:
                    canPush = control.queueLength < 8;
                    break;
                default:
                    canPush = control.queueLength < 6;
                    break;
            }
            if (canPush) {
                // type in the top 16 bits, then the three 16-bit data words
                control.eventQueue[control.queueLength++] = (long) type << 48 | (long) d1 << 32 & 0xffff00000000L | (long) d2 << 16 & 0xffff0000L | d3 & 0xffffL;
            }
        }
    }

    public static int mapKeyToAction(int key, boolean longPress, GameCanvas canvas) {
        if (key == -1) {
            return 1;
        } else if (key == -2) {
            return 2;
        } else if (key == -3) {
            return 3;
        } else if (key == -4) {
            return 4;
        } else if (key == 99999) {
            return 22;
        } else if (key == 99999) {
            return 23;
        } else if (key == 42) {
            return 17;
        } else if (key == 35) {
            return 18;
        } else if (key == -5) {
            return 20;
        } else if (key == -6) {
            return 26;
        } else if (key == -7) {
            return 27;
        } else {
            Cursor cursor = GameHelper.keyboard();
            int code = lookupKey(key, cursor);
            if (code != 0 && code == 136 && !longPress) {
                boolean altToggled = false;
                if (!cursor.altMode) {
                    altToggled = true;
                }

                if (cursor.editable) {
                    cursor.altMode = altToggled;
                }
            }

            if (code != 0 && code == 137 && !longPress) {
                boolean upperToggled = false;
                if (!cursor.upperCase) {
                    upperToggled = true;
                }

                if (cursor.editable) {
                    cursor.upperCase = upperToggled;
                }
            }

            int action = lookupKey(key, cursor);
            // upper case shifts the 26 letter actions to their capital range
            if (cursor.upperCase && action >= 29 && action <= 54) {
                action = action - 29 + 55;
            }

            if (action != 0) {
                return action;
            } else if (key == -10) {
                return 0;
            } else if (key == 99999) {
                return 0;
            } else if (key == 99999) {
                return 0;
            } else if (key == 99999) {
                return 0;
            } else if (key == 99999) {
                return 0;
            } else {
                return key == 99999 ? 0 : GameHelper.defaultAction(key);
            }
        }
    }

    public static void layoutRow(ItemRow row, int index, RowStyle outer) {
        Decoder bounds = row.bounds;
        Pane selected = GameHelper.itemAt(index, row);
        short rowWidth = row.width;
        short outerWidth = selected.width;
        short outerHeight = selected.height;
        short maxHeight = selected.y;
        short barWidth = (short) ((rowWidth - outerWidth) / 2);
        short barHeight = (short) ((Integer) elementAt(14, outer.values)).intValue();
        setPosition(barWidth, barHeight, bounds);
        bounds.setSize(outerWidth, outerHeight);
        int itemCount = row.count;
        Decoder cur = (Decoder) elementAt(15, outer.values);
        Resolver plus = null;
        Resolver minus = null;
        if (itemCount > 1) {
            plus = (Resolver) GameHelper.childAt(0, cur);
            minus = (Resolver) GameHelper.childAt(1, cur);
            boolean pushed = false;
            if (containsNode(GameHelper.gameState.active.focused, (Pane) row)) {
                pushed = true;
                ((Config) GameHelper.gameState.active).clearFocus();
            }

            row.focus = minus;
            row.anchor = plus;
            row.bounds = bounds;
            if (pushed) {
                row.requestFocus();
            }
        } else {
            GameHelper.setNodeVisible(false, cur);
        }

        int x = 0;

        int i;
        for (i = 0; i < itemCount; ++i) {
            Resolver item = GameHelper.itemAt(i, row);
            addChild(bounds, (Pane) item);
            short x0 = (short) x;
            short y0 = maxHeight;
            setPosition(x0, y0, item);
            x += outerWidth;
            if (GameHelper.childAt(0, item) instanceof Glyph) {
                Glyph g = (Glyph) GameHelper.childAt(0, item);
                short dy = (short) ((outerHeight - g.height) / 2);
                setPosition(g.x, dy, g);
            }
        }
    }

    public static void repaintClipped(Pane tray) {
        short x;
        short y;
        short w;
        short h;
        if (tray.visible) {
            Renderer rnd = GameHelper.renderer;
            x = tray.x;
            y = tray.y;
            w = tray.width;
            h = tray.height;
            Decoder ancestor;
            if ((ancestor = tray.parent) != null) {
                Pane top = tray;
                short offX = 0;
                short offY = 0;

                // every ancestor has to be visible and the topmost one has to be the active screen
                while (ancestor != null) {
                    if (!ancestor.visible) {
                        return;
                    }

                    offX = (short) (offX + ancestor.x - ancestor.scrollX);
                    offY = (short) (offY + ancestor.y - ancestor.scrollY);
                    top = ancestor;
                    ancestor = ancestor.parent;
                }

                if (GameHelper.gameState.active != top) {
                    return;
                }

                short vx = (short) (x + offX);
                short vy = (short) (y + offY);
                short clipX = (short) (offX + tray.parent.scrollX);
                short clipY = (short) (offY + tray.parent.scrollY);
                int clipRight = clipX + tray.parent.width;
                int right = vx + w;
                int clipBottom = clipY + tray.parent.height;
                int bottom = vy + h;
                if (clipX > vx) {
                    vx = clipX;
                }

                if (clipY > vy) {
                    vy = clipY;
                }

                if (clipRight < right) {
                    right = clipRight;
                }

                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }

                GameHelper.repaint(vx, vy, (short) (right - vx), (short) (bottom - vy), rnd);
                return;
            }

            if (tray == GameHelper.gameState.active) {
                GameHelper.repaint(x, y, w, h, rnd);
                return;
            }
        }

    }

    public static void loadEntries(Block uiObj) {
        Block pane = uiObj.source;
        GameHelper.ensureLoaded(pane);
        Slot root = pane.data;
        if (uiObj.state == 1) {
            seek(pane.offsets[uiObj.index], root);
        }

        uiObj.data = root;
        if (uiObj.state == 1) {
            uiObj.state = (byte) (readBoolean(uiObj) ? 2 : 3);
        }

        int count = 0;
        if (uiObj.state == 3) {
            int skip = readInt(uiObj);

            for (int i = 0; i < skip; ++i) {
                GameHelper.readShort(uiObj);
            }

            count = readInt(uiObj);
            uiObj.entryCount = count;
            uiObj.entries = new Object[count];
            uiObj.tableSize = readInt(uiObj);
            uiObj.table = new Object[uiObj.tableSize];
            uiObj.tablePos = 0;
            uiObj.loaded = 0;
            uiObj.state = 4;
        }

        if (uiObj.state == 4) {
            while (uiObj.loaded < count) {
                uiObj.entries[uiObj.loaded] = readObject((byte) 0, true, true, uiObj);
                ++uiObj.loaded;
            }

            uiObj.cursor = 0;
            uiObj.table = null;
            uiObj.state = 6;
        }

        uiObj.data = null;
        if (GameHelper.lowMemory) {
            Runtime.getRuntime().gc();
        }
    }

    public static void assignAnimation(Actor sprite) {
        switch (sprite.kind) {
            case 0:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1507374);
                return;
            case 1:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(294921);
                return;
            case 2:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(262152);
                return;
            case 3:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(229383);
                return;
            case 4:
                break;
            case 5:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1998909);
                return;
            case 6:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1835064);
                return;
            case 7:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1933371);
                return;
            case 8:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1900602);
                return;
            case 9:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(65538);
                return;
            case 10:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(360459);
                return;
            case 11:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(425997);
                return;
            case 12:
                break;
            case 13:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(327690);
                return;
            case 14:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(393228);
                return;
            case 15:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1867833);
                return;
            case 16:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1540143);
                return;
            case 17:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(32769);
                return;
            case 18:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(98307);
                return;
            case 19:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(196614);
                return;
            case 20:
                break;
            case 21:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(163845);
                return;
            case 22:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1474605);
                return;
            case 23:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1966140);
                return;
            case 24:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(2031678);
                return;
            case 25:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(1802295);
                return;
            default:
                GameHelper.resetActor(sprite);
                sprite.animation = GameHelper.loadAnimation(131076);
                return;
        }

        // kinds 4, 12 and 20 are only reset
        GameHelper.resetActor(sprite);
    }

    public static Layer nextPiece(GameContext ts) {
        Ring ring = ts.ring;
        Layer activeLayer = null;
        if (ring.state == 1) {
            if (ring.kind == 2) {
                activeLayer = ring.slots[ring.head % ring.size];
                ring.slots[(ring.head + ring.size) % ring.size] = GameHelper.generatePiece(ring);
                ++ring.head;
            } else if (ring.kind == 0) {
                activeLayer = createPiece((byte) 0, ring);
            } else {
                activeLayer = createPiece((byte) 3, ring);
            }
        }

        ts.currentLayer = activeLayer;
        resetPiece((byte) 0, ts.currentLayer);
        GameHelper.setPieceStyle(ts.currentLayer, (byte) 2, ts.skin.pieceStyle);
        GameHelper.placePiece(ts.currentLayer);
        byte mode = ts.mode;
        switch (mode) {
            case 1:
                showPreview(pieceAt(0, ts.ring), (byte) 0, ts);
                break;
            case 4:
                GameHelper.onPieceSpawned(ts);
                break;
            case 11:
                byte dir = cellDirection(firstCell(ts.currentLayer.cells));
                if (dir != 3) {
                    ts.direction = dir;
                }

                ts.lastDirection = ts.direction;
                ts.turnPending = true;
                ts.refreshPending = true;
        }

        return ts.currentLayer;
    }

    public static void initGame(int[] params, GameContext ts) {
        ts.grid = null;
        ts.items = null;
        ts.params = params;
        ts.unit = 1;
        ts.visible = true;
        ts.timer = 0;
        ts.limit = 19;
        ts.unlocks = ((Config) GameHelper.gameState.active).session.unlocks;
        ts.score = -1;
        ts.needsLayout = true;
        ts.needsPaint = true;
        ts.tight = ((Config) GameHelper.gameState.active).session.options.variant == 0;
        ts.level = ts.params[2] + 1;
        ts.board = new Board(ts);
        ts.seq4 = new ModeState(ts, 4);
        ts.seq6 = new ModeState(ts, 6);
        ts.seq0 = new ModeState(ts, 0);
        ts.seq9 = new ModeState(ts, 9);
        ts.seq8 = new ModeState(ts, 8);
        ts.seq3 = new ModeState(ts, 3);
        ts.seq7 = new ModeState(ts, 7);
        ts.seq2 = new ModeState(ts, 2);
        ts.seq10 = new ModeState(ts, 10);
        ts.seq5 = new ModeState(ts, 5);
        ts.seq11 = new ModeState(ts, 11);
        ts.currentMode = ts.seq11;
        ts.finished = false;
        ts.halted = false;
    }

    public static void showModeInfo(int index, InfoPanel ts) {
        Config cfg = (Config) GameHelper.gameState.active;
        Glyph lbl = labelAt(ts.resources, 2);
        Glyph val = labelAt(ts.resources, 3);
        int mode = cfg.session.options.mode + 23;
        CharArray title = null;
        if (cfg.session.options.variant == 0) {
            title = GameHelper.getText(GameHelper.getTextTable(-2145189823), 10);
        } else {
            title = GameHelper.getText(GameHelper.getTextTable(-2145189823), mode);
        }

        GameHelper.setText(title, lbl);
        GameHelper.setText(GameHelper.getText(ts.resources, index), val);
        Pane plane = val.parent;
        plane.setSize(plane.width, (short) (contentHeight((Pane) val) + 1));
        setPosition(plane.x, (short) ((218 - plane.height) / 2), plane);
        Sprite spr = (Sprite) elementAt(5, ts.resources);
        GameHelper.setFrame(modeIcon(((Config) GameHelper.gameState.active).session.options.mode), spr);
    }

    public static void setShown(boolean show, Config cfg) {
        if (cfg.shown != show) {
            cfg.shown = show;
            if (show) {
                for (int i = 0; i < 148; ++i) {
                    refreshSlot(cfg.slots[i], true, cfg);
                }

                short[] origin = cfg.origin;
                short[] center = GameHelper.centerOf(cfg.width, cfg.height);
                origin[0] = center[0];
                origin[1] = center[1];
                if (cfg.screenId != 1) {
                    return;
                }
                Player player = ((Config) GameHelper.gameState.active).session.music;
                stopPlayer(player);
                player.playing = false;
                GameHelper.postEvent(-13, cfg.session.events);
                return;
            }
            if (cfg.screenId != 1) {
                return;
            }
            GameHelper.postEvent(-14, cfg.session.events);
        }
    }

    public static void scrollOffset(short[] res, Pane pane, boolean flag, Decoder target) {
        int offX = 0;
        int offY = 0;
        int sumX = 0;
        int sumY = 0;

        Decoder ancestor;
        for (ancestor = pane.parent; ancestor != null && ancestor != target; ancestor = ancestor.parent) {
            sumX += ancestor.x - ancestor.scrollX;
            sumY += ancestor.y - ancestor.scrollY;
        }

        if (ancestor == null) {
            res[0] = 0;
            res[1] = 0;
        } else {
            int left = sumX + pane.x - target.scrollX;
            int top = sumY + pane.y - target.scrollY;
            int right = left + pane.width - target.width;
            int bottom = top + pane.height - target.height;
            boolean widerPane = pane.width > target.width;
            boolean tallerPane = pane.height > target.height;
            if (widerPane) {
                if (flag) {
                    offX = right;
                } else {
                    offX = left;
                }
            } else {
                if (left < 0) {
                    offX = left;
                }

                if (right > 0) {
                    offX = right;
                }
            }

            if (tallerPane) {
                if (flag) {
                    offY = bottom;
                } else {
                    offY = top;
                }
            } else {
                if (top < 0) {
                    offY = top;
                }

                if (bottom > 0) {
                    offY = bottom;
                }
            }

            res[0] = (short) offX;
            res[1] = (short) offY;
        }
    }

    public static boolean canMove(GameContext ts) {
        byte mode = ts.mode;
        switch (mode) {
            case 0:
                return GameHelper.hasFlag((byte) 10, ts.unlocks) || GameHelper.hasFlag((byte) 11, ts.unlocks) || GameHelper.hasFlag((byte) 7, ts.pieceInfo.kind) || GameHelper.isBusy(ts);
            case 1:
                return GameHelper.hasFlag((byte) 12, ts.unlocks) || GameHelper.hasFlag((byte) 13, ts.unlocks) || GameHelper.hasFlag((byte) 7, ts.pieceInfo.kind) || GameHelper.isBusy(ts);
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                return GameHelper.isBusy(ts);
            case 5:
                return GameHelper.modeId(ts.currentMode) == 9 && ts.pendingCount != ts.handledCount || GameHelper.isBusy(ts);
            case 7:
                return GameHelper.hasFlag((byte) 15, ts.unlocks) || GameHelper.isBusy(ts);
            default:
                return GameHelper.isBusy(ts) || GameHelper.hasFlag((byte) 7, ts.pieceInfo.kind);
        }
    }

    private static void buildClip(Block seq, Sequence seq1) {
        int total = readInt(seq);
        int bodyLen = total;
        short headerLen = GameHelper.readShort(seq);
        short extraLen = GameHelper.readShort(seq);
        boolean keep = readBoolean(seq);
        int arrayLen = 33;
        int skip = headerLen * 3;
        if (headerLen > 0) {
            skip += 12;
            arrayLen = 33 + skip;
        }

        if (extraLen > 0) {
            arrayLen += extraLen + 12;
            bodyLen = total - (extraLen + 4);
        }

        byte[] arr = new byte[arrayLen + (4 + bodyLen - 21 + 10 + 4)];
        String marker = "";
        int idx = GameHelper.writeString(marker, arr, 0);
        idx = GameHelper.copyBytes(seq, 17, arr, idx) + skip;
        if (extraLen > 0) {
            // big-endian 32-bit length of the extra block
            arr[idx++] = 0;
            arr[idx++] = 0;
            arr[idx++] = (byte) (extraLen >>> 8);
            arr[idx++] = (byte) (extraLen & 255);
            idx = GameHelper.writeString(marker, arr, idx);
            idx = GameHelper.copyBytes(seq, extraLen + 4, arr, idx);
        }

        idx = GameHelper.copyBytes(seq, 4, arr, idx);
        idx = GameHelper.writeString(marker, arr, idx);
        idx = GameHelper.copyBytes(seq, bodyLen - 21, arr, idx);
        GameHelper.writeString(marker, arr, idx);
        combine(arr, (byte[]) readObject((byte) 33, false, false, seq), seq1);
        if (!keep) {
            arr = null;
        }

        seq1.data = arr;
    }

    private static int progressPercent(byte unit, Flags stage) {
        int ticks = 0;
        Pool p = ((Config) GameHelper.gameState.active).session.statistics;
        switch (unit) {
            case 0:
                ticks = statValue((byte) 1, p);
                break;
            case 1:
                ticks = statValue((byte) 0, p);
                break;
            case 2:
                ticks = statValue((byte) 24, p);
                break;
            case 3:
                ticks = statValue((byte) 6, p);
                break;
            case 4:
                ticks = statValue((byte) 16, p);
                break;
            case 5:
                ticks = currentRecord().count * 100;
        }

        int value = ticks * 100;
        int factor = -1;
        switch (unit) {
            case 0:
                factor = 100;
                break;
            case 1:
                factor = 1000;
                break;
            case 2:
                factor = 50;
                break;
            case 3:
                factor = 25;
                break;
            case 4:
                factor = 5400000;
                break;
            case 5:
                factor = 10000;
        }

        value /= factor;
        if (value < 100) {
            return value;
        } else {
            return 100;
        }
    }

    private static void computeEdges(Layer lay) {
        boolean[][] seen = new boolean[4][4];

        int row;
        int col;
        for (col = 0; col < 4; ++col) {
            for (row = 0; row < 4; ++row) {
                seen[col][row] = false;
            }
        }

        Layer2 cell;
        for (cell = firstCell(lay.cells); cell != null; cell = cell.next) {
            col = cell.col + 1;
            row = cell.row + 1;
            if (isSolid(cell)) {
                seen[col][row] = true;
            }
        }

        // each solid cell gets one bit pair per solid neighbour
        for (cell = firstCell(lay.cells); cell != null; cell = cell.next) {
            int index = cell.index;
            if (!isSolid(cell)) {
                lay.edges[index] = 0;
            } else {
                col = cell.col + 1;
                row = cell.row + 1;
                byte mask = 0;
                if (GameHelper.inBounds(col, row - 1) && seen[col][row - 1]) {
                    mask = -120;
                }

                if (GameHelper.inBounds(col + 1, row) && seen[col + 1][row]) {
                    mask |= 0x44;
                }

                if (GameHelper.inBounds(col, row + 1) && seen[col][row + 1]) {
                    mask |= 0x22;
                }

                if (GameHelper.inBounds(col - 1, row) && seen[col - 1][row]) {
                    mask |= 0x11;
                }

                lay.edges[index] = mask;
            }
        }

    }

    public static void handleCommand(Screen sc, Command cmd) {
        switch (cmd.type) {
            case 0:
            case 3:
            case 5:
                return;
            case 1:
                GameHelper.closeCommand(cmd);
                return;
            case 2: {
                int start = 8;
                if (((Config) GameHelper.gameState.active).session.options.variant == 0) {
                    start = 5;
                }

                GameHelper.setText(GameHelper.getText(GameHelper.getTextTable(-2144927677), start), cmd.target);
                GameHelper.closeCommand(cmd);
                return;
            }
            case 4: {
                Sprite icon = spriteAt(cmd.source, 25);
                GameHelper.setFrame(modeIcon(((Config) GameHelper.gameState.active).session.options.mode), icon);
                return;
            }
            default:
                GameHelper.sendCommand(0, cmd);
                return;
        }
    }

    public static void updateBorders(GameContext ts) {
        if (((Config) GameHelper.gameState.active).session.options.bordersEnabled) {
            if (ts.shadow != null) {
                ts.shadow.rotation = ts.currentLayer.rotation;
                GameHelper.updateShadow(ts);
                Layer2 blk = firstCell(ts.shadow.cells);

                while (true) {
                    while (true) {
                        while (blk != null) {
                            Sprite[] borders = blk.borders;
                            byte vis = neighbourMask(blk.index, blk.piece.rotation, blk.piece);
                            GameHelper.setSpriteVisible((vis & 8) == 0, borders[0]);
                            GameHelper.setSpriteVisible((vis & 2) == 0, borders[1]);
                            GameHelper.setSpriteVisible((vis & 4) == 0, borders[2]);
                            GameHelper.setSpriteVisible((vis & 1) == 0, borders[3]);
                            blk = blk.next;
                        }

                        return;
                    }
                }
            }
        }

    }

    /**
     * Drops one reference from the entry, frees it once unused and releases its dependents.
     */
    public static void releaseReference(LookupResult entry) {
        Resolver resolver = ((Config) GameHelper.engine.screen).state.resolver;
        LookupResult current = entry;

        short owner = (short) GameHelper.bits(entry.flags, 0xff0000, 16);
        entry.flags = GameHelper.addBits(entry.flags, -1, 0x3fff, 0);

        int refs = GameHelper.bits(entry.flags, 0x3fff, 0);
        int key = entry.key;
        if (refs == 0) {
            boolean stillUsed = GameHelper.useCount(key, resolver) > 0;

            if (!stillUsed) {
                GameHelper.free(entry);
                resolver.entries[GameHelper.bits(key, 0x7fff, 0)] = null;
                current = null;
            }
        }
        if (refs == 0 && GameHelper.useCount(key, resolver) > 0) {
            boolean foreign = false;
            if ((current.flags & 0x4000) != 0) {
                if (owner != GameHelper.currentOwner()) {
                    foreign = true;
                }
            }

            if (foreign) {
                GameHelper.free(current);
            }
        }

        int[] dependents = new int[21];
        int count = GameHelper.collectDependents(key, dependents, resolver);

        for (int i = 0; i < count; i++) {
            releaseReference(resolve(dependents[i], resolver));
        }
    }

    /**
     * Selects a list item and scrolls the view so that it is centred within the scroll limits.
     */
    public static void select(int index, boolean activate, boolean smooth, boolean notifyChange, Component list) {
        int previous = list.selected;
        list.selected = index;

        if (previous >= 0 && previous != index && previous < list.count) {
            GameHelper.setHighlight(false, false, true, (ListItem) list.items[previous]);
        }

        ListItem item = (ListItem) list.items[index];
        short viewWidth = list.inner.width;
        short viewHeight = list.inner.height;
        short left = (short) (item.x + (item.width / 2) - (viewWidth / 2));
        short top = (short) (item.y + (item.height / 2) - (viewHeight / 2));
        Pane limit = scrollLimit(list);
        short right = (short) ((short) (limit.x + limit.width - 1) + 1);
        short bottom = (short) (bottomOf(limit) + 1);
        Pane origin = scrollOrigin(list);
        short minX = origin.x;
        short minY = origin.y;

        if (bottom < viewHeight || top < minY) {
            top = minY;
        } else if (top > bottom - viewHeight) {
            top = (short) (bottom - viewHeight);
        }

        if (right < viewWidth || left < minX) {
            left = minX;
        } else if (left > right - viewWidth) {
            left = (short) (right - viewWidth);
        }

        GameHelper.scrollTo(left, top, list.inner);
        GameHelper.setHighlight(true, smooth, notifyChange, item);
        GameHelper.refresh(list);
        if (activate) {
            item.activate();
        }
        list.lastSelected = list.selected;
    }

    /**
     * Sets up the turn limit, sequence, pool and layers of a new game.
     */
    public static void initGame(GameContext game) {
        if (game.fixedLimit) {
            game.turnLimit = game.turnUnit * 5;
        } else {
            game.turnLimit = game.options[1];
        }
        game.sequence = new Sequence(game, 1);

        Sequence sequence = game.sequence;
        if (sequence.mode != 1) {
            GameHelper.fill(5, sequence);
        } else {
            GameHelper.fill(5, sequence);

            GameHelper.prepare(sequence);

            for (int i = 0; i < 5; i++) {
                sequence.values[i] = GameHelper.next(sequence);
            }
        }

        game.derivedData = GameHelper.derive(game.sourceData);
        game.pool = new Pool(ScreenLayout.poolCapacity(game), game.turnUnit, 0);
        game.poolView = new PoolView(game, game.pool);
        game.block = new Block(game.board);
        game.layers = new Layer[7];
        Pawn pawn;
        for (int i = 0; i < 7; i++) {
            game.layers[i] = ScreenLayout.createLayer((byte) i, game.board);
            for (pawn = ScreenLayout.firstPawn(game.layers[i].pawns); pawn != null; pawn = pawn.next) {
                setPawnState((byte) 7, pawn);
            }
        }
    }

    /**
     * Draws a rectangle, either filled or as a one-pixel outline whose edges are skipped outside the clip.
     */
    public static void drawRect(short x, short y, short width, short height, boolean filled, int red, int green, int blue, Surface surface) {
        surface.graphics.setColor(red, green, blue);
        x += surface.offsetX;
        y += surface.offsetY;

        if (!filled) {
            if (surface.clipY <= y) {
                fillRect(x, y, width, (short) 1, surface);
            }

            if (surface.clipX <= x) {
                fillRect(x, y, (short) 1, height, surface);
            }

            if (surface.clipY + surface.clipHeight >= y + height) {
                fillRect(x, (short) (y + height - 1), width, (short) 1, surface);
            }

            if (surface.clipX + surface.clipWidth >= x + width) {
                fillRect((short) (x + width - 1), y, (short) 1, height, surface);
            }
        } else {
            fillRect(x, y, width, height, surface);
        }
    }

    /**
     * Switches a pawn to a new state: state 7 shows a frame of four markers, the others an animated sprite.
     */
    public static void setPawnState(byte state, Pawn pawn) {
        if (state != 9) {
            if (state == 7) {
                if (pawn.markers == null) {
                    Sprite[] markers = new Sprite[4];

                    for (int i = 0; i < 4; i++) {
                        markers[i] = new Sprite(null, 1);
                    }

                    markers[0].setSize((short) 9, (short) 1);
                    setPosition((short) 0, (short) 0, markers[0]);
                    markers[1].setSize((short) 9, (short) 1);
                    setPosition((short) 0, (short) 8, markers[1]);
                    markers[2].setSize((short) 1, (short) 9);
                    setPosition((short) 8, (short) 0, markers[2]);
                    markers[3].setSize((short) 1, (short) 9);
                    setPosition((short) 0, (short) 0, markers[3]);
                    pawn.markers = markers;
                }

                if (pawn.sprite != null) {
                    Sprite sprite = pawn.sprite;
                    ScreenLayout.setParent((Decoder) null, (Pane) sprite);
                    sprite.link = null;
                    pawn.sprite = null;
                }
            }

            if (state != 7) {
                if (pawn.markers != null) {
                    GameHelper.detachAll(null, pawn.markers);
                    GameHelper.detachAll(null, pawn.markers);
                    pawn.markers = null;
                }

                if (pawn.sprite == null) {
                    pawn.sprite = new ShortTable();
                }

                byte animation = -1;

                switch (state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        animation = state;
                        break;
                    }

                    case 8:
                    case 10: {
                        animation = 17;
                        break;
                    }

                    case 12: {
                        animation = 1;
                        break;
                    }

                    case 13: {
                        animation = 16;
                        break;
                    }

                    case 11: {
                        animation = -1;
                        break;
                    }
                }

                GameHelper.setAnimation(animation, GameHelper.animationFrame(animation, (byte) 0), pawn.sprite);
                layoutPawn(pawn);
            }
        }

        pawn.state = state;
    }

    /**
     * Closes the current panel of the host and opens a new one of the given kind.
     */
    public static boolean openPanel(byte kind, byte variant, ScreenHost host) {
        host.mode = host.parent.mode;

        if (host.panel != null) {
            host.previousPanel = host.panel;
            GameHelper.close(host.previousPanel);
            host.panel = null;
        }

        Region primary = host.primary;
        Region secondary = host.secondary;
        setActive(true, ((Config) GameHelper.engine.screen).state.overlay);
        StateSprite panel = null;

        switch (kind) {
            case 2:
                panel = new StateSprite(host, primary, secondary, 25);
                break;

            case 0:
                panel = new StateSprite(host, primary, secondary, 0);
                break;

            case 1:
                panel = new StateSprite(host, primary, secondary, 22);
                break;

            case 5:
                panel = new StateSprite(host, primary, secondary, 9);
                break;

            case 3:
                panel = new StateSprite((byte) 1, host, 0, primary, secondary, 15);
                break;

            case 4:
                panel = new StateSprite(host, primary, secondary, 17);
                break;
        }

        host.panel = panel;
        host.panel.variant = variant;
        showPanel(host.panel);
        GameHelper.bind(host.content, GameHelper.engine.screen.root);

        return true;
    }

    /**
     * Loads the layout of a popup and looks up the parts used by its kind.
     */
    public static void loadPopup(Popup popup) {
        switch (popup.kind) {
            case 3: {
                popup.resource = GameHelper.loadLayout(1638450);
                popup.header = findChild(popup.resource, 26);
                popup.counter = findChild(popup.resource, 27);
                GameHelper.setVisible(true, popup.counter);
                int digits = (81 - popup.counter.extents[0]) / 10;
                int limit = 1;

                for (int n = 0; n < digits && limit < 9999999; limit *= 10, n++) {
                    ;
                }

                popup.counterLimit = limit;

                break;
            }

            case 4:
            case 5: {
                popup.resource = GameHelper.loadLayout(1638450);
                break;
            }

            case 0:
                popup.resource = GameHelper.loadLayout(1638450);
                popup.header = findChild(popup.resource, 34);

                break;

            case 1:
                popup.resource = GameHelper.loadLayout(1638450);
                popup.text = GameHelper.getText(popup.resource, 28);
                popup.header = findChild(popup.resource, 29);

                break;

            case 2:
                popup.resource = GameHelper.loadLayout(1638450);
                popup.header = findChild(popup.resource, 31);
                popup.footer = findChild(popup.resource, 30);

                break;

            default:
                popup.resource = GameHelper.loadLayout(1638450);
                popup.text = GameHelper.getText(popup.resource, 32);
                popup.header = findChild(popup.resource, 33);

                break;
        }
    }

    /**
     * Places the glyph over the bounds and starts scrolling the target along the given axis.
     */
    public static void startScroll(Pane target, Pane bounds, int speed, int axis, int duration, int step, Glyph glyph) {
        short targetWidth = target.width;
        short targetHeight = target.height;
        short boundsWidth = bounds.width;
        short boundsHeight = bounds.height;
        glyph.originX = target.x;
        glyph.originY = GameHelper.topOf(target);
        glyph.axis = axis;
        glyph.duration = duration;
        glyph.speed = speed;
        glyph.finished = false;
        glyph.step = step;
        glyph.setSize((short) boundsWidth, (short) boundsHeight);
        setPosition(bounds.x, bounds.y, glyph);
        glyph.visible = true;
        glyph.target = target;
        GameHelper.register(glyph);

        if (glyph.looping) {
            glyph.running = false;
        }

        if (axis == 0) {
            glyph.scrollX = -(targetWidth + (glyph.duration * glyph.speed / 1000));
        } else if (axis == 1) {
            glyph.scrollY = -(targetHeight + (glyph.duration * glyph.speed / 1000));
        }

        GameHelper.start(glyph);
    }

    /**
     * Applies new bounds to a panel and resizes its body, border and footer.
     */
    public static void resize(short[] bounds, StateSprite panel) {
        GameHelper.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], panel);
        setPosition((short) 0, (short) 0, panel.body);
        panel.body.setSizePacked(GameHelper.pack(panel.width, panel.height));
        panel.border.setSizePacked(GameHelper.pack(panel.width, panel.height));

        if (panel.footer != null) {
            Pane footer = panel.footer;
            short footerWidth = panel.footer.width;
            short footerHeight = (short) ((bounds[3] - panel.footer.y) - 8 - 4);
            footer.setSize(footerWidth, footerHeight);
            panel.footer.inner.setSize(panel.footer.width, footerHeight);
        }
    }

    /**
     * Switches the channel to the given sound, keeping it if it is already loaded.
     */
    public static void play(Link sound, SoundPlayer channel) {
        lock();

        if (channel.source != null) {
            if (!GameHelper.isIdle(channel)) {
                lock();

                boolean pending = channel.pending;

                unlock();

                if (pending && !GameHelper.engine.screen.paused) {
                    GameHelper.stop(channel);
                }
            } else {
                GameHelper.stop(channel);
            }

            if ((channel.sound == sound) && (channel.source.player != null)) {
                unlock();

                return;
            }

            if ((playerState(channel.source) != 300) && (channel.source.player != null)) {
                GameHelper.release(channel.source);
            }
        }

        channel.sound = sound;
        channel.position = 0;

        if (channel.sound != null) {
            SoundPlayer source = sound.playback;
            channel.source = source;

            if (source.player == null) {
                GameHelper.load(source);
            }

            GameHelper.startPlayback(channel.loopCount, channel);
        } else {
            channel.source = null;
        }

        unlock();
    }

    /**
     * Changes the mode of a layer, or for action 2 moves all of its pawns out and clears it.
     */
    public static void handleLayer(Layer layer, byte action, GameContext game) {
        switch (action) {
            case 0:

                GameHelper.setLayerMode((byte) 1, layer);

                return;

            case 1:

                GameHelper.setLayerMode((byte) 0, layer);

                return;

            case 2: {
                Pawn next;

                for (Pawn pawn = ScreenLayout.firstPawn(layer.pawns); pawn != null; pawn = next) {
                    next = pawn.next;
                    ScreenLayout.setParent((Decoder) null, (Pane) pawn.view);
                    GameHelper.place(pawn.owner, (byte) -1, game.board.cells[pawn.position]);
                    Layer target = ScreenLayout.layerFor((byte) 13, game);
                    assign(pawn.owner, pawn.position, target);
                    ScreenLayout.refreshLayer(target);
                    GameHelper.showLayer(target, (byte) 3, game.views);
                }

                GameHelper.clearLayer(layer, game);

                return;
            }

            default: {
                return;
            }
        }
    }

    /**
     * Tracks held keys per key group; keys 24 and 25 step the music volume.
     */
    public static void handleKey(int key, boolean released, Config config) {
        switch (key) {
            case 0:
                return;

            case 24:
                if (!released) {
                    SoundPlayer music = GameHelper.engine.music;
                    setVolume((short) (music.volume + 51), music);
                }
                return;

            case 25:
                if (!released) {
                    SoundPlayer music = GameHelper.engine.music;
                    setVolume((short) (music.volume - 51), music);
                }
                return;

            case 136:
            case 137:
                return;

            default: {
                int slot = GameHelper.slotOf(key, config);
                short group = config.keyGroups[slot];
                short held = config.heldKeys[group];
                Pane focus = config.focus;

                if (released) {
                    if (held == key) {
                        config.heldKeys[group] = 0;
                        if (config.lastKey == key) {
                            config.lastKey = 0;
                        }
                        GameHelper.dispatch(focus, -121, slot, focus);
                        return;
                    }

                    if (config.exclusive) {
                        handleKey(held, true, config);
                        return;
                    }
                } else if (held != 0) {
                    if (group == 0 || GameHelper.slotOf(held, config) != slot) {
                        handleKey(held, true, config);

                        if (!config.exclusive) {
                            handleKey(key, false, config);
                            return;
                        }
                    }
                } else {
                    config.heldKeys[group] = (short) key;
                    config.lastKey = key;
                    config.repeatTimer = Integer.MAX_VALUE;

                    GameHelper.dispatch(focus, -120, slot, focus);

                    if (config.focus == focus) {
                        GameHelper.dispatch(focus, -119, slot, focus);
                    }
                }

                return;
            }
        }
    }

    /**
     * Fills the three counter entries of the panel's list.
     */
    public static void updateCounters(StateSprite panel) {
        Block stats = ((Config) GameHelper.engine.screen).state.stats;
        Component list = panel.list;

        GameHelper.setLabel(GameHelper.itemOf(ScreenLayout.itemIndex(panel.list, 62), list), GameHelper.currentScore(), panel);

        list = panel.list;

        GameHelper.setLabel(GameHelper.itemOf(ScreenLayout.itemIndex(panel.list, 60), list), stats.played, panel);

        list = panel.list;

        GameHelper.setLabel(GameHelper.itemOf(ScreenLayout.itemIndex(panel.list, 61), list), stats.won, panel);
    }

    /**
     * Sums the positive counts, scales them by 85/180 in 16.16 fixed point and adds the bonus;
     * a non-zero sum gives at least one point when there is no bonus.
     */
    public static int bonusPoints(Flags counts) {
        int total = 0;

        for (int i = 0; i < 12; i++) {
            int value = counts.values[i];
            total += value > 0 ? value : 0;
        }

        int scaled = total * 85;
        int points = (int) (((long) scaled << 16) / 180) >> 16 << 16 >> 16;
        int result = points;
        int bonus = countOf((byte) 22, ((Config) GameHelper.engine.screen).state.progress);

        if (bonus == 0 && points == 0 && scaled != 0) {
            result = 1;
        }

        return result + bonus;
    }

    /**
     * Finds the smallest distance from a movable pawn of the layer to its next target cell.
     */
    public static int shortestMove(Layer layer, GameContext game) {
        Board board = game.board;
        Pawn pawn = ScreenLayout.firstPawn(layer.pawns);
        int limit = GameHelper.maxDistance(game);
        int best = limit;
        int start = game.board.start;

        for (; pawn != null; pawn = pawn.next) {
            if (ScreenLayout.canMove(pawn.progress, 0, 1, layer)) {
                int owner = pawn.owner;
                int position = pawn.position;
                int cell = start > position ? start : position + 1;

                while (cell <= 40) {
                    if (cell < 40 && !GameHelper.isTarget(owner, cell, board)) {
                        cell++;
                        continue;
                    }

                    if (cell >= 40) {
                        cell = limit;
                    }

                    if (cell - position < best) {
                        best = cell - position;
                    }

                    break;
                }
            }
        }

        int moves = best - 1;
        ScreenLayout.assign(layer.id, layer.base + moves, layer);

        return moves;
    }

    /**
     * Connects a list to a scroll view and sizes the view's container to the list.
     */
    public static void attachList(Component list, ScrollView view) {
        Decoder container = view.frame.container;
        view.list = list;
        container.setSize(container.width, (short) (list.inner.height + list.inner.y));
        setPosition(container.x, list.y, container);
        view.setSizePacked(GameHelper.pack(container.width, container.height));
        ScreenLayout.setParent(container, (Pane) view);
        Pane first = (Decoder) GameHelper.childAt(0, container);
        first.setSize(first.width, container.height);
        Pane frameFirst = (Decoder) GameHelper.childAt(0, view.frame);
        frameFirst.setSize(frameFirst.width, container.height);
        GameHelper.layoutView(view);
        updateScroll(view);
    }

    /**
     * Sets the label and icon offsets for the panel's type and phase.
     */
    private static void applyOffsets(StateSprite panel) {
        switch (panel.type) {
            case 13: {
                if (panel.phase == 0) {
                    GameHelper.offset(0, 4, panel.labelAnchor);
                } else if (panel.phase == 1) {
                    GameHelper.offset(7, 0, panel.labelAnchor);
                    GameHelper.offset(1, 4, panel.iconAnchor);
                }

                return;
            }

            case 17: {
                GameHelper.offset(0, -10, panel.labelAnchor);

                if (panel.anchor.id == 9) {
                    GameHelper.offset(1, 4, panel.iconAnchor);
                } else if (panel.anchor.id == 40) {
                    GameHelper.offset(1, -18, panel.iconAnchor);
                }

                return;
            }

            case 1:
            case 3:
            case 14:
            case 19:
            case 21: {
                GameHelper.offset(0, 4, panel.labelAnchor);

                return;
            }

            case 10: {
                if (panel.phase == 1) {
                    GameHelper.offset(7, 0, panel.labelAnchor);
                    GameHelper.offset(1, 4, panel.iconAnchor);
                } else if (panel.phase == 0) {
                    GameHelper.offset(0, 4, panel.labelAnchor);
                }

                return;
            }

            case 18: {
                GameHelper.offset(0, -10, panel.labelAnchor);

                return;
            }

            default: {
                return;
            }
        }
    }

    /**
     * Creates the playback entry of a link with the content type matching the clip's format.
     */
    private static void prepareSound(AudioClip clip, Link link) {
        String contentType;

        switch (formatOf(clip)) {
            case 0:

                contentType = "audio/x-wav";

                break;

            case 1:

                contentType = "audio/midi";

                break;

            case 2:

                contentType = "Undefined";

                break;

            case 3:

                contentType = "audio/vnd.qcelp";

                break;

            case 4:

                contentType = "audio/aac";

                break;

            case 5:

                contentType = "audio/x-tone-seq";

                break;

            case 6:

                contentType = "application/x-smaf";

                break;

            case 7:

                contentType = "text/x-imelody";

                break;

            case 8:

                contentType = "audio/mpeg";

                break;

            case 9:

                contentType = "Undefined";

                break;

            case 10:

                contentType = "audio/amr";

                break;

            case 11:

                contentType = "Undefined";

                break;

            case 12:

                contentType = "Undefined";

                break;

            default:

                contentType = "Undefined";

                break;
        }

        link.playback = new SoundPlayer(0);
        link.playback.contentType = contentType;

        SoundPlayer playback = link.playback;
        Link owner = playback.sound;
        owner.stream = GameHelper.openStream(formatOf(clip), clip);
        playback.sound = owner;
    }

    /**
     * Inserts an item into the list at the given index, shifting the following items down.
     */
    public static void insertItem(Component list, Pane item, int index) {
        GameHelper.setVisible(true, item);

        int last = list.count++;
        short rowHeight = item.height;

        for (int i = last; i > index; i--) {
            list.items[i] = list.items[i - 1];
            setPosition((short) 0, (short) (i * rowHeight), list.items[i]);
        }

        setPosition((short) 0, (short) (index * rowHeight), item);
        list.items[index] = item;
        GameHelper.relayout(list);
        GameHelper.refresh(list);
    }

    /**
     * Finds the segment whose start is the last one not after the given time. Slot 0 holds the
     * segment count, slot 5 a fallback time, slot 6 the cached last hit, and starts begin at slot 7.
     */
    public static int findSegment(int time, short[] table) {
        if (table[6] != -1) {
            short current = table[6];
            short following;
            if (current < table[0] - 1) {
                following = (short) (current + 1);
            } else {
                following = 0;
            }
            short candidate = following;

            if (table[7 + current] <= time && (following == 0 || table[7 + following] > time)) {
                return current;
            }

            short afterCandidate;
            if (candidate < table[0] - 1) {
                afterCandidate = (short) (candidate + 1);
            } else {
                afterCandidate = 0;
            }

            if (table[7 + candidate] <= time && (afterCandidate == 0 || table[7 + afterCandidate] > time)) {
                table[6] = candidate;
                return candidate;
            }
        }

        int mid = table[0] >> 1;
        int high = table[0] - 1;
        int low = 0;

        while (high != low) {
            short start = table[7 + mid];
            if (start < time) {
                low = mid;
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }

            if (start <= time) {
                table[6] = (short) mid;

                return mid;
            }

            high = mid - 1;
            mid = high - (high - low >> 1);
        }

        if ((low == 0) && (table[7] > time)) {
            table[6] = -1;

            if (table[5] != 0 && table[5] != time) {
                return findSegment(table[5], table);
            }

            return -1;
        }

        table[6] = (short) low;

        return low;
    }

    /**
     * Clears the board and shows the pending and active layers again.
     */
    public static void resetLayers(GameContext game) {
        Layer layer;

        clearBoard(game);

        LayerQueue queue = game.board.pendingLayers;
        Decoder[] views = game.views;

        for (layer = GameHelper.firstLayer(queue); layer != null; layer = layer.next) {
            if (layer.mode == 2) {
                GameHelper.showLayer(layer, (byte) 2, views);
            }
        }

        GameHelper.clearQueue(queue);
        queue = game.board.activeLayers;
        views = game.views;

        for (layer = GameHelper.firstLayer(queue); layer != null; layer = layer.next) {
            GameHelper.showLayer(layer, layer.mode, views);
        }

        GameHelper.clearQueue(queue);

        byte phase = GameHelper.phaseOf(game.turnState);

        if (game.active && (phase == 4 || phase == 5)) {
            GameHelper.finishTurn(game);
        }
    }

    /**
     * Removes the item at the given index, shifting the following items up.
     */
    public static void removeItem(Component list, int index) {
        Pane item = list.items[index];
        GameHelper.setVisible(false, item);

        int count = list.count;
        short rowHeight = item.height;

        while (index < count - 1) {
            list.items[index] = list.items[index + 1];
            setPosition((short) 0, (short) (index * rowHeight), list.items[index]);
            ++index;
        }

        list.count = count - 1;
        GameHelper.relayout(list);
        GameHelper.refresh(list);
    }

    /**
     * For lists of style -17, detaches the last two children and each item's last child and
     * shrinks every item by one pixel.
     */
    public static void trimBorders(Component list) {
        if (list.style == -17) {
            list.inner.setSizePacked(GameHelper.pack(list.width, list.height));

            Pane second = GameHelper.childAt(GameHelper.childCount((Decoder) list) - 2, (Decoder) list);
            Pane last = GameHelper.childAt(GameHelper.childCount((Decoder) list) - 1, (Decoder) list);

            ScreenLayout.setParent((Decoder) null, second);
            ScreenLayout.setParent((Decoder) null, last);

            for (int i = 0; i < list.count; i++) {
                Pane item = list.items[i];
                item.setSize(item.width, (short) (item.height - 1));
                ScreenLayout.setParent((Decoder) null, GameHelper.childAt(GameHelper.childCount((Decoder) item) - 1, (Decoder) item));
            }
        }
    }

    /**
     * Moves every pawn of the layer; with a non-zero offset, pawns past the last cell leave the board.
     */
    public static void moveLayer(Layer layer, int steps, int offset, Board board) {
        int shifting;
        if (offset != 0) {
            shifting = 1;
        } else {
            shifting = 0;
        }

        Pawn pawn = ScreenLayout.firstPawn(layer.pawns);

        while (pawn != null) {
            Pawn next = pawn.next;
            int position = pawn.position;

            if (shifting == 0) {
                ScreenLayout.movePawn(board.cells[position], pawn, steps, offset, board.cells[position]);

                pawn = next;

                continue;
            }

            if (position < 40) {
                ScreenLayout.movePawn(board.cells[position - offset], pawn, steps, offset, board.cells[position]);
            } else {
                if (ScreenLayout.canMove(pawn.progress, 0, -1, layer)) {
                    GameHelper.place(pawn.owner, (byte) -1, board.cells[39]);
                }

                ScreenLayout.updatePawn((byte) 9, false, pawn);
                GameHelper.setVisible(false, pawn.view);
            }

            pawn = next;
        }
    }

	public static void loadCharMap( byte encoding )
	{
		if ( GameHelper.debugEnabled )
		{
			if ( encoding < 2 )
				log( GameHelper.logPrefix + "loadCharMap.encoding: " + encoding + " should not be searched in the charmap binary!", 4 );
			else
				log( GameHelper.logPrefix + "loadCharMap.loading charmap for encoding: " + encoding, 1 );
		}

		// number of encoding tables to skip
		int skipEncNum = 0;
		for ( int i = 1; i < encoding; ++i )
		{
			if ( ( GameHelper.chunkCount & ( 1 << i ) ) != 0 )
				++skipEncNum;
		}

		// init table
		if ( GameHelper.chunkOffsets == null )
			GameHelper.chunkOffsets = new short[ 128 ];

		try
		{
			// skip the tables of the preceding encodings, then read this one
			InputStream in = System.out.getClass().getResourceAsStream( "/charmap" );
			readUpTo( in, skipEncNum << 8 );

			for ( int i = 0; i < 128; ++i )
			{
				GameHelper.byteBuffer[ 0 ] = ( byte )in.read();
				GameHelper.byteBuffer[ 1 ] = ( byte )in.read();
				GameHelper.chunkOffsets[ i ] = GameHelper.readShort( GameHelper.byteBuffer, 0 );
			}

			in.close();
		}
		catch ( IOException e )
		{
			if ( GameHelper.debugEnabled )
				log( GameHelper.logPrefix + "loadCharMap.IOException, e.msg: " + e.getMessage(), 4 );
		}
	}

	public static void linkNeighbors( TrackScroller t )
	{
		int maxTime = t.cursor.length;
		int time = t.cursor.time;
		Decoder cachedSegments = ( Decoder )GameHelper.itemAt( 0, t.rightPanel );
		Decoder cachedBody = ( Decoder )GameHelper.itemAt( 0, t.leftPanel );
		Decoder cachedFrames = ( Decoder )GameHelper.itemAt( 0, t.topPanel );

		int type = GameHelper.entryAt( time, t.cursor ).kind;

		// Type -2 takes the body part at twice the index
		if ( type == -2 )
			t.trackBody = ( Glyph )GameHelper.itemAt( time * 2, cachedBody );
		else
			t.trackBody = ( Glyph )GameHelper.itemAt( time, cachedBody );

		for ( int i = 0; i < t.maxScroll; i++ )
		{
			int left = time - ( i + 1 );
			if ( left < 0 )
				left = maxTime + left;
			t.frames[ i ] = ( Glyph )GameHelper.itemAt( left, cachedSegments );
		}

		for ( int i = 0; i < t.lastPosition; i++ )
		{
			int right = time + ( i + 1 );
			if ( right >= maxTime )
				right = ( time + ( i + 1 ) ) - maxTime;
			t.segments[ i ] = ( Glyph )GameHelper.itemAt( right, cachedFrames );
		}
	}

	public static void refreshPanels( GameContext aes )
	{
		Layer w = aes.mainLayer;
		Decoder[] panels = aes.panels;
		Block texturePack = GameHelper.getBlock( 1638450 );
		LayerCell stem = getSourceRef( w.cells );
		for ( int i = 0; i < 4; i++ )
		{
			Pane pane = stem.pane;
			Decoder tex = GameHelper.partAt( texturePack, i + 9 );
			if ( pane.visible )
			{
				placeAt( ( short )( pane.left + 0 ), ( short )( pane.top + 0 ), tex );
				relink( panels[ 2 ], ( Pane )tex );
			}
			else
			{
				relink( ( Decoder )null, ( Pane )tex );
			}
			stem = stem.next;
		}

		GameHelper.setFlag( ( byte )14, ( byte )1, aes.statusBar );
	}

	/**
	 * Position a layer and place its cells according to the layer's rotation.
	 */
	public static void setPosition( int x, int y, Layer l )
	{
		l.x = x;
		l.y = y;
		LayerCell stem = getSourceRef( l.cells );
		while ( stem != null )
		{
			// Horizontal offset after rotation
			int m;
			switch ( stem.layer.rotation )
			{
				case 0:
					m = stem.offsetX;
					break;
				case 1:
					m = -stem.offsetY;
					break;
				case 2:
					m = -stem.offsetX;
					break;
				case 3:
					m = stem.offsetY;
					break;
				default:
					m = 0;
			}

			int newX = x + m;

			// Vertical offset after rotation
			switch ( stem.layer.rotation )
			{
				case 0:
					m = stem.offsetY;
					break;
				case 1:
					m = stem.offsetX;
					break;
				case 2:
					m = -stem.offsetY;
					break;
				case 3:
					m = -stem.offsetX;
					break;
				default:
					m = 0;
			}
			int newY = y + m;
			stem.x = newX;
			stem.y = newY;

			drawLine( stem );
			stem = stem.next;
		}
	}

	private static int keyToCode( int key, KeyMap km )
	{
		if ( km.textMode || km.qwerty )
		{
			int c = key;
			if ( key >= 'A' && key <= 'Z' )
				c = c - 'A' + 'a';

			switch ( c )
			{
				case '\'':
					return 86;
				case ',':
					return 96;
				case '.':
					return 95;
				case '?':
					return 82;
				case '@':
					return 94;
				case 'b':
					return 15;
				case 'f':
					return 11;
				case 'g':
					return 12;
				case 'h':
					return 13;
				case 'i':
					return 90;
				case 'j':
					return 18;
				case 'k':
					return 92;
				case 'm':
					return 7;
				case 'n':
					return 16;
				case 'r':
					return 8;
				case 't':
					return 9;
				case 'u':
					return 17;
				case 'v':
					return 14;
				case 'y':
					return 10;
			}
		}

		if ( key == 99999 )
			return 143;
		if ( key == 99998 )
			return 136;
		if ( key == 99999 )
			return 137;
		if ( key == 99999 )
			return 137;
		if ( key == 99999 )
			return 21;
		if ( key == ' ' )
			return 81;
		if ( key == '#' )
			return 18;
		if ( key == '*' )
			return 17;
		return GameHelper.mapKey( key );
	}

	public static void layoutLines( LineSet p )
	{
		GameHelper.beginLayout( p );
		int y = p.bottom;
		int i = 0;
		for ( ; i < p.count; ++i )
		{
			short id = p.ids.values[ i ];
			int height = GameHelper.measureItem( p.style.items, id, false, ( TextMetrics )p.style.font );

			Glyph line = new Glyph();

			// Fall back to a fixed height when nothing was measured
			if ( height <= 0 )
				height = 4;

			GameHelper.applyStyle( p.style, line );

			CharArray label = new CharArray();
			appendChars( stringById( id ).data, label );

			GameHelper.setText( label, line );
			line.fit( line.parts[ 0 ], measure( line ) );

			placeAt( ( short ) 0, ( short ) ( y - measure( line ) ), line );
			// Lines are stacked upwards
			y -= ( height + 1 );
			p.lines[ i ] = line;

			addLine( p, line );
		}

		GameHelper.endLayout( p );
	}

	public static Shape createItem( Decoder text )
	{
		Shape s = null;
		switch ( text.kind )
		{
			case -14:
			case -13:
				ImageRef img = null;
				if ( text.kind == -13 )
					img = getImage( GameHelper.getBlock( 458766 ), 1 );
				else
					img = getImage( GameHelper.getBlock( 458766 ), 2 );

				s = new Shape( 0, img, 0, 1, 2 );
				break;
			case -12:
				s = new Shape( 5, getImage( GameHelper.getBlock( 1245222 ), 125 ) );
				break;
			case -11:
				s = new Shape( 2, getImage( GameHelper.getBlock( 1245222 ), 126 ), 0, 1 );
				break;
			case -10:
				BlockHandle r = GameHelper.lockBlock( 1245222 );
				Block m = r.block;

				img = getImage( m, 121 );
				Sequence offScreenCounter = GameHelper.sequenceAt( m, 122 );
				Sequence onScreenCounter = GameHelper.sequenceAt( m, 123 );

				unlockBlock( r );

				s = new Shape( 7, img, offScreenCounter, onScreenCounter );
				break;
		}
		attach( s, text );
		return s;
	}

	private static CharArray createIcon( GameContext aes )
	{
		final int res;
		switch ( aes.mode )
		{
			case 0:
				res = 88;
				break;
			case 1:
				res = 96;
				break;
			case 2:
				res = 92;
				break;
			case 4:
				res = 100;
				break;
			case 5:
				res = 64;
				break;
			case 6:
				res = 68;
				break;
			case 7:
				res = 80;
				break;
			case 8:
				res = 104;
				break;
			case 9:
				res = 60;
				break;
			case 10:
				res = 76;
				break;
			case 11:
				res = 84;
				break;
			default:
				res = 72;
				break;
		}

		return new CharArray( GameHelper.textFor( res, -2144927677 ) );
	}

	public static void updateColor( int pos, Indexed i )
	{
		// cache original value
		int slot = GameHelper.getBits( pos, 0x7FFF, 0 );
		int old = i.values[ slot ];

		// clear neighbors if the upper bits have changed
		boolean updateReferences = false;
		short newColor = GameHelper.currentColor();
		if ( GameHelper.linkCount( pos, i ) > 0 )
		{
			int now = setBits( setBits( 0, newColor, 0x00FF0000, 16 ), 0, 0xFF000000, 24 );
			if ( now != ( old & 0xFFFF0000 ) )
			{
				updateReferences = true;
			}
			else
			{
				updateReferences = false;
			}
		}

		int[] scratch = new int[ 21 ];
		int count = GameHelper.neighbors( pos, scratch, i );
		for ( int j = 0; j < count; j++ )
		{
			updateColor( scratch[ j ], i );
		}

		if ( updateReferences )
		{
			count = GameHelper.neighbors( pos, scratch, i );
			for ( int j = 0; j < count; j++ )
			{
				clearCellRange( scratch[ j ], i );
			}
		}

		int hitEnds = GameHelper.putBits( old, 1, 0x0000FFFF, 0 );
		hitEnds = setBits( hitEnds, newColor, 0x00FF0000, 16 );
		hitEnds = setBits( hitEnds, 0, 0xFF000000, 24 );
		i.values[ slot ] = hitEnds;
	}

	public static void setStyle( byte id, Layer l )
	{
		LayerCell stem = getSourceRef( l.cells );
		while ( stem != null )
		{
			LayerCell art = stem;
			Channel c = stem.channel;
			if ( c.style != id )
			{
				c.style = id;
				GameHelper.bind( c.source, GameHelper.lookup( c.source, id ), c );
			}

			syncSize( art );

			// Connection types 2 and 3 are redrawn right away
			Layer strc = art.layer;
			boolean isShadow = ( strc.connection == 2 );
			if ( isShadow || ( strc.connection == 3 ) )
				drawLine( art );
			stem = stem.next;
		}
	}

	private static void updateWindow( GameContext aes )
	{
		final boolean vis = ( ( Config )GameHelper.context.state ).data.display.visible;
		if ( aes.window == null )
		{
			if ( vis && ( aes.mainLayer != null ) && !aes.mainLayer.hidden )
			{
				GameHelper.openWindow( aes );
				GameHelper.refreshWindow( aes );
			}
		}
		else
		{
			if ( !vis )
				releaseHandle( aes );
			else if ( ( aes.mainLayer != null ) && !aes.mainLayer.hidden )
				GameHelper.refreshWindow( aes );
		}
	}

	public static void appendRoman( int n, CharArray text )
	{
		while ( n > 0 )
		{
			while ( n >= 5 )
			{
				while ( n >= 10 )
				{
					appendChars( GameHelper.toCharArray( "X" ).data, text );
					n -= 10;
				}
				if ( n == 9 )
				{
					appendChars( GameHelper.toCharArray( "IX" ).data, text );
					n -= 9;
				}
				else if ( n >= 5 )
				{
					appendChars( GameHelper.toCharArray( "V" ).data, text );
					n -= 5;
				}
			}

			if ( n == 4 )
			{
				appendChars( GameHelper.toCharArray( "IV" ).data, text );
				n -= 4;
			}
			else if ( n != 0 )
			{
				appendChars( GameHelper.toCharArray( "I" ).data, text );
				n--;
			}
		}
	}

	public static short detectLanguage( CharArray dataName )
	{
		if ( GameHelper.length( dataName.data ) < 2 )
			return ( 1 );

		normalize( dataName );

		byte[] seps = new byte[]
		{ ( byte )' ', ( byte )'_', ( byte )'-' };

		// Remove the first space, underscore and dash
		for ( int si = 0; si < seps.length; ++si )
		{
			int i = indexOfShort( ( short )seps[ si ], 0, dataName );
			if ( i != -1 )
			{
				do
				{
					dataName.data[ i ] = dataName.data[ i + 1 ];
				}
				while ( dataName.data[ i++ ] != 0 );
			}
		}

		if ( equalsString( GameHelper.toCharArray( "menu" ), dataName ) )
			return ( 2 );
		else
		{
			copyInto( subArray( 0, 2, dataName ), dataName );
			// Compare the first two characters against the known language codes
			if ( equalsString( GameHelper.toCharArray( "cs" ), dataName ) )
				return ( 7 );
			if ( equalsString( GameHelper.toCharArray( "pl" ), dataName ) )
				return ( 28 );
			if ( equalsString( GameHelper.toCharArray( "ru" ), dataName ) )
				return ( 31 );
			if ( equalsString( GameHelper.toCharArray( "tr" ), dataName ) )
				return ( 38 );
		}

		return ( 1 );
	}

	public static void resetBitOffsets( Board scn, int formatCode, Layer l )
	{
		l.flags = new byte[ 4 ];

		l.board = scn;

		l.x = -1;
		l.y = -1;
		l.slot = -1;
		l.rotation = 0;
		l.connection = -1;
		l.cellCount = formatCode;

		l.cells = new Chain();
		for ( int j = formatCode - 1; j >= 0; j-- )
		{
			Chain chain = l.cells;
			LayerCell cell = new LayerCell( l.board, l );
			push( cell, chain );
			cell.index = j;
		}

		getSourceRef( l.cells ).offsetX = 0;
		getSourceRef( l.cells ).offsetY = 0;
	}

	public static void resetColumn( int c, int f, GameContext aes )
	{
		Layer w = GameHelper.firstLayer( aes.board.layers );
		if ( f < 20 )
			f = 20;

		while ( w != null )
		{
			LayerCell stem = getSourceRef( w.cells );
			while ( stem != null )
			{
				if ( ( stem.x == c ) && ( stem.y >= f ) )
					GameHelper.setDirty( true, stem.pane );
				stem = stem.next;
			}
			w = w.next;
		}

		Block ts = GameHelper.getBlock( 1638450 );
		for ( int y = f; y < 40; y++ )
		{
			if ( y >= 20 )
				GameHelper.setDirty( true, GameHelper.paneAt( ts, ( ( y - 20 ) * 10 ) + c + 56 ) );
		}
	}

	private static void ensureCapacity( IntArray list, int newSize )
	{
		final int length = ( list.data == null ) ? 0 : list.data.length;

		int newCapacity = newSize * 3;
		if ( length > newCapacity )
			newCapacity = length;

		int requiredExtra = newSize;
		int currentSize = ( list.data == null ) ? 0 : list.data.length;
		if ( currentSize < newCapacity )
		{
			if ( ( newCapacity - currentSize ) < list.growth )
				newCapacity = currentSize + list.growth;
			int[] tmp = new int[ newCapacity ];
			for ( int i = 0; i < list.size; i++ )
				tmp[ i ] = list.data[ i ];
			list.data = tmp;
		}
		list.size = requiredExtra;
	}

	/**
	 * Create a new layer.
	 * 
	 * @param asType
	 *            The layer type; -2 selects the board's bonus layers.
	 * @param ls
	 *            Holds the current state.
	 * @return The layer created
	 */
	public static Layer createLayer( byte asType, LayerSpec ls )
	{
		GameContext aes = ls.context;
		Board scene = aes.board;
		Flags bitOffsets = scene.layers;

		if ( asType == -2 )
			bitOffsets = scene.bonusLayers;

		Layer w = GameHelper.newLayer( asType, scene, bitOffsets );

		final int gameType = aes.mode;

		if ( gameType == 11 )
		{
			int bonusIndex = valueAt( 0, aes.song );
			// -1 when the index is out of range
			byte bonus = -1;

			// Map the index 0, 1, 2 to 1, 6, 3
			switch ( bonusIndex )
			{
				case 0:
					bonus = 1;
					break;
				case 1:
					bonus = 6;
					break;
				case 2:
					bonus = 3;
					break;
			}

			GameHelper.applyBonus( bonus, w );
		}
		else if ( gameType == 1 )
			applyAction( w, ( byte )0, aes );

		return w;
	}

	public static void handleEvent( StateSprite sprite )
	{
		byte state = sprite.state;
		switch ( state )
		{
			case 1:
			case 21:
			case 11:
			case 14:
			case 3:
				sprite.player.reset();
				finishState( sprite );
				break;

			case 10:
			case 13:
			case 2:
				{
					sprite.link.active = false;
					finishState( sprite );
					break;
				}

			case 25:
				{
					finishState( sprite );
					GameHelper.sendCommand( 3, 31, sprite.session );
					GameHelper.sendCommand( 1, 34, sprite.hud );
					break;
				}

			default:
				finishState( sprite );
				break;
		}
	}

	// Place the cells of a layer at their grid positions
	public static void positionGroups( Layer w, Decoder[] frameduplicators )
	{
		LayerCell head = getSourceRef( w.cells );
		final boolean moveRight = ( ( GameHelper.directionOf( w ) != 0 ) && ( GameHelper.directionOf( w ) != 3 ) );
		final boolean moveUp = GameHelper.directionOf( w ) == 0;

		while ( head != null )
		{
			final int z = moveRight ? 4 : 0;
			final int y = moveUp ? -4 : 0;

			short x = ( short )( ( (int)head.offsetX + 1 ) * 7 + z );
			short v = ( short )( ( (int)head.offsetY + 1 ) * 7 + y );
			placeAt( x, v, head.pane );
			head = head.next;
		}
	}

	public static void releaseResources( Holder p )
	{
		if ( p.entries != null )
		{
			for ( int i = 0; i < countEntries( p.entries ); ++i )
			{
				p.entries.items.elementAt( i );
			}

			GameHelper.releaseList( p.entries );
			GameHelper.setSlotState( ( byte )2, ( ( Config )GameHelper.context.state ).data.settings );

			p.entries = null;
			p.entries = null;
		}

		if ( p.pane != null )
		{
			relink( ( Decoder )null, ( Pane )p.pane );
			p.pane = null;
			p.pane = null;
		}
	}

	public static void disposeAll( Menu p )
	{
		detach( p, GameHelper.context.state.root );
		detachList( p.list, GameHelper.context.state.root );

		LineSet wi = p.title;
		disposeLines( wi );
		if ( wi.ids != null )
			wi.ids = null;
		relink( ( Decoder )null, ( Pane )wi );

		wi = p.subtitle;
		disposeLines( wi );
		if ( wi.ids != null )
			wi.ids = null;
		relink( ( Decoder )null, ( Pane )wi );

		relink( ( Decoder )null, ( Pane )p.background );

		// Menu list
		disposeList( p.list );

		// Menu Title
		if ( p.title != null )
			p.title = null;

		// Menu Sub Title
		if ( p.subtitle != null )
			p.subtitle = null;

		// Menu List
		if ( p.list != null )
			p.list = null;

		relink( ( Decoder )null, ( Pane )p.frame );
		relink( ( Decoder )null, ( Pane )p );
	}

	public static void resetOptions( Settings m )
	{
		Settings ts = ( ( Config )GameHelper.context.state ).data.settings;

		updateFrame( ( byte )13, ts );
		Options ii = ts.slots[ 13 ].options;
		for ( int i = 9; i >= 0; i-- )
		{
			int o = i * 60 + 333;
			ii.value = o;
			ii.set( o, 0 );
		}
		resetSlotState( ( byte )13, ts );
		processSlot( ( byte )13, m );
	}

	public static Control createButton( int choice, Command command )
	{
		Control control = null;
		CatalogConfig con = ( ( Config )GameHelper.context.state ).data.catalog;

		switch ( choice )
		{
			case -46:
				control = new Button( 20, 1605681, 0, 0, 13 );
				break;

			case -51:
			case -52:
				control = new Button( 23, 1605681, ( choice == -52 ) ? -54 : -53, -12, 14 );
				break;
			case -48:
				control = new Pack( 22, 2064447 );
				break;
			case -42:
			{
				CharArray name = con.menuName;
				copyInto( GameHelper.toCharArray( "mnu" ), name );
				control = createButton( -48, command );
			}
			break;
			default:
				break;
		}
		return control;
	}
}
