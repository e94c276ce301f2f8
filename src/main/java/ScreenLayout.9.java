import java.util.Vector;

public final class ScreenLayout {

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
}
