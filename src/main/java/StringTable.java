/*
 * Parses a binary string-table header into static arrays that describe languages, chunks and
 * storage groups, then loads chunks on demand into per-group buffers, so chunks that share a group
 * also share one offsets array and one data buffer. getString turns a global string ID into a
 * chunk, an offset and a length, and fills a Node that points into the group's bytes. The calls
 * must run in order: parseTextHeader first, then loadStringsChunk for a chunk, then getString for
 * strings in that chunk, with language choosing the resource and size table used. The class also
 * holds shared static state, such as the globals node, debug flags and lookup tables. It offers
 * helpers for laying out text nodes, formatting times and decimals, a seeded random generator,
 * reading resources and bit-field arithmetic.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads and stores the chunked string table and provides assorted static
 * helpers for nodes, text formatting and bit fields.
 */
public final class StringTable {
   /*------------------------------------------------------------------------
    * Static variables
    */
   public static byte[]           readBuffer;

   /**
    * Set to true by the static initializer.
    */
   public static boolean          ready;

   // Entries checked by hasTextAt
   public static Vector           pendingList;

   // The selected language's index into languageCodes
   public static byte             language;

   // Holds language ISO codes for all supported languages
   public static String[]         languageCodes;

   // Holds an encoding flag for every language
   public static byte[]           languageEncodings;

   // For each chunk it holds its flag bits (upper two bits of the chunk byte)
   public static byte[]           chunkFlags;

   // Holds the group ID for each chunk
   public static byte[]           chunkGroups;

   // Holds the number of strings in each chunk
   public static short[]          numStringsPerChunk;

   // String offsets per group; index 0 holds the header strings
   public static short[][]        chunkOffsets;

   // For each group, the chunk currently loaded into it
   public static byte[]           groupChunkMap;

   // For each group it stores the maximum needed number of string offsets
   public static short[]          groupMaxOffsets;

   // For each language and chunk it stores the size in bytes
   public static short[][]        chunkSizes;

   // For each group it stores the max chunk's size that can use that group
   public static short[]          groupMaxSize;

   // For each group it stores the byte data
   public static byte[][]         chunkStringData;

   // Small numerical codes for certain languages
   public static short[]          langCodeIds;

   // Font differentiator for every language
   public static byte[]           fontDifferentiators;

   // When set, chunks are loaded again even if already present
   public static boolean          forceReload;

   // Chunk file layout: 0 = all chunks concatenated, 1 = one file per chunk
   public static byte             chunkConfig;

   /**
    * A 24-bit value that parseTextHeader reads big-endian from header bytes 2 to 4.
    */
   public static int              textEncodings;

   // Debug flags

   public static String           logPrefix;

   /**
    * The static initializer sets this false, and every logging call in the class is guarded by it.
    */
   public static boolean          debugEnabled;

   /**
    * Created once by the static initializer.
    */
   public static Object           lock;

   /**
    * A kind-160 Node created by the static initializer.
    */
   public static Node             sharedNode;

   public static Node             activeNode;

   public static Node             focusNode;

   // Holds the root node (slot 0), a lazily created child (slot 1) and the random seed (ints[0])
   public static Node             globals;

   public static GameCanvas       canvas;

   public static tetrisrevolution instance;

   /**
    * Queried by getAppProperty; while it is null, that method catches the resulting
    * NullPointerException and returns NULL.
    */
   public static tetrisrevolution midlet;

   public static short            status;

   public static StringBuffer     logBuffer;

   public static short[]          scratchShorts;

   public static boolean          enabled = true;

   // Successor table for node kinds, walked by isReachable
   public static short[]          linkTable;

   public static int[] dirOffsetsA = {
      0, 0, 0, 0,
      0, 0, 0, 0,
      0, 0, 0, 0,
      1, 0, 1, 1,
      0,-2, 1,-2,
      0, 0, 0, 0,
      0, 0, 0, 0,
      0, 0, 0, 0,
     -1, 0,-1, 1,
      0,-2,-1,-2,
   };

   public static int[] dirOffsetsB = {
      0, 0,-1, 0,
      2, 0,-1, 0,
      2, 0,-1, 0,
      0, 0, 0, 0,
      0,-1, 0, 2,
     -1,-1, 1,-1,
     -2,-1, 1, 0,
     -2, 0, 0,-1,
      0,-1, 0,-1,
      0, 1, 0,-2,
   };

   /**
    * Allocated with eight ints by the static initializer.
    */
   public static int[] bitBuffer;


   /*------------------------------------------------------------------------
    * Static Methods
    */

