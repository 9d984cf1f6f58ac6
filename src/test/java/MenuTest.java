/*
 * Checks the splash and the main menu: leaving the splash by itself and on a key, the cursor
 * wrapping, the stored sound choice, story scrolling with its arrows, the high-score and about
 * screens, and the loading screen before a first game. Colours are read by painting the menu into
 * an image through HostTest.pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends HostTest {
    private static final int STORY_BLUE = 0x0000FF;

    @Test
    public void splashGoesToTheMainMenuOnItsOwnAndOnAKey() {
        // Reuses the splash if it is still current, otherwise it shows a new one, so the test does
        // not depend on which test runs first.
        MenuScreen first = current() instanceof MenuScreen ? (MenuScreen) current() : new MenuScreen(midlet);
        midlet.display.setCurrent(first);
        waitFor("the splash", () -> current() == first);
        waitFor("the splash to end on its own", () -> current() instanceof MenuCanvas);
        // State 2 is the main menu. It must be reached with no key pressed.
        assertEquals(2, midlet.state);

        MenuScreen splash = new MenuScreen(midlet);
        midlet.display.setCurrent(splash);
        waitFor("the new splash", () -> current() == splash);
        splash.keyPressed(Canvas.KEY_NUM1);
        waitFor("the main menu on a key", () -> current() instanceof MenuCanvas);
    }

    @Test
    public void mainMenuWrapsAtBothEnds() {
        MenuCanvas menu = mainMenu();
        while (intField(menu, "selectedIndex") != 0) {
            menu.keyPressed(ResourceLoader.KEY_UP);
        }
        // There are six entries, so up from index 0 wraps to 5 and down from 5 wraps back to 0.
        menu.keyPressed(ResourceLoader.KEY_UP);
        assertEquals(5, intField(menu, "selectedIndex"));
        menu.keyPressed(ResourceLoader.KEY_DOWN);
        assertEquals(0, intField(menu, "selectedIndex"));
    }

    @Test
    public void optionsStoreTheSoundChoice() {
        MenuCanvas menu = mainMenu();
        choose(menu, 1);
        menu.keyPressed(ResourceLoader.KEY_DOWN);
        // Left soft stores the choice and returns to screen 0. The test reads running as the
        // stored sound choice: down selects off and up selects on.
        menu.keyPressed(ResourceLoader.KEY_SOFT_LEFT);
        assertFalse(midlet.running);
        assertEquals(0, intField(menu, "screen"));

        choose(menu, 1);
        menu.keyPressed(ResourceLoader.KEY_UP);
        menu.keyPressed(ResourceLoader.KEY_SOFT_LEFT);
        assertTrue(midlet.running);
    }

    @Test
    public void storyScrollsWithinItsLimitsAndShowsTheArrows() {
        MenuCanvas menu = mainMenu();
        choose(menu, 2);
        menu.keyPressed(ResourceLoader.KEY_UP);
        // After an up, scrollY is expected at 30, and after thirty downs at -150, the two ends of
        // the text.
        assertEquals(30, intField(menu, "scrollY"));
        // Blue is the story background at x 88. At the top end, y 6 shows only background, while y
        // 214 holds something else. At the bottom end, the two are expected to swap.
        assertEquals(STORY_BLUE, pixel(menu, 88, 6));
        assertNotEquals(STORY_BLUE, pixel(menu, 88, 214));

        for (int i = 0; i < 30; ++i) {
            menu.keyPressed(ResourceLoader.KEY_DOWN);
        }
        assertEquals(-150, intField(menu, "scrollY"));
        assertTrue(storyTextShown(menu));
        assertNotEquals(STORY_BLUE, pixel(menu, 88, 6));
        assertEquals(STORY_BLUE, pixel(menu, 88, 214));

        // Right soft leaves the story for screen 0.
        menu.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        assertEquals(0, intField(menu, "screen"));
    }

    /** Looks for anything but the blue background between the arrows, where the lines are drawn. */
    private static boolean storyTextShown(MenuCanvas menu) {
        Image image = Image.createImage(ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
        menu.paint(image.getGraphics());
        // Covers rows 15..114, the full screen width, in one getRGB call.
        int[] rgb = new int[ResourceLoader.SCREEN_WIDTH * 100];
        image.getRGB(rgb, 0, ResourceLoader.SCREEN_WIDTH, 0, 15, ResourceLoader.SCREEN_WIDTH, 100);
        for (int i = 0; i < rgb.length; ++i) {
            if ((rgb[i] & 0xFFFFFF) != STORY_BLUE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void highScoresAndAboutReturnOnRightSoft() {
        MenuCanvas menu = mainMenu();
        for (int entry = 3; entry <= 4; ++entry) {
            choose(menu, entry);
            // A fire on the opened screen must not move it. Entries 3 and 4 are expected to open
            // screens 4 and 5.
            menu.keyPressed(ResourceLoader.KEY_FIRE);
            assertEquals(entry + 1, intField(menu, "screen"));
            menu.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
            assertEquals(0, intField(menu, "screen"));
        }
    }

    @Test
    public void startGamePassesTheLoadingScreenIntoThePlayScreen() {
        // loaded is static, so a new LoadingScreen reports whether any loader has finished. The
        // test expects false before its game starts and true after.
        assertFalse(new LoadingScreen(midlet).isLoaded());
        newGame();
        assertTrue(new LoadingScreen(midlet).isLoaded());
    }
}
