/**
 * Keyframe tables of the tweens. A table holds data[0] frames of data[1] values each, data[2] bytes
 * per value (one-byte values are packed two per short, high byte first), data[4] non-zero for
 * values that move smoothly between frames, data[5] wrap instead of clamp (also the fallback time),
 * data[6] the last frame found (-1 none), then the frame times from data[7], then the values.
 */
public final class GridCodec {
   public static short[] cast(Object value) {
      return (short[])value;
   }

   /**
    * Writes the values at time into state[0..data[1]). Between two frames of a smooth table the
    * values move in a straight line; otherwise the last frame reached holds.
    */
   public static void apply(int time, int[] state, short[] data) {
      int frame = findChunk(time, data);
      if (frame < 0) {
         return;
      }
      fillRow(frame, state, 0, data);
      int next = frame + 1;
      if (data[4] != 0 && next < data[0]) {
         int start = data[7 + frame];
         int span = data[7 + next] - start;
         if (span > 0 && time > start) {
            int[] to = new int[data[1]];
            fillRow(next, to, 0, data);
            for (int i = 0; i < data[1]; i++) {
               state[i] += (to[i] - state[i]) * (time - start) / span;
            }
         }
      }
   }

   /**
    * Finds the index i whose key data[7 + i] is the greatest not above searchFor, over data[0]
    * sorted keys. data[6] caches the last hit, so the cached index and its successor are tried
    * before a binary search.
    */
   public static int findChunk(int searchFor, short[] data) {
      if (data[6] != -1) {
         short currentIndex = data[6];
         short nextIndex = (short)(currentIndex < data[0] - 1 ? currentIndex + 1 : 0);

         // The last index has no successor (next wraps to 0), so it matches any key at or above
         // its own.
         if (data[7 + currentIndex] <= searchFor &&
            (nextIndex==0 || data[7 + nextIndex] > searchFor)) {
            return currentIndex;
         }

         currentIndex = nextIndex;
         nextIndex = (short)(currentIndex < data[0] - 1 ? currentIndex + 1 : 0);

         if (data[7 + currentIndex] <= searchFor &&
            (nextIndex==0 || data[7 + nextIndex] > searchFor)) {
            data[6] = currentIndex;
            return currentIndex;
         }
      }

      int j = data[0] >> 1;
      int b = data[0] - 1;
      int a = 0;

      while (b != a) {
         short key = data[7 + j];

         if (key < searchFor) {
            a = j;
            int step = (b - j) >> 1;
            if (step <= 0) {
               step = 1;
            }
            j += step;
         }
         else if (key > searchFor) {
            b = j - 1;
            j = b - ((b - a) >> 1);
         }
         else {
            data[6] = (short)j;
            return j;
         }
      }

      // A key below the first entry has no match; when data[5] is set the search retries once with
      // data[5] as the key.
      if (a == 0 && data[7] > searchFor) {
         data[6] = -1;

         if((data[5] != 0) && data[5] != searchFor)
             return findChunk(data[5], data);
         else
             return -1;
      }

      data[6] = (short)a;

      return a;
   }

   public static void fillRow(int row, int[] out, int outOff, short[] data) {
      short frameCount = data[0];
      short bytesPerEntry = data[2];
      short valueCount = data[1];
      int dataStart = 7 + frameCount;

      // Rows are clamped or wrapped first; the index counts entries, halved into shorts when
      // entries are two bytes wide.
      int idx = clampIndex(row, data) * bytesPerEntry * valueCount;
      if (bytesPerEntry > 1) {
         idx = (idx >> 1) + dataStart;
      }

      for (int i = 0; i < valueCount; i++) {
         short val;
         if (bytesPerEntry == 2) {
            val = data[idx];
         } else {
            // One-byte entries are packed two per short, the even index in the high byte, and are
            // sign extended.
            val = (byte)(data[dataStart + (idx >> 1)] >> ((~idx & 1) << 3));
         }
         idx++;

         out[i + outOff] = val;
      }
   }
   public static int clampIndex(int index, short[] data) {
      // Wrap or clamp the index depending on data[5]
      int size = data[0];
      if (index < 0) {
         // With data[5] set the index wraps around, otherwise it is clamped; e.g. size 4 and index
         // 5 gives 0 or 3.
         index = data[5] != 0 ? size - 1 : 0;
      } else if (index >= size) {
         index = data[5] != 0 ? 0 : size - 1;
      }
      return index;
   }
}
