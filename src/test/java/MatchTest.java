import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An exhibition match played with the phone's keys, from the team choice to the result screen and
 * back to the main menu: the walk-out, the coin toss, kickoffs, the play picker, snaps on offence and
 * defence, quarters, halftime and the final whistle.
 *
 * The options keep their shortest quarter (3:00), which still runs 12 minutes of real time; once a
 * half has seen its downs, the test winds the game clock of the quarter down to 3 s before a snap,
 * so the game's own code ends the quarters, the half and the match.
 */
public class MatchTest {

    GameScreen g;
    int snapsOnOffence, snapsOnDefence, snapsThisHalf, lastGameState = -1;
    int pointsSeen;
    byte[] lastScore = {0, 0};
    long clockBeforePlay = -1;
    boolean clockRan, sawSummary;
    java.util.HashSet<Integer> spots = new java.util.HashSet<Integer>();

    @Test(timeout = 600000)
    public void exhibitionFromTeamChoiceToResultAndMenu() throws Exception {
        g = Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE); // main menu entry 0: exhibition
        Phone.waitForScreen(26);
        assertEquals(0, GameScreen.quarterLength); // the shortest quarter, 3:00
        Phone.press(Phone.FIRE); // the options
        Phone.waitForScreen(2);
        Phone.press(Phone.DOWN); // home team 0 -> 1
        Phone.press(Phone.RIGHT); // to the away team
        Phone.press(Phone.DOWN); // away team 1 -> 2
        assertEquals(1, GameScreen.homeTeam);
        assertEquals(2, GameScreen.awayTeam);
        Phone.press(Phone.FIRE); // the teams
        Phone.waitForScreen(3);
        Phone.press(Phone.FIRE); // the sides: home played by the phone's keys
        Phone.waitForCommand("InGame");

        // 580 s leaves 20 s of the 600 s test timeout for the return to the main menu.
        long end = System.currentTimeMillis() + 580000;
        // Commands are queued as the hash codes of their names; the match is over once MenuGame is
        // next.
        while (GameScreen.commandQueue[GameScreen.commandReadIndex] != "MenuGame".hashCode()) {
            assertTrue("the match ends in time (screenState " + g.screenState + ", playPhase " + g.playPhase + ")",
                    System.currentTimeMillis() < end);
            step();
        }
        Phone.waitForScreen(1); // back at the main menu

        assertTrue("downs on offence: " + snapsOnOffence, snapsOnOffence >= 2);
        assertTrue("downs on defence: " + snapsOnDefence, snapsOnDefence >= 2);
        assertTrue("the ball moved: " + spots, spots.size() >= 3);
        assertTrue("the game clock ran during play", clockRan);
        assertTrue("the result screen was shown", sawSummary);
        assertEquals("the score is what the plays made", pointsSeen, lastScore[0] + lastScore[1]);
    }

    /** Reads the match state back and presses what a player would press now. */
    void step() throws Exception {
        int q = g.screenState, gs = g.playPhase;
        watch(q, gs);
        if (q != 9) {
            Phone.playStep(g, false); // the screens around the downs, a replay skipped
            return;
        }
        // teamDefending[0] of 0 means the home side, played by the keys, is on offence and must
        // snap.
        if (gs == 0 && g.teamDefending[0] == 0) {
            windDown();
            // the snap (or the kick): the action key held for more than 2 s
            Phone.call("keyPressed", Phone.FIRE);
            // 42 sleeps of 50 ms hold the key 2.1 s, just past the 2 s the snap needs.
            for (int i = 0; i < 42; i++) { // the snap is watched while the key is held
                Thread.sleep(50);
                watch(g.screenState, g.playPhase);
            }
            Phone.call("keyReleased", Phone.FIRE);
            Thread.sleep(100);
        } else if (gs == 0) {
            windDown();
            Thread.sleep(50);
        } else if (gs == 3 || gs == 4 || gs == 5) {
            Phone.press(Phone.FIRE); // end of the play, of the quarter, halftime
        } else if (gs == 6) {
            Phone.press(Phone.LEFT_SOFT); // the results, then the menu
        } else {
            Thread.sleep(50);
        }
    }

    /** Once the half has had its downs, the quarter's clock is wound down before the snap. */
    void windDown() {
        // The first half needs 2 snaps; the second half also needs 2 snaps on offence and 2 on
        // defence overall before it may end.
        boolean downsPlayed = snapsThisHalf >= 2 && (g.currentQuarter < 3 || snapsOnOffence >= 2 && snapsOnDefence >= 2);
        // Even quarters are wound at once and the others once downsPlayed holds. The 4000 guard
        // stops the wind from repeating on a clock already near its end.
        if ((g.currentQuarter % 2 == 0 || downsPlayed) && g.quarterTimeLeft > 4000L) {
            g.quarterTimeLeft = 3000L;
        }
    }

    void watch(int q, int gs) {
        if (q != 9) {
            // Cleared off the play screen, so a phase change across other screens is not counted
            // as a snap.
            lastGameState = -1;
            return;
        }
        if (g.teamScores != null && g.teamScores.length == 2) {
            for (int side = 0; side < 2; side++) {
                int delta = g.teamScores[side] - lastScore[side];
                if (delta != 0) {
                    assertTrue("a score is 1, 2, 3 or 6 points: " + delta, delta == 1 || delta == 2 || delta == 3 || delta == 6);
                    pointsSeen += delta;
                    lastScore[side] = g.teamScores[side];
                }
            }
        }
        int half = g.currentQuarter < 3 ? 1 : 2;
        if (half != currentHalf) {
            currentHalf = half;
            snapsThisHalf = 0;
        }
        // A snap is the move from phase 0 to phase 2 with playType 1, counted once per play.
        if (lastGameState == 0 && gs == 2 && g.playType == 1) {
            if (g.teamDefending[0] == 0) {
                snapsOnOffence++;
            } else {
                snapsOnDefence++;
            }
            snapsThisHalf++;
            clockBeforePlay = g.quarterTimeLeft;
        }
        if (gs == 2 && clockBeforePlay > 0 && g.quarterTimeLeft < clockBeforePlay) {
            clockRan = true;
        }
        if (gs == 6 && g.playClockActive) {
            sawSummary = true;
        }
        // The set counts distinct ball spots, so at least 3 means the ball moved.
        spots.add(g.ballSpotY);
        lastGameState = gs;
    }

    /**
     * Starts at 0, which no half matches, so the first watch resets snapsThisHalf.
     */
    int currentHalf;
}
