/*
 * Tests GameCore's input and widget tree: key press, repeat and release reaching the focused node,
 * events bubbling to the first ancestor that handles them, focus moving between branches, the
 * MIDlet's pause filtering queued commands, the random key player, dirty-rectangle merging and the
 * version text. Recorder and Page log each handled event as "event:value " so an assert can
 * compare a whole sequence. setUp installs a fresh GameSession and a 240 by 320 screen
 * configuration before building the GameCore.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameCoreTest {
    static class Recorder extends Sprite {
        StringBuffer log = new StringBuffer();

        public boolean handleEvent(Sprite sender, int event, int value) {
            log.append(event).append(':').append(value).append(' ');
            return true;
        }
    }

    static class Page extends Widget {
        StringBuffer log = new StringBuffer();

        public boolean handleEvent(Sprite sender, int event, int value) {
            log.append(event).append(':').append(value).append(' ');
            return true;
        }
    }

    GameCore core;

    @Before
    public void setUp() {
        tetrisrevolution.session = new GameSession();
        Config.apply(ScreenSpec.create(240, 320, 24));
        core = new GameCore();
    }

    @Test
    public void heldKeyRepeatsAfterTheDelayAndIsReleasedToTheFocusedNode() {
        Widget screen = new Widget();
        screen.setParent(core);
        Recorder item = new Recorder();
        item.setParent(screen);
        core.moveFocus(item);

        core.handleKey(20, false);
        // Per the expected log the press arrives as -120 on the first update, a repeat -119 by 400
        // ms, a second repeat 120 ms later, and the release as -121.
        core.updateKeys(0, 0);
        core.updateKeys(400, 400);
        core.updateKeys(520, 120);
        core.handleKey(20, true);

        assertEquals("-120:20 -119:20 -119:20 -121:20 ", item.log.toString());
    }

    @Test
    public void unhandledEventsBubbleUpToTheFirstHandler() {
        Page page = new Page();
        Widget list = new Widget();
        Sprite entry = new Sprite();
        page.setParent(core);
        list.setParent(page);
        entry.setParent(list);

        // The assert pins that the event posted at entry reaches Page past list, and that post
        // returns Page's true.
        assertTrue(entry.post(entry, -111, 1));
        assertEquals("-111:1 ", page.log.toString());
    }

    @Test
    public void focusMovesThroughTheCommonAncestor() {
        Widget left = new Widget();
        Widget right = new Widget();
        left.setParent(core);
        right.setParent(core);
        Sprite a = new Sprite();
        Sprite b = new Sprite();
        a.setParent(left);
        b.setParent(right);

        core.moveFocus(a);
        assertTrue(left.focused && a.focused);
        // Moving focus to b clears focused on a and on left, which b does not share, and sets it
        // on right and b.
        core.moveFocus(b);

        assertFalse(left.focused || a.focused);
        assertTrue(right.focused && b.focused);
        assertSame(b, core.topScreen);
    }

    @Test
    public void pauseDropsQueuedKeysAndOnlyResumeGetsThroughUntilItRuns() throws Exception {
        Phone.reset();
        Archive.open();
        tetrisrevolution.initGlobals();
        core = tetrisrevolution.gameCore;
        tetrisrevolution midlet = new tetrisrevolution();
        tetrisrevolution.canvas = new GameCanvas();
        Recorder item = new Recorder();
        item.setParent(core);
        core.moveFocus(item);

        midlet.postCommand((short) 1, -5);
        midlet.postCommand((short) 5);
        midlet.postCommand((short) 1, -5);
        // The first batch holds key, pause, key; after it the core is paused and, per the empty
        // log checked later, neither key reached the item.
        midlet.processCommands();
        assertTrue(core.paused);
        midlet.postCommand((short) 1, -5);
        midlet.postCommand((short) 6);
        // While paused the queued key is dropped and only command 6 runs, clearing paused and
        // setting resumed.
        midlet.processCommands();

        assertFalse(core.paused);
        assertTrue(midlet.resumed);
        assertEquals("", item.log.toString());
        midlet.postCommand((short) 1, -5);
        // Once resumed, command 1 with -5 reaches the item as key 20, logged as a press and a
        // repeat.
        midlet.processCommands();
        assertEquals("-120:20 -119:20 ", item.log.toString());
    }

    @Test
    public void theRandomKeyPlayerOnAnotherChannelFeedsKeysToTheFocusedNode() throws Exception {
        Phone.reset();
        Archive.open();
        GameApp app = Phone.startApp();
        Recorder item = new Recorder();
        item.setParent(app);
        app.moveFocus(item);
        RandomTicker player = app.getRandomTicker();
        player.start(1);
        player.onTick(0, 200);
        assertTrue(item.log.toString().startsWith("-119:"));
    }

    static class Painted extends Sprite {
        StringBuffer log = new StringBuffer();

        public void paint(Renderer r) {
            log.append(r.clipX()).append(',').append(r.clipY()).append(',').append(r.clipW()).append(',').append(r.clipH()).append(' ');
        }
    }

    @Test
    public void nearbyDirtyRectanglesAreMergedAndEachAreaIsPaintedOnce() throws Exception {
        Archive.open();
        tetrisrevolution.canvas = new GameCanvas();
        GameCanvas.game = new tetrisrevolution();
        Painted leaf = new Painted();
        leaf.setBounds((short) 0, (short) 0, (short) 240, (short) 320);
        leaf.setParent(core);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        tetrisrevolution.canvas.paint(g);
        // The log from the first paint is cleared so only the repaint below is checked.
        leaf.log.setLength(0);

        Renderer r = tetrisrevolution.canvas.renderer;
        // The first two rectangles overlap and merge into their bounding box, 10,10 to 32,32, that
        // is width and height 22; the far one is painted on its own.
        r.addDirtyRect((short) 10, (short) 10, (short) 20, (short) 20);
        r.addDirtyRect((short) 12, (short) 12, (short) 20, (short) 20);
        r.addDirtyRect((short) 100, (short) 150, (short) 5, (short) 5);
        tetrisrevolution.canvas.paint(g);

        assertEquals("10,10,22,22 100,150,5,5 ", leaf.log.toString());
    }

    @Test
    public void versionTextIsTheBuiltVersionAndSaysWhenTheDescriptorDiffers() {
        Phone.reset();
        new tetrisrevolution();
        Phone.properties.put("MIDlet-Version", "1.19.72");
        assertEquals("1.19.72", ShortStrings.toText(GameCore.buildVersion()));
        Phone.properties.put("MIDlet-Version", "1.0.0");
        assertEquals("1.19.72-Error", ShortStrings.toText(GameCore.buildVersion()));
    }
}
