/*
 * Tests three variants picked through lastLevel at level index 0: mode 5 ceiling, mode 7 time
 * limit and mode 9 matching tiles. start builds the game in the order updateControls, refresh,
 * startGame and a zero-length update; run then advances time in 50 ms steps, and tile makes a kind
 * -2 piece of a given tile type at a position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each variant class's own rule, with its settings read from the game's archive. */
public class GameModesTest {
    private Game game;
    private ActionMapper keys;

    private void start(int mode) throws Exception {
        Archive.open();
        Phone.reset();
        GameApp app = Phone.startApp();
        app.getProgress().lastLevel = mode;
        app.getProgress().level = 0;
        game = app.getEngine().newGame();
        keys = new ActionMapper(game);
        game.updateControls();
        game.refresh();
        game.startGame();
        game.update(0, 0);
    }

    private void run(int ms) {
        for (int t = 0; t < ms; t += 50) {
            game.update(0, 50);
        }
    }

    private Piece tile(int type, int x, int y) {
        Piece p = game.createPiece((byte) -2);
        ((ShapeLayer) p).setTileType((byte) type);
        p.moveTo(x, y);
        return p;
    }

    @Test
    public void ceilingDescendsOnItsTimerAndEndsTheGameWhenItReachesTheStack() throws Exception {
        start(5);
        CountdownLevel ceiling = (CountdownLevel) game;
        assertEquals(20, ceiling.level);
        Piece block = tile(0, 0, 21);
        block.lock();
        game.actors.add(block);
        // With a locked tile at row 21, 8100 ms give one ceiling step from 20 to 21; the hard drop
        // that follows ends the game.
        run(8100);
        assertEquals(21, ceiling.level);
        keys.handleCode(1);
        run(2000);
        assertEquals(7, game.status);
        assertEquals(11, game.getPhase());
    }

    @Test
    public void timeLimitStopsTheKeysAndEndsTheGameWithTheLastPiece() throws Exception {
        start(7);
        assertEquals(120000, game.timeLimit);
        // Setting elapsed 100 ms short of the limit makes the 200 ms run cross it.
        game.elapsed = game.timeLimit - 100;
        run(200);
        assertTrue(((GameScreen2) game).hud.visible);
        assertFalse(game.isReady());
        run(30000);
        assertEquals(3, game.status);
        assertEquals(11, game.getPhase());
    }

    @Test
    public void tilesMatchOnLandingAndTheirChainsTurnToAsh() throws Exception {
        start(9);
        Piece low = tile(3, 4, 39);
        low.lock();
        game.actors.add(low);
        game.piece.destroy();
        game.enter(tile(3, 4, 30));
        // The type 3 piece dropped from row 30 lands on the type 3 tile at row 39, and the match
        // clears the landed one at row 38 while the lower one stays.
        keys.handleCode(1);
        run(1000);
        assertFalse(game.board.isOccupied(4, 38));
        assertTrue(game.board.isOccupied(4, 39));

        // Every fifth hard drop the tiles standing face up turn to ash (type 12).
        for (int i = 0; i < 4; i++) {
            keys.handleCode(1);
            run(1000);
        }
        assertEquals(12, game.board.row(39).get(4).depth);
    }
}
