public final class ScreenLayout {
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
}
