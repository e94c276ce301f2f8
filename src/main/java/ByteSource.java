/**
 * A byte stream that can be positioned, read by ResourceLoader and its readers.
 */
public abstract class ByteSource {

    public abstract void seek(int offset);

    public abstract int read(byte[] buf, int offset, int len);

    public abstract int readInt();

    public abstract byte readByte();
}