   /**
    * Loads the string table header from within a text resource.
    *
    * @return the number of languages, or 0 for an unsupported format
    */
   public static int parseTextHeader(byte[] bytes) {
      int pos = 0;

      // The format byte sits at offset 0. Any value other than 1 is logged and returns 0 before
      // any array is allocated, so tables from an earlier parse stay as they were.
      int format   = bytes[pos++];

      if (format != 1) {
         if (debugEnabled) {
            Util.log(logPrefix + "loadTextHeader.unsupported text header format:" + format, 4);
         }

         return 0;
      }

      // Decides how loadStringsChunk finds chunk data: 0 reads one concatenated resource per
      // language, 1 reads one resource per chunk.
      int chunkConfig = bytes[pos++];
      StringTable.chunkConfig = (byte)chunkConfig;

      // Each byte is masked before shifting so its sign bit cannot spread into the upper bits;
      // bytes 0x01 0x02 0x03 give 0x010203, which is 66051.
      int textEncodings = (bytes[pos++] & 0xff) << 16  |
                          (bytes[pos++] & 0xff) << 8   |
                           bytes[pos++] & 0xff;
      StringTable.textEncodings = textEncodings;

      // Util.readShort takes two bytes starting at pos, so pos is advanced by 2 by hand.
      int headerStrings = Util.readShort(bytes, pos);
      pos += 2;

      // Each count is a single signed byte, so the header layout holds only values up to 127.
      int languages = bytes[pos++];

      int groups    = bytes[pos++];
      int chunks    = bytes[pos++];

      // The file counts leave out the header chunk, so both are raised by one and every loop over
      // real chunks starts at index 1.
      groups++;    // Index 0 is the header chunk
      chunks++;    // Index 0 is the header chunk

      if (debugEnabled) {
         Util.log(logPrefix + "loadTextHeader._chunkConfig = " + chunkConfig, 1);
         Util.log(logPrefix + "loadTextHeader._textEncodings = " + textEncodings, 1);
         Util.log(logPrefix + "loadTextHeader.numHeaderStrings = " + headerStrings, 1);
         Util.log(logPrefix + "loadTextHeader.numLangs = " + languages, 1);
         Util.log(logPrefix + "loadTextHeader.numGroups = " + (groups - 1), 1);
         Util.log(logPrefix + "loadTextHeader.numChunks = " + (chunks - 1), 1);
         Util.log(logPrefix + "loadTextHeader.numStorageChunks = " + groups, 1);
         Util.log(logPrefix + "loadTextHeader.numActualChunks = " + chunks, 1);
      }

      languageEncodings  = new byte[languages];
      languageCodes      = new String[languages];
      fontDifferentiators = new byte[languages];

      numStringsPerChunk = new short[chunks];
      chunkFlags         = new byte[chunks];
      chunkGroups        = new byte[chunks];
      chunkSizes         = new short[languages][chunks];

      // These three arrays are indexed by group ID but sized by the chunk count. The six-bit group
      // IDs read below must stay within both this size and the group-sized arrays that follow.
      groupMaxSize       = new short[chunks];
      groupMaxOffsets    = new short[chunks];
      groupChunkMap      = new byte[chunks];

      chunkStringData    = new byte[groups][];
      chunkOffsets       = new short[groups][];

      // The header strings count as chunk 0, so getString's running sum of counts starts with
      // them, and string IDs below headerStrings belong to the header.
      numStringsPerChunk[0] = (short)headerStrings;

      // Each language stores one more offset than it has strings, because the extra end offset
      // gives the length of the last string; 3 header strings give 4 offsets per language.
      int hdrStrOffSize = (short)(headerStrings + 1);

      // Read in the language code strings
      for (int i = 0;i < languages;i++) {
            // Each language entry is a 5-byte code, trimmed of padding, then an encoding byte and
            // a font byte. When header strings exist, that language's offsets follow.
            languageCodes[i] = new String(bytes, pos, 5).trim();
            pos += 5;
            languageEncodings[i] = bytes[pos++];
            fontDifferentiators[i] = bytes[pos++];

         if (debugEnabled) {
            Util.log(logPrefix + "loadTextHeader._languageISOCodes[" + i + "]: " + languageCodes[i], 1);
            Util.log(logPrefix + "loadTextHeader._languageEncodings[" + i + "]: " + languageEncodings[i], 1);
            Util.log(logPrefix + "loadTextHeader._languageFontDifferentiator[" + i + "]: " + fontDifferentiators[i], 1);
         }

         if (headerStrings > 0) {
            if (debugEnabled)
               Util.log(logPrefix + "loadTextHeader.reading header string offsets for lang: " + i, 1);

            // Allocated on the first language only, holding every language's header offsets back
            // to back.
            if (chunkOffsets[0] == null)
               chunkOffsets[0] = new short[languages * hdrStrOffSize];

            for (int j = 0;j < hdrStrOffSize;j++) {
               // Language i's offsets start at i * hdrStrOffSize; with 4 offsets per language,
               // language 2 fills indices 8 to 11.
               chunkOffsets[0][i * hdrStrOffSize + j] = Util.readShort(bytes, pos);

               if (debugEnabled )
               Util.log(logPrefix + "loadTextHeader._chunkStringOffsets[HEADER_CHUNK_INDEX][" + (i * hdrStrOffSize + j) + "]: " + (chunkOffsets[0][i * hdrStrOffSize + j] & 0xffff), 1);

               pos += 2;
            }
         }
      }

      // The data buffer length is the final offset of the last language alone, so every language's
      // header offsets must point into this one shared block.
      if (headerStrings > 0) {
         // The last header offset is the length of the header string data
         short headerStrOffSize = chunkOffsets[0][languages * hdrStrOffSize - 1];

         if (debugEnabled)
            Util.log(logPrefix + "loadTextHeader.headerChunkLen = " + headerStrOffSize, 1);

         // Allocate memory for storing the header strings
         chunkStringData[0] = new byte[headerStrOffSize];

         // Read in the header string's binary data
         System.arraycopy(bytes, pos, chunkStringData[0], 0, headerStrOffSize);
         // Moving pos past the header string data puts it at the first per-chunk record.
         pos += headerStrOffSize;
      } else {
         if (debugEnabled)
            Util.log(logPrefix + "loadTextHeader.skipping allocation and reading of header string offsets and data because numHeaderStrings == 0", 1);
      }

      // Read in the chunk flags, sizes, numbers of strings, and groups
      for (int chunkIndex = 1;chunkIndex < chunks;chunkIndex++) {
         if (debugEnabled)
            Util.log(logPrefix + "loadTextHeader.reading data for chunk: " + chunkIndex, 1);

         // One byte carries both fields: the upper two bits are flags and the lower six are the
         // group, which is why the next line rereads bytes[pos - 1]. For example 0x43 gives flag
         // 0x40 and group 3.
         chunkFlags[chunkIndex] = (byte)(bytes[pos++] & 0xc0);
         chunkGroups[chunkIndex] = (byte)(bytes[pos - 1] & 0x3f);

         // The count is stored as a short, which getString sums and loadStringsChunk uses to size
         // offset reads.
         numStringsPerChunk[chunkIndex] = Util.readShort(bytes, pos);
         pos += 2;

         // Increment the group array of max offsets
         if ((numStringsPerChunk[chunkIndex] + 1) > groupMaxOffsets[chunkGroups[chunkIndex]]) {
            // Keeps the largest count plus one among chunks sharing a group, so one offsets array
            // fits any of them; chunks of 5 and 9 strings in group 2 leave 10.
            groupMaxOffsets[chunkGroups[chunkIndex]] = (short)(numStringsPerChunk[chunkIndex] + 1);

            if (debugEnabled)
               Util.log(logPrefix + "loadTextHeader.setting _groupMaxNumOffsets[" + chunkGroups[chunkIndex] + "]: " + groupMaxOffsets[chunkGroups[chunkIndex]], 1);
         }

         if (debugEnabled) {
            Util.log(logPrefix + "loadTextHeader._chunkFlags[" + chunkIndex + "]: " + chunkFlags[chunkIndex], 1);
            Util.log(logPrefix + "loadTextHeader._chunkGroup[" + chunkIndex + "]: " + chunkGroups[chunkIndex], 1);
            Util.log(logPrefix + "loadTextHeader. _numStringsPerChunk[" + chunkIndex + "]: " + numStringsPerChunk[chunkIndex], 1);
         }

         // Every chunk has one 2-byte size per language. Sizes are compared unsigned through
         // 0xffff, so groupMaxSize ends as the largest size of any chunk in the group in any
         // language.
         for (int j = 0;j < languages;j++) {
            chunkSizes[j][chunkIndex] = Util.readShort(bytes, pos);

            if (debugEnabled)
               Util.log(logPrefix + "loadTextHeader.chunkSize[" + j + "][" + chunkIndex + "]: " + (int)(chunkSizes[j][chunkIndex] & 0xffff), 1);

            if ((chunkSizes[j][chunkIndex] & 0xffff) > (groupMaxSize[chunkGroups[chunkIndex]] & 0xffff)) {
               groupMaxSize[chunkGroups[chunkIndex]] = chunkSizes[j][chunkIndex];

               if (debugEnabled)
                  Util.log(logPrefix + "loadTextHeader.setting _groupMaxSize[" + chunkGroups[chunkIndex] + "]: " + (int)(groupMaxSize[chunkGroups[chunkIndex]] & 0xffff), 1);
            }
            pos += 2;
         }
      }

      // Last thing to do before we are ready
      // -- set encoding
      if (languageEncodings[language] > 1) {
            // Only encodings above 1 need a character map. It is chosen from the language selected
            // now, which is 0 unless set before parsing.
            Util.loadCharMap(languageEncodings[language]);
      }

      // The same language count is the number of entries in languageCodes, languageEncodings and
      // fontDifferentiators.
      return languages;
   }

