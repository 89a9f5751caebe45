import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end of a quarter in an exhibition: a popup that starts a replay (a touchdown on offence, 14
 * on defence) is shown before a down, the quarter's clock runs out during that down, and fire at
 * the end of the quarter starts the next one without a replay of the popup's play.
 */
public class QuarterChangeTest {

    @Test(timeout = 300000)
    public void theNextQuarterStartsWithoutAnEarlierPopupsReplay() throws Exception {
        GameScreen g = Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE); // exhibition
        Phone.waitForScreen(26);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("InGame");

        // Through the walk-out, the coin toss and the kickoff to the line-up of the first down.
        long end = System.currentTimeMillis() + 120000;
        while (!(g.quarter == 9 && g.playPhase == 0 && g.playType == 1)) {
            assertTrue("a down is lined up in time", System.currentTimeMillis() < end);
            Phone.playStep(g, false);
        }
        g.queueAction(g.groupType[0] == 0 ? 10 : 14, 6000);
        Phone.waitFor("the popup", () -> g.quarter == 14, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the line-up again", () -> g.quarter == 9, 5000);
        g.gameClockMax = 500L; // the quarter runs out during this down

        end = System.currentTimeMillis() + 120000;
        while (!(g.quarter == 9 && g.playPhase == 4)) {
            assertTrue("the quarter ends in time", System.currentTimeMillis() < end);
            Phone.playStep(g, true);
        }
        assertEquals(1, g.clockSeconds);
        Phone.press(Phone.FIRE); // the end of the quarter
        Phone.waitFor("the second quarter's play picker", () -> g.quarter == 26 || g.quarter == 18, 20000);
        assertEquals("no replay at the quarter change", 26, g.quarter);
        assertEquals(2, g.clockSeconds);
        assertTrue("the game loop runs", (GameScreen.stateFlags & 1) != 0);
    }
}
