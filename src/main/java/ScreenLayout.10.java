import javax.microedition.lcdui.Display;

public final class ScreenLayout {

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

    public static void layoutRow(ItemRow min, int max, RowStyle outer) {
        Decoder all = min.bounds;
        Pane elm = GameHelper.itemAt(max, min);
        short elmWidth = min.width;
        short outerWidth = elm.width;
        short outerHeight = elm.height;
        short maxHeight = elm.y;
        short barWidth = (short) ((elmWidth - outerWidth) / 2);
        short barHeight = (short) ((Integer) elementAt(14, outer.values)).intValue();
        setPosition(barWidth, barHeight, all);
        all.setSize(outerWidth, outerHeight);
        int itemCount = min.count;
        Decoder cur = (Decoder) elementAt(15, outer.values);
        Resolver plus = null;
        Resolver minus = null;
        if (itemCount > 1) {
            plus = (Resolver) GameHelper.childAt(0, cur);
            minus = (Resolver) GameHelper.childAt(1, cur);
            boolean pushed = false;
            if (containsNode(GameHelper.gameState.active.focused, (Pane) min)) {
                pushed = true;
                ((Config) GameHelper.gameState.active).clearFocus();
            }

            min.focus = minus;
            min.anchor = plus;
            min.bounds = all;
            if (pushed) {
                min.requestFocus();
            }
        } else {
            GameHelper.setNodeVisible(false, cur);
        }

        int x = 0;

        int i;
        for (i = 0; i < itemCount; ++i) {
            Resolver item = GameHelper.itemAt(i, min);
            addChild(all, (Pane) item);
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

}
