/*
 * Drives the game's pages end to end through the app's frame and key entry points on a simulated
 * clock. start picks the locale, installs the test phone, opens the archive and builds fresh
 * globals. next runs frames until a different page reaches state 6 on top of the stack and records
 * its type id. press sends one key as two frames. toMenu answers the sound question and follows
 * each page until the main menu. The tests check the first start, settings kept across a restart,
 * mode choice, exit, a failed link and the hub.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PagesTest {
    private GameApp app;
    /**
     * Frame clock in milliseconds; every helper adds 40 before each frame, so it only grows within
     * one test.
     */
    private int time;

    private void start(String locale) throws Exception {
        // Set before the globals are built: with "cs" the first page is the sound question, while
        // "menu" leads to the language page first.
        System.setProperty("microedition.locale", locale);
        // Empty record stores make every start a first run with no saved settings.
        Phone.reset();
        Archive.open();
        tetrisrevolution.initGlobals();
        app = tetrisrevolution.gameCore;
    }

    /** Runs frames of 40 ms through the app's frame step until a new page is shown on top. */
    private Screen2 next(Screen2 old, StringBuffer tops) {
        // At most 1000 frames, 40 s of simulated time; if no new page appears it returns null,
        // which fails the caller's cast or assertion.
        for (int i = 0; i < 1000; i++) {
            app.updateKeys(time += 40, 40);
            Screen2 top = app.getScreenStack().getCurrent();
            // A page on top that is not yet in state 6 is waited for on later frames.
            if (top != null && top != old && top.state == 6) {
                // Ids are joined with a trailing space, so two pages give "8 7 " and the whole
                // string can be compared at once.
                tops.append(top.typeId).append(' ');
                return top;
            }
        }
        return null;
    }

    private void press(int key) {
        // The key goes in with false then true, and each is followed by one frame.
        app.handleKey(key, false);
        app.updateKeys(time += 40, 40);
        app.handleKey(key, true);
        app.updateKeys(time += 40, 40);
    }

    /** After the sound question is answered, the start pages leave one by one. */
    private GameScreen4 toMenu(Screen2 question, int answer, StringBuffer tops) {
        Screen2 page = question;
        press(answer);
        while (page != null && !(page instanceof GameScreen4)) {
            // A null from next ends the loop, and the cast below then returns null.
            page = next(page, tops);
        }
        return (GameScreen4)page;
    }

    @Test
    public void firstStartAsksTheLanguageAndTheSoundThenShowsTheStartPagesAndTheMainMenu() throws Exception {
        start("menu");
        StringBuffer tops = new StringBuffer();
        Screen2 language = next(null, tops);
        press(2);
        press(26);
        GameScreen4 menu = toMenu(next(language, tops), 26, tops);
        // Language page 8 and question 7 come first, then start pages 4, 2 and 5, then menu 9.
        assertEquals("8 7 4 2 5 9 ", tops.toString());
        // One press of 2 before confirming moves off the first entry, giving language 28.
        assertEquals(28, SettingsStore.getLanguage());
        assertTrue(SettingsStore.isMusicOn());
        // The menu, pushed first, is the only page left.
        assertSame(menu, app.getScreenStack().controller.head);
        assertSame(menu, app.getScreenStack().getCurrent());
    }

    /** Runs frames until the menu's sub-screen is shown (its soft keys set, the list focused). */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            app.updateKeys(time += 40, 40);
        }
    }

    @Test
    public void theSettingsChangeTheSoundAndTheLanguageAndBothAreKeptAfterARestart() throws Exception {
        start("cs");
        StringBuffer tops = new StringBuffer();
        GameScreen4 menu = toMenu(next(null, tops), 26, tops);
        // Key 2 steps through the menu until the entry with id -19 is selected.
        while (menu.menuList.getEntry(menu.menuList.selectedIndex).id != -19) {
            press(2);
        }
        press(26);
        settle();
        assertTrue(menu.screen2 instanceof BonusScreen);
        // Music: the question, its second answer (off), OK; Back returns to the settings.
        press(26);
        settle();
        assertTrue(menu.screen2 instanceof MenuScene2);
        press(4);
        press(26);
        assertFalse(SettingsStore.isMusicOn());
        press(27);
        settle();
        assertTrue(menu.screen2 instanceof BonusScreen);
        // Language: the settings' second entry opens the page; the third language is chosen.
        press(4);
        press(26);
        // Opened from the settings, the language page has type id 15, not 8 as at the first start.
        Screen2 language = next(menu, tops);
        assertEquals(15, language.typeId);
        press(2);
        press(2);
        press(26);
        // Confirming rebuilds the menu, so entry 3's label appears in the newly chosen language.
        menu = (GameScreen4) next(language, tops);
        assertEquals("Настройки", ShortStrings.toText(((Label) menu.menuList.getEntry(3).firstChild).text));

        // No Phone.reset here, so the new globals read back the stores written above.
        tetrisrevolution.initGlobals();
        app = tetrisrevolution.gameCore;
        assertEquals(31, SettingsStore.getLanguage());
        assertFalse(SettingsStore.isMusicOn());
    }

    @Test
    public void aVariantChosenOnTheModesPageIsPlayedAtThePickedLevel() throws Exception {
        start("cs");
        StringBuffer tops = new StringBuffer();
        GameScreen4 menu = toMenu(next(null, tops), 27, tops);
        // Command 30 opens the modes page without going through the menu's keys.
        app.getScreenStack().handleCommand(30);
        BattleScreen modes = (BattleScreen) next(menu, tops);
        // The page takes keys once its opening animation has ended (it then resets its soft keys).
        for (int i = 0; i < 3; i++) {
            settle();
        }
        // The first variant, its page, Play, the level one up, then the description and Play.
        press(26);
        settle();
        assertTrue(modes.currentAction instanceof ResultScreen2);
        press(26);
        settle();
        press(4);
        press(26);
        settle();
        assertTrue(modes.currentAction instanceof CommonScreen);
        press(26);
        assertEquals(6, next(modes, tops).typeId);
        PlayerState progress = app.getProgress();
        // The level was raised one step from 0, so the game starts at level 1.
        assertEquals(0, progress.lastLevel);
        assertEquals(1, progress.level);
    }

    @Test
    public void theMenusExitKeyAsksAndThenEndsTheMidlet() throws Exception {
        // The MIDlet's destroyed flag is what the test reads before and after the confirmation.
        tetrisrevolution midlet = new tetrisrevolution();
        start("cs");
        GameScreen4 menu = toMenu(next(null, new StringBuffer()), 27, new StringBuffer());
        press(27);
        for (int i = 0; i < 20; i++) {
            app.updateKeys(time += 40, 40);
        }
        assertTrue(menu.screen2 instanceof BonusExtraScreen);
        assertFalse(midlet.destroyed);
        press(26);
        assertTrue(midlet.destroyed);
    }

    @Test
    public void aLinkThatCannotBeOpenedShowsTheErrorPage() throws Exception {
        start("cs");
        GameScreen4 menu = toMenu(next(null, new StringBuffer()), 27, new StringBuffer());
        // No descriptor keys: the link's address is empty, so the phone is not asked (-55).
        app.getScreenStack().handleCommand(-53);
        Screen2 error = next(menu, new StringBuffer());
        assertTrue(error instanceof StatusBar);
        assertEquals(30, error.typeId);
        // The message is read from the fourth child of the error page's reader.
        assertTrue(new ShortString("Odkaz nelze otevřít.").contentEquals(Label.cast(error.reader.getChild(3)).text));
        press(27);
        assertSame(menu, next(error, new StringBuffer()));
    }

    @Test
    public void resumeOnAnEmptyStackDoesNothing() {
        CommandHandler commands = new CommandHandler();
        // A handler with no app and an empty stack.
        commands.setup(null, new NodeList());
        // Resume still counts as handled (true), and it leaves nothing current.
        assertTrue(commands.handleCommand(-41));
        assertNull(commands.getCurrent());
    }

    @Test
    public void aScreenTheHubOpenedThatClosesByItselfLeavesTheHubIdle() throws Exception {
        start("cs");
        GameScreen4 menu = toMenu(next(null, new StringBuffer()), 27, new StringBuffer());
        // Command 15 opens the hub page.
        app.getScreenStack().handleCommand(15);
        ActionScreen hub = (ActionScreen) next(menu, new StringBuffer());
        hub.onKey(70);
        settle();
        assertTrue(hub.nextState instanceof LevelScreen2);
        // The sub-screen finishes by itself; one hub update then puts the hub back in phase 0 with
        // command -12 on its secondary bar.
        hub.nextState.finish();
        hub.update();
        assertEquals(0, hub.phase);
        assertEquals(-12, hub.secondaryBar.commandId);
    }
}
