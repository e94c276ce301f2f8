/*
 * Reads one archive entry from the loader's shared byte source. load first reads the readers this
 * one depends on, then seeks to the entry's offset, reads a child count and a value count, and
 * reads each child with readValue. readValue either builds a new value from its type code or
 * resolves a reference to one read earlier. Values built along the way are kept in values so later
 * references can find them; that array is dropped once the entry is finished, leaving only
 * children. getChild reads the entry on demand if it is not finished yet.
 */
import javax.microedition.lcdui.Image;

/**
 * One archive entry: its top-level values (children) and, while it loads, the stream they are
 * read from. A value may refer back to a child of a reader this one depends on, or to a value
 * read earlier in the same entry.
 */
public final class Reader {
    public static boolean runtime;

    public ResourceLoader loader;
    public int entry;
    /**
     * Readers this entry refers into. References count through their children in array order,
     * skipping null slots; setChildCount replaces the array, so setChild calls must come after it.
     */
    public Reader[] subBlocks;
    public Object[] children;
    public int childCount;
    /**
     * Every value built while reading, in slot order. It is sized by the second header int and
     * exists only during load.
     */
    public Object[] values;
    public int valueCount;
    public int position;
    /** 0 new, 1 waiting in the loader, 2 reading, 3 finished. */
    public byte state;

    public Reader(ResourceLoader loader, int entry) {
        this.loader = loader;
        this.entry = entry;
    }

    /** Set only by a game loader; readers in a tool leave it false. */
    public static boolean isRuntime() {
        return runtime;
    }

    public final void setChildCount(int count) {
        subBlocks = new Reader[count];
    }

    public final void setChild(int index, Reader reader) {
        subBlocks[index] = reader;
    }

    public final boolean isStarted() {
        return state != 0;
    }

    public final boolean isFinished() {
        return state == 3;
    }

    /** A deferred reader waits for the loader's tick; otherwise it is read now. */
    public final void setDeferred(boolean deferred) {
        if (deferred) {
            state = 1;
            loader.defer(this);
        } else {
            load();
        }
    }

    /**
     * Readers this one refers into are read first. Entry layout: int child count, int value
     * count, then the children.
     */
    public final void load() {
        // Dependencies are read before the seek below because they move the shared source's
        // position; read afterwards, they would leave this entry reading from the wrong place.
        state = 2;
        for (int i = 0; subBlocks != null && i < subBlocks.length; i++) {
            if (subBlocks[i] != null && !subBlocks[i].isFinished())
                subBlocks[i].load();
        }
        int offset = loader.offsets[entry];
        children = new Object[0];
        // An offset of 0 means the entry has no data: it still ends finished, with zero children.
        if (offset != 0) {
            loader.source.seek(offset);
            children = new Object[readInt()];
            values = new Object[readInt()];
            valueCount = 0;
            for (int i = 0; i < children.length; i++)
                children[i] = readValue((byte)0, true, false);
        }
        childCount = children.length;
        // From here on only children are reachable, both through getChild and through lookup by
        // dependent readers.
        values = null;
        position = 0;
        state = 3;
    }

    /** Index -1 takes the child at position and moves position on. */
    public final Object getChild(int index) {
        // This also covers a reader still queued in the loader (state 1); the loader's tick skips
        // it once it is finished.
        if (state != 3)
            load();
        // Example: with position 0, getChild(-1) returns child 0 and leaves position at 1.
        if (index == -1)
            index = position++;
        return children[index];
    }

    public final int readInt(int index) {
        return ((Integer)getChild(index)).intValue();
    }