   /**
    * Fills the group of chunkIndex with that chunk's offsets and bytes, replacing whatever chunk
    * the group held, and returns the chunk's string count. The debug checks only log, so a bad
    * language or index still goes on to the code below.
    */
   public static int loadStringsChunk(int chunkIndex) {
      if (debugEnabled) {
         if (language == -1)
            Util.log(logPrefix + "loadStringsChunk.language must be selected first!", 4);

         if (chunkIndex < 1 || chunkIndex >= chunkGroups.length)
            Util.log(logPrefix + "loadStringsChunk.chunkID '" + chunkIndex + "' is out of bounds, valid range is [1," + chunkGroups.length + "] inclusive", 4);
      }

      // First check if the strings are already loaded
      if (isChunkLoaded(chunkIndex) && !forceReload) {
         // A chunk already present in its group is not read again unless forceReload is set; its
         // count is returned at once.
         if (debugEnabled)
            Util.log(logPrefix + "loadStringsChunk.chunkID: " + chunkIndex + " already loaded, it won't be loaded again", 3);

         return numStringsPerChunk[chunkIndex];
      } else {
         InputStream in = null;

         // Chunks flagged 0x40 are shared by all languages and are read from language 0's resource
         // and size table; other chunks use the selected language.
         try {
            // Each chunk in the string table resource file has a number of strings
            // and offsets that tell where each string is, the following piece of code
            // reads the numbers up to where it needs to be and reads the exact
            // number of bytes where the strings are stored

            // Step 1 - Extract the correct stream for the currently active language
            byte resIndex  = (byte)((chunkFlags[chunkIndex] & 0x40) == 0 ? language : 0);

            // Step 2 - Set the resource stream just at the start of the strings of the chunk we want
            if (chunkConfig == 0) {
               // In the concatenated layout each language resource holds its chunks in order, so
               // every chunk before the wanted one has to be skipped.
               if (debugEnabled)
                  Util.log(logPrefix + "loadStringsChunk.chunkID: " + chunkIndex + " is being loaded using CHUNK_CONFIG_CONCAT for resIndex: " + resIndex, 1);

               in = System.out.getClass().getResourceAsStream("/t_" + languageCodes[resIndex]);

               // Read up to the right resource file portion
               for (int i = 1;i < chunkIndex;i++) {
                  // A previous chunk is in this stream only if it is language-specific or this is
                  // the language-0 stream, since shared chunks are stored with language 0 alone.
                  // Each one takes 2 * (count + 1) offset bytes plus its data; 4 strings and 100
                  // data bytes skip 110 bytes.
                  if ((chunkFlags[i] & 0x40) == 0 || resIndex == 0) {
                     Util.readUpTo(in, (2 * (numStringsPerChunk[i] + 1)) + (int)(chunkSizes[resIndex][i] & 0xffff));
                  }
               }
            } else if (chunkConfig == 1) {
               // In the separate layout the resource name ends with the chunk number, so code xx
               // and chunk 3 give /t_xx3.
               if (debugEnabled)
                  Util.log(logPrefix + "loadStringsChunk.chunkID: " + chunkIndex + " is being loaded using CHUNK_CONFIG_SEPARATE for resIndex: " + resIndex, 1);

               in = System.out.getClass().getResourceAsStream("/t_" + languageCodes[resIndex] + chunkIndex);
            } else {
               if (debugEnabled)
                  Util.log(logPrefix + "loadStringsChunk.illegal value of chunk config: " + chunkConfig, 4);
            }

      /*-----------------------------------------------------------------
      * BIG ENDIAN
      * --
      * Step 3 - load numbers of strings and their offsets if necessary
      */
      // If the strings offsets have to be allocated
      byte groupId = chunkGroups[chunkIndex];

      // The offsets array is allocated once per group at the group's largest size, so later chunks
      // in the same group reuse it.
      if (chunkOffsets[groupId] == null) {
         chunkOffsets[groupId] = new short[groupMaxOffsets[groupId]];

         if (debugEnabled)
            Util.log(logPrefix + "loadStringsChunk.allocating _chunkStringOffsets[" + groupId + "] to be of size: " + groupMaxOffsets[groupId], 1);
      }

      // Read the string offsets of this chunk
      for (int i = 0;i < numStringsPerChunk[chunkIndex] + 1;i++) {
         // BIG ENDIAN
         readBuffer[0] = (byte)in.read();
         // The two bytes are staged in the shared readBuffer and combined high byte first by
         // Util.readShort.
         readBuffer[1] = (byte)in.read();

         chunkOffsets[groupId][i] = Util.readShort(readBuffer, 0);

         if (debugEnabled)
         Util.log(logPrefix + "loadStringsChunk._chunkStringOffsets[" + groupId + "][" + i + "]: " + (int)(chunkOffsets[groupId][i] & 0xffff), 1);
      }

            // Allocate memory if necessary
            if (chunkStringData[groupId] == null) {
               // Sized for the largest chunk of the group in any language, so any chunk of the
               // group fits and the buffer is never reallocated.
               chunkStringData[groupId] = new byte[groupMaxSize[groupId] & 0xffff];

               if (debugEnabled)
                  Util.log(logPrefix + "loadStringsChunk.allocating _chunkStringData[" + groupId + "] to be of size: " + (groupMaxSize[groupId] & 0xffff), 1);
            }

            // Step 4 - load the string data itself
            byte[] stringData = chunkStringData[groupId];
            // The size comes from the resource's language table, matching how the stream was
            // chosen above.
            int stringDataLen = (int)(chunkSizes[resIndex][chunkIndex] & 0xffff);
            int stringDataOff = 0;    // We write to the start of stringData

            // Read the strings
            int byteRead;

            // The copy runs byte by byte. If the stream ends early it stops, and the rest of the
            // buffer keeps its earlier bytes.
            for (int copied = 0;copied < stringDataLen;copied++) {
               byteRead = in.read();

               if (byteRead == -1)
                  break;

               stringData[stringDataOff + copied] = (byte)byteRead;
            }

            // Update our group
            groupChunkMap[groupId] = (byte) chunkIndex;

            if (debugEnabled)
            Util.log(logPrefix + "loadStringsChunk._groupMap[" + groupId + "]: " + chunkIndex, 1);

            in.close();
         } catch (IOException e) {
            // An IOException is only logged. If it comes before this point, groupChunkMap still
            // names the previous chunk even though the group's arrays may have been partly
            // overwritten.
            if (debugEnabled)
               Util.log(logPrefix + "loadStringsChunk.IOException, e.msg: " + e.getMessage(), 4);
         }
      }

      // The string count is returned whether or not the load succeeded.
      return numStringsPerChunk[chunkIndex];
   }

