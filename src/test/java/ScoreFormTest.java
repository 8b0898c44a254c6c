/*
 * Ends a game through Save Score & Quit and checks what is kept: the record in the store, the top
 * five it reads back as, and, with the scorecard server, the submitted score and the identity it
 * answers. Each test quits the MIDlet, so later state comes from a new start or from reloading the
 * store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class ScoreFormTest {

    /** From a game in progress: pause menu, Save Score & Quit, No, a name and OK. */
    private static void saveScore(XMAS_N240_320 game, int chances, boolean submit, String name) {
        // The saved score is the chances left; * answers yes to the submit prompt and # no, and OK
        // is fired through the display, so the form's thread saves and then quits the MIDlet.
        Emulator.play(game);
        Emulator.set(game.gameCanvas, "chances", chances);
        Emulator.key(42);
        Emulator.waitFor("the pause menu", () -> XMAS_N240_320.screenState == 99);
        Emulator.key(53);
        Emulator.waitFor("the submit prompt", () -> XMAS_N240_320.screenState == 100);
        Emulator.key(submit ? 42 : 35);
        Emulator.waitFor("the score form", () -> Emulator.current() instanceof ScoreForm);
        ScoreForm form = (ScoreForm) Emulator.current();
        form.nameField.setString(name);
        Emulator.display().commandAction(form.okCommand, form);
        Emulator.waitFor("the MIDlet to quit", () -> Emulator.ended(game));
    }

    @Test
    public void savesTheScoreLocallyAndTheNextStartReadsItBack() {
        // Removes the emulator's file record stores under the home directory so no earlier record
        // is read.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "file");
        saveScore(game, 7, false, "A@n/n*");

        // The delimiters are dropped from the name; the four empty entries still read back.
        XMAS_N240_320 next = Emulator.start("--rms", "file");
        // Emulator.start sets records to null first, so this is the value the new start loaded
        // from the file store.
        assertEquals("Ann@7/*0~^0()0!#0%&$+", ScoreForm.records);
        assertArrayEquals(new String[]{"Ann", "", "", "", ""}, next.topNames);
        assertArrayEquals(new int[]{7, 0, 0, 0, 0}, next.topScores);
        assertEquals("", next.playerSession);
    }

    @Test
    public void submitsToTheScorecardAndKeepsTheIdentityItAnswers() throws Exception {
        String jad = Emulator.scorecard();
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "memory", "--propertiesjad", jad);
        System.arraycopy(new String[]{"A", "B", "C", "D", "E"}, 0, game.topNames, 0, 5);
        System.arraycopy(new int[]{20, 15, 10, 5, 1}, 0, game.topScores, 0, 5);
        // 12 is below 15 and not below 10, so Eve goes third, C and D move down and E with 1 drops
        // out.
        saveScore(game, 12, true, "Eve");

        String url = game.getAppProperty("Scorecard-URL");
        try (Scanner ranking = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertEquals("Eve\t12", ranking.nextLine());
        }
        assertTrue(game.playerId.length() > 0 && game.playerToken.length() > 0 && game.playerSession.length() > 0);
        // Highest first, the lowest dropped, and the identity from the server.
        ScoreForm.records = null;
        ScoreForm.loadRecords();
        assertEquals("A@20/B*15~Eve^12(C)10!D#5%" + game.playerId + "&" + game.playerToken + "$"
                + game.playerSession + "+", ScoreForm.records);
    }

    static void deleteTree(File file) {
        // listFiles answers null for a plain or missing file, ending the recursion; delete's
        // result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
