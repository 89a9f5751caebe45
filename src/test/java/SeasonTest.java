import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A season through the phone's keys: a new season with one team, its first week's game finished
 * by the simulate choice, the rest of the week simulated on the way to the next game, the division
 * standings from those results, the rest of the season, and the playoffs to the final.
 */
public class SeasonTest {

    @Test
    public void aSeasonRunsFromTeamChoiceThroughAWeekToTheChampionship() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.toNewSeason(3);
        int team = GameScreen.playerTeam;
        assertEquals(3, team);
        assertEquals(1, GameScreen.seasonStarted);
        assertEquals(1, GameScreen.gameMode);

        // The team's schedule: its first game is in week 0 (the games before it simulated if the
        // dialog asks); simulate it.
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game's screen or the dialog", () -> GameScreen.screenId == 15 || GameScreen.screenId == 0, 5000);
        // The dialog (screen 0) shows only when earlier games are unplayed; up picks yes.
        if (GameScreen.screenId == 0) {
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
        }
        Phone.waitForScreen(15);
        int first = GameScreen.seasonMatch;
        // Sixteen games a week for 32 teams: week 0 is games 0 to 15.
        assertTrue(first < 16 && isIn(first, team));
        // The second choice on screen 15 simulates the game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(13);
        // A stored home score is zero or more; a negative one marks a game not played.
        assertTrue(GameScreen.gameResults[first * 10] >= 0);

        // Its week 1 game: the dialog offers to simulate the games before it, the rest of week 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(0);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(15);
        int second = GameScreen.seasonMatch;
        // Week 1 is games 16 to 31.
        assertTrue(second >= 16 && second < 32 && isIn(second, team));
        // The player's week 1 game is the first unplayed one, so all of week 0 has been simulated.
        assertEquals(second, Phone.game.firstUnplayedMatch());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(6);

        // The standings: every team's record is the games it has played.
        Phone.toStandings();
        int teams = 0;
        // Eight groups of four teams, 32 in all.
        for (int g = 0; g < 8; g++) {
            for (int c = 0; c < 4; c++) {
                short[] row = Phone.game.groupStats[g][c];
                int[] record = record(row[0]);
                assertEquals("wins of " + row[0], record[0], row[1]);
                assertEquals("losses of " + row[0], record[1], row[2]);
                assertEquals("ties of " + row[0], record[2], row[3]);
                // All of week 0 is played, so every team has at least one game.
                assertTrue(row[1] + row[2] + row[3] >= 1);
                teams++;
            }
        }
        assertEquals(32, teams);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(11);

        // The playoffs: the rest of the season is simulated and the bracket seeded.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(0);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(23);
        // 256 is past the last season game: sixteen weeks of sixteen.
        assertEquals(256, Phone.game.firstUnplayedMatch());
        assertTrue(GameScreen.playoffBracket[0] >= 0 && GameScreen.playoffBracket[1] >= 0);

        // Each round by its last pairing (3, 7, 9), then the final (10), each finished by simulation.
        playOff(6, 1);
        assertEquals(4, GameScreen.gameMode);
        assertEquals(4, Phone.game.firstPendingRound());
        playOff(5, 1);
        assertEquals(8, Phone.game.firstPendingRound());
        playOff(4, 0);
        assertEquals(10, Phone.game.firstPendingRound());
        playOff(3, 0);
        assertEquals(11, Phone.game.firstPendingRound());
        byte[] final_ = GameScreen.playoffBracket;
        assertTrue(final_[40] >= 0 && final_[41] >= 0 && final_[42] >= 0 && final_[42] != final_[43]);
    }

    /** Picks the bracket cell (group, row) on screen 23 and answers yes / simulate until it is back. */
    private static void playOff(int group, int row) throws Exception {
        while (GameScreen.selectedGroup != group) {
            Phone.press(Phone.RIGHT);
        }
        while (GameScreen.cursorRow != row) {
            Phone.press(row > GameScreen.cursorRow ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
        // Until back on the bracket: yes to the dialog (0), simulate on the game's screen (24).
        while (GameScreen.screenId != 23) {
            if (GameScreen.screenId == 0) {
                Phone.press(Phone.UP); // yes
            } else if (GameScreen.screenId == 24) {
                Phone.press(Phone.DOWN); // simulate the player's own game
            }
            Phone.press(Phone.FIRE);
        }
    }

    private static boolean isIn(int game, int team) {
        return GameScreen.matchups[game * 4] == team || GameScreen.matchups[game * 4 + 1] == team;
    }

    /** Wins, losses and ties of the team from the schedule and the stored scores. */
    private static int[] record(int team) {
        // Wins, losses and ties, in that order.
        int[] r = new int[3];
        for (int g = 0; g < 256; g++) {
            int home = GameScreen.gameResults[g * 10], away = GameScreen.gameResults[g * 10 + 1];
            // A negative home score is a game not played, and is skipped.
            if (home < 0 || !isIn(g, team)) {
                continue;
            }
            int own = GameScreen.matchups[g * 4] == team ? home : away;
            int other = GameScreen.matchups[g * 4] == team ? away : home;
            // Equal scores count as a tie.
            r[own > other ? 0 : own < other ? 1 : 2]++;
        }
        return r;
    }
}
