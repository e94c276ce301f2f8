/*
 * Tests code entry: holding key 7 for 3000 ms of ticks opens it and switches the canvas input mode
 * to 1, a digit sequence matching a code in save data runs its action and returns the mode to 3,
 * and a wrong digit or a 3000 ms idle pause closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CodeEntryTest {
    private GameApp app;
    private CodeEntry codes;

    @Before
    public void setUp() throws Exception {
        Archive.open();
        Phone.reset();
        app = Phone.startApp();
        codes = app.getCodeEntry();
        app.getCanvasInput().setMode(3);
        // A code for the test only: digits 1 2 3, no value digits, action 19 (unlock every mode).
        MenuActionHandler unlock = new MenuActionHandler();
        unlock.assign(19, new int[] { 8, 9, 10 }, 3, 0);
        app.getSaveData().entries[0] = unlock;
    }

    private void holdZero() {
        // 2999 ms of hold leave entry closed; one more millisecond reaches the 3000 ms threshold,
        // and the key is released only after that.
        codes.handleKey(7, false);
        codes.onTick(0, 2999);
        assertFalse(codes.active);
        codes.onTick(0, 1);
        codes.handleKey(7, true);
    }

    @Test
    public void holdingZeroOpensEntryAndAMatchedCodeRunsItsAction() {
        holdZero();
        assertTrue(codes.active);
        assertEquals(1, app.getCanvasInput().mode);
        assertTrue(codes.handleKey(8, false));
        assertTrue(codes.handleKey(9, false));
        assertTrue(codes.handleKey(10, false));
        assertFalse(codes.active);
        assertEquals(3, app.getCanvasInput().mode);
        assertTrue(TaskProgress.getInstance().isUnlocked(11));
    }

    @Test
    public void wrongDigitOrIdlePauseClosesEntry() {
        holdZero();
        codes.handleKey(8, false);
        codes.handleKey(12, false);
        assertFalse(codes.active);
        assertFalse(TaskProgress.getInstance().isUnlocked(11));

        holdZero();
        codes.handleKey(8, false);
        // A 3000 ms pause after one digit closes entry and puts the input mode back to 3.
        codes.onTick(0, 3000);
        assertFalse(codes.active);
        assertEquals(3, app.getCanvasInput().mode);
    }
}
