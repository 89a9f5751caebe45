import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The more-games page with the project's JAD: its pages and lists come from the JAD's
 * URL-* entries, back returns to the main menu, and a picked entry is opened on the way out.
 */
public class MoreGamesTest {

    /** Waits until the page shown is page. */
    static void page(final int page) throws Exception {
        // MenuScreen.selected is the page shown.
        Phone.waitFor("page " + page, () -> MenuScreen.selected == page, 5000);
    }

    @Test
    public void showsTheJadsEntriesAndOpensThePickedOneOnTheWayOut() throws Exception {
        MenusTest.start("src/main/jad/FootBall2D.jad", "memory");
        Phone.toMainMenu();
        assertEquals(8, GameScreen.listLength);
        MenusTest.open(MenusTest.MORE_GAMES);
        Phone.waitForCommand("IGP");
        Phone.waitFor("the page's lists", () -> MenuScreen.topUrls != null, 5000);
        MenusTest.settle();
        assertArrayEquals(new String[] {"http://localhost/asp3", "http://localhost/mdpl", "http://localhost/bb06"}, MenuScreen.topUrls);
        assertArrayEquals(new String[] {"http://localhost/wh-gang", "http://localhost/wh-brbo", "http://localhost/wh-to07", "http://localhost/wh"}, MenuScreen.listOneUrls);
        assertArrayEquals(new String[] {"http://localhost/bs-and1", "http://localhost/bs-vspg", "http://localhost/bs-mhmp", "http://localhost/bs"}, MenuScreen.listTwoUrls);
        // Each top URL is its own page, so 3 + 2 + 1 + 1 gives the 7 pages.
        assertEquals("3 top pages, 2 lists, sports, operator", 7, MenuScreen.itemCount);
        Phone.press(Phone.LEFT);
        // Left from page 0 wraps to the last page, 6.
        page(6); // wraps to the operator page
        Phone.press(Phone.RIGHT);
        page(0);
        Phone.press(Phone.RIGHT_SOFT); // back
        Phone.waitForCommand("MenuGame");
        Phone.waitForScreen(1);

        MenusTest.open(MenusTest.MORE_GAMES);
        Phone.waitForCommand("IGP");
        page(0);
        for (int p = 1; p <= 3; p++) {
            Phone.press(Phone.RIGHT);
            page(p);
        }
        // Page 3 is the first list.
        assertEquals(MenuScreen.listOneIndex, MenuScreen.selected);
        // Up from entry 0 wraps to entry 3, the last of the list's four.
        Phone.press(Phone.UP); // wraps to the last entry of the list
        assertEquals(3, MenuScreen.cursor);
        Phone.press(Phone.RIGHT);
        page(4);
        assertEquals("the second list starts at its first entry", 0, MenuScreen.cursor);
        Phone.press(Phone.LEFT);
        page(3);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN, 2); // wraps to the first entry and on
        assertEquals(1, MenuScreen.cursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MenusTest.hostCalls.contains("notifyDestroyed"), 10000);
        // Entry 1 of the first list. The address is kept until destroyApp hands it to the host.
        assertEquals("http://localhost/wh-brbo", GameScreen.selectedUrl);
        Phone.waitFor("the page's address handed to the host", () -> MenusTest.hostCalls.contains("platformRequest http://localhost/wh-brbo"), 5000);
    }
}
