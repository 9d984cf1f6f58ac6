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
    private MenuCanvas menuCanvas;
    private MenuScreen splash;
    private GameCanvas game;

    // --- Game State ---
    public static final byte STATE_PLAYING   = 1;
    public static final byte STATE_MAIN_MENU = 2;
    public static final byte STATE_GAME_MENU = 3;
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
            splash = new MenuScreen(this);
            display.setCurrent(splash);
        } else if (current == game) {
            // Resuming resets state before restarting the game loop.
            state = STATE_PLAYING;
            game.start();
        }
    }

    public void pauseApp() {
        if (display.getCurrent() == game) {
            game.pause();
        }
    }

    public void destroyApp(boolean unconditional) {}

    // Show the menu screen, dropping the splash and, for the main menu, the game
    public void showMenu() {
        if (splash != null) splash = null;
        // Only the main menu discards the game; for the in-game menu it is kept and reused by
        // startLoading.
        if (game != null && state == STATE_MAIN_MENU) {
            game.pause();
            game = null;
        }
        if (menuCanvas == null) menuCanvas = new MenuCanvas(this);
        display.setCurrent(menuCanvas);
    }

    // Start the game if the loader allows it, otherwise show the loader
    public void startLoading() {
        // Dropping menuCanvas before System.gc lets the menu canvas be reclaimed before
        // the loader allocates.
        if (menuCanvas != null) menuCanvas = null;
        System.gc();
        loader = new LoadingScreen(this);
        if (loader.isLoaded()) {
            if (game == null) game = new GameCanvas(this);
            state = STATE_PLAYING;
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
