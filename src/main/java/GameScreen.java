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

    /**
     * Draws 30 drops tiled as a 4x4 grid over a 176x220 screen: each drop lives in a 44-pixel-wide
     * column and is repeated at +44 px across and +55 px down per layer, so one set of 30 covers
     * the whole screen.
     */
    public final void drawRain(Graphics graphics) {
        // Drops are created lazily on the first call, so palette must already hold at least 3
        // colours by then.
        if (tileGrid == null) {
            tileGrid = new int[30][];
            for (int i1 = 0; i1 < 30; i1++) {
                tileGrid[i1] = new int[4];
                tileGrid[i1][0] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 + 0;
                // Seeding y as 220*i/30 plus 0..6 spreads the drops evenly down the screen, e.g.
                // drop 15 starts at y 110..116, so they do not all fall in one band.
                tileGrid[i1][1] = 220 * i1 / 30 +  ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 7 + 0);
                // Drop size is 1..3 pixels square.
                tileGrid[i1][2] = (( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0 ) % 3) + 1;
                tileGrid[i1][3] = palette[ (cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0];
            }
        }
        for (int i1 = 0; i1 < 30; i1++) {
            // Horizontal jitter is -3..+2 per frame, so drops drift slightly left on average.
            tileGrid[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 6 + -3);
            // The remainder by 1 is always 0, so each drop always falls exactly 1 pixel per frame.
            tileGrid[i1][1] += ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 1) + 1;
            // A drop that passes the bottom is respawned in the top 0..6 rows at a fresh column.
            if (tileGrid[i1][1] > 220) {
                tileGrid[i1][0]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 +  0);
                tileGrid[i1][1]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 7  + 0);
            }
        }
        for (int layer = 0; layer < 4; layer++) {
            int layerOffset = layer * 55;
            for (int drop = 0; drop < 30; drop++) {
                graphics.setColor(tileGrid[drop][3]);
                int x;
                // Jitter can push x below 0; adding one screen width keeps the modulo below in
                // 0..175, since Java's % keeps the sign of a negative left operand.
                if ( (x = tileGrid[drop][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (tileGrid[drop][1] + layerOffset) % 220, tileGrid[drop][2], tileGrid[drop][2]);
            }
        }
    }

    /**
     * Moves the snow or sleet particles; weatherType 0 means no weather and leaves the array
     * untouched.
     */
    public final void updateSnowflakes(Graphics graphics) {
        if (weatherType == 0) {
            return;
        }
        if (tileRows == null) {
            tileRows = new short[20][];
            for (int i1 = 0; i1 < 20; i1++) {
                tileRows[i1] = new short[2];
                tileRows[i1][0] = (short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 + 0);
                // Seeds y as 220*i/20 plus 0..10, e.g. flake 10 starts at y 110..120, so flakes
                // are spread down the screen.
                tileRows[i1][1] = (short) (220 * i1 / 20 +  ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 11 + 0));
            }
        }
        for (int i1 = 0; i1 < 20; i1++) {
            // Type 1 falls fast and straight: 5 px per frame with a jitter of -1..0.
            if (weatherType == 1) {
                tileRows[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 - 1);
                tileRows[i1][1] += 5;
            } else if (weatherType == 2) {
                tileRows[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 6 - 3);
                tileRows[i1][1] += ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2) + 1;
            }
            if (tileRows[i1][1] > 220) {
                tileRows[i1][0]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 +  0);
                tileRows[i1][1]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 11 + 0);
            }
        }
    }

    // picks layout row, column and cell once; in auto state 4 they are forced every call
    public final void setupLevelLayout() {
        int code;
        // homeFirst makes the random pick happen only once; later calls reuse the stored indices.
        if (!homeFirst) {
            homeFirst = true;
            if (clockTicks == 4) {
                if (aiLevel == 4) {
                    targetRow = 2;
                    targetCol = 0;
                    targetCell = 0;
                     assetC[0]=1;
                     assetA[2] = 61;
                } else {
                    targetRow = 2;
                    // A spawn at y 464 or lower on the field selects column 1 instead of 0.
                    if (glideSpeed >= 464) {
                        targetCol = 1;
                    } else {
                        targetCol = 0;
                    }
                    targetCell = 0;
                     assetC[0] = 2;
                }
            } else if (groupType[0] == 0) {
                code = pickTile(levelRows[67], 0);
                targetRow = (code - 2) / 15;
                targetCol = (code - 2) % 5;
                targetCell = (code - 2) % 15 / 5;
            } else {
                // Table 68 codes start at 32 with 14 per row; for code 47: row 15/14 = 1, column
                // 15%5 = 0, cell (15%14)/5 = 0.
                code = pickTile(levelRows[68], 0);
                targetRow = (code - 32) / 14;
                targetCol = (code - 32) % 5;
                targetCell = (code - 32) % 14 / 5;
            }
        }
        // Auto state 4 is applied again outside the homeFirst guard, so it wins even when an earlier
        // call already picked a random layout.
        if (clockTicks == 4) {
            if (aiLevel == 4) {
                targetRow = 2;
                targetCol = 0;
                targetCell = 0;
                 assetC[0] = 1;
                 assetA[2] = 61;
            } else {
                targetRow = 2;
                if (glideSpeed >= 464) {
                    targetCol = 1;
                } else {
                    targetCol = 0;
                }
                targetCell = 0;
                 assetC[0] = 2;
            }
        }
        layoutCols = targetCol;
        layoutRows = targetRow;
        layoutFlag = targetCell;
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
                if ((x = tileRows[flake][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (tileRows[flake][1] + layerOffset) % 220, 1, 2);
            }
        }
    }

    public final void drawTimerBar() {
        if (indexL == 0) {
            screenGraphics.setColor(0xFF8040);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
        // The cutscene page advances after 6000 ms, on key mask 69696, or at once on map type 1;
        // cutsceneStart is reset to the new end time so the next page gets its own 6000 ms.
        if (currentTime - cutsceneStart > 6000L || isKeyHeld(69696) || indexL == 1) {
            clearHeldKeys();
            isSlowFrame = false;
            GameScreen.cutsceneStart = GameScreen.currentTime;
            cutscenePhase++;
            screenGraphics.setColor(0xA8A8C8);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
    }

    public final void createSprites() {
        spriteH = loadSprite(0, 3, true, true);
        spriteI = loadSprite(0, 3, true, true);
        resetBallState();
    }

    public final boolean drawAimAndTest(Graphics graphics) {
        int originX = highlightW;
        int originY;
        // bonusEnd serves as the ball's height, so the aim marker is drawn above the ground point
        // by bonusEnd shifted right by numBH; deeper shots are drawn flatter.
        int midY = (int)((originY = highlightH) - (bonusEnd >> numBH));
        computeDirection();
        updateFrameIndices();
        popupFrame = mapToViewX(originX);
        popupTimer = mapToViewY(midY);
        // Clamps the marker to the bottom edge of the 220-pixel screen.
        if (popupTimer > 220) {
            popupTimer = 220;
        }
        if (bonusEnd > 0L && getBallHolder() == -1 && isInsideView(popupFrame, popupTimer)) {
            spriteI.setPosition(popupFrame, popupTimer);
            spriteI.update();
            spriteI.draw(graphics);
        }
        popupWidth = mapToViewX(highlightW);
        popupHeight = mapToViewY(highlightH);
        flagAU = isInsideView(popupWidth, popupHeight);
        if (flagAU && getBallHolder() == -1) {
            spriteH.setPosition(popupWidth, popupHeight);
            spriteH.update();
            if (!menuOpened) {
                spriteH.draw(graphics);
            }
            // Slot 16 of the active tileMap row holds the ball's on-screen hit box as x, y, width,
            // height.
            tileMap[numAI][16][0] = (short)popupWidth;
            tileMap[numAI][16][1] = (short)popupHeight;
            tileMap[numAI][16][2] = (short)spriteH.width;
            tileMap[numAI][16][3] = (short)spriteH.height;
            return true;
        } else {
            // A -1 in the x slot marks that there is no hit box this frame; the other three values
            // are left as they were.
            tileMap[numAI][16][0] = -1;
            return false;
        }
    }

    public final void updateFrameIndices() {
        // The frame choice has three states: at rest (frames 8..12), in flight with bonusEnd
        // above 0 (frames 0..7), and landed but still sliding (13 or 14).
        if (highlightY == 0 && highlightX == 0) {
            switch (numBG) {
                case 1:
                    numBE = 9;
                    numBF = 1;
                    if (aiLevel == 2) {
                        numBE = 8;
                    }
                    break;

                case 2:
                    numBE = 10;
                    numBF = 3;
                    break;

                case 4:
                    numBE = 11;
                    numBF = 5;
                    break;

                case 8:
                    numBE = 12;
                    numBF = 7;
                    break;

                default:
                    break;
            }
            spriteI.setAnimation(numBF);
            spriteH.setAnimation(numBE);
            return;
        }
        if (bonusEnd > 0L) {
            switch (numBG) {
                case 1:
                    numBE = 0;
                    numBF = 1;
                    break;

                case 2:
                    numBE = 2;
                    numBF = 3;
                    break;

                case 4:
                    numBE = 4;
                    numBF = 5;
                    break;

                case 8:
                    numBE = 6;
                    numBF = 7;
                    break;
            }
        } else if (numBG == 1 || numBG == 2 || numBG == 4) {
            numBE = 14;
            numBF = 5;
        } else {
            numBE = 13;
            numBF = 7;
        }
        spriteI.setAnimation(numBF);
        spriteH.setAnimation(numBE);
    }

    /**
     * Runs one step of a flight (dragging) or a return (flagAS); selecting a slot cancels
     * either and zeroes height and momentum.
     */
    public final void stepBallMotion(long delta) {
        if (!flagAR && !flagAS) {
            return;
        }
        if (getBallHolder() != -1) {
            flagAR = false;
            flagAS = false;
            timeO = 0L;
            bonusEnd = 0L;
            return;
        }
        // momentum drops by 10 per step and is added to bonusEnd, giving a rising then falling
        // arc that ends when the height reaches 0.
        timeO += -10L;
        bonusEnd += timeO;
        highlightW += highlightX;
        highlightH += highlightY;
        // The flight also ends within a 100x100 box centred on the target, whatever the height.
        boolean reachedTarget = (highlightW >= highlightFrame - 50 && highlightW <= highlightFrame + 50 && highlightH >= highlightTimer - 50 && highlightH <= highlightTimer + 50) || bonusEnd <= 0L;
        if (reachedTarget) {
            timeO = 0;
            bonusEnd = 0;
        }
        if (bonusEnd == 0) {
            // Each pending bounce relaunches toward a point ±60 px across and 50 px per remaining
            // bounce further on (upward in play mode 2), with power 10..24.
            if (numBI > 0) {
                if (aiLevel == 2) {
                    launchBall(highlightW + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 120 - 60), highlightH + (-1 * (numBI *50)), ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 15 + 10));
                } else {
                    launchBall(highlightW + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 120 - 60), highlightH + (numBI *50), ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 15 + 10));
                }
                numBI--;
                return;
            }
            timeO = 0;
            bonusEnd = 0;
            if (highlightX != 0 || highlightY != 0) {
                // Once the ball lands, a speed at most half the launch speed is halved on both
                // axes; a faster one keeps 9/10 across and half down. Motion stops when both reach
                // 0.
                if (Math.abs(highlightX) <= Math.abs(numBB / 2) && Math.abs(highlightY) <= Math.abs(numBC / 2)) {
                    highlightX /= 2;
                    highlightY /= 2;
                    return;
                } else {
                    highlightX = 9 * highlightX / 10;
                    highlightY = highlightY / 2;
                    return;
                }
            } else {
                flagAR = false;
            }
        }
    }

    public final void resetBallState() {
        popupWidth = 0;
        popupHeight = 0;
        numBD = 0;
        highlightX = 0;
        highlightY = 0;
        timeO = 0;
        numBB = 0;
        numBC = 0;
        numBG = 1;
        highlightW = 0;
        highlightH = 0;
        bonusEnd = 0;
        highlightFrame = 0;
        highlightTimer = 0;
        flagAR = false;
        flagAS = false;
        flagAT = false;
        isInitialized = false;
    }

    /**
     * Direction codes: 1 mostly vertical, 2 mostly horizontal, 4 diagonal with both components of
     * the same sign, 8 diagonal with opposite signs. No motion counts as 1.
     */
    public final void computeDirection() {
        if (highlightY == 0 && highlightX == 0) {
            numBG = 1;
            return;
        }
        if (Math.abs(highlightY) > highlightX << 1) {
            numBG = 1;
            return;
        }
        if (Math.abs(highlightX) > highlightY << 1) {
            numBG = 2;
            return;
        }
        if (highlightX > 0 && highlightY > 0 || highlightX < 0 && highlightY < 0) {
            numBG = 4;
            return;
        }
        numBG = 8;
    }

    /**
     * Starts a flight from the current position. The initial height is 36 and the upward momentum
     * is about 5 per distance step, e.g. popupY 6 gives |-60>>1| = 30.
     */
    public final void launchBall(int targetX, int targetY, int power) {
        popupX = highlightH;
        this.highlightFrame = targetX;
        this.highlightTimer = targetY;
        setVelocityForSpeed(power);
        numBB = highlightX;
        numBC = highlightY;
        timeO = Math.abs(popupY * -10 >> 1);
        numBD &=  ~1;
        bonusEnd = 36;
        // Bounces are only drawn (1 or 2) in play modes 2 and 3 without a banner, and only when
        // none are pending, so a bounce relaunch does not add more.
        if (numBI == 0 && (aiLevel == 2 || aiLevel == 3) && !flagT) {
            numBI = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 1;
        }
        flagAR = true;
        flagAS = false;
        flagAT = false;
    }

    /**
     * A return is a lower throw than a launch: height 15, momentum based on popupY+1. It also
     * resets the active row, the slot and the cycle.
     */
    public final void startReturn(int targetX, int targetY, int power) {
        this.highlightFrame = targetX;
        this.highlightTimer = targetY;
        setVelocityForSpeed(power);
        numBB = highlightX;
        numBC = highlightY;
        timeO = Math.abs(( popupY + 1) * -10 >> 1);
        bonusEnd = 15;
        flagAR = false;
        flagAS = true;
        flagAT = false;
        numAI = 0;
        cycleIndex = 0;
        cycleCount = 1;
    }

    public final void setVelocityForSpeed(int power) {
        if (power == 0) {
            highlightX = 0;
            highlightY = 0;
            return;
        }
        // Converts power to pixels per step, e.g. power 10: 10*1760*232/10/54545 = 7. The product
        // exceeds int range above roughly power 5258.
        int speed = power * 0x6e0 * 0xe8 / 10 / 54545;
        int dx = highlightFrame - highlightW;
        int dy = highlightTimer - highlightH;
        int dist;
        // A zero distance leaves the ball still and skips the division by dist below.
        if ((dist = sqrt(dx * dx + dy * dy)) == 0) {
            highlightX = 0;
            highlightY = 0;
            popupY = 0;
            return;
        }
        // popupY is roughly the number of steps to the target; numBH becomes 0..2 below
        // 30 steps and 3 beyond that.
        popupY = dist / speed;
        if (popupY < 30) {
            numBH = popupY / 10;
        } else {
            numBH = 3;
        }
        // The components are truncated toward zero, so diagonal speed can be slightly under speed.
        highlightX = speed * dx / dist;
        highlightY = speed * dy / dist;
    }

    /**
     * type must be 1..20; intBufB maps type to array length using the table below shifted by
     * one. Slot 0 holds the type, slot 1 the level and slot 2 the score written by the scorers.
     */
    public final int[] createObjectData(int type, int level) {
        int typeSizes[] = {
            3, 3, 3, 3, 3, 4, 5, 5, 4, 7, 4, 4, 5, 3, 3, 5, 6, 6, 6, 3
        };
        intBufB = new int[21];
        for (int index = 1; index < 21; index++) {
            intBufB[index] = typeSizes[index - 1];
        }
        int result[];
        (result = new int[intBufB[type]])[0] = type;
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
                objectOwner[unit] |= 2;
                setMarkedPlayer(unit, -1);
                script[5] = 0;
                break;

            case 9: // '\t'
                objectOwner[unit] |= 1;
                setMarkedPlayer(unit, -1);
                break;

            case 16: // '\020'
                setMarkedPlayer(unit, -1);
                script[3] = 1;
                script[4] = pathIndex[intBufT[unit]];
                break;

            case 18: // '\022'
                script[3] = 0;
                // Type 18 aims 116 px to the side the path points toward and 46 px above the
                // path's last point.
                script[5] = (pathIndex[intBufT[unit]] + objectTargets[unit][extraC[unit] - 1]) - 46;
                script[4] = pathLength[intBufT[unit]];
                if (objectPaths[unit][0] < 0) {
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
                objectOwner[unit] |= 0x3;
                break;

            case 8: // '\b'
                script[3] = 0;
                if (intBufAP[unit] == 3) {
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
        spawnTimer[unit] = script[0];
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
        if (groupType[intBufT[unit]] == 1) {
            if (getBallHolder() >= 0 && intBufM[getBallHolder()] > pathIndex[intBufT[unit]]) {
                setMarkedPlayer(unit, getBallHolder());
            }
        } else {
            setMarkedPlayer(unit, findNearestUnit(unit, 67, 25, 1296, -1, 0));
        }
        if (intBufU[unit] >= 0) {
            if (moveUnitTo(unit, 1, 0, intBufY[unit]) < 0) {
                return;
            }
            stepPath(unit, 0, 0);
        }
    }

    public final int computeWeight(int[] script, int unit) {
        int weight = 0;
        if (frameCodes[unit] == 0) {
            weight += 80;
        }
        return weight;
    }

    public final void updateObjectPhysics(int[] script, int unit) {
        // Flag 1 is a one-shot request and is cleared here; combined with flag 2 it switches to
        // path following (0x800) until stepPath reports 1.
        if ((objectOwner[unit] & 1) != 0) {
            objectOwner[unit] &=  ~1;
            if ((objectOwner[unit] & 2) != 0) {
                objectOwner[unit] |= 0x800;
                followPath(unit);
            }
        }
        if (pathDone[intBufT[unit]] && (objectOwner[unit] & 0x200) == 512 && intBufV[unit] == 0) {
            selectPlayer(unit);
        }
        // The group leader steers at 3/4 of its maximum and the others at 1/2.
        if (pathX[intBufT[unit]] != unit) {
            steerUnit(unit, intBufY[unit] >> 1);
        } else {
            steerUnit(unit, 3 * intBufY[unit] >> 2);
        }
        if (intBufC[unit] != 22) {
            setActorType(unit, 1);
        }
        if ((objectOwner[unit] & 0x800) != 0) {
            if (stepPath(unit, 3, 0) == 1) {
                objectOwner[unit] &=  ~0x800;
            }
        } else {
            // Without path following, the heading is the last segment of the unit's path, so
            // extraC must be at least 2.
            intBufP[unit] = objectPaths[unit][extraC[unit] - 1] - objectPaths[unit][extraC[unit] - 2];
            intBufQ[unit] = objectTargets[unit][extraC[unit] - 1] - objectTargets[unit][extraC[unit] - 2];
            stepPath(unit, 0, 0);
        }
        objectOwner[unit] |= 0x2000000;
        if ((objectOwner[unit] & 0x400000) == 0) {
            int spare = 0;
            int nearbyCount = 0;
            // look for a teammate at or below this unit within range
            for (int i4 = 0; i4 < 8; i4++) {
                // Each team has 8 consecutive unit slots starting at pathY*8.
                int i5 = pathY[intBufT[unit]] * 8 + i4;
                int distSq = distanceSquared(intBufL[i5], intBufM[i5], intBufL[unit], intBufM[unit]);
                // 11664 is 108 squared, so only teammates within 108 px that are not above this
                // unit count.
                if (intBufM[i5] < intBufM[unit] || distSq >= 11664) {
                    continue;
                }
                nearbyCount++;
                break;
            }
            if (nearbyCount > 0 && tryTackle(unit, true)) {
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
        if (Math.abs(intBufL[unit]) < 736) {
            priority += 5;
        }
        if (unit == getBallHolder()) {
            priority += 6;
        }
        // The score is capped at 100 and also stored in script slot 2.
        if (priority > 100) {
            priority = 100;
        }
        return script[2] = priority;
    }

    /**
     * Drops every per-unit array so the garbage collector can reclaim them; any method here that
     * indexes one of them throws NullPointerException until the arrays are allocated again. The
     * static fields, sprites, tileMap and the group tables such as groupType, canAttack, teamTotals
     * and teamBest are left as they are.
     */
    public final void resetArrays() {
        byteRowsA = (byte[][]) null;
        intBufC = null;
        intBufD = null;
        intBufE = null;
        intBufF = null;
        intBufG = null;
        intBufH = null;
        intBufI = null;
        intBufJ = null;
        intBufK = null;
        intBufL = null;
        intBufM = null;
        intBufN = null;
        intBufO = null;
        intBufP = null;
        intBufQ = null;
        intBufR = null;
        intBufS = null;
        intBufT = null;
        byteBufH = null;
        cooldown2 = null;
        intBufU = null;
        intBufV = null;
        intBufW = null;
        intBufX = null;
        intBufY = null;
        animCells = (short[][]) null;
        frameCount4 = null;
        animFrames = (int[][][]) null;
        intBufZ = null;
        objectX = null;
        objectY = null;
        objectFrame = null;
        objectState = null;
        objectFlags = null;
        objectTimer = null;
        active = null;
        visible = null;
        removed = null;
        objectOwner = null;
        objectKinds = null;
        extraC = null;
        frameCodes = null;
        intBufAP = null;
        objectPaths = (int[][]) null;
        objectTargets = (int[][]) null;
        intBufAQ = null;
        spawnCount = null;
        spawnDelay = null;
    }

    /**
     * Fills sprite slots 0 to 7 for side 0. Only the last slot passes true as the final argument.
     * The fifth argument is homeSide * 2 + homeTeam, so with homeSide 3 and homeTeam 1 it is 7.
     */
    public final void initSpriteSetA() {
        // buildingSprites stays true only while these sprites are created, and is cleared again on
        // the way out.
        buildingSprites = true;
        for (int i2 = 0; i2 < 7; i2++) {
            sprites[i2] = loadSpriteAt(0, 6, true, 0, homeSide * 2 + homeTeam, false);
        }
        sprites[7] = loadSpriteAt(0, 6, true, 0, homeSide * 2 + homeTeam, true);
        buildingSprites = false;
    }

    /**
     * Fills sprite slots 8 to 15 for side 1, mirroring initSpriteSetA, with awaySide * 2 +
     * selectedTeam as the index. With awaySide 2 and selectedTeam 0 that index is 4.
     */
    public final void initSpriteSetB() {
        buildingSprites = true;
        for (int i2 = 8; i2 < 15; i2++) {
            sprites[i2] = loadSpriteAt(0, 6, true, 1, awaySide * 2 + selectedTeam, false);
        }
        sprites[15] = loadSpriteAt(0, 6, true, 1, awaySide * 2 + selectedTeam, true);
        buildingSprites = false;
    }

    /**
     * Puts a unit back in its idle starting state inside the given group. There is no target (-1),
     * no cooldown, and the unit is not dying.
     */
    public final void initUnit(int actor, int group) {
        intBufT[actor] = group;
        intBufV[actor] = 0;
        intBufW[actor] = 0;
        intBufU[actor] = -1;
        // The group's canAttack entry picks the starting facing: 0 gives state 1, anything else
        // gives state 4. intBufT must already be set, which is why it is assigned first.
        if (canAttack[intBufT[actor]] == 0) {
            intBufI[actor] = 1;
        } else {
            intBufI[actor] = 4;
        }
        byteBufH[actor] = 0;
        visible[actor] = false;
        cooldown2[actor] = 0L;
        resetActor(actor);
    }

    /**
     * Runs one frame for slot i2 and writes its draw record into column col of the active tileMap
     * row. Returns true only when the unit was active and its sprite was drawn.
     */
    public final boolean recordUnitState(int i2, int col) {
        int is_spell = 0;
        if (removed[i2]) {
            // The unit only advances when gameState is 3. In any other state it is still recorded
            // and drawn, but its logic does not step.
            if (gameState == 3) {
                // Types outside this list do not step their state. They switch to animation 39
                // when facing state 8, and to 38 otherwise.
                if (intBufC[i2] != 2 && intBufC[i2] != 3 && intBufC[i2] != 4
                        && intBufC[i2] != 10 && intBufC[i2] != 11 && intBufC[i2] != 41
                        && intBufC[i2] != 42 && intBufC[i2] != 12 && intBufC[i2] != 36
                        && intBufC[i2] != 39 && intBufC[i2] != 40 && intBufC[i2] != 16
                        && intBufC[i2] != 17 && intBufC[i2] != 38) {
                    if (intBufI[i2] == 8) {
                        setActorType(i2, 39);
                    } else {
                        setActorType(i2, 38);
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
                    updateActionState(i2);
                }
            }
            // Each record holds five shorts: x, y, frame, sequence and slot index. Values outside
            // -32768..32767 are truncated by the casts.
            tileMap[numAI][col][0] = (short) intBufN[i2];
            tileMap[numAI][col][1] = (short) intBufO[i2];
            tileMap[numAI][col][2] = (short) sprites[i2].frame;
            tileMap[numAI][col][3] = (short) sprites[i2].sequence;
            tileMap[numAI][col][4] = (short) i2;
            if (teamTotals[intBufT[i2]] == 0 && intBufV[i2] == 1) {
                clearTouchSlot(0);
            }
        }
        // The sprite is not advanced while gameState is 8 or quarter is 14, so it freezes on its
        // current frame. It is still drawn below.
        if (gameState != 8 && quarter != 14) {
            sprites[i2].update();
        }
        if (removed[i2]) {
            sprites[i2].draw(screenGraphics);
            is_spell = 1;
        } else {
            if (aiLevel == 2 && intBufT[i2] == 1 && groupType[1] == 1 && isKickoffDone) {
                drawButton(screenGraphics, intBufN[i2], intBufO[i2], 4, isMirrored(i2) ? 2 : 0);
            }
            is_spell = 0;
            // An x of -1 marks this record as empty for the row.
            tileMap[numAI][col][0] = -1;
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
     * Only type 8 has to wait for active. updateFrame clears active on every animation
     * change, so a type 8 unit is ready only until its next switch.
     */
    public final boolean isReady(int actor) {
        if (intBufC[actor] == 8) {
            return active[actor];
        }
        return true;
    }

    // Picks the animation sequence from the unit's type and facing, only when one of them changed
    public final void updateFrame(int actor) {
        // The checks compare against the snapshot from saveUnitState, so nothing is recalculated
        // while type, state and velocity stay the same. resetUnit zeroes that snapshot, which
        // forces one recalculation afterwards.
        if (intBufC[actor] != intBufD[actor] || intBufI[actor] != intBufJ[actor] || intBufE[actor] != intBufG[actor] || intBufF[actor] != intBufH[actor]) {
            // new_seq starts as the sprite's current frame value. Any state not listed below
            // passes that value to setFrame unchanged.
            int new_seq = sprites[actor].frame;
            switch (intBufC[actor]) {
                case 0:
                    switch (intBufI[actor]) {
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
                    switch (intBufI[actor]) {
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
                    switch (intBufI[actor]) {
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
                    if ((intBufI[actor] & 1) != 0) {
                        intBufK[actor] = 1;
                        new_seq = 85;
                    } else {
                        intBufK[actor] = 1;
                        new_seq = 81;
                    }
                    break;
                case 4:
                    // Class 0 units whose group has teamBest 0 are forced into the attacking set.
                    // attacking is never cleared here, so once it is 1 it stays 1 for this type.
                    if (objectKinds[actor] == 0 && teamBest[intBufT[actor]] == 0) {
                        intBufK[actor] = 1;
                    }
                    if (intBufK[actor] == 1) {
                        switch (intBufI[actor]) {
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
                        switch (intBufI[actor]) {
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
                    switch (intBufI[actor]) {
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
                    if (intBufE[actor] == 0 && intBufF[actor] == 0) {
                        new_seq = 41;
                    } else {
                        switch (intBufI[actor]) {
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
                    switch (intBufI[actor]) {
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
                    intBufK[actor] = 0;
                    switch (intBufI[actor]) {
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
                    // Attacking needs a target (intBufU >= 0) whose state has the opposite bit
                    // to this unit's: 4 against 1, 1 against 4, 8 against 2, or 2 against 8. The
                    // attacking flag is rewritten on both branches.
                    if (intBufU[actor] >= 0 && (((intBufI[intBufU[actor]] & 4) != 0 && (intBufI[actor] & 1) != 0) || ((intBufI[intBufU[actor]] & 1) != 0 && (intBufI[actor] & 4) != 0) || ((intBufI[intBufU[actor]] & 8) != 0 && (intBufI[actor] & 2) != 0) || ((intBufI[intBufU[actor]] & 2) != 0 && (intBufI[actor] & 8) != 0))) {
                        intBufK[actor] = 1;
                        switch (intBufI[actor]) {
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
                        intBufK[actor] = 0;
                        switch (intBufI[actor]) {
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
                        switch (intBufI[actor]) {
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
                        switch (intBufI[actor]) {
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
                    switch (intBufI[actor]) {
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
                    if (objectKinds[actor] == 3) {
                        if ((intBufI[actor] & 1) != 0) {
                            new_seq = 21;
                        } else {
                            new_seq = 20;
                        }
                    } else if ((intBufI[actor] & 1) != 0) {
                        new_seq = 17;
                    } else {
                        new_seq = 16;
                    }
                    break;
                case 17:
                    if ((intBufI[actor] & 1) != 0) {
                        new_seq = 19;
                    } else {
                        new_seq = 18;
                    }
                    break;
                case 19:
                    switch (intBufI[actor]) {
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
                    if ((intBufI[actor] & 1) != 0) {
                        new_seq = 88;
                    } else {
                        new_seq = 87;
                    }
                    break;
                case 22:
                    switch (intBufI[actor]) {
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
                    if ((intBufI[actor] & 1) != 0) {
                        if ((intBufI[actor] & 8) != 0) {
                            new_seq = 56;
                        } else {
                            new_seq = 55;
                        }
                    } else if ((intBufI[actor] & 8) != 0) {
                        new_seq = 131;
                    } else {
                        new_seq = 132;
                    }
                    break;
                case 25:
                case 26:
                    // intBufU must be a valid slot here. A value of -1 throws
                    // ArrayIndexOutOfBoundsException. A unit to the right of its target gets 8,
                    // and one level with it or to its left gets 12.
                    if (intBufL[actor] - intBufL[intBufU[actor]] > 0) {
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
                    if (intBufE[actor] < 0) {
                        new_seq = 108;
                    } else {
                        new_seq = 107;
                    }
                    break;
                case 31:
                    if ((intBufI[actor] & 1) != 0) {
                        if ((intBufI[actor] & 8) != 0) {
                            new_seq = 56;
                        } else {
                            new_seq = 55;
                        }
                    } else if ((intBufI[actor] & 8) != 0) {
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
                    // The sequence is offset by objectState from base 57 for the selected slot and
                    // base 62 for every other slot. objectState 2 gives 59 or 64.
                    if (actor == getBallHolder()) {
                        new_seq = 57 + objectState[actor];
                    } else {
                        new_seq = 62 + objectState[actor];
                    }
                    break;
                case 37:
                    if ((intBufI[actor] & 1) != 0) {
                        if ((intBufI[actor] & 8) != 0) {
                            new_seq = 129;
                        } else if ((intBufI[actor] & 2) != 0) {
                            new_seq = 130;
                        } else {
                            new_seq = 39;
                        }
                    } else if ((intBufI[actor] & 8) != 0) {
                        new_seq = 127;
                    } else if ((intBufI[actor] & 2) != 0) {
                        new_seq = 128;
                    } else {
                        new_seq = 38;
                    }
                    break;
                case 38:
                    switch (intBufI[actor]) {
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
                    intBufK[actor] = 0;
                    switch (intBufI[actor]) {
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
                    if (intBufU[actor] >= 0 && (((intBufI[intBufU[actor]] & 4) != 0 && (intBufI[actor] & 1) != 0) || ((intBufI[intBufU[actor]] & 1) != 0 && (intBufI[actor] & 4) != 0) || ((intBufI[intBufU[actor]] & 8) != 0 && (intBufI[actor] & 2) != 0) || ((intBufI[intBufU[actor]] & 2) != 0 && (intBufI[actor] & 8) != 0))) {
                        intBufK[actor] = 1;
                        switch (intBufI[actor]) {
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
                        intBufK[actor] = 0;
                        switch (intBufI[actor]) {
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
            // Every animation change clears active, and isReady depends on that for type 8.
            if (active[actor]) {
                active[actor] = false;
            }
            sprites[actor].setAnimation(new_seq);
        }
    }

    /**
     * Returns a unit to its start position (intBufP, intBufQ) with no motion and no cooldown.
     * The state snapshot is set to zeros, so the updateFrame call at the end always picks a
     * sequence.
     */
    public final void resetUnit(int i2) {
        byteBufH[i2] = 0;
        intBufL[i2] = intBufP[i2];
        intBufM[i2] = intBufQ[i2];
        intBufR[i2] = intBufL[i2];
        intBufS[i2] = intBufM[i2];
        intBufG[i2] = 0;
        intBufH[i2] = 0;
        intBufE[i2] = 0;
        intBufF[i2] = 0;
        intBufJ[i2] = 0;
        intBufD[i2] = 0;
        cooldown2[i2] = 0L;
        resetActor(i2);
        clearSprite(i2);
        // Groups with groupType 0 start facing state 1 and get flag bit 8. All other groups start
        // in state 4.
        if (groupType[intBufT[i2]] == 0) {
            objectOwner[i2] |= 8;
            intBufI[i2] = 1;
        } else {
            intBufI[i2] = 4;
        }
        // intBufV 1 adds flag bit 32768. No bit is cleared here, so flags set earlier stay
        // set.
        if (intBufV[i2] == 1) {
            objectOwner[i2] |= 32768;
        }
        // aiLevel 2 always uses animation 16. Otherwise objectKinds chooses: classes 6, 7 and 21..24
        // use 17, class 16 uses 27, the listed classes use 16, and unlisted classes keep their
        // current animation.
        if (aiLevel == 2) {
            setActorType(i2, 16);
        } else {
            switch (objectKinds[i2]) {
                case 0:
                    setActorType(i2, 16);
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
                    setActorType(i2, 16);
                    break;
                case 3:
                    setActorType(i2, 16);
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
                    setActorType(i2, 17);
                    break;
                case 7:
                case 21:
                case 22:
                case 23:
                case 24:
                    setActorType(i2, 17);
                    break;
                case 10:
                    setActorType(i2, 16);
                    break;
                case 16:
                    setActorType(i2, 27);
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
        intBufG[friendlyActor] = intBufE[friendlyActor];
        intBufH[friendlyActor] = intBufF[friendlyActor];
        intBufJ[friendlyActor] = intBufI[friendlyActor];
        intBufD[friendlyActor] = intBufC[friendlyActor];
        intBufR[friendlyActor] = intBufL[friendlyActor];
        intBufS[friendlyActor] = intBufM[friendlyActor];
    }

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

        // When updateActionState returns true, this unit's state is handled for the frame and nothing
        // below runs.
        if (this.updateActionState(i)) {
            return;
        }

        boolean lock = false;
        if (touchSlot == 3 || touchSlot == 1) {
            // The movement path needs all three: groupType 1, intBufV 1, and key 308 held. If
            // any one fails, the unit takes handleEndZone instead.
            if (this.groupType[this.intBufT[i]] != 1 || this.intBufV[i] != 1 || !isKeyHeld(308)) {
                this.handleEndZone(i);
            } else {
                this.updateControlledPlayer(i);
                // The target snaps to the current position so the unit holds where the movement
                // left it.
                this.intBufP[i] = this.intBufL[i];
                this.intBufQ[i] = this.intBufM[i];
                // Crossing above glideSpeed changes the game state and lowers the spawn line by 116.
                // That step happens once per crossing, because the new glideSpeed is now further below
                // the unit.
                if (this.intBufM[i] < this.glideSpeed) {
                    this.gameState = 3;
                    this.currentAction = 32;
                    --this.clockTicks;
                    this.glideSpeed += 116;
                    this.playReady = false;
                    this.playDone = false;
                    // glideSpeed is kept within -1141..1141. For example, 1100 + 116 = 1216 is clamped
                    // to 1141. Once it reaches 1141, later crossings leave it there.
                    if (this.glideSpeed < -1141) {
                        this.glideSpeed = -1141;
                    }
                    if (this.glideSpeed > 1141) {
                        this.glideSpeed = 1141;
                    }
                    // menuY always takes the glideSpeed value after clamping.
                    this.menuY = this.glideSpeed;
                }
            }
        } else if (touchSlot == 2) {
            // The class-driven update runs only when the unit is active and bit 0x8000 is clear.
            // Class 17 also needs its group's canAttack to be 3, and class 15 also needs spawnEnabled.
            // Otherwise the else branch re-picks the best frame instead.
            if (this.intBufV[i] == 1
                && (this.objectOwner[i] & 0x8000) == 0
                && (this.objectKinds[i] != 17 || this.canAttack[this.intBufT[i]] == 3)
                && (this.objectKinds[i] != 15 || spawnEnabled)) {
                switch (this.objectKinds[i]) {
                    case 0:
                    case 17:
                        this.updateBallCarrier(i);
                        break;
                    // There is no break after checkSnap's if. A class-6 unit whose intBufC is not
                    // 17 falls through into the 15/18/19 handling below, so it gets bit 24 set and
                    // movement.
                    case 6:
                        if (this.intBufC[i] == 17) {
                            this.checkSnap(i);
                            break;
                        }
                    case 15:
                    case 18:
                    case 19:
                        // Bit 24 (0x1000000) is set before movement, so updateControlledPlayer sees it on
                        // this same frame.
                        objectOwner[i] |= 1 << 24;
                        this.updateControlledPlayer(i);
                        break;
                    case 16:
                        updateObjectByType(this.animFrames[i][this.intBufZ[i]], i);
                        break;
                    default:
                        this.updateControlledPlayer(i);
                        break;
                }
            } else {
                // The frame is re-picked before updateObjectByType so the touch slot comes from the
                // frame that wins now, not from last frame's choice.
                this.selectBestFrame(i);
                updateObjectByType(this.animFrames[i][this.intBufZ[i]], i);
                // Bit 0x8000 is released only while touch is active. An action of 9 additionally
                // needs bit 0x200 set. Otherwise 0x8000 stays set, and the unit keeps taking this
                // else branch on later frames.
                if ((this.objectOwner[i] & 0x8000) != 0
                    && isTouchActive()
                    && (this.frameCodes[i] != 9 || (this.objectOwner[i] & 0x200) != 0)) {
                    lock = true;
                }

                if (lock) {
                    this.objectOwner[i] &= ~0x8000;
                }
            }
        }

        // Only the group's leader moves the shared cursor. Every other unit in the group leaves it
        // untouched.
        if (this.pathX[this.intBufT[i]] == i) {
            this.highlightW = this.intBufL[i];
            this.highlightH = this.intBufM[i];
        }

        // Bit 0x2 lasts at most one full update. It is cleared at the end of every update that
        // gets past updateActionState.
        if ((this.objectOwner[i] & 0x2) != 0) {
            this.objectOwner[i] &= ~0x2;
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
        if (selected != this.intBufZ[index]) {
            this.intBufZ[index] = selected;
            this.applyObjectFlags(this.animFrames[index][this.intBufZ[index]], index);
        }
    }

    public final void setActiveFlags(int index, int value) {
        this.intBufV[index] = value;
    }

    /**
     * The old frames are released first. That resets intBufZ to -1 and frameCount4 to -1 before
     * loadAnimFrames rebuilds them.
     */
    public final void reloadAnimation(int index) {
        releaseFrames(index);
        loadAnimFrames(index);
    }

    // === Animation loading ===
    public final void loadAnimFrames(int index) {
        if (this.groupType[this.intBufT[index]] == 0) {
            if (this.objectKinds[index] == 4) {
                this.objectKinds[index] = 21;
            }
        } else {
            // With a nonzero groupType, class 4 and class 6 both change here. A class-6 unit in
            // such a group therefore loads the class-10 frames, not the class-6 set.
            if (this.objectKinds[index] == 4) {
                this.objectKinds[index] = 24;
            }

            if (this.objectKinds[index] == 6) {
                this.objectKinds[index] = 10;
            }
        }

        if (this.objectKinds[index] == 14) {
            this.objectKinds[index] = 23;
        }

        // Both 11 and 12 are folded into 13, so they share the 11-frame set built under cases
        // 12/13.
        if (this.objectKinds[index] == 12 || this.objectKinds[index] == 11) {
            this.objectKinds[index] = 13;
        }

        if (this.objectKinds[index] == 5) {
            this.objectKinds[index] = 22;
        }

        // Each case sizes frameCount4 to the number of slots it fills, so selectBestFrame's loop
        // covers exactly the frames created. The first argument to createObjectData fixes what
        // each slot holds. Reordering the calls shifts which slot the intBufZ numbers below
        // point to.
        switch (this.objectKinds[index]) {
            case 0:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(7, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(8, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(15, this.frameCodes[index]);
                // teamBest 3 or 5 overrides everything else and starts on slot 3. For other
                // values, only 0 and 1 set a slot; any other teamBest leaves intBufZ as it was.
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    switch (this.teamBest[this.intBufT[index]]) {
                        case 0:
                            this.intBufZ[index] = 1;
                            break;
                        case 1:
                            this.intBufZ[index] = 0;
                            break;
                    }
                } else {
                    this.intBufZ[index] = 3;
                }
                break;
            case 1:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(2, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(5, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(14, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    // In this and the other action switches, an action with no case leaves
                    // intBufZ unchanged. After releaseFrames, that unchanged value is -1.
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 7;
                            break;
                        case 1:
                            this.intBufZ[index] = 0;
                            break;
                        case 8:
                            this.intBufZ[index] = 2;
                            break;
                        case 9:
                            this.intBufZ[index] = 4;
                            break;
                        case 11:
                            this.intBufZ[index] = 3;
                            break;
                    }
                } else {
                    this.intBufZ[index] = 6;
                }
                break;
            case 2:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(2, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(5, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][9] = this.createObjectData(14, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    // teamBest is checked in order. 3 or 5 wins first, then 2 or 4, and only
                    // after that does action decide.
                    if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                        switch (this.frameCodes[index]) {
                            case 0:
                                this.intBufZ[index] = 4;
                                break;
                            case 1:
                                this.intBufZ[index] = 0;
                                break;
                            case 8:
                                this.intBufZ[index] = 2;
                                break;
                            case 9:
                                this.intBufZ[index] = 4;
                                break;
                            case 11:
                                this.intBufZ[index] = 3;
                        }
                    } else {
                        this.intBufZ[index] = 8;
                    }
                } else {
                    this.intBufZ[index] = 5;
                }
                break;
            case 3:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(5, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(2, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(14, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 7;
                            break;
                        case 1:
                            this.intBufZ[index] = 4;
                            break;
                        case 8:
                        case 11:
                            this.intBufZ[index] = 2;
                            break;
                        case 9:
                            this.intBufZ[index] = 0;
                    }
                } else {
                    this.intBufZ[index] = 6;
                }
                break;
            case 6:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(12, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(20, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.frameCodes[index]);
                // For class 6, teamBest 2 wins; action 12 is checked only when teamBest is not
                // 2.
                if (this.teamBest[this.intBufT[index]] == 2) {
                    this.intBufZ[index] = 3;
                } else if (this.frameCodes[index] == 12) {
                    this.intBufZ[index] = 5;
                } else {
                    this.intBufZ[index] = 0;
                }
                break;
            case 7:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(5, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(2, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][9] = this.createObjectData(14, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                        switch (this.frameCodes[index]) {
                            case 0:
                                this.intBufZ[index] = 7;
                                break;
                            case 1:
                                this.intBufZ[index] = 6;
                                break;
                            case 8:
                                this.intBufZ[index] = 2;
                                break;
                            case 9:
                                this.intBufZ[index] = 0;
                                break;
                            case 11:
                                this.intBufZ[index] = 3;
                        }
                    } else {
                        this.intBufZ[index] = 8;
                    }
                } else {
                    this.intBufZ[index] = 4;
                }
                break;
            case 8:
                this.frameCount4[index] = 10;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(17, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(20, this.frameCodes[index]);
                this.animFrames[index][9] = this.createObjectData(4, this.frameCodes[index]);
                // Here teamBest 5 is checked on its own before 2 or 4. Unlike the other classes,
                // teamBest 3 does not override and falls through to the action switch.
                if (this.teamBest[this.intBufT[index]] == 5) {
                    this.intBufZ[index] = 7;
                } else if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                    switch (this.frameCodes[index]) {
                        case 4:
                            this.intBufZ[index] = 2;
                            break;
                        case 5:
                            this.intBufZ[index] = 1;
                            break;
                        case 6:
                            this.intBufZ[index] = 6;
                            break;
                        case 7:
                            this.intBufZ[index] = 0;
                            break;
                        case 12:
                            this.intBufZ[index] = 8;
                    }
                } else {
                    this.intBufZ[index] = 4;
                }
                break;
            case 9:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(4, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] == 5) {
                    this.intBufZ[index] = 7;
                } else if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                    switch (this.frameCodes[index]) {
                        case 4:
                            this.intBufZ[index] = 2;
                            break;
                        case 5:
                            this.intBufZ[index] = 1;
                            break;
                        case 6:
                            this.intBufZ[index] = 6;
                            break;
                        case 7:
                            this.intBufZ[index] = 0;
                    }
                } else {
                    this.intBufZ[index] = 4;
                }
                break;
            case 10:
                this.frameCount4[index] = 9;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(16, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(18, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(13, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(4, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                        switch (this.frameCodes[index]) {
                            case 4:
                                this.intBufZ[index] = 2;
                                break;
                            case 5:
                                this.intBufZ[index] = 1;
                                break;
                            case 6:
                                this.intBufZ[index] = 0;
                                break;
                            case 7:
                                this.intBufZ[index] = 6;
                        }
                    } else {
                        this.intBufZ[index] = 7;
                    }
                } else {
                    this.intBufZ[index] = 3;
                }
                break;
            case 12:
            case 13:
                this.frameCount4[index] = 11;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(13, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(18, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(16, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][8] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][9] = this.createObjectData(20, this.frameCodes[index]);
                this.animFrames[index][10] = this.createObjectData(4, this.frameCodes[index]);
                // This class checks only teamBest 2 or 4 to override. Actions 0 and 7 both start
                // on slot 0.
                if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 0;
                            break;
                        case 4:
                            this.intBufZ[index] = 1;
                            break;
                        case 5:
                            this.intBufZ[index] = 3;
                            break;
                        case 6:
                            this.intBufZ[index] = 6;
                            break;
                        case 7:
                            this.intBufZ[index] = 0;
                            break;
                        case 12:
                            this.intBufZ[index] = 9;
                    }
                } else {
                    this.intBufZ[index] = 4;
                }
                break;
            case 15:
            case 17:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(10, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(8, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.frameCodes[index]);
                // Class 17 starts on slot 2 only when its group's teamTotals and teamBest are both
                // 0 and canAttack is 3. Class 15 always starts on slot 0.
                if (this.objectKinds[index] == 17 && this.teamTotals[this.intBufT[index]] == 0
                    && this.teamBest[this.intBufT[index]] == 0 && this.canAttack[this.intBufT[index]] == 3) {
                    this.intBufZ[index] = 2;
                } else {
                    this.intBufZ[index] = 0;
                }
                break;
            // A single frame, so selectBestFrame can only ever pick slot 0.
            case 16:
                this.frameCount4[index] = 1;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(11, this.frameCodes[index]);
                this.intBufZ[index] = 0;
                break;
            case 18:
            case 19:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(17, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.frameCodes[index]);
                this.intBufZ[index] = 0;
                break;
            case 21:
                this.frameCount4[index] = 8;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(5, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][7] = this.createObjectData(14, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 5;
                            break;
                        case 8:
                            this.intBufZ[index] = 0;
                            break;
                        case 9:
                            this.intBufZ[index] = 3;
                            break;
                        case 11:
                            this.intBufZ[index] = 1;
                    }
                } else {
                    this.intBufZ[index] = 2;
                }
                break;
            case 22:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(9, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(14, this.frameCodes[index]);
                // For class 22, teamBest 3 also forces slot 2, not just 2 or 4.
                if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4 && this.teamBest[this.intBufT[index]] != 3) {
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 4;
                            break;
                        case 8:
                            this.intBufZ[index] = 0;
                            break;
                        case 11:
                            this.intBufZ[index] = 1;
                    }
                } else {
                    this.intBufZ[index] = 2;
                }
                break;
            case 23:
                this.frameCount4[index] = 6;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(6, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(4, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(15, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 2 && this.teamBest[this.intBufT[index]] != 4) {
                    this.intBufZ[index] = 0;
                } else {
                    this.intBufZ[index] = 1;
                }
                break;
            case 24:
                this.frameCount4[index] = 7;
                this.animFrames[index] = new int[this.frameCount4[index]][];
                this.animFrames[index][0] = this.createObjectData(14, this.frameCodes[index]);
                this.animFrames[index][1] = this.createObjectData(19, this.frameCodes[index]);
                this.animFrames[index][2] = this.createObjectData(3, this.frameCodes[index]);
                this.animFrames[index][3] = this.createObjectData(13, this.frameCodes[index]);
                this.animFrames[index][4] = this.createObjectData(15, this.frameCodes[index]);
                this.animFrames[index][5] = this.createObjectData(1, this.frameCodes[index]);
                this.animFrames[index][6] = this.createObjectData(4, this.frameCodes[index]);
                if (this.teamBest[this.intBufT[index]] != 3 && this.teamBest[this.intBufT[index]] != 5) {
                    switch (this.frameCodes[index]) {
                        case 0:
                            this.intBufZ[index] = 5;
                            break;
                        case 6:
                            this.intBufZ[index] = 0;
                            break;
                        case 7:
                            this.intBufZ[index] = 3;
                    }
                } else {
                    this.intBufZ[index] = 1;
                }
        }

        // The flags of the starting frame are applied once, after the class switch and using
        // whatever intBufZ holds at that point.
        this.applyObjectFlags(this.animFrames[index][this.intBufZ[index]], index);
    }

    /**
     * Drops this unit's frames and marks it unloaded. intBufZ and frameCount4 are both set to
     * -1, so a count loop over the frames runs zero times until frames are loaded again.
     * System.gc() is requested right away to reclaim the freed arrays.
     */
    public final void releaseFrames(int index) {
        this.intBufZ[index] = -1;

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
     * Uses the current frame, so intBufZ must be a loaded slot (not -1) when this is called.
     */
    public final void setUnitBoundsFromFrame(int index, int param2, int param3, int param4) {
        setUnitBounds(this.animFrames[index][this.intBufZ[index]], index, param2, param3, param4);
    }

    /**
     * Type 0 also zeroes velocity so the unit stops. Other types keep their current velocity.
     */
    public final void setActorType(int index, int type) {
        this.intBufC[index] = type;
        if (this.intBufC[index] == 0) {
            this.intBufE[index] = 0;
            this.intBufF[index] = 0;
        }
    }

    /**
     * flags becomes exactly 3 (bits 0x1 and 0x2), so every other bit, including 0x8000 and bit 24,
     * is cleared. Velocity and acceleration are zeroed together.
     */
    public final void resetActor(int index) {
        this.objectOwner[index] = 3;
        this.intBufE[index] = 0;
        this.intBufF[index] = 0;
        this.intBufG[index] = 0;
        this.intBufH[index] = 0;
    }

    /**
     * True for intBufC 2, 3, 4, 10, 11, 12, 13, 41 or 42. Any other value, including 0, gives
     * false.
     */
    public final boolean isAirType(int index) {
        return (this.intBufC[index] == 3 || this.intBufC[index] == 4 || this.intBufC[index] == 2
                || this.intBufC[index] == 10 || this.intBufC[index] == 11 || this.intBufC[index] == 41
                || this.intBufC[index] == 42 || this.intBufC[index] == 12 || this.intBufC[index] == 13);
    }

    /**
     * Types 3, 4, 12 and 13 always count. Any other type counts only when flag bit 262144 (1 <<
     * 18) is set.
     */
    public final boolean isSpecialType(int index) {
        return (this.intBufC[index] == 3 || this.intBufC[index] == 4 || this.intBufC[index] == 13
                || this.intBufC[index] == 12 || (this.objectOwner[index] & 262144) != 0);
    }
}
