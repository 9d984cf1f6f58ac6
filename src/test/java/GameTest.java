/*
 * Plays fresh games through key events and checks walking with scrolling, jumps onto both floors,
 * the throw and the kick, the form change on '7', a fall into a gap, both ways back to the main
 * menu, pausing, and the in-game menu. The positions used follow the level in GameCanvas. The
 * first lower floor covers x 0..319, so a walk right from x 270 falls into the gap. The platform
 * covers x 672..767, and the level ends at x 1403.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Layer;

import org.junit.Before;
import org.junit.Test;

public class GameTest extends HostTest {
    private GameCanvas game;
    private Player player;

    @Before
    public void play() {
        game = newGame();
        player = (Player) field(game, "player");
    }

    private int x() {
        return player.body.getX();
    }

    /**
     * Counts by identity how often the layer appears in the LayerManager, since one sprite may sit
     * there more than once.
     */
    private int copiesInLayers(Layer layer) {
        int copies = 0;
        for (int i = 0; i < game.layers.getSize(); ++i) {
            if (game.layers.getLayerAt(i) == layer) {
                ++copies;
            }
        }
        return copies;
    }

    private void backAtMainMenu() {
        waitFor("the main menu", () -> current() instanceof MenuCanvas && midlet.state == 2);
        // Returning to the main menu is expected to clear the MIDlet's game field as well as show
        // the menu.
        assertNull(field(midlet, "game"));
    }

    @Test
    public void walkingScrollsTheViewAndTheBackgroundUntilTheKeyIsReleased() {
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        waitFor("the view to scroll", () -> player.scrollOffset >= 20);
        game.keyReleased(ResourceLoader.KEY_RIGHT);
        waitFor("the walk to stop", () -> player.state == Player.STATE_STAND);
        // The player starts at x 10, and the test expects steps of 5 px to the right, so x stays
        // at 10 plus a multiple of 5.
        assertEquals(0, (x() - 10) % 5);
        // paint draws the background at bgOffset, so the background has to scroll by the same
        // amount as the view, in the opposite direction.
        assertEquals(-player.scrollOffset, game.bgOffset);

        int right = x();
        game.keyPressed(ResourceLoader.KEY_LEFT);
        waitFor("the walk back", () -> x() < right);
        game.keyReleased(ResourceLoader.KEY_LEFT);
        waitFor("the walk to stop", () -> player.state == Player.STATE_STAND);
        // Steps to the left are expected to be 2 px each.
        assertEquals(0, (right - x()) % 2);
    }

    @Test
    public void jumpsLandOnTheLowerAndTheUpperFloor() {
        int floor = player.body.getY();
        // '2' is the jump key. The rise must pass 50 px above the floor before the landing is
        // checked.
        game.keyPressed('2');
        waitFor("the rise", () -> player.body.getY() < floor - 50);
        waitFor("the landing", () -> player.state == Player.STATE_STAND);
        assertEquals(player.lowerFloorY, player.body.getY());

        // Right in the air carries the jump from the lower floor onto the platform over the gap;
        // the game is paused while both keys go in, so that they meet the same frame.
        Thread loop = (Thread) field(game, "thread");
        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        waitFor("the loop to stop", () -> !loop.isAlive());
        // x 590 lies on the second lower floor, whose tiles end at x 639. The gap below the
        // platform follows.
        player.body.setPosition(590, player.lowerFloorY);
        player.onKeyPressed('2');
        player.onKeyPressed(ResourceLoader.KEY_RIGHT);
        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        waitFor("the landing", () -> player.state == Player.STATE_STAND);
        // Past x 660, the body has crossed the gap. It must rest at upperFloorY, which is 116, and
        // not at the lower floor's 156.
        assertTrue(x() > 660);
        assertEquals(player.upperFloorY, player.body.getY());
    }

    @Test
    public void fireThrowsTheWeaponAndFireInTheAirKicks() {
        // No weapon flies before the first fire key.
        assertFalse(player.weapon.isVisible());
        assertEquals(0, player.weapon.getX());
        game.keyPressed(ResourceLoader.KEY_FIRE);
        // The flight's end takes the weapon out of the layers. The host's insert keeps the copy
        // that was already there, so one copy goes.
        int flying = copiesInLayers(player.weapon);
        waitFor("the throw", () -> player.weapon.isVisible());
        // While the weapon flies, it is expected at layer index 2, right after the body and the
        // shield.
        assertSame(player.weapon, game.layers.getLayerAt(2));
        waitFor("the flight to end", () -> !player.weapon.isVisible());
        // The flight must carry the weapon at least 110 px to the right of the thrower.
        assertTrue(player.weapon.getX() >= x() + 110);
        assertEquals(flying - 1, copiesInLayers(player.weapon));

        game.keyPressed('2');
        // The fire key is pressed only once the body is more than 30 px above the floor, so it
        // counts as fire in the air.
        waitFor("the rise", () -> player.body.getY() < player.lowerFloorY - 30);
        game.keyPressed(ResourceLoader.KEY_FIRE);
        waitFor("the kick", () -> player.weapon.isVisible());
        assertSame(player.weapon, game.layers.getLayerAt(2));
    }

    @Test
    public void sevenChangesTheFormAndBack() {
        game.keyPressed('7');
        // The kinkong form is 66 by 53 px, and it brings weaponType 3 with a weapon 40 px wide.
        waitFor("kinkong", () -> player.body.getWidth() == 66 && player.body.getHeight() == 53
                && player.state == Player.STATE_STAND);
        assertEquals(3, player.weaponType);
        assertEquals(40, player.weapon.getWidth());

        // Kinkong rests on the floor: it walks without falling.
        int x = x();
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        waitFor("a walk", () -> x() > x + 20);
        assertEquals(Player.STATE_WALK, player.state);
        game.keyReleased(ResourceLoader.KEY_RIGHT);

        game.keyPressed('7');
        // Back in the 56 px taisan form, weaponType is 1 again, and two changes have cost no life.
        waitFor("taisan", () -> player.body.getWidth() == 56 && player.state == Player.STATE_STAND);
        assertEquals(1, player.weaponType);
        assertEquals(3, player.lives);
    }

    @Test
    public void walkingIntoAGapCostsALifeAndRespawnsAtTheLaunchPoint() {
        // Walking right from x 270 reaches the end of the floor tiles at x 320.
        player.body.setPosition(270, player.lowerFloorY);
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        waitFor("the fall", () -> player.lives == 2);
        game.keyReleased(ResourceLoader.KEY_RIGHT);
        waitFor("the respawn", () -> player.state == Player.STATE_STAND);
        // The respawn puts the player back where the fall began, on the lower floor, and the view
        // scroll is not moved forward.
        assertEquals(270, x());
        assertEquals(player.lowerFloorY, player.body.getY());
        assertTrue(player.scrollOffset <= 0);
    }

    @Test
    public void reachingTheLevelEndReturnsToTheMainMenu() {
        // Eight pixels short of the level end at 1403, a short walk makes the game set nextScreen
        // to 3.
        player.body.setPosition(1395, player.lowerFloorY);
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        backAtMainMenu();
    }

    @Test
    public void losingTheLastLifeReturnsToTheMainMenu() {
        player.lives = 1;
        // With one life left, the fall into the gap ends the game through nextScreen 5 instead of
        // a respawn.
        player.body.setPosition(270, player.lowerFloorY);
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        backAtMainMenu();
    }

    @Test
    public void rightSoftAndTheHostPauseAndResumePlay() {
        Thread loop = (Thread) field(game, "thread");
        // The right key is never released, so after each resume the walk goes on without a new key
        // press.
        game.keyPressed(ResourceLoader.KEY_RIGHT);
        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        waitFor("the loop to stop", () -> !loop.isAlive());
        int x = x();
        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        waitFor("the walk to go on", () -> x() > x);

        // The host's pause has to clear the loop thread just as the soft key does, and startApp
        // has to start it again.
        midlet.pauseApp();
        assertNull(field(game, "thread"));
        midlet.startApp();
        int paused = x();
        waitFor("the walk to go on", () -> x() > paused);
    }

    @Test
    public void leftSoftOpensTheInGameMenu() {
        game.keyPressed(ResourceLoader.KEY_SOFT_LEFT);
        waitFor("the in-game menu", () -> current() instanceof MenuCanvas);
        // State 3 is the in-game menu. In it, entry 1 opens screen 3, right soft returns, entry 0
        // resumes this same game with a live loop, and entry 2 leaves for the main menu.
        assertEquals(3, midlet.state);
        MenuCanvas menu = (MenuCanvas) current();
        choose(menu, 1);
        assertEquals(3, intField(menu, "screen"));
        menu.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        choose(menu, 0);
        waitFor("the same game", () -> current() == game && field(game, "thread") != null);

        game.keyPressed(ResourceLoader.KEY_SOFT_LEFT);
        waitFor("the in-game menu", () -> current() instanceof MenuCanvas);
        choose((MenuCanvas) current(), 2);
        backAtMainMenu();
    }
}
