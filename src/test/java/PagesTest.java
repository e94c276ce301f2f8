import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PagesTest {
    private GameApp app;
    private int time;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Archive.open();
        tetrisrevolution.initGlobals();
        app = tetrisrevolution.gameCore;
    }

    /** Runs frames of 40 ms through the app's frame step until a new page is shown on top. */
    private Screen2 next(Screen2 old, StringBuffer tops) {
        for (int i = 0; i < 1000; i++) {
            app.updateKeys(time += 40, 40);
            Screen2 top = app.getScreenStack().getCurrent();
            if (top != null && top != old && top.state == 6) {
                tops.append(top.typeId).append(' ');
                return top;
            }
        }
        return null;
    }

    private void press(int key) {
        app.handleKey(key, false);
        app.updateKeys(time += 40, 40);
        app.handleKey(key, true);
        app.updateKeys(time += 40, 40);
    }

    /** The first start: the sound question, answered, then the start pages leave one by one. */
    private GameScreen4 toMenu(int answer, StringBuffer tops) {
        Screen2 page = next(null, tops);
        press(answer);
        while (page != null && !(page instanceof GameScreen4)) {
            page = next(page, tops);
        }
        return (GameScreen4)page;
    }

    @Test
    public void startUpGoesThroughTheSoundQuestionAndTheStartPagesToTheMainMenu() {
        StringBuffer tops = new StringBuffer();
        GameScreen4 menu = toMenu(26, tops);
        assertEquals("7 4 2 5 9 ", tops.toString());
        assertTrue(SettingsStore.isMusicOn());
        // The menu, pushed first, is the only page left.
        assertSame(menu, app.getScreenStack().controller.head);
        assertSame(menu, app.getScreenStack().getCurrent());
    }

    @Test
    public void anEntryTakenWithTheSelectKeyRunsItsCommand() {
        StringBuffer tops = new StringBuffer();
        GameScreen4 menu = toMenu(27, tops);
        assertFalse(SettingsStore.isMusicOn());
        while (menu.frames.getEntry(menu.frames.selectedIndex).id != -36) {
            press(2);
        }
        press(26);
        Screen2 language = next(menu, tops);
        assertTrue(language instanceof TeamSelectScreen);
        assertEquals(15, language.typeId);
        press(27);
        assertSame(menu, next(language, tops));
    }

    @Test
    public void resumeOnAnEmptyStackDoesNothing() {
        CommandHandler commands = new CommandHandler();
        commands.setup(null, new NodeList());
        assertTrue(commands.handleCommand(-41));
        assertNull(commands.getCurrent());
    }
}
