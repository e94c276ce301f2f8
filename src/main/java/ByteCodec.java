/**
 * Byte values as the unsigned numbers they stand for.
 */
public final class ByteCodec {
    public static int encode(byte value) {
        return value & 0xFF;
    }
}
