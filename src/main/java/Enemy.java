/*
 * Drives a single enemy through one of three timed state machines: a falling flyer, a ground enemy
 * that rises and sinks at horizonY, and a walker that crosses the map. Which one runs depends on
 * the update method the caller invokes each frame. Each update does a full step only once
 * GameCanvas.lastFrameTime reaches nextThinkTime, then schedules the next step thinkDelay ms
 * later. State 0 is a parked enemy that isActive holds back until idleUntil. The hit tests move
 * the same state field into hit states, call GameScreen.showPopup and bump statCounts, and later
 * update steps play out the matching sequences; the static scratch fields are shared by all
 * instances, so no two calls may run at once.
 */
import java.util.Random;

public class Enemy {
    /**
     * Static scratch values shared by every instance: screenX is the horizontal position after the
     * scroll offset is added, nextY is the ground enemy's proposed y, and loopIndex is the loop
     * counter of setMirrored and checkAnyHit and also the ground respawn range.
     */
    static int screenX;
    static int nextY;
    static boolean mainShown;
    static boolean effectShown;
    static byte loopIndex;
    static Random random = new Random();
    AnimatedSprite mainSprite;
    int width;
    int height;
    /**
     * Each row is a frame sequence passed to AnimatedSprite.setSequence. The flyer code reads rows
     * 0 to 3, and the walker code reads rows 0 to 5 plus frameOffset, so a mirrored walker needs
     * twelve rows.
     */
    int[][] bodyFrames;
    AnimatedSprite effectSprite;
    int effectWidth;
    int effectHeight;
    int[][] effectFrames;
    /**
     * nextThinkTime is the lastFrameTime at which the next full step runs; each step sets it to
     * the current time plus thinkDelay, which is 50 ms unless changed.
     */
    long nextThinkTime;
    int thinkDelay;
    int posX;
    int posY;
    /**
     * State 0 means parked or respawning in every behaviour; the update methods and hit tests give
     * the other values their meaning.
     */
    int state;
    int effectOffsetX;
    int effectOffsetY;
    int stepX;
    int stepY;
    /**
     * Absolute times in lastFrameTime milliseconds: idleUntil ends a parked spell, waitUntil ends
     * the ground or walker attack stance, and cooldownUntil is the earliest time of the next
     * attack.
     */
    long idleUntil;
    long waitUntil;
    long cooldownUntil;
    int spare;
    /**
     * The flyer and ground code count frameTick up and act when it equals frameCount; the walker
     * code counts frameTick down and acts when it reaches zero.
     */
    int frameTick;
    int frameCount;
    boolean onScreen;
    boolean mirrored = false;
    /**
     * Row offset into bodyFrames, 0 or 6, kept in step with mirrored by setMirrored.
     */
    int frameOffset;
    byte partCount;
    /**
     * Hit rectangles in sprite-local coordinates, relative to posX and posY; setMirrored flips
     * them in place.
     */
    Rect[] parts;
    /**
     * An attack sets cooldownUntil to now plus cooldownBase plus 0 to cooldownRandom - 1 ms, so
     * cooldownRandom must be positive for randomInt.
     */
    int cooldownBase;
    int cooldownRandom;
    int walkSpeed;

    /**
     * Starts in state 1 with a hidden main sprite and a 50 ms step. effectSprite, the frame rows
     * and parts must be set before any update method runs, because every update dereferences them.
     */
    public Enemy(FrameSet frameSet, short width, short height) {
        this.mainSprite = new AnimatedSprite(frameSet, width, height);
        this.mainSprite.setVisible(false);
        this.width = width;
        this.height = height;
        this.state = 1;
        this.thinkDelay = 50;
    }

    public void renderMain() {
        // Uses posX as is, with no scroll offset added.
        this.mainSprite.setPosition(this.posX, this.posY);
    }

