/*
 * Saves settings and one finished game through the app, restarts the globals over the same
 * in-memory stores, and checks each value read back. A second test checks an item average after a
 * game without items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SavedDataTest {

    @Test
    public void settingsAndAFinishedGameAreKeptAcrossARestart() throws Exception {
        Archive.open();
        Phone.reset();
        GameApp app = Phone.startApp();
        SettingsStore.setMusicOn(false);
        SettingsStore.setLanguage((short) 31);
        SettingsStore.setLanguageChoice((short) 31);
        PlayerStats game = new PlayerStats(4, 3);
        game.addToCounter((byte) 0, 12);
        game.addToCounter((byte) 19, 60000);
        game.addToCounter((byte) 20, 5000);
        game.addToCounter((byte) 22, 3);
        game.addToCounter((byte) 28, 4);
        game.setFlag((byte) 0, true);
        app.getRankings().recordResult(game, false);
        app.getComponents().apply(game, app.getRankings());
        app.getEnvelope().update(game);
        app.getSaveData().save();

        // No reset, so the restart reads the records save wrote above.
        Phone.startApp();
        assertFalse(SettingsStore.isMusicOn());
        assertEquals(31, SettingsStore.getLanguage());
        assertEquals(31, GameApp.getApp().getOptions().getChosenLanguage());
        StatsTracker stats = GameApp.getApp().getRankings();
        assertEquals(12, stats.getStat((byte) 0));
        assertEquals(1, stats.getStat((byte) 27));
        // Counters 20 and 19 come back in slot 4 as its values 0 and 1.
        assertEquals(5000, stats.getStatAt(4, (byte) 0));
        assertEquals(60000, stats.getStatAt(4, (byte) 1));
        assertEquals(3, ScoreRecord.getInstance().getResult(4));
        // The first game's average is its own ratio, counter 22 per counter 28, in 16.16.
        assertEquals(3 * 65536 / 4, GameApp.getApp().getEnvelope().getValue((byte) 0));
    }

    @Test
    public void aGameWithoutItemsKeepsTheItemAveragesAtOne() throws Exception {
        Phone.reset();
        Phone.startApp();
        PlayerStats game = new PlayerStats(0, 0);
        // Counter 28 is set so the game counts, while no items are recorded.
        game.addToCounter((byte) 28, 1);
        Envelope averages = new Envelope();
        averages.update(game);
        // 65536 is 1.0 in 16.16.
        assertEquals(65536, averages.getValue((byte) 4));
    }
}
