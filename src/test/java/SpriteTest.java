import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game's Sprite, loaded from the packs through GameScreen's loaders as the game loads it: an
 * animation runs to its end, the same animation set again goes on where it is, one that is not
 * there counts as ended and draws nothing, and two players of one entry draw in their own palettes.
 */
public class SpriteTest {

    @Test
    public void animationRunsToItsEndAndPlayersDrawInTheirOwnPalettes() throws Exception {
        GameScreen g = Phone.start();
        Phone.toMainMenu();

        Sprite coin = g.loadSprite(12, 2, true, true); // the coin toss's spin, animation 1
        coin.setAnimation(1);
        // One update first, so a second setAnimation that restarted the animation would show as a
        // changed step.
        coin.update();
        int step = coin.step;
        coin.setAnimation(1);
        assertEquals("set again, it goes on", step, coin.step);
        int updates = 0;
        while (!coin.isAnimationDone()) {
            coin.update();
            // Pack 2 #12 has 4 steps of 5 ticks, so about 20 updates end it; the bound turns a
            // spin that never ends into a failure, not a hang.
            assertTrue("the spin ends", ++updates < 100);
        }
        // The coin sprite holds 4 animations, so 99 is one that is not there.
        coin.setAnimation(99);
        assertTrue(coin.isAnimationDone());

        // two players of one entry, home team 3 and away team 20 (palette team * 2 + side)
        Sprite home = g.loadSpriteWithPalette(0, 6, true, 0, 3 * 2, true);
        Sprite away = g.loadSpriteWithPalette(0, 6, true, 1, 20 * 2 + 1, true);
        assertSame("one entry's data is shared", home.style, away.style);
        // The flat art is colour 0 of the drawing palette: palette 6 for home, 41 for away.
        assertEquals(home.style.queueHead[6][0], centre(home, 0));
        assertEquals(away.style.queueHead[41][0], centre(away, 0));
        assertFalse(centre(home, 0) == centre(away, 0));
        assertEquals("no animation draws nothing", 0x000000, centre(home, -1));
    }

    /** Draws the sprite at the middle of a black 40x40 image and reads the colour there. */
    static int centre(Sprite sprite, int animation) {
        Image image = Image.createImage(40, 40);
        image.getGraphics().setColor(0);
        image.getGraphics().fillRect(0, 0, 40, 40);
        sprite.setAnimation(animation);
        sprite.setPosition(20, 20);
        sprite.draw(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 20, 20, 1, 1);
        // The mask drops alpha so the value compares with palette colours and 0x000000.
        return rgb[0] & 0xffffff;
    }
}
