import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Sound with the sound question answered "on": the menu music is made and started from pack 10,
 * hiding the game (another screen shown, as the host does for a call) stops it and showing the
 * game again starts the music currentMusic names; a practice match plays its effects, among them the
 * AMR ones that MicroEmulator cannot make, and goes on play after play. With sound turned off in
 * the options nothing plays, in the menus or in a match.
 */
public class SoundTest {

    /**
     * Hold the canvas that shows are switched back to.
     */
    private static GameScreen game;

    @Test
    public void musicPlaysStopsWhenHiddenAndStartsAgainAndAMatchPlaysOn() throws Exception {
        game = Phone.start();
        Phone.waitForCommand("MenuGame");
        // The sound question's default is off; up picks yes.
        Phone.press(Phone.UP); // the sound question: yes
        Phone.press(Phone.FIRE);
        // The title opens the music first, which can keep the game's loop for a while.
        Phone.waitFor("the title's music", () -> GameScreen.currentMusic == 1, 20000);
        Phone.press(Phone.FIRE); // the title
        Phone.waitForScreen(1);
        assertEquals("sound on", 0, GameScreen.muteMode);
        assertEquals("the main menu's music", 1, GameScreen.currentMusic);
        // Slot 0 holds the menu music.
        Player music = players()[0];
        assertNotNull("the menu music is made", music);
        assertEquals(Player.STARTED, music.getState());

        // Hidden: another screen is shown, as the host does; every sound stops.
        Display display = Display.getDisplay(cGloftRBPF.instance);
        // Another Displayable made current hides the game's canvas, as the host does for a call.
        showOtherScreen(display);
        Phone.waitFor("the music stopped", () -> music.getState() != Player.STARTED, 5000);
        assertEquals("keyMode is kept", 1, GameScreen.currentMusic);

        // Shown again: the music currentMusic names starts again.
        display.setCurrent(game);
        // Slot 0 is read anew, as the music may be a new player.
        Phone.waitFor("the music started again", () -> players()[0] != null && players()[0].getState() == Player.STARTED, 5000);

        // A practice match on defence with sound on: the other team snaps, the effects of the
        // play are asked for (the whistle at the snap, tackles), and the next play is picked.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("InGame");
        Phone.waitFor("the play picker", () -> game.screenState == 26, 30000);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the line-up", () -> game.screenState == 9 && game.playPhase == 0, 30000);
        Phone.snap(game); // the other team's, or the player's after a turnover on the first play
        Phone.waitFor("the next play picker", () -> game.screenState == 26, 30000);
        // The whistle (7) is AMR: MicroEmulator makes no player for it, and its data stays loaded.
        assertNull(players()[7]);
        // Slot 7 has no player but keeps its loaded data.
        assertNotNull(locks()[7]);

        // Hidden and shown again during the match: the game comes back paused in its in-match
        // menu. Its quit (yes) leads back to the main menu, whose music plays again.
        showOtherScreen(display);
        // The pause lets the game handle the hide before it is shown again.
        Thread.sleep(300);
        display.setCurrent(game);
        Phone.waitFor("the in-match menu", () -> game.screenState == 14, 5000);
        // Up twice reaches the in-match menu's quit entry, as in PracticeTest.
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(1);
        Phone.waitFor("the menu music", () -> players()[0] != null && players()[0].getState() == Player.STARTED, 5000);

        // Sound off in the options (main menu entry 5 of 8 with the JAD's more-games entry, its
        // seventh row): the music stops, and neither showing the game again nor a match plays
        // anything.
        Phone.press(Phone.DOWN, 5);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(26);
        // Six downs reach the seventh row, sound.
        Phone.press(Phone.DOWN, 6);
        Phone.press(Phone.RIGHT);
        assertEquals("sound off", 1, GameScreen.muteMode);
        assertNothingPlays();
        showOtherScreen(display);
        Thread.sleep(300);
        display.setCurrent(game);
        Thread.sleep(300);
        assertNothingPlays();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(1);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        Phone.press(Phone.FIRE);
        Phone.waitForCommand("InGame");
        Phone.waitFor("the play picker", () -> game.screenState == 26, 30000);
        assertNothingPlays();
    }

    /** Shows a screen over the game, as the phone shows one of its own (a call, a message). */
    static void showOtherScreen(Display display) {
        // An empty Canvas is enough to hide the game.
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
    }

    static void assertNothingPlays() {
        Player[] players = players();
        for (int id = 0; id < players.length; id++) {
            // Null slots are sounds with no player, as the AMR ones.
            if (players[id] != null) {
                assertNotEquals("sound " + id + " plays", Player.STARTED, players[id].getState());
            }
        }
    }

    static Player[] players() {
        return (Player[]) field("soundPlayers");
    }

    static Object[] locks() {
        return (Object[]) field("soundData");
    }

    static Object field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            // Both fields are static, so no instance is passed.
            return f.get(null);
        } catch (Exception e) {
            // Any reflection failure fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