   /**
    * Points a Node at string stringID without copying: slots[0] is the group buffer, ints[0] the
    * start offset, size the length in characters and encoding the text encoding. The string's
    * chunk must already be loaded, and a passed-in node is overwritten.
    */
   public static Node getString(int stringID, Node string)  {
      if (debugEnabled) {
         Util.log(logPrefix + "getString.getting stringID: " + stringID, 1);

         if (language == -1)
            Util.log(logPrefix + "getString.language must be selected first!", 4);
      }

      // Preliminary calculations
      int chunkIndex = -1;
      int stringIDFirstInChunk = 0;

      // String IDs run on across chunks from the header chunk upward, so counts are summed until
      // the total passes stringID. With counts 3, 5 and 4, ID 6 stops at total 8 in chunk 1, whose
      // first ID is 3, giving offset 3.
      for (int i = 0;i < numStringsPerChunk.length;i++) {
         stringIDFirstInChunk += numStringsPerChunk[i];

         if (stringID < stringIDFirstInChunk) {
            chunkIndex = i;

            if (debugEnabled)
               Util.log(logPrefix + "getString.found stringID: " + stringID + " in chunkID: " + i, 1);

            break;
         }
      }

      // An ID at or beyond the total of all counts leaves chunkIndex at -1, and the array access
      // below then throws.
      if (debugEnabled) {
         if (chunkIndex == -1) {
            Util.log(logPrefix + "getString.failed to get the chunkID for stringID: " + stringID, 4);
         } else if (chunkIndex == 0) {
            Util.log(logPrefix + "getString.use getHeaderString(int,int,SDKString) to load stringID: " + stringID, 4);
         }
      }

      // Calculate offset of string within chunk
      int chunkOffset = stringID - (stringIDFirstInChunk - numStringsPerChunk[chunkIndex]);
      // The group, not the chunk, indexes the offsets and data, which is why the chunk must be the
      // one currently loaded there.
      byte groupID = chunkGroups[chunkIndex];

      if (debugEnabled) {
         Util.log(logPrefix + "getString.calculated first stringID for this chunk as: " + (stringIDFirstInChunk - numStringsPerChunk[chunkIndex]), 1);
         Util.log(logPrefix + "getString.chunkOffset: " + chunkOffset, 1);
         Util.log(logPrefix + "getString.groupID: " + groupID, 1);

         if (chunkStringData[groupID] == null)
            Util.log(logPrefix + "getString.first load chunkID: " + chunkIndex + " before you can get stringID: " + stringID, 4);
      }

      // Initialize the return object if null

      if (string == null) {
         // A kind-79 Node is created only when the caller gives none.
         string = new Node(79);
      }

      string.slots[0] = chunkStringData[groupID];
      // Offsets are read unsigned. The length is the gap to the next offset, so offsets 40 and 52
      // give 12 bytes.
      string.ints[0] = (int)(chunkOffsets[groupID][chunkOffset] & 0xffff);
      string.size = (short)((chunkOffsets[groupID][chunkOffset + 1] & 0xffff) -
                               (chunkOffsets[groupID][chunkOffset] & 0xffff));

      // Encoding 0 stores two bytes per character, so the byte length is halved

      byte encoding = languageEncodings[language];
      // ~0x3f keeps only the two flag bits, so either flag forces encoding 0.
      if ((chunkFlags[chunkIndex] & (~0x3f)) != 0) {
         // Flagged chunks always use encoding 0
         encoding = 0;
      }

      if (encoding == 0) {
         // For example 12 bytes become 6 characters.
         string.size = (short)((string.size) >> 1);
      }

      string.encoding = encoding;

      if (debugEnabled) {
         Util.log(logPrefix + "getString.string.toString(): " + string.toString(), 1);
         Util.log(logPrefix + "getString.string.off: " + string.ints[0], 1);
         Util.log(logPrefix + "getString.string.len: " + string.size, 1);
         Util.log(logPrefix + "getString.string.encoding: " + (byte)string.encoding, 1);

      }

      return string;
   }

