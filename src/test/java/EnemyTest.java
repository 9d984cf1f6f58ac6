/*
 * Drives the enemies of a running play screen and checks their patrols, weapon hits, contact
 * damage with the invulnerable span that follows it, and the best-scores list that finished games
 * leave. Each test starts a fresh game from the main menu. It reaches the game's private player
 * and enemy list through HostTest's reflection helpers, and it polls with waitFor while the game's
 * own loop thread moves everything.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest extends HostTest {
    private GameCanvas game;
    private Player player;
    private Vector enemies;

    @Before
    public void play() {
        // A new GameCanvas builds its enemies again from ENEMIES, so enemies hurt or removed by an
        // earlier test are back at full strength.
        game = newGame();
        player = (Player) field(game, "player");
        enemies = (Vector) field(game, "enemies");
    }

    /**
     * Returns the first enemy of that kind still in the game's list, or throws an AssertionError,
     * so a kind that has already fallen fails the test instead of giving null.
     */
    private Enemy ofKind(int kind) {
        for (int i = 0; i < enemies.size(); ++i) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            if (enemy.kind == kind) {
                return enemy;
            }
        }
        throw new AssertionError("no enemy of kind " + kind);
    }

    /** Waits for the enemy to turn back and returns the farthest x or y it reached before. */
    private int turn(Enemy enemy, int away, boolean vertical) {
        // The one-element array lets the lambda update a value, because it may capture only
        // effectively final locals. Moving in the negative direction, it keeps the least position;
        // moving in the positive direction, it keeps the least negated position, which is the
        // greatest position.
        int[] farthest = {Integer.MAX_VALUE};
        waitFor("a turn", () -> {
            int position = vertical ? enemy.getY() : enemy.getX();
            farthest[0] = Math.min(farthest[0], away < 0 ? position : -position);
            // The turn is seen when the velocity has the same size as before and the opposite
            // sign.
            return enemy.velocity == -away;
        });
        // Undoes the negation: moving right at away 5 through x 595, 600 and then back to 595, the
        // array holds -600, and 600 is returned.
        return away < 0 ? farthest[0] : -farthest[0];
    }

    @Test
    public void enemiesPatrolAndTurnAtTheirBounds() {
        Enemy walker = ofKind(1);
        Enemy flyer = ofKind(3);
        int left = flyer.getX();
        // Checks two turns for each enemy, one at each end. The walker is checked first and the
        // flyer second, and away is read again before each turn. The flyer is followed by y,
        // because the test treats its bounds of 40..110 as heights.
        for (int i = 0; i < 4; ++i) {
            Enemy enemy = i < 2 ? walker : flyer;
            int away = enemy.velocity;
            int reached = turn(enemy, away, enemy == flyer);
            if (away < 0) {
                int bound = intField(enemy, "minBound");
                // An enemy may run up to two pixels past its bound before it turns back, and the
                // same holds for the other bound in the other branch.
                assertTrue(reached <= bound && reached >= bound - 2);
            } else {
                int bound = intField(enemy, "maxBound");
                assertTrue(reached >= bound && reached <= bound + 2);
            }
        }
        // Patrolling only up and down, the flyer must end at the x it started from.
        assertEquals(left, flyer.getX());
    }

    @Test
    public void weaponHitsTakeHitPointsUntilTheEnemyFalls() {
        Enemy walker = ofKind(1);
        // The player is 50 px left of the walker on the lower floor, close enough for the thrown
        // weapon to reach it.
        player.body.setPosition(walker.getX() - 50, player.lowerFloorY);
        game.keyPressed(ResourceLoader.KEY_FIRE);
        // A hit subtracts player.weaponType from the enemy's hit points. After it, the test
        // expects turnAround to leave the walker in state 1 with velocity -5.
        waitFor("a hit", () -> walker.hitPoints == 4);
        assertEquals(1, walker.state);
        assertEquals(-5, walker.velocity);

        // Kind 5 stops to fight next to the player, where each throw hits it.
        Enemy boss = ofKind(5);
        player.body.setPosition(boss.getX() - 30, player.lowerFloorY);
        waitFor("the boss to stop", () -> boss.state == 1);
        while (boss.hitPoints > 0) {
            // This copy is needed because the lambda below cannot read a changing field value as
            // its expected value. Each throw must cost exactly one point. Waiting for the stand
            // lets the previous throw finish before the next fire key.
            int hitPoints = boss.hitPoints;
            waitFor("the player to stand", () -> player.state == Player.STATE_STAND);
            game.keyPressed(ResourceLoader.KEY_FIRE);
            waitFor("a hit", () -> boss.hitPoints == hitPoints - 1);
        }
        waitFor("the boss to fall", () -> !enemies.contains(boss));
        // Only the boss has fallen in this game, and each fallen enemy adds ENEMY_SCORE, which is
        // 100.
        assertEquals(100, intField(game, "score"));
        // The enemy has to be removed from the LayerManager as well as from the vector, or it
        // would still be painted.
        for (int i = 0; i < game.layers.getSize(); ++i) {
            assertFalse(game.layers.getLayerAt(i) == boss);
        }
    }

    @Test
    public void touchingAnEnemyCostsHealthButNotWhileInvulnerable() throws Exception {
        Enemy boss = ofKind(5);
        player.body.setPosition(boss.getX() - 30, player.lowerFloorY);
        // The full health bar is 33, so any value below that shows that a contact has hurt the
        // player.
        waitFor("a touch", () -> player.health < 33);

        // Paused, the game's clock stands still, so the player stays invulnerable however long the
        // enemies go on touching.
        Thread loop = (Thread) field(game, "thread");
        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        // Waiting for the old loop thread to die means no frame runs alongside the direct calls to
        // updateEnemies below.
        waitFor("the loop to stop", () -> !loop.isAlive());
        int health = player.health;
        Method update = GameCanvas.class.getDeclaredMethod("updateEnemies");
        update.setAccessible(true);
        for (int i = 0; i < 5; ++i) {
            update.invoke(game);
        }
        // The boss still overlaps the player, so the unchanged health comes from invulnerability
        // and not from distance.
        assertTrue(boss.collidesWith(player.body, false));
        assertTrue(player.invulnerable);
        assertEquals(health, player.health);

        game.keyPressed(ResourceLoader.KEY_SOFT_RIGHT);
        // Once play resumes, the clock passes INVULNERABLE_TIME and the touch that follows hurts
        // again.
        waitFor("the next touch", () -> player.health < health);
    }

    @Test
    public void finishedGamesScoresShowBestFirstOnTheHighScoreScreen() {
        int[] finished = {100, 250};
        for (int i = 0; i < finished.length; ++i) {
            // The GameCanvas constructor resets the static nextScreen to 0, so the second game
            // does not end at once.
            GameCanvas game = i == 0 ? this.game : newGame();
            setField(game, "score", Integer.valueOf(finished[i]));
            // Setting nextScreen to 3 makes the running loop save the score and go back to the
            // main menu (state 2). From an empty store, 100 gives {100,0,0,0,0}. Then 250 passes
            // 100 and pushes it down one place.
            GameCanvas.nextScreen = 3;
            waitFor("the main menu", () -> current() instanceof MenuCanvas && midlet.state == 2);
        }
        assertArrayEquals(new int[] {250, 100, 0, 0, 0}, (int[]) field(current(), "scores"));
    }
}
