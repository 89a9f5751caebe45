import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    public static Graphics screenGraphics;

    public static long startTime;

    public static long currentTime;

    public static long frameDelta;

    public static int keyMode;

    public static int gameMode;

    public static int gameOption;

    public static int gameSetting;

    public static boolean needsRedraw;

    public static boolean musicOn;

    public static boolean buildingSprites;

    public static byte[] saveData;

    public static byte[] levelBytes;

    public static byte[] buffer;

    public static int[] excludeList;

    public static Image bgImage;

    public static Image tileImage;

    public static Image buttonImage;

    public static Image iconImage2;

    public static int bestRank;

    public static int awayTeam;

    public static int homeSide;

    public static int awaySide;

    int clipX;

    int gameState;

    int aiLevel;

    boolean autoPlay;

    int menuState;

    short[][][] tileMap;

    int activeRow;

    byte[][] frameCodes;

    int[] actorType;

    int[] prevKind;

    int[] velX;

    int[] velY;

    int[] accX;

    int[] accY;

    int[] animState3;

    int[] defaultState;

    int[] attacking;

    int[] posX;

    int[] posY;

    int[] screenX2;

    int[] screenY;

    int[] targetX2;

    int[] targetY2;

    int[] goalX;

    int[] goalY;

    int[] groupIndex;

    byte[] animTimer;

    long[] cooldown2;

    int[] targetIndex;

    int[] activeFlags;

    int[] lockCount;

    int[] hitPoints;

    int[] maxHitPoints;

    short[][] animCells;

    int[] frameCount4;

    int[][][] animFrames;

    int[] chainSlot;

    int[] dirX;

    int[] dirY;

    int[] frameIndex;

    int[] aimIndex;

    byte[] frameId;

    int[] ownerIndex;

    boolean[] hasCharged;

    boolean[] dying;

    boolean[] active;

    int[] flags;

    Sprite[] sprites;

    int[] unitClass;

    int[] pathLength;

    int[] action;

    int[] carryState;

    int[][] damageLow;

    int[][] damageHigh;

    int[] bonusValues;

    int[] extraB;

    int[] extraC;

    int[] groupType;

    int[] aiTargets;

    int[] canAttack;

    int[] canGather;

    /**
     * Drops every per-unit array so the garbage collector can reclaim them; any method here that
     * indexes one of them throws NullPointerException until the arrays are allocated again. The
     * static fields, sprites, tileMap and the group tables such as groupType, aiTargets, canAttack
     * and canGather are left as they are.
     */
    public final void resetArrays() {
        frameCodes = (byte[][]) null;
        actorType = null;
        prevKind = null;
        velX = null;
        velY = null;
        accX = null;
        accY = null;
        animState3 = null;
        defaultState = null;
        attacking = null;
        posX = null;
        posY = null;
        screenX2 = null;
        screenY = null;
        targetX2 = null;
        targetY2 = null;
        goalX = null;
        goalY = null;
        groupIndex = null;
        animTimer = null;
        cooldown2 = null;
        targetIndex = null;
        activeFlags = null;
        lockCount = null;
        hitPoints = null;
        maxHitPoints = null;
        animCells = (short[][]) null;
        frameCount4 = null;
        animFrames = (int[][][]) null;
        chainSlot = null;
        dirX = null;
        dirY = null;
        frameIndex = null;
        aimIndex = null;
        frameId = null;
        ownerIndex = null;
        hasCharged = null;
        dying = null;
        active = null;
        flags = null;
        unitClass = null;
        pathLength = null;
        action = null;
        carryState = null;
        damageLow = (int[][]) null;
        damageHigh = (int[][]) null;
        bonusValues = null;
        extraB = null;
        extraC = null;
    }

    /**
     * Fills sprite slots 0 to 7 for side 0. Only the last slot passes true as the final argument.
     * The fifth argument is bestRank * 2 + homeSide, so with bestRank 3 and homeSide 1 it is 7.
     */
    public final void initSpriteSetA() {
        // buildingSprites stays true only while these sprites are created, and is cleared again on
        // the way out.
        buildingSprites = true;
        for (int i2 = 0; i2 < 7; i2++) {
            sprites[i2] = createSprite(0, 6, true, 0, bestRank * 2 + homeSide, false);
        }
        sprites[7] = createSprite(0, 6, true, 0, bestRank * 2 + homeSide, true);
        buildingSprites = false;
    }

    /**
     * Fills sprite slots 8 to 15 for side 1, mirroring initSpriteSetA, with awayTeam * 2 +
     * awaySide as the index. With awayTeam 2 and awaySide 0 that index is 4.
     */
    public final void initSpriteSetB() {
        buildingSprites = true;
        for (int i2 = 8; i2 < 15; i2++) {
            sprites[i2] = createSprite(0, 6, true, 1, awayTeam * 2 + awaySide, false);
        }
        sprites[15] = createSprite(0, 6, true, 1, awayTeam * 2 + awaySide, true);
        buildingSprites = false;
    }

    /**
     * Puts a unit back in its idle starting state inside the given group. There is no target (-1),
     * no cooldown, and the unit is not dying.
     */
    public final void initUnit(int actor, int group) {
        groupIndex[actor] = group;
        activeFlags[actor] = 0;
        lockCount[actor] = 0;
        targetIndex[actor] = -1;
        // The group's aiTargets entry picks the starting facing: 0 gives state 1, anything else
        // gives state 4. groupIndex must already be set, which is why it is assigned first.
        if (aiTargets[groupIndex[actor]] == 0) {
            animState3[actor] = 1;
        } else {
            animState3[actor] = 4;
        }
        animTimer[actor] = 0;
        dying[actor] = false;
        cooldown2[actor] = 0L;
        refreshUnitSprite(actor);
    }

    /**
     * Runs one frame for slot i2 and writes its draw record into column col of the active tileMap
     * row. Returns true only when the unit was active and its sprite was drawn.
     */
    public final boolean recordUnitState(int i2, int col) {
        int is_spell = 0;
        if (active[i2]) {
            // The unit only advances when gameState is 3. In any other state it is still recorded
            // and drawn, but its logic does not step.
            if (gameState == 3) {
                // Types outside this list do not step their state. They switch to animation 39
                // when facing state 8, and to 38 otherwise.
                if (actorType[i2] != 2 && actorType[i2] != 3 && actorType[i2] != 4
                        && actorType[i2] != 10 && actorType[i2] != 11 && actorType[i2] != 41
                        && actorType[i2] != 42 && actorType[i2] != 12 && actorType[i2] != 36
                        && actorType[i2] != 39 && actorType[i2] != 40 && actorType[i2] != 16
                        && actorType[i2] != 17 && actorType[i2] != 38) {
                    if (animState3[i2] == 8) {
                        setUnitAnim(i2, 39);
                    } else {
                        setUnitAnim(i2, 38);
                    }
                } else {
                    // Counts the cooldown down by the frame time and clamps it at 0, so it never
                    // goes negative. With 30 ms left and frameDelta 50 it ends at 0, not -20.
                    if (cooldown2[i2] > 0L) {
                        cooldown2[i2] -= frameDelta;
                        if (cooldown2[i2] < 0L) {
                            cooldown2[i2] = 0L;
                        }
                    }
                    stepActorState(i2);
                }
            }
            // Each record holds five shorts: x, y, frame, sequence and slot index. Values outside
            // -32768..32767 are truncated by the casts.
            tileMap[activeRow][col][0] = (short) screenX2[i2];
            tileMap[activeRow][col][1] = (short) screenY[i2];
            tileMap[activeRow][col][2] = (short) sprites[i2].frame;
            tileMap[activeRow][col][3] = (short) sprites[i2].sequence;
            tileMap[activeRow][col][4] = (short) i2;
            if (canAttack[groupIndex[i2]] == 0 && activeFlags[i2] == 1) {
                clearTouchSlot(0);
            }
        }
        // The sprite is not advanced while gameState is 8 or menuState is 14, so it freezes on its
        // current frame. It is still drawn below.
        if (gameState != 8 && menuState != 14) {
            sprites[i2].update();
        }
        if (active[i2]) {
            sprites[i2].draw(screenGraphics);
            is_spell = 1;
        } else {
            if (aiLevel == 2 && groupIndex[i2] == 1 && groupType[1] == 1 && autoPlay) {
                drawButton(screenGraphics, screenX2[i2], screenY[i2], 4, isMirrored(i2) ? 2 : 0);
            }
            is_spell = 0;
            // An x of -1 marks this record as empty for the row.
            tileMap[activeRow][col][0] = -1;
        }
        return is_spell != 0;
    }

    /**
     * Fills a 14 by 6 ellipse centred on (x2, y2). For a centre of (50, 40) it covers x 43..57 and
     * y 37..43.
     */
    public final void drawShadow(Graphics g2, int x2, int y2) {
        g2.setColor(0x294001);
        g2.fillArc(x2 - 7, y2 - 3, 14, 6, 0, 360);
    }

    /**
     * Only type 8 has to wait for hasCharged. updateFrame clears hasCharged on every animation
     * change, so a type 8 unit is ready only until its next switch.
     */
    public final boolean isReady(int actor) {
        if (actorType[actor] == 8) {
            return hasCharged[actor];
        }
        return true;
    }

    // Picks the animation sequence from the unit's type and facing, only when one of them changed
    public final void updateFrame(int actor) {
        // The checks compare against the snapshot from saveUnitState, so nothing is recalculated
        // while type, state and velocity stay the same. resetUnit zeroes that snapshot, which
        // forces one recalculation afterwards.
        if (actorType[actor] != prevKind[actor] || animState3[actor] != defaultState[actor] || velX[actor] != accX[actor] || velY[actor] != accY[actor]) {
            // new_seq starts as the sprite's current frame value. Any state not listed below
            // passes that value to setFrame unchanged.
            int new_seq = sprites[actor].frame;
            switch (actorType[actor]) {
                case 0:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 10;
                            break;
                        case 2:
                            new_seq = 12;
                            break;
                        case 3:
                            new_seq = 11;
                            break;
                        case 4:
                            new_seq = 14;
                            break;
                        case 6:
                            new_seq = 13;
                            break;
                        case 8:
                            new_seq = 8;
                            break;
                        case 9:
                            new_seq = 9;
                            break;
                        // Case 12 falls into the empty 5/7/10/11 labels and keeps 15. Those four
                        // states leave new_seq untouched. The same layout is repeated in the
                        // switches below.
                        case 12:
                            new_seq = 15;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 1:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 2;
                            break;
                        case 2:
                            new_seq = 4;
                            break;
                        case 3:
                            new_seq = 3;
                            break;
                        case 4:
                            new_seq = 6;
                            break;
                        case 6:
                            new_seq = 5;
                            break;
                        case 8:
                            new_seq = 0;
                            break;
                        case 9:
                            new_seq = 1;
                            break;
                        case 12:
                            new_seq = 7;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 2:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 24;
                            break;
                        case 2:
                            new_seq = 26;
                            break;
                        case 3:
                            new_seq = 25;
                            break;
                        case 4:
                            new_seq = 28;
                            break;
                        case 6:
                            new_seq = 28;
                            break;
                        case 8:
                            new_seq = 22;
                            break;
                        case 9:
                            new_seq = 23;
                            break;
                        case 12:
                            new_seq = 27;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 3:
                    // Bit 1 of the state chooses between the two sequences. attacking is set to 1
                    // on both branches.
                    if ((animState3[actor] & 1) != 0) {
                        attacking[actor] = 1;
                        new_seq = 85;
                    } else {
                        attacking[actor] = 1;
                        new_seq = 81;
                    }
                    break;
                case 4:
                    // Class 0 units whose group has canGather 0 are forced into the attacking set.
                    // attacking is never cleared here, so once it is 1 it stays 1 for this type.
                    if (unitClass[actor] == 0 && canGather[groupIndex[actor]] == 0) {
                        attacking[actor] = 1;
                    }
                    if (attacking[actor] == 1) {
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 125;
                                break;
                            case 2:
                                new_seq = 119;
                                break;
                            case 3:
                                new_seq = 126;
                                break;
                            case 4:
                                new_seq = 121;
                                break;
                            case 6:
                                new_seq = 120;
                                break;
                            case 8:
                                new_seq = 123;
                                break;
                            case 9:
                                new_seq = 124;
                                break;
                            case 12:
                                new_seq = 122;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 32;
                                break;
                            case 2:
                                new_seq = 34;
                                break;
                            case 3:
                                new_seq = 33;
                                break;
                            case 4:
                                new_seq = 36;
                                break;
                            case 6:
                                new_seq = 35;
                                break;
                            case 8:
                                new_seq = 30;
                                break;
                            case 9:
                                new_seq = 31;
                                break;
                            case 12:
                                new_seq = 37;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 5:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 88;
                            break;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        default:
                            new_seq = 87;
                            break;
                        case 4:
                            new_seq = 87;
                            break;
                    }
                    break;
                case 6:
                    new_seq = 42;
                    break;
                case 7:
                    if (velX[actor] == 0 && velY[actor] == 0) {
                        new_seq = 41;
                    } else {
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 47;
                                break;
                            case 2:
                                new_seq = 48;
                                break;
                            case 3:
                                new_seq = 47;
                                break;
                            case 4:
                                new_seq = 49;
                                break;
                            case 6:
                                new_seq = 49;
                                break;
                            case 8:
                                new_seq = 46;
                                break;
                            case 9:
                                new_seq = 47;
                                break;
                            case 12:
                                new_seq = 49;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 8:
                    new_seq = 40;
                    break;
                case 9:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 51;
                            break;
                        case 2:
                            new_seq = 51;
                            break;
                        case 3:
                            new_seq = 51;
                            break;
                        case 8:
                            new_seq = 50;
                            break;
                        case 9:
                            new_seq = 50;
                            break;
                        default:
                            new_seq = 51;
                    }
                    break;
                case 10:
                    attacking[actor] = 0;
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 24;
                            break;
                        case 2:
                            new_seq = 26;
                            break;
                        case 3:
                            new_seq = 25;
                            break;
                        case 4:
                            new_seq = 28;
                            break;
                        case 6:
                            new_seq = 27;
                            break;
                        case 8:
                            new_seq = 22;
                            break;
                        case 9:
                            new_seq = 23;
                            break;
                        case 12:
                            new_seq = 29;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 11:
                    // Attacking needs a target (targetIndex >= 0) whose state has the opposite bit
                    // to this unit's: 4 against 1, 1 against 4, 8 against 2, or 2 against 8. The
                    // attacking flag is rewritten on both branches.
                    if (targetIndex[actor] >= 0 && (((animState3[targetIndex[actor]] & 4) != 0 && (animState3[actor] & 1) != 0) || ((animState3[targetIndex[actor]] & 1) != 0 && (animState3[actor] & 4) != 0) || ((animState3[targetIndex[actor]] & 8) != 0 && (animState3[actor] & 2) != 0) || ((animState3[targetIndex[actor]] & 2) != 0 && (animState3[actor] & 8) != 0))) {
                        attacking[actor] = 1;
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 85;
                                break;
                            case 2:
                                new_seq = 79;
                                break;
                            case 3:
                                new_seq = 86;
                                break;
                            case 4:
                                new_seq = 81;
                                break;
                            case 6:
                                new_seq = 80;
                                break;
                            case 8:
                                new_seq = 83;
                                break;
                            case 9:
                                new_seq = 84;
                                break;
                            case 12:
                                new_seq = 82;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        attacking[actor] = 0;
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 73;
                                break;
                            case 2:
                                new_seq = 75;
                                break;
                            case 3:
                                new_seq = 74;
                                break;
                            case 4:
                                new_seq = 77;
                                break;
                            case 6:
                                new_seq = 76;
                                break;
                            case 8:
                                new_seq = 71;
                                break;
                            case 9:
                                new_seq = 72;
                                break;
                            case 12:
                                new_seq = 78;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 12:
                    // The choice depends on the sprite's current sequence. Units showing a
                    // sequence in 119..126 stay in the 134..141 set, and all others use the
                    // 99..106 set.
                    if (sprites[actor].sequence >= 119 && sprites[actor].sequence <= 126) {
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 140;
                                break;
                            case 2:
                                new_seq = 134;
                                break;
                            case 3:
                                new_seq = 141;
                                break;
                            case 4:
                                new_seq = 136;
                                break;
                            case 6:
                                new_seq = 135;
                                break;
                            case 8:
                                new_seq = 138;
                                break;
                            case 9:
                                new_seq = 139;
                                break;
                            case 12:
                                new_seq = 137;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 101;
                                break;
                            case 2:
                                new_seq = 103;
                                break;
                            case 3:
                                new_seq = 102;
                                break;
                            case 4:
                                new_seq = 105;
                                break;
                            case 6:
                                new_seq = 104;
                                break;
                            case 8:
                                new_seq = 99;
                                break;
                            case 9:
                                new_seq = 100;
                                break;
                            case 12:
                                new_seq = 106;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 13:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 39;
                            break;
                        case 2:
                            new_seq = 117;
                            break;
                        case 3:
                            new_seq = 39;
                            break;
                        case 4:
                            new_seq = 38;
                            break;
                        case 6:
                            new_seq = 38;
                            break;
                        case 8:
                            new_seq = 118;
                            break;
                        case 9:
                            new_seq = 39;
                            break;
                        case 12:
                            new_seq = 38;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 16:
                    if (unitClass[actor] == 3) {
                        if ((animState3[actor] & 1) != 0) {
                            new_seq = 21;
                        } else {
                            new_seq = 20;
                        }
                    } else if ((animState3[actor] & 1) != 0) {
                        new_seq = 17;
                    } else {
                        new_seq = 16;
                    }
                    break;
                case 17:
                    if ((animState3[actor] & 1) != 0) {
                        new_seq = 19;
                    } else {
                        new_seq = 18;
                    }
                    break;
                case 19:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 68;
                            break;
                        case 2:
                            new_seq = 66;
                            break;
                        case 3:
                            new_seq = 67;
                            break;
                        case 4:
                            new_seq = 87;
                            break;
                        case 6:
                            new_seq = 66;
                            break;
                        case 8:
                            new_seq = 70;
                            break;
                        case 9:
                            new_seq = 69;
                            break;
                        case 12:
                            new_seq = 70;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 20:
                    new_seq = 2;
                    break;
                case 21:
                    if ((animState3[actor] & 1) != 0) {
                        new_seq = 88;
                    } else {
                        new_seq = 87;
                    }
                    break;
                case 22:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 53;
                            break;
                        case 2:
                            new_seq = 54;
                            break;
                        case 3:
                            new_seq = 54;
                            break;
                        case 8:
                            new_seq = 52;
                            break;
                        case 9:
                            new_seq = 52;
                            break;
                        default:
                            new_seq = 53;
                    }
                    break;
                case 24:
                    if ((animState3[actor] & 1) != 0) {
                        if ((animState3[actor] & 8) != 0) {
                            new_seq = 56;
                        } else {
                            new_seq = 55;
                        }
                    } else if ((animState3[actor] & 8) != 0) {
                        new_seq = 131;
                    } else {
                        new_seq = 132;
                    }
                    break;
                case 25:
                case 26:
                    // targetIndex must be a valid slot here. A value of -1 throws
                    // ArrayIndexOutOfBoundsException. A unit to the right of its target gets 8,
                    // and one level with it or to its left gets 12.
                    if (posX[actor] - posX[targetIndex[actor]] > 0) {
                        new_seq = 8;
                    } else {
                        new_seq = 12;
                    }
                    break;
                case 27:
                    new_seq = 43;
                    break;
                case 28:
                    new_seq = 44;
                    break;
                case 29:
                    new_seq = 45;
                    break;
                case 30:
                    if (velX[actor] < 0) {
                        new_seq = 108;
                    } else {
                        new_seq = 107;
                    }
                    break;
                case 31:
                    if ((animState3[actor] & 1) != 0) {
                        if ((animState3[actor] & 8) != 0) {
                            new_seq = 56;
                        } else {
                            new_seq = 55;
                        }
                    } else if ((animState3[actor] & 8) != 0) {
                        new_seq = 131;
                    } else {
                        new_seq = 132;
                    }
                    break;
                case 32:
                    new_seq = 2;
                    break;
                case 35:
                    new_seq = 89;
                    break;
                case 36:
                    // The sequence is offset by aimIndex from base 57 for the selected slot and
                    // base 62 for every other slot. aimIndex 2 gives 59 or 64.
                    if (actor == getSelectedSlot()) {
                        new_seq = 57 + aimIndex[actor];
                    } else {
                        new_seq = 62 + aimIndex[actor];
                    }
                    break;
                case 37:
                    if ((animState3[actor] & 1) != 0) {
                        if ((animState3[actor] & 8) != 0) {
                            new_seq = 129;
                        } else if ((animState3[actor] & 2) != 0) {
                            new_seq = 130;
                        } else {
                            new_seq = 39;
                        }
                    } else if ((animState3[actor] & 8) != 0) {
                        new_seq = 127;
                    } else if ((animState3[actor] & 2) != 0) {
                        new_seq = 128;
                    } else {
                        new_seq = 38;
                    }
                    break;
                case 38:
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 148;
                            break;
                        case 2:
                            new_seq = 144;
                            break;
                        case 3:
                            new_seq = 146;
                            break;
                        case 4:
                            new_seq = 133;
                            break;
                        case 6:
                            new_seq = 142;
                            break;
                        case 8:
                            new_seq = 145;
                            break;
                        case 9:
                            new_seq = 147;
                            break;
                        case 12:
                            new_seq = 143;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 39:
                    new_seq = 149;
                    break;
                case 40:
                    new_seq = 151;
                    break;
                case 41:
                    attacking[actor] = 0;
                    switch (animState3[actor]) {
                        case 1:
                            new_seq = 24;
                            break;
                        case 2:
                        case 3:
                        case 6:
                            new_seq = 96;
                            break;
                        case 4:
                            new_seq = 154;
                            break;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                        default:
                            break;
                        case 8:
                        case 9:
                        case 12:
                            new_seq = 97;
                            break;
                    }
                    break;
                case 42:
                    // Uses the same opposite-bit test as type 11.
                    if (targetIndex[actor] >= 0 && (((animState3[targetIndex[actor]] & 4) != 0 && (animState3[actor] & 1) != 0) || ((animState3[targetIndex[actor]] & 1) != 0 && (animState3[actor] & 4) != 0) || ((animState3[targetIndex[actor]] & 8) != 0 && (animState3[actor] & 2) != 0) || ((animState3[targetIndex[actor]] & 2) != 0 && (animState3[actor] & 8) != 0))) {
                        attacking[actor] = 1;
                        switch (animState3[actor]) {
                            case 1:
                                new_seq = 91;
                                break;
                            case 2:
                            case 3:
                            case 6:
                                new_seq = 94;
                                break;
                            case 4:
                                new_seq = 155;
                                break;
                            case 8:
                            case 9:
                            case 12:
                                new_seq = 92;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        attacking[actor] = 0;
                        switch (animState3[actor]) {
                            case 1:
                                // Keeps the current value if it is already 155 or 156, and
                                // otherwise starts at 155. Cases 8, 9 and 12 below work the same
                                // way with the 95..97 range.
                                if (new_seq < 155 || new_seq > 156) {
                                    new_seq = 155;
                                }
                                break;
                            case 2:
                            case 3:
                            case 6:
                                new_seq = 93;
                                break;
                            case 4:
                                new_seq = 91;
                                break;
                            case 8:
                            case 9:
                            case 12:
                                if (new_seq < 95 || new_seq > 97) {
                                    new_seq = 95;
                                }
                                break;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
            }
            // Every animation change clears hasCharged, and isReady depends on that for type 8.
            if (hasCharged[actor]) {
                hasCharged[actor] = false;
            }
            sprites[actor].setFrame(new_seq);
        }
    }

    /**
     * Returns a unit to its start position (targetX2, targetY2) with no motion and no cooldown.
     * The state snapshot is set to zeros, so the updateFrame call at the end always picks a
     * sequence.
     */
    public final void resetUnit(int i2) {
        animTimer[i2] = 0;
        posX[i2] = targetX2[i2];
        posY[i2] = targetY2[i2];
        goalX[i2] = posX[i2];
        goalY[i2] = posY[i2];
        accX[i2] = 0;
        accY[i2] = 0;
        velX[i2] = 0;
        velY[i2] = 0;
        defaultState[i2] = 0;
        prevKind[i2] = 0;
        cooldown2[i2] = 0L;
        refreshUnitSprite(i2);
        clearSprite(i2);
        // Groups with groupType 0 start facing state 1 and get flag bit 8. All other groups start
        // in state 4.
        if (groupType[groupIndex[i2]] == 0) {
            flags[i2] |= 8;
            animState3[i2] = 1;
        } else {
            animState3[i2] = 4;
        }
        // activeFlags 1 adds flag bit 32768. No bit is cleared here, so flags set earlier stay
        // set.
        if (activeFlags[i2] == 1) {
            flags[i2] |= 32768;
        }
        // aiLevel 2 always uses animation 16. Otherwise unitClass chooses: classes 6, 7 and 21..24
        // use 17, class 16 uses 27, the listed classes use 16, and unlisted classes keep their
        // current animation.
        if (aiLevel == 2) {
            setUnitAnim(i2, 16);
        } else {
            switch (unitClass[i2]) {
                case 0:
                    setUnitAnim(i2, 16);
                    break;
                case 1:
                case 2:
                case 8:
                case 9:
                case 12:
                case 13:
                case 15:
                case 17:
                case 18:
                case 19:
                    setUnitAnim(i2, 16);
                    break;
                case 3:
                    setUnitAnim(i2, 16);
                    break;
                case 4:
                case 5:
                case 11:
                case 14:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                default:
                    break;
                case 6:
                    setUnitAnim(i2, 17);
                    break;
                case 7:
                case 21:
                case 22:
                case 23:
                case 24:
                    setUnitAnim(i2, 17);
                    break;
                case 10:
                    setUnitAnim(i2, 16);
                    break;
                case 16:
                    setUnitAnim(i2, 27);
                    break;
            }
        }
        updateFrame(i2);
    }

    public final void stopSprite(int unit) {
        sprites[unit].stop();
    }

    public final void clearSprite(int unit) {
        sprites[unit].clear();
    }

    /**
     * Records the values updateFrame compares against. Call it after updateFrame so that the next
     * frame only recalculates when type, state or velocity has changed. It also stores the current
     * position as the goal.
     */
    public final void saveUnitState(int friendlyActor) {
        accX[friendlyActor] = velX[friendlyActor];
        accY[friendlyActor] = velY[friendlyActor];
        defaultState[friendlyActor] = animState3[friendlyActor];
        prevKind[friendlyActor] = actorType[friendlyActor];
        goalX[friendlyActor] = posX[friendlyActor];
        goalY[friendlyActor] = posY[friendlyActor];
    }

}
