public final class ScreenLayout
{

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
                            if (x > GameHelper.minX(board.bounds) + 1 && x < GameHelper.maxX(board.bounds) - 1 && y <= GameHelper.maxY(board.bounds)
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
}
