/*
 * Drives the seven-item main menu in the emulator: wrapping selection, the pages it opens and
 * their scrolling, the sound toggle and Exit. A page returning to the menu keeps the selection
 * where it was, so each run of 8s counts from the item last chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

    @Test
    public void upAndDownWrapAndFiveChooses() {
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "memory");
        assertEquals(0, game.selectedIndex);
        Emulator.key(50);
        assertEquals(6, game.selectedIndex);
        Emulator.key(56);
        assertEquals(0, game.selectedIndex);
        Emulator.key(56, 56, 56, 53);
        assertEquals(13, XMAS_N240_320.screenState);
    }

    @Test
    public void pagesOpenScrollWithinTheirBoundsAndReturn() throws Exception {
        // A saved record, written before the start that reads it.
        Emulator.start("--rms", "file");
        // The record lists Ann 12 and Bob 7, then three entries with empty names and score 0 and
        // an empty id, token and session, each field closed by its delimiter in
        // ScoreForm.DELIMITERS order.
        RecordStore store = RecordStore.openRecordStore(ScoreForm.STORE_NAME, true);
        byte[] data = "Ann@12/Bob*7~^0()0!#0%&$+".getBytes("UTF-8");
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "file");

        Emulator.key(56, 53);
        assertEquals(11, XMAS_N240_320.screenState);
        // Up at the top leaves the offset at 0 and twenty 8s stop at 12: the page scrolls within
        // bounds and does not wrap.
        Emulator.key(50);
        assertEquals(0, game.scrollOffset);
        for (int i = 0; i < 20; i++) {
            Emulator.key(56);
        }
        assertEquals(12, game.scrollOffset);
        Emulator.key(53);
        assertEquals(1, XMAS_N240_320.screenState);

        Emulator.key(56, 56, 53);
        assertEquals(13, XMAS_N240_320.screenState);
        assertEquals("Ann", game.topNames[0]);
        assertEquals(7, game.topScores[1]);
        Image screen = Image.createImage(240, 320);
        Emulator.waitFor("the Top Score page", () -> {
            Emulator.display().paint(screen.getGraphics());
            // The page counts as painted once the pixel at 81, 166 matches the first pixel of
            // helpImage2.
            return StartTest.pixel(screen, 81, 166) == StartTest.pixel(game.helpImage2, 0, 0);
        });
        // The third name is empty: nothing is drawn in its place.
        assertEquals(StartTest.pixel(game.menuBackground, 81, 200), StartTest.pixel(screen, 81, 200));
        Emulator.key(53);
        assertEquals(1, XMAS_N240_320.screenState);

        Emulator.key(56, 56, 53);
        assertEquals(15, XMAS_N240_320.screenState);
        Emulator.waitFor("the About page", () -> game.pageLines.length == 12);
        for (int i = 0; i < 20; i++) {
            Emulator.key(56);
        }
        // The twelve-line About page stops at offset 9 and steps back to 8 on 2.
        assertEquals(9, game.scrollOffset);
        Emulator.key(50);
        assertEquals(8, game.scrollOffset);
        Emulator.key(53);
        assertEquals(1, XMAS_N240_320.screenState);
    }

    @Test
    public void soundItemTogglesTheSetting() {
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "memory");
        // The array is read once; its label is replaced in place as soundOn flips between 0 and 1.
        String[] items = (String[]) Emulator.get(game.mainCanvas, "menuItems");
        Emulator.key(56, 56, 53);
        assertEquals("Sound On", items[2]);
        assertEquals(0, game.soundOn);
        Emulator.key(53);
        assertEquals("Sound Off", items[2]);
        assertEquals(1, game.soundOn);
    }

    @Test
    public void exitEndsTheMIDlet() {
        XMAS_N240_320 game = Emulator.toMainMenu("--rms", "memory");
        Emulator.key(50, 53);
        assertTrue(Emulator.ended(game));
    }
}