   /**
    * Places the items of text side by side inside its first child. Each cell takes its width,
    * height and baseline from item 0, and the method then lays out text and scrolls it. When the
    * item count in ints[1] is zero or less, the cell values stay 0 and no items are placed.
    */
   public static void layoutText(Node text, int initialOffset,
                                 boolean thumbVisible, boolean centerVertically) {
      Node source = text.getChild(0);
      // The name aside, this is true only when the item count in ints[1] is zero or less.
      boolean singleLine = (text.ints[1] <= 0);
      short availWidth = 0;
      short availHeight = 0;
      short baseline = 0;

      if (!singleLine) {
         Node sample = text.getItem(0);

         availWidth  = sample.width;
         availHeight = sample.size;
         baseline    = sample.y;
      }

      short containerWidth  = text.width;
      short containerHeight = text.size;

      if (thumbVisible) {
         Node scrollbar = text.getChild(1);
         Node upArrow = scrollbar.getChild(0);
         Node downArrow = scrollbar.getChild(1);
         // Centres the arrows vertically in the cell; a height of 30 and an arrow size of 10 give
         // 10.
         int p = (availHeight - upArrow.size) / 2;

         // The arrows are also kept in slots 5 and 6 alongside the scrollbar child.
         text.slots[5] = downArrow;
         text.slots[6] = upArrow;

         scrollbar.setSize(containerWidth, containerHeight);
         scrollbar.setPos((short)0,(short)0);

         upArrow.setPos((short)1,(short)p);
         // The up arrow sits 1 pixel from the left edge and the down arrow 1 pixel from the right
         // edge.
         downArrow.setPos((short)(containerWidth-downArrow.width-1),(short)p);

         // The scrollbar is solid only when there is more than one item.
         scrollbar.setSolid(text.ints[1] > 1);
      }

      // The item strip starts 8 pixels in, and slots[7] keeps it for finishLayout and setText.
      source.setPos((short)8,(short)0);
      source.setSize(availWidth, availHeight);
      text.slots[7] = source;

      int contentWidth = 0;
      int itemCount = text.ints[1];

      for (int i = 0;i < itemCount;i++) {
         Node item = text.getItem(i);
         item.setParent(source);
         // Item i lands at x = i * availWidth; with width 50, the items sit at 0, 50 and 100.
         item.setPos((short)contentWidth, baseline);

         contentWidth += availWidth;

         Node itemText = item.getChild(0);
         // Only items whose child's kind leads to kind 96 through linkTable are centred. A child
         // of size 12 in a cell of height 30 is moved to y = 9.
         if(itemText instanceof Node && isReachable(itemText.kind, (short)96)) {
            if(centerVertically) {
               itemText = item.getChild(0);
               short extraHeightForCentering = (short)((availHeight - itemText.size) / 2);
               itemText.setPos(itemText.x, extraHeightForCentering);
            }
         }
      }

      text.layout();

      if (!singleLine) {
         // Scrolling applies only when there are items, since otherwise the cell sizes are all 0.
         text.scrollTo(initialOffset, false);
      }

      return;
   }

   /**
    * Undoes part of the layout for nodes tagged 0xef: it blanks the strip's text, detaches the
    * last two children of text and trims each item.
    */
   public static void finishLayout(Node text) {
      // Only the low byte of tag is compared, so higher bits do not matter.
      if ((byte)text.tag == (byte)0xef) {
         ((Node)text.slots[7]).setText(Util.blankText(text.width, text.size));

         // Both children are looked up before either is detached, so the two indices refer to the
         // same child list.
         Node txt1 = text.getChild(text.childCount() - 2);
         Node txt2 = text.getChild(text.childCount() - 1);

         txt1.setParent((Node)null);
         txt2.setParent((Node)null);

         // Each item in slots[4] loses one pixel of height and its last child.
         for (int i = 0;i < text.ints[1];i++) {
            Node item = ((Node[])text.slots[4])[i];
            item.setSize(item.width,(short)(item.size-1));
            item.getChild(item.childCount()-1).setParent((Node)null);
         }
      }
   }


   /**
    * Shows text in the first item, then shrinks the text node so that, when the text needs more
    * lines than fit, only whole lines are visible.
    */
   public static void setText(Node container, ByteBuilder text) {
      Node textNode = container.getChild(0);
      short availableWidth = container.width;
      int availableHeight = container.size;

      container.slots[7] = textNode;
      Node sample = ((Node[])container.slots[4])[0];
      sample.setParent(textNode);
      sample.setText(text);

      // sample.counts[1] is compared with the number of whole steps that fit. With height 50 and
      // step 12, 4 steps fit, so 6 lines trim the height to 48.
      short lineHeight = sample.getStep();
      int textHeight = sample.counts[1];

      if(textHeight > availableHeight / lineHeight)
         availableHeight = lineHeight * (availableHeight / lineHeight);

      textNode.setSize(availableWidth,(short)availableHeight);

      container.layout();
   }

   /**
    * Maps a language name to its numeric code; 1 is the default.
    */
   public static short parseLanguageCode(ByteBuilder name) {
      // Names shorter than two characters get the default code 1.
      if (Util.textLength(name.chars) < 2) {
         return 1;
      }

      name.toLowerCase();

      // Remove spaces, underscores and dashes
      byte[] separators = new byte[3];
      separators[0] = 32;
      separators[1] = 95;
      separators[2] = 45;

      // Only the first space, underscore and dash are removed; each removal shifts the rest left,
      // so xx_yy becomes xxyy.
      for (int i = 0; i < 3; i++) {
         int pos = name.indexOf((short)separators[i], 0);
         if (pos != -1) {
            // Each following character is copied one place left until the copied character is the
            // terminating 0.
            do {
               name.chars[pos] = name.chars[pos + 1];
            } while (name.chars[pos++] != 0);
         }
      }

      // The whole stripped name is checked against menu before it is cut to two characters.
      if (name.matches(Util.toWideString("menu"))) {
         return 2;
      }

      // The remaining checks look only at the first two characters. The codes they return are the
      // values listed in langCodeIds.
      name.set(name.substring(0, 2));

      if (name.matches(Util.toWideString("cs"))) {
         return 7;
      }
      if (name.matches(Util.toWideString("pl"))) {
         return 28;
      }
      if (name.matches(Util.toWideString("ru"))) {
         return 31;
      }
      if (name.matches(Util.toWideString("tr"))) {
         return 38;
      }
      return 1;
   }

   /**
    * Returns a kind-217 Node built from nodeName. It returns null when the name is null or the
    * node's data is null.
    */
   public static Node loadNodeByName(String nodeName) {
      Node resource = null;

      if (nodeName != null) {
         Node loaded = new Node(Util.toWideString(nodeName), 217);
         resource = loaded;

         // Check if the resource was
         // not properly found
         if (loaded.getData() == null) {
            resource = null;
         }
      }

      return resource;
   }

