import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static final int SIZE_OF_CELL = 23;         // 求めるセルのサイズ
    private static final int DEFAULT_CPU_VEL = 3;

    public static String message;
    public static long startTime;
    public static long pauseTime;
    public static long playTime;
    public static int frameCount;
    public static int tick;
    public static int menuIndex;
    public static int menuItemCount;
    public static int gameMode;
    public static int stage;
    public static int round;
    public static int score;
    public static boolean paused;
    public static int volume;
    public static boolean soundEnabled;
    public static int language;
    public static long lastFrameTime;
    public static int frameDelay;
    public static long achievementFlags;
    public static int[] records;
    public static byte[] saveData;
    public static byte[] loadData;
    int scrollX;
    int scrollY;
    Image buffer;
    public static int[] highScores;
    public static int[] bestTimes;
    public static Image titleImage;
    int bottomLimit;
    boolean attackPending;
    int gameState;
    int aiLevel;
    int activeScreen;
    int moveRange;
    int focusIndex;
    int moveDelay;
    boolean exitRequest;
    boolean isInitialized;
    boolean banner;
    int lives;
    boolean bonusPending;
    int spawnY;
    int activeUnit;
    int hoverCol;
    int attackCounter;
    int activeIndex;
    int velocityX;
    int velocityY;
    int cursorX;
    int cursorY;
    int targetX;
    int targetY;
    long ballTimer;
    int inputFlags;
    byte[][] frameCodes;
    int[] actorType;
    int[] velX;
    int[] velY;
    int[] animState3;
    int[] posX;
    int[] posY;
    int[] targetX2;
    int[] targetY2;
    int[] goalX;
    int[] goalY;
    int[] groupIndex;
    byte[] animTimer;
    long[] cooldown2;
    int[] targetIndex;
    int[] activeFlags;
    int[] maxHitPoints;
    int[] flags;
    int[] unitClass;
    int[] pathLength;
    int[] action;
    int[][] damageLow;
    int[][] damageHigh;
    int[] leaderIndex;
    int[] teamBase;
    int[] baseX;
    int[] baseY;
    int[] cpuLevel;
    boolean[] blockedTile;
    int[] groupType;
    int[] canGather;

    /**
     * Does nothing while inputFlags bit 4 is set. Otherwise it decides what unit a does as the
     * ball approaches, based on its distance to the cursor and on ballTimer.
     */
    public final void tryAttackTarget(int a) {

        if ((inputFlags & 4) != 0) {
            return;
        }

        if (getSelectedSlot() == -1) {
            int dist = distanceSquared(posX[a], posY[a], cursorX, cursorY);

            //構え 射程
            {
                // The range is 36 units; actions are picked at 36 and 72, which in squared form is
                // 1296 and 5184.
                int TOMATO_RG = 36;

                if (!(unitClass[a] == 15)) {
                    if (dist <= (TOMATO_RG * TOMATO_RG) && ballTimer < 300) {
                        setAction(a, 5);
                    }

                    else if (dist <= ((TOMATO_RG * TOMATO_RG) * 4) && getSelectedSlot() == -1) {
                        if (ballTimer < 600 && ballTimer > 150 && distanceSquared(targetX, targetY, posX[a], posY[a]) > TOMATO_RG * TOMATO_RG) {
                            setAction(a, 35);
                        } else if (ballTimer > 0) {
                            if (velX[a] == 0 && velY[a] == 0) {
                                setAction(a, 21);
                            } else if (ballTimer < 1200) {
                                setAction(a, 19);
                            }
                        }
                    }
                }
            }

            if ((ballTimer > 0 && ballTimer < 300) || (actorType[a] == 35 && ballTimer < 600)) {
                if (!(unitClass[a] == 15)) {
                    int range = 3000;

                    {
                        int A = 0;

                        // This stops the modulo below from working with a range that is too small
                        // or zero; the random bonus adds 0 to moveRange-1 multiples of 1296.
                        if (moveRange < 3) {
                            moveRange = 3;
                        }

                        try {
                            range = 3000 + ((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % ((moveRange) - 0) + 0) * (36 * 36);

                        } catch (Exception e) {
                            range = 3000;
                        }

                        if (groupType[groupIndex[a]] == 1 || groupIndex[a] == 1) {
                            range = 15000;
                        }
                    }

                    if (dist < (range)) {
                        if ((groupType[groupIndex[a]] == 0 && canGather[groupIndex[a]] == 0) && !(unitClass[a] == 0 || unitClass[a] == 3 || unitClass[a] == 17) && !(unitClass[a] == 15) && !(focusIndex == a)) {
                            return;
                        }

                        if (groupType[groupIndex[a]] == 1) {
                            if (unitClass[a] == 21 || unitClass[a] == 24 || unitClass[a] == 4 || unitClass[a] == 12 || unitClass[a] == 13 ||
                                    unitClass[a] == 23 || unitClass[a] == 14) {
                                return;
                            }

                            if (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 10 + 0) < 7 - activeScreen || targetY2[a] > 1164) {
                                return;
                            }
                        }

                        // For group type 1 the take succeeds only when a roll from 0 to 99 beats
                        // frameCodes[activeIndex][1]; type 0 always succeeds.
                        if ((groupType[groupIndex[a]] == 1 && activeIndex >= 0 && ((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 100 + 0) > frameCodes[activeIndex][1]) || groupType[groupIndex[a]] == 0) {
                            leaderIndex[groupIndex[a]] = a;
                            // Clears the other side's leader so that only one side holds the ball.
                            leaderIndex[teamBase[groupIndex[a]]] = -1;
                            inputFlags |= 1;
                            flags[a] |= 512;
                            banner = false;

                            {
                                if (blockedTile[groupIndex[a]] && canGather[groupIndex[a]] != 4) {
                                    setSelectedGroup(a);
                                }

                                flags[a] &= ~(1 << 24);

                                if (groupType[groupIndex[a]] == 1 && canGather[teamBase[groupIndex[a]]] == 0) {
                                    activeUnit = a;

                                    if (groupIndex[a] == 1) {
                                        attackCounter = 0;
                                    }
                                } else {

                                    if (groupIndex[a] == 0) {
                                        // Counts consecutive takes by group 0, and the fifth sets
                                        // an achievement bit.
                                        if ((++attackCounter) >= 5) {
                                            achievementFlags |= 0x1000L;
                                        }
                                    }

                                    // Depth is counted in 23-unit cells from the group's base; for
                                    // example 920 units down gives 40.
                                    int I_MYDEPTH = ((posY[a] - baseY[groupIndex[a]]) / 23);

                                    {
                                        if (gameMode == 1 && groupType[0] == 0) {
                                            if (I_MYDEPTH > 30) {
                                                achievementFlags |= 4L;
                                            }

                                            if (I_MYDEPTH > 50) {
                                                achievementFlags |= 0x4000000L;
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } else if (ballTimer == 0) {
                if ((inputFlags & (1 | 8 | 16)) != 0) {
                    {
                        isInitialized = true;
                        exitRequest = false;

                        if (dist <= (36 * 36)) {
                            if ((aiLevel == 3 && groupType[groupIndex[a]] == 0)) {
                                bonusPending = false;
                                gameState = 3;
                                lives = 1;
                                swapSides();
                                moveDelay = 1;
                            } else if ((aiLevel == 2 && groupType[groupIndex[a]] == 1)) {
                                bonusPending = false;
                                gameState = 3;
                                lives = 1;

                                if (cursorY < -1141) {
                                    setTargetHeight(1, cursorX, -696);
                                } else {
                                    setTargetHeight(1, cursorX, cursorY);
                                }

                                moveDelay = 1;

                            } else {
                                leaderIndex[groupIndex[a]] = a;
                                leaderIndex[teamBase[groupIndex[a]]] = -1;
                                inputFlags |= 1;
                                flags[a] |= 512;

                                if (blockedTile[groupIndex[a]]) {
                                    setSelectedGroup(a);
                                }

                                flags[a] &= ~(1 << 24);
                                banner = false;
                            }
                        }
                    }
                }
            }
        }

        // 60000 acts as a sentinel for an unset bottom limit, which is filled from the selected
        // unit on first use.
        if (bottomLimit == Math.abs(-60000) && getSelectedSlot() >= 0) {
            bottomLimit = spawnY = posY[getSelectedSlot()];
        }
    }

    public final boolean claimTarget(int a) {
        if (leaderIndex[groupIndex[a]] == -1) {
            // 20736 is 144 squared.
            if (distanceSquared(posX[a], posY[a], cursorX, cursorY) <= 20736) {
                setAction(a, 5);
                leaderIndex[groupIndex[a]] = a;
                inputFlags |= 1;
                inputFlags &= ~4;
                flags[a] |= 512;
                flags[a] &= ~(1 << 25);

                {
                    if (blockedTile[groupIndex[a]]) {
                        setSelectedGroup(a);
                    }
                }

                return true;
            }
        }

        return false;
    }

    public final void setPairCooldown(int a, int b) {
        {
            flags[a] |= (1 << 20);
            // The partner gets the same cooldown flag only when a roll from 0 to 99 is below
            // frameCodes[a][1].
            if (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 100 + 0) < frameCodes[a][1]) {
                flags[b] |= (1 << 20);
            }

            cooldown2[a] = cooldown2[b] = 0;
        }

        setTarget(b, a);
        return;
    }

    public final void bounceUnits(int a, int b) {
        {
            // A roll from 1 to 9 gives a 5 in 9 chance that a is flagged with the short 2000
            // cooldown; otherwise b is flagged with 4500.
            if (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 9 + 1) < 6) {
                flags[a] |= (1 << 20);
                cooldown2[a] = 2000;
                cooldown2[b] = 2000;
            } else {
                flags[b] |= (1 << 20);
                cooldown2[a] = 4500;
                cooldown2[b] = 4500;
            }
        }

        {
            {
                int myX = posX[a];
                int myY = posY[a];
                int targetX = posX[b];
                int targetY = posY[b];

                int dx = Math.abs(myX - targetX);
                int dy = Math.abs(myY - targetY);
                boolean SIDE_OR_UPDOWN_SSSLASH = (((animState3[a] & 4) != 0 || (animState3[a] & 1) != 0));

                // The pair is lined up one unit apart on the axis they face, and each is turned
                // toward the other.
                if (!SIDE_OR_UPDOWN_SSSLASH) {
                    // 横の場合
                    posY[a] = posY[b];

                    if (posX[a] > posX[b]) {
                        posX[a] = posX[b] + 1;
                        animState3[a] = 2;
                        animState3[b] = 8;
                    } else {
                        posX[a] = posX[b] - 1;
                        animState3[a] = 8;
                        animState3[b] = 2;
                    }

                } else {
                    posX[a] = posX[b];

                    if (posY[a] > posY[b]) {
                        posY[a] = posY[b] + 1;
                        animState3[a] = 4;
                        animState3[b] = 1;
                    } else {
                        posY[a] = posY[b] - 1;
                        animState3[a] = 1;
                        animState3[b] = 4;
                    }
                }

            }
        }

        setAction(a, 13);
        setAction(b, 13);

        {
            {
                setTarget(b, a);
                cooldown2[b] = cooldown2[a];
            }

            flags[b] |= (1 << 18);
            velX[b] = 0;
            velY[b] = 0;
            flags[a] |= (1 << 18);
            velX[a] = 0;
            velY[a] = 0;
        }

        return;
    }

    public final void chaseUnit(int a, int b) {
        // 80% of calls make b react; when b already carries flag bit 18 it does not react.
        if (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 100 + 0) < 80) {

            if ((flags[b] & (1 << 18)) == 0) {
                setTarget(b, a);

                {
                    int velsq = (velX[b] * velX[b]) + (velY[b] * velY[b]);

                    if (!(velsq < maxHitPoints[b] * maxHitPoints[b]) || (b == findFreeSlot(groupIndex[b]))) {
                        setAction(b, 42);
                        markEvent(13, false, 1);
                    } else {
                        setAction(b, 11);
                    }
                }

                hoverCol = a;

                if (!attackPending) {
                    triggerEffect(800);
                    attackPending = true;
                }
            }

            // About 1% of the time the ball is knocked loose, projected ten frames along a's
            // velocity and clamped to the field, which spans ±852 by ±1392.
            if (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 100 + 0) > 98 && Math.abs(posY[b]) < 1164) {
                leaderIndex[teamBase[groupIndex[a]]] = -1;

                int tempX = posX[b] + (velX[a] * 10), tempY = posY[b] + (velY[a] * 10);
                banner = true;

                if (tempY > (1392)) {
                    tempY = (1392);
                } else if (tempY < (-1392)) {
                    tempY = (-1392);
                }

                if (tempX > (852)) {
                    tempX = (852);
                } else if (tempX < (-852)) {
                    tempX = (-852);
                }

                activeIndex = -1;
                launchBall(tempX, tempY, 30);
                flags[b] &= ~(1 << 9);
                maxHitPoints[b] += 3;
                inputFlags |= 8;
            }
        }

        {
            int velsq = (velX[a] * velX[a]) + (velY[a] * velY[a]);

            if (velsq < maxHitPoints[a] * maxHitPoints[a]) {
                setAction(a, 10);
            } else {
                setAction(a, 41);
            }

            velX[a] = 0;
            velY[a] = 0;
        }

        return;
    }

    public final void attackUnit(int a, int b) {
        // Targets of actor types 9, 22 and 31 are hit only when a roll from 0 to 99 is at or below
        // frameCodes[a][3]; a failed roll sets bit 19 on a, and tryEngage then rejects a.
        if (!(actorType[b] == 9 || actorType[b] == 22 || actorType[b] == 31)
                || (((cGloftRBPF.RandomSource.nextInt() & 0x7FFFFFFF) % 100 + 0) <= frameCodes[a][3])) {

            // True only when neither unit is the selected one, in which case both bounce apart
            // instead of one chasing.
            boolean ENEMY_EACH_OTHER = (b != getSelectedSlot() && a != getSelectedSlot());
            {
                if (actorType[a] == 2) {
                    if (((animState3[a] & 4) != 0)) {
                        posY[a] = posY[b] + 1;
                    }

                    setPairCooldown(a, b);

                    return;
                } else {
                    if (ENEMY_EACH_OTHER) {
                        bounceUnits(a, b);
                        return;
                    } else {
                        {
                            if (((animState3[a] & 4) != 0)) {
                                posY[a] = posY[b] + 1;
                            }
                        }

                        chaseUnit(a, b);

                        return;
                    }
                }

            }

        } else {
            flags[a] |= (1 << 19);
        }
    }

    public final boolean tryEngage(int a, int b) {
        // gameState 0 blocks all engagement; the checks run cheapest first, and a mismatched
        // target is retargeted before the attack.
        if (!(gameState == 0)) {
            if (b == -1) {
                return false;
            }

            if (groupIndex[a] == groupIndex[b]) {
                return false;
            }

            if (isKnockedOut(a)) {
                return false;
            }

            if (isUnavailable(b)) {
                return false;
            }

            if ((flags[a] & (1 << 19)) != 0) {
                return false;
            }

            if (targetIndex[a] != b) {
                setTarget(a, b);
            }

            attackUnit(a, b);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 only when the unit has reached targetX2/targetY2 on both axes and no path-advance
     * or overshoot branch took over; every other exit returns 0.
     */
    public final int stepPath(int a, int b, int c) {
        int oldX = posX[a];
        int oldY = posY[a];
        int nextX = posX[a] + velX[a];
        int nextY = posY[a] + velY[a];

        updateAnimDir(a);

        // With bit 13 set the unit is overshooting: it keeps moving by its velocity and the target
        // is pushed ahead by the last path segment, so it never arrives; this needs pathLength[a]
        // >= 2.
        if ((flags[a] & (1 << 13)) != 0) {
            targetX2[a] = posX[a] + (damageLow[a][pathLength[a] - 1] - damageLow[a][pathLength[a] - 2]);
            targetY2[a] = posY[a] + (damageHigh[a][pathLength[a] - 1] - damageHigh[a][pathLength[a] - 2]);
            posX[a] = nextX;
            posY[a] = nextY;
            return 0;
        }

        boolean xMove = posX[a] != targetX2[a];
        boolean yMove = posY[a] != targetY2[a];

        if (xMove) {
            // Stepping past the target snaps onto it, so a speed larger than the remaining gap
            // cannot make the unit oscillate around the point.
            if ((oldX < targetX2[a] && nextX > targetX2[a]) || (oldX > targetX2[a] && nextX < targetX2[a])) {
                xMove = false;
                posX[a] = targetX2[a];
            } else {
                posX[a] = nextX;
            }
        }

        if (yMove) {
            if ((oldY < targetY2[a] && nextY > targetY2[a]) || (oldY > targetY2[a] && nextY < targetY2[a])) {
                yMove = false;
                posY[a] = targetY2[a];
            } else {
                posY[a] = nextY;
            }
        }

        // A zero velocity on one axis never closes the gap on that axis, so it is snapped once the
        // other axis has settled; otherwise the unit would wait forever.
        if (velX[a] == 0 && yMove == false) {
            xMove = false;
            posX[a] = targetX2[a];
        }

        if (velY[a] == 0 && xMove == false) {
            yMove = false;
            posY[a] = targetY2[a];
        }

        if (xMove == false && yMove == false) {
            // Bit 1 of b advances to the next waypoint while any remain, and the 1 is not returned
            // for intermediate points.
            if ((b & 1) != 0) {
                if (animTimer[a] < pathLength[a] - 1) {
                    posX[a] = targetX2[a];
                    posY[a] = targetY2[a];
                    animTimer[a]++;
                    followPath(a);
                    return 0;
                }
            }

            // Bit 2 of b switches to overshoot mode instead of stopping; with zero velocity the
            // next target is extended along the final path segment before moving.
            if ((b & 2) != 0) {
                flags[a] |= (1 << 13);

                if (velX[a] == 0 && velY[a] == 0) {
                    targetX2[a] = posX[a] + (damageLow[a][pathLength[a] - 1] - damageLow[a][pathLength[a] - 2]);
                    targetY2[a] = posY[a] + (damageHigh[a][pathLength[a] - 1] - damageHigh[a][pathLength[a] - 2]);
                    nextX = posX[a] + velX[a];
                    nextY = posY[a] + velY[a];
                }

                animTimer[a]++;
                posX[a] = nextX;
                posY[a] = nextY;

                return 0;
            }

            // Bit 4 of b lands exactly on the target and switches to action c.
            if ((b & 4) != 0) {
                posX[a] = targetX2[a];
                posY[a] = targetY2[a];
                animTimer[a]++;
                setAction(a, c);
            }

            return 1;
        }

        return 0;
    }

    // 条件に合う同じ組(または相手の組)の8体から最も近いユニットを探す
    public final int findNearestUnit(int a, int b, int c, int d, int e, int f) {
        int bestDistance2 = Integer.MAX_VALUE;
        int bestUnit = -1;

        if ((b & 8) != 0) {
            d = Integer.MAX_VALUE;
        } else if ((b & 4) != 0) {
            d = d * d;
        }

        int startSlot = 0;

        if ((b & 64) != 0) {
            startSlot = teamBase[groupIndex[a]];
        } else {
            startSlot = groupIndex[a];
        }

        // Each group owns eight consecutive slots, so group g uses slots g*8 to g*8+7.
        for (int i = startSlot * 8; i < (startSlot + 1) * 8; i++) {
            if (!isUnavailable(i) && i != a) {
                if (!((b & 1) != 0 || ((b & 128) != 0 && action[i] == c) || ((b & 128) == 0 && unitClass[i] == c))) {
                    continue;
                }

                if ((b & 256) != 0) {
                    if (targetIndex[i] != f && activeFlags[i] == 0) {
                        continue;
                    }
                }

                if ((b & 2) != 0) {
                    if ((flags[i] & (1 << 2)) != 0) {
                        continue;
                    }
                }

                int dist2 = 0;

                // With 512 every candidate gets the same a-to-f distance, so the pick falls to the
                // lowest slot that passes the filters.
                if ((b & 512) != 0 && f >= 0) {
                    dist2 = distanceSquared(posX[a], posY[a], posX[f], posY[f]);
                } else if ((b & 1024) != 0) {
                    dist2 = distanceSquared(damageLow[a][pathLength[a] - 1],
                            damageHigh[a][pathLength[a] - 1], posX[i], posY[i]);
                } else {
                    dist2 = distanceSquared(posX[a], posY[a], posX[i], posY[i]);
                }

                if (dist2 > d) {
                    continue;
                }

                if ((b & 16) != 0) {
                    int myHomeDist = distanceSquared(posX[a], posY[a], goalX[i], goalY[i]);

                    if (dist2 > myHomeDist) {
                        continue;
                    }
                }

                // Strict less-than keeps the first slot when distances tie.
                if (dist2 < bestDistance2) {
                    bestDistance2 = dist2;
                    bestUnit = i;
                }
            }
        }

        return bestUnit;
    }

    /**
     * Returns a squared distance, or a negative code: -2 out of range, -3 target gone, -5 not
     * ahead of the target, -6 engaged.
     */
    public final int moveUnitTo(int a, int b, int c, int d) {
        int val = 0;

        int targetSpeed = d;

        steerUnit(a, targetSpeed);
        setAction(a, 1);

        // Bit 32 follows the selected unit, or the cursor when nothing is selected, leading it by
        // one frame of its velocity.
        if ((b & 32) != 0) {
            int leaderIndex = getSelectedSlot();
            int leaderX = 0;
            int leaderY = 0;
            int leaderVelX = 0;
            int leaderVelY = 0;

            if (leaderIndex >= 0) {
                leaderX = posX[leaderIndex];
                leaderY = posY[leaderIndex];
                leaderVelX = velX[leaderIndex];
                leaderVelY = velY[leaderIndex];
                setTarget(a, leaderIndex);
            } else {
                leaderX = cursorX;
                leaderY = cursorY;
                leaderVelX = velocityX;
                leaderVelY = velocityY;
                setTarget(a, -1);
            }

            if ((b & 4) != 0) {
                if ((b & 8) != 0) {
                    c *= c;
                }

                if (distanceSquared(posX[a], posY[a], leaderX, leaderY) < c) {
                    return -2;
                }
            }

            int leadTargetX = leaderX + leaderVelX;
            int leadTargetY = leaderY + leaderVelY;
            targetX2[a] = leadTargetX;
            targetY2[a] = leadTargetY;

            if (targetIndex[a] >= 0 && (b & 1) != 0) {
                val = distanceSquared(posX[a], posY[a], posX[targetIndex[a]], posY[targetIndex[a]]);

                // 5184 is 72 squared and 20736 is 144 squared; within 72 the unit tries to engage,
                // and within 144 it is marked with bit 21.
                if (val <= 5184) {
                    if (tryEngage(a, targetIndex[a])) {
                        return -6;
                    }
                } else {
                    if (val <= 20736 && (flags[a] & (1 << 21)) == 0) {
                        flags[a] |= (1 << 21);
                    }
                }
            } else {
                val = distanceSquared(posX[a], posY[a], cursorX, cursorY);
            }

            return val;
        }

        if (isUnavailable(targetIndex[a])) {
            return -3;
        }

        if ((b & 4) != 0) {
            int maxDistSq = c;

            if ((b & 8) != 0) {
                maxDistSq = maxDistSq * maxDistSq;
            }

            if (distanceSquared(posX[a], posY[a], posX[targetIndex[a]], posY[targetIndex[a]]) > maxDistSq) {
                return -2;
            }
        }

        if ((b & 16) != 0) {
            if (signedDistance(a, targetIndex[a]) <= 0) {
                return -5;
            }
        }

        int predictedTargetX = posX[targetIndex[a]] + velX[targetIndex[a]];
        int predictedTargetY = posY[targetIndex[a]] + velY[targetIndex[a]];
        targetX2[a] = predictedTargetX;
        targetY2[a] = predictedTargetY;

        val = distanceSquared(posX[a], posY[a], posX[targetIndex[a]], posY[targetIndex[a]]);

        if (val <= 5184 && ((b & 1) != 0 || leaderIndex[teamBase[groupIndex[a]]] == targetIndex[a])) {
            if (tryEngage(a, targetIndex[a])) {
                return -6;
            }
        } else {
            if ((b & 2) != 0) {
                if (velX[targetIndex[a]] == 0 && velY[targetIndex[a]] == 0 && val < 1296) {
                    setAction(a, 0);
                } else {
                    // Slows the unit to three quarters of d while shadowing the target; for d = 8
                    // this gives 6.
                    steerUnit(a, (3 * d) >> 2);
                }

            } else if (val <= 20736 && (flags[a] & (1 << 21)) == 0) {
                if ((b & 1) != 0 && targetIndex[a] == getSelectedSlot()) {
                    flags[a] |= (1 << 21);
                }
            }
        }

        return val;
    }

    /**
     * Returns the distance to targetX2/targetY2. Velocity changes by DEFAULT_CPU_VEL per call, so
     * speed ramps up and down rather than jumping.
     */
    public final int steerUnit(int a, int b) {
        int NUM__LAS_SPEED = b;
        int potentialDx = targetX2[a] - posX[a];
        int potentialDy = targetY2[a] - posY[a];
        int distance = intSqrt((potentialDx * potentialDx) + (potentialDy * potentialDy));
        int moveX, moveY;

        // Beyond 3 units the move vector is scaled to length b; for example a gap of (30, 40) at
        // speed 5 gives (3, 4).
        if (distance > 3) {
            moveX = potentialDx * NUM__LAS_SPEED / distance;
            moveY = potentialDy * NUM__LAS_SPEED / distance;

        } else if ((flags[a] & (1 << 11)) != 0 || cpuLevel[groupIndex[a]] == 3) {
            if (distance > 0) {
                moveX = potentialDx;
                moveY = potentialDy;
            } else {
                moveX = 0;
                moveY = 0;
            }

        } else {
            moveX = 0;
            moveY = 0;
        }

        {
            // An XOR below zero means the signs differ, so reversing direction is immediate and is
            // not ramped.
            if ((velX[a] ^ moveX) < 0) {
                velX[a] = moveX;
            } else if (Math.abs(velX[a]) < Math.abs(moveX)) {
                velX[a] += (moveX >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;

            } else if (Math.abs(velX[a]) > Math.abs(moveX)) {
                int NUM__LAS_VERY_SIMPLE = velX[a] >= 0 ? 1 : -1;

                velX[a] -= NUM__LAS_VERY_SIMPLE * DEFAULT_CPU_VEL;
                // Stops deceleration from overshooting through zero into the opposite direction.
                if ((NUM__LAS_VERY_SIMPLE ^ velX[a]) < 0) {
                    velX[a] = 0;
                }

            }

            if ((velY[a] ^ moveY) < 0) {
                velY[a] = moveY;
            } else if (Math.abs(velY[a]) < Math.abs(moveY)) {
                velY[a] += (moveY >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;
            } else if (Math.abs(velY[a]) > Math.abs(moveY)) {
                int NUM__LAS_VERY_SIMPLE = velY[a] >= 0 ? 1 : -1;

                velY[a] -= NUM__LAS_VERY_SIMPLE * DEFAULT_CPU_VEL;

                if ((NUM__LAS_VERY_SIMPLE ^ velY[a]) < 0) {
                    velY[a] = 0;
                }
            }
        }

        return distance;
    }

    /**
     * Pushes the aim point one cell (SIZE_OF_CELL) beyond (b, c) along the line from the unit.
     * This divides by len, so the point must differ from the unit's position.
     */
    public final int aimUnitAt(int a, int b, int c) {
        int dx = b - posX[a];
        int dy = c - posY[a];
        int len;

        {
            // Longer vertical throws are capped at 1500 and shrink moveRange; with activeScreen 0
            // the values are 4, 5 or 6.
            if (dy > 1500) {
                dy = 1500;
                c = posY[a] + dy;

                moveRange = (4 - 2) + (2 - activeScreen);

            } else if (dy > 750) {
                moveRange = (4 - 1) + (2 - activeScreen);

            } else {
                moveRange = (4 - 0) + (2 - activeScreen);
            }

            len = intSqrt((dx * dx) + (dy * dy));
        }

        {
            int leadTargetX = b + ((dx * SIZE_OF_CELL) / len);
            int leadTargetY = c + ((dy * SIZE_OF_CELL) / len);

            targetX2[a] = leadTargetX;
            targetY2[a] = leadTargetY;

            if (targetY2[a] > 1356) {
                targetY2[a] = 1356;
            }

            if (targetY2[a] < -1356) {
                targetY2[a] = -1356;
            }
        }

        return len;
    }

    public final int moveTowardUnit(int a, int b, int c) {
        // futureSteps is derived from speed c; c must be large enough to keep it above zero, or
        // the next division fails. For c = 10 the result is 408320 / 54545 = 7.
        int futureSteps = (c * 1760 * 232 / 10) / 54545;
        int targetX = posX[b];
        int targetY = posY[b];
        int distance = distance(posX[a], posY[a], targetX, targetY);
        int estimatedFrames = (distance / futureSteps);
        {
            // Far targets get three extra frames of lead.
            if (estimatedFrames >= 15) {
                estimatedFrames += 3;
            }
        }

        int leadTargetX = targetX + (velX[b] * estimatedFrames);
        int leadTargetY = targetY + (velY[b] * estimatedFrames);

        targetX2[a] = leadTargetX;
        targetY2[a] = leadTargetY;

        return estimatedFrames;
    }

    /**
     * Skips reached waypoints until steerUnit reports a nonzero distance; bit 12 of flags disables
     * path following altogether.
     */
    public final void followPath(int a) {
        boolean PATHTOUNITFIN = false;

        if (!((flags[a] & (1 << 12)) != 0)) {
            while (true) {
                if (animTimer[a] < pathLength[a] - 1) {
                    targetX2[a] = baseX[groupIndex[a]] + damageLow[a][animTimer[a] + 1];
                    targetY2[a] = baseY[groupIndex[a]] + damageHigh[a][animTimer[a] + 1];
                }

                if (steerUnit(a, maxHitPoints[a]) > 0) {
                    setAction(a, 1);
                    return;
                }

                if (animTimer[a] >= pathLength[a] - 1) {
                    return;
                }

                animTimer[a]++;
            }
        }
    }
}
