import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game starts in MicroEmulator: splash, loading, the main menu, and a key moves its cursor. */
public class StartTest {

    @Test
    public void startsToTheMainMenuAndTheCursorMoves() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        // The cursor's place in the list is row plus scroll, so a press that scrolls still counts
        // as one.
        int cursor = GameScreen.cursorRow + GameScreen.scrollOffset;
        Phone.press(Phone.DOWN);
        assertEquals(cursor + 1, GameScreen.cursorRow + GameScreen.scrollOffset);
    }
}
