import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The Global Scorecard screen: the world's top ten, fetched from the JAD's Scorecard-URL as lines
 * of name, a tab and score, highest first.
 */
public class MenuScreen extends FullCanvas implements Runnable {

    XMAS_N240_320 app;
    /**
     * Ten rows of name and score, blank until fetched.
     */
    String[][] rows = new String[10][2];

    public MenuScreen(XMAS_N240_320 app) {
        this.app = app;
        clearRows();
    }

    private void clearRows() {
        for (int i = 0; i < 10; i++) {
            rows[i][0] = "";
            rows[i][1] = "";
        }
    }

    public void paint(Graphics g) {
        app.drawTopScores(g, rows);
    }

    /**
     * Network calls run on a thread of their own. Without the setting or a server the rows stay
     * blank.
     */
    public void fetchScores() {
        new Thread(this).start();
    }

    public void run() {
        clearRows();
        String url = app.getAppProperty("Scorecard-URL");
        try {
            if (url != null) {
                String[] lines = ScoreForm.exchange(url, null);
                for (int i = 0; i < lines.length && i < 10; i++) {
                    int tab = lines[i].indexOf('\t');
                    rows[i][0] = lines[i].substring(0, tab);
                    rows[i][1] = lines[i].substring(tab + 1);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
        repaint();
    }

    /**
     * # and the right soft key go back to the main menu.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == KEY_POUND || keyCode == -7) {
            XMAS_N240_320.screenState = 1;
            app.display.setCurrent(app.mainCanvas);
        }
    }
}
