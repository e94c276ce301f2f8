/**
 * Text stored in a shared byte buffer. With encoding 0 each character takes
 * two bytes, big-endian; otherwise one byte, and values above 127 are mapped
 * through {@link CharMapper}.
 */
public final class PackedText {

    /** Buffer holding the packed characters. */
    public byte[] data;

    /** Low 7 bits hold the encoding. */
    public byte flags;

    /** Start of this text in {@link #data}. */
    public int offset;

    /** Number of characters. */
    public short length;

    /** Low 7 bits of {@link #flags}. */
    private int getEncoding() {
        // The high bit of flags never affects the encoding.
        return flags & 0x7F;
    }

    /** Decodes all characters through {@link #charAt}. */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // With encoding 0 this reads 2 * length bytes from offset, otherwise length bytes.
        for (int i = 0; i < length; i++) {
            sb.append(charAt(i));
        }
        return sb.toString();
    }

    /** Character {@code i}; single-byte values above 127 are mapped. */
    private char charAt(int i) {
        short unit = readUnit(i);
        // Two-byte units are returned unmapped even above 127. A unit at or above 0x8000 reads
        // back negative here, and the char cast restores it.
        if (unit <= 127 || getEncoding() == 0) {
            return (char) unit;
        }
        return (char) CharMapper.map(unit);
    }

    /** Extract unit {@code i} from {@link #data}, interpreting two
     *  bytes big-endian for encoding {@code 0} and a single byte otherwise. */
    private short readUnit(int i) {
        if (getEncoding() == 0) {
            // Big-endian: bytes 0x01 0x41 give 0x0141.
            return (short) (((data[offset + (i << 1)] & 0xFF) << 8)
                    | (data[offset + (i << 1) + 1] & 0xFF));
        }
        // The mask yields 0..255 instead of a negative byte.
        return (short) (data[offset + i] & 0xFF);
    }
}