   /**
    * Reads a whole resource, named by data with a leading slash, through a growing kind-9 Node,
    * then copies exactly the bytes read into a new array. A read error ends the data like end of
    * stream, so partial content is returned.
    */
   public static byte[] readResource(ByteBuilder data) {
      String resourcePath = "/" + Util.toJavaString(data);

      InputStream productStream =
            System.out.getClass().getResourceAsStream(resourcePath);

      byte[] contents;
      Node result = new Node(9);

      int currentResult;
      byte currentByte;
      int desiredArraySize;

      try {
         currentResult = productStream.read();
      } catch (IOException ioe) {
         currentResult = -1;
      }

      while (currentResult != -1) {
         currentByte = (byte)currentResult;

         // ints[1] holds the number of bytes stored so far; it is raised by one after each byte is
         // stored.
         int count = result.ints[1];
         desiredArraySize = count + 1;

         if (result.kind != 9) {
            result.growArray(desiredArraySize);
         } else {
            result.growBytes(desiredArraySize);
         }

         ((byte[])result.slots[0])[count] = currentByte;
         result.ints[1] = desiredArraySize;

         try {
            currentResult = productStream.read();
         } catch (IOException ioe) {
            currentResult = -1;
         }
      }

      // Errors from close are ignored because all the data has already been read.
      try {
         productStream.close();
      } catch (IOException ioe) {
      }

      // The copy has exactly ints[1] bytes, whatever spare capacity the growing buffer holds.
      contents = new byte[result.ints[1]];

      for (int i = 0;i < result.ints[1];i++) {
         contents[i] = ((byte[])result.slots[0])[i];
      }

      return contents;
   }

