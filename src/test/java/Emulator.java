import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode on a 240x320 screen and drives it through the
 * emulator's keys.
 */
class Emulator {

    static XMAS_N240_320 start(String... options) {
        String[] args = new String[options.length + 6];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "XMAS_N240_320"},
                0, args, options.length, 6);
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // A phone starts each MIDlet in a fresh VM; here the classes stay loaded between starts.
        ScoreForm.records = null;
        Headless.main(args);
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet() instanceof XMAS_N240_320);
        return (XMAS_N240_320) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and passes the loading screen and the intro to the main menu. */
    static XMAS_N240_320 toMainMenu(String... options) {
        XMAS_N240_320 game = start(options);
        waitFor("the intro", () -> XMAS_N240_320.screenState == 0);
        key(53);
        waitFor("the main menu", () -> XMAS_N240_320.screenState == 1);
        return game;
    }

    /** From the main menu, Start Game and 5 on the story: the game is in play. */
    static void play(XMAS_N240_320 game) {
        key(53);
        waitFor("the story", () -> current() == game.gameCanvas);
        key(53);
        waitFor("play", () -> game.gameMode == XMAS_N240_320.GAME_PLAYING);
    }

    /**
     * Starts the scorecard stand-in on a free port and returns a JAD whose Scorecard-URL points
     * at it, for --propertiesjad.
     */
    static String scorecard() throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ScorecardServer.main(new String[]{String.valueOf(port)});
        File jad = File.createTempFile("scorecard", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), ("MIDlet-1: XMAS_N240_320, , XMAS_N240_320\nMIDlet-Name: XMAS_N240_320\n"
                + "MIDlet-Vendor: XMAS\nMIDlet-Version: 1.0.0\n"
                + "Scorecard-URL: http://localhost:" + port + "/scores\n").getBytes("UTF-8"));
        return jad.getPath();
    }

    static boolean ended(XMAS_N240_320 game) {
        return MIDletBridge.getCurrentMIDlet() != game;
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Sends the keys and returns once the emulator's event thread has handled them. */
    static void key(int... codes) {
        DisplayAccess display = display();
        for (int code : codes) {
            display.keyPressed(code);
        }
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        try {
            handled.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** A field of the game's private canvases. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
