import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * Play screen. Its own thread runs the loop: each frame updates the player and the enemies, acts on
 * nextScreen, then repaints. A null thread means the game is paused.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** Set by Player: 3 when the level end is reached, 5 when no life is left. */
    public static int nextScreen;

    public LayerManager layers;
    public TiledLayer obstacle;
    public int bgOffset;

    private GameMIDlet midlet;
    private Player player;
    private Image background;
    private Vector enemies = new Vector();
    private Stopwatch clock = new Stopwatch();
    private int score;
    private Thread thread;

    private static final int FRAME_TIME = 50;
    private static final int INVULNERABLE_TIME = 1500;
    private static final int CONTACT_DAMAGE = 11;
    private static final int ENEMY_SCORE = 100;

    /**
     * The level is 180 columns of 8x8 tiles, 1440 px, past the level end at 1403. Each row of FLOORS
     * is {column, row, columns, rows}: the lower floor's top is row 24 (y 192), the platform's row 17
     * (y 136), and the columns left empty are gaps.
     */
    private static final int TILE = 8;
    private static final int[][] FLOORS = {
        {0, 24, 40, 4}, {46, 24, 34, 4}, {84, 17, 12, 4}, {100, 24, 40, 4}, {146, 24, 34, 4}
    };

    /** One row an enemy, as Enemy.configure reads it: {kind, startX, startY, minBound, maxBound}. */
    private static final int[][] ENEMIES = {
        {1, 420, 160, 400, 600}, {3, 720, 60, 40, 110}, {1, 1000, 160, 880, 1100},
        {5, 1300, 160, 1200, 1380}
    };
    private static final int[][] ENEMY_FRAMES = { {0, 1}, {2, 3} };

    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        nextScreen = 0;

        background = ResourceLoader.loadImage("/bg.png");
        obstacle = new TiledLayer(180, 28, ResourceLoader.loadImage("/tile.png"), TILE, TILE);
        for (int i = 0; i < FLOORS.length; ++i) {
            obstacle.fillCells(FLOORS[i][0], FLOORS[i][1], FLOORS[i][2], FLOORS[i][3], 1);
        }

        player = new Player();
        // Body y on each floor: both forms' floor boxes (taisan rows 30..40, kinkong rows 50..60, 8 px
        // higher after the change) overlap its tiles there, and the jumps and respawn drops onto it
        // first touch it at a y that snaps to it.
        player.upperFloorY = 116;
        player.lowerFloorY = 156;
        player.body.setPosition(10, player.lowerFloorY);

        // The body comes first and attach adds the shield and weapon, so index 2 is the weapon's.
        layers = new LayerManager();
        layers.append(player.body);
        player.attach(this);
        for (int i = 0; i < ENEMIES.length; ++i) {
            Enemy enemy = new Enemy("/enemy" + ENEMIES[i][0] + ".png", 24, 32);
            enemy.configure(ENEMIES[i], player.body, ENEMY_FRAMES);
            enemies.addElement(enemy);
            layers.append(enemy);
        }
        layers.append(obstacle);
        layers.setViewWindow(0, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
    }

    public void start() {
        if (thread == null) {
            clock.resume();
            thread = new Thread(this);
            thread.start();
        }
    }

    public void pause() {
        thread = null;
        clock.pause();
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (thread == current) {
            long frameStart = System.currentTimeMillis();
            player.update();
            updateEnemies();
            if (nextScreen == 3 || nextScreen == 5) {
                saveScore(score);
                midlet.state = GameMIDlet.STATE_MAIN_MENU;
                midlet.showMenu();
                return;
            }
            repaint();
            long wait = FRAME_TIME - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Moves the enemies; a visible weapon that hits one is spent, and the enemy loses weaponType hit
     * points. Touching one hurts the player, who then stays invulnerable for a span of game time.
     */
    private void updateEnemies() {
        if (player.invulnerable && clock.getElapsed() > INVULNERABLE_TIME) {
            player.invulnerable = false;
        }
        Sprite weapon = player.weapon;
        for (int i = enemies.size() - 1; i >= 0; --i) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            enemy.updateMovement();
            if (weapon.collidesWith(enemy, false)) {
                weapon.setVisible(false);
                layers.remove(weapon);
                enemy.hitPoints -= player.weaponType;
                if (enemy.hitPoints <= 0) {
                    layers.remove(enemy);
                    enemies.removeElementAt(i);
                    score += ENEMY_SCORE;
                    continue;
                }
                enemy.turnAround();
            }
            if (!player.invulnerable && enemy.collidesWith(player.body, false)) {
                player.takeDamage(CONTACT_DAMAGE);
                player.invulnerable = true;
                clock.reset();
            }
        }
    }

    /** Left soft opens the in-game menu, right soft pauses and resumes; the rest go to the player. */
    protected void keyPressed(int keyCode) {
        if (keyCode == ResourceLoader.KEY_SOFT_LEFT) {
            pause();
            midlet.state = GameMIDlet.STATE_GAME_MENU;
            midlet.showMenu();
        } else if (keyCode == ResourceLoader.KEY_SOFT_RIGHT) {
            if (thread == null) {
                start();
            } else {
                pause();
                repaint();
            }
        } else if (thread != null) {
            player.onKeyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        player.onKeyReleased(keyCode);
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
        g.drawImage(background, bgOffset, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(background, bgOffset + ResourceLoader.SCREEN_WIDTH, 0, Graphics.TOP | Graphics.LEFT);
        layers.paint(g, 0, 0);

        // Lives, then health as a bar of 33 px, one a point.
        g.setFont(ResourceLoader.SMALL_FONT);
        g.setColor(ResourceLoader.COLOR_RED);
        g.drawString("生命 " + player.lives, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawRect(60, 6, 33, 5);
        g.fillRect(60, 6, player.health, 5);
        if (thread == null) {
            g.drawString("暂停", ResourceLoader.SCREEN_WIDTH / 2, 100, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The five best scores, best first, from the record store; zeros where none is kept yet. */
    public static int[] loadScores() {
        int[] scores = new int[5];
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; ++i) {
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {}
        return scores;
    }

    /** Enters a score into the five best: each lower score it passes moves down one place. */
    public static void saveScore(int score) {
        int[] scores = loadScores();
        for (int i = 0; i < scores.length; ++i) {
            if (score > scores[i]) {
                int lower = scores[i];
                scores[i] = score;
                score = lower;
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; ++i) {
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }
}
