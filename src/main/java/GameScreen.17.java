import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that holds the match state and the per-unit AI steps. Unit data lives in parallel
 * arrays indexed by unit slot, and each team owns eight consecutive slots, so the slot is team * 8
 * + position.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String messageText;
    public static long startTime;
    public static long lastFrameTime;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isRunning;
    public static int gameState;
    public static long frameTime;
    public static long pausedTime;
    public static int mode;
    public static int scenario;
    public static int phase;
    public static int subPhase;
    public static int tick;
    public static int menuIndex;
    public static int menuCount;
    public static int scrollOffset;
    public static int lastKey;
    public static int keyState;
    public static int pressedKeys;
    public static int releasedKeys;
    public static int selection;
    public static int level;
    public static int score;
    public static int lives;
    public static int timer;
    public static boolean paused;
    public static boolean halted;
    public static boolean soundEnabled;
    public static byte[] dataBuffer;
    public static byte[] saveData;
    Image bufferImage;
    public static int loadStep;
    public static int[] sharedValues;
    int frameCounter;
    public static Image splashImage;
    int matchTimer;
    int difficulty;
    int launchForce;
    boolean autoPlay;
    boolean ballLanded;
    int leaderIndex;
    int cursorX;
    int cursorY;
    int gridH;
    int gridV;
    long ballSpeed;
    int activeFlags;
    byte[][] unitSprites;
    int[] unitAction;
    int[] unitDirection;
    int[] unitVX;
    int[] unitVY;
    int[] unitAccVX;
    int[] unitAccVY;
    int[] unitAnimState;
    int[] unitAnimFrame;
    int[] unitFrameTimer;
    int[] unitX;
    int[] unitY;
    int[] unitStartX;
    int[] unitStartY;
    int[] unitTargetX2;
    int[] unitTargetY2;
    int[] unitHP;
    int[] unitStamina;
    int[] unitHome;
    byte[] unitPathStep;
    long[] unitActionTime;
    int[] unitTargetX;
    int[] unitSecondaryTarget;
    int[] unitBuffType;
    int[] unitBuffTimer;
    int[] unitMaxHP;
    short[][] unitFrameCells;
    int[] unitFrameCount;
    int[][][] unitFrameAnims;
    int[] unitAnimPhase;
    int[] unitAnimDurations;
    int[] unitAnimLoopTimer;
    int[] unitArrowY;
    int[] unitShadowY;
    byte[] playerSlots;
    int[] unitHitCount;
    boolean[] unitOnGround;
    boolean[] unitDead;
    boolean[] unitVerbEnabled;
    int[] unitFlags;
    Animation[] UnitInfo;
    int[] unitKind;
    int[] unitPathLength;
    int[] unitRole;
    int[] unitSkill;
    int[][] unitPathX;
    int[][] unitPathY;
    int[] targetCellX;
    int[] targetCellY;
    int[] unitOffsetX;
    int[] unitOffsetY;
    boolean isStandby;
    int[] unitHasPath;
    int[] opponentTeam;
    int[] teamBaseX;
    int[] teamBaseY;
    boolean[] unitAlive;
    int[] unitAnimTimer;
    int[] unitAnimCells;
    int activeUnit2;

    /**
     * Starts a launch from unit idx. When the unit's team is not alive, it rolls a new random
     * launchForce, in 8..31 on difficulty 3 and 16..39 otherwise, and a direction in units[4] of
     * -1 or 0. The launch then aims at a point offset from the unit and records idx as
     * leaderIndex.
     */
    public final void spawnUnit(int[] units, int idx) {

        if (!this.unitAlive[this.unitHome[idx]]) {
            if (difficulty == 3) {
                // Masking with 0x7fffffff clears the sign bit, so the modulo never yields a
                // negative value.
                launchForce = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 24 + 8;
            } else {
                launchForce = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 24 + 16;
            }
            // nextInt() % 2 gives 0 or 1, and subtracting 1 gives a direction of -1 or 0.
            units[4] = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 2 + 0 - 1;
        }
        // units[6] = 128 makes |units[6] - 128| zero, so the Y correction below drops out. It also
        // makes the height term 5 * (128 >> 6) = 10, so height is 40.
        units[5] = 128;
        units[6] = 128;
        units[3] = 1;
        this.isStandby = true;

        cursorX = unitX[idx];
        // The cursor sits 23 pixels below the unit. The constant 23 also appears as the row unit
        // in the Y formulas below.
        cursorY = unitY[idx] + 23;

        int startX = unitX[idx];
        int startY = unitY[idx];
        int targetX;
        if (difficulty == 4 || difficulty == 2) {
            // The horizontal offset is direction * 38 * 4 on difficulty 2 and 4, and * 8
            // otherwise. With direction -1 that is -152 or -304.
            targetX = startX + (units[4] * 38 << 2);
        } else {
            targetX = startX + (units[4] * 38 << 3);
        }

        int targetY;
        if (difficulty == 4) {
            // Worked example: launchForce 20 with units[6] = 128 gives (20 + 25) * 23 = 1035
            // pixels.
            targetY = startY + ((launchForce + 25) * 23 - (Math.abs(units[6] - 128) << 2));
        } else if (difficulty == 3) {
            targetY = startY + (((launchForce >> 1) + 30) * 23 - (Math.abs(units[6] - 128) << 2));
            // Bit 2 (value 4) is cleared here, so only difficulty 3 drops it at launch.
            this.activeFlags &= -5;
        } else if (this.unitAnimCells[this.unitHome[idx]] == 1) {
            targetY = startY + (((launchForce >> 2) + 28) * 23 - (Math.abs(units[6] - 128) << 2));
        } else {
            // The force is capped at 40 only on this default path, which keeps targetY at or below
            // startY + (20 + 55) * 23 = startY + 1725.
            if (launchForce > 40) {
                launchForce = 40;
            }
            targetY = startY + (((launchForce >> 1) + 55) * 23 - (Math.abs(units[6] - 128) << 2));
        }

        int height = 30 + 5 * (units[6] >> 6);
        this.leaderIndex = idx;
        this.ballLanded = false;
        // leaderIndex and ballLanded must be set before launchBall, in case it reads them.
        launchBall(targetX, targetY, height);
        this.activeFlags |= 16;

        applyMode(9, false, 1);

        // -1 marks that no unit of this team holds the path. advanceAttack's approach branch sets
        // the holder to idx, and cancelTarget checks for it.
        this.unitHasPath[this.unitHome[idx]] = -1;
        // -513 clears bit 9 (value 512), which advanceAttack sets when the unit approaches.
        this.unitFlags[idx] &= -513;
    }

    /**
     * Two-step state machine in units[3]. In step 0 the unit approaches the cursor and plays
     * action 28, then moves to 27. In step 1, once the animation is done, it plays action 29 and
     * releases the path claim.
     */
    public final void advanceAttack(int[] units, int idx) {
        if (units[3] == 1 && this.UnitInfo[idx].isDone()) {
            ++units[3];
            this.setAction(idx, 29);
            this.unitHasPath[this.unitHome[idx]] = -1;
            this.unitFlags[idx] &= -513;

        } else if (units[3] == 0) {
            // 5184 = 72 squared, so the approach triggers only within 72 pixels of the cursor.
            if (this.unitAction[idx] == 28 || distanceSquared(this.unitX[idx], this.unitY[idx], this.cursorX, this.cursorY) > 5184) {
                if (this.unitAction[idx] == 28 && this.UnitInfo[idx].isDone()) {
                    this.setAction(idx, 27);
                    ++units[3];
                }
            } else {
                this.setAction(idx, 28);
                this.unitHasPath[this.unitHome[idx]] = idx;
                this.activeFlags |= 1;
                this.activeFlags &= -5;
                this.unitFlags[idx] |= 512;
            }
        }
    }

    /**
     * Returns 95 for kind-16 units and 0 otherwise. The clamp keeps every score within 0..100.
     */
    public final int scoreHeal(int[] units, int idx) {
        units[2] = 0;
        if (this.unitKind[idx] == 16) {
            units[2] += 95;
        }
        if (units[2] > 100) {
            units[2] = 100;
        }
        return units[2];
    }

    /**
     * Acts only when this unit is the current path holder of its team. It re-targets from the
     * unit's own position and sets step 1.
     */
    public final void cancelTarget(int[] units, int idx) {
        if (this.unitHasPath[this.unitHome[idx]] == idx) {
            this.unitFlags[idx] |= 512;
            this.activeFlags |= 4;
            this.cursorX = this.unitX[idx];
            this.cursorY = this.unitY[idx];
            this.pickTarget(idx);
            units[3] = 1;
        }
    }

    public final int scoreAttackTarget(int[] units, int idx) {
        units[2] = 0;
        // Returns 97 only for the selected slot while it is still in step 0.
        if (idx == getSelectedSlot() && units[3] == 0) {
            units[2] += 97;
        }
        return units[2];
    }

    public final void executeAction(int[] units, int idx) {
        boolean moved = false;
        if (units[3] == 1) {
            units[3] = 0;
            this.followPath(idx);
        }
        // When the selected unit is past this team's base line in Y, the unit stops its target
        // logic and moves with mode 32.
        if (getSelectedSlot() >= 0 && this.teamBaseY[this.unitHome[idx]] < this.unitY[getSelectedSlot()]) {
            this.moveUnitTo(idx, 32, 0, this.unitMaxHP[idx]);
            this.stepPath(idx, 0, 0);
        } else {
            int stat;
            if (this.unitTargetX[idx] == -1) {
                stat = this.findTarget(units, idx);
            } else {
                stat = this.moveUnitTo(idx, 2, 0, this.unitMaxHP[idx]);
            }
            if (stat >= 0) {
                moved = true;
                // 1296 = 36 squared, so engaging is tried only within 36 pixels of the target.
                if (stat < 1296) {
                    int selected;
                    // The check uses selected > 0, not >= 0, so slot 0 is never engaged through
                    // this branch.
                    if ((selected = getSelectedSlot()) > 0 && selected == this.unitTargetX[idx]) {
                        if (this.tryEngage(idx, this.unitTargetX[idx])) {
                            return;
                        }
                    } else {
                        // Bit 24 (16777216) is set by most of these step methods after a unit has
                        // acted this tick.
                        this.unitFlags[idx] |= 16777216;
                    }
                }
            }
            if (moved) {
                this.stepPath(idx, 0, 0);
            } else if (this.unitAction[idx] == 0) {
                this.unitAnimState[idx] = 4;
            }
            if ((this.unitFlags[idx] & 2048) != 0) {
                this.stepPath(idx, 1, 0);
            }
        }
    }

    /**
     * Score 50 when units[1] is 7 and the unit has no target. Add 41 when units[4] is 1, which
     * findTarget sets on reaching home.
     */
    public final int scoreFlee(int[] units, int idx) {
        units[2] = 0;
        if (units[1] == 7 && this.unitTargetX[idx] == -1) {
            units[2] += 50;
        }
        if (units[4] == 1) {
            units[2] += 41;
        }
        return units[2];
    }

    /**
     * Returns the squared distance from moveUnitTo, or 32767 when the unit instead walks home or
     * idles there. The home point is the team base plus the last path waypoint, so unitPathLength
     * must be at least 1.
     */
    public final int findTarget(int[] units, int idx) {
        // 518400 = 720 squared.
        int dist = 518400;
        int homeX = this.teamBaseX[this.unitHome[idx]] + this.unitPathX[idx][this.unitPathLength[idx] - 1];
        int homeY = this.teamBaseY[this.unitHome[idx]] + this.unitPathY[idx][this.unitPathLength[idx] - 1];
        int result;
        if (getSelectedSlot() == -1 && distanceSquared(this.unitX[idx], this.unitY[idx], this.cursorX, this.cursorY) < dist) {
            result = moveUnitTo(idx, 32, 0, this.unitMaxHP[idx]);
            return result;
        } else {
            if (this.unitTargetX[idx] == -1) {
                // First looks for a unit with the argument 9, then falls back to 1. The second
                // search runs only when the first found nothing.
                this.setTarget(idx, this.findNearestUnit(idx, 200, 9, 0, -1, 0));
            }
            if (this.unitTargetX[idx] == -1) {
                this.setTarget(idx, this.findNearestUnit(idx, 200, 1, 0, -1, 0));
            }
            if (this.unitTargetX[idx] >= 0) {
                // The target is kept only while it stays near home or past the base line.
                // Otherwise it is dropped and the unit heads home.
                if (distanceSquared(this.unitX[this.unitTargetX[idx]], this.unitY[this.unitTargetX[idx]], homeX, homeY) < dist || this.teamBaseY[this.unitHome[idx]] < this.unitY[this.unitTargetX[idx]]) {
                    result = moveUnitTo(idx, 6, dist, this.unitMaxHP[idx]);
                    return result;
                }

                this.setTarget(idx, -1);
            }

            if (this.unitX[idx] == homeX && this.unitY[idx] == homeY) {
                units[4] = 1;
                this.setAction(idx, 0);
            } else {
                this.unitTargetX2[idx] = homeX;
                this.unitTargetY2[idx] = homeY;
                this.setAction(idx, 1);
                this.steerUnit(idx, this.unitMaxHP[idx]);
            }

            result = 32767;
            return result;
        }
    }

    public final void advancePath(int[] units, int idx) {
        if ((this.unitFlags[idx] & 1) != 0) {
            this.unitFlags[idx] &= -2;
            this.followPath(idx);
        }

        // unitPathStep is a byte, so paths longer than 127 steps would overflow it.
        if (this.unitPathStep[idx] < this.unitPathLength[idx] - 1) {
            this.setAction(idx, 1);
            this.steerUnit(idx, this.unitMaxHP[idx]);
            this.stepPath(idx, 1, 0);
        } else {
            if (difficulty != 4 && difficulty != 3) {
                if (this.moveUnitTo(idx, 33, 0, this.unitMaxHP[idx]) < 0) {
                    return;
                }
            } else {
                if (this.moveUnitTo(idx, 34, 0, this.unitMaxHP[idx]) < 0) {
                    return;
                }

                this.steerUnit(idx, this.unitMaxHP[idx] >> 2);
                // 32400 = 180 squared, so action 35 plays within 180 pixels of the cursor.
                if (distanceSquared(this.cursorX, this.cursorY, this.unitX[idx], this.unitY[idx]) < 32400) {
                    this.setAction(idx, 35);
                } else {
                    this.setAction(idx, 1);
                }
            }

            // This unconditionally replaces the action chosen just above with 1.
            this.setAction(idx, 1);
            if (this.unitHome[idx] == 0) {
                this.steerUnit(idx, this.unitMaxHP[idx] >> 1);
            } else {
                // Team 0 steers at half of unitMaxHP, and other teams at 1.25 times.
                this.steerUnit(idx, 5 * this.unitMaxHP[idx] >> 2);
            }

            this.stepPath(idx, 0, 0);
        }
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreMove(int[] units, int idx) {
        units[2] = 0;
        int selected = getSelectedSlot();
        // Score 80 when units[1] is 6 and the selected unit belongs to the other team. Add 5 while
        // path steps remain.
        if (units[1] == 6 && selected >= 0 && this.unitHome[selected] != this.unitHome[idx]) {
            units[2] += 80;
        }

        if (this.unitPathStep[idx] < this.unitPathLength[idx] - 1) {
            units[2] += 5;
        }
        return units[2];
    }

    public final void assignTarget(int[] units, int idx) {
        if (this.unitTargetX[idx] != getSelectedSlot()) {
            this.setTarget(idx, getSelectedSlot());
        }
        if (this.unitTargetX[idx] >= 0) {
            this.stepPath(idx, 0, 0);
            int result;
            if (this.unitTargetX[idx] == getSelectedSlot()) {
                result = this.moveUnitTo(idx, 1, 0, this.unitMaxHP[idx]);
                if (result < 0) {
                    return;
                }
            } else {
                this.moveUnitTo(idx, 2, 0, this.unitMaxHP[idx]);
            }
        } else {
            this.moveUnitTo(idx, 32, 0, this.unitMaxHP[idx]);
        }

        this.stepPath(idx, 0, 0);
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreDefend(int[] units, int idx) {
        units[2] = 0;
        int holder;
        // Triggers when the opposing team's path holder is within one row (23 pixels) of this
        // team's base line, or whenever autoPlay is on. Each of the three conditions adds 95, so
        // this sum can exceed 100.
        if ((holder = this.unitHasPath[this.opponentTeam[this.unitHome[idx]]]) >= 0 && (this.unitY[holder] >= this.teamBaseY[this.unitHome[idx]] - 23 || this.autoPlay)) {
            units[2] += 95;
        }

        if (this.unitAnimCells[this.unitHome[idx]] == 1 || this.unitAnimCells[this.opponentTeam[this.unitHome[idx]]] == 1) {
            units[2] += 95;
        }

        if ((this.activeFlags & 8) != 0) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void updateAttack(int[] units, int idx) {
        if ((this.unitFlags[idx] & 1) != 0) {
            if ((this.unitFlags[idx] & 2) != 0) {
                this.followPath(idx);
            }

            if (this.unitTargetX[idx] >= 0) {
                this.unitFlags[idx] &= -2;
                this.unitFlags[idx] |= 16384;
            }
        }

        int slot;
        if (this.unitTargetX[idx] == -1 && (slot = this.findTargetSlot(units, idx, true)) >= 0) {
            this.setTarget(idx, slot);
            this.unitFlags[idx] &= -2;
            this.unitFlags[idx] |= 16384;
        }

        if ((this.unitFlags[idx] & 16384) != 0) {
            if (this.unitTargetX[idx] >= 0) {
                int result;
                // A target above the base line is tracked horizontally by the target's velocity,
                // while the unit keeps its own Y.
                if (this.unitY[this.unitTargetX[idx]] < this.teamBaseY[this.unitHome[idx]]) {
                    this.unitTargetX2[idx] = this.unitX[idx] + this.unitVX[this.unitTargetX[idx]];
                    this.unitTargetY2[idx] = this.unitY[idx];
                    this.steerUnit(idx, this.unitMaxHP[idx] >> 1);
                    this.setAction(idx, 30);
                    result = this.stepPath(idx, 0, 0);
                    if (result == 1) {
                        this.setAction(idx, 0);
                    }
                } else {
                    if (this.unitTargetX[idx] == getSelectedSlot()) {
                        result = this.moveUnitTo(idx, 1, 0, this.unitMaxHP[idx]);
                        if (result < 0) {
                            return;
                        }
                    } else {
                        this.moveUnitTo(idx, 2, 0, this.unitMaxHP[idx]);
                    }

                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.unitTargetX2[idx] = this.unitX[idx];
            // With no target, the unit creeps down one row at a time, stopping 116 pixels below
            // the base line.
            if (this.unitY[idx] < this.teamBaseY[this.unitHome[idx]] + 116) {
                this.unitTargetY2[idx] = this.unitY[idx] + 23;
            }

            this.unitFlags[idx] |= 8;
            this.steerUnit(idx, this.unitMaxHP[idx] >> 1);
            this.setAction(idx, 30);
            this.stepPath(idx, 0, 0);
        }
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreSupport(int[] units, int idx) {
        units[2] = 0;
        int selected = getSelectedSlot();
        if (units[1] == 5 && selected >= 0 && this.unitHome[selected] != this.unitHome[idx]) {
            units[2] += 85;
        }
        return units[2];
    }

    /**
     * Returns a unit slot or -1. The selected unit is returned first if it is moving (action 1)
     * and within 46 pixels of the base line. With requireFree set, units whose unitBuffType is
     * positive are skipped.
     */
    public final int findTargetSlot(int[] units, int idx, boolean requireFree) {
        int found = -1;
        if (getSelectedSlot() >= 0 && this.unitAction[getSelectedSlot()] == 1
                && this.unitY[getSelectedSlot()] > this.teamBaseY[this.unitHome[idx]] - 46) {
            units[3] = 0;
            return getSelectedSlot();
        }

        if (this.unitKind[idx] == 10) {
            // Pick the outermost kind-3 unit of the opposing team on this unit's side
            boolean leftSide = false;
            // 912 acts as a sentinel larger than any path X the comparison expects, so the first
            // match always wins.
            int best = -912;
            if (this.unitPathX[idx][0] < 0) {
                best = 912;
                leftSide = true;
            }

            int bestSlot = -1;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.opponentTeam[this.unitHome[idx]] * 8 + slot;
                if (this.unitKind[other] == 3) {
                    if (leftSide) {
                        if (this.unitPathX[other][0] < best) {
                            best = this.unitPathX[other][0];
                            bestSlot = slot;
                        }
                    } else if (this.unitPathX[other][0] > best) {
                        best = this.unitPathX[other][0];
                        bestSlot = slot;
                    }
                }
            }
            if (bestSlot == -1) {
                return -1;
            }
            return this.opponentTeam[this.unitHome[idx]] * 8 + bestSlot;
        }

        // ownRank is this unit's 1-based position among its team's role-5 units. It picks the
        // matching kind-3 opponent in the second loop.
        int count = 0;
        int ownRank = 0;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.unitRole[this.unitHome[idx] * 8 + slot] == 5) {
                ++count;
                if (this.unitHome[idx] * 8 + slot == idx) {
                    ownRank = count;
                }
            }
        }

        int seen = 0;

        for (int slot = 0; slot < 8; ++slot) {
            int other = this.opponentTeam[this.unitHome[idx]] * 8 + slot;
            // The slot other == 0 is always skipped here.
            if (other != 0 && this.unitRole[other] != 3 && (this.unitRole[other] == 9 || this.unitRole[other] == 1)) {
                ++seen;
                if (!requireFree || this.unitBuffType[other] <= 0) {
                    found = other;
                    break;
                }
            }
        }

        // seen carries over from the first loop, so role 9 and role 1 opponents count toward the
        // rank. This second pass overwrites found from the first loop.
        for (int slot = 0; slot < 8; ++slot) {
            int other = this.opponentTeam[this.unitHome[idx]] * 8 + slot;
            if (other != -1 && this.unitKind[other] == 3) {
                ++seen;
                if (seen >= ownRank && (!requireFree || this.unitBuffType[other] <= 0)) {
                    found = other;
                    break;
                }
            }
        }
        return found;
    }

    public final void returnHome(int[] units, int idx) {
        // While the ball moves, the walk target is the grid point gridH and gridV.
        if (this.ballSpeed > 0L) {
            this.unitTargetX2[idx] = this.gridH;
            this.unitTargetY2[idx] = this.gridV;
        }

        if (this.unitHome[idx] == 1) {
            this.unitFlags[idx] |= 16777216;
        }

        if (this.unitVerbEnabled[idx] && this.unitHome[idx] == 0) {
            this.setSelectedGroup(idx);
            this.setAction(idx, 0);
        } else if (this.unitY[idx] != this.unitTargetY2[idx]) {
            this.steerUnit(idx, this.unitMaxHP[idx]);
            this.setAction(idx, 1);
            this.stepPath(idx, 0, 0);
        } else {
            this.unitAnimState[idx] = 1;
            this.setAction(idx, 0);
        }
    }

    public final int scoreRetreat(int[] units, int idx) {
        units[2] = 0;
        // Each condition adds 50, so the result is one of 0, 50 or 100.
        if (this.unitAnimTimer[this.unitHome[idx]] == 3 || this.unitAnimTimer[this.unitHome[idx]] == 5) {
            units[2] += 50;
        }

        if (getSelectedSlot() < 0) {
            units[2] += 50;
        }
        return units[2];
    }

    public final void approachTarget(int[] units, int idx) {
        if (units[3] == 1 && this.unitTargetX[idx] >= 0) {
            this.unitTargetY2[idx] = this.unitY[this.unitTargetX[idx]];
            int offset;
            // The unit lines up 10 pixels on its own side of the target, with the side taken from
            // the sign of its first waypoint X.
            if (this.unitPathX[idx][0] < 0) {
                offset = -10;
            } else {
                offset = 10;
            }

            this.unitTargetX2[idx] = this.unitX[this.unitTargetX[idx]] + offset;
            this.setAction(idx, 1);
            this.steerUnit(idx, this.unitMaxHP[idx]);
            this.stepPath(idx, 0, 0);
            // Once the unit has passed above the target, it drops the target and resets to step 0.
            if (this.unitY[idx] < this.unitY[this.unitTargetX[idx]]) {
                this.setTarget(idx, -1);
                units[3] = 0;
            }
        } else {
            this.moveTowardEdge(units, idx);
            if (this.unitAction[idx] == 0) {
                this.unitAnimState[idx] = 4;
            }
            this.unitFlags[idx] |= 16777216;
        }
    }

    public final int scoreWait(int[] units, int idx) {
        units[2] = 0;
        if (units[1] == 4) {
            units[2] += 50;
        }
        return units[2];
    }

    /**
     * units[4] is used here as an X threshold. The unit is treated as the left-side unit when its
     * last waypoint X is negative.
     */
    public final void moveTowardEdge(int[] units, int idx) {
        boolean leftSide = false;
        if (this.unitPathX[idx][this.unitPathLength[idx] - 1] < 0) {
            leftSide = true;
        }
        int offsetX;
        // Outside the threshold and above Y 0, the unit only steers back toward X = plus or minus
        // 46 at Y 0. It does not step the path in this branch.
        if ((this.unitX[idx] < units[4] || !leftSide) && (this.unitX[idx] > units[4] || leftSide) || this.unitY[idx] <= 0) {
            int result;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.opponentTeam[this.unitHome[idx]] * 8 + slot;
                if ((this.unitRole[other] == 9 || this.unitRole[other] == 1 || this.unitKind[other] == 0)
                        && (this.unitX[other] <= units[4] || !leftSide) && (this.unitX[other] >= units[4] || leftSide)
                        && this.unitY[other] < 0) {
                    this.setTarget(idx, other);
                    break;
                }
            }

            if (this.unitTargetX[idx] >= 0) {
                if (getSelectedSlot() == this.unitTargetX[idx]) {
                    result = this.moveUnitTo(idx, 1, 0, this.unitMaxHP[idx]);
                    if (result < 0) {
                        return;
                    }
                } else {
                    this.moveUnitTo(idx, 2, 0, this.unitMaxHP[idx]);
                }

                this.stepPath(idx, 0, 0);
            } else {
                offsetX = 0;
                if (leftSide) {
                    offsetX -= 46;
                } else {
                    offsetX += 46;
                }

                if (this.unitX[idx] == offsetX && this.unitY[idx] == 0) {
                    this.setAction(idx, 0);
                } else {
                    this.unitTargetX2[idx] = offsetX;
                    this.unitTargetY2[idx] = 0;
                    this.setAction(idx, 1);
                    this.steerUnit(idx, this.unitMaxHP[idx]);
                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.unitTargetX2[idx] = 0;
            this.unitTargetY2[idx] = 0;
            if (leftSide) {
                offsetX = -46;
            } else {
                offsetX = 46;
            }
            this.unitTargetX2[idx] += offsetX;
            this.setAction(idx, 1);
            this.steerUnit(idx, this.unitMaxHP[idx]);
        }
    }

    public final boolean updateTarget(int[] units, int idx) {
        int enemy;
        if (this.unitTargetX[idx] >= 0 && (enemy = this.findNearestEnemy(units, idx)) >= 0) {
            this.setTarget(idx, enemy);
            units[3] = 1;
            this.unitFlags[idx] &= -2050;
            this.unitFlags[idx] |= 20480;
        }

        // Kind-3 units keep their X target pinned to their first waypoint relative to the team
        // base.
        if (this.unitTargetX[idx] >= 0 && this.unitKind[idx] == 3
                && this.unitTargetX2[idx] != this.unitPathX[idx][0] + this.teamBaseX[this.unitHome[idx]]) {
            this.unitTargetX2[idx] = this.unitPathX[idx][0] + this.teamBaseX[this.unitHome[idx]];
        }
        // Always returns true.
        return true;
    }

    /**
     * Returns the outermost kind-3 opponent on this unit's side, or -1. Because best starts at 0,
     * only opponents strictly past X 0 on that side qualify.
     */
    public final int findNearestEnemy(int[] units, int idx) {
        boolean leftSide = false;
        if (this.unitPathX[idx][0] < 0) {
            leftSide = true;
        }

        int best = 0;
        int bestSlot = -1;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.unitKind[this.opponentTeam[this.unitHome[idx]] * 8 + slot] == 3) {
                if (leftSide) {
                    if (this.unitPathX[this.opponentTeam[this.unitHome[idx]] * 8 + slot][0] < best) {
                        best = this.unitPathX[this.opponentTeam[this.unitHome[idx]] * 8 + slot][0];
                        bestSlot = slot;
                    }
                } else if (this.unitPathX[this.opponentTeam[this.unitHome[idx]] * 8 + slot][0] > best) {
                    best = this.unitPathX[this.opponentTeam[this.unitHome[idx]] * 8 + slot][0];
                    bestSlot = slot;
                }
            }
        }

        int result;
        if (bestSlot == -1) {
            result = -1;
        } else {
            result = this.opponentTeam[this.unitHome[idx]] * 8 + bestSlot;
        }

        return result;
    }

    public final void seekCover(int[] units, int idx) {
        if (!this.autoPlay && this.unitAnimTimer[this.unitHome[idx]] != 5) {
            this.unitVX[idx] = 0;
            this.unitVY[idx] = 0;
            this.setAction(idx, 16);
        } else {
            if (this.unitTargetX[idx] < 0) {
                this.setTarget(idx, this.findNearestUnit(idx, 75, 25, 0, -1, -1));
            }

            if (this.unitTargetX[idx] >= 0) {
                int result = this.moveUnitTo(idx, 1, 0, this.unitMaxHP[idx]);
                if (result < 0) {
                    return;
                }

                this.stepPath(idx, 0, 0);
            }
        }
    }

    public final int scoreCharge(int[] units, int idx) {
        units[2] = 0;
        if ((this.unitAnimTimer[this.unitHome[idx]] == 3 || this.unitAnimTimer[this.unitHome[idx]] == 5)
                && (getSelectedSlot() >= 0 && this.unitHome[getSelectedSlot()] == this.unitHome[idx] || Math.abs(this.matchTimer) == Math.abs(-60000))) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void resolveAttack(int[] units, int idx) {
        if (this.activeUnit2 >= 0) {
            this.setTarget(idx, this.activeUnit2);
        }

        this.unitFlags[idx] |= 16777216;
        int result;
        if (this.unitTargetX[idx] != -1) {
            // A fixed limit of 10 is passed here instead of unitMaxHP.
            result = this.moveUnitTo(idx, 1, 0, 10);
            if (result < 0) {
                return;
            }
        } else {
            if (getSelectedSlot() >= 0) {
                this.unitTargetX2[idx] = this.unitX[idx] + this.unitVX[getSelectedSlot()];
            } else {
                this.unitTargetX2[idx] = this.unitX[idx];
            }

            this.unitTargetY2[idx] = this.unitY[idx];
        }

        if (this.stepPath(idx, 0, 0) == 1) {
            this.setAction(idx, 30);
        }
    }

    public final int scoreSpecial(int[] units, int idx) {
        units[2] = 0;
        if (this.unitRole[idx] == 12) {
            units[2] += 90;
        }
        return units[2];
    }

    /**
     * Allocates all per-unit arrays for 16 slots, which is two teams of eight. unitFrameCells
     * holds 56 entries rather than 16. The nested path and animation arrays are left null and must
     * be filled before the AI methods read them.
     */
    public final void initArrays() {
        this.unitSprites = new byte[16][];
        this.unitAction = new int[16];
        this.unitDirection = new int[16];
        this.unitVX = new int[16];
        this.unitVY = new int[16];
        this.unitAccVX = new int[16];
        this.unitAccVY = new int[16];
        this.unitAnimState = new int[16];
        this.unitAnimFrame = new int[16];
        this.unitFrameTimer = new int[16];
        this.unitX = new int[16];
        this.unitY = new int[16];
        this.unitStartX = new int[16];
        this.unitStartY = new int[16];
        this.unitTargetX2 = new int[16];
        this.unitTargetY2 = new int[16];
        this.unitHP = new int[16];
        this.unitStamina = new int[16];
        this.unitHome = new int[16];
        this.unitPathStep = new byte[16];
        this.unitActionTime = new long[16];
        this.unitTargetX = new int[16];
        this.unitSecondaryTarget = new int[16];
        this.unitBuffType = new int[16];
        this.unitBuffTimer = new int[16];
        this.unitMaxHP = new int[16];
        this.unitFrameCells = new short[56][];
        this.unitFrameCount = new int[16];
        this.unitFrameAnims = new int[16][][];
        this.unitAnimPhase = new int[16];
        this.unitAnimDurations = new int[16];
        this.unitAnimLoopTimer = new int[16];
        this.unitArrowY = new int[16];
        this.playerSlots = new byte[16];
        this.unitShadowY = new int[16];
        this.unitHitCount = new int[16];
        this.unitOnGround = new boolean[16];
        this.unitDead = new boolean[16];
        this.unitVerbEnabled = new boolean[16];
        this.unitFlags = new int[16];
        this.UnitInfo = new Animation[16];
        this.unitKind = new int[16];
        this.unitPathLength = new int[16];
        this.unitRole = new int[16];
        this.unitSkill = new int[16];
        this.unitPathX = new int[16][];
        this.unitPathY = new int[16][];
        this.targetCellX = new int[16];
        this.targetCellY = new int[16];
        this.unitOffsetX = new int[16];
        this.unitOffsetY = new int[16];
    }
}
