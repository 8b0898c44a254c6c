import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a bitmap font: a strip of the 95 printable ASCII characters, ' ' to '~', side by
 * side in code order, each glyph the strip's width / 95 wide and the strip's height tall.
 */
public class TextRenderer {

    Image font;
    int spacing;

    /**
     * Makes the strip current; spacing is the gap in pixels after each glyph.
     */
    public void setFont(Image font, int spacing) {
        this.font = font;
        this.spacing = spacing;
    }

    /**
     * Draws s with its left edge at x and its top at y. A null s draws nothing, and a character
     * outside the strip draws nothing but still advances. The clip is left as it was.
     */
    public void drawString(Graphics g, String s, int x, int y) {
        if (s == null) {
            return;
        }
        int width = font.getWidth() / 95;
        for (int i = 0; i < s.length(); i++) {
            int glyph = s.charAt(i) - 32;
            if (glyph >= 0 && glyph < 95) {
                g.drawRegion(font, glyph * width, 0, width, font.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += width + spacing;
        }
    }
}
