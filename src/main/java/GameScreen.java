import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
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
    public static int phase = 0;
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

    public final void drawStatScreen(Graphics graphics) {
        int s;
        // The static screens redraw only when needsRedraw is set and clear it at the end, so one
        // redraw request paints once and later frames leave the image as it is.
        if (needsRedraw) {

            renderFrame(graphics);
            drawHud();
            drawPanelHeader(graphics, 0, 152, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(graphics, 0, 132, 176, 20, 12582912, 4194304, 8388608, 10485760);
            graphics.drawImage(backgroundDay, 25, 132, 3);
            graphics.setColor(12434647);
            for (s = 44; s <= 132; s += 44) {
                graphics.fillRect(s, 170, 2, 24);
            }
            graphics.fillRect(2, 170, 172, 2);
            graphics.fillRect(2, 182, 172, 2);
            drawCenteredText(graphics, statTitle, 88, 147, 12, 1);
            if (statIndex >= 0) {
                graphics.fillRect(88, 158, 2, 24);
               fontBold.style.palette = 1;
                drawCenteredText(graphics, nameTable[statIndex], 5, 167, 12, 4);
                // The number shown comes from the first entry of row statIndex in the first layout
                // block, so statIndex must be a valid row of both nameTable and levelLayout[0].
                drawCenteredText(graphics, new StringBuffer().append("#").append(levelLayout[0][statIndex][0]).toString(), 132, 167, 12, 1);
             fontBold.style.palette = 0;
            }
            for (s = 0; s < 4; s++) {
                // stateTableAA holds four label ids per level, so level 2 reads entries 8 to 11;
                // levelIndex past the table's end throws.
                drawCenteredText(graphics, getText(stateTableAA[s + levelIndex * 4]), 22 + s * 44, 181, 12, 1);
                drawCenteredText(graphics, optionHints[s], 22 + s * 44, 193, 12, 1);
            }
            drawFooterButtons(graphics);
            // Cleared last so an exception part way through leaves the flag set and the next frame
            // tries the whole screen again.
            needsRedraw = false;
        }
    }

    public final void drawSummaryScreen(Graphics graphics) {
        if (needsRedraw) {
            renderFrame(graphics);
            drawGrid(graphics, 0, 0, 176, 220, 0);
            drawStripes(graphics, 0, 0, 176, 20, 12582912, 4194304, 8388608, 10485760);
            // State 5 picks one of two headings by showBall; every other state shares a third
            // heading.
            if (gameState == 5) {
                if (showBall) {
                    drawCenteredText(graphics, getText(163), 88, 15, 12, 1);
                } else {
                    drawCenteredText(graphics, getText(386), 88, 15, 12, 1);
                }
            } else {
                drawCenteredText(graphics, getText(395), 88, 15, 12, 1);
            }
            drawPanelHeader(graphics, 0, 60, 176, 26, 7368863, 0, 11053256, 12434647, 14474474);
            drawPanelHeader(graphics, 0, 86, 176, 20, 7368863, 0, 11053256, 12434647, 14474474);
            graphics.drawImage(backgroundDay, 25, 65, 3);

            graphics.drawImage(backgroundNight, 151, 65, 3);
            drawCenteredText(graphics, getText(408), 35, 100, 12, 1);
            drawCenteredText(graphics, getText(415), 141, 100, 12, 1);
            graphics.setColor(12434647);
            graphics.fillRect(88, 91, 2, 10);
            drawCheckerBox(graphics, 0, 108, 176, 68, 11053256, 7368863, 0, 16777215);
            drawCenteredText(graphics, getText(427), 88, 125, 12, 1);
            drawCenteredText(graphics, getText(433), 88, 135, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append(getText(453)).append(" ").append(getText(484)).toString(), 88, 145, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append(getText(461)).append(" ").append(getText(484)).toString(), 88, 155, 12, 1);
            drawCenteredText(graphics, getText(469), 88, 165, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(byteBufJ[0]).toString(), 35, 125, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(byteBufJ[1]).toString(), 141, 125, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(teamHits[0]).toString(), 35, 135, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(teamHits[1]).toString(), 141, 135, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(statsAway[0]).toString(), 35, 145, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(statsAway[1]).toString(), 141, 145, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(statsHome[0]).toString(), 35, 155, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(statsHome[1]).toString(), 141, 155, 12, 1);
            // The last row is a sum of the two rows above it, worked out at draw time rather than
            // stored.
            drawCenteredText(graphics, new StringBuffer().append("").append(statsAway[0] + statsHome[0]).toString(), 35, 165, 12, 1);
            drawCenteredText(graphics, new StringBuffer().append("").append(statsAway[1] + statsHome[1]).toString(), 141, 165, 12, 1);
            paintFooter(graphics, -1, 201);
            needsRedraw = false;
        }
    }

    public final void drawQuarterScreen(Graphics graphics) {
        if (needsRedraw) {

            renderFrame(graphics);
            drawGrid(graphics, 0, 0, 176, 220, 0);
            drawPanelHeader(graphics, 0, 63, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(graphics, 0, 95, 176, 20, 12582912, 4194304, 8388608, 10485760);
            drawPanelHeader(graphics, 0, 115, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);

            drawStripedBar(graphics, 1, 115, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawStripedBar(graphics, 164, 63, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            graphics.drawImage(backgroundDay, 141, 75, 3);
            graphics.drawImage(backgroundNight, 35, 130, 3);
            drawCenteredText(graphics, getText(408), 35, 77, 12, 1);
            drawCenteredText(graphics, getText(415), 141, 129, 12, 1);


                   // The font style is switched on the shared fontBold font and must be reset to 0
                   // afterwards, or every later text call keeps the bold style.
                   fontBold.style.palette = 1;
                drawCenteredText(graphics, homeName, 35, 89, 12, 1);
                drawCenteredText(graphics, awayName, 141, 141, 12, 1);
             fontBold.style.palette = 0;

            // score digits: ones digit, then tens digit if present
            bannerAnimation.setPosition(88, 84);
            // The sprite frame is the digit itself, so a score of 27 paints frame 7 at x 88, then
            // frame 2 at x 72; a score under 10 paints only one digit.
            bannerAnimation.setAnimation(byteBufJ[0] % 10);
            // update advances past the frame just set, so the painted frame is one after the
            // digit; the frame sequence must be laid out with that offset in mind.
            bannerAnimation.update();
            bannerAnimation.draw(graphics);
            if (byteBufJ[0] / 10 > 0) {
                bannerAnimation.setPosition(72, 84);
                // The extra % 10 keeps the frame in 0 to 9 for scores of 100 or more, though the
                // hundreds digit is then not shown.
                bannerAnimation.setAnimation(byteBufJ[0] / 10 % 10);
                bannerAnimation.update();
                bannerAnimation.draw(graphics);
            }

            bannerAnimation.setPosition(88, 135);
            bannerAnimation.setAnimation(byteBufJ[1] % 10);
            bannerAnimation.update();
            bannerAnimation.draw(graphics);
            if (byteBufJ[1] / 10 > 0) {
                bannerAnimation.setPosition(72, 135);
                bannerAnimation.setAnimation(byteBufJ[1] / 10 % 10);
                bannerAnimation.update();
                bannerAnimation.draw(graphics);
            }

            if (gameState == 6) {
                drawCenteredText(graphics, "END OF GAME", 88, 110, 12, 1);
            } else {
                // quarter counts from 1, so quarter 1 reads playHistory[0]; quarter 0 here would
                // index -1 and throw.
                drawCenteredText(graphics, new StringBuffer().append("END OF ").append(getText(playHistory[clockSeconds - 1])).append(" QUARTER").toString(),88, 110, 12, 1);
            }
            graphics.setColor(12434647);
            graphics.fillRect(65, 68, 2, 22);
            graphics.fillRect(2, 78, 63, 2);
            graphics.fillRect(108, 120, 2, 22);
            graphics.fillRect(108, 130, 66, 2);
            paintFooter(graphics, -1, 201);
            needsRedraw = false;
        }
    }

    public final void drawPlaySelect(Graphics graphics) {
        int factorX =0,factorY=0;
        // The static panel above the field is drawn only on a forced redraw; the field area below
        // is repainted every frame.
        if (musicOn) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 32, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawStripedBar(graphics, 164, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawCenteredText(graphics, getText(286), 88, 13, 12, 1);
            if (aiLevel!=2) {
            paintFooter(graphics, 144, 132);    
            }else{
            paintFooter(graphics, -1, 132);   
            }
            
            graphics.setColor(12434647);
            graphics.drawLine(14, 36, 162, 36);
            graphics.drawLine(67, 28, 67, 46);
            // distance to go: goal line, ten, inches or a number
            String temp;
            // At 1164 or beyond the distance shows as goal line, except at exactly ±60000 or when
            // aiLevel is 2, where it shows 10.
            if (menuX >= 1164) {
                if (Math.abs(menuX) != 60000 && aiLevel!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (playIndex / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(playIndex / 23).toString();
            }
            if ( down == 1) {
                drawCenteredText(graphics, "PAT", 36, 35, 12, 1);
            } else {
                // clockTicks is forced to at least 1 so the playHistory lookup below never uses a
                // negative index; this write changes the field itself, not only the display.
                if( clockTicks <= 0) {
                     clockTicks = 1;
                }
                drawCenteredText(graphics, new StringBuffer().append(getText(playHistory[clockTicks - 1])).append(" & ").append(temp).toString(), 36, 35, 12, 1);
            }
            // spawnY / 23 gives yards from midfield; the sign picks the arrow direction and the
            // side, so -10 shows 40 with the arrow pointing one way and +10 shows 40 pointing the
            // other.
            int c = spawnY / 23;
            graphics.setColor(16777215);
            if (c < 0) {
                c = 50 + c;
                drawArrowHead(graphics, 145, 29, 4);
            } else {
                c = 50 - c;
                drawArrowHead(graphics, 145, 32, 1);
            }
            drawCenteredText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 105, 35, 12, 1);
            graphics.setColor(3423317);
            graphics.fillRect(0, 56, 176, 12);
            // The framed sparkle box and the small box are drawn here and again below, since the
            // backdrop call that follows paints over them each frame.
            drawSparkleBox(graphics, 0, 68, 174, 130, 0, 16777215, 12434647, 14474474, 11053256);
            graphics.setColor(16777215);
            graphics.drawRect(116, 56, 58, 12);
            graphics.setColor(12434647);
            graphics.drawRect(117, 57, 56, 12);
            graphics.setColor(11053256);
            graphics.fillRect(118, 58, 55, 12);
            musicOn = false;
        }
        drawTimerInfo(graphics, 0);
        drawSparkleBox(graphics, 0, 68, 174, 130, 0, 16777215, 12434647, 14474474, 11053256);
        graphics.setColor(16777215);
        graphics.drawRect(116, 56, 58, 12);
        graphics.setColor(12434647);
        graphics.drawRect(117, 57, 56, 12);
        graphics.setColor(11053256);
        graphics.fillRect(118, 58, 55, 12);
        if (layoutRows == 0) {
            drawCenteredText(graphics, new StringBuffer().append(getText(325)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageR, 150, 75, 3);
        } else if (layoutRows == 1) {
            drawCenteredText(graphics, new StringBuffer().append(getText(330)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageQ, 150, 75, 3);
        } else if (layoutRows == 2) {
            drawCenteredText(graphics, new StringBuffer().append(getText(334)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageS, 150, 75, 3);
        }
        // inputState indexes optionTexts: the row's base offset from assetA, plus the column, plus
        // five per layoutFlag step, so base 3, column 1, flag 2 gives 14.
        inputState = assetA[layoutRows] + layoutCols + layoutFlag * 5;
        // The page text shows column + 1 out of the count in assetC, so the first column reads as
        // 1.
        drawCenteredText(graphics, new StringBuffer().append(optionTexts[inputState]).append(" ").append(layoutCols + 1).append("/").append(assetC[layoutFlag]).toString(), 88, 182, 12, 1);
        if (aiLevel!=2) {
            drawCenteredText(graphics, "COACH (#)", 171, 196, 12, 8);
            drawCenteredText(graphics, "FLIP (*)", 2, 196, 12, 4);
        }
        if (layoutRows != 2) {
             fontBold.style.palette = 3;
            drawCenteredText(graphics, getText(stateTableS[layoutFlag]), 88, 84, 12, 1);
              fontBold.style.palette = 0;
        }
        graphics.setColor(0);
        graphics.fillRect(12, 90, 152, 80);
        graphics.setColor(4210752);
        int s = 12;
        factorY=0;
        // The clip keeps the 10-pixel grid and the play paths inside the 152 by 80 field box; it
        // stays set on return, so later drawing on this Graphics is clipped too.
        graphics.setClip(12, 90, 152, 80);
        for (; s < 164; s += 10) {
            for (factorY = 90; factorY < 170; factorY += 10) {
                graphics.drawRect(s, factorY, 10, 10);
            }
        }
         // Loads the play chosen by inputState before the eight units below read its paths and
         // positions.
         setFormation(0, inputState);
        for (factorY = 0; factorY < 8; factorY++) {
            if (aiLevel!=2) {
            drawPathWithMarkers(graphics, factorY, true);
            }
        }
        for (factorY = 0; factorY < 8; factorY++) {
            if (aiLevel!=2) {
            drawPath(graphics, factorY, true);  
            }
        }
        // Eight units are drawn from the first column of objectPaths and objectTargets after converting
        // them to screen coordinates.
        for (factorY = 0; factorY < 8; factorY++) {
            s = viewToMapX(objectPaths[factorY][0]);
            factorX = viewToSliderY(objectTargets[factorY][0]);
            // When groupType[0] is nonzero the markers move 20 pixels down, and 60 in all when
            // aiLevel is 2.
            if (groupType[0] != 0) {
                factorX += 20;
                if (aiLevel==2) {
                factorX += 40;
                }
            }
            graphics.setColor(16777215);
            graphics.fillRect(s - 1, factorX - 1, 3, 3);
            pickUnitColorB(factorY);
            graphics.drawRect(s - 1, factorX - 1, 3, 3);
            // Action 12 marks a unit with an extra yellow square 7 pixels wide around its marker.
            if (frameCodes[factorY] == 12) {
                graphics.setColor(16776960);
                graphics.drawRect(s - 3, factorX - 3, 7, 7);
            }
        }
        // while an exit is pending the border blinks, drawn doubled in gold while the hold timer runs
        if (banner && frameCount3 % 10 > 5 || !banner) {
            graphics.setColor(16777215);
            graphics.drawRect(12, 90, 151, 79);
            return;
        }
        // On the other pending frames the border is gold and doubled while holdTimer is above
        // zero.
        if (holdTimer > 0) {
            graphics.setColor(12895232);
            graphics.drawRect(12, 90, 151, 79);
            graphics.drawRect(13, 91, 149, 77);
            return;
        } else {
            graphics.setColor(16777215);
            graphics.drawRect(12, 90, 151, 79);
            return;
        }
    }

    public final void drawPlayChoice(Graphics graphics) {
        if (musicOn) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 47, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);

            drawStripedBar(graphics, 164, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawCenteredText(graphics, getText(286), 88, 13, 12, 1);
            graphics.setColor(0);
            graphics.fillRect(72, 26, 14, 14);
            graphics.fillRect(90, 26, 14, 14);

             fontBold.style.palette = 3;
            drawCenteredText(graphics, new StringBuffer().append("").append(byteBufJ[0]).toString(), 86, 36, 12, 8);
            drawCenteredText(graphics, new StringBuffer().append("").append(byteBufJ[1]).toString(), 91, 36, 12, 4);
             fontBold.style.palette = 0;
            drawCenteredText(graphics, getText(408), 72, 36, 12, 8);
            drawCenteredText(graphics, getText(415), 105, 36, 12, 4);
            // One small marker per point in teamTotals: the home side fills left to right from x 16,
            // the away side right to left from x 156, 6 pixels apart.
            for (int s = 0; s < teamTotals[0]; s++) {
                graphics.setColor(16777088);
                graphics.fillRect(16 + s * 6, 31, 3, 3);
                graphics.setColor(0);
                graphics.drawRect(16 + s * 6, 31, 3, 3);
            }

            for (int s = 0; s < teamTotals[1]; s++) {
                graphics.setColor(16777088);
                graphics.fillRect(156 - s * 6, 31, 3, 3);
                graphics.setColor(0);
                graphics.drawRect(156 - s * 6, 31, 3, 3);
            }
            paintFooter(graphics, 138, 132);
            graphics.setColor(12434647);
            graphics.drawLine(14, 39, 162, 39);
            graphics.drawLine(14, 51, 162, 51);
            graphics.drawLine(67, 43, 67, 61);
            String temp;
            if (menuX >= 1164) {
                if (Math.abs(menuX) != 60000 && aiLevel!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (playIndex / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(playIndex / 23).toString();
            }
            if ( down == 1) {
                drawCenteredText(graphics, "PAT", 36, 50, 12, 1);
            } else {
                if( clockTicks <= 0) {
                     clockTicks = 1;
                }
                drawCenteredText(graphics, new StringBuffer().append(getText(playHistory[clockTicks - 1])).append(" & ").append(temp).toString(), 36, 50, 12, 1);
            }
            int c = spawnY / 23;
            graphics.setColor(16777215);
            if (c < 0) {
                c = 50 + c;
                drawArrowHead(graphics, 147, 44, 4);
            } else {
                c = 50 - c;
                drawArrowHead(graphics, 147, 47, 1);
            }
            drawCenteredText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 104, 50, 12, 1);
            musicOn = false;
        }
        drawTimerInfo(graphics, 15);
        graphics.setColor(12434647);
        graphics.fillRect(0, 70, 176, 130);
        graphics.setColor(0);
        graphics.drawRect(1, 71, 173, 128);
        drawGrid(graphics, 0, 70, 176, 130, 0);
        graphics.setColor(12434647);
        // The highlighted column is layoutRows times 58 pixels from the left, so layoutRows is
        // expected to be 0, 1 or 2, matching the three choices drawn below.
        graphics.fillRect(layoutRows * 58, 70, 59, 129);
        drawCenteredText(graphics, getText(325), 30, 105, 12, 1);
        drawCenteredText(graphics, getText(330), 90, 105, 12, 1);
        drawCenteredText(graphics, getText(334), 150, 105, 12, 1);
        // All three choices use the same second label, picked by whether groupType[0] is zero.
        if (groupType[0] == 0) {
            drawCenteredText(graphics, getText(309), 30, 115, 12, 1);
            drawCenteredText(graphics, getText(309), 90, 115, 12, 1);
            drawCenteredText(graphics, getText(309), 150, 115, 12, 1);
        } else {
            drawCenteredText(graphics, getText(317), 30, 115, 12, 1);
            drawCenteredText(graphics, getText(317), 90, 115, 12, 1);
            drawCenteredText(graphics, getText(317), 150, 115, 12, 1);
        }
        graphics.drawImage(imageR, 30, 140, 3);
        graphics.drawImage(imageQ, 90, 140, 3);
        graphics.drawImage(imageS, 150, 140, 3);
    }

    /**
     * Paints one of eight tutorial pages picked by bonusFlags (0-7), but only when needsRedraw is
     * set, and clears it afterwards. Any other bonusFlags value draws just the frame and the page
     * footer.
     */
    public final void paintPagedDialog(Graphics g) {
        if (needsRedraw) {
            // musicOn is used as a one-shot flag to draw the header bar only on the first paint
            // after a dialog opens.
            if (musicOn) {
                drawHeaderBar(g, 18, 4, 140);
                drawCenteredText(g, "TUTORIAL", 88, 14, 12, 1);
            }
            drawGrid(g, 4, 30, 168, 160, 1);
            // clockSpeed is held at 1 while the page body is drawn and put back to 0 afterwards.
            clockSpeed = 1;
            switch (bonusFlags) {
                case 0:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(65), 88, 45, 12, 1);
                    // Rows 0-3 are numbered 1-4 and rows 4-7 are numbered 6-9, skipping 5.
                    for (int i = 0; i < 8; i++) {
                        if (i > 3) {
                            drawCenteredText(g, (i + 2) + "", 41, 65 + i * 12, 12, 1);
                        } else {
                            drawCenteredText(g, (i + 1) + "", 41, 65 + i * 12, 12, 1);
                        }
                    }

                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawCenteredText(g, getText(0) + getText(8), 43, 65, 12, 4);
                    drawCenteredText(g, getText(0) + getText(16), 43, 77, 12, 4);
                    drawCenteredText(g, getText(0) + getText(19), 43, 89, 12, 4);
                    drawCenteredText(g, getText(0) + getText(28), 43, 101, 12, 4);
                    drawCenteredText(g, getText(0) + getText(33), 43, 113, 12, 4);
                    drawCenteredText(g, getText(0) + getText(39), 43, 125, 12, 4);
                    drawCenteredText(g, getText(0) + getText(49), 43, 137, 12, 4);
                    drawCenteredText(g, getText(0) + getText(54), 43, 149, 12, 4);
                    break;
                case 1:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(83), 88, 45, 12, 1);
                    drawCenteredText(g, "5", 36, 65, 12, 1);
                    drawCenteredText(g, "*", 36, 77, 12, 1);
                    drawCenteredText(g, "0", 36, 89, 12, 1);
                    drawCenteredText(g, "#", 36, 101, 12, 1);

                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawCenteredText(g, ":" + getText(194), 38, 65, 12, 4);
                    drawCenteredText(g, ":" + getText(208), 38, 77, 12, 4);
                    drawCenteredText(g, ":" + getText(228), 38, 89, 12, 4);
                    drawCenteredText(g, ":" + getText(248), 38, 101, 12, 4);
                    drawParagraph(g, getText(263), 88, 108, 160, 30, 10, 1);
                    drawParagraph(g, getText(314), 88, 130, 160, 45, 10, 1);
                    break;
                case 2:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(107), 88, 45, 12, 1);
                    drawParagraph(g, getText(393), 88, 65, 160, 30, 10, 1);
                    drawParagraph(g, getText(416), 88, 101, 160, 30, 10, 1);
                    drawParagraph(g, getText(461), 88, 137, 160, 30, 10, 1);

                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawCenteredText(g, getText(208) + ":", 88, 65, 12, 1);
                    drawCenteredText(g, getText(228) + ":", 88, 101, 12, 1);
                    drawCenteredText(g, getText(248) + ":", 88, 137, 12, 1);
                    break;
                case 3:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(130), 88, 45, 12, 1);
                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(491), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(568), 88, 105, 160, 45, 10, 1);
                    drawParagraph(g, getText(619), 88, 145, 145, 45, 10, 1);
                    break;
                case 4:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(130), 88, 45, 12, 1);
                    drawCenteredText(g, getText(797), 18, 115, 12, 4);
                    drawCenteredText(g, getText(803), 18, 127, 12, 4);
                    drawCenteredText(g, getText(810), 18, 139, 12, 4);
                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(651), 88, 60, 160, 45, 10, 1);
                    drawCenteredText(g, getText(754), 55, 115, 12, 4);
                    drawCenteredText(g, getText(761), 55, 127, 12, 4);
                    drawCenteredText(g, getText(779), 55, 139, 12, 4);

                    break;
                case 5:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(146), 88, 45, 12, 1);
                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(1166), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(814), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(880), 88, 140, 160, 30, 10, 1);
                    break;
                case 6:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(158), 88, 45, 12, 1);
                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(923), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(985), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(1061), 88, 140, 160, 45, 10, 1);
                    break;
                case 7:
                    fontBold.style.palette = Font.STYLE_UNDERLINED;
                    drawCenteredText(g, getText(174), 88, 45, 12, 1);
                    fontBold.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(1139), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(1166), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(1211), 88, 140, 160, 45, 10, 1);
                    break;
            }
            clockSpeed = 0;
            // The font style is reset to plain so later text is not drawn in the bold style the
            // page body left set.
            fontBold.style.palette = Font.STYLE_PLAIN;
            drawCenteredText(g, "PAGE " + (bonusFlags + 1) + "/" + 8, 88, 215, 12, 1);
            musicOn = false;
            needsRedraw = false;
        }
    }

    public final void showMainMenu() {
        inputState = 0;
        menuType = 9;
        optionTexts = null;
        statTitle = getText(61);
        optionTexts = new String[menuType];
        for (int i = 0; i < menuType; i++) {
            optionTexts[i] = getText(optionKeys[i]);
        }
        menuResult = 0;
        inputState = 0;
        needsRedraw = true;
        isReady = true;
        // clockMinutes is only saved when leaving a non-dialog state; reopening over an open
        // dialog (state 14) keeps the screen to return to.
        if (quarter != 14) {
            clockMinutes = quarter;
        }
        musicOn = true;
        quarter = 14;
    }

    public final void showChallengeDialog() {
        showScore = true;
        menuType = 2;
        optionTexts = null;
        statTitle = getText(213);
        optionTexts = new String[menuType];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuResult = 0;
        inputState = 1;
        needsRedraw = true;
        isReady = true;
        if (quarter != 14) {
            clockMinutes = quarter;
        }
        musicOn = true;
        quarter = 14;
    }

    public final void showTutorialDialog() {
        showClock = true;
        menuType = 2;
        optionTexts = null;
        statTitle = getText(3014);
        optionTexts = new String[menuType];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuResult = 0;
        inputState = 1;
        needsRedraw = true;
        isReady = true;
        if (quarter != 14) {
            clockMinutes = quarter;
        }
        musicOn = true;
        quarter = 14;
    }

    public final void showYesNoDialog() {
        inputState = 0;
        menuType = 2;
        optionTexts = null;
        statTitle = getText(51);
        optionTexts = new String[menuType];
        optionTexts[0] = getText(5);
        optionTexts[1] = getText(11);
        menuResult = 0;
        inputState = 0;
        needsRedraw = true;
        if (quarter != 14) {
            clockMinutes = quarter;
        }
        musicOn = true;
        quarter = 14;
    }

    public final void showRetryDialog() {
        inputState = 0;
        menuType = 2;
        optionTexts = null;
        statTitle = getText(51);
        optionTexts = new String[menuType];
        optionTexts[0] = getText(72);
        optionTexts[1] = getText(77);
        menuResult = 0;
        inputState = 0;
        needsRedraw = true;
        if (quarter != 14) {
            clockMinutes = quarter;
        }
        musicOn = true;
        quarter = 14;
    }

    public final void startGameFromState() {
        isVisible = true;
        inputState = 0;
        menuType = 67;
        optionTexts = null;
        optionTexts = new String[menuType];
        int tmpId = 647;
        // Text ids are not contiguous: each next id is tmpId plus nextStep(tmpId), starting from
        // 647, for 67 entries.
        for (int i = 0; i < 67; i++) {
            optionTexts[i] = getText(tmpId);
            tmpId += getTextLength(tmpId);
        }
        if (gameMode == 3) {
            byteBufJ[0] = 0;
            byteBufJ[1] = 0;
        }
        // targetFrame 0 means a fresh start with per-group defaults; a nonzero targetFrame holds the
        // state to resume, and it is cleared after use.
        if (targetFrame == 0) {
            if (groupType[0] == 0) {
                assetB[0] = 15;
                assetB[1] = 15;
                assetB[2] = 2;
                assetA[0] = 2;
                assetA[1] = 17;
                assetA[2] = 60;

                assetC[0] = 5;
                assetC[1] = 5;
                assetC[2] = 5;
            } else {
                assetB[0] = 14;
                assetB[1] = 14;
                assetB[2] = 2;
                assetA[0] = 32;
                assetA[1] = 46;
                assetA[2] = 62;

                assetC[0] = 5;
                assetC[1] = 5;
                assetC[2] = 4;
            }
            if (quarter != 26) {
                clockMinutes = quarter;
            }
            quarter = 26;
            prepareLevel();
            musicOn = true;
            needsRedraw = true;
            // gameClockStart is always reset, but holdTimer only when playDone is false, so a
            // pending wait keeps its timer.
            gameClockStart = 20000L;
            if (!playDone) {
                holdTimer = 40000L;
            }
            // aiLevel 4 and 2 return early with quarter 27 and skip the final playDone =
            // true; aiLevel 2 leaves it false.
            if (aiLevel == 4) {
                layoutRows = 2;
                playDone = true;
                layoutFlag = 0;
                if ((groupType[0] == 0)) {
                    assetC[0] = 1;
                    assetA[2] = 61;
                    layoutCols = 0;
                } else {
                    assetC[0] = 2;
                    layoutCols = 1;
                }
                quarter = 27;
                return;
            } else if (aiLevel == 2) {
                playDone = false;
                layoutRows = 2;
                layoutCols = 0;
                if ((groupType[0] == 0)) {
                    if (menuOpened) {
                        inputState = 66;
                        assetB[2] = 1;
                        assetC[0] = 1;
                        assetA[2] = 66;
                    } else {
                        inputState = 0;
                        assetB[2] = 2;
                        assetC[0] = 2;
                        assetA[2] = 0;
                    }
                } else {
                    inputState = 64;
                    assetB[2] = 2;
                    assetC[0] = 2;
                    assetA[2] = 64;
                }
                layoutFlag = 0;
                quarter = 27;
                return;
            } else if (clockTicks == 4) {
                layoutRows = 2;
                layoutCols = 0;
                quarter = 26;
            } else if (layoutRows == 2) {
                layoutRows = 0;
                layoutCols = 0;
            }
            playDone = true;
            return;
        } else {
            prepareLevel();
            clockMinutes = 12;
            for (int i = 0; i < 3; i++) {
                // Only the last copy, from assetF, stays in assetB; the copies from assetE and
                // assetD are overwritten within the same iteration.
                assetB[i] = assetE[i];
                assetB[i] = assetD[i];
                assetB[i] = assetF[i];
            }
            layoutCols = stepDelay;
            layoutRows = savedSubState;
            layoutFlag = savedSubCount;
            quarter = targetFrame;
            targetFrame = 0;
            musicOn = true;
            needsRedraw = true;
        }
    }

    public final void paintCursorRing(Graphics g) {
        // Six positions around the map origin: three on the left (i 0-2) and three mirrored on the
        // right (i 3-5), each with its own frame.
        int[] dx = {-40, -60, -40, 40, 60, 40};
        int[] dy = {-20, 0, 20, 20, 0, -20};
        int[] frames = {13, 12, 11, 9, 8, 15};
        for (int i = 0; i < 6; i++) {
            // i / 3 * 8 picks sprites[0] for the left three and sprites[8] for the right three, so
            // sprites needs at least nine entries. One sprite is moved, updated and painted per
            // position, so the order of these calls matters.
            sprites[i / 3 * 8].setPosition(mapToViewX(0) + dx[i], mapToViewY(0) + dy[i]);
            sprites[i / 3 * 8].setAnimation(frames[i]);
            sprites[i / 3 * 8].update();
            drawShadow(g, mapToViewX(0) + dx[i], mapToViewY(0) + dy[i]);
            sprites[i / 3 * 8].draw(g);
        }
        menuSprite.setPosition(mapToViewX(0), mapToViewY(0));
        menuSprite.update();
        menuSprite.draw(g);
    }

    public final void queueAction(int pairTag, int templateIndex) {
        // Actions are queued unless gameMode is 3, where they are queued only when modeSub is 2.
        if (gameMode != 3 || modeSub == 2) {
            currentBlock = pairTag;
            menuResult = 1;
            statTime = currentTime;
            menuFocus = templateIndex;
            inputState = 0;
            needsRedraw = true;
            if (quarter != 14) {
                clockMinutes = quarter;
            }
            musicOn = true;
            quarter = 14;
        }
    }

    public final void drawHeaderBar(Graphics g, int x, int y, int width) {
        g.drawImage(buttonImage, x, y, 0);
        // The button image is drawn at both ends, assumed 15 pixels wide, with a black bar and
        // white rules between the 6-pixel insets.
        g.drawImage(buttonImage, x + width - 15, y, 0);
        g.setColor(0x000000);
        g.fillRect(x + 6, y, width - 12, 14);
        g.setColor(0xffffff);
        g.drawLine(x + 6, y, x + 6 + width - 12, y);
        g.drawLine(x + 6, y + 15 - 4, x + 6 + width - 12, y + 15 - 4);
    }

    public final void paintHints(Graphics g) {
        // A negative text id hides that corner hint. The same rule applies to statusTimer and
        // subScore in paintFooter.
        if (cameraY >= 0) {
            drawHeaderBar(g, 126, 205, 50);
            drawCenteredText(g, getText(cameraY), 151, 215, 12, 1);
        }
        if (colIndex3 >= 0) {
            drawHeaderBar(g, 0, 205, 50);
            drawCenteredText(g, getText(colIndex3), 25, 215, 12, 1);
        }
    }

    public final void paintFooter(Graphics g, int statusTimer, int subScore) {
        drawStripes(g, 0, 200, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
        drawStripedBar(g, 48, 200, 80, 20, 0xa8a8c8, 0x000000, 0xbdbcd7, 0xdcdcea, 0xa8a8c8, 0xffffff);
        if (statusTimer >= 0) {
            drawCenteredText(g, getText(statusTimer), 171, 215, 12, 8);
        }
        if (subScore >= 0) {
            drawCenteredText(g, getText(subScore), 5, 215, 12, 4);
        }

    }

    public final void resetMenuState() {
        selectedTeam = 0;
        colIndex = 0;
        listLength = 0;
        selectedGroup = 0;
        itemCount = 0;
    }

    public final void paintSelectDialog(Graphics g, int titleTag, int bodyTag) {
        // Dialogs with bodyTag 276 show the two portraits above, so the body text and the option
        // rows are shifted down 35 pixels.
        final int compensate = (bodyTag == 276) ? 35 : 0;
        if (needsRedraw) {
            drawHeaderBar(g, 18, 4, 140);
            drawCenteredText(g, getText(titleTag), 88, 14, 12, 1);
            if (bodyTag == 276) {
                g.drawImage(headerImage, 52, 31, 0);
                g.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
                g.drawImage(iconImage2, 0, 30, 0);
                g.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
                byte playerIcon;
                byte computerIcon;
                if (gameMode == 4) {
                    // levelData and ownerData hold four bytes per entry; bytes 0 and 1 are the
                    // two portrait indices. A negative index means no portrait and skips both the
                    // image and its label.
                    playerIcon = levelData[pageIndex << 2];
                    computerIcon = levelData[(pageIndex << 2) + 1];
                } else {
                    playerIcon = ownerData[buildQueue2 << 2];
                    computerIcon = ownerData[(buildQueue2 << 2) + 1];
                }
                if (playerIcon >= 0) {
                    int halfW = portraits[playerIcon].getWidth() >> 1;
                    int halfH = portraits[playerIcon].getHeight() >> 1;
                    g.drawImage(portraits[playerIcon], 25 - halfW, 56 - halfH, 0);
                }
                if (computerIcon >= 0) {
                    int halfW = portraits[computerIcon].getWidth() >> 1;
                    int halfH = portraits[computerIcon].getHeight() >> 1;
                    g.drawImage(portraits[computerIcon], 151 - halfW, 57 - halfH, 0);
                }
                g.drawImage(buttonImage2, 88, 57, Graphics.VCENTER | Graphics.HCENTER);
                if (playerIcon >= 0) {
                    drawCenteredText(g, getText(sortKeys[playerIcon]), 88, 41, 12, 1);
                }
                if (computerIcon >= 0) {
                    drawCenteredText(g, getText(sortKeys[computerIcon]), 88, 81, 12, 1);
                }
            }
            if (bodyTag >= 0) {
                drawParagraph(g, getText(bodyTag), 88, 50 + compensate, 160, 30, 10, 1);
            }
            for (int i = 0; i < 2; i++) {
                // Each row is cleared by repainting tileImage under a 16-pixel clip, then the clip
                // goes back to the full 176x220 screen; leaving it narrowed would cut off later
                // drawing.
                g.setClip(0, 110 - 16 + i * 16 + compensate - 2, 176, 16);
                g.drawImage(tileImage, 0, 0, 0);
                g.setClip(0, 0, 176, 220);
                if (i == selectedTeam) {
                    drawRoundedTab(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x800000, 2);
                } else {
                    drawRoundedTab(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x343c55, 0);
                }

                if (i == 0) {
                    drawCenteredText(g, getText(45), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
                } else {
                    drawCenteredText(g, getText(49), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
                }
            }
            needsRedraw = false;
            musicOn = false;
        }
        g.setColor(0x800000);
        // The arrows are redrawn every frame outside the needsRedraw block, so their small clip
        // areas are restored from tileImage first to erase the previous bounce position.
        g.setClip(84, 110 - 16 + 0 * 16 + compensate - 13, 8, 8);
        g.drawImage(tileImage, 0, 0, 0);
        // bounce is a 10-step up-and-down offset of 0-4 pixels; frameCount3 % 10 indexes it, and
        // the arrows move in opposite directions.
        drawArrowHead(g, 88, 110 - 16 + 0 * 16 + 0 - 6 - bounce[frameCount3 % 10] + compensate, 1);
        g.setClip(84, 110 - 16 + 0 * 16 + 16 + 12 + 4 + compensate, 8, 8);
        g.drawImage(tileImage, 0, 0, 0);
        drawArrowHead(g, 88, 110 - 16 + 0 * 16 + 16 + 12 + 4 + bounce[frameCount3 % 10] + compensate, 4);
        g.setClip(0, 0, 176, 220);
        // The highlight colour cycles through six reds by frameCount3 % 6, pulsing the selected
        // row.
        drawRoundedTab(g, 60, 110 - 16 + selectedTeam * 16 + compensate, 55, 12, scaleSteps[frameCount3 % 6], 2);
        if (selectedTeam == 1) {
            buttonLabel = getText(49);
        } else {
            buttonLabel = getText(45);
        }
        drawCenteredText(g, buttonLabel, 88, 110 - 16 + selectedTeam * 16 + 10 + compensate, 12, 1);
    }

    public final void paintAboutScreen(Graphics g) {
        if (needsRedraw) {
            drawHeaderBar(g, 18, 4, 140);
            drawCenteredText(g, getText(730), 88, 14, 12, 1);
            if (splashMode == 0) {
                drawCenteredText(g, getText(736), 88, 70, 12, 1);
                drawCenteredText(g, getText(748), 88, 80, 12, 1);
                drawCenteredText(g, "a" + getText(766), 88, 90, 12, 1);
                drawCenteredText(g, "VER. " + ((MIDlet) cGloftRBPF.midlet).getAppProperty("MIDlet-Version"), 88, 100, 12, 1);
                drawCenteredText(g, getText(781), 88, 120, 12, 1);
                drawCenteredText(g, getText(798), 88, 130, 12, 1);
                drawCenteredText(g, getText(815), 88, 140, 12, 1);
            } else if (splashMode == 1) {
                fontBold.style.palette = Font.STYLE_BOLD;
                drawParagraph(g, getText(4390), 88, 40, 160, 160, 10, 1);
            } else {
                // splashMode 2 and above index slotValues from 0, so slotValues must have at least
                // splashMode - 1 entries.
                drawParagraph(g, getText(slotValues[splashMode - 2]), 88, 30, 160, 160, 10, 1);
            }
            needsRedraw = false;
            musicOn = false;
        }
    }

    /**
     * Draws a dotted box with up to eight twinkling pixels whose state lives in cellPosY, cellState
     * and cellTime between calls, so it should be called once per frame per slot to animate.
     */
    public final void drawTwinkleBox(Graphics g, int x, int y, int width, int height, int lineColor, int fillColor, int slotId) {
        int x2 = 0, y2 = 0, state = 0, colorGray = 0;
        g.setColor(lineColor);
        // The box is filled in lineColor first and fillColor dots are laid on every other pixel,
        // leaving a one-pixel lineColor border and a checker of the two colours inside.
        g.fillRect(x, y, width - 1, height - 1);
        g.setColor(fillColor);
        for (int i = x + 1; i < x + width - 1; i += 2) {
            for (int j = y + 1; j < y + height - 1; j += 2) {
                g.fillRect(i, j, 1, 1);
            }
        }
        // Each 4-bit slot of the packed longs holds one sparkle's position and fade state.
        for (int k = slotId << 5; k < slotId + 1 << 5; k += 4) {
            x2 = (int) ((cellPosY & 0xfL << k) >> k & 0xfL);
            // Each sparkle slot is one nibble at bit offset k in three packed longs: cellPosY
            // holds x (0-15), cellState holds y (0-15), and cellTime holds a 3-bit fade level plus
            // bit 3 as the rising flag.
            y2 = (int) ((cellState & 0xfL << k) >> k & 0xfL);
            // The 0x7 mask keeps only the fade level 0-7; the rising flag in bit 3 is read
            // separately below.
            state = (int) ((cellTime & 0x7L << k) >> k & 0xfL);
            // colorGray ends up 8 when the rising flag is set and 0 otherwise, which is why later
            // code compares it with 8.
            colorGray = (int) ((cellTime & 0x8L << k) >> k & 0xfL);
            // An idle sparkle (level 0) starts with a 5-in-25 chance each call. The & 0x7fffffff
            // clears the sign so % gives 0-24, never a negative remainder.
            if (state == 0 && (cGloftRBPF.random.nextInt() & 0x7fffffff) % 25 + 0 < 5) {
                colorGray = 8;
                state = 1;
                // k % 32 / 8 % 2 alternates 0,0,1,1,... across the eight nibbles and k % 32 / 16
                // is 0 for the first four and 1 for the last four, so each sparkle gets a 0-6
                // jitter inside one of four 8x8 quadrants; e.g. k = 12 gives x offset 8, y offset
                // 0.
                x2 = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 7 + 0 + k % 32 / 8 % 2 * 8;
                y2 = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 7 + 0 + k % 32 / 16 * 8;
            }
            if (state != 0) {
                // The fade level 0-7 picks a blend step between fillColor and -1 (all bits set,
                // drawn as white), so brightness follows the level.
                g.setColor(blendColor(fillColor, -1, state, 7));
                // x2 is spread 4 pixels apart and y2 2 pixels apart, offset 13 and 7 into the box;
                // positions up to 14 reach about x + 69 and y + 35, so a box smaller than that
                // will draw sparkles past its edge.
                g.fillRect(x + 1 + 12 + x2 * 4, y + 1 + 6 + y2 * 2, 1, 1);
            }
            // Rising sparkles climb one level per call and falling ones drop one, until level 0
            // makes them idle again.
            if (colorGray == 8) {
                state++;
            } else if (state > 0) {
                state--;
            }
            // Reaching level 7 clears the rising flag so the sparkle begins to fade next call;
            // without it the level would grow past 3 bits into the flag bit.
            if (state == 7) {
                colorGray = 0;
            }
            // Clear the whole nibble before OR-ing in the new values; otherwise stale bits from
            // the last call would merge with the new ones.
            cellPosY = cellPosY & ~(0xfL << k);
            cellState = cellState & ~(0xfL << k);
            cellTime = cellTime & ~(0xfL << k);
            cellPosY = cellPosY | (long) x2 << k;
            cellState = cellState | (long) y2 << k;
            cellTime = cellTime | (long) state << k;
            // colorGray is 0 or 8 and state at most 7, so the two ORs fill separate bits of the
            // same nibble.
            cellTime = cellTime | (long) colorGray << k;
        }
    }

  /**
   * Draws the selected player's name and four stat bars, with four upgrade counts per player
   * stored consecutively in counts. Player 3 uses entries 12..15.
   */
  public final void drawStatsPanel(Graphics graphics)
  {
    graphics.setColor(3423317);
    graphics.fillRect(2, 35, 172, 41);

    graphics.setClip(0, 25, 176, 8);
    graphics.drawImage(tileImage, 0, 0, 0);
    graphics.setClip(0, 0, 176, 220);

    fontBold.style.palette = 1;

    drawCenteredText(graphics, new StringBuffer().append(getText(statValues[homeTeam])).append(" ").append(getText(sortKeys[homeTeam])).toString(), 88, 33, 12, 1);

    fontBold.style.palette = 0;

    for (int k = 0; k < 4; k++) {
      drawCenteredText(graphics, getText(colValues[k]), 88, 45 + 10 * k, 12, 1);
      drawProgressBar(graphics, 116, 37 + 10 * k, 56, 7, 12895232, 16777215, 12582912, counts[(4 * homeTeam + k)]);

      drawCenteredText(graphics, new StringBuffer().append("").append(counts[(4 * homeTeam + k)]).toString(), 146, 45 + 10 * k, 12, 1);
    }
  }

  /**
   * Returns the text shown for a toggle option's current value. Every index used here must stay
   * inside its table: 0..2 for the three-entry tables and 0..1 for the rest.
   */
  public final String labelFor(int code)
  {
    switch (code) {
    case 534:
      if (gameMode == 1) {
        return getText(optionTextIds[hitCount]);
      }
      return getText(optionTextIds[defaultScreen]);
    case 1303:
      if (gameMode == 1) {
        return getText(modeTextIds[bonusCount]);
      }
      return getText(modeTextIds[frameCount]);
    case 560:
      return getText(confirmTextIds[bestScore]);
    case 576:
      return getText(confirmTextIds[buildQueue]);
    case 566:
      return getText(confirmTextIds[count]);
    case 1321:
      return getText(choiceTextIds[indexK]);
    case 1293:
      return getText(confirmTextIds[indexL]);
    case 1310:
      // Out-of-range values are wrapped before indexing. A delta that overshoots by more than one
      // still lands on 0 or 1.
      if (indexM < 0) {
        indexM = 1;
      } else if (indexM > 1)
        indexM = 0;
      return getText(confirmTextIds[indexM]);
    case 223:
      return getText(optionLabels[buildQueue]);
    case 230:
      return getText(optionLabels[bestScore]);
    case 236:
      return getText(optionLabels[count]);
    case 257:
      return getText(extraLabels[indexK]);
    case 246:
      if (indexM < 0) {
        indexM = 1;
      } else if (indexM > 1)
        indexM = 0;
      return getText(optionLabels[indexM]);
    case 360:
      if (columnCount < 0) {
        columnCount = 1;
      } else if (columnCount > 1)
        columnCount = 0;
      return getText(optionLabels[columnCount]);
    }
    return getText(confirmTextIds[0]);
  }

  /**
   * Steps an option by delta and wraps it, 0..2 for three-way options and 0..1 for the others.
   * Codes 257/1321, 246/1310, 236/566 and 223/576 share one variable, so either code changes the
   * same setting.
   */
  public final void adjustOption(int delta, int code)
  {
    switch (code) {
    case 534:
      if (gameMode == 1) {
        hitCount += delta;
        if (hitCount < 0)
          hitCount = 2;
        else if (hitCount > 2)
          hitCount = 0;
      }
      else {
        defaultScreen += delta;
        if (defaultScreen < 0)
          defaultScreen = 2;
        else if (defaultScreen > 2)
          defaultScreen = 0;
      }
      break;
    case 1303:
      if (gameMode == 1) {
        bonusCount += delta;
        if (bonusCount < 0)
          bonusCount = 2;
        else if (bonusCount > 2)
          bonusCount = 0;
      }
      else {
        frameCount += delta;
        if (frameCount < 0)
          frameCount = 2;
        else if (frameCount > 2)
          frameCount = 0;
      }
      break;
    case 560:
      bestScore += delta;
      if (bestScore < 0)
        bestScore = 1;
      else if (bestScore > 1) {
        bestScore = 0;
      }
      // Changing this option resets all four levels, which also clears keyMode. keyMode is then
      // set again afterwards, so this order must be kept.
      resetLevels();
      if (gameMode == 1) {
        playSound(2, true, 2);
        keyMode = 2;
      } else {
        playSound(0, true, 2);
        keyMode = 1;
      }
      break;
    case 1293:
      indexL += delta;
      if (indexL < 0)
        indexL = 1;
      else if (indexL > 1)
        indexL = 0;
      break;
    case 257:
    case 1321:
      indexK += delta;
      if (indexK < 0)
        indexK = 1;
      else if (indexK > 1)
        indexK = 0;
      break;
    case 246:
    case 1310:
      indexM += delta;
      if (indexM < 0)
        indexM = 1;
      else if (indexM > 1)
        indexM = 0;
      break;
    case 236:
    case 566:
      count += delta;
      if (count < 0)
        count = 1;
      else if (count > 1) {
        count = 0;
      }
      vibrate(800);
      break;
    case 230:
      bestScore += delta;
      if (bestScore < 0)
        bestScore = 1;
      else if (bestScore > 1)
        bestScore = 0;
      break;
    case 223:
    case 576:
      buildQueue += delta;
      if (buildQueue < 0)
        buildQueue = 1;
      else if (buildQueue > 1)
        buildQueue = 0;
      break;
    case 360:
      columnCount += delta;
      if (columnCount < 0)
        columnCount = 1;
      else if (columnCount > 1)
        columnCount = 0;
      break;
    default:
      break;
    }
  }

  public final void drawMenuList(Graphics graphics, int maxRows, int labelId)
  {
    int rows = listLength;
    int offsetY = 0;
    // The row count is capped at maxRows. All layout below uses the capped count, while
    // selectedTeam and hoverSlot are window positions in 0..rows-1.
    if (rows > maxRows) rows = maxRows;

    if (screenId == 7) offsetY = 30;

    // The full list is repainted only when drawOverlay has set needsRedraw. Both flags are
    // cleared at the end of this block, so later frames redraw only the arrows and the highlighted
    // row.
    if (needsRedraw) {
      if (musicOn) {
        drawHeaderBar(graphics, 18, 4, 140);

        drawCenteredText(graphics, getText(labelId), 88, 14, 12, 1);
      }

      // skip the entries scrolled above the visible window
      for (int k = 0; k < colIndex + 1; k++)
      {
        labelId += getTextLength(labelId);
      }

      for (int k = 0; k < rows; k++)
      {
        if ((k == hoverSlot) || (k == selectedTeam) || musicOn)
        {
          graphics.setClip(0, 110 - 16 * rows / 2 + 16 * k - 2 + offsetY, 176, 16);

          graphics.drawImage(tileImage, 0, 0, 0);
          graphics.setClip(0, 0, 176, 220);
        }

        if (k == selectedTeam) {
          buttonLabel = getText(labelId);
          lastValue = labelId;
          drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 8388608, 1);

          if (lastValue == 400) {
            if (cursorDeltaY != 1) {
              fontBold.style.palette = 3;

              drawCenteredText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            fontBold.style.palette = 1;
          }

          drawCenteredText(graphics, buttonLabel, 30, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          fontBold.style.palette = 0;
        } else if ((k == hoverSlot) || musicOn)
        {
          drawRoundedTab(graphics, 20, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 3423317, 0);

          if (labelId == 400) {
            if (cursorDeltaY != 1) {
              fontBold.style.palette = 3;

              drawCenteredText(graphics, "NEW!", 110, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            fontBold.style.palette = 1;
          }

          drawCenteredText(graphics, getText(labelId), 20, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          fontBold.style.palette = 0;
        }

        fontBold.style.palette = 0;

        labelId += getTextLength(labelId);
      }

      musicOn = false;
      needsRedraw = false;
    }

    graphics.setColor(8388608);

    graphics.setClip(6, 110 - 16 * rows / 2 + 0 - 13 + offsetY, 8, 8);
    graphics.drawImage(tileImage, 0, 0, 0);

    // bounce has 10 entries that rise 0..4 and fall back, so frameCount3 % 10 makes the arrows bob 4
    // px and back every 10 ticks. The 6-entry scaleSteps is cycled the same way with % 6.
    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 0 - 6 - bounce[(frameCount3 % 10)] + offsetY, 1);

    graphics.setClip(6, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + offsetY, 8, 8);
    graphics.drawImage(tileImage, 0, 0, 0);

    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + bounce[(frameCount3 % 10)] + offsetY, 4);

    graphics.setClip(0, 0, 176, 220);

    drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * selectedTeam + offsetY, 110, 12, scaleSteps[(frameCount3 % 6)], 1);

    // lastValue is only updated while the full list is drawn. Between full repaints the
    // highlight and its "NEW!" tag use the id and text cached at that time.
    if (lastValue == 400) {
      // Outside full repaints the "NEW!" tag of the selected row shows only on ticks 4..9 of every
      // 10, which makes it flash.
      if ((cursorDeltaY != 1) &&
        (frameCount3 % 10 > 3)) {
        fontBold.style.palette = 3;

        drawCenteredText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * selectedTeam + 10 + offsetY, 12, 4);
      }

      fontBold.style.palette = 1;
    }

    drawCenteredText(graphics, buttonLabel, 30, 110 - 16 * rows / 2 + 16 * selectedTeam + 10 + offsetY, 12, 4);

    fontBold.style.palette = 0;

    fontBold.style.palette = 0;
  }

  public final void drawOverlay(Graphics graphics, Image image)
  {
    if (musicOn) {
      graphics.drawImage(image, 0, 0, 0);
      paintHints(graphics);

      needsRedraw = true;
    }
  }

  /**
   * Maps a code to a slot number. Several codes share a slot, and any code not listed falls back
   * to slot 0, the same as 2191.
   */
  public final int codeToSlot(int code)
  {
    switch (code)
    {
    case 2059:
    case 2207:
      return 8;
    case 2065:
    case 2211:
      return 9;
    case 2074:
    case 2106:
    case 2215:
      return 10;
    case 2082:
    case 2219:
      return 11;
    case 2090:
    case 2223:
      return 12;
    case 2100:
    case 2227:
      return 13;
    case 2117:
    case 2231:
      return 14;
    case 2123:
    case 2235:
      return 15;
    case 2132:
    case 2239:
      return 16;
    case 2141:
    case 2243:
      return 9;
    case 2150:
    case 2247:
      return 10;
    case 2158:
    case 2251:
      return 11;
    case 2170:
    case 2255:
      return 12;
    case 2182:
    case 2259:
      return 11;
    case 2191:
      return 0;
    case 2195:
      return 1;
    case 2199:
      return 6;
    case 2203:
      return 7;
    case 2263:
      return 2;
    default:
      return 0;
    }
  }

  /**
   * Sums the first 252 bytes of both save blocks as signed values, so the pendingOp can be
   * negative. Both blocks must hold at least 252 bytes.
   */
  public final void computeChecksum()
  {
    pendingOp = 0;
    for (int i = 0; i < 252; i++) {
      pendingOp += audioData[i] + logoData[i];
    }
  }

  // Unpacks the 19-byte player records of each squad group together with their stats
  public final void loadSquadStats(int resourceOffset)
  {
    byte[] data = loadBytes(0 + resourceOffset, true, 8);
    itemStatsA = new short[2][];
    for (int row = 0; row < 2; row++) {
      itemStatsA[row] = new short[11];
      int player = positionGroups[0][row];
      // Each record in the resource is 19 bytes, read as a 1-byte value, a 2-byte big-endian
      // value, three single bytes and another big-endian pair at bytes 6..7. Bytes after that are
      // not read here.
      int offset = player * 19;
      itemStatsA[row][0] = (short) data[offset++];
      itemStatsA[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      itemStatsA[row][2] = (short) data[offset++];
      itemStatsA[row][3] = (short) data[offset++];
      itemStatsA[row][4] = (short) data[offset++];
      itemStatsA[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // saveData2 holds 24 bytes per player as big-endian 16-bit values. Player 2's pair at +16
      // is bytes 64..65.
      itemStatsA[row][6] = (short) ((saveData2[player * 24 + 16] & 0xff) << 8 | saveData2[player * 24 + 16 + 1] & 0xff);
      itemStatsA[row][7] = (short) ((saveData2[player * 24 + 14] & 0xff) << 8 | saveData2[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      // The ratio is a percentage, left at 0 when the divisor is zero or negative to avoid
      // division by zero. For example, 30 and 120 give 25. The result is truncated to a short.
      if (itemStatsA[row][7] > 0) {
        ratio = (short) (itemStatsA[row][6] * 100 / itemStatsA[row][7]);
      }
      itemStatsA[row][8] = ratio;
      itemStatsA[row][9] = (short) ((saveData2[player * 24 + 18] & 0xff) << 8 | saveData2[player * 24 + 18 + 1] & 0xff);
      itemStatsA[row][10] = (short) ((saveData2[player * 24 + 8] & 0xff) << 8 | saveData2[player * 24 + 8 + 1] & 0xff);
    }
    itemStatsB = new short[4][];
    for (int row = 0; row < 4; row++) {
      itemStatsB[row] = new short[11];
      int player = positionGroups[1][row];
      int offset = player * 19;
      itemStatsB[row][0] = (short) data[offset++];
      itemStatsB[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      itemStatsB[row][2] = (short) data[offset++];
      itemStatsB[row][3] = (short) data[offset++];
      itemStatsB[row][4] = (short) data[offset++];
      itemStatsB[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      itemStatsB[row][6] = (short) ((saveData2[player * 24 + 16] & 0xff) << 8 | saveData2[player * 24 + 16 + 1] & 0xff);
      itemStatsB[row][7] = (short) ((saveData2[player * 24 + 14] & 0xff) << 8 | saveData2[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      if (itemStatsB[row][7] > 0) {
        ratio = (short) (itemStatsB[row][6] * 100 / itemStatsB[row][7]);
      }
      itemStatsB[row][8] = ratio;
      itemStatsB[row][9] = (short) ((saveData2[player * 24 + 18] & 0xff) << 8 | saveData2[player * 24 + 18 + 1] & 0xff);
      itemStatsB[row][10] = (short) ((saveData2[player * 24 + 8] & 0xff) << 8 | saveData2[player * 24 + 8 + 1] & 0xff);
    }
    itemStatsC = new short[6][];
    for (int row = 0; row < 6; row++) {
      itemStatsC[row] = new short[11];
      int player = positionGroups[2][row];
      int offset = player * 19;
      itemStatsC[row][0] = (short) data[offset++];
      itemStatsC[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      itemStatsC[row][2] = (short) data[offset++];
      itemStatsC[row][3] = (short) data[offset++];
      itemStatsC[row][4] = (short) data[offset++];
      itemStatsC[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // This group reads different stat offsets from the first two groups, so the ratio here is
      // built from the pairs at +22 and +18.
      itemStatsC[row][6] = (short) ((saveData2[player * 24 + 22] & 0xff) << 8 | saveData2[player * 24 + 22 + 1] & 0xff);
      itemStatsC[row][7] = (short) ((saveData2[player * 24 + 18] & 0xff) << 8 | saveData2[player * 24 + 18 + 1] & 0xff);
      short ratio = 0;
      if (itemStatsC[row][7] > 0) {
        ratio = (short) (itemStatsC[row][6] * 100 / itemStatsC[row][7]);
      }
      itemStatsC[row][8] = ratio;
      itemStatsC[row][9] = (short) ((saveData2[player * 24 + 8] & 0xff) << 8 | saveData2[player * 24 + 8 + 1] & 0xff);
      itemStatsC[row][10] = (short) ((saveData2[player * 24 + 2] & 0xff) << 8 | saveData2[player * 24 + 2 + 1] & 0xff);
    }
    itemStatsD = new short[2][];
    for (int row = 0; row < 2; row++) {
      itemStatsD[row] = new short[10];
      int player = positionGroups[3][row];
      int offset = player * 19;
      itemStatsD[row][0] = (short) data[offset++];
      itemStatsD[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      itemStatsD[row][2] = (short) data[offset++];
      itemStatsD[row][3] = (short) data[offset++];
      itemStatsD[row][4] = (short) data[offset++];
      itemStatsD[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      itemStatsD[row][6] = (short) ((saveData2[player * 24 + 0] & 0xff) << 8 | saveData2[player * 24 + 0 + 1] & 0xff);
      itemStatsD[row][7] = (short) ((saveData2[player * 24 + 2] & 0xff) << 8 | saveData2[player * 24 + 2 + 1] & 0xff);
      itemStatsD[row][8] = (short) ((saveData2[player * 24 + 4] & 0xff) << 8 | saveData2[player * 24 + 4 + 1] & 0xff);
      itemStatsD[row][9] = (short) ((saveData2[player * 24 + 6] & 0xff) << 8 | saveData2[player * 24 + 6 + 1] & 0xff);
    }
    itemStatsE = new short[10][];
    for (int row = 0; row < 10; row++) {
      itemStatsE[row] = new short[10];
      int player = positionGroups[4][row];
      int offset = player * 19;
      itemStatsE[row][0] = (short) data[offset++];
      itemStatsE[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      itemStatsE[row][2] = (short) data[offset++];
      itemStatsE[row][3] = (short) data[offset++];
      itemStatsE[row][4] = (short) data[offset++];
      itemStatsE[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      itemStatsE[row][6] = (short) ((saveData2[player * 24 + 4] & 0xff) << 8 | saveData2[player * 24 + 4 + 1] & 0xff);
      itemStatsE[row][7] = (short) ((saveData2[player * 24 + 6] & 0xff) << 8 | saveData2[player * 24 + 6 + 1] & 0xff);
      itemStatsE[row][8] = (short) ((saveData2[player * 24 + 0] & 0xff) << 8 | saveData2[player * 24 + 0 + 1] & 0xff);
      itemStatsE[row][9] = (short) ((saveData2[player * 24 + 10] & 0xff) << 8 | saveData2[player * 24 + 10 + 1] & 0xff);
    }
  }

  public final void drawArrow(Graphics graphics, int x, int y)
  {
    graphics.drawLine(x - 1, y - 3, x, y);
    graphics.drawLine(x + 6, y - 8, x, y);
    graphics.drawLine(x - 1, y - 4, x, y - 1);
    graphics.drawLine(x + 6, y - 9, x, y - 1);
  }

  public final void loadTeamData(int resourceOffset)
  {
    loadSetData(loadBytes(0 + resourceOffset, true, 8));
  }

  // Bubble-sorts the selected table's rows by the given column, highest first
  public final void sortTableByColumn(int column)
  {
    int swapped = 1;
    while (swapped != 0) {
      swapped = 0;
      // Each table is sorted in place, swapping row references, so the order of the shared row
      // arrays changes. groupSizes gives 12, 11 or 5 rows, and only tables 0..2 are valid
      // selections.
      for (int row = 0; row < groupSizes[indexes[1]] - 1; row++) {
        int next = row + 1;
        // The strict < comparison leaves equal rows in their order, which makes the sort stable.
        if (teamStats[indexes[1]][row][column] < teamStats[indexes[1]][next][column]) {
          short[] tmp = teamStats[indexes[1]][row];
          teamStats[indexes[1]][row] = teamStats[indexes[1]][next];
          teamStats[indexes[1]][next] = tmp;
          swapped = 1;
        }
      }
    }
  }

  // Builds the "wins-losses-draws" record of a team from the played matches
  public final String recordString(int team)
  {
    int wins = 0;
    int losses = 0;
    int draws = 0;
    for (int match = 0; match < 256; match++) {
      // A negative first score byte marks a match not yet played, and such matches are skipped.
      // Each match has 10 result bytes and 4 pairing bytes, with home at +0 and away at +1.
      if (saveData[match * 10] >= 0) {
        if (ownerData[match << 2] == team) {
          // Byte 0 is the home side's score. A 2:1 match counts as a win for the home team and a
          // loss for the away team.
          if (saveData[match * 10] > saveData[match * 10 + 1]) {
            wins++;
          } else if (saveData[match * 10] == saveData[match * 10 + 1]) {
            draws++;
          } else {
            losses++;
          }
        } else if (ownerData[(match << 2) + 1] == team) {
          if (saveData[match * 10] < saveData[match * 10 + 1]) {
            wins++;
          } else if (saveData[match * 10] == saveData[match * 10 + 1]) {
            draws++;
          } else {
            losses++;
          }
        }
      }
    }
    return new StringBuffer().append(wins).append("-").append(losses).append("-").append(draws).toString();
  }

  public final int firstUnplayedMatch()
  {
    for (int match = 0; match < 256; match++) {
      if (saveData[match * 10] < 0) {
        return match;
      }
    }
    // Returns 256 when every match has a result, one past the last valid index.
    return 256;
  }

  public final int firstPendingRound()
  {
    for (int round = 0; round < 11; round++) {
      // A round counts as pending while byte 2 of its 4-byte entry is negative. Returns 11 when no
      // round is pending.
      if (levelData[round * 4 + 2] < 0) {
        return round;
      }
    }
    return 11;
  }

  /**
   * Returns false if the team has an unplayed match with an index below limit.
   */
  public final boolean isOwnerFree(int limit, int team)
  {
    for (int i = 0; i < 256; i++) {
      if (((ownerData[(i << 2)] == team) || (ownerData[((i << 2) + 1)] == team)) && (saveData[(i * 10)] < 0) &&
        (i < limit)) {
        return false;
      }
    }

    return true;
  }

  public final boolean isSlotFree(int limit, int team)
  {
    for (int i = 0; i < 11; i++) {
      // The entry is treated as open when its first side byte is negative, so a team id that is
      // not negative can match that side only if it equals the negative value.
      if (((levelData[(i << 2)] == team) || (levelData[((i << 2) + 1)] == team)) && (levelData[(i << 2)] < 0) && (i < limit))
      {
        return false;
      }
    }
    return true;
  }

  public final void resetLevels()
  {
    stopSound(0);
    stopSound(1);
    stopSound(2);
    stopSound(3);
    keyMode = 0;
  }

  // Picks the next screen and dialog once both sides of the current match are known
  public final void checkRoundProgress()
  {
    // Nothing happens until both side bytes of the current match are non-negative, meaning both
    // sides are known.
    if (levelData[buildQueue2 << 2] >= 0 && levelData[(buildQueue2 << 2) + 1] >= 0) {
      if (firstPendingRound() == buildQueue2) {
        if (hasTileValue(buildQueue2, boardSize)) {
          screenId = 53;
          return;
        }
        screenId = 29;
        fallbackScreen = 59;
        dialogX = 1171;
        dialogCode = 276;
        return;
      }
      // When earlier rounds are still pending, the dialog text is the same either way, and only
      // its follow-up id changes.
      if (firstPendingRound() < buildQueue2) {
        if (isSlotFree(buildQueue2, boardSize) && !hasTileValue(buildQueue2, boardSize)) {
          screenId = 29;
          fallbackScreen = 59;
          dialogX = 1180;
          dialogCode = 276;
          return;
        }
        screenId = 29;
        fallbackScreen = 59;
        dialogX = 1180;
        dialogCode = 232;
      }
    }
  }

    /**
     * Picks screenId by comparing firstUnplayedMatch() with buildQueue2. When firstUnplayedMatch() is
     * greater, none of the screen fields change.
     */
    public final void setLevelLayout() {
        if (firstUnplayedMatch() == buildQueue2) {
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
        if (firstUnplayedMatch() < buildQueue2) {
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
        // The same 4-byte stride as hasSlotValue, applied to levelData.
        if (levelData[index << 2] == value || levelData[(index << 2) + 1] == value) {
            return true;
        }
        return false;
    }

    /**
     * Fills 28 names, 12 + 11 + 5 following groupSizes, from the text id in entry field 3.
     * loadTeamData has to leave teamStats filled. Afterwards teamStats is released, so later readers of
     * teamStats must reload it.
     */
    public final void buildNameTable(int index) {
        nameTable = new String[28];
        loadTeamData(index);
        for (int n = 0; n < 12; n++) {
            nameTable[n] = getText(teamStats[0][n][3]);
        }

        for (int n = 0; n < 11; n++) {
            nameTable[n + 12] = getText(teamStats[1][n][3]);
        }

        for (int n = 0; n < 5; n++) {
            nameTable[n + 23] = getText(teamStats[2][n][3]);
        }

        teamStats = (short[][][]) null;
        System.gc();
    }

    /**
     * Each entry uses 17 bytes: one signed byte, a big-endian short id into field 3, three signed
     * bytes, a second big-endian short, and eleven signed bytes. The 28 entries read 476 bytes
     * from data.
     */
    public final void loadSetData(byte[] data) {
        int pos = 0;
        teamStats = new short[3][][];
        for (int group = 0; group < 3; group++) {
            teamStats[group] = new short[groupSizes[group]][];
            for (int entry = 0; entry < groupSizes[group]; entry++) {
                teamStats[group][entry] = new short[17];
                teamStats[group][entry][0] = (short) data[pos++];
                // Masking with 0xff stops sign extension. Bytes 0x01 and 0x2C give 0x012C, which
                // is 300.
                teamStats[group][entry][3] = (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
                pos += 2;
                teamStats[group][entry][1] = (short) data[pos++];
                teamStats[group][entry][2] = (short) data[pos++];
                teamStats[group][entry][4] = (short) data[pos++];
                teamStats[group][entry][5] = (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
                pos += 2;
                teamStats[group][entry][6] = (short) data[pos++];
                teamStats[group][entry][7] = (short) data[pos++];
                teamStats[group][entry][8] = (short) data[pos++];
                teamStats[group][entry][9] = (short) data[pos++];
                teamStats[group][entry][10] = (short) data[pos++];
                teamStats[group][entry][11] = (short) data[pos++];
                teamStats[group][entry][12] = (short) data[pos++];
                teamStats[group][entry][13] = (short) data[pos++];
                teamStats[group][entry][14] = (short) data[pos++];
                teamStats[group][entry][15] = (short) data[pos++];
                teamStats[group][entry][16] = (short) data[pos++];
            }

        }

    }

    /**
     * Builds paletteData in two halves of six: the four group winners (groupStats rows 0-3, then
     * 4-7), then the two best runners-up. Needs saveData and ownerData loaded; rebuilds groupStats
     * through computeStats.
     */
    public final void computeRanking() {
        paletteData = null;
        paletteData = new int[12];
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
                    paletteData[j + half * 6] = rankA[j][0];
                } else {
                    paletteData[j + half * 6] = rankB[j - 4][0];
                }
            }

        }

        // slotPairs names the paletteData entry for each bracket seat, two seats per row of four
        // bytes. A -1 leaves that seat in levelData unchanged.
        for (int row = 0; row < 8; row++) {
            if (slotPairs[row * 2] >= 0) {
                levelData[row * 4] = (byte) paletteData[slotPairs[row * 2]];
            }
            if (slotPairs[row * 2 + 1] >= 0) {
                levelData[row * 4 + 1] = (byte) paletteData[slotPairs[row * 2 + 1]];
            }
        }

        // carry the winner of each played pairing into the next round
        for (int q = 0; q < 4; q++) {
            // Bytes 2 and 3 of a row are the two scores, and a negative first score counts as
            // unplayed. On equal scores the second seat goes through, because the comparison is a
            // strict >.
            if (levelData[2 + (q << 2)] >= 0) {
                if (levelData[2 + (q << 2)] > levelData[3 + (q << 2)]) {
                    // Winners of rows 0-3 fill byte 1 of rows 4-7, which is levelData[17 + q *
                    // 4].
                    levelData[17 + (q << 2)] = levelData[q << 2];
                } else {
                    levelData[17 + (q << 2)] = levelData[1 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 4; q++) {
            if (levelData[18 + (q << 2)] >= 0) {
                if (levelData[18 + (q << 2)] > levelData[19 + (q << 2)]) {
                    // Winners of rows 4-7 pair up into rows 8-9. For q = 3 the index is 32 + 4 + 1
                    // = 37.
                    levelData[32 + (q >> 1 << 2) + q % 2] = levelData[16 + (q << 2)];
                } else {
                    levelData[32 + (q >> 1 << 2) + q % 2] = levelData[17 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 2; q++) {
            if (levelData[34 + (q << 2)] >= 0) {
                if (levelData[34 + (q << 2)] > levelData[35 + (q << 2)]) {
                    // Byte 40 + q is the final stage, one byte for each of the two halves.
                    levelData[40 + q] = levelData[32 + (q << 2)];
                } else {
                    levelData[40 + q] = levelData[33 + (q << 2)];
                }
            }
        }

    }

    /**
     * Rebuilds groupStats[8][4][5] as {id, higher, lower, equal, total} for each member of
     * portraitGroups. It reads 256 records of 10 bytes in saveData and 4 bytes in ownerData.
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
                groupStats[g][c][0] = (short) portraitGroups[g][c];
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
     * Scrolls a list window of at most visibleCount rows. selectedTeam is the row within the window
     * and colIndex is the first row shown. When the window goes past either end it wraps around.
     */
    public final void handleKeyInput(int visibleCount) {
        int shown;
        if ((shown = listLength) > visibleCount) {
            shown = visibleCount;
        }
        if (isKeyPressed(0x4004)) {
            clearHeldKeys();
            if (selectedTeam > 0) {
                hoverSlot = selectedTeam;
                selectedTeam--;
            } else {
                if (colIndex > 0) {
                    colIndex--;
                } else {
                    hoverSlot = selectedTeam;
                    // Wrapping up from the top moves to the last item. For listLength 10 and 4
                    // shown, that sets selectedTeam 3 and colIndex 6.
                    selectedTeam = shown - 1;
                    colIndex = listLength - shown;
                    musicOn = true;
                }
                musicOn = true;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x20100)) {
            clearHeldKeys();
            if (selectedTeam < shown - 1) {
                hoverSlot = selectedTeam;
                selectedTeam++;
            } else {
                if (colIndex < listLength - shown) {
                    colIndex++;
                } else {
                    hoverSlot = selectedTeam;
                    selectedTeam = 0;
                    colIndex = 0;
                }
                musicOn = true;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x8010)) {
            clearHeldKeys();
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
            clearHeldKeys();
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
        showHint = false;
        moveDelay = 0;
        assetA = new byte[3];
        assetB = new byte[3];
        assetC = new byte[3];
        assetD = new byte[3];
        assetE = new byte[3];
        assetF = new byte[3];
        focusIndex = -1;
        spawnEnabled = false;
        assetIndex = new int[3];
        currentAction = -1;
        numBI = 0;
        showTimer = false;
        tileGrid = (int[][]) null;
        // Masking the sign bit keeps the value non-negative before % 2, so isFlipped is a coin
        // flip.
        if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
            isFlipped = true;
        } else {
            isFlipped = false;
        }
        weatherOn = false;
        bounceTotal = 0;
        localBounces = 0;
        penaltyCount = 0;
        pointsGained = 0;
        targetX = 0;
        finishFlag = 0;
        phase = 0;
        targetFrame = 0;
        down = 0;
        isVisible = true;
        // Allocates 60 x 18 x 5 shorts, which are zeroed on every reset.
        tileMap = new short[60][][];
        for (int g = 0; g < 60; g++) {
            tileMap[g] = new short[18][];
            for (int c = 0; c <= 17; c++) {
                tileMap[g][c] = new short[5];
            }

        }

        numAI = 0;
        cycleIndex = 0;
        cycleCount = 1;
        quarter = 0;
        initialLives = 3;
        highlightCol = 0;
        bonusPending = false;
        isAnimating = false;
        playDone = false;
        playReady = false;
        isKickoffDone = false;
        fastMode = false;
        menuOpened = false;
        isMirrored = false;
        showPopup = false;
        isReady = false;
        isInitialized = false;
        showResult = false;
        showHelp = false;
        flagT = false;
        isLoaded = false;
        moveMode = -1;
        waitTicks = -1;
        rowIndex = -1;
        colIndex2 = 0;
        homeFirst = false;
        assetCount = 0;
        isDone = false;
        firstRound = false;
        flipFlag = false;
        isHomeTurn = false;
        isAwayTurn = false;
        isSkipped = true;
        isLocked = false;
        isSelected = false;
        isHighlighted = false;
        isPlayerChosen = false;
        weatherChanged = false;
        showBall = false;
        banner = false;
        // Modes 1 and 4 start on hitCount, and every other mode starts on defaultScreen.
        if (gameMode == 1 || gameMode == 4) {
            activeScreen = hitCount;
        } else {
            activeScreen = defaultScreen;
        }

    }

    public final void resetTimers() {
        resumeTime = -1L;
        for (int c = 0; c < 3; c++) {
            assetIndex[c] = -1;
        }

    }

    /**
     * Later checks overwrite earlier ones, so the last matching condition decides the panel shown.
     * The per-cell checks therefore take priority over the earlier team checks, and the !isSkipped
     * panel takes priority over everything.
     */
    public final void buildStatPanel() {
        levelIndex = -1;
        optionHints = null;
        optionHints = new String[6];
        // 60000 ms means less than a minute is left in an even-numbered quarter.
        if (gameClockMax < 60000L && clockSeconds % 2 == 0 && !isDone) {
            levelIndex = 6;
            statTitle = getText(551);
            optionHints[0] = (new StringBuffer()).append("").append(teamTotals[0]).toString();
            optionHints[1] = (new StringBuffer()).append("").append(teamTotals[1]).toString();
        }

        // The condition is half of gameClock, found by a right shift.
        if (gameClockMax < (gameClock >> 1) && !firstRound) {
            levelIndex = 7;
            statTitle = (new StringBuffer()).append(getText(469)).append(" ").append(getText(484)).toString();
            optionHints[0] = (new StringBuffer()).append("").append(statsHome[0] + statsAway[0]).toString();
            optionHints[1] = (new StringBuffer()).append("").append(statsHome[1] + statsAway[1]).toString();
        }

        if (clockSeconds % 2 == 0 && !flipFlag) {
            levelIndex = 8;
            statTitle = (new StringBuffer()).append(getText(469)).append(" ").append(getText(309)).toString();
            optionHints[0] = (new StringBuffer()).append("").append(statsAway[0]).toString();
            optionHints[1] = (new StringBuffer()).append("").append(statsHome[0]).toString();
            optionHints[2] = (new StringBuffer()).append("").append(statsAway[0] + statsHome[0]).toString();
            optionHints[3] = (new StringBuffer()).append("").append(statsAway[1]).toString();
            optionHints[4] = (new StringBuffer()).append("").append(statsHome[1]).toString();
            optionHints[5] = (new StringBuffer()).append("").append(statsAway[1] + statsHome[1]).toString();
        }

        if (teamBest[0] + teamBest[1] >= 3 && !isHomeTurn) {
            levelIndex = 9;
            statTitle = (new StringBuffer()).append(getText(444)).append(" ").append(getText(501)).toString();
            optionHints[0] = (new StringBuffer()).append("").append(teamBest[0]).toString();
            optionHints[1] = (new StringBuffer()).append("").append(teamLast[0]).toString();
            if (teamLast[0] > 0) {
                // teamBest[0] is the divisor. It is at least 0, and nonzero whenever teamLast
                // is counted against it. The result is a whole-number percentage.
                optionHints[2] = (new StringBuffer()).append(teamLast[0] * 100 / teamBest[0]).append("%").toString();
            } else {
                optionHints[2] = "0%";
            }
            optionHints[3] = (new StringBuffer()).append("").append(teamBest[1]).toString();
            optionHints[4] = (new StringBuffer()).append("").append(teamLast[1]).toString();
            if (teamLast[1] > 0) {
                optionHints[5] = (new StringBuffer()).append(teamLast[1] * 100 / teamBest[1]).append("%").toString();
            } else {
                optionHints[5] = "0%";
            }
        }

        // Expects animCells to hold at least 28 rows with 10 fields each.
        for (int s = 0; s < 28; s++) {
            if (!isLocked && animCells[s][6] >= 100 && animCells[s][7] > 0) {
                levelIndex = 0;
                statTitle = (new StringBuffer()).append(getText(453)).append(" ").append(getText(501)).toString();
                statIndex = s;
                optionHints[0] = (new StringBuffer()).append("").append(animCells[s][7]).toString();
                optionHints[1] = (new StringBuffer()).append("").append(animCells[s][6]).toString();
                // Shows one decimal place using integer arithmetic. 135 over 20 gives 1350 / 20 =
                // 67, which prints as 6.7.
                optionHints[2] = (new StringBuffer()).append(animCells[s][6] * 10 / animCells[s][7] / 10).append(".").append(animCells[s][6] * 10 / animCells[s][7] % 10).toString();
                optionHints[3] = (new StringBuffer()).append("").append(animCells[s][5]).toString();
            }
            if (!isSelected && animCells[s][9] >= 100 && animCells[s][7] > 0) {
                levelIndex = 1;
                statTitle = (new StringBuffer()).append(getText(533)).append(" ").append(getText(501)).toString();
                statIndex = s;
                optionHints[0] = (new StringBuffer()).append("").append(animCells[s][7]).toString();
                optionHints[1] = (new StringBuffer()).append("").append(animCells[s][9]).toString();
                optionHints[2] = (new StringBuffer()).append(animCells[s][9] * 10 / animCells[s][7] / 10).append(".").append(animCells[s][9] * 10 / animCells[s][7] % 10).toString();
                optionHints[3] = (new StringBuffer()).append("").append(animCells[s][4]).toString();
            }
            // Only cells 0 and 1 qualify. The threshold of 200 is read from field 9, and the
            // percentage is field 8 against field 7.
            if (!isHighlighted && s < 2 && animCells[s][9] >= 200) {
                levelIndex = 2;
                statTitle = (new StringBuffer()).append(getText(461)).append(" ").append(getText(501)).toString();
                statIndex = s;
                optionHints[0] = (new StringBuffer()).append("").append(animCells[s][8]).toString();
                if (animCells[s][7] > 0) {
                    optionHints[1] = (new StringBuffer()).append(animCells[s][8] * 100 / animCells[s][7]).append("%").toString();
                } else {
                    optionHints[1] = "0%";
                }
                optionHints[2] = (new StringBuffer()).append("").append(animCells[s][9]).toString();
                optionHints[3] = (new StringBuffer()).append("").append(animCells[s][4]).toString();
            }
        }

        if (bounceTotal >= 3 && bounceTotal % 2 == 1 && !isAwayTurn) {
            levelIndex = 4;
            statTitle = (new StringBuffer()).append(getText(475)).append(" ").append(getText(501)).toString();
            statIndex = -1;
            optionHints[0] = (new StringBuffer()).append("").append(bounceTotal).toString();
            optionHints[1] = (new StringBuffer()).append("").append(localBounces).toString();
            optionHints[2] = (new StringBuffer()).append("").append(penaltyCount).toString();
            optionHints[3] = (new StringBuffer()).append("").append(pointsGained).toString();
        }
        if (!isSkipped) {
            levelIndex = 5;
            statTitle = getText(570);
            statIndex = anchorDrop;
            optionHints[0] = (new StringBuffer()).append("").append(anchorColor).toString();
            optionHints[1] = (new StringBuffer()).append("").append(baseHeight).toString();
            if (panicLevel == 0) {
                optionHints[2] = (new StringBuffer()).append(anchorX).append("Y PASS").toString();
            } else {
                optionHints[2] = (new StringBuffer()).append(anchorX).append("Y RUN").toString();
            }
            String seconds;
            // Pads seconds to two digits, so 65000 ms shows as 1:05.
            if (10L > gameClockMax / 1000L % 60L) {
                seconds = (new StringBuffer()).append("0").append(gameClockMax / 1000L % 60L).toString();
            } else {
                seconds = (new StringBuffer()).append("").append(gameClockMax / 1000L % 60L).toString();
            }
            optionHints[3] = (new StringBuffer()).append(gameClockMax / 1000L / 60L).append(":").append(seconds).toString();
        }
        if (levelIndex >= 0) {
            // Saves the state to return to, unless the panel is already open, in which case
            // clockMinutes would be overwritten with 20.
            if (quarter != 20) {
                clockMinutes = quarter;
            }
            needsRedraw = true;
            quarter = 20;
            // Records when the panel opened, taken from currentTime.
            pauseTime = currentTime;
        }
    }
}
