/**
 * Abstract positioned element that keeps base values, offsets and a snapshot in one 12-int state
 * array and reports to a parent EventSubscriber. While offsetMode is nonzero, the getters add the
 * offsets to the base values. Each setter in this class writes only offset slots 4..7. update
 * notifies the parent once after each attach or mode change, then sends a change event whenever
 * the base values differ from the saved snapshot, and saves a new snapshot. load reads the parent,
 * the layer and the relative flag from a Reader, in that order.
 */
public abstract class Mover extends EventSubscriber
{

    /**
     * setRelative(true) stores 0 here, and the offsets are then ignored by every getter.
     */
    public byte offsetMode;
    public int layer;
    /**
     * 0 means the parent has not been notified since the last attach or mode change.
     */
    public byte dirty;
    /**
     * 0 means no snapshot has been saved yet, so isChanged reports true.
     */
    public byte pending;
    public EventSubscriber parent;

    // Packed 12-int array - layout:
    //   [0..3]   base values
    //   [4..7]   offsets, added to the base values while offsetMode != 0
    //   [8..11]  last snapshot of the base values
    public int[] state;

    public Mover()
    {
        state = new int[12];   // index: 0-3 = base, 4-7 = offsets, 8-11 = snapshot
    }

    public abstract void onChanged(int which, int value);

    public final short getX()
    {
        if (offsetMode != 0)
        {
            // The cast to short keeps only 16 bits, so a sum of 40000 becomes -25536.
            return (short) (state[0] + state[4]);
        }
        return (short) state[0];
    }

    public final short getY()
    {
        if (offsetMode != 0)
        {
            return (short) (state[1] + state[5]);
        }
        return (short) state[1];
    }

    public final int getXInt()
    {
        if (offsetMode != 0)
        {
            return state[0] + state[4];
        }
        return state[0];
    }

    /**
     * The parity test uses the full int, not the short from getX.
     */
    public final boolean hasOddX()
    {
        return (getXInt() & 1) != 0;
    }

    /**
     * Writes offsets, not base values, so the change shows in the getters only while offsetMode is
     * nonzero.
     */
    public final void setPosition(short x, short y)
    {
        state[4] = x;
        state[5] = y;
    }

    public final void setBounds(short x, short y, short w, short h)
    {
        state[4] = x;
        state[5] = y;
        state[6] = w;
        state[7] = h;
    }

    public final void setFlag(boolean flag)
    {
        state[4] = (flag) ? 1 : 0;
    }

    public final void setX(int x)
    {
        state[4] = x;
    }

    /**
     * For count 1..4 this yields effective values, e.g. base x 10 and offset 3 give 13 in offset
     * mode and 10 otherwise.
     */
    public final void readState(int[] values, int count)
    {
        for (int i = 0; i < count; ++i)
        {
            values[i] = state[i];
            if (offsetMode != 0)
            {
                values[i] += state[4 + i];
            }
        }
    }

    public final void writeState(int[] values, int count)
    {
        for (int i = 0; i < count; ++i)
        {
            state[4 + i] = values[i];
        }
    }

    public final void attach(EventSubscriber parent, int layer)
    {
        this.parent = parent;
        this.layer = layer;
        // Clearing both flags makes the next update notify the parent and send a change event.
        this.dirty = 0;
        this.pending = 0;
    }

    public final void attachTo(EventSubscriber parent)
    {
        attach(parent, this.layer);
    }

    /**
     * Keeps the current parent and changes only the layer.
     */
    public final void attachAt(int layer)
    {
        attach(parent, layer);
    }


    public final void setRelative(boolean relative)
    {
        // Nothing happens when the requested mode is already set; a real change clears dirty, so
        // update notifies the parent again.
        if (relative != (this.offsetMode == 0))
        {
            this.offsetMode = relative ? (byte) 0 : (byte) 1;
            this.dirty = 0;
        }
    }

    public final void update()
    {
        if (parent == null)
        {
            return;
        }
        if (dirty == 0)
        {
            this.notifyParent();
            dirty = 1;
        }
        // Only base slots 0..3 are compared, so after the first snapshot a change to the offsets
        // alone sends no change event.
        if (isChanged())
        {
            parent.onEvent(layer, true, this);
            saveSnapshot();
        }
    }

    public final void notifyParent()
    {
        parent.onEvent(layer, false, this);
    }

    public final boolean isChanged()
    {
        if (pending == 0)
        {
            return true;
        }
        for (int i = 0; i < 4; i++)
        {
            if (state[8 + i] != state[i])
            {
                return true;
            }
        }
        return false;
    }

    public final void saveSnapshot()
    {
        copySnapshot(8, 0);
        pending = 1;
    }

    public final void copySnapshot(int dst, int src)
    {
        for (int i = 0; i < 4; i++)
        {
            state[dst + i] = state[src + i];
        }
    }

    public final short[] getBounds()
    {
        short x = getX();
        short y = getY();
        short w = (short) state[2];
        short h = (short) state[3];
        if (offsetMode != 0)
        {
            // Width and height offsets apply only in offset mode, as x and y do in the getters.
            w = (short) (w + state[6]);
            h = (short) (h + state[7]);
        }
        return RectUtil.makeRect(x, y, w, h);
    }

    public void load(Reader reader)
    {
        this.parent = EventSubscriber.cast(reader.readValue((byte) 0, true, false));
        this.layer = reader.readInt();
        setRelative(reader.readBoolean());
    }

    public final short[] getMatrix()
    {
        short[] mat = ShortTriple.create();
        if (offsetMode != 0)
        {
            // Each sum is cast to byte before encoding, so only the low 8 bits survive, e.g. 300
            // becomes 44.
            ShortTriple.setX(ByteCodec.encode((byte) (state[0] + state[4])), mat);
            ShortTriple.setY(ByteCodec.encode((byte) (state[1] + state[5])), mat);
            ShortTriple.setZ(ByteCodec.encode((byte) (state[2] + state[6])), mat);
        }
        else
        {
            ShortTriple.setX(ByteCodec.encode((byte) state[0]), mat);
            ShortTriple.setY(ByteCodec.encode((byte) state[1]), mat);
            ShortTriple.setZ(ByteCodec.encode((byte) state[2]), mat);
        }
        return mat;
    }

    public final void setMatrix(short[] mat)
    {
        // The three values go into offset slots 4..6, not into the base values.
        state[4] = ShortTriple.getX(mat);
        state[5] = ShortTriple.getY(mat);
        state[6] = ShortTriple.getZ(mat);
    }
}
