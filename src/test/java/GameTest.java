/*
 * Tests the play field through the paths the game page uses: key codes through ActionMapper and
 * time through update. setUp chooses variant 0 and builds and starts a game; stand puts a locked
 * piece on the board and into actors, turning kind -2 into a type 0 tile, falling swaps the
 * current piece for a new one of a chosen kind, rotation and place, and run advances time in 20 ms
 * steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The play-field model as the game page drives it: keys through ActionMapper, frames through update. */
public class GameTest {
    private Game game;
    private ActionMapper keys;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        GameApp app = Phone.startApp();
        app.getProgress().lastLevel = 0;
        // Level 5: scores are multiplied by 5.
        app.getProgress().level = 4;
        game = app.getEngine().newGame();
        keys = new ActionMapper(game);
        game.updateControls();
        game.startGame();
        game.finishAll();
        game.update(0, 0);
    }

    /** A piece of {@code kind} standing on the board at (x, y). */
    private void stand(int kind, int x, int y) {
        Piece p = game.createPiece((byte) kind);
        if (kind == -2) {
            ((ShapeLayer) p).setTileType((byte) 0);
        }
        p.moveTo(x, y);
        p.lock();
        game.actors.add(p);
    }

    private void falling(int kind, int rotation, int x, int y) {
        game.piece.destroy();
        game.enter(game.createPiece((byte) kind));
        game.piece.rotation = rotation;
        game.piece.moveTo(x, y);
    }

    private void run(int ms) {
        for (int t = 0; t < ms; t += 20) {
            game.update(0, 20);
        }
    }

    @Test
    public void movesStopAtTheWallAndAtBlocks() {
        falling(3, 0, 4, 30);
        // Eight left moves (code 3) are more than the piece can take from column 4, so the extra
        // ones are refused at the wall.
        for (int i = 0; i < 8; i++) {
            keys.handleCode(3);
        }
        assertEquals(0, game.piece.posX);
        stand(3, 2, 30);
        keys.handleCode(4);
        assertEquals(0, game.piece.posX);
    }

    @Test
    public void rotationAgainstTheWallTakesAKick() {
        falling(0, 1, 9, 30);
        // From rotation 1 at column 9 the turn (code 18) to rotation 2 does not fit in place, so
        // it takes a kick and leaves column 9.
        keys.handleCode(18);
        assertEquals(2, game.piece.rotation);
        assertTrue(game.piece.lastKick > 0);
        assertNotEquals(9, game.piece.posX);
    }

    @Test
    public void aPieceOnTheGroundLocksAfterTheLockDelay() {
        falling(3, 0, 4, 39);
        // 300 ms on the ground leave the piece in phase 5 and unlocked; by 700 ms it has locked
        // and a new piece has entered, so the lock delay lies between those times.
        run(300);
        assertEquals(5, game.getPhase());
        assertFalse(game.board.isOccupied(4, 39));
        run(400);
        assertTrue(game.board.isOccupied(4, 39));
        assertTrue(game.board.isOccupied(5, 38));
        assertNotEquals(39, game.piece.posY);
    }

    @Test
    public void oneAndFourLinesScoreByTheLevel() {
        for (int x = 0; x < 9; x++) {
            stand(-2, x, 39);
        }
        falling(0, 1, 9, 37);
        // Nine tiles leave column 9 of row 39 open; the rotation 1 piece hard dropped there (code
        // 1) clears one line, 100 points times level 5 = 500.
        keys.handleCode(1);
        run(1000);
        assertEquals(100 * 5, game.tracker.score);
        assertEquals(1, game.totalLines);

        for (int y = 36; y < 40; y++) {
            for (int x = 1; x < 10; x++) {
                stand(-2, x, y);
            }
        }
        // Rows 36 to 39 are then full but for column 0, and filling them scores 800 times 5 =
        // 4000, for a total of 4500.
        falling(0, 1, 0, 37);
        keys.handleCode(1);
        run(1000);
        assertEquals(100 * 5 + 800 * 5, game.tracker.score);
        assertTrue(game.board.isCleared());
    }

    @Test
    public void piecesLeftOverAClearedRowFallAsWholePieces() {
        for (int x = 0; x < 9; x++) {
            stand(-2, x, 39);
        }
        stand(3, 0, 38);
        falling(0, 1, 9, 37);
        keys.handleCode(1);
        // Clearing row 39 drops what stood above it by one row: the kind 3 piece now covers (0,39)
        // and (1,38), and the column 9 remnant tops out at row 37.
        run(1000);
        assertTrue(game.board.isOccupied(0, 39));
        assertTrue(game.board.isOccupied(1, 38));
        assertFalse(game.board.isOccupied(0, 37));
        assertTrue(game.board.isOccupied(9, 37));
        assertFalse(game.board.isOccupied(9, 36));
    }

    @Test
    public void aPieceThatCannotEnterEndsTheGame() {
        for (int x = 3; x < 7; x++) {
            // Tiles across columns 3 to 6 of row 19 stand where the next piece enters, so after
            // the drop it cannot come in and the game ends.
            stand(-2, x, 19);
        }
        falling(3, 0, 0, 38);
        keys.handleCode(1);
        run(1000);
        assertEquals(1, game.status);
        assertEquals(11, game.getPhase());
        assertFalse(game.isAvailable());
    }

    @Test
    public void nextQueueFeedsTheBoardAndHoldSwapsOncePerPiece() {
        Piece next = game.getPiece(0);
        Piece first = game.piece;
        byte kind = first.getKind();
        // Hold (code 7) stores the current kind and brings in the next piece; a second hold before
        // that piece locks is refused.
        keys.handleCode(7);
        assertEquals(kind, game.holdPiece.getKind());
        assertSame(next, game.piece);
        keys.handleCode(7);
        assertSame(next, game.piece);

        Piece after = game.getPiece(0);
        keys.handleCode(1);
        run(100);
        assertSame(after, game.piece);
        keys.handleCode(7);
        assertEquals(kind, game.piece.getKind());
    }

    @Test
    public void moreThanSixHoursOfPlayFillThePlayTimeTrack() {
        // Seven hours of play time exceed the six the track needs, so its percentage is capped at
        // 100.
        GameApp.getApp().getRankings().stats[16] = 7 * 3600000;
        assertEquals(100, TaskProgress.getInstance().percentComplete((byte) 4));
    }

    @Test
    public void wideRandomRangesReachTheirMiddle() {
        int middle = 0;
        for (int i = 0; i < 64; i++) {
            int r = MathHelper.randomIntInRange(0, Integer.MAX_VALUE - 1);
            // The band leaves out 2^28 at each end, an eighth of the range each side, so about 48
            // of 64 draws should land in it; the test asks for more than 32.
            if (r > 1 << 28 && r < Integer.MAX_VALUE - (1 << 28)) {
                middle++;
            }
        }
        assertTrue(middle > 32);
    }

    @Test
    public void theEndPagesShowWhatTheGameEarnedBetweenTheStatisticsAndPlayAgain() {
        TaskProgress tasks = TaskProgress.getInstance();
        tasks.awardPending[3] = true;
        tasks.completed[7] = true;
        TimingClock clock = new TimingClock();
        StringBuffer pages = new StringBuffer();
        // With award 3 pending and task 7 completed, the pages run 19, 20, award 27, unlocked 28,
        // then 21, and both flags are consumed.
        for (int i = 0; i < 100; i++) {
            clock.tick();
            int page = clock.nextPage();
            if (page == 27) {
                pages.append("award ").append(clock.awardIndex).append(' ');
            } else if (page == 28) {
                pages.append("unlocked ").append(clock.unlockedIndex).append(' ');
            } else if (page != 0) {
                pages.append(page).append(' ');
            }
        }
        assertEquals("19 20 award 3 unlocked 7 21 ", pages.toString());
        assertFalse(tasks.hasAward() || tasks.hasCompleted());
    }

    @Test
    public void aDirectionStoredOnTrack102KeepsTheFrameTableOfTheSpritesMode() throws Exception {
        // The small frames (table 19) are an image: the archive reads it through the device. The
        // frame tables are held, as the game page holds them, so each lookup gives the same table.
        Archive.open();
        ResourceCache.acquire(1081377);
        Creature sprite = new Creature();
        sprite.setState((byte) 2, Creature.getAnimation((byte) 2));
        sprite.setMode((byte) 1);
        // The sprite's track 102 (primaryTimer) moves to 3.
        sprite.primaryTimer.state[0] = 3;
        sprite.primaryTimer.update();
        assertSame(Creature.pickAnimation((byte) 3, (byte) 1), sprite.table);
    }
}
