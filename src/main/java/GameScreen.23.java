import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {

    public static final int GAME_FLAG_RUNNING = 1;
    public static final int GAME_FLAG_PAUSED = 2;

    public static Graphics screenGraphics;
    public static String currentText;
    public static int stateFlags;
    public static long previousTime;
    public static long currentTime;
    public static long frameDelta;
    public static int frameCount;
    public static int comboCount;
    public static int bufferIndex;
    public static int targetBufferIndex;
    public static boolean repaintPending;
    public static boolean firstDraw;
    public static int[] bufferFrames;
    public static int keyMode;
    public static int gameMode;
    public static int cursorY2;
    public static int touchPointerId;
    public static boolean paused;
    public static int cursorDeltaX;
    public static long frameTime;
    public static int score;
    public static int hitCount;
    public static boolean dirty;
    public static boolean musicOn;
    public static byte[] colorData;
    int clipX;
    int clipY;
    int clipW;
    private static final int startGameKey = "StartGame".hashCode();
    int clipH;
    public static Image bgImage;
    public static Image heroImg;
    public static int screenId;
    public static int cursorRow;
    public static int cursorCol;
    int offsetY;
    int[] posLabelIds;
    int[] ratingsA;
    int[] ratingsB;
    int[] ratingsC;
    int[] roleLabelIds;
    int[] names;
    int[] mmChallgRewardIds;
    int[] twoToneIds;
    int[] oneToneIds;
    int[] cityIds;
    int[] traitTwoIds;
    int[] conferenceNameIds;
    int[] ageIds;
    int[] conferenceIds;
    int[] divisionIds;
    int[] statNameIds;
    int[] positionCountTable;
    int[] labelIds;
    int[] markerX;
    int[] markerY;
    int[] markerFrames;
    int[] markerTypes;
    int[] markerMin;
    int[] markerMax;
    int[] stateTableM;
    int[] offsetX2;
    int[] offsetY2;
    int[] offsetFrame;
    int[] optionKeys;
    int[] optionLabels;
    int[] stateTableS;
    int[] altTextIds;
    int[] stateTableU;
    int[] alt2TextIds;
    int[] extraLabels;
    int[] palette;
    int[] stateTableY;
    int[] playHistory;
    int[] stateTableAA;
    int[] enemyIds;
    int[] spawnOffsets;
    private static boolean[] playerActive;
    int inputState;
    int autoState;
    int aiLevel;
    int selectedIndex;
    int selectedState;
    int selectedCount;
    int savedSubState;
    int savedSubIndex;
    int savedSubCount;
    int savedScreen;
    byte[] assetB;
    byte[] assetD;
    byte[] assetE;
    byte[] assetF;
    boolean isOver;
    boolean needsRedraw;
    boolean challengeOpen;
    boolean cancelPending;
    int currentScreen;
    int quarter;
    int gameState;
    long lastTick;
    int targetX;
    int targetY;
    boolean teamSwapped;
    int[] velX;
    int[] velY;
    int[] posX;
    int[] posY;
    int[] targetX2;
    int[] targetY2;
    int[] groupIndex;
    long[] cooldown2;
    int[] activeFlags;
    int[] moveTargets;
    int[] flags;
    int[] unitClass;
    int[] teamBase;
    int[] cpuLevel;
    short[][][] levelLayout;
    byte[] scNames;
    int[] groupType;
    int[] aiTargets;
    private static Object[] playerLocks;
    public static Player[] players;

    /**
     * Picks one unit of side 1 and moves it by phase. Offset 72 in y is applied whenever
     * groupType[1] is 1.
     */
    public final void updateTeamTwoTarget() {
        // 按当前阶段给第二队的单位设定目标点
        if (aiLevel == 2) {
            int y;
            if (groupType[1] == 0) {
                y = -464;
            } else {
                y = -116;
            }
            moveUnit(1, pickUnit(1), 0, y);
            return;
        }
        if (aiLevel == 4) {
            int x;
            int y;
            if (groupType[1] == 0) {
                x = this.targetX;
                y = this.targetY;
            } else {
                x = this.targetX;
                y = this.targetY + 72;
            }
            moveUnit(1, pickUnit(1), x, y);
            return;
        }
        if (gameState == 4) {
            int x = this.targetX;
            int y = this.targetY;
            if (groupType[1] == 1) {
                y += 72;
            } else if (quarter < 3 || scNames[1] >= scNames[0] || teamSwapped) {
                if (this.targetY >= 580) {
                    aiLevel = 4;
                } else {
                    aiLevel = 3;
                }
            }
            moveUnit(1, pickUnit(1), x, y);
            return;
        }
        int unit = pickUnit(1);
        if (groupType[1] == 0) {
            moveUnit(1, unit, this.targetX, this.targetY);
            return;
        }
        moveUnit(1, unit, this.targetX, this.targetY + 72);
    }

    /**
     * Records the chosen id for side 0 or 1 and sets teamBase to the opposite side. The 28 records
     * are then reloaded from the resource indexed by that id.
     */
    public final void setState(int state, int score) {
        aiTargets[state] = score;
        if (state == 0) {
            teamBase[state] = 1;
        } else if (state == 1) {
            teamBase[state] = 0;
        }
        loadRecords(state, loadData(0 + score, true, 8));
    }

    /**
     * Parses 28 records of 17 shorts each for one slot. Every record uses exactly 18 bytes: two
     * big-endian 16-bit fields (indices 3 and 5), plus 14 single signed bytes. Data must hold at
     * least 28*18 = 504 bytes.
     */
    public final void loadRecords(int slot, byte[] data) {
        int pos = 0;
        this.levelLayout[slot] = new short['\u001c'][];

        for (int rec = 0; rec < 28; ++rec) {
            this.levelLayout[slot][rec] = new short[17];
            this.levelLayout[slot][rec][0] = (short) (data[pos++]);
            // The field is big-endian and unsigned per byte, e.g. bytes 0x01 0x2C give 300.
            this.levelLayout[slot][rec][3] = (short) (((data[pos] & 255) << 8) | ((data[pos + 1]) & 255));
            pos += 2;
            this.levelLayout[slot][rec][1] = (short) (data[pos++]);
            this.levelLayout[slot][rec][2] = (short) (data[pos++]);
            this.levelLayout[slot][rec][4] = (short) (data[pos++]);
            this.levelLayout[slot][rec][5] = (short) (((data[pos] & 255) << 8) | ((data[pos + 1]) & 255));
            pos += 2;
            this.levelLayout[slot][rec][6] = (short) (data[pos++]);
            this.levelLayout[slot][rec][7] = (short) (data[pos++]);
            // Type 15 records force field 8 to 90 but still consume their byte, so the 18-byte
            // stride is kept.
            if (this.levelLayout[slot][rec][1] == 15) {
                this.levelLayout[slot][rec][8] = 90;
                ++pos;
            } else {
                this.levelLayout[slot][rec][8] = (short) (data[pos++]);
                // Field 8 is floored at 70 for every other type. The floor applies before any
                // colorData bonus is added below.
                if (this.levelLayout[slot][rec][8] < 70)
                    this.levelLayout[slot][rec][8] = 70;
            }

            this.levelLayout[slot][rec][9] = (short) (data[pos++]);
            this.levelLayout[slot][rec][10] = (short) (data[pos++]);
            this.levelLayout[slot][rec][11] = (short) (data[pos++]);
            this.levelLayout[slot][rec][12] = (short) (data[pos++]);
            this.levelLayout[slot][rec][13] = (short) (data[pos++]);
            this.levelLayout[slot][rec][14] = (short) (data[pos++]);
            this.levelLayout[slot][rec][15] = (short) (data[pos++]);
            this.levelLayout[slot][rec][16] = (short) (data[pos++]);
            // In modes 1 and 4 fields 8..16 get per-record offsets from colorData. The offsets are
            // read at rec*9+j, so colorData needs at least 28*9 = 252 entries.
            if (gameMode == 1 || gameMode == 4) {
                for (int j = 0; j < '\t'; ++j) {
                    this.levelLayout[slot][rec][8 + j] = (short) (this.levelLayout[slot][rec][8 + j] + colorData[rec * 9 + j]);
                }
            }
        }

    }

    /**
     * Returns the record index in team t for the unit at position i. The unit is counted as the
     * Nth match of its class, where N is the number of earlier members 0..i-1 of the same class.
     * Returns -1 when the team has too few records of that type.
     */
    public final int findNthMatch(int t, int i, int want2) { // nth 第n个
        int found = 0;

        for (int k = 0; k < i; ++k) {
            if (want2 == unitClass[t * 8 + k]) {
                ++found;
            }
        }

        int cur = 0;

        for (int k = 0; k < 28; ++k) {
            if (matchesType(want2, levelLayout[t][k][1])) {
                if (cur == found) {
                    return k;
                }
                ++cur;
            }
        }

        return -1;
    }

    /**
     * Mostly exact equality. Wildcards: 13 also matches 11 and 12, and 21, 23 and 24 also match 4
     * and 14. Types 11, 12 and 20 as the wanted value, and any value outside the listed cases,
     * never match.
     */
    public final boolean matchesType(int a, int b) { // a 是要找的类型，b 是实际类型
        switch (a) {
            case 0:
                if (b == 0) {
                    return true;
                }
                break;
            case 1:
                if (b == 1) {
                    return true;
                }
                break;
            case 2:
                if (b == 2) {
                    return true;
                }
                break;
            case 3:
                if (b == 3) {
                    return true;
                }
                break;
            case 4:
                if (b == 4) {
                    return true;
                }
                break;
            case 5:
                if (b == 5) {
                    return true;
                }
                break;
            case 6:
                if (b == 6) {
                    return true;
                }
                break;
            case 7:
                if (b == 7) {
                    return true;
                }
                break;
            case 8:
                if (b == 8) {
                    return true;
                }
                break;
            case 9:
                if (b == 9) {
                    return true;
                }
                break;
            case 10:
                if (b == 10) {
                    return true;
                }
                break;
            case 13:
                if (b == 13 || b == 12 || b == 11) {
                    return true;
                }
                break;
            case 14:
                if (b == 14) {
                    return true;
                }
                break;
            case 15:
                if (b == 15) {
                    return true;
                }
                break;
            case 16:
                if (b == 16) {
                    return true;
                }
                break;
            case 17:
                if (b == 17) {
                    return true;
                }
                break;
            case 18:
                if (b == 18) {
                    return true;
                }
                break;
            case 19:
                if (b == 19) {
                    return true;
                }
                break;
            case 21:
                if (b == 21 || b == 4 || b == 14) {
                    return true;
                }
                break;
            case 22:
                if (b == 22) {
                    return true;
                }
                break;
            case 23:
                if (b == 23 || b == 4 || b == 14) {
                    return true;
                }
                break;
            case 24:
                if (b == 24 || b == 4 || b == 14) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Each group owns 8 consecutive unit slots starting at group*8. ms is the elapsed time applied
     * to cooldowns and slot updates.
     */
    public final void updateTimers(int group, long ms) {
        for (int idx = 0; idx < 8; ++idx) {

            if (this.activeFlags[group * 8 + idx] == 1) {

                // Clears bits 24 and 25 (masks 16777216 and 33554432), the same bits tested below.
                // The attack and claim checks therefore cannot fire from stale flags for an active
                // unit unless updateSlots sets them again.
                this.flags[group * 8 + idx] &= -50331649;
                updateSlots(group * 8 + idx, this.cpuLevel[group], ms);
            } else {
                // 冷却计时器
                if (cooldown2[group * 8 + idx] > 0L) {
                    // Counts down and clamps at 0, so a frame longer than the remaining cooldown
                    // does not leave it negative.
                    cooldown2[group * 8 + idx] -= ms;
                    if (cooldown2[group * 8 + idx] < 0L) {
                        cooldown2[group * 8 + idx] = 0L;
                    }
                }

                if (!stepActorState(group * 8 + idx)) {
                    // Re-steers once the unit's per-step speed squared reaches or exceeds the
                    // squared distance left. This means it would reach or overshoot the target
                    // within one step.
                    if (this.velX[group * 8 + idx] * this.velX[group * 8 + idx] + this.velY[group * 8 + idx] * this.velY[group * 8 + idx] <= distanceSquared(this.posX[group * 8 + idx], this.posY[group * 8 + idx], this.targetX2[group * 8 + idx], this.targetY2[group * 8 + idx])) {
                        // 临靠目标点就重算轨迹
                        steerUnit(group * 8 + idx, this.moveTargets[group * 8 + idx]);
                        applyVelocity(group * 8 + idx, this.moveTargets[group * 8 + idx]);
                    }
                }
            }

            if ((this.flags[group * 8 + idx] & 16777216) != 0) {
                tryAttackTarget(group * 8 + idx);
            } else if (this.activeFlags[group * 8 + idx] == 1 && aiLevel == 3 && groupType[group] == 1) {
                tryAttackTarget(group * 8 + idx);
            }
            if ((this.flags[group * 8 + idx] & 33554432) != 0) {
                claimTarget(group * 8 + idx);
            }
        }
    }

    /**
     * Tables are filled before the key and touch state is reset and the running flag set. The
     * player arrays are created only after triggerEvent, so anything that event calls must not use
     * players yet.
     */
    public GameScreen() {

        super(false);
        int[] extraTextIds = {2191, 2580, 2700, 2720, 2717, 2724};
        this.posLabelIds = new int[]{2871, 2875, 2880, 2886, 2880, 2875, 2871};
        this.ratingsA = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2215, 2219, 2223, 2227, 2231, 2235, 2239};
        this.ratingsB = new int[]{2195, 2199, 2203, 2263, 2207, 2243, 2247, 2259, 2223, 2227};
        this.ratingsC = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2227, 2251, 2255};
        this.roleLabelIds = new int[]{52, 57};
        this.names = new int[]{1238, 1260, 1268, 1276};
        this.mmChallgRewardIds = new int[]{4531, 4630, 4751, 4832, 4950};
        this.twoToneIds = new int[]{1377, 1385, 1393, 1403, 1411, 1420, 1428, 1439, 1449, 1456, 1463, 1471, 1481, 1489, 1502, 1515, 1527, 1533, 1543, 1555, 1567, 1576, 1580, 1588, 1601, 1612, 1622, 1636, 1644, 1654, 1664, 1674};
        this.oneToneIds = new int[]{1685, 1695, 1703, 1712, 1718, 1724, 1734, 1742, 1749, 1757, 1767, 1774, 1784, 1790, 1801, 1810, 1818, 1824, 1832, 1843, 1850, 1859, 1866, 1875, 1884, 1892, 1901, 1907, 1914, 1921, 1931, 1939};
        this.cityIds = new int[]{1946, 1950, 1954, 1958, 1962, 1966, 1970, 1974, 1978, 1982, 1986, 1990, 1993, 1997, 2001, 2005, 2008, 2012, 2016, 49, 1576, 2019, 2022, 2026, 2030, 2034, 2037, 2040, 2044, 2048, 2051, 2055};
        this.traitTwoIds = new int[]{2551, 2559, 2567};
        this.conferenceNameIds = new int[]{2267, 2273, 2280, 2287, 2294, 2301, 2308, 2315, 2321, 2327, 2333, 2339, 2346, 2353, 2360, 2367, 2374, 2381, 2387, 2393, 2400, 2407, 2414, 2421, 2428, 2435, 2442, 2449, 2455, 2461, 2467, 2474, 2481, 2488, 2495, 2502, 2509, 2516, 2523, 2530, 2537, 2544};
        this.ageIds = new int[]{1260, 1268};
        this.conferenceIds = new int[]{2782, 2788, 2794, 2799};
        this.divisionIds = new int[]{0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
        this.statNameIds = new int[]{2074, 2150, 2756, 2766, 1268};
        this.positionCountTable = new int[]{2, 4, 6, 2, 10};
        this.labelIds = new int[]{2388, 2439, 2494};
        this.markerX = new int[]{120, 135, 150, 230, 245, 260, 135, 150, 230, 245};
        this.markerY = new int[]{305, 295, 285, 285, 295, 305, 345, 335, 335, 345};
        this.markerFrames = new int[]{2, 4, 2, 3, 5, 3, 15, 15, 14, 14};
        this.markerTypes = new int[]{0, 0, 0, 1, 1, 1, 21, 21, 20, 20};
        this.markerMin = new int[]{700, 850, 1000, 625, 750, 875, 575, 700, 825, 950};
        this.markerMax = new int[]{1575, 1575, 1525, 1450, 1450, 1450, 1350, 1350, 1350, 1350};
        this.stateTableM = new int[]{0, 6, 1, 0, 23, 1, 20, 23, 23, 21, 4, 8, 5, 2, 22, 3, 14, 22, 22, 15, 2, 13, 3, 12, 18, 13, 11, 18, 18, 10, 20, 15, 21, 14, 17, 15, 2, 16, 16, 3, 4, 21, 5, 22, 4, 23, 4, 22, 23, 4, 20, 12, 21, 20, 5, 21, 5, 20, 21, 5, 4, 14, 5, 13, 19, 12, 14, 18, 19, 15, 2, 18, 3, 15, 16, 14, 15, 17, 17, 14, 20, 3, 21, 20, 20, 20, 2, 21, 21, 3, 2, 8, 3, 21, 21, 21, 20, 20, 20, 21};
        this.offsetX2 = new int[]{115, 130, 260, 250, 220, 115, 160};
        this.offsetY2 = new int[]{370, 375, 335, 365, 360, 330, 375};
        this.offsetFrame = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.optionKeys = new int[]{206, 246, 360, 223, 236, 230, 192, 3014, 213};
        this.optionLabels = new int[]{279, 282};
        this.stateTableS = new int[]{342, 348, 355};
        this.altTextIds = new int[]{2537, 2591, 2651};
        this.stateTableU = new int[]{2832, 2880, 2942};
        this.alt2TextIds = new int[]{2706, 2737, 2784};
        this.extraLabels = new int[]{266, 273};
        this.palette = new int[]{12582912, 10543328, 16777088};
        this.stateTableY = new int[]{1333, 1346, 1375, 1411, 1451, 1502, 1523, 1571, 1625, 1652, 1714, 1778, 1789, 1819, 1854, 1906, 1940, 1979, 2008, 2036, 2088, 2147, 2168, 2228, 2294, 2345};
        this.playHistory = new int[]{1317, 1321, 1325, 1329};
        this.stateTableAA = new int[]{602, 609, 613, 588, 617, 609, 613, 588, 621, 613, 609, 588, 626, 613, 355, 632, 584, 588, 592, 595, 490, 484, 588, 642};
        this.enemyIds = new int[]{453, 461, 469, 512, 521, 501};
        this.spawnOffsets = new int[]{550, -45, -550, -25, 325, -25, 550, -45, -550, -25, -375, -25, 550, -45, 550, -45, 260, -25, 0, -325, -550, -25, 550, -45, -550, -25, 260, -25, -375, -25};
        setFullScreenMode(true);
        bufferIndex = 0;
        targetBufferIndex = 0;
        repaintPending = false;
        firstDraw = true;
        bufferFrames = new int[8];
        resetKeys();
        resetTouch();
        currentTime = System.currentTimeMillis();
        // Sets GAME_FLAG_RUNNING so that run keeps looping once started.
        stateFlags |= 1;
        System.gc();

        this.triggerEvent(startGameKey);
        players = new Player[16];
        playerLocks = new Object[16];
        playerActive = new boolean[16];

    }

    public final void run() {
        try {
            while ((stateFlags & GAME_FLAG_RUNNING) != 0) {
                previousTime = currentTime;
                currentTime = System.currentTimeMillis();
                frameDelta = currentTime - previousTime;
                frameCount++;
                // Caps the step at 100 ms, so a stall (a long GC, or a return from the background)
                // advances the game by at most 100 ms instead of one huge jump.
                if (frameDelta > 100L) {
                    frameDelta = 100L;
                }
                if ((stateFlags & GAME_FLAG_PAUSED) == 0) {
                    render(this.getGraphics());
                    this.flushGraphics();
                }

                // Measured from the frame start, not after render, so elapsed here equals
                // frameDelta before its cap. Time spent drawing this frame is not subtracted from
                // the sleep.
                long elapsed = currentTime - previousTime;
                try {
                    // Sleeps only for the rest of the frame budget in cursorY2 ms. A negative
                    // elapsed time (the clock stepped backwards) skips the sleep, so the loop
                    // never waits longer than one budget.
                    if (elapsed < cursorY2 && elapsed >= 0L) {
                        Thread.sleep((long) cursorY2 - elapsed);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Reached once GAME_FLAG_RUNNING is cleared or an exception escapes the loop. State is
        // saved before the display is cleared and the MIDlet destroyed, in that order.
        MenuScreen.persistState(true);
        Display.getDisplay(cGloftRBPF.instance).setCurrent(null);
        cGloftRBPF.instance.destroyApp(true);

    }

    /**
     * Drawing happens in run via render and flushGraphics, so the system paint callback only
     * requests a GC.
     */
    public final void paint(Graphics graphics) {
        System.gc();
    }

    public final void render(Graphics graphics) {
        // 暂停时不绘制
        if ((stateFlags & GAME_FLAG_PAUSED) != 0)
            return;
        screenGraphics = graphics;

        if (firstDraw) {
            drawBg(3);
            firstDraw = false;
        }

        drawBg(1);
        drawBg(2);
        if (repaintPending) {
            drawBg(5);
            repaintPending = false;
            // Setting firstDraw makes the next frame redraw layer 3 again after the pending
            // repaint is consumed.
            firstDraw = true;
            // The buffer index steps forward one slot per completed repaint, wrapping at 8 (the
            // mask 7 matches bufferFrames length 8), until it catches up with targetBufferIndex.
            if (bufferIndex != targetBufferIndex) {
                bufferIndex = ++bufferIndex & 7;
            }
        }
    }

    /**
     * Screens 9, 26 and 27 take the resume path instead of restarting music. For 26 and 27, the
     * first 3 assetB bytes and the current selection are copied before resumeScreen. When
     * autoState is 4 to 6 on those screens, nothing besides the common flags happens.
     */
    public final void showNotify() {
        touchPointerId = 0;
        drawBg(9);
        musicOn = true;
        dirty = true;
        needsRedraw = true;
        if (currentScreen != 9 && currentScreen != 26 && currentScreen != 27) {
            if (screenId == 0) {
                cursorRow = 1;
                cursorCol = 0;
            }
            if (keyMode == 1) {
                playTrack(0, true, 2);
            } else if (keyMode == 2) {
                playTrack(2, true, 2);
            } else if (keyMode == 3) {
                playTrack(3, true, 2);
            } else if (keyMode == 4) {
                playTrack(1, true, 2);
            }

            if (isOver) {
                inputState = 0;
                if (challengeOpen) {
                    inputState = 1;
                }
                if (cancelPending) {
                    inputState = 1;
                }
            }
        } else if (autoState != 4 && autoState != 5 && autoState != 6) {
            if (currentScreen == 26 || currentScreen == 27) {
                for (int i = 0; i < 3; i++) {
                    assetE[i] = assetB[i];
                    assetD[i] = assetB[i];
                    assetF[i] = assetB[i];
                }
                savedSubState = selectedState;
                savedSubIndex = selectedIndex;
                savedSubCount = selectedCount;
                savedScreen = currentScreen;
            }
            resumeScreen();
            return;
        }

    } // end showNotify

    public final void hideNotify() {
        // Marks the pointer as 1 while hidden; showNotify resets it to 0.
        touchPointerId = 1;
        pauseGame();
        drawBg(8);
    }

    protected final void keyPressed(int keyCode) {
        pressKey(this.mapKeyCode(keyCode));
        setKeyChanged(true);
        drawBg(6);
    }

    protected final void keyReleased(int keyCode) {
        releaseKey(this.mapKeyCode(keyCode));
        setKeyChanged(true);
        drawBg(7);
    }

    /**
     * Maps device key codes to single-bit masks so that held keys can be combined in one int.
     * Negative codes are soft and navigation keys as the device reports them, and unknown keys
     * give 0.
     */
    protected final int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case 48: // '0'
                return 1;

            case 49: // '1'
                return 2;

            case 50: // '2'
                return 4;

            case 51: // '3'
                return 8;

            case 52: // '4'
                return 16;

            case 54: // '6'
                return 32;

            case 53: // '5'
                return 64;

            case 55: // '7'
                return 128;

            case 56: // '8'
                return 256;

            case 57: // '9'
                return 512;

            case 42: // '*'
                return 2048;

            case 35: // '#'
                return 1024;

            case -7:
                return 262144;

            case -6:
                return 4096;

            case -5:
                return 65536;

            case -4:
                return 8192;

            case -3:
                return 32768;

            case -2:
                return 131072;

            case -1:
                return 16384;

            case 23: // '\027'
                return 524288;

            case 24: // '\030'
                return 1048576;

            default:
                return 0;
        }
    }

    public final DataInputStream openResource(String name) {
        return new DataInputStream(cGloftRBPF.instance.getClass().getResourceAsStream(new String(name))) {
        };
    }

    public final DataInputStream openBytesStream(int index, boolean flag, int offset) {
        return new DataInputStream(new ByteArrayInputStream(this.loadData(index, flag, offset))) {

        };
    }

}
