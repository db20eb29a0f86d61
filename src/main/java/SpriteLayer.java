/**
 * An enemy built from a main sprite, three body sprites and three shot sprites, each placed by an
 * offset pair relative to posX and posY. update runs a timed state machine that moves the group
 * left and culls every part against the screen. It also fires shots whose timers have expired,
 * which applies damage. checkCarHit maps a point to a part and changes body, shot and enemy state,
 * which update then acts on. The constructor only allocates the per-slot state arrays, so the
 * sprites, offsets and frame sequences must be assigned before update runs. The statics shown,
 * partX and partY are scratch shared by every instance.
 */
public class SpriteLayer extends Enemy {

    AnimatedSprite[] bodies;
    /**
     * Per body: 0 means not hit and 1 means hit. checkCarHit sets it, and state 0 clears it.
     */
    byte[] hitState;
    /**
     * Pairs of (x, y) per body: body i reads entries i<<1 and (i<<1)+1, so body 2 uses entries 4
     * and 5.
     */
    int[] bodyOffsets;
    int bodyW;
    int bodyH;
    int[][] bodiesFrames;
    AnimatedSprite[] shots;
    /**
     * Per shot: 0 destroyed, 1 waiting, 3 playing the fire animation, 5 damaged once.
     */
    byte[] shotState;
    int[] shotOffsets;
    int shotW;
    int shotH;
    /**
     * Absolute times on the GameCanvas.lastFrameTime clock at which each shot next attacks.
     */
    long[] nextShotTime;
    /**
     * Pixels moved since the bodies last advanced a frame.
     */
    int distance;
    int[][] shotFrames;
    /**
     * When posX falls below this value, for example -101, the pass ends through state 7.
     */
    int minX = -100;
    /**
     * Counts part-6 hits toward the bounce threshold in checkCarHit.
     */
    int bounces;
    /**
     * Counts hits on part indices 7 and above toward the miss threshold.
     */
    int missCount;
    static boolean shown;
    static int partX;
    static int partY;

    public SpriteLayer(FrameSet tileSet, short tileW, short tileH) {
        super(tileSet, tileW, tileH);
        // Three shot and body slots; update and checkCarHit loop over exactly three.
        shotState = new byte[3];
        hitState = new byte[3];
        nextShotTime = new long[3];
    }

    public void release() {
        int index;
        super.release();
        shotState = null;
        hitState = null;
        nextShotTime = null;
        // The null checks let release run even when the sprite arrays were never assigned.
        if (bodies != null) {
            for (index = 0; index < bodies.length; index++) {
                bodies[index].release();
                bodies[index] = null;
            }
        }
        if (shots != null) {
            for (index = 0; index < bodies.length; index++) {
                shots[index].release();
                shots[index] = null;
            }
        }
        if (shotFrames != null) {
            for (index = 0; index < shotFrames.length; index++) {
                shotFrames[index] = null;
            }
            shotFrames = null;
        }
        if (bodiesFrames != null) {
            for (index = 0; index < bodiesFrames.length; index++) {
                bodiesFrames[index] = null;
            }
            bodiesFrames = null;
        }
        shotOffsets = null;
        bodyOffsets = null;
    }

