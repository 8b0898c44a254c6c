/*
 * Runs a 6x6 box-bursting puzzle on a fixed 240x320 screen, with a menu, info pages, a pause menu
 * and a top-five score table. The MIDlet holds all shared state: the board, per-cell timers, mode
 * numbers and images. A background thread repaints whichever canvas activeCanvas names every 80
 * ms, and each paint both draws and advances the animation counters, so game speed follows the
 * repaint rate. MainCanvas works by screenState and GameCanvas by gameMode; they hand control to
 * each other by changing those fields and the current displayable. Each shot raises one cell's
 * fill level, and a level-4 cell bursts into up to four fireballs that strike neighbouring cells
 * and can chain into combos.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Also the Runnable for the repaint thread; both inner canvases read and write the fields below
 * directly.
 */
public class XMAS_N240_320 extends MIDlet implements Runnable {

    MenuScreen menuScreen;
    MainCanvas mainCanvas;
    GameCanvas gameCanvas;
    /**
     * Stays null until the first startApp, which uses the null test to tell a first start from a
     * resume.
     */
    Display display = null;
    /**
     * Shared by the main menu and the pause menu, and set back to 0 when a game is entered or
     * resumed.
     */
    int selectedIndex;
    int screenWidth;
    int screenHeight;
    Thread thread;
    /**
     * On MainCanvas it selects the screen: -1 loading bar, 0 intro picture, 1 main menu,
     * 11/13/14/15 info pages, 99 pause menu, 100 submit prompt, 888 switch to the game, 999 one
     * loading frame before the pause menu. While GameCanvas is current it is reused to count the
     * bursts of one shot.
     */
    public static int screenState;

    /**
     * 1 means sound on and 0 off; the menu's sound item flips it.
     */
    byte soundOn;
    /**
     * Set to 0 the first time the intro screen paints, so the intro tune starts at most once from
     * there.
     */
    byte introPending = 1;
    Player introPlayer;
    /**
     * Built lazily on the first switch into the game, and then kept for every later game.
     */
    Player bonusPlayer = null;
    /**
     * First line that drawPageText shows. Each main-menu selection sets it back to 0, and the up
     * and down keys move it on the text pages.
     */
    int scrollOffset = 0;

    /**
     * Five names and scores parsed from the stored records; they keep their defaults when no
     * record exists.
     */
    String[] topNames;
    int[] topScores;

    /**
     * These three are filled from the tail of the records string after the fifth score.
     */
    String playerId;
    String playerToken;
    String playerSession;
    /**
     * GameCanvas.paint also handles -1, the story scroller shown before play begins. keyPressed
     * further tests mode 3, which opens the score form.
     */
    static final int GAME_PLAYING = 0;
    static final int GAME_LEVEL_CLEARED = 1;
    static final int GAME_OVER = 2;
    static final int GAME_CONFIRM = 4;
    int gameMode;
    /**
     * Refreshed each game frame from drawBoard: true while any cell is non-zero.
     */
    boolean boxesLeft;
    /**
     * Refreshed each game frame from drawFireballs; shooting waits until it is false.
     */
    boolean fireballsInFlight;
    boolean paused = false;
    boolean gameStarted;
    /**
     * Read by run: -1, 0 and 1 repaint mainCanvas, 2 repaints gameCanvas, and any other value
     * repaints neither.
     */
    int activeCanvas;
    /**
     * One counter reused by several animations: the loading bar width, Santa sliding in and out,
     * and the scroller's phase. Each screen change sets it to the value that screen expects.
     */
    int animTimer;
    /**
     * Frames left to show the combo banner; set to 10 by a combo and counted down by
     * drawComboBonus.
     */
    int comboBonusTimer;

    /**
     * Indexed board[row][col]. 0 is empty and 1 to 4 are fill levels; a hit on 4 bursts the cell.
     */
    int[][] board = new int[6][6];
    /**
     * One per cell at index row*6+col. A positive value is the highlight countdown after a hit, a
     * negative value steps through the burst animation, and 0 means idle.
     */
    int[] timers = new int[36];
    Random random = new Random();

    /**
     * All menu and page strings go through it after setFont picks one of the text images.
     */
    TextRenderer textRenderer;

    /**
     * Lines for the current text page or story scroller. loadLevel, the instructions item and the
     * paints of screens 14, 15 and 100 replace it.
     */
    String[] pageLines;

    /**
     * Six piece images for the current level set: frames 0 to 3 are fill levels 1 to 4 at rest,
     * and frames 4 and 5 are the highlighted look just after a hit.
     */
    Image[] levelFrames;
    Image menuBackground;
    /**
     * Indexed by Fireball.kind: 0 left, 1 up, 2 right, 3 down.
     */
    Image[] fireFrames;
    Image background;
    Image focusPane;
    Image santaMan;
    Image textBox;
    Image[] burstFrames;
    Image boxImage;
    Image comboBonus;
    Image comboBonus2;
    Image gameOverImage;
    Image loadingImage;
    Image introBackground;
    /**
     * Digit images used for the level number, while digits below are used for the chances count.
     */
    Image[] levelDigits;
    Image titleImage;
    Image arrowDown;
    Image arrowUp;
    Image[] digits;
    Image xImage;
    Image menuHighlight;
    Image menuPlain;
    Image helpImage1;
    Image helpImage2;

