import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator inside the test's JVM (with the system class
 * loader, so the test reads GameScreen's own state) and plays it through the phone's keys.
 */
final class Phone {

    /**
     * Negative key codes, as the canvas is handed them for the arrows, fire and the soft keys;
     * press and hold pass them unchanged.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Set by start; press, hold and call send every key to this instance, so start must run before
     * any of them.
     */
    static GameScreen game;

    /** Starts the MIDlet with the JAD and the record store kind ("memory", "file") given, and waits for its canvas. */
    static GameScreen start(String jad, String rms) throws Exception {
        final String[] args = {"--usesystemclassloader", "--rms", rms, "--propertiesjad", jad, "cGloftRBPF"};
        Thread host = new Thread(() -> Headless.main(args));
        // A daemon thread, so the emulator never keeps the JVM alive once the tests are done.
        host.setDaemon(true);
        host.start();
        // The canvas is read from the MIDlet's static instance, which is null until the emulator
        // has made it.
        waitFor("the MIDlet's canvas", () -> cGloftRBPF.instance != null && cGloftRBPF.instance.game != null, 20000);
        game = cGloftRBPF.instance.game;
        return game;
    }

    static GameScreen start() throws Exception {
        return start("src/main/jad/FootBall2D.jad", "memory");
    }

    /** Answers the sound question (its default: off) and leaves the title for the main menu. */
    static void toMainMenu() throws Exception {
        waitForCommand("MenuGame");
        press(FIRE);
        press(FIRE);
        waitForScreen(1);
    }

    /** From the main menu to a new season's menu (screen 6) with the team at that place of the list. */
    static void toNewSeason(int team) throws Exception {
        press(DOWN);
        press(FIRE); // main menu entry 1: a new season
        waitForScreen(7);
        press(DOWN, team);
        press(FIRE);
        waitForScreen(26); // the season's match options
        press(FIRE);
        waitForScreen(6);
    }

    /** From the season menu (screen 6) to the standings (screen 20). */
    static void toStandings() throws Exception {
        press(DOWN);
        press(FIRE);
        waitForScreen(11);
        press(DOWN);
        press(FIRE);
        waitForScreen(20);
    }

    /** Presses what a player would press in a match now: fire through its screens, the kicks and (if asked) the snaps. */
    static void playStep(GameScreen g, boolean snap) throws Exception {
        int q = g.screenState;
        // These screens are answered with fire alone.
        if (q == 30 || q == 8 || q == 14 || q == 15 || q == 20 || q == 26 || q == 27 || q == 31) {
            press(FIRE);
        } else if (q == 9 && g.playPhase == 0 && g.teamDefending[0] == 0 && (snap || g.playType != 1)) {
            hold(FIRE, 2100); // the kick or the snap
        } else if (q == 9 && (g.playPhase == 3 || g.playPhase == 4 || g.playPhase == 5)) {
            press(FIRE); // the end of the down, of the quarter, halftime
        } else if (q == 18) {
            press(42); // a replay is skipped with *
        } else {
            // Nothing to press: a short wait keeps the caller's loop from spinning while the game
            // runs.
            Thread.sleep(50);
        }
    }

    /**
     * From the line-up to the snap. On offence the player snaps with fire once both teams stand in
     * their places (and two seconds after the pick); on defence the other team snaps by itself, two
     * or three seconds after it stands in place, maybe before the player's team does.
     */
    static void snap(GameScreen g) throws Exception {
        waitFor("both teams in place, or the other team's snap", () -> g.playPhase != 0
                || g.isTeamInPosition(0) && g.isTeamInPosition(1)
                && GameScreen.currentTime - g.confirmTime > 2000, 20000);
        // On defence nothing is pressed; the other team snaps by itself.
        if (g.playPhase == 0 && g.teamDefending[0] == 0) {
            press(FIRE);
        }
        waitFor("the snap", () -> g.screenState == 9 && g.playPhase == 2, 20000);
    }

    /** Presses and releases a key as the phone's keypad does, a few frames each. */
    static void press(int keyCode) throws Exception {
        call("keyPressed", keyCode);
        // Keys are called on the test's thread, so the pauses let the game's loop see the key down
        // and then up.
        Thread.sleep(150);
        call("keyReleased", keyCode);
        Thread.sleep(150);
    }

    /** Holds a key down for the time given, as for the snap (which wants the action key held). */
    static void hold(int keyCode, long millis) throws Exception {
        call("keyPressed", keyCode);
        Thread.sleep(millis);
        call("keyReleased", keyCode);
        Thread.sleep(150);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static void call(String name, int keyCode) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so they are reached by reflection.
        Method m = GameScreen.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(game, keyCode);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The condition is tested before the clock, so one already true returns at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the game to run the command of that name ("MenuGame", "InGame", ...). */
    static void waitForCommand(String name) throws Exception {
        // The queue holds hashes of command names; the one at the read index is compared with
        // name.hashCode(). The queue is null until the game has made it.
        waitFor(name, () -> GameScreen.commandQueue != null && GameScreen.commandQueue[GameScreen.commandReadIndex] == name.hashCode(), 30000);
    }

    /** Waits for the menus to show screen id. */
    static void waitForScreen(int id) throws Exception {
        waitFor("screen " + id, () -> GameScreen.screenId == id, 20000);
    }
}
