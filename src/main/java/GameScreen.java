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
     * Recomputes the facing as a 4-bit mask from the current velocity: 1 and 4 are the two
     * vertical directions, 2 and 8 the two horizontal ones. A zero result falls back to
     * intBufJ.
     */
    public final void updateDirection(int player) {
        // flag 8 keeps the current facing for one update
        if ((objectOwner[player] & 8) != 0) {
            objectOwner[player] &= ~8;
            return;
        }
        if (intBufE[player] > 0) {
            // The & 5 keeps only the vertical bits, so the old horizontal bit is replaced. For
            // example, 4|8 with positive intBufE becomes 4|2.
            intBufI[player] = intBufI[player] & 5 | 2;
        } else if (intBufE[player] < 0) {
            intBufI[player] = intBufI[player] & 5 | 8;
        } else {
            intBufI[player] = intBufI[player] & 5;
        }
        if (intBufF[player] > 0) {
            // The & 0xa keeps only the horizontal bits, so the vertical bit is replaced in the
            // same way.
            intBufI[player] = intBufI[player] & 0xa | 1;
        } else if (intBufF[player] < 0) {
            intBufI[player] = intBufI[player] & 0xa | 4;
        } else {
            intBufI[player] = intBufI[player] & 0xa;
        }
        // With both velocities zero no bit is set. Without this fallback, a standing player would
        // have facing 0.
        if (intBufI[player] == 0) {
            intBufI[player] = intBufJ[player];
        }
    }

    /**
     * Puts a player back into formation. The stamina, the starting action, the route and the speed
     * cap are all rebuilt. Any partner link is cleared at the end.
     */
    public final void resetPlayer(int player) {
        resetActor(player);
        objectTimer[player] = 50;
        steerUnit(player, 20);
        updateDirection(player);
        // The target is the team base plus this player's first formation offset. So
        // objectPaths and objectTargets must have at least one column for every player.
        intBufP[player] = pathLength[intBufT[player]] + objectPaths[player][0];
        intBufQ[player] = pathIndex[intBufT[player]] + objectTargets[player][0];
        setActorType(player, 0);
        byteBufH[player] = -1;
        // A negative intBufZ means the player has no route, so routes is not indexed.
        if (intBufZ[player] >= 0) {
            applyObjectFlags(animFrames[player][intBufZ[player]], player);
        }
        objectOwner[player] |= 0x4000000;
        // intBufY is 20% of the first stat byte, using integer division. For example, a stat of
        // 75 gives 15.
        intBufY[player] = byteRowsA[player][0] * 20 / 100;
        // team 1 gets faster with the difficulty level
        if (intBufT[player] == 1) {
            if (activeScreen == 0) {
                intBufY[player] = intBufY[player];
            } else if (activeScreen == 1) {
                // Only team 1 is scaled. A base of 15 becomes 18 at difficulty 1 and 21 at any
                // higher difficulty.
                intBufY[player] = intBufY[player] * 120 / 100;
            } else {
                intBufY[player] = intBufY[player] * 140 / 100;
            }
        }
        setMarkedPlayer(player, -1);
    }

    /**
     * Runs one update for a player whose team may hold the ball. Flag 0x400 hands the player to
     * plain controlled movement. Flag 0x200 marks a player who took the snap and has not yet
     * passed.
     */
    public final void updateBallCarrier(int player) {
        if ((objectOwner[player] & 0x400) != 0) {
            updateControlledPlayer(player);
            return;
        }
        if (levelY[intBufT[player]] == 1) {
            // On a kicking team, the carrier, a player who has just passed, or a player without
            // the snap flag is switched to route running. Setting 0x600 sets both 0x400 and 0x200.
            if (pathX[intBufT[player]] == player || visible[player] || (objectOwner[player] & 0x200) == 0) {
                objectOwner[player] |= 0x600;
                updateObjectByType(animFrames[player][0], player);
                return;
            }
        } else if (pathX[intBufT[player]] != player && !visible[player] && (objectOwner[player] & 0x200) != 0) {
            updateControlledPlayer(player);
        } else {
            // A snap holder who has moved past menuY gets the whistle and is switched to
            // controlled movement.
            if ((objectOwner[player] & 0x200) != 0 && intBufM[player] > menuY) {
                playWhistle();
                objectOwner[player] |= 0x600;
            }
            if (intBufC[player] == 16) {
                releaseBall(player);
            }
            if ((objectOwner[player] & 0x200) == 0 && intBufC[player] != 8) {
                objectOwner[player] |= 0x2000000;
                return;
            }
            // The & 0x200 result can only be 0 or 512, so this test is the same as checking that
            // the snap flag is set.
            if ((objectOwner[player] & 0x200) == 512 && intBufC[player] == 5) {
                setActorType(player, 7);
                return;
            }
            if (intBufC[player] != 8) {
                // flag bit of the receiver chosen by the pressed key
                long receiverFlag = -1L;
                if (isKeyPressed(2048)) {
                    receiverFlag = 16L;
                } else if (isKeyPressed(1)) {
                    receiverFlag = 32L;
                } else if (isKeyPressed(1024)) {
                    receiverFlag = 64L;
                } else if (isKeyPressed(65600)) {
                    intBufE[player] = 0;
                    intBufF[player] = 0;
                    setActorType(player, 8);
                    playWhistle();
                    setMarkedPlayer(player, findNearestEnemy(player, true));
                } else {
                    updateCarrierMovement(player);
                }
                // The passer stops and enters the throw action (8). If no slot carries the key's
                // flag bit, the partner stays -1.
                if (receiverFlag != -1L) {
                    intBufE[player] = 0;
                    intBufF[player] = 0;
                    setActorType(player, 8);
                    playWhistle();
                    setMarkedPlayer(player, -1);
                    for (int slot = 0; slot < 8; slot++) {
                        // Players are indexed as team * 8 + slot, so each team holds exactly 8
                        // consecutive slots. setMarkedPlayer receives the slot number, not that
                        // combined index.
                        if ((objectOwner[8 * intBufT[player] + slot] & receiverFlag) != 0L) {
                            setMarkedPlayer(player, slot);
                            return;
                        }
                    }
                }
            } else {
                // The ball leaves the hand only on the release frame of the throw animation. The
                // ball state must not change on the other frames.
                if (isReady(player)) {
                    if (intBufU[player] >= 0) {
                        moveTowardUnit(player, intBufU[player], 50);
                        aimUnitAt(player, intBufP[player], intBufQ[player]);
                        if (pathDone[intBufT[player]]) {
                            selectPlayer(intBufU[player]);
                        }
                        savedSubState = intBufU[player];
                    } else {
                        // With no receiver, the throw aims at the side line, x = 1140, and moves
                        // intBufQ forward from the passer's position.
                        intBufP[player] = 1140;
                        intBufQ[player] += intBufM[player] + 464;
                    }
                    // The ball starts 23 units in front of the passer's position.
                    popupX = intBufL[player];
                    popupY = intBufM[player] + 23;
                    this.activeIndex = player;
                    launchBall(intBufP[player], intBufQ[player], 50);
                    // savedSubState can still hold a receiver from an earlier pass while the
                    // current throw has no partner. In that case that player is moved to popupWidth
                    // and popupHeight.
                    if (savedSubState >= 0) {
                        intBufP[savedSubState] = popupWidth;
                        intBufQ[savedSubState] = popupHeight;
                    }
                    // After the release, the team holds no carrier, the snap flag is cleared and
                    // visible stops the player from taking the snap branch again.
                    pathX[intBufT[player]] = -1;
                    objectOwner[player] &= ~0x200;
                    visible[player] = true;
                }
                // When the throw animation ends, the player is put back to the idle action and the
                // visible marker is cleared.
                if (sprites[player].isAnimationDone()) {
                    setActorType(player, 0);
                    visible[player] = false;
                    return;
                }
            }
        }
    }

    /**
     * Snaps the ball when key 64 is pressed. A computer-controlled kicking team with no pending
     * count snaps on its own.
     */
    public final void checkSnap(int player) {
        if (isKeyPressed(64) || teamTotals[intBufT[player]] == 0 && levelY[intBufT[player]] == 1 && canAttack[intBufT[player]] == 0) {
            clearHeldKeys();
            objectOwner[player] |= 0x200;
            selectPlayer(findReceiver(player));
        }
    }

    /**
     * Steers a player from the direction keys, records key presses for combos, and on defence
     * tries tackles. Actions 10 and 41 ignore all input.
     */
    public final void updateControlledPlayer(int player) {
        if (intBufC[player] != 10 && intBufC[player] != 41) {
            // The selected player accelerates by 6 per frame and the others by 3. Without input,
            // the speed always decays by 3 per frame toward zero.
            int speedStep = 3;
            if (getSelectedPlayer() == player) {
                speedStep = 6;
            }
            if (isKeyPressed(16398)) {
                if (intBufF[player] < 0) {
                    // Subtracting a value from itself gives 0, so pressing against the current
                    // motion stops that axis at once.
                    intBufF[player] -= intBufF[player];
                } else {
                    intBufF[player] += speedStep;
                }
            } else if (isKeyPressed(131968)) {
                if (intBufF[player] > 0) {
                    intBufF[player] -= intBufF[player];
                } else {
                    intBufF[player] -= speedStep;
                }
            } else if (intBufF[player] < 0) {
                intBufF[player] += 3;
                if (intBufF[player] > 0) {
                    intBufF[player] = 0;
                }
            } else if (intBufF[player] > 0) {
                intBufF[player] -= 3;
                if (intBufF[player] < 0) {
                    intBufF[player] = 0;
                }
            }
            if (isKeyPressed(32914)) {
                if (intBufE[player] > 0) {
                    intBufE[player] -= intBufE[player];
                } else {
                    intBufE[player] -= speedStep;
                }
            } else if (isKeyPressed(8744)) {
                if (intBufE[player] < 0) {
                    intBufE[player] -= intBufE[player];
                } else {
                    intBufE[player] += speedStep;
                }
            } else if (intBufE[player] < 0) {
                intBufE[player] += 3;
                if (intBufE[player] > 0) {
                    intBufE[player] = 0;
                }
            } else if (intBufE[player] > 0) {
                intBufE[player] -= 3;
                if (intBufE[player] < 0) {
                    intBufE[player] = 0;
                }
            }
            // Controlled players are capped at 80% of intBufY. For example, a intBufY of 15
            // gives 12.
            applyVelocity(player, 4 * intBufY[player] / 5);
            if (intBufE[player] == 0 && intBufF[player] == 0) {
                setActorType(player, 0);
            } else {
                // The dive (2), sidestep (9) and 30 actions are not overwritten by the plain run
                // action.
                if (intBufC[player] != 2 && intBufC[player] != 9 && intBufC[player] != 30) {
                    setActorType(player, 1);
                }
                updateDirection(player);
            }
            // Only the first matching key in this order is recorded each frame. With no key held,
            // lastEventTime2 is reset to -1.
            if (isKeyPressed(512)) {
                pushHistory(512);
            } else if (isKeyPressed(256)) {
                pushHistory(256);
            } else if (isKeyPressed(128)) {
                pushHistory(128);
            } else if (isKeyPressed(32)) {
                pushHistory(32);
            } else if (isKeyPressed(64)) {
                pushHistory(64);
            } else if (isKeyPressed(16)) {
                pushHistory(16);
            } else if (isKeyPressed(8)) {
                pushHistory(8);
            } else if (isKeyPressed(4)) {
                pushHistory(4);
            } else if (isKeyPressed(2)) {
                pushHistory(2);
            } else if (isKeyPressed(1)) {
                pushHistory(1);
            } else {
                lastEventTime2 = -1L;
            }
            // The squared distances are radii: 5184 is 72 squared for contact, 20736 is 144
            // squared for a diving reach, and 1296 is 36 squared.
            if (groupType[intBufT[player]] == 1) {
                int checked = 0;
                for (int slot = 0; slot < 8; slot++) {
                    int distance;
                    if ((distance = distanceSquared(intBufL[pathY[intBufT[player]] * 8 + slot], intBufM[pathY[intBufT[player]] * 8 + slot], intBufL[player], intBufM[player])) <= 5184) {
                        // With key 64 not held and no repeated key, only the selected opponent is
                        // tackled automatically. With key 64 held or a repeated key, any opponent
                        // standing or running (actions 0 and 1) is tackled.
                        if (!isKeyPressed(64) && (assetIndex[2] == -1 || assetIndex[2] != assetIndex[1])) {
                            if (pathY[intBufT[player]] * 8 + slot == getSelectedPlayer()) {
                                tryEngage(player, pathY[intBufT[player]] * 8 + slot);
                                return;
                            }
                        } else if (intBufC[pathY[intBufT[player]] * 8 + slot] == 0 || intBufC[pathY[intBufT[player]] * 8 + slot] == 1) {
                            tryEngage(player, pathY[intBufT[player]] * 8 + slot);
                            return;
                        }
                    } else if (intBufE[player] != 0 && intBufF[player] != 0 && distance <= 20736 && isKeyPressed(64)) {
                        setActorType(player, 2);
                        // Sets the dive timer to 750.
                        cooldown2[player] = 750L;
                        if (pathY[intBufT[player]] * 8 + slot == getSelectedPlayer()) {
                            intBufP[player] = intBufL[pathY[intBufT[player]] * 8 + slot];
                            setMarkedPlayer(player, pathY[intBufT[player]] * 8 + slot);
                            // When diving at the selected opponent, the diver copies that
                            // opponent's facing.
                            intBufI[player] = intBufI[intBufU[player]];
                            return;
                        }
                        intBufP[player] = intBufL[player] + intBufE[player];
                        intBufQ[player] = intBufM[player] + intBufF[player];
                        setMarkedPlayer(player, -1);
                        return;
                    }
                }
                // Flag 0x80000 is a recovery lock that blocks a new dive until it is cleared.
                if (isKeyPressed(64) && (objectOwner[player] & 0x80000) == 0) {
                    if ((numBD & 1) != 0) {
                        setActorType(player, 2);
                        cooldown2[player] = 750L;
                    } else {
                        dive(player);
                    }
                }
                if (isKeyPressed(2048)) {
                    intBufI[player] = 8;
                    resetTimers();
                    setActorType(player, 9);
                } else if (isKeyPressed(1024)) {
                    intBufI[player] = 2;
                    resetTimers();
                    setActorType(player, 9);
                }
                // key combos trigger a sidestep
                if (assetIndex[2] != -1 && (assetIndex[0] == 256 && (assetIndex[1] == 128 || assetIndex[1] == 512) && assetIndex[2] == 256
                        || assetIndex[0] == 128 && assetIndex[1] == 16 && assetIndex[2] == 128 || assetIndex[0] == 512 && assetIndex[1] == 32 && assetIndex[2] == 512)) {
                    if (assetIndex[1] != 128 && assetIndex[0] != 128) {
                        intBufI[player] = 2;
                    } else {
                        intBufI[player] = 8;
                    }
                    resetTimers();
                    setActorType(player, 9);
                    return;
                }
            } else {
                if (isKeyPressed(1)) {
                    // The & 0x7fffffff clears the sign bit, so the % 2 is 0 or 1 and the sidestep
                    // side is a coin flip.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                        intBufI[player] = 8;
                    } else {
                        intBufI[player] = 2;
                    }
                    resetTimers();
                    setActorType(player, 9);
                }
                if (isKeyPressed(1024)) {
                    resetTimers();
                    setActorType(player, 31);
                }
                if (isKeyPressed(2048)) {
                    resetTimers();
                    setActorType(player, 22);
                }
                if (assetIndex[2] != -1) {
                    // Pressing the same key twice in a row picks a move by that key. Key 64 picks
                    // a spin to a random side, key 1 a dive, and any other key action 22.
                    if (assetIndex[2] == assetIndex[1]) {
                        if (assetIndex[2] == 64) {
                            if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                                intBufI[player] = 8;
                                setActorType(player, 31);
                            } else {
                                intBufI[player] = 2;
                                setActorType(player, 31);
                            }
                        } else if (assetIndex[2] == 1) {
                            setActorType(player, 2);
                        } else {
                            setActorType(player, 22);
                        }
                        resetTimers();
                        return;
                    }
                    if (assetIndex[0] == 4 && (assetIndex[1] == 2 || assetIndex[1] == 8) && assetIndex[2] == 4
                            || assetIndex[0] == 2 && assetIndex[1] == 16 && assetIndex[2] == 2 || assetIndex[0] == 8 && assetIndex[1] == 32 && assetIndex[2] == 8) {
                        if (assetIndex[1] != 2 && assetIndex[0] != 2) {
                            intBufI[player] = 2;
                        } else {
                            intBufI[player] = 8;
                        }
                        resetTimers();
                        setActorType(player, 9);
                    }
                }
            }
        }
    }

    /**
     * Moves the ball carrier by 3 per frame per axis. Only forward motion gets the full intBufY.
     * Backward or sideways motion is capped at 15 and uses action 7.
     */
    public final void updateCarrierMovement(int player) {
        int movingForward = 0;
        if (isKeyPressed(131968)) {
            if (intBufF[player] > 0) {
                intBufF[player] -= 3;
            } else {
                intBufF[player] -= 3;
            }
        } else if (isKeyPressed(16398)) {
            movingForward = 1;
            if (intBufF[player] < 0) {
                intBufF[player] += 3;
            } else {
                intBufF[player] += 3;
            }
        } else if (intBufF[player] < 0) {
            intBufF[player] += 3;
            if (intBufF[player] > 0) {
                intBufF[player] = 0;
            }
        } else if (intBufF[player] > 0) {
            movingForward = 1;
            intBufF[player] -= 3;
            if (intBufF[player] < 0) {
                intBufF[player] = 0;
            }
        }
        if (isKeyPressed(32914)) {
            if (intBufE[player] > 0) {
                intBufE[player] -= 3;
            } else {
                intBufE[player] -= 3;
            }
        } else if (isKeyPressed(8744)) {
            if (intBufE[player] < 0) {
                intBufE[player] += 3;
            } else {
                intBufE[player] += 3;
            }
        } else if (intBufE[player] < 0) {
            intBufE[player] += 3;
            if (intBufE[player] > 0) {
                intBufE[player] = 0;
            }
        } else if (intBufE[player] > 0) {
            intBufE[player] -= 3;
            if (intBufE[player] < 0) {
                intBufE[player] = 0;
            }
        }
        // Flag 8 makes the next updateDirection keep the current facing, so the carrier does not
        // turn to face its velocity.
        objectOwner[player] |= 8;
        if (movingForward != 0) {
            applyVelocity(player, intBufY[player]);
            setActorType(player, 1);
            return;
        }
        applyVelocity(player, 15);
        setActorType(player, 7);
    }

    /**
     * Clamps each velocity axis to the limit, moves the player, then clamps the position to the
     * field: x in -1140..1140 and y in -2280..2280.
     */
    public final void applyVelocity(int player, int limit) {
        // The & of the two axes is not a reliable test for diagonal motion: opposite-sign pairs
        // such as 3 and -4 pass it, while 2 and 4 do not. When it passes, the limit drops to 70%,
        // for example 20 becomes 14.
        if ((intBufE[player] & intBufF[player]) != 0) {
            limit = limit * 70 / 100;
        }
        if (intBufE[player] > limit) {
            intBufE[player] = limit;
        } else if (intBufE[player] < -limit) {
            intBufE[player] = -limit;
        }
        if (intBufF[player] > limit) {
            intBufF[player] = limit;
        } else if (intBufF[player] < -limit) {
            intBufF[player] = -limit;
        }
        intBufL[player] += intBufE[player];
        intBufM[player] += intBufF[player];
        // keep the player inside the field
        if (intBufL[player] < -1140) {
            intBufL[player] = -1140;
        } else if (intBufL[player] > 1140) {
            intBufL[player] = 1140;
        }
        if (intBufM[player] < -2280) {
            intBufM[player] = -2280;
            return;
        }
        if (intBufM[player] > 2280) {
            intBufM[player] = 2280;
        }
    }

    /**
     * Advances timed and animated actions for one frame. It returns true while the action still
     * owns the player this frame, and false when normal control should run.
     */
    public final boolean updateActionState(int player) {
        if ((objectOwner[player] & 0x80000) != 0 && cooldown2[player] == 0L) {
            objectOwner[player] &= ~0x80000;
        }
        if (!active[player] && intBufC[player] == 8) {
            // The throw counts as released once animation frame 2 is reached. After that the flag
            // is not recomputed.
            active[player] = sprites[player].frame >= 2;
        }
        switch (intBufC[player]) {
            case 3:
            case 11:
            case 42:
                if (sprites[player].isAnimationDone()) {
                    keyPending = false;
                    objectOwner[player] &= ~0x40100;
                    // The lie-down time is 2 or 3 times 750, chosen at random. Action 4 then waits
                    // for cooldown2 to reach zero.
                    cooldown2[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setActorType(player, 4);
                    // The animation's end offset is added to the position, so the standing pose
                    // starts where the fall ended.
                    intBufL[player] += sprites[player].getOffsetX();
                    intBufM[player] += sprites[player].getOffsetY();
                }
                return true;
            case 4:
                if (cooldown2[player] == 0L) {
                    if (groupType[intBufT[player]] == 0 && (currentAction == 14 || currentAction == 15)) {
                        setActorType(player, 39);
                    } else {
                        setActorType(player, 12);
                    }
                }
                return true;
            case 9:
            case 31:
                if (sprites[player].isAnimationDone()) {
                    objectOwner[player] &= ~0x400000;
                    setActorType(player, 1);
                    return false;
                }
                applyVelocity(player, intBufY[player]);
                return true;
            case 10:
            case 41:
                if (sprites[player].isAnimationDone()) {
                    keyPending = false;
                    objectOwner[player] &= ~0x40100;
                    cooldown2[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setActorType(player, 4);
                    intBufL[player] += sprites[player].getOffsetX();
                    intBufM[player] += sprites[player].getOffsetY();
                } else if (intBufU[player] >= 0) {
                    // The >> operator binds looser than +, so the sum of both players' velocities
                    // is shifted. For example, 8 + 4 gives a move of 3.
                    intBufL[player] += intBufE[player] + intBufE[intBufU[player]] >> 2;
                    intBufM[player] += intBufF[player] + intBufF[intBufU[player]] >> 2;
                }
                return true;
            case 12:
            case 25:
            case 36:
            case 37:
            case 38:
                if (sprites[player].isAnimationDone()) {
                    setActorType(player, 0);
                    return false;
                }
                return true;
            case 24:
                if (sprites[player].isAnimationDone()) {
                    objectOwner[player] |= 0x4000000;
                    // There is about an 81% chance (values 0..80 of 100) of breaking free with a
                    // 1500 recovery lock. Otherwise the player goes down with action 13.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0 <= 80) {
                        objectOwner[player] &= ~0x40100;
                        objectOwner[player] |= 0x80000;
                        cooldown2[player] = 1500L;
                        setActorType(player, 1);
                        return false;
                    }
                    setActorType(player, 13);
                }
                return true;
            case 35:
                objectOwner[player] |= 0x1000000;
                if (sprites[player].isAnimationDone()) {
                    setActorType(player, 0);
                    return false;
                }
                return true;
            case 39:
            case 40:
                if (sprites[player].isAnimationDone()) {
                    setActorType(player, 38);
                    return false;
                }
                return true;
            default:
                // Flag 0x40000 marks a player held in a pile. Flag 0x100000 decides whether the
                // pile ends in a fall (3) or a release with the recovery lock.
                if ((objectOwner[player] & 0x40000) != 0) {
                    if (cooldown2[player] == 0L) {
                        objectOwner[player] &= ~0x40100;
                        if ((0x100000 & objectOwner[player]) != 0) {
                            setActorType(player, 3);
                        } else {
                            objectOwner[player] |= 0x80000;
                            cooldown2[player] = 1500L;
                            setActorType(player, 37);
                        }
                        setMarkedPlayer(player, -1);
                        objectOwner[player] &= ~0x100000;
                        objectX[player] = 0;
                        objectY[player] = 0;
                    } else {
                        int carrier;
                        // The pile ends early when the opposing carrier is at or behind
                        // spawnY. A carrier index of 0 does not count, because the test is
                        // > 0.
                        if ((carrier = pathX[pathY[intBufT[player]]]) > 0 && objectKinds[carrier] == 0 && levelY[intBufT[player]] == 0 && intBufM[carrier] <= spawnY) {
                            objectOwner[player] &= ~0x100000;
                            cooldown2[player] = 0L;
                            if (intBufU[player] != -1) {
                                objectOwner[intBufU[player]] &= ~0x100000;
                                cooldown2[intBufU[player]] = 0L;
                            }
                        }
                        // With nobody selected and no ball in flight, the pile is ended at once.
                        if (getSelectedPlayer() == -1 && bonusEnd == 0L) {
                            cooldown2[player] = 0L;
                            if (intBufU[player] != -1) {
                                cooldown2[intBufU[player]] = 0L;
                            }
                        }
                        if (levelY[intBufT[player]] == 0) {
                            // nearby opponents in role 6 join the pile
                            for (int slot = 0; slot < 8; slot++) {
                                int other = pathY[intBufT[player]] * 8 + slot;
                                // A joiner copies the current cooldown2, so every player in the
                                // pile is released at the same time.
                                if (frameCodes[other] == 6 && (objectOwner[other] & 0x40000) == 0 && distanceSquared(intBufL[other], intBufM[other], intBufL[player], intBufM[player]) <= 1296) {
                                    setActorType(other, 13);
                                    setMarkedPlayer(other, player);
                                    cooldown2[other] = cooldown2[player];
                                    objectOwner[other] |= 0x40000;
                                    intBufE[other] = 0;
                                    intBufF[other] = 0;
                                }
                            }
                        }
                        if (intBufU[player] < 0) {
                            return false;
                        }
                    }
                    return true;
                }
                // A diving player within 36 units of its partner tackles. A dive with no velocity
                // is first aimed at the ball target at twice intBufY.
                if (intBufC[player] == 2) {
                    if (intBufU[player] >= 0 && 1296 >= distanceSquared(intBufL[player], intBufM[player], intBufL[intBufU[player]], intBufM[intBufU[player]])) {
                        tryEngage(player, intBufU[player]);
                        return true;
                    }
                    if (intBufE[player] == 0 && intBufF[player] == 0) {
                        intBufP[player] = popupX;
                        intBufQ[player] = popupY;
                        steerUnit(player, intBufY[player] << 1);
                    }
                    if (!sprites[player].isAnimationDone()) {
                        applyVelocity(player, intBufY[player] << 1);
                    } else {
                        setActorType(player, 4);
                        cooldown2[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * In the end zone, scores at once except in phase 10 before the event is handled. There the
     * celebration runs first, halves budget and picks a variant: 0..7 for the selected player,
     * 0..2 for others.
     */
    public final void handleEndZone(int player) {
        if (stepPath(player, 0, 0) > 0) {
            if (currentAction != 10 || isKickoffDone) {
                scoreTouchdown(player);
                return;
            }
            if (intBufC[player] != 36) {
                budget /= 2L;
                setActorType(player, 36);
                showArrow = true;
                if (player == getSelectedPlayer()) {
                    objectState[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 8 + 0;
                    return;
                }
                objectState[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0;
                return;
            }
        } else {
            // Action 30 keeps its own pace. All other actions run toward the target at speed 20.
            if (intBufC[player] == 30) {
                steerUnit(player, intBufY[player]);
                return;
            }
            setActorType(player, 1);
            steerUnit(player, 20);
        }
    }

    public final void performKick(int player, int action) {
        if (intBufU[player] >= 0 && intBufC[player] != action) {
            intBufE[player] = 0;
            intBufF[player] = 0;
            setActorType(player, action);
            return;
        }
        if (isReady(player)) {
            if (intBufU[player] >= 0) {
                moveTowardUnit(player, intBufU[player], 50);
                aimUnitAt(player, intBufP[player], intBufQ[player]);
            } else {
                // no receiver: clear the ball towards a random wing
                intBufP[player] = 1140;
                intBufQ[player] += intBufM[player] + 464;
                if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 == 1) {
                    intBufP[player] *= -1;
                }
            }
            popupX = intBufL[player];
            popupY = intBufM[player];
            activeIndex = player;
            if (levelWidth[intBufT[player]] == 1) {
                int offset = 0;
                if (levelHeight[intBufT[player]] == 31 || levelHeight[intBufT[player]] == 30) {
                    offset = 46;
                    if (mirrored) {
                        offset = -46;
                    }
                }
                launchBall(intBufP[player] + offset, intBufQ[player], 30);
            } else {
                launchBall(intBufP[player], intBufQ[player], 50);
            }
            objectOwner[player] &= ~0x200;
            pathX[intBufT[player]] = -1;
            visible[player] = true;
        }
        if (sprites[player].isAnimationDone()) {
            setActorType(player, 0);
            visible[player] = false;
        }
    }

    /** Squared distance between two players, negative when the second one is moving away from the first. */
    public final int approachDistance(int player, int other) {
        int dist = distanceSquared(intBufL[player], intBufM[player], intBufL[other], intBufM[other]);
        if (dist <= distanceSquared(intBufL[player], intBufM[player], intBufR[other], intBufS[other])) {
            return dist;
        }
        return -dist;
    }

    public final void setSpeedMode(int player, int mode) {
        objectOwner[player] &= ~0x70;
        switch (mode) {
            case 0:
                objectOwner[player] |= 0x10;
                return;
            case 1:
                objectOwner[player] |= 0x20;
                return;
            case 2:
                objectOwner[player] |= 0x40;
                break;
            default:
                break;
        }
    }

    public final void addMarker(int player) {
        intBufW[player]++;
        objectOwner[player] |= 4;
    }

    public final void removeMarker(int player) {
        if (intBufW[player] > 0) {
            intBufW[player]--;
            if (intBufW[player] == 0) {
                objectOwner[player] &= ~4;
            }
        }
    }

    public final void setMarkedPlayer(int player, int target) {
        if (intBufU[player] != -1) {
            removeMarker(intBufU[player]);
        }
        intBufU[player] = target;
        if (intBufU[player] != -1) {
            addMarker(intBufU[player]);
        }
    }

    public final void giveBall(int player) {
        if (getBallHolder() != -1) {
            objectOwner[getBallHolder()] &= ~0x200;
        }
        pathX[intBufT[player]] = player;
        pathX[pathY[intBufT[player]]] = -1;
        objectOwner[player] |= 0x200;
        numBD &= ~4;
    }

    public final int passToTeammate(int player) {
        int receiver = -1;
        if (levelY[intBufT[player]] == 0 && levelWidth[intBufT[player]] == 1 && levelX[intBufT[player]] == 2) {
            for (int i = 0; i < 8; i++) {
                if (frameCodes[8 * intBufT[player] + i] == 1) {
                    receiver = 8 * intBufT[player] + i;
                    break;
                }
            }
        }
        if (levelWidth[intBufT[player]] == 4 || levelY[intBufT[player]] == 0 && levelWidth[intBufT[player]] == 0 && levelX[intBufT[player]] == 3) {
            for (int i = 0; i < 8; i++) {
                if (objectKinds[8 * intBufT[player] + i] == 17) {
                    receiver = 8 * intBufT[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            for (int i = 0; i < 8; i++) {
                if (objectKinds[8 * intBufT[player] + i] == 16) {
                    receiver = 8 * intBufT[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            receiver = findKeeper(intBufT[player]);
        }
        // close enough: hand the ball over, otherwise play it to the receiver
        if (distanceSquared(intBufL[player], intBufM[player], intBufL[receiver], intBufM[receiver]) < 5184) {
            giveBall(receiver);
            if (pathDone[intBufT[player]]) {
                selectPlayer(receiver);
            }
        } else {
            startReturn(intBufL[receiver], intBufM[receiver] - 46, 30);
            pathX[intBufT[player]] = -1;
            numBD &= ~1;
        }
        return receiver;
    }

    /** Pushes a moving player out of another one's reach; returns whether they touched. */
    public final boolean separatePlayers(int player, int other) {
        if (player != other && (objectKinds[other] != 0 || intBufT[player] != intBufT[other]) && (intBufE[player] != 0 || intBufF[player] != 0 || objectX[player] != 0 || objectY[player] != 0)) {
            if (distanceSquared(intBufL[player], intBufM[player], intBufL[other], intBufM[other]) >= 1225) {
                return false;
            }
            int dx = intBufL[player] - intBufL[other];
            int dy = intBufM[player] - intBufM[other];
            int dist;
            if ((dist = sqrt(dx * dx + dy * dy)) != 0) {
                int moveX = dx * (35 - dist) / dist;
                int moveY = dy * (35 - dist) / dist;
                intBufL[player] += moveX;
                intBufM[player] += moveY;
                if (intBufL[player] == intBufR[player] && intBufM[player] == intBufS[player]) {
                    if (Math.abs(intBufE[player]) > Math.abs(intBufF[player])) {
                        intBufM[player] -= 5;
                    } else {
                        intBufL[player] += 5;
                    }
                }
            } else {
                intBufL[player] += 35;
            }
            return true;
        }
        return false;
    }

    public final boolean tryTackle(int player, boolean aggressive) {
        objectOwner[player] |= 0x400000;
        int choice;
        if (intBufM[player] > 964) {
            choice = 2;
        } else if (aggressive) {
            choice = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 4;
        } else {
            choice = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2;
        }
        if (choice < 2) {
            if (choice == 0) {
                setActorType(player, 9);
            } else if (choice == 1) {
                setActorType(player, 22);
            }
            setDirection(player, intBufX[player]);
            setVelocity(player, 0, 0);
            return true;
        }
        return false;
    }

    public final void initTeams() {
        pathX = new int[2];
        pathY = new int[2];
        pathLength = new int[2];
        pathIndex = new int[2];
        pathSpeed = new int[2];
        pathTimer = new int[2];
        pathDone = new boolean[2];
        scoreHome = new int[2];
        scoreAway = new int[2];
        statsHome = new int[2];
        statsAway = new int[2];
        levelLayout = new short[2][][];
        byteBufJ = new byte[2];
        teamHits = new int[2];
        groupType = new int[2];
        canAttack = new int[2];
        teamTotals = new int[2];
        teamBest = new int[2];
        teamLast = new int[2];
        levelRows = new byte[69][];
        levelX = new int[2];
        levelY = new int[2];
        levelWidth = new int[2];
        levelHeight = new int[2];
        levelTiles = new short[2];
        timeouts = new int[2];
    }

    public final void loadFormations() {
        boolean last = false;
        for (int i = 0; i < 69; i++) {
            if (i == 68) {
                last = true;
            }
            levelRows[i] = loadBytes(i, last, 7);
        }
        System.gc();
    }

    public final void freeTeams() {
        pathX = null;
        pathY = null;
        pathLength = null;
        pathIndex = null;
        pathSpeed = null;
        pathTimer = null;
        pathDone = null;
        scoreHome = null;
        scoreAway = null;
        statsHome = null;
        statsAway = null;
        levelLayout = null;
        teamHits = null;
        byteBufJ = null;
        groupType = null;
        canAttack = null;
        teamTotals = null;
        teamBest = null;
        teamLast = null;
        levelRows = null;
        levelX = null;
        levelY = null;
        levelWidth = null;
        levelHeight = null;
        levelTiles = null;
    }

    public final void resetTeam(int team) {
        pathSpeed[team] = 0;
        pathX[team] = -1;
        statsHome[team] = 0;
        statsAway[team] = 0;
        if (gameMode == 3) {
            teamTotals[team] = 0;
        } else {
            teamTotals[team] = 3;
        }
        timeouts[team] = 1000;
        for (int i = 0; i < 8; i++) {
            initUnit(team * 8 + i, team);
        }
        for (int i = 0; i < 56; i++) {
            animCells[i] = new short[12];
        }
    }

    public final void updateTeam(int team, long time) {
        for (int i = 0; i < 8; i++) {
            // contact flags are set again while the player is updated
            objectOwner[team * 8 + i] &= 0xfcffffff;
            updateUnit(team * 8 + i, pathSpeed[team], time);
            if ((objectOwner[team * 8 + i] & 0x1000000) != 0) {
                tryAttackTarget(team * 8 + i);
            } else if (intBufV[team * 8 + i] == 1 && aiLevel == 3 && groupType[team] == 1) {
                tryAttackTarget(team * 8 + i);
            }
            if ((objectOwner[team * 8 + i] & 0x2000000) != 0) {
                claimTarget(team * 8 + i);
            }
        }
    }

    public final void setFormation(int team, int formation) {
        levelHeight[team] = formation;
        parseFormation(team, levelRows[formation]);
    }

    public final void parseFormation(int team, byte[] data) {
        int offset = 0;
        int keeper = 0;
        levelY[team] = data[offset++];
        levelWidth[team] = data[offset++];
        byte count = data[offset++];
        for (int player = team * 8; player < team * 8 + count; player++) {
            objectKinds[player] = 0;
            extraC[player] = 0;
            frameCodes[player] = 0;
            intBufAP[player] = 0;
            objectPaths[player] = null;
            objectTargets[player] = null;
            intBufAQ[player] = 0;
            spawnCount[player] = 0;
            spawnDelay[player] = 0;
            objectKinds[player] = data[offset++];
            extraC[player] = data[offset++];
            intBufAP[keeper] = -1;
            spawnCount[keeper] = -1;
            spawnDelay[keeper] = -1;
            objectPaths[player] = new int[extraC[player]];
            objectTargets[player] = new int[extraC[player]];
            for (int point = 0; point < extraC[player]; point++) {
                objectPaths[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
                if (mirrored) {
                    objectPaths[player][point] = objectPaths[player][point] * -1;
                }
                if (aiLevel == 2) {
                    objectTargets[player][point] = -1 * (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                } else {
                    objectTargets[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                }
                offset += 2;
            }
            frameCodes[player] = data[offset++];
            if (objectKinds[player] == 0) {
                keeper = player;
            }
            if (frameCodes[player] == 7) {
                intBufAQ[player] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
            }
        }
        if (levelY[team] == 1 && data[offset++] == 1) {
            intBufAP[keeper] = data[offset++];
            spawnCount[keeper] = data[offset++];
            spawnDelay[keeper] = data[offset];
        }
    }

    public final void placeTeam(int team, int formation, int originX, int originY) {
        if (gameMode == 3) {
            setAttacking(0, groupType[0]);
        }
        int[] offsetX = {50, -50, 120, -120, -120, 120, -50, 50};
        int[] offsetY = {180, 180, 150, 150, 45, 45, -30, -30};
        int[] ratings = {4, 4, 12, 6, 3, 9, 1, 1};
        pathSpeed[team] = 0;
        pathLength[team] = originX;
        pathIndex[team] = originY;
        pathTimer[team] = 0;
        levelTiles[team] = (short) formation;
        statsHome[team] = 0;
        statsAway[team] = 0;
        pathX[team] = -1;
        activeUnit2 = -1;
        int sideOffset;
        if (groupType[team] == 0) {
            sideOffset = -180;
        } else {
            sideOffset = 180;
        }
        setFormation(team, formation);
        for (int i = 0; i < 8; i++) {
            resetActor(team * 8 + i);
            int slot;
            if ((slot = findNthMatch(team, i, objectKinds[team * 8 + i])) < 0) {
                slot = i;
            }
            int player = team * 8 + i;
            objectFrame[player] = slot + team * 28;
            objectFlags[player] = (byte) levelLayout[team][slot][0];
            byteRowsA[player] = new byte[9];
            byteRowsA[player][0] = (byte) levelLayout[team][slot][8];
            byteRowsA[player][1] = (byte) levelLayout[team][slot][9];
            byteRowsA[player][2] = (byte) levelLayout[team][slot][10];
            byteRowsA[player][3] = (byte) levelLayout[team][slot][11];
            byteRowsA[player][4] = (byte) levelLayout[team][slot][12];
            byteRowsA[player][5] = (byte) levelLayout[team][slot][13];
            byteRowsA[player][6] = (byte) levelLayout[team][slot][14];
            byteRowsA[player][7] = (byte) levelLayout[team][slot][15];
            byteRowsA[player][8] = (byte) levelLayout[team][slot][16];
            if (pathDone[team] && frameCodes[team * 8 + i] == 9) {
                setTouchSlot(pathTimer[team], team * 8 + i);
                pathTimer[team]++;
            }
            if (aiLevel != 2 && objectKinds[team * 8 + i] == 6) {
                pathX[team] = team * 8 + i;
                numBD |= 1;
            }
            intBufP[team * 8 + i] = pathLength[team];
            intBufQ[team * 8 + i] = pathIndex[team] + sideOffset;
            intBufL[team * 8 + i] = pathLength[team] + offsetX[i];
            intBufM[team * 8 + i] = pathIndex[team] + offsetY[i] + sideOffset;
            saveUnitState(team * 8 + i);
            intBufI[team * 8 + i] = ratings[i];
            setActorType(team * 8 + i, 0);
            reloadAnimation(team * 8 + i);
            sprites[team * 8 + i].reset();
            if (objectKinds[team * 8 + i] == 17) {
                intBufQ[team * 8 + i] -= 69;
            } else if (levelWidth[team] == 5 && objectKinds[team * 8 + i] == 8) {
                intBufQ[team * 8 + i] += 116;
            }
        }
        for (int i = 0; i < 8; i++) {
            updateObjectByType(animFrames[team * 8 + i][0], team * 8 + i);
        }
        pathSpeed[team] = 3;
    }

    public final void setAttacking(int team, int side) {
        int found = 0;
        pathDone[team] = true;
        pathDone[pathY[team]] = false;
        for (int i = 0; i < 8; i++) {
            setActiveFlags(team * 8 + i, 0);
            if (side == 0) {
                if (levelWidth[team] != 2 && levelWidth[team] != 4) {
                    if (objectKinds[team * 8 + i] == 6) {
                        setActiveFlags(team * 8 + i, 1);
                    }
                } else if (objectKinds[team * 8 + i] == 15 || objectKinds[team * 8 + i] == 17) {
                    setActiveFlags(team * 8 + i, 1);
                }
            } else if (found == 0 && (objectKinds[team * 8 + i] == 13 || objectKinds[team * 8 + i] == 12)) {
                found = 1;
                setActiveFlags(team * 8 + i, 1);
            }
        }
    }

    public final void selectPlayer(int player) {
        for (int i = 0; i < 8; i++) {
            if (player == i) {
                setActiveFlags(i, 1);
                objectOwner[i] |= 0x8000;
            } else {
                setActiveFlags(i, 0);
            }
        }
        this.focusIndex = player;
    }

    public final int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public final int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return sqrt(dx * dx + dy * dy);
    }

    public final int findKeeper(int team) {
        for (int i = 0; i < 8; i++) {
            if (objectKinds[team * 8 + i] == 0 || objectKinds[team * 8 + i] == 17 || objectKinds[team * 8 + i] == 15) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int findPlaymaker(int team) {
        for (int i = 0; i < 8; i++) {
            if (objectKinds[team * 8 + i] == 16) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int getBallHolder() {
        if (pathX[0] != -1) {
            return pathX[0];
        }
        if (pathX[1] != -1) {
            return pathX[1];
        }
        return -1;
    }

    public final void activateTeam(int team) {
        if (pathSpeed[team] == 0) {
            freezeTeam(team);
        }
        refreshTouchSlots();
        pathSpeed[team] = 2;
    }

    public final void freezeTeam(int team) {
        for (int i = 0; i < 8; i++) {
            resetUnit(team * 8 + i);
        }
        pathSpeed[team] = 1;
    }

    public final void pauseTeam(int team) {
        pathSpeed[team] = 1;
        for (int i = 0; i < 8; i++) {
            stopSprite(team * 8 + i);
        }
    }

    public final void resumeTeam(int team) {
        pathSpeed[team] = 2;
        for (int i = 0; i < 8; i++) {
            resumePlayer(team * 8 + i);
        }
    }

    /** Whether every player of the team stands idle at its target. */
    public final boolean isTeamInPosition(int team) {
        for (int i = 0; i < 8; i++) {
            if (intBufL[team * 8 + i] != intBufP[team * 8 + i] && intBufM[team * 8 + i] != intBufQ[team * 8 + i]) {
                return false;
            }
            switch (intBufC[team * 8 + i]) {
                case 0:
                case 16:
                case 17:
                case 27:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public final boolean checkAndFreezeTeam(int team) {
        boolean inPosition = isTeamInPosition(team);
        freezeTeam(team);
        return inPosition;
    }

    public final int chooseFormation(int team) {
        if (aiLevel == 2 && team == 1) {
            if (groupType[team] == 0) {
                return 0;
            }
            return 64;
        }
        if (aiLevel == 3 && team == 1) {
            if (groupType[team] == 0) {
                return 60;
            }
            return 62;
        }
        if (team == 0) {
            if (inputState == 61) {
                aiLevel = 4;
            } else if (aiLevel == 4 && groupType[team] == 0) {
                aiLevel = 1;
            }
            return inputState;
        }
        if (aiLevel == 4) {
            if (groupType[team] == 0) {
                return 61;
            }
            return 63;
        }
        if (groupType[team] == 0) {
            return pickTile(levelRows[67], team);
        }
        return pickTile(levelRows[68], team);
    }

    public final void setupKickoffTeam() {
        int formation = chooseFormation(0);
        if (aiLevel == 2) {
            if (groupType[0] == 0) {
                placeTeam(0, formation, 0, -464);
            } else {
                placeTeam(0, formation, 0, -116);
            }
        } else if (levelY[0] == 0 && levelWidth[0] == 1 && levelX[0] == 0) {
            aiLevel = 4;
            placeTeam(0, formation, angle, spawnY);
        } else if (levelWidth[0] == 4) {
            aiLevel = 3;
            placeTeam(0, formation, angle, spawnY);
            if (groupType[0] == 0) {
                placeTeam(1, 62, angle, spawnY);
            }
        } else if (groupType[0] == 0) {
            placeTeam(0, formation, angle, spawnY);
        } else {
            placeTeam(0, formation, angle, spawnY + 72);
        }
        setAttacking(0, groupType[0]);
    }
}
