import javax.microedition.lcdui.game.Sprite;

public class Player {

    public final int idleFrame = 0;
    public final int runFrame  = 1;

    public static final int STATE_STAND      = 0;
    public static final int STATE_WALK       = 1;
    public static final int STATE_JUMP       = 2;
    public static final int STATE_SHOOT      = 3;
    public static final int STATE_FORM_CHANGE = 4;
    public static final int STATE_SHIELD     = 5;   // shield animation, then form swap
    public static final int STATE_DEATH      = 6;
    public static final int STATE_KICK       = 7;

    public int state;
    public int direction;   // 1 = right, 0 = left
    public boolean active = false;

    private int form;        // 0 = taisan, 1 = kinkong
    private int launchX;     // x position the player respawns at
    private int launchXPos;  
    private int launchY;

    // ─── Frame tables ────────────────────────────────────────────────────────
    // Idle sequences per form
    private static final int[][] idleFrames = { {0, 2}, {3, 4} };

    // Walk sequences per form
    private static final int[][] walkFrames = { {0, 1, 2, 3}, {0, 1, 2} };

    /**
     * jumpFrames is used when facing right and jumpLeftFrames when facing left.
     */
    private static final int[] jumpFrames  = {6, 7};
    private static final int[] kickFrames  = {4, 5};
    private static final int[] jumpLeftFrames = {6, 7};

    // Form change animation frames
    private static final int[][] castFrames = {
        { 8, 8, 8, 8 },   // form 0
        { 3, 3, 4, 4 }    // form 1
    };

    private static final int[] throwFrames = {4, 5};

    // Death animation frames
    private static final int[][] deathFrames = {
        { 9, 9 },    // form 0
        { 6, 6 }    // form 1
    };

    // ─── Physics ─────────────────────────────────────────────────────────────
    protected int velocityX;
    protected int velocityY;
    /**
     * Same value as STATE_JUMP, so both names select the same update case.
     */
    public  static final int LAUNCH_STATE = 2;   // jump state

    // ─── Sprites ─────────────────────────────────────────────────────────────
    public Sprite body;
    public Sprite weapon;
    public Sprite shield;

    // ─── Scrolling / level ───────────────────────────────────────────────────
    public int  scrollOffset;
    /**
     * Left and right edges of the view in world x; they move together and stay 176 apart, the view
     * window width.
     */
    public int  bounds[] = new int[2];
    private int speed    = 5;

    // ─── Position ────────────────────────────────────────────────────────────
    private final int minX     = 0;
    private final int maxX     = 1;

    // ─── Gameplay ────────────────────────────────────────────────────────────
    public int lives;
    public int health;           // current HP
    public int weaponType       = 1;
    public int reserved;

    public int  upperFloorY;
    public int  lowerFloorY;
    public boolean invulnerable;

    // ─── Reference to stage ──────────────────────────────────────────────────
    private GameCanvas stage;

    // ─── Temp scratch array ──────────────────────────────────────────────────
    private int[] scratch;

    // ─────────────────────────────────────────────────────────────────────────
    public Player() {
        body  = new Sprite(ResourceLoader.loadImage("/taisan.png"), 56, 40);
        bounds[0] = 0;
        bounds[1] = ResourceLoader.SCREEN_WIDTH;
        velocityY = 0;
        velocityX = 0;
        lives  = 3;
        // Also the refill value used by takeDamage.
        health = 33;  // start with full health
    }

