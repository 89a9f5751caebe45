import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/**
 * The season's team pages (season menu entry 2) through the phone's keys: the rosters, their team
 * and group wrapped past either end as a step to them, and the achievements and development
 * points read from the achievement flags (a bit an achievement, ten to a group).
 */
public class SeasonTeamTest {

    @Test
    public void rostersWrapAsAStepAndAchievementsReadTheirOwnBit() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.toNewSeason(0);
        // Set before the pages read it. Ten bits to a group: group 1 is bits 10 to 19, and bit 12
        // is its third.
        GameScreen.achievementFlags = 1L << 12; // one achievement: the third of group 1
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE); // the team's pages
        Phone.waitForScreen(10);

        Phone.press(Phone.FIRE); // the rosters, of the player's team 0
        Phone.waitForScreen(12);
        GameScreen g = Phone.game;
        // Left from team 0 wraps to the last of the 32 teams.
        Phone.press(Phone.LEFT); // wraps to team 31
        assertEquals(31, g.indexes[0]);
        short[][][] wrapped = g.teamStats;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT); // team 31 by a step
        // Stepping left to 30 and right again must show the same roster as the wrap.
        assertArrayEquals("team 31's roster", g.teamStats, wrapped);
        Phone.press(Phone.RIGHT); // wraps to team 0
        wrapped = g.teamStats;
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertArrayEquals("team 0's roster", g.teamStats, wrapped);
        Phone.press(Phone.DOWN); // the position group
        // Left from group 0 wraps to group 2; limits[2] takes that group's column count.
        Phone.press(Phone.LEFT); // wraps to group 2 and its columns
        assertEquals(2, g.indexes[1]);
        assertEquals(GameScreen.groupColumnCounts[2], g.limits[2]);
        Phone.press(Phone.RIGHT);
        assertEquals(GameScreen.groupColumnCounts[0], g.limits[2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(10);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // the achievements
        Phone.waitForScreen(21);
        Phone.press(Phone.RIGHT); // group 1, its first three shown
        MenusTest.settle();
        // The canvas's drawn pixels are read from GameCanvas's offscreen buffer.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] checks = new int[3];
        for (int k = 0; k < 3; k++) {
            int[] rgb = new int[1];
            ((Image) buffer.get(g)).getRGB(rgb, 0, 1, 155, 95 + k * 35, 1, 1); // the tip of the check
            // The alpha byte is masked off before comparing.
            checks[k] = rgb[0] & 0xffffff;
        }
        assertNotEquals("no check on the first", 0xff8040, checks[0]);
        assertNotEquals("no check on the second", 0xff8040, checks[1]);
        assertEquals("a check on the third", 0xff8040, checks[2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(10);

        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE); // the development page
        Phone.waitForScreen(25);
        // Difficulty 0 gives 2 points, difficulty 1 gives 4.
        assertEquals("the points of one achievement of group 1", 1 + 1 + (GameScreen.seasonDifficulty << 1), GameScreen.pointsEarned);
    }
}