   /**
    * Language IDs 0 to 11 map to entries 11 to 22 of the same cached resource, entry languageId +
    * 11; any other ID returns null.
    */
   public static ByteBuilder loadLanguageFile(int languageId) {
      ByteBuilder fileName = null;

      switch (languageId) {
         case 0:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 11);
            break;
         case 1:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 12);
            break;
         case 2:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 13);
            break;
         case 3:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 14);
            break;
         case 4:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 15);
            break;
         case 5:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 16);
            break;
         case 6:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 17);
            break;
         case 7:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 18);
            break;
         case 8:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 19);
            break;
         case 9:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 20);
            break;
         case 10:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 21);
            break;
         case 11:
            fileName = getCodeAt(loadResourceRoot(-2145877971), 22);
            break;
         default:
            break;
      }

      return fileName;
   }


   /*------------------------------------------------------------------------
    * Static Initializer
    */
   static {
      // Runs once on first use of the class and sets the state that parseTextHeader and
      // loadStringsChunk rely on.
      lock = new Object();
      sharedNode = new Node(160);
      debugEnabled = false;
      logPrefix = null;
      forceReload = false;
      // loadStringsChunk stages each 2-byte offset here.
      readBuffer = new byte[2];
      // parseTextHeader picks its character map from this language unless it is changed before
      // parsing.
      language = 0;

      // debugEnabled was set false just above, so logPrefix keeps its null value here.
      if (debugEnabled)
         logPrefix = "SDKUtils.";

      ready = true;

      // The same values parseLanguageCode returns for cs, pl, ru and tr and for the default.
      langCodeIds = new short[] { 7, 28, 31, 38, 1 };

      status = 0;

      // hasTextAt reads this list; the initial capacity is 3.
      pendingList = new Vector(3);

      // Quarter-wave sine table (0..90 degrees, scaled by 1024); not kept after initialization
      int[] sineTable = {
         0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
         178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
         350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
         512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
         658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
         784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
         887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
         962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
         1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
         1024,
      };

      // Eight ints, matching the static field's use as a small scratch array.
      bitBuffer = new int[8];

      // Indexed by node kind. Each entry is the next kind in a chain and -1 ends it; isReachable
      // follows these links.
      linkTable = new short[] {
         -1, -1, 68, 117, 107, 88, 159, 177, 83, -1,
         188, 153, -1, 65, 53, 98, -1, -1, -1, -1,
         46, -1, 55, -1, -1, -1, 98, 46, 53, -1,
         -1, -1, 153, 153, 166, -1, 46, 191, 65, 153,
         -1, -1, -1, 166, -1, 212, -1, -1, 107, 153,
         -1, -1, -1, 188, 188, 68, -1, 166, -1, -1,
         -1, -1, 98, 46, 107, -1, 117, -1, 175, 153,
         -1, -1, -1, 153, -1, 191, -1, 166, -1, -1,
         3, -1, -1, -1, 46, 65, 65, 159, -1, -1,
         -1, 46, 153, -1, 53, -1, 117, 53, 83, -1,
         -1, -1, 159, -1, -1, -1, 53, 53, -1, -1,
         188, -1, 54, 65, -1, -1, 88, 88, -1, -1,
         159, -1, -1, -1, 188, 166, -1, -1, -1, -1,
         -1, -1, 188, -1, -1, -1, 68, 10, 88, 53,
         -1, -1, 65, -1, -1, 65, 217, 65, -1, -1,
         -1, 68, 107, -1, -1, -1, 53, -1, 188, 88,
         -1, 46, 118, -1, -1, 108, -1, 53, 210, 53,
         188, -1, -1, 107, -1, 98, -1, -1, 83, -1,
         -1, 153, -1, 65, 65, -1, 68, 153, 117, 153,
         199, -1, -1, 159, 188, 53, 210, -1, 153, 88,
         -1, 166, -1, -1, -1, -1, -1, 83, 138, -1,
         -1, -1, 188, -1, -1, 46, 80, 17, -1, 188,
         -1, 65,
      };
   }

   /**
    * Returns text entry textId of the cached resource resourceId.
    */
   public static ByteBuilder loadTextById(int textId, int resourceId) {
      // The value is taken from the cached root before clearEntry runs on the holder.
      Node cached = Util.getCachedRoot(resourceId);
      ByteBuilder string = (ByteBuilder)((Node)cached.slots[0]).get(textId);

      Util.clearEntry(cached);

      return string;
   }

   /**
    * Returns the root node of the cached resource resourceId.
    */
   public static Node loadResourceRoot(int resourceId) {
      // Same steps as loadTextById, but returns the root Node itself instead of one of its
      // entries.
      Node cached = Util.getCachedRoot(resourceId);
      Node root = (Node)cached.slots[0];

      Util.clearEntry(cached);

      return root;
   }

   // Appends a time in milliseconds as mm:ss
   public static void appendTime(ByteBuilder target, int time) {
      // For 125430 ms, minutes is 2 and seconds is (125430 - 120000) / 1000 = 5, written as 02:05.
      // Minutes of 100 or more print every digit.
      int minutes = time / 60000;
      int seconds = (time - minutes * 60000) / 1000;

      if (minutes < 10) {
         target.append(new ByteBuilder(0).chars);
      }
      target.append(new ByteBuilder(minutes).chars);
      target.append(Util.toWideString(":").chars);
      if (seconds < 10) {
         target.append(new ByteBuilder(0).chars);
      }
      target.append(new ByteBuilder(seconds).chars);
   }

   // Appends a value given in hundredths, optionally with one decimal digit
   public static void appendDecimal(ByteBuilder target, int value, boolean withDecimal, boolean round) {
      // The whole part is rounded by divideBy100 only when no decimal is shown; with a decimal,
      // rounding instead adds 5 before dividing, so a carry reaches the whole part.
      boolean roundWhole;
      if (withDecimal) {
         roundWhole = false;
      } else {
         roundWhole = round;
      }

      target.append(new ByteBuilder(Util.divideBy100(withDecimal && round ? value + 5 : value, roundWhole)).chars);

      if (withDecimal) {
         // The separator text is entry 24 of the cached resource, fetched through buildMessage.
         target.append(buildMessage((byte)0).chars);
         // The fraction is the remainder below 100; with rounding, 5 is added before taking the
         // tenths, e.g. 1257 gives 12 and then (57 + 5) / 10 = 6, and 1296 carries into the whole
         // part: 13 and then (96 + 5) / 10 % 10 = 0.
         int fraction = value - Util.divideBy100(value, false) * 100;
         int bias;
         if (round) {
            bias = 5;
         } else {
            bias = 0;
         }
         target.append(new ByteBuilder((fraction + bias) / 10 % 10).chars);
      }
   }

   /**
    * Returns the next value of a linear congruential generator whose seed
    * is kept in globals.ints[0].
    *
    * @return the upper 31 bits of the new seed, or 15 bits with the fast algorithm.
    */

   public static int nextRandom(boolean fastAlgorithm) {
      // The seed must be stored in globals.ints[0] beforehand, and the same seed always yields the
      // same sequence.
      int seed = globals.ints[0];
      int next;

      if (!fastAlgorithm) {
         int[] ints = globals.ints;
         // The long form returns bits 1 to 31 of the new 32-bit seed; the fast form
         // uses int overflow and returns bits 16 to 30.
         long product = seed * 214013L + 2531011L;
         next = (int)product >>> 1;
         // Both forms store the low 32 bits of the same product, so mixing fast and long calls
         // still advances one shared sequence.
         ints[0] = (int)product;
      } else {
         int product = seed * 214013 + 2531011;
         next = product >> 16 & 0x7fff;
         globals.ints[0] = product;
      }

      return next;
   }


   /**
    * Counts set bits at positions start - 16 up to end - 17. Start 17 and end 20 test bits 1 to 3,
    * so 0b1010 gives 2.
    */
   public static int countBitsInRange(int bits, int start, int end) {
      int count = 0;
      for (int i = start - 16; i < end - 16; i++) {
          if ((bits & (1 << i)) != 0)
          count++;
      }
      return count;
   }

   /**
    * Each value is cut to its low 16 bits.
    */
   public static short[] makeShort3(int a, int b, int c) {
      short[] tri = new short[3];
      tri[0] = (short)a;
      tri[1] = (short)b;
      tri[2] = (short)c;
      return tri;
   }

   public static short[] makeShort4(short a, short b, short c, short d) {
      short[] tri = new short[4];
      tri[0] = a;
      tri[1] = b;
      tri[2] = c;
      tri[3] = d;
      return tri;
   }

   /**
    * The int array in slots[0] is read as triples, and only the first int of each triple is
    * touched; index 2 is element 6.
    */
   public static void setIntAt(Node node, int index, int value) {
      ((int[])node.slots[0])[3*index+0] = value;
   }

   public static int getIntAt(Node node, int index) {
      return ((int[])node.slots[0])[3*index+0];
   }

   /**
    * row[2] is the stride between entries; offset 4, i 3 and stride 5 read int 19.
    */
   public static int readEntry(Node node, int i, int entryOffset, int[] row) {
      return node.getInt(entryOffset + i * row[2]);
   }

   // Writes each character as two bytes, high byte first; returns the new offset
   public static int writeChars(String text, byte[] out, int offset) {
      // out needs two free bytes per character from offset; A is written as 0x00 then 0x41.
      int length = text.length();
      for (int i = 0; i < length; i++) {
         char ch = text.charAt(i);
         out[offset++] = (byte)(ch >>> 8);
         out[offset++] = (byte)(ch & 0xff);
      }
      return offset;
   }

   /* Node-specific convenience accessor methods */

   // Getters
   public static Node getRootNode() {
      return (Node)globals.slots[0];
   }

   public static Node getChildOne(Node node) {
      return (Node)node.slots[1];
   }

   /**
    * The target takes the replacement's bounds and position in the tree, and the replacement
    * becomes the target's child at 0,0. When getPrev returns null, the target is not attached
    * anywhere, but the replacement is still moved under it.
    */
   public static void replaceNode(Node target, Node replacement) {
      // Only act on a non-null replacement
      if (replacement != null) {
         // Sync the target's bounds
         target.setBounds(
            replacement.x,
            replacement.y,
            replacement.width,
            replacement.size);

         // Reset the replacement's coordinates
         replacement.setPos((short)0,(short)0);

         // Put the target in the replacement's place
         Node prevailing = replacement.getPrev();
         if (prevailing != null) {

            target.setParent(prevailing);
            prevailing.replaceNode(
                  target,
                  replacement);
         }

         replacement.setParent(target);
      }
   }

   public static short[] getShortArrayAt(Node node, int index) {
      return (short[])node.get(index);
   }

   public static Node getFontAt(Node node, int index) {
      return (Node)node.get(index);
   }

   public static Node getNodeAt(Node node, int index) {
      return (Node)node.get(index);
   }

   public static Node getChildAt(Node node, int index) {
      return (Node)node.get(index);
   }

   public static ByteBuilder getCodeAt(Node node, int index) {
      return (ByteBuilder)node.get(index);
   }

   public static Node getTextAt(Node node, int index) {
      return (Node)node.get(index);
   }

   public static Node getFirstPane() {
      // Both panes are read from the Node array at slots[5] of root child slot 9, so that array
      // needs at least two entries.
      return ((Node[])((Node)getRootNode().slots[9]).slots[5])[0];
   }

   public static Node getSecondPane() {
      return ((Node[])((Node)getRootNode().slots[9]).slots[5])[1];
   }

   public static Node getActiveCanvas() {
      return (Node)((Node)((Node)getRootNode().slots[9]).slots[7]).slots[0];
   }

   // Miscellaneous
   public static boolean hasTextAt(int textId) {
      // Negative, out-of-range and null entries all count as absent.
      if (pendingList.size() <= textId || textId < 0)
         return false;
      else if (pendingList.elementAt(textId) == null)
         return false;
      else
         return true;
   }

   /**
    * Copies only the first four values, so src must hold at least four.
    */
   public static short[] copyOf4(short[] src) {
      short[] dst = new short[4];
      dst[0] = src[0];
      dst[1] = src[1];
      dst[2] = src[2];
      dst[3] = src[3];
      return dst;
   }

   /**
    * The kind-101 child is created on the first call and the same node is returned afterwards.
    */
   public static Node getOrCreateChild() {
      Node item = globals;
      if ((Node)item.slots[1] == null) {
         Node created = new Node(101);
         item.slots[1] = created;
      }

      return (Node)item.slots[1];
   }



   /**
    * Returns true at once when startKind equals targetKind, otherwise follows linkTable until it
    * reaches the target or -1. Every chain walked must end in one of these for the loop to stop.
    */
   public static boolean isReachable(short startKind, short targetKind) {
      short[] table = linkTable;
      short current = startKind;
      while (current != targetKind) {
         if (current == -1)
            return false;
         current = table[current];
      }
      return true;
   }

   public static void attachAll(Node container, Node[] children) {
      // Always attaches exactly the first four entries, so the array must hold at least four.
      for (int i = 0; i < 4; i++) {
         children[i].setParent(container);
      }
   }

   /**
    * Direction 0 gives 0, direction 1 half the gap and any other direction the full gap. With max
    * 10 and current 4, direction 1 gives 3, and a negative gap of -5 halves to -3.
    */
   public static int computeDelta(byte direction, short maxVelocity, short currentVelocity) {
      int delta = 0;
      if (direction != 0) {
         delta = (short)(maxVelocity - currentVelocity);
         if (direction == 1) {
            delta >>= 1;
         }
      }
      return (short)delta;
   }

   /**
    * The capacity never shrinks: it becomes the larger of the current capacity and size * 3, so
    * size 4 with capacity 10 gives 12. The count in ints[1] is set to that value.
    */
   public static void ensureCapacity(Node node, int size) {
      int currentCap = node.getCapacity();
      int desiredCap = size * 3;

      if(currentCap > desiredCap)
         desiredCap = currentCap;

      if (node.kind != 9) {
         node.growArray(desiredCap);
      } else {
         node.growBytes(desiredCap);
      }

      node.ints[1] = desiredCap;
   }

   // Rate per minute times 100 for a count over the given milliseconds, capped at 9900
   public static int ratePerMinute(int count, int millis) {
      // Below one second the result stays -1. For 30 counts over 90000 ms, seconds is 90 and the
      // rate is 100 * 30 * 60 / 90 = 2000.
      int rate = -1;
      int seconds = millis / 1000;
      if (seconds != 0) {
         rate = 100 * count * 60 / seconds;
      }
      if (rate > 9900) {
         rate = 9900;
      }
      return rate;
   }

   /**
    * Masks before shifting; value 0x1234, mask 0x0f00 and shift 8 give 2.
    */
   public static int extractBits(int value, int mask, int shift) {
      return (value & mask) >>> shift;
   }

   public static boolean isBitSet(int value, int bit) {
      // Uses the same offset of 16 as countBitsInRange, so bit 17 tests bit 1, and any bit of 16
      // or less gives false.
      return bit > 16 ? ((value & (1 << (bit - 16))) != 0) : false;
   }

   /**
    * Both tests are needed because groupChunkMap starts at 0 for every group before any load.
    */
   public static boolean isChunkLoaded(int chunkId) {
      byte group = chunkGroups[chunkId];
      return chunkStringData[group] != null && groupChunkMap[group] == chunkId;
   }

   /**
    * Id 0 gives entry 24 and id 2 entry 23 of the cached resource, id 1 gives %, and any other id
    * gives an empty builder.
    */
   private static ByteBuilder buildMessage(byte id) {
      ByteBuilder target = new ByteBuilder();

      switch(id){
      case 0: target.
         set(loadTextById(
                  24,
                  -2145877971));
      break;
      case 1: target.
         set(Util.toWideString("%"));
      break;
      case 2: target.
         set(loadTextById(
                  23,
                  -2145877971));
      break;
      default:
      break;
      }

      return target;
   }

   public static short nextIndexOf(Node board) {
      // The next index is one past the maxIndex of the last child of the block in slots[7].
      Node block = (Node)board.slots[7];
      int index = block.childCount();
      Node entry = block.getChild(index - 1);
      int lastIndex = entry.maxIndex();
      lastIndex += 1;

      return (short)lastIndex;
   }

   /**
    * Stores the chosen index in list.x, moves each text's slots[5] node under the cache for that
    * index and invalidates the text so it is redrawn.
    */
   public static void setLanguage(Node list, byte index, Node[] languageCaches) {
      list.x = index;

      for(Node text = ((Node)list.slots[1]).getFirstChild();
         text != null;
         text = text.getNext()) {

         ((Node)text.slots[5]).setParent(languageCaches[index]);
         text.invalidate();
      }
   }

   public static String getAppProperty(String key) {
      // NULL is returned both when midlet is null and when the property is absent.
      String value = "NULL";
      try {
         value = midlet.getAppProperty(key);
      } catch (NullPointerException e) {}
      if (value == null) {
         value = "NULL";
      }
      return value;
   }

   /**
    * Clears the field and then ORs in the new bits without masking them. Value 0xff, mask 0x0f,
    * bits 3 and shift 0 give 0xf3, and bits wider than the field spill into the bits next to it.
    */
   public static int setBits(int value, int bits, int mask, int shift) {
      return value & ~mask | bits << shift;
   }

   /**
    * With mask 0x0f00 and shift 8, value 0x0200 plus 1 gives 0x0300. A full field of 15 plus 1
    * writes 16, which clears the field and sets bit 12, giving 0x1000.
    */
   public static int addBits(int value, int delta, int mask, int shift) {
      return setBits(value, extractBits(value, mask, shift) + delta, mask, shift);
   }
}