    public XMAS_N240_320() {
        // The returned fonts are discarded; only the bold medium font is set later, on the paused
        // frame.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        soundOn = 1;      
        textRenderer = new TextRenderer();

        // Fixed size; every coordinate in the paints is laid out for 240x320.
        screenWidth = 240;
        screenHeight = 320;
        // The canvases exist before the thread starts, so run never dereferences a null canvas.
        menuScreen = new MenuScreen(this);
        mainCanvas = new MainCanvas();
        gameCanvas = new GameCanvas();
        thread = new Thread(this);
        thread.start();
          // Arrays are sized here, ahead of the image loads that fill them.
          topNames = new String[5];
        topScores = new int[5];
        levelFrames = new Image[6];
        fireFrames = new Image[4];
        digits = new Image[10];
        levelDigits = new Image[10];
        // The intro tune has a try of its own, so a device without it still loads the images. Every
        // image load is in one try, so a failed load skips all the loads after it and leaves those
        // fields null.
        try {

            introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            introPlayer.prefetch();
            introPlayer.realize();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        try {
            menuHighlight = Image.createImage("/text/menu1.png");
            menuPlain = Image.createImage("/text/menu2.png");
            helpImage1 = Image.createImage("/text/help1.png");
            helpImage2 = Image.createImage("/text/help2.png");
            for (int i = 0; i < 4; i++) {
                fireFrames[i] = Image.createImage("/fire" + (i + 1) + ".png");
            }
            for (int i = 0; i < 6; i++) {
                levelFrames[i] = Image.createImage("/l1/" + (i + 1) + ".png");
            }
            for (int i = 0; i < 10; i++) {
                digits[i] = Image.createImage("/numbers/" + i + ".png");
                levelDigits[i] = Image.createImage("/no/" + i + ".png");
            }
            menuBackground = Image.createImage("/menubg.png");
            arrowDown = Image.createImage("/arrowd.png");
            arrowUp = Image.createImage("/arrowu.png");
            xImage = Image.createImage("/numbers/x.png");
            loadingImage = Image.createImage("/loading.png");
            background = Image.createImage("/bg.png");
            focusPane = Image.createImage("/focuspane.png");
            santaMan = Image.createImage("/man2.png");
            textBox = Image.createImage("/textbox.png");
            burstFrames = new Image[2];
            burstFrames[0] = Image.createImage("/burst0.png");
            burstFrames[1] = Image.createImage("/burst1.png");
            boxImage = Image.createImage("/box.png");
            comboBonus = Image.createImage("/combo_bonus.png");
            comboBonus2 = Image.createImage("/combo_bonus2.png");
            Image.createImage("/savescore.png");
      gameOverImage=Image.createImage("/gameover_LOSE.png");
            introBackground = Image.createImage("/intro_bg.png");
            titleImage = Image.createImage("/menu_title.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The board is filled once here, so the arrays hold valid pieces before any game paint;
        // each new game refills it.
        loadTopScores();
        fillBoardRandom();
    }

    @Override
    public void startApp() {
        // Runs on each start or resume. Only the first start sets the loading screen and makes the
        // canvas current; a resume goes on with the screen and state it left.
        if (display == null) {
            this.animTimer = 0;
            screenState = -1;
            activeCanvas = -1;
            gameMode = -1;
            // The display reference is stored only after the canvas is current, and the non-null
            // value marks the first start as done.
            Display.getDisplay(this).setCurrent(mainCanvas);
            display = Display.getDisplay(this);
        }
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Clears the thread field, runs destroyApp and then tells the platform the MIDlet has ended.
     */
    public final void exitGame() {
        thread = null;
        destroyApp(true);
        notifyDestroyed();
    }

     /**
      * Passes the save flag and the current chances, which act as the score, then replaces
      * whatever is on screen with the form.
      */
     private void showScoreForm(boolean save)
    {
        ScoreForm scoreForm=new ScoreForm(save,gameCanvas.chances,this);
        display.setCurrent(scoreForm);
    }

    // Records are stored as name@score/name*score~name^score(name)score!name#score%id&token$session+
    private void loadTopScores()
    {
        // Loads the stored text into the static ScoreForm.records; a null or empty string skips
        // parsing and leaves the defaults in place.
        ScoreForm.loadRecords();
        if(ScoreForm.records!=null&&!ScoreForm.records.equals(""))
        try
        {
            // Each field is the text between one delimiter and the next, found by indexOf's first
            // match. For example, "Ann@120/..." gives name "Ann" and score 120. A name holding one
            // of the delimiter characters therefore shifts the fields that follow it.
            topNames[0]=ScoreForm.records.substring(0, ScoreForm.records.indexOf('@'));
            topScores[0]=Integer.parseInt(ScoreForm.records.substring(ScoreForm.records.indexOf('@')+1, ScoreForm.records.indexOf('/')));
            topNames[1]=ScoreForm.records.substring(ScoreForm.records.indexOf('/')+1, ScoreForm.records.indexOf('*'));
            topScores[1]=Integer.parseInt(ScoreForm.records.substring(ScoreForm.records.indexOf('*')+1, ScoreForm.records.indexOf('~')));
            topNames[2]=ScoreForm.records.substring(ScoreForm.records.indexOf('~')+1, ScoreForm.records.indexOf('^'));
            topScores[2]=Integer.parseInt(ScoreForm.records.substring(ScoreForm.records.indexOf('^')+1, ScoreForm.records.indexOf('(')));
            topNames[3]=ScoreForm.records.substring(ScoreForm.records.indexOf('(')+1, ScoreForm.records.indexOf(')'));
            topScores[3]=Integer.parseInt(ScoreForm.records.substring(ScoreForm.records.indexOf(')')+1, ScoreForm.records.indexOf('!')));
            topNames[4]=ScoreForm.records.substring(ScoreForm.records.indexOf('!')+1, ScoreForm.records.indexOf('#'));
            topScores[4]=Integer.parseInt(ScoreForm.records.substring(ScoreForm.records.indexOf('#')+1, ScoreForm.records.indexOf('%')));
            playerId=ScoreForm.records.substring(ScoreForm.records.indexOf('%')+1, ScoreForm.records.indexOf('&'));
            playerToken=ScoreForm.records.substring(ScoreForm.records.indexOf('&')+1, ScoreForm.records.indexOf('$'));
            playerSession=ScoreForm.records.substring(ScoreForm.records.indexOf('$')+1, ScoreForm.records.indexOf('+'));
        }
        catch(Exception ex)
        {
            System.out.println(ex);
            System.out.println("xxxxxxxxxxxx");
        }
        
    }

    /**
     * Paints a white band over y 188 to 207 with LOADING centred in it, over whatever the frame
     * already shows.
     */
    public final void drawLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 188, screenWidth, 20);

        textRenderer.setFont(menuHighlight, 1);
        textRenderer.drawString(g, "LOADING", screenWidth / 2, 200);
    }

    /**
     * Draws up to eight lines starting at offset i, 14 px apart from y 140; out-of-range indexes
     * are skipped. With fewer than eight lines no arrows appear. For a 15-line page, offset 0
     * shows only the down arrow, offset 8 (at least 15-7) only the up arrow, and offset 3 both
     * arrows.
     */
    final void drawPageText(Graphics g, String[] str, int i) {

        int j = 140;
        for (int k = 0; k < 8; k++) {
            if (k + i >= 0 && k + i < str.length) {

                textRenderer.setFont(helpImage2, 2);
                textRenderer.drawString(g, str[k + i], 95, j);
            }
            j += 14;
        }

        if (str.length < 8) {
            return;
        }
        if (i == 0 && str.length > 8) {
            g.drawImage(arrowDown, 90, 264, Graphics.TOP | Graphics.LEFT);
        } else if (i >= str.length - 7) {
            g.drawImage(arrowUp, 90, 257, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(arrowUp, 90, 257, Graphics.TOP | Graphics.LEFT);
            g.drawImage(arrowDown, 90, 264, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Never returns; it only requests a repaint every 80 ms, about 12 frames a second, and all
     * animation steps happen in the paints.
     */
    public void run() {
        while (true) {

            switch (activeCanvas) {
                case -1:
                case 0:
                case 1:
                    mainCanvas.repaint();
                    break;
                case 2:
                    gameCanvas.repaint();
                    break;
                default:
                    break;
            }
            try {
                Thread.sleep(80L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Weights per cell out of 13: values 0, 1 and 2 each 3, values 3 and 4 each 2. If nextInt
     * returns Integer.MIN_VALUE, Math.abs stays negative, the remainder matches no case and the
     * cell keeps its previous value.
     */
    public final void fillBoardRandom() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                switch (Math.abs(random.nextInt()) % 13) {
                    case 0:
                    case 1:
                    case 2:
                        board[i][j] = 0;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        board[i][j] = 1;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        board[i][j] = 2;
                        break;
                    case 9:
                    case 10:
                        board[i][j] = 3;
                        break;
                    case 11:
                    case 12:
                        board[i][j] = 4;
                        break;
                }
            }
        }
    }

    /**
     * Shared backdrop for the menu, the text pages and the level-cleared screen: a black fill,
     * then the menu background, title and Santa at (150, 8).
     */
    final void drawBackground(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(santaMan, 150, 8, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Expects at least ten rows, each holding a name at [0] and a score at [1], drawn 14 px apart
     * from y 140.
     */
    final void drawTopScores(Graphics graphics, String scores[][]) {
        drawBackground(graphics);
        textRenderer.setFont(helpImage1, 2);
        textRenderer.drawString(graphics, "TOP 10", 100, 112);
        textRenderer.drawString(graphics, "Name", 80, 125);
        textRenderer.drawString(graphics, "Score", 150, 125);
        textRenderer.setFont(helpImage2, 2);
        for (int i = 0; i < 10; i++) {
            textRenderer.drawString(graphics, scores[i][0], 80, 140 + 14 * i);
            textRenderer.drawString(graphics, scores[i][1], 150, 140 + 14 * i);
        }

    }

    /**
     * Draws and runs the play screen. Each paint advances the board timers, fireballs and banner,
     * so pausing freezes all of them.
     */
    private class GameCanvas extends FullCanvas {

        /**
         * The cursor cell; both values stay within 0 to 5 because moveCursor wraps them.
         */
        int cursorCol;
        int cursorRow;
        /**
         * Shots left. A shot costs one, a four-burst combo adds one and a level up adds ten; it is
         * also the score handed to ScoreForm.
         */
        int chances;
        int level;
        /**
         * Slots are null when free; spawnFireball fills slots 0 to 31 and drawFireballs scans all
         * 36.
         */
        Fireball[] fireballs;
        /**
         * The three lines shown in the scroller window, from top to bottom.
         */
        String[] scrollLines = {"", "", ""};
        /**
         * Index in pageLines of the next line to scroll in; it runs past the end to push in blank
         * lines.
         */
        int scrollIndex = 0;

        public GameCanvas() {
            level = 1;
            for (int i = 0; i < 36; i++) {
                timers[i] = 0;
            }
            chances = 15;
            cursorCol = 0;
            cursorRow = 0;
            fireballs = new Fireball[36];
            gameMode = -1;
            animTimer = 0;
        }

        /**
         * Mode -1 is the story intro: Santa slides in at 10 px a frame, since x is
         * 240-2*animTimer. From 0 it reaches 50 (x 140), then 55 is clamped to 54, so later frames
         * run the scroller with Santa fixed at x 132.
         */
        public final void paint(Graphics g) {
            switch (gameMode) {
                case -1:
                    drawFrame(g);
                    g.drawImage(digits[chances / 10], 123, 262, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digits[chances % 10], 138, 262, Graphics.TOP | Graphics.LEFT);
                    if (animTimer < 54) {
                        g.drawImage(santaMan, 240 - animTimer * 2, 41, Graphics.TOP | Graphics.LEFT);
                        animTimer += 5;
                        if (animTimer >= 54) {
                            animTimer = 54;
                        }
                        break;
                    }
                    drawScrollText(g, pageLines);
                    g.drawImage(santaMan, 132, 41, Graphics.TOP | Graphics.LEFT);
                    break;
                case GAME_PLAYING:
                    // Paused frames draw only the banner over the previous picture and skip the
                    // board and fireball steps, so nothing advances.
                    if (paused) {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 115, 240, 20);
                        textRenderer.setFont(menuHighlight, 1);
                        textRenderer.drawString(g, "PAUSED", 120, 120);
                        break;
                    } else {
                        drawFrame(g);
                    }

                    g.setColor(168, 104, 43);
                    g.drawImage(levelDigits[level / 10], 190, 265, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(levelDigits[level % 10], 205, 265, Graphics.TOP | Graphics.LEFT);
                    // The return value must be stored before the end-of-level checks below use it.
                    boxesLeft = drawBoard(g);
                    // Key 5 in the intro sets animTimer to 70, so Santa leaves to the right: x
                    // runs 170, 185, 200, 215, 230, and then the counter goes negative and stops.
                    if (animTimer > 0) {
                        g.drawImage(santaMan, 240 - animTimer, 41, Graphics.TOP | Graphics.LEFT);
                        animTimer -= 15;
                    }
                    // Cells are 37 px apart with a 9 px margin, the same grid drawBoard uses.
                    g.drawImage(focusPane, cursorCol * 37 + 9, cursorRow * 37 + 9, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digits[chances / 10], 123, 262, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digits[chances % 10], 138, 262, Graphics.TOP | Graphics.LEFT);
                    fireballsInFlight = drawFireballs(g);
                    drawComboBonus(g);
                    // Game over is tested first and level cleared second, so a final shot that
                    // empties the board wins the level even at zero chances. Both wait until no
                    // fireball is in flight, so a chain finishes before either mode is set.
                    if (!fireballsInFlight && chances <= 0) {
                        gameMode = GAME_OVER;
                    }
                    if (!boxesLeft && !fireballsInFlight) {
                        gameMode = GAME_LEVEL_CLEARED;
                    }
                    break;

                case GAME_LEVEL_CLEARED:
                    drawLevelCleared(g);
                    break;
                case GAME_OVER:
                    // Drawn over the last play frame, which is why no frame is cleared first.
                    g.drawImage(gameOverImage, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case GAME_CONFIRM:
                    drawFrame(g);
                    textRenderer.setFont(helpImage1, 2);
                    textRenderer.drawString(g, "Yes(*)", 25, 190);
                    textRenderer.drawString(g, "No(#)", screenWidth - 25, 190);
                    break;
            }
        }

        /**
         * Indexes above 5 are clamped to 5. A highlighted value-4 cell asks for frame 6 and so
         * uses frame 5, the same as a highlighted value-3 cell.
         */
        private void drawPiece(Graphics g, int piece, int posX, int posY) {
            if (piece >= levelFrames.length) {
                piece = 5;
            }

            g.drawImage(levelFrames[piece], posX + 16, posY + 16, Graphics.HCENTER | Graphics.VCENTER);

        }

        /**
         * Value 1 always draws frame 0 and clears its timer, so a cell raised from 0 never shows a
         * highlight. For values 2 to 4 a hit sets the timer to 20: frames at 20 down to 16 draw
         * highlighted, 15 down to 10 draw normally, and at 9 the timer snaps to 0.
         */
        private boolean drawBoard(Graphics g) {
            boolean occupied = false;
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 6; x++) {
                    if (board[y][x] != 0) {
                        if (board[y][x] != 1) {
                            if (timers[y * 6 + x] > 15) {
                                drawPiece(g, board[y][x] - 1 + 3, x * 37 + 9, y * 37 + 9);
                            } else {
                                drawPiece(g, board[y][x] - 1, x * 37 + 9, y * 37 + 9);
                                if (timers[y * 6 + x] < 10) {
                                    timers[y * 6 + x] = 0;
                                }
                            }
                            if (timers[y * 6 + x] != 0) {
                                timers[y * 6 + x]--;
                            }
                        } else {
                            timers[y * 6 + x] = 0;
                            drawPiece(g, 0, x * 37 + 9, y * 37 + 9);
                        }
                        occupied = true;
                    }
                    // Checked for every cell, but only emptied cells carry negative timers. With
                    // frame -t/3, timers -1 and -2 show burst frame 0 and -3 to -5 show frame 1;
                    // then -6 resets to 0.
                    if (timers[y * 6 + x] < 0) {
                        drawBurst(g, -timers[y * 6 + x] / 3, y, x);
                        timers[y * 6 + x]--;
                        if (timers[y * 6 + x] < -5) {
                            timers[y * 6 + x] = 0;
                        }
                    }
                }
            }
            return occupied;
        }

        /**
         * Maps the 28-unit logical grid to pixels by 240/176. For col 2 and row 2, x is
         * 5+57*240/176 = 82 and y is 4+56*240/176 = 80, using integer division.
         */
        private void drawBurst(Graphics g, int frame, int row, int col) {
            if (frame == 1 || frame == 0) {
                g.drawImage(burstFrames[frame], 5 + ((1 + col * 28) * 240 / 176), 4 + (row * 28 * 240 / 176), Graphics.TOP | Graphics.LEFT);
            }
        }

        /**
         * Each live fireball is drawn, moved twice (10 units a frame) and then tested for a hit.
         * The result is true if any slot was live at the start of the frame, so the frame on which
         * the last fireball vanishes still counts as in flight.
         */
        private boolean drawFireballs(Graphics g) {
            boolean inFlight = false;
            for (int i = 0; i < 36; i++) {
                if (fireballs[i] != null) {
                    inFlight = true;
                    g.drawImage(fireFrames[fireballs[i].kind], 14 + (fireballs[i].posX * 222 / 176), 14 + (fireballs[i].posY * 222 / 176), Graphics.TOP | Graphics.LEFT);
                    moveFireball(i);
                    moveFireball(i);
                    if (fireballs[i] != null && checkCollision(i)) {
                        fireballs[i] = null;
                    }

                }
            }
            return inFlight;
        }

        /**
         * The stop limits keep the later checkCollision indexes inside 0 to 5. A right-moving ball
         * is dropped at 133, so the largest tested x is (128-1+33)/28 = 5. A down-moving ball is
         * dropped at 132, so the largest tested y is (127+33)/28 = 5.
         */
        private void moveFireball(int index) {
            if (fireballs[index] != null) {
                switch (fireballs[index].kind) {
                    case 0:
                        fireballs[index].posX -= 5;
                        if (fireballs[index].posX <= 3) {
                            fireballs[index] = null;
                        }
                        break;
                    case 1:
                        fireballs[index].posY -= 5;
                        if (fireballs[index].posY <= 3) {
                            fireballs[index] = null;
                        }
                        break;
                    case 2:
                        fireballs[index].posX += 5;
                        if (fireballs[index].posX >= 133) {
                            fireballs[index] = null;
                        }
                        break;
                    case 3:
                        fireballs[index].posY += 5;
                        if (fireballs[index].posY >= 132) {
                            fireballs[index] = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * White fill, then the game background drawn over it at the origin.
         */
        private void drawFrame(Graphics g) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * comboBonusTimer counts down from 10. comboBonus shows when the count mod 4 is 3 (at 7 and 3),
         * and comboBonus2 shows on the other frames.
         */
        private void drawComboBonus(Graphics g) {
            if (comboBonusTimer != 0) {
                if (comboBonusTimer % 4 > 2) {
                    g.drawImage(comboBonus, 120, 150,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(comboBonus2, 120, 150,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // Level up sets it to 0, which hides a banner that is still showing.
                comboBonusTimer--;
            }
        }

        /**
         * animTimer is 54 when the scroller starts, and each call adds one, so text rises 1 px a
         * frame. Every 12 frames, the same as the line spacing, the lines shift up and a new one
         * enters at the bottom; the first shift is at 66. After the last line, three blanks empty
         * the window, and scrollIndex then wraps to 0 at length+3.
         */
        private void drawScrollText(Graphics g, String[] str) {
            animTimer++;
            g.drawImage(textBox, 0, 20, Graphics.TOP | Graphics.LEFT);

            if ((animTimer - 54) % 12 == 0) {
                scrollLines[0] = scrollLines[1];
                scrollLines[1] = scrollLines[2];
                scrollLines[2] = scrollIndex < str.length ? str[scrollIndex] : "";
                scrollIndex++;
                if (scrollIndex == str.length + 3) {
                    scrollIndex = 0;
                }
            }

            textRenderer.setFont(helpImage2, 2);
            textRenderer.drawString(g, scrollLines[2], 84, 65 - (animTimer - 54) % 12);
            textRenderer.drawString(g, scrollLines[1], 84, 53 - (animTimer - 54) % 12);
            textRenderer.drawString(g, scrollLines[0], 84, 41 - (animTimer - 54) % 12);
            // Redrawing the box image under these two clips paints over text that has risen above
            // y 35 or dropped into y 69 to 118, so only the window band shows lines; the full clip
            // is then restored.
            g.setClip(0, 0, 240, 35);
            g.drawImage(textBox, 0, 20, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 69, 176, 50);
            g.drawImage(textBox, 0, 20, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);

        }

        /**
         * The left labels sit over the star key, which opens the pause menu. The right label sits
         * over the pound key, which levels up.
         */
        private void drawLevelCleared(Graphics g) {
            drawBackground(g);
            textRenderer.setFont(helpImage2, 2);
            textRenderer.drawString(g, "You've been good.", 80, 120);
            textRenderer.drawString(g, "Santa grants you", 80, 133);
            textRenderer.drawString(g, "another attempt", 80, 146);
            textRenderer.drawString(g, "to grab some", 80, 159);
            textRenderer.drawString(g, "goodies", 80, 172);
            g.drawImage(boxImage, 22, 183, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digits[chances / 10], 100, 197, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digits[chances % 10], 115, 197, Graphics.TOP | Graphics.LEFT);
            g.drawImage(xImage, 84, 197, Graphics.TOP | Graphics.LEFT);
            textRenderer.setFont(helpImage1, 2);
            textRenderer.drawString(g, "Save Score", 35, 284);
            textRenderer.drawString(g, "& Quit", 35, 294);
            textRenderer.drawString(g, "Level Up", 210, 292);
        }

        /**
         * Tests the cell at the ball's leading point in its logical coordinates. For left and up
         * moves this is the top-left corner (x-1, y); right and down moves add 33 on their axis. A
         * ball from col 3 moving left goes from x 85 to 75 on its first frame and tests (75-1)/28
         * = 2, the neighbour cell. Empty cells let the ball pass on.
         */
        private boolean checkCollision(int fireball) {
            boolean collided = false;
            switch (fireballs[fireball].kind) {
                case 0:
                case 1:
                    if (board[fireballs[fireball].posY / 28][(fireballs[fireball].posX - 1) / 28] != 0) {
                        collided = true;
                        hitCell((fireballs[fireball].posX - 1) / 28, fireballs[fireball].posY / 28);
                    }
                    break;
                case 2:
                    if (board[fireballs[fireball].posY / 28][(fireballs[fireball].posX - 1 + 33) / 28] != 0) {
                        collided = true;
                        hitCell((fireballs[fireball].posX - 1 + 33) / 28, fireballs[fireball].posY / 28);
                    }
                    break;
                case 3:
                    if (board[(fireballs[fireball].posY + 33) / 28][(fireballs[fireball].posX - 1) / 28] != 0) {
                        collided = true;
                        hitCell((fireballs[fireball].posX - 1) / 28, (fireballs[fireball].posY + 33) / 28);
                    }
                    break;
            }
            return collided;
        }

        /**
         * Key codes -5, -6 and -7 are read as the same actions as 5, star and pound.
         */
        public final void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_STAR:
                case -6:
                    switch (gameMode) {
                        case GAME_PLAYING:
                        case GAME_LEVEL_CLEARED:
                            // Goes to the pause menu through screen 999, keeping gameMode, so the
                            // pause menu's Continue can resume.
                            activeCanvas = 1;
                            screenState = 999;
                            display.setCurrent(mainCanvas);
                            break;
                        case 3:
                            showScoreForm(true);
                            break;
                    }
                    break;
                case KEY_NUM5:
                case -5:
                    switch (gameMode) {
                        case -1:
                            // Skips the rest of the story and starts play with Santa sliding off
                            // screen.
                            animTimer = 70;
                            gameMode = GAME_PLAYING;
                            break;
                        case GAME_PLAYING:
                            if (fireballsInFlight || paused) {
                                break;
                            }
                            // A shot is allowed only unpaused with no fireball in flight. It costs
                            // one chance and restarts the combo count before the hit lands.
                            chances--;
                            // The combo count restarts at 0 for every shot.
                            screenState = 0;
                            hitCell(cursorCol, cursorRow);
                            break;
                        case GAME_OVER:
                            // Back to the main menu; the board stays as it is until the next new
                            // game.
                            activeCanvas = 1;
                            screenState = 1;
                            display.setCurrent(mainCanvas);
                            break;
                    }
                    break;
                case KEY_POUND:
                case -7:
                    switch (gameMode) {
                        case GAME_PLAYING:
                            paused = !paused;
                            break;
                        case GAME_LEVEL_CLEARED:
                            // Piece images come from folder "/l" + (1 + level/4 % 4). Levels 1 to
                            // 3 use l1, 4 to 7 l2, 8 to 11 l3, 12 to 15 l4, and level 16 returns
                            // to l1.
                            level++;
                            for (int i = 0; i < 6; i++) {
                                levelFrames[i] = null;
                            }
                            try {
                                for (int i = 0; i < 6; i++) {
                                    levelFrames[i] = Image.createImage("/l" + (1 + level / 4 % 4) + "/" + (i + 1) + ".png");
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // New story text for the next intro, ten extra chances, a cleared
                            // banner and a fresh board, then back to mode -1.
                            loadLevel();
                            chances += 10;
                            comboBonusTimer = 0;
                            fillBoardRandom();
                            scrollIndex = 0;
                            gameMode = -1;
                            break;
                        case 3:
                            showScoreForm(false);
                            break;
                    }
                    break;
            }
            // Runs after every key while playing, including the key that started play or toggled
            // pause. So arrow keys move the cursor even while paused, and non-arrow keys match no
            // case in moveCursor.
            if (gameMode == GAME_PLAYING) {
                moveCursor(keyCode);
            }
        }

        /**
         * A cell at 4 empties, starts its burst and fires four ways; any other value, including 0,
         * rises by one with a 20-frame highlight.
         */
        private void hitCell(int col, int row) {
            if (board[row][col] == 4) {
                board[row][col] = 0;
                timers[row * 6 + col] = -1;
                spawnFireball(col, row);
                // screenState counts the bursts of the current combo while playing
                screenState++;
                // Every fourth burst from one shot pays out: the bonus tune if sound is on, one
                // chance and the banner. Eight bursts in one chain therefore give two chances.
                if (screenState == 4) {
                    if (soundOn == 1) {
                        try {
                            if (bonusPlayer != null) {
                                bonusPlayer.start();
                            }
                        } catch (Exception ex) {
                        }
                    }
                    chances++;
                    comboBonusTimer = 10;
                    screenState = 0;
                }
            } else {
                board[row][col]++;
                timers[row * 6 + col] = 20;
            }
        }

        /**
         * Level 1 gets the long story and every later level the short one; clearing scrollLines
         * empties the window for the next intro.
         */
        public final void loadLevel() {
            scrollLines = new String[]{"", "", ""};
            if (level == 1) {
                pageLines = new String[]{"Santa Claus is",
                    "here with a bag",
                    "full of whatever",
                    "gifts you wished",
                    "for! So whether",
                    "you have been",
                    "naughty or nice,",
                    "its the time of",
                    "the year to grab",
                    "that gift bag",
                    "and fill it with",
                    "holiday cheer",
                    "till it bursts!"
                };
            } else {
                pageLines = new String[]{"Ho! Ho! Ho!",
                    "Get your",
                    "goodies now!!"
                };
            }
        }

        /**
         * Fills the first free slots among 0 to 31 with kinds 0, 1, 2, 3 in that order, all
         * starting at the cell's logical corner, and stops after four by setting i past the loop
         * bound. With fewer than four free slots, the higher kinds (right, then down) are the ones
         * not fired.
         */
        private void spawnFireball(final int col, final int row) {
            int fireKind = 0;
            for (int i = 0; i < 32; i++) {
                if (fireballs[i] == null) {
                    final int spawnKind = fireKind;
                    fireballs[i] = new Fireball() {

                        {
                            posX = 1 + col * 28;
                            posY = row * 28;
                            kind = spawnKind;
                        }
                    };

                    fireKind++;
                }
                if (fireKind == 4) {
                    i = 100;
                }
            }

        }

        /**
         * Both axes wrap: moving down from row 5 gives row 0, and moving up from row 0 gives row
         * 5; columns work the same way.
         */
        private void moveCursor(final int keyCode) {
            switch (keyCode) {
                case KEY_NUM8:
                case -2:
                    cursorRow = cursorRow >= 5 ? 0 : cursorRow + 1;
                    break;
                case KEY_NUM2:
                case -1:
                    cursorRow = cursorRow <= 0 ? cursorRow + 5 : cursorRow - 1;
                    break;
                case KEY_NUM6:
                case -4:
                    cursorCol = cursorCol >= 5 ? 0 : cursorCol + 1;
                    break;
                case KEY_NUM4:
                case -3:
                    cursorCol = cursorCol <= 0 ? cursorCol + 5 : cursorCol - 1;
                    break;
            }
        }
    }

    /**
     * Draws every non-game screen by screenState and turns keys into screen changes. Its paint
     * also carries the one-frame transition states 888 and 999.
     */
    private class MainCanvas extends FullCanvas {

        /**
         * The position of each item is the selectedIndex that selectItem acts on, and index 2's
         * label is rewritten by the sound toggle.
         */
        String[] menuItems;
        String[] pauseItems;

        public MainCanvas() {
            menuItems = new String[]{
                        "Start Game",
                        "Instructions",
                        "Sound Off",
                        "Top Score", 
                        "Global Scorecard", 
                        "About Pufferbyte",
                        "Exit"
                    };

            // Indexes 0 to 4 map to the pause-menu cases in selectItem; drawOptionList draws item
            // 0 as two fixed lines in place of this label.
            pauseItems = new String[]{
                        "Save Score & Quit",
                        "Continue",
                        "New Game",
                        "Main Menu",
                        "Exit"
                    };
               
        }

        /**
         * Screen -1 grows the bar 4 px a frame. Widths 0 to 120 take 31 frames, about 2.5 s, and
         * the frame at 120 raises it to 124, which moves on to the intro screen.
         */
        public final void paint(Graphics g) {
            switch (screenState) {
                case -1:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(loadingImage, 120, 126, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(0, 0, 0);
                    g.drawRect(60, 299, 122, 9);
                    g.setColor(255, 0, 0);
                    g.fillRect(61, 300, animTimer, 8);
                    animTimer += 4;
                    if (animTimer > 120) {
                        activeCanvas = 0;
                        screenState = 0;
                        animTimer = 0;
                    }
                    break;

                case 0:
                    // Starts the intro tune on the first intro paint only, and only when sound is
                    // on; a failed start is ignored.
                    if (soundOn == 1 && introPending == 1) {
                        introPending = 0;
                        try {
                            introPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(introBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                    break;

                case 1:
                    drawBackground(g);
                    drawOptionList(g, menuItems, selectedIndex);
                    break;

                case 11:
                    drawBackground(g);
                    textRenderer.setFont(menuHighlight, 1);
                    textRenderer.drawString(g, "Instruction", 95, 120);
                    drawPageText(g, pageLines, scrollOffset);
                    break;
                case 13:
                    drawBackground(g);
                    textRenderer.setFont(helpImage2, 2);
                    for (int i = 0; i < 5; i++) {
                        textRenderer.drawString(g, topScores[i] + "", 145, 165 + 17 * i);
                    }
                    for (int i = 0; i < 5; i++) {
                        textRenderer.drawString(g, topNames[i], 80, 165 + 17 * i);
                    }
                    textRenderer.setFont(menuPlain, 1);
                    textRenderer.drawString(g, "Name", 80, 150);
                    textRenderer.drawString(g, "Score", 145, 150);
                    textRenderer.setFont(menuPlain, 1);
                    textRenderer.drawString(g, "TOP 5", 110, 140);
                    textRenderer.setFont(menuHighlight, 1);
                    textRenderer.drawString(g, "Top Score", 110, 120);


                    break;
                case 14:
                    drawBackground(g);
                    textRenderer.setFont(menuHighlight, 1);
                    textRenderer.drawString(g, "Global Scorecard", 95, 120);
                    // Pages 14, 15 and 100 rebuild pageLines on every paint, so the scroll limits
                    // in keyPressed match the page on screen.
                    pageLines = new String[]{"Retrieval of",
                        "Global Scorecard",
                        "will depend on",
                        "carrier networks",
                        "and handset",
                        "compatibility"
                    };
                    drawPageText(g, pageLines, scrollOffset);
                    textRenderer.setFont(helpImage1, 2);
                    textRenderer.drawString(g, "Back(#)", 188, 280);
                    textRenderer.drawString(g, "Continue(*)", 55, 280);

                    break;
                case 15:
                    drawBackground(g);
                    textRenderer.setFont(menuHighlight, 1);
                    textRenderer.drawString(g, "About Pufferbyte", 95, 120);
                    pageLines = new String[]{
                               "Did you know that",
          "Fugu is a fatal",
          "delicacy? Now",
          "experience the",
          "same heart",
          "pounding but yet",
          "deliciously",
          "prepared menu",
          "of games @",
          "www.pufferbyte.example.",
          "What r u waiting",
          "for? Get Hooked!"
                    };

                    drawPageText(g, pageLines, scrollOffset);
                    break;

                // Transition into the game: one loading frame, the bonus player built on first
                // use, pause cleared, and screenState zeroed so the combo count starts fresh. Then
                // gameCanvas becomes current, and activeCanvas 2 stops the repaints of this
                // canvas.
                case 888:
                    drawLoading(g);
                    try {
                        if (bonusPlayer == null) {
                            bonusPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bonus.mid"), "audio/midi");
                            bonusPlayer.prefetch();
                            bonusPlayer.realize();
                        }
                    } catch (Exception e) {
                    }


                    paused = false;
                    activeCanvas = 2;
                    selectedIndex = 0;
                    System.out.println("menu to game" + gameStarted);
                    screenState = 0;
                    display.setCurrent(gameCanvas);
                    break;

                case 99:
                    drawBackground(g);
                    drawOptionList(g, pauseItems, selectedIndex);
                    break;
                case 100:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    pageLines = new String[]{"Submit your score",
                        "to compete with",
                        "gamers all round",
                        "the globe. (This",
                        "feature will",
                        "depend on carrier",
                        "networks and",
                        "handest",
                        "compatibility. )"
                    };

                    drawBackground(g);
                    drawPageText(g, pageLines, scrollOffset);
                    textRenderer.setFont(helpImage1, 2);
                    textRenderer.drawString(g, "No(#)", 194, 280);
                    textRenderer.drawString(g, "Yes(*)", 40, 280);
                    break;
                case 999:
                    // Shows one loading frame, then the next repaint shows the pause menu.
                    drawLoading(g);
                    screenState = 99;
                    break;
            }
        }

        /**
         * Select keys go to selectItem, up and down move the list or the page, and pound goes
         * back. Screen 100 is the exception: there pound opens the score form without saving.
         */
        public final void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_NUM5:
                case -5:
                case KEY_STAR:
                case -6: {
                    selectItem();
                    break;
                }
                case KEY_NUM2:
                case -1:
                    switch (screenState) {
                        case 1:
                            // Wraps from the first item to the last; the down branch wraps from
                            // the last to 0.
                            selectedIndex = selectedIndex <= 0 ? selectedIndex + (menuItems.length - 1) : selectedIndex - 1;
                            break;
                        case 11:
                        case 14:
                        case 15:
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            }
                            break;
                        case 99:
                            selectedIndex = selectedIndex <= 0 ? selectedIndex + (pauseItems.length - 1) : selectedIndex - 1;
                            break;
                        case 100:
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            }
                            break;
                    }
                    break;
                case KEY_NUM8:
                case -2:
                    switch (screenState) {
                        case 1:
                            selectedIndex = selectedIndex >= menuItems.length - 1 ? 0 : selectedIndex + 1;
                            break;
                        case 11:
                        case 14:
                        case 15:
                            // The offset stops at length-3, so the last three lines stay on the
                            // page; a 15-line page stops at offset 12.
                            if (scrollOffset < pageLines.length - 3) {
                                scrollOffset++;
                            }
                            break;
                        case 99:
                            selectedIndex = selectedIndex >= pauseItems.length - 1 ? 0 : selectedIndex + 1;
                            break;
                        case 100:
                            if (scrollOffset < pageLines.length - 3) {
                                scrollOffset++;
                            }
                            break;
                    }
                    break;
                case KEY_POUND:
                case -7:
                    if (screenState == 100) {
                        showScoreForm(false);
                    } else {
                        // Pound leads to the main menu from any other screen, including the pause
                        // menu and the intro.
                        screenState = 1;
                    }
                    break;
            }
            repaint();
        }

        /**
         * Acts on the item or page that is showing. Starting or restarting a game resets every
         * piece of game state before switching through screen 888.
         */
        private void selectItem() {
            switch (screenState) {
                case 0:
                    animTimer = 0;
                    screenState = 1;
                    break;

                case 1:
                    scrollOffset = 0;
                    switch (selectedIndex) {
                        case 0:
                            // The intro tune stops before play; failures here are ignored, and the
                            // player is left as is.
                            try {
                                introPlayer.stop();
                            } catch (Exception e) {
                            }

                            // Clearing the timers and fireball slots removes leftover bursts and
                            // balls from the last game.
                            for (int i = 0; i < 36; i++) {
                                timers[i] = 0;
                                gameCanvas.fireballs[i] = null;
                            }
                            comboBonusTimer = 0;
                            gameCanvas.scrollIndex = 0;
                            gameCanvas.loadLevel();
                            gameCanvas.chances = 15;
                            gameCanvas.level = 1;
                            gameMode = -1;
                            fillBoardRandom();
                            gameStarted = false;
                            screenState = 888;
                            break;

                        case 1:
                            screenState = 11;
                            pageLines = new String[]{"You start with 15",
                                "chances to pick",
                                "your gifts. Fill",
                                "those gift boxes",
                                "with holiday",
                                "cheer till they",
                                "burst with",
                                "goodies. Create",
                                "combos to earn",
                                "more chances.",
                                "Get 5 bonus",
                                "chances for each",
                                "level cleared.",
                                "How many levels",
                                "can you clear?"
                            };
                            break;
                        case 2:
                            // The label names what the item will do next. Turning sound off closes
                            // the intro player, and turning it on builds a new one.
                            if (soundOn == 1) {
                                menuItems[2] = "Sound On";
                                soundOn = 0;
                                try {
                                    introPlayer.stop();
                                    introPlayer.close();
                                } catch (Exception e) {
                                }
                            } else if (soundOn == 0) {
                                menuItems[2] = "Sound Off";
                                soundOn = 1;
                                try {
                                    introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
                                    introPlayer.prefetch();
                                    introPlayer.realize();
                                    introPlayer.start();
                                } catch (Exception e) {
                                }
                            }

                            break;
                        case 3:
                            screenState = 13;
                            break;
                        case 4:
                            screenState = 14;
                            break;
                        case 5:
                            screenState = 15;
                            break;
                        case 6:
                            exitGame();
                            break;
                    }
                    break;
                case 11:
                case 13:
                case 15:
                    screenState = 1;
                    break;
                case 14:
                    System.out.println("asdasdasd");
                    // The scorecard screen becomes current before fetchScores is called.
                    display.setCurrent(menuScreen);
                    menuScreen.fetchScores();
                    break;
                case 99:
                    switch (selectedIndex) {
                        // New game from the pause menu: the same reset as Start Game, except the
                        // intro tune is not touched.
                        case 2:

                            for (int k = 0; k < 36; k++) {
                                timers[k] = 0;
                                gameCanvas.fireballs[k] = null;
                            }
                            fillBoardRandom();
                            gameCanvas.scrollIndex = 0;
                            gameMode = -1;
                            gameCanvas.loadLevel();
                            gameCanvas.chances = 15;
                            comboBonusTimer = 0;
                            gameCanvas.level = 1;
                            screenState = 888;
                            break;
                        case 1:
                            selectedIndex = 0;
                            // Resumes in play mode even when paused from the level-cleared screen.
                            // In that case the board is empty with no fireballs, so the next frame
                            // sets level cleared again.
                            gameMode = GAME_PLAYING;

                            screenState = 888;
                            break;
                        case 3:
                            selectedIndex = 0;
                            screenState = 1;
                            break;
                        case 4:
                            exitGame();
                            break;
                        case 0:
                            screenState = 100;
                            break;
                    }
                    break;
                case 100:
                    showScoreForm(true);
                    break;
            }
        }

        /**
         * Main-menu labels are spaced 20 px from y 106 and offset left by three px per character;
         * for example, "Start Game" has 10 chars, so x is 110. The pause list draws item 0 as two
         * lines and moves the rest down 20 px, so "Continue" sits at y 146.
         */
        private void drawOptionList(Graphics g, String[] items, int selected) {
            for (int i = 0; i < items.length; i++) {
                if (screenState == 1) {
                    textRenderer.setFont(i == selected ? menuHighlight : menuPlain, 1);
                    textRenderer.drawString(g, items[i], 140 - items[i].length() * 3, 106 + i * 20);
                } else {
                    textRenderer.setFont(i == selected ? menuHighlight : menuPlain, 1);
                    if (i == 0) {
                        textRenderer.drawString(g, "save score", 110, 116);
                        textRenderer.drawString(g, "and quit", 116, 128);
                    } else {
                        textRenderer.drawString(g, items[i], 140 - items[i].length() * 3, 106 + i * 20 + 20);
                    }

                }
            }
        }
    }

    /**
     * Position is in logical units of 28 per cell, scaled to pixels when drawn, and kind is the
     * travel direction, 0 left, 1 up, 2 right, 3 down.
     */
    private static class Fireball {
        int posX;
        int posY;
        int kind;        
    }  
}