    /**
     * Does nothing while inactive. Between thinks it only repositions the sprites. Otherwise it
     * advances the state, culls and positions every part, runs the shot timers and schedules the
     * next think.
     */
    void update() {
        if (!isActive()) {
            return;
        }
        // Between thinks only the sprite positions follow middleX, so they keep up with scrolling
        // while no state advances.
        if (nextThinkTime > GameCanvas.lastFrameTime && !GameScreen2.needsRedraw) return;
        if (nextThinkTime > GameCanvas.lastFrameTime && GameScreen2.needsRedraw) {
            mainSprite.setPosition(posX + GameScreen2.middleX, posY);
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                shots[loopIndex].setPosition((posX + GameScreen2.middleX) + shotOffsets[loopIndex << 1], posY + shotOffsets[(loopIndex << 1) + 1]);
            }
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                bodies[loopIndex].setPosition((posX + GameScreen2.middleX) + bodyOffsets[loopIndex << 1], posY + bodyOffsets[(loopIndex << 1) + 1]);
            }
            return;
        }
        // State 0 resets and spawns, 1 and 5 move left, 2 slows by 1 px per tick down to 1, 6
        // places carEffect at the centre, and 7 waits 1000 ms plus randomInt(2000) before the
        // next spawn.
        switch (state) {
            case 0:
                posX = GameScreen2.carStartX;
                state = 1;
                // Movement starts at 4 px per think. In state 2 the steps run 3, 2, 1, then stay
                // at 1.
                stepX = 4;
                for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                    bodies[loopIndex].setSequence(bodiesFrames[0]);
                    bodies[loopIndex].setFrame(randomInt(bodiesFrames[0].length));
                    hitState[loopIndex] = 0;
                }
                for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                    shots[loopIndex].setSequence(shotFrames[0]);
                    // Each shot's first attack is due cooldownBase plus a random extra, drawn with
                    // cooldownRandom, after the spawn.
                    nextShotTime[loopIndex] = GameCanvas.lastFrameTime + cooldownBase + randomInt(cooldownRandom);
                    shotState[loopIndex] = 1;
                }
                distance = 0;
                bounces = 0;
                missCount = 0;
                break;
            case 1:
            case 5:
                posX -= stepX;
                distance += stepX;
                if (posX < minX) {
                    state = 7;
                }
                break;
            case 2:
                if (stepX > 1) {
                    stepX--;
                }
                posX -= stepX;
                distance += stepX;
                if (posX < minX) {
                    state = 7;
                }
                break;
            case 6:
                GameScreen2.carEffect.setPosition(posX + (width >> 1), posY + (height >> 1));
                state = 7;
                break;
            case 7:
                idleUntil = GameCanvas.lastFrameTime + randomInt(2000) + 1000;
                state = 0;
                break;
        }
        // screenX is in the same space as scrollOffset, so the tests below compare the parts with
        // the window from scrollOffset to scrollOffset + SCREEN_WIDTH.
        screenX = posX + GameScreen2.middleX;
        // onScreen ends true if the main sprite, any body or any live shot overlaps the screen
        // at scrollOffset. shown is reused as scratch for each test.
        onScreen = false;
        // In state 0 the enemy has just been reset, so every part is hidden.
        if (state == 0) {
            shown = false;
        } else {
            shown = Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, screenX, posY, screenX + width, posY + height);
        }
        if (shown) {
            mainSprite.setVisible(true);
            mainSprite.setPosition(screenX, posY);
        } else {
            mainSprite.setVisible(false);
        }
        onScreen = onScreen || shown;
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            partX = screenX + bodyOffsets[loopIndex << 1];
            partY = posY + bodyOffsets[(loopIndex << 1) + 1];
            if (state == 0) {
                shown = false;
            } else {
                shown = Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, partX, partY, partX + bodyW, partY + bodyH);
            }
            bodies[loopIndex].setVisible(shown);
            onScreen = onScreen || shown;
            bodies[loopIndex].setPosition(partX, partY);
            // distance counts pixels moved; bodies advance one frame once it reaches 4, and any
            // remainder is dropped when distance resets.
            if (distance >= 4) {
                bodies[loopIndex].nextFrame();
            }
        }
        if (distance >= 4) {
            distance = 0;
        }
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            partX = screenX + shotOffsets[loopIndex << 1];
            partY = posY + shotOffsets[(loopIndex << 1) + 1];
            // A destroyed shot stays hidden even while it overlaps the screen.
            if (state == 0 || shotState[loopIndex] == 0) {
                shown = false;
            } else {
                shown = Game.rectsOverlap(GameScreen2.scrollOffset, 0, GameScreen2.scrollOffset + GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, partX, partY, partX + shotW, partY + shotH);
            }
            if (shown) {
                shots[loopIndex].setVisible(true);
                shots[loopIndex].setPosition(partX, partY);
            } else {
                shots[loopIndex].setVisible(false);
            }
            onScreen = onScreen || shown;
            switch (shotState[loopIndex]) {
                case 1:
                    break;
                case 3:
                    // The fire animation plays shotFrames[1] for frameCount ticks and then returns
                    // to waiting. frameTick and frameCount are not kept per shot, so a shot that
                    // fires resets them for every shot in state 3.
                    frameTick++;
                    if (frameTick >= frameCount) {
                        shots[loopIndex].setSequence(shotFrames[0]);
                        shotState[loopIndex] = 1;
                    } else {
                        shots[loopIndex].nextFrame();
                    }
                    break;
                default:
                    // only waiting or firing shots count down to their next attack
                    continue;
            }
            // Shots in state 1 or 3 reach this timer check, so a shot still animating can fire
            // again.
            if (nextShotTime[loopIndex] <= GameCanvas.lastFrameTime) {
                // A visible shot deals slots[15] and slots[17], halved on page 0, scaled by (page
                // - 1) / 2 from page 4 (page 5 gives twice the amount), and unscaled on pages 1 to
                // 3. A hidden shot deals slots[16] and slots[18] from page 1, and nothing on page
                // 0.
                if (shots[loopIndex].isVisible()) {
                    if (GameScreen2.page == 0) {
                        GameScreen.applyDamage(GameScreen.slots[15] >> 1, GameScreen.slots[17] >> 1);
                    } else if (GameScreen2.page >= 4) {
                        GameScreen.applyDamage((GameScreen.slots[15] * (GameScreen2.page - 1)) >> 1, (GameScreen.slots[17] * (GameScreen2.page - 1)) >> 1);
                    } else {
                        GameScreen.applyDamage(GameScreen.slots[15], GameScreen.slots[17]);
                    }
                } else if (GameScreen2.page > 0) {
                    GameScreen.applyDamage(GameScreen.slots[16], GameScreen.slots[18]);
                }
                shotState[loopIndex] = 3;
                shots[loopIndex].setSequence(shotFrames[1]);
                // On pages 0 and 1 the random range passed to randomInt is cooldownRandom doubled.
                nextShotTime[loopIndex] = GameCanvas.lastFrameTime + cooldownBase + randomInt(cooldownRandom * (GameScreen2.page < 2 ? 2 : 1));
                frameCount = shotFrames[1].length;
                frameTick = 0;
            }
        }
        // The next think falls thinkDelay after this frame. Until then update only repositions the
        // sprites.
        nextThinkTime = thinkDelay + GameCanvas.lastFrameTime;
    }

    /**
     * Converts the point to enemy-local coordinates and picks the first part that contains it.
     * Returns true when any part is hit, even if nothing changes, and false when no part contains
     * the point or the enemy is not moving.
     */
    boolean checkCarHit(int tx, int ty) {
        byte hitIndex;
        // Hits count only while the enemy is moving.
        if (!(state == 1 || state == 2 || state == 5)) {
            return false;
        }
        int i = tx - (posX + GameScreen2.middleX);
        int j = ty - posY;
        // If no part contains the point, hitIndex ends equal to partCount.
        for (hitIndex = 0; hitIndex < partCount && !parts[hitIndex].contains(i, j); hitIndex++) {
        }
        if (hitIndex < partCount) {
            if (hitIndex >= 0 && hitIndex < 3) {
                byte slot = hitIndex;
                // A body that is already hit still consumes the shot but does nothing.
                if (hitState[slot] != 0) {
                    return true;
                }
                // From page 5 popup values are halved, so slots[19] = 100 shows 50.
                GameScreen.showPopup(GameScreen.slots[19] / (GameScreen2.page >= 5 ? 2 : 1));
                hitState[slot] = 1;
                bodies[slot].setSequence(bodiesFrames[1]);
                // Hitting a body starts the slowdown in state 2 while any body is still unhit.
                state = 2;
                shown = false;
                // shown flags any body not yet hit; once all three are hit, the enemy stops in
                // state 5 with stepX 0.
                for (byte j2 = 0; j2 < 3; j2++) {
                    if (hitState[j2] == 0) {
                        shown = true;
                        break;
                    }
                }
                if (!shown) {
                    state = 5;
                    stepX = 0;
                }
                return true;
            } else if (hitIndex >= 3 && hitIndex < 6) {
                byte slot2 = (byte) (hitIndex - 3);
                // A shot takes two hits. The first switches it to state 5 and shotFrames[2], the
                // second destroys it, and a destroyed shot ignores hits.
                switch (shotState[slot2]) {
                    case 0:
                        return true;
                    case 5:
                        shotState[slot2] = 0;
                        GameScreen.showPopup(GameScreen.slots[21] / (GameScreen2.page >= 5 ? 2 : 1));
                        shots[slot2].setVisible(false);
                        GameScreen2.statCounts[9]++;
                        GameScreen2.carShotEffect.setPosition((posX + (shotW >> 1) + shotOffsets[slot2 << 1]), posY + (shotH >> 1) + shotOffsets[(slot2 << 1) + 1]);
                        return true;
                    default:
                        shotState[slot2] = 5;
                        shots[slot2].setSequence(shotFrames[2]);
                        GameScreen.showPopup(GameScreen.slots[20] / (GameScreen2.page >= 5 ? 2 : 1));
                        GameScreen2.statCounts[5]++;
                        return true;
                }
            } else if (hitIndex == 6) {
                // Three bounce hits, or six from page 4 on, end the pass through state 6.
                bounces++;
                // The threshold is 3, or 6 from page 4. After state 6 is set, further hits return
                // false because the state check fails.
                if (bounces >= 3 * (GameScreen2.page >= 4 ? 2 : 1)) {
                    state = 6;
                    GameScreen2.statCounts[11]++;
                    GameScreen.showPopup(GameScreen.slots[23] / (GameScreen2.page >= 5 ? 2 : 1));
                    return true;
                }
                return true;
            } else {
                // Any part index above 6 counts as a miss. The threshold is 7, or 14 from page 4.
                missCount++;
                if (missCount >= 7 * (GameScreen2.page >= 4 ? 2 : 1)) {
                    state = 6;
                    GameScreen2.statCounts[11]++;
                    GameScreen.showPopup(GameScreen.slots[23] / (GameScreen2.page >= 5 ? 2 : 1));
                    return true;
                }
                return true;
            }
        }
        return false;
    }
}
