import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The main menu's options, help pages, about screen and exit question, used through the
 * phone's keys. Each test starts and ends on the main menu; the last one leaves it for a match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    // Entries of the main menu with the more-games entry (8 entries; GameScreen case 30 / case 1).
    static final int EXHIBITION = 0, SEASON = 1, HELP = 3, MORE_GAMES = 4, OPTIONS = 5, ABOUT = 6, EXIT = 7;
    /**
     * The key code of '#', the same as the character code.
     */
    static final int HASH = 35;

    /** What the MIDlet asked of the host (MicroEmulator): "platformRequest url", "notifyDestroyed". */
    static final List<String> hostCalls = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        start("src/main/jad/FootBall2D.jad", "memory");
        Phone.toMainMenu();
    }

    /** Starts the MIDlet as Phone.start does, and records its host calls. */
    static void start(String jad, String rms) throws Exception {
        Phone.start(jad, rms);
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Every emulator call still goes through to the real one; the proxy only logs the two
        // calls below first.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, a) -> {
                    if (method.getName().equals("platformRequest") || method.getName().equals("notifyDestroyed")) {
                        // platformRequest is logged with its URL so tests can check which page was
                        // asked for.
                        hostCalls.add(method.getName() + (method.getName().equals("platformRequest") ? " " + a[0] : ""));
                    }
                    return method.invoke(real, a);
                }));
    }

    static int cursor() {
        // The row on screen plus the list's scroll gives the entry index.
        return GameScreen.cursorRow + GameScreen.scrollOffset;
    }

    /** Moves the main menu's cursor down to entry and opens it. */
    static void open(int entry) throws Exception {
        Phone.waitForScreen(1);
        // Adding listLength keeps the count positive when entry is above the cursor: cursor 6,
        // entry 3, length 8 give 5 presses down.
        Phone.press(Phone.DOWN, (entry - cursor() + GameScreen.listLength) % GameScreen.listLength);
        assertEquals("main menu cursor", entry, cursor());
        Phone.press(Phone.FIRE);
    }

    /** Waits for the game's loop to run two more frames. */
    static void settle() throws Exception {
        final int frame = GameScreen.frameCounter;
        // Two frames make sure at least one whole frame ran after the snapshot.
        Phone.waitFor("two frames", () -> GameScreen.frameCounter >= frame + 2, 20000);
    }

    static Object field(String name) throws Exception {
        // quarterTimeLeft is read through reflection on the running GameScreen.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Phone.game);
    }

    @Test
    public void aboutTurnsItsPagesAndReturns() throws Exception {
        open(ABOUT);
        Phone.waitForScreen(5);
        assertEquals(0, GameScreen.aboutPage);
        Phone.press(Phone.LEFT); // not one of its keys
        assertEquals(0, GameScreen.aboutPage);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.aboutPage);
        // The page turns by itself with no key pressed.
        Phone.waitFor("the next page after five seconds", () -> GameScreen.aboutPage == 2, 8000);
        Phone.press(Phone.RIGHT_SOFT, 2);
        assertEquals(0, GameScreen.aboutPage);
        Phone.press(Phone.RIGHT_SOFT); // back from the first page leaves (it used to fail on clearAllSlots)
        Phone.waitForScreen(1);
    }

    @Test
    public void exitQuestionNoReturnsToTheMenu() throws Exception {
        open(EXIT);
        Phone.waitForScreen(0);
        assertEquals("the cursor starts on no", 1, cursor());
        Phone.press(Phone.LEFT); // ignored
        assertEquals(1, cursor());
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(1);
        assertTrue((GameScreen.stateFlags & GameScreen.GAME_FLAG_RUNNING) != 0);
        assertTrue(hostCalls.isEmpty());
    }

    @Test
    public void helpTurnsEightPagesAndReturns() throws Exception {
        open(HELP);
        Phone.waitForScreen(22);
        assertEquals(0, GameScreen.helpPage);
        Phone.press(Phone.LEFT); // ignored
        assertEquals(0, GameScreen.helpPage);
        Phone.press(Phone.FIRE, 7);
        assertEquals(7, GameScreen.helpPage);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, GameScreen.helpPage);
        Phone.press(Phone.FIRE, 2); // to the last page, and on past it
        Phone.waitForScreen(1);
    }

    @Test
    public void optionsChangeTheirValuesAndReturn() throws Exception {
        open(OPTIONS);
        Phone.waitForScreen(26);
        assertEquals(7, GameScreen.listLength);
        int difficulty = GameScreen.difficultyLevel;
        Phone.press(Phone.RIGHT);
        // Difficulty has three values and wraps.
        assertEquals((difficulty + 1) % 3, GameScreen.difficultyLevel);
        Phone.press(Phone.LEFT);
        assertEquals(difficulty, GameScreen.difficultyLevel);
        // Vibration is entry 5 of the 7.
        Phone.press(Phone.DOWN, 5); // vibration
        int vibration = GameScreen.vibrationMode;
        Phone.press(HASH); // ignored
        assertEquals(26, GameScreen.screenId);
        Phone.press(Phone.LEFT);
        assertEquals(1 - vibration, GameScreen.vibrationMode);
        Phone.press(Phone.DOWN); // sound, answered off at the start
        assertEquals(1, GameScreen.muteMode);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameScreen.muteMode);
        settle(); // the music starts (here the host has no sound device, which takes a while)
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameScreen.muteMode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(1);
    }

    /** The quarter length set in the exhibition's options is the length of the match's quarter. */
    @Test
    public void zQuarterLengthOptionIsTheMatchClock() throws Exception {
        // The z in the name makes NAME_ASCENDING run this test last, since it leaves the main menu
        // for a match.
        open(EXHIBITION);
        Phone.waitForScreen(26);
        Phone.press(Phone.DOWN);
        // Right presses from any of the three values to value 2: from 0 that is 2 presses, from 2
        // none.
        Phone.press(Phone.RIGHT, (2 - GameScreen.quarterLength + 3) % 3); // to the third value
        assertEquals(2, GameScreen.quarterLength);
        Phone.press(Phone.FIRE); // to the teams
        Phone.waitForScreen(2);
        Phone.press(Phone.FIRE); // to the sides
        Phone.waitForScreen(3);
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("InGame");
        long end = System.currentTimeMillis() + 40000;
        // The clock stays 0 until the match sets it after the walk-out and the toss.
        while (((Long) field("quarterTimeLeft")) == 0L && System.currentTimeMillis() < end) {
            Phone.press(Phone.FIRE); // through the walk-out and the toss
            Thread.sleep(700);
        }
        assertEquals("5:00 quarters", 5 * 60 * 1000L, field("quarterTimeLeft"));
    }
}
