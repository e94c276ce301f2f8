import java.io.IOException;
import java.util.Vector;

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
        return (getBlockedMask(position, piece.rotation, piece) & i) == 0;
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
        int i = stream.length;
        int l2 = stream.chunkSize;
        int k;
        int l;
        if (seek >= i) {
            k = (i - 1) / l2;
            l = i - k * l2;
        } else {
            k = seek / l2;
            l = seek % l2;
        }
        if (k == stream.chunkIndex && l >= stream.chunkPos) {
            l -= stream.chunkPos;
        } else {
            stream.chunkIndex = k;
            closeChunk(stream);
            GameCore.openChunk(stream.chunkIndex, stream);
        }
        int i1 = 0;
        int j1 = -1;
        try {
            while (i1 < l && j1 != 0) {
                j1 = (int) stream.input.skip(l - i1);
                i1 += j1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        stream.chunkPos = stream.chunkPos + i1;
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
        if ((h0 + h2) < box.boxHeight) {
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
        int j1 = count;
        int k1 = count + offset;
        do {
            int i1 = stream.chunkLength - stream.chunkPos;
            if (i1 <= 0) {
                closeChunk(stream);
                stream.chunkIndex = stream.chunkIndex + 1;
                GameCore.openChunk(stream.chunkIndex, stream);
                i1 = stream.chunkLength;
            }
            if (j1 < i1) {
                i1 = j1;
            }
            readChunk: {
                try {
                    int j2 = 0;
                    do {
                        j2 += stream.input.read(buffer, k1 - j1 + j2, i1 - j2);
                        if (j2 == i1) {
                            break readChunk;
                        }
                    } while (j2 >= 0);
                    throw new IOException();
                } catch (Exception exception) {
                    // read errors are ignored; the position still advances
                }
            }
            stream.chunkPos = stream.chunkPos + i1;
            j1 -= i1;
        } while (j1 > 0);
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
                int j1 = (dx > 0 ? -1 : 1);
                i += j1;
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
        int i1 = (i < 0) ? 1 : 0;
        int j = (i1 == 0) ? 0 : frame.offset;
        int i2 = j;
        GameCore.showEntry(node, i2, 0, table);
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
        boolean flag1 = actor.slowed;
        if (flag && !flag1) {
            ActorControl control = actor.control;
            if (control.active) {
                GameCore.sendControlEvent((byte) 0x17, control);
                control.active = false;
            }
            control.pressed = false;
            actor.speed /= 18;
        } else if (!flag && flag1) {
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

}
