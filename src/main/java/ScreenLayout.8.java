public final class ScreenLayout {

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
		
		int[] ai3 = new int[4];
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
        ai3[0] = xPos;
        ai3[1] = all.y + textHeight(all) / 2 - bgHeight / 2;
        ai3[2] = 0;
        ai3[3] = bgHeight;
        GameHelper.setKeyframe(0, (short)0, ai3, states);
        if(all.align == 2)
        	ai3[0] = all.width - all.lineWidths[0];
        ai3[2] = xOffset;
        GameHelper.setKeyframe(1, (short)100, ai3, states);
        ai3[1] = all.y;
        ai3[3] = textHeight(all);
        GameHelper.setKeyframe(2, (short)200, ai3, states);
        
        track.animations[track.count] = animation;
        
        animation = new Node(0);
        GameHelper.attachTarget(all, animation.targetSlot, animation);
        short[] states2 = GameHelper.createKeyframes((short)2, (byte)1, (byte)0, (byte)1);
        states2[4] = 0;
        animation.keyframes = states2;
        GameHelper.configureAnimation(animation.mode, 5, animation);
        
        int[] ai2b = new int[1];
        ai2b[0] = 0;
        GameHelper.setKeyframe(0, (short)0, ai2b, states2);
        ai2b[0] = 1;
        GameHelper.setKeyframe(1, (short)0xc8, ai2b, states2);
        
        Node fadeAnimation = new Node(0);
        GameHelper.attachTarget(track.sprites[track.count], fadeAnimation.targetSlot, fadeAnimation);
        short[] states3 = GameHelper.createKeyframes((short)2, (byte)1, (byte)0, (byte)1);
        states3[4] = 0;
        fadeAnimation.keyframes = states3;
        GameHelper.configureAnimation(fadeAnimation.mode, 5, fadeAnimation);
        ai2b = new int[1];
        ai2b[0] = 1;
        GameHelper.setKeyframe(0, (short)0, ai2b, states3);
        ai2b[0] = 0;
        GameHelper.setKeyframe(1, (short)0xc8, ai2b, states3);
        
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

}