    public void release() {
        // Drops the frame rows and releases both sprites. parts keeps its length but its
        // rectangles are cleared, so no hit test may run after release.
        if (this.bodyFrames != null) {
            for (int i = 0; i < this.bodyFrames.length; i++) {
                this.bodyFrames[i] = null;
            }
            this.bodyFrames = null;
        }
        if (this.effectFrames != null) {
            for (int i = 0; i < this.effectFrames.length; i++) {
                this.effectFrames[i] = null;
            }
            this.effectFrames = null;
        }
        if (this.mainSprite != null) {
            this.mainSprite.release();
            this.mainSprite = null;
        }
        if (this.effectSprite != null) {
            this.effectSprite.release();
            this.effectSprite = null;
        }
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++)
                this.parts[i] = null;

        }
    }

    boolean isActive() {
        // Every state other than 0 counts as active; a parked enemy becomes active again once
        // lastFrameTime reaches idleUntil.
        if (this.state != 0) {
            return true;
        }
        return this.idleUntil <= GameCanvas.lastFrameTime;
    }

    /**
     * Between think steps the sprites are only repositioned, and only when needsRedraw is set.
     * frontX serves as the horizontal scroll offset here, as in checkShotHit.
     */
    void updateFlyer() {
        if (!this.isActive()) {
            return;
        }
        if (this.nextThinkTime > GameCanvas.lastFrameTime) {
            if (GameScreen2.needsRedraw) {
                this.mainSprite.setPosition(this.posX + GameScreen2.frontX, this.posY);
                this.effectSprite.setPosition(this.posX + GameScreen2.frontX + this.effectOffsetX, this.posY + this.effectOffsetY);
            }
            return;
        }
        if (this.state == 0) {
            // Respawn: start 16 px above the top at a random x, fall 1 px per step, and drift -1,
            // 0 or +1 px sideways as given by randomInt(3) - 1.
            this.posY = -16;
            // The bound must stay positive; a map no wider than frontRange plus width makes
            // randomInt throw.
            this.posX = randomInt(GameScreen2.mapWidthPx - GameScreen2.frontRange - this.width);
            this.state = 1;
            this.mainSprite.setSequence(this.bodyFrames[0]);
            // A frameTick of 30 keeps the frameTick == frameCount test below from firing while
            // frameCount is under 30, since frameTick only grows until a hit resets it.
            this.frameTick = 30;
            this.effectSprite.setSequence(this.effectFrames[0]);
            this.stepY = 1;
            this.stepX = randomInt(3) - 1;
        }
        // The fall continues until the effect top passes landingY, then the enemy idles for
        // 0 to 1999 ms before respawning.
        if (this.posY + this.effectOffsetY <= GameScreen2.landingY) {
            this.posY += this.stepY;
            this.posX += this.stepX;
            screenX = this.posX + GameScreen2.frontX;
            this.mainSprite.setPosition(screenX, this.posY);
            this.effectSprite.setPosition(screenX + this.effectOffsetX, this.posY + this.effectOffsetY);
            // Each sprite is shown only while its box overlaps the screen-wide window that starts
            // at scrollOffset.
            mainShown = Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameScreen2.landingY, screenX, this.posY, screenX + this.width,
                    this.posY + this.height);
            this.mainSprite.setVisible(mainShown);
            effectShown = Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameScreen2.landingY, screenX + this.effectOffsetX, this.posY + this.effectOffsetY,
                    screenX + this.effectOffsetX + this.effectWidth, this.posY + this.effectOffsetY + this.effectHeight);
            this.effectSprite.setVisible(effectShown);
        }
        else {
            this.idleUntil = GameCanvas.lastFrameTime + randomInt(2000);
            // State 0 makes isActive hold the enemy back until idleUntil, and the next full step
            // after that respawns it.
            this.state = 0;
            this.mainSprite.setVisible(false);
            this.effectSprite.setVisible(false);
        }
        // checkHit and checkShotHit set frameTick to 0 and frameCount to the hit sequence length,
        // so after that many steps state 4 moves on to 5 and state 6 to 7. A 4-frame sequence at a
        // 50 ms step ends after 200 ms.
        if (this.frameTick == this.frameCount) {
            switch (this.state) {
                case 4:
                    this.state = 5;
                    this.mainSprite.setSequence(this.bodyFrames[2]);
                    this.frameTick = 30;
                    this.frameCount = 0;
                    break;
                case 6:
                    this.state = 7;
                    this.mainSprite.setSequence(this.bodyFrames[3]);
                    this.frameTick = 30;
                    this.frameCount = 0;
                    break;
                default:
                    this.mainSprite.nextFrame();
                    this.frameTick++;
                    break;
            }
        }
        else {
            this.mainSprite.nextFrame();
            this.frameTick++;
        }
        // The effect sprite advances on every full step, whatever the state.
        this.effectSprite.nextFrame();
        this.nextThinkTime = GameCanvas.lastFrameTime + this.thinkDelay;
    }

    /**
     * The ground enemy rises from the horizonY baseline by 4 per step, stands for 5000 ms
     * attacking, then sinks back and respawns.
     */
    void updateGround() {
        if (!this.isActive()) {
            return;
        }
        if (this.nextThinkTime > GameCanvas.lastFrameTime) {
            if (GameScreen2.needsRedraw) {
                this.mainSprite.setPosition(this.posX, this.posY);
                this.effectSprite.setPosition(this.posX + this.effectOffsetX, this.posY + this.effectOffsetY);
            }
            return;
        }
        switch (this.state) {
            case 0:
                // Respawn on the baseline at a random x across the whole map width, rising 4 px
                // per step; frameTick 30 against frameCount 0 keeps the end-of-sequence test
                // quiet.
                this.posY = GameScreen2.horizonY;
                this.posX = randomInt(GameScreen2.mapWidthPx - this.width);
                this.stepX = 0;
                this.stepY = -4;
                this.state = 1;
                this.mainSprite.setSequence(this.bodyFrames[0]);
                this.frameTick = 30;
                this.frameCount = 0;
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // Rising past the top clamps to horizonY - height and starts the 5000 ms wait;
                // sinking to the baseline sends the enemy to state 0.
                nextY = this.posY + this.stepY;
                if (nextY <= GameScreen2.horizonY - this.height) {
                    nextY = GameScreen2.horizonY - this.height;
                    this.state = 2;
                    this.waitUntil = GameCanvas.lastFrameTime + 5000L;
                }
                else if (nextY >= GameScreen2.horizonY) {
                    // Pages 0 to 4 set loopIndex to 3, 2 or 1, so the idle before respawn is 0 to
                    // 2, 0 to 1 or 0 ms. Later pages respawn at once.
                    if (GameScreen2.page <= 4) {
                        switch (GameScreen2.page) {
                            case 0:
                                loopIndex = 3;
                                break;
                            case 1:
                            case 2:
                                loopIndex = 2;
                                break;
                            case 3:
                            case 4:
                                loopIndex = 1;
                                break;
                            case 5:
                            default:
                                break;
                        }
                        this.idleUntil = GameCanvas.lastFrameTime + randomInt(loopIndex);
                    }
                    else {
                        this.idleUntil = GameCanvas.lastFrameTime;
                    }
                    this.state = 0;
                }
                this.posY = nextY;
                break;
            case 2:
            case 3:
                // While the 5000 ms stance lasts, an attack starts each time the cooldown has run
                // out. Once the stance ends, the enemy goes back to state 1 with stepY 4 and
                // sinks.
                if (this.waitUntil > GameCanvas.lastFrameTime) {
                    if (this.cooldownUntil <= GameCanvas.lastFrameTime) {
                        this.state = 3;
                        // The effect sequence is counted from frameTick 0 up to its length, so the
                        // end-of-sequence check returns the enemy to state 2.
                        this.effectSprite.setSequence(this.effectFrames[0]);
                        this.frameTick = 0;
                        this.frameCount = this.effectFrames[0].length;
                        this.cooldownUntil = GameCanvas.lastFrameTime + this.cooldownBase + randomInt(this.cooldownRandom);
                        // onScreen still holds the previous step's on-screen test. The page
                        // scales damage: with slots[0] = 10, page 0 gives 5, page 1 gives 6 (20 /
                        // 3), page 4 gives 15 and other pages 10.
                        if (this.onScreen) {
                            switch (GameScreen2.page) {
                                case 0:
                                    GameScreen.applyDamage(GameScreen.slots[0] >> 1, GameScreen.slots[2] >> 1);
                                    break;
                                case 1:
                                    GameScreen.applyDamage((GameScreen.slots[0] << 1) / 3, (GameScreen.slots[2] << 1) / 3);
                                    break;
                                case 4:
                                    GameScreen.applyDamage(GameScreen.slots[0] * (GameScreen2.page - 1) >> 1, GameScreen.slots[2] * (GameScreen2.page - 1) >> 1);
                                    break;
                                default:
                                    GameScreen.applyDamage(GameScreen.slots[0], GameScreen.slots[2]);
                                    break;
                            }
                        }
                        else {
                            // Off-screen attacks count only from page 2 on, using slots[1] and
                            // slots[3]; when applyDamage returns true, the side icon shows at this
                            // enemy's x.
                            if (GameScreen2.page >= 2) {
                                if (GameScreen.applyDamage(GameScreen.slots[1], GameScreen.slots[3])) {
                                    GameScreen2.player.showSideIcon(this.posX);
                                }
                            }
                        }
                    }
                }
                else {
                    this.mainSprite.setSequence(this.bodyFrames[0]);
                    this.frameTick = 30;
                    this.frameCount = 0;
                    this.state = 1;
                    this.stepY = 4;
                }
                break;
            default:
                break;
        }
        if (this.frameTick == this.frameCount) {
            // State 3 ends when its effect sequence has played: the effect is hidden and the
            // stance resumes. State 6, set by checkHit, parks the sprite hidden on the baseline;
            // the next movement step then finds nextY >= horizonY and returns it to state 0.
            switch (this.state) {
                case 3:
                    this.state = 2;
                    this.effectSprite.setVisible(false);
                    this.frameTick = 30;
                    this.frameCount = 0;
                    break;
                case 5:
                default:
                    this.mainSprite.nextFrame();
                    this.frameTick++;
                    break;
                case 6:
                    this.posY = GameScreen2.horizonY;
                    this.mainSprite.setVisible(false);
                    break;
            }
        }
        else {
            if (this.state == 3) {
                this.effectSprite.nextFrame();
            }
            this.mainSprite.nextFrame();
            this.frameTick++;
        }
        // Tests posX as is against the window from scrollOffset to scrollOffset + SCREEN_WIDTH and
        // from 0 to horizonY; a parked enemy is never on screen.
        this.onScreen = this.state != 0 && Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameScreen2.horizonY, this.posX, this.posY, this.posX + this.width,
                this.posY + this.height);
        if (this.onScreen) {
            this.mainSprite.setVisible(true);
            this.mainSprite.setPosition(this.posX, this.posY);
        }
        else {
            this.mainSprite.setVisible(false);
        }
        // The effect shows only during an attack and only while the enemy is on screen.
        if (this.onScreen && this.state == 3) {
            this.effectSprite.setVisible(true);
            this.effectSprite.setPosition(this.posX + this.effectOffsetX, this.posY + this.effectOffsetY);
        }
        else {
            this.effectSprite.setVisible(false);
        }
        this.nextThinkTime = GameCanvas.lastFrameTime + this.thinkDelay;
    }

    /**
     * The walker keeps posX in world coordinates but works in screen coordinates (screenX = posX +
     * middleX) and converts back at the end, so every change to screenX must come before that last
     * line.
     */
    void updateWalker() {
        if (!this.isActive()) {
            return;
        }
        screenX = this.posX + GameScreen2.middleX;
        if (this.nextThinkTime > GameCanvas.lastFrameTime) {
            if (GameScreen2.needsRedraw) {
                this.mainSprite.setPosition(screenX, this.posY);
                this.effectSprite.setPosition(screenX + this.effectOffsetX, this.posY + this.effectOffsetY);
            }
            return;
        }
        switch (this.state) {
            case 0:
                // Respawn just off one map edge. Either start 0 to 99 px past mapWidthPx walking
                // left and mirrored, or 0 to 99 px before -width walking right; walkSpeed is the
                // px moved per step.
                if (randomInt(2) == 0) {
                    this.stepX = -this.walkSpeed;
                    screenX = GameScreen2.mapWidthPx + randomInt(100);
                    this.setMirrored(true);
                }
                else {
                    this.stepX = this.walkSpeed;
                    screenX = -this.width - randomInt(100);
                    this.setMirrored(false);
                }
                this.state = 1;
                this.mainSprite.setSequence(this.bodyFrames[this.frameOffset]);
                // Walk for 10 to 34 passes of the walk sequence; with 4 frames that is 40 to 136
                // steps.
                this.frameTick = this.bodyFrames[this.frameOffset].length * (10 + randomInt(25));
                break;
            case 1:
                // When the count runs out, a moving walker first plays row 1 once with stepX set
                // to 0. At the next run-out, now standing, it enters the stance with a 1000 to
                // 1099 ms wait.
                if (--this.frameTick == 0) {
                    if (this.stepX == 0) {
                        this.mainSprite.setSequence(this.bodyFrames[2 + this.frameOffset]);
                        this.state = 2;
                        this.waitUntil = GameCanvas.lastFrameTime + 1000L + randomInt(100);
                        break;
                    }

                    this.mainSprite.setSequence(this.bodyFrames[1 + this.frameOffset]);
                    this.frameTick = this.bodyFrames[1 + this.frameOffset].length;
                    this.stepX = 0;
                    break;
                }

                screenX += this.stepX;
                this.mainSprite.nextFrame();
                break;
            case 2:
                if (this.waitUntil > GameCanvas.lastFrameTime) {
                    if (this.cooldownUntil <= GameCanvas.lastFrameTime) {
                        this.state = 3;
                        this.effectSprite.setVisible(true);
                        this.effectSprite.setSequence(this.effectFrames[0]);
                        this.frameTick = this.effectFrames[0].length;
                        // Pages 0 and 1 double the random part of the cooldown, so attacks come
                        // less often.
                        if (GameScreen2.page < 2) {
                            this.cooldownUntil = GameCanvas.lastFrameTime + this.cooldownBase + randomInt(this.cooldownRandom << 1);
                        }
                        else {
                            this.cooldownUntil = GameCanvas.lastFrameTime + this.cooldownBase + randomInt(this.cooldownRandom);
                        }
                        // Attacks count only while screenX lies from -height up to mapWidthPx. On
                        // screen, pages 0 and 1 halve slots[6] and slots[8], page 2 uses them as
                        // is, and later pages scale them by page / 2, so slots[6] = 10 gives 15 on
                        // page 3 and 20 on page 4.
                        if (screenX >= -this.height && screenX < GameScreen2.mapWidthPx) {
                            if (this.onScreen) {
                                if (GameScreen2.page < 2) {
                                    GameScreen.applyDamage(GameScreen.slots[6] >> 1, GameScreen.slots[8] >> 1);
                                }
                                else {
                                    if (GameScreen2.page == 2) {
                                        GameScreen.applyDamage(GameScreen.slots[6], GameScreen.slots[8]);
                                    }
                                    else {
                                        GameScreen.applyDamage(GameScreen.slots[6] * GameScreen2.page >> 1, GameScreen.slots[8] * GameScreen2.page >> 1);
                                    }
                                }
                            }
                            else {
                                if (GameScreen.applyDamage(GameScreen.slots[7], GameScreen.slots[9])) {
                                    GameScreen2.player.showSideIcon(screenX);
                                }
                            }
                        }
                    }
                }
                else {
                    // When the stance is over, the walker turns to face the player. setMirrored
                    // must run before the turn row is chosen, because it sets frameOffset.
                    if (screenX > GameScreen2.player.posX) {
                        this.stepX = -this.walkSpeed;
                        this.setMirrored(true);
                    }
                    else {
                        this.stepX = this.walkSpeed;
                        this.setMirrored(false);
                    }
                    // State 8 plays the turn row once, counting frameTick down from its length.
                    this.state = 8;
                    this.effectSprite.setVisible(false);
                    this.mainSprite.setSequence(this.bodyFrames[5 + this.frameOffset]);
                    this.frameTick = this.bodyFrames[5 + this.frameOffset].length;
                }
                break;
            case 3:
                // Counts down the effect sequence length, then returns to the stance.
                if (--this.frameTick == 0) {
                    this.state = 2;
                    this.effectSprite.setVisible(false);
                }
                break;
            // The hit sequence set by checkWalkerHit plays out before the enemy returns to state 0.
            case 4:
                if (--this.frameTick == 0) {
                    this.mainSprite.setSequence(this.bodyFrames[4 + this.frameOffset]);
                    this.state = 0;
                    this.mainSprite.setPosition(this.posX, this.posY - GameScreen2.middleLayer.getY());
                    this.idleUntil = GameCanvas.lastFrameTime;
                    break;
                }

                this.mainSprite.nextFrame();
                break;
            case 8:
                // After the turn, walk again for 3 to 12 passes of the walk sequence.
                if (--this.frameTick == 0) {
                    this.state = 1;
                    this.mainSprite.setSequence(this.bodyFrames[this.frameOffset]);
                    this.frameTick = this.bodyFrames[this.frameOffset].length * (3 + randomInt(10));
                    break;
                }

                this.mainSprite.nextFrame();
                break;
            case 5:
            case 6:
            case 7:
            default:
                break;
        }
        // Uses screenX, the scrolled position, unlike the ground test, which uses posX.
        this.onScreen = this.state != 0 && Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameScreen2.horizonY, screenX, this.posY, screenX + this.width,
                this.posY + this.height);
        if (this.onScreen) {
            this.mainSprite.setVisible(true);
            this.mainSprite.setPosition(screenX, this.posY);
        }
        else {
            this.mainSprite.setVisible(false);
        }
        if (this.onScreen && this.state == 3) {
            this.effectSprite.setVisible(true);
            this.effectSprite.setPosition(screenX + this.effectOffsetX, this.posY + this.effectOffsetY);
        }
        else {
            this.effectSprite.setVisible(false);
        }
        this.nextThinkTime = GameCanvas.lastFrameTime + this.thinkDelay;
        this.posX = screenX - GameScreen2.middleX;
    }

    void setMirrored(boolean mirrored) {
        // The flip undoes itself, so it must run only on a real change; a second call with the
        // same value would otherwise restore the old layout.
        if (mirrored == this.mirrored) {
            return;
        }
        // flip the hit areas and the effect offset around the sprite's centre
        for (loopIndex = 0; loopIndex < this.partCount; loopIndex++) {
            // Example: width 20 with a part at x 2 and width 6 gives x = 20 - 6 - 2 = 12, the same
            // gap measured from the right edge.
            this.parts[loopIndex].x = (short)(this.width - this.parts[loopIndex].width - this.parts[loopIndex].x);
        }
        this.effectOffsetX = this.width - this.effectWidth - this.effectOffsetX;
        if (mirrored) {
            this.mainSprite.setTag(AnimatedSprite.FLAG_MIRRORED);
            this.effectSprite.setTag(AnimatedSprite.FLAG_MIRRORED);
            // The mirrored sequences sit six rows after the plain ones in bodyFrames.
            this.frameOffset = 6;
        }
        else {
            this.mainSprite.setTag(AnimatedSprite.FLAG_NONE);
            this.effectSprite.setTag(AnimatedSprite.FLAG_NONE);
            this.frameOffset = 0;
        }
        this.mirrored = mirrored;
    }

    boolean checkHit(int x, int y) {
        // Returns true on any part hit, even in states the switch leaves unchanged; the point is
        // taken relative to posX with no scroll offset.
        if (this.state == 0) {
            return false;
        }
        if (this.checkAnyHit(x, y)) {
            switch (this.state) {
                case 1:
                case 2:
                case 3:
                    // Pages 5 and up halve the slots[4] popup value.
                    if (GameScreen2.page >= 5) {
                        GameScreen.showPopup(GameScreen.slots[4] >> 1);
                    }
                    else {
                        GameScreen.showPopup(GameScreen.slots[4]);
                    }
                    // First hit: state 4 with a downward step of 10, and row 0 counted from
                    // frameTick 0 to its length so that the update step can advance the state when
                    // it ends.
                    this.stepY = 10;
                    this.state = 4;
                    this.mainSprite.setSequence(this.bodyFrames[0]);
                    this.frameTick = 0;
                    this.frameCount = this.bodyFrames[0].length;
                    GameScreen2.statCounts[2]++;
                    break;
                case 4:
                case 5:
                    GameScreen.showPopup(GameScreen.slots[5]);
                    // A second hit, in state 4 or 5, places popUpEffect at the sprite's centre and
                    // moves the enemy to state 6.
                    GameScreen2.popUpEffect.setPosition(this.posX + (this.mainSprite.frameWidth >> 1), this.posY + (this.mainSprite.frameHeight >> 1));
                    this.stepY = 10;
                    this.state = 6;
                    this.mainSprite.setSequence(this.bodyFrames[0]);
                    this.frameTick = 0;
                    this.frameCount = this.bodyFrames[0].length;
                    GameScreen2.statCounts[6]++;
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Only two-part enemies react. Part 1 is tested first, so a point inside both counts as part
     * 1, and coordinates use frontX like updateFlyer.
     */
    boolean checkShotHit(int x, int y)
            throws Exception {
        if (this.state == 0) {
            return false;
        }
        if (this.partCount != 2) {
            return false;
        }
        int localX = x - (this.posX + GameScreen2.frontX);
        int localY = y - this.posY;
        // A part 1 hit keeps the state. The effect switches to row 1, the fall speeds up to 4 px
        // per step with a fresh sideways drift, and states 1 and 2 switch the body to row 1.
        if (this.parts[1].contains(localX, localY)) {
            if (GameScreen2.page < 3) {
                GameScreen.showPopup(GameScreen.slots[14]);
            }
            this.effectSprite.setSequence(this.effectFrames[1]);
            this.stepY = 4;
            this.stepX = randomInt(3) - 1;
            if (this.state == 1 || this.state == 2) {
                this.mainSprite.setSequence(this.bodyFrames[1]);
            }
            GameScreen2.statCounts[10]++;
            return true;
        }
        else {
            if (this.parts[0].contains(localX, localY)) {
                switch (this.state) {
                    case 1:
                    case 2:
                        // Page 0 doubles the slots[12] popup value, page 4 halves it, pages 1 to 3
                        // use it as is, and pages above 4 show no popup.
                        if (GameScreen2.page == 0) {
                            GameScreen.showPopup(GameScreen.slots[12] << 1);
                        }
                        else {
                            if (GameScreen2.page == 4) {
                                GameScreen.showPopup(GameScreen.slots[12] >> 1);
                            }
                            else {
                                if (GameScreen2.page < 4) {
                                    GameScreen.showPopup(GameScreen.slots[12]);
                                }
                            }
                        }
                        // State 4 plays row 2 from frameTick 0 to its length; updateFlyer then
                        // moves it to state 5.
                        this.state = 4;
                        this.mainSprite.setSequence(this.bodyFrames[2]);
                        this.frameTick = 0;
                        this.frameCount = this.bodyFrames[2].length;
                        GameScreen2.statCounts[3]++;
                        break;
                    case 4:
                    case 5:
                        // A part 0 hit in state 4 or 5 places paratrooperEffect at the sprite's
                        // centre and plays row 3 as state 6, which updateFlyer ends as state 7.
                        GameScreen2.paratrooperEffect.setPosition(this.posX + (this.mainSprite.frameWidth >> 1), this.posY + (this.mainSprite.frameHeight >> 1));
                        GameScreen.showPopup(GameScreen.slots[13]);
                        this.state = 6;
                        this.mainSprite.setSequence(this.bodyFrames[3]);
                        this.frameTick = 0;
                        this.frameCount = this.bodyFrames[3].length;
                        GameScreen2.statCounts[7]++;
                        break;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * x arrives in screen coordinates and is moved into world space. States 1-3 and 8 take a hit
     * on part 0; states 4 and 5 take it on part 1, which removes the enemy.
     */
    boolean checkWalkerHit(int x, int y) {
        if (this.state == 0) {
            return false;
        }
        int worldX = x - GameScreen2.middleX;
        switch (this.state) {
            case 1:
            case 2:
            case 3:
            case 8:
                if (this.parts[0].contains(worldX - this.posX, y - this.posY)) {
                    GameScreen.showPopup(GameScreen.slots[10]);
                    // State 4 plays the hit row for its length, counted down by updateWalker, with
                    // the effect hidden.
                    this.state = 4;
                    this.effectSprite.setVisible(false);
                    this.mainSprite.setSequence(this.bodyFrames[3 + this.frameOffset]);
                    this.frameTick = this.bodyFrames[3 + this.frameOffset].length;
                    GameScreen2.statCounts[4]++;
                    return true;
                }
                return false;
            case 4:
            case 5:
                if (this.parts[1].contains(worldX - this.posX, y - this.posY)) {
                    GameScreen.showPopup(GameScreen.slots[11]);
                    // A hit in state 4 or 5 parks the walker at once and places walkerEffect at
                    // its centre.
                    this.state = 0;
                    this.mainSprite.setVisible(false);
                    GameScreen2.statCounts[8]++;
                    GameScreen2.walkerEffect.setPosition(this.posX + (this.width >> 1), this.posY + (this.height >> 1));
                    return true;
                }
                return false;
            case 6:
            case 7:
            default:
                return false;
        }
    }

    boolean checkAnyHit(int x, int y) {
        // Parts are tried in order, and the first one containing the point ends the search.
        // loopIndex is a static byte, so partCount must stay below 128 and no other call may use
        // loopIndex meanwhile.
        for (loopIndex = 0; loopIndex < this.partCount; loopIndex++) {
            if (this.parts[loopIndex].contains(x - this.posX, y - this.posY)) {
                return true;
            }
        }
        return false;
    }

    static int randomInt(int bound) {
        // Returns 0 to bound - 1 for a positive bound; a bound of 0 throws ArithmeticException
        // from the remainder.
        return Math.abs(random.nextInt()) % bound;
    }

    public Enemy copy() {
        // Builds a new Enemy on the same frame set and copies the timing and motion fields. The
        // frame rows and parts arrays are shared, so setMirrored on one enemy moves the hit areas
        // of every enemy sharing them. The effect sprite is rebuilt hidden, and the main sprite
        // starts hidden from the constructor.
        Enemy copy = new Enemy(this.mainSprite.frameSet, (short)this.width, (short)this.height);
        copy.onScreen = this.onScreen;
        copy.mirrored = this.mirrored;
        copy.partCount = this.partCount;
        copy.bodyFrames = this.bodyFrames;
        copy.effectFrames = this.effectFrames;
        copy.parts = this.parts;
        copy.nextThinkTime = this.nextThinkTime;
        copy.cooldownUntil = this.cooldownUntil;
        copy.idleUntil = this.idleUntil;
        copy.frameTick = this.frameTick;
        copy.stepX = this.stepX;
        copy.stepY = this.stepY;
        copy.waitUntil = this.waitUntil;
        copy.frameCount = this.frameCount;
        copy.effectWidth = this.effectWidth;
        copy.effectHeight = this.effectHeight;
        copy.thinkDelay = this.thinkDelay;
        copy.cooldownBase = this.cooldownBase;
        copy.cooldownRandom = this.cooldownRandom;
        copy.effectOffsetX = this.effectOffsetX;
        copy.effectOffsetY = this.effectOffsetY;
        copy.state = this.state;
        copy.posX = this.posX;
        copy.posY = this.posY;
        copy.walkSpeed = this.walkSpeed;
        if (this.effectSprite != null) {
            copy.effectSprite = new AnimatedSprite(this.effectSprite.frameSet, (short)this.effectWidth, (short)this.effectHeight);
            copy.effectSprite.setVisible(false);
        }
        return copy;
    }
}
