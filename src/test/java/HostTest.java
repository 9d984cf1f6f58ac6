/*
 * Base for the tests on the headless host. It boots GameMIDlet with an in-memory record store and
 * offers polling, reflective field access, and menu navigation done with the same key presses a
 * user would make. The static midlet is shared by every subclass, so each test starts from the
 * screen and store that earlier tests left, and the helpers first bring the MIDlet to a known
 * screen.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, once per test JVM, and reads its screens.
 */
public abstract class HostTest {
    static GameMIDlet midlet;

    @BeforeClass
    public static void startHost() {
        // Only the first @BeforeClass in the JVM boots the host, and later test classes reuse the
        // MIDlet it started.
        if (midlet == null) {
            // Records go to memory, and the MIDlet class loads from the system class loader, so
            // tests can cast it to GameMIDlet and read its fields.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            waitFor("the first screen", () -> current() != null);
        }
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 5 ms for up to 30 seconds. Assert.fail throws, so a condition that never
        // holds ends the test with the name of what it waited for.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so inherited fields are not
            // found and become an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object owner, String name) {
        // Throws a ClassCastException if the field does not hold an Integer.
        return ((Integer) field(owner, name)).intValue();
    }

    /** The main menu as a user reaches it: a key on the splash, or the in-game menu's 'main menu'. */
    static MenuCanvas mainMenu() {
        // A number key ends the splash. From any other screen except the main menu (state 2), the
        // main menu is shown directly.
        if (current() instanceof MenuScreen) {
            ((MenuScreen) current()).keyPressed(Canvas.KEY_NUM5);
        } else if (!(current() instanceof MenuCanvas && midlet.state == 2)) {
            midlet.state = GameMIDlet.STATE_MAIN_MENU;
            midlet.showMenu();
        }
        waitFor("the main menu", () -> current() instanceof MenuCanvas);
        return (MenuCanvas) current();
    }

    /** Moves the main menu's cursor down to an entry and fires it. */
    static void choose(MenuCanvas menu, int entry) {
        // At most ten presses, so an entry that is never selected cannot loop forever. The fire
        // key is pressed either way.
        for (int i = 0; i < 10 && intField(menu, "selectedIndex") != entry; ++i) {
            menu.keyPressed(ResourceLoader.KEY_DOWN);
        }
        menu.keyPressed(ResourceLoader.KEY_FIRE);
    }

    /** Drops any game and starts a new one from the main menu, as a user does. */
    static GameCanvas newGame() {
        choose(mainMenu(), 0);
        // A non-null thread means the game loop has started, and not only that the screen is
        // current.
        waitFor("the play screen", () -> current() instanceof GameCanvas && field(current(), "thread") != null);
        return (GameCanvas) current();
    }

    static int pixel(MenuCanvas screen, int x, int y) {
        // Paints into an off-screen image rather than reading the host's display, and masks off
        // the alpha byte.
        Image image = Image.createImage(ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
