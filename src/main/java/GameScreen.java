import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {

    // Overview:
    // Main game canvas. Drives the state machines for loading, menus and in-game play,
    // and holds the state queue, the key queue and the asset caches.

    public static Graphics screenGraphics;
    public static String statusText;
    public static int stateFlags;
    public static long startTime;
    public static long currentTime;
    public static long frameDelta;
    public static int frameCount3;
    public static int cameraY;
    public static int colIndex3;
    public static int comboCount;
    public static int cameraX;
    public static boolean paused;
    public static boolean paused2;
    public static int[] frameColors;
    public static int keyMode;
    public static int gameMode;
    public static int cursorX2;
    public static int cursorY2;
    public static int cursorDeltaX;
    public static int cursorDeltaY;
    public static int clockSpeed;
    public static boolean paused3;
    public static int pendingAction;
    public static boolean autoPlay3;
    public static int score;
    public static long lastTick2;
    public static long elapsedMs;
    public static int bestScore;
    public static int buildQueue;
    public static int count;
    public static int defaultScreen;
    public static int frameCount;
    public static int goalCount;
    public static int hitCount;
    public static int bonusCount;
    public static int boardSize;
    public static int indexK;
    public static int indexL;
    public static int indexM;
    public static int columnCount;
    public static int buildQueue2;
    public static int pageIndex;
    public static int activeCount;
    public static int pendingOp;
    public static boolean needsRedraw;
    public static boolean musicOn;
    public static boolean buildingSprites;
    public static byte[] saveData;
    public static byte[] saveData2;
    public static long bootTime;
    public static byte[] levelData;
    public static byte[] imageData;
    public static byte[] audioData;
    public static byte[] logoData;
    public static int[] paletteData;
    public static byte[] fontData;
    public static byte[] bannerData;
    public static int lastKickSlot;
    int fallCount;
    int idleCount;
    int clipX;
    int canvasWidth;
    int clipY;
    int clipWidth;
    int clipHeight;
    int canvasHeight;
    Image backBuffer;
    Graphics backGraphics;
    public static int screenWidth;
    public static int hudX;
    public static int activeCount2;
    public static int activeGroup;
    public static int[] scoreTable;
    public static int[] groupCounts;
    public static int activeSlot;
    public static int cursorIndex;
    public static Image backgroundImage;
    public static short[] frameTable;
    public static int animState;
    public static Sprite hud;
    int cursor;
    int offsetY;
    public static Image bgImage;
    public static Image tileImage;
    public static Image buttonImage;
    public static Image iconImage;
    public static Image arrowImage;
    public static Image buttonImage2;
    public static Image iconImage2;
    public static Image headerImage;
    public static Image coachImage;
    public static Image panelImage4;
    public static Sprite primaryText;
    public static Sprite secondaryText;
    public static byte[] counts;
    public static byte[] ownerData;
    public static Image[] portraits;
    public static int screenId;
    public static int maxReward;
    public static int fallbackScreen;
    public static int colIndex;
    public static int listLength;
    public static int selectedGroup;
    public static int itemCount;
    public static int savedRow;
    public static int savedCol;
    public static int savedGroup;
    public static int awayTeam;
    public static int homeSide;
    public static int awaySide;
    public static int homeTeam;
    public static int selectedTeam;
    public static int dialogX;
    public static int dialogCode;
    public static int focusColumn;
    public static int pageOffset;
    public static int rowOffset;
    public static int columnCount2;
    public static int subOffset;
    boolean statsVisible;
    int boxX1;
    int boxY1;
    int awayOvr;
    int awayDef;
    int[] indexes;
    int[] labelKeys;
    int[] limits;
    short[][][] teamStats;
    short[][] itemStatsA;
    short[][] itemStatsB;
    short[][] itemStatsC;
    short[][] itemStatsD;
    short[][] itemStatsE;
    String buttonLabel;
    int lastValue;
    public static int bonusFlags;
    public static int splashMode;
    public static long lastTrainTime;
    short[][][] groupStats;
    int[] rosterOrder;
    public static int countOvrAbove;
    public static int countDefAbove;
    public static int countSumAbove;
    public static int countOffAbove;
    public static int countOvrBelow;
    public static int countDefBelow;
    public static int countSumBelow;
    public static int countOffBelow;
    public static int sameTeamOvrAbove;
    public static int sameTeamDefAbove;
    public static int sameTeamSumAbove;
    public static int sameTeamOffAbove;
    public static int sameTeamOvrBelow;
    public static int sameTeamDefBelow;
    public static int sameTeamSumBelow;
    public static int sameTeamOffBelow;
    public static boolean swapSides;
    int sideIndex;
    public static final byte[] rowCapTable = {13, 10, 9};
    public static final byte[] groupSizes = {12, 11, 5};
    public static final byte[] groupCountTable = {12, 11, 5};
    public static final byte[] slotBaseTable = {0, 12, 23};
    public static final byte[] bounce = {0, 1, 2, 3, 4, 4, 3, 2, 1, 0};
    int[] slotOrder = {0, 4, 8, 1, 5, 8, 10, 10, 9, 6, 2, 9, 7, 3};
    int[] slotOrderAlt = {0, 1, 4, 5, 8, 8, 10, 10, 9, 9, 6, 7, 2, 3};
    int[] slotPairs = {3, 5, 2, 4, 9, 11, 8, 10, 1, -1, 0, -1, 7, -1, 6, -1};
    int[] scaleSteps = {8388608, 10485760, 12582912, 12582912, 10485760, 8388608};
    int[] menuTextIds = {534, 1303, 1293, 1310, 576, 566, 560, 1350};
    int[] confirmTextIds = {1343, 1346};
    int[] choiceTextIds = {1330, 1337};
    int[] optionTextIds = {646, 653, 657};
    int[] modeTextIds = {677, 684, 691};
    int[] layoutX;
    int[] layoutY;
    int[] layoutWidth;
    int[] layoutHeight;
    int[] rowValues;
    int[] colValues;
    int[] slotValues;
    int[] statValues;
    int[] sortKeys;
    int[] sortValues;
    int[] tempValues;
    int[] markerX;
    int[] markerY;
    int[] markerFrame;
    int[] markerState;
    // Eight groups of four portrait indexes
    public static final int[][] portraitGroups = {{2, 6, 7, 24}, {12, 13, 14, 30}, {3, 16, 18, 21}, {15, 22, 25, 9},
            {5, 10, 11, 17}, {1, 4, 19, 29}, {8, 23, 20, 31}, {0, 26, 27, 28}};
    int[] portraitSelection;
    // Position indexes per group, padded with -1
    public static final int[][] positionGroups = {{0, 1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 1, 2, 3, -1, -1, -1, -1, -1, -1},
            {2, 4, 5, 6, 7, 8, -1, -1, -1, -1}, {23, 24, -1, -1, -1, -1, -1, -1, -1, -1},
            {12, 14, 15, 16, 17, 18, 19, 20, 21, 22}};
    int[] positionSelection;
    public static final int[][] positionTextIds = {{2899, 2935, 2955, 2979, 3012, 3046, 3076, 3097, 3114, 3131},
            {3157, 3183, 3210, 3240, 3282, 3315, 3342, 3358, 3393, 3429},
            {3449, 3485, 3523, 3562, 3594, 3635, 3655, 3679, 3720, 3751},
            {3797, 3833, 3856, 3888, 3913, 3945, 3972, 4003, 4044, 4074},
            {4091, 4127, 4153, 4176, 4206, 4225, 4246, 4282, 4312, 4349}};
    int[] stateTableA;
    int[] stateTableB;
    int[] frameIndices;
    int[] stateTableD;
    int[] stateTableE;
    int[] labelIds;
    int[] baseXOrigin;
    int[] baseYOrigin;
    int[] altX;
    int[] altY;
    int[] startX;
    int[] startY;
    int[] stateTableM;
    int[] offsetX2;
    int[] offsetYAlt;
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
    int[] selectionPos;
    int[][] gridData;
    int streamIndex;
    InputStream dataStream;
    int streamOffset;
    private static int flagIndex;
    private static long flagTime;
    public static int dataMode;
    public static Sprite fontRegular;
    public static Sprite fontBold;
    Sprite menuFontA;
    Sprite menuFontB;
    Sprite menuFontC;
    Sprite menuFontD;
    boolean[] listVisible;
    int[] listValues;
    int listIndex;
    int listCount;
    Sprite listSpriteA;
    Sprite listSpriteB;
    Sprite gameLogic;
    int camX;
    int camY;
    int scrollX;
    int scrollSpeed;
    int offsetX;
    int scrollLimit;
    long scrollTime;
    int menuX;
    int menuY;
    int menuWidth;
    int menuHeight;
    int menuItem;
    int menuItemCount;
    int menuScroll;
    int menuTop;
    int menuStep;
    int menuTimer;
    boolean menuChanged;
    boolean keyPending;
    int inputState;
    int menuType;
    int menuResult;
    int menuFocus;
    String[] optionTexts;
    String[] optionHints;
    String statTitle;
    int currentBlock;
    long statTime;
    int statIndex;
    boolean mirrored;
    String[] nameTable;
    int hoverSlot;
    long cellPosY;
    long cellState;
    long cellTime;
    String awayName;
    String homeName;
    Image backgroundDay;
    Image backgroundNight;
    int levelIndex;
    int gameState;
    int aiLevel;
    int initialLives;
    int lives;
    int highlightCol;
    int layoutRows;
    int layoutCols;
    int layoutFlag;
    int modeSub;
    int animFrame;
    int animState2;
    int randomPick;
    int activeScreen;
    int savedSubState;
    int savedSubCount;
    boolean layoutDirty;
    int moveRange;
    int focusIndex;
    int moveDelay;
    int finishFlag;
    int currentAction;
    int stepCount;
    int stepIndex;
    int stepDelay;
    int targetX;
    int targetY;
    int targetFrame;
    int targetState;
    byte[] assetA;
    byte[] assetB;
    byte[] assetC;
    byte[] assetD;
    byte[] assetE;
    byte[] assetF;
    int[] assetIndex;
    int assetCount;
    boolean isInitialized;
    boolean isLoaded;
    long budget;
    long budgetStart;
    boolean isKickoffDone;
    boolean fastMode;
    boolean menuOpened;
    boolean isMirrored;
    boolean isReady;
    boolean isWaiting;
    boolean isVisible;
    boolean isBlocked;
    boolean isFlipped;
    byte[] drawOrder;
    int choice;
    int choiceCount;
    int choiceOffset;
    long holdTimer;
    long lastEventTime2;
    long resumeTime;
    long pauseTime;
    int down;
    boolean showHint;
    boolean showArrow;
    boolean showCursor;
    boolean showBall;
    boolean showScore;
    boolean showClock;
    boolean showField;
    boolean showPlays;
    boolean showTimer;
    boolean showPopup;
    boolean showResult;
    boolean showHelp;
    boolean flagT;
    boolean banner;
    long lastTapTime;
    String[] positionNames;
    int quarter;
    int clockMinutes;
    int clockSeconds;
    int clockTicks;
    long gameClockMax;
    long gameClock;
    long gameClockStart;
    int playIndex;
    boolean playReady;
    boolean playDone;
    int glideDistance;
    int glideSpeed;
    int glideX;
    int glideY;
    boolean bonusPending;
    int angle;
    int spawnY;
    int moveMode;
    int waitTicks;
    int rowIndex;
    int colIndex2;
    int cellIndex;
    int homeKickoff;
    boolean homeFirst;
    int spawnX;
    int targetRow;
    int targetCol;
    int targetCell;
    long baseTimer;
    int baseHeight;
    int anchorColor;
    int anchorDrop;
    int panicLevel;
    int anchorX;
    int anchorY;
    boolean isPlayerChosen;
    boolean isDone;
    boolean firstRound;
    boolean flipFlag;
    boolean isHomeTurn;
    boolean isAwayTurn;
    boolean isSkipped;
    boolean isLocked;
    boolean isSelected;
    boolean isHighlighted;
    boolean isAnimating;
    short[][][] tileMap;
    int cycleIndex;
    int numAI;
    int cycleCount;
    int cycleDelay;
    boolean cursorRun;
    short[][] tileRows;
    int[][] tileGrid;
    int weatherType;
    boolean weatherOn;
    boolean weatherChanged;
    int bounceTotal;
    int localBounces;
    int penaltyCount;
    int pointsGained;
    int activeIndex;
    Sprite menuSprite;
    Sprite overlayAnimation;
    Sprite bannerAnimation;
    Sprite[] hudRows;
    Sprite[] listRows;
    Sprite dialogSprite;
    Sprite portraitSprite;
    Image imageM;
    Image imageN;
    Image badgeImage;
    Image imageP;
    Image imageQ;
    Image imageR;
    Image imageS;
    Image imageT;
    Image[] imageArray;
    int highlightX;
    int highlightY;
    int numBB;
    int numBC;
    int highlightW;
    int highlightH;
    int highlightFrame;
    int highlightTimer;
    int popupX;
    int popupY;
    int popupWidth;
    int popupHeight;
    int popupFrame;
    int popupTimer;
    long timeO;
    long bonusEnd;
    int numBD;
    int numBE;
    int numBF;
    int numBG;
    boolean flagAR;
    boolean flagAS;
    boolean flagAT;
    boolean flagAU;
    Sprite spriteH;
    Sprite spriteI;
    int numBH;
    int numBI;
    int[] intBufB;
    byte[][] byteRowsA;
    int[] intBufC;
    int[] intBufD;
    int[] intBufE;
    int[] intBufF;
    int[] intBufG;
    int[] intBufH;
    int[] intBufI;
    int[] intBufJ;
    int[] intBufK;
    int[] intBufL;
    int[] intBufM;
    int[] intBufN;
    int[] intBufO;
    int[] intBufP;
    int[] intBufQ;
    int[] intBufR;
    int[] intBufS;
    int[] intBufT;
    byte[] byteBufH;
    long[] cooldown2;
    int[] intBufU;
    int[] intBufV;
    int[] intBufW;
    int[] intBufX;
    int[] intBufY;
    short[][] animCells;
    int[] frameCount4;
    int[][][] animFrames;
    int[] intBufZ;
    int[] objectX;
    int[] objectY;
    int[] objectFrame;
    int[] objectState;
    byte[] objectFlags;
    int[] objectTimer;
    boolean[] active;
    boolean[] visible;
    boolean[] removed;
    int[] objectOwner;
    Sprite[] sprites;
    int[] objectKinds;
    int[] extraC;
    int[] frameCodes;
    int[] intBufAP;
    int[][] objectPaths;
    int[][] objectTargets;
    int[] intBufAQ;
    int[] spawnCount;
    int[] spawnDelay;
    int[] spawnTimer;
    boolean spawnEnabled;
    int[] pathX;
    int[] pathY;
    int[] pathLength;
    int[] pathIndex;
    int[] pathSpeed;
    int[] pathTimer;
    boolean[] pathDone;
    int[] scoreHome;
    int[] scoreAway;
    int[] statsHome;
    int[] statsAway;
    short[][][] levelLayout;
    byte[] byteBufJ;
    int[] teamHits;
    int[] groupType;
    int[] canAttack;
    int[] teamTotals;
    int[] teamBest;
    int[] teamLast;
    byte[][] levelRows;
    int[] levelX;
    int[] levelY;
    int[] levelWidth;
    int[] levelHeight;
    short[] levelTiles;
    private static boolean[] playerActive;
    int activeUnit2;
    int[] timeouts;
    private static Object[] playerLocks;
    public static Player[] players;
    private static final int startGameKey = "StartGame".hashCode();
    private static final int loadMenuHash = "LoadMenu".hashCode();
    private static final int menuGameHash = "MenuGame".hashCode();
    private static final int loadIgpHash = "LoadIGP".hashCode();
    private static final int igpHash = "IGP".hashCode();
    private static final int loadGameHash = "LoadGame".hashCode();
    private static final int inGameHash = "InGame".hashCode();
    public static long phaseStart;
    public static int phase;
    public static long cutsceneStart;
    public static int cutscenePhase;
    public static boolean isSlowFrame;
    public static int fpsValue;
    public static int firstSlot;
    public static int lastSlot;
    private static final int SIZE_OF_CELL = 23;         // 求めるセルのサイズ
    private static final int DEFAULT_CPU_VEL = 3;

    public final void enableFullScreen() {
        boolean fullScreen;

        fullScreen = true;

        ((Canvas) this).setFullScreenMode(fullScreen);

        return;
    }

    public final void openUrl() {

        if (statusText != null) {
            try {
                ((MIDlet) cGloftRBPF.midlet).platformRequest(statusText);
            } catch (Exception e1) {
            }
        }
    }

    public final boolean pushKey(int keyCode) {
        // The command queue is an 8-slot ring indexed with & 7. cameraX is the write index and
        // comboCount is the read index. One slot always stays empty, so equal indexes mean empty
        // and write+1 == read means full. That caps it at 7 pending commands.
        if ((GameScreen.cameraX + 1 & 7) == GameScreen.comboCount) {
            // Queue full
            return false;
        }

        // Add key to queue
        GameScreen.frameColors[GameScreen.cameraX] = keyCode;
        // Advance the write index with wrap-around. For example, 7 becomes 0.
        GameScreen.cameraX = ++GameScreen.cameraX & 7;

        return true;
    }

    /**
     * This collapses the command queue to just the entry at the read index plus the new key. The
     * current command still dispatches, and whatever it queued behind itself is dropped.
     */
    public final void replaceKey(int keyCode) {

        // Drop everything queued after the current entry
        GameScreen.cameraX = GameScreen.comboCount + 1 & 7;

        // The return value is ignored. The call is kept because it sets paused whenever the queue
        // is non-empty.
        this.hasPendingKey();

        // Push the new key
        this.pushKey(keyCode);
    }

    /**
     * Reports whether any command is queued. As a side effect it sets paused to true whenever one
     * is, and this method never clears it.
     */
    public final boolean hasPendingKey() {
        // Check if there are keys in the queue
        final boolean res = GameScreen.comboCount != GameScreen.cameraX;

        if (res) {
            GameScreen.paused = true;
        }

        return res;
    }

    /**
     * This dispatches the command at the read index and does not advance that index. The same
     * command keeps running on every call until the queue is changed by replaceKey or similar.
     */
    public final void dispatchKey(final int trapId) {

        // Get the current command from the queue
        this.dispatchEvent(
                GameScreen.frameColors[GameScreen.comboCount],
                trapId);
        return;
    }

    /**
     * Commands are compared by the String.hashCode of their names. A command matching none of them
     * is silently ignored. Passing a raw hash that happens to collide would route to that handler.
     */
    public final void dispatchEvent(final int command, final int param) {
        if (command == startGameKey) {
            runStart(param);
            return;
        }
        if (command == loadMenuHash) {
            runMenuLoad(param);
            return;
        }
        if (command == menuGameHash) {
            dispatchScene(param);
            return;
        }
        if (command == loadIgpHash) {
            runLoadIgp(param);
            return;
        }
        if (command == igpHash) {
            runIgp(param);
            return;
        }
        if (command == loadGameHash) {
            runLoadGame(param);
            return;
        }
        if (command == inGameHash) {
            runInGame(param);
            return;
        }
    }

    public static final void pressKey(final int i) {
        GameScreen.enqueueKey(i, 1);
    }

    public static final void releaseKey(final int i) {
        GameScreen.enqueueKey(i, 0);
    }

    /**
     * hudX is the held-key bitmask after the last updateKeyState. Any bit of i counts, so a
     * multi-bit mask means "any of these held".
     */
    public static final boolean isKeyHeld(final int i) {
        return (GameScreen.hudX & i) != 0x0;
    }

    /**
     * This is true only for keys held now that were not held at the previous updateKeyState.
     * screenWidth holds that previous mask, so the result is an edge, not a level.
     */
    public static final boolean isKeyPressed(final int i) {
        int n = 0;
        if ((GameScreen.hudX & ~GameScreen.screenWidth & i) != 0x0) {
            n = 1;
        }
        return n != 0;
    }

    /**
     * This is true when any key went down since the previous update. Releases do not count.
     */
    public static final boolean hasKeyChange() {
        int n = 0;
        if ((GameScreen.hudX & ~GameScreen.screenWidth) != 0x0) {
            n = 1;
        }
        return n != 0;
    }

    /**
     * This empties the input event ring by setting read == write == 0 and drops both masks. The
     * arrays are reallocated rather than cleared, so any reference held elsewhere keeps the old
     * contents.
     */
    public static final void clearKeyState() {
        GameScreen.activeCount2 = (GameScreen.activeGroup = 0x0);
        GameScreen.hudX = 0;
        GameScreen.screenWidth = 0;
        GameScreen.scoreTable = null;
        GameScreen.groupCounts = null;
        GameScreen.scoreTable = new int[16];
        GameScreen.groupCounts = new int[16];
    }

    public static final void clearHeldKeys() {
        GameScreen.hudX = 0;
    }

    /**
     * Input events go into a 16-slot ring separate from the command queue. activeGroup is the
     * write index and activeCount2 is the read index, masked with & 0xF, and one slot stays empty.
     */
    public static final void enqueueKey(final int keyCode, final int keyAction) {

        // Queue full: reset the key state
        if ((GameScreen.activeGroup + 1 & 0xF) == GameScreen.activeCount2) {
            GameScreen.clearKeyState();
            return;
        }

        // The key code must fit in bits 0..23 and be non-zero. That leaves bit 31 free to carry
        // the action in scoreTable. Out-of-range codes are ignored silently.
        if ((keyCode <= 0x0) || (keyCode >= 16777216)) {
            return;
        }
        // This packs action << 31 together with the key code. For example, a press of 0x10 is
        // stored as 0x80000010. The action is also kept unpacked in groupCounts, which is what the
        // drain actually reads.
        GameScreen.scoreTable[GameScreen.activeGroup] = (keyAction << 31 | keyCode);
        GameScreen.groupCounts[GameScreen.activeGroup] = keyAction;
        GameScreen.activeGroup = (GameScreen.activeGroup + 1 & 0xF);
    }

    /**
     * Applies all queued input events in order to the held mask. The flush parameter is not read
     * here.
     */
    public static final void updateKeyState(final boolean flush) {

        // Bits of the held-key mask to toggle
        int changed = 0;

        // Drain the queued key events
        while (GameScreen.activeCount2 != GameScreen.activeGroup) {
            int action = GameScreen.groupCounts[GameScreen.activeCount2];
            int mask = (GameScreen.scoreTable[GameScreen.activeCount2] & 0x7FFFFFFF);

            // A press toggles only when some bit of the mask is not yet held. This keeps a
            // repeated press from turning a held key back off.
            if (action == 1) {
                // Key press
                if (((GameScreen.hudX ^ changed) & mask) != mask) {
                    changed ^= mask;
                }
            } else if (((GameScreen.hudX ^ changed) & mask) != 0) {
                // Key release
                changed ^= mask;
            }

            // Next key in queue
            GameScreen.activeCount2 = (GameScreen.activeCount2 + 1 & 0xF);
        }

        // The old mask must be saved before the delta is applied. isKeyPressed and hasKeyChange
        // compare against it.
        GameScreen.screenWidth = GameScreen.hudX;
        GameScreen.hudX ^= changed;
    }

    /**
     * The param values act as the phases of a state handler. 3 enters, 2 paints, 1 updates, and 5
     * exits. The same phases appear in runMenuLoad. animState steps the splash through loading,
     * animation setup, animation playback and leaving.
     */
    private void runStart(int param) {
        if (param == 3) {
            animState = 0;
            gridData = null;
            cameraY = -1;
            colIndex3 = -1;
            buildQueue2 = -1;
            int i = 0;
            // Scans 13 app URL slots. The first three count as set unless they hold "del". The
            // rest also treat "no" and the empty string as unset. Any set slot raises paused3.
            for (i = 0; i < 13; i++) {
                String addr = null;
                if ((addr = MenuScreen.getAppUrl(i)) != null) {
                    if (i < 3) {
                        if (!addr.equals("del")) {
                            paused3 = true;
                        }
                    } else if ((!addr.equals("del")) && (!addr.equals("no"))
                            && (!addr.equals(""))) {
                        paused3 = true;
                    }
                }
            }
            cursorY2 = 120;
            GameScreen.clearKeyState();
            return;
        }
        if (param == 2) {
            if (animState == 1) {
                // 176x220 is the fixed screen size these coordinates assume. 16777215 is 0xFFFFFF,
                // which is white.
                screenGraphics.setColor(16777215);
                screenGraphics.fillRect(0, 0, 176, 220);
            } else if (animState == 2) {
                screenGraphics.setColor(16777215);
                screenGraphics.fillRect(0, 75, 176, 60);
                hud.update();
                hud.draw(screenGraphics);
                // When the splash animation finishes, this switches to animation 1 and shows the
                // wait text. It then advances to state 3, where update builds the position names
                // and moves on to menu loading.
                if (hud.isAnimationDone()) {
                    hud.setAnimation(1);
                    hud.update();
                    // The palette is switched only for this draw and then restored to 0, so other
                    // text keeps the default colors.
                    fontBold.style.palette = 1;
                    drawCenteredText(screenGraphics, "PLEASE WAIT", 88, 212, 12, 1);
                    fontBold.style.palette = 0;
                    animState++;
                }
            }
            return;
        }
        if (param == 1) {
            // State 0 loads everything in one update. The loading bar is not advanced during this
            // step.
            if (animState == 0) {
                loadBaseAssets();
                hud = loadSprite(0, 0, true, false);
                initAudio();
                bannerAnimation = loadSpriteAt(2, 0, true, 0, 0, false);
                buttonImage = loadImage(3, false, 0);
                imageQ = loadImage(4, false, 0);
                imageR = loadImage(5, false, 0);
                imageS = loadImage(6, false, 0);
                imageP = loadImage(7, false, 0);
                menuFontD = loadSprite(8, 0, true, false);
                overlayAnimation = loadSprite(9, 0, true, false);
                bannerData = loadBytes(10, true, 0);
                animState++;
            } else if (animState == 1) {
                hud.setAnimation(0);
                hud.setPosition(88, 120);
                hud.update();
                animState++;
            } else if (animState == 3) {
                positionNames = new String[25];
                positionNames[0] = "QB";
                positionNames[1] = "RB";
                positionNames[2] = "FB";
                positionNames[3] = "WR";
                positionNames[4] = "T";
                positionNames[5] = "G";
                positionNames[6] = "C";
                positionNames[7] = "TE";
                positionNames[8] = "FS";
                positionNames[9] = "SS";
                positionNames[10] = "CB";
                positionNames[11] = "LB";
                positionNames[12] = "B";
                positionNames[13] = "OLB";
                positionNames[14] = "E";
                positionNames[15] = "K";
                positionNames[16] = "H";
                positionNames[17] = "P";
                positionNames[18] = "PR";
                positionNames[19] = "KR";
                positionNames[20] = "LS";
                positionNames[21] = "OT";
                positionNames[22] = "OG";
                positionNames[23] = "DE";
                positionNames[24] = "DT";
                // count is set to 1 only when the persisted state cannot be loaded or saved.
                if (!MenuScreen.persistState(false)) {
                    count = 1;
                }
                screenId = 29;
                fallbackScreen = 28;
                dialogX = 62;
                dialogCode = 101;
                // Draws the empty loading-bar frame before replaceKey hands control to the menu
                // loader, which keeps redrawing the same bar.
                screenGraphics.setColor(6316128);
                screenGraphics.drawRect(44, 213, 88, 2);
                // replaceKey discards anything else queued, so the menu loader becomes the next
                // command run.
                replaceKey(GameScreen.loadMenuHash);
            }
            return;
        }
        if (param == 5) {
            GameScreen.clearKeyState();
            System.gc();
            return;
        }
    }

    /**
     * Loads the menu assets one step per update call, with offsetY as the step counter. Steps 0..9
     * end by queueing the menu scene command.
     */
    private void runMenuLoad(int param) {
        if (param == 3) {
            offsetY = 0;
            this.cursor = 10;
            System.gc();
            return;
        }
        if (param == 2) {
            int i;
            // The divisor for the progress bar is cursor, which enter sets to 10. If cursor is 0
            // or less, offsetY + 4 is used instead so the division by i is never by zero.
            if ((i = this.cursor) <= 0) {
                i = offsetY + 4;
            }
            if (hud != null) {
                screenGraphics.setColor(16777215);
                screenGraphics.fillRect(0, 0, 176, 220);
                hud.setPosition(88, 120);
                hud.setAnimation(1);
                hud.update();
                hud.draw(screenGraphics);
                fontBold.style.palette = 1;
                drawCenteredText(screenGraphics, "PLEASE WAIT", 88, 212, 12, 1);
                fontBold.style.palette = 0;
                // animState is incremented on every paint while hud exists, so its value here
                // depends on how often the screen repaints.
                animState++;
            }
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            screenGraphics.setColor(16747600);
            // The fill width is 88 * offsetY / 10 - 4. For example, step 5 gives 40 pixels. At
            // step 0 the width is -4, so nothing visible is filled. The frame is then redrawn on
            // top.
            screenGraphics.fillRect(44, 213, 88 * offsetY / i - 4, 2);
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            return;
        }
        if (param == 1) {
            // Each case performs one slice of the loading and increments offsetY. That lets paint
            // show progress between slices. The order of the cases sets which assets exist by the
            // time the menu starts.
            switch (offsetY) {
                case 0:
                    screenGraphics.setColor(6316128);
                    screenGraphics.drawRect(44, 213, 88, 2);
                    buildingSprites = false;
                    iconImage = loadImage(0, false, 1);
                    bgImage = loadImage(1, false, 1);
                    offsetY++;
                    break;
                case 1:
                    tileImage = loadImage(2, false, 1);
                    offsetY++;
                    break;
                case 2:
                    arrowImage = loadImage(3, false, 1);
                    buttonImage2 = loadImage(4, false, 1);
                    offsetY++;
                    break;
                case 3:
                    iconImage2 = loadImage(5, false, 1);
                    headerImage = loadImage(6, false, 1);
                    coachImage = loadImage(7, false, 1);
                    offsetY++;
                    break;
                case 4:
                    panelImage4 = loadImage(40, false, 1);
                    secondaryText = loadSprite(41, 1, false, false);
                    primaryText = loadSprite(42, 1, false, false);
                    offsetY++;
                    break;
                case 5:
                    counts = loadBytes(43, false, 1);
                    ownerData = loadBytes(44, false, 1);
                    offsetY++;
                    break;
                case 6:
                    fontData = loadBytes(45, true, 1);
                    offsetY++;
                    break;
                case 7:
                    // offsetY is incremented before the loop, unlike the other cases.
                    offsetY++;
                    portraits = new Image[32];
                    for (int i = 0; i < 32; i++) {
                        // Portraits use resource ids 8..39, which is why the next id used is 40.
                        // Only the last load passes true, which is the same flag given to the
                        // final load in the other batches.
                        this.portraits[i] = loadImage(8 + i, i == 31, 1);
                    }
                    break;
                case 8:
                    // Seven player slots, 0..6, are loaded. Only the last call passes true,
                    // matching the portrait batch.
                    this.loadPlayer(0, false, 10);
                    this.loadPlayer(1, false, 10);
                    this.loadPlayer(2, false, 10);
                    this.loadPlayer(3, false, 10);
                    this.loadPlayer(4, false, 10);
                    this.loadPlayer(5, false, 10);
                    this.loadPlayer(6, true, 10);

                    offsetY++;
                    break;

                case 9:
                    // The menu scene command replaces this loader in the queue. offsetY then goes
                    // past 9, and no case handles later update calls.
                    this.replaceKey(menuGameHash);
                    offsetY++;
                    break;
            }
            return;
        }
        // On exit the loading animation sprite is freed and cleared to null. Later paint calls in
        // runMenuLoad skip drawing it because of that null check.
        if ((param == 5) && (hud != null)) {
            hud.free();
            hud = null;
            System.gc();
            return;
        }
    }

	public final void planStep(int[] outBuf, int gidx) {
		long totalX = 0L;
		long totalY = 0L;
		int numUnitsInGroup = 0;
		intBufP[gidx] = intBufL[gidx];
		intBufQ[gidx] = intBufM[gidx];
		intBufQ[gidx] += 23;
		for (int groupCapture = 0; groupCapture < 8; groupCapture++) {
			// Each team owns 8 consecutive unit slots starting at pathY * 8.
			int i = pathY[intBufT[gidx]] * 8 + groupCapture;
			int dist = distanceSquared(intBufL[i], intBufM[i], intBufL[gidx], intBufM[gidx]);
			// Only units at least 23 below this one and within 180 (180*180 = 32400) are counted;
			// the loop also visits gidx itself, which fails the 23-below test.
			if (intBufM[i] >= intBufM[gidx] + 23 && dist < 32400) {
				numUnitsInGroup++;
				totalX += (long) intBufL[i];
				totalY += (long) intBufM[i];
			}
		}
		// A zero sum doubles as "no nearby unit counted", so numUnitsInGroup is at least 1 in the
		// final branch and the divisions cannot divide by zero. A qualifying unit sitting exactly
		// at the origin is also treated as none.
		if ((totalX == 0 && totalY == 0) || Math.abs(intBufL[gidx]) > 736) {
			intBufP[gidx] = intBufL[gidx];
			intBufQ[gidx] = intBufM[gidx] + 232;
			setActorType(gidx, 1);
		} else if ((objectOwner[gidx] & 1 << 22) == 0) {
			if (tryTackle(gidx, true)) {
				return;
			}
		} else {
			// step sideways away from the average position of the nearby opponents
			int xav = (int) (totalX / numUnitsInGroup);
			int yav = (int) (totalY / numUnitsInGroup);
			int dx = xav - intBufL[gidx];
			int dy = yav - intBufM[gidx];
			int offsetX;
			int offsetY;
			if (dx < 0) {
				// The offset turns (dx, dy) by a quarter turn and biases it by 116, so the result
				// points sideways from the average. For example, dx = -40, dy = 10 gives offsetX =
				// 106, offsetY = 76.
				int side = -116 - dx;
				offsetX = 116 - dy;
				offsetY = -side;
			} else {
				int side = 116 - dx;
				offsetX = dy - 116;
				offsetY = side;
			}
			intBufP[gidx] = intBufL[gidx] + offsetX;
			intBufQ[gidx] = intBufM[gidx] + offsetY;
			if (intBufC[gidx] != 22) {
				setActorType(gidx, 1);
			}
		}
		// The target is never allowed above the current row, so every branch moves the unit
		// downward or level.
		if (intBufQ[gidx] < intBufM[gidx]) {
			intBufQ[gidx] = intBufM[gidx];
		}
		steerUnit(gidx, intBufY[gidx]);
		stepPath(gidx, 0, 0);
	}

	public final int scoreAttack(int[] outBuf, int gidx) {
		if (gidx != getBallHolder()) {
			outBuf[2] = 0;
		} else {
			if (intBufM[gidx] >= pathIndex[intBufT[gidx]]) {
				outBuf[2] = 98;
			} else {
				outBuf[2] = 90;
			}
		}
		return outBuf[2];
	}

	public final void chooseTarget(int[] outBuf, int gidx) {
		if ((objectOwner[gidx] & 1) != 0) {
			objectOwner[gidx] &= ~1;
			followPath(gidx);
		}
		if (getBallHolder() >= 0 && intBufM[getBallHolder()] > menuY) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		} else if (intBufU[gidx] == -1) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 180 * 180, -1, 0));
			if (intBufU[gidx] == -1) {
				setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
			}
		}
		if (intBufU[gidx] < 0) {
			if (byteBufH[gidx] < extraC[gidx] - 1) {
				stepPath(gidx, 3, 0);
				setActorType(gidx, 1);
				steerUnit(gidx, intBufY[gidx]);
			} else {
				setActorType(gidx, 0);
			}
		} else {
			if (moveUnitTo(gidx, 1, 0, intBufY[gidx]) >= 0) {
				stepPath(gidx, 0, 0);
			}
		}
	}

	public final int scoreSupport2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		int selected = getBallHolder();
		if (outBuf[1] == 11) {
			outBuf[2] += 80;
		}
		// A unit that is itself the selected one still gets the first +5 but not the second.
		if (selected >= 0 && intBufT[selected] == intBufT[gidx])
			outBuf[2] += 5;
		if (selected >= 0 && selected != gidx && intBufT[selected] == intBufT[gidx]
				&& intBufM[selected] > menuY) {
			outBuf[2] += 5;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void moveToRally(int[] outBuf, int gidx) {
		if (pathX[pathY[intBufT[gidx]]] == -1 && levelWidth[intBufT[gidx]] == 4) {
			if (highlightH < intBufM[gidx]) {
				setActorType(gidx, 0);
				return;
			}
		}
		if (this.bonusEnd != 0 && anchorX > 0)
			outBuf[3] = 1;
		boolean flag = false;
		// Bit 11 marks a detour mode. It is entered only when bits 0 and 1 are both set, and both
		// are cleared on entry.
		if ((objectOwner[gidx] & 1) != 0 && (objectOwner[gidx] & 1 << 1) != 0) {
			objectOwner[gidx] &= ~3;
			objectOwner[gidx] |= 1 << 11;
			followPath(gidx);
		}
		if ((objectOwner[gidx] & 1 << 11) != 0) {
			flag = true;
		} else {
			if (moveUnitTo(gidx, 33, 0, intBufY[gidx]) < 0)
				return;
			if (objectKinds[gidx] == 6 && aiLevel == 3)
				return;
			stepPath(gidx, 0, 0);
			objectOwner[gidx] |= 1 << 24;
		}
		if (flag) {
			intBufP[gidx] = intBufL[gidx];
			if (groupType[intBufT[gidx]] == 0) {
				intBufQ[gidx] = intBufM[gidx] + 232;
			} else {
				intBufQ[gidx] = intBufM[gidx] - 232;
			}
			// && binds tighter than ||, so reaching levelWidth 4 alone ends the detour.
			if (Math.abs(intBufM[gidx] - highlightH) < 232 && isKickoffDone || levelWidth[intBufT[gidx]] == 4)
				objectOwner[gidx] &= ~(1 << 11);
			setActorType(gidx, 1);
			if (outBuf[3] == 1) {
				steerUnit(gidx, intBufY[gidx]);
			} else {
				// Outside the outBuf[3] == 1 state, the detour runs at a quarter of the normal
				// speed.
				steerUnit(gidx, intBufY[gidx] >> 2);
			}
			stepPath(gidx, 0, 0);
		}
	}

	public final int scoreRetreat2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (levelWidth[intBufT[gidx]] == 2 || levelWidth[intBufT[gidx]] == 4) {
			// The bonus applies when no unit is selected or the selected one belongs to another
			// group. A selected unit in the same group instead takes away 95, so the score can go
			// negative.
			if (getBallHolder() < 0 || getBallHolder() >= 0 && intBufT[getBallHolder()] != intBufT[gidx]) {
				outBuf[2] += 95;
			}
		}
		if (getBallHolder() >= 0 && intBufT[getBallHolder()] == intBufT[gidx])
			outBuf[2] -= 95;
		return outBuf[2];
	}

	public final void updateZone(int[] outBuf, int gidx) {
		boolean flag = false;
		// Bits 4 to 7 of objectOwner are the zone bits. intBufX is recomputed only while any of them
		// is set; otherwise the old value is kept.
		int zoneBits = objectOwner[gidx] & 15 << 4;
		if (zoneBits != 0) {
			int closestDist = 0;
			for (int slot = 0; slot < 8; slot++) {
				int i = pathY[intBufT[gidx]] * 8 + slot;
				int dist2 = distanceSquared(intBufL[gidx], intBufM[gidx], intBufL[i], intBufM[i]);
				// A distance of 0 also resets the minimum, so a unit on top of this one never
				// counts as the closest. This includes gidx itself when it falls in the scanned
				// slots.
				if (dist2 < closestDist || closestDist == 0) {
					closestDist = dist2;
				}
			}
			// The thresholds give intBufX 0 under 36, 1 under 72 and 2 beyond that.
			if (closestDist < (36) * 36) {
				intBufX[gidx] = 0;
			} else if (closestDist < (72) * 72) {
				intBufX[gidx] = 1;
			} else {
				intBufX[gidx] = 2;
			}
		}
		if (gidx == targetState) {
			steerUnit(gidx, intBufY[gidx]);
			setActorType(gidx, 1);
			stepPath(gidx, 0, 0);
		} else {
			if ((objectOwner[gidx] & 1) != 0) {
				objectOwner[gidx] &= ~1;
				if ((objectOwner[gidx] & 1 << 1) != 0) {
					objectOwner[gidx] &= ~(1 << 1);
					objectOwner[gidx] |= 1 << 11;
					followPath(gidx);
				}
			}
			if ((objectOwner[gidx] & 1 << 11) != 0) {
				flag = true;
			}
			if (flag) {
				steerUnit(gidx, intBufY[gidx]);
				stepPath(gidx, 3, 0);
				// The detour flag (bit 11) clears at the path end or at the horizontal edge at
				// 736.
				if (byteBufH[gidx] >= extraC[gidx] - 1 || intBufL[gidx] <= -736 || intBufL[gidx] >= 736)
					objectOwner[gidx] &= ~(1 << 11);
			} else if (intBufM[gidx] > -1196 && intBufM[gidx] < 1196) {
				if (intBufL[gidx] > -680 && intBufL[gidx] < 680) {
					// extraC must be at least 2 here, because the last two path entries are
					// read.
					if (byteBufH[gidx] == extraC[gidx] - 1
							&& objectTargets[gidx][extraC[gidx] - 1] < objectTargets[gidx][extraC[gidx] - 2]) {
						intBufE[gidx] = 0;
						intBufF[gidx] = 0;
						setActorType(gidx, 21);
					} else {
						intBufP[gidx] = intBufL[gidx]
								+ (objectPaths[gidx][extraC[gidx] - 1] - objectPaths[gidx][extraC[gidx] - 2]);
						intBufQ[gidx] = intBufM[gidx]
								+ (objectTargets[gidx][extraC[gidx] - 1] - objectTargets[gidx][extraC[gidx] - 2]);
						steerUnit(gidx, intBufY[gidx]);
						setActorType(gidx, 1);
						stepPath(gidx, 0, 0);
					}
				} else {
					intBufP[gidx] = intBufL[gidx];
					intBufQ[gidx] = intBufM[gidx] + 232;
					steerUnit(gidx, intBufY[gidx]);
					stepPath(gidx, 0, 0);
				}
			} else {
				setActorType(gidx, 0);
			}
		}
		objectOwner[gidx] |= 1 << 24;
	}

	public final int scoreFlank(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (gidx == getBallHolder())
			return 0;
		if (levelWidth[intBufT[gidx]] != 3 && groupType[intBufT[gidx]] == 0) {
			if (getBallHolder() == findKeeper(intBufT[gidx]) || getBallHolder() == -1) {
				outBuf[2] += 50;
			}
		}
		if (outBuf[1] == 9) {
			outBuf[2] += 30;
		}
		if (byteBufH[gidx] < extraC[gidx] - 1) {
			outBuf[2] += 20;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void engageUnit(int[] outBuf, int gidx) {
		outBuf[4]++;
		if (levelWidth[intBufT[gidx]] == 0)
			activeUnit2 = gidx;
		// A pending path bit is consumed only for paths longer than one step.
		if ((objectOwner[gidx] & 1) != 0 && extraC[gidx] > 1) {
			objectOwner[gidx] &= ~1;
			if ((objectOwner[gidx] & 1 << 1) != 0) {
				objectOwner[gidx] |= 1 << 11;
				followPath(gidx);
			}
		}
		if (gidx != pathX[intBufT[gidx]]) {
			if (outBuf[3] == 1 && (objectOwner[gidx] & 1 << 9) == 0) {
				setActorType(gidx, 0);
				return;
			}
			objectOwner[gidx] |= (1 << 25);
		} else {
			// If no target is found, bit 15 is set and outBuf[4] is forced to 40, which turns off
			// the outBuf[4] < 40 bonus in scoreHold.
			setMarkedPlayer(gidx, findNearestUnit(gidx, 168, 1, 0, -1, 0));
			if (intBufU[gidx] == -1) {
				objectOwner[gidx] |= (1 << 15);
				outBuf[4] = 40;
				return;
			}
			if (intBufC[gidx] != 8 && intBufC[gidx] != 26 && extraC[gidx] > 1) {
				steerUnit(gidx, intBufY[gidx]);
				setActorType(gidx, 1);
				stepPath(gidx, 5, 0);
			} else {
				if (intBufAP[gidx] == 0) {
					moveUnitTo(gidx, 2, 0, intBufY[gidx]);
					stepPath(gidx, 0, 0);
				}
			}
			if (intBufAP[gidx] == 0) {
				int dist = distanceSquared(intBufL[gidx], intBufM[gidx], intBufL[intBufU[gidx]], intBufM[intBufU[gidx]]);
				// Engagement happens within 72 units, and only while outBuf[3] is still 0.
				if (dist < 72 * 72 && outBuf[3] == 0) {
					giveBall(intBufU[gidx]);
					setActorType(gidx, 25);
					activeUnit2 = intBufU[gidx];
					if (pathDone[intBufT[gidx]]) {
						selectPlayer(intBufU[gidx]);
					}
				}
			} else {
				if (byteBufH[gidx] >= extraC[gidx] - 1 && gidx == pathX[intBufT[gidx]]
						&& levelHeight[intBufT[gidx]] != 26) {
					performKick(gidx, 26);
					outBuf[3] = 1;
				}
			}
		}
	}

	public final int scoreHold(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (levelWidth[intBufT[gidx]] == 1) {
			outBuf[2] += 60;
		}
		if ((objectOwner[gidx] & 1 << 1) != 0 || intBufU[gidx] >= 0 || outBuf[4] < 40) {
			if (levelHeight[intBufT[gidx]] != 26 || byteBufH[gidx] < extraC[gidx] - 1
					|| gidx != pathX[intBufT[gidx]]) {
				outBuf[2] += 30;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void advanceUnit(int[] outBuf, int gidx) {
		if (levelX[intBufT[gidx]] == 4) {
			if (intBufC[gidx] != 3) {
				setActorType(gidx, 3);
			}
			return;
		}
		if ((objectOwner[gidx] & 2) != 0) {
			followPath(gidx);
		}
		// A single-step path counts as unfinished for this check only.
		if ((byteBufH[gidx] < extraC[gidx] - 1 || extraC[gidx] == 1) && gidx != pathX[intBufT[gidx]]) {
			if ((numBD & 1 << 2) != 0) {
				objectOwner[gidx] |= (1 << 25);
			}
		}
		if (byteBufH[gidx] < extraC[gidx] - 1 && gidx == pathX[intBufT[gidx]]) {
			// outBuf[4] == 1 is the normal advance. Any other value makes the unit drop its target
			// and move slowly at speed 15 in action 7.
			if (outBuf[4] == 1) {
				steerUnit(gidx, intBufY[gidx]);
				if (spawnCount[gidx] == byteBufH[gidx]) {
					if (intBufC[gidx] == 0) {
						outBuf[4] = 0;
					} else {
						setMarkedPlayer(gidx, spawnCount[gidx]);
						setActorType(gidx, 25);
					}
				} else {
					setActorType(gidx, 1);
				}
			} else {
				setMarkedPlayer(gidx, -1);
				steerUnit(gidx, 15);
				objectOwner[gidx] |= (1 << 3);
				setActorType(gidx, 7);
			}
			stepPath(gidx, 5, 7);
		} else {
			if ((objectOwner[gidx] & 1 << 9) != 0) {
				if (intBufC[gidx] != 8) {
					if (intBufU[gidx] == -1) {
						setActorType(gidx, 7);
						intBufE[gidx] = 0;
						intBufF[gidx] = 0;
						setMarkedPlayer(gidx, seekTarget(outBuf, gidx));
					}
				}
				if (intBufU[gidx] >= 0) {
					// targetState then receives the stored highlightFrame/highlightTimer as its destination, and
					// updateZone later drives it directly.
					targetState = intBufU[gidx];
					numBD &= ~(1 << 2);
					performKick(gidx, 8);
					intBufP[targetState] = highlightFrame;
					intBufQ[targetState] = highlightTimer;
					activeUnit2 = intBufU[gidx];
				}
			} else {
				setActorType(gidx, 0);
			}
		}
		outBuf[3]++;
	}

	public final int scoreCapture(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (levelWidth[intBufT[gidx]] == 0)
			outBuf[2] += 60;
		// This divides by byteRowsA[gidx][0], so that byte must be nonzero. A negative value
		// makes the limit negative and the bonus never applies.
		if (outBuf[3] < 4000 / byteRowsA[gidx][0] && intBufU[gidx] != gidx && levelWidth[intBufT[gidx]] != 26) {
			outBuf[2] += 30;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		// At aiLevel 4 this behaviour is ruled out entirely with -1, however high its score.
		if (aiLevel == 4) {
			return -1;
		}
		return outBuf[2];
	}

	public final int findOpenTeammate(int i, boolean forceChase) {
		int closestDist = 0;
		int nearestGroup = 3;
		int closestUnit = -1;
		for (int j = 0; j < 8; j++) {
			int other = intBufT[i] * 8 + j;
			if (!isAirType(other) && frameCodes[other] == 9 && (objectOwner[other] & (1 << 18)) == 0) {
				int dist = distanceSquared(intBufL[i], intBufM[i], intBufL[other], intBufM[other]);
				// lower lock count wins; on a tie the farther unit is taken
				if (nearestGroup >= intBufW[other] && (nearestGroup != intBufW[other] || closestDist < dist)
						&& (byteBufH[other] >= extraC[other] - 1 || forceChase)) {
					closestUnit = other;
					closestDist = dist;
					nearestGroup = intBufW[other];
				}
			}
		}
		return closestUnit;
	}

	public final int seekTarget(int[] outBuf, int gidx) {
		boolean flag = false;
		for (int j = 0; j < 8; j++) {
			int m = pathY[intBufT[gidx]] * 8 + j;
			// 34992 is 108*108*3. Only the first team unit inside that range has any effect,
			// because the loop breaks after it.
			if (distanceSquared(intBufL[gidx], intBufM[gidx], intBufL[m], intBufM[m]) > 34992) {
				continue;
			}
			// This nudges the unit one step up each time a nearby team unit is found, so it
			// mutates the position as a side effect of choosing a target.
			intBufM[gidx]--;
			// When panicLevel is exactly 50, outBuf[3] grows by 80 and the chase is not forced.
			// Otherwise the chase is forced only if the group's pathDone flag is false.
			if (panicLevel == 50) {
				outBuf[3] += 80;
			} else if (!pathDone[intBufT[gidx]]) {
				flag = true;
			}
			break;
		}
		return findOpenTeammate(gidx, flag);
	}

	public final void pursueTarget(int[] outBuf, int gidx) {
		if ((objectOwner[gidx] & 1) != 0) {
			objectOwner[gidx] &= ~1;
			followPath(gidx);
		}
		if (intBufU[gidx] == -1) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		}
		if (intBufU[gidx] >= 0) {
			objectOwner[gidx] &= ~(1 << 3);
			// This branch runs only when the unit is farther from the slot unit than the target
			// is; findKeeper is called again for every coordinate and must return the same slot
			// throughout.
			if (distanceSquared(intBufL[gidx], intBufM[gidx], intBufL[findKeeper(intBufT[gidx])],
					intBufM[findKeeper(intBufT[gidx])]) > distanceSquared(intBufL[intBufU[gidx]],
							intBufM[intBufU[gidx]], intBufL[findKeeper(intBufT[gidx])],
							intBufM[findKeeper(intBufT[gidx])])) {
				// head for the midpoint between the target and the group's slot unit
				intBufP[gidx] = intBufL[intBufU[gidx]] - intBufL[findKeeper(intBufT[gidx])];
				intBufQ[gidx] = intBufM[intBufU[gidx]] - intBufM[findKeeper(intBufT[gidx])];
				// The halved difference added to the slot position gives the midpoint. Shifting
				// right rounds toward negative infinity, so a difference of -5 gives -3.
				intBufP[gidx] = intBufP[gidx] >> 1;
				intBufQ[gidx] = intBufQ[gidx] >> 1;
				intBufP[gidx] += intBufL[findKeeper(intBufT[gidx])];
				intBufQ[gidx] += intBufM[findKeeper(intBufT[gidx])];
				setActorType(gidx, 1);
				steerUnit(gidx, intBufY[gidx]);
				if (distanceSquared(intBufL[gidx], intBufM[gidx], intBufL[intBufU[gidx]],
						intBufM[intBufU[gidx]]) <= (36) * (36)) {
					if (tryEngage(gidx, intBufU[gidx]))
						return;
				}
			} else {
				if (moveUnitTo(gidx, 1, 0, intBufY[gidx]) < 0)
					return;
			}
			stepPath(gidx, 0, 0);
			intBufJ[gidx] = intBufI[gidx];
			int dx = intBufL[intBufU[gidx]] - intBufL[gidx];
			int dy = intBufM[intBufU[gidx]] - intBufM[gidx];
			intBufI[gidx] = 0;
			// The direction bits are 1 = down, 2 = right, 4 = up and 8 = left. A zero offset falls
			// back to 1 so that some facing is always set.
			if (dy < 0) {
				intBufI[gidx] |= 4;
			} else if (dy > 0) {
				intBufI[gidx] |= 1;
			}
			if (dx > 0) {
				intBufI[gidx] |= 2;
			} else if (dx < 0) {
				intBufI[gidx] |= 8;
			}
			if (intBufI[gidx] == 0) {
				intBufI[gidx] |= 1;
			}
		} else {
			if (byteBufH[gidx] < extraC[gidx] - 1) {
				stepPath(gidx, 5, 0);
				steerUnit(gidx, intBufY[gidx]);
				if (objectKinds[gidx] == 21) {
					if (intBufL[gidx] > pathLength[intBufT[gidx]]) {
						intBufI[gidx] = 3;
					} else {
						intBufI[gidx] = 9;
					}
				} else {
					if (objectKinds[gidx] == 1 || objectKinds[gidx] == 2) {
						if (intBufL[gidx] > pathLength[intBufT[gidx]]) {
							intBufI[gidx] = 2;
						} else {
							intBufI[gidx] = 8;
						}
					} else {
						intBufI[gidx] = 1;
					}
				}
			} else {
				if (pathX[intBufT[gidx]] >= 0) {
					if (intBufU[gidx] == -1) {
						// jam starts near the int maximum so that the first qualifying candidate
						// always replaces it.
						int jam = 999999999;
						for (int l = 0; l < 8; l++) {
							int m = pathY[intBufT[gidx]] * 8 + l;
							int dj;
							// The pick is the candidate minimising squared distance to the slot
							// unit times intBufW. A candidate with intBufW 0 scores 0 and wins
							// at once. Products past int range wrap negative and also win.
							if ((intBufU[m] == findKeeper(intBufT[gidx]) || intBufV[m] == 1
									|| frameCodes[m] == 6)
									&& (dj = distanceSquared(intBufL[findKeeper(intBufT[gidx])],
											intBufM[findKeeper(intBufT[gidx])], intBufL[m], intBufM[m])
											* intBufW[m]) < jam) {
								setMarkedPlayer(gidx, m);
								jam = dj;
							}
						}
					}
					if (intBufU[gidx] >= 0) {
						if (moveUnitTo(gidx, 1, 0, intBufY[gidx]) < 0)
							return;
						stepPath(gidx, 0, 0);
						return;
					}
				}
				setActorType(gidx, 0);
			}
		}
	}

	public final int scoreDefend2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (outBuf[1] == 8) {
			outBuf[2] += 80;
		}
		if (levelWidth[intBufT[gidx]] != 3 && groupType[intBufT[gidx]] == 0) {
			if (getBallHolder() != findKeeper(intBufT[gidx]) && getBallHolder() >= 0
					&& outBuf[1] == 9) {
				outBuf[2] += 20;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void reviewFormation(int[] outBuf, int i) {
		if (levelY[intBufT[i]] == 0 && ((levelWidth[intBufT[i]] == 1 && levelX[intBufT[i]] == 2)
				|| (levelWidth[intBufT[i]] == 0 && levelX[intBufT[i]] == 3))) {
			setActorType(i, 0);
			return;
		}
		if (levelWidth[intBufT[i]] == 4) {
			if (outBuf[3] == 0 && (objectOwner[i] & (1 << 9)) == 0) {
				objectOwner[i] |= (1 << 25);
				return;
			} else if ((objectOwner[i] & (1 << 9)) != 0) {
				int dist = distanceSquared(pathLength[intBufT[i]], pathIndex[intBufT[i]], intBufL[i], intBufM[i]);
				// Beyond 360 from the group base the unit switches to action 20; nearer, it
				// switches to action 6 unless a spawn fires.
				if (dist > (360) * (360)) {
					setActorType(i, 20);
				} else {
					if (intBufC[i] == 6) {
						if (sprites[i].frame >= 3) {
							spawnUnit(outBuf, i);
							return;
						}
					}
					setActorType(i, 6);
				}
				intBufP[i] = intBufL[i];
				intBufQ[i] = intBufM[i] + 23;
				steerUnit(i, intBufY[i]);
				stepPath(i, 0, 0);
				return;
			} else {
				if (sprites[i].isAnimationDone()) {
					setActorType(i, 0);
				}
			}
		} else {
			if (outBuf[3] == 0) {
				int dist = moveUnitTo(i, 32, 0, intBufY[i]);
				stepPath(i, 0, 0);
				// 2592 is 36*36*2. The earlier outBuf[3] test already guarantees the inner check
				// holds.
				if (dist < 2592) {
					if (outBuf[3] == 0) {
						spawnUnit(outBuf, i);
						return;
					}
				}
				if (dist < (108) * (108))
					setActorType(i, 6);
				else
					setActorType(i, 1);
			} else {
				setActorType(i, 0);
			}
		}
	}

	public final int scoreSkirmish(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (levelWidth[intBufT[gidx]] == 2 || levelWidth[intBufT[gidx]] == 4) {
			outBuf[2] += 40;
		}
		if (outBuf[3] == 0)
			outBuf[2] += 60;
		return outBuf[2];
	}

	public final void setUnitBounds(int[] attrs, int unit, int w, int h, int s) {
		attrs[4] = w;
		attrs[5] = h;
		attrs[6] = s;
	}

    /**
     * Starts a launch from unit idx. When the unit's team is not alive, it rolls a new random
     * randomPick, in 8..31 on aiLevel 3 and 16..39 otherwise, and a direction in units[4] of
     * -1 or 0. The launch then aims at a point offset from the unit and records idx as
     * activeIndex.
     */
    public final void spawnUnit(int[] units, int idx) {

        if (!this.pathDone[this.intBufT[idx]]) {
            if (aiLevel == 3) {
                // Masking with 0x7fffffff clears the sign bit, so the modulo never yields a
                // negative value.
                randomPick = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 24 + 8;
            } else {
                randomPick = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 24 + 16;
            }
            // nextInt() % 2 gives 0 or 1, and subtracting 1 gives a direction of -1 or 0.
            units[4] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 - 1;
        }
        // units[6] = 128 makes |units[6] - 128| zero, so the Y correction below drops out. It also
        // makes the height term 5 * (128 >> 6) = 10, so height is 40.
        units[5] = 128;
        units[6] = 128;
        units[3] = 1;
        this.spawnEnabled = true;

        highlightW = intBufL[idx];
        // The cursor sits 23 pixels below the unit. The constant 23 also appears as the row unit
        // in the Y formulas below.
        highlightH = intBufM[idx] + 23;

        int startX = intBufL[idx];
        int startY = intBufM[idx];
        int targetX;
        if (aiLevel == 4 || aiLevel == 2) {
            // The horizontal offset is direction * 38 * 4 on aiLevel 2 and 4, and * 8
            // otherwise. With direction -1 that is -152 or -304.
            targetX = startX + (units[4] * 38 << 2);
        } else {
            targetX = startX + (units[4] * 38 << 3);
        }

        int targetY;
        if (aiLevel == 4) {
            // Worked example: randomPick 20 with units[6] = 128 gives (20 + 25) * 23 = 1035
            // pixels.
            targetY = startY + ((randomPick + 25) * 23 - (Math.abs(units[6] - 128) << 2));
        } else if (aiLevel == 3) {
            targetY = startY + (((randomPick >> 1) + 30) * 23 - (Math.abs(units[6] - 128) << 2));
            // Bit 2 (value 4) is cleared here, so only aiLevel 3 drops it at launch.
            this.numBD &= -5;
        } else if (this.levelHeight[this.intBufT[idx]] == 1) {
            targetY = startY + (((randomPick >> 2) + 28) * 23 - (Math.abs(units[6] - 128) << 2));
        } else {
            // The force is capped at 40 only on this default path, which keeps targetY at or below
            // startY + (20 + 55) * 23 = startY + 1725.
            if (randomPick > 40) {
                randomPick = 40;
            }
            targetY = startY + (((randomPick >> 1) + 55) * 23 - (Math.abs(units[6] - 128) << 2));
        }

        int height = 30 + 5 * (units[6] >> 6);
        this.activeIndex = idx;
        this.isFlipped = false;
        // activeIndex and isFlipped must be set before launchBall, in case it reads them.
        launchBall(targetX, targetY, height);
        this.numBD |= 16;

        playSound(9, false, 1);

        // -1 marks that no unit of this team holds the path. advanceAttack's approach branch sets
        // the holder to idx, and cancelTarget checks for it.
        this.pathX[this.intBufT[idx]] = -1;
        // -513 clears bit 9 (value 512), which advanceAttack sets when the unit approaches.
        this.objectOwner[idx] &= -513;
    }

    /**
     * Two-step state machine in units[3]. In step 0 the unit approaches the cursor and plays
     * action 28, then moves to 27. In step 1, once the animation is done, it plays action 29 and
     * releases the path claim.
     */
    public final void advanceAttack(int[] units, int idx) {
        if (units[3] == 1 && this.sprites[idx].isAnimationDone()) {
            ++units[3];
            this.setActorType(idx, 29);
            this.pathX[this.intBufT[idx]] = -1;
            this.objectOwner[idx] &= -513;

        } else if (units[3] == 0) {
            // 5184 = 72 squared, so the approach triggers only within 72 pixels of the cursor.
            if (this.intBufC[idx] == 28 || distanceSquared(this.intBufL[idx], this.intBufM[idx], this.highlightW, this.highlightH) > 5184) {
                if (this.intBufC[idx] == 28 && this.sprites[idx].isAnimationDone()) {
                    this.setActorType(idx, 27);
                    ++units[3];
                }
            } else {
                this.setActorType(idx, 28);
                this.pathX[this.intBufT[idx]] = idx;
                this.numBD |= 1;
                this.numBD &= -5;
                this.objectOwner[idx] |= 512;
            }
        }
    }

    /**
     * Returns 95 for kind-16 units and 0 otherwise. The clamp keeps every score within 0..100.
     */
    public final int scoreHeal(int[] units, int idx) {
        units[2] = 0;
        if (this.objectKinds[idx] == 16) {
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
        if (this.pathX[this.intBufT[idx]] == idx) {
            this.objectOwner[idx] |= 512;
            this.numBD |= 4;
            this.highlightW = this.intBufL[idx];
            this.highlightH = this.intBufM[idx];
            this.passToTeammate(idx);
            units[3] = 1;
        }
    }

    public final int scoreAttackTarget(int[] units, int idx) {
        units[2] = 0;
        // Returns 97 only for the selected slot while it is still in step 0.
        if (idx == getBallHolder() && units[3] == 0) {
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
        if (getBallHolder() >= 0 && this.pathIndex[this.intBufT[idx]] < this.intBufM[getBallHolder()]) {
            this.moveUnitTo(idx, 32, 0, this.intBufY[idx]);
            this.stepPath(idx, 0, 0);
        } else {
            int stat;
            if (this.intBufU[idx] == -1) {
                stat = this.findTarget(units, idx);
            } else {
                stat = this.moveUnitTo(idx, 2, 0, this.intBufY[idx]);
            }
            if (stat >= 0) {
                moved = true;
                // 1296 = 36 squared, so engaging is tried only within 36 pixels of the target.
                if (stat < 1296) {
                    int selected;
                    // The check uses selected > 0, not >= 0, so slot 0 is never engaged through
                    // this branch.
                    if ((selected = getBallHolder()) > 0 && selected == this.intBufU[idx]) {
                        if (this.tryEngage(idx, this.intBufU[idx])) {
                            return;
                        }
                    } else {
                        // Bit 24 (16777216) is set by most of these step methods after a unit has
                        // acted this tick.
                        this.objectOwner[idx] |= 16777216;
                    }
                }
            }
            if (moved) {
                this.stepPath(idx, 0, 0);
            } else if (this.intBufC[idx] == 0) {
                this.intBufI[idx] = 4;
            }
            if ((this.objectOwner[idx] & 2048) != 0) {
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
        if (units[1] == 7 && this.intBufU[idx] == -1) {
            units[2] += 50;
        }
        if (units[4] == 1) {
            units[2] += 41;
        }
        return units[2];
    }

    /**
     * Returns the squared distance from moveUnitTo, or 32767 when the unit instead walks home or
     * idles there. The home point is the team base plus the last path waypoint, so extraC
     * must be at least 1.
     */
    public final int findTarget(int[] units, int idx) {
        // 518400 = 720 squared.
        int dist = 518400;
        int homeX = this.pathLength[this.intBufT[idx]] + this.objectPaths[idx][this.extraC[idx] - 1];
        int homeY = this.pathIndex[this.intBufT[idx]] + this.objectTargets[idx][this.extraC[idx] - 1];
        int result;
        if (getBallHolder() == -1 && distanceSquared(this.intBufL[idx], this.intBufM[idx], this.highlightW, this.highlightH) < dist) {
            result = moveUnitTo(idx, 32, 0, this.intBufY[idx]);
            return result;
        } else {
            if (this.intBufU[idx] == -1) {
                // First looks for a unit with the argument 9, then falls back to 1. The second
                // search runs only when the first found nothing.
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 200, 9, 0, -1, 0));
            }
            if (this.intBufU[idx] == -1) {
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 200, 1, 0, -1, 0));
            }
            if (this.intBufU[idx] >= 0) {
                // The target is kept only while it stays near home or past the base line.
                // Otherwise it is dropped and the unit heads home.
                if (distanceSquared(this.intBufL[this.intBufU[idx]], this.intBufM[this.intBufU[idx]], homeX, homeY) < dist || this.pathIndex[this.intBufT[idx]] < this.intBufM[this.intBufU[idx]]) {
                    result = moveUnitTo(idx, 6, dist, this.intBufY[idx]);
                    return result;
                }

                this.setMarkedPlayer(idx, -1);
            }

            if (this.intBufL[idx] == homeX && this.intBufM[idx] == homeY) {
                units[4] = 1;
                this.setActorType(idx, 0);
            } else {
                this.intBufP[idx] = homeX;
                this.intBufQ[idx] = homeY;
                this.setActorType(idx, 1);
                this.steerUnit(idx, this.intBufY[idx]);
            }

            result = 32767;
            return result;
        }
    }

    public final void advancePath(int[] units, int idx) {
        if ((this.objectOwner[idx] & 1) != 0) {
            this.objectOwner[idx] &= -2;
            this.followPath(idx);
        }

        // byteBufH is a byte, so paths longer than 127 steps would overflow it.
        if (this.byteBufH[idx] < this.extraC[idx] - 1) {
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.intBufY[idx]);
            this.stepPath(idx, 1, 0);
        } else {
            if (aiLevel != 4 && aiLevel != 3) {
                if (this.moveUnitTo(idx, 33, 0, this.intBufY[idx]) < 0) {
                    return;
                }
            } else {
                if (this.moveUnitTo(idx, 34, 0, this.intBufY[idx]) < 0) {
                    return;
                }

                this.steerUnit(idx, this.intBufY[idx] >> 2);
                // 32400 = 180 squared, so action 35 plays within 180 pixels of the cursor.
                if (distanceSquared(this.highlightW, this.highlightH, this.intBufL[idx], this.intBufM[idx]) < 32400) {
                    this.setActorType(idx, 35);
                } else {
                    this.setActorType(idx, 1);
                }
            }

            // This unconditionally replaces the action chosen just above with 1.
            this.setActorType(idx, 1);
            if (this.intBufT[idx] == 0) {
                this.steerUnit(idx, this.intBufY[idx] >> 1);
            } else {
                // Team 0 steers at half of intBufY, and other teams at 1.25 times.
                this.steerUnit(idx, 5 * this.intBufY[idx] >> 2);
            }

            this.stepPath(idx, 0, 0);
        }
        this.objectOwner[idx] |= 16777216;
    }

    public final int scoreMove(int[] units, int idx) {
        units[2] = 0;
        int selected = getBallHolder();
        // Score 80 when units[1] is 6 and the selected unit belongs to the other team. Add 5 while
        // path steps remain.
        if (units[1] == 6 && selected >= 0 && this.intBufT[selected] != this.intBufT[idx]) {
            units[2] += 80;
        }

        if (this.byteBufH[idx] < this.extraC[idx] - 1) {
            units[2] += 5;
        }
        return units[2];
    }

    public final void assignTarget(int[] units, int idx) {
        if (this.intBufU[idx] != getBallHolder()) {
            this.setMarkedPlayer(idx, getBallHolder());
        }
        if (this.intBufU[idx] >= 0) {
            this.stepPath(idx, 0, 0);
            int result;
            if (this.intBufU[idx] == getBallHolder()) {
                result = this.moveUnitTo(idx, 1, 0, this.intBufY[idx]);
                if (result < 0) {
                    return;
                }
            } else {
                this.moveUnitTo(idx, 2, 0, this.intBufY[idx]);
            }
        } else {
            this.moveUnitTo(idx, 32, 0, this.intBufY[idx]);
        }

        this.stepPath(idx, 0, 0);
        this.objectOwner[idx] |= 16777216;
    }

    public final int scoreDefend(int[] units, int idx) {
        units[2] = 0;
        int holder;
        // Triggers when the opposing team's path holder is within one row (23 pixels) of this
        // team's base line, or whenever isKickoffDone is on. Each of the three conditions adds 95, so
        // this sum can exceed 100.
        if ((holder = this.pathX[this.pathY[this.intBufT[idx]]]) >= 0 && (this.intBufM[holder] >= this.pathIndex[this.intBufT[idx]] - 23 || this.isKickoffDone)) {
            units[2] += 95;
        }

        if (this.levelHeight[this.intBufT[idx]] == 1 || this.levelHeight[this.pathY[this.intBufT[idx]]] == 1) {
            units[2] += 95;
        }

        if ((this.numBD & 8) != 0) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void updateAttack(int[] units, int idx) {
        if ((this.objectOwner[idx] & 1) != 0) {
            if ((this.objectOwner[idx] & 2) != 0) {
                this.followPath(idx);
            }

            if (this.intBufU[idx] >= 0) {
                this.objectOwner[idx] &= -2;
                this.objectOwner[idx] |= 16384;
            }
        }

        int slot;
        if (this.intBufU[idx] == -1 && (slot = this.findTargetSlot(units, idx, true)) >= 0) {
            this.setMarkedPlayer(idx, slot);
            this.objectOwner[idx] &= -2;
            this.objectOwner[idx] |= 16384;
        }

        if ((this.objectOwner[idx] & 16384) != 0) {
            if (this.intBufU[idx] >= 0) {
                int result;
                // A target above the base line is tracked horizontally by the target's velocity,
                // while the unit keeps its own Y.
                if (this.intBufM[this.intBufU[idx]] < this.pathIndex[this.intBufT[idx]]) {
                    this.intBufP[idx] = this.intBufL[idx] + this.intBufE[this.intBufU[idx]];
                    this.intBufQ[idx] = this.intBufM[idx];
                    this.steerUnit(idx, this.intBufY[idx] >> 1);
                    this.setActorType(idx, 30);
                    result = this.stepPath(idx, 0, 0);
                    if (result == 1) {
                        this.setActorType(idx, 0);
                    }
                } else {
                    if (this.intBufU[idx] == getBallHolder()) {
                        result = this.moveUnitTo(idx, 1, 0, this.intBufY[idx]);
                        if (result < 0) {
                            return;
                        }
                    } else {
                        this.moveUnitTo(idx, 2, 0, this.intBufY[idx]);
                    }

                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.intBufP[idx] = this.intBufL[idx];
            // With no target, the unit creeps down one row at a time, stopping 116 pixels below
            // the base line.
            if (this.intBufM[idx] < this.pathIndex[this.intBufT[idx]] + 116) {
                this.intBufQ[idx] = this.intBufM[idx] + 23;
            }

            this.objectOwner[idx] |= 8;
            this.steerUnit(idx, this.intBufY[idx] >> 1);
            this.setActorType(idx, 30);
            this.stepPath(idx, 0, 0);
        }
        this.objectOwner[idx] |= 16777216;
    }

    public final int scoreSupport(int[] units, int idx) {
        units[2] = 0;
        int selected = getBallHolder();
        if (units[1] == 5 && selected >= 0 && this.intBufT[selected] != this.intBufT[idx]) {
            units[2] += 85;
        }
        return units[2];
    }

    /**
     * Returns a unit slot or -1. The selected unit is returned first if it is moving (action 1)
     * and within 46 pixels of the base line. With requireFree set, units whose intBufW is
     * positive are skipped.
     */
    public final int findTargetSlot(int[] units, int idx, boolean requireFree) {
        int found = -1;
        if (getBallHolder() >= 0 && this.intBufC[getBallHolder()] == 1
                && this.intBufM[getBallHolder()] > this.pathIndex[this.intBufT[idx]] - 46) {
            units[3] = 0;
            return getBallHolder();
        }

        if (this.objectKinds[idx] == 10) {
            // Pick the outermost kind-3 unit of the opposing team on this unit's side
            boolean leftSide = false;
            // 912 acts as a sentinel larger than any path X the comparison expects, so the first
            // match always wins.
            int best = -912;
            if (this.objectPaths[idx][0] < 0) {
                best = 912;
                leftSide = true;
            }

            int bestSlot = -1;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.pathY[this.intBufT[idx]] * 8 + slot;
                if (this.objectKinds[other] == 3) {
                    if (leftSide) {
                        if (this.objectPaths[other][0] < best) {
                            best = this.objectPaths[other][0];
                            bestSlot = slot;
                        }
                    } else if (this.objectPaths[other][0] > best) {
                        best = this.objectPaths[other][0];
                        bestSlot = slot;
                    }
                }
            }
            if (bestSlot == -1) {
                return -1;
            }
            return this.pathY[this.intBufT[idx]] * 8 + bestSlot;
        }

        // ownRank is this unit's 1-based position among its team's role-5 units. It picks the
        // matching kind-3 opponent in the second loop.
        int count = 0;
        int ownRank = 0;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.frameCodes[this.intBufT[idx] * 8 + slot] == 5) {
                ++count;
                if (this.intBufT[idx] * 8 + slot == idx) {
                    ownRank = count;
                }
            }
        }

        int seen = 0;

        for (int slot = 0; slot < 8; ++slot) {
            int other = this.pathY[this.intBufT[idx]] * 8 + slot;
            // The slot other == 0 is always skipped here.
            if (other != 0 && this.frameCodes[other] != 3 && (this.frameCodes[other] == 9 || this.frameCodes[other] == 1)) {
                ++seen;
                if (!requireFree || this.intBufW[other] <= 0) {
                    found = other;
                    break;
                }
            }
        }

        // seen carries over from the first loop, so role 9 and role 1 opponents count toward the
        // rank. This second pass overwrites found from the first loop.
        for (int slot = 0; slot < 8; ++slot) {
            int other = this.pathY[this.intBufT[idx]] * 8 + slot;
            if (other != -1 && this.objectKinds[other] == 3) {
                ++seen;
                if (seen >= ownRank && (!requireFree || this.intBufW[other] <= 0)) {
                    found = other;
                    break;
                }
            }
        }
        return found;
    }

    public final void returnHome(int[] units, int idx) {
        // While the ball moves, the walk target is the grid point highlightFrame and highlightTimer.
        if (this.bonusEnd > 0L) {
            this.intBufP[idx] = this.highlightFrame;
            this.intBufQ[idx] = this.highlightTimer;
        }

        if (this.intBufT[idx] == 1) {
            this.objectOwner[idx] |= 16777216;
        }

        if (this.removed[idx] && this.intBufT[idx] == 0) {
            this.selectPlayer(idx);
            this.setActorType(idx, 0);
        } else if (this.intBufM[idx] != this.intBufQ[idx]) {
            this.steerUnit(idx, this.intBufY[idx]);
            this.setActorType(idx, 1);
            this.stepPath(idx, 0, 0);
        } else {
            this.intBufI[idx] = 1;
            this.setActorType(idx, 0);
        }
    }

    public final int scoreRetreat(int[] units, int idx) {
        units[2] = 0;
        // Each condition adds 50, so the result is one of 0, 50 or 100.
        if (this.levelWidth[this.intBufT[idx]] == 3 || this.levelWidth[this.intBufT[idx]] == 5) {
            units[2] += 50;
        }

        if (getBallHolder() < 0) {
            units[2] += 50;
        }
        return units[2];
    }

    public final void approachTarget(int[] units, int idx) {
        if (units[3] == 1 && this.intBufU[idx] >= 0) {
            this.intBufQ[idx] = this.intBufM[this.intBufU[idx]];
            int offset;
            // The unit lines up 10 pixels on its own side of the target, with the side taken from
            // the sign of its first waypoint X.
            if (this.objectPaths[idx][0] < 0) {
                offset = -10;
            } else {
                offset = 10;
            }

            this.intBufP[idx] = this.intBufL[this.intBufU[idx]] + offset;
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.intBufY[idx]);
            this.stepPath(idx, 0, 0);
            // Once the unit has passed above the target, it drops the target and resets to step 0.
            if (this.intBufM[idx] < this.intBufM[this.intBufU[idx]]) {
                this.setMarkedPlayer(idx, -1);
                units[3] = 0;
            }
        } else {
            this.moveTowardEdge(units, idx);
            if (this.intBufC[idx] == 0) {
                this.intBufI[idx] = 4;
            }
            this.objectOwner[idx] |= 16777216;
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
        if (this.objectPaths[idx][this.extraC[idx] - 1] < 0) {
            leftSide = true;
        }
        int offsetX;
        // Outside the threshold and above Y 0, the unit only steers back toward X = plus or minus
        // 46 at Y 0. It does not step the path in this branch.
        if ((this.intBufL[idx] < units[4] || !leftSide) && (this.intBufL[idx] > units[4] || leftSide) || this.intBufM[idx] <= 0) {
            int result;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.pathY[this.intBufT[idx]] * 8 + slot;
                if ((this.frameCodes[other] == 9 || this.frameCodes[other] == 1 || this.objectKinds[other] == 0)
                        && (this.intBufL[other] <= units[4] || !leftSide) && (this.intBufL[other] >= units[4] || leftSide)
                        && this.intBufM[other] < 0) {
                    this.setMarkedPlayer(idx, other);
                    break;
                }
            }

            if (this.intBufU[idx] >= 0) {
                if (getBallHolder() == this.intBufU[idx]) {
                    result = this.moveUnitTo(idx, 1, 0, this.intBufY[idx]);
                    if (result < 0) {
                        return;
                    }
                } else {
                    this.moveUnitTo(idx, 2, 0, this.intBufY[idx]);
                }

                this.stepPath(idx, 0, 0);
            } else {
                offsetX = 0;
                if (leftSide) {
                    offsetX -= 46;
                } else {
                    offsetX += 46;
                }

                if (this.intBufL[idx] == offsetX && this.intBufM[idx] == 0) {
                    this.setActorType(idx, 0);
                } else {
                    this.intBufP[idx] = offsetX;
                    this.intBufQ[idx] = 0;
                    this.setActorType(idx, 1);
                    this.steerUnit(idx, this.intBufY[idx]);
                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.intBufP[idx] = 0;
            this.intBufQ[idx] = 0;
            if (leftSide) {
                offsetX = -46;
            } else {
                offsetX = 46;
            }
            this.intBufP[idx] += offsetX;
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.intBufY[idx]);
        }
    }

    public final boolean updateTarget(int[] units, int idx) {
        int enemy;
        if (this.intBufU[idx] >= 0 && (enemy = this.findNearestEnemy(units, idx)) >= 0) {
            this.setMarkedPlayer(idx, enemy);
            units[3] = 1;
            this.objectOwner[idx] &= -2050;
            this.objectOwner[idx] |= 20480;
        }

        // Kind-3 units keep their X target pinned to their first waypoint relative to the team
        // base.
        if (this.intBufU[idx] >= 0 && this.objectKinds[idx] == 3
                && this.intBufP[idx] != this.objectPaths[idx][0] + this.pathLength[this.intBufT[idx]]) {
            this.intBufP[idx] = this.objectPaths[idx][0] + this.pathLength[this.intBufT[idx]];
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
        if (this.objectPaths[idx][0] < 0) {
            leftSide = true;
        }

        int best = 0;
        int bestSlot = -1;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.objectKinds[this.pathY[this.intBufT[idx]] * 8 + slot] == 3) {
                if (leftSide) {
                    if (this.objectPaths[this.pathY[this.intBufT[idx]] * 8 + slot][0] < best) {
                        best = this.objectPaths[this.pathY[this.intBufT[idx]] * 8 + slot][0];
                        bestSlot = slot;
                    }
                } else if (this.objectPaths[this.pathY[this.intBufT[idx]] * 8 + slot][0] > best) {
                    best = this.objectPaths[this.pathY[this.intBufT[idx]] * 8 + slot][0];
                    bestSlot = slot;
                }
            }
        }

        int result;
        if (bestSlot == -1) {
            result = -1;
        } else {
            result = this.pathY[this.intBufT[idx]] * 8 + bestSlot;
        }

        return result;
    }

    public final void seekCover(int[] units, int idx) {
        if (!this.isKickoffDone && this.levelWidth[this.intBufT[idx]] != 5) {
            this.intBufE[idx] = 0;
            this.intBufF[idx] = 0;
            this.setActorType(idx, 16);
        } else {
            if (this.intBufU[idx] < 0) {
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 75, 25, 0, -1, -1));
            }

            if (this.intBufU[idx] >= 0) {
                int result = this.moveUnitTo(idx, 1, 0, this.intBufY[idx]);
                if (result < 0) {
                    return;
                }

                this.stepPath(idx, 0, 0);
            }
        }
    }

    public final int scoreCharge(int[] units, int idx) {
        units[2] = 0;
        if ((this.levelWidth[this.intBufT[idx]] == 3 || this.levelWidth[this.intBufT[idx]] == 5)
                && (getBallHolder() >= 0 && this.intBufT[getBallHolder()] == this.intBufT[idx] || Math.abs(this.menuY) == Math.abs(-60000))) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void resolveAttack(int[] units, int idx) {
        if (this.activeUnit2 >= 0) {
            this.setMarkedPlayer(idx, this.activeUnit2);
        }

        this.objectOwner[idx] |= 16777216;
        int result;
        if (this.intBufU[idx] != -1) {
            // A fixed limit of 10 is passed here instead of intBufY.
            result = this.moveUnitTo(idx, 1, 0, 10);
            if (result < 0) {
                return;
            }
        } else {
            if (getBallHolder() >= 0) {
                this.intBufP[idx] = this.intBufL[idx] + this.intBufE[getBallHolder()];
            } else {
                this.intBufP[idx] = this.intBufL[idx];
            }

            this.intBufQ[idx] = this.intBufM[idx];
        }

        if (this.stepPath(idx, 0, 0) == 1) {
            this.setActorType(idx, 30);
        }
    }

    public final int scoreSpecial(int[] units, int idx) {
        units[2] = 0;
        if (this.frameCodes[idx] == 12) {
            units[2] += 90;
        }
        return units[2];
    }

    /**
     * Allocates all per-unit arrays for 16 slots, which is two teams of eight. animCells
     * holds 56 entries rather than 16. The nested path and animation arrays are left null and must
     * be filled before the AI methods read them.
     */
    public final void initArrays() {
        this.byteRowsA = new byte[16][];
        this.intBufC = new int[16];
        this.intBufD = new int[16];
        this.intBufE = new int[16];
        this.intBufF = new int[16];
        this.intBufG = new int[16];
        this.intBufH = new int[16];
        this.intBufI = new int[16];
        this.intBufJ = new int[16];
        this.intBufK = new int[16];
        this.intBufL = new int[16];
        this.intBufM = new int[16];
        this.intBufN = new int[16];
        this.intBufO = new int[16];
        this.intBufP = new int[16];
        this.intBufQ = new int[16];
        this.intBufR = new int[16];
        this.intBufS = new int[16];
        this.intBufT = new int[16];
        this.byteBufH = new byte[16];
        this.cooldown2 = new long[16];
        this.intBufU = new int[16];
        this.intBufV = new int[16];
        this.intBufW = new int[16];
        this.intBufX = new int[16];
        this.intBufY = new int[16];
        this.animCells = new short[56][];
        this.frameCount4 = new int[16];
        this.animFrames = new int[16][][];
        this.intBufZ = new int[16];
        this.objectX = new int[16];
        this.objectY = new int[16];
        this.objectFrame = new int[16];
        this.objectFlags = new byte[16];
        this.objectState = new int[16];
        this.objectTimer = new int[16];
        this.active = new boolean[16];
        this.visible = new boolean[16];
        this.removed = new boolean[16];
        this.objectOwner = new int[16];
        this.sprites = new Sprite[16];
        this.objectKinds = new int[16];
        this.extraC = new int[16];
        this.frameCodes = new int[16];
        this.intBufAP = new int[16];
        this.objectPaths = new int[16][];
        this.objectTargets = new int[16][];
        this.intBufAQ = new int[16];
        this.spawnCount = new int[16];
        this.spawnDelay = new int[16];
        this.spawnTimer = new int[16];
    }

    /**
     * Does nothing while numBD bit 4 is set. Otherwise it decides what unit a does as the
     * ball approaches, based on its distance to the cursor and on bonusEnd.
     */
    public final void tryAttackTarget(int a) {

        if ((numBD & 4) != 0) {
            return;
        }

        if (getBallHolder() == -1) {
            int dist = distanceSquared(intBufL[a], intBufM[a], highlightW, highlightH);

            //構え 射程
            {
                // The range is 36 units; actions are picked at 36 and 72, which in squared form is
                // 1296 and 5184.
                int TOMATO_RG = 36;

                if (!(objectKinds[a] == 15)) {
                    if (dist <= (TOMATO_RG * TOMATO_RG) && bonusEnd < 300) {
                        setActorType(a, 5);
                    }

                    else if (dist <= ((TOMATO_RG * TOMATO_RG) * 4) && getBallHolder() == -1) {
                        if (bonusEnd < 600 && bonusEnd > 150 && distanceSquared(highlightFrame, highlightTimer, intBufL[a], intBufM[a]) > TOMATO_RG * TOMATO_RG) {
                            setActorType(a, 35);
                        } else if (bonusEnd > 0) {
                            if (intBufE[a] == 0 && intBufF[a] == 0) {
                                setActorType(a, 21);
                            } else if (bonusEnd < 1200) {
                                setActorType(a, 19);
                            }
                        }
                    }
                }
            }

            if ((bonusEnd > 0 && bonusEnd < 300) || (intBufC[a] == 35 && bonusEnd < 600)) {
                if (!(objectKinds[a] == 15)) {
                    int range = 3000;

                    {
                        int A = 0;

                        // This stops the modulo below from working with a range that is too small
                        // or zero; the random bonus adds 0 to moveRange-1 multiples of 1296.
                        if (moveRange < 3) {
                            moveRange = 3;
                        }

                        try {
                            range = 3000 + ((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % ((moveRange) - 0) + 0) * (36 * 36);

                        } catch (Exception e) {
                            range = 3000;
                        }

                        if (groupType[intBufT[a]] == 1 || intBufT[a] == 1) {
                            range = 15000;
                        }
                    }

                    if (dist < (range)) {
                        if ((groupType[intBufT[a]] == 0 && levelWidth[intBufT[a]] == 0) && !(objectKinds[a] == 0 || objectKinds[a] == 3 || objectKinds[a] == 17) && !(objectKinds[a] == 15) && !(focusIndex == a)) {
                            return;
                        }

                        if (groupType[intBufT[a]] == 1) {
                            if (objectKinds[a] == 21 || objectKinds[a] == 24 || objectKinds[a] == 4 || objectKinds[a] == 12 || objectKinds[a] == 13 ||
                                    objectKinds[a] == 23 || objectKinds[a] == 14) {
                                return;
                            }

                            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 10 + 0) < 7 - activeScreen || intBufQ[a] > 1164) {
                                return;
                            }
                        }

                        // For group type 1 the take succeeds only when a roll from 0 to 99 beats
                        // byteRowsA[activeIndex][1]; type 0 always succeeds.
                        if ((groupType[intBufT[a]] == 1 && activeIndex >= 0 && ((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) > byteRowsA[activeIndex][1]) || groupType[intBufT[a]] == 0) {
                            pathX[intBufT[a]] = a;
                            // Clears the other side's leader so that only one side holds the ball.
                            pathX[pathY[intBufT[a]]] = -1;
                            numBD |= 1;
                            objectOwner[a] |= 512;
                            showTimer = false;

                            {
                                if (pathDone[intBufT[a]] && levelWidth[intBufT[a]] != 4) {
                                    selectPlayer(a);
                                }

                                objectOwner[a] &= ~(1 << 24);

                                if (groupType[intBufT[a]] == 1 && levelWidth[pathY[intBufT[a]]] == 0) {
                                    moveMode = a;

                                    if (intBufT[a] == 1) {
                                        colIndex2 = 0;
                                    }
                                } else {

                                    if (intBufT[a] == 0) {
                                        // Counts consecutive takes by group 0, and the fifth sets
                                        // an achievement bit.
                                        if ((++colIndex2) >= 5) {
                                            bootTime |= 0x1000L;
                                        }
                                    }

                                    // Depth is counted in 23-unit cells from the group's base; for
                                    // example 920 units down gives 40.
                                    int I_MYDEPTH = ((intBufM[a] - pathIndex[intBufT[a]]) / 23);

                                    {
                                        if (gameMode == 1 && groupType[0] == 0) {
                                            if (I_MYDEPTH > 30) {
                                                bootTime |= 4L;
                                            }

                                            if (I_MYDEPTH > 50) {
                                                bootTime |= 0x4000000L;
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } else if (bonusEnd == 0) {
                if ((numBD & (1 | 8 | 16)) != 0) {
                    {
                        isLoaded = true;
                        isInitialized = false;

                        if (dist <= (36 * 36)) {
                            if ((aiLevel == 3 && groupType[intBufT[a]] == 0)) {
                                playReady = false;
                                gameState = 3;
                                clockTicks = 1;
                                swapSides();
                                moveDelay = 1;
                            } else if ((aiLevel == 2 && groupType[intBufT[a]] == 1)) {
                                playReady = false;
                                gameState = 3;
                                clockTicks = 1;

                                if (highlightH < -1141) {
                                    setTargetHeight(1, highlightW, -696);
                                } else {
                                    setTargetHeight(1, highlightW, highlightH);
                                }

                                moveDelay = 1;

                            } else {
                                pathX[intBufT[a]] = a;
                                pathX[pathY[intBufT[a]]] = -1;
                                numBD |= 1;
                                objectOwner[a] |= 512;

                                if (pathDone[intBufT[a]]) {
                                    selectPlayer(a);
                                }

                                objectOwner[a] &= ~(1 << 24);
                                showTimer = false;
                            }
                        }
                    }
                }
            }
        }

        // 60000 acts as a sentinel for an unset bottom limit, which is filled from the selected
        // unit on first use.
        if (menuY == Math.abs(-60000) && getBallHolder() >= 0) {
            menuY = glideSpeed = intBufM[getBallHolder()];
        }
    }

    public final boolean claimTarget(int a) {
        if (pathX[intBufT[a]] == -1) {
            // 20736 is 144 squared.
            if (distanceSquared(intBufL[a], intBufM[a], highlightW, highlightH) <= 20736) {
                setActorType(a, 5);
                pathX[intBufT[a]] = a;
                numBD |= 1;
                numBD &= ~4;
                objectOwner[a] |= 512;
                objectOwner[a] &= ~(1 << 25);

                {
                    if (pathDone[intBufT[a]]) {
                        selectPlayer(a);
                    }
                }

                return true;
            }
        }

        return false;
    }

    public final void setPairCooldown(int a, int b) {
        {
            objectOwner[a] |= (1 << 20);
            // The partner gets the same cooldown flag only when a roll from 0 to 99 is below
            // byteRowsA[a][1].
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) < byteRowsA[a][1]) {
                objectOwner[b] |= (1 << 20);
            }

            cooldown2[a] = cooldown2[b] = 0;
        }

        setMarkedPlayer(b, a);
        return;
    }

    public final void bounceUnits(int a, int b) {
        {
            // A roll from 1 to 9 gives a 5 in 9 chance that a is flagged with the short 2000
            // cooldown; otherwise b is flagged with 4500.
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 9 + 1) < 6) {
                objectOwner[a] |= (1 << 20);
                cooldown2[a] = 2000;
                cooldown2[b] = 2000;
            } else {
                objectOwner[b] |= (1 << 20);
                cooldown2[a] = 4500;
                cooldown2[b] = 4500;
            }
        }

        {
            {
                int myX = intBufL[a];
                int myY = intBufM[a];
                int targetX = intBufL[b];
                int targetY = intBufM[b];

                int dx = Math.abs(myX - targetX);
                int dy = Math.abs(myY - targetY);
                boolean SIDE_OR_UPDOWN_SSSLASH = (((intBufI[a] & 4) != 0 || (intBufI[a] & 1) != 0));

                // The pair is lined up one unit apart on the axis they face, and each is turned
                // toward the other.
                if (!SIDE_OR_UPDOWN_SSSLASH) {
                    // 横の場合
                    intBufM[a] = intBufM[b];

                    if (intBufL[a] > intBufL[b]) {
                        intBufL[a] = intBufL[b] + 1;
                        intBufI[a] = 2;
                        intBufI[b] = 8;
                    } else {
                        intBufL[a] = intBufL[b] - 1;
                        intBufI[a] = 8;
                        intBufI[b] = 2;
                    }

                } else {
                    intBufL[a] = intBufL[b];

                    if (intBufM[a] > intBufM[b]) {
                        intBufM[a] = intBufM[b] + 1;
                        intBufI[a] = 4;
                        intBufI[b] = 1;
                    } else {
                        intBufM[a] = intBufM[b] - 1;
                        intBufI[a] = 1;
                        intBufI[b] = 4;
                    }
                }

            }
        }

        setActorType(a, 13);
        setActorType(b, 13);

        {
            {
                setMarkedPlayer(b, a);
                cooldown2[b] = cooldown2[a];
            }

            objectOwner[b] |= (1 << 18);
            intBufE[b] = 0;
            intBufF[b] = 0;
            objectOwner[a] |= (1 << 18);
            intBufE[a] = 0;
            intBufF[a] = 0;
        }

        return;
    }

    public final void chaseUnit(int a, int b) {
        // 80% of calls make b react; when b already carries flag bit 18 it does not react.
        if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) < 80) {

            if ((objectOwner[b] & (1 << 18)) == 0) {
                setMarkedPlayer(b, a);

                {
                    int velsq = (intBufE[b] * intBufE[b]) + (intBufF[b] * intBufF[b]);

                    if (!(velsq < intBufY[b] * intBufY[b]) || (b == findKeeper(intBufT[b]))) {
                        setActorType(b, 42);
                        playSound(13, false, 1);
                    } else {
                        setActorType(b, 11);
                    }
                }

                rowIndex = a;

                if (!keyPending) {
                    vibrate(800);
                    keyPending = true;
                }
            }

            // About 1% of the time the ball is knocked loose, projected ten frames along a's
            // velocity and clamped to the field, which spans ±852 by ±1392.
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) > 98 && Math.abs(intBufM[b]) < 1164) {
                pathX[pathY[intBufT[a]]] = -1;

                int tempX = intBufL[b] + (intBufE[a] * 10), tempY = intBufM[b] + (intBufF[a] * 10);
                showTimer = true;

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
                objectOwner[b] &= ~(1 << 9);
                intBufY[b] += 3;
                numBD |= 8;
            }
        }

        {
            int velsq = (intBufE[a] * intBufE[a]) + (intBufF[a] * intBufF[a]);

            if (velsq < intBufY[a] * intBufY[a]) {
                setActorType(a, 10);
            } else {
                setActorType(a, 41);
            }

            intBufE[a] = 0;
            intBufF[a] = 0;
        }

        return;
    }

    public final void attackUnit(int a, int b) {
        // Targets of actor types 9, 22 and 31 are hit only when a roll from 0 to 99 is at or below
        // byteRowsA[a][3]; a failed roll sets bit 19 on a, and tryEngage then rejects a.
        if (!(intBufC[b] == 9 || intBufC[b] == 22 || intBufC[b] == 31)
                || (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) <= byteRowsA[a][3])) {

            // True only when neither unit is the selected one, in which case both bounce apart
            // instead of one chasing.
            boolean ENEMY_EACH_OTHER = (b != getBallHolder() && a != getBallHolder());
            {
                if (intBufC[a] == 2) {
                    if (((intBufI[a] & 4) != 0)) {
                        intBufM[a] = intBufM[b] + 1;
                    }

                    setPairCooldown(a, b);

                    return;
                } else {
                    if (ENEMY_EACH_OTHER) {
                        bounceUnits(a, b);
                        return;
                    } else {
                        {
                            if (((intBufI[a] & 4) != 0)) {
                                intBufM[a] = intBufM[b] + 1;
                            }
                        }

                        chaseUnit(a, b);

                        return;
                    }
                }

            }

        } else {
            objectOwner[a] |= (1 << 19);
        }
    }

    public final boolean tryEngage(int a, int b) {
        // gameState 0 blocks all engagement; the checks run cheapest first, and a mismatched
        // target is retargeted before the attack.
        if (!(gameState == 0)) {
            if (b == -1) {
                return false;
            }

            if (intBufT[a] == intBufT[b]) {
                return false;
            }

            if (isAirType(a)) {
                return false;
            }

            if (isSpecialType(b)) {
                return false;
            }

            if ((objectOwner[a] & (1 << 19)) != 0) {
                return false;
            }

            if (intBufU[a] != b) {
                setMarkedPlayer(a, b);
            }

            attackUnit(a, b);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 only when the unit has reached intBufP/intBufQ on both axes and no path-advance
     * or overshoot branch took over; every other exit returns 0.
     */
    public final int stepPath(int a, int b, int c) {
        int oldX = intBufL[a];
        int oldY = intBufM[a];
        int nextX = intBufL[a] + intBufE[a];
        int nextY = intBufM[a] + intBufF[a];

        updateDirection(a);

        // With bit 13 set the unit is overshooting: it keeps moving by its velocity and the target
        // is pushed ahead by the last path segment, so it never arrives; this needs extraC[a]
        // >= 2.
        if ((objectOwner[a] & (1 << 13)) != 0) {
            intBufP[a] = intBufL[a] + (objectPaths[a][extraC[a] - 1] - objectPaths[a][extraC[a] - 2]);
            intBufQ[a] = intBufM[a] + (objectTargets[a][extraC[a] - 1] - objectTargets[a][extraC[a] - 2]);
            intBufL[a] = nextX;
            intBufM[a] = nextY;
            return 0;
        }

        boolean xMove = intBufL[a] != intBufP[a];
        boolean yMove = intBufM[a] != intBufQ[a];

        if (xMove) {
            // Stepping past the target snaps onto it, so a speed larger than the remaining gap
            // cannot make the unit oscillate around the point.
            if ((oldX < intBufP[a] && nextX > intBufP[a]) || (oldX > intBufP[a] && nextX < intBufP[a])) {
                xMove = false;
                intBufL[a] = intBufP[a];
            } else {
                intBufL[a] = nextX;
            }
        }

        if (yMove) {
            if ((oldY < intBufQ[a] && nextY > intBufQ[a]) || (oldY > intBufQ[a] && nextY < intBufQ[a])) {
                yMove = false;
                intBufM[a] = intBufQ[a];
            } else {
                intBufM[a] = nextY;
            }
        }

        // A zero velocity on one axis never closes the gap on that axis, so it is snapped once the
        // other axis has settled; otherwise the unit would wait forever.
        if (intBufE[a] == 0 && yMove == false) {
            xMove = false;
            intBufL[a] = intBufP[a];
        }

        if (intBufF[a] == 0 && xMove == false) {
            yMove = false;
            intBufM[a] = intBufQ[a];
        }

        if (xMove == false && yMove == false) {
            // Bit 1 of b advances to the next waypoint while any remain, and the 1 is not returned
            // for intermediate points.
            if ((b & 1) != 0) {
                if (byteBufH[a] < extraC[a] - 1) {
                    intBufL[a] = intBufP[a];
                    intBufM[a] = intBufQ[a];
                    byteBufH[a]++;
                    followPath(a);
                    return 0;
                }
            }

            // Bit 2 of b switches to overshoot mode instead of stopping; with zero velocity the
            // next target is extended along the final path segment before moving.
            if ((b & 2) != 0) {
                objectOwner[a] |= (1 << 13);

                if (intBufE[a] == 0 && intBufF[a] == 0) {
                    intBufP[a] = intBufL[a] + (objectPaths[a][extraC[a] - 1] - objectPaths[a][extraC[a] - 2]);
                    intBufQ[a] = intBufM[a] + (objectTargets[a][extraC[a] - 1] - objectTargets[a][extraC[a] - 2]);
                    nextX = intBufL[a] + intBufE[a];
                    nextY = intBufM[a] + intBufF[a];
                }

                byteBufH[a]++;
                intBufL[a] = nextX;
                intBufM[a] = nextY;

                return 0;
            }

            // Bit 4 of b lands exactly on the target and switches to action c.
            if ((b & 4) != 0) {
                intBufL[a] = intBufP[a];
                intBufM[a] = intBufQ[a];
                byteBufH[a]++;
                setActorType(a, c);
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
            startSlot = pathY[intBufT[a]];
        } else {
            startSlot = intBufT[a];
        }

        // Each group owns eight consecutive slots, so group g uses slots g*8 to g*8+7.
        for (int i = startSlot * 8; i < (startSlot + 1) * 8; i++) {
            if (!isSpecialType(i) && i != a) {
                if (!((b & 1) != 0 || ((b & 128) != 0 && frameCodes[i] == c) || ((b & 128) == 0 && objectKinds[i] == c))) {
                    continue;
                }

                if ((b & 256) != 0) {
                    if (intBufU[i] != f && intBufV[i] == 0) {
                        continue;
                    }
                }

                if ((b & 2) != 0) {
                    if ((objectOwner[i] & (1 << 2)) != 0) {
                        continue;
                    }
                }

                int dist2 = 0;

                // With 512 every candidate gets the same a-to-f distance, so the pick falls to the
                // lowest slot that passes the filters.
                if ((b & 512) != 0 && f >= 0) {
                    dist2 = distanceSquared(intBufL[a], intBufM[a], intBufL[f], intBufM[f]);
                } else if ((b & 1024) != 0) {
                    dist2 = distanceSquared(objectPaths[a][extraC[a] - 1],
                            objectTargets[a][extraC[a] - 1], intBufL[i], intBufM[i]);
                } else {
                    dist2 = distanceSquared(intBufL[a], intBufM[a], intBufL[i], intBufM[i]);
                }

                if (dist2 > d) {
                    continue;
                }

                if ((b & 16) != 0) {
                    int myHomeDist = distanceSquared(intBufL[a], intBufM[a], intBufR[i], intBufS[i]);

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
        setActorType(a, 1);

        // Bit 32 follows the selected unit, or the cursor when nothing is selected, leading it by
        // one frame of its velocity.
        if ((b & 32) != 0) {
            int leaderIndex = getBallHolder();
            int leaderX = 0;
            int leaderY = 0;
            int leaderVelX = 0;
            int leaderVelY = 0;

            if (leaderIndex >= 0) {
                leaderX = intBufL[leaderIndex];
                leaderY = intBufM[leaderIndex];
                leaderVelX = intBufE[leaderIndex];
                leaderVelY = intBufF[leaderIndex];
                setMarkedPlayer(a, leaderIndex);
            } else {
                leaderX = highlightW;
                leaderY = highlightH;
                leaderVelX = highlightX;
                leaderVelY = highlightY;
                setMarkedPlayer(a, -1);
            }

            if ((b & 4) != 0) {
                if ((b & 8) != 0) {
                    c *= c;
                }

                if (distanceSquared(intBufL[a], intBufM[a], leaderX, leaderY) < c) {
                    return -2;
                }
            }

            int leadTargetX = leaderX + leaderVelX;
            int leadTargetY = leaderY + leaderVelY;
            intBufP[a] = leadTargetX;
            intBufQ[a] = leadTargetY;

            if (intBufU[a] >= 0 && (b & 1) != 0) {
                val = distanceSquared(intBufL[a], intBufM[a], intBufL[intBufU[a]], intBufM[intBufU[a]]);

                // 5184 is 72 squared and 20736 is 144 squared; within 72 the unit tries to engage,
                // and within 144 it is marked with bit 21.
                if (val <= 5184) {
                    if (tryEngage(a, intBufU[a])) {
                        return -6;
                    }
                } else {
                    if (val <= 20736 && (objectOwner[a] & (1 << 21)) == 0) {
                        objectOwner[a] |= (1 << 21);
                    }
                }
            } else {
                val = distanceSquared(intBufL[a], intBufM[a], highlightW, highlightH);
            }

            return val;
        }

        if (isSpecialType(intBufU[a])) {
            return -3;
        }

        if ((b & 4) != 0) {
            int maxDistSq = c;

            if ((b & 8) != 0) {
                maxDistSq = maxDistSq * maxDistSq;
            }

            if (distanceSquared(intBufL[a], intBufM[a], intBufL[intBufU[a]], intBufM[intBufU[a]]) > maxDistSq) {
                return -2;
            }
        }

        if ((b & 16) != 0) {
            if (approachDistance(a, intBufU[a]) <= 0) {
                return -5;
            }
        }

        int predictedTargetX = intBufL[intBufU[a]] + intBufE[intBufU[a]];
        int predictedTargetY = intBufM[intBufU[a]] + intBufF[intBufU[a]];
        intBufP[a] = predictedTargetX;
        intBufQ[a] = predictedTargetY;

        val = distanceSquared(intBufL[a], intBufM[a], intBufL[intBufU[a]], intBufM[intBufU[a]]);

        if (val <= 5184 && ((b & 1) != 0 || pathX[pathY[intBufT[a]]] == intBufU[a])) {
            if (tryEngage(a, intBufU[a])) {
                return -6;
            }
        } else {
            if ((b & 2) != 0) {
                if (intBufE[intBufU[a]] == 0 && intBufF[intBufU[a]] == 0 && val < 1296) {
                    setActorType(a, 0);
                } else {
                    // Slows the unit to three quarters of d while shadowing the target; for d = 8
                    // this gives 6.
                    steerUnit(a, (3 * d) >> 2);
                }

            } else if (val <= 20736 && (objectOwner[a] & (1 << 21)) == 0) {
                if ((b & 1) != 0 && intBufU[a] == getBallHolder()) {
                    objectOwner[a] |= (1 << 21);
                }
            }
        }

        return val;
    }

    /**
     * Returns the distance to intBufP/intBufQ. Velocity changes by DEFAULT_CPU_VEL per call, so
     * speed ramps up and down rather than jumping.
     */
    public final int steerUnit(int a, int b) {
        int NUM__LAS_SPEED = b;
        int potentialDx = intBufP[a] - intBufL[a];
        int potentialDy = intBufQ[a] - intBufM[a];
        int distance = sqrt((potentialDx * potentialDx) + (potentialDy * potentialDy));
        int moveX, moveY;

        // Beyond 3 units the move vector is scaled to length b; for example a gap of (30, 40) at
        // speed 5 gives (3, 4).
        if (distance > 3) {
            moveX = potentialDx * NUM__LAS_SPEED / distance;
            moveY = potentialDy * NUM__LAS_SPEED / distance;

        } else if ((objectOwner[a] & (1 << 11)) != 0 || pathSpeed[intBufT[a]] == 3) {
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
            if ((intBufE[a] ^ moveX) < 0) {
                intBufE[a] = moveX;
            } else if (Math.abs(intBufE[a]) < Math.abs(moveX)) {
                intBufE[a] += (moveX >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;

            } else if (Math.abs(intBufE[a]) > Math.abs(moveX)) {
                int NUM__LAS_VERY_SIMPLE = intBufE[a] >= 0 ? 1 : -1;

                intBufE[a] -= NUM__LAS_VERY_SIMPLE * DEFAULT_CPU_VEL;
                // Stops deceleration from overshooting through zero into the opposite direction.
                if ((NUM__LAS_VERY_SIMPLE ^ intBufE[a]) < 0) {
                    intBufE[a] = 0;
                }

            }

            if ((intBufF[a] ^ moveY) < 0) {
                intBufF[a] = moveY;
            } else if (Math.abs(intBufF[a]) < Math.abs(moveY)) {
                intBufF[a] += (moveY >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;
            } else if (Math.abs(intBufF[a]) > Math.abs(moveY)) {
                int NUM__LAS_VERY_SIMPLE = intBufF[a] >= 0 ? 1 : -1;

                intBufF[a] -= NUM__LAS_VERY_SIMPLE * DEFAULT_CPU_VEL;

                if ((NUM__LAS_VERY_SIMPLE ^ intBufF[a]) < 0) {
                    intBufF[a] = 0;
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
        int dx = b - intBufL[a];
        int dy = c - intBufM[a];
        int len;

        {
            // Longer vertical throws are capped at 1500 and shrink moveRange; with activeScreen 0
            // the values are 4, 5 or 6.
            if (dy > 1500) {
                dy = 1500;
                c = intBufM[a] + dy;

                moveRange = (4 - 2) + (2 - activeScreen);

            } else if (dy > 750) {
                moveRange = (4 - 1) + (2 - activeScreen);

            } else {
                moveRange = (4 - 0) + (2 - activeScreen);
            }

            len = sqrt((dx * dx) + (dy * dy));
        }

        {
            int leadTargetX = b + ((dx * SIZE_OF_CELL) / len);
            int leadTargetY = c + ((dy * SIZE_OF_CELL) / len);

            intBufP[a] = leadTargetX;
            intBufQ[a] = leadTargetY;

            if (intBufQ[a] > 1356) {
                intBufQ[a] = 1356;
            }

            if (intBufQ[a] < -1356) {
                intBufQ[a] = -1356;
            }
        }

        return len;
    }

    public final int moveTowardUnit(int a, int b, int c) {
        // futureSteps is derived from speed c; c must be large enough to keep it above zero, or
        // the next division fails. For c = 10 the result is 408320 / 54545 = 7.
        int futureSteps = (c * 1760 * 232 / 10) / 54545;
        int targetX = intBufL[b];
        int targetY = intBufM[b];
        int distance = distance(intBufL[a], intBufM[a], targetX, targetY);
        int estimatedFrames = (distance / futureSteps);
        {
            // Far targets get three extra frames of lead.
            if (estimatedFrames >= 15) {
                estimatedFrames += 3;
            }
        }

        int leadTargetX = targetX + (intBufE[b] * estimatedFrames);
        int leadTargetY = targetY + (intBufF[b] * estimatedFrames);

        intBufP[a] = leadTargetX;
        intBufQ[a] = leadTargetY;

        return estimatedFrames;
    }

    /**
     * Skips reached waypoints until steerUnit reports a nonzero distance; bit 12 of objectOwner disables
     * path following altogether.
     */
    public final void followPath(int a) {
        boolean PATHTOUNITFIN = false;

        if (!((objectOwner[a] & (1 << 12)) != 0)) {
            while (true) {
                if (byteBufH[a] < extraC[a] - 1) {
                    intBufP[a] = pathLength[intBufT[a]] + objectPaths[a][byteBufH[a] + 1];
                    intBufQ[a] = pathIndex[intBufT[a]] + objectTargets[a][byteBufH[a] + 1];
                }

                if (steerUnit(a, intBufY[a]) > 0) {
                    setActorType(a, 1);
                    return;
                }

                if (byteBufH[a] >= extraC[a] - 1) {
                    return;
                }

                byteBufH[a]++;
            }
        }
    }
}
