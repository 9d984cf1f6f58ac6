/*
 * Enemy sprite that patrols between two bounds and can switch to an advance state; configure must
 * run before updateMovement, because it sets the bounds, the target and the frame sequences. In
 * state 0 it moves horizontally, or vertically for kind 3, and reverses by negating velocity at
 * either bound. Kind 5 switches to state 1 once it is within 40 px of the target's x. In state 1
 * every kind except 5 keeps moving by velocity while ahead of the target. setState and turnAround
 * pick the animation by indexing frameSequences with the state.
 */
import javax.microedition.lcdui.game.Sprite;

public class Enemy extends Sprite {

    public final int KIND_NONE ;
    public final int KIND_WALK;

    public int[][] frameSequences;
    public int state;
    public int hitPoints;
    private int minBound;
    private int maxBound;

    public int stepLimit;
    public boolean interruptible;
    private Sprite target;
    public int kind;

    public static final int STATE_PATROL  = 1;
    public static final int STATE_ATTACK  = 2;
    public static final int STATE_RETREAT = 3;
    public static final int STATE_FLEE = 4;
    public static final int STATE_CHASE   = 5;

    public int velocity;

    // ─────────────────────────────────────────────────────────────────────────
    public Enemy(String imagePath, int frameWidth, int frameHeight) {
        super(ResourceLoader.loadImage(imagePath), frameWidth, frameHeight);
        KIND_NONE = 0;
        KIND_WALK = 1;
        interruptible = false;
        hitPoints = 5;
        stepLimit = 2;
        velocity = -2;

        // Centering the reference pixel keeps the sprite in place when setTransform mirrors it.
        defineReferencePixel(getWidth() / 2, getHeight() / 2);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // params: [kind, startX, startY, minBound, maxBound]
    public void configure(int[] params, Sprite target, int[][] frameSequences) {
        kind      = params[0];
        int spawnX = params[1];
        int spawnY = params[2];
        minBound   = params[3];
        maxBound   = params[4];
        this.target = target;

        // updateMovement handles state 0 as the patrol case, so frameSequences[0] must exist.
        state = 0;
        this.frameSequences = frameSequences;

        if (kind == 5) hitPoints = 15;

        setFrameSequence(this.frameSequences[state]);
        setPosition(spawnX, spawnY);
    }

    // ─────────────────────────────────────────────────────────────────────────
    public void updateMovement() {
        switch (state) {
            case 0: {
               //* ─────────  PATROL PHASE ──────────*//
                if (kind != 3) {                            // horizontal patrol
                    // Bounds are checked before moving, so the sprite can pass a bound by up to
                    // one step; for example, with minBound 100, x 99 and velocity -2, velocity
                    // becomes 2 and x becomes 101.
                    if (getX() < minBound) {            // hit left limit
                        setTransform(Sprite.TRANS_MIRROR);      // face right
                        velocity = -velocity;                     // bounce back
                    }
                    if (getX() > maxBound) { // hit right limit
                        setTransform(Sprite.TRANS_NONE);  // face left
                        velocity = -velocity;
                    }
                    move(velocity, 0);
                } else {        // vertical patrol
                    if (getY() < minBound) {
                        velocity = -velocity; // bounce back
                        }
                    if (getY() > maxBound) { // hit bottom limit
                        velocity = -velocity;
                    }
                    move(0,velocity );
                }

                nextFrame();  // advance one animation frame

            
                // With the target at x 200, this triggers once the enemy's x drops below 240.
                if (kind == 5 && getX() < target.getX() + 40) {
                    setState(1);
                    }
                break;
            }

            case 1: {
                // keep moving while still ahead of the target
                if (kind != 5 && getX() > target.getX() - target.getWidth() - 10) {
                    move(velocity, 0);
                }
                nextFrame();
                break;
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    public void setState(int newState) {
        state = newState;
        interruptible = false;
        // frameSequences must hold an entry for every state passed here.
        setFrameSequence(this.frameSequences[state]);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Face the default direction, move left at speed 5 and switch to state 1
    public void turnAround() {
        setTransform(Sprite.TRANS_NONE);
        // State 1 moves by velocity, so the enemy then advances left 5 px per update.
        velocity = -5;
        setState(1);
    }
}
