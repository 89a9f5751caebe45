import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cGloftRBPF extends MIDlet {

    // The MIDlet that starts the game: it creates the GameScreen once, shows it and runs its
    // thread. GameScreen and MenuScreen reach the MIDlet and the shared random source here.

    public static cGloftRBPF instance;
    public static MIDlet midlet;
    public static Random random = new Random();
    GameScreen game;

    public final void startApp() {
        // startApp runs again after every pause, so the screen and its thread are made only once.
        if (game == null) {
            instance = this;
            midlet = this;
            game = new GameScreen();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // A page picked on the more-games screen is opened on the way out.
        if (game != null) {
            game.openUrl();
        }
        // Called after openUrl, so the page is requested while the MIDlet is still alive.
        notifyDestroyed();
    }
}
