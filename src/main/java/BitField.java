/**
 * Bit fields packed into an int, given by a mask and the shift of its lowest bit (the same helpers
 * as the other version's StringTable.extractBits/setBits/addBits).
 */
public final class BitField {
   public static int get(int value, int mask, int shift) {
      return (value & mask) >>> shift;
   }

   public static int set(int value, int bits, int mask, int shift) {
      // The mask clears the field, but bits is not masked, so values wider than the field spill
      // into other bits.
      return value & ~mask | bits << shift;
   }

   public static int add(int value, int delta, int mask, int shift) {
      // A sum that overflows the field is not wrapped.
      return set(value, get(value, mask, shift) + delta, mask, shift);
   }

   public static boolean test(int value, int mask) {
      return (value & mask) != 0;
   }
}