    /**
     * Reference short: 0 a new value follows (its type byte first when complex), 1 null, n >= 2
     * value n - 2, counted through the children of the readers depended on, then through the
     * values of this entry in read order.
     */
    public final Object readValue(byte type, boolean complex, boolean unused) {
        // Example: with two dependencies holding 3 and 2 children, ref 7 gives index 5, which
        // passes both and resolves to values[0] of this entry.
        short ref = readShort();
        if (ref == 1)
            return null;
        if (ref != 0)
            return lookup(ref - 2);
        if (complex)
            type = readByte();
        // The slot is reserved before the value's body is read, so slots follow the order in which
        // the reference shorts are met.
        int slot = valueCount++;
        Object value;
        switch (type) {
            case 1:
                value = new Boolean(readBoolean());
                break;
            case 2:
                value = new Byte(readByte());
                break;
            case 3:
                value = new Short(readShort());
                break;
            case 5:
                value = new Integer(readInt());
                break;
            case 20:
                value = readShorts(3);
                break;
            case 21: {
                byte[] png = new byte[readInt()];
                read(png, 0, png.length);
                value = new Bitmap(Image.createImage(png, 0, png.length));
                break;
            }
            case 22: {
                AudioChannel sound = new AudioChannel();
                sound.load(this);
                value = sound;
                break;
            }
            case 33: {
                // The length comes from the stream. Example: a short of 2 gives 2 * 3 + 4 = 10
                // bytes.
                byte[] bytes = new byte[readShort() * 3 + 4];
                read(bytes, 0, bytes.length);
                value = bytes;
                break;
            }
            case 35: {
                ShortString text = new ShortString();
                text.readFrom(this);
                value = text;
                break;
            }
            case 36: {
                GlyphMetrics font = new GlyphMetrics();
                font.load(this);
                value = font;
                break;
            }
            case 37: {
                FrameTable table = new FrameTable();
                table.load(this);
                value = table;
                break;
            }
            case 52:
                // The short is a count multiplied by 8. Example: 3 gives 24 shorts.
                value = readShorts(readShort() << 3);
                break;
            case 67:
                value = readNode(new Sprite());
                break;
            case 68:
                value = readNode(new Widget());
                break;
            case 71:
                value = readNode(new Label());
                break;
            case 76:
                value = readNode(new FillSprite());
                break;
            case 85:
                value = readNode(new Button());
                break;
            case 86:
                value = readNode(new RangeTable());
                break;
            case 88: {
                BlockGrid grid = new BlockGrid();
                grid.load(this);
                value = grid;
                break;
            }
            case 89:
                value = readShorts(readShort());
                break;
            case 90:
                value = readNode(new ColorFrame());
                break;
            case 91:
                value = readNode(new Dial());
                break;
            case 93: {
                IntList list = new IntList();
                list.load(this);
                value = list;
                break;
            }
            case 96:
                value = readNode(new ListView());
                break;
            case 97:
                value = readNode(new ToggleNode());
                break;
            case 98:
                value = readNode(new MenuList());
                break;
            // An unknown type code yields null but still takes its slot, so the numbering of later
            // values does not shift. Its body is not skipped.
            default:
                value = null;
                break;
        }
        values[slot] = value;
        return value;
    }

    private Sprite readNode(Sprite node) {
        node.readState(this);
        return node;
    }

    /**
     * An index past every dependency's children and past valueCount yields null rather than
     * failing.
     */
    private Object lookup(int index) {
        for (int i = 0; subBlocks != null && i < subBlocks.length; i++) {
            Reader shared = subBlocks[i];
            if (shared != null) {
                if (index < shared.childCount)
                    return shared.children[index];
                index -= shared.childCount;
            }
        }
        return index < valueCount ? values[index] : null;
    }

    public final int read(byte[] buf, int offset, int len) {
        return loader.source.read(buf, offset, len);
    }

    public final byte readByte() {
        return loader.source.readByte();
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        // Big-endian, high byte first. Example: bytes 0x01 0x02 give 258.
        return (short)(((readByte() & 0xff) << 8) | (readByte() & 0xff));
    }

    public final int readInt() {
        return loader.source.readInt();
    }

    public final short[] readShorts(int count) {
        short[] result = new short[count];
        for (int i = 0; i < count; i++)
            result[i] = readShort();
        return result;
    }

    /** length chars in a 0-terminated array, the form ShortString keeps. */
    public final Object readArray(int length) {
        // The extra last element stays 0 and serves as the terminator. Example: length 3 gives a
        // 4-element array.
        short[] chars = new short[length + 1];
        for (int i = 0; i < length; i++)
            chars[i] = readShort();
        return chars;
    }

    public final int[] readInts(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++)
            result[i] = readInt();
        return result;
    }
}
