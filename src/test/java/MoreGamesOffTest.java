import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** With every URL-* entry of the JAD set to del or no, the main menu has seven entries and no more-games page. */
public class MoreGamesOffTest {

    @Test
    public void menuHasSevenEntriesWithoutMoreGames() throws Exception {
        // The three top entries become del; every other http entry becomes no. The del entries no
        // longer start with http, so the second replace skips them.
        String jad = new String(Files.readAllBytes(new File("src/main/jad/FootBall2D.jad").toPath()), StandardCharsets.UTF_8)
                .replaceAll("(URL-(ASP3|MDPL|BB06)): .*", "$1: del").replaceAll("(URL-[A-Z0-9-]+): http.*", "$1: no");
        // A temporary copy keeps the project's JAD as it is.
        File file = File.createTempFile("nourls", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        MenusTest.start(file.getPath(), "memory");
        Phone.toMainMenu();
        assertFalse(GameScreen.hasMoreGames);
        assertEquals(7, GameScreen.listLength);
        // With seven entries, index 4 is the options.
        MenusTest.open(MenusTest.MORE_GAMES); // the fifth entry is now the options
        Phone.waitForScreen(26);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(1);
    }
}
