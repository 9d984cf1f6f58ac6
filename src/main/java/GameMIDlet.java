import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Screens are created lazily and their fields nulled when left, so only the active screen stays
 * reachable during the System.gc calls.
 */
public class GameMIDlet extends MIDlet {

    public Display display;
    public boolean running = true;

    // --- Screens ---
    private MenuCanvas stage;
    private MenuScreen menu;
    private GameCanvas game;

    // --- Game State ---
    public static final byte STATE_MENU   = 1;
    public static final byte STATE_PAUSED = 2;
    public static final byte STATE_OVER   = 3;
    public byte state;

    private LoadingScreen loader;

    public GameMIDlet() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        Displayable current = display.getCurrent();

        // A null current screen only happens on first launch; resuming from a pause finds the game
        // canvas still current.
        if (current == null) {
            // First launch
            menu = new MenuScreen(this);
            display.setCurrent(menu);
        } else if (current == game) {
            // Resuming resets state before restarting the game loop.
            state = STATE_MENU;
            game.start();
        }
    }

    public void pauseApp() {
        if (display.getCurrent() == game) {
            game.pause();
        }
    }

    public void destroyApp(boolean unconditional) {}

    // Show the stage screen, dropping the first screen and a paused game
    public void showStage() {
        if (menu != null) menu = null;
        // Only a paused game is discarded here; a game in any other state is kept and reused by
        // startLoading.
        if (game != null && state == STATE_PAUSED) {
            game.pause();
            game = null;
        }
        if (stage == null) stage = new MenuCanvas(this);
        display.setCurrent(stage);
    }

    // Start the game if the loader allows it, otherwise show the loader
    public void startLoading() {
        // Dropping the stage reference before System.gc lets the menu canvas be reclaimed before
        // the loader allocates.
        if (stage != null) stage = null;
        System.gc();
        loader = new LoadingScreen(this);
        if (loader.isLoaded()) {
            if (game == null) game = new GameCanvas(this);
            state = STATE_MENU;
            loader = null;
            display.setCurrent(game);
            game.start();
        } else {
            loader.show();
        }
    }

    // Handle requests to exit the application
    public void exit() {
        System.gc();
        // notifyDestroyed does not call destroyApp, so cleanup is run explicitly first.
        destroyApp(false);
        notifyDestroyed();
    }
}
