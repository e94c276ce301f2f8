/*
 * Drives the game page and the variant selector as the phone would: frames advances a shared clock
 * by 40 ms per updateKeys call, and press sends a key down and up with a frame after each. Before
 * each test the Czech locale and a 240 by 320 display are set, the globals and canvas are built,
 * and frames run until a GameScreen4 reaches state 6, answering a ResultScreen in state 6 with key
 * 27; after each test the display's original rectangle is put back.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The game page and the variant selector as the phone drives them: frames, keys, the MIDlet's pause. */
public class GamePageTest {
    private GameApp app;
    private tetrisrevolution midlet;
    private int time;
    private Rectangle screen;

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            app.updateKeys(time += 40, 40);
        }
    }

    private void press(int key) {
        app.handleKey(key, false);
        frames(1);
        app.handleKey(key, true);
        frames(1);
    }

    private Screen2 top() {
        return app.getScreenStack().getCurrent();
    }

    /** A new user's start: the sound question is answered no, then the start pages lead to the menu. */
    @Before
    public void toMenu() throws Exception {
        System.setProperty("microedition.locale", "cs");
        Phone.reset();
        Archive.open();
        // The phone's screen is the size the game is laid out for, as the emulator's is.
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        screen = display.getDisplayRectangle();
        display.setDisplayRectangle(new Rectangle(screen.x, screen.y, 240, 320));
        tetrisrevolution.initGlobals();
        app = tetrisrevolution.gameCore;
        midlet = new tetrisrevolution();
        tetrisrevolution.canvas = new GameCanvas();
        // The bound of 2000 frames keeps the loop finite if that screen never appears.
        for (int i = 0; i < 2000 && !(top() instanceof GameScreen4 && top().state == 6); i++) {
            frames(1);
            if (top() instanceof ResultScreen && top().state == 6) {
                press(27);
            }
        }
    }

    @After
    public void restoreScreen() {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(screen);
    }

    @Test
    public void thePhonesPauseStopsTheGameAndResumeShowsThePauseMenuOverTheSameGame() {
        // As the menu's level picker leaves it: the first variant at level 1.
        app.getProgress().lastLevel = 0;
        app.getProgress().level = 0;
        app.getScreenStack().handleCommand(-30);
        frames(150);
        GameScreen3 page = (GameScreen3) top();
        assertEquals(3, page.mode);
        press(26);
        frames(100);
        Game game = page.level;
        Piece piece = game.piece;
        int y = piece.posY;
        int played = game.playTime;
        // After key 26 and 100 frames the piece has fallen below row 19 and play time has begun to
        // count, so a frozen game can be told apart from a running one.
        assertTrue(played > 0 && y > 19);

        midlet.postCommand((short) 5);
        midlet.postCommand((short) 1, -5);
        midlet.processCommands();
        // A second pause while paused is not taken.
        midlet.postCommand((short) 5);
        midlet.postCommand((short) 1, -5);
        midlet.processCommands();
        frames(100);
        assertSame(piece, game.piece);
        assertEquals(y, piece.posY);
        assertEquals(0, piece.rotation);
        assertEquals(played, game.playTime);

        midlet.postCommand((short) 6);
        midlet.processCommands();
        frames(100);
        assertEquals(3, page.mode);
        // Resume leaves the same game and piece in place; only key 26 afterwards lets play time
        // and the piece move on again.
        assertNull(page.previousHandler);
        assertSame(game, page.level);
        assertSame(piece, game.piece);
        assertEquals(y, piece.posY);
        assertEquals(played, game.playTime);

        press(26);
        frames(100);
        assertNull(page.modeHandler);
        assertTrue(game.playTime > played);
        assertTrue(piece.posY > y || game.piece != piece);
    }

    @Test
    public void aLockedVariantRefusesToStartAndAnUnlockedOneOpens() {
        app.getScreenStack().handleCommand(30);
        frames(200);
        BattleScreen selector = (BattleScreen) top();
        // Key 2 three times moves the selection past index 2, since one press of key 1 later lands
        // on index 2; there keys 5 and 26 open nothing and lastLevel stays 0.
        assertFalse(TaskProgress.getInstance().isUnlocked(3));
        for (int i = 0; i < 3; i++) {
            press(2);
        }
        frames(150);
        press(5);
        press(26);
        frames(50);
        assertNull(selector.currentAction);
        assertEquals(0, app.getProgress().lastLevel);

        // Key 1 steps back to index 2, an unlocked variant, and key 5 opens its ResultScreen2
        // page.
        press(1);
        frames(150);
        press(5);
        frames(50);
        assertTrue(selector.currentAction instanceof ResultScreen2);
        assertEquals(2, selector.menuList.selectedIndex);
    }
}
