/*
 * Checks start-up in the emulator, from the loading screen (state -1) through the intro (0) to the
 * main menu (1), and that the menu paints over its background art.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void passesLoadingAndIntroToTheMainMenu() {
        XMAS_N240_320 game = Emulator.start("--rms", "memory");
        assertEquals(-1, XMAS_N240_320.screenState);
        Emulator.waitFor("the intro", () -> XMAS_N240_320.screenState == 0);
        Emulator.key(53);
        Emulator.waitFor("the main menu", () -> XMAS_N240_320.screenState == 1);
        assertSame(game.mainCanvas, Emulator.current());

        // The menu paints with its art: the menu background shows below the items.
        Image screen = Image.createImage(240, 320);
        Emulator.display().paint(screen.getGraphics());
        assertEquals(pixel(game.menuBackground, 5, 300), pixel(screen, 5, 300));
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB answers ARGB; masking off the alpha byte compares red, green and blue alone.
        return rgb[0] & 0xffffff;
    }
}
