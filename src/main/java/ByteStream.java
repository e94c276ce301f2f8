/**
 * A fixed-size byte buffer with a cursor that reads and writes bytes, booleans, shorts and ints,
 * with the high byte first, and tracks whether the content changed since the last save. Reads and
 * writes both advance position, which keeps growing across calls until reset is called; writeTo
 * and readFrom call reset themselves. Those two move a leading flag int and the whole buffer to or
 * from a RecordStream, then clear dirty.
 */
public final class ByteStream {
    public byte[] data = null;
    public boolean flag;
    public int capacity;
    public boolean dirty;
    public int position;

    public final void writeTo(RecordStream stream) {
        this.reset();
        int flagValue = 0;
        if (this.flag) {
            flagValue = 1;
        }

        stream.writeInt(flagValue);
        stream.writeBytes(this.data, this.capacity);
        this.dirty = false;
    }

    public final int getSerializedSize() {
        // Four bytes for the flag int written ahead of the data, so a 16-byte buffer reports 20.
        return 4 + this.capacity;
    }

    private void writeEncodedInt(int value) {
        this.writeInt(IntMath.normalize(value));
    }

    public final void writeInts(int[] values, int count) {
        for(int i = 0; i < count; ++i) {
            this.writeEncodedInt(values[i]);
        }

    }

    private int readEncodedInt() {
        return IntMath.wrap(this.readInt());
    }

    public final void readInts(int[] values, int count) {
        for(int i = 0; i < count; ++i) {
            values[i] = this.readEncodedInt();
        }

    }

    public ByteStream(int capacity) {
        super();
        this.capacity = capacity;
        this.data = new byte[capacity];
    }

    public final void setFlag(boolean value) {
        // dirty becomes true when the flag changes and otherwise keeps its value; only markDirty,
        // writeByte and the stream transfers change it elsewhere.
        this.dirty = this.flag != value || this.dirty;
        this.flag = value;
    }

    // Writes a byte at the current position and marks the stream dirty only if it changed.
    public final void writeByte(byte value) {
        int pos = this.position;
        if (this.data[pos] != value) {
            this.data[pos] = value;
            this.dirty = true;
        }

        this.position = pos + 1;
    }

    private void writeShort(short value) {
        this.writeByte((byte)(value >> 8));
        this.writeByte((byte)(value & 255));
    }

    public final void writeInt(int value) {
        // High half first, so 0x12345678 writes the bytes 0x12, 0x34, 0x56, 0x78 in that order.
        this.writeShort((short)(value >> 16));
        this.writeShort((short)(value & '\uffff'));
    }

    public final void writeBooleans(boolean[] values, int count) {
        for(int i = 0; i < count; ++i) {
            this.writeBoolean(values[i]);
        }

    }

    public final void writeBoolean(boolean value) {
        if (value) {
            this.writeByte((byte)1);
        } else {
            this.writeByte((byte)0);
        }

    }

    public final byte readByte() {
        // There is no bounds check, so reading past capacity throws
        // ArrayIndexOutOfBoundsException.
        return this.data[this.position++];
    }

    public final boolean readBoolean() {
        // Only the byte 1 reads as true; any other value, including 2 or -1, reads as false.
        if (this.readByte() == 1) {
            return true;
        } else {
            return false;
        }
    }

    private short readShort() {
        // The low byte is masked to 255 so that sign extension of a negative byte cannot overwrite
        // the high bits.
        return (short)(this.readByte() << 8 | this.readByte() & 255);
    }

    public final int readInt() {
        return this.readShort() << 16 | this.readShort() & '\uffff';
    }

    public final void readBooleans(boolean[] values, int count) {
        for(int i = 0; i < count; ++i) {
            values[i] = this.readBoolean();
        }

    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void reset() {
        this.position = 0;
    }

    public final void readFrom(RecordStream stream) {
        this.reset();
        boolean flagValue = false;
        if (stream.readInt() == 1) {
            flagValue = true;
        }

        // setFlag may set dirty, and the assignment after the copy clears it again.
        this.setFlag(flagValue);
        stream.readBytes(this.data, this.capacity);
        this.dirty = false;
    }
}
