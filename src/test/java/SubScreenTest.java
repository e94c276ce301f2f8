/*
 * Checks sub-screens and lists against a bare host page that logs the commands and close event it
 * gets. One test loads a list sub-screen through the loader, binds it to the host, answers it with
 * keys and releases it. The others build a four-entry MenuList to test wrapping, stopping at the
 * ends and cutting it shorter, and check that a CellGrid given a shorter text is attached again.
 * setUp sets language 7, which gives the Czech texts compared below.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SubScreenTest {
    /** A page that notes the commands and the close event its sub-screen sends it. */
    static class Host extends Screen2 {
        StringBuffer log = new StringBuffer();

        Host() {
            super(0, 0);
            // State 6 is the state next in PagesTest waits for, marking a page as shown.
            state = 6;
        }

        public boolean handleCommand(int command) {
            log.append("cmd ").append(command).append(' ');
            // Commands other than -10 are taken as handled.
            return command != -10 || super.handleCommand(command);
        }

        public boolean handleEvent(Sprite sender, int event, int value) {
            // Event 1 is logged as the close; all others go to the base class.
            if (event == 1) {
                log.append("closed ");
                return true;
            }
            return super.handleEvent(sender, event, value);
        }
    }

    GameApp app;
    Host host;

    @Before
    public void setUp() throws Exception {
        Archive.open();
        Phone.reset();
        app = Phone.startApp();
        SettingsStore.setLanguage((short) 7);
        host = new Host();
        host.setParent(app);
    }

    @Test
    public void aSubScreenIsLoadedBoundShownAnsweredAndReleased() {
        // Type 17 builds the list sub-screen, using the host's two bars and a new clock.
        ListSelector screen = (ListSelector) Screen.createFromArgs((byte) 17, host, host.primaryBar, host.secondaryBar, new TimingClock());
        screen.prepare();
        ResourceLoader loader = app.getScreenManager().loader;
        // prepare only queues the load; the loader is driven until its queue is empty.
        while (!loader.pending.isEmpty())
            loader.onChanged(0, 0);
        assertTrue(screen.isReady());

        screen.onSetup();
        screen.refresh();
        screen.attach(host);
        screen.instantiate();
        assertSame(host, screen.parent);
        assertEquals("Chceš hrát znovu?", ShortStrings.toText(((Label) screen.menu.getItem(0)).text));
        // Binding the sub-screen puts command -10 on the host's primary bar.
        assertEquals(-10, host.primaryBar.commandId);

        // The page hands the keys to the sub-screen; right picks the second answer, OK runs it.
        screen.tick();
        app.handleKey(4, false);
        app.handleKey(4, true);
        assertEquals(2, screen.getSelectedItemValue());
        host.handleCommand(-10);
        screen.finish();
        // The host got -10, then the answer's value 2, then the close event.
        assertEquals("cmd -10 cmd 2 closed ", host.log.toString());

        ResourceEntry entry = screen.resource;
        screen.release();
        // Release frees the entry and takes the sub-screen off the host.
        assertFalse(entry.isLoaded());
        assertEquals(0, host.childCount());
    }

    private MenuList list(int flags) {
        // Four 100×20 entries stacked at y 0, 20, 40 and 60, with the given flags and the first
        // entry selected.
        MenuList list = new MenuList();
        list.flags = (byte) flags;
        list.setParent(host);
        list.layout = new Widget();
        list.layout.setSize((short) 100, (short) 20);
        list.layout.setParent(list);
        list.capacity = 4;
        list.items = list.newItemArray();
        for (int i = 0; i < 4; i++) {
            ToggleNode entry = new ToggleNode();
            entry.setBounds((short) 0, (short) (20 * i), (short) 100, (short) 20);
            entry.setAvailable(true);
            entry.setParent(list.layout);
            list.setItem(i, entry);
        }
        list.count = 4;
        list.prevButton = new ToggleNode();
        list.nextButton = new ToggleNode();
        list.select(0);
        return list;
    }

    @Test
    public void aWrappingMenuSkipsDisabledEntriesAndGoesRoundItsEnds() {
        MenuList list = list(3);
        list.getEntry(1).setAvailable(false);
        // Entry 1 is disabled, so moving from 0 lands on 2.
        list.scrollBy(1);
        assertEquals(2, list.selectedIndex);
        list.scrollBy(1);
        list.scrollBy(1);
        // From 3 one more step wraps to 0, and stepping back wraps to 3.
        assertEquals(0, list.selectedIndex);
        list.scrollBy(-1);
        assertEquals(3, list.selectedIndex);
    }

    @Test
    public void aMenuWithoutWrapStopsAtItsEndsAndItsArrowsShowWhatIsLeft() {
        MenuList list = list(1);
        // Without wrap, moving back from 0 stays at 0.
        list.scrollBy(-1);
        assertEquals(0, list.selectedIndex);
        assertTrue(list.prevButton.available);
        assertFalse(list.nextButton.available);
        list.getEntry(3).setAvailable(false);
        for (int i = 0; i < 3; i++)
            list.scrollBy(1);
        // Entry 3 is disabled, so forward steps stop at 2.
        assertEquals(2, list.selectedIndex);
        assertFalse(list.prevButton.available);
        assertTrue(list.nextButton.available);
    }

    @Test
    public void aListCutBelowItsCountKeepsOnlyTheItemsLeft() {
        MenuList list = list(1);
        list.resize(2);
        // After cutting the list to 2, its last visible item is item 1.
        assertSame(list.getItem(1), list.lastVisible());
    }

    @Test
    public void aCellGridClearedAndGivenAShorterTextIsAttachedAgain() {
        CellGrid grid = new CellGrid(0, 0, EntityLookup.lookupTimer(2064447, 4), false);
        grid.setLayout(new ShortString("ABCD"));
        grid.attach(host);
        grid.clearLayout();
        grid.setLayout(new ShortString("AB"));
        grid.attach(host);
        // One child for each of the two characters.
        assertEquals(2, grid.childCount());
    }
}
