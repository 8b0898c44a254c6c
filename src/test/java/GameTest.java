/*
 * Plays the game in the emulator and checks the board rules through its state. Each test reaches
 * play, swaps in a hand-made 6x6 board, places the cursor by reflection or keys, shoots with 5 and
 * reads the board, chances, mode and timers back. Keys are the MIDP number codes, with 2, 4, 6 and
 * 8 moving, 5 firing, # pausing and * opening the pause menu. Fireballs land on the game's own
 * timing, so tests wait with settle or waitFor before asserting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    private XMAS_N240_320 game;

    private XMAS_N240_320 play() {
        game = Emulator.toMainMenu("--rms", "memory");
        Emulator.play(game);
        return game;
    }

    /** Puts the cells given as row, column, value in place of the board, in one step. */
    private void board(int... cells) {
        // Cells not named stay 0; for example board(1, 1, 1, 3, 3, 4) gives [1][1] = 1 and [3][3]
        // = 4, and the array is assigned only once it is complete.
        int[][] board = new int[6][6];
        for (int i = 0; i < cells.length; i += 3) {
            board[cells[i]][cells[i + 1]] = cells[i + 2];
        }
        game.board = board;
    }

    private void cursor(int row, int col) {
        Emulator.set(game.gameCanvas, "cursorRow", row);
        Emulator.set(game.gameCanvas, "cursorCol", col);
    }

    private int chances() {
        return (Integer) Emulator.get(game.gameCanvas, "chances");
    }

    /** Waits until no fireball is left in flight. */
    private void settle() {
        // The array is read once and polled until every slot is null, then 200 ms more pass before
        // the caller checks the board.
        Object[] fireballs = (Object[]) Emulator.get(game.gameCanvas, "fireballs");
        Emulator.waitFor("the fireballs to land", () -> {
            for (Object fireball : fireballs) {
                if (fireball != null) {
                    return false;
                }
            }
            return true;
        });
        Emulator.sleep(200);
    }

    @Test
    public void startGameShowsTheStoryThenFiveStartsPlay() {
        game = Emulator.toMainMenu("--rms", "memory");
        Emulator.key(53);
        Emulator.waitFor("the game canvas", () -> Emulator.current() == game.gameCanvas);
        // After the first 5 the story shows (mode -1) for a fresh game of 15 chances at level 1;
        // key() returns only once the press is handled, so no wait is needed.
        assertEquals(-1, game.gameMode);
        assertEquals(15, chances());
        assertEquals(1, Emulator.get(game.gameCanvas, "level"));
        Emulator.key(53);
        assertEquals(XMAS_N240_320.GAME_PLAYING, game.gameMode);
    }

    @Test
    public void cursorWrapsAndAShotRaisesACellButNotWhileAFireballFlies() {
        play();
        board(1, 1, 1, 3, 3, 4, 5, 5, 2);
        // The cursor starts at 0, 0: 4 wraps the column to 5, 6 back to 0, and 2 wraps the row to
        // 5.
        Emulator.key(52);
        assertEquals(5, Emulator.get(game.gameCanvas, "cursorCol"));
        Emulator.key(54);
        assertEquals(0, Emulator.get(game.gameCanvas, "cursorCol"));
        Emulator.key(50);
        assertEquals(5, Emulator.get(game.gameCanvas, "cursorRow"));
        Emulator.key(56, 56, 54, 53);
        assertEquals(2, game.board[1][1]);
        assertEquals(14, chances());

        cursor(3, 3);
        Emulator.key(53);
        Emulator.waitFor("a fireball in flight", () -> game.fireballsInFlight);
        // The shot at 3, 3 bursts the 4 and takes chances to 13; this second 5 comes while a
        // fireball flies, so the cell stays 0 and no chance is spent.
        Emulator.key(53);
        assertEquals(0, game.board[3][3]);
        assertEquals(13, chances());
    }

    @Test
    public void aBurstRaisesTheNearestCellsAndFourBurstsEarnAChance() {
        play();
        board(2, 2, 4, 2, 0, 1, 0, 2, 2, 2, 4, 3, 2, 5, 1, 5, 2, 1);
        cursor(2, 2);
        Emulator.key(53);
        settle();
        // Each fireball raises only the nearest cell in its line: 2, 0 to 2, 0, 2 to 3, 2, 4 to 4
        // and 5, 2 to 2, while 2, 5 behind 2, 4 stays 1.
        int[][] raised = new int[6][6];
        raised[2][0] = 2;
        raised[0][2] = 3;
        raised[2][4] = 4;
        raised[2][5] = 1;
        raised[5][2] = 2;
        assertArrayEquals(raised, game.board);
        assertEquals(14, chances());

        // From the cursor still at 2, 2, the burst raises the 4s to bursting in a chain, four
        // bursts in all: the shot takes chances to 13, the four bursts give one back, and only 4,
        // 4, in none of their lines, is left.
        board(2, 2, 4, 2, 0, 4, 0, 2, 4, 2, 5, 4, 4, 4, 1);
        Emulator.key(53);
        settle();
        int[][] left = new int[6][6];
        left[4][4] = 1;
        assertArrayEquals(left, game.board);
        assertEquals(14, chances());
    }

    @Test
    public void anEmptyBoardClearsTheLevelAndPoundGoesToTheNext() {
        play();
        board(0, 0, 4);
        Emulator.key(53);
        Emulator.waitFor("the level-cleared screen", () -> game.gameMode == XMAS_N240_320.GAME_LEVEL_CLEARED);
        assertEquals(14, chances());
        Emulator.key(35);
        // The next level adds ten chances, 14 + 10 = 24, and shows the story before play.
        assertEquals(2, Emulator.get(game.gameCanvas, "level"));
        assertEquals(24, chances());
        assertEquals(-1, game.gameMode);
        assertEquals("Ho! Ho! Ho!", game.pageLines[0]);
        boolean filled = false;
        for (int[] row : game.board) {
            for (int cell : row) {
                filled |= cell != 0;
            }
        }
        assertTrue(filled);
    }

    @Test
    public void noChancesLeftIsGameOverAndFiveGoesToTheMenu() {
        play();
        board(0, 0, 1, 5, 5, 2);
        Emulator.set(game.gameCanvas, "chances", 1);
        Emulator.key(53);
        Emulator.waitFor("game over", () -> game.gameMode == XMAS_N240_320.GAME_OVER);
        assertEquals(2, game.board[0][0]);
        Emulator.key(53);
        Emulator.waitFor("the main menu", () -> Emulator.current() == game.mainCanvas);
        assertEquals(1, XMAS_N240_320.screenState);
    }

    @Test
    public void poundPausesAndNothingMovesUntilPoundAgain() throws Exception {
        play();
        board(0, 0, 4, 0, 5, 1, 5, 5, 1);
        // 5 bursts 0, 0 and sends a fireball towards 0, 5, and # pauses at once, so 1.5 seconds
        // later it has not landed and the timers are unchanged.
        Emulator.key(53, 35);
        assertTrue(game.paused);
        int[] timers = game.timers.clone();
        Emulator.sleep(1500);
        assertEquals(1, game.board[0][5]);
        assertArrayEquals(timers, game.timers);
        Emulator.key(35);
        assertFalse(game.paused);
        Emulator.waitFor("the fireball to land", () -> game.board[0][5] == 2);

        // An interruption pauses the MIDlet; on resume the game goes on where it was.
        settle();
        // The MIDlet is paused and started again as the platform would; play goes on, a shot
        // raises 0, 0 from 2 to 3, and timers[0] still counts down to 0.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(XMAS_N240_320.GAME_PLAYING, game.gameMode);
        board(0, 0, 2);
        Emulator.key(53);
        assertEquals(3, game.board[0][0]);
        Emulator.waitFor("the hit pulse to run out", () -> game.timers[0] == 0);
    }

    @Test
    public void pauseMenuContinuesStartsOverGoesToTheMenuAndExits() {
        play();
        int[][] board = game.board;
        Emulator.set(game.gameCanvas, "chances", 9);
        Emulator.key(42);
        Emulator.waitFor("the pause menu", () -> XMAS_N240_320.screenState == 99);
        assertSame(game.mainCanvas, Emulator.current());

        // The sequences count from the first item, so the menu opens there each time: 8 once
        // continues, 8 twice starts over, 2 twice goes to the main menu and 2 once, wrapping to
        // the last item, exits.
        Emulator.key(56, 53);
        Emulator.waitFor("the game", () -> Emulator.current() == game.gameCanvas);
        assertEquals(XMAS_N240_320.GAME_PLAYING, game.gameMode);
        assertSame(board, game.board);
        assertEquals(9, chances());

        Emulator.key(42);
        Emulator.waitFor("the pause menu", () -> XMAS_N240_320.screenState == 99);
        Emulator.key(56, 56, 53);
        Emulator.waitFor("a new game", () -> Emulator.current() == game.gameCanvas);
        assertEquals(-1, game.gameMode);
        assertEquals(15, chances());

        Emulator.key(53, 42);
        Emulator.waitFor("the pause menu", () -> XMAS_N240_320.screenState == 99);
        Emulator.key(50, 50, 53);
        assertEquals(1, XMAS_N240_320.screenState);
        Emulator.waitFor("the main menu", () -> Emulator.current() == game.mainCanvas);

        Emulator.play(game);
        Emulator.key(42);
        Emulator.waitFor("the pause menu", () -> XMAS_N240_320.screenState == 99);
        Emulator.key(50, 53);
        assertTrue(Emulator.ended(game));
    }
}
