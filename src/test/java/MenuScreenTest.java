/*
 * Checks the Global Scorecard screen against a local scorecard server: two scores go in over HTTP,
 * the screen is opened from the main menu, and its rows must show them highest first with the
 * other eight blank, before # returns to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class MenuScreenTest {

    @Test
    public void showsTheGlobalTopTenAndGoesBack() throws Exception {
        String jad = Emulator.scorecard();
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "memory", "--propertiesjad", jad);
        String url = game.getAppProperty("Scorecard-URL");
        // Each body has the five lines the game posts: name, score, then an empty id, token and
        // session.
        submit(url, "Ann\n5\n\n\n\n");
        submit(url, "Bob\n9\n\n\n\n");

        // Four 8s select the fifth menu item, page state 14; * then shows the scorecard screen,
        // which fills its rows on its own thread, hence the wait on the first name.
        Emulator.key(56, 56, 56, 56, 53);
        Emulator.waitFor("the Global Scorecard page", () -> XMAS_N240_320.screenState == 14);
        Emulator.key(42);
        Emulator.waitFor("the scorecard", () -> Emulator.current() == game.menuScreen);
        Emulator.waitFor("the rows", () -> !game.menuScreen.rows[0][0].equals(""));
        assertArrayEquals(new String[]{"Bob", "9"}, game.menuScreen.rows[0]);
        assertArrayEquals(new String[]{"Ann", "5"}, game.menuScreen.rows[1]);
        for (int i = 2; i < 10; i++) {
            assertArrayEquals(new String[]{"", ""}, game.menuScreen.rows[i]);
        }

        Emulator.key(35);
        Emulator.waitFor("the main menu", () -> Emulator.current() == game.mainCanvas);
        assertEquals(1, XMAS_N240_320.screenState);
    }

    private static void submit(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
