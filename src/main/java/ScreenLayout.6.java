/**
 * Class which describes the layout of the elements on the screen.
 */
public final class ScreenLayout
{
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
}
