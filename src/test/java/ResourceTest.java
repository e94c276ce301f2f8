/*
 * Exercises the resource layer against the archive: shared cache entries and their release, the
 * reader at the end of a resource, text tables chosen by language, number text, layouts read into
 * widget trees, and label wrapping. Each test first opens the archive, resets the phone and starts
 * the app, so the screen manager's loader exists for the tests that drive it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ResourceTest {
    @Before
    public void start() throws Exception {
        Archive.open();
        Phone.reset();
        Phone.startApp();
    }

    @Test
    public void anEntryIsSharedWhileHeldReadOnTheLoaderTicksAndFreedAtTheLastRelease() {
        ResourceEntry first = ResourceCache.acquire(1114146);
        // The same id returns the same entry; it is not ready until the loader has run.
        ResourceEntry second = ResourceCache.acquire(1114146);
        assertSame(first, second);
        assertFalse(first.isReady());
        ResourceLoader loader = GameApp.getApp().getScreenManager().loader;
        while (!loader.pending.isEmpty())
            loader.onChanged(0, 0);
        assertTrue(first.isReady());
        ResourceCache.releaseResourceEntry(second);
        assertTrue(first.isLoaded());
        // The first release left the entry loaded; only this last one frees it.
        ResourceCache.releaseResourceEntry(first);
        assertFalse(first.isLoaded());
    }

    @Test(timeout = 2000)
    public void aReadPastTheEndOfTheResourceStopsThere() {
        // four.0: chunk size 0 (one segment), total 12, then the bytes 1 2 3 4.
        ResourceReader reader = new ResourceReader(ShortStrings.toShortString("four"));
        byte[] buf = new byte[4];
        // From offset 10 only 2 of the 12 bytes remain, so asking for 4 returns 2; the timeout
        // catches a read that keeps looping at the end.
        reader.seek(10);
        assertEquals(2, reader.read(buf, 0, 4));
        assertEquals(3, buf[0]);
        assertEquals(4, buf[1]);
    }

    @Test
    public void theLanguageSettingPicksTheTextTable() {
        SettingsStore.setLanguage((short) 7);
        assertEquals("Klasika", ShortStrings.toText(Formatter.iconFor(0)));
        SettingsStore.setLanguage((short) 28);
        assertEquals("Klasyczny", ShortStrings.toText(Formatter.iconFor(0)));
    }

    @Test
    public void aTenthRoundedUpToTenCarriesIntoTheWholePart() {
        assertEquals("13,0", ShortStrings.toText(TextFormatter.createText(1296, (byte) 7)));
    }

    @Test
    public void aLayoutIsReadIntoItsTreeWithReferencesIntoItsDependencies() {
        Widget track = EntityLookup.lookupChild(1114146, 2);
        FillSprite filled = (FillSprite) track.childAt(0);
        assertEquals(120, track.height);
        assertEquals(0x3cb44b, filled.color);
        // Reading the layout links each child to its parent.
        assertSame(filled.parent, track);
        ResourceEntry shared = ResourceCache.acquire(1212453);
        // A font looked up by id and the one read from the shared entry's data are the same
        // object.
        assertSame(EntityLookup.lookupTimer(2064447, 4), EntityLookup.readTimer(shared.data, 4));
        ResourceCache.releaseResourceEntry(shared);
    }

    @Test
    public void aWrappedLabelBreaksAtSpacesAndLineBreaksWithinItsWidth() {
        Label label = new Label();
        label.setFont(EntityLookup.lookupTimer(2064447, 0));
        label.wrap = true;
        label.setSize((short) 60, (short) 60);
        label.setText(ShortStrings.toShortString("Hraj co nejd\u00e9le\nrychlost roste"));
        // Two lines come from each half of the text, split at the line break and at spaces.
        assertEquals(4, label.lineCount);
        assertEquals("Hraj co", line(label, 0));
        assertEquals("nejd\u00e9le", line(label, 1));
        assertEquals("rychlost", line(label, 2));
        for (int i = 0; i < label.lineCount; i++)
            assertTrue(label.getTextWidth(i) <= 60);
    }

    private static String line(Label label, int i) {
        // The low 16 bits hold a line's start and the high 16 bits its end; substring takes a
        // start and a length, so (15 << 16) | 8 gives the 7 characters from 8 to 15.
        int start = label.lines[i] & 0xffff;
        return ShortStrings.toText(label.text.substring(start, (label.lines[i] >>> 16) - start));
    }
}
