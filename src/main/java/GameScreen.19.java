import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    // === Render / runtime state ===
    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime;
    public static long frameDelta;
    public static int[] frameColors;
    public static int cursorX2;
    public static int cursorY2;
    public static long achievementFlags;
    public static byte[] spriteData;
    public static byte[] animData;
    public static byte[] colorData;
    public static byte[] buffer;
    public static int[] excludeList;
    public static byte[] isGroundKind;

    // === Gameplay entity state ===
    int gridX;
    int fallCount;
    int idleCount;
    int clipX;
    int actionIndex;
    int bottomLimit;
    int gameState;
    int currentAction;
    int autoState;
    boolean bonusPending;
    boolean awaitingInput;
    int spawnY;
    int cursorX;
    int cursorY;
    int[] actorType;
    int[] velX;
    int[] velY;
    int[] accX;
    int[] accY;
    int[] posX;
    int[] posY;
    int[] targetX2;
    int[] targetY2;
    int[] groupIndex;
    long[] cooldown2;
    int[] activeFlags;
    int[] frameCount4;
    int[][][] animFrames;
    int[] chainSlot;
    int[] flags;
    int[] unitClass;
    int[] action;
    boolean isLoaded;
    int[] leaderIndex;
    int[] groupType;
    int[] aiLevel2;
    int[] canAttack;
    int[] canGather;

    // === Gameplay logic ===
    public final void updateUnit(int i, int touchSlot, long param4) {
        // The cooldown counts down by param4 and is clamped at zero rather than going negative.
        // For example, 30 minus 50 gives 0, not -20, so a later "> 0" test reads it as expired. A
        // cooldown that is already zero or negative is left unchanged.
        if (cooldown2[i] > 0L) {
            cooldown2[i] -= param4;
            if (cooldown2[i] < 0L) {
                cooldown2[i] = 0L;
            }
        }

        // When stepActorState returns true, this unit's state is handled for the frame and nothing
        // below runs.
        if (this.stepActorState(i)) {
            return;
        }

        boolean lock = false;
        if (touchSlot == 3 || touchSlot == 1) {
            // The movement path needs all three: groupType 1, activeFlags 1, and key 308 held. If
            // any one fails, the unit takes onHit instead.
            if (this.groupType[this.groupIndex[i]] != 1 || this.activeFlags[i] != 1 || !isKeyDown(308)) {
                this.onHit(i);
            } else {
                this.updateMovement(i);
                // The target snaps to the current position so the unit holds where the movement
                // left it.
                this.targetX2[i] = this.posX[i];
                this.targetY2[i] = this.posY[i];
                // Crossing above spawnY changes the game state and lowers the spawn line by 116.
                // That step happens once per crossing, because the new spawnY is now further below
                // the unit.
                if (this.posY[i] < this.spawnY) {
                    this.gameState = 3;
                    this.currentAction = 32;
                    --this.autoState;
                    this.spawnY += 116;
                    this.bonusPending = false;
                    this.awaitingInput = false;
                    // spawnY is kept within -1141..1141. For example, 1100 + 116 = 1216 is clamped
                    // to 1141. Once it reaches 1141, later crossings leave it there.
                    if (this.spawnY < -1141) {
                        this.spawnY = -1141;
                    }
                    if (this.spawnY > 1141) {
                        this.spawnY = 1141;
                    }
                    // bottomLimit always takes the spawnY value after clamping.
                    this.bottomLimit = this.spawnY;
                }
            }
        } else if (touchSlot == 2) {
            // The class-driven update runs only when the unit is active and bit 0x8000 is clear.
            // Class 17 also needs its group's aiLevel2 to be 3, and class 15 also needs isLoaded.
            // Otherwise the else branch re-picks the best frame instead.
            if (this.activeFlags[i] == 1
                && (this.flags[i] & 0x8000) == 0
                && (this.unitClass[i] != 17 || this.aiLevel2[this.groupIndex[i]] == 3)
                && (this.unitClass[i] != 15 || isLoaded)) {
                switch (this.unitClass[i]) {
                    case 0:
                    case 17:
                        this.updateActor(i);
                        break;
                    // There is no break after tryBlock's if. A class-6 unit whose actorType is not
                    // 17 falls through into the 15/18/19 handling below, so it gets bit 24 set and
                    // movement.
                    case 6:
                        if (this.actorType[i] == 17) {
                            this.tryBlock(i);
                            break;
                        }
                    case 15:
                    case 18:
                    case 19:
                        // Bit 24 (0x1000000) is set before movement, so updateMovement sees it on
                        // this same frame.
                        flags[i] |= 1 << 24;
                        this.updateMovement(i);
                        break;
                    case 16:
                        setTouchSlot(this.animFrames[i][this.chainSlot[i]], i);
                        break;
                    default:
                        this.updateMovement(i);
                        break;
                }
            } else {
                // The frame is re-picked before setTouchSlot so the touch slot comes from the
                // frame that wins now, not from last frame's choice.
                this.selectBestFrame(i);
                setTouchSlot(this.animFrames[i][this.chainSlot[i]], i);
                // Bit 0x8000 is released only while touch is active. An action of 9 additionally
                // needs bit 0x200 set. Otherwise 0x8000 stays set, and the unit keeps taking this
                // else branch on later frames.
                if ((this.flags[i] & 0x8000) != 0
                    && isTouchActive()
                    && (this.action[i] != 9 || (this.flags[i] & 0x200) != 0)) {
                    lock = true;
                }

                if (lock) {
                    this.flags[i] &= ~0x8000;
                }
            }
        }

        // Only the group's leader moves the shared cursor. Every other unit in the group leaves it
        // untouched.
        if (this.leaderIndex[this.groupIndex[i]] == i) {
            this.cursorX = this.posX[i];
            this.cursorY = this.posY[i];
        }

        // Bit 0x2 lasts at most one full update. It is cleared at the end of every update that
        // gets past stepActorState.
        if ((this.flags[i] & 0x2) != 0) {
            this.flags[i] &= ~0x2;
        }
    }

    /**
     * Picks the frame with the highest computeObjectValue. The comparison is strict, so on a tie
     * the earlier index wins. If every value is 0 or less, or frameCount4 is 0 or -1 (the loop
     * never runs), frame 0 is chosen.
     */
    public final void selectBestFrame(int index) {
        int i = 0;
        int selectedValue = 0;
        int selected = 0;

        for (i = 0; i < this.frameCount4[index]; ++i) {
            int value = this.computeObjectValue(this.animFrames[index][i], index);
            if (selectedValue < value) {
                selected = i;
                selectedValue = value;
            }
        }

        // applyObjectFlags runs only when the choice changes, so an unchanged frame does not
        // reapply its flags every tick.
        if (selected != this.chainSlot[index]) {
            this.chainSlot[index] = selected;
            this.applyObjectFlags(this.animFrames[index][this.chainSlot[index]], index);
        }
    }

    public final void setActiveFlags(int index, int value) {
        this.activeFlags[index] = value;
    }

    /**
     * The old frames are released first. That resets chainSlot to -1 and frameCount4 to -1 before
     * loadAnimFrames rebuilds them.
     */
    public final void reloadAnimation(int index) {
        releaseFrames(index);
        loadAnimFrames(index);
    }

    // === Animation loading ===
    public final void loadAnimFrames(int index) {
        if (this.groupType[this.groupIndex[index]] == 0) {
            if (this.unitClass[index] == 4) {
                this.unitClass[index] = 21;
            }
        } else {
            // With a nonzero groupType, class 4 and class 6 both change here. A class-6 unit in
            // such a group therefore loads the class-10 frames, not the class-6 set.
            if (this.unitClass[index] == 4) {
                this.unitClass[index] = 24;
            }

            if (this.unitClass[index] == 6) {
                this.unitClass[index] = 10;
            }
        }

        if (this.unitClass[index] == 14) {
            this.unitClass[index] = 23;
        }

        // Both 11 and 12 are folded into 13, so they share the 11-frame set built under cases
        // 12/13.
        if (this.unitClass[index] == 12 || this.unitClass[index] == 11) {
            this.unitClass[index] = 13;
        }

        if (this.unitClass[index] == 5) {
            this.unitClass[index] = 22;
        }

        // Each case sizes frameCount4 to the number of slots it fills, so selectBestFrame's loop
        // covers exactly the frames created. The first argument to createObjectData fixes what
        // each slot holds. Reordering the calls shifts which slot the chainSlot numbers below
        // point to.
        switch (this.unitClass[index]) {
            case 0:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(7, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(8, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(15, this.action[index]);
                // canGather 3 or 5 overrides everything else and starts on slot 3. For other
                // values, only 0 and 1 set a slot; any other canGather leaves chainSlot as it was.
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    switch (this.canGather[this.groupIndex[index]]) {
                        case 0:
                            this.chainSlot[index] = 1;
                            break;
                        case 1:
                            this.chainSlot[index] = 0;
                            break;
                    }
                } else {
                    this.chainSlot[index] = 3;
                }
                break;
            case 1:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(2, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(5, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(14, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    // In this and the other action switches, an action with no case leaves
                    // chainSlot unchanged. After releaseFrames, that unchanged value is -1.
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 7;
                            break;
                        case 1:
                            this.chainSlot[index] = 0;
                            break;
                        case 8:
                            this.chainSlot[index] = 2;
                            break;
                        case 9:
                            this.chainSlot[index] = 4;
                            break;
                        case 11:
                            this.chainSlot[index] = 3;
                            break;
                    }
                } else {
                    this.chainSlot[index] = 6;
                }
                break;
            case 2:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(2, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(5, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][9] = this.createObjectData(14, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    // canGather is checked in order. 3 or 5 wins first, then 2 or 4, and only
                    // after that does action decide.
                    if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                        switch (this.action[index]) {
                            case 0:
                                this.chainSlot[index] = 4;
                                break;
                            case 1:
                                this.chainSlot[index] = 0;
                                break;
                            case 8:
                                this.chainSlot[index] = 2;
                                break;
                            case 9:
                                this.chainSlot[index] = 4;
                                break;
                            case 11:
                                this.chainSlot[index] = 3;
                        }
                    } else {
                        this.chainSlot[index] = 8;
                    }
                } else {
                    this.chainSlot[index] = 5;
                }
                break;
            case 3:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(5, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(2, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(14, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 7;
                            break;
                        case 1:
                            this.chainSlot[index] = 4;
                            break;
                        case 8:
                        case 11:
                            this.chainSlot[index] = 2;
                            break;
                        case 9:
                            this.chainSlot[index] = 0;
                    }
                } else {
                    this.chainSlot[index] = 6;
                }
                break;
            case 6:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(12, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(20, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.action[index]);
                // For class 6, canGather 2 wins; action 12 is checked only when canGather is not
                // 2.
                if (this.canGather[this.groupIndex[index]] == 2) {
                    this.chainSlot[index] = 3;
                } else if (this.action[index] == 12) {
                    this.chainSlot[index] = 5;
                } else {
                    this.chainSlot[index] = 0;
                }
                break;
            case 7:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(5, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(2, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][9] = this.createObjectData(14, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                        switch (this.action[index]) {
                            case 0:
                                this.chainSlot[index] = 7;
                                break;
                            case 1:
                                this.chainSlot[index] = 6;
                                break;
                            case 8:
                                this.chainSlot[index] = 2;
                                break;
                            case 9:
                                this.chainSlot[index] = 0;
                                break;
                            case 11:
                                this.chainSlot[index] = 3;
                        }
                    } else {
                        this.chainSlot[index] = 8;
                    }
                } else {
                    this.chainSlot[index] = 4;
                }
                break;
            case 8:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(17, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(20, this.action[index]);
                this.animFrames[index][9] = this.createObjectData(4, this.action[index]);
                // Here canGather 5 is checked on its own before 2 or 4. Unlike the other classes,
                // canGather 3 does not override and falls through to the action switch.
                if (this.canGather[this.groupIndex[index]] == 5) {
                    this.chainSlot[index] = 7;
                } else if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                    switch (this.action[index]) {
                        case 4:
                            this.chainSlot[index] = 2;
                            break;
                        case 5:
                            this.chainSlot[index] = 1;
                            break;
                        case 6:
                            this.chainSlot[index] = 6;
                            break;
                        case 7:
                            this.chainSlot[index] = 0;
                            break;
                        case 12:
                            this.chainSlot[index] = 8;
                    }
                } else {
                    this.chainSlot[index] = 4;
                }
                break;
            case 9:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(4, this.action[index]);
                if (this.canGather[this.groupIndex[index]] == 5) {
                    this.chainSlot[index] = 7;
                } else if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                    switch (this.action[index]) {
                        case 4:
                            this.chainSlot[index] = 2;
                            break;
                        case 5:
                            this.chainSlot[index] = 1;
                            break;
                        case 6:
                            this.chainSlot[index] = 6;
                            break;
                        case 7:
                            this.chainSlot[index] = 0;
                    }
                } else {
                    this.chainSlot[index] = 4;
                }
                break;
            case 10:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(13, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(4, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                        switch (this.action[index]) {
                            case 4:
                                this.chainSlot[index] = 2;
                                break;
                            case 5:
                                this.chainSlot[index] = 1;
                                break;
                            case 6:
                                this.chainSlot[index] = 0;
                                break;
                            case 7:
                                this.chainSlot[index] = 6;
                        }
                    } else {
                        this.chainSlot[index] = 7;
                    }
                } else {
                    this.chainSlot[index] = 3;
                }
                break;
            case 12:
            case 13:
                this.frameCount4[index] = 11;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(18, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(16, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][8] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][9] = this.createObjectData(20, this.action[index]);
                this.animFrames[index][10] = this.createObjectData(4, this.action[index]);
                // This class checks only canGather 2 or 4 to override. Actions 0 and 7 both start
                // on slot 0.
                if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 0;
                            break;
                        case 4:
                            this.chainSlot[index] = 1;
                            break;
                        case 5:
                            this.chainSlot[index] = 3;
                            break;
                        case 6:
                            this.chainSlot[index] = 6;
                            break;
                        case 7:
                            this.chainSlot[index] = 0;
                            break;
                        case 12:
                            this.chainSlot[index] = 9;
                    }
                } else {
                    this.chainSlot[index] = 4;
                }
                break;
            case 15:
            case 17:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(10, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(8, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.action[index]);
                // Class 17 starts on slot 2 only when its group's canAttack and canGather are both
                // 0 and aiLevel2 is 3. Class 15 always starts on slot 0.
                if (this.unitClass[index] == 17 && this.canAttack[this.groupIndex[index]] == 0
                    && this.canGather[this.groupIndex[index]] == 0 && this.aiLevel2[this.groupIndex[index]] == 3) {
                    this.chainSlot[index] = 2;
                } else {
                    this.chainSlot[index] = 0;
                }
                break;
            // A single frame, so selectBestFrame can only ever pick slot 0.
            case 16:
                this.frameCount4[index] = 1;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(11, this.action[index]);
                this.chainSlot[index] = 0;
                break;
            case 18:
            case 19:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(17, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.action[index]);
                this.chainSlot[index] = 0;
                break;
            case 21:
                this.frameCount4[index] = 8;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(5, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][7] = this.createObjectData(14, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 5;
                            break;
                        case 8:
                            this.chainSlot[index] = 0;
                            break;
                        case 9:
                            this.chainSlot[index] = 3;
                            break;
                        case 11:
                            this.chainSlot[index] = 1;
                    }
                } else {
                    this.chainSlot[index] = 2;
                }
                break;
            case 22:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(9, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(14, this.action[index]);
                // For class 22, canGather 3 also forces slot 2, not just 2 or 4.
                if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4 && this.canGather[this.groupIndex[index]] != 3) {
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 4;
                            break;
                        case 8:
                            this.chainSlot[index] = 0;
                            break;
                        case 11:
                            this.chainSlot[index] = 1;
                    }
                } else {
                    this.chainSlot[index] = 2;
                }
                break;
            case 23:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(6, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 2 && this.canGather[this.groupIndex[index]] != 4) {
                    this.chainSlot[index] = 0;
                } else {
                    this.chainSlot[index] = 1;
                }
                break;
            case 24:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.action[index]);
                this.animFrames[index][1] = this.createObjectData(19, this.action[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.action[index]);
                this.animFrames[index][3] = this.createObjectData(13, this.action[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.action[index]);
                this.animFrames[index][5] = this.createObjectData(1, this.action[index]);
                this.animFrames[index][6] = this.createObjectData(4, this.action[index]);
                if (this.canGather[this.groupIndex[index]] != 3 && this.canGather[this.groupIndex[index]] != 5) {
                    switch (this.action[index]) {
                        case 0:
                            this.chainSlot[index] = 5;
                            break;
                        case 6:
                            this.chainSlot[index] = 0;
                            break;
                        case 7:
                            this.chainSlot[index] = 3;
                    }
                } else {
                    this.chainSlot[index] = 1;
                }
        }

        // The flags of the starting frame are applied once, after the class switch and using
        // whatever chainSlot holds at that point.
        this.applyObjectFlags(this.animFrames[index][this.chainSlot[index]], index);
    }

    /**
     * Drops this unit's frames and marks it unloaded. chainSlot and frameCount4 are both set to
     * -1, so a count loop over the frames runs zero times until frames are loaded again.
     * System.gc() is requested right away to reclaim the freed arrays.
     */
    public final void releaseFrames(int index) {
        this.chainSlot[index] = -1;

        // Each row is cleared before the outer array is dropped, so none of the old frame arrays
        // stay referenced through animFrames.
        for (int i = 0; i < this.frameCount4[index]; ++i) {
            this.animFrames[index][i] = null;
        }

        this.animFrames[index] = (int[][])null;
        this.frameCount4[index] = -1;
        System.gc();
    }

    /**
     * Uses the current frame, so chainSlot must be a loaded slot (not -1) when this is called.
     */
    public final void setUnitBoundsFromFrame(int index, int param2, int param3, int param4) {
        setUnitBounds(this.animFrames[index][this.chainSlot[index]], index, param2, param3, param4);
    }

    /**
     * Type 0 also zeroes velocity so the unit stops. Other types keep their current velocity.
     */
    public final void setActorType(int index, int type) {
        this.actorType[index] = type;
        if (this.actorType[index] == 0) {
            this.velX[index] = 0;
            this.velY[index] = 0;
        }
    }

    /**
     * flags becomes exactly 3 (bits 0x1 and 0x2), so every other bit, including 0x8000 and bit 24,
     * is cleared. Velocity and acceleration are zeroed together.
     */
    public final void resetActor(int index) {
        this.flags[index] = 3;
        this.velX[index] = 0;
        this.velY[index] = 0;
        this.accX[index] = 0;
        this.accY[index] = 0;
    }

    /**
     * True for actorType 2, 3, 4, 10, 11, 12, 13, 41 or 42. Any other value, including 0, gives
     * false.
     */
    public final boolean isAirType(int index) {
        return (this.actorType[index] == 3 || this.actorType[index] == 4 || this.actorType[index] == 2
                || this.actorType[index] == 10 || this.actorType[index] == 11 || this.actorType[index] == 41
                || this.actorType[index] == 42 || this.actorType[index] == 12 || this.actorType[index] == 13);
    }

    /**
     * Types 3, 4, 12 and 13 always count. Any other type counts only when flag bit 262144 (1 <<
     * 18) is set.
     */
    public final boolean isSpecialType(int index) {
        return (this.actorType[index] == 3 || this.actorType[index] == 4 || this.actorType[index] == 13
                || this.actorType[index] == 12 || (this.flags[index] & 262144) != 0);
    }
}
