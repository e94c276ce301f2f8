/**
 * Static helpers that treat a three-element short[] as x, y and z at indices 0, 1 and 2; no method
 * checks the length.
 */
public final class ShortTriple {
  public static short[] cast(Object value) {
    return (short[])value;
  }
  
  /**
   * Copies into target and returns that same array.
   */
  public static short[] copy(short[] source, short[] target) {
    target[0] = source[0];
    target[1] = source[1];
    target[2] = source[2];
    return target;
  }
  
  public static short[] create() {
    return new short[3];
  }
  
  /**
   * Setters narrow with a short cast and keep the low 16 bits, so setZ(70000) stores 4464.
   */
  public static void setZ(int value, short[] triple) {
    triple[2] = (short)value;
  }
  
  public static int getZ(short[] triple) {
    return triple[2];
  }
  
  public static void readFrom(Reader reader, short[] triple) {
    // Reads x, y and z in that order, each narrowed to short.
    triple[0] = (short)reader.readInt(-1);
    triple[1] = (short)reader.readInt(-1);
    triple[2] = (short)reader.readInt(-1);
  }
  
  public static short[] of(int x, int y, int z) {
    short[] triple = new short[3];
    triple[0] = (short)x;
    triple[1] = (short)y;
    triple[2] = (short)z;
    return triple;
  }
  
  public static int getX(short[] triple) {
    return triple[0];
  }
  
  public static int getY(short[] triple) {
    return triple[1];
  }
  
  public static void setX(int value, short[] triple) {
    triple[0] = (short)value;
  }
  
  public static void setY(int value, short[] triple) {
    triple[1] = (short)value;
  }
  
  public static boolean sameAs(short[] first, short[] second) {
    // Compares element by element, not by array identity.
    boolean same = (second[0] == first[0] && second[1] == first[1] && second[2] == first[2]);
    return same;
  }
}