    // ─────────────────────────────────────────────────────────────────────────
    public void update() {
         // Checked before any movement; update keeps returning here every frame once lives reach
         // 0.
         if (lives <= 0) {
                GameCanvas.nextScreen = 5;
                return;
            }
        // Reaching x 1403 ends the level before the state switch runs.
        if (body.getX() >= 1403) {
            GameCanvas.nextScreen = 3;
            return;
        }
        switch (state) {

            // ── STAND ──────────────────────────────────────────────────────
            case STATE_STAND: {
                body.nextFrame();
                // Standing with no floor under the body plays the death animation, not a fall.
                if (isFree()) setState(STATE_DEATH);
                break;
            }

            // ── WALK / RUN ─────────────────────────────────────────────────
            case STATE_WALK: {
                body.nextFrame();
                body.move(speed, 0);

                if (isFree()) {
                    setState(STATE_DEATH);
                    return;
                }

                int px = body.getX();

                // Scroll when player nears the right edge of the viewport
                if (px > bounds[1] - 150 && bounds[1] < 1408) {
                    // Offset carries the sign of speed, so walking left inside the scroll zone
                    // pulls the view back by 2 per frame.
                    int offset = speed;
                    scrollOffset += offset;
                    bounds[0]    += offset;
                    bounds[1]    += offset;

                    // View window is 176 wide and 220 high, matching the bounds span and the
                    // fall-out limit.
                    stage.layers.setViewWindow(scrollOffset, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);

                    // Animate parallax background
                    stage.bgOffset -= offset;
                    // Background offset wraps every 176 px so the parallax tile repeats.
                    if (stage.bgOffset <= -ResourceLoader.SCREEN_WIDTH) stage.bgOffset = 0;
                }

                if (px > 1403) {
                    GameCanvas.nextScreen = 3;
                    return;
                }
                break;
            }
           

            // ── JUMP ───────────────────────────────────────────────────────
            case STATE_JUMP: {
                // With a takeoff velocity of -20, velocity reaches 0 after 10 updates, a rise of
                // 18+16+...+2 = 90 px.
                velocityY += 2;   // gravity
                body.move(velocityX, velocityY);
                int px = body.getX();
                // — Scroll logic, driven by the horizontal velocity ——————
                if (px > bounds[1] - 150 && bounds[1] < 1408) {
                    // Scrolling follows velocityX, so a straight-up jump never scrolls.
                    int offset = velocityX;
                    scrollOffset += offset;
                    bounds[0]    += offset;
                    bounds[1]    += offset;

                    stage.layers.setViewWindow(scrollOffset, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);

                    // Animate parallax background
                    stage.bgOffset -= offset;
                    if (stage.bgOffset <= -ResourceLoader.SCREEN_WIDTH) stage.bgOffset = 0;
                }

                // Landing is only tested while falling, so a takeoff that still overlaps the floor
                // is not read as a landing.
                if (velocityY > 0) {
                    // Falling
                    body.setFrame(1);

                    // Land on ground
                    if (!isFree()) {
                        state     = STATE_STAND;
                        if (direction == 1) body.setFrameSequence(idleFrames[form]);
                        else body.setFrameSequence(idleFrames[form]);
                        velocityY = 0;
                        velocityX = 0;
                        // Snaps onto one of the two floor heights after landing.
                        clampToGround();
                        break;
                    }

                    // Fell off bottom of world
                    if ( body.getY() > ResourceLoader.SCREEN_HEIGHT) {
                        // Dropping below y 220 leaves the view and plays the death animation.
                        setState(STATE_DEATH);
                        velocityY = 0;
                        velocityX = 0;
                    }
                } else if (velocityY < 0) {
                    // Rising: nothing to do
                }
                break;
            }

            // ── SHOOT / THROW WEAPON ────────────────────────────────────
            case STATE_SHOOT: {
                // The throw animation plays once; the weapon becomes visible only after its last
                // frame.
                if (body.getFrame() < body.getFrameSequenceLength() - 1) {
                    body.nextFrame();
                } else {
                    weapon.setVisible(true);
                    state = STATE_STAND;
                    if (direction == 1) body.setFrameSequence(idleFrames[form]);
                    else body.setFrameSequence(idleFrames[form]);
                }
                break;
            }

            // ── KICK ───────────────────────────────────────────────────────
            case STATE_KICK: {
                if (body.getFrame() < body.getFrameSequenceLength() - 1) {
                    body.nextFrame();
                } else {
                    weapon.setVisible(true);
                    // A finished kick returns to the jump case with vertical speed 0, so gravity
                    // resumes from rest and velocityX is kept.
                    state     = STATE_JUMP;
                    velocityY = 0;
                    body.setFrameSequence(new int[]{4, 4});
                }
                break;
            }

            // ── FORM CHANGE ─────────────────────────────────────────────────
            case STATE_FORM_CHANGE: {
                // Only the body advances until the cast ends. Then the body is hidden and the shield
                // shown; control falls into the next case so the shield advances this same frame.
                if (body.getFrame() < body.getFrameSequenceLength() - 1) {
                    body.nextFrame();
                    break;
                } else {
                    body.setVisible(false);
                    shield.setVisible(true);
                    state = STATE_SHIELD;
                }
                // fall through: the shield animation advances as well
            }

            // ── SHIELD ANIMATION, THEN FORM SWAP ────────────────────────────
            case STATE_SHIELD: {
                // The shield sequence set in setState has 6 frames, so the swap happens after 5
                // more updates.
                if (shield.getFrame() < shield.getFrameSequenceLength() - 1) {
                    shield.nextFrame();
                } else {
                    shield.setVisible(false);
                    state = STATE_STAND;

                    if (form == 0) {
                        form = 1;
                        // Frame size changes from 56x40 to 66x53; the 8 px shifts up and back
                        // cancel over a round trip of form changes.
                        body.setImage(ResourceLoader.loadImage("/kinkong.png"), 66, 53);
                        body.move(0, -8);
                    } else {
                        form = 0;
                        body.setImage(ResourceLoader.loadImage("/taisan.png"), 56, 40);
                        body.move(0, 8);
                    }

                    body.setVisible(true);
                    // setImage can reset the frame sequence when the frame count changes, so the
                    // idle sequence is set again.
                    body.setFrameSequence(idleFrames[form]);
                }
                break;
            }

            // ── DEATH ANIMATION ─────────────────────────────────────────────
            case STATE_DEATH: {
                 // Respawn waits until the last frame of the death sequence.
                 if (body.getFrame() < body.getFrameSequenceLength() - 1) {
                        body.nextFrame();
                        break;                 // wait for the animation to finish
                    }                               // else respawn
                // Losing the final life here lets the lives check at the top of update end the
                // game next frame.
                lives--;

                // 1.  Rewind the scroll by the distance travelled since the
                //     respawn point, so the camera snaps back 1‑to‑1.
                int dx = body.getX() - launchX;      // how far we went
                // launchX is refreshed on the jump, right and '3' keys only. Example: dying at x
                // 600 with launchX 450 shifts the view and bounds back 150.
                scrollOffset -= dx;
                bounds[0]    -= dx;
                bounds[1]    -= dx;

                stage.layers.setViewWindow(scrollOffset, 0, ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);

                // 2.  Place the player back at the respawn point near the top
                //     and start a short drop.
                body.setPosition(launchX, 10);
                // The respawn drop starts at y 10 with a small downward speed.
                velocityY = 2;

                // 3.  Return to the jump state so the gravity code keeps
                //     running; when we hit the floor it will flip to stand.
                setState(LAUNCH_STATE);
                break;
            }


        }

        // Advance the weapon sprite if in flight (throw/kick states)

        if (weapon != null && weapon.isVisible()) {
            // The weapon flies 10 px per frame until it is 110 px ahead of the body, then leaves
            // the layer manager.
            if (weapon.getX() < body.getX() + 110) {
                weapon.nextFrame();
                weapon.move(10 , 0);
            } else {
                weapon.setVisible(false);
                // Removed here, so the next shot or kick has to insert it again.
                stage.layers.remove(weapon);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Snap position to a floor if within 10 px
    private void clampToGround() {
        int py = body.getY();
        int px = body.getX();

        // Both tests use the y read before any snap; if both match, the lowerFloorY snap runs last
        // and wins.
        if (Math.abs(py - upperFloorY) < 10 || py < upperFloorY) {
            body.setPosition(px, upperFloorY);
        }

        if (Math.abs(py - lowerFloorY) < 10 || (py > upperFloorY && py < lowerFloorY)) {
            body.setPosition(px, lowerFloorY);
        }
    }


    private boolean isFree() {
        // 1. refine the collision box for this form
        if (form == 0) {                   // tai‑san
            // The collision box is narrowed only for this floor test and restored afterwards, so
            // other collision checks see the default box.
            body.defineCollisionRectangle(35, 30, 5, 10);
        } else {                           // kin‑kong
            body.defineCollisionRectangle(20, 50, 20, 10);
        }

        // Pixel-level off: a rectangle overlap with the obstacle layer counts as standing on
        // something.
        boolean hit = body.collidesWith(stage.obstacle, false);

        // 2.  put the collision box back to the default for next update
        if (form == 0) {
            body.defineCollisionRectangle(10, 10, 30, 30);
        } else {
            body.defineCollisionRectangle(15, 15, 30, 40);
        }
    // True means nothing under the body.
    return !hit;
}

    // ─────────────────────────────────────────────────────────────────────────
    // Key press handler
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {

            case ResourceLoader.KEY_UP:    // jump
            case '2':
                // launchX is recorded even when the jump is refused.
                launchX = body.getX();
                // Only form 0 can jump, and never while already in the jump state.
                if (form == 0 && state != LAUNCH_STATE) {
                    velocityY = -20;
                    velocityX = 0;                   // straight up
                    launchXPos = body.getX();
                    launchY    = body.getY();
                    setState(LAUNCH_STATE);
                }
                break;

            case ResourceLoader.KEY_RIGHT:
            case '6':
                launchX = body.getX();
                direction = 1;
                if (state == STATE_STAND || state == STATE_WALK) {
                    // Right sets speed 5 only when grounded; left sets speed -2 in every state.
                    speed = 5;
                    setState(STATE_WALK);
                } else if (state == LAUNCH_STATE) {
                    // In the air, right only adds horizontal velocity; the state stays jump.
                    velocityX = 5;           // forward dash
                }
                break;

            case ResourceLoader.KEY_LEFT:
            case '4':
                direction = 0;
                speed     = -2;
                if (state == STATE_STAND || state == STATE_WALK) {
                    setState(STATE_WALK);
                }
                break;

            case ResourceLoader.KEY_FIRE:
            case '5': {
                if (state == STATE_WALK || state == STATE_STAND) {
                    setState(STATE_SHOOT);      // stand-shoot weapon throw
                } else if (state == LAUNCH_STATE) {
                    // Fire while jumping turns into a kick.
                    setState(STATE_KICK);       // kick
                }
                break;
            }

            case '7':
                // '7' starts a form change from any state, including mid-jump.
                setState(STATE_FORM_CHANGE);      // form transition
                break;
            case '1':
                if (form == 0 && state != LAUNCH_STATE) {
                    velocityY = -20;
                    velocityX = -1;                   // jump left
                    launchXPos = body.getX();
                    launchY    = body.getY();
                     direction = 0;
                    setState(LAUNCH_STATE);
                }
                 break;
            case '3':
                launchX = body.getX();
                if (form == 0 && state != LAUNCH_STATE) {
                    velocityY = -20;
                    velocityX = 1;                   // jump right
                    launchXPos = body.getX();
                    launchY    = body.getY();
                     direction = 1;
                    setState(LAUNCH_STATE);
                }
                break;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Stops walking and returns to the idle animation
    public void onKeyReleased(int keyCode) {
        // keyCode is ignored; only walking is stopped.
        if (state == STATE_WALK) {
            state = STATE_STAND;
            if (direction == 1) body.setFrameSequence(idleFrames[form]);
            else body.setFrameSequence(idleFrames[form]);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Transition to a new state and set the correct animation
    public void setState(int newState) {
        // State is stored before the animation is chosen; stand and hit keep whatever sequence is
        // current.
        state = newState;
        switch (state) {

            case STATE_WALK:
                if (direction == 1) body.setFrameSequence(walkFrames[form]);
                else body.setFrameSequence(walkFrames[form]);
                break;

            case LAUNCH_STATE:   // jump
                if (direction == 1) body.setFrameSequence(jumpFrames);
                else body.setFrameSequence(jumpLeftFrames);
                break;

            case STATE_SHOOT:
                body.setFrameSequence(throwFrames);
                if (weapon == null) {
                    // The first shot creates the weapon hidden at the body's right edge; update
                    // shows it when the throw animation ends.
                    weapon = new Sprite(ResourceLoader.loadImage("/weapon1.png"), 18, 18);
                    weapon.setPosition(body.getX() + body.getWidth() - 15,body.getY() + 5);
                    weapon.setVisible(false);
                    stage.layers.append(weapon);
                } else if (!weapon.isVisible()) {
                        weapon.setPosition(body.getX() + body.getWidth() - 15,body.getY() + 5);
                        // Re-inserted at index 2 because finishing its flight removed it from the
                        // layer manager.
                        stage.layers.insert(weapon, 2);
                }
                break;

            case STATE_FORM_CHANGE:  // form change: set up the weapon of the next form
                if (form == 0) {
                    body.setFrameSequence(castFrames[form]);

                    shield.setPosition(body.getX(), -20);
                    shield.setFrameSequence(new int[]{0,1,0,1,0,1});
                    shield.setVisible(false);
                    // Form 0 is turning into form 1, so the larger 40x25 weapon is loaded; form 1
                    // turning back restores the 18x18 one.
                    weaponType = 3;
                    if(weapon == null)
                        weapon   = new Sprite(ResourceLoader.loadImage("/weapon.png"), 40, 25);
                    else
                        weapon.setImage(ResourceLoader.loadImage("/weapon.png"), 40, 25);
                    // The hit box is 15x15 at offset (10, 5) inside the 40x25 frame.
                    weapon.defineCollisionRectangle(10, 5, 15, 15);
                    weapon.setVisible(false);

                } else if (form == 1) {
                    body.setFrameSequence(castFrames[form]);

                    shield.setPosition(body.getX(), -20);
                    shield.setFrameSequence(new int[]{0,1,0,1,0,1});
                    shield.setVisible(false);
                    weaponType = 1;
                    if(weapon == null)
                        weapon   = new Sprite(ResourceLoader.loadImage("/weapon1.png"), 18, 18);
                    else
                        weapon.setImage(ResourceLoader.loadImage("/weapon1.png"), 18, 18);
                    weapon.setVisible(false);
                }
                break;

            case STATE_KICK:
                body.setFrameSequence(kickFrames);
                if (weapon == null) {
                    weapon = new Sprite(ResourceLoader.loadImage("/weapon1.png"), 18, 18);
                    weapon.setVisible(false);
                    weapon.setPosition(body.getX() + body.getWidth() - 5,body.getY() + 5);
                    // A kick places the weapon 10 px further right than a throw does.
                    stage.layers.insert(weapon, 2);
                } else if (!weapon.isVisible()) {
                        weapon.setPosition(body.getX() + body.getWidth() - 5,body.getY() + 5);
                        stage.layers.insert(weapon, 2);
                }
                break;

            case STATE_DEATH:
                body.setFrameSequence(deathFrames[form]);
                break;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Set up shield + weapon sprites and attach to the given layer manager
    public void attach(GameCanvas canvas) {
        // stage must be set before update or setState run, since both reach stage.layers.
        stage = canvas;

        // Shield sprite (used in form transition)
        if (shield == null) shield = new Sprite(ResourceLoader.loadImage("/bian.png"), 79, 190);
        shield.setPosition(0, 0);
        shield.setVisible(false);
        // Shield and weapon are appended after the layers already present.
        canvas.layers.append(shield);

        // Initial weapon sprite, hidden until the first throw
        if (weapon == null) weapon = new Sprite(ResourceLoader.loadImage("/weapon1.png"), 18, 18);
        weapon.setPosition(0, 0);
        weapon.setVisible(false);
        canvas.layers.append(weapon);
    }

    public GameCanvas getStage() { return stage; }

    /**
     * Reduces health; when it runs out, health is refilled and a life is lost.
     */
    public final void takeDamage(int dmg) {
    // Damage beyond the remaining health is not carried over: health 33 and damage 40 refill to 33
    // at the cost of one life.
    health -= dmg;
        if (health <= 0) {
            health = 33;
            lives--;
        }
    }

}
