import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end of a quarter in an exhibition: a popup that starts a replay (a touchdown on offence, 14
 * on defence) is shown before a down, the quarter's clock runs out during that down, and fire at
 * the end of the quarter starts the next one without a replay of the popup's play.
 */
public class QuarterChangeTest {

    /**
     * The timeout covers both 120-second loops below.
     */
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
        while (!(g.screenState == 9 && g.playPhase == 0 && g.playType == 1)) {
            assertTrue("a down is lined up in time", System.currentTimeMillis() < end);
            // Without snap the kickoff is held but a down is not, so the loop stops at the first
            // down's line-up.
            Phone.playStep(g, false);
        }
        // Popup 10 when the player's side has the ball, 14 when it defends; shown for 6000.
        g.openPopup(g.teamDefending[0] == 0 ? 10 : 14, 6000);
        Phone.waitFor("the popup", () -> g.screenState == 14, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the line-up again", () -> g.screenState == 9, 5000);
        // Half a second, so the clock runs out during the down.
        g.quarterTimeLeft = 500L; // the quarter runs out during this down

        end = System.currentTimeMillis() + 120000;
        while (!(g.screenState == 9 && g.playPhase == 4)) {
            assertTrue("the quarter ends in time", System.currentTimeMillis() < end);
            // Now the down is snapped, so the quarter can end.
            Phone.playStep(g, true);
        }
        assertEquals(1, g.currentQuarter);
        Phone.press(Phone.FIRE); // the end of the quarter
        // Either state ends the wait, so a replay (18) fails the assertion below rather than the
        // wait.
        Phone.waitFor("the second quarter's play picker", () -> g.screenState == 26 || g.screenState == 18, 20000);
        assertEquals("no replay at the quarter change", 26, g.screenState);
        assertEquals(2, g.currentQuarter);
        assertTrue("the game loop runs", (GameScreen.stateFlags & 1) != 0);
    }
}
