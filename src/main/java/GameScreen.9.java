import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    public static Graphics screenGraphics;
    public static long startTime;
    public static long currentTime;
    public static long frameDelta;
    public static int cameraY;
    public static int colIndex3;
    public static int cameraX;
    public static boolean paused;
    public static int gameMode;
    public static int bestScore;
    public static int defaultScreen;
    public static int frameCount;
    public static int goalCount;
    public static int hitCount;
    public static int bonusCount;
    public static int boardSize;
    public static int indexM;
    public static int columnCount;
    public static int buildQueue2;
    public static int pageIndex;
    public static int activeCount;
    public static int spareCount;
    public static boolean needsRedraw;
    public static boolean musicOn;
    public static byte[] saveData;
    public static byte[] spriteData;
    public static int[] excludeList;
    public static byte[] ownerData;
    public static int screenId;
    public static int fallbackScreen;
    public static int cursorRow;
    public static int colIndex;
    public static int listLength;
    public static int selectedGroup;
    public static int itemCount;
    public static int dialogX;
    public static int dialogCode;
    int awayOvr;
    short cells[][][];
    short groupStats[][][];
    public static final byte groupSizes[] = { 12, 11, 5 };
    int slotMap[] = {
        3, 5, 2, 4, 9, 11, 8, 10, 1, -1, 
        0, -1, 7, -1, 6, -1
    };
    public static final int cellGroups[][] = {
        {
            2, 6, 7, 24
        }, {
            12, 13, 14, 30
        }, {
            3, 16, 18, 21
        }, {
            15, 22, 25, 9
        }, {
            5, 10, 11, 17
        }, {
            1, 4, 19, 29
        }, {
            8, 23, 20, 31
        }, {
            0, 26, 27, 28
        }
    };
    public static int tickCounter = 0;
    String labelTexts[];
    String statTitle;
    int statIndex;
    String nameTable[];
    int hoverSlot;
    int levelIndex;
    int initialLives;
    int eventFlag;
    int activeScreen;
    int cooldown;
    int focusIndex;
    int moveDelay;
    int frameCount2;
    int finishFlag;
    int currentAction;
    byte assetA[];
    byte assetB[];
    byte assetC[];
    byte assetD[];
    byte assetE[];
    byte assetF[];
    int assetIndex[];
    int bonusIndex;
    boolean ballInPlay;
    boolean isInitialized;
    boolean autoPlay;
    boolean isKickoffDone;
    boolean crashed;
    boolean fastMode;
    boolean isTossed;
    boolean firstRun;
    boolean isOver;
    long lastEventTime2;
    long resumeTime;
    int down;
    boolean canPunt;
    boolean isFinished;
    boolean hasSaved;
    boolean hintShown;
    boolean flashOn;
    boolean flashOff;
    boolean banner;
    boolean pendingExit;
    int menuState;
    int prevScreenState;
    int quarter;
    long countdown;
    long gameClockMax;
    boolean bonusPending;
    boolean awaitingInput;
    boolean autoPlay2;
    int activeUnit;
    int hoverRow;
    int hoverCol;
    int attackCounter;
    boolean isDirty;
    int baseHeight;
    int baseAngle;
    int anchorPiece;
    int anchorColor;
    int anchorDrop;
    boolean isPlayerChosen;
    boolean isAwaitingInput;
    boolean isSwitchTurn;
    boolean isDone;
    boolean firstRound;
    boolean safeLanding;
    boolean isTimed;
    boolean skipTopA;
    boolean skipTopB;
    boolean skipTopC;
    boolean flipFlag;
    short tileMap[][][];
    int activeSlot2;
    int activeRow;
    int cycleIndex;
    int pairBonus[][];
    boolean hasBounced;
    boolean isBusy;
    int bounceTotal;
    int localBounces;
    int penaltyCount;
    int pointsGained;
    int bounceCount;
    int groupIndex[];
    short animCells[][];
    boolean isLoaded;
    int aiTimers[];
    int aiStates[];
    int aiModes[];
    int roundWins[];
    int formations[];

    /**
     * Picks screenId by comparing findFreeRecord() with buildQueue2. When findFreeRecord() is
     * greater, none of the screen fields change.
     */
    public final void setLevelLayout() {
        if (findFreeRecord() == buildQueue2) {
            if (hasSlotValue(buildQueue2, boardSize)) {
                screenId = 44;
                return;
            }
            screenId = 29;
            fallbackScreen = 58;
            dialogX = 1180;
            dialogCode = 276;
            return;
        }
        if (findFreeRecord() < buildQueue2) {
            // Both branches open screen 29 with fallback 58 and the same dialogX. Only dialogCode
            // differs, 276 against 232.
            if (isOwnerFree(buildQueue2, boardSize) && !hasSlotValue(buildQueue2, boardSize)) {
                screenId = 29;
                fallbackScreen = 58;
                dialogX = 1180;
                dialogCode = 276;
                return;
            } else {
                screenId = 29;
                fallbackScreen = 58;
                dialogX = 1180;
                dialogCode = 232;
                return;
            }
        }

    }

    public final boolean hasSlotValue(int slot, int value) {
        // Each slot has 4 bytes and only the first two are compared, so slot must stay below
        // ownerData.length / 4.
        if (ownerData[slot << 2] == value || ownerData[(slot << 2) + 1] == value) {
            return true;
        }
        return false;
    }

    public final boolean hasTileValue(int index, int value) {
        // The same 4-byte stride as hasSlotValue, applied to spriteData.
        if (spriteData[index << 2] == value || spriteData[(index << 2) + 1] == value) {
            return true;
        }
        return false;
    }

    /**
     * Fills 28 names, 12 + 11 + 5 following groupSizes, from the text id in entry field 3.
     * loadAndShow has to leave cells filled. Afterwards cells is released, so later readers of
     * cells must reload it.
     */
    public final void buildNameTable(int index) {
        nameTable = new String[28];
        loadAndShow(index);
        for (int n = 0; n < 12; n++) {
            nameTable[n] = localText(cells[0][n][3]);
        }

        for (int n = 0; n < 11; n++) {
            nameTable[n + 12] = localText(cells[1][n][3]);
        }

        for (int n = 0; n < 5; n++) {
            nameTable[n + 23] = localText(cells[2][n][3]);
        }

        cells = (short[][][]) null;
        System.gc();
    }

    /**
     * Each entry uses 17 bytes: one signed byte, a big-endian short id into field 3, three signed
     * bytes, a second big-endian short, and eleven signed bytes. The 28 entries read 476 bytes
     * from data.
     */
    public final void loadSetData(byte[] data) {
        int pos = 0;
        cells = new short[3][][];
        for (int group = 0; group < 3; group++) {
            cells[group] = new short[groupSizes[group]][];
            for (int entry = 0; entry < groupSizes[group]; entry++) {
                cells[group][entry] = new short[17];
                cells[group][entry][0] = (short) data[pos++];
                // Masking with 0xff stops sign extension. Bytes 0x01 and 0x2C give 0x012C, which
                // is 300.
                cells[group][entry][3] = (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
                pos += 2;
                cells[group][entry][1] = (short) data[pos++];
                cells[group][entry][2] = (short) data[pos++];
                cells[group][entry][4] = (short) data[pos++];
                cells[group][entry][5] = (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
                pos += 2;
                cells[group][entry][6] = (short) data[pos++];
                cells[group][entry][7] = (short) data[pos++];
                cells[group][entry][8] = (short) data[pos++];
                cells[group][entry][9] = (short) data[pos++];
                cells[group][entry][10] = (short) data[pos++];
                cells[group][entry][11] = (short) data[pos++];
                cells[group][entry][12] = (short) data[pos++];
                cells[group][entry][13] = (short) data[pos++];
                cells[group][entry][14] = (short) data[pos++];
                cells[group][entry][15] = (short) data[pos++];
                cells[group][entry][16] = (short) data[pos++];
            }

        }

    }

    /**
     * Builds excludeList in two halves of six: the four group winners (groupStats rows 0-3, then
     * 4-7), then the two best runners-up. Needs saveData and ownerData loaded; rebuilds groupStats
     * through computeStats.
     */
    public final void computeRanking() {
        excludeList = null;
        excludeList = new int[12];
        int rankA[][] = new int[4][];
        int rankB[][] = new int[12][];
        computeStats();
        int order[] = {
            0, 1, 2, 3
        };
        for (int half = 0; half < 2; half++) {
            for (int slot = 0; slot < 4; slot++) {
                for (int c = 0; c < 4; c++) {
                    order[c] = c;
                }

                // sort key: (stat[1] * 4 + stat[3]) * 1000 + stat[4]
                for (int swapped = 1; swapped != 0; ) {
                    swapped = 0;
                    for (int j = 0; j < 3; j++) {
                        int next = j + 1;
                        // Score is (higher * 4 + equal) * 1000 + total. For 2 higher, 1 equal and
                        // 7 total that gives (8 + 1) * 1000 + 7 = 9007. The total only breaks ties
                        // unless it reaches 1000.
                        if (((groupStats[slot + half * 4][order[j]][1] << 2) + groupStats[slot + half * 4][order[j]][3]) * 1000 + groupStats[slot + half * 4][order[j]][4] < ((groupStats[slot + half * 4][order[next]][1] << 2) + groupStats[slot + half * 4][order[next]][3]) * 1000 + groupStats[slot + half * 4][order[next]][4]) {
                            int tmp = order[j];
                            order[j] = order[next];
                            order[next] = tmp;
                            swapped = 1;
                        }
                    }

                }

                rankA[slot] = new int[2];
                rankA[slot][0] = groupStats[slot + half * 4][order[0]][0];
                rankA[slot][1] = ((groupStats[slot + half * 4][order[0]][1] << 2) + groupStats[slot + half * 4][order[0]][3]) * 1000 + groupStats[slot + half * 4][order[0]][4];
                for (int j = 0; j < 3; j++) {
                    // rankB holds the three non-leaders of each of the four groups, 4 * 3 = 12
                    // entries, ranked together below.
                    rankB[slot * 3 + j] = new int[2];
                    rankB[slot * 3 + j][0] = groupStats[slot + half * 4][order[j + 1]][0];
                    rankB[slot * 3 + j][1] = ((groupStats[slot + half * 4][order[j + 1]][1] << 2) + groupStats[slot + half * 4][order[j + 1]][3]) * 1000 + groupStats[slot + half * 4][order[j + 1]][4];
                }

            }

            for (int sorted = 1; sorted != 0; ) {
                sorted = 0;
                for (int s = 0; s < 3; s++) {
                    int t = s + 1;
                    if (rankA[s][1] < rankA[t][1]) {
                        int swap[] = rankA[s];
                        rankA[s] = rankA[t];
                        rankA[t] = swap;
                        sorted = 1;
                    }
                }

            }

            for (int moved = 1; moved != 0; ) {
                moved = 0;
                for (int j = 0; j < 11; j++) {
                    int next = j + 1;
                    if (rankB[j][1] < rankB[next][1]) {
                        int swap[] = rankB[j];
                        rankB[j] = rankB[next];
                        rankB[next] = swap;
                        moved = 1;
                    }
                }

            }

            // the four group leaders, then the two best of the rest
            for (int j = 0; j < 6; j++) {
                if (j < 4) {
                    excludeList[j + half * 6] = rankA[j][0];
                } else {
                    excludeList[j + half * 6] = rankB[j - 4][0];
                }
            }

        }

        // slotMap names the excludeList entry for each bracket seat, two seats per row of four
        // bytes. A -1 leaves that seat in spriteData unchanged.
        for (int row = 0; row < 8; row++) {
            if (slotMap[row * 2] >= 0) {
                spriteData[row * 4] = (byte) excludeList[slotMap[row * 2]];
            }
            if (slotMap[row * 2 + 1] >= 0) {
                spriteData[row * 4 + 1] = (byte) excludeList[slotMap[row * 2 + 1]];
            }
        }

        // carry the winner of each played pairing into the next round
        for (int q = 0; q < 4; q++) {
            // Bytes 2 and 3 of a row are the two scores, and a negative first score counts as
            // unplayed. On equal scores the second seat goes through, because the comparison is a
            // strict >.
            if (spriteData[2 + (q << 2)] >= 0) {
                if (spriteData[2 + (q << 2)] > spriteData[3 + (q << 2)]) {
                    // Winners of rows 0-3 fill byte 1 of rows 4-7, which is spriteData[17 + q *
                    // 4].
                    spriteData[17 + (q << 2)] = spriteData[q << 2];
                } else {
                    spriteData[17 + (q << 2)] = spriteData[1 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 4; q++) {
            if (spriteData[18 + (q << 2)] >= 0) {
                if (spriteData[18 + (q << 2)] > spriteData[19 + (q << 2)]) {
                    // Winners of rows 4-7 pair up into rows 8-9. For q = 3 the index is 32 + 4 + 1
                    // = 37.
                    spriteData[32 + (q >> 1 << 2) + q % 2] = spriteData[16 + (q << 2)];
                } else {
                    spriteData[32 + (q >> 1 << 2) + q % 2] = spriteData[17 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 2; q++) {
            if (spriteData[34 + (q << 2)] >= 0) {
                if (spriteData[34 + (q << 2)] > spriteData[35 + (q << 2)]) {
                    // Byte 40 + q is the final stage, one byte for each of the two halves.
                    spriteData[40 + q] = spriteData[32 + (q << 2)];
                } else {
                    spriteData[40 + q] = spriteData[33 + (q << 2)];
                }
            }
        }

    }

    /**
     * Rebuilds groupStats[8][4][5] as {id, higher, lower, equal, total} for each member of
     * cellGroups. It reads 256 records of 10 bytes in saveData and 4 bytes in ownerData.
     */
    public final void computeStats() {
        groupStats = new short[8][][];
        for (int g = 0; g < 8; g++) {
            groupStats[g] = new short[4][];
            for (int c = 0; c < 4; c++) {
                groupStats[g][c] = new short[5];
            }

        }

        for (int g = 0; g < 8; g++) {
            for (int c = 0; c < 4; c++) {
                groupStats[g][c][0] = (short) cellGroups[g][c];
                short key = groupStats[g][c][0];
                int higher = 0;
                int lower = 0;
                int equal = 0;
                int total = 0;
                for (int v = 0; v < 256; v++) {
                    // A negative first score marks a record as unplayed, and it is skipped.
                    if (saveData[v * 10] >= 0) {
                        // Only the first of the two owner bytes is tested first, so a record
                        // owning the key on both sides is counted once, as the first side.
                        if (ownerData[v << 2] == key) {
                            if (saveData[v * 10] > saveData[v * 10 + 1]) {
                                higher++;
                                total += saveData[v * 10];
                            } else if (saveData[v * 10] == saveData[v * 10 + 1]) {
                                equal++;
                                total += saveData[v * 10];
                            } else {
                                lower++;
                                total += saveData[v * 10];
                            }
                        } else if (ownerData[(v << 2) + 1] == key) {
                            if (saveData[v * 10] < saveData[v * 10 + 1]) {
                                higher++;
                                total += saveData[v * 10 + 1];
                            } else if (saveData[v * 10] == saveData[v * 10 + 1]) {
                                equal++;
                                total += saveData[v * 10 + 1];
                            } else {
                                lower++;
                                total += saveData[v * 10 + 1];
                            }
                        }
                    }
                }

                groupStats[g][c][1] = (short) higher;
                groupStats[g][c][2] = (short) lower;
                groupStats[g][c][3] = (short) equal;
                groupStats[g][c][4] = (short) total;
            }

        }

    }

    /**
     * Scrolls a list window of at most visibleCount rows. cursorRow is the row within the window
     * and colIndex is the first row shown. When the window goes past either end it wraps around.
     */
    public final void handleKeyInput(int visibleCount) {
        int shown;
        if ((shown = listLength) > visibleCount) {
            shown = visibleCount;
        }
        if (isKeyPressed(0x4004)) {
            resetInputState();
            if (cursorRow > 0) {
                hoverSlot = cursorRow;
                cursorRow--;
            } else {
                if (colIndex > 0) {
                    colIndex--;
                } else {
                    hoverSlot = cursorRow;
                    // Wrapping up from the top moves to the last item. For listLength 10 and 4
                    // shown, that sets cursorRow 3 and colIndex 6.
                    cursorRow = shown - 1;
                    colIndex = listLength - shown;
                    musicOn = true;
                }
                musicOn = true;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x20100)) {
            resetInputState();
            if (cursorRow < shown - 1) {
                hoverSlot = cursorRow;
                cursorRow++;
            } else {
                if (colIndex < listLength - shown) {
                    colIndex++;
                } else {
                    hoverSlot = cursorRow;
                    cursorRow = 0;
                    colIndex = 0;
                }
                musicOn = true;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x8010)) {
            resetInputState();
            if (selectedGroup > 0) {
                selectedGroup--;
            } else {
                // selectedGroup wraps across 0 to itemCount - 1. It assumes itemCount is at least
                // 1.
                selectedGroup = itemCount - 1;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x2020)) {
            resetInputState();
            if (selectedGroup < itemCount - 1) {
                selectedGroup++;
            } else {
                selectedGroup = 0;
            }
            needsRedraw = true;
        }
    }

    public final String ordinalText(int n) {
        String text = (new StringBuffer()).append("").append(n).append("TH").toString();
        int rem;
        // Numbers ending in 11, 12 or 13 keep TH, but only those exact values are checked. So 111
        // becomes 111ST.
        if ((rem = n % 10) == 1 && n != 11) {
            text = (new StringBuffer()).append("").append(n).append("ST").toString();
        } else if (rem == 2 && n != 12) {
            text = (new StringBuffer()).append("").append(n).append("ND").toString();
        } else if (rem == 3 && n != 13) {
            text = (new StringBuffer()).append("").append(n).append("RD").toString();
        }
        return text;
    }

    public final void resetGameState() {
        canPunt = false;
        moveDelay = 0;
        assetA = new byte[3];
        assetB = new byte[3];
        assetC = new byte[3];
        assetD = new byte[3];
        assetE = new byte[3];
        assetF = new byte[3];
        focusIndex = -1;
        isLoaded = false;
        assetIndex = new int[3];
        currentAction = -1;
        bounceCount = 0;
        hasSaved = false;
        pairBonus = (int[][]) null;
        // Masking the sign bit keeps the value non-negative before % 2, so isTossed is a coin
        // flip.
        if ((cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
            isTossed = true;
        } else {
            isTossed = false;
        }
        hasBounced = false;
        bounceTotal = 0;
        localBounces = 0;
        penaltyCount = 0;
        pointsGained = 0;
        frameCount2 = 0;
        finishFlag = 0;
        tickCounter = 0;
        cooldown = 0;
        down = 0;
        firstRun = true;
        // Allocates 60 x 18 x 5 shorts, which are zeroed on every reset.
        tileMap = new short[60][][];
        for (int g = 0; g < 60; g++) {
            tileMap[g] = new short[18][];
            for (int c = 0; c <= 17; c++) {
                tileMap[g][c] = new short[5];
            }

        }

        activeRow = 0;
        activeSlot2 = 0;
        cycleIndex = 1;
        menuState = 0;
        initialLives = 3;
        eventFlag = 0;
        autoPlay2 = false;
        flipFlag = false;
        awaitingInput = false;
        bonusPending = false;
        autoPlay = false;
        isKickoffDone = false;
        crashed = false;
        fastMode = false;
        hintShown = false;
        isOver = false;
        ballInPlay = false;
        flashOn = false;
        flashOff = false;
        banner = false;
        isInitialized = false;
        activeUnit = -1;
        hoverRow = -1;
        hoverCol = -1;
        attackCounter = 0;
        isDirty = false;
        bonusIndex = 0;
        isAwaitingInput = false;
        isSwitchTurn = false;
        isDone = false;
        firstRound = false;
        safeLanding = false;
        isTimed = true;
        skipTopA = false;
        skipTopB = false;
        skipTopC = false;
        isPlayerChosen = false;
        isBusy = false;
        isFinished = false;
        pendingExit = false;
        // Modes 1 and 4 start on hitCount, and every other mode starts on defaultScreen.
        if (gameMode == 1 || gameMode == 4) {
            activeScreen = hitCount;
        } else {
            activeScreen = defaultScreen;
        }

    }

    public final void resetTimers() {
        lastEventTime2 = -1L;
        for (int c = 0; c < 3; c++) {
            assetIndex[c] = -1;
        }

    }

    /**
     * Later checks overwrite earlier ones, so the last matching condition decides the panel shown.
     * The per-cell checks therefore take priority over the earlier team checks, and the !isTimed
     * panel takes priority over everything.
     */
    public final void buildStatPanel() {
        levelIndex = -1;
        labelTexts = null;
        labelTexts = new String[6];
        // 60000 ms means less than a minute is left in an even-numbered quarter.
        if (countdown < 60000L && quarter % 2 == 0 && !isAwaitingInput) {
            levelIndex = 6;
            statTitle = localText(551);
            labelTexts[0] = (new StringBuffer()).append("").append(aiModes[0]).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(aiModes[1]).toString();
        }

        // The condition is half of gameClockMax, found by a right shift.
        if (countdown < (gameClockMax >> 1) && !isSwitchTurn) {
            levelIndex = 7;
            statTitle = (new StringBuffer()).append(localText(469)).append(" ").append(localText(484)).toString();
            labelTexts[0] = (new StringBuffer()).append("").append(aiTimers[0] + aiStates[0]).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(aiTimers[1] + aiStates[1]).toString();
        }

        if (quarter % 2 == 0 && !isDone) {
            levelIndex = 8;
            statTitle = (new StringBuffer()).append(localText(469)).append(" ").append(localText(309)).toString();
            labelTexts[0] = (new StringBuffer()).append("").append(aiStates[0]).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(aiTimers[0]).toString();
            labelTexts[2] = (new StringBuffer()).append("").append(aiStates[0] + aiTimers[0]).toString();
            labelTexts[3] = (new StringBuffer()).append("").append(aiStates[1]).toString();
            labelTexts[4] = (new StringBuffer()).append("").append(aiTimers[1]).toString();
            labelTexts[5] = (new StringBuffer()).append("").append(aiStates[1] + aiTimers[1]).toString();
        }

        if (roundWins[0] + roundWins[1] >= 3 && !firstRound) {
            levelIndex = 9;
            statTitle = (new StringBuffer()).append(localText(444)).append(" ").append(localText(501)).toString();
            labelTexts[0] = (new StringBuffer()).append("").append(roundWins[0]).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(formations[0]).toString();
            if (formations[0] > 0) {
                // roundWins[0] is the divisor. It is at least 0, and nonzero whenever formations
                // is counted against it. The result is a whole-number percentage.
                labelTexts[2] = (new StringBuffer()).append(formations[0] * 100 / roundWins[0]).append("%").toString();
            } else {
                labelTexts[2] = "0%";
            }
            labelTexts[3] = (new StringBuffer()).append("").append(roundWins[1]).toString();
            labelTexts[4] = (new StringBuffer()).append("").append(formations[1]).toString();
            if (formations[1] > 0) {
                labelTexts[5] = (new StringBuffer()).append(formations[1] * 100 / roundWins[1]).append("%").toString();
            } else {
                labelTexts[5] = "0%";
            }
        }

        // Expects animCells to hold at least 28 rows with 10 fields each.
        for (int s = 0; s < 28; s++) {
            if (!skipTopA && animCells[s][6] >= 100 && animCells[s][7] > 0) {
                levelIndex = 0;
                statTitle = (new StringBuffer()).append(localText(453)).append(" ").append(localText(501)).toString();
                statIndex = s;
                labelTexts[0] = (new StringBuffer()).append("").append(animCells[s][7]).toString();
                labelTexts[1] = (new StringBuffer()).append("").append(animCells[s][6]).toString();
                // Shows one decimal place using integer arithmetic. 135 over 20 gives 1350 / 20 =
                // 67, which prints as 6.7.
                labelTexts[2] = (new StringBuffer()).append(animCells[s][6] * 10 / animCells[s][7] / 10).append(".").append(animCells[s][6] * 10 / animCells[s][7] % 10).toString();
                labelTexts[3] = (new StringBuffer()).append("").append(animCells[s][5]).toString();
            }
            if (!skipTopB && animCells[s][9] >= 100 && animCells[s][7] > 0) {
                levelIndex = 1;
                statTitle = (new StringBuffer()).append(localText(533)).append(" ").append(localText(501)).toString();
                statIndex = s;
                labelTexts[0] = (new StringBuffer()).append("").append(animCells[s][7]).toString();
                labelTexts[1] = (new StringBuffer()).append("").append(animCells[s][9]).toString();
                labelTexts[2] = (new StringBuffer()).append(animCells[s][9] * 10 / animCells[s][7] / 10).append(".").append(animCells[s][9] * 10 / animCells[s][7] % 10).toString();
                labelTexts[3] = (new StringBuffer()).append("").append(animCells[s][4]).toString();
            }
            // Only cells 0 and 1 qualify. The threshold of 200 is read from field 9, and the
            // percentage is field 8 against field 7.
            if (!skipTopC && s < 2 && animCells[s][9] >= 200) {
                levelIndex = 2;
                statTitle = (new StringBuffer()).append(localText(461)).append(" ").append(localText(501)).toString();
                statIndex = s;
                labelTexts[0] = (new StringBuffer()).append("").append(animCells[s][8]).toString();
                if (animCells[s][7] > 0) {
                    labelTexts[1] = (new StringBuffer()).append(animCells[s][8] * 100 / animCells[s][7]).append("%").toString();
                } else {
                    labelTexts[1] = "0%";
                }
                labelTexts[2] = (new StringBuffer()).append("").append(animCells[s][9]).toString();
                labelTexts[3] = (new StringBuffer()).append("").append(animCells[s][4]).toString();
            }
        }

        if (bounceTotal >= 3 && bounceTotal % 2 == 1 && !safeLanding) {
            levelIndex = 4;
            statTitle = (new StringBuffer()).append(localText(475)).append(" ").append(localText(501)).toString();
            statIndex = -1;
            labelTexts[0] = (new StringBuffer()).append("").append(bounceTotal).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(localBounces).toString();
            labelTexts[2] = (new StringBuffer()).append("").append(penaltyCount).toString();
            labelTexts[3] = (new StringBuffer()).append("").append(pointsGained).toString();
        }
        if (!isTimed) {
            levelIndex = 5;
            statTitle = localText(570);
            statIndex = anchorPiece;
            labelTexts[0] = (new StringBuffer()).append("").append(baseAngle).toString();
            labelTexts[1] = (new StringBuffer()).append("").append(baseHeight).toString();
            if (anchorColor == 0) {
                labelTexts[2] = (new StringBuffer()).append(anchorDrop).append("Y PASS").toString();
            } else {
                labelTexts[2] = (new StringBuffer()).append(anchorDrop).append("Y RUN").toString();
            }
            String seconds;
            // Pads seconds to two digits, so 65000 ms shows as 1:05.
            if (10L > countdown / 1000L % 60L) {
                seconds = (new StringBuffer()).append("0").append(countdown / 1000L % 60L).toString();
            } else {
                seconds = (new StringBuffer()).append("").append(countdown / 1000L % 60L).toString();
            }
            labelTexts[3] = (new StringBuffer()).append(countdown / 1000L / 60L).append(":").append(seconds).toString();
        }
        if (levelIndex >= 0) {
            // Saves the state to return to, unless the panel is already open, in which case
            // prevScreenState would be overwritten with 20.
            if (menuState != 20) {
                prevScreenState = menuState;
            }
            needsRedraw = true;
            menuState = 20;
            // Records when the panel opened, taken from currentTime.
            resumeTime = currentTime;
        }
    }
}
