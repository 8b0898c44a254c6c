/*
 * Draws a string with TextRenderer from a strip of single-colour glyphs, then reads pixels back to
 * check which glyph landed where, the gaps around them and that the clip is unchanged.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextRendererTest {

    @Test
    public void drawsEachCharacterFromItsGlyphAndLeavesTheClip() {
        Emulator.start("--rms", "memory"); // Images need the emulator's device.
        // A strip of 95 glyphs, 3 px wide and 4 tall, each in its own colour.
        Image strip = Image.createImage(95 * 3, 4);
        Graphics s = strip.getGraphics();
        for (int i = 0; i < 95; i++) {
            s.setColor(colour(i));
            s.fillRect(i * 3, 0, 3, 4);
        }
        Image target = Image.createImage(60, 20);
        Graphics g = target.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 60, 20);
        // A clip other than the whole image makes any change to it show in the checks at the end.
        g.setClip(1, 2, 55, 15);

        TextRenderer renderer = new TextRenderer();
        renderer.setFont(strip, 2);
        renderer.drawString(g, null, 5, 7);
        // Glyphs are 3 wide with 2 of spacing, so x 8 is a gap, and 4 tall from y 7, so rows 6 and
        // 11 stay white; the null call before drew nothing.
        renderer.drawString(g, "A\u00e9~ ", 5, 7);

        // 'A' at x 5, the character outside the strip leaves a blank step, '~' at 15, ' ' at 20.
        assertEquals(colour('A' - 32), StartTest.pixel(target, 5, 7));
        assertEquals(colour('A' - 32), StartTest.pixel(target, 7, 10));
        assertEquals(0xffffff, StartTest.pixel(target, 8, 7));
        assertEquals(0xffffff, StartTest.pixel(target, 11, 7));
        assertEquals(colour('~' - 32), StartTest.pixel(target, 15, 7));
        assertEquals(colour(0), StartTest.pixel(target, 20, 10));
        assertEquals(0xffffff, StartTest.pixel(target, 5, 11));
        assertEquals(0xffffff, StartTest.pixel(target, 5, 6));
        assertEquals(1, g.getClipX());
        assertEquals(2, g.getClipY());
        assertEquals(55, g.getClipWidth());
        assertEquals(15, g.getClipHeight());
    }

    private static int colour(int glyph) {
        // Colours rise from 0x100000 for glyph 0 to 0xcc5f1a for glyph 94, so each glyph differs
        // and none is the white background.
        return 0x100000 + glyph * 0x020103;
    }
}
