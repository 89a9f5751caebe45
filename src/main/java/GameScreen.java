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
    public static long bootTime = 0;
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

	//###############################################
	public final void releaseResources() {
	        // The buffers and backups are dropped first, so that System.gc below can reclaim them
	        // together with the sprites and images.
	        assetA = null;
	        assetB = null;
	        assetC = null;
	        assetD = null;
	        assetE = null;
	        assetF = null;
	        assetIndex = null;

	        freeSound(7);
	        freeSound(8);
	        freeSound(9);
	        freeSound(10);
	        freeSound(11);
	        freeSound(12);
	        freeSound(13);
	        freeSound(14);
	        freeSound(15);
	        freeSound(0);
	        freeSound(1);
	        freeSound(2);
	        freeSound(3);
	        freeSound(5);
	        
	        if(spriteH != null) {
				spriteH.free();
				spriteH = null;
			}
			if( spriteI != null ) {
				spriteI.free();
				spriteI = null;
			}
			if( menuFontA != null ) {
				menuFontA.free();
				menuFontA = null;
			}
			if( menuFontB != null ) {
				menuFontB.free();
				menuFontB = null;
			}
			if( menuFontC != null ) {
				menuFontC.free();
				menuFontC = null;
			}  
			if( gameLogic != null ) {
				gameLogic.free();
				gameLogic = null;
			}
			if( listSpriteA != null ) {
				listSpriteA.free();
				listSpriteA = null;
			}
			if( listSpriteB != null ) {
				listSpriteB.free();
				listSpriteB = null;
			}
	        
	        // Only entries 0 and 8 of sprites are released. All 16 references are then
	        // cleared, so the other entries must share those two.
	        if (sprites[0] != null) {
	                sprites[0].free();
	        }
	
	        if (sprites[8] != null) {
	                sprites[8].free();
	        }
	
	       for(int i = 0; i < 16; i++ ) {
	        	sprites[i] = null;
	        }
	       
	       for(int i = 0; i < 8; i++ ) {
	        	imageArray[i] = null;
	        }
	                 
	        tileMap = null;
	        backgroundDay = null;
	        backgroundNight = null;
	        imageM = null;
	        optionTexts = null;
	        imageN = null;
	
	        resetArrays();
	        freeTeams();

	        // The collection runs after every reference is cleared and before releaseBuffer. The
	        // released memory is then free before any later allocation.
	        System.gc();
	        
	        releaseBuffer();
	}


	/** Sets achievement bits from the per-player match statistics. */
	public final void updateAchievements() {
			int sumColumn0 = 0;
			int sumColumn9 = 0;
			int sumColumn8 = 0;
	
			// Bits 3 and 4 are set unconditionally on every call. Because bits are only ever ORed
			// in, achievements are never cleared here.
			bootTime |= (1L << 3);
			bootTime |= (1L << 4);
			
			int sumColumn3 = 0;
			int sumColumn1 = 0;
			
			// Every i here is below 28, so i / 28 is always 0 and only the first row of levelLayout is
			// consulted. Each i also indexes one row of animCells.
			for (int i = 0; i < 28; i++) {
				// Rows whose levelLayout flag equals 15 are left out of the column 0, 1 and 3 sums. The
				// per-row checks further down still apply to them.
				if (levelLayout[i / 28][i % 28][1] != 15) {
					sumColumn0 += animCells[i][0];
					sumColumn3 += animCells[i][3];
					if (animCells[i][3] >= 3) {
						bootTime |= (1L << 5);
					}
					sumColumn1 += animCells[i][1];
				}
			
				if (animCells[i][6] >= 100) {
					bootTime |= (1L << 17);
				}
				if (animCells[i][6] >= 150) {
					bootTime |= (1L << 7);
				}
				if (animCells[i][6] >= 200) {
					bootTime |= (1L << 12);
				}
				
				// Only rows with a nonzero levelLayout flag contribute to the column 9 sum and its
				// per-row thresholds.
				if (levelLayout[i / 28][i % 28][1] != 0) {
					sumColumn9 += animCells[i][9];
					if (animCells[i][9] >= 100) {
						bootTime |= (1L << 22);
					}
					if (animCells[i][9] >= 200) {
						bootTime |= (1L << 17);
					}
				}
				
				if (animCells[i][5] >= 1) {
					bootTime |= (1L << 9);
				}
				if (animCells[i][5] >= 3) {
					bootTime |= (1L << 21);
				}
				
				if (animCells[i][4] >= 1) {
					bootTime |= (1L << 10);
				}
				if (animCells[i][4] >= 2) {
					bootTime |= (1L << 23);
				}
				
				if (animCells[i][10] >= 5) {
					bootTime |= (1L << 11);
				}
				
				if (animCells[i][11] >= 5) {
					bootTime |= (1L << 28);
				}
				if (animCells[i][11] >= 10) {
					bootTime |= (1L << 0);
				}
				
				sumColumn8 += animCells[i][8];
			}
			
			if (sumColumn0 >= 3) {
				bootTime |= (1L << 6);
			}
			if (sumColumn0 >= 5) {
				bootTime |= (1L << 15);
			}
			if (sumColumn1 == 0) {
				bootTime |= (1L << 5);
			} 
			if (sumColumn3 > 0) {
				bootTime |= (1L << 6);
			}
			if (sumColumn3 > 2) {
				bootTime |= (1L << 11);
			}
			if (sumColumn0 > 0) {
				bootTime |= (1L << 8);
			}
			
			if (sumColumn9 >= 200) {
				bootTime |= (1L << 18);
			}
			if (sumColumn9 >= 300) {
				bootTime |= (1L << 20);
			}
			if (sumColumn9 >= 400) {
				bootTime |= (1L << 30);
			}
			if (sumColumn9 >= 500) {
				bootTime |= (1L << 14);
			}
	
			if (byteBufJ[1] < 7) {
				bootTime |=  (1L << 13);
			}
			if (byteBufJ[1] <= 0) {
				bootTime |=  (1L << 8);
			}
			// This bit needs the first score to beat the second by at least 21. For example, 28 to
			// 7 qualifies.
			if (byteBufJ[0] - byteBufJ[1] >= 21) {
				bootTime |=  (1L << 24); 
			}
			
			// Both checks here use index 0 of statsAway and statsHome added together. For example,
			// 200 + 60 = 260 sets bit 14 but not bit 16.
			if (statsAway[0] + statsHome[0] >= 250) {
				bootTime |=  (1L << 14);
			}
			if (statsAway[0] + statsHome[0] >= 350) {
				bootTime |=  (1L << 16);
			}
			if (statsAway[1] + statsHome[1] < 150) {
				bootTime |=  (1L << 27);
			}
	
			if (sumColumn8 >= 25) {
				bootTime |=  (1L << 4);
			}
	}//end updateAchievements()


		//###############################################
		public final boolean updateGame() {
			int doTick=1;
			boolean loopEnabled = true;
		        
		        // Key mask 4096 opens the main menu from any state except 4, 5 and 6. Those states
		        // handle that key themselves.
		        if ((gameState != 4) && (gameState != 5) && (gameState != 6) && isKeyHeld(4096)) {
			        	showMainMenu();
			        	return loopEnabled;
		         } 
			        // While a hint is showing, the game tick is suppressed. The timer counts down
			        // by the frame time and is clamped at 0 so it never goes negative.
			        if (budget > 0) {
			                budget -= frameDelta;
			                if (budget < 0) {
			                        budget = 0;
			                } doTick = 0;
			        }
			      
			        // budgetStart is clamped at 0 too, because states 3 and 8 test budgetStart <= 0 to
			        // move on.
			        if(budgetStart > 0){ 
			                budgetStart -= frameDelta;
			                if(budgetStart < 0) {
			                        budgetStart = 0;
			                } 
			        }
			      
			        switch (gameState) {
			        case 0:
			                handleScrollInput();
			              
			                // This fires once per bonusPending. It moves to state 3 with currentAction 27 and
			                // pins gameClockMax to 120000, so gameClockMax < 120999 is true afterwards as well.
			                if((bonusPending == false) && (aiLevel != 2) && (gameClockMax < 120999L) 
			            			&& (clockSeconds % 2 == 0)
			            			&& (currentAction != 10) && !cursorRun) {
			            		  bonusPending = true;
			            		   playReady = false;
			                        currentAction = 27;
			                        gameState = 3; 
			                         gameClockMax = 120000L;
			                }
			             
			                if (groupType[(0)] == 0) {
			                        // The action key must be held for more than 2000 ms, measured
			                        // from lastTapTime to currentTime.
			                        if (isKeyHeld(65600)  &&   currentTime  - lastTapTime  > 2000)
			                                {
			                                if (aiLevel == 1) {
			                                        playReady = true;
			                                }
			                                
			                                clearHeldKeys();
			                                 
			                                if (isWaiting) {
			                                        isWaiting = false;
			                                }
			                                
			                                // Both checks are called before the results are
			                                // tested, so both sides are always reset even when the
			                                // first is not ready.
			                                boolean firstReady = checkAndFreezeTeam(0);
			                                boolean secondReady = checkAndFreezeTeam(1);
			                                if (firstReady && secondReady) {
			                                        isVisible = false;
			                                        glideY++;
			                                        budget = 0;
			                                        doTick = 1;
			                                      
			                                        if(aiLevel == 1) {
			                                                startTurn();
			                                        } else {
			                                                gameState = 7;
			                                                if (aiLevel == 2) {
			                                                        intBufAP[(0)] = -1;
			                                                        intBufAP[(1)] = -1;
			                                                }
			                                                
			                                                if (menuOpened) {
			                                                        // glideSpeed sets the restart scroll offset, and it
			                                                        // differs depending on menuOpened.
			                                                        glideDistance = 0;
			                                                        glideSpeed = -696;
			                                                        bonusEnd = 0L;
			                                                } else {
			                                                        glideDistance = 0;
			                                                        glideSpeed = -464;
			                                                        bonusEnd = 0L;
			                                                }
			                                                showArrow = false;
			                                                // A quarter of 15 marks this state, so the previous
			                                                // quarter is saved in clockMinutes only when it differs.
			                                                if (quarter != 15) {
			                                                        clockMinutes = quarter;
			                                                } 
			                                                
			                                                needsRedraw = true; 
			                                                highlightCol=0;
			                                                quarter = 15;
			                                        }
			                                } else if (holdTimer > 4000) {
			                                        holdTimer -= 3000;
			                                } else {
			                                        holdTimer = 1000;
			                                }
			                        }  
			                } else {
			                	if (isKeyHeld(65600)  &&   currentTime  - lastTapTime  > 2000)
		                                {
			                                        boolean firstReady = checkAndFreezeTeam(0);
			                                        boolean secondReady = checkAndFreezeTeam(1);
			                                        if (!firstReady || !secondReady) {
			                                                if (holdTimer > 4000) {
			                                                        holdTimer -= 3000;
			                                                } else {
			                                                        holdTimer = 1000;
			                                                }
			                                                clearHeldKeys();
			                                        }
			                                }  
			                       
			                        if (isTeamInPosition(1)) {
			                                if (glideX <= 0) {
			                                        isVisible = false;
			                                        budget = 0;
			                                        doTick = 1;
			                                        startTurn();
			                                        playReady = true;
			                                        if (isWaiting) {
			                                                isWaiting = false;
			                                        }
			                                } else {
			                                        // The bonus time is spent frame by frame. startTurn
			                                        // only runs once it reaches 0 or below.
			                                        glideX = (int) (glideX - frameDelta);
			                                }
			                        } 
			                }
			                break;
			        case 1:
			                break; 
			        case 2:
			                showTimer = false;
			               
			                stepScrollHalf();
			                break;
			                
			        case 3:
			                doTick = 0;
			                if((currentAction == 10)  && !isReady)  {
			                        int slotId = getBallHolder();
			                        
			                        if (slotId >= 0) {
			                                int group = intBufT[(slotId)];
			                                stepScrollHalf();
			                                int groupBase = group * 8;
			                                // Each group owns 8 consecutive indices starting at
			                                // group * 8, and every member of the selected slot's
			                                // group is hit.
			                                for(int i = groupBase; i < groupBase + 8; i++) {
			                                         onHit(i);
			                                }
			                        }
			                }  
			                
			                stepBallMotion(frameDelta);
			                // State 3 ends either when the lock runs out, or early on the action
			                // key once less than 17000 ms remain.
			                if ((isKeyHeld(65600) && (budgetStart < 17000L)) || (budgetStart <= 0L)) {  
			                        recordPlayStats();
			              
			                        animState2 = 0;
			                        animFrame = 0;
			              
			                        if ( ( currentAction != 32) && (holdTimer > 0) || !cursorRun ) {
			                                gameState = 10;  
			                        } else { 
			                                gameState = 9;
			                        }
			                }
			              
			                break;
			        case 4:
			                doTick = 0; 
			          
			                // 69696 is 65600 | 4096, so either of those key masks advances from
			                // this state.
			                if (isKeyHeld(69696)) {
			                        clearHeldKeys();   
			                        clockSeconds++;
			                        resetPlayState();
			                        currentAction = -1; 
			                        inputState = -1;
			                        startGameFromState();
			                }
			                break; 
			        case 5:  
			                doTick = 0;
			          
			                if(isKeyHeld(69696)) {
			                        clearHeldKeys(); 
			                        // When showBall is set, state 5 replays without advancing clockSeconds.
			                        // This is the tied gameMode 4 case from state 9.
			                        if(!showBall) {
			                                clockSeconds++;    
			                        }
			                         startHalf(2);
			                        currentAction = -1;   
			                        inputState = -1;
			                        quarter = 31;
			                }
			                
			                break;
			        case 6:
			                doTick = 0;
			                		
			                if(isKeyHeld(4096)) {
			                        clearHeldKeys();   
			                       
			                        // The first key press only sets playDone and shows the results.
			                        // The record is saved on the second press.
			                        if(playDone)
			                        {
			                                if (gameMode == 4) {
			                                        quarter = 25;  
			                                } else {
			                                        quarter = 13;  
			                                }
			                               
			                                if (gameMode == 1) {
			                                        // match record: two score bytes, then four 16-bit values
			                                        if (isBlocked) {
			                                                // Each match record is 10 bytes at buildQueue * 10.
			                                                // Bytes 0 and 1 are the two scores, then statsHome
			                                                // and statsAway are each stored as two 16-bit
			                                                // big-endian pairs. Values above 65535 lose their
			                                                // upper bits.
			                                                saveData[(buildQueue * 10 + 0)] = byteBufJ[0];  
			                                                saveData[(buildQueue * 10 + 1)] = byteBufJ[1];
			                                                saveData[(buildQueue * 10 + 2)] = (byte) (statsHome[0] >>> 8);
			                                                saveData[(buildQueue * 10 + 3)] = (byte) (statsHome[0] & 255);
			                                                saveData[(buildQueue * 10 + 4)] = (byte) (statsHome[1] >>> 8);
			                                                saveData[(buildQueue * 10 + 5)] = (byte) (statsHome[1] & 255);
			                                                saveData[(buildQueue * 10 + 6)] = (byte) (statsAway[0] >>> 8);
			                                                saveData[(buildQueue * 10 + 7)] = (byte) (statsAway[0] & 255);
			                                                saveData[(buildQueue * 10 + 8)] = (byte) (statsAway[1] >>> 8);
			                                                saveData[(buildQueue * 10 + 9)] = (byte) (statsAway[1] & 255);
			                                        } else {
			                                                // When isBlocked is false, the two sides are stored
			                                                // swapped, so every record keeps the same side first
			                                                // whichever side is isBlocked.
			                                                saveData[(buildQueue * 10 + 0)] = byteBufJ[1];
			                                                saveData[(buildQueue * 10 + 1)] = byteBufJ[0];
			                                                saveData[(buildQueue * 10 + 2)] = (byte) (statsHome[(1)] >>> 8);
			                                                saveData[(buildQueue * 10 + 3)] = (byte) (statsHome[(1)] & 255);
			                                                saveData[(buildQueue * 10 + 4)] = (byte) (statsHome[(0)] >>> 8);
			                                                saveData[(buildQueue * 10 + 5)] = (byte) (statsHome[(0)] & 255);
			                                                saveData[(buildQueue * 10 + 6)] = (byte) (statsAway[(1)] >>> 8);  
			                                                saveData[(buildQueue * 10 + 7)] = (byte) (statsAway[(1)] & 255);  
			                                                saveData[(buildQueue * 10 + 8)] = (byte) (statsAway[(0)] >>> 8);   
			                                                saveData[(buildQueue * 10 + 9)] = (byte) (statsAway[(0)] & 255);
			                                        }
			                              
			                                        // add this match's statistics to the stored 16-bit totals
			                                        int addedValue;
			                                        short storedValue;
			                                        // Adds this match's per-player statistics into the
			                                        // running totals in saveData2. The 336 entries are
			                                        // 28 rows of animCells times 12 columns, stored as
			                                        // 672 bytes, high byte first. For example, stored
			                                        // bytes 0x01 0x2C (300) plus 5 become 305, written
			                                        // back as 0x01 0x31. The sum is kept in a short, so
			                                        // a total past 32767 wraps to a negative value.
			                                        for(int index = 0; index < 336; index++) {
			                                                // Masking each byte with 255 stops sign extension.
			                                                // Without it, a low byte of 0x80 or more would
			                                                // corrupt the high byte of the rebuilt value.
			                                                storedValue = (short) ( (saveData2[(index<<1)] & 255)<<8 | (saveData2[(index<<1)+1] &  255) );
			                                                addedValue = animCells[(index/12)][(index%12)];
			                                                storedValue += addedValue;
			                                                saveData2[(index<<1)] = (byte) (storedValue >>> 8);
			                                                saveData2[(index<<1)+1] =(byte) (storedValue & 255) ;
			                                        }
			                                       
			                                        screenId = maxReward;
			                                } else if (gameMode == 4) {
			                                        if(isBlocked) {
			                                                // In levelData, each level owns 4 bytes at
			                                                // count * 4. Bytes 2 and 3 take the two
			                                                // scores, in the same side order as the match
			                                                // records.
			                                                levelData[(count * 4 + 2)] = byteBufJ[0];
			                                                levelData[(count * 4 + 3)] = byteBufJ[1];
			                                        } else {  
			                                                levelData[(count * 4 + 2)] = byteBufJ[1];
			                                                levelData[(count * 4 + 3)] = byteBufJ[0];
			                                        }
			                                        screenId = maxReward;

			                                } else {
			                                        screenId = 30;  
			                                }                                                                
			                        } else {
			                                playDone = true;
			                                needsRedraw = true;  
			                        }  
			             
			                        // imageData holds 6-byte blocks. Block 0 is the overall total,
			                        // and block homeSide + 1 belongs to the current homeSide. Within
			                        // a block: 0 counts wins, 1 losses, 2 draws, 3 and 4 keep
			                        // margin records, and 5 is a running count.
			                        if (byteBufJ[0] > byteBufJ[1]) {
			                                imageData[0]++;
			                                imageData[(homeSide + 1) * 6 + 0]++;
			                                // The running count in byte 5 grows on each win, is
			                                // cleared by a loss and is left alone by a draw.
			                                imageData[5]++;
			                                imageData[(homeSide + 1) * 6 + 5]++;
			                                               
			                                byte margin;
			                                // The margin is narrowed to a byte, so a score
			                                // difference above 127 wraps before it is compared.
			                                if ((margin = (byte)(byteBufJ[0] - byteBufJ[1])) > imageData[3]) {
			                                        imageData[3] = margin;   
			                                }  
			                               
			                                if (margin > imageData[(homeSide + 1) * 6 + 3]) {  
			                                        imageData[(homeSide + 1) * 6 + 3] = margin;  
			                                }
			                               
			                        } else if (byteBufJ[0] < byteBufJ[1]) {  
			                                imageData[1]++;  
			                                imageData[(homeSide + 1) * 6 + 1]++;
			                                imageData[5] = 0;
			                                imageData[(homeSide + 1) * 6 + 5] = 0;
			                                byte margin;
			                                // On a loss this margin is negative, because it is
			                                // still the first score minus the second.
			                                if ((margin = (byte)(byteBufJ[0] - byteBufJ[1])) > imageData[4]) {
			                                        imageData[4] = margin;
			                                }
			                               
			                                if (margin > imageData[(homeSide + 1) * 6 + 4]) {
			                                        imageData[(homeSide + 1) * 6 + 4] = margin;  
			                                }
			                        } else {
			                                imageData[2]++;
			                                imageData[(homeSide + 1) * 6 + 2]++;
			                        }
			                        MenuScreen.persistState(true);
			                }  
			                break; 
			        case 7: 
			                showTimer = false;
			               
			                doTick = 1;
			                startTurn();
			                break;
			        case 8:   
			                updateGame_8();
			              
			                if (budgetStart <= 0)  {
			                        gameState = 2;
			                        swapSides();
			                        resetRunIcons();
			              
			                        if (aiLevel != 2) {
			                                setScrollTarget(glideDistance, glideSpeed);       
			                                syncScrollTarget();
			                                resetScrollDelta();
			                        }
			                }  
			                break; 
			        case 9:
			                doTick = 0; 
			                
			                if(gameClockMax <= 0 && currentAction != 10) {       
			                       needsRedraw = true;
			                        
			                        // clockSeconds values 2 and 4 are the break points: 2 shows a dialog,
			                        // and 4 ends the match. Any other value goes to state 4.
			                        if (clockSeconds == 2) {
			                                gameState = 5;
			                                resetFlags();
			                                playSound(15, false, 1);  
			                                break;
			                        }
			                        if (clockSeconds == 4) { 
			                                // In gameMode 4 a tied score does not end the match;
			                                // it goes back to state 5 with showBall set.
			                                if( (gameMode == 4) && (byteBufJ[0] == byteBufJ[1]) ) { 
			                                        showBall = true;
			                                        gameState = 5;
			                                        break;
			                                }
			                                if (gameMode == 1) {
			                                        updateAchievements();
			                                }
			                                gameState = 6;
			                                break;
			                        }
			                        gameState = 4;
			                        break;
			                }
			                startGameFromState();
			                break;
			        case 10: 
			                if (((clockTicks == 4 && isKickoffDone == false) || (clockTicks == 5)) &&
			                		(currentAction != 11) &&  
			                                (currentAction != 10 ) &&                            
			                                (currentAction != 33) &&
			                                (currentAction  != 27)
			                                 ) {
			                        doTick = 0;
			                        drawState(screenGraphics, 1);
			                } else {  
			                        doTick = 0;
			                        if(!isWaiting) {
			                                updateTurnState();
			                        }
			                        gameState = 9;
			                }
		             
			                break; 
			        default:
			                break;
			        } 
			     
			        // Per-unit state is saved before anything moves, and nothing in this block
			        // runs in state 8.
			        if (doTick != 0 && gameState != 8)      {
			                for(int unit = 0; unit < 16; unit++) {
			                        saveUnitState(unit);    
			                }
			                
			                // isAnimating flips every tick, so the two sides alternate which one gets
			                // updateTeam and which gets updateTimers.
			                if(isAnimating) {
			                        updateTeam(0, frameDelta);
			                        updateTimers(1, frameDelta);
			                        isAnimating = false;
			                } else {   
			                        updateTeam(1, frameDelta);
			                        updateTimers(0, frameDelta);
			                        isAnimating = true;
			                }
			                
			                if(pathSpeed[(1)] == 2) {
			                        checkAllPairs();      
			                }
			                
			                stepBallMotion(frameDelta);
			           
			                int idxD;
			                if( (idxD = getBallHolder())>=0 ) {
			                        if((flagAT == false)) {
			                                flagAT = true;
			                        }
			                        if(groupType[(intBufT[(idxD)])] == 1) {
			                                playReady = true;
			                        }
			                }
			                
			                // A new stop from updatePieces is only taken outside states 3, 8, 9
			                // and 10, so an ongoing stop is never restarted.
			                if (gameState != 3 && gameState != 9 &&  gameState != 10 &&          
			                                gameState != 8 && updatePieces()) {
			                        gameState = 3;
			                        resetFlags();
			                        if(currentAction == 10) {
			                            playSound(11, false, 1);
			                                if(groupType[(0)] == 0) {
			                                        scheduleSound(14, false, 2, 1500L);
			                                } else {  
			                                        scheduleSound(12, false, 2, 1500L);
			                                }
			                        } else {
			                                playSound(7, false, 1);    
			                        } 
			                       
			                        // With no time left the lock is cleared at once. Otherwise
			                        // state 3 holds for at least 2000 ms.
			                        if((gameClockMax  ) <= 0) {
			                                budgetStart = 0;
			                        } else {
			                                budgetStart = 2000;
			                     
			                                if((currentAction == 10) && !isReady) 
			                                {
			                                        int slot = getBallHolder(); 
			                                       
			                                        intBufP[(slot)] = intBufL[(slot)] + intBufE[(slot)];
			                                        intBufQ[(slot)] = intBufM[(slot)] + 5 * intBufF[(slot)];
			                                        if (slot >= 0) {
                                                        int group;
                                                        // scatter the other members of the selected slot's group around it
                                                        for(int i = (group = intBufT[(slot)]) * 8; i < group * 8 + 8; i++) {
                                                                intBufU[(i)] = -1;
                                                                if(i != slot) {
                                                                        // Masking with 2147483647 makes the random value
                                                                        // non-negative before the modulo. X therefore shifts
                                                                        // by -99 to +100 around the selected slot, and Y by
                                                                        // 0 to -99.
                                                                        intBufP[(i)] = intBufP[(slot)] - ((cGloftRBPF.random.nextInt() & 2147483647) % 200 - 100);
                                                                        intBufQ[(i)] = intBufQ[(slot)] - ((cGloftRBPF.random.nextInt() & 2147483647) % 100 + 0);  
                                                                }
                                                        }
                       
                                                        pathSpeed[(0)] = 1;  
                                                        // After a scatter, budgetStart goes up to 20000 ms.
                                                        // That is what the 17000 ms early-exit check in
                                                        // state 3 is measured against.
                                                        budgetStart = 20000L;
                                                } 
			                                }  
			                        }  
			                             
			                        showArrow = false;  
			                      
			                        clearAllSlots();
			                }  
			                
			                // If the turn finishes here the frame returns early and skips drawing
			                // and drawHud.
			                if (finishFlag == 0 &&
			                		((currentAction != 25) || (aiLevel == 3))
			                		&&  tryFinishTurn() ) {
			                        return loopEnabled;     
			                } 
			        } 
			      
			        if (gameState == 4) {
			                drawQuarterScreen(screenGraphics);
			        } else if(gameState == 5) {
			                drawSummaryScreen(screenGraphics);
			        } else if(gameState == 6)  {
			                if(playDone) {  
			                        drawSummaryScreen(screenGraphics);
			                } else {  
			                        drawQuarterScreen(screenGraphics);
			                }
			        } else if (gameState != 10) {   
			                renderFrame(screenGraphics);   
			        }
			      
			        if (gameState == 8) {
			                if (aiLevel != 2 && aiLevel != 3 && !isLoaded) 
			                {  
			                        moveRange = 1;  
			                        // While in state 8, the hint sprite is drawn at a fixed screen
			                        // position, except in playModes 2 and 3 or when the overlay is
			                        // hidden.
			                        bannerAnimation.setPosition(88, 30);
			                        bannerAnimation.setAnimation(18);
			                        bannerAnimation.update();  
			                        bannerAnimation.draw(screenGraphics);
			                }  
			              
			                drawState(screenGraphics, 0);
			        }  
			       
			        drawHud();
			        
			        // This method always returns true.
			        return loopEnabled;
			}  
			//end updateGame
		//###############################################
		
		public final void drawBackground(Graphics gr) {
				if (isBlocked) {
					if (camY < 10 * -78) {
						// Unlike the other cases, this one splits left and right at camX 0, so it
						// always draws something when camY is below -780.
						if (camX < 0) {
							gr.drawImage(backgroundDay, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
							return;
						}
						gr.drawImage(backgroundDay, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camY > 10 * 78) {
						if (camX < 10 * -20) {
							gr.drawImage(backgroundDay, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
						if (camX > 10 * 20) {
							gr.drawImage(backgroundDay, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
					}
				} else if (camY < 10 * -78) {
					if (camX < 10 * -20) {
						gr.drawImage(backgroundNight, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(backgroundNight, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
				} else if (camY > 10 * 78) {
					if (camX < 10 * -20) {
						gr.drawImage(backgroundNight, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(backgroundNight, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
					}
				}
			} //end drawBackground()
		//###############################################

  public final boolean renderFrame(Graphics g) {
    // Slot 17 of the current history row holds the ball position; numAI advances modulo 60 at
    // the end of each frame, so the table keeps the last 60 frames.
    tileMap[numAI][17][0] = (short) camX;
    tileMap[numAI][17][1] = (short) camY;
    updateViewTiles();

    // While moving, only the area below the top 15 pixels is redrawn; otherwise the full 176x220
    // screen is cleared and repainted.
    if (showArrow && quarter != 22) {
      setViewBounds(0, 15, 176, 205);
      g.setClip(0, 15, 176, 205);
    } else {
      g.setClip(0, 0, 176, 220);
      redrawBackground();
    }
    drawBackground(g);
    // draw shooting path
    if (showTimer) {
      for (int i = 0; i < 8; i++) {
        drawPath(g, i, false);
      }
      for (int i = 0; i < 8; i++) {
        drawPathWithMarkers(g, i, false);
      }
    }
    //DRAW FOUL LINES
    if ( (gameState != 3) && (gameState != 9) && (gameState != 10) && (aiLevel != 4) && (aiLevel != 3) && (aiLevel != 2) && (aiLevel != 0)) {
      int iLine1 = mapToViewX( -912);
      int iLine2 = mapToViewX(912);
      // The line ends are clamped to the 176-pixel screen width before filling.
      if (iLine1 < 0) { iLine1 = 0; }
      if (iLine2 > 176) { iLine2 = 176; }
      g.setColor(0xffff00);
      g.fillRect(iLine1, mapToViewY(menuX), iLine2, 3);
      g.setColor(0xff0000);
      g.fillRect(iLine1, mapToViewY(menuY), iLine2, 3);
    }
    //DRAW UNITS SORTED TOP TO BOTTOM
    sortByHeight();
    // With aiLevel 2, no selected unit, a running bonusEnd and negative timeO, the view
    // follows highlightFrame/highlightTimer and jumps there at once instead of easing.
    if (aiLevel == 2 && getBallHolder() == -1 && gameState != 8 && bonusEnd > 0 && timeO < 0) {
      setScrollTarget(highlightFrame,highlightTimer);
      syncScrollTarget();
      resetScrollDelta();
    } else {
      setScrollTarget(highlightW,highlightH);
    }
    drawLayers(g);
    if (aiLevel == 2 && getBallHolder() == -1 && popupY < 0 && groupType[0] == 0) {
      drawButton(g, mapToViewX(highlightFrame), mapToViewY(highlightTimer), 3, -1);
    }
    // The aim is drawn under the units while bonusEnd is zero, and over them (further down) once
    // it is positive.
    if (bonusEnd == 0) { drawAimAndTest(g); }
    byte ballHolder = -1;
    // Walking drawOrder backwards visits units from the largest intBufM to the smallest.
    for (int i = 15; i >= 0; i--) {
      byte unit = drawOrder[i];
      // The last unit found with intBufV equal to 1 becomes the ball holder; with none,
      // ballHolder stays -1 and no ball is drawn.
      if (intBufV[unit] == 1) { ballHolder = unit; }
      updateFrame(unit);
      // Targets are clamped to the field box: y within plus or minus 1356, x within plus or minus
      // 852.
      if (intBufQ[unit] > 1356) {
        intBufQ[unit] = 1356;
      }
      if (intBufQ[unit] < -1356) {
        intBufQ[unit] = -1356;
      }
      if (intBufP[unit] > 852) {
        intBufP[unit] = 852;
      }
      if (intBufP[unit] < -852) {
        intBufP[unit] = -852;
      }
      intBufN[unit] = mapToViewX(intBufL[unit]);
      intBufO[unit] = mapToViewY(intBufM[unit]);
      // Only units inside the view get positioned and decorated; active also gates the shadow pass
      // below.
      active[unit] = isInsideView(intBufN[unit], intBufO[unit]);
      //set positions
      if (active[unit]) {
        sprites[unit].setPosition(intBufN[unit], intBufO[unit]);
        // A group leader holding the ball gets marker 1, a leader whose group tile is not blocked
        // gets marker 2, and any other holder gets marker 0.
        if ( (unit == pathX[intBufT[unit]]) && (intBufV[unit] == 1)) {
          spriteI.setAnimation(1);
          spriteI.setPosition(intBufN[unit], intBufO[unit]);
          spriteI.update();
          spriteI.draw(g);
        } else if ( (unit == pathX[intBufT[unit]]) && (!pathDone[intBufT[unit]])) {
          spriteH.setAnimation(2);
          spriteH.setPosition(intBufN[unit], intBufO[unit]);
          spriteH.update();
          spriteH.draw(g);
        } else if (intBufV[unit] == 1) {
          spriteI.setAnimation(0);
          spriteI.setPosition(intBufN[unit], intBufO[unit]);
          spriteI.update();
          spriteI.draw(g);
        }
      }
    }
    // DRAW SHADOWS
    for (int i = 15; i >= 0; i--) {
      byte shadowUnit = drawOrder[i];
      if (active[shadowUnit] && (objectKinds[shadowUnit] != 16)) {
        drawShadow(g, intBufN[shadowUnit], intBufO[shadowUnit]);
      }
    }
    for (int i = 15; i >= 0; i--) {
      // The second argument is the draw rank, so drawOrder[15] gets rank 0.
      recordUnitState(drawOrder[i], 15 - i);
    }
    //DRAW BALL
    if (ballHolder >= 0) {
      // Anchor 17 centres the ball horizontally on the holder, 40 pixels above its position.
      g.drawImage(imageM, intBufN[ballHolder], intBufO[ballHolder] - 40, 17);
    }
    updateSnowflakes(g);
    drawSnowflakes(g);
    if (showPlays) { drawRain(g); }

    // Within plus or minus 500 in x and beyond plus or minus 980 in y, an overlay is shown at the
    // matching end, y plus or minus 1392.
    if ( (camX > -500) && (camX < 500) && (camY < -980)) {
      overlayAnimation.setAnimation(0);
      overlayAnimation.setPosition(mapToViewX(0), mapToViewY( -1392));
      overlayAnimation.update();
      overlayAnimation.draw(g);
    } else if ( (camX > -500) && (camX < 500) && (camY > 980)) {
      overlayAnimation.setAnimation(1);
      overlayAnimation.setPosition(mapToViewX(0), mapToViewY(1392));
      overlayAnimation.update();
      overlayAnimation.draw(g);
    }
    if (bonusEnd > 0) {
      drawAimAndTest(g);
    }
    g.setColor(0xff8040);
    drawArrowHead(g, 6, 214, 4);
    // Showing this banner also clears currentBlock to -1.
    if ( (holdTimer <= 0) && (aiLevel != 2) && (quarter != 14) && (gameClockMax > 0)) {
      currentBlock = -1;
      bannerAnimation.setPosition(24 + 64, 24 + 86);

      bannerAnimation.setAnimation(17);
      bannerAnimation.update();
      bannerAnimation.draw(g);
    }
    if ( (quarter == 15 || gameState == 0) && (highlightCol < 2) && (aiLevel != 1) && (groupType[0] == 0) ) {
      fontBold.style.palette = 2;
      drawCenteredText(g, getText(370), 88, 30, 12, 1);
      fontBold.style.palette = 0;
    }

    if (showHelp) {
      bannerAnimation.setPosition(24 + 64, 24 + 6);
      bannerAnimation.setAnimation(12);
      bannerAnimation.update();
      bannerAnimation.draw(g);
      finishFlag = 1;
    }
    // The 60-entry ring indices advance only outside action 10 and states 8, 9 and 10; cycleIndex
    // is pushed ahead whenever cycleCount catches it, so the two never sit on the same slot.
    if ( (currentAction != 10) && (gameState != 9) && (gameState != 8) && (gameState != 10)) {
      if (cycleIndex == cycleCount) {
        cycleIndex = ++cycleIndex % 60;
      }
      numAI = ++numAI % 60;
      cycleCount = ++cycleCount % 60;
    }
    g.setClip(0, 0, 176, 220);
    return false;
  }

  /**
   * True when no unit in the index's team block of 8 has a larger intBufM; ties count as highest.
   */
  public final boolean isHighest(int index) {
    int team = pathY[intBufT[index]];
    for (int i = 0; i < 8; i++) {
      if (intBufM[team * 8 + i] > intBufM[index]) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when no unit in the team block of 8 has a smaller intBufM; ties count as lowest.
   */
  public final boolean isLowest(int index) {
    int team = pathY[intBufT[index]];
    for (int i = 0; i < 8; i++) {
      if (intBufM[team * 8 + i] < intBufM[index]) {
        return false;
      }
    }
    return true;
  }

  public final int getActiveTeam() {
    if (groupType[0] == 0) { return 0; }
    return 1;
  }

  /**
   * Picks, among units 0 to 7, the one whose target is closest by squared distance to (angle,
   * spawnY); on ties the lowest index wins.
   */
  public final void selectNearestPiece() {
    int best = Integer.MAX_VALUE;
    int bestIndex = 0;
    for (int i = 0; i < 8; i++) {
      int dist = distanceSquared(intBufP[i], intBufQ[i], angle, spawnY);
      if (dist < best) {
        best = dist;
        bestIndex = i;
      }
    }
    selectPlayer(bestIndex);
  }

  /**
   * Acts only when groupType[0] is 1. At pathSpeed 2 it picks the nearest unit to the ball that
   * isn't holding it; otherwise it takes, for each holder, the first of the next six units whose
   * class isn't 15, 16 or 17.
   */
  public final void selectNextPiece() {
    int chosen = 0;
    if (groupType[0] == 1) {
      if (pathSpeed[0] == 2) {
        int bestDist = 99999999;
        int bestX = 0;
        int bestY = 0;
        int fromX = 0;
        int fromY = 0;
        int unused = 0;
        if ( (numBD & 1) != 0) {
          if (getBallHolder() >= 0) {
            fromX = intBufL[getBallHolder()];
            fromY = intBufM[getBallHolder()];
          }
        } else {
          fromX = highlightFrame;
          fromY = highlightTimer;
        }
        for (int i = 0; i < 8; i++) {
          int dist = distanceSquared(fromX, fromY, intBufL[i], intBufM[i]);
          // The measuring point is the selected unit when bit 0 of numBD is set, otherwise
          // the target.
          if (dist < bestDist && intBufV[i] != 1) {
            bestDist = dist;
            chosen = i;
          }
        }
      } else {
        for (int i = 0; i < 8; i++) {
          if (intBufV[i] == 1) {
            for (int j = 1; j < 7; j++) {
              int k = (i + j) % 8;
              int unitKind = objectKinds[k];
              if (unitKind != 15 && unitKind != 17 && unitKind != 16) {
                chosen = k;
                break;
              }
            }
          }
        }
      }
      selectPlayer(chosen);
    }
  }

  /**
   * Settles the play: it sets currentAction, scores and state, and returns whether the play ended
   * this frame.
   */
  public final boolean updatePieces() {
    boolean found = false;
    int idx = 0;
    int slot;
    if ( (slot = getBallHolder()) >= 0) {
      // In-bounds means |x| <= 852 and |y| <= 1392.
      if ( (Math.abs(intBufL[slot]) <= 852) && (Math.abs(intBufM[slot]) <= 1392)) {
        // Past y 1164 counts as a score for a group whose groupType is 0.
        if (intBufM[slot] > 1164 && groupType[intBufT[slot]] == 0) {
          found = true;
          playReady = false;
          fastMode = true;
          if (slot < 8) {
            if (weatherOn) { localBounces++; }
            isSkipped = false;
            baseTimer -= gameClockMax;
            // Distances are divided by 23 to turn world units into yards; for example, 460 becomes
            // 20.
            baseHeight = (intBufM[slot] - baseHeight) / 23;
            panicLevel = levelX[intBufT[slot]];
            anchorX = (intBufM[slot] - pathIndex[intBufT[slot]] ) / 23;
            anchorDrop = slot;
          }
          // In isMirrored a score is worth 2 points and triggers action 33; otherwise it is worth 6
          // and triggers action 10.
          if (isMirrored) {
            byteBufJ[intBufT[slot]] += 2;
            fastMode = false;
            if (slot < 8 && weatherOn) {
              pointsGained += 2;
            }
            // bit6
            lives |= 64;
            currentAction = 33;
          } else {
            currentAction = 10;
            byteBufJ[intBufT[slot]] += 6;
            if (showBall) {gameClockMax = 0; }
            if (slot < 8 && weatherOn) {
              pointsGained += 6;
            }
            if (targetRow == 1 && intBufT[slot] == 0) {
              bootTime |= 2;
            }
            if (targetRow == 3 && intBufT[slot] == 0) {
              bootTime |= 4;
            }
            // bit0
            lives |= 1;
          }
        } else if (intBufC[slot] == 4) {
          found = true;
          // A unit of class 0 stopped at or behind spawnY ends with action 14.
          if (objectKinds[slot] == 0 && intBufM[slot] <= spawnY) {
            currentAction = 14;
            // bit7
            lives |= 128;
          } else if ( (playIndex > (intBufM[slot] - spawnY)) && !isKickoffDone) {
            currentAction = 15;
          } else if (aiLevel != 2) {
            if (aiLevel != 3) {
              currentAction = 11;
            }
            if (clockTicks == 3) {
              teamLast[intBufT[slot]]++;
            }

            teamHits[intBufT[slot]]++;
            if (gameMode == 1 && (levelX[intBufT[slot]] == 1)) {
              int height = (intBufM[slot] - pathIndex[intBufT[slot]] ) / 23;
              if (groupType[0] == 0) {
                if (height > 20) {
                  bootTime |= 2;
                }
                if (height > 50) {
                  bootTime |= 0x02000000;
                }
                if (height > 80) {
                  bootTime |= 0x2000;
                }
              }
            }
          } else {
            playReady = false;
          }
          setTargetHeight(1, intBufL[slot], intBufM[slot]);
        } else if ( (Math.abs(intBufL[slot]) > 852) || (Math.abs(intBufM[slot]) > 1392)) {
          found = true;
          currentAction = 13;
          playReady = false;
          setTargetHeight(1, intBufL[slot], intBufM[slot]);
        }
      } else {
        // Out of bounds the same yardage test applies, then the ball is placed where the unit
        // stands.
        if ( (playIndex > intBufM[slot] - spawnY && !isKickoffDone)) {
          found = true;
          currentAction = 13;
          playReady = false;
        } else {
          found = true;

          if (aiLevel != 3) { currentAction = 11; }
          if (clockTicks == 3) {
            teamLast[intBufT[slot]]++;
          }

          teamHits[intBufT[slot]]++;
          playReady = false;
        }
        setTargetHeight(1, intBufL[slot], intBufM[slot]);
      }
      if (isInitialized && intBufT[slot] == 0) {
        found = true;
        currentAction = 25;
        playReady = false;
        isInitialized = false;
        // Past y -1164 the ball is placed 20 yards from the line instead of at the unit's
        // position.
        if (intBufM[slot] < -1164) {
          setTargetHeight(1, intBufL[slot], yardLineToPosition(0, 20));
        } else {
          setTargetHeight(1, intBufL[slot], intBufM[slot]);
        }
      } else if (intBufM[slot] < -1164 && found) {
        queueAction(22, 6000);
        playReady = false;
        clockTicks = 1;
        playIndex = 232;
        if (showBall) { gameClockMax = 0; }
        byteBufJ[pathY[intBufT[slot]]] += 2;
        setTargetHeight(5, intBufL[slot], intBufM[slot]);
        moveMode = angle;
        waitTicks = spawnY;
        menuOpened = true;
        if (groupType[0] == 1) {
          bootTime |= 0x00010000;
        }

      }
    } else {
      if (aiLevel != 2 && aiLevel != 3
          && ( (bonusEnd <= 0 && (numBD & 9) == 0 && !flagAR) || (Math.abs(highlightH) > 1392))) {
        found = true;
        playReady = false;
        if (aiLevel == 4) {
          currentAction = 16;
          clockTicks = 6;
        } else {
          currentAction = 19;
        }
      }

      if (Math.abs(highlightH) > 1392) {
        if (aiLevel == 4) {
          // Within |x| <= 96 at the end line the kick is good: 1 point in isMirrored, otherwise 3.
          if (Math.abs(highlightW) > 96) {
            found = true;
            currentAction = 16;
            playReady = false;
          } else {
            if (isMirrored) {
              if (groupType[0] == 0) { byteBufJ[0]++; } else { byteBufJ[1]++; }
              if (weatherOn) {
                penaltyCount++;
                pointsGained++;
              }
              currentAction = 24;
              // bit8
              lives |= 256;
            } else {
              if (groupType[0] == 0) { byteBufJ[0] += 3; } else { byteBufJ[1] += 3; }
              if (showBall) { gameClockMax = 0; }
              if (weatherOn) {
                penaltyCount++;
                pointsGained += 3;
              }
              currentAction = 20;
              // bit1
              lives |= 2;
            }
            found = true;
            playReady = false;
            if (gameMode == 1 && groupType[0] == 0) {
              bootTime |= 1;
              // Kick length in yards, for example (1392 - 472) / 23 = 40.
              int height = (1392 - Math.abs(popupX)) / 23;
              if (height > 40) {
                bootTime |= 0x8000;
              }
              if (height > 50) {
                bootTime |= 0x00000008;
              }
            }
          }
        }
        else if (aiLevel == 3) {
          found = true;
          playReady = false;
          if (!weatherChanged) {
            currentAction = 26;
            showResult = true;
          }
          clockTicks = 5;
          setTargetHeight(1, highlightW, 696);
        } else {
          found = true;
          if (aiLevel == 2) {
            currentAction = 16;
          } else {
            currentAction = 19;
          }
          playReady = false;
        }
      } else if (Math.abs(highlightW) > 852) {
        found = true;
        playReady = false;
        if ( (aiLevel != 3) && (aiLevel != 4)) {
          currentAction = 19;
        } else {
          currentAction = 13;
          clockTicks = 5;
        }
      }
    }
    // The turn resets 116 units back, and spawnY never goes below -1141.
    if (playDone && holdTimer <= 0 && aiLevel != 2) {
      found = true;
      currentAction = -1;
      clockTicks--;
      spawnY -= 116;
      menuY = spawnY;
      playReady = false;
      playDone = false;
      if (spawnY < -1141) {
        spawnY = -1141;
      }
    } else if (found && isMirrored) {
      isMirrored = false;
    }
    return found;
  }

  /**
   * Ends the turn when the selected unit belongs to groupType 1, or on a live aiLevel 2 ball that
   * isn't auto-played; it records the input kind in targetRow and lives.
   */
  public final boolean tryFinishTurn() {
    int slot;
    if ( ( (slot = getBallHolder()) >= 0
           && groupType[intBufT[slot]] == 1) ||
        (aiLevel == 2) && !isKickoffDone && (bonusEnd > 0) && (timeO < 0)) {
      if ((numBD & 16) == 0) {
        if ( (numBD & 1) != 0 && bonusEnd > 0) {
          playReady = false;
          if (groupType[0] == 1) { targetRow = 3; }
          // bit4
          lives |= 16;
        } else if ( (numBD & 8) != 0) {
          numBD &= ~8;
          playReady = false;
          if ( (targetRow == 2) && (groupType[0] == 1)) {
            bootTime |= 128;
          }
          if ( (groupType[0] == 1)) {
            targetRow = 1;
          } else { targetRow = 2; }
          // bit5
          lives |= 32;
        }
      } else if ( (numBD & 1) != 0) {
        numBD &= ~16;
      }
      gameState = 8;
      budgetStart = 10000;
      animState2 = 0;
      animFrame = 0;
      return true;
    }
    return false;
  }

  /**
   * Mirrors the whole field by negation so the active side always plays in the same direction.
   */
  public final void swapSides() {
    isKickoffDone = true;
    playReady = false;
    int tmp = groupType[0];
    groupType[0] = groupType[1];
    groupType[1] = tmp;
    // All 16 units are mirrored, not only the active team.
    for (int i = 15; i >= 0; i--) {
      negatePiece(i);
    }
    highlightX = -highlightX;
    highlightY = -highlightY;
    numBB = -numBB;
    numBC = -numBC;
    highlightW = -highlightW;
    highlightH = -highlightH;
    highlightFrame = -highlightFrame;
    highlightTimer = -highlightTimer;
    flipScrollSign();
    syncScrollTarget();
    resetScrollDelta();
    if (groupType[0] == 0) {
      baseTimer = gameClockMax;
      baseHeight = spawnY;
      anchorColor = 0;
    }
    // spawnY is negated last, so the saved baseHeight keeps the pre-swap value.
    spawnY = -spawnY;
  }

  public final void negatePiece(int i) {
    intBufE[i] = -intBufE[i];
    intBufF[i] = -intBufF[i];
    intBufG[i] = -intBufG[i];
    intBufH[i] = -intBufH[i];
    intBufL[i] = -intBufL[i];
    intBufM[i] = -intBufM[i];
    intBufP[i] = -intBufP[i];
    intBufQ[i] = -intBufQ[i];
    intBufR[i] = -intBufR[i];
    intBufS[i] = -intBufS[i];
  }

  public final void startTurn() {
    if (aiLevel == 2) {
      playSound(7, false, 1);
    } else { playSound(8, false, 1); }
    targetRow = -1;
    playDone = false;
    showArrow = false;
    resetMenuState2();
    resetTeamIcons();
    syncScrollTarget();
    resetScrollDelta();
    gameState = 2;
  }

  /**
   * Mode 6 overrides every mode in gameMode 3; the result is held strictly inside plus or minus
   * 1392, at plus or minus 1384.
   */
  public final void setTargetHeight(int mode, int side, int height) {
    if (gameMode == 3) { mode = 6; }
    switch (mode) {
    case 0:
      angle = 0;
      spawnY = yardLineToPosition(0, 30);
      break;
    case 1:
      spawnY = height;
      // Mode 1 faces 180 when side is zero or more, -180 when it is negative.
      if (side >= 0) {
        angle = 180;
      } else if (side < 0) {
        angle = -180;
      }
      break;
    case 4:
      angle = 0;
      spawnY = yardLineToPosition(1, 2);
      break;
    case 5:
      angle = 0;
      spawnY = yardLineToPosition(0, 20);
      break;
    case 6:
      angle = 0;
      spawnY = yardLineToPosition(0, 20);
      break;
    }
    if (spawnY >= 1392) {
      spawnY = 1384;
    }
    if (spawnY <= -1392) {
      spawnY = -1384;
    }
  }

  public final void updateTurnState() {
    resetBallState();
    // The yardage to go shrinks by the ground gained since the last turn.
    playIndex -= spawnY - waitTicks;
    if (fastMode) {
      aiLevel = 4;
      clockTicks = 5;
      playIndex = 232;
      weatherChanged = true;
      setTargetHeight(4, 0, 0);
      setupFieldGoal();
    } else if (weatherChanged && gameMode != 3) {
      down = 0;
      weatherChanged = false;
      clockTicks = 1;
      playIndex = 232;
      setTargetHeight(0, 0, 0);
      moveMode = angle;
      waitTicks = spawnY;
      setupKickoff();
    } else if (menuOpened && gameMode != 3) {
      down = 0;
      clockTicks = 1;
      playIndex = 232;
      setupFreeKick();
    } else {
      down = 0;
      modeSub = aiLevel;
      int k = 0;
      aiLevel = k;
      if (
          playIndex > k
          && !isKickoffDone
          || clockTicks == 5) {
        if (gameMode != 3 && currentAction != 27) {
          clockTicks++;
        }
        // Beyond attempt 4 possession flips through resetRound.
        if (clockTicks > 4) {
          showPopup = true;
          resetRound();
        } else if (clockTicks == 3) {
          if (groupType[0] == 0) {teamBest[0]++; } else { teamBest[1]++; }
          if ( (teamBest[1] + teamBest[0]) % 2 == 1) { isHomeTurn = false; }
        }
        if (spawnY >= 464 && groupType[0] == 0) {
          isAwayTurn = false;
          weatherOn = true;
          bounceTotal++;
        } else { weatherOn = false; }
      } else {
        clockTicks = 1;
        playIndex = 232;
      }
      // The yardage to gain never reaches past the scoring line at 1164.
      if (playIndex + spawnY > 1164) {
        playIndex = 1164 - spawnY;
      }
      moveMode = angle;
      waitTicks = spawnY;
    }
    moveMode = angle;
    waitTicks = spawnY;
    isKickoffDone = false;
    fastMode = false;
    if (weatherChanged) {down = 1; }
  }

  /**
   * j starts at i, so each pair is checked once, self pairs included.
   */
  public final void checkAllPairs() {
    for (int i = 0; i < 16; i++) {
      for (int j = i; j < 16; j++) {
        separatePlayers(i, j);
      }
    }
  }

  public final void resetRound() {
    clockTicks = 1;
    playIndex = 232;
    swapSides();
    if (getBallHolder() > -1) {
      menuY = intBufM[getBallHolder()];
    }
  }

  // bubble sort of the draw order by y position
  public final void sortByHeight() {
    boolean swapped = true;
    byte pos;
    byte next;
    byte tmp;
    for (; swapped; ) {
      swapped = false;
      pos = 0;
      for (; pos < 15; ) {
        next = (byte)(pos + 1);
        if (intBufM[drawOrder[pos]] > intBufM[drawOrder[next]]) {
          tmp = drawOrder[pos];
          drawOrder[pos] = drawOrder[next];
          drawOrder[next] = tmp;
          swapped = true;
        }
        ++pos;
      }
    }
  }

    /**
     * Skips the clock for menu states 18, 14 and 20 and, further down, returns before the play
     * overlay in those same states, so both lists must be kept in step.
     */
    public final void drawHud() {
        if (quarter != 18 && quarter != 14 && quarter != 20) {
            updateClock();
        }

        if (showArrow) {
            // The header strip is repainted only when showCursor is set and the flag is cleared
            // afterwards, so any change to the score, down or distance must set showCursor again or the
            // old text stays on screen.
            if (showCursor) {
                drawPanelHeader(screenGraphics, 0, 0, 176, 14, 0x70709F,
                        0, 0xA8A8C8, 0xBDBCD7, 0xDCDCEA);
                screenGraphics.setColor(0);
                drawStripes(screenGraphics, 70, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawStripes(screenGraphics, 123, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawCenteredText(screenGraphics, new StringBuffer().append("1P ")
                        .append(byteBufJ[0]).toString(), 3, 11, 12, 4);
                drawCenteredText(screenGraphics, new StringBuffer().append("CP ")
                        .append(byteBufJ[1]).toString(), 38, 11, 12, 4);

                String s;
                // Field positions use 23 units per yard, so 1164 is about the 50-yard mark past
                // midfield. At or beyond it the distance shows "GL", except when menuX is
                // exactly ±60000 or aiLevel is 2, which show "10".
                if (menuX >= 1164) {
                    if (Math.abs(menuX) != 60000 && aiLevel != 2)
                         s = "GL";
                    else s = "10";
                } else {
                    // playIndex is in field units. The reset value 232 reads as 10 yards, and
                    // anything under 23 units (less than one yard) reads as "IN".
                    if (playIndex / 23 == 0)
                         s = "IN";
                    else s = new StringBuffer().append("").append(
                                    playIndex / 23).toString();
                }
                if (down == 1)
                     drawCenteredText(screenGraphics, "P.A.T", 94, 11, 12, 1);
                else {
                    // clockTicks selects the down label from playHistory[clockTicks - 1]. It is forced up to
                    // 1 so the index never goes below 0.
                    if (clockTicks <= 0) {
                        clockTicks = 1;
                    }
                    drawCenteredText(screenGraphics, new StringBuffer().append(
                                    getText(playHistory[clockTicks - 1]))
                            .append(" & ").append(s).toString(), 94, 11, 12, 1);
                }
                showCursor = false;
            }
            // One small marker per count in teamTotals[0] and teamTotals[1], 6 pixels apart, starting at
            // x 3 for side 0 and x 38 for side 1.
            for (int i = 0; i < teamTotals[0]; i++) {
                screenGraphics.setColor(0xFFFF80);
                screenGraphics.fillRect(3 + i * 6, 17, 3, 3);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(3 + i * 6, 17, 3, 3);
            }
            for (int i = 0; i < teamTotals[1]; i++) {
                screenGraphics.setColor(0xFFFF80);
                screenGraphics.fillRect(38 + i * 6, 17, 3, 3);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(38 + i * 6, 17, 3, 3);
            }
            drawStripes(screenGraphics, 152, 16, 22, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
            screenGraphics.setColor(0);
            screenGraphics.drawRect(152, 16, 22, 10);

            // Converts spawnY to whole yards from midfield. The label shows 50 minus the distance,
            // so 0 reads as 50 and 460 units (20 yards) reads as 30 on either side. The arrow
            // direction shows which half of the field the ball is in.
            int i = spawnY / 23;

            int j;
            screenGraphics.setColor(0xFFFFFF);
            if (i < 0) {
                j = 50 + i;
                drawArrowHead(screenGraphics, 170, 20, 4);
            } else {
                j = 50 - i;
                drawArrowHead(screenGraphics, 170, 22, 1);
            }
            drawCenteredText(screenGraphics, new StringBuffer().append("").append(j).toString(),
                    160, 25, 12, 1);
            screenGraphics.setColor(0x343C55);
            screenGraphics.fillRect(127, 3, 46, 8);
            String s1;
            // gameClockMax is in milliseconds and is shown as m:ss with a leading zero below 10
            // seconds. For example, 125000 ms shows as 2:05.
            if (10L > gameClockMax / 1000L % 60L)
                 s1 = new StringBuffer().append("0").append(
                        gameClockMax / 1000L % 60L).toString();
            else s1 = new StringBuffer().append("").append(
                        gameClockMax / 1000L % 60L).toString();
            // showBall replaces the quarter number with an "OT" suffix.
            if (showBall) {
                drawCenteredText(screenGraphics, new StringBuffer().append(gameClockMax / 1000L / 60L)
                        .append(":").append(s1).append(" OT").toString(), 148, 11, 12, 1);
            } else {
                drawCenteredText(screenGraphics, new StringBuffer().append(gameClockMax / 1000L / 60L)
                        .append(":").append(s1).append(" Q").append(clockSeconds).toString(),
                        148, 11, 12, 1);
            }
            String s2;
            if(10L > holdTimer / 1000L % 60L)
                 s2 = new StringBuffer().append("0").append(
                        holdTimer / 1000L % 60L).toString();
            else s2 = new StringBuffer().append("").append(
                        holdTimer / 1000L % 60L).toString();
            // The 40-second hold timer is hidden when aiLevel is 2, which every kick setup
            // assigns.
            if (aiLevel != 2) {
                // Under 7 seconds the box turns red.
                if ((holdTimer / 1000L % 60L) < 7L) {
                    drawSparkleBox(screenGraphics, 154, 202, 22, 16, 0, 0x400000, 0xA00000, 0x400000, 0x800000);
                } else {
                    drawSparkleBox(screenGraphics, 154, 202, 22, 16, 0, 0xA8A8C8, 0xDCDCEA, 0xA8A8C8, 0xBDBCD7);
                }
                // Under 7 seconds the digits are left out whenever the millisecond part is above
                // 500, so they blink once per second.
                if (((holdTimer / 1000L % 60L) < 7L) && (holdTimer % 1000L > 500L)) {
                } else {
                    drawCenteredText(screenGraphics, new StringBuffer().append(":").append(s2).toString(),
                            164, 214, 12, 1);
                }
            }
        }

        if (quarter == 18 || quarter == 14
                || quarter == 20) {
            return;
        }
        if (gameState == 2) {
            showHint = true;
            int j;
            // Only a slot index above 0 is drawn here, while the gameState 3 branch accepts slot 0
            // as well.
            if ((j = getBallHolder()) > 0) {
                int k = intBufM[j] - menuY;
                // k is the distance past menuY in field units. 116 units is 5 yards, so the
                // tab turns green only within the first yard (23 units) after each 5-yard step,
                // and red for the same band on the negative side.
                if ((k > 0) && (k % 116 < 23)) {
                    drawRoundedTab(screenGraphics, 150, 2, 36, 12,
                            0xA000, 2);
                } else {
                    if ((k < 0) && ((-k) % 116 < 23)) {
                        drawRoundedTab(screenGraphics, 142, 2, 36, 12,
                                0x800000, 2);
                    } else {
                        drawRoundedTab(screenGraphics, 142, 2, 36, 12,
                                0x343C55, 2);
                    }
                }
                // The number is drawn only for distances under 100 yards, which keeps it inside
                // the 36-pixel tab.
                if (Math.abs(k) / 23 < 100) {
                    fontBold.style.palette = 3;
                    drawCenteredText(screenGraphics, new StringBuffer().append("").append(k / 23).toString(),
                            162, 12, 12, 8);
                    fontBold.style.palette = 0;
                    drawCenteredText(screenGraphics, "YD", 176, 12, 12, 8);
                }
            }
        } else if (gameState == 3) {
            // showHint is set only while gameState is 2, so this gain readout appears only after a
            // play has passed through state 2.
            if (showHint) {
                int j;
                if ((j = getBallHolder()) >= 0) {
                    if (holdTimer > 0) {
                        int l;
                        // Positions beyond 1164 are clamped, so the yards counted never run past
                        // that line.
                        if ((l = intBufM[j]) > 1164) {
                            l = 1164;
                        }
                        int i1;
                        if (Math.abs(i1 = l - menuY) / 23 < 250) {
                            if (i1 > 0) {
                                drawRoundedTab(screenGraphics, 88, 2, 92,
                                        12, 0xA000, 2);
                            } else if (i1 < 0) {
                                drawRoundedTab(screenGraphics, 88, 2, 92,
                                        12, 0x800000, 2);
                            } else {
                                drawRoundedTab(screenGraphics, 88, 2, 92,
                                        12, 0x343C55, 2);
                            }
                            // A gain of less than one yard prints the fixed text and returns
                            // before pendingYards or initialLives are touched.
                            if (Math.abs(i1) / 23 == 0) {
                                drawCenteredText(screenGraphics, new StringBuffer()
                                                .append(getText(3052)).append(getText(3034)).toString(),
                                        166, 12, 12, 8);
                                return;
                            }
                            int yards = i1 / 23;
                            // A gain is stored in homeKickoff when levelX for the carrier's
                            // group is 0, and in spawnX otherwise. Only positive gains are
                            // kept, while losses leave the pending value unchanged. initialLives
                            // adds 1 for the levelX case and 2 when the gain is 30 yards or
                            // less.
                            if (levelX[intBufT[j]] == 0) {
                                if (yards > 0) {
                                    homeKickoff = yards;
                                }
                                initialLives = (Math.abs(i1) / 23 > 30) ? 0 : 2;
                            } else {
                                if (yards > 0) {
                                    spawnX = yards;
                                }
                                initialLives = (Math.abs(i1) / 23 > 30) ? 1 : 3;
                            }
                            drawCenteredText(screenGraphics, new StringBuffer().append(Math.abs(i1)
                                    / 23).append(" YARD").append(i1 > 0 ? getText(3034) :
                                    getText(3041)).toString(), 166, 12, 12, 8);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every timer here is reduced by the frame time in milliseconds and, apart from lastEventTime2,
     * floored at 0. In gameMode 3, or while cursorDeltaX is non-zero, only lastEventTime2 keeps
     * running.
     */
    public final void updateClock() {
        int dt = (int) frameDelta;
        lastEventTime2 -= (long) dt;
        if (gameMode != 3) {
            if (cursorDeltaX == 0) {
                // gameClockStart drains only in menu states 16, 26 and 27, and never while aiLevel is
                // 2.
                if (quarter == 16 || quarter == 26 || quarter == 27) {
                    if (aiLevel != 2) {
                        gameClockStart -= (long) dt;
                        if (gameClockStart < 0) {
                            gameClockStart = 0;
                        }
                    }
                }
                // The game clock runs only while playReady is set, and the hold timer only
                // while playDone is set. resetGameClock clears both, so the clocks stay
                // frozen until play code sets them again.
                if (playReady) {
                    gameClockMax -= (long) dt;
                    if (gameClockMax < 0) {
                        gameClockMax = 0;
                    }
                }
                if (playDone) {
                    holdTimer -= (long) dt;
                    if (holdTimer < 0) {
                        holdTimer = 0;
                    }
                }
            }
        }
    }

    public final void resetGameClock() {
        resetGameState();
        isKickoffDone = false;
        playReady = false;
        playDone = false;
        isPlayerChosen = false;
        holdTimer = 40000L;
        if (gameMode == 1) {
            // The quarter length in minutes is the setting plus 3. For example, a setting of 2
            // gives 300000 ms, shown as 5:00. gameMode 1 reads bonusCount and every other mode
            // reads score, which matches the length drawn by drawTeamPanel.
            gameClockMax = (bonusCount + 3) * 60 * 1000;
            gameClock = (bonusCount + 3) * 60 * 1000;
        } else {
            gameClockMax = (score + 3) * 60 * 1000;
            gameClock = (score + 3) * 60 * 1000;
        }
        playIndex = 232;
        quarter = 4;
        budget = 0L;
        bonusPending = false;
    }

    /**
     * The saved spawn point is taken after setTargetHeight, so it holds the reset position.
     */
    public final void startHalf(int half) {
        isDone = false;
        firstRound = false;
        resetGameClock();
        clockTicks = 1;
        setTargetHeight(0, 0, 0);
        moveMode = angle;
        waitTicks = spawnY;
        // the second half swaps the kicking side
        if (half == 2) {
            isFlipped = false;
            // This toggles between 0 and 1. The addition binds before the mask.
            choice = choice + 1 & 1;
        }
        // groupType[0] is the side in possession. recordPlayStats reads it to decide offense and
        // defense.
        if (choice == 0) {
            groupType[0] = 0;
            groupType[1] = 1;
        } else {
            groupType[0] = 1;
            groupType[1] = 0;
        }
        // Practice mode skips the kickoff and goes straight to a practice play.
        if (gameMode == 3) {
            setupPracticePlay();
            return;
        }
        setupKickoff();
    }

    public final void startGame() {
        clockSeconds = 1;
        startHalf(1);
    }

    public final void setupFreeKick() {
        resetBallState();
        glideDistance = 0;
        // Kick spots come from yardLineToPosition. Side 0 at the 20 gives -(30 * 232) / 10 = -696,
        // and at the 30 gives -464.
        glideSpeed = -696;
        bonusEnd = 0L;
        aiLevel = 2;
    }

    public final void setupKickoff() {
        resetBallState();
        glideDistance = 0;
        glideSpeed = -464;
        bonusEnd = 0L;
        aiLevel = 2;
    }

    public final void setupFieldGoal() {
        resetBallState();
        glideDistance = 0;
        glideSpeed = 928;
        bonusEnd = 0L;
        aiLevel = 4;
        fastMode = false;
        isMirrored = true;
    }

    public final void resetPlayState() {
        highlightCol = 0;
        if (gameMode == 3) {
            if (targetCol == 0) {
                choice = 0;
            } else {
                choice = 1;
            }
            startGame();
        }
        showScore = false;
        tileGrid = null;
        homeFirst = false;
        randomPick = -1;
        // The mask clears the sign bit so the remainder falls in 0 to 99.
        targetCell = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0;
        quarter = 1;
        System.gc();
    }

    /**
     * Holding a direction key moves the view 420 units sideways or 360 units along the field from
     * the spawn point. Only the first key matched is used, in the order tested.
     */
    public final void handleScrollInput() {
        if (indexM == 0 && aiLevel != 2) {
            showClock = true;
        } else {
            showClock = false;
        }
        if (isKeyPressed(32768)) {
            setScrollTarget(angle - 420, spawnY);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(8192)) {
            setScrollTarget(angle + 420, spawnY);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(16384)) {
            setScrollTarget(angle, spawnY + 360);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(131072)) {
            setScrollTarget(angle, spawnY - 360);
            stepScrollFull();
            return;
        }
        setScrollTarget(angle, spawnY);
        stepScrollFull();
    }

    public final void recordPlayStats() {
        int offense;
        int defense;
        // Side 0 is offense when it comes first in groupType.
        if (groupType[0] == 0) {
            offense = 0;
            defense = 1;
        } else {
            offense = 1;
            defense = 0;
        }
        // On a kick, the first player in role 15 is credited, searching the offense before the
        // defense. A kick counts as good when the ball ends within 128 units of the centre line
        // sideways.
        if (aiLevel == 4) {
            // kick: credit the player in role 15, offense first
            int kicker = -1;
            for (int slot = 0; slot < 8; slot++) {
                if (objectKinds[offense * 8 + slot] == 15) {
                    kicker = offense * 8 + slot;
                    break;
                }
            }
            if (kicker == -1) {
                for (int slot = 0; slot < 8; slot++) {
                    if (objectKinds[defense * 8 + slot] == 15) {
                        kicker = defense * 8 + slot;
                        break;
                    }
                }
            }
            if (isMirrored) {
                animCells[objectTimer[kicker]][0]++;
                if (Math.abs(glideDistance) <= 128) {
                    animCells[objectTimer[kicker]][1]++;
                }
                return;
            }
            if (kicker != -1) {
                animCells[objectTimer[kicker]][2]++;
                if (Math.abs(glideDistance) <= 128) {
                    animCells[objectTimer[kicker]][3]++;
                }
            }
            return;
        }
        if ((lives & 0x20) != 0 && colIndex2 != -1) {
            animCells[objectTimer[colIndex2]][1]++;
            colIndex2 = -1;
        }
        int quarterback;
        if ((quarterback = findKeeper(offense)) == -1) {
            quarterback = findKeeper(defense);
        }
        // Gains were parked in homeKickoff or spawnX while the HUD was drawn. They are
        // added to the carrier and to the team totals here and then reset to 0, so each gain is
        // counted once.
        int carrier = pathX[offense];
        if (levelX[offense] == 0) {
            if (carrier != -1 && objectKinds[carrier] == 6) {
                return;
            }
            if (carrier == quarterback && intBufM[carrier] <= spawnY) {
                if (cellIndex >= 0) {
                    animCells[objectTimer[cellIndex]][3]++;
                }
                cellIndex = -1;
            } else if (quarterback != -1) {
                animCells[objectTimer[quarterback]][7]++;
                if (carrier != -1 && intBufU[quarterback] == carrier) {
                    animCells[objectTimer[quarterback]][8]++;
                    animCells[objectTimer[quarterback]][9] += homeKickoff;
                }
                // A carrier past 1164 counts as a score for the carrier and for the quarterback.
                if (carrier != -1 && intBufM[carrier] > 1164) {
                    animCells[objectTimer[carrier]][4]++;
                    animCells[objectTimer[quarterback]][10]++;
                }
            }
            if (rowIndex != -1) {
                animCells[objectTimer[rowIndex]][0]++;
                rowIndex = -1;
            }
        }
        if (homeKickoff > 0) {
            animCells[objectTimer[carrier]][11]++;
            animCells[objectTimer[carrier]][9] += homeKickoff;
            statsHome[offense] += homeKickoff;
            homeKickoff = 0;
        }
        if (cellIndex != -1) {
            animCells[objectTimer[cellIndex]][2]++;
            cellIndex = -1;
        }
        if (spawnX > 0) {
            animCells[objectTimer[carrier]][7]++;
            animCells[objectTimer[carrier]][6] += spawnX;
            statsAway[offense] += spawnX;
            if (intBufM[carrier] > 1164) {
                animCells[objectTimer[carrier]][5]++;
            }
            spawnX = 0;
            if (cellIndex != -1) {
                animCells[objectTimer[cellIndex]][2]++;
                cellIndex = -1;
            }
        }
    }

    public final int yardLineToPosition(int side, int yardLine) {
        // Converts a yard line to a field position at 23.2 units per yard, measured from midfield.
        // The result is negative for side 0. For example, side 1 at the 40 gives (10 * 232) / 10 =
        // 232.
        return (side == 0 ? -1 : 1) * ((50 - yardLine) * 232) / 10;
    }

    /**
     * Resumes from the count already simulated, so calling it again with the same limit does
     * nothing.
     */
    public final void simulateGamesUpTo(int lastGame) {
        int firstGame = firstUnplayedMatch();
        if (lastGame != firstGame) {
            for (int game = firstGame; game < lastGame; game++) {
                simulateGame(game);
            }
        }
    }

    public final void simulateGame(int game) {
        // ownerData holds 4 bytes per game, starting with the home team and the away team.
        // counts holds 4 bytes per team, and the first byte is the rating compared here.
        byte homeEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0
                + (counts[ownerData[game << 2] * 4] - counts[ownerData[(game << 2) + 1] * 4] << 1));
        byte awayEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 10 + 0
                + (counts[ownerData[game << 2] * 4] - counts[ownerData[(game << 2) + 1] * 4]) << 1);
        int spareHome = 0;
        int spareAway = 0;
        int homeScore;
        int awayScore;
        // The team with the edge draws from 0 to 39 and the other from 0 to 29. If the loser
        // matches or passes the winner, the winner is set to the loser's score plus 3.
        if (homeEdge > awayEdge) {
            homeScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 40 + 0);
            if ((awayScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 30 + 0)) >= homeScore) {
                homeScore = awayScore + 3;
            }
        } else {
            homeScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 30 + 0);
            awayScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 40 + 0);
            if (homeScore >= awayScore) {
                awayScore = homeScore + 3;
            }
        }
        // scores below 7 other than a single field goal count as zero
        if (homeScore <= 6 && homeScore != 3) {
            homeScore = 0;
        }
        if (awayScore <= 6 && awayScore != 3) {
            awayScore = 0;
        }
        // saveData holds 10 bytes per game: the two scores followed by four 16-bit values.
        saveData[game * 10] = (byte) homeScore;
        saveData[game * 10 + 1] = (byte) awayScore;
        // each stat is stored as a big-endian 16-bit value
        int value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 200 + 100;
        saveData[game * 10 + 2] = (byte) (value >>> 8);
        saveData[game * 10 + 2 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 150 + 100;
        saveData[game * 10 + 4] = (byte) (value >>> 8);
        saveData[game * 10 + 4 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 225 + 100;
        saveData[game * 10 + 6] = (byte) (value >>> 8);
        saveData[game * 10 + 6 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 100;
        saveData[game * 10 + 8] = (byte) (value >>> 8);
        saveData[game * 10 + 8 + 1] = (byte) (value & 0xff);
    }

    public final void simulateScoresUpTo(int lastGame) {
        int firstGame = firstPendingRound();
        if (lastGame != firstGame) {
            for (int game = firstGame; game < lastGame; game++) {
                simulateScore(game);
            }
        }
    }

    public final void simulateScore(int game) {
        byte homeEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0
                + (counts[levelData[game << 2] * 4] - counts[levelData[(game << 2) + 1] * 4] << 1));
        byte awayEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 10 + 0
                + (counts[levelData[game << 2] * 4] - counts[levelData[(game << 2) + 1] * 4]) << 1);
        int spareHome = 0;
        int spareAway = 0;
        int homeScore;
        int awayScore;
        if (homeEdge > awayEdge) {
            homeScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 40 + 0);
            if ((awayScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 30 + 0)) >= homeScore) {
                homeScore = awayScore + 3;
            }
        } else {
            homeScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 30 + 0);
            awayScore = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 40 + 0);
            if (homeScore >= awayScore) {
                awayScore = homeScore + 3;
            }
        }
        if (homeScore <= 6 && homeScore != 3) {
            homeScore = 0;
        }
        if (awayScore <= 6 && awayScore != 3) {
            awayScore = 0;
        }
        // a tie goes to the higher rated team
        if (homeScore == awayScore) {
            if (counts[levelData[game << 2] * 4] > counts[levelData[(game << 2) + 1] * 4]) {
                homeScore += 3;
            } else {
                awayScore += 3;
            }
        }
        levelData[(game << 2) + 2] = (byte) homeScore;
        levelData[(game << 2) + 3] = (byte) awayScore;
    }

    public final void resetTeams() {
        showField = false;
        layoutDirty = false;
        resetTeam(0);
        resetTeam(1);
    }

    public final void loadRosters() {
        loadRoster(0);
        loadRoster(1);
    }

    public final void loadPlaybooks() {
        loadPlaybook(0);
        loadPlaybook(1);
    }

    public final void clearAllStats() {
        clearTeamStats(0);
        clearTeamStats(1);
    }

    public final void drawTeamPanel(Graphics g) {
        // Each sparkle box is clipped to its own 43×43 area, and the clip is reset to the full
        // 176×220 screen after each one. The away box is drawn 112 pixels to the right of the home
        // box.
        g.setClip(mapToViewX(-274), mapToViewY(2232), 43, 43);
        drawSparkleBox(g, mapToViewX(-274), mapToViewY(2232),
                43, 43, boxX1, boxY1, 0);
        g.setClip(0, 0, 176, 220);

        g.setClip(mapToViewX(-274) + 112,
                mapToViewY(2232), 43, 43);
        drawSparkleBox(g, mapToViewX(-274) + 112,
                mapToViewY(2232), 43, 43, awayOvr, awayDef, 1);
        g.setClip(0, 0, 176, 220);

        g.drawImage(backgroundDay, mapToViewX(-274) + 21,
                mapToViewY(2232) + 20, 3);
        g.drawImage(backgroundNight, mapToViewX(-274) + 20 + 112,
                mapToViewY(2232) + 20, 3);

        fontBold.style.palette = 3;
        drawCenteredText(g, new StringBuffer().append("").append(byteBufJ[0]).toString(),
                mapToViewX(-274) + 60, mapToViewY(2232) + 42, 12, 1);
        drawCenteredText(g, new StringBuffer().append("").append(byteBufJ[1]).toString(),
                mapToViewX(-274) + 94, mapToViewY(2232) + 42, 12, 1);
        if (gameMode == 1) {
            drawCenteredText(g, new StringBuffer().append((bonusCount + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        } else {
            drawCenteredText(g, new StringBuffer().append((score + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        }
        fontBold.style.palette = 2;
        drawCenteredText(g, awayName,
                mapToViewX(-274) + 36, mapToViewY(2232) + 58, 12, 1);
        drawCenteredText(g, homeName,
                mapToViewX(-274) + 117, mapToViewY(2232) + 58, 12, 1);
        drawCenteredText(g, getText(3126),
                mapToViewX(-274) + 77, mapToViewY(2232) + 72, 12, 1);
        fontBold.style.palette = 0;
    }
}
