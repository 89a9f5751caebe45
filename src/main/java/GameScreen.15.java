import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime, endTime, frameDelta;
    public static int frameCounter, hintIndex, itemIndex, queueHead, keyState;
    public static boolean inputLocked, needsRepaint;
    public static int keyQueue[];
    public static int scrollOffset;
    public static int cursorX2, rowIndex, lastKey, animStep, retryCount, volume;
    public static boolean soundEnabled;
    public static int colCount;
    public static boolean paused;
    public static int dialogIndex;
    public static long lastFrameTime, elapsedMs;
    public static int gridSize, levelIndex, rosterSize, scoreHome, scoreAway, yardLine, downCounter, playerLevel, timeLeft, fontStyle, mapType;
    public static int menuIndex, menuCount, selectedOption, pageIndex;
    public static boolean demoMode, gameOver;

    public static byte[] saveData, saveData2;
    Image backBuffer;
    public static int[] eventCodes;
    public static int loadStep;
    public static Image spriteSheet;
    public static short[] frameTable;
    public static int startStep;
    public static Sprite loadingSprite;
    int cursor;
    public static Image imageG;
    public static long cutsceneStart;
    public static int cutscenePhase;
    public static boolean isSlowFrame;

    int palette[];
    int playMode;
    int layoutRows, layoutCols, layoutFlag;
    byte[] matchParams;
    byte[] teamParams;
    boolean ballInPlay;
    boolean crashed;
    boolean banner;
    int spawnY;
    boolean isDirty;
    int rowIndex2, colIndex2, cellIndex;
    short[][][] tileMap;
    int weatherType;
    int cursorY;
    long momentum;
    long ballTimer;
    int frameA, frameB;
    boolean hitAim;
    int[] objectCounts;
    int[] actorType;
    int[] posX;
    int[] posY;
    int[] targetX2;
    int[] targetY2;
    int[] groupIndex;
    int[] targetIndex;
    int[] activeFlags;
    int[] maxHitPoints;
    int[] flags;
    int[] pathLength;
    int[] action;
    int[] carryState;
    int[][] damageLow;
    int[][] damageHigh;
    int[] objectKinds;
    int[] leaderIndex;
    int[] teamBase;
    int[] baseX;
    int[] baseY;
    boolean[] blockedTile;
    int[] groupType;
    byte[][] animData2;

    /**
     * Draws 30 drops tiled as a 4x4 grid over a 176x220 screen: each drop lives in a 44-pixel-wide
     * column and is repeated at +44 px across and +55 px down per layer, so one set of 30 covers
     * the whole screen.
     */
    public final void drawRain(Graphics graphics) {
        // Drops are created lazily on the first call, so palette must already hold at least 3
        // colours by then.
        if (pairBonus == null) {
            pairBonus = new int[30][];
            for (int i1 = 0; i1 < 30; i1++) {
                pairBonus[i1] = new int[4];
                pairBonus[i1][0] = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 44 + 0;
                // Seeding y as 220*i/30 plus 0..6 spreads the drops evenly down the screen, e.g.
                // drop 15 starts at y 110..116, so they do not all fall in one band.
                pairBonus[i1][1] = 220 * i1 / 30 +  ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 7 + 0);
                // Drop size is 1..3 pixels square.
                pairBonus[i1][2] = (( (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 20 + 0 ) % 3) + 1;
                pairBonus[i1][3] = palette[ (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 3 + 0];
            }
        }
        for (int i1 = 0; i1 < 30; i1++) {
            // Horizontal jitter is -3..+2 per frame, so drops drift slightly left on average.
            pairBonus[i1][0] += ( (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 6 + -3);
            // The remainder by 1 is always 0, so each drop always falls exactly 1 pixel per frame.
            pairBonus[i1][1] += ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 1) + 1;
            // A drop that passes the bottom is respawned in the top 0..6 rows at a fresh column.
            if (pairBonus[i1][1] > 220) {
                pairBonus[i1][0]=(short) ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 44 +  0);
                pairBonus[i1][1]=(short) ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 7  + 0);
            }
        }
        for (int layer = 0; layer < 4; layer++) {
            int layerOffset = layer * 55;
            for (int drop = 0; drop < 30; drop++) {
                graphics.setColor(pairBonus[drop][3]);
                int x;
                // Jitter can push x below 0; adding one screen width keeps the modulo below in
                // 0..175, since Java's % keeps the sign of a negative left operand.
                if ( (x = pairBonus[drop][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (pairBonus[drop][1] + layerOffset) % 220, pairBonus[drop][2], pairBonus[drop][2]);
            }
        }
    }
    int autoState;
    short[][] snowflakes;
    int[][] pairBonus;

    /**
     * Moves the snow or sleet particles; weatherType 0 means no weather and leaves the array
     * untouched.
     */
    public final void updateSnowflakes(Graphics graphics) {
        if (weatherType == 0) {
            return;
        }
        if (snowflakes == null) {
            snowflakes = new short[20][];
            for (int i1 = 0; i1 < 20; i1++) {
                snowflakes[i1] = new short[2];
                snowflakes[i1][0] = (short) ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 44 + 0);
                // Seeds y as 220*i/20 plus 0..10, e.g. flake 10 starts at y 110..120, so flakes
                // are spread down the screen.
                snowflakes[i1][1] = (short) (220 * i1 / 20 +  ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 11 + 0));
            }
        }
        for (int i1 = 0; i1 < 20; i1++) {
            // Type 1 falls fast and straight: 5 px per frame with a jitter of -1..0.
            if (weatherType == 1) {
                snowflakes[i1][0] += ( (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 2 - 1);
                snowflakes[i1][1] += 5;
            } else if (weatherType == 2) {
                snowflakes[i1][0] += ( (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 6 - 3);
                snowflakes[i1][1] += ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 2) + 1;
            }
            if (snowflakes[i1][1] > 220) {
                snowflakes[i1][0]=(short) ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 44 +  0);
                snowflakes[i1][1]=(short) ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 11 + 0);
            }
        }
    }

    // picks layout row, column and cell once; in auto state 4 they are forced every call
    public final void setupLevelLayout() {
        int code;
        // isDirty makes the random pick happen only once; later calls reuse the stored indices.
        if (!isDirty) {
            isDirty = true;
            if (autoState == 4) {
                if (playMode == 4) {
                    rowIndex2 = 2;
                    colIndex2 = 0;
                    cellIndex = 0;
                     teamParams[0]=1;
                     matchParams[2] = 61;
                } else {
                    rowIndex2 = 2;
                    // A spawn at y 464 or lower on the field selects column 1 instead of 0.
                    if (spawnY >= 464) {
                        colIndex2 = 1;
                    } else {
                        colIndex2 = 0;
                    }
                    cellIndex = 0;
                     teamParams[0] = 2;
                }
            } else if (groupType[0] == 0) {
                code = pickTile(animData2[67], 0);
                rowIndex2 = (code - 2) / 15;
                colIndex2 = (code - 2) % 5;
                cellIndex = (code - 2) % 15 / 5;
            } else {
                // Table 68 codes start at 32 with 14 per row; for code 47: row 15/14 = 1, column
                // 15%5 = 0, cell (15%14)/5 = 0.
                code = pickTile(animData2[68], 0);
                rowIndex2 = (code - 32) / 14;
                colIndex2 = (code - 32) % 5;
                cellIndex = (code - 32) % 14 / 5;
            }
        }
        // Auto state 4 is applied again outside the isDirty guard, so it wins even when an earlier
        // call already picked a random layout.
        if (autoState == 4) {
            if (playMode == 4) {
                rowIndex2 = 2;
                colIndex2 = 0;
                cellIndex = 0;
                 teamParams[0] = 1;
                 matchParams[2] = 61;
            } else {
                rowIndex2 = 2;
                if (spawnY >= 464) {
                    colIndex2 = 1;
                } else {
                    colIndex2 = 0;
                }
                cellIndex = 0;
                 teamParams[0] = 2;
            }
        }
        layoutCols = colIndex2;
        layoutRows = rowIndex2;
        layoutFlag = cellIndex;
    }

    /**
     * drawSnowflakes relies on updateSnowflakes having built the array; both return early when
     * weatherType is 0, so the array is only read once it exists.
     */
    public final void drawSnowflakes(Graphics graphics) {
        if (weatherType == 0) {
            return;
        }
        for (int layer = 0; layer < 4; layer++) {
            int layerOffset = layer * 55;
            for (int flake = 0; flake < 20; flake++) {
                if (weatherType == 1) {
                    graphics.setColor(0x9C9EA0);
                } else if (weatherType == 2) {
                    graphics.setColor(0xF0ECEC);
                }
                int x;
                // Same wrap as the rain: a negative x is moved up by 176 before the modulo so it
                // stays on screen.
                if ((x = snowflakes[flake][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (snowflakes[flake][1] + layerOffset) % 220, 1, 2);
            }
        }
    }

    public final void drawTimerBar() {
        if (mapType == 0) {
            screenGraphics.setColor(0xFF8040);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
        // The cutscene page advances after 6000 ms, on key mask 69696, or at once on map type 1;
        // cutsceneStart is reset to the new end time so the next page gets its own 6000 ms.
        if (endTime - cutsceneStart > 6000L || isKeyDown(69696) || mapType == 1) {
            updateEndTime();
            isSlowFrame = false;
            GameScreen.cutsceneStart = GameScreen.endTime;
            cutscenePhase++;
            screenGraphics.setColor(0xA8A8C8);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
    }
    int velocityX, velocityY, accelX, accelY;
    Sprite ballSprite, aimSprite;
    int depthLevel;
    int bounceCount;

    public final void createSprites() {
        ballSprite = createSprite(0, 3, true, true);
        aimSprite = createSprite(0, 3, true, true);
        resetBallState();
    }
    int screenX;
    int pressTimer, aimX, aimY;

    public final boolean drawAimAndTest(Graphics graphics) {
        int originX = cursorX;
        int originY;
        // ballTimer serves as the ball's height, so the aim marker is drawn above the ground point
        // by ballTimer shifted right by depthLevel; deeper shots are drawn flatter.
        int midY = (int)((originY = cursorY) - (ballTimer >> depthLevel));
        computeDirection();
        updateFrameIndices();
        aimX = mapToViewX(originX);
        aimY = mapToViewY(midY);
        // Clamps the marker to the bottom edge of the 220-pixel screen.
        if (aimY > 220) {
            aimY = 220;
        }
        if (ballTimer > 0L && getSelectedSlot() == -1 && isInsideView(aimX, aimY)) {
            aimSprite.setPosition(aimX, aimY);
            aimSprite.update();
            aimSprite.paint(graphics);
        }
        screenX = mapToViewX(cursorX);
        pressTimer = mapToViewY(cursorY);
        hitAim = isInsideView(screenX, pressTimer);
        if (hitAim && getSelectedSlot() == -1) {
            ballSprite.setPosition(screenX, pressTimer);
            ballSprite.update();
            if (!crashed) {
                ballSprite.paint(graphics);
            }
            // Slot 16 of the active tileMap row holds the ball's on-screen hit box as x, y, width,
            // height.
            tileMap[activeRow][16][0] = (short)screenX;
            tileMap[activeRow][16][1] = (short)pressTimer;
            tileMap[activeRow][16][2] = (short)ballSprite.width;
            tileMap[activeRow][16][3] = (short)ballSprite.height;
            return true;
        } else {
            // A -1 in the x slot marks that there is no hit box this frame; the other three values
            // are left as they were.
            tileMap[activeRow][16][0] = -1;
            return false;
        }
    }
    int activeSlot2;
    int activeRow;
    int cycleIndex;
    int inputFlags;
    boolean dragging;
    boolean returnMode;

    public final void updateFrameIndices() {
        // The frame choice has three states: at rest (frames 8..12), in flight with ballTimer
        // above 0 (frames 0..7), and landed but still sliding (13 or 14).
        if (velocityY == 0 && velocityX == 0) {
            switch (shotDirection) {
                case 1:
                    frameA = 9;
                    frameB = 1;
                    if (playMode == 2) {
                        frameA = 8;
                    }
                    break;

                case 2:
                    frameA = 10;
                    frameB = 3;
                    break;

                case 4:
                    frameA = 11;
                    frameB = 5;
                    break;

                case 8:
                    frameA = 12;
                    frameB = 7;
                    break;

                default:
                    break;
            }
            aimSprite.setAnimation(frameB);
            ballSprite.setAnimation(frameA);
            return;
        }
        if (ballTimer > 0L) {
            switch (shotDirection) {
                case 1:
                    frameA = 0;
                    frameB = 1;
                    break;

                case 2:
                    frameA = 2;
                    frameB = 3;
                    break;

                case 4:
                    frameA = 4;
                    frameB = 5;
                    break;

                case 8:
                    frameA = 6;
                    frameB = 7;
                    break;
            }
        } else if (shotDirection == 1 || shotDirection == 2 || shotDirection == 4) {
            frameA = 14;
            frameB = 5;
        } else {
            frameA = 13;
            frameB = 7;
        }
        aimSprite.setAnimation(frameB);
        ballSprite.setAnimation(frameA);
    }
    boolean hasSelection;
    int shotDirection;
    int cursorX;

    /**
     * Runs one step of a flight (dragging) or a return (returnMode); selecting a slot cancels
     * either and zeroes height and momentum.
     */
    public final void stepBallMotion(long delta) {
        if (!dragging && !returnMode) {
            return;
        }
        if (getSelectedSlot() != -1) {
            dragging = false;
            returnMode = false;
            momentum = 0L;
            ballTimer = 0L;
            return;
        }
        // momentum drops by 10 per step and is added to ballTimer, giving a rising then falling
        // arc that ends when the height reaches 0.
        momentum += -10L;
        ballTimer += momentum;
        cursorX += velocityX;
        cursorY += velocityY;
        // The flight also ends within a 100x100 box centred on the target, whatever the height.
        boolean reachedTarget = (cursorX >= targetX - 50 && cursorX <= targetX + 50 && cursorY >= targetY - 50 && cursorY <= targetY + 50) || ballTimer <= 0L;
        if (reachedTarget) {
            momentum = 0;
            ballTimer = 0;
        }
        if (ballTimer == 0) {
            // Each pending bounce relaunches toward a point ±60 px across and 50 px per remaining
            // bounce further on (upward in play mode 2), with power 10..24.
            if (bounceCount > 0) {
                if (playMode == 2) {
                    launchBall(cursorX + ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 120 - 60), cursorY + (-1 * (bounceCount *50)), ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 15 + 10));
                } else {
                    launchBall(cursorX + ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 120 - 60), cursorY + (bounceCount *50), ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 15 + 10));
                }
                bounceCount--;
                return;
            }
            momentum = 0;
            ballTimer = 0;
            if (velocityX != 0 || velocityY != 0) {
                // Once the ball lands, a speed at most half the launch speed is halved on both
                // axes; a faster one keeps 9/10 across and half down. Motion stops when both reach
                // 0.
                if (Math.abs(velocityX) <= Math.abs(accelX / 2) && Math.abs(velocityY) <= Math.abs(accelY / 2)) {
                    velocityX /= 2;
                    velocityY /= 2;
                    return;
                } else {
                    velocityX = 9 * velocityX / 10;
                    velocityY = velocityY / 2;
                    return;
                }
            } else {
                dragging = false;
            }
        }
    }

    public final void resetBallState() {
        screenX = 0;
        pressTimer = 0;
        inputFlags = 0;
        velocityX = 0;
        velocityY = 0;
        momentum = 0;
        accelX = 0;
        accelY = 0;
        shotDirection = 1;
        cursorX = 0;
        cursorY = 0;
        ballTimer = 0;
        targetX = 0;
        targetY = 0;
        dragging = false;
        returnMode = false;
        hasSelection = false;
        ballInPlay = false;
    }
    int targetX, targetY;

    /**
     * Direction codes: 1 mostly vertical, 2 mostly horizontal, 4 diagonal with both components of
     * the same sign, 8 diagonal with opposite signs. No motion counts as 1.
     */
    public final void computeDirection() {
        if (velocityY == 0 && velocityX == 0) {
            shotDirection = 1;
            return;
        }
        if (Math.abs(velocityY) > velocityX << 1) {
            shotDirection = 1;
            return;
        }
        if (Math.abs(velocityX) > velocityY << 1) {
            shotDirection = 2;
            return;
        }
        if (velocityX > 0 && velocityY > 0 || velocityX < 0 && velocityY < 0) {
            shotDirection = 4;
            return;
        }
        shotDirection = 8;
    }
    int prevBallY;
    int speedScale;

    /**
     * Starts a flight from the current position. The initial height is 36 and the upward momentum
     * is about 5 per distance step, e.g. speedScale 6 gives |-60>>1| = 30.
     */
    public final void launchBall(int targetX, int targetY, int power) {
        prevBallY = cursorY;
        this.targetX = targetX;
        this.targetY = targetY;
        setVelocityForSpeed(power);
        accelX = velocityX;
        accelY = velocityY;
        momentum = Math.abs(speedScale * -10 >> 1);
        inputFlags &=  ~1;
        ballTimer = 36;
        // Bounces are only drawn (1 or 2) in play modes 2 and 3 without a banner, and only when
        // none are pending, so a bounce relaunch does not add more.
        if (bounceCount == 0 && (playMode == 2 || playMode == 3) && !banner) {
            bounceCount = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 2 + 1;
        }
        dragging = true;
        returnMode = false;
        hasSelection = false;
    }

    /**
     * A return is a lower throw than a launch: height 15, momentum based on speedScale+1. It also
     * resets the active row, the slot and the cycle.
     */
    public final void startReturn(int targetX, int targetY, int power) {
        this.targetX = targetX;
        this.targetY = targetY;
        setVelocityForSpeed(power);
        accelX = velocityX;
        accelY = velocityY;
        momentum = Math.abs(( speedScale + 1) * -10 >> 1);
        ballTimer = 15;
        dragging = false;
        returnMode = true;
        hasSelection = false;
        activeRow = 0;
        activeSlot2 = 0;
        cycleIndex = 1;
    }

    public final void setVelocityForSpeed(int power) {
        if (power == 0) {
            velocityX = 0;
            velocityY = 0;
            return;
        }
        // Converts power to pixels per step, e.g. power 10: 10*1760*232/10/54545 = 7. The product
        // exceeds int range above roughly power 5258.
        int speed = power * 0x6e0 * 0xe8 / 10 / 54545;
        int dx = targetX - cursorX;
        int dy = targetY - cursorY;
        int dist;
        // A zero distance leaves the ball still and skips the division by dist below.
        if ((dist = isqrt(dx * dx + dy * dy)) == 0) {
            velocityX = 0;
            velocityY = 0;
            speedScale = 0;
            return;
        }
        // speedScale is roughly the number of steps to the target; depthLevel becomes 0..2 below
        // 30 steps and 3 beyond that.
        speedScale = dist / speed;
        if (speedScale < 30) {
            depthLevel = speedScale / 10;
        } else {
            depthLevel = 3;
        }
        // The components are truncated toward zero, so diagonal speed can be slightly under speed.
        velocityX = speed * dx / dist;
        velocityY = speed * dy / dist;
    }

    /**
     * type must be 1..20; objectCounts maps type to array length using the table below shifted by
     * one. Slot 0 holds the type, slot 1 the level and slot 2 the score written by the scorers.
     */
    public final int[] createObjectData(int type, int level) {
        int typeSizes[] = {
            3, 3, 3, 3, 3, 4, 5, 5, 4, 7, 4, 4, 5, 3, 3, 5, 6, 6, 6, 3
        };
        objectCounts = new int[21];
        for (int index = 1; index < 21; index++) {
            objectCounts[index] = typeSizes[index - 1];
        }
        int result[];
        (result = new int[objectCounts[type]])[0] = type;
        result[1] = level;
        switch (type) {
            case 6: // '\006'
                result[3] = 0;
                break;

            case 7: // '\007'
                result[3] = 0;
                result[4] = 0;
                break;

            case 8: // '\b'
                result[3] = 0;
                result[4] = 0;
                break;

            case 10: // '\n'
                result[3] = 0;
                result[4] = 0;
                result[5] = 0;
                result[6] = 0;
                break;

            case 11: // '\013'
                result[3] = 0;
                break;

            case 13: // '\r'
                result[3] = 1;
                break;

            case 19: // '\023'
                result[4] = 0;
                break;
        }
        return result;
    }

    /**
     * Sets up the per-type state when a script becomes active for a unit; types not listed need no
     * setup.
     */
    public final void applyObjectFlags(int[] script, int unit) {
        switch (script[0]) {
            default:
                break;

            case 19: // '\023'
                flags[unit] |= 2;
                setTarget(unit, -1);
                script[5] = 0;
                break;

            case 9: // '\t'
                flags[unit] |= 1;
                setTarget(unit, -1);
                break;

            case 16: // '\020'
                setTarget(unit, -1);
                script[3] = 1;
                script[4] = baseY[groupIndex[unit]];
                break;

            case 18: // '\022'
                script[3] = 0;
                // Type 18 aims 116 px to the side the path points toward and 46 px above the
                // path's last point.
                script[5] = (baseY[groupIndex[unit]] + damageHigh[unit][pathLength[unit] - 1]) - 46;
                script[4] = baseX[groupIndex[unit]];
                if (damageLow[unit][0] < 0) {
                    script[4] -= 116;
                } else {
                    script[4] += 116;
                }
                break;

            case 7: // '\007'
                script[3] = 0;
                script[4] = 0;
                break;

            case 5: // '\005'
                flags[unit] |= 0x3;
                break;

            case 8: // '\b'
                script[3] = 0;
                if (carryState[unit] == 3) {
                    script[4] = 1;
                } else {
                    script[4] = 0;
                }
                break;

            case 10: // '\n'
                script[4] = 0;
                script[5] = 0;
                script[6] = 0;
                break;

            case 12: // '\f'
                script[3] = 0;
                break;

            case 13: // '\r'
                script[3] = 1;
                script[4] = 0;
                break;

            case 17: // '\021'
                script[5] = 0;
                break;

            case 6: // '\006'
                break;
        }
    }

    /**
     * Dispatches scoring by script type; any type outside 1..20 scores -1.
     */
    public final int computeObjectValue(int[] script, int unit) {
        switch (script[0]) {
            case 1: // '\001'
                return computeWeight(script, unit);

            case 2: // '\002'
                return computePriority(script, unit);

            case 3: // '\003'
                return scoreAttack(script, unit);

            case 4: // '\004'
                return scoreSupport2(script, unit);

            case 5: // '\005'
                return scoreFlank(script, unit);

            case 6: // '\006'
                return scoreRetreat2(script, unit);

            case 7: // '\007'
                return scoreHold(script, unit);

            case 8: // '\b'
                return scoreCapture(script, unit);

            case 9: // '\t'
                return scoreDefend2(script, unit);

            case 10: // '\n'
                return scoreSkirmish(script, unit);

            case 11: // '\013'
                return scoreHeal(script, unit);

            case 12: // '\f'
                return scoreAttackTarget(script, unit);

            case 13: // '\r'
                return scoreFlee(script, unit);

            case 14: // '\016'
                return scoreMove(script, unit);

            case 15: // '\017'
                return scoreDefend(script, unit);

            case 16: // '\020'
                return scoreSupport(script, unit);

            case 17: // '\021'
                return scoreRetreat(script, unit);

            case 18: // '\022'
                return scoreWait(script, unit);

            case 19: // '\023'
                return scoreCharge(script, unit);

            case 20: // '\024'
                return scoreSpecial(script, unit);
        }
        return -1;
    }

    public final void updateObjectByType(int[] script, int unit) {
        // The kind is recorded before dispatch, even for types with no handler.
        objectKinds[unit] = script[0];
        switch (script[0]) {
            case 1: // '\001'
                updateTypeOne(script, unit);
                return;

            case 2: // '\002'
                updateObjectPhysics(script, unit);
                return;

            case 3: // '\003'
                planStep(script, unit);
                return;

            case 4: // '\004'
                chooseTarget(script, unit);
                return;

            case 5: // '\005'
                updateZone(script, unit);
                return;

            case 6: // '\006'
                moveToRally(script, unit);
                return;

            case 7: // '\007'
                engageUnit(script, unit);
                return;

            case 8: // '\b'
                advanceUnit(script, unit);
                return;

            case 9: // '\t'
                pursueTarget(script, unit);
                return;

            case 10: // '\n'
                reviewFormation(script, unit);
                return;

            case 11: // '\013'
                advanceAttack(script, unit);
                return;

            case 12: // '\f'
                cancelTarget(script, unit);
                return;

            case 13: // '\r'
                executeAction(script, unit);
                return;

            case 14: // '\016'
                advancePath(script, unit);
                return;

            case 15: // '\017'
                assignTarget(script, unit);
                return;

            case 16: // '\020'
                updateAttack(script, unit);
                return;

            case 17: // '\021'
                returnHome(script, unit);
                return;

            case 18: // '\022'
                approachTarget(script, unit);
                return;

            case 19: // '\023'
                seekCover(script, unit);
                return;

            case 20: // '\024'
                resolveAttack(script, unit);
                return;
        }
    }

    public final void updateTypeOne(int[] script, int unit) {
        // Group type 1 only chases the selected unit once it is below the group's base line; other
        // groups chase the nearest match.
        if (groupType[groupIndex[unit]] == 1) {
            if (getSelectedSlot() >= 0 && posY[getSelectedSlot()] > baseY[groupIndex[unit]]) {
                setTarget(unit, getSelectedSlot());
            }
        } else {
            setTarget(unit, findNearestUnit(unit, 67, 25, 1296, -1, 0));
        }
        if (targetIndex[unit] >= 0) {
            if (moveUnitTo(unit, 1, 0, maxHitPoints[unit]) < 0) {
                return;
            }
            stepPath(unit, 0, 0);
        }
    }

    public final int computeWeight(int[] script, int unit) {
        int weight = 0;
        if (action[unit] == 0) {
            weight += 80;
        }
        return weight;
    }

    public final void updateObjectPhysics(int[] script, int unit) {
        // Flag 1 is a one-shot request and is cleared here; combined with flag 2 it switches to
        // path following (0x800) until stepPath reports 1.
        if ((flags[unit] & 1) != 0) {
            flags[unit] &=  ~1;
            if ((flags[unit] & 2) != 0) {
                flags[unit] |= 0x800;
                followPath(unit);
            }
        }
        if (blockedTile[groupIndex[unit]] && (flags[unit] & 0x200) == 512 && activeFlags[unit] == 0) {
            setSelectedGroup(unit);
        }
        // The group leader steers at 3/4 of its maximum and the others at 1/2.
        if (leaderIndex[groupIndex[unit]] != unit) {
            steerUnit(unit, maxHitPoints[unit] >> 1);
        } else {
            steerUnit(unit, 3 * maxHitPoints[unit] >> 2);
        }
        if (actorType[unit] != 22) {
            setTurnState(unit, 1);
        }
        if ((flags[unit] & 0x800) != 0) {
            if (stepPath(unit, 3, 0) == 1) {
                flags[unit] &=  ~0x800;
            }
        } else {
            // Without path following, the heading is the last segment of the unit's path, so
            // pathLength must be at least 2.
            targetX2[unit] = damageLow[unit][pathLength[unit] - 1] - damageLow[unit][pathLength[unit] - 2];
            targetY2[unit] = damageHigh[unit][pathLength[unit] - 1] - damageHigh[unit][pathLength[unit] - 2];
            stepPath(unit, 0, 0);
        }
        flags[unit] |= 0x2000000;
        if ((flags[unit] & 0x400000) == 0) {
            int spare = 0;
            int nearbyCount = 0;
            // look for a teammate at or below this unit within range
            for (int i4 = 0; i4 < 8; i4++) {
                // Each team has 8 consecutive unit slots starting at teamBase*8.
                int i5 = teamBase[groupIndex[unit]] * 8 + i4;
                int distSq = distanceSquared(posX[i5], posY[i5], posX[unit], posY[unit]);
                // 11664 is 108 squared, so only teammates within 108 px that are not above this
                // unit count.
                if (posY[i5] < posY[unit] || distSq >= 11664) {
                    continue;
                }
                nearbyCount++;
                break;
            }
            if (nearbyCount > 0 && tryRetreat(unit, true)) {
                return;
            }
            return;
        }
    }

    public final int computePriority(int[] script, int unit) {
        int priority = 0;
        if (script[1] == 1) {
            priority += 80;
        }
        if (Math.abs(posX[unit]) < 736) {
            priority += 5;
        }
        if (unit == getSelectedSlot()) {
            priority += 6;
        }
        // The score is capped at 100 and also stored in script slot 2.
        if (priority > 100) {
            priority = 100;
        }
        return script[2] = priority;
    }

}
