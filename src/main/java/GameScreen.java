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
    private static final int CHOICE_SPRITE_BASE = 21;
    private static final int MAX_BUTTON_SLOTS = 5;
    int cooldown;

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
     * Draws text wrapped into lines no wider than maxWidth.
     *
     * @param g The Graphics object used for drawing operations
     * @param text The string of text to render
     * @param startIndex The starting index in the text string
     * @param length Number of characters to process
     * @param x The X coordinate of each line
     * @param y The top Y coordinate of the text area
     * @param maxWidth The maximum width of a line
     * @param maxHeight The height of the text area
     * @param lineHeight Vertical distance between lines
     * @param flags Control flags; with 0x10000 set, nothing is drawn and the line count is returned
     * @return With 0x10000 set, the number of lines. Otherwise the index where the next
     *         page of text starts, or -1 if all text has been rendered
     *
     * Control characters handled:
     * - Space: ends a word
     * - '`': forces a line break
     * - '^': forces a line break and draws the line with palette 4
     * - '%', '+', '\\', '_': take no width
     */
    public static final int drawWrappedText( Graphics g , String text , int startIndex , int length , int x , int y , int maxWidth , int maxHeight , int lineHeight , int flags )
    {
        // The end is clipped to the string length, so a length running past the text is safe.
        final int textLength = text.length() < startIndex + length ? text.length() : startIndex + length;
        int start = startIndex; // Start position to render the line
        int stop = 0; // Current index to render up to
        int lineWidth = 0; // Width of the finished words of the current line
        int wordWidth = 0; // Width of the current word
        int lineCount = 0; // Line count
        boolean negEffect = false; // Flag to render the line with the other palette
        final int maxY = y + maxHeight;
        final boolean returnLines = ( flags & 0x10000 ) != 0;
        int lineY = y + lineHeight;

        for ( int i = startIndex ; i < textLength ; i++ )
        {
            char c = text.charAt( i );
            boolean brk = false; // Flag to force a line break
            boolean skip = ( flags & 4 & 8 ) != 0; // Flag to skip rendering
            switch ( c )
            {
                case ' ':
                    // A space commits the pending word plus 5 pixels of spacing and marks the
                    // break point, so wrapping only splits at spaces or forced breaks.
                    lineWidth += wordWidth + 4 + 1;
                    stop = i;
                    wordWidth = 0;
                    break;
                case '%':
                case '+':
                case '\\':
                case '_':
                    break;
                case '^': // Other palette/next line
                    negEffect = true;
                    fontBold.style.palette = 4;
                    brk = true;
                    stop = i;
                    wordWidth = 0;
                    skip = false;
                    break;
                case '`': // Next line
                    brk = true;
                    stop = i;
                    wordWidth = 0;
                    skip = false;
                    break;
                default:
                    wordWidth += charWidth( c ) + 1;
                    break;
            }
            // On overflow the line breaks at the last recorded stop, and the word being measured
            // moves to the next line; a single word wider than maxWidth still breaks at its
            // previous stop.
            if ( lineWidth + wordWidth > maxWidth )
            {
                brk = true;
            }
            // The last character always closes the line so the tail is drawn.
            if ( i == textLength - 1 )
            {
                stop = i + 1;
                brk = true;
                skip = false;
            }
            if ( brk )
            {
                lineCount++;
                if ( !skip && stop - start > 0 && !returnLines )
                {
                    drawTextBlock( g , text, start, stop - start, x, lineY, 0, flags | 0x20000 );
                    if ( negEffect )
                    {
                        // The palette set by '^' applies to a single line and is reset after it is
                        // drawn.
                        fontBold.style.palette = 0;
                        negEffect = false;
                    }
                }
                // The next line starts one past the stop, skipping the space or break character
                // that ended this one.
                start = stop + 1;
                lineWidth = 0;
                // When the next line would pass maxY, the index of the unrendered remainder is
                // returned so the caller can show the next page.
                if ( ( lineY += lineHeight ) >= maxY )
                {
                    if ( returnLines )
                    {
                        return lineCount;
                    }
                    if ( start < textLength )
                    {
                        return start;
                    }
                    return -1;
                }
            }
        }
        if ( returnLines )
        {
            return lineCount;
        }
        return -1;
    }
    /**
     * Returns the width of a character.
     * Calculates the width of a character by converting it to a font index
     * and subtracting 2 from the actual width value.
     *
     * @param ch The character whose width is being measured
     * @return The width of the character in pixels
     */
    public static final int charWidth(int ch) {
        // Convert the character to the corresponding font index
        int fontIndex = toFontIndex(ch);

        // Get the width of the glyph from the font data
        // & 255 ensures we get an unsigned value between 0-255
        int glyphWidth = fontBold.style.modules[(fontIndex << 1) + 0] & 255;

        // Subtract 2 from the raw width value and return it
        return glyphWidth - 2;
    }

    /**
     * Calculates the width of a string of text up until a delimiter character ('|').
     * This method processes the text from the specified start index, accumulating
     * the width until either reaching the end of the string or encountering a '|' character.
     *
     * @param text The text string to measure
     * @param startIndex The starting index in the text string
     * @param count Number of characters to process
     * @return The total width in pixels of the text up to '|' or the end of text
     *
     * Character handling:
     * - Space (32): Adds 5 pixels to the width
     * - Underscore (95): Skipped (no width contribution)
     * - Pipe (124): Stops and returns current width
     * - Other characters: Adds their individual width plus 1 pixel spacing
     */
    public static final int stringWidth(String text, int startIndex, int count)
    {
        // Calculate the end index, ensuring it doesn't exceed the text length
        int end = text.length() < startIndex + count ? text.length() : startIndex + count;

        // Initialize width counter
        int width = 0;

        // Process each character in the specified range
        for (int i = startIndex; i < end; i++)
        {
            switch (text.charAt(i))
            {
                case '|':
                    return width;  // Stop at delimiter and return current width

                case ' ':
                    width += 5;  // Add additional spacing for space characters
                    break;

                case '_':
                    break;  // Skip underscores (no width contribution)

                default:
                    // Each glyph adds its width plus 1 pixel of spacing, matching drawWrappedText.
                    width += charWidth(text.charAt(i)) + 1;
                    break;
            }
        }

        return width;
    }

    public static final int toFontIndex(int n) {
        if (n >= 127) {
            if (n >= 192 && n <= 221) {
                n += 32;
            }
            switch (n) {
                case 223:
                    n = 134;
                    break;
                case 192:
                case 224:
                    n = 130;
                    break;
                case 193:
                case 225:
                    n = 129;
                    break;
                case 194:
                case 226:
                    n = 131;
                    break;
                case 195:
                case 227:
                    n = 132;
                    break;
                case 196:
                case 228:
                    n = 128;
                    break;
                case 199:
                case 231:
                    n = 135;
                    break;
                case 200:
                case 232:
                    n = 137;
                    break;
                case 201:
                case 233:
                    n = 136;
                    break;
                case 202:
                case 234:
                    n = 138;
                    break;
                case 204:
                case 236:
                    n = 140;
                    break;
                case 205:
                case 237:
                    n = 139;
                    break;
                case 206:
                case 238:
                    n = 141;
                    break;
                case 209:
                case 241:
                    n = 142;
                    break;
                case 210:
                case 242:
                    n = 145;
                    break;
                case 211:
                case 243:
                    n = 144;
                    break;
                case 212:
                case 244:
                    n = 147;
                    break;
                case 213:
                case 245:
                    n = 146;
                    break;
                case 214:
                case 246:
                    n = 143;
                    break;
                case 217:
                case 249:
                    n = 152;
                    break;
                case 218:
                case 250:
                    n = 151;
                    break;
                case 220:
                case 252:
                    n = 150;
                    break;
                case 158:
                case 247:
                    n = 158;
                    break;
                case 169:
                case 127:
                    n = 159;
                    break;
                case 191:
                    n = 157;
                    break;
                case 161:
                    n = 156;
                    break;
                case 156:
                    n = 153;
                    break;
                case 188:
                    n = 133;
                    break;
                case 189:
                    n = 148;
                    break;
                case 190:
                    n = 149;
                    break;
                default:
                    n = 63;
                    break;
            }
        }
        // Printable ASCII maps to glyph index c - 32; accented capitals 192..221 are first folded
        // to their lowercase codes so both cases share one glyph. Unknown codes above 126 become
        // '?' (63).
        return n - 32;
    }
    /**
     * Calculates the maximum line width in a multi-line text string.
     * Stores the width of the longest line in the font's textWidth and
     * the line height in its textHeight.
     *
     * @param text The multi-line text string to measure
     */
    public final static void measureMaxLineWidth(String text)
    {
        int i, lineWidth, c, charId;
        fontBold.style.textWidth = 0;
        // The line height is taken from the font module data.
        fontBold.style.textHeight = fontBold.style.modules[5] & 0xff;
        lineWidth = 0;
        i = fontBold.style.textStart >= 0 ? fontBold.style.textStart : 0;
        final int textLength = fontBold.style.textEnd >= 0 ? fontBold.style.textEnd : text.length();
        for (int index = i; i < textLength; i++)
        {
            c = text.charAt(index) & 0xFF;
            index++;
            if (c == 32)
                lineWidth += (fontBold.style.modules[0] & 0xFF) - 2 + fontBold.style.frameModules[1] - 2;
            else if (c == 10)
            {
                if (lineWidth > fontBold.style.textWidth)
                    fontBold.style.textWidth = lineWidth;
                lineWidth = 0;
            }
            else
            {
                if (c < 32)
                {
                    if (c == 1) // Skips the next character
                    {
                        i++;
                        index++;
                        continue;
                    }
                    if (c != 2) // Next character is a raw glyph index
                        continue;
                    i++;
                    charId = text.charAt(index) & 0xFF;
                    index++;
                }
                else
                    charId = toFontIndex(c);

                // Out-of-range glyph or module indices fall back to 0 instead of reading past the
                // font tables.
                if (charId >= fontBold.style.frameCount(0))
                    charId = 0;

                int moduleIndex = (fontBold.style.frameModules[charId << 2] & 0xFF) << 1;
                if (moduleIndex >= (fontBold.style.moduleCount << 1))
                    moduleIndex = 0;
                lineWidth += (fontBold.style.modules[moduleIndex] & 0xFF) - 2 - (fontBold.style.frameModules[(charId << 2) + 1] - 2) + (fontBold.style.frameModules[4] - 2);
            }
        }
        if (lineWidth > fontBold.style.textWidth)
            fontBold.style.textWidth = lineWidth;
        // The spacing added after the last glyph of a line is removed so the width covers only
        // visible pixels.
        if (fontBold.style.textWidth > 0)
            fontBold.style.textWidth -= fontBold.style.frameModules[1] - 2;
    }

    /**
     * Creates the slot arrays and the pointer sprites.
     */
    public final void initLayers()
    {
        this.listValues = new int[MAX_BUTTON_SLOTS];
        this.listVisible = new boolean[MAX_BUTTON_SLOTS];
        this.menuFontA = loadSpriteAt(1, 3, true, 0, 0, true);
        this.menuFontB = loadSpriteAt(1, 3, true, 1, 1, true);
        this.menuFontC = loadSpriteAt(1, 3, true, 2, 2, false);
        this.listIndex = 0;
        clearAllSlots();
    }

    /**
     * Draws the game layer operations to the screen
     * 
     * @param g Graphics context to draw on
     * @return boolean indicating success of drawing operation
     */
    public final boolean drawLayers(Graphics g)
    {
        boolean ok = true;
        if (!this.removed[this.focusIndex])
            drawButton(g, this.intBufN[this.focusIndex], this.intBufO[this.focusIndex], 0, 0);

        // Slot buttons are skipped while teamBest[0] is 1.
        for (int i = 0; i < MAX_BUTTON_SLOTS; i++)
            if (this.listVisible[i] && this.teamBest[0] != 1)
                drawButton(g, this.intBufN[this.listValues[i]], this.intBufO[this.listValues[i]], 1, i);

        return ok;
    }

    public final void setTouchSlot(int slot, int position)
    {
        // The count goes up on every call, even if the slot was already active; clearTouchSlot
        // only decrements for an active slot and never lets it fall below 0.
        this.listIndex++;
        this.listVisible[slot] = true;
        this.listValues[slot] = position;
    }

    public final void clearTouchSlot(int slot)
    {
        if (this.listVisible[slot])
        {
            this.listIndex--;
            if (this.listIndex < 0)
                this.listIndex = 0;
            // -1 marks an empty slot; refreshTouchSlots and drawLayers rely on this.
            this.listValues[slot] = -1;
            this.listVisible[slot] = false;
        }
    }

    public final void clearAllSlots()
    {
        this.listIndex = 0;
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            this.listValues[i] = -1;
            this.listVisible[i++] = false;
        }
    }

    public final void refreshTouchSlots()
    {
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            // Only slots holding a target are refreshed, passing the slot number as the second
            // argument.
            if (this.listValues[i] != -1)
                setStance(this.listValues[i], i);
            i++;
        }
    }

    public final void drawButton(Graphics g, int x, int y, int mode, int slot)
    {
        int i = 0;
        int j = 0;
        // Edge code: 1/2/4 for left of/inside/right of the screen, 8/16/32 for above/inside/below
        if (x < 0) i += 1;
        else if (x > 176) i += 4;
        else i += 2;
        if (y < 0) i += 8;
        else if (y > 220) i += 32;
        else i += 16;

        if (mode == 0)
        {
            j = 4;
            this.listCount = 1;
        }
        else if (mode == 4) {
            j = 4;
            this.listCount = slot;
        }
        else if (mode == 1)
        {
            j = slot;
            if (this.gameState == 0)
                this.listCount = 2;
            else
            {
                // Actor types 4 and 13 use style 0; others use their hit points as the style, so
                // only values 0 to 2 draw a button.
                if (this.intBufC[listValues[slot]] == 4|| this.intBufC[listValues[slot]] == 13)
                    this.listCount = 0;
                else
                    this.listCount = this.intBufX[listValues[slot]];
            }
        }
        else if (mode == 3) {
            j = 5;
            this.listCount = 2;
        }

        int frame = 0;
        if (mode == 3) {
            // In mode 3 the frame shows distance: over 580 units frame 8, over 232 frame 9,
            // otherwise 10.
            int n = Math.abs(this.highlightTimer - this.popupY);
            if (n > 580)
                frame = 8;
            else if (n > 232)
                frame = 9;
            else
                frame = 10;
        } else {
            switch (i) {
                // Corner and edge cases pin the marker to the matching screen border and choose
                // the arrow frame pointing toward the target.
                case 9:
                    frame = 1;
                    x = 0;
                    y = 0;
                    break;
                case 12:
                    frame = 7;
                    x = 176;
                    y = 0;
                    break;
                case 10:
                    frame = 0;
                    y = 0;
                    break;
                case 33:
                    frame = 3;
                    x = 0;
                    y = 220;
                    break;
                case 36:
                    frame = 5;
                    x = 176;
                    y = 220;
                    break;
                case 34:
                    frame = 4;
                    y = 220;
                    break;
                case 20:
                    frame = 6;
                    x = 176;
                    break;
                case 17:
                    frame = 2;
                    x = 0;
                    break;
            }
            // Style j 4 (modes 0 and 4) uses a second frame set 13 frames further on.
            if (j == 4) {
                frame += 13;
            }
        }
        if (this.aiLevel == 2 && mode == 3) {
            this.menuFontA.setAnimation(11);
            this.menuFontA.update();
            this.menuFontA.setPosition(68, 20);
            this.menuFontA.draw(g);
            this.menuFontA.setPosition(108, 20);
            this.menuFontA.draw(g);
        }
        if (this.listCount == 0) {
            this.menuFontA.setAnimation(frame);
            this.menuFontA.setPosition(x, y);
            this.menuFontA.update();
            this.menuFontA.draw(g);
        } else if (this.listCount == 1) {
            this.menuFontB.setAnimation(frame);
            this.menuFontB.setPosition(x, y);
            this.menuFontB.update();
            this.menuFontB.draw(g);
        } else if (this.listCount == 2) {
            if (mode == 4) {
                // Corner markers in mode 4 are held 7 pixels inside the screen so they are not cut
                // off.
                if (i == 9 || i == 12 || i == 33 || i == 36) {
                    if (x < 7) {
                        x = 7;
                    } else if (x > 169) {
                        x = 169;
                    }
                    if (y < 7) {
                        y = 7;
                    } else if (y > 213) {
                        y = 213;
                    }
                }
                // Mode 4 frames start at 13; subtracting that and halving maps them onto the
                // choice animations from CHOICE_SPRITE_BASE. Example: frame 17 gives 21 + 2 = 23.
                this.menuFontC.setAnimation(CHOICE_SPRITE_BASE + ((frame - 13) / 2));
            } else {
                this.menuFontC.setAnimation(frame);
            }
            this.menuFontC.setPosition(x, y);
            this.menuFontC.update();
            this.menuFontC.draw(g);
        }
        // Only slot modes draw the slot icon, 8 frames per slot; j is 4 or 5 otherwise.
        if (j < 4) {
            this.menuFontD.setAnimation((j * 8) + frame);
            this.menuFontD.setPosition(x, y);
            this.menuFontD.update();
            this.menuFontD.draw(g);
        }
    }

    public final void setupView(int layer_id, int config_id, int sub_id)
    {
        this.idleCount = -1;
        this.fallCount = -1;
        this.canvasWidth = -1;
        this.clipX = -1;
        this.clipY = 0;
        this.clipWidth = 0;
        this.clipHeight = 176;
        this.canvasHeight = 220;
        // -60000 works as an "unset" marker far outside the ±2000 world range.
        this.menuX = -60000;
        this.menuY = -60000;
        // Tile state is reset to -1 first so the next updateViewTiles performs a full redraw of
        // the new map.
        loadMap( loadBytes( layer_id, true, sub_id) , loadImage(config_id, true, sub_id));
        System.gc();
    }

    public final void setViewBounds( int x , int y , int w , int h )
    {
        this.menuScroll = x;
        this.menuTop = y;
        this.menuStep = w;
        this.menuTimer = h;
        // menuChanged is only true for the duration of redrawBackground, so that call can tell it
        // was asked to redraw a limited region.
        this.menuChanged = true;
        redrawBackground();
        this.menuChanged = false;
    }

    public final void createBuffer()
    {
        // The back buffer is 16 pixels larger than the 176x220 screen in each direction, leaving
        // room for one extra tile column and row while scrolling.
        this.backBuffer = Image.createImage( 192 , 240 );
        this.backGraphics = this.backBuffer.getGraphics();
        System.gc();
    }

    public final void releaseBuffer()
    {
        this.backBuffer = null;
        this.backGraphics = null;
        backgroundImage = null;
        System.gc();
    }

    public final void resetScrollDelta()
    {
        this.offsetX = 0;
        this.scrollLimit = 0;
    }

    public final void syncScrollTarget()
    {
        this.camX = this.scrollX;
        this.camY = this.scrollSpeed;
    }

    public final void setScrollTarget(int x, int y)
    {
        // A target of (0,0) is treated as "no target" and ignored.
        if (x != 0 || y != 0)
        {
            this.scrollX = x;
            // The vertical target is offset depending on mode so the relevant actor is framed:
            // -120 or -140 shifts the view one way, +160/+180 the other, +20 for a middle actor.
            if (this.aiLevel == 3 && (this.gameState == 0 || this.gameState == 7))
                this.scrollSpeed = y - 120;
            else if (this.currentAction == 10 || this.aiLevel == 4 || this.aiLevel == 3)
                this.scrollSpeed = y;
            else if (this.pathX[0] >= 0 && this.pathSpeed[0] == 2)
            {
                if (isHighest(this.pathX[0]))
                    this.scrollSpeed = y - 140;
                else if (isLowest(this.pathX[0]))
                    this.scrollSpeed = y + 160;
                else
                    this.scrollSpeed = y + 20;
            }
            else if (this.pathX[1] >= 0 && this.pathSpeed[1] == 2)
            {
                if (isHighest(this.pathX[1]))
                    this.scrollSpeed = y - 140;
                else
                    if (isLowest( this.pathX[1]))
                        this.scrollSpeed = y + 180;
                    else
                        this.scrollSpeed = y + 20;
            }
            else
                this.scrollSpeed = y;
        }
    }

    public final void resetScrollPosition( int x , int y )
    {
        this.scrollX = x;
        this.scrollSpeed = y;
        this.offsetX = 0;
        this.scrollLimit = 0;
        syncScrollTarget();
        clampViewport();
    }

    public final void applyScrollStep()
    {
        // Steps are capped at 150 horizontally and 50 vertically so a distant target cannot make
        // the camera jump in one frame.
        if (this.offsetX < -150) {
            this.offsetX = -150;
        } else if (this.offsetX > 150) {
            this.offsetX = 150;
        }
        if (this.scrollLimit < -50) {
            this.scrollLimit = -50;
        } else if (this.scrollLimit > 50) {
            this.scrollLimit = 50;
        }
        if (this.offsetX != 0) {
            this.camX += this.offsetX;
        }
        if (this.scrollLimit != 0) {
            this.camY += this.scrollLimit;
        }
        // While an attack is pending the camera position is jittered by -6..5 in each axis as a
        // shake effect; masking with Integer.MAX_VALUE keeps the remainder non-negative.
        if (this.keyPending) {
            this.camX += ((cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 12) - 6;
            this.camY += ((cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 12) - 6;
        }
    }

    public final void stepScrollHalf()
    {
        // Covers half the remaining distance each call. Arithmetic shift rounds toward negative
        // infinity, so a gap of -1 gives a step of -1 while +1 gives 0.
        if (this.scrollX != this.camX)
            this.offsetX = (this.scrollX - this.camX) >> 1;
        if (this.scrollSpeed != this.camY)
            this.scrollLimit = (this.scrollSpeed - this.camY) >> 1;
        applyScrollStep();
    }

    public final void stepScrollFull()
    {
        if (this.scrollX != this.camX)
        {
            // Eases toward the target at one sixteenth of the gap per step; when the gap is under
            // 16 units the shift gives 0, so it falls back to half the gap to avoid stalling short
            // of the target.
            this.offsetX = (this.scrollX - this.camX) >> 4;
            if (this.offsetX == 0)
                this.offsetX = (this.scrollX - this.camX) >> 1;
        }
        if (this.scrollSpeed != this.camY)
        {
            this.scrollLimit = (this.scrollSpeed - this.camY) >> 4;
            if (this.scrollLimit == 0)
                this.scrollLimit = (this.scrollSpeed - this.camY) >> 1;
        }
        applyScrollStep();
    }

    public final int worldToViewX( int x )
    {
        return x -= this.menuItem;
    }

    public final int worldToViewY( int y )
    {
        return y -= this.menuItemCount;
    }

    public final int viewToMapX( int x )
    {
        // Maps world X from -1140..1140 onto 0..176 screen pixels. Example: x 0 gives 88.
        return ( x + 1140 ) * 176 / 2280;
    }

    public final int viewToSliderY( int y )
    {
        int x;
        if ( this.aiLevel == 2 )
        {
            // Negates and scales y by 4 before mapping the 4560-unit span onto an 84-pixel track;
            // with aiLevel 2 the track starts at 80 and anything under 10 is reset to 44,
            // otherwise it cannot go above 95.
            x = ( y = ( y = -y ) * 4 ) + 2280;
            x *= 84;
            x /= 4560;
            y = x + 80;
            if ( y < 10 )
                y = 44;
        }
        else
        {
            x = ( y = ( y = -y ) * 4 ) + 2280;
            x *= 84;
            x /= 4560;
            y = x + 95;
            if ( y < 95 )
                y = 95;
        }
        return y;
    }

    public final int mapToViewX( int x )
    {
        return ( x + 1140 ) * this.menuHeight / 2280 - this.menuItem;
    }

    public final int mapToViewY( int y )
    {
        // Same mapping as clampViewport without the centring, so the result is relative to the
        // current view origin.
        return ( -y + 2280 ) * this.menuWidth / 4560 - this.menuItemCount;
    }

    public final boolean isInsideView( int x , int y )
    {
        if ( y < 0 || y > 240 )
            return false;
        if ( x < -5 || x > 181 )
            return false;
        return true;
    }

    /**
     * Mirrors the target and limits for the opposite side; the step is reset so the camera does
     * not keep moving in the old direction.
     */
    public final void flipScrollSign()
    {
        this.scrollX = -this.scrollX;
        this.scrollSpeed = -this.scrollSpeed;
        this.menuX = -this.menuX;
        this.menuY = -this.menuY;
        this.offsetX = 0;
        this.scrollLimit = 0;
    }

    public final void clampScrollBounds()
    {
        this.scrollTime = 0L;
        if ( this.camX <= -800 )
        {
            this.scrollTime |= 4L;
            this.camX = -800;
        }
        else
        if ( this.camX >= 800 )
        {
            this.scrollTime |= 8L;
            this.camX = 800;
        }
        // Vertical bounds are ±2000 and horizontal ±800; scrollTime bits record which edge was
        // hit (4 left, 8 right, 32 bottom, 16 top). Returning early after the lower clamp is
        // harmless because both Y limits cannot hit at once.
        if ( this.camY <= -2000 )
        {
            this.scrollTime |= 32L;
            this.camY = -2000;
            return;
        }
        if ( this.camY >= 2000 )
        {
            this.scrollTime |= 16L;
            this.camY = 2000;
        }
    }

    public final void clampViewport()
    {
        // The world X range -1140..1140 (2280 units) maps onto menuHeight pixels, then half the
        // 176-pixel screen (88) is subtracted to centre the view. Example: camX 0 with menuHeight
        // 1600 gives 800 - 88 = 712.
        this.menuItem = ( this.camX + 1140 ) * this.menuHeight / 2280 - 88;
        // Y is inverted: world Y +2280 is the top row. The 4560-unit span maps onto menuWidth
        // and half the 220-pixel screen (110) is subtracted to centre.
        this.menuItemCount = ( -this.camY + 2280 ) * this.menuWidth / 4560 - 110;

        // Hitting the top or left edge also zeroes the scroll step so the camera does not keep
        // pushing against the border.
        if ( this.menuItem < 0 )
        {
            this.menuItem = 0;
            this.offsetX = 0;
        }

        if ( this.menuItemCount < 0 )
        {
            this.menuItemCount = 0;
            this.scrollLimit = 0;
        }
        // Right and bottom clamps come after the zero clamps, so a world smaller than the screen
        // ends with a negative offset.
        if ( this.menuItem + 176 > this.menuHeight )
            this.menuItem = this.menuHeight - 176;
        if ( this.menuItemCount + 220 > this.menuWidth )
            this.menuItemCount = this.menuWidth - 220;
    }

    public final void loadMap(byte[] data, Image background)
    {
        int k = 0;
        // The map header is two big-endian unsigned 16-bit values, columns then rows; tiles are 16
        // pixels, hence the shifts by 4 below.
        activeSlot = (int) ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);
        cursorIndex = (int) ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);

        this.camX = 0;
        this.camY = 0;
        this.scrollX = 0;
        this.scrollSpeed = 0;
        this.offsetX = 0;
        this.scrollLimit = 0;
        this.scrollTime = 0L;
        this.menuWidth = cursorIndex << 4;
        this.menuHeight = activeSlot << 4;

        int len = activeSlot * cursorIndex;
        frameTable = new short[len];

        for (int cn = 0; cn < len; cn++)
        {
            // Each tile entry is a big-endian 16-bit value; the high byte is read signed, so
            // values with the top bit set become negative shorts.
            int x = data[k++];
            x <<= 8;
            x |= (data[k++] & 0xFF);
            frameTable[cn] = (short) x;
        }
        backgroundImage = background;
    }

    public final void updateViewTiles()
    {
        clampScrollBounds();
        clampViewport();
        int tileX = this.menuItem >> 4;
        int tileY = this.menuItemCount >> 4;
        int prevTileX = this.canvasWidth >> 4;
        int prevTileY = this.clipX >> 4;
        // Tile origin unchanged: nothing needs redrawing, only the pixel offsets are recorded so
        // the next strip calculation compares against the latest view.
        if ( tileX == this.idleCount && tileY == this.fallCount )
        {
            this.idleCount = tileX;
            this.fallCount = tileY;
            this.canvasWidth = this.menuItem;
            this.clipX = this.menuItemCount;
            return;
        }
        // A full redraw happens on the first call after setupView (both last tiles are -1) or when
        // the view jumped by at least a screen's worth of tiles (12 columns or 15 rows), since no
        // strip of the old buffer is reusable then.
        if ( this.idleCount == -1 && this.fallCount == -1 || Math.abs( tileX - prevTileX ) >= 12 || Math.abs( tileY - prevTileY ) >= 15 )
        {
            // Redraw the whole visible area
            drawTileRange( tileX, tileY, tileX + 12, tileY + 15 );
        }
        else
        {
            // Redraw only the column and row strips that scrolled into view
            int minX = this.menuItem >= this.canvasWidth ? prevTileX : tileX;
            int minY = this.menuItemCount >= this.clipX ? prevTileY : tileY;
            int maxX = tileX + prevTileX - minX;
            int maxY = tileY + prevTileY - minY;
            // When scrolling right, the new column strip begins 12 tiles past the old origin; when
            // scrolling left it begins at the new origin. Example: prevTileX 3, tileX 5 gives minX
            // 3, maxX 5, colStart 15, colEnd 17.
            int colStart = this.canvasWidth < this.menuItem ? minX + 12 : minX;
            int colEnd = colStart - minX + maxX;
            // A pixel scroll inside one tile can give an empty column range; widening it by one
            // tile toward the scroll direction keeps the partly exposed column redrawn.
            if ( colStart == colEnd )
            {
                if ( this.menuItem > this.canvasWidth )
                    colStart--;
                else
                if ( this.menuItem < this.canvasWidth )
                    colEnd++;
            }
            // The column strip is drawn over the vertical span shared by both views; the rows
            // newly exposed vertically are left to the row strip below so no tile is drawn twice.
            int colTop = this.clipX <= this.menuItemCount ? maxY : minY;
            drawTileRange( colStart, colTop, colEnd, colTop + 15 );
            int rowStart = maxX;
            int rowEnd = minX + 12;
            // Rows entering from below start 15 tiles past the top of the union; rows entering
            // from above start at the new top.
            int rowTop = this.clipX < this.menuItemCount ? minY + 15 : minY;
            int rowBottom = this.clipX < this.menuItemCount ? maxY + 15 : maxY;
            // As with columns, a sub-tile vertical move can make the range empty, so it is widened
            // by one row in the direction of travel.
            if ( rowTop == rowBottom )
            {
                if ( this.menuItemCount > this.clipX )
                    rowTop--;
                else
                if ( this.menuItemCount < this.clipX )
                    rowBottom++;
            }
            drawTileRange( rowStart, rowTop, rowEnd, rowBottom );
        }
        // These must be stored after drawing; the next call derives its strips from them, and
        // leaving them stale would redraw the wrong region.
        this.idleCount = tileX;
        this.fallCount = tileY;
        this.canvasWidth = this.menuItem;
        this.clipX = this.menuItemCount;
    }

    /**
     * Draws tile-map entry i at screen position (j, k) with its top-left corner as the anchor.
     */
    public final void drawTile(Graphics g, int i, int j, int k)
    {
        // Low 13 bits pick the tile, bits 13-14 hold the drawRegion transform.
        final int frame = frameTable[i] & 0x1fff;
        // Bits 13-14 shift down to a 0..3 value passed straight to drawRegion as its transform
        // argument.
        final int flipFlags = (frameTable[i] & 0x6000) >> 13;
        // Tiles lie six to a row in 16x16 cells; frame 13 gives column 1 and row 2, so srcX 16 and
        // srcY 32.
        int srcY = frame / 6;
        final int srcX = (frame % 6) * 16;
        srcY *= 16;
        // Rows from 128 px down come from imageT instead, wrapped back to its top; frame 50
        // gives srcY 128, drawn from imageT at y 0.
        if (srcY >= 128) {
            g.drawRegion(imageT, srcX, srcY % 128, 16, 16, flipFlags, j, k, 0);
        } else {
            g.drawRegion(backgroundImage, srcX, srcY, 16, 16, flipFlags, j, k, 0);
        }
    }

    /**
     * Redraws map cells from column i up to k and row j up to l into the back buffer; k and l are
     * capped to activeSlot and cursorIndex, and an empty range draws nothing.
     */
    public final void drawTileRange(int i, int j, int k, int l)
    {
        if (k > activeSlot) {
            k = activeSlot;
        }
        if (l > cursorIndex) {
            l = cursorIndex;
        }
        if (i == k || j == l) {
            return;
        }
        // The clip is reset to the whole buffer so earlier clips cannot hide the tiles.
        backGraphics.setClip(0, 0, 192, 240);
        for (int i1 = i; i1 < k; i1++) {
            for (int j1 = j; j1 < l; j1++) {
                // The map index is row-major with activeSlot used as the row width.
                final int k1 = i1 + j1 * activeSlot;
                // Positions wrap modulo the 192x240 back buffer, so it acts as a ring buffer that
                // scrolls without copying.
                final int l1 = i1 * 16 % 192;
                final int i2 = j1 * 16 % 240;
                drawTile(backGraphics, k1, l1, i2);
            }
        }
    }

    /**
     * The wrapped back buffer is copied to the screen in four quadrants so scroll offsets
     * (menuItem, menuItemCount) land at the screen's top-left; with menuItem 50, the left part is 142 px
     * wide drawn from x -50, and the right part is 50 px wide drawn from x 142.
     */
    public final void redrawBackground()
    {
        final int i = menuItem % 192;
        final int j = menuItemCount % 240;
        final int k = 192 - i;
        final int l = 0 + k;
        final int i1 = 192 - l;
        final int j1 = 240 - j;
        final int k1 = 0 + j1;
        final int l1 = 240 - k1;
        drawClippedImage(0, 0, k, j1, 0 - i, 0 - j);
        drawClippedImage(l, 0, i1, j1, 0 + k, 0 - j);
        drawClippedImage(0, k1, k, l1, 0 - i, 0 + j1);
        drawClippedImage(l, k1, i1, l1, 0 + k, 0 + j1);
        // The clip is restored to the full 176x220 screen for later drawing.
        screenGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * Copies the back buffer to the screen at (i1, j1), limited to the rectangle (i, j, k, l)
     * intersected with the view window (clipY, clipWidth, clipHeight, canvasHeight).
     */
    public final void drawClippedImage(int i, int j, int k, int l, int i1, int j1)
    {
        if (i < clipY) {
            k = k - clipY + i;
            i = clipY;
        }
        if (j < clipWidth) {
            l = l - clipWidth + j;
            j = clipWidth;
        }
        if (i + k > clipY + clipHeight) {
            k = clipY + clipHeight - i;
        }
        if (j + l > clipWidth + canvasHeight) {
            l = clipWidth + canvasHeight - j;
        }
        // A rectangle that is empty after trimming is skipped, so nothing is drawn.
        if (k <= 0 || l <= 0) {
            return;
        }
        // When menuChanged is set, the saved region is used as the clip in place of the trimmed
        // rectangle.
        if (menuChanged) {
            screenGraphics.setClip(menuScroll, menuTop, menuStep, menuTimer);
        } else {
            screenGraphics.setClip(i, j, k, l);
        }
        screenGraphics.drawImage(backBuffer, i1, j1, 0);
    }

    /**
     * Mixes RGB colour i toward j by the fraction k/l, with k clamped to 0..l and the result fully
     * opaque; l must not be 0, or the division fails. With k 1 and l 2, black and 0xff0000 give
     * 0xff7f0000.
     */
    public final int blendColor(int i, int j, int k, int l)
    {
        if (k < 0) {
            k = 0;
        }
        if (k > l) {
            k = l;
        }
        final int i1 = i >> 16 & 0xff;
        final int j1 = i >> 8 & 0xff;
        final int k1 = i & 0xff;
        final int l1 = j >> 16 & 0xff;
        final int i2 = j >> 8 & 0xff;
        final int j2 = j & 0xff;
        final int k2 = i1 + (l1 - i1) * k / l;
        final int l2 = j1 + (i2 - j1) * k / l;
        final int i3 = k1 + (j2 - k1) * k / l;
        return -16777216 + (k2 << 16) + (l2 << 8) + i3;
    }

    /**
     * Steps one part of a sequence per call, driven by animState2 and animFrame; when phase is 1
     * the frame is drawn first.
     */
    public final void drawState(Graphics g, int phase)
    {
        if (phase == 1) {
            renderFrame(g);
        }
        switch (animState2) {
            case 0:
                animFrame += 5;
                // Each timed step runs about 10 calls at +5 per call, then resets animFrame and
                // goes to the next state.
                if (animFrame > 50) {
                    animFrame = 0;
                    animState2++;
                    return;
                }
                break;
            case 1:
                g.drawImage(imageArray[0], 88, 110, 3);
                drawSlidingPanel(g, groupType[0], 30, animFrame);
                animFrame += 5;
                if (animFrame > 50) {
                    animState2++;
                    animFrame = 0;
                    gameLogic.setAnimation(19);
                    return;
                }
                break;
            case 2:
                // Portrait frames change every two calls: indices 0 to 5 across animFrame 0 to 11.
                if (animFrame < 12) {
                    g.drawImage(imageArray[animFrame >> 1], 88, 110, 3);
                } else {
                    g.drawImage(imageArray[0], 88, 110, 3);
                    animState2++;
                    animFrame = 0;
                }
                animFrame++;
                return;
            case 3:
                g.drawImage(imageArray[0], 88, 110, 3);
                drawSlidingPanel(g, groupType[1], 30, animFrame);
                animFrame += 5;
                bannerAnimation.setPosition(88, 180);
                // While phase is 1 the banner stays at y 190; otherwise frame 36 shows after
                // animFrame 50 and frame 37 after 80, and the step ends after 110.
                if (phase == 1) {
                    bannerAnimation.setPosition(88, 190);
                    if (clockTicks == 4) {
                        bannerAnimation.setAnimation(23);
                    }
                    bannerAnimation.update();
                    bannerAnimation.draw(g);
                } else if (animFrame > 80) {
                    bannerAnimation.setAnimation(37);
                    bannerAnimation.update();
                    bannerAnimation.draw(g);
                } else if (animFrame > 50 && animFrame <= 80) {
                    bannerAnimation.setAnimation(36);
                    bannerAnimation.update();
                    bannerAnimation.draw(g);
                }
                if (animFrame > 110) {
                    animState2++;
                    return;
                }
                break;
            case 4:
                if (phase == 1) {
                    // Only phase 1 ends the sequence, with gameState set to 9; other phases only
                    // clear budget.
                    if (!menuOpened) {
                        updateTurnState();
                    }
                    gameState = 9;
                    return;
                }
                budget = 0L;
                break;
        }
    }

    /**
     * Drops image and table references and releases both text sprites before gc; after this call,
     * both text sprites are null.
     */
    public final void releaseResources2()
    {
        bgImage = null;
        tileImage = null;
        iconImage2 = null;
        headerImage = null;
        coachImage = null;
        panelImage4 = null;
        secondaryText.free();
        secondaryText = null;
        primaryText.free();
        primaryText = null;
        ownerData = null;
        counts = null;
        // Only the first 32 portrait slots are cleared.
        for (int i = 0; i < 32; i++) {
            portraits[i] = null;
        }

        freeSound(0);
        freeSound(1);
        freeSound(2);
        freeSound(3);
        System.gc();
    }

    /**
     * When side is 1 the portrait is shown from the top down by frame pixels; otherwise it is
     * shown from the bottom up, using the field animFrame in place of frame. The two banner halves
     * sit barH+20 above and below centre y 110.
     */
    public final void drawSlidingPanel(Graphics g, int side, int barH, int frame)
    {
        int topIdx = 0;
        int botIdx = 1;
        if (side != 1) {
            topIdx = 1;
            botIdx = 0;
            g.setClip(73, 135 - animFrame, 30, animFrame);
        } else {
            g.setClip(73, 85, 30, frame);
        }
        g.drawImage(imageArray[6 + topIdx], 88, 110, 3);
        final int offset = barH + 20;
        g.setClip(0, 0, 176, 220);
        bannerAnimation.setPosition(88, 110 - offset);
        bannerAnimation.setAnimation(34 + topIdx);
        bannerAnimation.update();
        bannerAnimation.draw(g);
        bannerAnimation.setPosition(88, 110 + offset);
        bannerAnimation.setAnimation(34 + botIdx);
        bannerAnimation.update();
        bannerAnimation.draw(g);
    }

    public final void drawProgressBar(Graphics g, int x, int y, int w, int h, int c1, int bgColor,
                                      int fillColor, int percent)
    {
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(fillColor);
        // Fill width is w*percent/100 in integer maths; percent is not clamped, so values over 100
        // draw past the frame.
        g.fillRect(x, y, w * percent / 100, h);
        g.setColor(c1);
        g.drawRect(x, y, w, h);
    }

    public final void drawRoundedTab(Graphics g, int x, int y, int w, int h,
                                     int bgColor, int mode)
    {
        g.setColor(bgColor);
        final int clipH = 0;
        g.fillRect(x, y, w, h);
        // Quarter discs of radius h round the left top corner and the right bottom corner.
        g.fillArc(x - h, y, h << 1, h << 1, 90, 90);
        g.fillArc((x + w) - h, y - h, h << 1, h << 1, 270, 90);
        if (mode == 1) {
            // Mode 1 rules run to the screen edges (176 px wide); mode 2 rules span the tab and
            // its arcs.
            g.drawLine(x, y - 2, 176, y - 2);
            g.drawLine(0, y + h + 1, x + w + 2, y + h + 1);
        } else if (mode == 2) {
            g.drawLine(x, y - 2, x + 2 + w + h, y - 2);
            g.drawLine(x - h - 2, y + h + 1, x + w + 2, y + h + 1);
        }
    }

    public final void drawCappedTab(Graphics g, int x, int y, int w, int h,
                                    int bgColor, int mode)
    {
        g.setColor(bgColor);
        final int clipH = 0;
        g.fillRect(x, y, w, h);
        g.fillArc(x - h, y, h << 1, h << 1, 90, 90);
        // Unlike drawRoundedTab, the right arc here sits at y with start angle 0.
        g.fillArc((x + w) - h, y, h << 1, h << 1, 0, 90);
        g.setColor(bgColor);
        if (mode == 1) {
            g.drawLine(x, y - 2, 176, y - 2);
            g.drawLine(0, y + h + 1, x + w + 2, y + h + 1);
        } else if (mode == 2) {
            g.drawLine(x, y - 2, x + 2 + w + h, y - 2);
            g.drawLine(x - h - 2, y + h + 1, x + w + 2, y + h + 1);
        }
    }

    public final void drawSparkleBox(Graphics g, int x, int y, int w, int h,
                                     int c1, int c2, int c3, int c4, int fillColor)
    {
        g.setColor(c1);
        g.drawRect(x + 1, y + 1, w, h);
        g.setColor(c2);
        g.drawRect(x, y, w, h);
        g.setColor(c3);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(c4);
        g.drawRect(x + 2, y + 2, w - 3, h - 3);
        g.setColor(fillColor);
        g.fillRect(x + 2, y + 2, w - 3, h - 3);
    }

    public final void drawPanelHeader(Graphics g, int x, int y, int w, int h,
                                      int outerColor, int innerColor, int textColor,
                                      int bgColor, int sparkColor)
    {
        g.setColor(textColor);
        g.fillRect(x, y, w, h);
        g.setColor(outerColor);
        g.fillRect(x, y + h, w, 3);
        g.fillRect(x + 1, (y + h) - 5, w - 3, 2);
        g.setColor(bgColor);
        g.fillRect(x + 1, y, w - 3, 5);
        g.setColor(sparkColor);
        g.drawLine(x + 1, y + 3, (x + w) - 3, y + 3);
        g.setColor(innerColor);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public final void drawStripedBar(Graphics g, int x, int y, int w, int h,
                                     int c1, int c2, int c3, int c4, int c5, int c6)
    {
        // Band heights come from h/4; heights that are not a multiple of 4 leave leftover rows
        // below the bands.
        final int step = h / 4;
        g.setColor(c4);
        g.fillRect(x, y, w, step >> 1);
        g.setColor(c3);
        g.fillRect(x, y + (step >> 1), w, step);
        g.setColor(c4);
        g.fillRect(x, step + y + (step >> 1), w, step);
        g.setColor(c5);
        g.fillRect(x, step * 2 + y + (step >> 1), w, step);
        g.setColor(c6);
        g.fillRect(x, step * 3 + y + (step >> 1), w, step >> 1);
        g.setColor(c1);
        g.fillRect(x, y + h - (step >> 2), w, step >> 2);
        g.setColor(c6);
        g.drawLine(x + 1, y, x + 1, step * 3 + y + (step >> 1));
        g.setColor(c3);
        g.drawLine(x + w - 1, y + (step >> 1), x + w - 1, (y + (step >> 1) - 1) + step * 3);
        g.setColor(c2);
        g.drawRect(x, y, w, h);
    }

    public final void drawStripes(Graphics g, int x, int y, int w, int h,
                                  int bgColor, int c1, int c2, int c3)
    {
        final int step = h / 4;
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(c1);
        g.fillRect(x, y + (step >> 1), w, step);
        g.setColor(c2);
        g.fillRect(x, step + y + (step >> 1), w, step);
        g.setColor(c3);
        g.fillRect(x, step * 2 + y + (step >> 1), w, step);
    }

    public final void drawCheckerBox(Graphics g, int x, int y, int w, int h,
                                     int c1, int c2, int c3, int c4)
    {
        g.setColor(c1);
        g.fillRect(x, y, w, h);
        g.setColor(c2);
        g.fillRect(x, y, w, 5);
        g.setColor(c4);
        int curX = x;
        int tickCount = 0;
        // Grid squares are clipped 2 px short of the bottom so the final 2 px bar stays clean.
        g.setClip(x, y, w, h - 2);
        for (; curX < x + w; curX += 10) {
            for (int curY = y + 5; curY < y + h; curY += 10) {
                g.drawRect(curX, curY, 10, 10);
            }

        }

        g.setColor(c2);
        curX = x;
        g.setClip(x, y, w, 20);
        for (; curX < x + w; curX += 10) {
            for (int curY = y + 5; curY < y + 20; curY += 10) {
                g.drawRect(curX, curY, 10, 10);
            }

        }

        g.setClip(x, y, w, 5);
        g.setColor(c3);
        for (curX = x; curX < x + w; curX += 10) {
            g.drawRect(curX, y, 10, 6);
        }

        g.setClip(0, 0, 176, 220);
        g.setColor(c2);
        g.fillRect(x, (y + h) - 3, w, 2);
    }

    public final void drawTimerInfo(Graphics g, int offset)
    {
        String secStr = "";
        g.setColor(7368863);
        g.fillRect(14, 37 + offset, 50, 10);
        g.fillRect(70, 37 + offset, 90, 10);
        String rightLabel;
        // Seconds are zero-padded to two digits; minutes are not.
        if (10L > gameClockMax / 1000L % 60L) {
            rightLabel = (new StringBuffer("0")).append(gameClockMax / 1000L % 60L).toString();
        } else {
            rightLabel = (new StringBuffer("")).append(gameClockMax / 1000L % 60L).toString();
        }
        if (showBall) {
            drawCenteredText(g, (new StringBuffer()).append(gameClockMax / 1000L / 60L).append(":").append(rightLabel).append(" OT").toString(), 38, 46 + offset, 12, 1);
        } else {
            drawCenteredText(g, (new StringBuffer()).append(gameClockMax / 1000L / 60L).append(":").append(rightLabel).append(" Q").append(clockSeconds).toString(), 38, 46 + offset, 12, 1);
        }
        if (groupType[0] == 1) {
            // In group type 1, holdTimer seconds below 21 stop the input wait, turn a pending
            // playReady into banner, and add the gameClockStart seconds in brackets; otherwise
            // gameClockStart is reset to 20 s.
            if (holdTimer / 1000L % 60L < 21L) {
                playDone = false;
                if (playReady) {
                    playReady = false;
                    banner = true;
                }
                if (gameClockStart / 1000L % 60L < 10L) {
                    secStr = (new StringBuffer(" [0")).append(gameClockStart / 1000L % 60L).append("]").toString();
                } else {
                    secStr = (new StringBuffer(" [")).append(gameClockStart / 1000L % 60L).append("]").toString();
                }
            } else {
                gameClockStart = 20000L;
            }
        }
        String rightLabel1;
        if (10L > holdTimer / 1000L % 60L) {
            rightLabel1 = (new StringBuffer("0")).append(holdTimer / 1000L % 60L).toString();
        } else {
            rightLabel1 = (new StringBuffer("")).append(holdTimer / 1000L % 60L).toString();
        }
        // Below 7 seconds the hold text is drawn only in the first half of each second, so it
        // blinks.
        if (holdTimer / 1000L % 60L >= 7L || holdTimer % 1000L <= 500L) {
            if (!playDone && gameClockStart % 1000L > 500L) {
                g.setColor(3423317);
                g.fillRect(115, 37 + offset, 23, 10);
            }
            // Palette 3 is set just for this text and put back to 0 afterwards.
            fontBold.style.palette = 3;
            drawCenteredText(g, (new StringBuffer()).append(":").append(rightLabel1).append(secStr).toString(), 113, 46 + offset, 12, 1);
            fontBold.style.palette = 0;
        }
    }

    /**
     * Chooses a unit's draw colour from group type, action and gather flag; a unit whose first
     * position matches the selection (x mirrored when mirrored is set) while layoutRows is 0 is
     * drawn green.
     */
    public final void pickUnitColorA(int i)
    {
        int j = 1;
        if (mirrored) {
            j = -1;
        }
        if (groupType[0] == 1) {
            if (intBufAQ[i] > 0) {
                screenGraphics.setColor(0xffff80);
                return;
            }
            screenGraphics.setColor(0xa00000);
            return;
        }
        if (frameCodes[i] == 10) {
            screenGraphics.setColor(0xa00000);
        } else if (frameCodes[i] == 9) {
            screenGraphics.setColor(0x8080c0);
        } else if (frameCodes[i] == 1 && teamBest[intBufT[i]] == 1) {
            screenGraphics.setColor(0xffc8b4);
        } else {
            screenGraphics.setColor(0xffff80);
        }
        if (selectionPos[layoutCols * 2] == objectPaths[i][0] * j && selectionPos[layoutCols * 2 + 1] == objectTargets[i][0] && layoutRows == 0) {
            screenGraphics.setColor(0x40c040);
        }
    }

    /**
     * Same rules as pickUnitColorA but with the second colour set.
     */
    public final void pickUnitColorB(int i) {
        int j = 1;
        if (mirrored) {
            j = -1;
        }
        if (groupType[0] == 1) {
            if (intBufAQ[i] > 0) {
                screenGraphics.setColor(0xc4c400);
                return;
            }
            screenGraphics.setColor(0xc00000);
            return;
        }
        if (frameCodes[i] == 10) {
            screenGraphics.setColor(0xc00000);
        } else if (frameCodes[i] == 9) {
            screenGraphics.setColor(255);
        } else if (frameCodes[i] == 1 && teamBest[intBufT[i]] == 1) {
            screenGraphics.setColor(0xff8040);
        } else {
            screenGraphics.setColor(0xc4c400);
        }
        if (selectionPos[layoutCols * 2] == objectPaths[i][0] * j && selectionPos[layoutCols * 2 + 1] == objectTargets[i][0] && layoutRows == 0) {
            screenGraphics.setColor(40960);
        }
    }

    /**
     * Draws only when needsRedraw is set, then clears it, so the screen is drawn once per request.
     */
    public final void drawIntroScreen(Graphics g)
    {
        if (needsRedraw) {
            renderFrame(g);
            drawHud();
            drawPanelHeader(g, 0, 130, 176, 20, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(g, 0, 110, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
            g.drawImage(backgroundDay, 25, 110, 3);
            g.drawImage(backgroundNight, 151, 110, 3);
            drawCenteredText(g, statTitle, 88, 125, 12, 1);
            drawCenteredText(g, getText(408), 22, 143, 12, 1);
            drawCenteredText(g, getText(415), 154, 143, 12, 1);
            drawCheckerBox(g, 0, 148, 176, 44, 11053256, 7368863, 0, 0xffffff);
            for (int i = 0; i < 3; i++) {
                // enemyIds are read in groups of three, starting from levelIndex 8; a levelIndex
                // under 8 gives a negative index.
                drawCenteredText(g, getText(enemyIds[i + (levelIndex - 8) * 3]), 88, 162 + i * 12, 12, 1);
                drawCenteredText(g, optionHints[i], 22, 162 + i * 12, 12, 1);
                drawCenteredText(g, optionHints[i + 3], 154, 162 + i * 12, 12, 1);
            }
            drawFooterButtons(g);
            needsRedraw = false;
        }
    }

    public final void drawFooterButtons(Graphics g)
    {
        drawStripes(g, 0, 200, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
        drawStripedBar(g, 0, 200, 24, 20, 11053256, 0, 12434647, 14474474, 11053256, 0xffffff);
        drawStripedBar(g, 151, 200, 24, 20, 11053256, 0, 12434647, 14474474, 11053256, 0xffffff);
        drawCenteredText(g, getText(149), 88, 215, 12, 1);
    }

    public final void drawBriefingScreen(Graphics g)
    {
        if (needsRedraw) {
            renderFrame(g);
            drawHud();
            drawPanelHeader(g, 0, 168, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(g, 0, 148, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
            g.drawImage(backgroundDay, 25, 148, 3);
            g.drawImage(backgroundNight, 151, 148, 3);
            drawCenteredText(g, statTitle, 88, 163, 12, 1);
            drawCenteredText(g, getText(408), 44, 181, 12, 1);
            drawCenteredText(g, getText(415), 132, 181, 12, 1);
            drawCenteredText(g, optionHints[0], 44, 193, 12, 1);
            drawCenteredText(g, optionHints[1], 132, 193, 12, 1);
            g.setColor(12434647);
            g.fillRect(88, 172, 2, 22);
            g.fillRect(2, 182, 172, 2);
            drawFooterButtons(g);
            needsRedraw = false;
        }
    }

    // Picks a random entry from the table, grouped by distance tier and state.
    public final int pickTile(byte[] groups, int popMode) {
        int tier;
        int base = 0;
        int variant = 0;
        int penalty = 0;

        if (popMode == 1) {
            // Penalty applies only in popMode 1 and only when the second flag byte is below the
            // first.
            if (byteBufJ[1] < byteBufJ[0]) penalty = 1;
        }

        // Shorter glide distances give higher tiers; a distance of 23 or less is tier 3, above 139
        // is tier 0.
        if (playIndex <= 23) tier = 3;
        else if (playIndex <= 69) tier = 2;
        else if (playIndex <= 139) tier = 1;
        else tier = 0;

        if (clockTicks < 2) base = 0;
        else if (clockTicks == 2) base = 81;
        else if (clockTicks > 2) base = 189;

        // Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative;
        // variant is 0 or 1.
        variant += (cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 2;
        // Each tier spans 27 entries and each variant 9, so base 81 skips three tiers. Example:
        // tier 2, variant 1, base 81 gives 54 + 9 + 81 = 144.
        int groupBase = (tier * 27) + (variant * 9) + base;

        int roll = (cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 100;
        // Rolls 0..99 against the group's threshold byte; with penalty 1 the threshold is halved,
        // so the second half of the group (offset 5) is chosen more often.
        if (roll > (groups[groupBase] >> penalty)) groupBase += 5;

        // Picks one of the three entries after the group's threshold byte, so each half of a group
        // is a threshold plus three tile ids in four bytes.
        int choice = (cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 3;
        return groups[groupBase + 1 + choice];
    }
    /**
     * Keeps the last three distinct tile ids in assetIndex, oldest first. Returns false and
     * restarts the 1800 ms timer without recording when the idle timer has run out.
     */
    public final boolean pushHistory(int tileId) {
        if (lastEventTime2 <= 0) {
            lastEventTime2 = 1800;
            resetTimers();
            return false;
        }
        // A repeat of the last recorded tile neither shifts the history nor refreshes the idle
        // timer.
        if (resumeTime != tileId) {
            assetIndex[0] = assetIndex[1];
            assetIndex[1] = assetIndex[2];
            assetIndex[2] = tileId;
            lastEventTime2 = 1800;
            resumeTime = tileId;
        }
        return true;
    }
    /**
     * Draws a filled arrow tip about 4 pixels long at (x, y). dir is a bit set: 1 up, 2 right, 4
     * down, 8 left, so 3, 6, 9 and 12 are diagonals; any other value draws nothing.
     */
    public final void drawArrowHead(Graphics g, int x, int y, int dir) {
        switch (dir) {
            case 1:
                y -= 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x - 1, y + 1, x + 1, y + 1);
                g.drawLine(x - 2, y + 2, x + 2, y + 2);
                g.drawLine(x - 3, y + 3, x + 3, y + 3);
                break;
            case 2:
                x += 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x - 1, y - 1, x - 1, y + 1);
                g.drawLine(x - 2, y - 2, x - 2, y + 2);
                g.drawLine(x - 3, y - 3, x - 3, y + 3);
                break;
            case 3:
                y -= 3; x += 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x - 1, y, x, y + 1);
                g.drawLine(x - 2, y, x, y + 2);
                g.drawLine(x - 3, y, x, y + 3);
                g.drawLine(x - 4, y, x, y + 4);
                break;
            case 4:
                y += 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x - 1, y - 1, x + 1, y - 1);
                g.drawLine(x - 2, y - 2, x + 2, y - 2);
                g.drawLine(x - 3, y - 3, x + 3, y - 3);
                break;
            case 6:
                y += 3; x += 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x - 1, y, x, y - 1);
                g.drawLine(x - 2, y, x, y - 2);
                g.drawLine(x - 3, y, x, y - 3);
                g.drawLine(x - 4, y, x, y - 4);
                break;
            case 8:
                x -= 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x + 1, y - 1, x + 1, y + 1);
                g.drawLine(x + 2, y - 2, x + 2, y + 2);
                g.drawLine(x + 3, y - 3, x + 3, y + 3);
                break;
            case 9:
                y -= 3; x -= 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x + 1, y, x, y + 1);
                g.drawLine(x + 2, y, x, y + 2);
                g.drawLine(x + 3, y, x, y + 3);
                g.drawLine(x + 4, y, x, y + 4);
                break;
            case 12:
                y += 3; x -= 3;
                g.drawLine(x, y, x, y);
                g.drawLine(x + 1, y, x, y - 1);
                g.drawLine(x + 2, y, x, y - 2);
                g.drawLine(x + 3, y, x, y - 3);
                g.drawLine(x + 4, y, x, y - 4);
                break;
        }
    }
    /**
     * Draws only the two base lines of the tip for the same direction codes as drawArrowHead,
     * giving an open head.
     */
    public final void drawArrowHeadOutline(Graphics g, int x, int y, int dir) {
        switch (dir) {
            case 1:
                y -= 3;
                g.drawLine(x - 3, y + 2, x + 3, y + 2);
                g.drawLine(x - 3, y + 3, x + 3, y + 3);
                break;
            case 2:
                x += 3;
                g.drawLine(x - 2, y - 3, x - 2, y + 3);
                g.drawLine(x - 3, y - 3, x - 3, y + 3);
                break;
            case 3:
                y -= 3; x += 3;
                g.drawLine(x - 3, y, x, y + 3);
                g.drawLine(x - 4, y, x, y + 4);
                break;
            case 4:
                y += 3;
                g.drawLine(x - 3, y - 2, x + 3, y - 2);
                g.drawLine(x - 3, y - 3, x + 3, y - 3);
                break;
            case 6:
                y += 3; x += 3;
                g.drawLine(x - 3, y, x, y - 3);
                g.drawLine(x - 4, y, x, y - 4);
                break;
            case 8:
                x -= 3;
                g.drawLine(x + 2, y - 3, x + 2, y + 3);
                g.drawLine(x + 3, y - 3, x + 3, y + 3);
                break;
            case 9:
                y -= 3; x -= 3;
                g.drawLine(x + 3, y, x, y + 3);
                g.drawLine(x + 4, y, x, y + 4);
                break;
            case 12:
                y += 3; x -= 3;
                g.drawLine(x + 3, y, x, y - 3);
                g.drawLine(x + 4, y, x, y - 4);
                break;
        }
    }
    // Fills the clipped area with diagonal hatching; offset == 1 adds a triple frame.
    public final void drawGrid(Graphics g, int x, int y, int w, int h, int offset) {
        // The hatching lines run across the whole 176 x 220 screen, and the clip limits them to
        // the requested box.
        g.setClip(x, y, w, h);
        g.setColor(0x202020);
        int xx = -220, side = 0;
        // Each line starts 220 pixels left of where it ends, so lines are 45-degree diagonals
        // spaced 2 pixels apart; starting at -220 makes them cover the left edge too.
        for (; xx < 176;) {
            g.drawLine(xx, 0, side, 220);
            xx += 2; side += 2;
        }
        if (offset == 1) {
            g.setColor(0x000000);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0xffffff);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
            g.setColor(0x000000);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
        // Restores the full-screen clip; callers relying on an earlier narrower clip lose it.
        g.setClip(0, 0, 176, 220);
    }
    /**
     * Draws a unit's path of extraC points as joined segments. When not adrift, points are
     * offset by glideDistance and glideSpeed and each segment is drawn 3 x 3 times for a thick line.
     */
    public final void drawPath(Graphics g, int unit, boolean adrift) {
        int i = 1, t = extraC[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = objectPaths[unit][0], goodY = objectTargets[unit][0];
        int mx = 0, my = 0, ad = 0, or = 0;

        if (!adrift) {
            // The first point needs the same map offset as the later ones, or the first segment
            // would start from an unshifted position.
            goodX += glideDistance; goodY += glideSpeed;
        } else if (groupType[0] == 1) {
            // Adrift paths in group type 1 are shifted 20 pixels down.
            ad = 20;
        }

        boolean filledHead = (frameCodes[unit] == 9);

        // With fewer than two points there is no segment and no head is drawn.
        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickUnitColorB(unit);
                if (adrift) {
                    goodX = objectPaths[unit][i];
                    goodY = objectTargets[unit][i];
                    x1 = viewToMapX(prevX); y1 = viewToSliderY(prevY);
                    x2 = viewToMapX(goodX); y2 = viewToSliderY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = objectPaths[unit][i] + glideDistance; goodY = objectTargets[unit][i] + glideSpeed;
                    x1 = mapToViewX(prevX); y1 = mapToViewY(prevY);
                    x2 = mapToViewX(goodX); y2 = mapToViewY(goodY);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(x1 + mx, y1 + my, x2 + mx, y2 + my);
                    }
                }
            }

            // Direction bits of the last segment: 1 up, 2 right, 4 down, 8 left
            int xp = x1 - x2, yp = y1 - y2;
            // x1 - x2 is negative when the segment moves right. If both points coincide the
            // direction falls back to 1 (up) so the head is always drawn.
            if (xp < 0) or = 2; else if (xp > 0) or = 8;
            if (yp < 0) or |= 4; else if (yp > 0) or |= 1;
            if (or == 0) or = 1;

            pickUnitColorA(unit);
            if (filledHead) {
                drawArrowHead(g, x2, y2, or);
            } else {
                // The open head is skipped when the unit has a bonus marker in group type 1, since
                // drawPathWithMarkers draws a circle there instead.
                if (intBufAQ[unit] == 0 || groupType[0] == 0) {
                    drawArrowHeadOutline(g, x2, y2 + ad, or);
                }
            }
        }
    }
    /**
     * Same path drawing as drawPath, followed by a yellow circle at the last point when the unit
     * has a bonus value in group type 1.
     */
    public final void drawPathWithMarkers(Graphics g, int unit, boolean adrift) {
        int i = 1, t = extraC[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = objectPaths[unit][0], goodY = objectTargets[unit][0];
        int mx = 0, my = 0, ad = 0;

        if (!adrift) {
            goodX += glideDistance; goodY += glideSpeed;
        } else if (groupType[0] == 1) {
            ad = 20;
        }

        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickUnitColorB(unit);
                if (adrift) {
                    goodX = objectPaths[unit][i];
                    goodY = objectTargets[unit][i];
                    x1 = viewToMapX(prevX); y1 = viewToSliderY(prevY);
                    x2 = viewToMapX(goodX); y2 = viewToSliderY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = objectPaths[unit][i] + glideDistance; goodY = objectTargets[unit][i] + glideSpeed;
                    x1 = mapToViewX(prevX); y1 = mapToViewY(prevY);
                    x2 = mapToViewX(goodX); y2 = mapToViewY(goodY);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(x1 + mx, y1 + my, x2 + mx, y2 + my);
                    }
                }
            }
            if (intBufAQ[unit] > 0 && groupType[0] == 1) {
                if (adrift) {
                    // In the adrift view the circle diameter is a quarter of the bonus value, e.g.
                    // 32 gives 8 pixels plus a 1-pixel darker rim.
                    g.setColor(0xc4c400); g.fillArc(x2 - (intBufAQ[unit] >> 3) - 1, y2 + my + ad - (intBufAQ[unit] >> 3) - 1, (intBufAQ[unit] >> 2) + 2, (intBufAQ[unit] >> 2) + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (intBufAQ[unit] >> 3), y2 + my + ad - (intBufAQ[unit] >> 3), intBufAQ[unit] >> 2, intBufAQ[unit] >> 2, 0, 360);
                    g.setColor(0xc4c400);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    // In the map view the diameter equals the bonus value, centred on the last
                    // point, with a line drawn back to the unit's target.
                    g.setColor(0xc4c400); g.fillArc(x2 - (intBufAQ[unit] >> 1) - 1, y2 - (intBufAQ[unit] >> 1) - 1, intBufAQ[unit] + 2, intBufAQ[unit] + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (intBufAQ[unit] >> 1), y2 - (intBufAQ[unit] >> 1), intBufAQ[unit], intBufAQ[unit], 0, 360);
                    g.setColor(0xc4c400);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(mapToViewX(intBufP[unit]) + mx, mapToViewY(intBufQ[unit]) + my, x2 + mx, y2 + my);
                    }
                }
            }
        }
    }
    /**
     * Handles one input step. When isReady is set, a pending cancel or challenge prompt is resolved
     * first; otherwise inputState 7, 8 and 6 open dialogs. Any other state returns to the previous
     * screen. Always returns 0.
     */
    public final int updateState() {
        pollKeys();
        if (isReady) {
            if (showClock) {
                showClock = false;
                if (inputState == 0) {
                    isReady = false;
                    quarter = 13;
                    screenId = 30;
                    needsRedraw = true;
                    musicOn = true;
                    showCursor = true;
                } else {
                    showMainMenu();
                }
            } else {
                if (showScore) {
                    showScore = false;
                    if (inputState == 0) {
                        // Confirming in the challenge prompt flips the option between 0 and 1.
                        stateFlags ^= 1;
                    } else {
                        showMainMenu();
                    }
                } else {
                    if (inputState == 7) {
                        showTutorialDialog();
                        return 0;
                    }
                    if (inputState == 8) {
                        showChallengeDialog();
                        return 0;
                    }
                    if (inputState == 6) {
                        needsRedraw = true;
                        isReady = true;
                        musicOn = true;
                        bonusFlags = 0;
                        quarter = 22;
                        return 0;
                    }

                        // With no cooldown the previous screen is restored and scrolling
                        // re-centres on the cursor; otherwise a game is started.
                        if (cooldown == 0) {
                            quarter = clockMinutes;
                            setScrollTarget(highlightFrame, highlightTimer);
                            syncScrollTarget();
                            resetScrollDelta();
                            showCursor = true;
                        } else {
                            startGameFromState();
                        }
                        needsRedraw = true;
                        musicOn = true;
                }
            }
        } else {
            if (columnCount == 1) {
                showPopup = false;
            }
            // The scroll target is set, synced and its delta cleared in this order before redraw,
            // so the view does not jump.
            quarter = clockMinutes;
            setScrollTarget(highlightFrame, highlightTimer);
            syncScrollTarget();
            resetScrollDelta();
            needsRedraw = true;
            musicOn = true;
            showCursor = true;
        }
        return 0;
    }
    /**
     * Stops sounds 7 through 15 and returns keyMode to 0.
     */
    public final void resetFlags() {
        stopSound(7); stopSound(8); stopSound(9); stopSound(10); stopSound(12); stopSound(11); stopSound(13); stopSound(14); stopSound(15);
        keyMode = 0;
    }
}
