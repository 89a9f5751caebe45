import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Yes to the main menu's exit question ends the MIDlet through destroyApp (a JVM of its own). */
public class ExitTest {

    @Test
    public void yesEndsTheMIDlet() throws Exception {
        MenusTest.start("src/main/jad/FootBall2D.jad", "memory");
        Phone.toMainMenu();
        MenusTest.open(MenusTest.EXIT);
        Phone.waitForScreen(0);
        // The question opens on no (row 1); one press up lands on yes, row 0.
        Phone.press(Phone.UP); // yes
        assertEquals(0, MenusTest.cursor());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MenusTest.hostCalls.contains("notifyDestroyed"), 10000);
        assertEquals((GameScreen.stateFlags & GameScreen.GAME_FLAG_RUNNING), 0);
        // Nothing was picked on the more-games screen, so destroyApp hands the host no address.
        assertTrue("no page was picked, none is opened", !MenusTest.hostCalls.toString().contains("platformRequest"));
    }
}
