/**
 * The checksum of saved records.
 */
public final class Checksum {

   // Standard CRC-32 over len bytes of b starting at off
   public static long compute(byte b[], int off, int len) {
      // The table is rebuilt on every call.
      long table[] = new long[256];

      for (int n = 0; n < 256; n++) {
          long c = n;
          for (int k = 0; k < 8; k++)
              if ((c & 1) != 0L)
                  c = 0xedb88320L ^ (c >> 1);
              else
                  c = c >> 1;
          table[n] = c;
      }

      long crc = 0xffffffffL;
      for (int n = off;n < len+off;n++) {
         // Mixing the sign-extended byte in is harmless because only the low eight bits index the
         // table.
         crc = table[(int)((crc ^ b[n]) & 0xff)] ^ (crc >> 8);
      }

      return crc ^ 0xffffffffL;
   }
}
