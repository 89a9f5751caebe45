import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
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
    public static final int GAME_FLAG_RUNNING = 1;
    public static final int GAME_FLAG_PAUSED = 2;
    public static int cursorRow;
    int savedSubIndex;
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

    // phase: 3 = init, 2 = paint, 1 = update, 5 = release
    private void runLoadGame(int phase) {
        if (phase == 3) {
            cursor = 11;
            offsetY = 0;
            fontData = null;
        } else if (phase == 2) {
            int total = cursor;
            if (total <= 0) {
                total = offsetY + 4;
            }
            screenGraphics.setColor(16747600);
            Graphics g = screenGraphics;
            int step = offsetY;
            g.fillRect(6, 206, ((step * 166) / total) - 4, 10);
            screenGraphics.drawImage(buttonImage, 6 + (((step * 166) / total) - 4), 206 + 5, 3);
            drawCenteredText(screenGraphics, "LOADING", 88, 215, 12, 1);
        } else if (phase == 1) {
            int step = offsetY;
            if (step == 0) {
                iconImage = null;
                arrowImage = null;
                initArrays();
                offsetY++;
            } else if (step == 1) {
                initSpriteSetA();
                offsetY++;
            } else if (step == 2) {
                initSpriteSetB();
                offsetY++;
            } else if (step == 3) {
                gameLogic = loadSprite(0, 2, true, false);
                imageT = loadImage(1, false, 2);
                badgeImage = loadImage(2, false, 2);
                imageArray = new Image[8];
                for (int i = 0; i < 8; i++) {
                    imageArray[i] = loadImage(i + 3, false, 2);
                }
                offsetY++;
            } else if (step == 4) {
                if (gameMode != 3) {
                    imageN = loadImage(11, false, 2);
                    menuSprite = loadSprite(12, 2, true, false);
                    dialogSprite = loadSprite(13, 2, true, false);
                }
                offsetY++;
            } else if (step == 5) {
                if (gameMode != 3) {
                    buildingSprites = true;
                    hudRows = new Sprite[10];
                    for (int i = 0; i < 10; i++) {
                        hudRows[i] = loadSpriteAt(14, 2, true, 0, (homeTeam * 2) + homeSide, false);
                    }
                    hudRows[9] = loadSpriteAt(14, 2, true, 0, (homeTeam * 2) + homeSide, true);
                    buildingSprites = false;
                } else {
                    createSprites();
                    initLayers();
                    choiceCount = 0;
                    showTimer = false;
                    buildingSprites = true;
                    listSpriteA = loadSprite(2, 3, true, false);
                    buildingSprites = false;
                    listSpriteB = loadSprite(2, 3, true, true);
                    listSpriteA.setFrame(0);
                    listSpriteB.setFrame(1);
                }
                offsetY++;
            } else if (step == 6) {
                if (gameMode != 3) {
                    buildingSprites = true;
                    listRows = new Sprite[7];
                    for (int i = 0; i < 7; i++) {
                        listRows[i] = loadSpriteAt(15, 2, true, 0, 0, false);
                    }
                    listRows[6] = loadSpriteAt(15, 2, true, 0, 0, true);
                    buildingSprites = false;
                } else {
                    loadPlayer(7, false, 10);
                    loadPlayer(8, false, 10);
                    loadPlayer(9, false, 10);
                    loadPlayer(10, false, 10);
                    loadPlayer(11, false, 10);
                    loadPlayer(12, false, 10);
                    loadPlayer(13, false, 10);
                    loadPlayer(14, false, 10);
                    loadPlayer(15, false, 10);
                }
                offsetY++;
            } else if (step == 7) {
                fontData = loadBytes(0, true, 4);
                offsetY++;
            } else if (step == 8) {
                if (cursorX2 == 0) {
                    cursorX2 = 1;
                    weatherType = 0;
                } else {
                    weatherType = (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21) + 0) % 3;
                }
                if (gameMode == 1 && weatherType == 2 && buildQueue2 < 175) {
                    weatherType = 0;
                }
                int variant = weatherType;
                if (variant != 0) {
                    if (variant == 1) {
                        setupView(1, 2, 5);
                    } else if (variant == 2) {
                        setupView(1, 3, 5);
                    }
                } else {
                    setupView(1, 0, 5);
                }
                drawOrder = new byte[16];
                offsetY++;
            } else if (step == 9) {
                createBuffer();
                initTeams();
                offsetY++;
            } else if (step == 10) {
                loadPlayer(0, false, 10);
                loadPlayer(1, false, 10);
                loadPlayer(2, false, 10);
                loadPlayer(3, true, 10);
                replaceKey(inGameHash);
                quarter = 0;
                offsetY++;
            }
            System.gc();
        } else if (phase == 5) {
            System.gc();
        }
    }

    private void runInGame(int phase) {
        if (phase == 3) {
            resetScrollPosition(0, 2000);
            cutsceneStart = currentTime;
            cutscenePhase = 0;
            fpsValue = 0;
            scrollX = 0;
            scrollSpeed = 2000;
            if ((((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20) + 0) % 2 == 0) {
                lastSlot = 0;
            } else {
                lastSlot = 384;
            }
            stateTableB = new int[16];
            stateTableA = new int[16];
        } else if (phase == 2) {
        } else if (phase == 1) {
            updateGame();
            // start the sound queued by scheduleSound once its delay has passed
            if (pendingAction >= 0 && currentTime - elapsedMs > lastTick2) {
                resetFlags();
                playSound(pendingAction, autoPlay3, score);
                pendingAction = -1;
            }
        } else if (phase == 5) {
        }
    }

    private void runLoadIgp(int phase) {
        if (phase == 3) {
            offsetY = 0;
            this.cursor = 8;
            MenuScreen.topIcons = new Image[3];
            MenuScreen.listOneIcons = new Image[4];
            MenuScreen.listTwoIcons = new Image[4];
        } else if (phase == 2) {
            int total = this.cursor;
            if (total <= 0) {
                total = offsetY + 4;
            }
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 176, 220);
            drawCenteredText(screenGraphics, "LOADING", 88, 212, 12, 1);
            System.gc();
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            screenGraphics.setColor(16747600);
            screenGraphics.fillRect(44, 213, (88 * offsetY) / total - 4, 2);
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
        } else if (phase == 1) {
            switch (offsetY) {
                case 0:
                case 1:
                case 2:
                    MenuScreen.topIcons[offsetY] = loadImage(0 + offsetY, false, 11);
                    break;
                case 3:
                    MenuScreen.leftButton = loadImage(3, false, 11);
                    MenuScreen.leftArrow = loadImage(4, false, 11);
                    MenuScreen.leftArrowPressed = loadImage(5, false, 11);
                    break;
                case 4:
                    MenuScreen.rightArrow = loadImage(6, false, 11);
                    MenuScreen.rightArrowPressed = loadImage(7, false, 11);
                    MenuScreen.rightButton = loadImage(8, false, 11);
                    break;
                case 5:
                    for (int i = 0; i < 3; i++) {
                        MenuScreen.listOneIcons[i] = loadImage(i + 9, false, 11);
                    }
                    for (int i = 0; i < 3; i++) {
                        MenuScreen.listTwoIcons[i] = loadImage(i + 12, false, 11);
                    }
                    MenuScreen.listOneIcons[3] = loadImage(15, false, 11);
                    MenuScreen.listTwoIcons[3] = MenuScreen.listOneIcons[3];
                    break;
                case 6:
                    MenuScreen.listHeader = loadImage(16, false, 11);
                    MenuScreen.sportsHeader = loadImage(17, false, 11);
                    fontData = loadBytes(18, true, 11);
                    break;
                case 7:
                    replaceKey(igpHash);
                    break;
                default:
                    break;
            }
            offsetY++;
            System.gc();
        } else if (phase == 5) {
        }
    }

    private void runIgp(int phase) {
        if (phase == 3) {
            MenuScreen.initMenu();
        } else if (phase == 2) {
            MenuScreen.drawMenu(screenGraphics);
        } else if (phase == 1) {
            MenuScreen.updateMenu(screenGraphics);
            if (MenuScreen.selected == MenuScreen.itemCount) {
                replaceKey(loadMenuHash);
            }
        } else if (phase == 5) {
            MenuScreen.releaseImages();
        }
    }

    public final byte[] loadBytes(int index, boolean closeAfter, int pack) {
        int[] entries = gridData[pack];
        int offset = entries[index << 1];
        int length = entries[(index << 1) + 1];
        if (this.streamIndex != pack) {
            if (dataStream != null) {
                closePack();
            }
            this.streamIndex = pack;
        }
        if (dataStream == null) {
            dataStream = openResource(MenuScreen.getResourcePath(pack));
            dataStream.mark(0);
            streamOffset = 0;
        }
        int skip = offset - streamOffset;
        if (skip >= 0) {
            try {
                dataStream.skip(skip);
                byte[] data = new byte[length];
                dataStream.read(data, 0, length);
                if (closeAfter) {
                    closePack();
                } else if (!buildingSprites) {
                    streamOffset += skip + length;
                }
                return data;
            } catch (Exception e1) {
                return null;
            }
        }
        return null;
    }

    public final void closePack() {
        try {
            dataStream.close();
        } catch (Exception e1) {}
        dataStream = null;
        streamOffset = 0;
    }

    // Reads each pack's header of big-endian entry sizes into (offset, length) pairs.
    public final void loadBaseAssets() {
        if (gridData != null) {
            return;
        }
        try {
            gridData = new int[12][];
            for (int pack = 0; pack < 12; pack++) {
                int count = MenuScreen.getResourceSize(pack);
                dataStream = openResource(MenuScreen.getResourcePath(pack));
                int offset = count << 2;
                int[] entries = new int[count << 1];
                gridData[pack] = entries;
                for (int i = 0; i < count << 1; i += 2) {
                    entries[i] = offset;
                    entries[i + 1] = (dataStream.read() & 0xff) << 24;
                    entries[i + 1] |= (dataStream.read() & 0xff) << 16;
                    entries[i + 1] |= (dataStream.read() & 0xff) << 8;
                    entries[i + 1] |= dataStream.read() & 0xff;
                    offset += entries[i + 1];
                }
                dataStream.close();
                dataStream = null;
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public final Sprite loadSprite(int index, int pack, boolean prepare, boolean closeAfter) {
        Sprite sprite = null;
        try {
            sprite = new Sprite(openBytesStream(index, closeAfter, pack), MenuScreen.getStringId(pack, index), prepare);
        } catch (Exception e1) {}
        return sprite;
    }

    public final Sprite loadSpriteAt(int index, int pack, boolean prepare, int regionX, int regionY, boolean closeAfter) {
        Sprite sprite = null;
        try {
            sprite = new Sprite(openBytesStream(index, closeAfter, pack), MenuScreen.getStringId(pack, index), prepare, regionX, regionY);
        } catch (Exception e1) {}
        return sprite;
    }

    public final Image loadImage(int index, boolean closeAfter, int pack) {
        Image image = null;
        try {
            image = Image.createImage(openBytesStream(index, closeAfter, pack));
        } catch (Exception e1) {}
        return image;
    }

    // Reads the zero-terminated string at the given offset of the active text bank.
    public static final String getText(int offset) {
        int end = offset;
        int length = 0;
        String text = "";
        byte[] bank;
        if (clockSpeed == 1) {
            bank = bannerData;
        } else {
            bank = fontData;
        }
        if (bank != null) {
            while (bank[end] != 0) {
                end++;
                length++;
            }
            for (int i = 0; i < length; i++) {
                text = new StringBuffer().append(text).append((char) bank[offset + i]).toString();
            }
        }
        return text;
    }

    public final int getTextLength(int offset) {
        int end = offset;
        int length = 0;
        String text = "";
        if (fontData != null) {
            while (fontData[end] != 0) {
                end++;
                length++;
            }
            for (int i = 0; i < length; i++) {
                text = new StringBuffer().append(text).append((char) fontData[offset + i]).toString();
            }
        }
        return length + 1;
    }

    // Integer square root.
    public final int sqrt(int value) {
        int root = 0;
        for (int bit = 268435456; bit != 0; bit >>= 2) {
            int trial = root + bit;
            root >>= 1;
            if (trial <= value) {
                value -= trial;
                root += bit;
            }
        }
        return root;
    }

    public final void loadPlayer(int index, boolean closeAfter, int pack) {
        setSoundData(loadBytes(index, closeAfter, pack), index);
    }

    public static final void setSoundData(byte[] data, int id) {
        playerLocks[id] = data;
    }

    public static final void vibrate(int duration) {
        if (count == 0) {
            Display.getDisplay(cGloftRBPF.instance).vibrate(duration);
        }
    }

    public static final void createPlayer(int id, boolean loop, int format) {
        if (players[id] != null) {
            playerLocks[id] = null;
            return;
        }
        if (playerLocks[id] == null) {
            return;
        }
        try {
            String type = "audio/midi";
            switch (format) {
                case 0:
                    type = "audio/x-wav";
                    break;
                case 1:
                    type = "audio/amr";
                    break;
                case 2:
                    type = "audio/midi";
                    break;
                default:
                    break;
            }
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) playerLocks[id]), type);
            if (loop) {
                player.setLoopCount(-1);
            }
            player.realize();
            players[id] = player;
            playerLocks[id] = null;
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        } catch (MediaException e1) {
            e1.printStackTrace();
            return;
        }
    }

    public static final void freeSound(int id) {
        Player player = players[id];
        if (player == null) {
            playerLocks[id] = null;
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        player.close();
        players[id] = null;
        if (id == flagIndex) {
            flagTime = currentTime;
        }
        if (id == dataMode) {
            dataMode = -1;
        }
    }

    public static final boolean scheduleSound(int id, boolean loop, int format, long delay) {
        pendingAction = id;
        autoPlay3 = loop;
        score = format;
        lastTick2 = delay;
        elapsedMs = currentTime;
        return true;
    }

    public static final boolean playSound(int id, boolean loop, int format) {
        if (bestScore == 1) {
            return true;
        }
        if (id == getPlayingSound()) {
            return false;
        }
        if (players[id] == null && playerLocks[id] != null) {
            createPlayer(id, loop, format);
        }
        if (players[id] == null) {
            return false;
        }
        Player player = players[id];
        if (flagIndex != -1 && flagIndex != id && players[flagIndex] != null
                && (playerActive[flagIndex] || flagTime + 0L > currentTime)) {
            return false;
        }
        try {
            player.start();
            flagIndex = id;
            if (dataMode == -1) {
                dataMode = flagIndex;
            }
            return true;
        } catch (MediaException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public static final int getPlayingSound() {
        if (flagIndex != -1 && players[flagIndex] != null) {
            if (flagTime + 0L > currentTime) {
                return flagIndex;
            }
            return -1;
        }
        return -1;
    }

    public static final void stopSound(int id) {
        if (id < 0) {
            return;
        }
        Player player = players[id];
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        players[id].deallocate();
        if (id == flagIndex) {
            flagTime = currentTime;
        }
    }

    public final void initAudio() {
        fontRegular = loadSprite(1, 0, false, false);
        setFont(fontRegular);
    }

    public final void setFont(Sprite font) {
        fontBold = font;
    }

    public static final void drawCenteredText(Graphics graphics, String text, int x, int y, int reserved, int anchor) {
        int top = y - fontBold.style.frameData[2];
        if ((anchor & 0x2b) != 0) {
            measureMaxLineWidth(text);
            if ((anchor & 8) != 0) {
                x -= fontBold.style.textWidth;
            } else if ((anchor & 1) != 0) {
                x -= fontBold.style.textWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                top -= fontBold.style.textHeight;
            } else if ((anchor & 2) != 0) {
                top -= fontBold.style.textHeight >> 1;
            }
        }
        int penX = x;
        int penY = top;
        int start = fontBold.style.rangeStart >= 0 ? fontBold.style.rangeStart : 0;
        int end = fontBold.style.rangeEnd >= 0 ? fontBold.style.rangeEnd : text.length();
        int pos = 0 + start;
        for (int i = start; i < end; i++) {
            char ch = text.charAt(pos);
            pos++;
            if (ch == ' ') {
                penX += (fontBold.style.moduleData[0] & 0xff) + fontBold.style.frameData[1];
            } else if (ch == '\n') {
                penX = x;
                penY += fontBold.style.lineSpacing + (fontBold.style.moduleData[1] & 0xff);
            } else {
                int frame;
                if (ch < ' ') {
                    // control codes: 1 skips the next character, 2 draws the frame given by the next character
                    if (ch == '\u0001') {
                        i++;
                        text.charAt(pos);
                        pos++;
                        continue;
                    }
                    if (ch != '\u0002') {
                        continue;
                    }
                    i++;
                    frame = (byte) text.charAt(pos) & 0xff;
                    pos++;
                    if (frame == 255) {
                        frame = 0;
                    }
                } else if ((frame = toFontIndex(ch)) >= fontBold.style.getFrameCount(0)) {
                    frame = 0;
                }
                int module = (fontBold.style.frameData[frame << 2] & 0xff) << 1;
                fontBold.style.paintFrame(graphics, fontBold, 0, frame, penX, penY + 1, 0, 0);
                penX += (fontBold.style.moduleData[module] & 0xff) - fontBold.style.frameData[(frame << 2) + 1] - 1;
            }
        }
    }

    // '|' breaks the line, '_' toggles underlining, '\\' is skipped.
    public static final void drawTextBlock(Graphics graphics, String text, int start, int count, int x, int y, int lineHeight, int anchor) {
        if (count == 0) {
            return;
        }
        int end = start + count < text.length() ? start + count : text.length();
        int penX = x;
        int penY = y;
        int width = stringWidth(text, start, count);
        int underline = 0;
        if ((anchor & 8) != 0) {
            penX -= width;
        } else if ((anchor & 1) != 0) {
            penX -= width >> 1;
        }
        for (int i = start; i < end; i++) {
            char ch;
            int advance;
            switch (ch = text.charAt(i)) {
                case ' ':
                    advance = 4;
                    break;
                case '\\':
                    continue;
                case '_':
                    underline = underline == 0 ? 1 : 0;
                    continue;
                case '|':
                    {
                        int lineWidth = stringWidth(text, i + 1, end);
                        if ((anchor & 8) != 0) {
                            penX = x - lineWidth;
                        } else if ((anchor & 1) != 0) {
                            penX = x - (lineWidth >> 1);
                        } else {
                            penX = x;
                        }
                        penY += lineHeight;
                        continue;
                    }
                default:
                    {
                        int frame;
                        if ((frame = toFontIndex(ch)) < fontBold.style.getFrameCount(0)) {
                            advance = charWidth(ch);
                            fontBold.style.paintFrame(graphics, fontBold, 0, frame, penX, penY, 0, 0);
                            break;
                        }
                        advance = 4;
                        break;
                    }
            }
            if (underline != 0) {
                int color = graphics.getColor();
                graphics.setColor(0);
                graphics.drawLine(penX, penY + 1, penX + advance, penY + 1);
                graphics.setColor(color);
            }
            penX += advance + 1;
        }
    }

    public static final int drawParagraph(Graphics graphics, String text, int x, int y, int areaWidth, int areaHeight, int lineHeight, int anchor) {
        return drawWrappedText(graphics, text, 0, text.length(), x, y, areaWidth, areaHeight, lineHeight, anchor);
    }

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
            placeTeam(1, chooseFormation(1), 0, y);
            return;
        }
        if (aiLevel == 4) {
            int x;
            int y;
            if (groupType[1] == 0) {
                x = this.popupWidth;
                y = this.popupHeight;
            } else {
                x = this.popupWidth;
                y = this.popupHeight + 72;
            }
            placeTeam(1, chooseFormation(1), x, y);
            return;
        }
        if (clockTicks == 4) {
            int x = this.popupWidth;
            int y = this.popupHeight;
            if (groupType[1] == 1) {
                y += 72;
            } else if (clockSeconds < 3 || byteBufJ[1] >= byteBufJ[0] || flagAU) {
                if (this.popupHeight >= 580) {
                    aiLevel = 4;
                } else {
                    aiLevel = 3;
                }
            }
            placeTeam(1, chooseFormation(1), x, y);
            return;
        }
        int unit = chooseFormation(1);
        if (groupType[1] == 0) {
            placeTeam(1, unit, this.popupWidth, this.popupHeight);
            return;
        }
        placeTeam(1, unit, this.popupWidth, this.popupHeight + 72);
    }

    /**
     * Records the chosen id for side 0 or 1 and sets pathY to the opposite side. The 28 records
     * are then reloaded from the resource indexed by that id.
     */
    public final void setState(int state, int score) {
        canAttack[state] = score;
        if (state == 0) {
            pathY[state] = 1;
        } else if (state == 1) {
            pathY[state] = 0;
        }
        loadRecords(state, loadBytes(0 + score, true, 8));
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
                // audioData bonus is added below.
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
            // In modes 1 and 4 fields 8..16 get per-record offsets from audioData. The offsets are
            // read at rec*9+j, so audioData needs at least 28*9 = 252 entries.
            if (gameMode == 1 || gameMode == 4) {
                for (int j = 0; j < '\t'; ++j) {
                    this.levelLayout[slot][rec][8 + j] = (short) (this.levelLayout[slot][rec][8 + j] + audioData[rec * 9 + j]);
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
            if (want2 == objectKinds[t * 8 + k]) {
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

            if (this.intBufV[group * 8 + idx] == 1) {

                // Clears bits 24 and 25 (masks 16777216 and 33554432), the same bits tested below.
                // The attack and claim checks therefore cannot fire from stale flags for an active
                // unit unless updateUnit sets them again.
                this.objectOwner[group * 8 + idx] &= -50331649;
                updateUnit(group * 8 + idx, this.pathSpeed[group], ms);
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

                if (!updateActionState(group * 8 + idx)) {
                    // Re-steers once the unit's per-step speed squared reaches or exceeds the
                    // squared distance left. This means it would reach or overshoot the target
                    // within one step.
                    if (this.intBufE[group * 8 + idx] * this.intBufE[group * 8 + idx] + this.intBufF[group * 8 + idx] * this.intBufF[group * 8 + idx] <= distanceSquared(this.intBufL[group * 8 + idx], this.intBufM[group * 8 + idx], this.intBufP[group * 8 + idx], this.intBufQ[group * 8 + idx])) {
                        // 临靠目标点就重算轨迹
                        steerUnit(group * 8 + idx, this.intBufY[group * 8 + idx]);
                        applyVelocity(group * 8 + idx, this.intBufY[group * 8 + idx]);
                    }
                }
            }

            if ((this.objectOwner[group * 8 + idx] & 16777216) != 0) {
                tryAttackTarget(group * 8 + idx);
            } else if (this.intBufV[group * 8 + idx] == 1 && aiLevel == 3 && groupType[group] == 1) {
                tryAttackTarget(group * 8 + idx);
            }
            if ((this.objectOwner[group * 8 + idx] & 33554432) != 0) {
                claimTarget(group * 8 + idx);
            }
        }
    }

    /**
     * Tables are filled before the key and touch state is reset and the running flag set. The
     * player arrays are created only after pushKey, so anything that event calls must not use
     * players yet.
     */
    public GameScreen() {

        super(false);
        int[] extraTextIds = {2191, 2580, 2700, 2720, 2717, 2724};
        this.layoutX = new int[]{2871, 2875, 2880, 2886, 2880, 2875, 2871};
        this.layoutY = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2215, 2219, 2223, 2227, 2231, 2235, 2239};
        this.layoutWidth = new int[]{2195, 2199, 2203, 2263, 2207, 2243, 2247, 2259, 2223, 2227};
        this.layoutHeight = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2227, 2251, 2255};
        this.rowValues = new int[]{52, 57};
        this.colValues = new int[]{1238, 1260, 1268, 1276};
        this.slotValues = new int[]{4531, 4630, 4751, 4832, 4950};
        this.statValues = new int[]{1377, 1385, 1393, 1403, 1411, 1420, 1428, 1439, 1449, 1456, 1463, 1471, 1481, 1489, 1502, 1515, 1527, 1533, 1543, 1555, 1567, 1576, 1580, 1588, 1601, 1612, 1622, 1636, 1644, 1654, 1664, 1674};
        this.sortKeys = new int[]{1685, 1695, 1703, 1712, 1718, 1724, 1734, 1742, 1749, 1757, 1767, 1774, 1784, 1790, 1801, 1810, 1818, 1824, 1832, 1843, 1850, 1859, 1866, 1875, 1884, 1892, 1901, 1907, 1914, 1921, 1931, 1939};
        this.sortValues = new int[]{1946, 1950, 1954, 1958, 1962, 1966, 1970, 1974, 1978, 1982, 1986, 1990, 1993, 1997, 2001, 2005, 2008, 2012, 2016, 49, 1576, 2019, 2022, 2026, 2030, 2034, 2037, 2040, 2044, 2048, 2051, 2055};
        this.tempValues = new int[]{2551, 2559, 2567};
        this.markerX = new int[]{2267, 2273, 2280, 2287, 2294, 2301, 2308, 2315, 2321, 2327, 2333, 2339, 2346, 2353, 2360, 2367, 2374, 2381, 2387, 2393, 2400, 2407, 2414, 2421, 2428, 2435, 2442, 2449, 2455, 2461, 2467, 2474, 2481, 2488, 2495, 2502, 2509, 2516, 2523, 2530, 2537, 2544};
        this.markerY = new int[]{1260, 1268};
        this.markerFrame = new int[]{2782, 2788, 2794, 2799};
        this.markerState = new int[]{0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
        this.portraitSelection = new int[]{2074, 2150, 2756, 2766, 1268};
        this.positionSelection = new int[]{2, 4, 6, 2, 10};
        this.labelIds = new int[]{2388, 2439, 2494};
        this.baseXOrigin = new int[]{120, 135, 150, 230, 245, 260, 135, 150, 230, 245};
        this.baseYOrigin = new int[]{305, 295, 285, 285, 295, 305, 345, 335, 335, 345};
        this.altX = new int[]{2, 4, 2, 3, 5, 3, 15, 15, 14, 14};
        this.altY = new int[]{0, 0, 0, 1, 1, 1, 21, 21, 20, 20};
        this.startX = new int[]{700, 850, 1000, 625, 750, 875, 575, 700, 825, 950};
        this.startY = new int[]{1575, 1575, 1525, 1450, 1450, 1450, 1350, 1350, 1350, 1350};
        this.stateTableM = new int[]{0, 6, 1, 0, 23, 1, 20, 23, 23, 21, 4, 8, 5, 2, 22, 3, 14, 22, 22, 15, 2, 13, 3, 12, 18, 13, 11, 18, 18, 10, 20, 15, 21, 14, 17, 15, 2, 16, 16, 3, 4, 21, 5, 22, 4, 23, 4, 22, 23, 4, 20, 12, 21, 20, 5, 21, 5, 20, 21, 5, 4, 14, 5, 13, 19, 12, 14, 18, 19, 15, 2, 18, 3, 15, 16, 14, 15, 17, 17, 14, 20, 3, 21, 20, 20, 20, 2, 21, 21, 3, 2, 8, 3, 21, 21, 21, 20, 20, 20, 21};
        this.offsetX2 = new int[]{115, 130, 260, 250, 220, 115, 160};
        this.offsetYAlt = new int[]{370, 375, 335, 365, 360, 330, 375};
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
        this.selectionPos = new int[]{550, -45, -550, -25, 325, -25, 550, -45, -550, -25, -375, -25, 550, -45, 550, -45, 260, -25, 0, -325, -550, -25, 550, -45, -550, -25, 260, -25, -375, -25};
        setFullScreenMode(true);
        comboCount = 0;
        cameraX = 0;
        paused = false;
        paused2 = true;
        frameColors = new int[8];
        clearKeyState();
        resetTouch();
        currentTime = System.currentTimeMillis();
        // Sets GAME_FLAG_RUNNING so that run keeps looping once started.
        stateFlags |= 1;
        System.gc();

        this.pushKey(startGameKey);
        players = new Player[16];
        playerLocks = new Object[16];
        playerActive = new boolean[16];

    }

    public final void run() {
        try {
            while ((stateFlags & GAME_FLAG_RUNNING) != 0) {
                startTime = currentTime;
                currentTime = System.currentTimeMillis();
                frameDelta = currentTime - startTime;
                frameCount3++;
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
                long elapsed = currentTime - startTime;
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

        if (paused2) {
            dispatchKey(3);
            paused2 = false;
        }

        dispatchKey(1);
        dispatchKey(2);
        if (paused) {
            dispatchKey(5);
            paused = false;
            // Setting paused2 makes the next frame redraw layer 3 again after the pending
            // repaint is consumed.
            paused2 = true;
            // The buffer index steps forward one slot per completed repaint, wrapping at 8 (the
            // mask 7 matches frameColors length 8), until it catches up with cameraX.
            if (comboCount != cameraX) {
                comboCount = ++comboCount & 7;
            }
        }
    }

    /**
     * Screens 9, 26 and 27 take the resume path instead of restarting music. For 26 and 27, the
     * first 3 assetB bytes and the current selection are copied before showMainMenu. When
     * gameState is 4 to 6 on those screens, nothing besides the common flags happens.
     */
    public final void showNotify() {
        cursorDeltaX = 0;
        dispatchKey(9);
        musicOn = true;
        needsRedraw = true;
        showCursor = true;
        if (quarter != 9 && quarter != 26 && quarter != 27) {
            if (screenId == 0) {
                cursorRow = 1;
                colIndex = 0;
            }
            if (keyMode == 1) {
                playSound(0, true, 2);
            } else if (keyMode == 2) {
                playSound(2, true, 2);
            } else if (keyMode == 3) {
                playSound(3, true, 2);
            } else if (keyMode == 4) {
                playSound(1, true, 2);
            }

            if (isFlipped) {
                inputState = 0;
                if (showBall) {
                    inputState = 1;
                }
                if (showScore) {
                    inputState = 1;
                }
            }
        } else if (gameState != 4 && gameState != 5 && gameState != 6) {
            if (quarter == 26 || quarter == 27) {
                for (int i = 0; i < 3; i++) {
                    assetE[i] = assetB[i];
                    assetD[i] = assetB[i];
                    assetF[i] = assetB[i];
                }
                savedSubIndex = layoutCols;
                savedSubState = layoutRows;
                savedSubCount = layoutFlag;
                cooldown = quarter;
            }
            showMainMenu();
            return;
        }

    } // end showNotify

    public final void hideNotify() {
        // Marks the pointer as 1 while hidden; showNotify resets it to 0.
        cursorDeltaX = 1;
        pauseGame();
        dispatchKey(8);
    }

    protected final void keyPressed(int keyCode) {
        pressKey(this.mapKeyCode(keyCode));
        updateKeyState(true);
        dispatchKey(6);
    }

    protected final void keyReleased(int keyCode) {
        releaseKey(this.mapKeyCode(keyCode));
        updateKeyState(true);
        dispatchKey(7);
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
        return new DataInputStream(new ByteArrayInputStream(this.loadBytes(index, flag, offset))) {

        };
    }
}
