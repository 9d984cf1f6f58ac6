import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen. show() makes it current and loads the play screen's images on its own thread,
 * drawing a bar as they come. Once all are loaded that is kept for every later loader, and
 * startLoading is called again to open the game.
 */
public class LoadingScreen extends Canvas implements Runnable {
    private static final String[] IMAGES = {
        "/taisan.png", "/kinkong.png", "/weapon1.png", "/weapon.png", "/bian.png",
        "/bg.png", "/tile.png", "/enemy1.png", "/enemy3.png", "/enemy5.png"
    };

    private static boolean loaded = false;

    private GameMIDlet midlet;
    private int progress;

    public LoadingScreen(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        midlet.display.setCurrent(this);
        new Thread(this).start();
    }

    public void run() {
        while (progress < IMAGES.length) {
            ResourceLoader.loadImage(IMAGES[progress]);
            ++progress;
            repaint();
        }
        loaded = true;
        midlet.startLoading();
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
        g.setFont(ResourceLoader.SMALL_FONT);
        g.setColor(ResourceLoader.COLOR_RED);
        g.drawString("载入中...", ResourceLoader.SCREEN_WIDTH / 2, 90, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(38, 110, 100, 8);
        g.fillRect(38, 110, 100 * progress / IMAGES.length, 8);
    }
}
