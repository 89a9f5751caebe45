import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Practice (main menu entry 2): the side is picked, plays are picked and run again and again,
 * and the in-match menu's quit question leads back to the main menu; on offence and on defence.
 * Each test starts and ends on the main menu.
 */
public class PracticeTest {

    /**
     * Shared by both tests: the emulator is started once, so each test must leave the game on the
     * main menu.
     */
    private static GameScreen game;

    @BeforeClass
    public static void startToTheMainMenu() throws Exception {
        game = Phone.start();
        Phone.toMainMenu();
    }

    @Test
    public void offence() throws Exception {
        // The right soft key leaves the practice choice for the main menu.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(1);
        // Leaving the practice choice puts the cursor back on the first entry, which practice's
        // two downs count from.
        assertEquals(0, GameScreen.cursorRow + GameScreen.scrollOffset);
        practice(0);
    }

    @Test
    public void defence() throws Exception {
        practice(1);
    }

    /** Picks the side (0 offence, 1 defence), runs two picked plays and quits to the main menu. */
    private static void practice(int side) throws Exception {
        Phone.press(Phone.DOWN, 2); // entry 2
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        // Side 0 presses nothing and picks the first entry, offence.
        Phone.press(Phone.DOWN, side);
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("InGame");
        assertEquals(3, GameScreen.gameMode);
        for (int play = 0; play < 2; play++) {
            Phone.waitFor("the play picker", () -> game.screenState == 26, 30000);
            Phone.press(Phone.FIRE); // the play group
            // Checked only when the player's side defends.
            if (game.teamDefending[0] == 1) {
                assertEquals("the defence's third group has four plays", 4, game.groupPlayCounts[2]);
            }
            Phone.press(Phone.FIRE); // the play
            Phone.waitFor("the line-up", () -> game.screenState == 9 && game.playPhase == 0, 20000);
            if (play == 0) {
                // Checked on the first play only, since a turnover can swap the sides for the
                // second.
                assertEquals("the side in possession", side, game.teamDefending[0]);
            }
            Phone.snap(game); // a turnover swaps the sides
        }
        Phone.waitFor("the play picker", () -> game.screenState == 26, 30000);
        Phone.press(Phone.LEFT_SOFT); // the in-match menu
        // From the first entry up twice wraps past the last: 0, 8, 7.
        Phone.press(Phone.UP, 2); // its quit entry, 7 of 9
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP); // yes
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("MenuGame");
        Phone.waitForScreen(1);
    }
}
