import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Saved progress: the options and a season in progress are kept in the record store
 * "FootBall2D" over a restart. MicroEmulator's file record store lives under user.home, here a
 * temp dir: the first start, with no store at all, runs in a JVM of its own (main below); the
 * second start over the same store runs in the test's JVM.
 */
public class SavedProgressTest {

    static final String JAD = "src/main/jad/FootBall2D.jad";

    @Test
    public void optionsAndSeasonComeBackAfterARestart() throws Exception {
        // A new temp dir, so the first start finds no record store.
        Path home = Files.createTempDirectory("rms");
        // The first start runs main in a child JVM on the same class path, with user.home set to
        // the temp dir; its output goes to first.log.
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "SavedProgressTest").redirectErrorStream(true).redirectOutput(home.resolve("first.log").toFile()).start();
        int exit = first.waitFor();
        // The log is shown only on failure; exit 0 means main reached System.exit(0).
        assertEquals("the first start: " + new String(Files.readAllBytes(home.resolve("first.log")), StandardCharsets.UTF_8), 0, exit);
        try (Stream<Path> files = Files.walk(home)) {
            assertTrue("a file record store", files.anyMatch(p -> p.getFileName().toString().contains("FootBall2D")));
        }

        // Set before the second start, so the emulator in this JVM finds the store the child
        // wrote.
        System.setProperty("user.home", home.toString());
        MenusTest.start(JAD, "file");
        Phone.waitForCommand("MenuGame"); // runStart has loaded the store
        // The values main set: both quarter lengths raised to 1 and team 3 picked.
        assertEquals("quarter length", 1, GameScreen.quarterLength);
        assertEquals("season quarter length", 1, GameScreen.seasonQuarterLength);
        assertEquals("season team", 3, GameScreen.playerTeam);
        assertEquals("a season in progress", 1, GameScreen.seasonStarted);
        Phone.toMainMenu();
        MenusTest.open(MenusTest.SEASON);
        Phone.waitForScreen(4); // continue or new
        Phone.press(Phone.FIRE); // continue
        Phone.waitForScreen(6);
        assertEquals(3, GameScreen.playerTeam);
        try (Stream<Path> files = Files.walk(home)) {
            // Reverse order deletes the files before their directories.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** The first start, over no record store: set the options, start a season, leave the game. */
    public static void main(String[] args) {
        try {
            MenusTest.start(JAD, "file");
            Phone.waitForCommand("MenuGame");
            assertEquals("nothing loaded", 0, GameScreen.seasonStarted);
            // With no store, vibration mode defaults to 1, off.
            assertEquals("no store: vibration off", 1, GameScreen.vibrationMode);
            Phone.toMainMenu();
            MenusTest.open(MenusTest.OPTIONS);
            Phone.waitForScreen(26);
            Phone.press(Phone.DOWN);
            // Right on the options' second row raises quarter length from 0 to 1.
            Phone.press(Phone.RIGHT);
            assertEquals(1, GameScreen.quarterLength);
            Phone.press(Phone.RIGHT_SOFT);
            MenusTest.open(MenusTest.SEASON);
            Phone.waitForScreen(7); // the teams
            Phone.press(Phone.DOWN, 3);
            Phone.press(Phone.FIRE);
            Phone.waitForScreen(26); // the season's options
            Phone.press(Phone.DOWN);
            Phone.press(Phone.RIGHT);
            assertEquals(1, GameScreen.seasonQuarterLength);
            Phone.press(Phone.FIRE);
            Phone.waitForScreen(6); // the season's menu
            Phone.press(Phone.RIGHT_SOFT); // leave the season?
            Phone.waitForScreen(0);
            // Up picks yes in the dialog (screen 0).
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
            MenusTest.open(MenusTest.EXIT);
            Phone.waitForScreen(0);
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
            // The exit waits until the MIDlet has asked to be destroyed.
            Phone.waitFor("the MIDlet to end", () -> MenusTest.hostCalls.contains("notifyDestroyed"), 10000);
            // The exit code is the only result the parent reads: 0 here, 1 on any failure,
            // assertion errors included.
            System.exit(0);
        } catch (Throwable t) {
            // Printed into first.log, which the parent shows on failure.
            t.printStackTrace(System.out);
            System.exit(1);
        }
    }
}
