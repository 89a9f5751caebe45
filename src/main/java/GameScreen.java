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

	public final void updateScreen() {
		switch (quarter) {
			case 0: {
				// gameMode 3 skips the walk-out cutscene and goes to state 21, which sets up teams
				// without a coin toss.
				if (gameMode == 3) {
					bgImage = null;
					quarter = 21;
					System.gc();
					return;
				}
				quarter = 30;
				playSound(5, false, 1);
				scheduleSound(5, false, 1, 500L);
				return;
			}

			case 1:
				statIndex = 0;
				quarter = 19;
				return;

			case 2:
				flagT = false;
				isLoaded = false;
				showHint = false;
				spawnEnabled = false;
				quarter = 12;
				resetPlay();
				return;

			case 4:
				numAI = 0;
				cycleIndex = 0;
				cycleCount = 1;
				quarter = 2;
				if (aiLevel != 2 && aiLevel != 4) {
					// On fourth down a message is raised instead of resetting the play clock.
					// Otherwise a pending reset restores the play clock to 40 s and stops the game
					// clock.
					if (clockTicks == 4 && !isReady && !bonusPending) {
						if (!weatherOn) {
							queueAction(21, 6000);
						}
					} else if (showResult) {
						holdTimer = 40000L;
						showResult = false;
						playReady = false;
						if (showHelp) {
							showHelp = false;
						}
					}
					// This is the two-minute warning. It fires once per half, in even quarters
					// only, once the clock drops below 2:01. The clock is set to exactly 2:00 and
					// down is stepped back by one. The early return skips the break so the warning
					// message shows first.
					if (!bonusPending && aiLevel != 2 && gameClockMax < 120999L && clockSeconds % 2 == 0
							&& currentAction != 10 && !weatherOn) {
						bonusPending = true;
						playReady = false;
						queueAction(27, 6000);
						gameClockMax = 120000L;
						clockTicks--;
						return;
					}
				}
				break;

			case 8:
				// coin toss
				switch (choiceCount) {
					case 0:
						loadFormations();
						resetTeam(0);
						resetTeam(1);
						setState(0, homeTeam);
						setState(1, awayTeam);
						for (byte b = 0; b < 16; b++) {
							drawOrder[b] = b;
						}
						statIndex = 0;
						isBlocked = false;
						initMatch();
						choiceCount++;
						menuSprite.setAnimation(0);
						needsRedraw = true;
						break;
					case 1:
						menuSprite.setAnimation(1);
						if (needsRedraw) {
							updateViewTiles();
							redrawBackground();
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawCenteredText(screenGraphics, statTitle, 88, 14, 12, 1);
							paintCursorRing(screenGraphics);
							needsRedraw = false;
						}
						setViewBounds(70, 50, 40, 60);
						menuSprite.setPosition(88, 110);
						menuSprite.update();
						menuSprite.draw(screenGraphics);
						// The spin continues until the animation finishes or the key is pressed,
						// whichever comes first.
						if (!menuSprite.isAnimationDone() && !isKeyPressed(65600)) {
							break;
						}
						clearHeldKeys();
						menuSprite.setAnimation(0);
						// The raw random value is masked non-negative before the modulo. Of the
						// results 0 to 20, 11 are even and 10 are odd, so side 0 comes up slightly
						// more often.
						choiceOffset = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						choiceCount++;
						needsRedraw = true;
						break;
					case 2:
						if (needsRedraw) {
							updateViewTiles();
							redrawBackground();
							paintCursorRing(screenGraphics);
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawCenteredText(screenGraphics, statTitle, 88, 14, 12, 1);
							drawCenteredText(screenGraphics, getText(149), 88, 34, 12, 1);
							menuSprite.setPosition(88, 185);
							menuSprite.setAnimation(2 + choiceOffset);
							menuSprite.update();
							menuSprite.draw(screenGraphics);
							menuSprite.setAnimation(0);
							// inputState holds the side the player called. A match paints the
							// win popup frame, and a miss paints the loss frame.
							if (choiceOffset == inputState) {
								overlayAnimation.setPosition(88, 155);
								overlayAnimation.setAnimation(28);
								overlayAnimation.update();
								overlayAnimation.draw(screenGraphics);
							} else {
								overlayAnimation.setPosition(88, 155);
								overlayAnimation.setAnimation(29);
								overlayAnimation.update();
								overlayAnimation.draw(screenGraphics);
							}
							if (choiceOffset == 0) {
								drawCenteredText(screenGraphics, getText(5), 88, 210, 12, 1);
							} else {
								drawCenteredText(screenGraphics, getText(11), 88, 210, 12, 1);
							}
							needsRedraw = false;
						}
						if (hasKeyChange()) {
							clearHeldKeys();
							choiceCount++;
						}
						break;
					case 3:
						// On a lost toss choiceOffset is re-rolled, and step 4 uses the new value as
						// the opponent's choice of kicking team.
						if (choiceOffset == inputState) {
							showTimer = true;
							showRetryDialog();
						} else {
							choice = 1;
							showTimer = false;
							choiceOffset = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						}
						choiceCount++;
						break;
					case 4:
						if (showTimer) {
							// After a won toss inputState is read as the player's kick or
							// receive choice. Values other than 0 and 1 leave choice as it
							// was.
							switch (inputState) {
								case 0:
									choice = 0;
									break;
								case 1:
									choice = 1;
									break;
								default:
									break;
							}
						} else if (choiceOffset == 0) {
							choice = 1;
						} else {
							choice = 0;
						}
						// The coin sprite is released and nulled here. State 21 checks for null
						// before releasing, because it can be reached without a toss.
						menuSprite.free();
						menuSprite = null;
						System.gc();
						quarter = 11;
						break;
					default:
						break;
				}
				return;

			case 9: {
				if (teamHits[0] == 1) {
					if (gameState == 0) {
						if (isKeyReleased(3072)) {
							clearHeldKeys();
							startGameFromState();
						}
					} else if (isKeyReleased(3072)) {
						clearHeldKeys();
						startGameFromState();
					}
				}
				if (isVisible) {
					if (isKeyReleased(1) && teamTotals[0] > 0) {
						clearHeldKeys();
						teamTotals[0]--;
						isVisible = false;
						playDone = false;
						playReady = false;
						isReady = true;
						currentAction = 31;
						gameState = 3;
						// Starting a challenge turns aiLevel 3 into a normal play (1) before the
						// challenge phase (3) begins.
						if (aiLevel == 3) {
							aiLevel = 1;
						}
					}
					// The CPU side may challenge only in even quarters, while trailing, and with
					// under 90 s left. A challenge is consumed every time this fires.
					// isWaiting is always set in quarters 1 and 2, and only on a 50% roll
					// after that.
					if (teamTotals[1] > 0 && clockSeconds % 2 == 0 && byteBufJ[1] < byteBufJ[0] && gameClockMax < 90000L
							&& !isWaiting) {
						teamTotals[1]--;
						if (clockSeconds < 3 || (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
							isWaiting = true;
						}
						isVisible = false;
						playDone = false;
						playReady = false;
						isReady = true;
						currentAction = 31;
						gameState = 3;
						if (aiLevel == 3) {
							aiLevel = 1;
						}
					}
				}
				// A timeout needs clock left. It is accepted on kickoffs (aiLevel 2) in any mode,
				// and on aiLevel 3 only when teamHits[0] is 1.
				if (isKeyReleased(64) && timeO > 0L && (teamHits[0] == 1 && aiLevel == 3 || aiLevel == 2)) {
					clearHeldKeys();
					isInitialized = true;
				}
				updateGame();
				return;
			}

			case 11:
				updateMatch();
				updateCamera();
				renderMatch();
				return;

			case 12:
				finishFlag = 0;
				targetState = 0;
				if (showPopup) {
					showPopup = false;
					playReady = true;
				}
				// In gameMode 3 the selected entry overrides the play type. Entries 61 and 63
				// force aiLevel 4, with the ball at x 0 and a random y from randomBetween(1, 3).
				// Entries 60 and 62 force aiLevel 3.
				if (gameMode == 3 && (inputState == 61 || inputState == 63)) {
					aiLevel = 4;
					glideDistance = 0;
					glideSpeed = randomBetween(1, 3);
				}
				if (gameMode == 3 && (inputState == 60 || inputState == 62)) {
					aiLevel = 3;
				}
				placePlayers();
				placeBall();
				if (aiLevel == 0) {
					aiLevel = 1;
				}
				resetFormation();
				quarter = 9;
				gameState = 0;
				budget = 1000L;
				if (holdTimer > 4000L) {
					// With more than 4 s on the play clock, the snap waits 2 or 3 s chosen at
					// random. Otherwise it snaps at once.
					glideX = 2000 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0) * 1000;
				} else {
					glideX = 0;
				}
				if (gameMode != 3) {
					resetHud();
					showScore = true;
					showClock = true;
				}
				if (aiLevel == 2) {
					int offsetX = 0;
					int offsetY = 0;
					int kickoffY;
					// Kickoffs frame the camera at a fixed depth, deeper when isMirrored is set.
					// They return before the play clock is armed.
					if (isMirrored) {
						kickoffY = -696;
					} else {
						kickoffY = -464;
					}
					resetScrollPosition(0, kickoffY);
					// -60000 puts the marker far off screen, hiding it for kickoffs and aiLevel
					// 3.
					menuX = -60000;
					menuY = -60000;
					return;
				}
				resetScrollPosition(glideDistance, glideSpeed);
				if (aiLevel == 3) {
					menuX = -60000;
					menuY = -60000;
				} else {
					// The marker is offset from the ball by playIndex, with y equal to the
					// ball's y.
					menuX = playIndex + glideSpeed;
					menuY = glideSpeed;
				}
				playDone = true;
				return;

			case 14:
				if (menuResult == 0) {
					if (menuResult == 0) {
						currentBlock = -1;
						if (frameCount3 % 20 > 10) {
							screenGraphics.setColor(8388608);
						} else {
							screenGraphics.setColor(12434647);
						}
						// Rows sit at y = 210 - menuType * 16 + i * 16. For example, with 4
						// options they run from 146 to 194, and the arrows go 5 pixels above the
						// first row and 15 pixels below the last.
						drawArrowHead(screenGraphics, 88, 210 - menuType * 16 + 0 - 5, 1);
						drawArrowHead(screenGraphics, 88, 210 - menuType * 16 + (menuType - 1) * 16 + 15, 4);
					}
					if (isKeyPressed(131328)) {
						assetCount = inputState;
						clearHeldKeys();
						if (inputState < menuType - 1) {
							inputState++;
						} else {
							inputState = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(16388)) {
						assetCount = inputState;
						clearHeldKeys();
						if (inputState > 0) {
							inputState--;
						} else {
							inputState = menuType - 1;
						}
						needsRedraw = true;
					}
					if (isBlocked) {
						if (isKeyPressed(32784)) {
							assetCount = inputState;
							clearHeldKeys();
							adjustOption(-1, optionKeys[inputState]);
							needsRedraw = true;
						}
						if (isKeyPressed(8224)) {
							assetCount = inputState;
							clearHeldKeys();
							adjustOption(1, optionKeys[inputState]);
							needsRedraw = true;
						}
					}
				}
				if (needsRedraw) {
					if (musicOn) {
						if (clockMinutes == 8) {
							updateViewTiles();
							redrawBackground();
							paintCursorRing(screenGraphics);
						} else {
							renderFrame(screenGraphics);
							drawGrid(screenGraphics, 0, 0, 176, 220, 0);
						}
					}
					if (menuResult == 0) {
						if (musicOn) {
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawCenteredText(screenGraphics, statTitle, 88, 14, 12, 1);
							drawCenteredText(screenGraphics, getText(2996), 88, 34, 12, 1);
						}
						for (int i = 0; i < menuType; i++) {
							if (i == inputState) {
								drawRoundedTab(screenGraphics, 33, 210 - menuType * 16 + i * 16, 110, 12, 8388608, 0);
							} else if (i == assetCount || musicOn) {
								drawRoundedTab(screenGraphics, 33, 210 - menuType * 16 + i * 16, 110, 12, 3423317, 0);
							}
							// With editing on, only rows 1 through menuType - 4 show a value
							// and left and right arrows. The first row and the last three are
							// plain labels.
							if (isBlocked && i != 0 && i < menuType - 3) {
								if (i == inputState || i == assetCount || musicOn) {
									drawCenteredText(screenGraphics, optionTexts[i] + ": " + labelFor(optionKeys[i]),
											88, 210 - menuType * 16 + i * 16 + 10, 12, 1);
								}
								if (i == inputState) {
									screenGraphics.setColor(16777088);
									drawArrowHead(screenGraphics, 33, 210 - menuType * 16 + i * 16 + 5, 8);
									drawArrowHead(screenGraphics, 143, 210 - menuType * 16 + i * 16 + 5, 2);
								}
							} else if (i == inputState || i == assetCount || musicOn) {
								drawCenteredText(screenGraphics, optionTexts[i], 88, 210 - menuType * 16 + i * 16 + 10, 12, 1);
							}
						}
						if (showField) {
							drawParagraph(screenGraphics, getText(3055), 88, 50, 160, 30, 10, 1);
						} else if (showPlays) {
							drawParagraph(screenGraphics, getText(3083), 88, 50, 160, 30, 10, 1);
						}
					} else if (menuResult == 1) {
						overlayAnimation.setPosition(88, 110);
						overlayAnimation.setAnimation(currentBlock);
						overlayAnimation.update();
						overlayAnimation.draw(screenGraphics);
						int hint = -1;
						switch (currentBlock) {
							case 10:
								hint = 11 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0);
								break;
							case 11:
								if (finishFlag == 1) {
									hint = 5;
									break;
								}
								if (targetState == 1) {
									hint = 6;
									break;
								}
								hint = 7 + stepCount;
								break;
							case 14:
								hint = 0;
								break;
							case 15:
								hint = 1 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0);
								break;
							case 16:
								hint = 17 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 1 + 0);
								break;
							case 17:
								hint = 23;
								break;
							case 19:
								hint = 24;
								break;
							case 20:
								hint = 14;
								break;
							case 22:
								hint = 25;
								break;
							case 23:
								hint = 22;
								break;
							case 24:
								hint = 15;
								break;
							default:
								break;
						}
						// Hints are suppressed when columnCount is 1 and always suppressed in
						// gameMode 3.
						if (columnCount == 1 || gameMode == 3) {
							hint = -1;
						}
						if (hint >= 0) {
							drawPanelHeader(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
							screenGraphics.drawImage(badgeImage, 2, 159, 0);
							drawParagraph(screenGraphics, getText(stateTableY[hint]), 52, 175, 118, 48, 10, 4);
						}
					}
					musicOn = false;
					needsRedraw = false;
				}
				if (isKeyReleased(65600)) {
					updateState();
				}
				// A timed popup closes itself after menuFocus ms, but only on page 1. A
				// duration of 0 never expires.
				if (menuFocus > 0 && currentTime - statTime > menuFocus && menuResult == 1) {
					updateState();
					return;
				}
				break;

			case 15: {
				int slot = -1;
				int x = 0;
				int y = 0;
				switch (aiLevel) {
					case 2:
						x = numBB;
						y = numBC;
						break;
					case 3:
						slot = findKeeper(0);
						x = intBufN[slot];
						y = intBufO[slot];
						break;
					case 4:
						slot = findPlaymaker(0);
						x = intBufN[slot];
						y = intBufO[slot] - 2;
						break;
					default:
						break;
				}
				switch (lives) {
					case 0:
						// Stage 0 swings power between 0 and 6, one step every second frame,
						// reversing at each end. The first key press locks the power value.
						highlightCol = 0;
						if (frameCount3 % 2 == 0) {
							if (randomPick == 0) {
								initialLives++;
								if (initialLives > 6) {
									initialLives = 6;
									randomPick = 1;
								}
							} else {
								initialLives--;
								if (initialLives < 0) {
									initialLives = 0;
									randomPick = 0;
								}
							}
							needsRedraw = true;
						}
						if (isKeyPressed(65600)) {
							clearHeldKeys();
							randomPick = 0;
							lives = 1;
							needsRedraw = true;
						}
						break;
					case 1:
						// Stage 1 bounces the gauge height between 0 and 48. It moves 2 pixels per
						// frame below 12 and 4 pixels at or above 12, so it speeds up toward the
						// top.
						if (randomPick == 0) {
							if (highlightCol >= 12) {
								highlightCol += 4;
							} else {
								highlightCol += 2;
							}
							if (highlightCol > 48) {
								highlightCol = 48;
								randomPick = 1;
							}
						} else {
							if (highlightCol >= 12) {
								highlightCol -= 4;
							} else {
								highlightCol -= 2;
							}
							if (highlightCol < 0) {
								highlightCol = 0;
								randomPick = 0;
							}
						}
						if (isKeyPressed(65600)) {
							clearHeldKeys();
							quarter = 9;
							// Power 0 to 6 is re-centred to -3 to +3 before it is used as the
							// scroll offset.
							scrollTo(findKeeper(getActiveTeam()), initialLives - 3, 128, 128);
						}
						break;
					default:
						break;
				}
				if (lives == 0) {
					if (needsRedraw) {
						renderFrame(screenGraphics);
						if (aiLevel == 4) {
							menuFontA.setAnimation(12);
							menuFontA.setPosition(mapToViewX(0), 8);
							menuFontA.update();
							menuFontA.draw(screenGraphics);
						}
						gameLogic.setPosition(x, y);
						gameLogic.setAnimation(initialLives);
						gameLogic.update();
						gameLogic.draw(screenGraphics);
						drawHud();
						if (slot > -1) {
							// The selected slot is paired with slot 15 - slot, its counterpart in
							// the opposite half of the 16 players.
							drawSelection(slot, 15 - slot);
						}
						needsRedraw = false;
						return;
					}
					break;
				}
				if (needsRedraw) {
					renderFrame(screenGraphics);
					needsRedraw = false;
				} else {
					setViewBounds(30, y - 55, 116, 50);
				}
				gameLogic.setAnimation(initialLives);
				gameLogic.setPosition(x, y);
				gameLogic.update();
				gameLogic.draw(screenGraphics);
				gameLogic.setAnimation(initialLives + 7);
				gameLogic.setPosition(x, y);
				// The fill frame is clipped to a band highlightCol pixels tall ending 5 pixels
				// above y, so only that part of the gauge shows. The clip is then reset to the
				// full 176x220 screen.
				screenGraphics.setClip(0, y - 5 - highlightCol, 176, highlightCol);
				gameLogic.update();
				gameLogic.draw(screenGraphics);
				screenGraphics.setClip(0, 0, 176, 220);
				drawHud();
				if (slot > -1) {
					drawSelection(slot, 15 - slot);
					return;
				}
				break;
			}

			case 17:
				quarter = 4;
				clockMinutes = quarter;
				// An instant replay only starts for the popup tied to the current option mode, and
				// only when buildQueue is 0. Otherwise play continues from state 4.
				if ((teamHits[0] == 0 && currentBlock == 10 || teamHits[0] == 1 && currentBlock == 14) && buildQueue == 0) {
					numAI = cycleIndex;
					// cycleCount is moved back to the last frame written, with -1 wrapping to 59 so
					// it stays inside the 60-frame ring.
					cycleCount--;
					if (cycleCount == -1) {
						cycleCount = 59;
					}
					cycleDelay = 125;
					quarter = 18;
					cursorRun = false;
					return;
				}
				break;

			// Replay viewer over a ring buffer of 60 recorded frames. For each frame, slots 0 to
			// 15 hold players as x, y, frame, transform and sprite index, with a negative x
			// meaning the slot is not drawn. Slot 16 holds the ball, with x of -1 meaning no ball.
			// Slot 17 holds the camera position.
			case 18: {
				// replay viewer over a ring buffer of 60 recorded frames
				if (isKeyPressed(65600)) {
					cursorRun = !cursorRun;
				}
				if (isKeyPressed(131328) && cycleDelay < 250) {
					cycleDelay += 25;
				}
				if (isKeyPressed(16388) && cycleDelay > 0) {
					cycleDelay -= 25;
				}
				if (isKeyPressed(32784)) {
					// Stepping back moves two frames but never past cycleIndex, and the check
					// allows for wrap-around. For example, with start 58 and pos 0, 0 - 58 + 60 =
					// 2, so pos snaps to 58 instead of wrapping to 58 by subtraction.
					if (numAI >= cycleIndex && numAI - cycleIndex <= 2
							|| numAI < cycleIndex && numAI - cycleIndex + 60 <= 2) {
						numAI = cycleIndex;
					} else {
						numAI -= 2;
						if (numAI < 0) {
							numAI += 60;
						}
					}
					cursorRun = true;
				}
				if (isKeyPressed(8224)) {
					// This mirrors the backward step: it moves forward two frames, wraps modulo
					// 60, and clamps at cycleCount.
					if (numAI <= cycleCount && cycleCount - numAI <= 2
							|| numAI > cycleCount && cycleCount - numAI + 60 <= 2) {
						numAI = cycleCount;
					} else {
						numAI = (numAI + 2) % 60;
					}
					cursorRun = true;
				}
				// The viewer exits when it has reached the last frame and the 1.5 s hold has run
				// out, or on either of the two exit keys. The camera saved before the replay is
				// restored so the live view resumes where it was.
				if (numAI == cycleCount && budgetStart == 0L || isKeyPressed(4096) || isKeyPressed(2048)) {
					clearHeldKeys();
					quarter = clockMinutes;
					setScrollTarget(highlightX, highlightY);
					syncScrollTarget();
					resetScrollDelta();
				}
				camX = tileMap[numAI][17][0];
				camY = tileMap[numAI][17][1];
				updateViewTiles();
				redrawBackground();
				for (int i = 0; i < 16; i++) {
					if (tileMap[numAI][i][0] >= 0) {
						short spriteIndex = tileMap[numAI][i][4];
						sprites[spriteIndex].setAnimation(tileMap[numAI][i][2]);
						sprites[spriteIndex].transform = tileMap[numAI][i][3];
						sprites[spriteIndex].setPosition(tileMap[numAI][i][0], tileMap[numAI][i][1]);
						drawShadow(screenGraphics, tileMap[numAI][i][0], tileMap[numAI][i][1]);
						sprites[spriteIndex].draw(screenGraphics);
					}
				}
				if (tileMap[numAI][16][0] != -1) {
					spriteH.setAnimation(tileMap[numAI][16][2]);
					spriteH.transform = tileMap[numAI][16][3];
					spriteH.setPosition(tileMap[numAI][16][0], tileMap[numAI][16][1]);
					spriteH.draw(screenGraphics);
				}
				if (!cursorRun && numAI != cycleCount) {
					numAI = (numAI + 1) % 60;
				}
				// The hold is refreshed on every frame that is not the end frame. The countdown
				// therefore only starts once playback rests on cycleCount.
				if (numAI != cycleCount) {
					budgetStart = 1500L;
				}
				if (budgetStart > 0L) {
					budgetStart -= frameDelta;
					if (budgetStart < 0L) {
						budgetStart = 0L;
					}
				}
				// This sleep sets the playback speed. The speed keys change it in 25 ms steps
				// within 0 to 250 ms, and it blocks this thread for that long on each frame.
				try {
					Thread.sleep(cycleDelay);
				} catch (Exception ignored) {
				}
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 17);
				screenGraphics.fillRect(0, 203, 176, 17);
				int position;
				// Positions are unwrapped past the ring boundary before computing progress. For
				// example, with start 55, end 5 (65 after unwrapping) and pos 58, played = 3 and
				// total = 10, so 72 * 3 / 10 = 21 bar pixels are filled.
				if ((position = numAI) < cycleIndex) {
					position += 60;
				}
				int played = position - cycleIndex;
				int end;
				if ((end = cycleCount) < cycleIndex) {
					end += 60;
				}
				int total = end - cycleIndex;
				for (int bar = 0; bar < 72 * played / total; bar++) {
					screenGraphics.setColor(blendColor(40960, 8388608, bar, 72));
					screenGraphics.fillRect(36 + bar, 4, 1, 10);
				}
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(35, 4, 71, 10);
				gameLogic.setAnimation(14);
				gameLogic.setPosition(1, 2);
				gameLogic.draw(screenGraphics);
				gameLogic.setAnimation(15);
				gameLogic.setPosition(106, 2);
				gameLogic.draw(screenGraphics);
				if (cursorRun) {
					gameLogic.setAnimation(16);
				} else {
					gameLogic.setAnimation(17);
				}
				gameLogic.setPosition(142, 2);
				gameLogic.draw(screenGraphics);
				if (frameCount3 % 10 > 3) {
					fontBold.style.palette = 2;
					drawCenteredText(screenGraphics, getText(223), 88, 30, 12, 1);
					fontBold.style.palette = 0;
				}
				paintFooter(screenGraphics, -1, 0);
				return;
			}

			case 19:
				quarter = 17;
				if (currentAction >= 0) {
					queueAction(currentAction, 6000);
					currentAction = -1;
					return;
				}
				break;

			case 20:
				switch (levelIndex) {
					case 0:
						isAwayTurn = true;
						drawStatScreen(screenGraphics);
						break;
					case 1:
						isSkipped = true;
						drawStatScreen(screenGraphics);
						break;
					case 2:
						isLocked = true;
						drawStatScreen(screenGraphics);
						break;
					case 3:
						drawStatScreen(screenGraphics);
						break;
					case 4:
						flipFlag = true;
						drawStatScreen(screenGraphics);
						break;
					case 5:
						isHomeTurn = true;
						drawStatScreen(screenGraphics);
						break;
					case 6:
						homeFirst = true;
						drawBriefingScreen(screenGraphics);
						break;
					case 7:
						isPlayerChosen = true;
						drawBriefingScreen(screenGraphics);
						break;
					case 8:
						isDone = true;
						drawIntroScreen(screenGraphics);
						break;
					case 9:
						firstRound = true;
						drawIntroScreen(screenGraphics);
						break;
					default:
						break;
				}
				if (!hasKeyChange() && currentTime - pauseTime <= 5000L) {
					break;
				}
				clearHeldKeys();
				quarter = clockMinutes;
				return;

			case 21:
				loadFormations();
				resetTeam(0);
				resetTeam(1);
				setState(0, homeTeam);
				setState(1, awayTeam);
				for (byte b = 0; b < 16; b++) {
					drawOrder[b] = b;
				}
				statIndex = 0;
				// Without a toss the kicking team comes straight from glideY, with any
				// nonzero value meaning team 1.
				if (glideY == 0) {
					choice = 0;
				} else {
					choice = 1;
				}
				if (menuSprite != null) {
					menuSprite.free();
					menuSprite = null;
				}
				System.gc();
				quarter = 11;
				return;

			case 22:
				if (needsRedraw && musicOn) {
					renderFrame(screenGraphics);
					drawGrid(screenGraphics, 0, 0, 176, 220, 0);
					paintFooter(screenGraphics, 144, 201);
				}
				paintPagedDialog(screenGraphics);
				if (isKeyReleased(262144)) {
					clearHeldKeys();
					if (bonusFlags > 0) {
						bonusFlags--;
					} else {
						inputState = 0;
						quarter = 14;
					}
					needsRedraw = true;
					musicOn = true;
				}
				if (isKeyReleased(69696)) {
					clearHeldKeys();
					// Help has pages 0 through 7. Paging past either end returns to the menu in
					// state 14 with the first item selected.
					if (bonusFlags < 7) {
						bonusFlags++;
					} else {
						inputState = 0;
						quarter = 14;
					}
					needsRedraw = true;
					musicOn = true;
					return;
				}
				break;

			case 25:
				if (byteBufJ[0] > byteBufJ[1]) {
					layoutDirty = true;
				} else {
					layoutDirty = false;
				}
				releaseResources();
				// Picks one of three message variants (0 to 2) for the result text tables.
				stepIndex = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 3;
				if (layoutDirty) {
					if (pageIndex == 10) {
						imageM = loadImage(3, false, 9);
						portraitSprite = loadSpriteAt(4, 9, true, 0, homeTeam * 2 + homeSide, true);
					} else {
						imageM = loadImage(1, false, 9);
						portraitSprite = loadSpriteAt(2, 9, true, 0, homeTeam * 2 + homeSide, true);
					}
				} else {
					imageM = loadImage(0, true, 9);
				}
				needsRedraw = true;
				// Falls through so the result screen is drawn in the same call.
				quarter = 28;
				// falls through to draw the result screen
			case 28:
				if (needsRedraw) {
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 0, 176, 220);
					if (layoutDirty) {
						if (pageIndex == 10) {
							screenGraphics.drawImage(imageM, 0, 0, 0);
							portraitSprite.setPosition(87, 167);
							portraitSprite.setAnimation(0);
							portraitSprite.update();
							portraitSprite.draw(screenGraphics);
							fontBold.style.palette = 3;
							drawCenteredText(screenGraphics, getText(85), 88, 20, 12, 1);
							fontBold.style.palette = 0;
							drawParagraph(screenGraphics, getText(stateTableU[stepIndex]), 88, 165, 160, 45, 10, 1);
						} else {
							screenGraphics.drawImage(imageM, 88, 100, 3);
							portraitSprite.setPosition(111, 148);
							portraitSprite.setAnimation(0);
							portraitSprite.update();
							portraitSprite.draw(screenGraphics);
							fontBold.style.palette = 3;
							drawCenteredText(screenGraphics, getText(85), 88, 20, 12, 1);
							fontBold.style.palette = 0;
							drawParagraph(screenGraphics, getText(altTextIds[stepIndex]), 88, 165, 160, 45, 10, 1);
						}
						// The trophy sprite is freed right after its single paint. Later frames
						// only redraw when needsRedraw is set again.
						portraitSprite.free();
						portraitSprite = null;
					} else {
						screenGraphics.drawImage(imageM, 88, 95, 3);
						fontBold.style.palette = 3;
						drawCenteredText(screenGraphics, getText(102), 88, 20, 12, 1);
						fontBold.style.palette = 0;
						drawParagraph(screenGraphics, getText(alt2TextIds[stepIndex]), 88, 165, 160, 45, 10, 1);
					}
					drawCenteredText(screenGraphics, getText(201), 2, 215, 12, 4);
					needsRedraw = false;
				}
				if (isKeyReleased(69696)) {
					imageM = null;
					drawCenteredText(screenGraphics, "LOADING", 88, 212, 12, 1);
					fontData = null;
					System.gc();
					screenGraphics.setColor(6316128);
					screenGraphics.drawRect(44, 213, 88, 2);
					replaceKey(loadMenuHash);
					return;
				}
				break;

			case 26:
				if (isKeyPressed(4096)) {
					clearHeldKeys();
					stepDelay = layoutCols;
					savedSubState = layoutRows;
					savedSubCount = layoutFlag;
					// All three row-count copies are reset to the defaults and the cursor is saved
					// before pausing. targetFrame records which picker to reopen.
					for (int i = 0; i < 3; i++) {
						assetE[i] = assetB[i];
						assetD[i] = assetB[i];
						assetF[i] = assetB[i];
					}
					targetFrame = 26;
					showMainMenu();
					needsRedraw = true;
					musicOn = true;
					return;
				}
				if (isKeyPressed(262144)) {
					clearHeldKeys();
					setupLevelLayout();
					quarter = 27;
					musicOn = true;
					needsRedraw = true;
					return;
				}
				if (playDone && holdTimer <= 0L || teamHits[0] == 1 && gameClockStart <= 0L) {
					if (teamHits[0] == 1 && gameClockStart <= 0L) {
						setupLevelLayout();
						// When the decision timer runs out, a play is chosen automatically from
						// the current cursor. Each group spans 5 rows, so column base 10, row 2
						// and group 1 give index 17.
						inputState = assetA[layoutRows] + layoutCols + layoutFlag * 5;
						setFormation(0, inputState);
					}
					clearHeldKeys();
					quarter = clockMinutes;
					setScrollTarget(highlightX, highlightY);
					syncScrollTarget();
					resetScrollDelta();
					playDone = true;
				}
				if (isKeyPressed(65600)) {
					clearHeldKeys();
					quarter = 27;
					// Column 2 offers one row on aiLevel 4 with teamHits[0] equal to 0, and
					// two rows otherwise. The other columns offer three groups, the last one
					// shorter when teamHits[0] is 1.
					if (layoutRows == 2) {
						if (aiLevel == 4 && teamHits[0] == 0) {
							assetC[0] = 1;
						} else {
							assetC[0] = 2;
						}
						layoutFlag = 0;
						layoutCols = 0;
					} else if (teamHits[0] == 0) {
						assetC[0] = 5;
						assetC[1] = 5;
						assetC[2] = 5;
						layoutFlag = 0;
						layoutCols = 0;
					} else {
						assetC[0] = 5;
						assetC[1] = 5;
						assetC[2] = 4;
						layoutFlag = 0;
						layoutCols = 0;
					}
					musicOn = true;
					needsRedraw = true;
					return;
				}
				if (isKeyPressed(8224)) {
					clearHeldKeys();
					layoutRows++;
					layoutCols = 0;
					if (layoutRows > 2) {
						layoutRows = 0;
					}
					needsRedraw = true;
				}
				if (isKeyPressed(32784)) {
					clearHeldKeys();
					layoutRows--;
					layoutCols = 0;
					if (layoutRows < 0) {
						layoutRows = 2;
					}
					needsRedraw = true;
				}
				if (needsRedraw) {
					drawPlaySelect(screenGraphics);
					needsRedraw = false;
				}
				if (frameCount3 % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrowHead(screenGraphics, 7, 125, 8);
				drawArrowHead(screenGraphics, 167, 125, 2);
				if (frameCount3 % 10 > 3) {
					screenGraphics.setColor(12895232);
				} else {
					screenGraphics.setColor(16777215);
				}
				screenGraphics.drawRect(layoutRows * 58, 70, 59, 129);
				updateClock();
				drawTimerInfo(screenGraphics, 15);
				// When the play clock is out but the game is not over, the delay popup is painted
				// on top and the popup id is cleared.
				if (holdTimer <= 0L && gameClockMax > 0L) {
					currentBlock = -1;
					overlayAnimation.setPosition(88, 110);
					overlayAnimation.setAnimation(17);
					overlayAnimation.update();
					overlayAnimation.draw(screenGraphics);
					return;
				}
				break;

			case 27:
				if (isKeyPressed(4096)) {
					clearHeldKeys();
					for (int i = 0; i < 3; i++) {
						assetE[i] = assetB[i];
						assetD[i] = assetB[i];
						assetF[i] = assetB[i];
					}
					stepDelay = layoutCols;
					savedSubState = layoutRows;
					savedSubCount = layoutFlag;
					targetFrame = 27;
					showMainMenu();
					needsRedraw = true;
					musicOn = true;
					return;
				}
				if (isKeyPressed(262144) && aiLevel != 2) {
					clearHeldKeys();
					quarter = 26;
					needsRedraw = true;
					musicOn = true;
					return;
				}
				if (isKeyPressed(2048)) {
					clearHeldKeys();
					mirrored = !mirrored;
					needsRedraw = true;
				}
				if (isKeyPressed(1024) && aiLevel != 2) {
					clearHeldKeys();
					setupLevelLayout();
					needsRedraw = true;
				}
				// Confirming waits 500 ms before leaving, so the choice can be seen. The same path
				// is taken when the play clock or the decision timer expires. frameCount3 is zeroed
				// so the blink restarts.
				if (isKeyPressed(65600) || playDone && holdTimer <= 0L || teamHits[0] == 1 && gameClockStart <= 0L) {
					clearHeldKeys();
					if (!banner) {
						lastTapTime = currentTime;
						banner = true;
						frameCount3 = 0;
					}
				}
				if (banner && currentTime - lastTapTime > 500L) {
					quarter = clockMinutes;
					setScrollTarget(highlightX, highlightY);
					syncScrollTarget();
					resetScrollDelta();
					playDone = true;
					banner = false;
					lastTapTime = currentTime;
				}
				if (banner) {
					needsRedraw = true;
				} else {
					if (isKeyPressed(8224)) {
						clearHeldKeys();
						layoutCols++;
						// Rows wrap within the current group's count from assetC.
						if (layoutCols > assetC[layoutFlag] - 1) {
							layoutCols = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(32784)) {
						clearHeldKeys();
						layoutCols--;
						if (layoutCols < 0) {
							layoutCols = assetC[layoutFlag] - 1;
						}
						needsRedraw = true;
					}
					if (layoutRows != 2) {
						if (isKeyPressed(131328)) {
							clearHeldKeys();
							layoutFlag++;
							layoutCols = 0;
							if (layoutFlag > 2) {
								layoutFlag = 0;
							}
							needsRedraw = true;
						}
						if (isKeyPressed(16388)) {
							clearHeldKeys();
							layoutFlag--;
							layoutCols = 0;
							if (layoutFlag < 0) {
								layoutFlag = 2;
							}
							needsRedraw = true;
						}
					}
				}
				if (needsRedraw) {
					drawPlayChoice(screenGraphics);
					needsRedraw = false;
				}
				if (frameCount3 % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrowHead(screenGraphics, 7, 125, 8);
				drawArrowHead(screenGraphics, 167, 125, 2);
				if (layoutRows != 2) {
					drawArrowHead(screenGraphics, 88, 74, 1);
					drawArrowHead(screenGraphics, 88, 85, 4);
				}
				updateClock();
				drawTimerInfo(screenGraphics, 0);
				if (holdTimer <= 0L && gameClockMax > 0L) {
					currentBlock = -1;
					screenGraphics.setClip(0, 0, 176, 220);
					overlayAnimation.setPosition(88, 110);
					overlayAnimation.setAnimation(17);
					overlayAnimation.update();
					overlayAnimation.draw(screenGraphics);
					return;
				}
				break;

			case 30:
				// team walk-out cutscene
				updateViewTiles();
				redrawBackground();
				drawBackground(screenGraphics);
				switch (cutscenePhase) {
					case 3:
						// firstSlot picks which half of the 16 player sprites (0 to 7 or 8 to
						// 15) walks out in steps 3 and 4 to 5. The two halves depend on
						// isFlipped.
						if (isFlipped) {
							firstSlot = 8;
							break;
						}
						firstSlot = 0;
						break;
					case 4:
					case 5:
						if (isFlipped) {
							firstSlot = 0;
							break;
						}
						firstSlot = 8;
						break;
					default:
						break;
				}
				if (cutscenePhase >= 2 && cutscenePhase <= 6) {
					if (cutscenePhase >= 3 && cutscenePhase <= 5) {
						for (int walker = firstSlot; walker < firstSlot + 8; walker++) {
							drawShadow(screenGraphics, worldToViewX(stateTableB[walker] - 64 + lastSlot), worldToViewY(stateTableA[walker]) + 25);
							sprites[walker].setPosition(worldToViewX(stateTableB[walker] - 64 + lastSlot), worldToViewY(stateTableA[walker] + 25));
							sprites[walker].update();
							sprites[walker].draw(screenGraphics);
						}
					}
					screenGraphics.drawRegion(imageN, 0, 0, imageN.getWidth(), imageN.getHeight(), 0,
							worldToViewX(96 + lastSlot), worldToViewY(249), 0);
					screenGraphics.drawRegion(imageN, 0, 0, imageN.getWidth(), imageN.getHeight(), 2,
							worldToViewX(160 + imageN.getWidth() - 64 + lastSlot), worldToViewY(249), 0);
					for (int i = 0; i < 10; i++) {
						hudRows[i].setPosition(worldToViewX(baseXOrigin[i] - 64 + lastSlot), worldToViewY(baseYOrigin[i] + 25));
						if (cutscenePhase > 3 && cutscenePhase < 6) {
							hudRows[i].setAnimation(altX[i]);
						} else {
							hudRows[i].setAnimation(altY[i]);
						}
						hudRows[i].update();
						drawShadow(screenGraphics, worldToViewX(baseXOrigin[i] - 64 + lastSlot), worldToViewY(baseYOrigin[i] + 25));
						hudRows[i].draw(screenGraphics);
					}
					if (cutscenePhase == 4 || cutscenePhase == 5) {
						if (cutscenePhase >= 5) {
							dialogSprite.setAnimation(1);
						} else {
							dialogSprite.setAnimation(0);
							stopSound(5);
							stopSound(6);
							playSound(4, false, 1);
						}
						dialogSprite.setPosition(worldToViewX(104 + lastSlot), worldToViewY(335));
						dialogSprite.update();
						dialogSprite.draw(screenGraphics);
						dialogSprite.setPosition(worldToViewX(151 + lastSlot), worldToViewY(335));
						if (cutscenePhase >= 5) {
							dialogSprite.update();
						}
						dialogSprite.draw(screenGraphics);
					}
					for (int i = 0; i < 7; i++) {
						listRows[i].setPosition(worldToViewX(offsetX2[i] - 64 + lastSlot), worldToViewY(offsetYAlt[i] + 25));
						listRows[i].setAnimation(offsetFrame[i]);
						listRows[i].update();
						drawShadow(screenGraphics, worldToViewX(offsetX2[i] - 64 + lastSlot), worldToViewY(offsetYAlt[i] + 25));
						listRows[i].draw(screenGraphics);
					}
				}
				if (cutscenePhase > 5) {
					paintCursorRing(screenGraphics);
				}
				if (cutscenePhase > 6 && cutscenePhase < 10) {
					if (columnCount == 1) {
						fontBold.style.palette = 2;
						drawCenteredText(screenGraphics, "LOADING", 88, 212, 12, 1);
						fontBold.style.palette = 0;
						screenGraphics.setColor(10485760);
						// The loading bar width grows with the step. For example, steps 7, 8 and 9
						// give 57, 66 and 75 of the 88 pixels.
						screenGraphics.fillRect(44, 213, 88 * cutscenePhase / 10 - 4, 2);
						screenGraphics.setColor(6316128);
						screenGraphics.drawRect(44, 213, 88, 2);
					} else {
						drawPanelHeader(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
						screenGraphics.drawImage(badgeImage, 2, 159, 0);
						// Steps 7 to 9 show labelIds[0] to [2].
						drawParagraph(screenGraphics, getText(labelIds[cutscenePhase - 7]), 56, 175, 120, 48, 10, 4);
					}
				}
				switch (cutscenePhase) {
					case 0:
						drawTeamPanel(screenGraphics);
						if (currentTime - cutsceneStart > 3000L) {
							if (lastSlot > 0) {
								scrollX = 665;
								scrollSpeed = 1950;
							} else {
								scrollX = -700;
								scrollSpeed = 1950;
							}
							cutsceneStart = currentTime;
							cutscenePhase++;
						}
						break;
					case 1:
						stepScrollFull();
						if (currentTime - cutsceneStart > 3000L) {
							if (lastSlot > 0) {
								scrollX = 665;
								scrollSpeed = 1500;
							} else {
								scrollX = -700;
								scrollSpeed = 1500;
							}
							cutsceneStart = currentTime;
							cutscenePhase++;
						}
						break;
					case 2:
						stepScrollFull();
						if (currentTime - cutsceneStart > 3500L) {
							syncScrollTarget();
							cutsceneStart = currentTime;
							for (int i = 0; i < 16; i++) {
								sprites[i].setAnimation(6);
								// Odd-numbered players start at x 185 and are advanced 3 frames,
								// so the two columns do not animate in step.
								if (i % 2 == 1) {
									stateTableB[i] = 185;
									stateTableA[i] = 250;
									sprites[i].update();
									sprites[i].update();
									sprites[i].update();
								} else {
									stateTableB[i] = 200;
									stateTableA[i] = 250;
								}
							}
							stopSound(5);
							stopSound(4);
							playSound(6, false, 1);
							cutscenePhase++;
						}
						break;
					case 3:
					case 5:
						// During step 5 the walk stops once, when the second walker passes y 330,
						// and three walkers play a pose. fpsValue then goes 0 → 1 while posing
						// and to 2 when the pose finishes, after which walking resumes.
						if (cutscenePhase == 5 && fpsValue == 0 && stateTableA[firstSlot + 1] > 330) {
							fpsValue++;
							stopSound(4);
							stopSound(6);
							stopSound(5);
							playSound(3, false, 2);
							sprites[firstSlot].setAnimation(61);
							sprites[firstSlot + 1].setAnimation(58);
							sprites[firstSlot + 2].setAnimation(62);
						}
						if (fpsValue != 1) {
							// each walker follows the one ahead at a 32 pixel gap
							for (int walker = firstSlot; walker < firstSlot + 8; walker++) {
								if (walker == firstSlot) {
									stateTableA[walker] += 2;
								} else if (stateTableA[walker - 1] - stateTableA[walker] > 32) {
									stateTableA[walker] += 2;
								}
							}
							// The step ends when the last of the 8 walkers passes y 450.
							if (stateTableA[firstSlot + 8 - 1] > 450) {
								cutscenePhase++;
								cutsceneStart = currentTime;
								scrollX = 0;
								scrollSpeed = 0;
							}
							break;
						}
						if (sprites[firstSlot + 1].isAnimationDone()) {
							sprites[firstSlot].setAnimation(6);
							sprites[firstSlot + 1].setAnimation(6);
							sprites[firstSlot + 2].setAnimation(6);
							fpsValue++;
						}
						break;
					case 4:
						if (dialogSprite.isAnimationDone()) {
							stopSound(4);
							stopSound(6);
							playSound(5, false, 1);
							cutscenePhase++;
						}
						break;
					case 6:
						stepScrollFull();
						if (currentTime - cutsceneStart > 4000L) {
							cutscenePhase++;
							syncScrollTarget();
							cutsceneStart = currentTime;
							isSlowFrame = false;
						}
						break;
					case 7:
						// isSlowFrame makes the release or load work in steps 7 and 8 run only
						// once per step. It is cleared on entry to step 7 and is set again after
						// each step's work.
						if (!isSlowFrame) {
							dialogSprite.free();
							freeSound(4);
							freeSound(6);
							listRows[0].free();
							dialogSprite = null;
							for (int i = 0; i < 7; i++) {
								listRows[i] = null;
							}
							bgImage = null;
							imageN = null;
							System.gc();
							isSlowFrame = true;
						}
						drawTimerBar();
						break;
					case 8:
						if (!isSlowFrame) {
							initTeams();
							initLevel();
							choiceCount = 0;
							showTimer = false;
							buildingSprites = true;
							listSpriteA = loadSprite(2, 3, true, false);
							buildingSprites = false;
							listSpriteB = loadSprite(2, 3, true, true);
							listSpriteA.setAnimation(0);
							listSpriteB.setAnimation(1);
							System.gc();
							isSlowFrame = true;
						}
						drawTimerBar();
						break;
					case 9:
						loadData(7, false, 10);
						loadData(8, false, 10);
						loadData(9, false, 10);
						loadData(10, false, 10);
						loadData(11, false, 10);
						loadData(12, false, 10);
						loadData(13, false, 10);
						loadData(14, false, 10);
						loadData(15, false, 10);
						System.gc();
						quarter = 8;
						break;
					default:
						break;
				}
				if (cutscenePhase < 6) {
					drawOverlay(screenGraphics);
					drawCenteredText(screenGraphics, getText(0), 2, 215, 12, 4);
					// Skipping jumps straight to step 7. Everything is drawn once so the frame is
					// not left blank, and the remaining load steps still run.
					if (isKeyReleased(69696)) {
						stopSound(4);
						stopSound(6);
						stopSound(5);
						cutsceneStart = currentTime;
						scrollX = 0;
						scrollSpeed = 0;
						syncScrollTarget();
						updateViewTiles();
						redrawBackground();
						drawBackground(screenGraphics);
						paintCursorRing(screenGraphics);
						cutscenePhase = 7;
						return;
					}
				}
				break;

			case 31:
				// cheerleader intro
				if (phase > 0) {
					updateViewTiles();
					redrawBackground();
					drawBackground(screenGraphics);
					if (phase < 5) {
						for (int i = 0; i < 10; i++) {
							hudRows[i].setPosition(mapToViewX(stateTableD[i]), mapToViewY(stateTableE[i]));
							// When the scene is mirrored (lastSlot -1), moves 12 and 13 swap
							// frames so sideways steps face the right way.
							if (lastSlot != 1) {
								// mirrored side swaps the left and right moves
								if (stateTableM[i + frameIndices[i] * 10] == 13) {
									hudRows[i].setAnimation(12);
								} else if (stateTableM[i + frameIndices[i] * 10] == 12) {
									hudRows[i].setAnimation(13);
								} else {
									hudRows[i].setAnimation(stateTableM[i + frameIndices[i] * 10]);
								}
							} else {
								hudRows[i].setAnimation(stateTableM[i + frameIndices[i] * 10]);
							}
							if (phase > 2) {
								switch (stateTableM[i + frameIndices[i] * 10]) {
									case 12:
										// Moves 12 and 13 shift a dancer 3 pixels sideways, scaled
										// by lastSlot. Moves 16 and 17 shift 3 pixels
										// vertically.
										stateTableD[i] -= 3 * lastSlot;
										break;
									case 13:
										stateTableD[i] += 3 * lastSlot;
										break;
									case 16:
										stateTableE[i] += 3;
										break;
									case 17:
										stateTableE[i] -= 3;
										break;
									default:
										break;
								}
								if (hudRows[i].isAnimationDone()) {
									frameIndices[i]++;
									if (frameIndices[i] > 9) {
										frameIndices[i] = 0;
									}
								}
							}
							hudRows[i].update();
							drawShadow(screenGraphics, mapToViewX(stateTableD[i]), mapToViewY(stateTableE[i]));
							hudRows[i].draw(screenGraphics);
						}
					}
					drawCenteredText(screenGraphics, getText(0), 2, 215, 12, 4);
					// Skipping frees the dance arrays and stops all three sounds before going to
					// state 4.
					if (isKeyReleased(69696)) {
						frameIndices = null;
						stateTableD = null;
						stateTableE = null;
						stopSound(0);
						stopSound(1);
						stopSound(5);
						quarter = 4;
						return;
					}
				}
				switch (phase) {
					case 0:
						scrollX = 0;
						scrollSpeed = 0;
						syncScrollTarget();
						frameIndices = new int[10];
						stateTableD = new int[10];
						stateTableE = new int[10];
						// The scene side is picked at random as either +1 or -1. It mirrors the
						// dancers' start x and the camera target of ±800.
						if (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0) % 2 == 0) {
							lastSlot = 1;
						} else {
							lastSlot = -1;
						}
						scrollX = 800 * lastSlot;
						scrollSpeed = 1500;
						for (int i = 0; i < 10; i++) {
							stateTableD[i] = startX[i] * lastSlot;
							stateTableE[i] = startY[i];
						}
						phaseStart = currentTime;
						phase++;
						break;
					case 1:
						stepScrollFull();
						if (currentTime - phaseStart > 3000L) {
							startCrowd();
							playSound(5, false, 1);
							syncScrollTarget();
							phaseStart = currentTime;
							phase++;
						}
						break;
					case 2:
						if (currentTime - phaseStart > 3000L) {
							stopSound(5);
							if (lastSlot == 1) {
								playSound(0, false, 2);
							} else {
								playSound(1, false, 2);
							}
							phaseStart = currentTime;
							phase++;
						}
						break;
					case 3:
						// The dance lasts 20 s, and then the looping sound starts as the camera
						// pans away.
						if (currentTime - phaseStart > 20000L) {
							if (lastSlot == 1) {
								stopSound(0);
							} else {
								stopSound(1);
							}
							playSound(5, true, 1);
							scrollX = 0;
							scrollSpeed = 2000;
							phaseStart = currentTime;
							phase++;
						}
						break;
					case 4:
						stepScrollFull();
						if (currentTime - phaseStart > 3000L) {
							frameIndices = null;
							stateTableD = null;
							stateTableE = null;
							syncScrollTarget();
							phaseStart = currentTime;
							phase++;
						}
						break;
					case 5:
						drawTeamPanel(screenGraphics);
						if (currentTime - phaseStart > 3000L) {
							stopSound(5);
							quarter = 4;
						}
						break;
					default:
						break;
				}
				if (phase > 1) {
					drawOverlay(screenGraphics);
					return;
				}
				break;

			default:
				// Unknown states fall back to freeing match data and loading the menu screen.
				releaseResources();
				fontData = null;
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				drawCenteredText(screenGraphics, "LOADING", 88, 212, 12, 1);
				System.gc();
				screenGraphics.setColor(6316128);
				screenGraphics.drawRect(44, 213, 88, 2);
				replaceKey(loadMenuHash);
				break;
		}
	}
}
