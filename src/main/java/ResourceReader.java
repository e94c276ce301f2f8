/*
 * Reads one resource stored as numbered segment files, named '/' + name + '.' + segment index and
 * found through Class.getResourceAsStream. Segment 0 starts with two big-endian ints, the chunk
 * size and then the total size, and offsets passed to seek count from that header's first byte.
 * position counts the bytes consumed in the current segment, and segmentLength holds that
 * segment's size. read and readByte open the next segment once position reaches segmentLength, and
 * seek maps an absolute offset to a segment and skips forward within it.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends ByteSource {

    public ShortString path;
    public InputStream stream;
    public int chunkSize;
    public int segmentIndex;
    public int segmentLength;
    public int position;
    public byte[] buffer = new byte[4];
    public int totalSize;

    public static InputStream openResource(String path) {
        return System.out.getClass().getResourceAsStream(path);
    }

    /**
     * Crosses segment boundaries as needed. Returns len, or fewer when the read stops at the end
     * of the resource or at a segment that cannot be read.
     */
    public final int read(byte[] buf, int offset, int len) {
        int remaining = len;
        int end = offset + len;
        do {
            // Go to next segment and re-open stream if needed.
            int avail = segmentLength - position;
            if (avail <= 0) {
                close();
                segmentIndex++;
                openSegment(segmentIndex);
                avail = segmentLength;
                // A next segment whose length is zero or below means the resource is exhausted, so
                // the loop ends with remaining still above zero.
                if (avail <= 0)
                    break;
            }

            // Compute available length.
            int n = MathHelper.minInt(remaining, avail);
            try {
                int done = 0;
                while (true) {
                    int got = stream.read(buf, end - remaining + done, n - done);
                    // End of stream is raised as IOException so the catch below ends the read,
                    // with remaining left as it was before this pass.
                    if (got < 0)
                        throw new IOException();
                    done += got;
                    if (done == n)
                        break;
                }
            }
            catch (Exception ex) {
                break;
            }
            position += n;

            remaining -= n;
        }
        while (remaining > 0);

        return len - remaining;
    }

    public final int readInt() {
        byte[] buf = buffer;
        read(buf, 0, 4);
        return
                (((int)buf[0] & 0xff) << 24 )
                | (((int)buf[1] & 0xff) << 16)
                | (((int)buf[2] & 0xff) << 8)
                | ((int)buf[3] & 0xff);
    }

    /**
     * Offsets at or past totalSize go to the end of the last segment: a total of 10000 and a chunk
     * of 4096 give segment 9999 / 4096 = 2 and relative offset 10000 - 8192 = 1808. Offset 5000
     * gives segment 1 and relative offset 904. Moving backward or to another segment reopens that
     * segment, while a forward move in the same segment skips only the difference.
     */
    public final void seek(int offset) {
        int totalSize = this.totalSize;
        int chunkSize = this.chunkSize;

        // Get segment index and relative offset.
        int relativeOffset;
        int seg;
        if (offset >= totalSize) {
            seg = (totalSize - 1) / chunkSize;
            relativeOffset = (totalSize - seg * chunkSize);
        }
        else {
            seg = offset / chunkSize;
            relativeOffset = offset % chunkSize;
        }

        // Adjust offset if segment index didn't change.
        if (seg != segmentIndex || relativeOffset < position) {
            // Open stream for desired position.
            segmentIndex = seg;
            close();
            openSegment(segmentIndex);
        }
        else
            relativeOffset -= position;

        // Skip unwanted bytes.
        int skipped = 0;
        int leap = -1;
        try {
            // skip may move fewer bytes than asked, so it repeats until the target is reached or a
            // call skips nothing.
            while (skipped < relativeOffset && leap != 0) {
                leap = (int)stream.skip(relativeOffset - skipped);
                skipped += leap;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        position += skipped;
    }

    private boolean isOpen() {
        return stream != null;
    }

    public ResourceReader(ShortString name) {
        path = new ShortString();
        open(name);
    }

    private void open(ShortString name) {
        // Path prefix: '/' + name + '.'.
        path.append((ShortString.ofChar((short)'/').concat(name)).concat(ShortString.ofChar((short)'.')));

        openSegment(0);
        // The chunk size is still unknown here, so segmentLength is set to 4096 to keep both
        // header reads inside segment 0.
        if (isOpen()) {
            totalSize = 4096;
            segmentLength = totalSize;
            {
                int size = readInt();
                int total = readInt();
                position += 8;

                // Chunk size falls back to the total size.
                if (size == 0 || total < size)
                    size = total;
                // A chunk size of 0, or one above the total, has been replaced by the total, so
                // size 0 with total 5000 gives a single segment of 5000.
                segmentLength = size;

                totalSize = total;
                chunkSize = size;
            }

            // position is past zero at this point, so seek(0) reopens segment 0 from its first
            // byte.
            seek(0);
        }
    }

    private void close() {
        try {
            stream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;
    }

    public final byte readByte() {
        // Open / re-open stream if needed.
        if (position >= segmentLength) {
            close();
            segmentIndex++;
            openSegment(segmentIndex);
        }

        byte[] buf = buffer;
        int avail = 0;
        try {
            do {
                avail = stream.read(buf, 0, 1);

                if (avail < 1) {
                    if (avail < 0)
                        throw new IOException();
                }
            }
            while (avail != 1);

        }
        catch (Exception e) { }
        position++;

        return buf[0];
    }

    /**
     * Segments before totalSize / chunkSize are full, and the segment at that index holds the
     * rest: total 10000 with chunk 4096 gives lengths 4096, 4096 and 1808, while a total of 8192
     * leaves segment 2 empty. With chunkSize 0, segmentLength is left as it was.
     */
    private void openSegment(int segmentIndex) {
        int size = chunkSize;
        if (size > 0) {
            int lastIndex = totalSize / size;
            segmentLength = (segmentIndex < lastIndex) ? size : (totalSize - lastIndex * size);
        }
        position = 0;

        InputStream stream = openStream(segmentIndex);
        if (stream == null)
            this.stream = null;
        else
            this.stream = stream;
    }

    private InputStream openStream(int segmentID) {
        // The index is appended as decimal text, so segment 3 of the name data opens '/data.3'.
        return openResource(ShortStrings.toText(path.concat(new ShortString(segmentID))));
    }

}
