/**
 * A loaded archive entry held by ResourceCache: its reader, the language code it was loaded with
 * and the number of references taken by acquire.
 */
public final class ResourceEntry {
    public Reader data;
    public int resId;
    public short language;
    public int count;
    public boolean scoped;

    /**
     * Language-dependent ids (bit 31) are scoped from the start; others become scoped when a
     * dependency is.
     */
    public final void init(Reader reader, int resId, short language) {
        this.data = reader;
        this.resId = resId;
        this.language = language;
        this.count = 0;
        this.scoped = ResourceCache.isFlagged(resId);
    }

    public final boolean isLoaded() {
        return data != null;
    }

    /** True once the reader has read its values. */
    public final boolean isReady() {
        return data != null && data.isFinished();
    }

    public final boolean isScoped() {
        return scoped;
    }

    public final void markScoped() {
        scoped = true;
    }

    public final short getLanguage() {
        return language;
    }

    public final int refCount() {
        return count;
    }

    public final void retain() {
        count++;
    }

    public final void release() {
        count--;
    }

    /** Drops the reader; the next load reads the entry again. */
    public final void free() {
        data = null;
    }
}
