import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A season game played on the phone: team 20's first game, game 11, is at home against team 11.
 * Its in-match menu changes an option and resumes the match; the result is stored in the schedule's
 * order and counted in the standings for the team that won. The quarters' clocks are wound down
 * before a down, and the home side is given a touchdown before the last one.
 */
public class SeasonGameTest {

    /**
     * The timeout covers the 300-second match loop below.
     */
    @Test(timeout = 400000)
    public void aPlayedGameIsStoredInTheSchedulesOrderAndItsOptionsChangeInTheMatch() throws Exception {
        GameScreen g = Phone.start();
        Phone.toMainMenu();
        Phone.toNewSeason(20);
        assertEquals(20, GameScreen.playerTeam);
        Phone.press(Phone.FIRE); // the schedule
        Phone.waitForScreen(13);
        Phone.press(Phone.FIRE);
        // The dialog (screen 0) shows only when earlier games are unplayed.
        Phone.waitFor("the game's screen or the dialog", () -> GameScreen.screenId == 15 || GameScreen.screenId == 0, 5000);
        if (GameScreen.screenId == 0) {
            Phone.press(Phone.UP); // the games before it are simulated
            Phone.press(Phone.FIRE);
        }
        Phone.waitForScreen(15);
        assertEquals(11, GameScreen.seasonMatch);
        // Four entries a game, the first the home team: game 11's home team is at 44.
        assertEquals(20, GameScreen.matchups[11 * 4]); // at home
        Phone.press(Phone.FIRE); // played on the phone
        Phone.waitForCommand("InGame");

        boolean optionsChanged = false;
        int home = -1, away = -1;
        long end = System.currentTimeMillis() + 300000;
        // Runs until the command is MenuGame, matched by hash as Phone.waitForCommand does.
        while (GameScreen.commandQueue[GameScreen.commandReadIndex] != "MenuGame".hashCode()) {
            assertTrue("the game ends in time (quarter " + g.currentQuarter + ", state " + g.screenState + ")",
                    System.currentTimeMillis() < end);
            // Only at the line-up of a down.
            if (g.screenState == 9 && g.playPhase == 0 && g.playType == 1) {
                if (!optionsChanged) {
                    // The in-match menu: entry 1's option takes right and left, entry 0 resumes.
                    Phone.press(Phone.LEFT_SOFT);
                    Phone.waitFor("the in-match menu", () -> g.screenState == 14 && g.menuPage == 0, 5000);
                    Phone.press(Phone.DOWN);
                    int before = GameScreen.indexM;
                    Phone.press(Phone.RIGHT);
                    assertTrue("right changes the option", GameScreen.indexM != before);
                    Phone.press(Phone.LEFT);
                    assertEquals(before, GameScreen.indexM);
                    Phone.press(Phone.UP);
                    Phone.press(Phone.FIRE);
                    Phone.waitFor("the match again", () -> g.screenState == 9, 5000);
                    assertTrue("the game loop runs", (GameScreen.stateFlags & 1) != 0);
                    optionsChanged = true;
                }
                // A tie in the fourth quarter is broken with six points to the home side, so the
                // game ends with a winner.
                if (g.currentQuarter == 4 && g.teamScores[0] == g.teamScores[1]) {
                    g.teamScores[0] += 6;
                }
                // Each quarter's clock is cut to half a second, so it runs out during the next
                // down.
                if (g.quarterTimeLeft > 500L) {
                    g.quarterTimeLeft = 500L;
                }
            }
            // playPhase 6 is the end of the game; its two pages are left with the left soft key.
            if (g.screenState == 9 && g.playPhase == 6) {
                home = g.teamScores[0];
                away = g.teamScores[1];
                assertTrue(home != away);
                Phone.press(Phone.LEFT_SOFT); // the results, then the record
                Phone.press(Phone.LEFT_SOFT);
            } else {
                Phone.playStep(g, true);
            }
        }
        assertTrue(optionsChanged);
        // Ten entries a game, home score first: game 11's scores are at 110 and 111.
        assertEquals("the home side's score first", home, GameScreen.gameResults[110]);
        assertEquals(away, GameScreen.gameResults[111]);

        // The standings: team 20 has played only this game.
        Phone.waitForScreen(13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(6);
        Phone.toStandings();
        boolean seen = false;
        // A row is team, wins, losses, ties.
        for (short[][] group : Phone.game.groupStats) {
            for (short[] row : group) {
                if (row[0] == 20) {
                    // Team 20 is at home, so the home score winning is its win.
                    assertEquals("wins", home > away ? 1 : 0, row[1]);
                    assertEquals("losses", home < away ? 1 : 0, row[2]);
                    seen = true;
                }
            }
        }
        assertTrue(seen);
    }
}
