import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.lcdui.Font;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Game canvas that renders a field of 16 units plus a ball and runs the turn logic; world
 * coordinates are mirrored by negation when sides swap.
 * Game canvas: match HUD, clocks, play statistics and season simulation.
 * Game canvas that holds the match state and the per-unit AI steps. Unit data lives in parallel
 * arrays indexed by unit slot, and each team owns eight consecutive slots, so the slot is team * 8
 * + position.
 * Canvas for the game's result, quarter and play-calling screens; most shared state is static so
 * other screens can read it between frames.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    // Overview:
    // Main game canvas. Drives the state machines for loading, menus and in-game play,
    // and holds the state queue, the key queue and the asset caches.

    public static Graphics screenGraphics;
    public static String selectedUrl;
    public static int stateFlags;
    public static long startTime;
    public static long currentTime;
    public static long frameDelta;
    public static int frameCounter;
    public static int rightSoftKeyLabel;
    public static int leftSoftKeyLabel;
    public static int commandReadIndex;
    public static int commandWriteIndex;
    public static boolean exitPending;
    public static boolean enterPending;
    public static int[] commandQueue;
    public static int currentMusic;
    public static int gameMode;
    public static int firstMatchLoaded;
    public static int frameBudget;
    public static int canvasHidden;
    public static int moreGamesVisited;
    public static int textBank;
    public static boolean hasMoreGames;
    public static int pendingSound;
    public static boolean pendingSoundLoop;
    public static int pendingSoundFormat;
    public static long pendingSoundDelay;
    public static long pendingSoundTime;
    public static int muteMode;
    public static int replayMode;
    public static int vibrationMode;
    public static int difficultyLevel;
    public static int quarterLength;
    public static int seasonStarted;
    public static int seasonDifficulty;
    public static int seasonQuarterLength;
    public static int playerTeam;
    public static int indexK;
    public static int indexL;
    public static int indexM;
    public static int hintMode;
    public static int seasonMatch;
    public static int playoffMatch;
    public static int pointsEarned;
    public static int pointsUsed;
    public static boolean needsRedraw;
    public static boolean fullRedraw;
    public static boolean buildingSprites;
    public static byte[] gameResults;
    public static byte[] seasonPlayerStats;
    public static long achievementFlags = 0;
    public static byte[] playoffBracket;
    public static byte[] matchRecords;
    public static byte[] savedBoosts;
    public static byte[] pendingBoosts;
    public static int[] playoffTeams;
    public static byte[] textData;
    public static byte[] tutorialText;
    public static int mainMenuChoice;
    int lastTileY;
    int lastTileX;
    int lastViewY;
    int lastViewX;
    int windowX;
    int windowY;
    int windowWidth;
    int windowHeight;
    Image backBuffer;
    Graphics backGraphics;
    public static int lastHeldKeys;
    public static int heldKeys;
    public static int keyReadIndex;
    public static int keyWriteIndex;
    public static int[] keyEventCodes;
    public static int[] keyEventActions;
    public static int mapColumns;
    public static int mapRows;
    public static Image tileSheet;
    public static short[] mapTiles;
    public static int animState;
    public static Sprite splashSprite;
    int loadTarget;
    int loadStep;
    public static Image titleImage;
    public static Image menuBackground;
    public static Image buttonImage;
    public static Image iconImage;
    public static Image arrowImage;
    public static Image versusImage;
    public static Image logoFrameImage;
    public static Image headerImage;
    public static Image coachImage;
    public static Image playerPanelImage;
    public static Sprite playerFigure;
    public static Sprite uniformSprite;
    public static byte[] teamRatings;
    public static byte[] matchups;
    public static Image[] teamLogos;
    public static int screenId;
    public static int returnScreen;
    public static int fallbackScreen;
    public static int scrollOffset;
    public static int listLength;
    public static int selectedGroup;
    public static int itemCount;
    public static int savedRow;
    public static int savedScrollOffset;
    public static int savedGroup;
    public static int awayTeam;
    public static int homeUniform;
    public static int awayUniform;
    public static int homeTeam;
    public static int cursorRow;
    public static int dialogTitleId;
    public static int dialogCode;
    public static int focusedSelector;
    public static int pageOffset;
    public static int rowOffset;
    public static int columnCount2;
    public static int columnOffset;
    boolean justEntered;
    int homeLineColor;
    int homeFillColor;
    int awayLineColor;
    int awayFillColor;
    int[] indexes;
    int[] labelKeys;
    int[] limits;
    short[][][] teamStats;
    short[][] passingStats;
    short[][] rushingStats;
    short[][] receivingStats;
    short[][] kickingStats;
    short[][] defenseStats;
    String buttonLabel;
    int selectedLabelId;
    public static int helpPage;
    public static int aboutPage;
    public static long aboutPageTime;
    short[][][] groupStats;
    int[] listedGames;
    public static int passingRank;
    public static int rushingRank;
    public static int yardsRank;
    public static int pointsRank;
    public static int passingAllowedRank;
    public static int rushingAllowedRank;
    public static int yardsAllowedRank;
    public static int pointsAllowedRank;
    public static int conferencePassingRank;
    public static int conferenceRushingRank;
    public static int conferenceYardsRank;
    public static int conferencePointsRank;
    public static int conferencePassingAllowedRank;
    public static int conferenceRushingAllowedRank;
    public static int conferenceYardsAllowedRank;
    public static int conferencePointsAllowedRank;
    public static boolean awayFocused;
    int visibleRows;
    public static final byte[] groupColumnCounts = {13, 10, 9};
    public static final byte[] groupSizes = {12, 11, 5};
    public static final byte[] groupCountTable = {12, 11, 5};
    public static final byte[] slotBaseTable = {0, 12, 23};
    public static final byte[] bounce = {0, 1, 2, 3, 4, 4, 3, 2, 1, 0};
    int[] slotOrder = {0, 4, 8, 1, 5, 8, 10, 10, 9, 6, 2, 9, 7, 3};
    int[] cursorPairings = {0, 1, 4, 5, 8, 8, 10, 10, 9, 9, 6, 7, 2, 3};
    int[] slotPairs = {3, 5, 2, 4, 9, 11, 8, 10, 1, -1, 0, -1, 7, -1, 6, -1};
    int[] blinkColors = {8388608, 10485760, 12582912, 12582912, 10485760, 8388608};
    int[] menuTextIds = {534, 1303, 1293, 1310, 576, 566, 560, 1350};
    int[] onOffTextIds = {1343, 1346};
    int[] choiceTextIds = {1330, 1337};
    int[] optionTextIds = {646, 653, 657};
    int[] modeTextIds = {677, 684, 691};
    int[] roundNameIds;
    int[] offenseColumnIds;
    int[] defenseColumnIds;
    int[] specialTeamsColumnIds;
    int[] uniformNameIds;
    int[] ratingNameIds;
    int[] aboutTextIds;
    int[] cityNameIds;
    int[] teamNameIds;
    int[] cityAbbreviationIds;
    int[] tempValues;
    int[] markerX;
    int[] statViewIds;
    int[] divisionNameIds;
    int[] teamConferences;
    // Eight divisions of four team ids
    public static final int[][] divisionTeams = {{2, 6, 7, 24}, {12, 13, 14, 30}, {3, 16, 18, 21}, {15, 22, 25, 9},
            {5, 10, 11, 17}, {1, 4, 19, 29}, {8, 23, 20, 31}, {0, 26, 27, 28}};
    int[] statNameIds;
    // Position indexes per group, padded with -1
    public static final int[][] statCategoryPlayers = {{0, 1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 1, 2, 3, -1, -1, -1, -1, -1, -1},
            {2, 4, 5, 6, 7, 8, -1, -1, -1, -1}, {23, 24, -1, -1, -1, -1, -1, -1, -1, -1},
            {12, 14, 15, 16, 17, 18, 19, 20, 21, 22}};
    int[] positionCountTable;
    public static final int[][] achievementTextIds = {{2899, 2935, 2955, 2979, 3012, 3046, 3076, 3097, 3114, 3131},
            {3157, 3183, 3210, 3240, 3282, 3315, 3342, 3358, 3393, 3429},
            {3449, 3485, 3523, 3562, 3594, 3635, 3655, 3679, 3720, 3751},
            {3797, 3833, 3856, 3888, 3913, 3945, 3972, 4003, 4044, 4074},
            {4091, 4127, 4153, 4176, 4206, 4225, 4246, 4282, 4312, 4349}};
    int[] walkerY;
    int[] walkerX;
    int[] danceStep;
    int[] danceX;
    int[] danceY;
    int[] loadingHintIds;
    int[] cheerX;
    int[] cheerY;
    int[] cheerFramesActive;
    int[] cheerFramesIdle;
    int[] danceStartX;
    int[] danceStartY;
    int[] danceMoves;
    int[] officialX;
    int[] officialY;
    int[] officialFrames;
    int[] optionKeys;
    int[] optionLabels;
    int[] playGroupTextIds;
    int[] winTextIds;
    int[] finalWinTextIds;
    int[] lossTextIds;
    int[] extraLabels;
    int[] palette;
    int[] hintTextIds;
    int[] ordinalTextIds;
    int[] panelColumnTextIds;
    int[] panelRowTextIds;
    int[] selectionPos;
    int[][] packEntries;
    int currentPack;
    DataInputStream dataStream;
    int streamOffset;
    private static int currentSound;
    private static long soundEndTime;
    public static int firstPlayedSound;
    public static Sprite defaultFont;
    public static Sprite currentFont;
    Sprite buttonSpriteA;
    Sprite buttonSpriteB;
    Sprite buttonSpriteC;
    Sprite slotIconSprite;
    boolean[] slotActive;
    int[] slotTargets;
    int activeSlotCount;
    int buttonStyle;
    Sprite listSpriteA;
    Sprite listSpriteB;
    Sprite hudIcons;
    int camX;
    int camY;
    int scrollTargetX;
    int scrollTargetY;
    int scrollStepX;
    int scrollStepY;
    long scrollFlags;
    int firstDownY;
    int scrimmageY;
    int mapHeight;
    int mapWidth;
    int viewX;
    int viewY;
    int redrawX;
    int redrawY;
    int redrawWidth;
    int redrawHeight;
    boolean partialRedraw;
    boolean cameraShake;
    int selectedOption;
    int optionCount;
    int menuPage;
    int popupDuration;
    String[] optionTexts;
    String[] panelValues;
    String panelTitle;
    int popupId;
    long popupStart;
    int statIndex;
    boolean mirrored;
    String[] nameTable;
    int previousRow;
    long sparkleX;
    long sparkleY;
    long sparkleFade;
    String awayName;
    String homeName;
    Image homeLogo;
    Image awayLogo;
    int panelKind;
    int playPhase;
    int playType;
    int initialLives;
    int lives;
    int kickStage;
    int playColumn;
    int playRow;
    int playGroup;
    int previousPlayType;
    int animFrame;
    int sequenceStep;
    int randomPick;
    int matchDifficulty;
    int savedPlayColumn;
    int savedPlayGroup;
    boolean wonMatch;
    int catchRange;
    int focusIndex;
    int moveDelay;
    int finishFlag;
    int pendingEvent;
    int messageVariant;
    int resultTextIndex;
    int savedPlayRow;
    int targetX;
    int targetY;
    int savedPickerState;
    int targetState;
    byte[] columnBase;
    byte[] columnPlayCounts;
    byte[] groupPlayCounts;
    byte[] savedPlayCounts;
    byte[] pausePlayCounts;
    byte[] backupPlayCounts;
    int[] keyHistory;
    int previousIndex;
    boolean fairCatchCalled;
    boolean isLoaded;
    long freezeTimer;
    long stateTimer;
    boolean possessionChanged;
    boolean touchdownScored;
    boolean safetyKick;
    boolean extraPointTry;
    boolean challengeMade;
    boolean playOverturned;
    boolean challengeOpen;
    boolean pauseMenuOpen;
    boolean playerIsHome;
    byte[] drawOrder;
    int kickingTeam;
    int coinStep;
    int choiceOffset;
    long playClock;
    long comboTimer;
    long lastComboKey;
    long panelOpenTime;
    int extraPointDown;
    boolean ballSnapped;
    boolean hudVisible;
    boolean hudDirty;
    boolean overtime;
    boolean exitQuestionOpen;
    boolean showClock;
    // the in-match quit question is open (showQuitMatchDialog); its yes leaves the match
    boolean cancelPending;
    boolean showField;
    boolean showPlays;
    boolean showTimer;
    boolean turnoverOnDowns;
    boolean resetPlayClock;
    boolean showHelp;
    boolean flagT;
    boolean confirming;
    long confirmTime;
    String[] positionNames;
    int screenState;
    int previousState;
    int currentQuarter;
    int currentDown;
    long quarterTimeLeft;
    long fullQuarterTime;
    long decisionTimer;
    int distanceToGo;
    boolean clockRunning;
    boolean playClockActive;
    int ballSpotX;
    int ballSpotY;
    int snapCountdown;
    int lineUpCount;
    boolean twoMinuteWarningGiven;
    int kickSpotX;
    int kickSpotY;
    int moveMode;
    int previousSpotY;
    int tacklerSlot;
    int colIndex2;
    int defenderSlot;
    int pendingPassYards;
    // the practice side picked on screen 8: 0 offence, 1 defence
    int startingSide;
    boolean homeFirst;
    int pendingRushYards;
    int defaultPlayGroup;
    // the kind of the play under way: -1 at the snap, 1 to 3 from checkTurnover
    int turnoverKind;
    int defaultPlayColumn;
    int targetCell;
    long driveTime;
    int driveYards;
    int anchorColor;
    int scorerSlot;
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
    boolean receivingPanelShown;
    boolean passingPanelShown;
    boolean teamZeroTurn;
    short[][][] replayFrames;
    int replayStart;
    int replayPos;
    int replayEnd;
    int replayDelay;
    boolean cursorRun;
    short[][] snowflakes;
    int[][] raindrops;
    int weatherType;
    boolean weatherOn;
    boolean kickoffPending;
    int redZoneDowns;
    int redZoneTouchdowns;
    int redZoneKicks;
    int redZonePoints;
    int throwerSlot;
    Sprite coinSprite;
    Sprite overlayAnimation;
    Sprite bannerAnimation;
    Sprite[] cheerSprites;
    Sprite[] officialSprites;
    Sprite gateSprite;
    Sprite trophySprite;
    Image resultImage;
    Image tunnelImage;
    Image badgeImage;
    Image ballImage;
    Image imageQ;
    Image imageR;
    Image kickPlayIcon;
    Image extraTilesImage;
    Image[] possessionImages;
    int ballVelocityX;
    int ballVelocityY;
    int launchVelocityX;
    int launchVelocityY;
    int ballX;
    int ballY;
    int ballTargetX;
    int ballTargetY;
    int launchY;
    int flightSteps;
    int ballScreenX;
    int ballScreenY;
    int shadowScreenX;
    int shadowScreenY;
    long riseSpeed;
    long ballHeight;
    int ballFlags;
    int ballAnimation;
    int shadowAnimation;
    int ballDirection;
    boolean ballLaunched;
    boolean ballTossed;
    boolean ballHeld;
    boolean ballOnScreen;
    Sprite ballSprite;
    Sprite shadowSprite;
    int heightShift;
    int bounceCount;
    int[] scriptSizes;
    byte[][] playerAttributes;
    int[] unitAction;
    int[] lastAction;
    int[] velocityX;
    int[] velocityY;
    int[] lastVelocityX;
    int[] lastVelocityY;
    int[] unitFacing;
    int[] lastFacing;
    int[] fallVariant;
    int[] posX;
    int[] posY;
    int[] unitScreenX;
    int[] unitScreenY;
    int[] moveTargetX;
    int[] moveTargetY;
    int[] lastX;
    int[] lastY;
    int[] unitTeam;
    byte[] routeStep;
    long[] actionTimer;
    int[] markedPlayer;
    int[] userControlled;
    int[] markerCount;
    int[] openness;
    int[] maxSpeed;
    short[][] playerStats;
    int[] scriptCount;
    int[][][] unitScripts;
    int[] scriptIndex;
    int[] objectX;
    int[] objectY;
    int[] rosterIndex;
    int[] celebrationVariant;
    byte[] jerseyNumber;
    int[] objectTimer;
    boolean[] releaseFrameReached;
    boolean[] ballReleased;
    boolean[] onScreen;
    int[] unitFlags;
    Sprite[] sprites;
    int[] positionTypes;
    int[] routeLength;
    int[] assignments;
    int[] setPieceType;
    int[][] routeX;
    int[][] routeY;
    int[] zoneSize;
    int[] spawnCount;
    int[] spawnDelay;
    int[] lastScriptType;
    boolean ballKicked;
    int[] ballCarrier;
    int[] opponentTeam;
    int[] teamOriginX;
    int[] teamOriginY;
    int[] teamState;
    int[] receiverCount;
    boolean[] humanTeam;
    int[] passingYards;
    int[] rushingYards;
    int[] statsHome;
    int[] statsAway;
    short[][][] teamRosters;
    byte[] teamScores;
    int[] firstDowns;
    int[] teamDefending;
    int[] canAttack;
    int[] timeoutsLeft;
    int[] thirdDowns;
    int[] thirdDownConversions;
    byte[][] formationData;
    int[] levelX;
    int[] formationClass;
    int[] formationType;
    int[] formationIndex;
    short[] placedFormation;
    private static boolean[] soundLocked;
    int ballHandler;
    int[] timeouts;
    private static Object[] soundData;
    public static Player[] soundPlayers;
    private static final int startGameHash = "StartGame".hashCode();
    private static final int loadMenuHash = "LoadMenu".hashCode();
    private static final int menuGameHash = "MenuGame".hashCode();
    private static final int loadIgpHash = "LoadIGP".hashCode();
    private static final int igpHash = "IGP".hashCode();
    private static final int loadGameHash = "LoadGame".hashCode();
    private static final int inGameHash = "InGame".hashCode();
    public static long danceStart;
    public static int dancePhase = 0;
    public static long cutsceneStart;
    public static int cutscenePhase;
    public static boolean stepDone;
    public static int walkPause;
    public static int firstWalker;
    public static int lastSlot;
    private static final int CHOICE_SPRITE_BASE = 21;
    private static final int MAX_BUTTON_SLOTS = 5;
    private static final int SIZE_OF_CELL = 23;         // 求めるセルのサイズ
    private static final int DEFAULT_CPU_VEL = 3;
    public static final int GAME_FLAG_RUNNING = 1;
    public static final int GAME_FLAG_PAUSED = 2;

    public final void enableFullScreen() {
        boolean fullScreen;

        fullScreen = true;

        ((Canvas) this).setFullScreenMode(fullScreen);

        return;
    }

    public final void openUrl() {

        if (selectedUrl != null) {
            try {
                cGloftRBPF.midlet.platformRequest(selectedUrl);
            } catch (Exception e1) {
            }
        }
    }

    public final boolean pushCommand(int command) {
        // The command queue is an 8-slot ring indexed with & 7. commandWriteIndex is the write index and
        // commandReadIndex is the read index. One slot always stays empty, so equal indexes mean empty
        // and write+1 == read means full. That caps it at 7 pending commands.
        if ((GameScreen.commandWriteIndex + 1 & 7) == GameScreen.commandReadIndex) {
            // Queue full
            return false;
        }

        // Add command to queue
        GameScreen.commandQueue[GameScreen.commandWriteIndex] = command;
        // Advance the write index with wrap-around. For example, 7 becomes 0.
        GameScreen.commandWriteIndex = ++GameScreen.commandWriteIndex & 7;

        return true;
    }

    /**
     * This collapses the command queue to just the entry at the read index plus the new command. The
     * current command still dispatches, and whatever it queued behind itself is dropped.
     */
    public final void replaceCommand(int command) {

        // Drop everything queued after the current entry
        GameScreen.commandWriteIndex = GameScreen.commandReadIndex + 1 & 7;

        // The return value is ignored. The call is kept because it sets exitPending whenever the queue
        // is non-empty.
        this.hasPendingCommand();

        // Push the new command
        this.pushCommand(command);
    }

    /**
     * Reports whether any command is queued. As a side effect it sets exitPending to true whenever one
     * is, and this method never clears it.
     */
    public final boolean hasPendingCommand() {
        // Check if there are commands in the queue
        final boolean res = GameScreen.commandReadIndex != GameScreen.commandWriteIndex;

        if (res) {
            GameScreen.exitPending = true;
        }

        return res;
    }

    /**
     * This dispatches the command at the read index and does not advance that index. The same
     * command keeps running on every call until the queue is changed by replaceCommand or similar.
     */
    public final void dispatchCommand(final int phase) {

        // Get the current command from the queue
        this.dispatchEvent(
                GameScreen.commandQueue[GameScreen.commandReadIndex],
                phase);
        return;
    }

    /**
     * Commands are compared by the String.hashCode of their names. A command matching none of them
     * is silently ignored. Passing a raw hash that happens to collide would route to that handler.
     */
    public final void dispatchEvent(final int command, final int param) {
        if (command == startGameHash) {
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
     * heldKeys is the held-key bitmask after the last updateKeyState. Any bit of i counts, so a
     * multi-bit mask means "any of these held".
     */
    public static final boolean isKeyHeld(final int i) {
        return (GameScreen.heldKeys & i) != 0x0;
    }

    /**
     * This is true only for keys held now that were not held at the previous updateKeyState.
     * lastHeldKeys holds that previous mask, so the result is an edge, not a level.
     */
    public static final boolean isKeyPressed(final int i) {
        int n = 0;
        if ((GameScreen.heldKeys & ~GameScreen.lastHeldKeys & i) != 0x0) {
            n = 1;
        }
        return n != 0;
    }

    /**
     * This is true when any key went down since the previous update. Releases do not count.
     */
    public static final boolean hasKeyChange() {
        int n = 0;
        if ((GameScreen.heldKeys & ~GameScreen.lastHeldKeys) != 0x0) {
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
        GameScreen.keyReadIndex = (GameScreen.keyWriteIndex = 0x0);
        GameScreen.heldKeys = 0;
        GameScreen.lastHeldKeys = 0;
        GameScreen.keyEventCodes = null;
        GameScreen.keyEventActions = null;
        GameScreen.keyEventCodes = new int[16];
        GameScreen.keyEventActions = new int[16];
    }

    public static final void clearHeldKeys() {
        GameScreen.heldKeys = 0;
    }

    /**
     * Input events go into a 16-slot ring separate from the command queue. keyWriteIndex is the
     * write index and keyReadIndex is the read index, masked with & 0xF, and one slot stays empty.
     */
    public static final void enqueueKey(final int keyCode, final int keyAction) {

        // Queue full: reset the key state
        if ((GameScreen.keyWriteIndex + 1 & 0xF) == GameScreen.keyReadIndex) {
            GameScreen.clearKeyState();
            return;
        }

        // The key code must fit in bits 0..23 and be non-zero. That leaves bit 31 free to carry
        // the action in keyEventCodes. Out-of-range codes are ignored silently.
        if ((keyCode <= 0x0) || (keyCode >= 16777216)) {
            return;
        }
        // This packs action << 31 together with the key code. For example, a press of 0x10 is
        // stored as 0x80000010. The action is also kept unpacked in keyEventActions, which is what the
        // drain actually reads.
        GameScreen.keyEventCodes[GameScreen.keyWriteIndex] = (keyAction << 31 | keyCode);
        GameScreen.keyEventActions[GameScreen.keyWriteIndex] = keyAction;
        GameScreen.keyWriteIndex = (GameScreen.keyWriteIndex + 1 & 0xF);
    }

    /**
     * Applies all queued input events in order to the held mask. The flush parameter is not read
     * here.
     */
    public static final void updateKeyState(final boolean flush) {

        // Bits of the held-key mask to toggle
        int changed = 0;

        // Drain the queued key events
        while (GameScreen.keyReadIndex != GameScreen.keyWriteIndex) {
            int action = GameScreen.keyEventActions[GameScreen.keyReadIndex];
            int mask = (GameScreen.keyEventCodes[GameScreen.keyReadIndex] & 0x7FFFFFFF);

            // A press toggles only when some bit of the mask is not yet held. This keeps a
            // repeated press from turning a held key back off.
            if (action == 1) {
                // Key press
                if (((GameScreen.heldKeys ^ changed) & mask) != mask) {
                    changed ^= mask;
                }
            } else if (((GameScreen.heldKeys ^ changed) & mask) != 0) {
                // Key release
                changed ^= mask;
            }

            // Next key in queue
            GameScreen.keyReadIndex = (GameScreen.keyReadIndex + 1 & 0xF);
        }

        // The old mask must be saved before the delta is applied. isKeyPressed and hasKeyChange
        // compare against it.
        GameScreen.lastHeldKeys = GameScreen.heldKeys;
        GameScreen.heldKeys ^= changed;
    }

    /**
     * The param values act as the phases of a state handler. 3 enters, 2 paints, 1 updates, and 5
     * exits. The same phases appear in runMenuLoad. animState steps the splash through loading,
     * animation setup, animation playback and leaving.
     */
    private void runStart(int param) {
        if (param == 3) {
            animState = 0;
            packEntries = null;
            rightSoftKeyLabel = -1;
            leftSoftKeyLabel = -1;
            seasonMatch = -1;
            int i = 0;
            // Scans 13 app URL slots. The first three count as set unless they hold "del". The
            // rest also treat "no" and the empty string as unset. Any set slot raises hasMoreGames.
            for (i = 0; i < 13; i++) {
                String addr = null;
                if ((addr = MenuScreen.getAppUrl(i)) != null) {
                    if (i < 3) {
                        if (!addr.equals("del")) {
                            hasMoreGames = true;
                        }
                    } else if ((!addr.equals("del")) && (!addr.equals("no"))
                            && (!addr.equals(""))) {
                        hasMoreGames = true;
                    }
                }
            }
            frameBudget = 120;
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
                splashSprite.update();
                splashSprite.draw(screenGraphics);
                // When the splash animation finishes, this switches to animation 1 and shows the
                // wait text. It then advances to state 3, where update builds the position names
                // and moves on to menu loading.
                if (splashSprite.isAnimationDone()) {
                    splashSprite.setAnimation(1);
                    splashSprite.update();
                    // The palette is switched only for this draw and then restored to 0, so other
                    // text keeps the default colors.
                    currentFont.style.palette = 1;
                    drawText(screenGraphics, "PLEASE WAIT", 88, 212, 12, 1);
                    currentFont.style.palette = 0;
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
                splashSprite = loadSprite(0, 0, true, false);
                loadFont();
                bannerAnimation = loadSpriteWithPalette(2, 0, true, 0, 0, false);
                buttonImage = loadImage(3, false, 0);
                imageQ = loadImage(4, false, 0);
                imageR = loadImage(5, false, 0);
                kickPlayIcon = loadImage(6, false, 0);
                ballImage = loadImage(7, false, 0);
                slotIconSprite = loadSprite(8, 0, true, false);
                overlayAnimation = loadSprite(9, 0, true, false);
                tutorialText = loadBytes(10, true, 0);
                animState++;
            } else if (animState == 1) {
                splashSprite.setAnimation(0);
                splashSprite.setPosition(88, 120);
                splashSprite.update();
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
                // vibrationMode is set to 1 only when the persisted state cannot be loaded or saved.
                if (!MenuScreen.persistState(false)) {
                    vibrationMode = 1;
                    MenuScreen.resetSaveData(); // no saved records yet: start them empty, the match end writes them
                }
                screenId = 29;
                fallbackScreen = 28;
                dialogTitleId = 62;
                dialogCode = 101;
                // Draws the empty loading-bar frame before replaceCommand hands control to the menu
                // loader, which keeps redrawing the same bar.
                screenGraphics.setColor(6316128);
                screenGraphics.drawRect(44, 213, 88, 2);
                // replaceCommand discards anything else queued, so the menu loader becomes the next
                // command run.
                replaceCommand(GameScreen.loadMenuHash);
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
     * Loads the menu assets one step per update call, with loadStep as the step counter. Steps 0..9
     * end by queueing the menu scene command.
     */
    private void runMenuLoad(int param) {
        if (param == 3) {
            loadStep = 0;
            this.loadTarget = 10;
            System.gc();
            return;
        }
        if (param == 2) {
            int i;
            // The divisor for the progress bar is loadTarget, which enter sets to 10. If loadTarget is 0
            // or less, loadStep + 4 is used instead so the division by i is never by zero.
            if ((i = this.loadTarget) <= 0) {
                i = loadStep + 4;
            }
            if (splashSprite != null) {
                screenGraphics.setColor(16777215);
                screenGraphics.fillRect(0, 0, 176, 220);
                splashSprite.setPosition(88, 120);
                splashSprite.setAnimation(1);
                splashSprite.update();
                splashSprite.draw(screenGraphics);
                currentFont.style.palette = 1;
                drawText(screenGraphics, "PLEASE WAIT", 88, 212, 12, 1);
                currentFont.style.palette = 0;
                // animState is incremented on every paint while splashSprite exists, so its value here
                // depends on how often the screen repaints.
                animState++;
            }
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            screenGraphics.setColor(16747600);
            // The fill width is 88 * loadStep / 10 - 4. For example, step 5 gives 40 pixels. At
            // step 0 the width is -4, so nothing visible is filled. The frame is then redrawn on
            // top.
            screenGraphics.fillRect(44, 213, 88 * loadStep / i - 4, 2);
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            return;
        }
        if (param == 1) {
            // Each case performs one slice of the loading and increments loadStep. That lets paint
            // show progress between slices. The order of the cases sets which assets exist by the
            // time the menu starts.
            switch (loadStep) {
                case 0:
                    screenGraphics.setColor(6316128);
                    screenGraphics.drawRect(44, 213, 88, 2);
                    buildingSprites = false;
                    iconImage = loadImage(0, false, 1);
                    titleImage = loadImage(1, false, 1);
                    loadStep++;
                    break;
                case 1:
                    menuBackground = loadImage(2, false, 1);
                    loadStep++;
                    break;
                case 2:
                    arrowImage = loadImage(3, false, 1);
                    versusImage = loadImage(4, false, 1);
                    loadStep++;
                    break;
                case 3:
                    logoFrameImage = loadImage(5, false, 1);
                    headerImage = loadImage(6, false, 1);
                    coachImage = loadImage(7, false, 1);
                    loadStep++;
                    break;
                case 4:
                    playerPanelImage = loadImage(40, false, 1);
                    uniformSprite = loadSprite(41, 1, false, false);
                    playerFigure = loadSprite(42, 1, false, false);
                    loadStep++;
                    break;
                case 5:
                    teamRatings = loadBytes(43, false, 1);
                    matchups = loadBytes(44, false, 1);
                    loadStep++;
                    break;
                case 6:
                    textData = loadBytes(45, true, 1);
                    loadStep++;
                    break;
                case 7:
                    // loadStep is incremented before the loop, unlike the other cases.
                    loadStep++;
                    teamLogos = new Image[32];
                    for (int i = 0; i < 32; i++) {
                        // Logos use resource ids 8..39, which is why the next id used is 40.
                        // Only the last load passes true, which is the same flag given to the
                        // final load in the other batches.
                        this.teamLogos[i] = loadImage(8 + i, i == 31, 1);
                    }
                    break;
                case 8:
                    // Seven player slots, 0..6, are loaded. Only the last call passes true,
                    // matching the portrait batch.
                    this.loadSound(0, false, 10);
                    this.loadSound(1, false, 10);
                    this.loadSound(2, false, 10);
                    this.loadSound(3, false, 10);
                    this.loadSound(4, false, 10);
                    this.loadSound(5, false, 10);
                    this.loadSound(6, true, 10);

                    loadStep++;
                    break;

                case 9:
                    // The menu scene command replaces this loader in the queue. loadStep then goes
                    // past 9, and no case handles later update calls.
                    this.replaceCommand(menuGameHash);
                    loadStep++;
                    break;
            }
            return;
        }
        // On exit the loading animation sprite is freed and cleared to null. Later paint calls in
        // runMenuLoad skip drawing it because of that null check.
        if ((param == 5) && (splashSprite != null)) {
            splashSprite.free();
            splashSprite = null;
            System.gc();
            return;
        }
    }

  /**
   * Paints or updates the menu screen selected by screenId. State 3 resets the matchup selection,
   * state 2 paints the current screen, state 1 handles input for it, and state 5 does nothing.
   */
  private void dispatchScene(int state) {
    // Resetting the matchup puts both team indexes back to 0 and gives the cursor to the home
    // side.
    if ((state) == 3) {
      homeTeam = 0;
      awayTeam = 0;
      awayFocused = false;
      return;
    }
    if ((state) == 2) {
    // Screens 28 and above draw their own background, so only the lower screen ids get the shared
    // overlay first.
    if ((screenId) < 28) {
      drawOverlay(screenGraphics, menuBackground);
    }
    switch (this.screenId) {
    case 0:
      paintSelectDialog(screenGraphics, dialogTitleId, dialogCode);
      break;
    case 1:
      if (!hasMoreGames) {
        drawMenuList(screenGraphics, 8, 441);
      } else {
        drawMenuList(screenGraphics, 8, 354);
      }
      break;
    case 2:
      // needsRedraw asks for the static parts to be repainted once. fullRedraw asks for the outer
      // chrome (header, tabs, fixed labels) as well. Both flags are cleared at the end of the
      // block, so later frames only repaint the animated parts.
      if (needsRedraw) {
        // The highlighted tab and the framed box follow the side that currently takes the
        // left/right keys.
        if (awayFocused) {
          if (fullRedraw) {
            drawRoundedTab(screenGraphics, -20, 28, 88, 16, 3423317, 0);
            drawRoundedTab(screenGraphics, 108, 28, 88, 17, 8388608, 0);
            drawCappedTab(screenGraphics, -15, 102, 40, 12, 3423317, 0);
            drawRoundedTab(screenGraphics, 151, 102, 40, 12, 8388608, 0);
          }
          screenGraphics.setColor(14636570);
          screenGraphics.fillRect(89, 47, 85, 53);
          screenGraphics.setColor(16773632);
          screenGraphics.drawRect(90, 48, 82, 50);
        } else {
          if (fullRedraw) {
            drawRoundedTab(screenGraphics, -20, 28, 88, 16, 8388608, 0);
            drawRoundedTab(screenGraphics, 108, 28, 88, 17, 3423317, 0);
            drawCappedTab(screenGraphics, -15, 102, 40, 12, 8388608, 0);
            drawRoundedTab(screenGraphics, 151, 102, 40, 12, 3423317, 0);
          }
          screenGraphics.setColor(14636570);
          screenGraphics.fillRect(2, 47, 85, 53);
          screenGraphics.setColor(16773632);
          screenGraphics.drawRect(3, 48, 82, 50);
        }
        drawRoundedTab(screenGraphics, 10, 118, 156, 12, 3423317, 0);
        screenGraphics.fillRect(0, 134, 176, 43);
        currentFont.style.palette = 4;
        drawText(screenGraphics, getText(cityNameIds[homeTeam]), 44, 128, 12, 1);
        drawText(screenGraphics, getText(cityNameIds[awayTeam]), 132, 128, 12, 1);
        currentFont.style.palette = 0;
        bannerAnimation.setPosition(32, 145);
        // teamRatings holds four bytes per team. Byte 0 is shown as two digit sprites: the units digit
        // at x 32 and the tens digit at x 20. For example, 87 shows animation 7 at x 32 and
        // animation 8 at x 20. Values above 99 would give a tens index above 9.
        bannerAnimation.setAnimation(teamRatings[homeTeam * 4] % 10);
        bannerAnimation.update();
        bannerAnimation.draw(screenGraphics);
        bannerAnimation.setPosition(20, 145);
        bannerAnimation.setAnimation(teamRatings[homeTeam * 4] / 10);
        bannerAnimation.update();
        bannerAnimation.draw(screenGraphics);
        bannerAnimation.setPosition(144, 145);
        bannerAnimation.setAnimation(teamRatings[awayTeam * 4] % 10);
        bannerAnimation.update();
        bannerAnimation.draw(screenGraphics);
        bannerAnimation.setPosition(132, 145);
        bannerAnimation.setAnimation(teamRatings[awayTeam * 4] / 10);
        bannerAnimation.update();
        bannerAnimation.draw(screenGraphics);
        // Bytes 1 to 3 of the team's block in teamRatings fill the three category rows. Each value is
        // drawn both as a bar and as a number.
        for (int k = 1; k < 4; k++) {
          // category name between the two team columns
          drawText(screenGraphics, getText(ratingNameIds[k]), 88, 144 + k * 10, 12, 1);
          // away team bar and value
          drawProgressBar(screenGraphics, 116, 136 + k * 10, 56, 7, 12895232, 16777215, 12582912, teamRatings[awayTeam * 4 + k]);
          // Appending to an empty string turns the byte into its decimal text.
          drawText(screenGraphics, new StringBuffer().append("").append(teamRatings[awayTeam * 4 + k]).toString(), 146, 144 + k * 10, 12, 1);
          // home team bar and value
          drawProgressBar(screenGraphics, 4, 136 + k * 10, 56, 7, 12895232, 16777215, 12582912, teamRatings[homeTeam * 4 + k]);
          drawText(screenGraphics, new StringBuffer().append("").append(teamRatings[homeTeam * 4 + k]).toString(), 33, 144 + k * 10, 12, 1);
        }
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1362), 88, 14, 12, 1);
          screenGraphics.drawLine(0, 132, 176, 132);
          screenGraphics.drawLine(0, 178, 176, 178);
          drawText(screenGraphics, getText(52), 2, 112, 12, 4);
          drawText(screenGraphics, getText(57), 174, 112, 12, 8);
          bannerAnimation.setPosition(20, 36);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.draw(screenGraphics);
          bannerAnimation.setPosition(146, 36);
          bannerAnimation.setAnimation(35);
          bannerAnimation.update();
          bannerAnimation.draw(screenGraphics);
          drawText(screenGraphics, "ROSTER(#)", 88, 214, 12, 1);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      // Each team uses row homeTeam*2 of queueHead. Columns 8 and 5 are passed to drawTwinkleBox
      // as its two extra values.
      homeLineColor = uniformSprite.style.queueHead[homeTeam * 2][8];
      homeFillColor = uniformSprite.style.queueHead[homeTeam * 2][5];
      awayLineColor = uniformSprite.style.queueHead[awayTeam * 2][8];
      awayFillColor = uniformSprite.style.queueHead[awayTeam * 2][5];
      drawTwinkleBox(screenGraphics, 5, 50, 80, 48, homeLineColor, homeFillColor, 0);
      drawTwinkleBox(screenGraphics, 92, 50, 80, 48, awayLineColor, awayFillColor, 1);
      screenGraphics.drawImage(teamLogos[homeTeam], 44, 75, 3);
      screenGraphics.drawImage(teamLogos[awayTeam], 132, 75, 3);
      // Alternates the arrow colour every 10 frames, so the arrows blink with a 20-frame period.
      if (((frameCounter) % 20) > 10) {
        screenGraphics.setColor(16777215);
      } else {
        screenGraphics.setColor(11053256);
      }
      // The four arrows surround the box of whichever side is being edited.
      if (awayFocused) {
        drawArrowHead(screenGraphics, 132, 49, 1);
        drawArrowHead(screenGraphics, 132, 97, 4);
        drawArrowHead(screenGraphics, 91, 74, 8);
        drawArrowHead(screenGraphics, 171, 74, 2);
      } else {
        drawArrowHead(screenGraphics, 44, 49, 1);
        drawArrowHead(screenGraphics, 44, 97, 4);
        drawArrowHead(screenGraphics, 4, 74, 8);
        drawArrowHead(screenGraphics, 84, 74, 2);
      }
      break;
    case 3:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1221), 88, 14, 12, 1);
          screenGraphics.setClip(27, 167, 23, 8);
          screenGraphics.drawImage(menuBackground, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          screenGraphics.setClip(127, 28, 23, 8);
          screenGraphics.drawImage(menuBackground, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          currentFont.style.palette = 1;
          drawText(screenGraphics, getText(uniformNameIds[homeUniform]), 38, 194, 12, 1);
          drawText(screenGraphics, getText(uniformNameIds[awayUniform]), 138, 35, 12, 1);
          currentFont.style.palette = 0;
          // Halving the image size centres a logo on a point while still drawing with anchor 0.
          int hw = teamLogos[homeTeam].getWidth() >> 1, hh = teamLogos[homeTeam].getHeight() >> 1;
          // Home team logo
          screenGraphics.drawImage(teamLogos[homeTeam], 38 - hw, 48 - hh, 0);
          bannerAnimation.setPosition(38 - hw, 42 - hh);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.draw(screenGraphics);
          hw = teamLogos[awayTeam].getWidth() >> 1;
          hh = teamLogos[awayTeam].getHeight() >> 1;
          // Away team logo
          screenGraphics.drawImage(teamLogos[awayTeam], 138 - hw, 172 - hh, 0);
          // The badge is placed relative to the away logo's bottom-right corner, not its centre.
          bannerAnimation.setPosition(138 + hw - 5, 178 + hh);
          bannerAnimation.setAnimation(35);
          bannerAnimation.update();
          bannerAnimation.draw(screenGraphics);
          drawText(screenGraphics, getText(teamNameIds[homeTeam]), 38, 75, 12, 1);
          drawText(screenGraphics, getText(teamNameIds[awayTeam]), 138, 155, 12, 1);
        }
        // palette selects the sprite row as team*2 + side, so every team has two variants, one
        // per side.
        uniformSprite.style.palette = homeTeam * 2 + homeUniform;
        uniformSprite.setAnimation(homeUniform);
        uniformSprite.setPosition(36, 128);
        uniformSprite.draw(screenGraphics);
        uniformSprite.style.palette = awayTeam * 2 + awayUniform;
        uniformSprite.setAnimation(awayUniform);
        uniformSprite.setPosition(138, 88);
        uniformSprite.draw(screenGraphics);
        // Clears the cursor column by repainting the background through a clip before the four
        // choice boxes are drawn again.
        screenGraphics.setClip(74, 80, 29, 52);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        screenGraphics.setColor(6035996);
        for (int k = 0; k < 4; k++) {
          // Four rows are drawn, matching listLength 4 set on entry. cursorRow picks which one is
          // highlighted.
          if ((cursorRow) == k) {
            // Cursor box
            drawRoundedTab(screenGraphics, 84, 82 + k * 12, 8, 8, 8388608, 2);
          } else {
            drawRoundedTab(screenGraphics, 84, 82 + k * 12, 8, 8, 3423317, 0);
          }
          // Draw list items 1,2,3,4
          drawText(screenGraphics, new StringBuffer().append("").append(k + 1).toString(), 89, 78 + (k + 1) * 12, 12, 1);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      // Runs every frame: the area above and below the list is cleared and the arrows are drawn
      // again at the current bounce offset.
      screenGraphics.setColor(8388608);
      screenGraphics.setClip(84, 69, 8, 8);
      screenGraphics.drawImage(menuBackground, 0, 0, 0);
      // Top bouncing arrow
      drawArrowHead(screenGraphics, 88, 76 - bounce[(frameCounter) % 10], 1);
      screenGraphics.setClip(84, 130, 8, 8);
      screenGraphics.drawImage(menuBackground, 0, 0, 0);
      // Bottom bouncing arrow
      drawArrowHead(screenGraphics, 88, 130 + bounce[(frameCounter) % 10], 4);
      screenGraphics.setClip(0, 0, 176, 220);
      // The selected box cycles through the six blinkColors, one per frame.
      drawRoundedTab(screenGraphics, 84, 82 + cursorRow * 12, 8, 8, blinkColors[(frameCounter) % 6], 2);
      drawText(screenGraphics, new StringBuffer().append("").append(cursorRow + 1).toString(), 89, 78 + (cursorRow + 1) * 12, 12, 1);
      break;
    case 4:
      drawMenuList(screenGraphics, 8, 836);
      break;
    case 5:
      paintAboutScreen(screenGraphics);
      break;
    case 6:
      drawMenuList(screenGraphics, 8, 872);
      break;
    case 7: {
      if (needsRedraw) {
        // homeTeam follows the list cursor, so the portrait and stats match the highlighted team.
        homeTeam = scrollOffset + cursorRow;
        drawStatsPanel(screenGraphics);
      }
      screenGraphics.setClip(3, 36, 60, 40);
      drawTwinkleBox(screenGraphics, 3, 36, 60, 40, uniformSprite.style.queueHead[homeTeam * 2][8],
          uniformSprite.style.queueHead[homeTeam * 2][5], 0);
      screenGraphics.setClip(0, 0, 176, 220);
      int hw = teamLogos[homeTeam].getWidth() >> 1, hh = teamLogos[homeTeam].getHeight() >> 1;
      screenGraphics.drawImage(teamLogos[homeTeam], 35 - hw, 57 - hh, 0);
      bannerAnimation.setPosition(15, 45);
      bannerAnimation.setAnimation(34);
      bannerAnimation.update();
      bannerAnimation.draw(screenGraphics);
      drawMenuList(screenGraphics, 5, 1362);
      break;
    }
    case 8:
      drawMenuList(screenGraphics, 8, 952);
      break;
    case 9:
      drawMenuList(screenGraphics, 8, 1000);
      break;
    case 10:
      drawMenuList(screenGraphics, 8, 1062);
      break;
    case 11:
      drawMenuList(screenGraphics, 8, 1126);
      break;
    case 12:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1079), 88, 14, 12, 1);
        }
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // indexes[0] is the team, indexes[1] the position group and indexes[2] the column cursor
        // on this screen.
        int hw = teamLogos[indexes[0]].getWidth() >> 1;
        int hh = teamLogos[indexes[0]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[indexes[0]], 25 - hw, 56 - hh, 0);
        // Team name
        drawText(screenGraphics, getText(teamNameIds[indexes[0]]), 55, 42, 13, 4);
        // The name comes from column 3 of the selected player row and the jersey number from
        // column 0.
        drawText(screenGraphics, new StringBuffer().append(getText(teamStats[indexes[1]][pageOffset + rowOffset][3])).append(" #").append(teamStats[indexes[1]][pageOffset + rowOffset][0]).toString(), 166, 55, 12, 8);
        screenGraphics.setClip(60, 57, 116, 10);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Player height and weight
        drawText(screenGraphics, new StringBuffer().append("H.").append(teamStats[indexes[1]][pageOffset + rowOffset][4] / 12).append("'").append(teamStats[indexes[1]][pageOffset + rowOffset][4] % 12).append("\" W.").append(teamStats[indexes[1]][pageOffset + rowOffset][5]).append(" LBS").toString(), 166, 66, 12, 8);
        drawRoundedTab(screenGraphics, 16, 85, 144, 12, 8388608, 0);
        // Ratings group title
        drawText(screenGraphics, getText(ratingNameIds[indexes[1] + 1]), 88, 95, 12, 1);
        screenGraphics.setClip(4, 100, 172, 80);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Selected row
        drawRoundedTab(screenGraphics, 16, 125 + rowOffset * 12 - 10, 144, 12, 7368863, 0);
        // Selected column
        drawRoundedTab(screenGraphics, 13 + (columnOffset + 1) * 30, 125 + rowOffset * 12 - 10, 0, 12, 16776960, 0);
        // Columns 1 to 5 are refilled from the group's rating table, starting at the scroll offset
        // columnCount2. For example, columnCount2 2 shows entries 2 to 6.
        for (int k = 1; k < 6; k++) {
          if (indexes[1] == 0) {
            labelKeys[k] = offenseColumnIds[columnCount2 + k - 1];
          } else if (indexes[1] == 1) {
            labelKeys[k] = defenseColumnIds[columnCount2 + k - 1];
          } else if (indexes[1] == 2) {
            labelKeys[k] = specialTeamsColumnIds[columnCount2 + k - 1];
          }
        }
        for (int k = 0; k < 6; k++) {
          drawText(screenGraphics, getText(labelKeys[k]), 13 + k * 30, 110, 12, 1);
          for (int l = 0; l < 5; l++) {
            // This label key marks the position column, which holds an index into positionNames
            // instead of a number.
            if (labelKeys[k] == 2195) {
              // position column
              drawText(screenGraphics, positionNames[teamStats[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])]], 13 + k * 30, 125 + l * 12, 12, 1);
            } else {
              // Zero or negative ratings are shown as a dash.
              if (teamStats[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])] > 0) {
                drawText(screenGraphics, new StringBuffer().append("").append(teamStats[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])]).toString(), 13 + k * 30, 125 + l * 12, 12, 1);
              } else {
                drawText(screenGraphics, "-", 13 + k * 30, 125 + l * 12, 12, 1);
              }
            }
          }
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      // Blinks with a 10-frame cycle: light for 6 frames, dim for 4.
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      // The arrow pair marks which selector the left/right keys change: 0 is the team, 1 the
      // group, 2 the column list.
      if ((focusedSelector) == 0) {
        drawArrowHead(screenGraphics, 50, 37, 8);
        drawArrowHead(screenGraphics, 166, 37, 2);
      } else if ((focusedSelector) == 1) {
        drawArrowHead(screenGraphics, 55, 90, 8);
        drawArrowHead(screenGraphics, 120, 90, 2);
      } else if ((focusedSelector) == 2) {
        if (((frameCounter) % 10) > 3) {
          screenGraphics.setColor(8388608);
        }
        drawArrowHead(screenGraphics, 88, 101, 1);
        drawArrowHead(screenGraphics, 88, 172, 4);
      }
      break;
    case 13:
      if (needsRedraw) {
        // selectedGroup holds the team index on this screen.
        int teamId = selectedGroup;
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(884), 88, 14, 12, 1);
          drawRoundedTab(screenGraphics, 14, 80, 148, 12, 8388608, 0);
          drawText(screenGraphics, getText(2584), 12, 90, 13, 4);
          drawText(screenGraphics, getText(2590), 40, 90, 13, 4);
          drawText(screenGraphics, getText(2595), 90, 90, 13, 4);
          drawText(screenGraphics, getText(2599), 133, 90, 13, 4);
        }
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        int hw = teamLogos[teamId].getWidth() >> 1;
        int hh = teamLogos[teamId].getHeight() >> 1;
        // Team Logo
        screenGraphics.drawImage(teamLogos[teamId], 25 - hw, 56 - hh, 0);
        drawRoundedTab(screenGraphics, 59, 58, 106, 12, 7368863, 0);
        drawText(screenGraphics, getText(teamNameIds[teamId]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2575)).append(" ").append(getText(2580)).toString(), 53, 55, 12, 4);
        // Team Record
        drawText(screenGraphics, recordString(teamId), 166, 55, 12, 8);
        drawText(screenGraphics, new StringBuffer().append(getText(2595)).append(" ").append(getText(2580)).toString(), 53, 68, 12, 4);
        screenGraphics.setClip(0, 95, 176, 85);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Five schedule rows are visible, starting at scroll position scrollOffset.
        for (int k = 0; k < 5; k++) {
          int color = 7368863, isSelected = 0, ofs = k * 15 + 101, idx = scrollOffset + k;
          String vs = "VS";
          // negative entries are away games
          int opponentId = listedGames[idx];
          // matchups holds four bytes per game: home team, away team, and two more values. For a
          // home game the opponent is the away team in byte 1.
          int rowData = matchups[(Math.abs(opponentId) << 2) + 1];
          // For an away game the opponent is the home team, and the row is prefixed with "@".
          if (opponentId < 0) {
            vs = "@";
            rowData = matchups[Math.abs(opponentId) << 2];
          }
          // Byte 2 of the game record selects the first trait label shown in the row.
          int teamId2 = matchups[(Math.abs(opponentId) << 2) + 2];
          // Only the highlighted row updates the opponent record line under the header.
          if ((k) == cursorRow) {
            color = 8388608;
            isSelected = 1;
            // Opponent team record
            drawText(screenGraphics, recordString(rowData), 166, 68, 12,8);
          }
          drawRoundedTab(screenGraphics, 14, ofs, 0, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 38, ofs, 26, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 88, ofs, 26, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 138, ofs, 22, 12, color, isSelected);
          drawText(screenGraphics, new StringBuffer().append("").append(idx + 1).toString(), 12, ofs + 10, 12, 4);
          drawText(screenGraphics, getText(markerX[teamId2]), 32, ofs + 10, 12, 4);
          // opponent
          drawText(screenGraphics, new StringBuffer().append(vs).append(" ").append(getText(cityAbbreviationIds[rowData])).toString(), 84, ofs + 10, 12, 4);
          
          // gameResults holds ten bytes per game. Byte 0 is the home score and byte 1 the away score.
          // A negative byte 0 marks a game that has not been played and shows "-".
          if (gameResults[Math.abs(opponentId) * 10] >= 0) {
            String sv1 = "";
            // The result letter is from the viewed team's side. A higher home score is a win at
            // home but a loss away.
            if (gameResults[Math.abs(opponentId) * 10] > gameResults[Math.abs(opponentId) * 10 + 1]) {
              sv1 = opponentId<0 ? "L" : "W";
            } else if (gameResults[Math.abs(opponentId) * 10] < gameResults[Math.abs(opponentId) * 10 + 1]) {
              sv1 = opponentId<0 ? "W" : "L";
            } else {
              sv1 = "D";
            }
            // game result
            drawText(screenGraphics, new StringBuffer().append(sv1).append(gameResults[Math.abs(opponentId) * 10]).append("-").append(gameResults[Math.abs(opponentId) * 10 + 1]).toString(), 150, ofs + 10, 12, 1);
          } else {
            drawText(screenGraphics, "-", 150, ofs + 10, 12, 1);
          }
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 50, 37, 8);
      drawArrowHead(screenGraphics, 166, 37, 2);
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      // Top - Bottom arrows in the row list
      drawArrowHead(screenGraphics, 88, 96, 1);
      drawArrowHead(screenGraphics, 88, 175, 4);
      break;
    case 14:
      if (needsRedraw) {
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // Transform 3 draws the header image turned half a turn, mirroring the left header at the
        // other side.
        screenGraphics.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 3, 124, 31, 0);
        screenGraphics.drawImage(versusImage, 88, 57, 3);
        for (int k = 0; k < 16; k++) {
          // The bracket view lists the 16 games of one group. Group g covers game indexes g*16 to
          // g*16+15.
          listedGames[k] = (selectedGroup * 16) + k;
        }
        screenGraphics.setClip(0, 97, 176, 83);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Three entries are visible, starting at scroll position scrollOffset.
        for (int k = 0; k < 3; k++) {
          int color = 7368863, ofs = k * 25 + 103, idx = scrollOffset + k;
          int rosterData = listedGames[idx];
          int awayTeamId = matchups[Math.abs(rosterData) << 2];
          int awayTeamId2 = matchups[(Math.abs(rosterData) << 2) + 1];
          int expRank = matchups[(Math.abs(rosterData) << 2) + 2];
          int expRank2 = matchups[(Math.abs(rosterData) << 2) + 3];
          // The highlighted entry also fills the header with both teams' names and logos.
          if ((k) == cursorRow) {
            color = 8388608;
            screenGraphics.setColor(color);
            screenGraphics.drawLine(0, ofs - 2, 176, ofs - 2);
            screenGraphics.drawLine(0, ofs + 23, 176, ofs + 23);
            drawText(screenGraphics, getText(teamNameIds[awayTeamId]), 88, 41, 12, 1);
            drawText(screenGraphics, getText(teamNameIds[awayTeamId2]), 88, 81, 12, 1);
            int hw = teamLogos[awayTeamId].getWidth() >> 1;
            int hh = teamLogos[awayTeamId].getHeight() >> 1;
            screenGraphics.drawImage(teamLogos[awayTeamId], 25 - hw, 56 - hh, 0);
            // The badge marks whichever side is the player's team, playerTeam.
            if (awayTeamId == playerTeam) {
              bannerAnimation.setPosition(25 - hw, 56 - hh);
              bannerAnimation.setAnimation(34);
              bannerAnimation.update();
              bannerAnimation.draw(screenGraphics);
            }
            hw = teamLogos[awayTeamId2].getWidth() >> 1;
            hh = teamLogos[awayTeamId2].getHeight() >> 1;
            screenGraphics.drawImage(teamLogos[awayTeamId2], 151 - hw, 57 - hh, 0);
            if (awayTeamId2 == playerTeam) {
              bannerAnimation.setPosition(151 - hw, 57 - hh);
              bannerAnimation.setAnimation(34);
              bannerAnimation.update();
              bannerAnimation.draw(screenGraphics);
            }
          }
          screenGraphics.setColor(color);
          screenGraphics.fillRect(2, ofs, 52, 22);
          screenGraphics.fillRect(56, ofs, 36, 22);
          screenGraphics.fillRect(94, ofs, 43, 22);
          screenGraphics.fillRect(139, ofs, 35, 22);
          // palette 1 highlights the player's team name. It is reset to 0 right after, so later
          // text is unaffected.
          if (awayTeamId == playerTeam) {
            currentFont.style.palette = 1;
          }
          drawText(screenGraphics, new StringBuffer().append(getText(cityAbbreviationIds[awayTeamId])).append(" VS").toString(), 28, ofs + 10, 12, 1);
          currentFont.style.palette = 0;
          if (awayTeamId2 == playerTeam) {
            currentFont.style.palette = 1;
          }
          drawText(screenGraphics, getText(cityAbbreviationIds[awayTeamId2]), 28, ofs + 20, 12, 1);
          currentFont.style.palette = 0;
          // Team records
          drawText(screenGraphics, recordString(awayTeamId), 74, ofs + 10, 12, 1);
          drawText(screenGraphics, recordString(awayTeamId2), 74, ofs + 20, 12, 1);
          drawText(screenGraphics, getText(markerX[expRank]), 114, ofs + 10, 12, 1);
          drawText(screenGraphics, getText(tempValues[expRank2]), 114, ofs + 20, 12, 1);
          // Scores are shown only once byte 0 of the game record is zero or more.
          if (gameResults[rosterData * 10] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(gameResults[rosterData * 10]).toString(), 157, ofs + 10, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(gameResults[rosterData * 10 + 1]).toString(), 157, ofs + 20, 12, 1);
          } else {
            drawText(screenGraphics, "-", 155, ofs + 10, 12, 1);
            drawText(screenGraphics, "-", 155, ofs + 20, 12, 1);
          }
        }
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1145), 88, 14, 12, 1);
          drawRoundedTab(screenGraphics, 14, 85, 148, 12, 8388608, 0);
          drawText(screenGraphics, getText(2580), 74, 95, 13, 1);
          drawText(screenGraphics, getText(2590), 114, 95, 13, 1);
          drawText(screenGraphics, getText(2599), 133, 95, 13, 4);
        }
        screenGraphics.setColor(8388608);
        // Covers the previous group number before drawing the new one.
        screenGraphics.fillRect(34, 86, 14, 11);
        drawText(screenGraphics, new StringBuffer().append(getText(2587)).append("  ").append(selectedGroup + 1).toString(), 12, 95, 13, 4);
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 33, 90, 8);
      drawArrowHead(screenGraphics, 48, 90, 2);
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      // Top - Bottom Arrows in the row list
      drawArrowHead(screenGraphics, 88, 101, 1);
      drawArrowHead(screenGraphics, 88, 178, 4);
      break;
    case 15:
      if (needsRedraw) {
        drawHeaderBar(screenGraphics, 18, 4, 140);
        drawText(screenGraphics, getText(1180), 88, 14, 12, 1);
        for (int k = 0; k < 2; k++) {
          screenGraphics.setClip(0, 129 + k * 16 - 2, 176, 16);
          screenGraphics.drawImage(menuBackground, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          if ((k) == cursorRow) {
            drawRoundedTab(screenGraphics, 33, 129 + k * 16, 110, 12, 8388608, 2);
          } else {
            drawRoundedTab(screenGraphics, 33, 129 + k * 16, 110, 12, 3423317, 0);
          }
          if (k == 0) {
            drawText(screenGraphics, getText(1197), 88, 129 + k * 16 + 10, 12, 1);
          } else {
            drawText(screenGraphics, getText(1207), 88, 129 + k * 16 + 10, 12, 1);
          }
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 3, 124, 31, 0);
        // seasonMatch is the game index. Its home and away team ids sit at matchups[game*4] and
        // [game*4+1].
        int hw = teamLogos[matchups[seasonMatch << 2]].getWidth() >> 1;
        int hh = teamLogos[matchups[seasonMatch << 2]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[matchups[seasonMatch << 2]], 25 - hw, 56 - hh, 0);
        hw = teamLogos[matchups[(seasonMatch << 2) + 1]].getWidth() >> 1;
        hh = teamLogos[matchups[(seasonMatch << 2) + 1]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[matchups[(seasonMatch << 2) + 1]], 151 - hw, 57 - hh, 0);
        screenGraphics.drawImage(versusImage, 88, 57, 3);
        drawText(screenGraphics, getText(teamNameIds[matchups[seasonMatch << 2]]), 88, 41, 12, 1);
        drawText(screenGraphics, getText(teamNameIds[matchups[(seasonMatch << 2) + 1]]), 88, 81, 12, 1);
        needsRedraw = false;
        fullRedraw = false;
      }
      break;
    case 16:
      if (needsRedraw) {
        screenGraphics.setClip(50, 58, 125, 24);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1018), 88, 14, 12, 1);
          screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
          int hw = teamLogos[playerTeam].getWidth() >> 1;
          int hh = teamLogos[playerTeam].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[playerTeam], 25 - hw, 56 - hh, 0);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawRoundedTab(screenGraphics, 10, 85, 156, 12, 8388608, 0);
        drawText(screenGraphics, getText(teamNameIds[playerTeam]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(statNameIds[selectedGroup])).append(" STAT").toString(), 88, 95, 12, 1);
        screenGraphics.setClip(0, 98, 176, 80);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Each of the five groups has its own stats table and column set. The number of rows drawn
        // must not exceed the rows that table has from scrollOffset.
        if (selectedGroup == 0) {
          // Columns 0, 1, 3, 4 and 5 of the selected row hold number, name id, age, height in
          // inches and weight.
          drawText(screenGraphics, new StringBuffer().append(getText(passingStats[scrollOffset + cursorRow][1])).append(" #").append(passingStats[scrollOffset + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(passingStats[scrollOffset + cursorRow][4] / 12).append("'").append(passingStats[scrollOffset + cursorRow][4] % 12).append("\" W.").append(passingStats[scrollOffset + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(passingStats[scrollOffset + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2708), 45, 110, 12, 1);
          drawText(screenGraphics, getText(2704), 75, 110, 12, 1);
          drawText(screenGraphics, getText(2713), 105, 110, 12, 1);
          drawText(screenGraphics, getText(2700), 135, 110, 12, 1);
          drawText(screenGraphics, getText(2717), 165, 110, 12, 1);
          // The loop counts 2, 4, 5, 2 and 5 are the visible rows per group, so the highlight must
          // stay within them.
          for (int k = 0; k < 2; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(passingStats[scrollOffset + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 1) {
          drawText(screenGraphics, new StringBuffer().append(getText(rushingStats[scrollOffset + cursorRow][1])).append(" #").append(rushingStats[scrollOffset + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(rushingStats[scrollOffset + cursorRow][4] / 12).append("'").append(rushingStats[scrollOffset + cursorRow][4] % 12).append("\" W.").append(rushingStats[scrollOffset + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(rushingStats[scrollOffset + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2708), 45, 110, 12, 1);
          drawText(screenGraphics, getText(2704), 75, 110, 12, 1);
          drawText(screenGraphics, getText(2713), 105, 110, 12, 1);
          drawText(screenGraphics, getText(2700), 135, 110, 12, 1);
          drawText(screenGraphics, getText(2717), 165, 110, 12, 1);
          for (int k = 0; k < 4; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(rushingStats[scrollOffset + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 2) {
          drawText(screenGraphics, new StringBuffer().append(getText(receivingStats[scrollOffset + cursorRow][1])).append(" #").append(receivingStats[scrollOffset + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(receivingStats[scrollOffset + cursorRow][4] / 12).append("'").append(receivingStats[scrollOffset + cursorRow][4] % 12).append("\" W.").append(receivingStats[scrollOffset + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(receivingStats[scrollOffset + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2580), 45, 110, 12, 1);
          drawText(screenGraphics, getText(2700), 75, 110, 12, 1);
          drawText(screenGraphics, getText(2720), 105, 110, 12, 1);
          drawText(screenGraphics, getText(2717), 135, 110, 12, 1);
          drawText(screenGraphics, getText(2724), 165, 110, 12, 1);
          for (int k = 0; k < 5; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(receivingStats[scrollOffset + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 3) {
          drawText(screenGraphics, new StringBuffer().append(getText(kickingStats[scrollOffset + cursorRow][1])).append(" #").append(kickingStats[scrollOffset + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(kickingStats[scrollOffset + cursorRow][4] / 12).append("'").append(kickingStats[scrollOffset + cursorRow][4] % 12).append("\" W.").append(kickingStats[scrollOffset + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(kickingStats[scrollOffset + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2728), 52, 110, 12, 1);
          drawText(screenGraphics, getText(2732), 89, 110, 12, 1);
          drawText(screenGraphics, getText(2736), 126, 110, 12, 1);
          drawText(screenGraphics, getText(2740), 163, 110, 12, 1);
          for (int k = 0; k < 2; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(kickingStats[scrollOffset + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(kickingStats[scrollOffset + k][6]).toString(), 52, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(kickingStats[scrollOffset + k][7]).toString(), 89, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(kickingStats[scrollOffset + k][8]).toString(), 126, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(kickingStats[scrollOffset + k][9]).toString(), 163, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 4) {
          drawText(screenGraphics, new StringBuffer().append(getText(defenseStats[scrollOffset + cursorRow][1])).append(" #").append(defenseStats[scrollOffset + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(defenseStats[scrollOffset + cursorRow][4] / 12).append("'").append(defenseStats[scrollOffset + cursorRow][4] % 12).append("\" W.").append(defenseStats[scrollOffset + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(defenseStats[scrollOffset + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2744), 52, 110, 12, 1);
          drawText(screenGraphics, getText(2748), 89, 110, 12, 1);
          drawText(screenGraphics, getText(2752), 126, 110, 12, 1);
          drawText(screenGraphics, getText(2717), 163, 110, 12, 1);
          for (int k = 0; k < 5; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(defenseStats[scrollOffset + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(defenseStats[scrollOffset + k][6]).toString(), 52, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(defenseStats[scrollOffset + k][7]).toString(), 89, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(defenseStats[scrollOffset + k][8]).toString(), 126, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(defenseStats[scrollOffset + k][9]).toString(), 163, 125 + k * 12, 12, 1);
          }
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 25, 91, 8);
      drawArrowHead(screenGraphics, 150, 91, 2);
      break;
    case 17:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1031), 88, 14, 12, 1);
          drawRoundedTab(screenGraphics, 65, 85, 96, 24, 8388608, 0);
          drawText(screenGraphics, getText(2682), 78, 95, 13, 1);
          drawText(screenGraphics, getText(2700), 78, 105, 13, 1);
          drawText(screenGraphics, getText(2804), 106, 95, 13, 1);
          drawText(screenGraphics, getText(2700), 106, 105, 13, 1);
          drawText(screenGraphics, getText(2809), 135, 95, 13, 1);
          drawText(screenGraphics, getText(2700), 135, 105, 13, 1);
          drawText(screenGraphics, new StringBuffer().append(getText(2814)).append("/").toString(), 162, 95, 13, 1);
          drawText(screenGraphics, getText(2818), 162, 105, 13, 1);
        }
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // The width and height variable names are swapped here. The first is still half the width
        // and the second half the height, so the logo is centred.
        int hh = teamLogos[scrollOffset + cursorRow].getWidth() >> 1;
        int hw = teamLogos[scrollOffset + cursorRow].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[scrollOffset + cursorRow], 25 - hh, 56 - hw, 0);
        // Team Name
        drawText(screenGraphics, getText(teamNameIds[scrollOffset + cursorRow]), 55, 42, 12, 4);
        drawText(screenGraphics, getText(statViewIds[selectedGroup]), 63, 55, 12, 4);
        screenGraphics.setClip(0, 110, 176, 72);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // One row per team, for five teams starting at scrollOffset. Every row scans all 256 games,
        // giving 1280 iterations per redraw.
        for (int k = 0; k < 5; k++) {
          int stat1 = 0;
          int stat2 = 0;
          int batSplit = 0;
          int fieldSplit = 0;
          int agg = 0;
          int peak = 0;
          if ((cursorRow) == k) {
            drawRoundedTab(screenGraphics, 8, 111 + k * 14, 160, 12, 7368863, 0);
          }
          int teamCol = scrollOffset + k;
          // A team can appear as home (byte 0) or away (byte 1) of a game. selectedGroup 1 swaps
          // the two roles, so the same code totals the opposite side.
          for (int l = 0; l < 256; l++) {
            int col = l * 10, batOffset = l << 2, fieldOffset = (l << 2) + 1;
            if ((selectedGroup) == 1) {
              batOffset = fieldOffset;
              fieldOffset = l << 2;
            }
            if (matchups[batOffset] == teamCol) {
              // Only played games count toward the average, and peak counts them.
              if (gameResults[col + 0] >= 0) {
                agg += gameResults[col + 0];
                peak++;
              }
              // Two bytes of the game record form a big-endian signed 16-bit value. For example,
              // bytes 0x01 and 0x2C give 300. Negative values are left out of the totals.
              short t1 = (short) ((((gameResults[col + 2] & 0xff) << 8) | (gameResults[col + 2 + 1]) & 0xff));
              if (t1 >= 0) {
                batSplit += t1;
              }
              short t2 = (short) ((((gameResults[col + 6] & 0xff) << 8) | (gameResults[col + 6 + 1]) & 0xff));
              if (t2 >= 0) {
                fieldSplit += t2;
              }
            } else if (matchups[fieldOffset] == teamCol) {
              if (gameResults[col + 1] >= 0) {
                agg += gameResults[col + 1];
                peak++;
              }
              short t1 = (short) ((((gameResults[col + 4] & 0xff) << 8) | (gameResults[col + 4 + 1]) & 0xff));
              if (t1 >= 0) {
                batSplit += t1;
              }
              short t2 = (short) ((((gameResults[col + 8] & 0xff) << 8) | (gameResults[col + 8 + 1]) & 0xff));
              if (t2 >= 0) {
                fieldSplit += t2;
              }
            }
          }
          // total
          drawText(screenGraphics, new StringBuffer().append("").append(fieldSplit + batSplit).toString(), 78, 121 + k * 14, 13, 1);
          drawText(screenGraphics, new StringBuffer().append("").append(batSplit).toString(), 106, 121 + k * 14, 13, 1);
          drawText(screenGraphics, new StringBuffer().append("").append(fieldSplit).toString(), 135, 121 + k * 14, 13, 1);
          // av stays 0 when the team has no played games, which avoids a division by zero.
          int av = 0;
          if (peak > 0) {
            av = agg / peak;
          }
          // average
          drawText(screenGraphics, new StringBuffer().append("").append(av).toString(), 162, 121 + k * 14, 13, 1);
          // team name
          drawText(screenGraphics, getText(teamNameIds[scrollOffset + k]), 1, 121 + k * 14, 13, 4);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      break;
    case 18:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, new StringBuffer().append(getText(2575)).append(" ").append(getText(1042)).toString(), 88, 14, 12, 1);
          screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
          int hw = teamLogos[playerTeam].getWidth() >> 1;
          int hh = teamLogos[playerTeam].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[playerTeam], 25 - hw, 56 - hh, 0);
          drawRoundedTab(screenGraphics, 10, 85, 156, 12, 8388608, 0);
          drawText(screenGraphics, getText(1031), 5, 95, 12, 1);
          drawText(screenGraphics, getText(2682), 90, 95, 12, 1);
          drawText(screenGraphics, getText(2829), 125, 95, 12, 1);
          drawText(screenGraphics, getText(2833), 155, 95, 12, 1);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawText(screenGraphics, getText(teamNameIds[playerTeam]), 55, 42, 12, 4);
        drawText(screenGraphics, getText(statViewIds[selectedGroup]), 63, 55, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2682)).append(" ").append(getText(2700)).toString(), 5, 120, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2074)).append(" ").append(getText(2700)).toString(), 5, 135, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2150)).append(" ").append(getText(2700)).toString(), 5, 150, 12, 4);
        drawText(screenGraphics, getText(2688), 5, 165, 12, 4);
        // The variable names do not match their roles here. teamCol sums the first 16-bit field,
        // batOffset the second and fieldOffset the score. The drawn rows follow that order.
        int teamCol = 0;
        int batOffset = 0;
        int fieldOffset = 0;
        for (int l = 0; l < 256; l++) {
          int col = l * 10;
          int homeSlot = l << 2, awaySlot = (l << 2) + 1;
          if ((selectedGroup) == 1) {
            homeSlot = awaySlot;
            awaySlot = l << 2;
          }
          if (matchups[homeSlot] == playerTeam) {
            if (gameResults[col + 0] >= 0) {
              fieldOffset += gameResults[col + 0];
            }
            short t = (short) ((((gameResults[col + 2] & 0xff) << 8) | (gameResults[col + 2 + 1]) & 0xff));
            if (t >= 0) {
              teamCol += t;
            }
            short t1 = (short) ((((gameResults[col + 6] & 0xff) << 8) | (gameResults[col + 6 + 1]) & 0xff));
            if (t1 >= 0) {
              batOffset += t1;
            }
          } else if (matchups[awaySlot] == playerTeam) {
            if (gameResults[col + 1] >= 0) {
              fieldOffset += gameResults[col + 1];
            }
            short t = (short) ((((gameResults[col + 4] & 0xff) << 8) | (gameResults[col + 4 + 1]) & 0xff));
            if (t >= 0) {
              teamCol += t;
            }
            short t1 = (short) ((((gameResults[col + 8] & 0xff) << 8) | (gameResults[col + 8 + 1]) & 0xff));
            if (t1 >= 0) {
              batOffset += t1;
            }
          }
        }
        screenGraphics.setClip(77, 105, 95, 68);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        drawText(screenGraphics, new StringBuffer().append("").append(batOffset + teamCol).toString(), 95, 120, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(teamCol).toString(), 95, 135, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(batOffset).toString(), 95, 150, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(fieldOffset).toString(), 95, 165, 12, 1);
        // The ranks come from the totals computed when the screen was entered, for group 0 the
        // "above" counts and otherwise the "below" counts.
        if ((selectedGroup) == 0) {
          // league-wide rank
          drawText(screenGraphics, ordinalText(yardsRank), 125, 120, 12, 1);
          drawText(screenGraphics, ordinalText(passingRank), 125, 135, 12, 1);
          drawText(screenGraphics, ordinalText(rushingRank), 125, 150, 12, 1);
          drawText(screenGraphics, ordinalText(pointsRank), 125, 165, 12, 1);
          // rank within the conference
          drawText(screenGraphics, ordinalText(conferenceYardsRank), 155, 120, 12, 1);
          drawText(screenGraphics, ordinalText(conferencePassingRank), 155, 135, 12, 1);
          drawText(screenGraphics, ordinalText(conferenceRushingRank), 155, 150, 12, 1);
          drawText(screenGraphics, ordinalText(conferencePointsRank), 155, 165, 12, 1);
        } else {
          // league-wide rank
          drawText(screenGraphics, ordinalText(yardsAllowedRank), 125, 120, 12, 1);
          drawText(screenGraphics, ordinalText(passingAllowedRank), 125, 135, 12, 1);
          drawText(screenGraphics, ordinalText(rushingAllowedRank), 125, 150, 12, 1);
          drawText(screenGraphics, ordinalText(pointsAllowedRank), 125, 165, 12, 1);
          // rank within the conference
          drawText(screenGraphics, ordinalText(conferenceYardsAllowedRank), 155, 120, 12, 1);
          drawText(screenGraphics, ordinalText(conferencePassingAllowedRank), 155, 135, 12, 1);
          drawText(screenGraphics, ordinalText(conferenceRushingAllowedRank), 155, 150, 12, 1);
          drawText(screenGraphics, ordinalText(conferencePointsAllowedRank), 155, 165, 12, 1);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      break;
    case 19:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1051), 88, 14, 12, 1);
          drawText(screenGraphics, getText(2626), 15, 115, 12, 4);
          drawText(screenGraphics, getText(2636), 15, 130, 12, 4);
          drawText(screenGraphics, getText(2648), 15, 145, 12, 4);
          drawText(screenGraphics, getText(2659), 15, 160, 12, 4);
          drawText(screenGraphics, getText(2675), 15, 169, 12, 4);
        }
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // selectedGroup 0 shows the whole league. Values 1 to 32 select team selectedGroup - 1,
        // which matches itemCount 33.
        if ((selectedGroup) > 0) {
          int hh = teamLogos[(selectedGroup) - 1].getWidth() >> 1, hw = teamLogos[(selectedGroup) - 1].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[(selectedGroup) - 1], 25 - hh, 56 - hw, 0);
          drawText(screenGraphics, getText(teamNameIds[(selectedGroup) - 1]), 55, 42, 12, 4);
        } else {
          bannerAnimation.setPosition(25, 56);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.draw(screenGraphics);
          drawText(screenGraphics, getText(1238), 55, 42, 12, 4);
        }
        drawText(screenGraphics, getText(2606), 63, 55, 12, 4);
        screenGraphics.setClip(115, 86, 60, 84);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        drawText(screenGraphics, getText(2619), 15, 100, 12, 4);
        // matchRecords holds six bytes per entry. Bytes 0 to 2 are printed as a dash-separated triple
        // and bytes 3 to 5 on the lines below.
        drawText(screenGraphics, new StringBuffer().append("").append(matchRecords[selectedGroup * 6 + 0]).append("-").append(matchRecords[selectedGroup * 6 + 1]).append("-").append(matchRecords[selectedGroup * 6 + 2]).toString(), 170, 100, 12, 8);
        // calApp is byte 0 as a percentage of the sum of bytes 0 to 2. For example, 6, 2 and 0
        // give 75, which prints as 0.75. With a zero sum it stays 0.
        int adjMax = matchRecords[selectedGroup * 6 + 0] + matchRecords[selectedGroup * 6 + 1] + matchRecords[selectedGroup * 6 + 2], calApp = 0;
        if (adjMax > 0) {
          calApp = (matchRecords[selectedGroup * 6 + 0] * 100) / adjMax;
        }
        drawText(screenGraphics, new StringBuffer().append("").append(calApp / 100).append(calApp % 100 < 10 ? ".0" : ".").append(calApp % 100).toString(), 170, 115, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(matchRecords[selectedGroup * 6 + 3]).toString(), 170, 130, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(matchRecords[selectedGroup * 6 + 4]).toString(), 170, 145, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(matchRecords[selectedGroup * 6 + 5]).append(" WINS").toString(), 170, 160, 12, 8);
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      break;
    case 20:
      if (needsRedraw) {
        // sort the group's entries by record, best first
        int[] sortKeys = { 0, 1, 2, 3 };
        int swapped = 1;
        // A bubble sort that repeats until a full pass makes no swap. With four entries this takes
        // at most four passes.
        while (swapped != 0) {
          swapped = 0;
          for (int k = 0; k < 3; k++) {
            int val = k + 1;
            // Key = (wins*4 + ties)*1000 + column 4. For example, 5 wins, 1 tie and 210 gives
            // 21210. Column 4 only breaks ties while it stays under 1000.
            if (((groupStats[selectedGroup][sortKeys[k]][1] << 2) + groupStats[selectedGroup][sortKeys[k]][3]) * 1000 + groupStats[selectedGroup][sortKeys[k]][4] < ((groupStats[selectedGroup][sortKeys[val]][1] << 2) + groupStats[selectedGroup][sortKeys[val]][3]) * 1000 + groupStats[selectedGroup][sortKeys[val]][4]) {
              int temp = sortKeys[k];
              sortKeys[k] = sortKeys[val];
              sortKeys[val] = temp;
              swapped = 1;
            }
          }
        }
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, new StringBuffer().append(getText(375)).append(" ").append(getText(1161)).toString(), 88, 14, 12, 1);
          drawText(screenGraphics, getText(5097), 163, 66, 12, 8);
          drawText(screenGraphics, getText(5115), 163, 77, 12, 8);
          drawText(screenGraphics, getText(5137), 163, 88, 12, 8);
          drawText(screenGraphics, getText(2838), 18, 122, 12, 1);
          drawText(screenGraphics, getText(2575), 75, 122, 12, 1);
          drawText(screenGraphics, getText(2844), 130, 122, 12, 1);
          drawText(screenGraphics, getText(2814), 163, 122, 12, 1);
        }
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // Column 0 of a group row is the team id, used for the logo and the name.
        int hw = teamLogos[groupStats[selectedGroup][sortKeys[cursorRow]][0]].getWidth() >> 1;
        int hh = teamLogos[groupStats[selectedGroup][sortKeys[cursorRow]][0]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[groupStats[selectedGroup][sortKeys[cursorRow]][0]], 25 - hw, 56 - hh, 0);
        // Team Name
        drawText(screenGraphics, getText(this.teamNameIds[groupStats[selectedGroup][sortKeys[cursorRow]][0]]), 55, 42, 12, 4);
        drawRoundedTab(screenGraphics, 10, 95, 156, 12, 8388608, 0);
        String divName;
        // Groups 0 to 3 use the first label and 4 to 7 the second. selectedGroup % 4 picks the
        // same conference label in both halves.
        if ((selectedGroup) < 4) {
          divName = new StringBuffer().append(getText(2774)).append(" ").append(getText(divisionNameIds[(selectedGroup) % 4])).toString();
        } else {
          divName = new StringBuffer().append(getText(2778)).append(" ").append(getText(divisionNameIds[(selectedGroup) % 4])).toString();
        }
        drawText(screenGraphics, divName, 88, 105, 12, 1);
        screenGraphics.setClip(0, 125, 176, 49);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        for (int k = 0; k < 4; k++) {
          if ((k) == cursorRow) {
            drawRoundedTab(screenGraphics, 8, 126 + k * 12, 160, 11, 7368863, 0);
          }
          int teamId = groupStats[selectedGroup][sortKeys[k]][0];
          String statusLabel = "";
          if (k == 0) {
            // Columns 1 to 3 are wins, losses and ties, so a total of 8 means the leader has
            // played all its games.
            if (((groupStats[selectedGroup][sortKeys[k]][1] + groupStats[selectedGroup][sortKeys[k]][2]) + groupStats[selectedGroup][sortKeys[k]][3]) == 8) {
              statusLabel = "Z-";
            } else {
              // the runner-up can no longer catch up
              if (groupStats[selectedGroup][sortKeys[k]][1] > groupStats[selectedGroup][sortKeys[k + 1]][1] + (8 - ((groupStats[selectedGroup][sortKeys[k + 1]][1] + groupStats[selectedGroup][sortKeys[k + 1]][2]) + groupStats[selectedGroup][sortKeys[k + 1]][3]))) {
                statusLabel = "X-";
              }
            }
          } else if (k < 3) {
            // The extra mark is only checked when every game has a record, since firstUnplayedMatch
            // returned more than 255. The ranking is then rebuilt and the team looked up in the
            // first 12 entries of playoffTeams.
            if (firstUnplayedMatch() > 255) {
              computeRanking();
              for (int m = 0; m < 12; m++) {
                if (playoffTeams[m] == teamId) {
                  statusLabel = "Y-";
                }
              }
            }
          }
          drawText(screenGraphics, new StringBuffer().append("").append(k + 1).toString(), 18, 135 + k * 12, 12, 1);
          drawText(screenGraphics, new StringBuffer().append(statusLabel).append(getText(this.teamNameIds[teamId])).toString(), 40, 135 + k * 12, 12, 4);
          drawText(screenGraphics, new StringBuffer().append("").append(groupStats[selectedGroup][sortKeys[k]][1]).append("-").append(groupStats[selectedGroup][sortKeys[k]][2]).append("-").append(groupStats[selectedGroup][sortKeys[k]][3]).toString(), 130, 135 + k * 12, 12, 1);
          int t1 = 0;
          int t2 = 0;
          drawText(screenGraphics, new StringBuffer().append("").append(groupStats[selectedGroup][sortKeys[k]][4]).toString(), 163, 135 + k * 12, 12, 1);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      // left - right 
      drawArrowHead(screenGraphics, 25, 101, 8);
      drawArrowHead(screenGraphics, 150, 101, 2);
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      // UP - DOWN
      drawArrowHead(screenGraphics, 88, 111, 1);
      drawArrowHead(screenGraphics, 88, 172, 4);
      break;
    case 21:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1092), 88, 14, 12, 1);
          drawText(screenGraphics, getText(2861), 140, 70, 12, 1);
          screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
          int hw = teamLogos[playerTeam].getWidth() >> 1;
          int hh = teamLogos[playerTeam].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[playerTeam], 25 - hw, 56 - hh, 0);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawText(screenGraphics, getText(teamNameIds[playerTeam]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2850)).append(" ").append((selectedGroup) + 1).toString(), 78, 55, 12, 4);
        screenGraphics.setClip(0, 81, 176, 98);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        for (int k = 0; k < 3; k++) {
          if ((cursorRow) == k) {
            drawRoundedTab(screenGraphics, 15, 83 + k * 35, 146, 24, 7368863, 0);
          }
          drawParagraph(screenGraphics, getText(achievementTextIds[selectedGroup][scrollOffset + k]), 2, 82 + k * 35, 140, 25, 12, 4);
          screenGraphics.setColor(16744512);
          // Each group owns 10 consecutive flag bits, and entry scrollOffset+k within it uses bit
          // group*10 + entry.
          int t = (selectedGroup) * 10 + (scrollOffset + k);
          if ((achievementFlags & 1L << t) != 0L) {
            drawArrow(screenGraphics, 155, (82 + 13) + k * 35);
          }
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 88, 75, 1);
      drawArrowHead(screenGraphics, 88, 180, 4);
      break;
    case 22:
      paintPagedDialog(screenGraphics);
      break;
    case 23:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1171), 88, 14, 12, 1);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 3, 124, 31, 0);
        screenGraphics.drawImage(versusImage, 88, 57, 3);
        drawRoundedTab(screenGraphics, 0, 85, 176, 12, 8388608, 0);
        screenGraphics.setClip(0, 98, 176, 80);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        int k = 0, m = 0;
        int groupSlot;
        // Groups 0 to 2 use their own index as the bracket column. Higher groups subtract 4, so
        // group 4 becomes 0 and so on. Group 3 is handled separately below.
        if ((selectedGroup) < 3) {
          groupSlot = selectedGroup;
        } else {
          groupSlot = (selectedGroup) - 4;
        }
        // index of the selected pairing in playoffBracket
        int pairIdx;
        // Group 3 is the single final pairing, stored at byte 40 of playoffBracket (pairing 10 × 4
        // bytes).
        if ((selectedGroup) == 3) {
          pairIdx = 40;
          drawText(screenGraphics, getText(roundNameIds[3]), 88, 95, 12, 1);
          // Bracket lines
          screenGraphics.setColor(3423317);
          screenGraphics.fillRect(26, 142, 3, 32);
          screenGraphics.fillRect(146, 142, 3, 32);
          screenGraphics.fillRect(26, 172, 123, 3);
          screenGraphics.setColor(7368863);
          screenGraphics.fillRect(27, 143, 1, 30);
          screenGraphics.fillRect(147, 143, 1, 30);
          screenGraphics.fillRect(27, 173, 121, 1);
          for (int l = 0; l < 3; l++) {
            int h = 32;
            if ((l) == 1) {
              drawRoundedTab(screenGraphics, 12 + l * 60, 132 + 35 * (l % 2), h, 10, 7368863, 0);
            } else {
              drawRoundedTab(screenGraphics, 12 + l * 60, 132 + 35 * (l % 2), h, 10, 8388608, 0);
              drawRoundedTab(screenGraphics, 40 + l * 60, 132 + 35 * (l % 2), 4, 10, 12582912, 0);
            }
          }
          if (playoffBracket[40] >= 0) {
            drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[40]]), 20, 141, 12, 1);
          } else {
            drawText(screenGraphics, "-", 20, 141, 12, 1);
          }
          if (playoffBracket[42] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(playoffBracket[42]).toString(), 40, 141, 12, 1);
          }
          if (playoffBracket[41] >= 0) {
            drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[41]]), 140, 141, 12, 1);
          } else {
            drawText(screenGraphics, "-", 140, 141, 12, 1);
          }
          if (playoffBracket[43] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(playoffBracket[43]).toString(), 164, 141, 12, 1);
          }
          // The final's winner is the team with the higher score. An equal score shows the second
          // team.
          if (playoffBracket[42] >= 0) {
            if (playoffBracket[42] > playoffBracket[43]) {
              drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[40]]), 88, 176, 12, 1);
            } else {
              drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[41]]), 88, 176, 12, 1);
            }
          } else {
            drawText(screenGraphics, "-", 88, 176, 12, 1);
          }
          screenGraphics.drawImage(coachImage, 88, 132, 3);
        } else {
          // slotOrder maps the on-screen bracket cell to a pairing number. Each pairing takes 4
          // bytes in playoffBracket: two team ids, then their two scores.
          pairIdx = slotOrder[(((selectedGroup) / 4) * 8) + (cursorRow * 3) + groupSlot] * 4;
          for (int l = 0; l < 6; l++) {
            k = l / 3;
            int h;
            int w;
            if ((selectedGroup) < 3) {
              if (l < 3) {
                drawText(screenGraphics, getText(roundNameIds[l]), 12 + l * 60 + 16, 95, 12, 1);
              }
              // Columns move toward the centre, so the vertical spread m shrinks from 2 to 0 on
              // the left half and grows from 0 to 2 on the right half.
              m = 2 - (l % 3);
              if ((((groupSlot) == (l % 3)) && (k) == cursorRow) || ((groupSlot) == 2 && (l % 3) == 2)) {
                h = 8388608;
                w = 12582912;
              } else {
                h = 3423317;
                w = 7368863;
              }
            } else {
              if (l < 3) {
                drawText(screenGraphics, getText(roundNameIds[l + 4]), 12 + l * 60 + 16, 95, 12, 1);
              }
              m = l % 3;
              if ((((groupSlot) == (l % 3)) && (k) == cursorRow) || ((groupSlot) == 0 && (l % 3) == 0)) {
                h = 8388608;
                w = 12582912;
              } else {
                h = 3423317;
                w = 7368863;
              }
            }
            int s, z, b;
            // s places row 0 above the centre line and row 1 below it. z and b swap which of the
            // two teams is drawn on top.
            if ((k) == 0) {
              s = -1;
              z = 1;
              b = 0;
            } else {
              s = 1;
              z = 0;
              b = 1;
            }
            drawRoundedTab(screenGraphics, 12 + (l % 3) * 60, 132 + s * m * 14 - 6, 32, 10, h, 0);
            drawRoundedTab(screenGraphics, 12 + (l % 3) * 60, 132 + s * m * 14 + 6, 32, 10, h, 0);
            drawRoundedTab(screenGraphics, 40 + (l % 3) * 60, 132 + s * m * 14 - 6, 4, 10, w, 0);
            drawRoundedTab(screenGraphics, 40 + (l % 3) * 60, 132 + s * m * 14 + 6, 4, 10, w, 0);
            screenGraphics.setColor(3423317);
            // (selectedGroup >> 2) is 1 only for groups 4 and up. It shifts the connector lines 60
            // pixels left, so the right-hand bracket mirrors the left.
            screenGraphics.fillRect((12 + (l % 3) * 60 + 40) - ((60 - (5 * z)) * ((selectedGroup) >> 2)), (132 + (s * m * 14) - 3), 8 + 8 * b, 3);
            screenGraphics.fillRect((12 + (l % 3) * 60 + 40) - ((60 - (5 * b)) * ((selectedGroup) >> 2)), (132 + (s * m * 14) + 9), 8 + 8 * z, 3);
            screenGraphics.fillRect((12 + (l % 3) * 60 + 45) - (60 * ((selectedGroup) >> 2)), (132 + (s * m * 14) - 3), 3, 15);
            screenGraphics.setColor(7368863);
            screenGraphics.fillRect((13 + (l % 3) * 60 + 40) - ((60 - (5 * z)) * ((selectedGroup) >> 2)), (133 + (s * m * 14) - 3), 6 + 8 * b, 1);
            screenGraphics.fillRect((13 + (l % 3) * 60 + 40) - ((60 - (5 * b)) * ((selectedGroup) >> 2)), (133 + (s * m * 14) + 9), 6 + 8 * z, 1);
            screenGraphics.fillRect((13 + (l % 3) * 60 + 45) - (60 * ((selectedGroup) >> 2)), (133 + (s * m * 14) - 3), 1, 13);
            if (playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + z] >= 0) {
              drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + z]]), 12 + (l % 3) * 60 + 8, (141 + s * m * 14) - 6, 12, 1);
            } else {
              drawText(screenGraphics, "-", 12 + (l % 3) * 60 + 8, (141 + s * m * 14) - 6, 12, 1);
            }
            if (playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + z + 2] >= 0) {
              drawText(screenGraphics, new StringBuffer().append("").append(playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + z + 2]).toString(), 12 + (l % 3) * 60 + 32, (141 + s * m * 14) - 6, 12, 1);
            }
            if (playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + b] >= 0) {
              drawText(screenGraphics, getText(cityAbbreviationIds[playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + b]]), 12 + (l % 3) * 60 + 8, (141 + s * m * 14) + 6, 12, 1);
            } else {
              drawText(screenGraphics, "-", 12 + (l % 3) * 60 + 8, (141 + s * m * 14) + 6, 12, 1);
            }
            if (playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + b + 2] >= 0) {
              drawText(screenGraphics, new StringBuffer().append("").append(playoffBracket[(slotOrder[(((selectedGroup) / 4) * 8) + l] * 4) + b + 2]).toString(), 12 + (l % 3) * 60 + 32, (141 + s * m * 14) + 6, 12, 1);
            }
          }
        }
        // A negative team id means the pairing has not been filled yet.
        if (playoffBracket[pairIdx] >= 0) {
          byte tid = playoffBracket[pairIdx];
          int hw = teamLogos[tid].getWidth() >> 1;
          int hh = teamLogos[tid].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[tid], 25 - hw, 56 - hh, 0);
          drawText(screenGraphics, getText(teamNameIds[tid]), 88, 41, 12, 1);
        } else {
          drawText(screenGraphics, "T0 BE DECIDED", 88, 41, 12, 1);
        }
        if (playoffBracket[pairIdx + 1] >= 0) {
          byte tid = playoffBracket[pairIdx + 1];
          int hw = teamLogos[tid].getWidth() >> 1;
          int hh = teamLogos[tid].getHeight() >> 1;
          screenGraphics.drawImage(teamLogos[tid], 151 - hw, 57 - hh, 0);
          drawText(screenGraphics, getText(teamNameIds[tid]), 88, 81, 12, 1);
        } else {
          drawText(screenGraphics, "T0 BE DECIDED", 88, 81, 12, 1);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 49, 91, 8);
      drawArrowHead(screenGraphics, 124, 91, 2);
      break;
    case 24:
      if (needsRedraw) {
        drawHeaderBar(screenGraphics, 18, 4, 140);
        drawText(screenGraphics, getText(1171), 88, 14, 12, 1);
        for (int k = 0; k < 2; k++) {
          screenGraphics.setClip(0, 129 + k * 16 - 2, 176, 16);
          screenGraphics.drawImage(menuBackground, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          if ((k) == cursorRow) {
            drawRoundedTab(screenGraphics, 33, 129 + k * 16, 110, 12, 8388608, 2);
          } else {
            drawRoundedTab(screenGraphics, 33, 129 + k * 16, 110, 12, 3423317, 0);
          }
          if (k == 0) {
            drawText(screenGraphics, getText(1197), 88, 129 + k * 16 + 10, 12, 1);
          } else {
            drawText(screenGraphics, getText(1207), 88, 129 + k * 16 + 10, 12, 1);
          }
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
        screenGraphics.drawImage(logoFrameImage, 0, 30, 0);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 3, 124, 31, 0);
        // playoffMatch is a pairing number. Its two team ids are at playoffBracket[playoffMatch*4] and
        // [playoffMatch*4+1].
        int hw = teamLogos[playoffBracket[playoffMatch << 2]].getWidth() >> 1;
        int hh = teamLogos[playoffBracket[playoffMatch << 2]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[playoffBracket[playoffMatch << 2]], 25 - hw, 56 - hh, 0);
        hw = teamLogos[playoffBracket[(playoffMatch << 2) + 1]].getWidth() >> 1;
        hh = teamLogos[playoffBracket[(playoffMatch << 2) + 1]].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[playoffBracket[(playoffMatch << 2) + 1]], 151 - hw, 57 - hh, 0);
        screenGraphics.drawImage(versusImage, 88, 57, 3);
        drawText(screenGraphics, getText(teamNameIds[playoffBracket[playoffMatch << 2]]), 88, 41, 12, 1);
        drawText(screenGraphics, getText(teamNameIds[playoffBracket[(playoffMatch << 2) + 1]]), 88, 81, 12, 1);
        needsRedraw = false;
        fullRedraw = false;
      }
      break;
    case 25:
      // At most three rating rows are shown at once. A position with fewer ratings lowers this
      // below.
      visibleRows = 3;
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1107), 88, 14, 12, 1);
          screenGraphics.setColor(8388608);
          screenGraphics.fillRect(0, 104, 176, 12);
        }
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(152, 104, 24, 12);
        screenGraphics.setColor(7368863);
        screenGraphics.fillRect(43, 58, 132, 45);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 2, 124, 30, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 0, 31, 0);
        int hw = teamLogos[playerTeam].getWidth() >> 1;
        int hh = teamLogos[playerTeam].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[playerTeam], 151 - hw, 57 - hh, 0);
        drawText(screenGraphics, new StringBuffer().append(getText(teamNameIds[playerTeam])).append(" ").append(getText(ratingNameIds[indexes[0] + 1])).toString(), 10, 42, 12, 2);
        drawText(screenGraphics, getText(teamStats[indexes[0]][indexes[1]][3]), 10, 55, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("NUM: #").append(teamStats[indexes[0]][indexes[1]][0]).toString(), 45, 66, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("POS: ").append(positionNames[teamStats[indexes[0]][indexes[1]][1]]).toString(), 45, 78, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("WEIGHT: ").append(teamStats[indexes[0]][indexes[1]][5]).append(" LBS").toString(), 45, 90, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("HEIGHT: ").append(teamStats[indexes[0]][indexes[1]][4] / 12).append("'").append(teamStats[indexes[0]][indexes[1]][4] % 12).append("\"").toString(), 45, 102, 12, 4);
        // The remaining development points are the points earned minus those already spent in
        // pendingBoosts.
        drawText(screenGraphics, new StringBuffer().append("TOTAL DEV. POINTS:").append(pointsEarned - pointsUsed).toString(), 45, 114, 12, 4);
        // rating columns shown for the player's position
        switch (teamStats[indexes[0]][indexes[1]][1]) {
        case 0:
          labelKeys[0] = 2065;
          labelKeys[1] = 2074;
          labelKeys[2] = 2090;
          labelKeys[3] = 2117;
          columnCount2 = 4;
          break;
        case 1:
        case 2:
        case 3:
        case 7:
          labelKeys[0] = 2082;
          labelKeys[1] = 2090;
          labelKeys[2] = 2100;
          labelKeys[3] = 2117;
          labelKeys[4] = 2123;
          labelKeys[5] = 2132;
          columnCount2 = 6;
          break;
        case 4:
        case 14:
          labelKeys[0] = 2141;
          labelKeys[1] = 2150;
          labelKeys[2] = 2090;
          labelKeys[3] = 2100;
          columnCount2 = 4;
          break;
        case 5:
        case 6:
          labelKeys[0] = 2090;
          labelKeys[1] = 2100;
          labelKeys[2] = 2132;
          columnCount2 = 3;
          break;
        case 8:
        case 9:
        case 10:
        case 12:
          labelKeys[0] = 2141;
          labelKeys[1] = 2182;
          labelKeys[2] = 2090;
          labelKeys[3] = 2100;
          columnCount2 = 4;
          break;
        case 15:
        case 17:
          labelKeys[0] = 2065;
          labelKeys[1] = 2106;
          columnCount2 = 2;
          break;
        case 18:
        case 19:
          labelKeys[0] = (2158);
          labelKeys[1] = 2170;
          columnCount2 = 2;
          break;
        }
        if (columnCount2 < visibleRows) {
          visibleRows = columnCount2;
        }
        screenGraphics.setClip(20, 118, 136, 58);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        for (int k = 0; k < visibleRows; k++) {
          int i = 3423317, j = 7368863, h1 = 12434647;
          // Only the row under the cursor is highlighted, and only while focus is on the rating
          // list (focusedSelector 2).
          if (((rowOffset) == k) && focusedSelector > 1) {
            i = 8388608;
            j = 10485760;
            h1 = 12582912;
          }
          drawRoundedTab(screenGraphics, 33, 125 + k * 16, 110, 12, i, 0);
          // Value background
          drawRoundedTab(screenGraphics, 119, 125 + k * 16, 24, 12, j, 0);
          // Left minus box
          drawRoundedTab(screenGraphics, 33, 125 + k * 16, 0, 12, h1, 0);
          // Right plus box
          drawRoundedTab(screenGraphics, 143, 125 + k * 16, 0, 12, h1, 0);
          // Skill Name
          drawText(screenGraphics, getText(labelKeys[k + pageOffset]), 45, 135 + k * 16, 12, 4);
          drawText(screenGraphics, "-", 33, 135 + k * 16, 12, 1);
          drawText(screenGraphics, "+", 143, 135 + k * 16, 12, 1);
          // pendingBoosts and savedBoosts hold 9 rating slots for each of the 28 players (12+11+5), in 252
          // bytes. slotBaseTable gives each group's first player. For example, group 1, player 2,
          // slot 10 gives (12+2)*9 + 2 = 128.
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + k]) - 8);
          // The shown value is the base rating plus saved boosts (savedBoosts) plus boosts pending
          // on this screen (pendingBoosts).
          drawText(screenGraphics, new StringBuffer().append("").append(teamStats[indexes[0]][indexes[1]][codeToSlot(labelKeys[k + pageOffset])] + savedBoosts[idx] + pendingBoosts[idx]).toString(), 117, 135 + k * 16, 12, 4);
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      // Repeated outside the redraw block so the arrow position is right on frames without a full
      // repaint.
      if (columnCount2 < visibleRows) {
        visibleRows = columnCount2;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      if ((focusedSelector) == 0) {
        drawArrowHead(screenGraphics, 8, 35, 8);
        drawArrowHead(screenGraphics, 128, 35, 2);
      } else if ((focusedSelector) == 1) {
        drawArrowHead(screenGraphics, 8, 50, 8);
        drawArrowHead(screenGraphics, 120, 50, 2);
      } else if ((focusedSelector) == 2) {
        if (((frameCounter) % 10) > 3) {
          screenGraphics.setColor(8388608);
        }
        drawArrowHead(screenGraphics, 88, 123, 1);
        // The down arrow sits under the last visible row, 16 pixels per row.
        drawArrowHead(screenGraphics, 88, (122 + visibleRows * 16), 4);
      }
      screenGraphics.drawImage(playerPanelImage, 1, 58, 0);
      // palette selects the sprite row for the player's team (team*2).
      playerFigure.style.palette = (playerTeam) * 2;
      playerFigure.setAnimation(0);
      playerFigure.setPosition(20, 95);
      playerFigure.update();
      drawShadow(screenGraphics, 20, 95);
      playerFigure.draw(screenGraphics);
      break;
    case 26:
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1285), 88, 14, 12, 1);
        }
        for (int k = 0; k < 7; k++) {
          // Only the rows that changed are repainted: the old highlight (previousRow), the new one,
          // or all rows when the full chrome is drawn.
          if ((k == previousRow) || (k) == cursorRow || fullRedraw) {
            screenGraphics.setClip(0, 54 + k * 16 - 2, 176, 16);
            screenGraphics.drawImage(menuBackground, 0, 0, 0);
            screenGraphics.setClip(0, 0, 176, 220);
          }
          if ((k) == cursorRow) {
            buttonLabel = getText(menuTextIds[k]);
            drawRoundedTab(screenGraphics, 33, 54 + k * 16, 110, 12, 8388608, 2);
            drawRoundedTab(screenGraphics, 103, 54 + k * 16, 40, 12, 12582912, 0);
            drawText(screenGraphics, labelFor(menuTextIds[k]), 123, (54 + 10) + k * 16, 12, 1);
            drawText(screenGraphics, buttonLabel, 33, (54 + 10) + k * 16, 12, 4);
          } else if ((k == previousRow) || fullRedraw) {
            drawRoundedTab(screenGraphics, 33, 54 + k * 16, 110, 12, 3423317, 0);
            drawRoundedTab(screenGraphics, 103, 54 + k * 16, 40, 12, 7368863, 0);
            drawText(screenGraphics, labelFor(menuTextIds[k]), 123, (54 + 10) + k * 16, 12, 1);
            drawText(screenGraphics, getText(menuTextIds[k]), 33, (54 + 10) + k * 16, 12, 4);
          }
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      // Drawn every frame so the highlight blinks through the six blinkColors.
      drawRoundedTab(screenGraphics, 33, 54 + cursorRow * 16, 110, 12, blinkColors[(frameCounter) % 6], 2);
      drawRoundedTab(screenGraphics, 103, 54 + cursorRow * 16, 40, 12, 12582912, 0);
      drawText(screenGraphics, labelFor(menuTextIds[cursorRow]), 123, (54 + 10) + cursorRow * 16, 12, 1);
      drawText(screenGraphics, buttonLabel, 33, (54 + 10) + cursorRow * 16, 12, 4);
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 101, (54 + 5) + cursorRow * 16, 8);
      drawArrowHead(screenGraphics, 145, (54 + 5) + cursorRow * 16, 2);
      screenGraphics.setColor(8388608);
      // Top Up arrow
      screenGraphics.setClip(6, 41, 8, 8);
      screenGraphics.drawImage(menuBackground, 0, 0, 0);
      drawArrowHead(screenGraphics, 10, 48 - bounce[(frameCounter) % 10], 1);
      // Bottom Down Arrow
      screenGraphics.setClip(6, 166, 8, 8);
      screenGraphics.drawImage(menuBackground, 0, 0, 0);
      drawArrowHead(screenGraphics, 10, 166 + bounce[(frameCounter) % 10], 4);
      break;
    case 27: {
      int teamId=0;
      // The roster viewer shows whichever team the matchup screen had in focus.
      if (awayFocused)
      {teamId=awayTeam;}
      else 
      {teamId=homeTeam;}
      visibleRows = 3;
      if (needsRedraw) {
        if (fullRedraw) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1079), 88, 14, 12, 1);
          screenGraphics.setColor(8388608);
          screenGraphics.fillRect(0, 104, 176, 12);
        }
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(152, 104, 24, 12);
        screenGraphics.setColor(7368863);
        screenGraphics.fillRect(41, 58, 134, 45);
        screenGraphics.drawRegion(logoFrameImage, 0, 0, 52, 53, 2, 124, 30, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 0, 31, 0);
        int hw = teamLogos[teamId].getWidth() >> 1;
        int hh = teamLogos[teamId].getHeight() >> 1;
        screenGraphics.drawImage(teamLogos[teamId], 151 - hw, 57 - hh, 0);
        drawText(screenGraphics, new StringBuffer().append(getText(teamNameIds[teamId])).append(" ").append(getText(ratingNameIds[indexes[0] + 1])).toString(), 10, 42, 12, 2);
        drawText(screenGraphics, getText(teamStats[indexes[0]][indexes[1]][3]), 10, 55, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("NUM: #").append(teamStats[indexes[0]][indexes[1]][0]).toString(), 45, 66, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("POS: ").append(positionNames[teamStats[indexes[0]][indexes[1]][1]]).toString(), 45, 78, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("WEIGHT: ").append(teamStats[indexes[0]][indexes[1]][5]).append(" LBS").toString(), 45, 90, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("HEIGHT: ").append(teamStats[indexes[0]][indexes[1]][4] / 12).append("-").append(teamStats[indexes[0]][indexes[1]][4] % 12).toString(), 45, 102, 12, 4);
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(45, 104, 100, 12);
        drawText(screenGraphics, new StringBuffer().append("OVERALL:").append(teamStats[indexes[0]][indexes[1]][7]).toString(), 45, 114, 12, 4);
        // rating columns shown for the player's position
        switch (teamStats[indexes[0]][indexes[1]][1]) {
        case 0:
          labelKeys[0] = 2065;
          labelKeys[1] = 2074;
          labelKeys[2] = 2090;
          labelKeys[3] = 2117;
          columnCount2 = 4;
          break;
        case 1:
        case 2:
        case 3:
        case 7:
          labelKeys[0] = 2082;
          labelKeys[1] = 2090;
          labelKeys[2] = 2100;
          labelKeys[3] = 2117;
          labelKeys[4] = 2123;
          labelKeys[5] = 2132;
          columnCount2 = 6;
          break;
        case 4:
        case 14:
          labelKeys[0] = 2141;
          labelKeys[1] = 2150;
          labelKeys[2] = 2090;
          labelKeys[3] = 2100;
          columnCount2 = 4;
          break;
        case 5:
        case 6:
          labelKeys[0] = 2090;
          labelKeys[1] = 2100;
          labelKeys[2] = 2132;
          columnCount2 = 3;
          break;
        case 8:
        case 9:
        case 10:
        case 12:
          labelKeys[0] = 2141;
          labelKeys[1] = 2182;
          labelKeys[2] = 2090;
          labelKeys[3] = 2100;
          columnCount2 = 4;
          break;
        case 15:
        case 17:
          labelKeys[0] = 2065;
          labelKeys[1] = 2106;
          columnCount2 = 2;
          break;
        case 18:
        case 19:
          labelKeys[0] = (2158);
          labelKeys[1] = 2170;
          columnCount2 = 2;
          break;
        }
        if (columnCount2 < visibleRows) {
          visibleRows = columnCount2;
        }
        screenGraphics.setClip(0, 116, 176, 84);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Overall rating chart of the group
        for (int k = 0; k < limits[1]; k++) {
          if (k == indexes[1]) {
            drawProgressBar(screenGraphics, 88 - ((limits[1] * 14) >> 1) + k * 14, 220 - ((teamStats[indexes[0]][k][7] - 50)) - 30, 10, (teamStats[indexes[0]][k][7] - 50), 12434647, 16777215, 3423317, 100);
          } else {
            drawProgressBar(screenGraphics, 88 - ((limits[1] * 14) >> 1) + k * 14, 220 - ((teamStats[indexes[0]][k][7] - 50)) - 30, 10, (teamStats[indexes[0]][k][7] - 50), 12895232, 16777215, 12582912, 100);
          }
          drawText(screenGraphics, new StringBuffer().append("").append(teamStats[indexes[0]][k][7]).toString(), 88 - ((limits[1] * 14) >> 1) + k * 14 + 5 + 1, 220 - ((teamStats[indexes[0]][k][7] - 50)) - 30, 12, 1);
          currentFont.style.palette = 3;
          drawText(screenGraphics, new StringBuffer().append("").append(positionNames[teamStats[indexes[0]][k][1]]).toString(), 88 - ((limits[1] * 14) >> 1) + k * 14 + 5 + 1, 200, 12, 1);
          currentFont.style.palette = 0;
        }
        needsRedraw = false;
        fullRedraw = false;
      }
      if (columnCount2 < visibleRows) {
        visibleRows = columnCount2;
      }
      if (((frameCounter) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      if ((focusedSelector) == 0) {
        drawArrowHead(screenGraphics, 8, 35, 8);
        drawArrowHead(screenGraphics, 128, 35, 2);
      } else if ((focusedSelector) == 1) {
        drawArrowHead(screenGraphics, 8, 50, 8);
        drawArrowHead(screenGraphics, 120, 50, 2);
      }
      screenGraphics.drawImage(playerPanelImage, 1, 58, 0);
      playerFigure.style.palette = (teamId) * 2;
      playerFigure.setAnimation(0);
      playerFigure.setPosition(20, 95);
      playerFigure.update();
      drawShadow(screenGraphics, 20, 95);
      playerFigure.draw(screenGraphics);
      break;
    }
    case 28:
      if (needsRedraw) {
        // muteMode is set from the list position before this screen is left.
        muteMode = cursorRow + scrollOffset;
        screenGraphics.drawImage(titleImage, 0, 0, 0);
        playSound(0, true, 2);
        currentMusic = 1;
        drawText(screenGraphics, new StringBuffer().append("a").append(getText(766)).toString(), 2, 10, 12, 4);
        needsRedraw = false;
      }
      screenGraphics.setClip(63, 210, 50, 15);
      screenGraphics.drawImage(titleImage, 0, 0, 0);
      screenGraphics.setClip(0, 0, 176, 220);
      if (((frameCounter) % 10) > 3) {
        drawText(screenGraphics, getText(37), 88, 220, 12, 1);
      }
      break;
    }
    return;
  }
  // Input handling
  if ((state) == 1) {
    switch (this.screenId) {
    // Ids 29 and up set a screen up once, then fall through without a break into the screen's own
    // input case. Later frames run only that case.
    case 29:
      fullRedraw = true;
      rightSoftKeyLabel = -1;
      leftSoftKeyLabel = 25;
      resetMenuState();
      listLength = 2;
      cursorRow = 1;
      screenId = 0;
    case 0:
      handleKeyInput(8);
      // Leaving the dialog returns to the screen stored in fallbackScreen.
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        screenId = fallbackScreen;
        fullRedraw = true;
        needsRedraw = true;
      }
      break;
    case 30:
      fullRedraw = true;
      rightSoftKeyLabel = -1;
      leftSoftKeyLabel = 10;
      resetMenuState();
      // hasMoreGames decides whether the main menu has 7 or 8 entries.
      if (!hasMoreGames) {
        listLength = 7;
      } else {
        listLength = 8;
      }
      screenId = 1;
      gameMode = 0;
      playSound(0, true, 2);
      currentMusic = 1;
    case 1:
      handleKeyInput(8);
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        returnScreen = 30;
        mainMenuChoice = cursorRow + scrollOffset;
        if (!hasMoreGames) {
          // the list has one entry less, skip over its id
          if (mainMenuChoice > 3) {
            mainMenuChoice++;
          }
        }
        switch (mainMenuChoice) {
        case 0:
          screenId = 55;
          fallbackScreen = 31;
          gameMode = 0;
          break;
        case 1:
          stopMenuMusic();
          playSound(2, true, 2);
          currentMusic = 2;
          // seasonStarted 1 means a season already exists and the continue choice is offered.
          // Otherwise the saved state is reset and a new team is picked.
          if (seasonStarted == 1) {
            screenId = 33;
          } else {
            MenuScreen.resetSaveData();
            MenuScreen.persistState(true);
            screenId = 36;
          }
          gameMode = 1;
          break;
        case 2:
          screenId = 37;
          break;
        case 3:
          screenId = 51;
          break;
        case 4:
          screenId = 63;
          break;
        case 5:
          screenId = 55;
          fallbackScreen = 30;
          break;
        case 6:
          screenId = 34;
          break;
        case 7:
          screenId = 29;
          fallbackScreen = 60;
          dialogTitleId = 431;
          dialogCode = 202;
          break;
        }
        fullRedraw = true;
      }
      break;
    case 31:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      homeTeam = 0;
      awayTeam = 1;
      listLength = 32;
      screenId = 2;
    case 2:
      // Toggles which side the cursor edits. scrollOffset is loaded with that side's team, so
      // scrolling continues from it.
      if (isKeyPressed(41008)) {
        clearHeldKeys();
        if (!awayFocused) {
          awayFocused = true;
          scrollOffset = awayTeam;
        } else {
          awayFocused = false;
          scrollOffset = homeTeam;
        }
        fullRedraw = true;
        needsRedraw = true;
      }
      if (isKeyPressed(147716)) {
        needsRedraw = true;
        // The 32 teams wrap at both ends: 0 goes back to 31 and 31 forward to 0.
        if (isKeyPressed(16388)) {
          clearHeldKeys();
          if (scrollOffset > 0) {
            scrollOffset--;
          } else {
            scrollOffset = 31;
          }
        }
        if (isKeyPressed(131328)) {
          clearHeldKeys();
          if (scrollOffset < 31) {
            scrollOffset++;
          } else {
            scrollOffset = 0;
          }
        }
        if (awayFocused) {
          awayTeam = scrollOffset;
        } else {
          homeTeam = scrollOffset;
        }
      }
      // Key 1024 opens the roster of the focused team without consuming the key.
      if (isKeyPressed(1024)) {
        screenId = 56;
        fullRedraw = true;
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        screenId = 32;
        fullRedraw = true;
        needsRedraw = true;
        // Returns right away so the rest of this frame does not act on the changed screen.
        return;
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        awayFocused = false;
        screenId = 55;
        fullRedraw = true;
      }
      break;
    case 32:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      homeUniform = 0;
      awayUniform = 1;
      resetMenuState();
      listLength = 4;
      screenId = 3;
    case 3:
      handleKeyInput(8);
      // The side pair is set from the cursor row only when a redraw is pending, which happens
      // after the cursor moves.
      if (needsRedraw) {
        switch (cursorRow) {
        case 0:
          homeUniform = 0;
          awayUniform = 1;
          break;
        case 1:
          homeUniform = 1;
          awayUniform = 0;
          break;
        case 2:
          homeUniform = 0;
          awayUniform = 0;
          break;
        case 3:
          homeUniform = 1;
          awayUniform = 1;
          break;
        }
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        // Game modes 1 and 4 return to the screen stored in returnScreen. Others return to team
        // selection.
        if ((gameMode == 1) || (gameMode == 4)) {
          screenId = returnScreen;
        } else {
          screenId = 31;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        // playerIsHome is set only for the exhibition mode before the matchup screen opens.
        if (gameMode == 0) {
          playerIsHome = true;
        }
        screenId = 62;
        needsRedraw = true;
      }
      break;
    case 33:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 2;
      screenId = 4;
    case 4:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        stopMenuMusic();
        clearHeldKeys();
        screenId = 30;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        gameMode = 1;
        switch (cursorRow + scrollOffset) {
        case 0:
          screenId = 35;
          break;
        case 1:
          screenId = 29;
          fallbackScreen = 61;
          dialogTitleId = 861;
          dialogCode = 163;
          break;
        }
      }
      break;
    case 34:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      screenId = 5;
      aboutPage = 0;
      aboutPageTime = currentTime;
      stopMenuMusic();
      playSound(3, true, 2);
      currentMusic = 3;
    case 5:
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        // Back steps one page back and leaves from the first page. OK steps forward and leaves
        // after page 6.
        if ((aboutPage) > 0) {
          aboutPage--;
          aboutPageTime = currentTime;
        } else {
          stopMenuMusic();
          screenId = 30;
        }
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        if ((aboutPage) < 6) {
          aboutPage++;
        } else {
          stopMenuMusic();
          screenId = 30;
        }
        fullRedraw = true;
      }
      // pages advance on their own every five seconds
      if ((currentTime - aboutPageTime) > 5000) {
        aboutPage++;
        aboutPageTime = currentTime;
        fullRedraw = true;
        if ((aboutPage) >= 7) {
          stopMenuMusic();
          screenId = 30;
        }
      }
      break;
    case 35:
      // Marks that a season exists and saves it before the season menu is shown.
      seasonStarted = 1;
      MenuScreen.persistState(true);
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 6;
      screenId = 6;
    case 6:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 29;
        fallbackScreen = 57;
        dialogTitleId = 872;
        dialogCode = 130;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        fullRedraw = true;
        needsRedraw = true;
        switch (cursorRow + scrollOffset) {
        case 0:
          screenId = 42;
          break;
        case 1:
          screenId = 40;
          break;
        case 2:
          screenId = 39;
          break;
        case 3:
          screenId = 37;
          break;
        case 4:
          stopMenuMusic();
          screenId = 38;
          break;
        case 5:
          screenId = 29;
          fallbackScreen = 57;
          dialogTitleId = 872;
          dialogCode = 130;
          break;
        }
      }
      break;
    case 36:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 32;
      screenId = 7;
    case 7:
      handleKeyInput(5);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        stopMenuMusic();
        screenId = 30;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        // The chosen list position becomes the player's team (playerTeam) for the season.
        playerTeam = cursorRow + scrollOffset;
        returnScreen = 36;
        screenId = 55;
        fallbackScreen = 35;
        needsRedraw = true;
      }
      break;
    case 37:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 25;
      resetMenuState();
      listLength = 2;
      screenId = 8;
    case 8:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        if (gameMode == 1) {
          screenId = 35;
        } else {
          screenId = 30;
        }
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        gameMode = 3;
        startingSide = cursorRow + scrollOffset;
        homeUniform = 0;
        awayUniform = 1;
        homeTeam = playerTeam;
        // random opponent
        awayTeam = (((cGloftRBPF.random.nextInt()) & 0x7fffffff) % (32 - 1)) + 0;
        playerIsHome = true;
        needsRedraw = true;
        screenId = 62;
      }
      break;
    case 38:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 4;
      screenId = 9;
      playSound(1, true, 2);
      currentMusic = 4;
    case 9:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        stopMenuMusic();
        playSound(2, true, 2);
        currentMusic = 2;
        screenId = 35;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        gameMode = 1;
        switch (cursorRow + scrollOffset) {
        case 0:
          screenId = 45;
          break;
        case 1:
          screenId = 46;
          break;
        case 2:
          screenId = 47;
          break;
        case 3:
          screenId = 48;
          break;
        }
      }
      break;
    case 39:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 3;
      screenId = 10;
    case 10:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 35;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        gameMode = 1;
        switch (cursorRow + scrollOffset) {
        case 0:
          screenId = 41;
          break;
        case 1:
          screenId = 50;
          break;
        case 2:
          screenId = 54;
          break;
        }
      }
      break;
    case 40:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 3;
      screenId = 11;
    case 11:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 35;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        gameMode = 1;
        seasonMatch = -1;
        switch (cursorRow + scrollOffset) {
        case 0:
          screenId = 43;
          break;
        case 1:
          screenId = 49;
          break;
        case 2:
          // firstUnplayedMatch returning 256 means every game has a record, so the next stage opens
          // directly. Otherwise a confirmation dialog is shown.
          if (firstUnplayedMatch() == 256) {
            screenId = 52;
            playoffMatch = -1;
          } else {
            screenId = 29;
            fallbackScreen = 58;
            dialogTitleId = 1180;
            dialogCode = 311;
            returnScreen = 40;
          }
          break;
        }
      }
      break;
    case 41:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 32;
      resetMenuState();
      focusedSelector = 0;
      indexes = null;
      limits = null;
      labelKeys = null;
      // The three selectors hold team, group and column cursor. limits are their sizes: 32 teams,
      // 3 groups and 13 columns for group 0.
      indexes = new int[3];
      limits = new int[3];
      labelKeys = new int[6];
      limits[0] = 32;
      limits[1] = 3;
      limits[2] = 13;
      labelKeys[0] = 2191;
      labelKeys[1] = 2195;
      labelKeys[2] = 2199;
      labelKeys[3] = 2203;
      labelKeys[4] = 2207;
      labelKeys[5] = 2211;
      indexes[0] = playerTeam;
      indexes[1] = 0;
      indexes[2] = 0;
      pageOffset = 0;
      rowOffset = 0;
      columnCount2 = 0;
      columnOffset = 0;
      loadTeamData(indexes[0]);
      screenId = 12;
    case 12:
      // Up
      if (isKeyPressed(16388)) {
        clearHeldKeys();
        if (focusedSelector > 0) {
          if ((rowOffset) > 0) {
            rowOffset--;
          } else if ((pageOffset) > 0) {
            pageOffset--;
          } else {
            focusedSelector--;
          }
        }
        needsRedraw = true;
        // Down
      } else if (isKeyPressed(131328)) {
        clearHeldKeys();
        if (focusedSelector < 2) {
          focusedSelector++;
        } else if ((rowOffset) < 4) {
          rowOffset++;
        } else if ((pageOffset) < (groupSizes[indexes[1]] - 5)) {
          pageOffset++;
        }
        needsRedraw = true;
      }
      // Left
      if (isKeyPressed(32784)) {
        clearHeldKeys();
        // A team or group wraps as a step does: Left at 0 steps down from past the last entry.
        if (focusedSelector < 2 && indexes[focusedSelector] == 0) {
          indexes[focusedSelector] = limits[focusedSelector];
        }
        if (indexes[focusedSelector] > 0) {
          // Changing team or group resets the column and scroll state, since the new list may be
          // shorter.
          if (focusedSelector < 2) {
            indexes[2] = 0;
            pageOffset = 0;
            rowOffset = 0;
            columnCount2 = 0;
            columnOffset = 0;
          }
          indexes[focusedSelector]--;
          if ((focusedSelector) == 0) {
            loadTeamData(indexes[0]);
          } else if ((focusedSelector) == 1) {
            // Each group has its own number of columns, taken from groupColumnCounts.
            limits[2] = groupColumnCounts[indexes[1]];
          } else {
            if ((columnOffset) > 0) {
              columnOffset--;
            } else if ((columnCount2) > 0) {
              columnCount2--;
            }
          }
        } else {
          // The column cursor: Left at 0 wraps to the last entry and Right at the end wraps to 0.
          indexes[focusedSelector] = limits[focusedSelector] - 1;
        }
        needsRedraw = true;
        // Right
      } else if (isKeyPressed(8224)) {
        clearHeldKeys();
        // Right at the last team or group steps up from before the first.
        if (focusedSelector < 2 && indexes[focusedSelector] == limits[focusedSelector] - 1) {
          indexes[focusedSelector] = -1;
        }
        if (indexes[focusedSelector] < limits[focusedSelector] - 1) {
          if (focusedSelector < 2) {
            indexes[2] = 0;
            pageOffset = 0;
            rowOffset = 0;
            columnCount2 = 0;
            columnOffset = 0;
          }
          indexes[focusedSelector]++;
          if ((focusedSelector) == 0) {
            loadTeamData(indexes[0]);
          } else if ((focusedSelector) == 1) {
            limits[2] = groupColumnCounts[indexes[1]];
          } else {
            // The column cursor runs from 0 to 4. Beyond that the column list scrolls up to
            // limits[2] - 5.
            if ((columnOffset) < 4) {
              columnOffset++;
            } else if ((columnCount2) < (limits[2] - 5)) {
              columnCount2++;
            }
          }
        } else {
          indexes[focusedSelector] = 0;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 39;
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        // Sorts the list by the column under the cursor. columnOffset + 1 skips the fixed first
        // column.
        sortTableByColumn(codeToSlot(labelKeys[columnOffset + 1]));
        needsRedraw = true;
      }
      break;
    case 42:
      listedGames = new int[16];
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 25;
      resetMenuState();
      listLength = 16;
      itemCount = 32;
      // seasonMatch of 0 or more means the screen is being reopened after a game, so the earlier
      // cursor and group are restored.
      if (seasonMatch >= 0) {
        cursorRow = savedRow;
        scrollOffset = savedScrollOffset;
        selectedGroup = savedGroup;
      } else {
        selectedGroup = playerTeam;
      }
      justEntered = true;
      screenId = 13;
    case 13:
      if (isKeyPressed(188724) || justEntered) {
        justEntered = false;
        handleKeyInput(5);
        // collect the team's games, away games negated
        int rosterIdx = 0;
        // Game 0 at home and game 0 away both store 0, so index 0 cannot show as an away game.
        for (int k = 0; k < 256; k++) {
          if (matchups[k << 2] == selectedGroup) {
            listedGames[rosterIdx] = k;
            if ((rosterIdx) < 15) {
              rosterIdx++;
            }
          } else if (matchups[(k << 2) + 1] == selectedGroup) {
            listedGames[rosterIdx] = -k;
            if ((rosterIdx) < 15) {
              rosterIdx++;
            }
          }
        }
        seasonMatch = Math.abs((listedGames[scrollOffset + cursorRow]));
        // A game index at or past the first free record has not been played yet. Both branches set
        // rightSoftKeyLabel 5. leftSoftKeyLabel 25 is used for unplayed games and -1 for played ones.
        if (firstUnplayedMatch() <= seasonMatch) {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = 25;
        } else {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 35;
        fullRedraw = true;
      } else if (isKeyPressed(69696)) {
        clearHeldKeys();
        seasonMatch = Math.abs((listedGames[scrollOffset + cursorRow]));
        savedRow = cursorRow;
        savedScrollOffset = scrollOffset;
        savedGroup = selectedGroup;
        returnScreen = 42;
        openSeasonMatch();
        fullRedraw = true;
      }
      break;
    case 43:
      listedGames = new int[16];
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 25;
      resetMenuState();
      listLength = 16;
      itemCount = 16;
      if (seasonMatch >= 0) {
        cursorRow = savedRow;
        scrollOffset = savedScrollOffset;
        selectedGroup = savedGroup;
      } else {
        // With no saved cursor the view opens at the first game without a record, capped at 255.
        seasonMatch = firstUnplayedMatch();
        if ((seasonMatch) > 255) {
          seasonMatch = 255;
        }
        selectedGroup = (seasonMatch / 16);
        // Moves the cursor to row seasonMatch % 16 one step at a time. The first two steps move
        // the cursor and later steps scroll, keeping three rows visible.
        for (int k = 0; k < (seasonMatch % 16); k++) {
          if ((cursorRow) < 2) {
            cursorRow++;
          } else if ((scrollOffset) < (listLength - 3)) {
            scrollOffset++;
          }
        }
      }
      justEntered = true;
      screenId = 14;
    case 14:
      if (isKeyPressed(188724) || justEntered) {
        justEntered = false;
        handleKeyInput(3);
        // The game index is the group's first game plus the list position. For example, group 3,
        // scrollOffset 4, cursorRow 1 gives 53.
        seasonMatch = (selectedGroup * 16) + scrollOffset + cursorRow;
        if (firstUnplayedMatch() <= seasonMatch) {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = 25;
        } else {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 40;
        fullRedraw = true;
      } else if (isKeyPressed(69696)) {
        clearHeldKeys();
        seasonMatch = (selectedGroup * 16) + scrollOffset + cursorRow;
        savedRow = cursorRow;
        savedScrollOffset = scrollOffset;
        savedGroup = selectedGroup;
        returnScreen = 43;
        openSeasonMatch();
        fullRedraw = true;
      }
      break;
    case 44:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 2;
      screenId = 15;
    case 15:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = returnScreen;
        fullRedraw = true;
      } else if (isKeyPressed(69696)) {
        clearHeldKeys();
        if ((cursorRow + scrollOffset) == 0) {
          // The player's team is set as homeTeam. When it is the away team of the game the sides
          // are swapped and the view is not mirrored.
          if (playerTeam == matchups[(seasonMatch << 2) + 1]) {
            awayTeam = (matchups[seasonMatch << 2]);
            homeTeam = (matchups[(seasonMatch << 2) + 1]);
            playerIsHome = false;
            homeUniform = 1;
            awayUniform = 0;
          } else {
            awayTeam = matchups[(seasonMatch << 2) + 1];
            homeTeam = matchups[seasonMatch << 2];
            playerIsHome = true;
            homeUniform = 0;
            awayUniform = 1;
          }
          needsRedraw = true;
          screenId = 62;
        } else {
          simulateGame(seasonMatch);
          screenId = returnScreen;
        }
        fullRedraw = true;
      }
      break;
    case 45:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = positionCountTable[selectedGroup];
      itemCount = 5;
      screenId = 16;
      loadSquadStats(playerTeam);
    case 16:
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 38;
        passingStats = null;
        rushingStats = null;
        receivingStats = null;
        kickingStats = null;
        defenseStats = null;
        fullRedraw = true;
      }
      // The tab keys step through the five stat groups with wraparound. tabGroupId is a local, so
      // selectedGroup itself stays the same here.
      if (isKeyPressed(32768) || isKeyPressed(8192) || isKeyPressed(16) || isKeyPressed(32)) {
        int tabGroupId = selectedGroup;
        if ((isKeyPressed(32768) || isKeyPressed(16))) {
          if (tabGroupId > 0) {
            tabGroupId--;
          } else {
            tabGroupId = itemCount - 1;
          }
        } else {
          if (tabGroupId < itemCount - 1) {
            tabGroupId++;
          } else {
            tabGroupId = 0;
          }
        }
        listLength = positionCountTable[tabGroupId];
        cursorRow = 0;
        scrollOffset = 0;
        needsRedraw = true;
      }
      handleKeyInput(5);
      break;
    case 46:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = 32;
      itemCount = 2;
      screenId = 17;
    case 17:
      handleKeyInput(5);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 38;
        fullRedraw = true;
      }
      break;
    case 47: {
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = 1;
      itemCount = 2;
      screenId = 18;
      passingRank = 0;
      rushingRank = 0;
      yardsRank = 0;
      pointsRank = 0;
      passingAllowedRank = 0;
      rushingAllowedRank = 0;
      yardsAllowedRank = 0;
      pointsAllowedRank = 0;
      conferencePassingRank = 0;
      conferenceRushingRank = 0;
      conferenceYardsRank = 0;
      conferencePointsRank = 0;
      conferencePassingAllowedRank = 0;
      conferenceRushingAllowedRank = 0;
      conferenceYardsAllowedRank = 0;
      conferencePointsAllowedRank = 0;
      final short[] sumA = new short[32], sumB = new short[32], sumC = new short[32],
          sumD = new short[32], sumE = new short[32], sumF = new short[32],
          sumG = new short[32], sumH = new short[32];
      // per-team totals over all recorded games
      for (int k = 0; k < 256; k++) {
        int idx = k * 10, homeSlot = k << 2, awaySlot = (k << 2) + 1;
        // Unplayed games have negative bytes or fields and are skipped field by field.
        if (gameResults[idx + 0] >= 0) {
          sumD[matchups[homeSlot]] += gameResults[idx + 0];
          sumH[matchups[awaySlot]] += gameResults[idx + 0];
        }
        short t = (short) ((((gameResults[idx + 2] & 0xff) << 8) | (gameResults[idx + 2 + 1]) & 0xff));
        if (t >= 0) {
          sumA[matchups[homeSlot]] += t;
          sumC[matchups[homeSlot]] += t;
          sumE[matchups[awaySlot]] += t;
          sumG[matchups[awaySlot]] += t;
        }
        short d = (short) ((((gameResults[idx + 6] & 0xff) << 8) | (gameResults[idx + 6 + 1]) & 0xff));
        if (d >= 0) {
          sumB[matchups[homeSlot]] += d;
          sumC[matchups[homeSlot]] += d;
          sumF[matchups[awaySlot]] += d;
          sumG[matchups[awaySlot]] += d;
        }
        if (gameResults[idx + 1] >= 0) {
          sumD[matchups[awaySlot]] += gameResults[idx + 1];
          sumH[matchups[homeSlot]] += gameResults[idx + 1];
        }
        short d1 = (short) ((((gameResults[idx + 4] & 0xff) << 8) | (gameResults[idx + 4 + 1]) & 0xff));
        if (d1 >= 0) {
          sumA[matchups[awaySlot]] += d1;
          sumC[matchups[awaySlot]] += d1;
          sumE[matchups[homeSlot]] += d1;
          sumG[matchups[homeSlot]] += d1;
        }
        short d2 = (short) ((((gameResults[idx + 8] & 0xff) << 8) | (gameResults[idx + 8 + 1]) & 0xff));
        if (d2 >= 0) {
          sumB[matchups[awaySlot]] += d2;
          sumC[matchups[awaySlot]] += d2;
          sumF[matchups[homeSlot]] += d2;
          sumG[matchups[homeSlot]] += d2;
        }
      }
      for (int k = 0; k < 32; k++) {
        // A team is counted only when its total is strictly better, so tied teams share the better
        // rank. Higher own totals rank above and lower opponent totals rank below.
        if ((k) != playerTeam) {
          if (sumA[k] > sumA[playerTeam]) {
            passingRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferencePassingRank++;
            }
          }
          if (sumB[k] > sumB[playerTeam]) {
            rushingRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferenceRushingRank++;
            }
          }
          if (sumC[k] > sumC[playerTeam]) {
            yardsRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferenceYardsRank++;
            }
          }
          if (sumD[k] > sumD[playerTeam]) {
            pointsRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferencePointsRank++;
            }
          }
          if (sumE[k] < sumE[playerTeam]) {
            passingAllowedRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferencePassingAllowedRank++;
            }
          }
          if (sumF[k] < sumF[playerTeam]) {
            rushingAllowedRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferenceRushingAllowedRank++;
            }
          }
          if (sumG[k] < sumG[playerTeam]) {
            yardsAllowedRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferenceYardsAllowedRank++;
            }
          }
          if (sumH[k] < sumH[playerTeam]) {
            pointsAllowedRank++;
            if (teamConferences[k] == teamConferences[playerTeam]) {
              conferencePointsAllowedRank++;
            }
          }
        }
      }
      // turn counts into 1-based ranks
      passingRank++;
      rushingRank++;
      yardsRank++;
      pointsRank++;
      passingAllowedRank++;
      rushingAllowedRank++;
      yardsAllowedRank++;
      pointsAllowedRank++;
      conferencePassingRank++;
      conferenceRushingRank++;
      conferenceYardsRank++;
      conferencePointsRank++;
      conferencePassingAllowedRank++;
      conferenceRushingAllowedRank++;
      conferenceYardsAllowedRank++;
      conferencePointsAllowedRank++;
    }
    case 18:
      handleKeyInput(1);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 38;
        fullRedraw = true;
      }
      break;
    case 48:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = 1;
      itemCount = 33;
      screenId = 19;
    case 19:
      handleKeyInput(1);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 38;
        fullRedraw = true;
        return;
      }
      if (isKeyPressed(32768) || isKeyPressed(8192) || isKeyPressed(16) || isKeyPressed(32)) {
        needsRedraw = true;
      }
      break;
    case 49:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = 4;
      itemCount = 8;
      screenId = 20;
      computeStats();
    case 20:
      handleKeyInput(4);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 40;
        groupStats = null;
        needsRedraw = true;
      }
      break;
    case 50:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      listLength = 10;
      itemCount = 5;
      screenId = 21;
    case 21:
      handleKeyInput(3);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 39;
        needsRedraw = true;
      }
      break;
    case 51:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      screenId = 22;
      helpPage = 0;
    case 22:
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        if ((helpPage) > 0) {
          helpPage--;
        } else {
          screenId = 30;
        }
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        if ((helpPage) < 7) {
          helpPage++;
        } else {
          screenId = 30;
        }
        fullRedraw = true;
      }
      break;
    case 52:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 25;
      resetMenuState();
      listLength = 2;
      itemCount = 7;
      justEntered = true;
      screenId = 23;
      computeRanking();
      // With no pairing chosen, the first pairing without a result is selected.
      if ((playoffMatch) < 0) {
        playoffMatch = firstPendingRound();
      }
      // Reverse lookup in cursorPairings: entry k is group k/2, row k%2.
      for (int k = 0; k < 14; k++) {
        if (playoffMatch == cursorPairings[k]) {
          selectedGroup = k / 2;
          cursorRow = k % 2;
        }
      }
    case 23:
      if (isKeyPressed(188724) || justEntered) {
        justEntered = false;
        handleKeyInput(2);
        // Two rows per group. cursorPairings turns group and row into the pairing number.
        playoffMatch = cursorPairings[(selectedGroup * 2) + cursorRow];
        // A pairing can be played only when both teams are known and it is at or after the first
        // free slot.
        if (((playoffBracket[playoffMatch << 2]) >= 0) && (playoffBracket[(playoffMatch << 2) + 1]) >= 0 && (firstPendingRound()) <= playoffMatch) {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = 25;
        } else {
          rightSoftKeyLabel = 5;
          leftSoftKeyLabel = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 40;
        needsRedraw = true;
      } else if (isKeyPressed(69696)) {
        clearHeldKeys();
        playoffMatch = cursorPairings[(selectedGroup * 2) + cursorRow];
        returnScreen = 52;
        gameMode = 4;
        checkRoundProgress();
        fullRedraw = true;
      }
      break;
    case 53:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 2;
      screenId = 24;
    case 24:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = (returnScreen);
        fullRedraw = true;
      } else if (isKeyPressed(69696)) {
        clearHeldKeys();
        if ((cursorRow + scrollOffset) == 0) {
          if (playerTeam == playoffBracket[(playoffMatch << 2) + 1]) {
            awayTeam = playoffBracket[playoffMatch << 2];
            homeTeam = playoffBracket[(playoffMatch << 2) + 1];
            playerIsHome = false;
            homeUniform = 1;
            awayUniform = 0;
          } else {
            awayTeam = playoffBracket[(playoffMatch << 2) + 1];
            homeTeam = playoffBracket[playoffMatch << 2];
            playerIsHome = true;
            homeUniform = 0;
            awayUniform = 1;
          }
          needsRedraw = true;
          screenId = 62;
        } else {
          simulateScore(playoffMatch);
          screenId = returnScreen;
        }
        fullRedraw = true;
      }
      break;
    case 54:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 94;
      resetMenuState();
      focusedSelector = 0;
      indexes = null;
      limits = null;
      labelKeys = null;
      indexes = new int[2];
      limits = new int[2];
      labelKeys = new int[9];
      limits[0] = 3;
      limits[1] = groupCountTable[0];
      indexes[0] = 0;
      indexes[1] = 0;
      pageOffset = 0;
      rowOffset = 0;
      pointsEarned = 0;
      // development points earned from the achievement flags
      for (int k = 0; k < 50; k++) {
        if ((achievementFlags & 1L << k) != 0L) {
          pointsEarned += 1 + (k) / 10 + (seasonDifficulty << 1);
        }
      }
      // A fresh pendingBoosts drops any boosts not yet saved. 252 bytes covers 28 players × 9 slots.
      pendingBoosts = new byte[252];
      computeChecksum();
      loadTeamData(playerTeam);
      screenId = 25;
    case 25:
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 39;
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        // OK adds the pending boosts to the saved ones and writes the state.
        for (int k = 0; k < 252; k++) {
          savedBoosts[k] += pendingBoosts[k];
        }
        MenuScreen.persistState(true);
        screenId = 39;
        needsRedraw = true;
      }
      if (isKeyPressed(16388)) {
        clearHeldKeys();
        if (focusedSelector > 0) {
          if ((rowOffset) > 0) {
            rowOffset--;
          } else if ((pageOffset) > 0) {
            pageOffset--;
          } else {
            focusedSelector--;
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(131328)) {
        clearHeldKeys();
        // The row cursor is limited to the visible rows, at most 3. The page then scrolls up to
        // columnCount2 - 3.
        int l = columnCount2;
        if (l > 3) {
          l = 3;
        }
        if (focusedSelector < 2) {
          focusedSelector++;
        } else if ((rowOffset) < l - 1) {
          rowOffset++;
        } else if ((pageOffset) < (columnCount2 - 3)) {
          pageOffset++;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(32784)) {
        clearHeldKeys();
        if (focusedSelector < 2) {
          if (indexes[focusedSelector] > 0) {
            indexes[focusedSelector]--;
            if ((focusedSelector) == 0) {
              // Changing group resets the player index and sets the player count from
              // groupCountTable.
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          } else {
            indexes[focusedSelector] = limits[focusedSelector] - 1;
            if (focusedSelector == 0) {
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          }
        } else {
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + rowOffset]) - 8);
          // Points can only be taken back from the pending pendingBoosts, never from saved boosts.
          if (pendingBoosts[idx] > 0) {
            pendingBoosts[idx]--;
            computeChecksum();
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(8224)) {
        clearHeldKeys();
        if (focusedSelector < 2) {
          if (indexes[focusedSelector] < limits[focusedSelector] - 1) {
            indexes[focusedSelector]++;
            if ((focusedSelector) == 0) {
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          } else {
            indexes[focusedSelector] = 0;
            if (focusedSelector == 0) {
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          }
        } else {
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + rowOffset]) - 8);
          // A boost is allowed while the total rating stays below 100 and unspent points remain.
          if (((pendingBoosts[idx] + savedBoosts[idx]) + teamStats[indexes[0]][indexes[1]][codeToSlot(labelKeys[rowOffset + pageOffset])]) < 100 && pointsUsed < pointsEarned) {
            pendingBoosts[idx]++;
            computeChecksum();
          }
        }
        needsRedraw = true;
      }
      break;
    case 55:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = 10;
      resetMenuState();
      listLength = 7;
      screenId = 26;
    case 26:
      // Left
      if ((isKeyPressed(32784))) {
        // Left/Right change the value of the option under the cursor. menuTextIds gives its id.
        adjustOption(-1, (menuTextIds[cursorRow]));
        needsRedraw = true;
      }
      // Right
      if ((isKeyPressed(8224))) {
        adjustOption(1, (menuTextIds[cursorRow]));
        needsRedraw = true;
      }
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        if (fallbackScreen == 30) {
          screenId = 30;
        } else if (gameMode == 1) {
          screenId = 36;
        } else {
          screenId = 30;
        }
        fullRedraw = true;
      }
      if (isKeyPressed(69696)) {
        clearHeldKeys();
        returnScreen = 55;
        screenId = fallbackScreen;
        fullRedraw = true;
      }
      break;
    case 56:
      fullRedraw = true;
      rightSoftKeyLabel = 5;
      leftSoftKeyLabel = -1;
      resetMenuState();
      focusedSelector = 0;
      indexes = null;
      limits = null;
      labelKeys = null;
      indexes = new int[2];
      limits = new int[2];
      labelKeys = new int[9];
      limits[0] = 3;
      limits[1] = groupCountTable[0];
      indexes[0] = 0;
      indexes[1] = 0;
      pageOffset = 0;
      rowOffset = 0;
      if (awayFocused) {
        loadTeamData(awayTeam);
      } else {
        loadTeamData(homeTeam);
      }
      screenId = 27;
    case 27:
      if (isKeyPressed(262144)) {
        clearHeldKeys();
        screenId = 31;
        needsRedraw = true;
      }
      if (isKeyPressed(16388)) {
        clearHeldKeys();
        if ((focusedSelector) > 0) {
          focusedSelector--;
        }
        needsRedraw = true;
      } else if (isKeyPressed(131328)) {
        clearHeldKeys();
        if ((focusedSelector) < 1) {
          focusedSelector++;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(32784)) {
        clearHeldKeys();
        if (focusedSelector < 2) {
          if (indexes[focusedSelector] > 0) {
            indexes[focusedSelector]--;
            if ((focusedSelector) == 0) {
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(8224)) {
        clearHeldKeys();
        if (focusedSelector < 2) {
          if (indexes[focusedSelector] < limits[focusedSelector] - 1) {
            indexes[focusedSelector]++;
            if ((focusedSelector) == 0) {
              limits[1] = groupCountTable[indexes[focusedSelector]];
              indexes[1] = 0;
            }
          }
        }
        needsRedraw = true;
      }
      break;
    case 28:
      if (isKeyPressed(65600)) {
        clearHeldKeys();
        screenId = 30;
      }
      break;
    case 57:
      if ((cursorRow + scrollOffset) == 1) {
        screenId = 35;
      } else {
        stopMenuMusic();
        screenId = 30;
      }
      break;
    case 58:
      // dialogCode tells which confirmation led here. Row 0 is yes.
      if ((dialogCode) == 311) {
        if ((cursorRow + scrollOffset) == 0) {
          // 311 fills and randomizes up to record 255, saves, then opens the next stage with no
          // pairing chosen.
          simulateGamesUpTo(255);
          simulateGame(255);
          MenuScreen.persistState(true);
          screenId = 52;
          playoffMatch = -1;
        } else {
          screenId = returnScreen;
        }
      } else if ((dialogCode) == 276) {
        if ((cursorRow + scrollOffset) == 0) {
          simulateGamesUpTo((seasonMatch));
          simulateGame((seasonMatch));
          MenuScreen.persistState(true);
        }
        screenId = returnScreen;
      } else if ((dialogCode) == 232) {
        if ((cursorRow + scrollOffset) == 0) {
          simulateGamesUpTo((seasonMatch));
          MenuScreen.persistState(true);
          // After filling, the matchup screen opens only if the chosen game involves the player's
          // team.
          if (hasSlotValue(seasonMatch, playerTeam)) {
            screenId = 44;
          } else {
            screenId = returnScreen;
          }
        } else {
          screenId = returnScreen;
        }
      }
      break;
    case 59:
      if ((dialogCode) == 276) {
        if ((cursorRow + scrollOffset) == 0) {
          simulateScoresUpTo((playoffMatch));
          simulateScore((playoffMatch));
          MenuScreen.persistState(true);
        }
        screenId = returnScreen;
      } else if ((dialogCode) == 232) {
        if ((cursorRow + scrollOffset) == 0) {
          simulateScoresUpTo((playoffMatch));
          MenuScreen.persistState(true);
          if (isTeamInPlayoffMatch(playoffMatch, playerTeam)) {
            screenId = 53;
          } else {
            screenId = returnScreen;
          }
        } else {
          screenId = returnScreen;
        }
      }
      break;
    case 60:
      if ((cursorRow + scrollOffset) == 1) {
        screenId = 30;
      } else {
        // Yes clears bit 0 (GAME_FLAG_RUNNING): run leaves its loop, saves and calls destroyApp.
        stateFlags ^= GAME_FLAG_RUNNING;
      }
      break;
    case 61:
      if ((cursorRow + scrollOffset) == 0) {
        MenuScreen.resetSaveData();
        MenuScreen.persistState(true);
        screenId = 36;
      } else {
        screenId = 33;
      }
      break;
    case 62: {
      // Screen 62 draws one loading frame, then loads the selected home team and starts the game
      // load.
      screenGraphics.drawImage(menuBackground, 0, 0, 0);
      screenGraphics.drawImage(arrowImage, 0, 110 - (arrowImage.getHeight() >> 1), 0);
      screenGraphics.drawImage(arrowImage, 88, 110 - (arrowImage.getHeight() >> 1), 0);
      screenGraphics.drawImage(versusImage, 85, 111, 3);
      screenGraphics.drawImage(buttonImage, 0, 205, 0);
      screenGraphics.setColor(7368863);
      // slanted bands behind the team names
      int angSize=10;
      // Ten lines, each one pixel shorter, form the slanted edges of the two name bands.
      for (int k=0;k<angSize;k++)
      {
    	  screenGraphics.drawLine(0,70+k,166-k,70+k);
    	  screenGraphics.drawLine(10+k,150-k,176,150-k);
      }
      drawHeaderBar(screenGraphics,0,205,176);
      // Names and logos are kept in fields before loading starts.
      homeName= getText(teamNameIds[homeTeam]);
      awayName= getText(teamNameIds[awayTeam]);
      currentFont.style.palette=1;
      // Home team name
      drawText(screenGraphics, new StringBuffer().append(getText(cityAbbreviationIds[homeTeam])).append(". ").append(getText(teamNameIds[homeTeam])).toString(), 2, 79, 12, 4);
      
      drawText(screenGraphics, new StringBuffer().append(getText(cityAbbreviationIds[homeTeam])).append(". ").append(getText(teamNameIds[homeTeam])).toString(), 2, 79, 12, 4);
      // Away team name
      drawText(screenGraphics, new StringBuffer().append(getText(cityAbbreviationIds[awayTeam])).append(". ").append(getText(teamNameIds[awayTeam])).toString(), 171, 150, 12, 8);
      
      drawText(screenGraphics, new StringBuffer().append(getText(cityAbbreviationIds[awayTeam])).append(". ").append(getText(teamNameIds[awayTeam])).toString(), 171, 150, 12, 8);
      currentFont.style.palette=0;
      int hw=teamLogos[homeTeam].getWidth()>>1,hh=teamLogos[homeTeam].getHeight()>>1;
      screenGraphics.drawImage(teamLogos[homeTeam],24-hw,110-hh, 0);
      bannerAnimation.setPosition(24, 62);
      bannerAnimation.setAnimation(34);
      bannerAnimation.update();
      bannerAnimation.draw(screenGraphics);
      // Away team logo
      hw=teamLogos[awayTeam].getWidth()>>1;
      hh=teamLogos[awayTeam].getHeight()>>1;
      screenGraphics.drawImage(teamLogos[awayTeam],152-hw,110-hh, 0);
      bannerAnimation.setPosition(152, 159);
      bannerAnimation.setAnimation(35);
      bannerAnimation.update();
      bannerAnimation.draw(screenGraphics);
      homeLogo = teamLogos[homeTeam];
      awayLogo = teamLogos[awayTeam];
      drawHeaderBar(screenGraphics, 18, 4, 140);
      drawText(screenGraphics, "TEAM MATCHUP", 88, 14, 12, 1);
      drawText(screenGraphics, "LOADING",88,215, 12, 1);
      currentMusic=0;
      buildNameTable(homeTeam);
      releaseMenuResources();
      replaceCommand(loadGameHash);
      break;
    }
    case 63: {
      releaseMenuResources();
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0,0, 176, 220);
      drawText(screenGraphics, "LOADING",88,212, 12, 1);
      // Asks for a collection after resources are released and before the next load starts.
      System.gc();
      // progress bar frame
      screenGraphics.setColor(6316128);
      screenGraphics.drawRect(44, 213,88,2);
      // The state is saved before the load starts.
      moreGamesVisited=1;
      MenuScreen.persistState(true);
      replaceCommand(loadIgpHash);
      break;
    }
    }
    return;
  }
  if ((state) == 5) return;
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
                    currentFont.style.palette = 4;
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
                        currentFont.style.palette = 0;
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
        int glyphWidth = currentFont.style.moduleData[(fontIndex << 1) + 0] & 255;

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
        currentFont.style.textWidth = 0;
        // The line height is taken from the font module data.
        currentFont.style.textHeight = currentFont.style.moduleData[5] & 0xff;
        lineWidth = 0;
        i = currentFont.style.rangeStart >= 0 ? currentFont.style.rangeStart : 0;
        final int textLength = currentFont.style.rangeEnd >= 0 ? currentFont.style.rangeEnd : text.length();
        for (int index = i; i < textLength; i++)
        {
            c = text.charAt(index) & 0xFF;
            index++;
            if (c == 32)
                lineWidth += (currentFont.style.moduleData[0] & 0xFF) - 2 + currentFont.style.frameData[1] - 2;
            else if (c == 10)
            {
                if (lineWidth > currentFont.style.textWidth)
                    currentFont.style.textWidth = lineWidth;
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
                if (charId >= currentFont.style.getFrameCount(0))
                    charId = 0;

                int moduleIndex = (currentFont.style.frameData[charId << 2] & 0xFF) << 1;
                if (moduleIndex >= (currentFont.style.moduleCount << 1))
                    moduleIndex = 0;
                lineWidth += (currentFont.style.moduleData[moduleIndex] & 0xFF) - 2 - (currentFont.style.frameData[(charId << 2) + 1] - 2) + (currentFont.style.frameData[4] - 2);
            }
        }
        if (lineWidth > currentFont.style.textWidth)
            currentFont.style.textWidth = lineWidth;
        // The spacing added after the last glyph of a line is removed so the width covers only
        // visible pixels.
        if (currentFont.style.textWidth > 0)
            currentFont.style.textWidth -= currentFont.style.frameData[1] - 2;
    }

    /**
     * Creates the slot arrays and the pointer sprites.
     */
    public final void initLayers()
    {
        this.slotTargets = new int[MAX_BUTTON_SLOTS];
        this.slotActive = new boolean[MAX_BUTTON_SLOTS];
        this.buttonSpriteA = loadSpriteWithPalette(1, 3, true, 0, 0, true);
        this.buttonSpriteB = loadSpriteWithPalette(1, 3, true, 1, 1, true);
        this.buttonSpriteC = loadSpriteWithPalette(1, 3, true, 2, 2, false);
        this.activeSlotCount = 0;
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
        if (!this.onScreen[this.focusIndex])
            drawButton(g, this.unitScreenX[this.focusIndex], this.unitScreenY[this.focusIndex], 0, 0);

        // Slot buttons are skipped while formationType[0] is 1.
        for (int i = 0; i < MAX_BUTTON_SLOTS; i++)
            if (this.slotActive[i] && this.formationType[0] != 1)
                drawButton(g, this.unitScreenX[this.slotTargets[i]], this.unitScreenY[this.slotTargets[i]], 1, i);

        return ok;
    }

    public final void setReceiverSlot(int slot, int position)
    {
        // The count goes up on every call, even if the slot was already active; clearReceiverSlot
        // only decrements for an active slot and never lets it fall below 0.
        this.activeSlotCount++;
        this.slotActive[slot] = true;
        this.slotTargets[slot] = position;
    }

    public final void clearReceiverSlot(int slot)
    {
        if (this.slotActive[slot])
        {
            this.activeSlotCount--;
            if (this.activeSlotCount < 0)
                this.activeSlotCount = 0;
            // -1 marks an empty slot; refreshReceiverSlots and drawLayers rely on this.
            this.slotTargets[slot] = -1;
            this.slotActive[slot] = false;
        }
    }

    public final void clearAllSlots()
    {
        this.activeSlotCount = 0;
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            this.slotTargets[i] = -1;
            this.slotActive[i++] = false;
        }
    }

    public final void refreshReceiverSlots()
    {
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            // Only slots holding a target are refreshed, passing the slot number as the second
            // argument.
            if (this.slotTargets[i] != -1)
                setPassKey(this.slotTargets[i], i);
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
            this.buttonStyle = 1;
        }
        else if (mode == 4) {
            j = 4;
            this.buttonStyle = slot;
        }
        else if (mode == 1)
        {
            j = slot;
            if (this.playPhase == 0)
                this.buttonStyle = 2;
            else
            {
                // Actor types 4 and 13 use style 0; others use their openness band as the style, so
                // only values 0 to 2 draw a button.
                if (this.unitAction[slotTargets[slot]] == 4|| this.unitAction[slotTargets[slot]] == 13)
                    this.buttonStyle = 0;
                else
                    this.buttonStyle = this.openness[slotTargets[slot]];
            }
        }
        else if (mode == 3) {
            j = 5;
            this.buttonStyle = 2;
        }

        int frame = 0;
        if (mode == 3) {
            // In mode 3 the frame shows distance: over 580 units frame 8, over 232 frame 9,
            // otherwise 10.
            int n = Math.abs(this.ballY - this.ballTargetY);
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
        if (this.playType == 2 && mode == 3) {
            this.buttonSpriteA.setAnimation(11);
            this.buttonSpriteA.update();
            this.buttonSpriteA.setPosition(68, 20);
            this.buttonSpriteA.draw(g);
            this.buttonSpriteA.setPosition(108, 20);
            this.buttonSpriteA.draw(g);
        }
        if (this.buttonStyle == 0) {
            this.buttonSpriteA.setAnimation(frame);
            this.buttonSpriteA.setPosition(x, y);
            this.buttonSpriteA.update();
            this.buttonSpriteA.draw(g);
        } else if (this.buttonStyle == 1) {
            this.buttonSpriteB.setAnimation(frame);
            this.buttonSpriteB.setPosition(x, y);
            this.buttonSpriteB.update();
            this.buttonSpriteB.draw(g);
        } else if (this.buttonStyle == 2) {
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
                this.buttonSpriteC.setAnimation(CHOICE_SPRITE_BASE + ((frame - 13) / 2));
            } else {
                this.buttonSpriteC.setAnimation(frame);
            }
            this.buttonSpriteC.setPosition(x, y);
            this.buttonSpriteC.update();
            this.buttonSpriteC.draw(g);
        }
        // Only slot modes draw the slot icon, 8 frames per slot; j is 4 or 5 otherwise.
        if (j < 4) {
            this.slotIconSprite.setAnimation((j * 8) + frame);
            this.slotIconSprite.setPosition(x, y);
            this.slotIconSprite.update();
            this.slotIconSprite.draw(g);
        }
    }

    public final void setupView(int layer_id, int config_id, int sub_id)
    {
        this.lastTileX = -1;
        this.lastTileY = -1;
        this.lastViewX = -1;
        this.lastViewY = -1;
        this.windowX = 0;
        this.windowY = 0;
        this.windowWidth = 176;
        this.windowHeight = 220;
        // -60000 works as an "unset" marker far outside the ±2000 world range.
        this.firstDownY = -60000;
        this.scrimmageY = -60000;
        // Tile state is reset to -1 first so the next updateViewTiles performs a full redraw of
        // the new map.
        loadMap( loadBytes( layer_id, true, sub_id) , loadImage(config_id, true, sub_id));
        System.gc();
    }

    public final void setViewBounds( int x , int y , int w , int h )
    {
        this.redrawX = x;
        this.redrawY = y;
        this.redrawWidth = w;
        this.redrawHeight = h;
        // partialRedraw is only true for the duration of redrawBackground, so that call can tell it
        // was asked to redraw a limited region.
        this.partialRedraw = true;
        redrawBackground();
        this.partialRedraw = false;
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
        tileSheet = null;
        System.gc();
    }

    public final void resetScrollDelta()
    {
        this.scrollStepX = 0;
        this.scrollStepY = 0;
    }

    public final void syncScrollTarget()
    {
        this.camX = this.scrollTargetX;
        this.camY = this.scrollTargetY;
    }

    public final void setScrollTarget(int x, int y)
    {
        // A target of (0,0) is treated as "no target" and ignored.
        if (x != 0 || y != 0)
        {
            this.scrollTargetX = x;
            // The vertical target is offset depending on mode so the relevant actor is framed:
            // -120 or -140 shifts the view one way, +160/+180 the other, +20 for a middle actor.
            if (this.playType == 3 && (this.playPhase == 0 || this.playPhase == 7))
                this.scrollTargetY = y - 120;
            else if (this.pendingEvent == 10 || this.playType == 4 || this.playType == 3)
                this.scrollTargetY = y;
            else if (this.ballCarrier[0] >= 0 && this.teamState[0] == 2)
            {
                if (isHighest(this.ballCarrier[0]))
                    this.scrollTargetY = y - 140;
                else if (isLowest(this.ballCarrier[0]))
                    this.scrollTargetY = y + 160;
                else
                    this.scrollTargetY = y + 20;
            }
            else if (this.ballCarrier[1] >= 0 && this.teamState[1] == 2)
            {
                if (isHighest(this.ballCarrier[1]))
                    this.scrollTargetY = y - 140;
                else
                    if (isLowest( this.ballCarrier[1]))
                        this.scrollTargetY = y + 180;
                    else
                        this.scrollTargetY = y + 20;
            }
            else
                this.scrollTargetY = y;
        }
    }

    public final void resetScrollPosition( int x , int y )
    {
        this.scrollTargetX = x;
        this.scrollTargetY = y;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
        syncScrollTarget();
        clampViewport();
    }

    public final void applyScrollStep()
    {
        // Steps are capped at 150 horizontally and 50 vertically so a distant target cannot make
        // the camera jump in one frame.
        if (this.scrollStepX < -150) {
            this.scrollStepX = -150;
        } else if (this.scrollStepX > 150) {
            this.scrollStepX = 150;
        }
        if (this.scrollStepY < -50) {
            this.scrollStepY = -50;
        } else if (this.scrollStepY > 50) {
            this.scrollStepY = 50;
        }
        if (this.scrollStepX != 0) {
            this.camX += this.scrollStepX;
        }
        if (this.scrollStepY != 0) {
            this.camY += this.scrollStepY;
        }
        // While an attack is pending the camera position is jittered by -6..5 in each axis as a
        // shake effect; masking with Integer.MAX_VALUE keeps the remainder non-negative.
        if (this.cameraShake) {
            this.camX += ((cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 12) - 6;
            this.camY += ((cGloftRBPF.random.nextInt() & Integer.MAX_VALUE) % 12) - 6;
        }
    }

    public final void stepScrollHalf()
    {
        // Covers half the remaining distance each call. Arithmetic shift rounds toward negative
        // infinity, so a gap of -1 gives a step of -1 while +1 gives 0.
        if (this.scrollTargetX != this.camX)
            this.scrollStepX = (this.scrollTargetX - this.camX) >> 1;
        if (this.scrollTargetY != this.camY)
            this.scrollStepY = (this.scrollTargetY - this.camY) >> 1;
        applyScrollStep();
    }

    public final void stepScrollFull()
    {
        if (this.scrollTargetX != this.camX)
        {
            // Eases toward the target at one sixteenth of the gap per step; when the gap is under
            // 16 units the shift gives 0, so it falls back to half the gap to avoid stalling short
            // of the target.
            this.scrollStepX = (this.scrollTargetX - this.camX) >> 4;
            if (this.scrollStepX == 0)
                this.scrollStepX = (this.scrollTargetX - this.camX) >> 1;
        }
        if (this.scrollTargetY != this.camY)
        {
            this.scrollStepY = (this.scrollTargetY - this.camY) >> 4;
            if (this.scrollStepY == 0)
                this.scrollStepY = (this.scrollTargetY - this.camY) >> 1;
        }
        applyScrollStep();
    }

    public final int worldToViewX( int x )
    {
        return x -= this.viewX;
    }

    public final int worldToViewY( int y )
    {
        return y -= this.viewY;
    }

    public final int worldToDiagramX( int x )
    {
        // Maps world X from -1140..1140 onto 0..176 screen pixels. Example: x 0 gives 88.
        return ( x + 1140 ) * 176 / 2280;
    }

    public final int worldToDiagramY( int y )
    {
        int x;
        if ( this.playType == 2 )
        {
            // Negates and scales y by 4 before mapping the 4560-unit span onto an 84-pixel track;
            // with playType 2 the track starts at 80 and anything under 10 is reset to 44,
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
        return ( x + 1140 ) * this.mapWidth / 2280 - this.viewX;
    }

    public final int mapToViewY( int y )
    {
        // Same mapping as clampViewport without the centring, so the result is relative to the
        // current view origin.
        return ( -y + 2280 ) * this.mapHeight / 4560 - this.viewY;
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
        this.scrollTargetX = -this.scrollTargetX;
        this.scrollTargetY = -this.scrollTargetY;
        this.firstDownY = -this.firstDownY;
        this.scrimmageY = -this.scrimmageY;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
    }

    public final void clampScrollBounds()
    {
        this.scrollFlags = 0L;
        if ( this.camX <= -800 )
        {
            this.scrollFlags |= 4L;
            this.camX = -800;
        }
        else
        if ( this.camX >= 800 )
        {
            this.scrollFlags |= 8L;
            this.camX = 800;
        }
        // Vertical bounds are ±2000 and horizontal ±800; scrollFlags bits record which edge was
        // hit (4 left, 8 right, 32 bottom, 16 top). Returning early after the lower clamp is
        // harmless because both Y limits cannot hit at once.
        if ( this.camY <= -2000 )
        {
            this.scrollFlags |= 32L;
            this.camY = -2000;
            return;
        }
        if ( this.camY >= 2000 )
        {
            this.scrollFlags |= 16L;
            this.camY = 2000;
        }
    }

    public final void clampViewport()
    {
        // The world X range -1140..1140 (2280 units) maps onto mapWidth pixels, then half the
        // 176-pixel screen (88) is subtracted to centre the view. Example: camX 0 with mapWidth
        // 1600 gives 800 - 88 = 712.
        this.viewX = ( this.camX + 1140 ) * this.mapWidth / 2280 - 88;
        // Y is inverted: world Y +2280 is the top row. The 4560-unit span maps onto mapHeight
        // and half the 220-pixel screen (110) is subtracted to centre.
        this.viewY = ( -this.camY + 2280 ) * this.mapHeight / 4560 - 110;

        // Hitting the top or left edge also zeroes the scroll step so the camera does not keep
        // pushing against the border.
        if ( this.viewX < 0 )
        {
            this.viewX = 0;
            this.scrollStepX = 0;
        }

        if ( this.viewY < 0 )
        {
            this.viewY = 0;
            this.scrollStepY = 0;
        }
        // Right and bottom clamps come after the zero clamps, so a world smaller than the screen
        // ends with a negative offset.
        if ( this.viewX + 176 > this.mapWidth )
            this.viewX = this.mapWidth - 176;
        if ( this.viewY + 220 > this.mapHeight )
            this.viewY = this.mapHeight - 220;
    }

    public final void loadMap(byte[] data, Image background)
    {
        int k = 0;
        // The map header is two big-endian unsigned 16-bit values, columns then rows; tiles are 16
        // pixels, hence the shifts by 4 below.
        mapColumns = ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);
        mapRows = ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);

        this.camX = 0;
        this.camY = 0;
        this.scrollTargetX = 0;
        this.scrollTargetY = 0;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
        this.scrollFlags = 0L;
        this.mapHeight = mapRows << 4;
        this.mapWidth = mapColumns << 4;

        int len = mapColumns * mapRows;
        mapTiles = new short[len];

        for (int cn = 0; cn < len; cn++)
        {
            // Each tile entry is a big-endian 16-bit value; the high byte is read signed, so
            // values with the top bit set become negative shorts.
            int x = data[k++];
            x <<= 8;
            x |= (data[k++] & 0xFF);
            mapTiles[cn] = (short) x;
        }
        tileSheet = background;
    }

    public final void updateViewTiles()
    {
        clampScrollBounds();
        clampViewport();
        int tileX = this.viewX >> 4;
        int tileY = this.viewY >> 4;
        int prevTileX = this.lastViewX >> 4;
        int prevTileY = this.lastViewY >> 4;
        // Tile origin unchanged: nothing needs redrawing, only the pixel offsets are recorded so
        // the next strip calculation compares against the latest view.
        if ( tileX == this.lastTileX && tileY == this.lastTileY )
        {
            this.lastTileX = tileX;
            this.lastTileY = tileY;
            this.lastViewX = this.viewX;
            this.lastViewY = this.viewY;
            return;
        }
        // A full redraw happens on the first call after setupView (both last tiles are -1) or when
        // the view jumped by at least a screen's worth of tiles (12 columns or 15 rows), since no
        // strip of the old buffer is reusable then.
        if ( this.lastTileX == -1 && this.lastTileY == -1 || Math.abs( tileX - prevTileX ) >= 12 || Math.abs( tileY - prevTileY ) >= 15 )
        {
            // Redraw the whole visible area
            drawTileRange( tileX, tileY, tileX + 12, tileY + 15 );
        }
        else
        {
            // Redraw only the column and row strips that scrolled into view
            int minX = this.viewX >= this.lastViewX ? prevTileX : tileX;
            int minY = this.viewY >= this.lastViewY ? prevTileY : tileY;
            int maxX = tileX + prevTileX - minX;
            int maxY = tileY + prevTileY - minY;
            // When scrolling right, the new column strip begins 12 tiles past the old origin; when
            // scrolling left it begins at the new origin. Example: prevTileX 3, tileX 5 gives minX
            // 3, maxX 5, colStart 15, colEnd 17.
            int colStart = this.lastViewX < this.viewX ? minX + 12 : minX;
            int colEnd = colStart - minX + maxX;
            // A pixel scroll inside one tile can give an empty column range; widening it by one
            // tile toward the scroll direction keeps the partly exposed column redrawn.
            if ( colStart == colEnd )
            {
                if ( this.viewX > this.lastViewX )
                    colStart--;
                else
                if ( this.viewX < this.lastViewX )
                    colEnd++;
            }
            // The column strip is drawn over the vertical span shared by both views; the rows
            // newly exposed vertically are left to the row strip below so no tile is drawn twice.
            int colTop = this.lastViewY <= this.viewY ? maxY : minY;
            drawTileRange( colStart, colTop, colEnd, colTop + 15 );
            int rowStart = maxX;
            int rowEnd = minX + 12;
            // Rows entering from below start 15 tiles past the top of the union; rows entering
            // from above start at the new top.
            int rowTop = this.lastViewY < this.viewY ? minY + 15 : minY;
            int rowBottom = this.lastViewY < this.viewY ? maxY + 15 : maxY;
            // As with columns, a sub-tile vertical move can make the range empty, so it is widened
            // by one row in the direction of travel.
            if ( rowTop == rowBottom )
            {
                if ( this.viewY > this.lastViewY )
                    rowTop--;
                else
                if ( this.viewY < this.lastViewY )
                    rowBottom++;
            }
            drawTileRange( rowStart, rowTop, rowEnd, rowBottom );
        }
        // These must be stored after drawing; the next call derives its strips from them, and
        // leaving them stale would redraw the wrong region.
        this.lastTileX = tileX;
        this.lastTileY = tileY;
        this.lastViewX = this.viewX;
        this.lastViewY = this.viewY;
    }

    /**
     * Draws tile-map entry i at screen position (j, k) with its top-left corner as the anchor.
     */
    public final void drawTile(Graphics g, int i, int j, int k)
    {
        // Low 13 bits pick the tile, bits 13-14 hold the drawRegion transform.
        final int frame = mapTiles[i] & 0x1fff;
        // Bits 13-14 shift down to a 0..3 value passed straight to drawRegion as its transform
        // argument.
        final int flipFlags = (mapTiles[i] & 0x6000) >> 13;
        // Tiles lie six to a row in 16x16 cells; frame 13 gives column 1 and row 2, so srcX 16 and
        // srcY 32.
        int srcY = frame / 6;
        final int srcX = (frame % 6) * 16;
        srcY *= 16;
        // Rows from 128 px down come from extraTilesImage instead, wrapped back to its top; frame 50
        // gives srcY 128, drawn from extraTilesImage at y 0.
        if (srcY >= 128) {
            g.drawRegion(extraTilesImage, srcX, srcY % 128, 16, 16, flipFlags, j, k, 0);
        } else {
            g.drawRegion(tileSheet, srcX, srcY, 16, 16, flipFlags, j, k, 0);
        }
    }

    /**
     * Redraws map cells from column i up to k and row j up to l into the back buffer; k and l are
     * capped to mapColumns and mapRows, and an empty range draws nothing.
     */
    public final void drawTileRange(int i, int j, int k, int l)
    {
        if (k > mapColumns) {
            k = mapColumns;
        }
        if (l > mapRows) {
            l = mapRows;
        }
        if (i == k || j == l) {
            return;
        }
        // The clip is reset to the whole buffer so earlier clips cannot hide the tiles.
        backGraphics.setClip(0, 0, 192, 240);
        for (int i1 = i; i1 < k; i1++) {
            for (int j1 = j; j1 < l; j1++) {
                // The map index is row-major with mapColumns used as the row width.
                final int k1 = i1 + j1 * mapColumns;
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
     * (viewX, viewY) land at the screen's top-left; with viewX 50, the left part is 142 px
     * wide drawn from x -50, and the right part is 50 px wide drawn from x 142.
     */
    public final void redrawBackground()
    {
        final int i = viewX % 192;
        final int j = viewY % 240;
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
     * intersected with the view window (windowX, windowY, windowWidth, windowHeight).
     */
    public final void drawClippedImage(int i, int j, int k, int l, int i1, int j1)
    {
        if (i < windowX) {
            k = k - windowX + i;
            i = windowX;
        }
        if (j < windowY) {
            l = l - windowY + j;
            j = windowY;
        }
        if (i + k > windowX + windowWidth) {
            k = windowX + windowWidth - i;
        }
        if (j + l > windowY + windowHeight) {
            l = windowY + windowHeight - j;
        }
        // A rectangle that is empty after trimming is skipped, so nothing is drawn.
        if (k <= 0 || l <= 0) {
            return;
        }
        // When partialRedraw is set, the saved region is used as the clip in place of the trimmed
        // rectangle.
        if (partialRedraw) {
            screenGraphics.setClip(redrawX, redrawY, redrawWidth, redrawHeight);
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
     * Steps one part of a sequence per call, driven by sequenceStep and animFrame; when phase is 1
     * the frame is drawn first.
     */
    public final void drawState(Graphics g, int phase)
    {
        if (phase == 1) {
            renderFrame(g);
        }
        switch (sequenceStep) {
            case 0:
                animFrame += 5;
                // Each timed step runs about 10 calls at +5 per call, then resets animFrame and
                // goes to the next state.
                if (animFrame > 50) {
                    animFrame = 0;
                    sequenceStep++;
                    return;
                }
                break;
            case 1:
                g.drawImage(possessionImages[0], 88, 110, 3);
                drawSlidingPanel(g, teamDefending[0], 30, animFrame);
                animFrame += 5;
                if (animFrame > 50) {
                    sequenceStep++;
                    animFrame = 0;
                    hudIcons.setAnimation(19);
                    return;
                }
                break;
            case 2:
                // Portrait frames change every two calls: indices 0 to 5 across animFrame 0 to 11.
                if (animFrame < 12) {
                    g.drawImage(possessionImages[animFrame >> 1], 88, 110, 3);
                } else {
                    g.drawImage(possessionImages[0], 88, 110, 3);
                    sequenceStep++;
                    animFrame = 0;
                }
                animFrame++;
                return;
            case 3:
                g.drawImage(possessionImages[0], 88, 110, 3);
                drawSlidingPanel(g, teamDefending[1], 30, animFrame);
                animFrame += 5;
                bannerAnimation.setPosition(88, 180);
                // While phase is 1 the banner stays at y 190; otherwise frame 36 shows after
                // animFrame 50 and frame 37 after 80, and the step ends after 110.
                if (phase == 1) {
                    bannerAnimation.setPosition(88, 190);
                    if (currentDown == 4) {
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
                    sequenceStep++;
                    return;
                }
                break;
            case 4:
                if (phase == 1) {
                    // Only phase 1 ends the sequence, with playPhase set to 9; other phases only
                    // clear freezeTimer.
                    if (!safetyKick) {
                        setUpNextDown();
                    }
                    playPhase = 9;
                    return;
                }
                freezeTimer = 0L;
                break;
        }
    }

    /**
     * Drops image and table references and releases both text sprites before gc; after this call,
     * both text sprites are null.
     */
    public final void releaseMenuResources()
    {
        titleImage = null;
        menuBackground = null;
        logoFrameImage = null;
        headerImage = null;
        coachImage = null;
        playerPanelImage = null;
        uniformSprite.free();
        uniformSprite = null;
        playerFigure.free();
        playerFigure = null;
        matchups = null;
        teamRatings = null;
        // Only the first 32 portrait slots are cleared.
        for (int i = 0; i < 32; i++) {
            teamLogos[i] = null;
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
        g.drawImage(possessionImages[6 + topIdx], 88, 110, 3);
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
        if (10L > quarterTimeLeft / 1000L % 60L) {
            rightLabel = (new StringBuffer("0")).append(quarterTimeLeft / 1000L % 60L).toString();
        } else {
            rightLabel = (new StringBuffer("")).append(quarterTimeLeft / 1000L % 60L).toString();
        }
        if (overtime) {
            drawText(g, (new StringBuffer()).append(quarterTimeLeft / 1000L / 60L).append(":").append(rightLabel).append(" OT").toString(), 38, 46 + offset, 12, 1);
        } else {
            drawText(g, (new StringBuffer()).append(quarterTimeLeft / 1000L / 60L).append(":").append(rightLabel).append(" Q").append(currentQuarter).toString(), 38, 46 + offset, 12, 1);
        }
        if (teamDefending[0] == 1) {
            // In group type 1, playClock seconds below 21 stop the input wait, turn a pending
            // clockRunning into confirming, and add the decisionTimer seconds in brackets; otherwise
            // decisionTimer is reset to 20 s.
            if (playClock / 1000L % 60L < 21L) {
                playClockActive = false;
                if (clockRunning) {
                    clockRunning = false;
                    confirming = true;
                }
                if (decisionTimer / 1000L % 60L < 10L) {
                    secStr = (new StringBuffer(" [0")).append(decisionTimer / 1000L % 60L).append("]").toString();
                } else {
                    secStr = (new StringBuffer(" [")).append(decisionTimer / 1000L % 60L).append("]").toString();
                }
            } else {
                decisionTimer = 20000L;
            }
        }
        String rightLabel1;
        if (10L > playClock / 1000L % 60L) {
            rightLabel1 = (new StringBuffer("0")).append(playClock / 1000L % 60L).toString();
        } else {
            rightLabel1 = (new StringBuffer("")).append(playClock / 1000L % 60L).toString();
        }
        // Below 7 seconds the hold text is drawn only in the first half of each second, so it
        // blinks.
        if (playClock / 1000L % 60L >= 7L || playClock % 1000L <= 500L) {
            if (!playClockActive && decisionTimer % 1000L > 500L) {
                g.setColor(3423317);
                g.fillRect(115, 37 + offset, 23, 10);
            }
            // Palette 3 is set just for this text and put back to 0 afterwards.
            currentFont.style.palette = 3;
            drawText(g, (new StringBuffer()).append(":").append(rightLabel1).append(secStr).toString(), 113, 46 + offset, 12, 1);
            currentFont.style.palette = 0;
        }
    }

    /**
     * Chooses a unit's draw colour from group type, action and gather flag; a unit whose first
     * position matches the selection (x mirrored when mirrored is set) while playColumn is 0 is
     * drawn green.
     */
    public final void pickRouteHeadColor(int i)
    {
        int j = 1;
        if (mirrored) {
            j = -1;
        }
        if (teamDefending[0] == 1) {
            if (zoneSize[i] > 0) {
                screenGraphics.setColor(0xffff80);
                return;
            }
            screenGraphics.setColor(0xa00000);
            return;
        }
        if (assignments[i] == 10) {
            screenGraphics.setColor(0xa00000);
        } else if (assignments[i] == 9) {
            screenGraphics.setColor(0x8080c0);
        } else if (assignments[i] == 1 && formationType[unitTeam[i]] == 1) {
            screenGraphics.setColor(0xffc8b4);
        } else {
            screenGraphics.setColor(0xffff80);
        }
        if (selectionPos[playRow * 2] == routeX[i][0] * j && selectionPos[playRow * 2 + 1] == routeY[i][0] && playColumn == 0) {
            screenGraphics.setColor(0x40c040);
        }
    }

    /**
     * Same rules as pickRouteHeadColor but with the second colour set.
     */
    public final void pickRouteColor(int i) {
        int j = 1;
        if (mirrored) {
            j = -1;
        }
        if (teamDefending[0] == 1) {
            if (zoneSize[i] > 0) {
                screenGraphics.setColor(0xc4c400);
                return;
            }
            screenGraphics.setColor(0xc00000);
            return;
        }
        if (assignments[i] == 10) {
            screenGraphics.setColor(0xc00000);
        } else if (assignments[i] == 9) {
            screenGraphics.setColor(255);
        } else if (assignments[i] == 1 && formationType[unitTeam[i]] == 1) {
            screenGraphics.setColor(0xff8040);
        } else {
            screenGraphics.setColor(0xc4c400);
        }
        if (selectionPos[playRow * 2] == routeX[i][0] * j && selectionPos[playRow * 2 + 1] == routeY[i][0] && playColumn == 0) {
            screenGraphics.setColor(40960);
        }
    }

    /**
     * Draws only when needsRedraw is set, then clears it, so the screen is drawn once per request.
     */
    public final void drawTeamComparisonRows(Graphics g)
    {
        if (needsRedraw) {
            renderFrame(g);
            drawHud();
            drawPanelHeader(g, 0, 130, 176, 20, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(g, 0, 110, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
            g.drawImage(homeLogo, 25, 110, 3);
            g.drawImage(awayLogo, 151, 110, 3);
            drawText(g, panelTitle, 88, 125, 12, 1);
            drawText(g, getText(408), 22, 143, 12, 1);
            drawText(g, getText(415), 154, 143, 12, 1);
            drawCheckerBox(g, 0, 148, 176, 44, 11053256, 7368863, 0, 0xffffff);
            for (int i = 0; i < 3; i++) {
                // panelRowTextIds are read in groups of three, starting from panelKind 8; a panelKind
                // under 8 gives a negative index.
                drawText(g, getText(panelRowTextIds[i + (panelKind - 8) * 3]), 88, 162 + i * 12, 12, 1);
                drawText(g, panelValues[i], 22, 162 + i * 12, 12, 1);
                drawText(g, panelValues[i + 3], 154, 162 + i * 12, 12, 1);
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
        drawText(g, getText(149), 88, 215, 12, 1);
    }

    public final void drawTeamComparison(Graphics g)
    {
        if (needsRedraw) {
            renderFrame(g);
            drawHud();
            drawPanelHeader(g, 0, 168, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(g, 0, 148, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
            g.drawImage(homeLogo, 25, 148, 3);
            g.drawImage(awayLogo, 151, 148, 3);
            drawText(g, panelTitle, 88, 163, 12, 1);
            drawText(g, getText(408), 44, 181, 12, 1);
            drawText(g, getText(415), 132, 181, 12, 1);
            drawText(g, panelValues[0], 44, 193, 12, 1);
            drawText(g, panelValues[1], 132, 193, 12, 1);
            g.setColor(12434647);
            g.fillRect(88, 172, 2, 22);
            g.fillRect(2, 182, 172, 2);
            drawFooterButtons(g);
            needsRedraw = false;
        }
    }

    // Picks a random entry from the table, grouped by distance tier and state.
    public final int pickCpuFormation(byte[] groups, int popMode) {
        int tier;
        int base = 0;
        int variant = 0;
        int penalty = 0;

        if (popMode == 1) {
            // Penalty applies only in popMode 1 and only when the second flag byte is below the
            // first.
            if (teamScores[1] < teamScores[0]) penalty = 1;
        }

        // Shorter glide distances give higher tiers; a distance of 23 or less is tier 3, above 139
        // is tier 0.
        if (distanceToGo <= 23) tier = 3;
        else if (distanceToGo <= 69) tier = 2;
        else if (distanceToGo <= 139) tier = 1;
        else tier = 0;

        if (currentDown < 2) base = 0;
        else if (currentDown == 2) base = 81;
        else if (currentDown > 2) base = 189;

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
     * Keeps the last three distinct key codes in keyHistory, oldest first. Returns false and
     * restarts the 1800 ms timer without recording when the idle timer has run out.
     */
    public final boolean pushHistory(int keyCode) {
        if (comboTimer <= 0) {
            comboTimer = 1800;
            clearKeyHistory();
            return false;
        }
        // A repeat of the last recorded key neither shifts the history nor refreshes the idle
        // timer.
        if (lastComboKey != keyCode) {
            keyHistory[0] = keyHistory[1];
            keyHistory[1] = keyHistory[2];
            keyHistory[2] = keyCode;
            comboTimer = 1800;
            lastComboKey = keyCode;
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
     * Draws a unit's path of routeLength points as joined segments. When not adrift, points are
     * offset by ballSpotX and ballSpotY and each segment is drawn 3 x 3 times for a thick line.
     */
    public final void drawPath(Graphics g, int unit, boolean adrift) {
        int i = 1, t = routeLength[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = routeX[unit][0], goodY = routeY[unit][0];
        int mx = 0, my = 0, ad = 0, or = 0;

        if (!adrift) {
            // The first point needs the same map offset as the later ones, or the first segment
            // would start from an unshifted position.
            goodX += ballSpotX; goodY += ballSpotY;
        } else if (teamDefending[0] == 1) {
            // Adrift paths in group type 1 are shifted 20 pixels down.
            ad = 20;
        }

        boolean filledHead = (assignments[unit] == 9);

        // With fewer than two points there is no segment and no head is drawn.
        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickRouteColor(unit);
                if (adrift) {
                    goodX = routeX[unit][i];
                    goodY = routeY[unit][i];
                    x1 = worldToDiagramX(prevX); y1 = worldToDiagramY(prevY);
                    x2 = worldToDiagramX(goodX); y2 = worldToDiagramY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = routeX[unit][i] + ballSpotX; goodY = routeY[unit][i] + ballSpotY;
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

            pickRouteHeadColor(unit);
            if (filledHead) {
                drawArrowHead(g, x2, y2 + ad, or);
            } else {
                // The open head is skipped when the unit has a bonus marker in group type 1, since
                // drawPathWithMarkers draws a circle there instead.
                if (zoneSize[unit] == 0 || teamDefending[0] == 0) {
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
        int i = 1, t = routeLength[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = routeX[unit][0], goodY = routeY[unit][0];
        int mx = 0, my = 0, ad = 0;

        if (!adrift) {
            goodX += ballSpotX; goodY += ballSpotY;
        } else if (teamDefending[0] == 1) {
            ad = 20;
        }

        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickRouteColor(unit);
                if (adrift) {
                    goodX = routeX[unit][i];
                    goodY = routeY[unit][i];
                    x1 = worldToDiagramX(prevX); y1 = worldToDiagramY(prevY);
                    x2 = worldToDiagramX(goodX); y2 = worldToDiagramY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = routeX[unit][i] + ballSpotX; goodY = routeY[unit][i] + ballSpotY;
                    x1 = mapToViewX(prevX); y1 = mapToViewY(prevY);
                    x2 = mapToViewX(goodX); y2 = mapToViewY(goodY);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(x1 + mx, y1 + my, x2 + mx, y2 + my);
                    }
                }
            }
            if (zoneSize[unit] > 0 && teamDefending[0] == 1) {
                if (adrift) {
                    // In the adrift view the circle diameter is a quarter of the bonus value, e.g.
                    // 32 gives 8 pixels plus a 1-pixel darker rim.
                    g.setColor(0xc4c400); g.fillArc(x2 - (zoneSize[unit] >> 3) - 1, y2 + my + ad - (zoneSize[unit] >> 3) - 1, (zoneSize[unit] >> 2) + 2, (zoneSize[unit] >> 2) + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (zoneSize[unit] >> 3), y2 + my + ad - (zoneSize[unit] >> 3), zoneSize[unit] >> 2, zoneSize[unit] >> 2, 0, 360);
                    g.setColor(0xc4c400);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    // In the map view the diameter equals the bonus value, centred on the last
                    // point, with a line drawn back to the unit's target.
                    g.setColor(0xc4c400); g.fillArc(x2 - (zoneSize[unit] >> 1) - 1, y2 - (zoneSize[unit] >> 1) - 1, zoneSize[unit] + 2, zoneSize[unit] + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (zoneSize[unit] >> 1), y2 - (zoneSize[unit] >> 1), zoneSize[unit], zoneSize[unit], 0, 360);
                    g.setColor(0xc4c400);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(mapToViewX(moveTargetX[unit]) + mx, mapToViewY(moveTargetY[unit]) + my, x2 + mx, y2 + my);
                    }
                }
            }
        }
    }
    /**
     * Handles one input step. When pauseMenuOpen is set, a pending cancel or challenge prompt is resolved
     * first; otherwise selectedOption 7, 8 and 6 open dialogs. Any other state returns to the previous
     * screen. Always returns 0.
     */
    public final int updateState() {
        clearHeldKeys();
        if (pauseMenuOpen) {
            if (cancelPending) {
                cancelPending = false;
                if (selectedOption == 0) {
                    pauseMenuOpen = false;
                    screenState = 13;
                    screenId = 30;
                    needsRedraw = true;
                    fullRedraw = true;
                    hudDirty = true;
                } else {
                    showPauseMenu();
                }
            } else {
                if (exitQuestionOpen) {
                    exitQuestionOpen = false;
                    if (selectedOption == 0) {
                        // Confirming the exit question clears GAME_FLAG_RUNNING, which ends the run loop.
                        stateFlags ^= GAME_FLAG_RUNNING;
                    } else {
                        showPauseMenu();
                    }
                } else {
                    if (selectedOption == 7) {
                        showQuitMatchDialog();
                        return 0;
                    }
                    if (selectedOption == 8) {
                        showExitDialog();
                        return 0;
                    }
                    if (selectedOption == 6) {
                        needsRedraw = true;
                        pauseMenuOpen = true;
                        fullRedraw = true;
                        helpPage = 0;
                        screenState = 22;
                        return 0;
                    }

                        // With no savedPickerState the previous screen is restored and scrolling
                        // re-centres on the cursor; otherwise a game is started.
                        if (savedPickerState == 0) {
                            screenState = previousState;
                            setScrollTarget(ballX, ballY);
                            syncScrollTarget();
                            resetScrollDelta();
                            hudDirty = true;
                        } else {
                            openPlayPicker();
                        }
                        needsRedraw = true;
                        fullRedraw = true;
                }
            }
        } else {
            if (hintMode == 1) {
                turnoverOnDowns = false;
            }
            // The scroll target is set, synced and its delta cleared in this order before redraw,
            // so the view does not jump.
            screenState = previousState;
            setScrollTarget(ballX, ballY);
            syncScrollTarget();
            resetScrollDelta();
            needsRedraw = true;
            fullRedraw = true;
            hudDirty = true;
        }
        return 0;
    }
    /**
     * Stops sounds 7 through 15 and returns currentMusic to 0.
     */
    public final void stopMatchSounds() {
        stopSound(7); stopSound(8); stopSound(9); stopSound(10); stopSound(12); stopSound(11); stopSound(13); stopSound(14); stopSound(15);
        currentMusic = 0;
    }

	public final void planStep(int[] outBuf, int gidx) {
		long totalX = 0L;
		long totalY = 0L;
		int numUnitsInGroup = 0;
		moveTargetX[gidx] = posX[gidx];
		moveTargetY[gidx] = posY[gidx];
		moveTargetY[gidx] += 23;
		for (int groupCapture = 0; groupCapture < 8; groupCapture++) {
			// Each team owns 8 consecutive unit slots starting at opponentTeam * 8.
			int i = opponentTeam[unitTeam[gidx]] * 8 + groupCapture;
			int dist = distanceSquared(posX[i], posY[i], posX[gidx], posY[gidx]);
			// Only units at least 23 below this one and within 180 (180*180 = 32400) are counted;
			// the loop also visits gidx itself, which fails the 23-below test.
			if (posY[i] >= posY[gidx] + 23 && dist < 32400) {
				numUnitsInGroup++;
				totalX += (long) posX[i];
				totalY += (long) posY[i];
			}
		}
		// A zero sum doubles as "no nearby unit counted", so numUnitsInGroup is at least 1 in the
		// final branch and the divisions cannot divide by zero. A qualifying unit sitting exactly
		// at the origin is also treated as none.
		if ((totalX == 0 && totalY == 0) || Math.abs(posX[gidx]) > 736) {
			moveTargetX[gidx] = posX[gidx];
			moveTargetY[gidx] = posY[gidx] + 232;
			setActorType(gidx, 1);
		} else if ((unitFlags[gidx] & 1 << 22) == 0) {
			if (tryEvasiveMove(gidx, true)) {
				return;
			}
		} else {
			// step sideways away from the average position of the nearby opponents
			int xav = (int) (totalX / numUnitsInGroup);
			int yav = (int) (totalY / numUnitsInGroup);
			int dx = xav - posX[gidx];
			int dy = yav - posY[gidx];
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
			moveTargetX[gidx] = posX[gidx] + offsetX;
			moveTargetY[gidx] = posY[gidx] + offsetY;
			if (unitAction[gidx] != 22) {
				setActorType(gidx, 1);
			}
		}
		// The target is never allowed above the current row, so every branch moves the unit
		// downward or level.
		if (moveTargetY[gidx] < posY[gidx]) {
			moveTargetY[gidx] = posY[gidx];
		}
		steerUnit(gidx, maxSpeed[gidx]);
		stepPath(gidx, 0, 0);
	}

	public final int scoreAttack(int[] outBuf, int gidx) {
		if (gidx != getBallHolder()) {
			outBuf[2] = 0;
		} else {
			if (posY[gidx] >= teamOriginY[unitTeam[gidx]]) {
				outBuf[2] = 98;
			} else {
				outBuf[2] = 90;
			}
		}
		return outBuf[2];
	}

	public final void chooseTarget(int[] outBuf, int gidx) {
		if ((unitFlags[gidx] & 1) != 0) {
			unitFlags[gidx] &= ~1;
			followPath(gidx);
		}
		if (getBallHolder() >= 0 && posY[getBallHolder()] > scrimmageY) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		} else if (markedPlayer[gidx] == -1) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 180 * 180, -1, 0));
			if (markedPlayer[gidx] == -1) {
				setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
			}
		}
		if (markedPlayer[gidx] < 0) {
			if (routeStep[gidx] < routeLength[gidx] - 1) {
				stepPath(gidx, 3, 0);
				setActorType(gidx, 1);
				steerUnit(gidx, maxSpeed[gidx]);
			} else {
				setActorType(gidx, 0);
			}
		} else {
			if (moveUnitTo(gidx, 1, 0, maxSpeed[gidx]) >= 0) {
				stepPath(gidx, 0, 0);
			}
		}
	}

	public final int scoreDownfieldBlock(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		int selected = getBallHolder();
		if (outBuf[1] == 11) {
			outBuf[2] += 80;
		}
		// A unit that is itself the selected one still gets the first +5 but not the second.
		if (selected >= 0 && unitTeam[selected] == unitTeam[gidx])
			outBuf[2] += 5;
		if (selected >= 0 && selected != gidx && unitTeam[selected] == unitTeam[gidx]
				&& posY[selected] > scrimmageY) {
			outBuf[2] += 5;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void moveToRally(int[] outBuf, int gidx) {
		if (ballCarrier[opponentTeam[unitTeam[gidx]]] == -1 && formationType[unitTeam[gidx]] == 4) {
			if (ballY < posY[gidx]) {
				setActorType(gidx, 0);
				return;
			}
		}
		if (this.ballHeight != 0 && anchorX > 0)
			outBuf[3] = 1;
		boolean flag = false;
		// Bit 11 marks a detour mode. It is entered only when bits 0 and 1 are both set, and both
		// are cleared on entry.
		if ((unitFlags[gidx] & 1) != 0 && (unitFlags[gidx] & 1 << 1) != 0) {
			unitFlags[gidx] &= ~3;
			unitFlags[gidx] |= 1 << 11;
			followPath(gidx);
		}
		if ((unitFlags[gidx] & 1 << 11) != 0) {
			flag = true;
		} else {
			if (moveUnitTo(gidx, 33, 0, maxSpeed[gidx]) < 0)
				return;
			if (positionTypes[gidx] == 6 && playType == 3)
				return;
			stepPath(gidx, 0, 0);
			unitFlags[gidx] |= 1 << 24;
		}
		if (flag) {
			moveTargetX[gidx] = posX[gidx];
			if (teamDefending[unitTeam[gidx]] == 0) {
				moveTargetY[gidx] = posY[gidx] + 232;
			} else {
				moveTargetY[gidx] = posY[gidx] - 232;
			}
			// && binds tighter than ||, so reaching formationType 4 alone ends the detour.
			if (Math.abs(posY[gidx] - ballY) < 232 && possessionChanged || formationType[unitTeam[gidx]] == 4)
				unitFlags[gidx] &= ~(1 << 11);
			setActorType(gidx, 1);
			if (outBuf[3] == 1) {
				steerUnit(gidx, maxSpeed[gidx]);
			} else {
				// Outside the outBuf[3] == 1 state, the detour runs at a quarter of the normal
				// speed.
				steerUnit(gidx, maxSpeed[gidx] >> 2);
			}
			stepPath(gidx, 0, 0);
		}
	}

	public final int scoreKickCoverage(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (formationType[unitTeam[gidx]] == 2 || formationType[unitTeam[gidx]] == 4) {
			// The bonus applies when no unit is selected or the selected one belongs to another
			// group. A selected unit in the same group instead takes away 95, so the score can go
			// negative.
			if (getBallHolder() < 0 || getBallHolder() >= 0 && unitTeam[getBallHolder()] != unitTeam[gidx]) {
				outBuf[2] += 95;
			}
		}
		if (getBallHolder() >= 0 && unitTeam[getBallHolder()] == unitTeam[gidx])
			outBuf[2] -= 95;
		return outBuf[2];
	}

	public final void updateZone(int[] outBuf, int gidx) {
		boolean flag = false;
		// Bits 4 to 7 of unitFlags are the zone bits. openness is recomputed only while any of them
		// is set; otherwise the old value is kept.
		int zoneBits = unitFlags[gidx] & 15 << 4;
		if (zoneBits != 0) {
			int closestDist = 0;
			for (int slot = 0; slot < 8; slot++) {
				int i = opponentTeam[unitTeam[gidx]] * 8 + slot;
				int dist2 = distanceSquared(posX[gidx], posY[gidx], posX[i], posY[i]);
				// A distance of 0 also resets the minimum, so a unit on top of this one never
				// counts as the closest. This includes gidx itself when it falls in the scanned
				// slots.
				if (dist2 < closestDist || closestDist == 0) {
					closestDist = dist2;
				}
			}
			// The thresholds give openness 0 under 36, 1 under 72 and 2 beyond that.
			if (closestDist < (36) * 36) {
				openness[gidx] = 0;
			} else if (closestDist < (72) * 72) {
				openness[gidx] = 1;
			} else {
				openness[gidx] = 2;
			}
		}
		if (gidx == targetState) {
			steerUnit(gidx, maxSpeed[gidx]);
			setActorType(gidx, 1);
			stepPath(gidx, 0, 0);
		} else {
			if ((unitFlags[gidx] & 1) != 0) {
				unitFlags[gidx] &= ~1;
				if ((unitFlags[gidx] & 1 << 1) != 0) {
					unitFlags[gidx] &= ~(1 << 1);
					unitFlags[gidx] |= 1 << 11;
					followPath(gidx);
				}
			}
			if ((unitFlags[gidx] & 1 << 11) != 0) {
				flag = true;
			}
			if (flag) {
				steerUnit(gidx, maxSpeed[gidx]);
				stepPath(gidx, 3, 0);
				// The detour flag (bit 11) clears at the path end or at the horizontal edge at
				// 736.
				if (routeStep[gidx] >= routeLength[gidx] - 1 || posX[gidx] <= -736 || posX[gidx] >= 736)
					unitFlags[gidx] &= ~(1 << 11);
			} else if (posY[gidx] > -1196 && posY[gidx] < 1196) {
				if (posX[gidx] > -680 && posX[gidx] < 680) {
					// routeLength must be at least 2 here, because the last two path entries are
					// read.
					if (routeStep[gidx] == routeLength[gidx] - 1
							&& routeY[gidx][routeLength[gidx] - 1] < routeY[gidx][routeLength[gidx] - 2]) {
						velocityX[gidx] = 0;
						velocityY[gidx] = 0;
						setActorType(gidx, 21);
					} else {
						moveTargetX[gidx] = posX[gidx]
								+ (routeX[gidx][routeLength[gidx] - 1] - routeX[gidx][routeLength[gidx] - 2]);
						moveTargetY[gidx] = posY[gidx]
								+ (routeY[gidx][routeLength[gidx] - 1] - routeY[gidx][routeLength[gidx] - 2]);
						steerUnit(gidx, maxSpeed[gidx]);
						setActorType(gidx, 1);
						stepPath(gidx, 0, 0);
					}
				} else {
					moveTargetX[gidx] = posX[gidx];
					moveTargetY[gidx] = posY[gidx] + 232;
					steerUnit(gidx, maxSpeed[gidx]);
					stepPath(gidx, 0, 0);
				}
			} else {
				setActorType(gidx, 0);
			}
		}
		unitFlags[gidx] |= 1 << 24;
	}

	public final int scoreFlank(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (gidx == getBallHolder())
			return 0;
		if (formationType[unitTeam[gidx]] != 3 && teamDefending[unitTeam[gidx]] == 0) {
			if (getBallHolder() == findPasserOrKicker(unitTeam[gidx]) || getBallHolder() == -1) {
				outBuf[2] += 50;
			}
		}
		if (outBuf[1] == 9) {
			outBuf[2] += 30;
		}
		if (routeStep[gidx] < routeLength[gidx] - 1) {
			outBuf[2] += 20;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void handOff(int[] outBuf, int gidx) {
		outBuf[4]++;
		if (formationType[unitTeam[gidx]] == 0)
			ballHandler = gidx;
		// A pending path bit is consumed only for paths longer than one step.
		if ((unitFlags[gidx] & 1) != 0 && routeLength[gidx] > 1) {
			unitFlags[gidx] &= ~1;
			if ((unitFlags[gidx] & 1 << 1) != 0) {
				unitFlags[gidx] |= 1 << 11;
				followPath(gidx);
			}
		}
		if (gidx != ballCarrier[unitTeam[gidx]]) {
			if (outBuf[3] == 1 && (unitFlags[gidx] & 1 << 9) == 0) {
				setActorType(gidx, 0);
				return;
			}
			unitFlags[gidx] |= (1 << 25);
		} else {
			// If no target is found, bit 15 is set and outBuf[4] is forced to 40, which turns off
			// the outBuf[4] < 40 bonus in scoreHandOff.
			setMarkedPlayer(gidx, findNearestUnit(gidx, 168, 1, 0, -1, 0));
			if (markedPlayer[gidx] == -1) {
				unitFlags[gidx] |= (1 << 15);
				outBuf[4] = 40;
				return;
			}
			if (unitAction[gidx] != 8 && unitAction[gidx] != 26 && routeLength[gidx] > 1) {
				steerUnit(gidx, maxSpeed[gidx]);
				setActorType(gidx, 1);
				stepPath(gidx, 5, 0);
			} else {
				if (setPieceType[gidx] == 0) {
					moveUnitTo(gidx, 2, 0, maxSpeed[gidx]);
					stepPath(gidx, 0, 0);
				}
			}
			if (setPieceType[gidx] == 0) {
				int dist = distanceSquared(posX[gidx], posY[gidx], posX[markedPlayer[gidx]], posY[markedPlayer[gidx]]);
				// Engagement happens within 72 units, and only while outBuf[3] is still 0.
				if (dist < 72 * 72 && outBuf[3] == 0) {
					giveBall(markedPlayer[gidx]);
					setActorType(gidx, 25);
					ballHandler = markedPlayer[gidx];
					if (humanTeam[unitTeam[gidx]]) {
						selectPlayer(markedPlayer[gidx]);
					}
				}
			} else {
				if (routeStep[gidx] >= routeLength[gidx] - 1 && gidx == ballCarrier[unitTeam[gidx]]
						&& formationIndex[unitTeam[gidx]] != 26) {
					throwBall(gidx, 26);
					outBuf[3] = 1;
				}
			}
		}
	}

	public final int scoreHandOff(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (formationType[unitTeam[gidx]] == 1) {
			outBuf[2] += 60;
		}
		if ((unitFlags[gidx] & 1 << 1) != 0 || markedPlayer[gidx] >= 0 || outBuf[4] < 40) {
			if (formationIndex[unitTeam[gidx]] != 26 || routeStep[gidx] < routeLength[gidx] - 1
					|| gidx != ballCarrier[unitTeam[gidx]]) {
				outBuf[2] += 30;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void advanceUnit(int[] outBuf, int gidx) {
		if (levelX[unitTeam[gidx]] == 4) {
			if (unitAction[gidx] != 3) {
				setActorType(gidx, 3);
			}
			return;
		}
		if ((unitFlags[gidx] & 2) != 0) {
			followPath(gidx);
		}
		// A single-step path counts as unfinished for this check only.
		if ((routeStep[gidx] < routeLength[gidx] - 1 || routeLength[gidx] == 1) && gidx != ballCarrier[unitTeam[gidx]]) {
			if ((ballFlags & 1 << 2) != 0) {
				unitFlags[gidx] |= (1 << 25);
			}
		}
		if (routeStep[gidx] < routeLength[gidx] - 1 && gidx == ballCarrier[unitTeam[gidx]]) {
			// outBuf[4] == 1 is the normal advance. Any other value makes the unit drop its target
			// and move slowly at speed 15 in action 7.
			if (outBuf[4] == 1) {
				steerUnit(gidx, maxSpeed[gidx]);
				if (spawnCount[gidx] == routeStep[gidx]) {
					if (unitAction[gidx] == 0) {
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
				unitFlags[gidx] |= (1 << 3);
				setActorType(gidx, 7);
			}
			stepPath(gidx, 5, 7);
		} else {
			if ((unitFlags[gidx] & 1 << 9) != 0) {
				if (unitAction[gidx] != 8) {
					if (markedPlayer[gidx] == -1) {
						setActorType(gidx, 7);
						velocityX[gidx] = 0;
						velocityY[gidx] = 0;
						setMarkedPlayer(gidx, seekTarget(outBuf, gidx));
					}
				}
				if (markedPlayer[gidx] >= 0) {
					// targetState then receives the stored ballTargetX/ballTargetY as its destination, and
					// updateZone later drives it directly.
					targetState = markedPlayer[gidx];
					ballFlags &= ~(1 << 2);
					throwBall(gidx, 8);
					moveTargetX[targetState] = ballTargetX;
					moveTargetY[targetState] = ballTargetY;
					ballHandler = markedPlayer[gidx];
				}
			} else {
				setActorType(gidx, 0);
			}
		}
		outBuf[3]++;
	}

	public final int scorePass(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (formationType[unitTeam[gidx]] == 0)
			outBuf[2] += 60;
		// This divides by playerAttributes[gidx][0], so that byte must be nonzero. A negative value
		// makes the limit negative and the bonus never applies.
		if (outBuf[3] < 4000 / playerAttributes[gidx][0] && markedPlayer[gidx] != gidx && formationType[unitTeam[gidx]] != 26) {
			outBuf[2] += 30;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		// At playType 4 this behaviour is ruled out entirely with -1, however high its score.
		if (playType == 4) {
			return -1;
		}
		return outBuf[2];
	}

	public final int findOpenTeammate(int i, boolean forceChase) {
		int closestDist = 0;
		int nearestGroup = 3;
		int closestUnit = -1;
		for (int j = 0; j < 8; j++) {
			int other = unitTeam[i] * 8 + j;
			if (!isOffFeet(other) && assignments[other] == 9 && (unitFlags[other] & (1 << 18)) == 0) {
				int dist = distanceSquared(posX[i], posY[i], posX[other], posY[other]);
				// lower lock count wins; on a tie the farther unit is taken
				if (nearestGroup >= markerCount[other] && (nearestGroup != markerCount[other] || closestDist < dist)
						&& (routeStep[other] >= routeLength[other] - 1 || forceChase)) {
					closestUnit = other;
					closestDist = dist;
					nearestGroup = markerCount[other];
				}
			}
		}
		return closestUnit;
	}

	public final int seekTarget(int[] outBuf, int gidx) {
		boolean flag = false;
		for (int j = 0; j < 8; j++) {
			int m = opponentTeam[unitTeam[gidx]] * 8 + j;
			// 34992 is 108*108*3. Only the first team unit inside that range has any effect,
			// because the loop breaks after it.
			if (distanceSquared(posX[gidx], posY[gidx], posX[m], posY[m]) > 34992) {
				continue;
			}
			// This nudges the unit one step up each time a nearby team unit is found, so it
			// mutates the position as a side effect of choosing a target.
			posY[gidx]--;
			// When panicLevel is exactly 50, outBuf[3] grows by 80 and the chase is not forced.
			// Otherwise the chase is forced only if the group's humanTeam flag is false.
			if (panicLevel == 50) {
				outBuf[3] += 80;
			} else if (!humanTeam[unitTeam[gidx]]) {
				flag = true;
			}
			break;
		}
		return findOpenTeammate(gidx, flag);
	}

	public final void pursueTarget(int[] outBuf, int gidx) {
		if ((unitFlags[gidx] & 1) != 0) {
			unitFlags[gidx] &= ~1;
			followPath(gidx);
		}
		if (markedPlayer[gidx] == -1) {
			setMarkedPlayer(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		}
		if (markedPlayer[gidx] >= 0) {
			unitFlags[gidx] &= ~(1 << 3);
			// This branch runs only when the unit is farther from the slot unit than the target
			// is; findPasserOrKicker is called again for every coordinate and must return the same slot
			// throughout.
			if (distanceSquared(posX[gidx], posY[gidx], posX[findPasserOrKicker(unitTeam[gidx])],
					posY[findPasserOrKicker(unitTeam[gidx])]) > distanceSquared(posX[markedPlayer[gidx]],
							posY[markedPlayer[gidx]], posX[findPasserOrKicker(unitTeam[gidx])],
							posY[findPasserOrKicker(unitTeam[gidx])])) {
				// head for the midpoint between the target and the group's slot unit
				moveTargetX[gidx] = posX[markedPlayer[gidx]] - posX[findPasserOrKicker(unitTeam[gidx])];
				moveTargetY[gidx] = posY[markedPlayer[gidx]] - posY[findPasserOrKicker(unitTeam[gidx])];
				// The halved difference added to the slot position gives the midpoint. Shifting
				// right rounds toward negative infinity, so a difference of -5 gives -3.
				moveTargetX[gidx] = moveTargetX[gidx] >> 1;
				moveTargetY[gidx] = moveTargetY[gidx] >> 1;
				moveTargetX[gidx] += posX[findPasserOrKicker(unitTeam[gidx])];
				moveTargetY[gidx] += posY[findPasserOrKicker(unitTeam[gidx])];
				setActorType(gidx, 1);
				steerUnit(gidx, maxSpeed[gidx]);
				if (distanceSquared(posX[gidx], posY[gidx], posX[markedPlayer[gidx]],
						posY[markedPlayer[gidx]]) <= (36) * (36)) {
					if (tryEngage(gidx, markedPlayer[gidx]))
						return;
				}
			} else {
				if (moveUnitTo(gidx, 1, 0, maxSpeed[gidx]) < 0)
					return;
			}
			stepPath(gidx, 0, 0);
			lastFacing[gidx] = unitFacing[gidx];
			int dx = posX[markedPlayer[gidx]] - posX[gidx];
			int dy = posY[markedPlayer[gidx]] - posY[gidx];
			unitFacing[gidx] = 0;
			// The direction bits are 1 = down, 2 = right, 4 = up and 8 = left. A zero offset falls
			// back to 1 so that some facing is always set.
			if (dy < 0) {
				unitFacing[gidx] |= 4;
			} else if (dy > 0) {
				unitFacing[gidx] |= 1;
			}
			if (dx > 0) {
				unitFacing[gidx] |= 2;
			} else if (dx < 0) {
				unitFacing[gidx] |= 8;
			}
			if (unitFacing[gidx] == 0) {
				unitFacing[gidx] |= 1;
			}
		} else {
			if (routeStep[gidx] < routeLength[gidx] - 1) {
				stepPath(gidx, 5, 0);
				steerUnit(gidx, maxSpeed[gidx]);
				if (positionTypes[gidx] == 21) {
					if (posX[gidx] > teamOriginX[unitTeam[gidx]]) {
						unitFacing[gidx] = 3;
					} else {
						unitFacing[gidx] = 9;
					}
				} else {
					if (positionTypes[gidx] == 1 || positionTypes[gidx] == 2) {
						if (posX[gidx] > teamOriginX[unitTeam[gidx]]) {
							unitFacing[gidx] = 2;
						} else {
							unitFacing[gidx] = 8;
						}
					} else {
						unitFacing[gidx] = 1;
					}
				}
			} else {
				if (ballCarrier[unitTeam[gidx]] >= 0) {
					if (markedPlayer[gidx] == -1) {
						// jam starts near the int maximum so that the first qualifying candidate
						// always replaces it.
						int jam = 999999999;
						for (int l = 0; l < 8; l++) {
							int m = opponentTeam[unitTeam[gidx]] * 8 + l;
							int dj;
							// The pick is the candidate minimising squared distance to the slot
							// unit times markerCount. A candidate with markerCount 0 scores 0 and wins
							// at once. Products past int range wrap negative and also win.
							if ((markedPlayer[m] == findPasserOrKicker(unitTeam[gidx]) || userControlled[m] == 1
									|| assignments[m] == 6)
									&& (dj = distanceSquared(posX[findPasserOrKicker(unitTeam[gidx])],
											posY[findPasserOrKicker(unitTeam[gidx])], posX[m], posY[m])
											* markerCount[m]) < jam) {
								setMarkedPlayer(gidx, m);
								jam = dj;
							}
						}
					}
					if (markedPlayer[gidx] >= 0) {
						if (moveUnitTo(gidx, 1, 0, maxSpeed[gidx]) < 0)
							return;
						stepPath(gidx, 0, 0);
						return;
					}
				}
				setActorType(gidx, 0);
			}
		}
	}

	public final int scorePassProtection(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (outBuf[1] == 8) {
			outBuf[2] += 80;
		}
		if (formationType[unitTeam[gidx]] != 3 && teamDefending[unitTeam[gidx]] == 0) {
			if (getBallHolder() != findPasserOrKicker(unitTeam[gidx]) && getBallHolder() >= 0
					&& outBuf[1] == 9) {
				outBuf[2] += 20;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void takeKick(int[] outBuf, int i) {
		if (formationClass[unitTeam[i]] == 0 && ((formationType[unitTeam[i]] == 1 && levelX[unitTeam[i]] == 2)
				|| (formationType[unitTeam[i]] == 0 && levelX[unitTeam[i]] == 3))) {
			setActorType(i, 0);
			return;
		}
		if (formationType[unitTeam[i]] == 4) {
			if (outBuf[3] == 0 && (unitFlags[i] & (1 << 9)) == 0) {
				unitFlags[i] |= (1 << 25);
				return;
			} else if ((unitFlags[i] & (1 << 9)) != 0) {
				int dist = distanceSquared(teamOriginX[unitTeam[i]], teamOriginY[unitTeam[i]], posX[i], posY[i]);
				// Beyond 360 from the group base the unit switches to action 20; nearer, it
				// switches to action 6 unless a spawn fires.
				if (dist > (360) * (360)) {
					setActorType(i, 20);
				} else {
					if (unitAction[i] == 6) {
						if (sprites[i].step >= 3) {
							kickBall(outBuf, i);
							return;
						}
					}
					setActorType(i, 6);
				}
				moveTargetX[i] = posX[i];
				moveTargetY[i] = posY[i] + 23;
				steerUnit(i, maxSpeed[i]);
				stepPath(i, 0, 0);
				return;
			} else {
				if (sprites[i].isAnimationDone()) {
					setActorType(i, 0);
				}
			}
		} else {
			if (outBuf[3] == 0) {
				int dist = moveUnitTo(i, 32, 0, maxSpeed[i]);
				stepPath(i, 0, 0);
				// 2592 is 36*36*2. The earlier outBuf[3] test already guarantees the inner check
				// holds.
				if (dist < 2592) {
					if (outBuf[3] == 0) {
						kickBall(outBuf, i);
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

	public final int scoreKick(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (formationType[unitTeam[gidx]] == 2 || formationType[unitTeam[gidx]] == 4) {
			outBuf[2] += 40;
		}
		if (outBuf[3] == 0)
			outBuf[2] += 60;
		return outBuf[2];
	}

	public final void setKickAim(int[] attrs, int unit, int w, int h, int s) {
		attrs[4] = w;
		attrs[5] = h;
		attrs[6] = s;
	}

    /**
     * Starts a launch from unit idx. When the unit's team is not alive, it rolls a new random
     * randomPick, in 8..31 on playType 3 and 16..39 otherwise, and a direction in units[4] of
     * -1 or 0. The launch then aims at a point offset from the unit and records idx as
     * throwerSlot.
     */
    public final void kickBall(int[] units, int idx) {

        if (!this.humanTeam[this.unitTeam[idx]]) {
            if (playType == 3) {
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
        this.ballKicked = true;

        ballX = posX[idx];
        // The ball sits 23 pixels below the unit. The constant 23 also appears as the row unit
        // in the Y formulas below.
        ballY = posY[idx] + 23;

        int startX = posX[idx];
        int startY = posY[idx];
        int targetX;
        if (playType == 4 || playType == 2) {
            // The horizontal offset is direction * 38 * 4 on playType 2 and 4, and * 8
            // otherwise. With direction -1 that is -152 or -304.
            targetX = startX + (units[4] * 38 << 2);
        } else {
            targetX = startX + (units[4] * 38 << 3);
        }

        int targetY;
        if (playType == 4) {
            // Worked example: randomPick 20 with units[6] = 128 gives (20 + 25) * 23 = 1035
            // pixels.
            targetY = startY + ((randomPick + 25) * 23 - (Math.abs(units[6] - 128) << 2));
        } else if (playType == 3) {
            targetY = startY + (((randomPick >> 1) + 30) * 23 - (Math.abs(units[6] - 128) << 2));
            // Bit 2 (value 4) is cleared here, so only playType 3 drops it at launch.
            this.ballFlags &= -5;
        } else if (this.formationIndex[this.unitTeam[idx]] == 1) {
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
        this.throwerSlot = idx;
        this.flagT = false;
        // throwerSlot and flagT must be set before launchBall, in case it reads them.
        launchBall(targetX, targetY, height);
        this.ballFlags |= 16;

        playSound(9, false, 1);

        // -1 marks that no unit of this team holds the path. holdForKick's approach branch sets
        // the holder to idx, and snapBall checks for it.
        this.ballCarrier[this.unitTeam[idx]] = -1;
        // -513 clears bit 9 (value 512), which holdForKick sets when the unit approaches.
        this.unitFlags[idx] &= -513;
    }

    /**
     * Two-step state machine in units[3]. In step 0 the unit approaches the ball and plays
     * action 28, then moves to 27. In step 1, once the animation is done, it plays action 29 and
     * releases the path claim.
     */
    public final void holdForKick(int[] units, int idx) {
        if (units[3] == 1 && this.sprites[idx].isAnimationDone()) {
            ++units[3];
            this.setActorType(idx, 29);
            this.ballCarrier[this.unitTeam[idx]] = -1;
            this.unitFlags[idx] &= -513;

        } else if (units[3] == 0) {
            // 5184 = 72 squared, so the approach triggers only within 72 pixels of the ball.
            if (this.unitAction[idx] == 28 || distanceSquared(this.posX[idx], this.posY[idx], this.ballX, this.ballY) > 5184) {
                if (this.unitAction[idx] == 28 && this.sprites[idx].isAnimationDone()) {
                    this.setActorType(idx, 27);
                    ++units[3];
                }
            } else {
                this.setActorType(idx, 28);
                this.ballCarrier[this.unitTeam[idx]] = idx;
                this.ballFlags |= 1;
                this.ballFlags &= -5;
                this.unitFlags[idx] |= 512;
            }
        }
    }

    /**
     * Returns 95 for kind-16 units and 0 otherwise. The clamp keeps every score within 0..100.
     */
    public final int scoreHoldForKick(int[] units, int idx) {
        units[2] = 0;
        if (this.positionTypes[idx] == 16) {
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
    public final void snapBall(int[] units, int idx) {
        if (this.ballCarrier[this.unitTeam[idx]] == idx) {
            this.unitFlags[idx] |= 512;
            this.ballFlags |= 4;
            this.ballX = this.posX[idx];
            this.ballY = this.posY[idx];
            this.passToTeammate(idx);
            units[3] = 1;
        }
    }

    public final int scoreSnap(int[] units, int idx) {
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
        if (getBallHolder() >= 0 && this.teamOriginY[this.unitTeam[idx]] < this.posY[getBallHolder()]) {
            this.moveUnitTo(idx, 32, 0, this.maxSpeed[idx]);
            this.stepPath(idx, 0, 0);
        } else {
            int stat;
            if (this.markedPlayer[idx] == -1) {
                stat = this.findTarget(units, idx);
            } else {
                stat = this.moveUnitTo(idx, 2, 0, this.maxSpeed[idx]);
            }
            if (stat >= 0) {
                moved = true;
                // 1296 = 36 squared, so engaging is tried only within 36 pixels of the target.
                if (stat < 1296) {
                    int selected;
                    // The check uses selected > 0, not >= 0, so slot 0 is never engaged through
                    // this branch.
                    if ((selected = getBallHolder()) > 0 && selected == this.markedPlayer[idx]) {
                        if (this.tryEngage(idx, this.markedPlayer[idx])) {
                            return;
                        }
                    } else {
                        // Bit 24 (16777216) is set by most of these step methods after a unit has
                        // acted this tick.
                        this.unitFlags[idx] |= 16777216;
                    }
                }
            }
            if (moved) {
                this.stepPath(idx, 0, 0);
            } else if (this.unitAction[idx] == 0) {
                this.unitFacing[idx] = 4;
            }
            if ((this.unitFlags[idx] & 2048) != 0) {
                this.stepPath(idx, 1, 0);
            }
        }
    }

    /**
     * Score 50 when units[1] is 7 and the unit has no target. Add 41 when units[4] is 1, which
     * findTarget sets on reaching home.
     */
    public final int scoreZoneCoverage(int[] units, int idx) {
        units[2] = 0;
        if (units[1] == 7 && this.markedPlayer[idx] == -1) {
            units[2] += 50;
        }
        if (units[4] == 1) {
            units[2] += 41;
        }
        return units[2];
    }

    /**
     * Returns the squared distance from moveUnitTo, or 32767 when the unit instead walks home or
     * idles there. The home point is the team base plus the last path waypoint, so routeLength
     * must be at least 1.
     */
    public final int findTarget(int[] units, int idx) {
        // 518400 = 720 squared.
        int dist = 518400;
        int homeX = this.teamOriginX[this.unitTeam[idx]] + this.routeX[idx][this.routeLength[idx] - 1];
        int homeY = this.teamOriginY[this.unitTeam[idx]] + this.routeY[idx][this.routeLength[idx] - 1];
        int result;
        if (getBallHolder() == -1 && distanceSquared(this.posX[idx], this.posY[idx], this.ballX, this.ballY) < dist) {
            result = moveUnitTo(idx, 32, 0, this.maxSpeed[idx]);
            return result;
        } else {
            if (this.markedPlayer[idx] == -1) {
                // First looks for a unit with the argument 9, then falls back to 1. The second
                // search runs only when the first found nothing.
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 200, 9, 0, -1, 0));
            }
            if (this.markedPlayer[idx] == -1) {
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 200, 1, 0, -1, 0));
            }
            if (this.markedPlayer[idx] >= 0) {
                // The target is kept only while it stays near home or past the base line.
                // Otherwise it is dropped and the unit heads home.
                if (distanceSquared(this.posX[this.markedPlayer[idx]], this.posY[this.markedPlayer[idx]], homeX, homeY) < dist || this.teamOriginY[this.unitTeam[idx]] < this.posY[this.markedPlayer[idx]]) {
                    result = moveUnitTo(idx, 6, dist, this.maxSpeed[idx]);
                    return result;
                }

                this.setMarkedPlayer(idx, -1);
            }

            if (this.posX[idx] == homeX && this.posY[idx] == homeY) {
                units[4] = 1;
                this.setActorType(idx, 0);
            } else {
                this.moveTargetX[idx] = homeX;
                this.moveTargetY[idx] = homeY;
                this.setActorType(idx, 1);
                this.steerUnit(idx, this.maxSpeed[idx]);
            }

            result = 32767;
            return result;
        }
    }

    public final void advancePath(int[] units, int idx) {
        if ((this.unitFlags[idx] & 1) != 0) {
            this.unitFlags[idx] &= -2;
            this.followPath(idx);
        }

        // routeStep is a byte, so paths longer than 127 steps would overflow it.
        if (this.routeStep[idx] < this.routeLength[idx] - 1) {
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.maxSpeed[idx]);
            this.stepPath(idx, 1, 0);
        } else {
            if (playType != 4 && playType != 3) {
                if (this.moveUnitTo(idx, 33, 0, this.maxSpeed[idx]) < 0) {
                    return;
                }
            } else {
                if (this.moveUnitTo(idx, 34, 0, this.maxSpeed[idx]) < 0) {
                    return;
                }

                this.steerUnit(idx, this.maxSpeed[idx] >> 2);
                // 32400 = 180 squared, so action 35 plays within 180 pixels of the ball.
                if (distanceSquared(this.ballX, this.ballY, this.posX[idx], this.posY[idx]) < 32400) {
                    this.setActorType(idx, 35);
                } else {
                    this.setActorType(idx, 1);
                }
            }

            // This unconditionally replaces the action chosen just above with 1.
            this.setActorType(idx, 1);
            if (this.unitTeam[idx] == 0) {
                this.steerUnit(idx, this.maxSpeed[idx] >> 1);
            } else {
                // Team 0 steers at half of maxSpeed, and other teams at 1.25 times.
                this.steerUnit(idx, 5 * this.maxSpeed[idx] >> 2);
            }

            this.stepPath(idx, 0, 0);
        }
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreMove(int[] units, int idx) {
        units[2] = 0;
        int selected = getBallHolder();
        // Score 80 when units[1] is 6 and the selected unit belongs to the other team. Add 5 while
        // path steps remain.
        if (units[1] == 6 && selected >= 0 && this.unitTeam[selected] != this.unitTeam[idx]) {
            units[2] += 80;
        }

        if (this.routeStep[idx] < this.routeLength[idx] - 1) {
            units[2] += 5;
        }
        return units[2];
    }

    public final void assignTarget(int[] units, int idx) {
        if (this.markedPlayer[idx] != getBallHolder()) {
            this.setMarkedPlayer(idx, getBallHolder());
        }
        if (this.markedPlayer[idx] >= 0) {
            this.stepPath(idx, 0, 0);
            int result;
            if (this.markedPlayer[idx] == getBallHolder()) {
                result = this.moveUnitTo(idx, 1, 0, this.maxSpeed[idx]);
                if (result < 0) {
                    return;
                }
            } else {
                this.moveUnitTo(idx, 2, 0, this.maxSpeed[idx]);
            }
        } else {
            this.moveUnitTo(idx, 32, 0, this.maxSpeed[idx]);
        }

        this.stepPath(idx, 0, 0);
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreDefend(int[] units, int idx) {
        units[2] = 0;
        int holder;
        // Triggers when the opposing team's path holder is within one row (23 pixels) of this
        // team's base line, or whenever possessionChanged is on. Each of the three conditions adds 95, so
        // this sum can exceed 100.
        if ((holder = this.ballCarrier[this.opponentTeam[this.unitTeam[idx]]]) >= 0 && (this.posY[holder] >= this.teamOriginY[this.unitTeam[idx]] - 23 || this.possessionChanged)) {
            units[2] += 95;
        }

        if (this.formationIndex[this.unitTeam[idx]] == 1 || this.formationIndex[this.opponentTeam[this.unitTeam[idx]]] == 1) {
            units[2] += 95;
        }

        if ((this.ballFlags & 8) != 0) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void updateAttack(int[] units, int idx) {
        if ((this.unitFlags[idx] & 1) != 0) {
            if ((this.unitFlags[idx] & 2) != 0) {
                this.followPath(idx);
            }

            if (this.markedPlayer[idx] >= 0) {
                this.unitFlags[idx] &= -2;
                this.unitFlags[idx] |= 16384;
            }
        }

        int slot;
        if (this.markedPlayer[idx] == -1 && (slot = this.findTargetSlot(units, idx, true)) >= 0) {
            this.setMarkedPlayer(idx, slot);
            this.unitFlags[idx] &= -2;
            this.unitFlags[idx] |= 16384;
        }

        if ((this.unitFlags[idx] & 16384) != 0) {
            if (this.markedPlayer[idx] >= 0) {
                int result;
                // A target above the base line is tracked horizontally by the target's velocity,
                // while the unit keeps its own Y.
                if (this.posY[this.markedPlayer[idx]] < this.teamOriginY[this.unitTeam[idx]]) {
                    this.moveTargetX[idx] = this.posX[idx] + this.velocityX[this.markedPlayer[idx]];
                    this.moveTargetY[idx] = this.posY[idx];
                    this.steerUnit(idx, this.maxSpeed[idx] >> 1);
                    this.setActorType(idx, 30);
                    result = this.stepPath(idx, 0, 0);
                    if (result == 1) {
                        this.setActorType(idx, 0);
                    }
                } else {
                    if (this.markedPlayer[idx] == getBallHolder()) {
                        result = this.moveUnitTo(idx, 1, 0, this.maxSpeed[idx]);
                        if (result < 0) {
                            return;
                        }
                    } else {
                        this.moveUnitTo(idx, 2, 0, this.maxSpeed[idx]);
                    }

                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.moveTargetX[idx] = this.posX[idx];
            // With no target, the unit creeps down one row at a time, stopping 116 pixels below
            // the base line.
            if (this.posY[idx] < this.teamOriginY[this.unitTeam[idx]] + 116) {
                this.moveTargetY[idx] = this.posY[idx] + 23;
            }

            this.unitFlags[idx] |= 8;
            this.steerUnit(idx, this.maxSpeed[idx] >> 1);
            this.setActorType(idx, 30);
            this.stepPath(idx, 0, 0);
        }
        this.unitFlags[idx] |= 16777216;
    }

    public final int scoreSupport(int[] units, int idx) {
        units[2] = 0;
        int selected = getBallHolder();
        if (units[1] == 5 && selected >= 0 && this.unitTeam[selected] != this.unitTeam[idx]) {
            units[2] += 85;
        }
        return units[2];
    }

    /**
     * Returns a unit slot or -1. The selected unit is returned first if it is moving (action 1)
     * and within 46 pixels of the base line. With requireFree set, units whose markerCount is
     * positive are skipped.
     */
    public final int findTargetSlot(int[] units, int idx, boolean requireFree) {
        int found = -1;
        if (getBallHolder() >= 0 && this.unitAction[getBallHolder()] == 1
                && this.posY[getBallHolder()] > this.teamOriginY[this.unitTeam[idx]] - 46) {
            units[3] = 0;
            return getBallHolder();
        }

        if (this.positionTypes[idx] == 10) {
            // Pick the outermost kind-3 unit of the opposing team on this unit's side
            boolean leftSide = false;
            // 912 acts as a sentinel larger than any path X the comparison expects, so the first
            // match always wins.
            int best = -912;
            if (this.routeX[idx][0] < 0) {
                best = 912;
                leftSide = true;
            }

            int bestSlot = -1;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.opponentTeam[this.unitTeam[idx]] * 8 + slot;
                if (this.positionTypes[other] == 3) {
                    if (leftSide) {
                        if (this.routeX[other][0] < best) {
                            best = this.routeX[other][0];
                            bestSlot = slot;
                        }
                    } else if (this.routeX[other][0] > best) {
                        best = this.routeX[other][0];
                        bestSlot = slot;
                    }
                }
            }
            if (bestSlot == -1) {
                return -1;
            }
            return this.opponentTeam[this.unitTeam[idx]] * 8 + bestSlot;
        }

        // ownRank is this unit's 1-based position among its team's role-5 units. It picks the
        // matching kind-3 opponent in the second loop.
        int count = 0;
        int ownRank = 0;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.assignments[this.unitTeam[idx] * 8 + slot] == 5) {
                ++count;
                if (this.unitTeam[idx] * 8 + slot == idx) {
                    ownRank = count;
                }
            }
        }

        int seen = 0;

        for (int slot = 0; slot < 8; ++slot) {
            int other = this.opponentTeam[this.unitTeam[idx]] * 8 + slot;
            // The slot other == 0 is always skipped here.
            if (other != 0 && this.assignments[other] != 3 && (this.assignments[other] == 9 || this.assignments[other] == 1)) {
                ++seen;
                if (!requireFree || this.markerCount[other] <= 0) {
                    found = other;
                    break;
                }
            }
        }

        // seen carries over from the first loop, so role 9 and role 1 opponents count toward the
        // rank. This second pass overwrites found from the first loop.
        for (int slot = 0; slot < 8; ++slot) {
            int other = this.opponentTeam[this.unitTeam[idx]] * 8 + slot;
            if (other != -1 && this.positionTypes[other] == 3) {
                ++seen;
                if (seen >= ownRank && (!requireFree || this.markerCount[other] <= 0)) {
                    found = other;
                    break;
                }
            }
        }
        return found;
    }

    public final void returnHome(int[] units, int idx) {
        // While the ball moves, the walk target is the grid point ballTargetX and ballTargetY.
        if (this.ballHeight > 0L) {
            this.moveTargetX[idx] = this.ballTargetX;
            this.moveTargetY[idx] = this.ballTargetY;
        }

        if (this.unitTeam[idx] == 1) {
            this.unitFlags[idx] |= 16777216;
        }

        if (this.onScreen[idx] && this.unitTeam[idx] == 0) {
            this.selectPlayer(idx);
            this.setActorType(idx, 0);
        } else if (this.posY[idx] != this.moveTargetY[idx]) {
            this.steerUnit(idx, this.maxSpeed[idx]);
            this.setActorType(idx, 1);
            this.stepPath(idx, 0, 0);
        } else {
            this.unitFacing[idx] = 1;
            this.setActorType(idx, 0);
        }
    }

    public final int scoreRetreat(int[] units, int idx) {
        units[2] = 0;
        // Each condition adds 50, so the result is one of 0, 50 or 100.
        if (this.formationType[this.unitTeam[idx]] == 3 || this.formationType[this.unitTeam[idx]] == 5) {
            units[2] += 50;
        }

        if (getBallHolder() < 0) {
            units[2] += 50;
        }
        return units[2];
    }

    public final void approachTarget(int[] units, int idx) {
        if (units[3] == 1 && this.markedPlayer[idx] >= 0) {
            this.moveTargetY[idx] = this.posY[this.markedPlayer[idx]];
            int offset;
            // The unit lines up 10 pixels on its own side of the target, with the side taken from
            // the sign of its first waypoint X.
            if (this.routeX[idx][0] < 0) {
                offset = -10;
            } else {
                offset = 10;
            }

            this.moveTargetX[idx] = this.posX[this.markedPlayer[idx]] + offset;
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.maxSpeed[idx]);
            this.stepPath(idx, 0, 0);
            // Once the unit has passed above the target, it drops the target and resets to step 0.
            if (this.posY[idx] < this.posY[this.markedPlayer[idx]]) {
                this.setMarkedPlayer(idx, -1);
                units[3] = 0;
            }
        } else {
            this.moveTowardEdge(units, idx);
            if (this.unitAction[idx] == 0) {
                this.unitFacing[idx] = 4;
            }
            this.unitFlags[idx] |= 16777216;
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
        if (this.routeX[idx][this.routeLength[idx] - 1] < 0) {
            leftSide = true;
        }
        int offsetX;
        // Outside the threshold and above Y 0, the unit only steers back toward X = plus or minus
        // 46 at Y 0. It does not step the path in this branch.
        if ((this.posX[idx] < units[4] || !leftSide) && (this.posX[idx] > units[4] || leftSide) || this.posY[idx] <= 0) {
            int result;
            for (int slot = 0; slot < 8; ++slot) {
                int other = this.opponentTeam[this.unitTeam[idx]] * 8 + slot;
                if ((this.assignments[other] == 9 || this.assignments[other] == 1 || this.positionTypes[other] == 0)
                        && (this.posX[other] <= units[4] || !leftSide) && (this.posX[other] >= units[4] || leftSide)
                        && this.posY[other] < 0) {
                    this.setMarkedPlayer(idx, other);
                    break;
                }
            }

            if (this.markedPlayer[idx] >= 0) {
                if (getBallHolder() == this.markedPlayer[idx]) {
                    result = this.moveUnitTo(idx, 1, 0, this.maxSpeed[idx]);
                    if (result < 0) {
                        return;
                    }
                } else {
                    this.moveUnitTo(idx, 2, 0, this.maxSpeed[idx]);
                }

                this.stepPath(idx, 0, 0);
            } else {
                offsetX = 0;
                if (leftSide) {
                    offsetX -= 46;
                } else {
                    offsetX += 46;
                }

                if (this.posX[idx] == offsetX && this.posY[idx] == 0) {
                    this.setActorType(idx, 0);
                } else {
                    this.moveTargetX[idx] = offsetX;
                    this.moveTargetY[idx] = 0;
                    this.setActorType(idx, 1);
                    this.steerUnit(idx, this.maxSpeed[idx]);
                    this.stepPath(idx, 0, 0);
                }
            }
        } else {
            this.moveTargetX[idx] = 0;
            this.moveTargetY[idx] = 0;
            if (leftSide) {
                offsetX = -46;
            } else {
                offsetX = 46;
            }
            this.moveTargetX[idx] += offsetX;
            this.setActorType(idx, 1);
            this.steerUnit(idx, this.maxSpeed[idx]);
        }
    }

    public final boolean updateTarget(int[] units, int idx) {
        int enemy;
        if (this.markedPlayer[idx] >= 0 && (enemy = this.findWidestReceiver(units, idx)) >= 0) {
            this.setMarkedPlayer(idx, enemy);
            units[3] = 1;
            this.unitFlags[idx] &= -2050;
            this.unitFlags[idx] |= 20480;
        }

        // Kind-3 units keep their X target pinned to their first waypoint relative to the team
        // base.
        if (this.markedPlayer[idx] >= 0 && this.positionTypes[idx] == 3
                && this.moveTargetX[idx] != this.routeX[idx][0] + this.teamOriginX[this.unitTeam[idx]]) {
            this.moveTargetX[idx] = this.routeX[idx][0] + this.teamOriginX[this.unitTeam[idx]];
        }
        // Always returns true.
        return true;
    }

    /**
     * Returns the outermost kind-3 opponent on this unit's side, or -1. Because best starts at 0,
     * only opponents strictly past X 0 on that side qualify.
     */
    public final int findWidestReceiver(int[] units, int idx) {
        boolean leftSide = false;
        if (this.routeX[idx][0] < 0) {
            leftSide = true;
        }

        int best = 0;
        int bestSlot = -1;

        for (int slot = 0; slot < 8; ++slot) {
            if (this.positionTypes[this.opponentTeam[this.unitTeam[idx]] * 8 + slot] == 3) {
                if (leftSide) {
                    if (this.routeX[this.opponentTeam[this.unitTeam[idx]] * 8 + slot][0] < best) {
                        best = this.routeX[this.opponentTeam[this.unitTeam[idx]] * 8 + slot][0];
                        bestSlot = slot;
                    }
                } else if (this.routeX[this.opponentTeam[this.unitTeam[idx]] * 8 + slot][0] > best) {
                    best = this.routeX[this.opponentTeam[this.unitTeam[idx]] * 8 + slot][0];
                    bestSlot = slot;
                }
            }
        }

        int result;
        if (bestSlot == -1) {
            result = -1;
        } else {
            result = this.opponentTeam[this.unitTeam[idx]] * 8 + bestSlot;
        }

        return result;
    }

    public final void seekCover(int[] units, int idx) {
        if (!this.possessionChanged && this.formationType[this.unitTeam[idx]] != 5) {
            this.velocityX[idx] = 0;
            this.velocityY[idx] = 0;
            this.setActorType(idx, 16);
        } else {
            if (this.markedPlayer[idx] < 0) {
                this.setMarkedPlayer(idx, this.findNearestUnit(idx, 75, 25, 0, -1, -1));
            }

            if (this.markedPlayer[idx] >= 0) {
                int result = this.moveUnitTo(idx, 1, 0, this.maxSpeed[idx]);
                if (result < 0) {
                    return;
                }

                this.stepPath(idx, 0, 0);
            }
        }
    }

    public final int scoreCharge(int[] units, int idx) {
        units[2] = 0;
        if ((this.formationType[this.unitTeam[idx]] == 3 || this.formationType[this.unitTeam[idx]] == 5)
                && (getBallHolder() >= 0 && this.unitTeam[getBallHolder()] == this.unitTeam[idx] || Math.abs(this.scrimmageY) == Math.abs(-60000))) {
            units[2] += 95;
        }
        return units[2];
    }

    public final void resolveAttack(int[] units, int idx) {
        if (this.ballHandler >= 0) {
            this.setMarkedPlayer(idx, this.ballHandler);
        }

        this.unitFlags[idx] |= 16777216;
        int result;
        if (this.markedPlayer[idx] != -1) {
            // A fixed limit of 10 is passed here instead of maxSpeed.
            result = this.moveUnitTo(idx, 1, 0, 10);
            if (result < 0) {
                return;
            }
        } else {
            if (getBallHolder() >= 0) {
                this.moveTargetX[idx] = this.posX[idx] + this.velocityX[getBallHolder()];
            } else {
                this.moveTargetX[idx] = this.posX[idx];
            }

            this.moveTargetY[idx] = this.posY[idx];
        }

        if (this.stepPath(idx, 0, 0) == 1) {
            this.setActorType(idx, 30);
        }
    }

    public final int scoreSpecial(int[] units, int idx) {
        units[2] = 0;
        if (this.assignments[idx] == 12) {
            units[2] += 90;
        }
        return units[2];
    }

    /**
     * Allocates all per-unit arrays for 16 slots, which is two teams of eight. playerStats
     * holds 56 entries rather than 16. The nested path and animation arrays are left null and must
     * be filled before the AI methods read them.
     */
    public final void initArrays() {
        this.playerAttributes = new byte[16][];
        this.unitAction = new int[16];
        this.lastAction = new int[16];
        this.velocityX = new int[16];
        this.velocityY = new int[16];
        this.lastVelocityX = new int[16];
        this.lastVelocityY = new int[16];
        this.unitFacing = new int[16];
        this.lastFacing = new int[16];
        this.fallVariant = new int[16];
        this.posX = new int[16];
        this.posY = new int[16];
        this.unitScreenX = new int[16];
        this.unitScreenY = new int[16];
        this.moveTargetX = new int[16];
        this.moveTargetY = new int[16];
        this.lastX = new int[16];
        this.lastY = new int[16];
        this.unitTeam = new int[16];
        this.routeStep = new byte[16];
        this.actionTimer = new long[16];
        this.markedPlayer = new int[16];
        this.userControlled = new int[16];
        this.markerCount = new int[16];
        this.openness = new int[16];
        this.maxSpeed = new int[16];
        this.playerStats = new short[56][];
        this.scriptCount = new int[16];
        this.unitScripts = new int[16][][];
        this.scriptIndex = new int[16];
        this.objectX = new int[16];
        this.objectY = new int[16];
        this.rosterIndex = new int[16];
        this.jerseyNumber = new byte[16];
        this.celebrationVariant = new int[16];
        this.objectTimer = new int[16];
        this.releaseFrameReached = new boolean[16];
        this.ballReleased = new boolean[16];
        this.onScreen = new boolean[16];
        this.unitFlags = new int[16];
        this.sprites = new Sprite[16];
        this.positionTypes = new int[16];
        this.routeLength = new int[16];
        this.assignments = new int[16];
        this.setPieceType = new int[16];
        this.routeX = new int[16][];
        this.routeY = new int[16][];
        this.zoneSize = new int[16];
        this.spawnCount = new int[16];
        this.spawnDelay = new int[16];
        this.lastScriptType = new int[16];
    }

    /**
     * Does nothing while ballFlags bit 4 is set. Otherwise it decides what unit a does as the
     * ball approaches, based on its distance to the ball and on ballHeight.
     */
    public final void tryCatchBall(int a) {

        if ((ballFlags & 4) != 0) {
            return;
        }

        if (getBallHolder() == -1) {
            int dist = distanceSquared(posX[a], posY[a], ballX, ballY);

            //構え 射程
            {
                // The range is 36 units; actions are picked at 36 and 72, which in squared form is
                // 1296 and 5184.
                int reach = 36;

                if (!(positionTypes[a] == 15)) {
                    if (dist <= (reach * reach) && ballHeight < 300) {
                        setActorType(a, 5);
                    }

                    else if (dist <= ((reach * reach) * 4) && getBallHolder() == -1) {
                        if (ballHeight < 600 && ballHeight > 150 && distanceSquared(ballTargetX, ballTargetY, posX[a], posY[a]) > reach * reach) {
                            setActorType(a, 35);
                        } else if (ballHeight > 0) {
                            if (velocityX[a] == 0 && velocityY[a] == 0) {
                                setActorType(a, 21);
                            } else if (ballHeight < 1200) {
                                setActorType(a, 19);
                            }
                        }
                    }
                }
            }

            if ((ballHeight > 0 && ballHeight < 300) || (unitAction[a] == 35 && ballHeight < 600)) {
                if (!(positionTypes[a] == 15)) {
                    int range = 3000;

                    {
                        int A = 0;

                        // This stops the modulo below from working with a range that is too small
                        // or zero; the random bonus adds 0 to catchRange-1 multiples of 1296.
                        if (catchRange < 3) {
                            catchRange = 3;
                        }

                        try {
                            range = 3000 + ((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % ((catchRange) - 0) + 0) * (36 * 36);

                        } catch (Exception e) {
                            range = 3000;
                        }

                        if (teamDefending[unitTeam[a]] == 1 || unitTeam[a] == 1) {
                            range = 15000;
                        }
                    }

                    if (dist < (range)) {
                        if ((teamDefending[unitTeam[a]] == 0 && formationType[unitTeam[a]] == 0) && !(positionTypes[a] == 0 || positionTypes[a] == 3 || positionTypes[a] == 17) && !(positionTypes[a] == 15) && !(focusIndex == a)) {
                            return;
                        }

                        if (teamDefending[unitTeam[a]] == 1) {
                            if (positionTypes[a] == 21 || positionTypes[a] == 24 || positionTypes[a] == 4 || positionTypes[a] == 12 || positionTypes[a] == 13 ||
                                    positionTypes[a] == 23 || positionTypes[a] == 14) {
                                return;
                            }

                            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 10 + 0) < 7 - matchDifficulty || moveTargetY[a] > 1164) {
                                return;
                            }
                        }

                        // For group type 1 the take succeeds only when a roll from 0 to 99 beats
                        // playerAttributes[throwerSlot][1]; type 0 always succeeds.
                        if ((teamDefending[unitTeam[a]] == 1 && throwerSlot >= 0 && ((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) > playerAttributes[throwerSlot][1]) || teamDefending[unitTeam[a]] == 0) {
                            ballCarrier[unitTeam[a]] = a;
                            // Clears the other side's leader so that only one side holds the ball.
                            ballCarrier[opponentTeam[unitTeam[a]]] = -1;
                            ballFlags |= 1;
                            unitFlags[a] |= 512;
                            showTimer = false;

                            {
                                if (humanTeam[unitTeam[a]] && formationType[unitTeam[a]] != 4) {
                                    selectPlayer(a);
                                }

                                unitFlags[a] &= ~(1 << 24);

                                if (teamDefending[unitTeam[a]] == 1 && formationType[opponentTeam[unitTeam[a]]] == 0) {
                                    moveMode = a;

                                    if (unitTeam[a] == 1) {
                                        colIndex2 = 0;
                                    }
                                } else {

                                    if (unitTeam[a] == 0) {
                                        // Counts consecutive takes by group 0, and the fifth sets
                                        // an achievement bit.
                                        if ((++colIndex2) >= 5) {
                                            achievementFlags |= 0x1000L;
                                        }
                                    }

                                    // Depth is counted in 23-unit cells from the group's base; for
                                    // example 920 units down gives 40.
                                    int depth = ((posY[a] - teamOriginY[unitTeam[a]]) / 23);

                                    {
                                        if (gameMode == 1 && teamDefending[0] == 0) {
                                            if (depth > 30) {
                                                achievementFlags |= 4L;
                                            }

                                            if (depth > 50) {
                                                achievementFlags |= 0x4000000L;
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } else if (ballHeight == 0) {
                if ((ballFlags & (1 | 8 | 16)) != 0) {
                    {
                        isLoaded = true;
                        fairCatchCalled = false;

                        if (dist <= (36 * 36)) {
                            if ((playType == 3 && teamDefending[unitTeam[a]] == 0)) {
                                clockRunning = false;
                                playPhase = 3;
                                currentDown = 1;
                                swapSides();
                                moveDelay = 1;
                            } else if ((playType == 2 && teamDefending[unitTeam[a]] == 1)) {
                                clockRunning = false;
                                playPhase = 3;
                                currentDown = 1;

                                if (ballY < -1141) {
                                    spotBall(1, ballX, -696);
                                } else {
                                    spotBall(1, ballX, ballY);
                                }

                                moveDelay = 1;

                            } else {
                                ballCarrier[unitTeam[a]] = a;
                                ballCarrier[opponentTeam[unitTeam[a]]] = -1;
                                ballFlags |= 1;
                                unitFlags[a] |= 512;

                                if (humanTeam[unitTeam[a]]) {
                                    selectPlayer(a);
                                }

                                unitFlags[a] &= ~(1 << 24);
                                showTimer = false;
                            }
                        }
                    }
                }
            }
        }

        // 60000 acts as a sentinel for an unset bottom limit, which is filled from the selected
        // unit on first use.
        if (scrimmageY == Math.abs(-60000) && getBallHolder() >= 0) {
            scrimmageY = ballSpotY = posY[getBallHolder()];
        }
    }

    public final boolean takeBall(int a) {
        if (ballCarrier[unitTeam[a]] == -1) {
            // 20736 is 144 squared.
            if (distanceSquared(posX[a], posY[a], ballX, ballY) <= 20736) {
                setActorType(a, 5);
                ballCarrier[unitTeam[a]] = a;
                ballFlags |= 1;
                ballFlags &= ~4;
                unitFlags[a] |= 512;
                unitFlags[a] &= ~(1 << 25);

                {
                    if (humanTeam[unitTeam[a]]) {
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
            unitFlags[a] |= (1 << 20);
            // The partner gets the same cooldown flag only when a roll from 0 to 99 is below
            // playerAttributes[a][1].
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) < playerAttributes[a][1]) {
                unitFlags[b] |= (1 << 20);
            }

            actionTimer[a] = actionTimer[b] = 0;
        }

        setMarkedPlayer(b, a);
        return;
    }

    public final void engageBlock(int a, int b) {
        {
            // A roll from 1 to 9 gives a 5 in 9 chance that a is flagged with the short 2000
            // cooldown; otherwise b is flagged with 4500.
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 9 + 1) < 6) {
                unitFlags[a] |= (1 << 20);
                actionTimer[a] = 2000;
                actionTimer[b] = 2000;
            } else {
                unitFlags[b] |= (1 << 20);
                actionTimer[a] = 4500;
                actionTimer[b] = 4500;
            }
        }

        {
            {
                int myX = posX[a];
                int myY = posY[a];
                int targetX = posX[b];
                int targetY = posY[b];

                int dx = Math.abs(myX - targetX);
                int dy = Math.abs(myY - targetY);
                boolean facingVertically = (((unitFacing[a] & 4) != 0 || (unitFacing[a] & 1) != 0));

                // The pair is lined up one unit apart on the axis they face, and each is turned
                // toward the other.
                if (!facingVertically) {
                    // 横の場合
                    posY[a] = posY[b];

                    if (posX[a] > posX[b]) {
                        posX[a] = posX[b] + 1;
                        unitFacing[a] = 2;
                        unitFacing[b] = 8;
                    } else {
                        posX[a] = posX[b] - 1;
                        unitFacing[a] = 8;
                        unitFacing[b] = 2;
                    }

                } else {
                    posX[a] = posX[b];

                    if (posY[a] > posY[b]) {
                        posY[a] = posY[b] + 1;
                        unitFacing[a] = 4;
                        unitFacing[b] = 1;
                    } else {
                        posY[a] = posY[b] - 1;
                        unitFacing[a] = 1;
                        unitFacing[b] = 4;
                    }
                }

            }
        }

        setActorType(a, 13);
        setActorType(b, 13);

        {
            {
                setMarkedPlayer(b, a);
                actionTimer[b] = actionTimer[a];
            }

            unitFlags[b] |= (1 << 18);
            velocityX[b] = 0;
            velocityY[b] = 0;
            unitFlags[a] |= (1 << 18);
            velocityX[a] = 0;
            velocityY[a] = 0;
        }

        return;
    }

    public final void tackleCarrier(int a, int b) {
        // 80% of calls make b react; when b already carries flag bit 18 it does not react.
        if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) < 80) {

            if ((unitFlags[b] & (1 << 18)) == 0) {
                setMarkedPlayer(b, a);

                {
                    int velsq = (velocityX[b] * velocityX[b]) + (velocityY[b] * velocityY[b]);

                    if (!(velsq < maxSpeed[b] * maxSpeed[b]) || (b == findPasserOrKicker(unitTeam[b]))) {
                        setActorType(b, 42);
                        playSound(13, false, 1);
                    } else {
                        setActorType(b, 11);
                    }
                }

                tacklerSlot = a;

                if (!cameraShake) {
                    vibrate(800);
                    cameraShake = true;
                }
            }

            // About 1% of the time the ball is knocked loose, projected ten frames along a's
            // velocity and clamped to the field, which spans ±852 by ±1392.
            if (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) > 98 && Math.abs(posY[b]) < 1164) {
                ballCarrier[opponentTeam[unitTeam[a]]] = -1;

                int tempX = posX[b] + (velocityX[a] * 10), tempY = posY[b] + (velocityY[a] * 10);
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

                throwerSlot = -1;
                launchBall(tempX, tempY, 30);
                unitFlags[b] &= ~(1 << 9);
                maxSpeed[b] += 3;
                ballFlags |= 8;
            }
        }

        {
            int velsq = (velocityX[a] * velocityX[a]) + (velocityY[a] * velocityY[a]);

            if (velsq < maxSpeed[a] * maxSpeed[a]) {
                setActorType(a, 10);
            } else {
                setActorType(a, 41);
            }

            velocityX[a] = 0;
            velocityY[a] = 0;
        }

        return;
    }

    public final void attackUnit(int a, int b) {
        // Targets of actor types 9, 22 and 31 are hit only when a roll from 0 to 99 is at or below
        // playerAttributes[a][3]; a failed roll sets bit 19 on a, and tryEngage then rejects a.
        if (!(unitAction[b] == 9 || unitAction[b] == 22 || unitAction[b] == 31)
                || (((cGloftRBPF.random.nextInt() & 0x7FFFFFFF) % 100 + 0) <= playerAttributes[a][3])) {

            // True only when neither unit is the selected one, in which case both bounce apart
            // instead of one chasing.
            boolean neitherHasBall = (b != getBallHolder() && a != getBallHolder());
            {
                if (unitAction[a] == 2) {
                    if (((unitFacing[a] & 4) != 0)) {
                        posY[a] = posY[b] + 1;
                    }

                    setPairCooldown(a, b);

                    return;
                } else {
                    if (neitherHasBall) {
                        engageBlock(a, b);
                        return;
                    } else {
                        {
                            if (((unitFacing[a] & 4) != 0)) {
                                posY[a] = posY[b] + 1;
                            }
                        }

                        tackleCarrier(a, b);

                        return;
                    }
                }

            }

        } else {
            unitFlags[a] |= (1 << 19);
        }
    }

    public final boolean tryEngage(int a, int b) {
        // playPhase 0 blocks all engagement; the checks run cheapest first, and a mismatched
        // target is retargeted before the attack.
        if (!(playPhase == 0)) {
            if (b == -1) {
                return false;
            }

            if (unitTeam[a] == unitTeam[b]) {
                return false;
            }

            if (isOffFeet(a)) {
                return false;
            }

            if (isDownOrHeld(b)) {
                return false;
            }

            if ((unitFlags[a] & (1 << 19)) != 0) {
                return false;
            }

            if (markedPlayer[a] != b) {
                setMarkedPlayer(a, b);
            }

            attackUnit(a, b);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 only when the unit has reached moveTargetX/moveTargetY on both axes and no path-advance
     * or overshoot branch took over; every other exit returns 0.
     */
    public final int stepPath(int a, int b, int c) {
        int oldX = posX[a];
        int oldY = posY[a];
        int nextX = posX[a] + velocityX[a];
        int nextY = posY[a] + velocityY[a];

        updateDirection(a);

        // With bit 13 set the unit is overshooting: it keeps moving by its velocity and the target
        // is pushed ahead by the last path segment, so it never arrives; this needs routeLength[a]
        // >= 2.
        if ((unitFlags[a] & (1 << 13)) != 0) {
            moveTargetX[a] = posX[a] + (routeX[a][routeLength[a] - 1] - routeX[a][routeLength[a] - 2]);
            moveTargetY[a] = posY[a] + (routeY[a][routeLength[a] - 1] - routeY[a][routeLength[a] - 2]);
            posX[a] = nextX;
            posY[a] = nextY;
            return 0;
        }

        boolean xMove = posX[a] != moveTargetX[a];
        boolean yMove = posY[a] != moveTargetY[a];

        if (xMove) {
            // Stepping past the target snaps onto it, so a speed larger than the remaining gap
            // cannot make the unit oscillate around the point.
            if ((oldX < moveTargetX[a] && nextX > moveTargetX[a]) || (oldX > moveTargetX[a] && nextX < moveTargetX[a])) {
                xMove = false;
                posX[a] = moveTargetX[a];
            } else {
                posX[a] = nextX;
            }
        }

        if (yMove) {
            if ((oldY < moveTargetY[a] && nextY > moveTargetY[a]) || (oldY > moveTargetY[a] && nextY < moveTargetY[a])) {
                yMove = false;
                posY[a] = moveTargetY[a];
            } else {
                posY[a] = nextY;
            }
        }

        // A zero velocity on one axis never closes the gap on that axis, so it is snapped once the
        // other axis has settled; otherwise the unit would wait forever.
        if (velocityX[a] == 0 && yMove == false) {
            xMove = false;
            posX[a] = moveTargetX[a];
        }

        if (velocityY[a] == 0 && xMove == false) {
            yMove = false;
            posY[a] = moveTargetY[a];
        }

        if (xMove == false && yMove == false) {
            // Bit 1 of b advances to the next waypoint while any remain, and the 1 is not returned
            // for intermediate points.
            if ((b & 1) != 0) {
                if (routeStep[a] < routeLength[a] - 1) {
                    posX[a] = moveTargetX[a];
                    posY[a] = moveTargetY[a];
                    routeStep[a]++;
                    followPath(a);
                    return 0;
                }
            }

            // Bit 2 of b switches to overshoot mode instead of stopping; with zero velocity the
            // next target is extended along the final path segment before moving.
            if ((b & 2) != 0) {
                unitFlags[a] |= (1 << 13);

                if (velocityX[a] == 0 && velocityY[a] == 0) {
                    moveTargetX[a] = posX[a] + (routeX[a][routeLength[a] - 1] - routeX[a][routeLength[a] - 2]);
                    moveTargetY[a] = posY[a] + (routeY[a][routeLength[a] - 1] - routeY[a][routeLength[a] - 2]);
                    nextX = posX[a] + velocityX[a];
                    nextY = posY[a] + velocityY[a];
                }

                routeStep[a]++;
                posX[a] = nextX;
                posY[a] = nextY;

                return 0;
            }

            // Bit 4 of b lands exactly on the target and switches to action c.
            if ((b & 4) != 0) {
                posX[a] = moveTargetX[a];
                posY[a] = moveTargetY[a];
                routeStep[a]++;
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
            startSlot = opponentTeam[unitTeam[a]];
        } else {
            startSlot = unitTeam[a];
        }

        // Each group owns eight consecutive slots, so group g uses slots g*8 to g*8+7.
        for (int i = startSlot * 8; i < (startSlot + 1) * 8; i++) {
            if (!isDownOrHeld(i) && i != a) {
                if (!((b & 1) != 0 || ((b & 128) != 0 && assignments[i] == c) || ((b & 128) == 0 && positionTypes[i] == c))) {
                    continue;
                }

                if ((b & 256) != 0) {
                    if (markedPlayer[i] != f && userControlled[i] == 0) {
                        continue;
                    }
                }

                if ((b & 2) != 0) {
                    if ((unitFlags[i] & (1 << 2)) != 0) {
                        continue;
                    }
                }

                int dist2 = 0;

                // With 512 every candidate gets the same a-to-f distance, so the pick falls to the
                // lowest slot that passes the filters.
                if ((b & 512) != 0 && f >= 0) {
                    dist2 = distanceSquared(posX[a], posY[a], posX[f], posY[f]);
                } else if ((b & 1024) != 0) {
                    dist2 = distanceSquared(routeX[a][routeLength[a] - 1],
                            routeY[a][routeLength[a] - 1], posX[i], posY[i]);
                } else {
                    dist2 = distanceSquared(posX[a], posY[a], posX[i], posY[i]);
                }

                if (dist2 > d) {
                    continue;
                }

                if ((b & 16) != 0) {
                    int myHomeDist = distanceSquared(posX[a], posY[a], lastX[i], lastY[i]);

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

        // Bit 32 follows the selected unit, or the ball when nothing is selected, leading it by
        // one frame of its velocity.
        if ((b & 32) != 0) {
            int leaderIndex = getBallHolder();
            int leaderX = 0;
            int leaderY = 0;
            int leaderVelX = 0;
            int leaderVelY = 0;

            if (leaderIndex >= 0) {
                leaderX = posX[leaderIndex];
                leaderY = posY[leaderIndex];
                leaderVelX = velocityX[leaderIndex];
                leaderVelY = velocityY[leaderIndex];
                setMarkedPlayer(a, leaderIndex);
            } else {
                leaderX = ballX;
                leaderY = ballY;
                leaderVelX = ballVelocityX;
                leaderVelY = ballVelocityY;
                setMarkedPlayer(a, -1);
            }

            if ((b & 4) != 0) {
                if ((b & 8) != 0) {
                    c *= c;
                }

                if (distanceSquared(posX[a], posY[a], leaderX, leaderY) < c) {
                    return -2;
                }
            }

            int leadTargetX = leaderX + leaderVelX;
            int leadTargetY = leaderY + leaderVelY;
            moveTargetX[a] = leadTargetX;
            moveTargetY[a] = leadTargetY;

            if (markedPlayer[a] >= 0 && (b & 1) != 0) {
                val = distanceSquared(posX[a], posY[a], posX[markedPlayer[a]], posY[markedPlayer[a]]);

                // 5184 is 72 squared and 20736 is 144 squared; within 72 the unit tries to engage,
                // and within 144 it is marked with bit 21.
                if (val <= 5184) {
                    if (tryEngage(a, markedPlayer[a])) {
                        return -6;
                    }
                } else {
                    if (val <= 20736 && (unitFlags[a] & (1 << 21)) == 0) {
                        unitFlags[a] |= (1 << 21);
                    }
                }
            } else {
                val = distanceSquared(posX[a], posY[a], ballX, ballY);
            }

            return val;
        }

        if (isDownOrHeld(markedPlayer[a])) {
            return -3;
        }

        if ((b & 4) != 0) {
            int maxDistSq = c;

            if ((b & 8) != 0) {
                maxDistSq = maxDistSq * maxDistSq;
            }

            if (distanceSquared(posX[a], posY[a], posX[markedPlayer[a]], posY[markedPlayer[a]]) > maxDistSq) {
                return -2;
            }
        }

        if ((b & 16) != 0) {
            if (approachDistance(a, markedPlayer[a]) <= 0) {
                return -5;
            }
        }

        int predictedTargetX = posX[markedPlayer[a]] + velocityX[markedPlayer[a]];
        int predictedTargetY = posY[markedPlayer[a]] + velocityY[markedPlayer[a]];
        moveTargetX[a] = predictedTargetX;
        moveTargetY[a] = predictedTargetY;

        val = distanceSquared(posX[a], posY[a], posX[markedPlayer[a]], posY[markedPlayer[a]]);

        if (val <= 5184 && ((b & 1) != 0 || ballCarrier[opponentTeam[unitTeam[a]]] == markedPlayer[a])) {
            if (tryEngage(a, markedPlayer[a])) {
                return -6;
            }
        } else {
            if ((b & 2) != 0) {
                if (velocityX[markedPlayer[a]] == 0 && velocityY[markedPlayer[a]] == 0 && val < 1296) {
                    setActorType(a, 0);
                } else {
                    // Slows the unit to three quarters of d while shadowing the target; for d = 8
                    // this gives 6.
                    steerUnit(a, (3 * d) >> 2);
                }

            } else if (val <= 20736 && (unitFlags[a] & (1 << 21)) == 0) {
                if ((b & 1) != 0 && markedPlayer[a] == getBallHolder()) {
                    unitFlags[a] |= (1 << 21);
                }
            }
        }

        return val;
    }

    /**
     * Returns the distance to moveTargetX/moveTargetY. Velocity changes by DEFAULT_CPU_VEL per call, so
     * speed ramps up and down rather than jumping.
     */
    public final int steerUnit(int a, int b) {
        int speed = b;
        int potentialDx = moveTargetX[a] - posX[a];
        int potentialDy = moveTargetY[a] - posY[a];
        int distance = sqrt((potentialDx * potentialDx) + (potentialDy * potentialDy));
        int moveX, moveY;

        // Beyond 3 units the move vector is scaled to length b; for example a gap of (30, 40) at
        // speed 5 gives (3, 4).
        if (distance > 3) {
            moveX = potentialDx * speed / distance;
            moveY = potentialDy * speed / distance;

        } else if ((unitFlags[a] & (1 << 11)) != 0 || teamState[unitTeam[a]] == 3) {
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
            if ((velocityX[a] ^ moveX) < 0) {
                velocityX[a] = moveX;
            } else if (Math.abs(velocityX[a]) < Math.abs(moveX)) {
                velocityX[a] += (moveX >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;

            } else if (Math.abs(velocityX[a]) > Math.abs(moveX)) {
                int sign = velocityX[a] >= 0 ? 1 : -1;

                velocityX[a] -= sign * DEFAULT_CPU_VEL;
                // Stops deceleration from overshooting through zero into the opposite direction.
                if ((sign ^ velocityX[a]) < 0) {
                    velocityX[a] = 0;
                }

            }

            if ((velocityY[a] ^ moveY) < 0) {
                velocityY[a] = moveY;
            } else if (Math.abs(velocityY[a]) < Math.abs(moveY)) {
                velocityY[a] += (moveY >= 0 ? 1 : -1) * DEFAULT_CPU_VEL;
            } else if (Math.abs(velocityY[a]) > Math.abs(moveY)) {
                int sign = velocityY[a] >= 0 ? 1 : -1;

                velocityY[a] -= sign * DEFAULT_CPU_VEL;

                if ((sign ^ velocityY[a]) < 0) {
                    velocityY[a] = 0;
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
        int dx = b - posX[a];
        int dy = c - posY[a];
        int len;

        {
            // Longer vertical throws are capped at 1500 and shrink catchRange; with matchDifficulty 0
            // the values are 4, 5 or 6.
            if (dy > 1500) {
                dy = 1500;
                c = posY[a] + dy;

                catchRange = (4 - 2) + (2 - matchDifficulty);

            } else if (dy > 750) {
                catchRange = (4 - 1) + (2 - matchDifficulty);

            } else {
                catchRange = (4 - 0) + (2 - matchDifficulty);
            }

            len = sqrt((dx * dx) + (dy * dy));
        }

        {
            int leadTargetX = b + ((dx * SIZE_OF_CELL) / len);
            int leadTargetY = c + ((dy * SIZE_OF_CELL) / len);

            moveTargetX[a] = leadTargetX;
            moveTargetY[a] = leadTargetY;

            if (moveTargetY[a] > 1356) {
                moveTargetY[a] = 1356;
            }

            if (moveTargetY[a] < -1356) {
                moveTargetY[a] = -1356;
            }
        }

        return len;
    }

    public final int moveTowardUnit(int a, int b, int c) {
        // futureSteps is derived from speed c; c must be large enough to keep it above zero, or
        // the next division fails. For c = 10 the result is 408320 / 54545 = 7.
        int futureSteps = (c * 1760 * 232 / 10) / 54545;
        int targetX = posX[b];
        int targetY = posY[b];
        int distance = distance(posX[a], posY[a], targetX, targetY);
        int estimatedFrames = (distance / futureSteps);
        {
            // Far targets get three extra frames of lead.
            if (estimatedFrames >= 15) {
                estimatedFrames += 3;
            }
        }

        int leadTargetX = targetX + (velocityX[b] * estimatedFrames);
        int leadTargetY = targetY + (velocityY[b] * estimatedFrames);

        moveTargetX[a] = leadTargetX;
        moveTargetY[a] = leadTargetY;

        return estimatedFrames;
    }

    /**
     * Skips reached waypoints until steerUnit reports a nonzero distance; bit 12 of unitFlags disables
     * path following altogether.
     */
    public final void followPath(int a) {
        boolean PATHTOUNITFIN = false;

        if (!((unitFlags[a] & (1 << 12)) != 0)) {
            while (true) {
                if (routeStep[a] < routeLength[a] - 1) {
                    moveTargetX[a] = teamOriginX[unitTeam[a]] + routeX[a][routeStep[a] + 1];
                    moveTargetY[a] = teamOriginY[unitTeam[a]] + routeY[a][routeStep[a] + 1];
                }

                if (steerUnit(a, maxSpeed[a]) > 0) {
                    setActorType(a, 1);
                    return;
                }

                if (routeStep[a] >= routeLength[a] - 1) {
                    return;
                }

                routeStep[a]++;
            }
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
        if (raindrops == null) {
            raindrops = new int[30][];
            for (int i1 = 0; i1 < 30; i1++) {
                raindrops[i1] = new int[4];
                raindrops[i1][0] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 + 0;
                // Seeding y as 220*i/30 plus 0..6 spreads the drops evenly down the screen, e.g.
                // drop 15 starts at y 110..116, so they do not all fall in one band.
                raindrops[i1][1] = 220 * i1 / 30 +  ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 7 + 0);
                // Drop size is 1..3 pixels square.
                raindrops[i1][2] = (( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0 ) % 3) + 1;
                raindrops[i1][3] = palette[ (cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0];
            }
        }
        for (int i1 = 0; i1 < 30; i1++) {
            // Horizontal jitter is -3..+2 per frame, so drops drift slightly left on average.
            raindrops[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 6 + -3);
            // The remainder by 1 is always 0, so each drop always falls exactly 1 pixel per frame.
            raindrops[i1][1] += ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 1) + 1;
            // A drop that passes the bottom is respawned in the top 0..6 rows at a fresh column.
            if (raindrops[i1][1] > 220) {
                raindrops[i1][0]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 +  0);
                raindrops[i1][1]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 7  + 0);
            }
        }
        for (int layer = 0; layer < 4; layer++) {
            int layerOffset = layer * 55;
            for (int drop = 0; drop < 30; drop++) {
                graphics.setColor(raindrops[drop][3]);
                int x;
                // Jitter can push x below 0; adding one screen width keeps the modulo below in
                // 0..175, since Java's % keeps the sign of a negative left operand.
                if ( (x = raindrops[drop][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (raindrops[drop][1] + layerOffset) % 220, raindrops[drop][2], raindrops[drop][2]);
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
        if (snowflakes == null) {
            snowflakes = new short[20][];
            for (int i1 = 0; i1 < 20; i1++) {
                snowflakes[i1] = new short[2];
                snowflakes[i1][0] = (short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 + 0);
                // Seeds y as 220*i/20 plus 0..10, e.g. flake 10 starts at y 110..120, so flakes
                // are spread down the screen.
                snowflakes[i1][1] = (short) (220 * i1 / 20 +  ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 11 + 0));
            }
        }
        for (int i1 = 0; i1 < 20; i1++) {
            // Type 1 falls fast and straight: 5 px per frame with a jitter of -1..0.
            if (weatherType == 1) {
                snowflakes[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 - 1);
                snowflakes[i1][1] += 5;
            } else if (weatherType == 2) {
                snowflakes[i1][0] += ( (cGloftRBPF.random.nextInt() & 0x7fffffff) % 6 - 3);
                snowflakes[i1][1] += ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2) + 1;
            }
            if (snowflakes[i1][1] > 220) {
                snowflakes[i1][0]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 44 +  0);
                snowflakes[i1][1]=(short) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 11 + 0);
            }
        }
    }

    // picks layout row, column and cell once; in auto state 4 they are forced every call
    public final void selectDefaultPlay() {
        int code;
        // homeFirst makes the random pick happen only once; later calls reuse the stored indices.
        if (!homeFirst) {
            homeFirst = true;
            if (currentDown == 4) {
                if (playType == 4) {
                    defaultPlayGroup = 2;
                    defaultPlayColumn = 0;
                    targetCell = 0;
                     groupPlayCounts[0]=1;
                     columnBase[2] = 61;
                } else {
                    defaultPlayGroup = 2;
                    // A spawn at y 464 or lower on the field selects column 1 instead of 0.
                    if (ballSpotY >= 464) {
                        defaultPlayColumn = 1;
                    } else {
                        defaultPlayColumn = 0;
                    }
                    targetCell = 0;
                     groupPlayCounts[0] = 2;
                }
            } else if (teamDefending[0] == 0) {
                code = pickCpuFormation(formationData[67], 0);
                defaultPlayGroup = (code - 2) / 15;
                defaultPlayColumn = (code - 2) % 5;
                targetCell = (code - 2) % 15 / 5;
            } else {
                // Table 68 codes start at 32 with 14 per row; for code 47: row 15/14 = 1, column
                // 15%5 = 0, cell (15%14)/5 = 0.
                code = pickCpuFormation(formationData[68], 0);
                defaultPlayGroup = (code - 32) / 14;
                defaultPlayColumn = (code - 32) % 5;
                targetCell = (code - 32) % 14 / 5;
            }
        }
        // Auto state 4 is applied again outside the homeFirst guard, so it wins even when an earlier
        // call already picked a random layout.
        if (currentDown == 4) {
            if (playType == 4) {
                defaultPlayGroup = 2;
                defaultPlayColumn = 0;
                targetCell = 0;
                 groupPlayCounts[0] = 1;
                 columnBase[2] = 61;
            } else {
                defaultPlayGroup = 2;
                if (ballSpotY >= 464) {
                    defaultPlayColumn = 1;
                } else {
                    defaultPlayColumn = 0;
                }
                targetCell = 0;
                 groupPlayCounts[0] = 2;
            }
        }
        playRow = defaultPlayColumn;
        playColumn = defaultPlayGroup;
        playGroup = targetCell;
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
                if ((x = snowflakes[flake][0] + layer * 44) < 0) {
                    x += 176;
                }
                graphics.fillRect(x % 176, (snowflakes[flake][1] + layerOffset) % 220, 1, 2);
            }
        }
    }

    public final void stepCutscenePage() {
        if (indexL == 0) {
            screenGraphics.setColor(0xFF8040);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
        // The cutscene page advances after 6000 ms, on key mask 69696, or at once on option indexL 1;
        // cutsceneStart is reset to the new end time so the next page gets its own 6000 ms.
        if (currentTime - cutsceneStart > 6000L || isKeyHeld(69696) || indexL == 1) {
            clearHeldKeys();
            stepDone = false;
            GameScreen.cutsceneStart = GameScreen.currentTime;
            cutscenePhase++;
            screenGraphics.setColor(0xA8A8C8);
            drawArrowHead(screenGraphics, 170, 211, 2);
        }
    }

    public final void createSprites() {
        ballSprite = loadSprite(0, 3, true, true);
        shadowSprite = loadSprite(0, 3, true, true);
        resetBallState();
    }

    public final boolean drawBall(Graphics graphics) {
        int originX = ballX;
        int originY;
        // ballHeight serves as the ball's height, so the aim marker is drawn above the ground point
        // by ballHeight shifted right by heightShift; deeper shots are drawn flatter.
        int midY = (int)((originY = ballY) - (ballHeight >> heightShift));
        computeDirection();
        updateFrameIndices();
        shadowScreenX = mapToViewX(originX);
        shadowScreenY = mapToViewY(midY);
        // Clamps the marker to the bottom edge of the 220-pixel screen.
        if (shadowScreenY > 220) {
            shadowScreenY = 220;
        }
        if (ballHeight > 0L && getBallHolder() == -1 && isInsideView(shadowScreenX, shadowScreenY)) {
            shadowSprite.setPosition(shadowScreenX, shadowScreenY);
            shadowSprite.update();
            shadowSprite.draw(graphics);
        }
        ballScreenX = mapToViewX(ballX);
        ballScreenY = mapToViewY(ballY);
        ballOnScreen = isInsideView(ballScreenX, ballScreenY);
        if (ballOnScreen && getBallHolder() == -1) {
            ballSprite.setPosition(ballScreenX, ballScreenY);
            ballSprite.update();
            if (!safetyKick) {
                ballSprite.draw(graphics);
            }
            // Slot 16 of the active replayFrames row holds the ball for the replay: x, y, animation and
            // the step within it.
            replayFrames[replayPos][16][0] = (short)ballScreenX;
            replayFrames[replayPos][16][1] = (short)ballScreenY;
            replayFrames[replayPos][16][2] = (short)ballSprite.frame;
            replayFrames[replayPos][16][3] = (short)ballSprite.step;
            return true;
        } else {
            // A -1 in the x slot marks that there is no hit box this frame; the other three values
            // are left as they were.
            replayFrames[replayPos][16][0] = -1;
            return false;
        }
    }

    public final void updateFrameIndices() {
        // The frame choice has three states: at rest (frames 8..12), in flight with ballHeight
        // above 0 (frames 0..7), and landed but still sliding (13 or 14).
        if (ballVelocityY == 0 && ballVelocityX == 0) {
            switch (ballDirection) {
                case 1:
                    ballAnimation = 9;
                    shadowAnimation = 1;
                    if (playType == 2) {
                        ballAnimation = 8;
                    }
                    break;

                case 2:
                    ballAnimation = 10;
                    shadowAnimation = 3;
                    break;

                case 4:
                    ballAnimation = 11;
                    shadowAnimation = 5;
                    break;

                case 8:
                    ballAnimation = 12;
                    shadowAnimation = 7;
                    break;

                default:
                    break;
            }
            shadowSprite.setAnimation(shadowAnimation);
            ballSprite.setAnimation(ballAnimation);
            return;
        }
        if (ballHeight > 0L) {
            switch (ballDirection) {
                case 1:
                    ballAnimation = 0;
                    shadowAnimation = 1;
                    break;

                case 2:
                    ballAnimation = 2;
                    shadowAnimation = 3;
                    break;

                case 4:
                    ballAnimation = 4;
                    shadowAnimation = 5;
                    break;

                case 8:
                    ballAnimation = 6;
                    shadowAnimation = 7;
                    break;
            }
        } else if (ballDirection == 1 || ballDirection == 2 || ballDirection == 4) {
            ballAnimation = 14;
            shadowAnimation = 5;
        } else {
            ballAnimation = 13;
            shadowAnimation = 7;
        }
        shadowSprite.setAnimation(shadowAnimation);
        ballSprite.setAnimation(ballAnimation);
    }

    /**
     * Runs one step of a flight (ballLaunched) or a toss (ballTossed); selecting a slot cancels
     * either and zeroes height and momentum.
     */
    public final void stepBallMotion(long delta) {
        if (!ballLaunched && !ballTossed) {
            return;
        }
        if (getBallHolder() != -1) {
            ballLaunched = false;
            ballTossed = false;
            riseSpeed = 0L;
            ballHeight = 0L;
            return;
        }
        // momentum drops by 10 per step and is added to ballHeight, giving a rising then falling
        // arc that ends when the height reaches 0.
        riseSpeed += -10L;
        ballHeight += riseSpeed;
        ballX += ballVelocityX;
        ballY += ballVelocityY;
        // The flight also ends within a 100x100 box centred on the target, whatever the height.
        boolean reachedTarget = (ballX >= ballTargetX - 50 && ballX <= ballTargetX + 50 && ballY >= ballTargetY - 50 && ballY <= ballTargetY + 50) || ballHeight <= 0L;
        if (reachedTarget) {
            riseSpeed = 0;
            ballHeight = 0;
        }
        if (ballHeight == 0) {
            // Each pending bounce relaunches toward a point ±60 px across and 50 px per remaining
            // bounce further on (upward in play mode 2), with power 10..24.
            if (bounceCount > 0) {
                if (playType == 2) {
                    launchBall(ballX + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 120 - 60), ballY + (-1 * (bounceCount *50)), ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 15 + 10));
                } else {
                    launchBall(ballX + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 120 - 60), ballY + (bounceCount *50), ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 15 + 10));
                }
                bounceCount--;
                return;
            }
            riseSpeed = 0;
            ballHeight = 0;
            if (ballVelocityX != 0 || ballVelocityY != 0) {
                // Once the ball lands, a speed at most half the launch speed is halved on both
                // axes; a faster one keeps 9/10 across and half down. Motion stops when both reach
                // 0.
                if (Math.abs(ballVelocityX) <= Math.abs(launchVelocityX / 2) && Math.abs(ballVelocityY) <= Math.abs(launchVelocityY / 2)) {
                    ballVelocityX /= 2;
                    ballVelocityY /= 2;
                    return;
                } else {
                    ballVelocityX = 9 * ballVelocityX / 10;
                    ballVelocityY = ballVelocityY / 2;
                    return;
                }
            } else {
                ballLaunched = false;
            }
        }
    }

    public final void resetBallState() {
        ballScreenX = 0;
        ballScreenY = 0;
        ballFlags = 0;
        ballVelocityX = 0;
        ballVelocityY = 0;
        riseSpeed = 0;
        launchVelocityX = 0;
        launchVelocityY = 0;
        ballDirection = 1;
        ballX = 0;
        ballY = 0;
        ballHeight = 0;
        ballTargetX = 0;
        ballTargetY = 0;
        ballLaunched = false;
        ballTossed = false;
        ballHeld = false;
        fairCatchCalled = false;
    }

    /**
     * Direction codes: 1 mostly vertical, 2 mostly horizontal, 4 diagonal with both components of
     * the same sign, 8 diagonal with opposite signs. No motion counts as 1.
     */
    public final void computeDirection() {
        if (ballVelocityY == 0 && ballVelocityX == 0) {
            ballDirection = 1;
            return;
        }
        if (Math.abs(ballVelocityY) > ballVelocityX << 1) {
            ballDirection = 1;
            return;
        }
        if (Math.abs(ballVelocityX) > ballVelocityY << 1) {
            ballDirection = 2;
            return;
        }
        if (ballVelocityX > 0 && ballVelocityY > 0 || ballVelocityX < 0 && ballVelocityY < 0) {
            ballDirection = 4;
            return;
        }
        ballDirection = 8;
    }

    /**
     * Starts a flight from the current position. The initial height is 36 and the upward momentum
     * is about 5 per distance step, e.g. flightSteps 6 gives |-60>>1| = 30.
     */
    public final void launchBall(int targetX, int targetY, int power) {
        launchY = ballY;
        this.ballTargetX = targetX;
        this.ballTargetY = targetY;
        setVelocityForSpeed(power);
        launchVelocityX = ballVelocityX;
        launchVelocityY = ballVelocityY;
        riseSpeed = Math.abs(flightSteps * -10 >> 1);
        ballFlags &=  ~1;
        ballHeight = 36;
        // Bounces are only drawn (1 or 2) in play modes 2 and 3 without a banner, and only when
        // none are pending, so a bounce relaunch does not add more.
        if (bounceCount == 0 && (playType == 2 || playType == 3) && !flagT) {
            bounceCount = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 1;
        }
        ballLaunched = true;
        ballTossed = false;
        ballHeld = false;
    }

    /**
     * A snap is a lower throw than a launch: height 15, momentum based on flightSteps+1. It also
     * resets the active row, the slot and the cycle.
     */
    public final void launchSnap(int targetX, int targetY, int power) {
        this.ballTargetX = targetX;
        this.ballTargetY = targetY;
        setVelocityForSpeed(power);
        launchVelocityX = ballVelocityX;
        launchVelocityY = ballVelocityY;
        riseSpeed = Math.abs(( flightSteps + 1) * -10 >> 1);
        ballHeight = 15;
        ballLaunched = false;
        ballTossed = true;
        ballHeld = false;
        replayPos = 0;
        replayStart = 0;
        replayEnd = 1;
    }

    public final void setVelocityForSpeed(int power) {
        if (power == 0) {
            ballVelocityX = 0;
            ballVelocityY = 0;
            return;
        }
        // Converts power to pixels per step, e.g. power 10: 10*1760*232/10/54545 = 7. The product
        // exceeds int range above roughly power 5258.
        int speed = power * 0x6e0 * 0xe8 / 10 / 54545;
        int dx = ballTargetX - ballX;
        int dy = ballTargetY - ballY;
        int dist;
        // A zero distance leaves the ball still and skips the division by dist below.
        if ((dist = sqrt(dx * dx + dy * dy)) == 0) {
            ballVelocityX = 0;
            ballVelocityY = 0;
            flightSteps = 0;
            return;
        }
        // flightSteps is roughly the number of steps to the target; heightShift becomes 0..2 below
        // 30 steps and 3 beyond that.
        flightSteps = dist / speed;
        if (flightSteps < 30) {
            heightShift = flightSteps / 10;
        } else {
            heightShift = 3;
        }
        // The components are truncated toward zero, so diagonal speed can be slightly under speed.
        ballVelocityX = speed * dx / dist;
        ballVelocityY = speed * dy / dist;
    }

    /**
     * type must be 1..20; scriptSizes maps type to array length using the table below shifted by
     * one. Slot 0 holds the type, slot 1 the level and slot 2 the score written by the scorers.
     */
    public final int[] createObjectData(int type, int level) {
        int typeSizes[] = {
            3, 3, 3, 3, 3, 4, 5, 5, 4, 7, 4, 4, 5, 3, 3, 5, 6, 6, 6, 3
        };
        scriptSizes = new int[21];
        for (int index = 1; index < 21; index++) {
            scriptSizes[index] = typeSizes[index - 1];
        }
        int result[];
        (result = new int[scriptSizes[type]])[0] = type;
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
                unitFlags[unit] |= 2;
                setMarkedPlayer(unit, -1);
                script[5] = 0;
                break;

            case 9: // '\t'
                unitFlags[unit] |= 1;
                setMarkedPlayer(unit, -1);
                break;

            case 16: // '\020'
                setMarkedPlayer(unit, -1);
                script[3] = 1;
                script[4] = teamOriginY[unitTeam[unit]];
                break;

            case 18: // '\022'
                script[3] = 0;
                // Type 18 aims 116 px to the side the path points toward and 46 px above the
                // path's last point.
                script[5] = (teamOriginY[unitTeam[unit]] + routeY[unit][routeLength[unit] - 1]) - 46;
                script[4] = teamOriginX[unitTeam[unit]];
                if (routeX[unit][0] < 0) {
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
                unitFlags[unit] |= 0x3;
                break;

            case 8: // '\b'
                script[3] = 0;
                if (setPieceType[unit] == 3) {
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
                return scoreDownfieldBlock(script, unit);

            case 5: // '\005'
                return scoreFlank(script, unit);

            case 6: // '\006'
                return scoreKickCoverage(script, unit);

            case 7: // '\007'
                return scoreHandOff(script, unit);

            case 8: // '\b'
                return scorePass(script, unit);

            case 9: // '\t'
                return scorePassProtection(script, unit);

            case 10: // '\n'
                return scoreKick(script, unit);

            case 11: // '\013'
                return scoreHoldForKick(script, unit);

            case 12: // '\f'
                return scoreSnap(script, unit);

            case 13: // '\r'
                return scoreZoneCoverage(script, unit);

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
        lastScriptType[unit] = script[0];
        switch (script[0]) {
            case 1: // '\001'
                holdLine(script, unit);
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
                handOff(script, unit);
                return;

            case 8: // '\b'
                advanceUnit(script, unit);
                return;

            case 9: // '\t'
                pursueTarget(script, unit);
                return;

            case 10: // '\n'
                takeKick(script, unit);
                return;

            case 11: // '\013'
                holdForKick(script, unit);
                return;

            case 12: // '\f'
                snapBall(script, unit);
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

    public final void holdLine(int[] script, int unit) {
        // Group type 1 only chases the selected unit once it is below the group's base line; other
        // groups chase the nearest match.
        if (teamDefending[unitTeam[unit]] == 1) {
            if (getBallHolder() >= 0 && posY[getBallHolder()] > teamOriginY[unitTeam[unit]]) {
                setMarkedPlayer(unit, getBallHolder());
            }
        } else {
            setMarkedPlayer(unit, findNearestUnit(unit, 67, 25, 1296, -1, 0));
        }
        if (markedPlayer[unit] >= 0) {
            if (moveUnitTo(unit, 1, 0, maxSpeed[unit]) < 0) {
                return;
            }
            stepPath(unit, 0, 0);
        }
    }

    public final int computeWeight(int[] script, int unit) {
        int weight = 0;
        if (assignments[unit] == 0) {
            weight += 80;
        }
        return weight;
    }

    public final void updateObjectPhysics(int[] script, int unit) {
        // Flag 1 is a one-shot request and is cleared here; combined with flag 2 it switches to
        // path following (0x800) until stepPath reports 1.
        if ((unitFlags[unit] & 1) != 0) {
            unitFlags[unit] &=  ~1;
            if ((unitFlags[unit] & 2) != 0) {
                unitFlags[unit] |= 0x800;
                followPath(unit);
            }
        }
        if (humanTeam[unitTeam[unit]] && (unitFlags[unit] & 0x200) == 512 && userControlled[unit] == 0) {
            selectPlayer(unit);
        }
        // The group leader steers at 3/4 of its maximum and the others at 1/2.
        if (ballCarrier[unitTeam[unit]] != unit) {
            steerUnit(unit, maxSpeed[unit] >> 1);
        } else {
            steerUnit(unit, 3 * maxSpeed[unit] >> 2);
        }
        if (unitAction[unit] != 22) {
            setActorType(unit, 1);
        }
        if ((unitFlags[unit] & 0x800) != 0) {
            if (stepPath(unit, 3, 0) == 1) {
                unitFlags[unit] &=  ~0x800;
            }
        } else {
            // Without path following, the heading is the last segment of the unit's path, so
            // routeLength must be at least 2.
            moveTargetX[unit] = routeX[unit][routeLength[unit] - 1] - routeX[unit][routeLength[unit] - 2];
            moveTargetY[unit] = routeY[unit][routeLength[unit] - 1] - routeY[unit][routeLength[unit] - 2];
            stepPath(unit, 0, 0);
        }
        unitFlags[unit] |= 0x2000000;
        if ((unitFlags[unit] & 0x400000) == 0) {
            int spare = 0;
            int nearbyCount = 0;
            // look for a teammate at or below this unit within range
            for (int i4 = 0; i4 < 8; i4++) {
                // Each team has 8 consecutive unit slots starting at opponentTeam*8.
                int i5 = opponentTeam[unitTeam[unit]] * 8 + i4;
                int distSq = distanceSquared(posX[i5], posY[i5], posX[unit], posY[unit]);
                // 11664 is 108 squared, so only teammates within 108 px that are not above this
                // unit count.
                if (posY[i5] < posY[unit] || distSq >= 11664) {
                    continue;
                }
                nearbyCount++;
                break;
            }
            if (nearbyCount > 0 && tryEvasiveMove(unit, true)) {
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
        if (Math.abs(posX[unit]) < 736) {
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
     * static fields, sprites, replayFrames and the group tables such as teamDefending, levelX, formationClass
     * and formationType are left as they are.
     */
    public final void freeUnitArrays() {
        playerAttributes = (byte[][]) null;
        unitAction = null;
        lastAction = null;
        velocityX = null;
        velocityY = null;
        lastVelocityX = null;
        lastVelocityY = null;
        unitFacing = null;
        lastFacing = null;
        fallVariant = null;
        posX = null;
        posY = null;
        unitScreenX = null;
        unitScreenY = null;
        moveTargetX = null;
        moveTargetY = null;
        lastX = null;
        lastY = null;
        unitTeam = null;
        routeStep = null;
        actionTimer = null;
        markedPlayer = null;
        userControlled = null;
        markerCount = null;
        openness = null;
        maxSpeed = null;
        playerStats = (short[][]) null;
        scriptCount = null;
        unitScripts = (int[][][]) null;
        scriptIndex = null;
        objectX = null;
        objectY = null;
        rosterIndex = null;
        celebrationVariant = null;
        jerseyNumber = null;
        objectTimer = null;
        releaseFrameReached = null;
        ballReleased = null;
        onScreen = null;
        unitFlags = null;
        positionTypes = null;
        routeLength = null;
        assignments = null;
        setPieceType = null;
        routeX = (int[][]) null;
        routeY = (int[][]) null;
        zoneSize = null;
        spawnCount = null;
        spawnDelay = null;
    }

    /**
     * Fills sprite slots 0 to 7 for side 0. Only the last slot passes true as the final argument.
     * The fifth argument is homeTeam * 2 + homeUniform, so with homeTeam 3 and homeUniform 1 it is 7.
     */
    public final void loadHomeSprites() {
        // buildingSprites stays true only while these sprites are created, and is cleared again on
        // the way out.
        buildingSprites = true;
        for (int i2 = 0; i2 < 7; i2++) {
            sprites[i2] = loadSpriteWithPalette(0, 6, true, 0, homeTeam * 2 + homeUniform, false);
        }
        sprites[7] = loadSpriteWithPalette(0, 6, true, 0, homeTeam * 2 + homeUniform, true);
        buildingSprites = false;
    }

    /**
     * Fills sprite slots 8 to 15 for side 1, mirroring loadHomeSprites, with awayTeam * 2 +
     * awayUniform as the index. With awayTeam 2 and awayUniform 0 that index is 4.
     */
    public final void loadAwaySprites() {
        buildingSprites = true;
        for (int i2 = 8; i2 < 15; i2++) {
            sprites[i2] = loadSpriteWithPalette(0, 6, true, 1, awayTeam * 2 + awayUniform, false);
        }
        sprites[15] = loadSpriteWithPalette(0, 6, true, 1, awayTeam * 2 + awayUniform, true);
        buildingSprites = false;
    }

    /**
     * Puts a unit back in its idle starting state inside the given group. There is no target (-1),
     * no cooldown, and the unit is not dying.
     */
    public final void initUnit(int actor, int group) {
        unitTeam[actor] = group;
        userControlled[actor] = 0;
        markerCount[actor] = 0;
        markedPlayer[actor] = -1;
        // The group's levelX entry picks the starting facing: 0 gives state 1, anything else
        // gives state 4. unitTeam must already be set, which is why it is assigned first.
        if (levelX[unitTeam[actor]] == 0) {
            unitFacing[actor] = 1;
        } else {
            unitFacing[actor] = 4;
        }
        routeStep[actor] = 0;
        ballReleased[actor] = false;
        actionTimer[actor] = 0L;
        resetActor(actor);
    }

    /**
     * Runs one frame for slot i2 and writes its draw record into column col of the active replayFrames
     * row. Returns true only when the unit was active and its sprite was drawn.
     */
    public final boolean recordUnitState(int i2, int col) {
        int drawn = 0;
        if (onScreen[i2]) {
            // The unit only advances when playPhase is 3. In any other state it is still recorded
            // and drawn, but its logic does not step.
            if (playPhase == 3) {
                // Types outside this list do not step their state. They switch to animation 39
                // when facing state 8, and to 38 otherwise.
                if (unitAction[i2] != 2 && unitAction[i2] != 3 && unitAction[i2] != 4
                        && unitAction[i2] != 10 && unitAction[i2] != 11 && unitAction[i2] != 41
                        && unitAction[i2] != 42 && unitAction[i2] != 12 && unitAction[i2] != 36
                        && unitAction[i2] != 39 && unitAction[i2] != 40 && unitAction[i2] != 16
                        && unitAction[i2] != 17 && unitAction[i2] != 38) {
                    if (unitFacing[i2] == 8) {
                        setActorType(i2, 39);
                    } else {
                        setActorType(i2, 38);
                    }
                } else {
                    // Counts the cooldown down by the frame time and clamps it at 0, so it never
                    // goes negative. With 30 ms left and frameDelta 50 it ends at 0, not -20.
                    if (actionTimer[i2] > 0L) {
                        actionTimer[i2] -= frameDelta;
                        if (actionTimer[i2] < 0L) {
                            actionTimer[i2] = 0L;
                        }
                    }
                    updateActionState(i2);
                }
            }
            // Each record holds five shorts: x, y, animation, step and slot index. Values outside
            // -32768..32767 are truncated by the casts.
            replayFrames[replayPos][col][0] = (short) unitScreenX[i2];
            replayFrames[replayPos][col][1] = (short) unitScreenY[i2];
            replayFrames[replayPos][col][2] = (short) sprites[i2].frame;
            replayFrames[replayPos][col][3] = (short) sprites[i2].step;
            replayFrames[replayPos][col][4] = (short) i2;
            if (formationClass[unitTeam[i2]] == 0 && userControlled[i2] == 1) {
                clearReceiverSlot(0);
            }
        }
        // The sprite is not advanced while playPhase is 8 or screenState is 14, so it freezes on its
        // current frame. It is still drawn below.
        if (playPhase != 8 && screenState != 14) {
            sprites[i2].update();
        }
        if (onScreen[i2]) {
            sprites[i2].draw(screenGraphics);
            drawn = 1;
        } else {
            if (playType == 2 && unitTeam[i2] == 1 && teamDefending[1] == 1 && possessionChanged) {
                drawButton(screenGraphics, unitScreenX[i2], unitScreenY[i2], 4, isDownOrHeld(i2) ? 2 : 0);
            }
            drawn = 0;
            // An x of -1 marks this record as empty for the row.
            replayFrames[replayPos][col][0] = -1;
        }
        return drawn != 0;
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
     * Only type 8 has to wait for releaseFrameReached. updateFrame clears releaseFrameReached on every animation
     * change, so a type 8 unit is ready only until its next switch.
     */
    public final boolean isReady(int actor) {
        if (unitAction[actor] == 8) {
            return releaseFrameReached[actor];
        }
        return true;
    }

    // Picks the animation sequence from the unit's type and facing, only when one of them changed
    public final void updateFrame(int actor) {
        // The checks compare against the snapshot from saveUnitState, so nothing is recalculated
        // while type, state and velocity stay the same. resetUnit zeroes that snapshot, which
        // forces one recalculation afterwards.
        if (unitAction[actor] != lastAction[actor] || unitFacing[actor] != lastFacing[actor] || velocityX[actor] != lastVelocityX[actor] || velocityY[actor] != lastVelocityY[actor]) {
            // newAnimation starts as the sprite's current animation. Any state not listed below
            // passes that value to setFrame unchanged.
            int newAnimation = sprites[actor].frame;
            switch (unitAction[actor]) {
                case 0:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 10;
                            break;
                        case 2:
                            newAnimation = 12;
                            break;
                        case 3:
                            newAnimation = 11;
                            break;
                        case 4:
                            newAnimation = 14;
                            break;
                        case 6:
                            newAnimation = 13;
                            break;
                        case 8:
                            newAnimation = 8;
                            break;
                        case 9:
                            newAnimation = 9;
                            break;
                        // Case 12 falls into the empty 5/7/10/11 labels and keeps 15. Those four
                        // states leave newAnimation untouched. The same layout is repeated in the
                        // switches below.
                        case 12:
                            newAnimation = 15;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 1:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 2;
                            break;
                        case 2:
                            newAnimation = 4;
                            break;
                        case 3:
                            newAnimation = 3;
                            break;
                        case 4:
                            newAnimation = 6;
                            break;
                        case 6:
                            newAnimation = 5;
                            break;
                        case 8:
                            newAnimation = 0;
                            break;
                        case 9:
                            newAnimation = 1;
                            break;
                        case 12:
                            newAnimation = 7;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 2:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 24;
                            break;
                        case 2:
                            newAnimation = 26;
                            break;
                        case 3:
                            newAnimation = 25;
                            break;
                        case 4:
                            newAnimation = 28;
                            break;
                        case 6:
                            newAnimation = 28;
                            break;
                        case 8:
                            newAnimation = 22;
                            break;
                        case 9:
                            newAnimation = 23;
                            break;
                        case 12:
                            newAnimation = 27;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 3:
                    // Bit 1 of the state chooses between the two sequences. attacking is set to 1
                    // on both branches.
                    if ((unitFacing[actor] & 1) != 0) {
                        fallVariant[actor] = 1;
                        newAnimation = 85;
                    } else {
                        fallVariant[actor] = 1;
                        newAnimation = 81;
                    }
                    break;
                case 4:
                    // Class 0 units whose group has formationType 0 are forced into the attacking set.
                    // attacking is never cleared here, so once it is 1 it stays 1 for this type.
                    if (positionTypes[actor] == 0 && formationType[unitTeam[actor]] == 0) {
                        fallVariant[actor] = 1;
                    }
                    if (fallVariant[actor] == 1) {
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 125;
                                break;
                            case 2:
                                newAnimation = 119;
                                break;
                            case 3:
                                newAnimation = 126;
                                break;
                            case 4:
                                newAnimation = 121;
                                break;
                            case 6:
                                newAnimation = 120;
                                break;
                            case 8:
                                newAnimation = 123;
                                break;
                            case 9:
                                newAnimation = 124;
                                break;
                            case 12:
                                newAnimation = 122;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 32;
                                break;
                            case 2:
                                newAnimation = 34;
                                break;
                            case 3:
                                newAnimation = 33;
                                break;
                            case 4:
                                newAnimation = 36;
                                break;
                            case 6:
                                newAnimation = 35;
                                break;
                            case 8:
                                newAnimation = 30;
                                break;
                            case 9:
                                newAnimation = 31;
                                break;
                            case 12:
                                newAnimation = 37;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 5:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 88;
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
                            newAnimation = 87;
                            break;
                        case 4:
                            newAnimation = 87;
                            break;
                    }
                    break;
                case 6:
                    newAnimation = 42;
                    break;
                case 7:
                    if (velocityX[actor] == 0 && velocityY[actor] == 0) {
                        newAnimation = 41;
                    } else {
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 47;
                                break;
                            case 2:
                                newAnimation = 48;
                                break;
                            case 3:
                                newAnimation = 47;
                                break;
                            case 4:
                                newAnimation = 49;
                                break;
                            case 6:
                                newAnimation = 49;
                                break;
                            case 8:
                                newAnimation = 46;
                                break;
                            case 9:
                                newAnimation = 47;
                                break;
                            case 12:
                                newAnimation = 49;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 8:
                    newAnimation = 40;
                    break;
                case 9:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 51;
                            break;
                        case 2:
                            newAnimation = 51;
                            break;
                        case 3:
                            newAnimation = 51;
                            break;
                        case 8:
                            newAnimation = 50;
                            break;
                        case 9:
                            newAnimation = 50;
                            break;
                        default:
                            newAnimation = 51;
                    }
                    break;
                case 10:
                    fallVariant[actor] = 0;
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 24;
                            break;
                        case 2:
                            newAnimation = 26;
                            break;
                        case 3:
                            newAnimation = 25;
                            break;
                        case 4:
                            newAnimation = 28;
                            break;
                        case 6:
                            newAnimation = 27;
                            break;
                        case 8:
                            newAnimation = 22;
                            break;
                        case 9:
                            newAnimation = 23;
                            break;
                        case 12:
                            newAnimation = 29;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 11:
                    // Attacking needs a target (markedPlayer >= 0) whose state has the opposite bit
                    // to this unit's: 4 against 1, 1 against 4, 8 against 2, or 2 against 8. The
                    // attacking flag is rewritten on both branches.
                    if (markedPlayer[actor] >= 0 && (((unitFacing[markedPlayer[actor]] & 4) != 0 && (unitFacing[actor] & 1) != 0) || ((unitFacing[markedPlayer[actor]] & 1) != 0 && (unitFacing[actor] & 4) != 0) || ((unitFacing[markedPlayer[actor]] & 8) != 0 && (unitFacing[actor] & 2) != 0) || ((unitFacing[markedPlayer[actor]] & 2) != 0 && (unitFacing[actor] & 8) != 0))) {
                        fallVariant[actor] = 1;
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 85;
                                break;
                            case 2:
                                newAnimation = 79;
                                break;
                            case 3:
                                newAnimation = 86;
                                break;
                            case 4:
                                newAnimation = 81;
                                break;
                            case 6:
                                newAnimation = 80;
                                break;
                            case 8:
                                newAnimation = 83;
                                break;
                            case 9:
                                newAnimation = 84;
                                break;
                            case 12:
                                newAnimation = 82;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        fallVariant[actor] = 0;
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 73;
                                break;
                            case 2:
                                newAnimation = 75;
                                break;
                            case 3:
                                newAnimation = 74;
                                break;
                            case 4:
                                newAnimation = 77;
                                break;
                            case 6:
                                newAnimation = 76;
                                break;
                            case 8:
                                newAnimation = 71;
                                break;
                            case 9:
                                newAnimation = 72;
                                break;
                            case 12:
                                newAnimation = 78;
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
                    if (sprites[actor].frame >= 119 && sprites[actor].frame <= 126) {
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 140;
                                break;
                            case 2:
                                newAnimation = 134;
                                break;
                            case 3:
                                newAnimation = 141;
                                break;
                            case 4:
                                newAnimation = 136;
                                break;
                            case 6:
                                newAnimation = 135;
                                break;
                            case 8:
                                newAnimation = 138;
                                break;
                            case 9:
                                newAnimation = 139;
                                break;
                            case 12:
                                newAnimation = 137;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 101;
                                break;
                            case 2:
                                newAnimation = 103;
                                break;
                            case 3:
                                newAnimation = 102;
                                break;
                            case 4:
                                newAnimation = 105;
                                break;
                            case 6:
                                newAnimation = 104;
                                break;
                            case 8:
                                newAnimation = 99;
                                break;
                            case 9:
                                newAnimation = 100;
                                break;
                            case 12:
                                newAnimation = 106;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    }
                    break;
                case 13:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 39;
                            break;
                        case 2:
                            newAnimation = 117;
                            break;
                        case 3:
                            newAnimation = 39;
                            break;
                        case 4:
                            newAnimation = 38;
                            break;
                        case 6:
                            newAnimation = 38;
                            break;
                        case 8:
                            newAnimation = 118;
                            break;
                        case 9:
                            newAnimation = 39;
                            break;
                        case 12:
                            newAnimation = 38;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 16:
                    if (positionTypes[actor] == 3) {
                        if ((unitFacing[actor] & 1) != 0) {
                            newAnimation = 21;
                        } else {
                            newAnimation = 20;
                        }
                    } else if ((unitFacing[actor] & 1) != 0) {
                        newAnimation = 17;
                    } else {
                        newAnimation = 16;
                    }
                    break;
                case 17:
                    if ((unitFacing[actor] & 1) != 0) {
                        newAnimation = 19;
                    } else {
                        newAnimation = 18;
                    }
                    break;
                case 19:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 68;
                            break;
                        case 2:
                            newAnimation = 66;
                            break;
                        case 3:
                            newAnimation = 67;
                            break;
                        case 4:
                            newAnimation = 87;
                            break;
                        case 6:
                            newAnimation = 66;
                            break;
                        case 8:
                            newAnimation = 70;
                            break;
                        case 9:
                            newAnimation = 69;
                            break;
                        case 12:
                            newAnimation = 70;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 20:
                    newAnimation = 2;
                    break;
                case 21:
                    if ((unitFacing[actor] & 1) != 0) {
                        newAnimation = 88;
                    } else {
                        newAnimation = 87;
                    }
                    break;
                case 22:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 53;
                            break;
                        case 2:
                            newAnimation = 54;
                            break;
                        case 3:
                            newAnimation = 54;
                            break;
                        case 8:
                            newAnimation = 52;
                            break;
                        case 9:
                            newAnimation = 52;
                            break;
                        default:
                            newAnimation = 53;
                    }
                    break;
                case 24:
                    if ((unitFacing[actor] & 1) != 0) {
                        if ((unitFacing[actor] & 8) != 0) {
                            newAnimation = 56;
                        } else {
                            newAnimation = 55;
                        }
                    } else if ((unitFacing[actor] & 8) != 0) {
                        newAnimation = 131;
                    } else {
                        newAnimation = 132;
                    }
                    break;
                case 25:
                case 26:
                    // markedPlayer must be a valid slot here. A value of -1 throws
                    // ArrayIndexOutOfBoundsException. A unit to the right of its target gets 8,
                    // and one level with it or to its left gets 12.
                    if (posX[actor] - posX[markedPlayer[actor]] > 0) {
                        newAnimation = 8;
                    } else {
                        newAnimation = 12;
                    }
                    break;
                case 27:
                    newAnimation = 43;
                    break;
                case 28:
                    newAnimation = 44;
                    break;
                case 29:
                    newAnimation = 45;
                    break;
                case 30:
                    if (velocityX[actor] < 0) {
                        newAnimation = 108;
                    } else {
                        newAnimation = 107;
                    }
                    break;
                case 31:
                    if ((unitFacing[actor] & 1) != 0) {
                        if ((unitFacing[actor] & 8) != 0) {
                            newAnimation = 56;
                        } else {
                            newAnimation = 55;
                        }
                    } else if ((unitFacing[actor] & 8) != 0) {
                        newAnimation = 131;
                    } else {
                        newAnimation = 132;
                    }
                    break;
                case 32:
                    newAnimation = 2;
                    break;
                case 35:
                    newAnimation = 89;
                    break;
                case 36:
                    // The sequence is offset by celebrationVariant from base 57 for the selected slot and
                    // base 62 for every other slot. celebrationVariant 2 gives 59 or 64.
                    if (actor == getBallHolder()) {
                        newAnimation = 57 + celebrationVariant[actor];
                    } else {
                        newAnimation = 62 + celebrationVariant[actor];
                    }
                    break;
                case 37:
                    if ((unitFacing[actor] & 1) != 0) {
                        if ((unitFacing[actor] & 8) != 0) {
                            newAnimation = 129;
                        } else if ((unitFacing[actor] & 2) != 0) {
                            newAnimation = 130;
                        } else {
                            newAnimation = 39;
                        }
                    } else if ((unitFacing[actor] & 8) != 0) {
                        newAnimation = 127;
                    } else if ((unitFacing[actor] & 2) != 0) {
                        newAnimation = 128;
                    } else {
                        newAnimation = 38;
                    }
                    break;
                case 38:
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 148;
                            break;
                        case 2:
                            newAnimation = 144;
                            break;
                        case 3:
                            newAnimation = 146;
                            break;
                        case 4:
                            newAnimation = 133;
                            break;
                        case 6:
                            newAnimation = 142;
                            break;
                        case 8:
                            newAnimation = 145;
                            break;
                        case 9:
                            newAnimation = 147;
                            break;
                        case 12:
                            newAnimation = 143;
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                    }
                    break;
                case 39:
                    newAnimation = 149;
                    break;
                case 40:
                    newAnimation = 151;
                    break;
                case 41:
                    fallVariant[actor] = 0;
                    switch (unitFacing[actor]) {
                        case 1:
                            newAnimation = 24;
                            break;
                        case 2:
                        case 3:
                        case 6:
                            newAnimation = 96;
                            break;
                        case 4:
                            newAnimation = 154;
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
                            newAnimation = 97;
                            break;
                    }
                    break;
                case 42:
                    // Uses the same opposite-bit test as type 11.
                    if (markedPlayer[actor] >= 0 && (((unitFacing[markedPlayer[actor]] & 4) != 0 && (unitFacing[actor] & 1) != 0) || ((unitFacing[markedPlayer[actor]] & 1) != 0 && (unitFacing[actor] & 4) != 0) || ((unitFacing[markedPlayer[actor]] & 8) != 0 && (unitFacing[actor] & 2) != 0) || ((unitFacing[markedPlayer[actor]] & 2) != 0 && (unitFacing[actor] & 8) != 0))) {
                        fallVariant[actor] = 1;
                        switch (unitFacing[actor]) {
                            case 1:
                                newAnimation = 91;
                                break;
                            case 2:
                            case 3:
                            case 6:
                                newAnimation = 94;
                                break;
                            case 4:
                                newAnimation = 155;
                                break;
                            case 8:
                            case 9:
                            case 12:
                                newAnimation = 92;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                        }
                    } else {
                        fallVariant[actor] = 0;
                        switch (unitFacing[actor]) {
                            case 1:
                                // Keeps the current value if it is already 155 or 156, and
                                // otherwise starts at 155. Cases 8, 9 and 12 below work the same
                                // way with the 95..97 range.
                                if (newAnimation < 155 || newAnimation > 156) {
                                    newAnimation = 155;
                                }
                                break;
                            case 2:
                            case 3:
                            case 6:
                                newAnimation = 93;
                                break;
                            case 4:
                                newAnimation = 91;
                                break;
                            case 8:
                            case 9:
                            case 12:
                                if (newAnimation < 95 || newAnimation > 97) {
                                    newAnimation = 95;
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
            // Every animation change clears releaseFrameReached, and isReady depends on that for type 8.
            if (releaseFrameReached[actor]) {
                releaseFrameReached[actor] = false;
            }
            sprites[actor].setAnimation(newAnimation);
        }
    }

    /**
     * Returns a unit to its start position (moveTargetX, moveTargetY) with no motion and no cooldown.
     * The state snapshot is set to zeros, so the updateFrame call at the end always picks a
     * sequence.
     */
    public final void resetUnit(int i2) {
        routeStep[i2] = 0;
        posX[i2] = moveTargetX[i2];
        posY[i2] = moveTargetY[i2];
        lastX[i2] = posX[i2];
        lastY[i2] = posY[i2];
        lastVelocityX[i2] = 0;
        lastVelocityY[i2] = 0;
        velocityX[i2] = 0;
        velocityY[i2] = 0;
        lastFacing[i2] = 0;
        lastAction[i2] = 0;
        actionTimer[i2] = 0L;
        resetActor(i2);
        clearSprite(i2);
        // Groups with teamDefending 0 start facing state 1 and get flag bit 8. All other groups start
        // in state 4.
        if (teamDefending[unitTeam[i2]] == 0) {
            unitFlags[i2] |= 8;
            unitFacing[i2] = 1;
        } else {
            unitFacing[i2] = 4;
        }
        // userControlled 1 adds flag bit 32768. No bit is cleared here, so flags set earlier stay
        // set.
        if (userControlled[i2] == 1) {
            unitFlags[i2] |= 32768;
        }
        // playType 2 always uses animation 16. Otherwise positionTypes chooses: classes 6, 7 and 21..24
        // use 17, class 16 uses 27, the listed classes use 16, and unlisted classes keep their
        // current animation.
        if (playType == 2) {
            setActorType(i2, 16);
        } else {
            switch (positionTypes[i2]) {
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

    /** Undoes stopSprite: the unit's animation runs again (resumeTeam, after the turnover pause). */
    public final void resumePlayer(int unit) {
        sprites[unit].reset();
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
        lastVelocityX[friendlyActor] = velocityX[friendlyActor];
        lastVelocityY[friendlyActor] = velocityY[friendlyActor];
        lastFacing[friendlyActor] = unitFacing[friendlyActor];
        lastAction[friendlyActor] = unitAction[friendlyActor];
        lastX[friendlyActor] = posX[friendlyActor];
        lastY[friendlyActor] = posY[friendlyActor];
    }

    // === Gameplay logic ===
    public final void updateUnit(int i, int touchSlot, long param4) {
        // The cooldown counts down by param4 and is clamped at zero rather than going negative.
        // For example, 30 minus 50 gives 0, not -20, so a later "> 0" test reads it as expired. A
        // cooldown that is already zero or negative is left unchanged.
        if (actionTimer[i] > 0L) {
            actionTimer[i] -= param4;
            if (actionTimer[i] < 0L) {
                actionTimer[i] = 0L;
            }
        }

        // When updateActionState returns true, this unit's state is handled for the frame and nothing
        // below runs.
        if (this.updateActionState(i)) {
            return;
        }

        boolean lock = false;
        if (touchSlot == 3 || touchSlot == 1) {
            // The movement path needs all three: teamDefending 1, userControlled 1, and key 308 held. If
            // any one fails, the unit takes walkToTarget instead.
            if (this.teamDefending[this.unitTeam[i]] != 1 || this.userControlled[i] != 1 || !isKeyHeld(308)) {
                this.walkToTarget(i);
            } else {
                this.updateControlledPlayer(i);
                // The target snaps to the current position so the unit holds where the movement
                // left it.
                this.moveTargetX[i] = this.posX[i];
                this.moveTargetY[i] = this.posY[i];
                // Crossing above ballSpotY changes the game state and lowers the spawn line by 116.
                // That step happens once per crossing, because the new ballSpotY is now further below
                // the unit.
                if (this.posY[i] < this.ballSpotY) {
                    this.playPhase = 3;
                    this.pendingEvent = 32;
                    --this.currentDown;
                    this.ballSpotY += 116;
                    this.clockRunning = false;
                    this.playClockActive = false;
                    // ballSpotY is kept within -1141..1141. For example, 1100 + 116 = 1216 is clamped
                    // to 1141. Once it reaches 1141, later crossings leave it there.
                    if (this.ballSpotY < -1141) {
                        this.ballSpotY = -1141;
                    }
                    if (this.ballSpotY > 1141) {
                        this.ballSpotY = 1141;
                    }
                    // scrimmageY always takes the ballSpotY value after clamping.
                    this.scrimmageY = this.ballSpotY;
                }
            }
        } else if (touchSlot == 2) {
            // The class-driven update runs only when the unit is active and bit 0x8000 is clear.
            // Class 17 also needs its group's levelX to be 3, and class 15 also needs ballKicked.
            // Otherwise the else branch re-picks the best frame instead.
            if (this.userControlled[i] == 1
                && (this.unitFlags[i] & 0x8000) == 0
                && (this.positionTypes[i] != 17 || this.levelX[this.unitTeam[i]] == 3)
                && (this.positionTypes[i] != 15 || ballKicked)) {
                switch (this.positionTypes[i]) {
                    case 0:
                    case 17:
                        this.updateBallCarrier(i);
                        break;
                    // There is no break after checkSnap's if. A class-6 unit whose unitAction is not
                    // 17 falls through into the 15/18/19 handling below, so it gets bit 24 set and
                    // movement.
                    case 6:
                        if (this.unitAction[i] == 17) {
                            this.checkSnap(i);
                            break;
                        }
                    case 15:
                    case 18:
                    case 19:
                        // Bit 24 (0x1000000) is set before movement, so updateControlledPlayer sees it on
                        // this same frame.
                        unitFlags[i] |= 1 << 24;
                        this.updateControlledPlayer(i);
                        break;
                    case 16:
                        updateObjectByType(this.unitScripts[i][this.scriptIndex[i]], i);
                        break;
                    default:
                        this.updateControlledPlayer(i);
                        break;
                }
            } else {
                // The frame is re-picked before updateObjectByType so the touch slot comes from the
                // frame that wins now, not from last frame's choice.
                this.selectBestScript(i);
                updateObjectByType(this.unitScripts[i][this.scriptIndex[i]], i);
                // Bit 0x8000 is released only once a key has gone down. An action of 9 additionally
                // needs bit 0x200 set. Otherwise 0x8000 stays set, and the unit keeps taking this
                // else branch on later frames.
                if ((this.unitFlags[i] & 0x8000) != 0
                    && hasKeyChange()
                    && (this.assignments[i] != 9 || (this.unitFlags[i] & 0x200) != 0)) {
                    lock = true;
                }

                if (lock) {
                    this.unitFlags[i] &= ~0x8000;
                }
            }
        }

        // Only the group's leader moves the shared ball. Every other unit in the group leaves it
        // untouched.
        if (this.ballCarrier[this.unitTeam[i]] == i) {
            this.ballX = this.posX[i];
            this.ballY = this.posY[i];
        }

        // Bit 0x2 lasts at most one full update. It is cleared at the end of every update that
        // gets past updateActionState.
        if ((this.unitFlags[i] & 0x2) != 0) {
            this.unitFlags[i] &= ~0x2;
        }
    }

    /**
     * Picks the frame with the highest computeObjectValue. The comparison is strict, so on a tie
     * the earlier index wins. If every value is 0 or less, or scriptCount is 0 or -1 (the loop
     * never runs), frame 0 is chosen.
     */
    public final void selectBestScript(int index) {
        int i = 0;
        int selectedValue = 0;
        int selected = 0;

        for (i = 0; i < this.scriptCount[index]; ++i) {
            int value = this.computeObjectValue(this.unitScripts[index][i], index);
            if (selectedValue < value) {
                selected = i;
                selectedValue = value;
            }
        }

        // applyObjectFlags runs only when the choice changes, so an unchanged frame does not
        // reapply its flags every tick.
        if (selected != this.scriptIndex[index]) {
            this.scriptIndex[index] = selected;
            this.applyObjectFlags(this.unitScripts[index][this.scriptIndex[index]], index);
        }
    }

    public final void setActiveFlags(int index, int value) {
        this.userControlled[index] = value;
    }

    /**
     * The old frames are released first. That resets scriptIndex to -1 and scriptCount to -1 before
     * buildScripts rebuilds them.
     */
    public final void rebuildScripts(int index) {
        releaseScripts(index);
        buildScripts(index);
    }

    // === Animation loading ===
    public final void buildScripts(int index) {
        if (this.teamDefending[this.unitTeam[index]] == 0) {
            if (this.positionTypes[index] == 4) {
                this.positionTypes[index] = 21;
            }
        } else {
            // With a nonzero teamDefending, class 4 and class 6 both change here. A class-6 unit in
            // such a group therefore loads the class-10 frames, not the class-6 set.
            if (this.positionTypes[index] == 4) {
                this.positionTypes[index] = 24;
            }

            if (this.positionTypes[index] == 6) {
                this.positionTypes[index] = 10;
            }
        }

        if (this.positionTypes[index] == 14) {
            this.positionTypes[index] = 23;
        }

        // Both 11 and 12 are folded into 13, so they share the 11-frame set built under cases
        // 12/13.
        if (this.positionTypes[index] == 12 || this.positionTypes[index] == 11) {
            this.positionTypes[index] = 13;
        }

        if (this.positionTypes[index] == 5) {
            this.positionTypes[index] = 22;
        }

        // Each case sizes scriptCount to the number of slots it fills, so selectBestScript's loop
        // covers exactly the frames created. The first argument to createObjectData fixes what
        // each slot holds. Reordering the calls shifts which slot the scriptIndex numbers below
        // point to.
        switch (this.positionTypes[index]) {
            case 0:
                this.scriptCount[index] = 7;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(7, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(8, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(15, this.assignments[index]);
                // formationType 3 or 5 overrides everything else and starts on slot 3. For other
                // values, only 0 and 1 set a slot; any other formationType leaves scriptIndex as it was.
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    switch (this.formationType[this.unitTeam[index]]) {
                        case 0:
                            this.scriptIndex[index] = 1;
                            break;
                        case 1:
                            this.scriptIndex[index] = 0;
                            break;
                    }
                } else {
                    this.scriptIndex[index] = 3;
                }
                break;
            case 1:
                this.scriptCount[index] = 9;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(2, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(5, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(14, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    // In this and the other action switches, an action with no case leaves
                    // scriptIndex unchanged. After releaseScripts, that unchanged value is -1.
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 7;
                            break;
                        case 1:
                            this.scriptIndex[index] = 0;
                            break;
                        case 8:
                            this.scriptIndex[index] = 2;
                            break;
                        case 9:
                            this.scriptIndex[index] = 4;
                            break;
                        case 11:
                            this.scriptIndex[index] = 3;
                            break;
                    }
                } else {
                    this.scriptIndex[index] = 6;
                }
                break;
            case 2:
                this.scriptCount[index] = 10;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(2, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(5, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][9] = this.createObjectData(14, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    // formationType is checked in order. 3 or 5 wins first, then 2 or 4, and only
                    // after that does action decide.
                    if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                        switch (this.assignments[index]) {
                            case 0:
                                this.scriptIndex[index] = 4;
                                break;
                            case 1:
                                this.scriptIndex[index] = 0;
                                break;
                            case 8:
                                this.scriptIndex[index] = 2;
                                break;
                            case 9:
                                this.scriptIndex[index] = 4;
                                break;
                            case 11:
                                this.scriptIndex[index] = 3;
                        }
                    } else {
                        this.scriptIndex[index] = 8;
                    }
                } else {
                    this.scriptIndex[index] = 5;
                }
                break;
            case 3:
                this.scriptCount[index] = 9;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(5, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(2, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(14, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 7;
                            break;
                        case 1:
                            this.scriptIndex[index] = 4;
                            break;
                        case 8:
                        case 11:
                            this.scriptIndex[index] = 2;
                            break;
                        case 9:
                            this.scriptIndex[index] = 0;
                    }
                } else {
                    this.scriptIndex[index] = 6;
                }
                break;
            case 6:
                this.scriptCount[index] = 7;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(12, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(20, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(14, this.assignments[index]);
                // For class 6, formationType 2 wins; action 12 is checked only when formationType is not
                // 2.
                if (this.formationType[this.unitTeam[index]] == 2) {
                    this.scriptIndex[index] = 3;
                } else if (this.assignments[index] == 12) {
                    this.scriptIndex[index] = 5;
                } else {
                    this.scriptIndex[index] = 0;
                }
                break;
            case 7:
                this.scriptCount[index] = 10;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(5, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(2, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][9] = this.createObjectData(14, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                        switch (this.assignments[index]) {
                            case 0:
                                this.scriptIndex[index] = 7;
                                break;
                            case 1:
                                this.scriptIndex[index] = 6;
                                break;
                            case 8:
                                this.scriptIndex[index] = 2;
                                break;
                            case 9:
                                this.scriptIndex[index] = 0;
                                break;
                            case 11:
                                this.scriptIndex[index] = 3;
                        }
                    } else {
                        this.scriptIndex[index] = 8;
                    }
                } else {
                    this.scriptIndex[index] = 4;
                }
                break;
            case 8:
                this.scriptCount[index] = 10;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(13, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(16, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(18, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(17, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(20, this.assignments[index]);
                this.unitScripts[index][9] = this.createObjectData(4, this.assignments[index]);
                // Here formationType 5 is checked on its own before 2 or 4. Unlike the other classes,
                // formationType 3 does not override and falls through to the action switch.
                if (this.formationType[this.unitTeam[index]] == 5) {
                    this.scriptIndex[index] = 7;
                } else if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                    switch (this.assignments[index]) {
                        case 4:
                            this.scriptIndex[index] = 2;
                            break;
                        case 5:
                            this.scriptIndex[index] = 1;
                            break;
                        case 6:
                            this.scriptIndex[index] = 6;
                            break;
                        case 7:
                            this.scriptIndex[index] = 0;
                            break;
                        case 12:
                            this.scriptIndex[index] = 8;
                    }
                } else {
                    this.scriptIndex[index] = 4;
                }
                break;
            case 9:
                this.scriptCount[index] = 9;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(13, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(16, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(18, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(4, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] == 5) {
                    this.scriptIndex[index] = 7;
                } else if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                    switch (this.assignments[index]) {
                        case 4:
                            this.scriptIndex[index] = 2;
                            break;
                        case 5:
                            this.scriptIndex[index] = 1;
                            break;
                        case 6:
                            this.scriptIndex[index] = 6;
                            break;
                        case 7:
                            this.scriptIndex[index] = 0;
                    }
                } else {
                    this.scriptIndex[index] = 4;
                }
                break;
            case 10:
                this.scriptCount[index] = 9;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(16, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(18, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(13, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(4, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                        switch (this.assignments[index]) {
                            case 4:
                                this.scriptIndex[index] = 2;
                                break;
                            case 5:
                                this.scriptIndex[index] = 1;
                                break;
                            case 6:
                                this.scriptIndex[index] = 0;
                                break;
                            case 7:
                                this.scriptIndex[index] = 6;
                        }
                    } else {
                        this.scriptIndex[index] = 7;
                    }
                } else {
                    this.scriptIndex[index] = 3;
                }
                break;
            case 12:
            case 13:
                this.scriptCount[index] = 11;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(13, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(18, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(16, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][8] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][9] = this.createObjectData(20, this.assignments[index]);
                this.unitScripts[index][10] = this.createObjectData(4, this.assignments[index]);
                // This class checks only formationType 2 or 4 to override. Actions 0 and 7 both start
                // on slot 0.
                if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 0;
                            break;
                        case 4:
                            this.scriptIndex[index] = 1;
                            break;
                        case 5:
                            this.scriptIndex[index] = 3;
                            break;
                        case 6:
                            this.scriptIndex[index] = 6;
                            break;
                        case 7:
                            this.scriptIndex[index] = 0;
                            break;
                        case 12:
                            this.scriptIndex[index] = 9;
                    }
                } else {
                    this.scriptIndex[index] = 4;
                }
                break;
            case 15:
            case 17:
                this.scriptCount[index] = 6;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(10, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(8, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(15, this.assignments[index]);
                // Class 17 starts on slot 2 only when its group's formationClass and formationType are both
                // 0 and levelX is 3. Class 15 always starts on slot 0.
                if (this.positionTypes[index] == 17 && this.formationClass[this.unitTeam[index]] == 0
                    && this.formationType[this.unitTeam[index]] == 0 && this.levelX[this.unitTeam[index]] == 3) {
                    this.scriptIndex[index] = 2;
                } else {
                    this.scriptIndex[index] = 0;
                }
                break;
            // A single frame, so selectBestScript can only ever pick slot 0.
            case 16:
                this.scriptCount[index] = 1;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(11, this.assignments[index]);
                this.scriptIndex[index] = 0;
                break;
            case 18:
            case 19:
                this.scriptCount[index] = 6;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(17, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(15, this.assignments[index]);
                this.scriptIndex[index] = 0;
                break;
            case 21:
                this.scriptCount[index] = 8;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(5, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][7] = this.createObjectData(14, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 5;
                            break;
                        case 8:
                            this.scriptIndex[index] = 0;
                            break;
                        case 9:
                            this.scriptIndex[index] = 3;
                            break;
                        case 11:
                            this.scriptIndex[index] = 1;
                    }
                } else {
                    this.scriptIndex[index] = 2;
                }
                break;
            case 22:
                this.scriptCount[index] = 6;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(9, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(14, this.assignments[index]);
                // For class 22, formationType 3 also forces slot 2, not just 2 or 4.
                if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4 && this.formationType[this.unitTeam[index]] != 3) {
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 4;
                            break;
                        case 8:
                            this.scriptIndex[index] = 0;
                            break;
                        case 11:
                            this.scriptIndex[index] = 1;
                    }
                } else {
                    this.scriptIndex[index] = 2;
                }
                break;
            case 23:
                this.scriptCount[index] = 6;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(6, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(4, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(15, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 2 && this.formationType[this.unitTeam[index]] != 4) {
                    this.scriptIndex[index] = 0;
                } else {
                    this.scriptIndex[index] = 1;
                }
                break;
            case 24:
                this.scriptCount[index] = 7;
                this.unitScripts[index] = new int[this.scriptCount[index]][];
                this.unitScripts[index][0] = this.createObjectData(14, this.assignments[index]);
                this.unitScripts[index][1] = this.createObjectData(19, this.assignments[index]);
                this.unitScripts[index][2] = this.createObjectData(3, this.assignments[index]);
                this.unitScripts[index][3] = this.createObjectData(13, this.assignments[index]);
                this.unitScripts[index][4] = this.createObjectData(15, this.assignments[index]);
                this.unitScripts[index][5] = this.createObjectData(1, this.assignments[index]);
                this.unitScripts[index][6] = this.createObjectData(4, this.assignments[index]);
                if (this.formationType[this.unitTeam[index]] != 3 && this.formationType[this.unitTeam[index]] != 5) {
                    switch (this.assignments[index]) {
                        case 0:
                            this.scriptIndex[index] = 5;
                            break;
                        case 6:
                            this.scriptIndex[index] = 0;
                            break;
                        case 7:
                            this.scriptIndex[index] = 3;
                    }
                } else {
                    this.scriptIndex[index] = 1;
                }
        }

        // The flags of the starting frame are applied once, after the class switch and using
        // whatever scriptIndex holds at that point.
        this.applyObjectFlags(this.unitScripts[index][this.scriptIndex[index]], index);
    }

    /**
     * Drops this unit's frames and marks it unloaded. scriptIndex and scriptCount are both set to
     * -1, so a count loop over the frames runs zero times until frames are loaded again.
     * System.gc() is requested right away to reclaim the freed arrays.
     */
    public final void releaseScripts(int index) {
        this.scriptIndex[index] = -1;

        // Each row is cleared before the outer array is dropped, so none of the old frame arrays
        // stay referenced through unitScripts.
        for (int i = 0; i < this.scriptCount[index]; ++i) {
            this.unitScripts[index][i] = null;
        }

        this.unitScripts[index] = (int[][])null;
        this.scriptCount[index] = -1;
        System.gc();
    }

    /**
     * Uses the current frame, so scriptIndex must be a loaded slot (not -1) when this is called.
     */
    public final void setPlayerKickAim(int index, int param2, int param3, int param4) {
        setKickAim(this.unitScripts[index][this.scriptIndex[index]], index, param2, param3, param4);
    }

    /**
     * Type 0 also zeroes velocity so the unit stops. Other types keep their current velocity.
     */
    public final void setActorType(int index, int type) {
        this.unitAction[index] = type;
        if (this.unitAction[index] == 0) {
            this.velocityX[index] = 0;
            this.velocityY[index] = 0;
        }
    }

    /**
     * flags becomes exactly 3 (bits 0x1 and 0x2), so every other bit, including 0x8000 and bit 24,
     * is cleared. Velocity and acceleration are zeroed together.
     */
    public final void resetActor(int index) {
        this.unitFlags[index] = 3;
        this.velocityX[index] = 0;
        this.velocityY[index] = 0;
        this.lastVelocityX[index] = 0;
        this.lastVelocityY[index] = 0;
    }

    /**
     * True for unitAction 2, 3, 4, 10, 11, 12, 13, 41 or 42. Any other value, including 0, gives
     * false.
     */
    public final boolean isOffFeet(int index) {
        return (this.unitAction[index] == 3 || this.unitAction[index] == 4 || this.unitAction[index] == 2
                || this.unitAction[index] == 10 || this.unitAction[index] == 11 || this.unitAction[index] == 41
                || this.unitAction[index] == 42 || this.unitAction[index] == 12 || this.unitAction[index] == 13);
    }

    /**
     * Types 3, 4, 12 and 13 always count. Any other type counts only when flag bit 262144 (1 <<
     * 18) is set.
     */
    public final boolean isDownOrHeld(int index) {
        return (this.unitAction[index] == 3 || this.unitAction[index] == 4 || this.unitAction[index] == 13
                || this.unitAction[index] == 12 || (this.unitFlags[index] & 262144) != 0);
    }

	//###############################################
	public final void releaseResources() {
	        // The buffers and backups are dropped first, so that System.gc below can reclaim them
	        // together with the sprites and images.
	        columnBase = null;
	        columnPlayCounts = null;
	        groupPlayCounts = null;
	        savedPlayCounts = null;
	        pausePlayCounts = null;
	        backupPlayCounts = null;
	        keyHistory = null;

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
	        
	        if(ballSprite != null) {
				ballSprite.free();
				ballSprite = null;
			}
			if( shadowSprite != null ) {
				shadowSprite.free();
				shadowSprite = null;
			}
			if( buttonSpriteA != null ) {
				buttonSpriteA.free();
				buttonSpriteA = null;
			}
			if( buttonSpriteB != null ) {
				buttonSpriteB.free();
				buttonSpriteB = null;
			}
			if( buttonSpriteC != null ) {
				buttonSpriteC.free();
				buttonSpriteC = null;
			}  
			if( hudIcons != null ) {
				hudIcons.free();
				hudIcons = null;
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
	        	possessionImages[i] = null;
	        }
	                 
	        replayFrames = null;
	        homeLogo = null;
	        awayLogo = null;
	        resultImage = null;
	        nameTable = null;
	        tunnelImage = null;
	
	        freeUnitArrays();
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
			achievementFlags |= (1L << 3);
			achievementFlags |= (1L << 4);
			
			int sumColumn3 = 0;
			int sumColumn1 = 0;
			
			// Every i here is below 28, so i / 28 is always 0 and only the first row of teamRosters is
			// consulted. Each i also indexes one row of playerStats.
			for (int i = 0; i < 28; i++) {
				// Rows whose teamRosters flag equals 15 are left out of the column 0, 1 and 3 sums. The
				// per-row checks further down still apply to them.
				if (teamRosters[i / 28][i % 28][1] != 15) {
					sumColumn0 += playerStats[i][0];
					sumColumn3 += playerStats[i][3];
					if (playerStats[i][3] >= 3) {
						achievementFlags |= (1L << 5);
					}
					sumColumn1 += playerStats[i][1];
				}
			
				if (playerStats[i][6] >= 100) {
					achievementFlags |= (1L << 17);
				}
				if (playerStats[i][6] >= 150) {
					achievementFlags |= (1L << 7);
				}
				if (playerStats[i][6] >= 200) {
					achievementFlags |= (1L << 12);
				}
				
				// Only rows with a nonzero teamRosters flag contribute to the column 9 sum and its
				// per-row thresholds.
				if (teamRosters[i / 28][i % 28][1] != 0) {
					sumColumn9 += playerStats[i][9];
					if (playerStats[i][9] >= 100) {
						achievementFlags |= (1L << 22);
					}
					if (playerStats[i][9] >= 200) {
						achievementFlags |= (1L << 17);
					}
				}
				
				if (playerStats[i][5] >= 1) {
					achievementFlags |= (1L << 9);
				}
				if (playerStats[i][5] >= 3) {
					achievementFlags |= (1L << 21);
				}
				
				if (playerStats[i][4] >= 1) {
					achievementFlags |= (1L << 10);
				}
				if (playerStats[i][4] >= 2) {
					achievementFlags |= (1L << 23);
				}
				
				if (playerStats[i][10] >= 5) {
					achievementFlags |= (1L << 11);
				}
				
				if (playerStats[i][11] >= 5) {
					achievementFlags |= (1L << 28);
				}
				if (playerStats[i][11] >= 10) {
					achievementFlags |= (1L << 0);
				}
				
				sumColumn8 += playerStats[i][8];
			}
			
			if (sumColumn0 >= 3) {
				achievementFlags |= (1L << 6);
			}
			if (sumColumn0 >= 5) {
				achievementFlags |= (1L << 15);
			}
			if (sumColumn1 == 0) {
				achievementFlags |= (1L << 5);
			} 
			if (sumColumn3 > 0) {
				achievementFlags |= (1L << 6);
			}
			if (sumColumn3 > 2) {
				achievementFlags |= (1L << 11);
			}
			if (sumColumn0 > 0) {
				achievementFlags |= (1L << 8);
			}
			
			if (sumColumn9 >= 200) {
				achievementFlags |= (1L << 18);
			}
			if (sumColumn9 >= 300) {
				achievementFlags |= (1L << 20);
			}
			if (sumColumn9 >= 400) {
				achievementFlags |= (1L << 30);
			}
			if (sumColumn9 >= 500) {
				achievementFlags |= (1L << 14);
			}
	
			if (teamScores[1] < 7) {
				achievementFlags |=  (1L << 13);
			}
			if (teamScores[1] <= 0) {
				achievementFlags |=  (1L << 8);
			}
			// This bit needs the first score to beat the second by at least 21. For example, 28 to
			// 7 qualifies.
			if (teamScores[0] - teamScores[1] >= 21) {
				achievementFlags |=  (1L << 24); 
			}
			
			// Both checks here use index 0 of rushingYards and passingYards added together. For example,
			// 200 + 60 = 260 sets bit 14 but not bit 16.
			if (rushingYards[0] + passingYards[0] >= 250) {
				achievementFlags |=  (1L << 14);
			}
			if (rushingYards[0] + passingYards[0] >= 350) {
				achievementFlags |=  (1L << 16);
			}
			if (rushingYards[1] + passingYards[1] < 150) {
				achievementFlags |=  (1L << 27);
			}
	
			if (sumColumn8 >= 25) {
				achievementFlags |=  (1L << 4);
			}
	}//end updateAchievements()


		//###############################################
		public final boolean updateGame() {
			int doTick=1;
			boolean loopEnabled = true;
		        
		        // Key mask 4096 opens the main menu from any state except 4, 5 and 6. Those states
		        // handle that key themselves.
		        if ((playPhase != 4) && (playPhase != 5) && (playPhase != 6) && isKeyHeld(4096)) {
			        	showPauseMenu();
			        	return loopEnabled;
		         } 
			        // While the freezeTimer is running, the game tick is suppressed. The timer counts down
			        // by the frame time and is clamped at 0 so it never goes negative.
			        if (freezeTimer > 0) {
			                freezeTimer -= frameDelta;
			                if (freezeTimer < 0) {
			                        freezeTimer = 0;
			                } doTick = 0;
			        }
			      
			        // stateTimer is clamped at 0 too, because states 3 and 8 test stateTimer <= 0 to
			        // move on.
			        if(stateTimer > 0){ 
			                stateTimer -= frameDelta;
			                if(stateTimer < 0) {
			                        stateTimer = 0;
			                } 
			        }
			      
			        switch (playPhase) {
			        case 0:
			                handleScrollInput();
			              
			                // This fires once per twoMinuteWarningGiven. It moves to state 3 with pendingEvent 27 and
			                // pins quarterTimeLeft to 120000, so quarterTimeLeft < 120999 is true afterwards as well.
			                if((twoMinuteWarningGiven == false) && (playType != 2) && (quarterTimeLeft < 120999L) 
			            			&& (currentQuarter % 2 == 0)
			            			&& (pendingEvent != 10) && !cursorRun) {
			            		  twoMinuteWarningGiven = true;
			            		   clockRunning = false;
			                        pendingEvent = 27;
			                        playPhase = 3; 
			                         quarterTimeLeft = 120000L;
			                }
			             
			                if (teamDefending[(0)] == 0) {
			                        // The action key must be held for more than 2000 ms, measured
			                        // from confirmTime to currentTime.
			                        if (isKeyHeld(65600)  &&   currentTime  - confirmTime  > 2000)
			                                {
			                                if (playType == 1) {
			                                        clockRunning = true;
			                                }
			                                
			                                clearHeldKeys();
			                                 
			                                if (playOverturned) {
			                                        playOverturned = false;
			                                }
			                                
			                                // Both checks are called before the results are
			                                // tested, so both sides are always reset even when the
			                                // first is not ready.
			                                boolean firstReady = checkAndFreezeTeam(0);
			                                boolean secondReady = checkAndFreezeTeam(1);
			                                if (firstReady && secondReady) {
			                                        challengeOpen = false;
			                                        lineUpCount++;
			                                        freezeTimer = 0;
			                                        doTick = 1;
			                                      
			                                        if(playType == 1) {
			                                                startPlay();
			                                        } else {
			                                                playPhase = 7;
			                                                if (playType == 2) {
			                                                        ballCarrier[(0)] = -1;
			                                                        ballCarrier[(1)] = -1;
			                                                }
			                                                
			                                                if (safetyKick) {
			                                                        // kickSpotY sets the restart scroll offset, and it
			                                                        // differs depending on safetyKick.
			                                                        kickSpotX = 0;
			                                                        kickSpotY = -696;
			                                                        ballHeight = 0L;
			                                                } else {
			                                                        kickSpotX = 0;
			                                                        kickSpotY = -464;
			                                                        ballHeight = 0L;
			                                                }
			                                                hudVisible = false;
			                                                // A screenState of 15 marks this state, so the previous
			                                                // screenState is saved in previousState only when it differs.
			                                                if (screenState != 15) {
			                                                        previousState = screenState;
			                                                } 
			                                                
			                                                needsRedraw = true; 
			                                                kickStage=0;
			                                                screenState = 15;
			                                        }
			                                } else if (playClock > 4000) {
			                                        playClock -= 3000;
			                                } else {
			                                        playClock = 1000;
			                                }
			                        }  
			                } else {
			                	if (isKeyHeld(65600)  &&   currentTime  - confirmTime  > 2000)
		                                {
			                                        boolean firstReady = checkAndFreezeTeam(0);
			                                        boolean secondReady = checkAndFreezeTeam(1);
			                                        if (!firstReady || !secondReady) {
			                                                if (playClock > 4000) {
			                                                        playClock -= 3000;
			                                                } else {
			                                                        playClock = 1000;
			                                                }
			                                                clearHeldKeys();
			                                        }
			                                }  
			                       
			                        if (isTeamInPosition(1)) {
			                                if (snapCountdown <= 0) {
			                                        challengeOpen = false;
			                                        freezeTimer = 0;
			                                        doTick = 1;
			                                        startPlay();
			                                        clockRunning = true;
			                                        if (playOverturned) {
			                                                playOverturned = false;
			                                        }
			                                } else {
			                                        // The bonus time is spent frame by frame. startPlay
			                                        // only runs once it reaches 0 or below.
			                                        snapCountdown = (int) (snapCountdown - frameDelta);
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
			                if((pendingEvent == 10)  && !challengeMade)  {
			                        int slotId = getBallHolder();
			                        
			                        if (slotId >= 0) {
			                                int group = unitTeam[(slotId)];
			                                stepScrollHalf();
			                                int groupBase = group * 8;
			                                // Each group owns 8 consecutive indices starting at
			                                // group * 8, and every member of the selected slot's
			                                // group is hit.
			                                for(int i = groupBase; i < groupBase + 8; i++) {
			                                         walkToTarget(i);
			                                }
			                        }
			                }  
			                
			                stepBallMotion(frameDelta);
			                // State 3 ends either when the lock runs out, or early on the action
			                // key once less than 17000 ms remain.
			                if ((isKeyHeld(65600) && (stateTimer < 17000L)) || (stateTimer <= 0L)) {  
			                        recordPlayStats();
			              
			                        sequenceStep = 0;
			                        animFrame = 0;
			              
			                        if ( ( pendingEvent != 32) && (playClock > 0) || !cursorRun ) {
			                                playPhase = 10;  
			                        } else { 
			                                playPhase = 9;
			                        }
			                }
			              
			                break;
			        case 4:
			                doTick = 0; 
			          
			                // 69696 is 65600 | 4096, so either of those key masks advances from
			                // this state.
			                if (isKeyHeld(69696)) {
			                        clearHeldKeys();   
			                        currentQuarter++;
			                        resetGameClock();
			                        pendingEvent = -1; 
			                        popupId = -1;
			                        resetPlayState();
			                }
			                break; 
			        case 5:  
			                doTick = 0;
			          
			                if(isKeyHeld(69696)) {
			                        clearHeldKeys(); 
			                        // When overtime is set, state 5 replays without advancing currentQuarter.
			                        // This is the tied gameMode 4 case from state 9.
			                        if(!overtime) {
			                                currentQuarter++;    
			                        }
			                         startHalf(2);
			                        pendingEvent = -1;   
			                        popupId = -1;
			                        screenState = 31;
			                }
			                
			                break;
			        case 6:
			                doTick = 0;
			                		
			                if(isKeyHeld(4096)) {
			                        clearHeldKeys();   
			                       
			                        // The first key press only sets playClockActive and shows the results.
			                        // The record is saved on the second press.
			                        if(playClockActive)
			                        {
			                                if (gameMode == 4) {
			                                        screenState = 25;  
			                                } else {
			                                        screenState = 13;  
			                                }
			                               
			                                if (gameMode == 1) {
			                                        // match record: two score bytes, then four 16-bit values
			                                        // at the season game seasonMatch (the playoff pairing is playoffMatch), as screens 15 and 24 chose them
			                                        if (playerIsHome) {
			                                                // Each match record is 10 bytes at seasonMatch * 10.
			                                                // Bytes 0 and 1 are the two scores, then passingYards
			                                                // and rushingYards are each stored as two 16-bit
			                                                // big-endian pairs. Values above 65535 lose their
			                                                // upper bits.
			                                                gameResults[(seasonMatch * 10 + 0)] = teamScores[0];  
			                                                gameResults[(seasonMatch * 10 + 1)] = teamScores[1];
			                                                gameResults[(seasonMatch * 10 + 2)] = (byte) (passingYards[0] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 3)] = (byte) (passingYards[0] & 255);
			                                                gameResults[(seasonMatch * 10 + 4)] = (byte) (passingYards[1] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 5)] = (byte) (passingYards[1] & 255);
			                                                gameResults[(seasonMatch * 10 + 6)] = (byte) (rushingYards[0] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 7)] = (byte) (rushingYards[0] & 255);
			                                                gameResults[(seasonMatch * 10 + 8)] = (byte) (rushingYards[1] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 9)] = (byte) (rushingYards[1] & 255);
			                                        } else {
			                                                // When playerIsHome is false, the two sides are stored
			                                                // swapped, so every record keeps the same side first
			                                                // whichever side is playerIsHome.
			                                                gameResults[(seasonMatch * 10 + 0)] = teamScores[1];
			                                                gameResults[(seasonMatch * 10 + 1)] = teamScores[0];
			                                                gameResults[(seasonMatch * 10 + 2)] = (byte) (passingYards[(1)] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 3)] = (byte) (passingYards[(1)] & 255);
			                                                gameResults[(seasonMatch * 10 + 4)] = (byte) (passingYards[(0)] >>> 8);
			                                                gameResults[(seasonMatch * 10 + 5)] = (byte) (passingYards[(0)] & 255);
			                                                gameResults[(seasonMatch * 10 + 6)] = (byte) (rushingYards[(1)] >>> 8);  
			                                                gameResults[(seasonMatch * 10 + 7)] = (byte) (rushingYards[(1)] & 255);  
			                                                gameResults[(seasonMatch * 10 + 8)] = (byte) (rushingYards[(0)] >>> 8);   
			                                                gameResults[(seasonMatch * 10 + 9)] = (byte) (rushingYards[(0)] & 255);
			                                        }
			                              
			                                        // add this match's statistics to the stored 16-bit totals
			                                        int addedValue;
			                                        short storedValue;
			                                        // Adds this match's per-player statistics into the
			                                        // running totals in seasonPlayerStats. The 336 entries are
			                                        // 28 rows of playerStats times 12 columns, stored as
			                                        // 672 bytes, high byte first. For example, stored
			                                        // bytes 0x01 0x2C (300) plus 5 become 305, written
			                                        // back as 0x01 0x31. The sum is kept in a short, so
			                                        // a total past 32767 wraps to a negative value.
			                                        for(int index = 0; index < 336; index++) {
			                                                // Masking each byte with 255 stops sign extension.
			                                                // Without it, a low byte of 0x80 or more would
			                                                // corrupt the high byte of the rebuilt value.
			                                                storedValue = (short) ( (seasonPlayerStats[(index<<1)] & 255)<<8 | (seasonPlayerStats[(index<<1)+1] &  255) );
			                                                addedValue = playerStats[(index/12)][(index%12)];
			                                                storedValue += addedValue;
			                                                seasonPlayerStats[(index<<1)] = (byte) (storedValue >>> 8);
			                                                seasonPlayerStats[(index<<1)+1] =(byte) (storedValue & 255) ;
			                                        }
			                                       
			                                        screenId = returnScreen;
			                                } else if (gameMode == 4) {
			                                        if(playerIsHome) {
			                                                // In playoffBracket, each pairing owns 4 bytes at
			                                                // playoffMatch * 4. Bytes 2 and 3 take the two
			                                                // scores, in the same side order as the match
			                                                // records.
			                                                playoffBracket[(playoffMatch * 4 + 2)] = teamScores[0];
			                                                playoffBracket[(playoffMatch * 4 + 3)] = teamScores[1];
			                                        } else {  
			                                                playoffBracket[(playoffMatch * 4 + 2)] = teamScores[1];
			                                                playoffBracket[(playoffMatch * 4 + 3)] = teamScores[0];
			                                        }
			                                        screenId = returnScreen;

			                                } else {
			                                        screenId = 30;  
			                                }                                                                
			                        } else {
			                                playClockActive = true;
			                                needsRedraw = true;  
			                        }  
			             
			                        // matchRecords holds 6-byte blocks. Block 0 is the overall total,
			                        // and block homeTeam + 1 belongs to the current homeTeam. Within
			                        // a block: 0 counts wins, 1 losses, 2 draws, 3 and 4 keep
			                        // margin records, and 5 is a running count.
			                        if (teamScores[0] > teamScores[1]) {
			                                matchRecords[0]++;
			                                matchRecords[(homeTeam + 1) * 6 + 0]++;
			                                // The running count in byte 5 grows on each win, is
			                                // cleared by a loss and is left alone by a draw.
			                                matchRecords[5]++;
			                                matchRecords[(homeTeam + 1) * 6 + 5]++;
			                                               
			                                byte margin;
			                                // The margin is narrowed to a byte, so a score
			                                // difference above 127 wraps before it is compared.
			                                if ((margin = (byte)(teamScores[0] - teamScores[1])) > matchRecords[3]) {
			                                        matchRecords[3] = margin;   
			                                }  
			                               
			                                if (margin > matchRecords[(homeTeam + 1) * 6 + 3]) {  
			                                        matchRecords[(homeTeam + 1) * 6 + 3] = margin;  
			                                }
			                               
			                        } else if (teamScores[0] < teamScores[1]) {  
			                                matchRecords[1]++;  
			                                matchRecords[(homeTeam + 1) * 6 + 1]++;
			                                matchRecords[5] = 0;
			                                matchRecords[(homeTeam + 1) * 6 + 5] = 0;
			                                byte margin;
			                                // On a loss this margin is negative, because it is
			                                // still the first score minus the second.
			                                if ((margin = (byte)(teamScores[0] - teamScores[1])) > matchRecords[4]) {
			                                        matchRecords[4] = margin;
			                                }
			                               
			                                if (margin > matchRecords[(homeTeam + 1) * 6 + 4]) {
			                                        matchRecords[(homeTeam + 1) * 6 + 4] = margin;  
			                                }
			                        } else {
			                                matchRecords[2]++;
			                                matchRecords[(homeTeam + 1) * 6 + 2]++;
			                        }
			                        MenuScreen.persistState(true);
			                }  
			                break; 
			        case 7: 
			                showTimer = false;
			               
			                doTick = 1;
			                startPlay();
			                break;
			        case 8:   
			                pauseTeam(0); pauseTeam(1);
			              
			                if (stateTimer <= 0)  {
			                        playPhase = 2;
			                        swapSides();
			                        resumeTeam(0); resumeTeam(1);
			              
			                        if (playType != 2) {
			                                setScrollTarget(kickSpotX, kickSpotY);       
			                                syncScrollTarget();
			                                resetScrollDelta();
			                        }
			                }  
			                break; 
			        case 9:
			                doTick = 0; 
			                
			                if(quarterTimeLeft <= 0 && pendingEvent != 10) {       
			                       needsRedraw = true;
			                        
			                        // currentQuarter values 2 and 4 are the break points: 2 shows a dialog,
			                        // and 4 ends the match. Any other value goes to state 4.
			                        if (currentQuarter == 2) {
			                                playPhase = 5;
			                                stopMatchSounds();
			                                playSound(15, false, 1);  
			                                break;
			                        }
			                        if (currentQuarter == 4) { 
			                                // In gameMode 4 a tied score does not end the match;
			                                // it goes back to state 5 with overtime set.
			                                if( (gameMode == 4) && (teamScores[0] == teamScores[1]) ) { 
			                                        overtime = true;
			                                        playPhase = 5;
			                                        break;
			                                }
			                                if (gameMode == 1) {
			                                        updateAchievements();
			                                }
			                                playPhase = 6;
			                                break;
			                        }
			                        playPhase = 4;
			                        break;
			                }
			                resetPlayState();
			                break;
			        case 10: 
			                if (((currentDown == 4 && possessionChanged == false) || (currentDown == 5)) &&
			                		(pendingEvent != 11) &&  
			                                (pendingEvent != 10 ) &&                            
			                                (pendingEvent != 33) &&
			                                (pendingEvent  != 27)
			                                 ) {
			                        doTick = 0;
			                        drawState(screenGraphics, 1);
			                } else {  
			                        doTick = 0;
			                        if(!playOverturned) {
			                                setUpNextDown();
			                        }
			                        playPhase = 9;
			                }
		             
			                break; 
			        default:
			                break;
			        } 
			     
			        // Per-unit state is saved before anything moves, and nothing in this block
			        // runs in state 8.
			        if (doTick != 0 && playPhase != 8)      {
			                for(int unit = 0; unit < 16; unit++) {
			                        saveUnitState(unit);    
			                }
			                
			                // teamZeroTurn flips every tick, so the two sides alternate which one gets
			                // updateTeam and which gets updateTimers.
			                if(teamZeroTurn) {
			                        updateTeam(0, frameDelta);
			                        updateTimers(1, frameDelta);
			                        teamZeroTurn = false;
			                } else {   
			                        updateTeam(1, frameDelta);
			                        updateTimers(0, frameDelta);
			                        teamZeroTurn = true;
			                }
			                
			                if(teamState[(1)] == 2) {
			                        checkAllPairs();      
			                }
			                
			                stepBallMotion(frameDelta);
			           
			                int idxD;
			                if( (idxD = getBallHolder())>=0 ) {
			                        if((ballHeld == false)) {
			                                ballHeld = true;
			                        }
			                        if(teamDefending[(unitTeam[(idxD)])] == 1) {
			                                clockRunning = true;
			                        }
			                }
			                
			                // A new stop from checkPlayEnd is only taken outside states 3, 8, 9
			                // and 10, so an ongoing stop is never restarted.
			                if (playPhase != 3 && playPhase != 9 &&  playPhase != 10 &&          
			                                playPhase != 8 && checkPlayEnd()) {
			                        playPhase = 3;
			                        stopMatchSounds();
			                        if(pendingEvent == 10) {
			                            playSound(11, false, 1);
			                                if(teamDefending[(0)] == 0) {
			                                        scheduleSound(14, false, 2, 1500L);
			                                } else {  
			                                        scheduleSound(12, false, 2, 1500L);
			                                }
			                        } else {
			                                playSound(7, false, 1);    
			                        } 
			                       
			                        // With no time left the lock is cleared at once. Otherwise
			                        // state 3 holds for at least 2000 ms.
			                        if((quarterTimeLeft  ) <= 0) {
			                                stateTimer = 0;
			                        } else {
			                                stateTimer = 2000;
			                     
			                                if((pendingEvent == 10) && !challengeMade) 
			                                {
			                                        int slot = getBallHolder(); 
			                                       
			                                        moveTargetX[(slot)] = posX[(slot)] + velocityX[(slot)];
			                                        moveTargetY[(slot)] = posY[(slot)] + 5 * velocityY[(slot)];
			                                        if (slot >= 0) {
                                                        int group;
                                                        // scatter the other members of the selected slot's group around it
                                                        for(int i = (group = unitTeam[(slot)]) * 8; i < group * 8 + 8; i++) {
                                                                markedPlayer[(i)] = -1;
                                                                if(i != slot) {
                                                                        // Masking with 2147483647 makes the random value
                                                                        // non-negative before the modulo. X therefore shifts
                                                                        // by -99 to +100 around the selected slot, and Y by
                                                                        // 0 to -99.
                                                                        moveTargetX[(i)] = moveTargetX[(slot)] - ((cGloftRBPF.random.nextInt() & 2147483647) % 200 - 100);
                                                                        moveTargetY[(i)] = moveTargetY[(slot)] - ((cGloftRBPF.random.nextInt() & 2147483647) % 100 + 0);  
                                                                }
                                                        }
                       
                                                        teamState[(0)] = 1;  
                                                        // After a scatter, stateTimer goes up to 20000 ms.
                                                        // That is what the 17000 ms early-exit check in
                                                        // state 3 is measured against.
                                                        stateTimer = 20000L;
                                                } 
			                                }  
			                        }  
			                             
			                        hudVisible = false;  
			                      
			                        clearAllSlots();
			                }  
			                
			                // If the turn finishes here the frame returns early and skips drawing
			                // and drawHud.
			                if (finishFlag == 0 &&
			                		((pendingEvent != 25) || (playType == 3))
			                		&&  checkTurnover() ) {
			                        return loopEnabled;     
			                } 
			        } 
			      
			        if (playPhase == 4) {
			                drawQuarterScreen(screenGraphics);
			        } else if(playPhase == 5) {
			                drawSummaryScreen(screenGraphics);
			        } else if(playPhase == 6)  {
			                if(playClockActive) {  
			                        drawSummaryScreen(screenGraphics);
			                } else {  
			                        drawQuarterScreen(screenGraphics);
			                }
			        } else if (playPhase != 10) {   
			                renderFrame(screenGraphics);   
			        }
			      
			        if (playPhase == 8) {
			                if (playType != 2 && playType != 3 && !isLoaded) 
			                {  
			                        catchRange = 1;  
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
				if (playerIsHome) {
					if (camY < 10 * -78) {
						// Unlike the other cases, this one splits left and right at camX 0, so it
						// always draws something when camY is below -780.
						if (camX < 0) {
							gr.drawImage(homeLogo, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
							return;
						}
						gr.drawImage(homeLogo, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camY > 10 * 78) {
						if (camX < 10 * -20) {
							gr.drawImage(homeLogo, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
						if (camX > 10 * 20) {
							gr.drawImage(homeLogo, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
					}
				} else if (camY < 10 * -78) {
					if (camX < 10 * -20) {
						gr.drawImage(awayLogo, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(awayLogo, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
				} else if (camY > 10 * 78) {
					if (camX < 10 * -20) {
						gr.drawImage(awayLogo, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(awayLogo, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
					}
				}
			} //end drawBackground()
		//###############################################

  public final boolean renderFrame(Graphics g) {
    // Slot 17 of the current history row holds the ball position; replayPos advances modulo 60 at
    // the end of each frame, so the table keeps the last 60 frames.
    replayFrames[replayPos][17][0] = (short) camX;
    replayFrames[replayPos][17][1] = (short) camY;
    updateViewTiles();

    // While moving, only the area below the top 15 pixels is redrawn; otherwise the full 176x220
    // screen is cleared and repainted.
    if (hudVisible && screenState != 22) {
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
    if ( (playPhase != 3) && (playPhase != 9) && (playPhase != 10) && (playType != 4) && (playType != 3) && (playType != 2) && (playType != 0)) {
      int iLine1 = mapToViewX( -912);
      int iLine2 = mapToViewX(912);
      // The line ends are clamped to the 176-pixel screen width before filling.
      if (iLine1 < 0) { iLine1 = 0; }
      if (iLine2 > 176) { iLine2 = 176; }
      g.setColor(0xffff00);
      g.fillRect(iLine1, mapToViewY(firstDownY), iLine2, 3);
      g.setColor(0xff0000);
      g.fillRect(iLine1, mapToViewY(scrimmageY), iLine2, 3);
    }
    //DRAW UNITS SORTED TOP TO BOTTOM
    sortByHeight();
    // With playType 2, no selected unit, a running ballHeight and negative riseSpeed, the view
    // follows ballTargetX/ballTargetY and jumps there at once instead of easing.
    if (playType == 2 && getBallHolder() == -1 && playPhase != 8 && ballHeight > 0 && riseSpeed < 0) {
      setScrollTarget(ballTargetX,ballTargetY);
      syncScrollTarget();
      resetScrollDelta();
    } else {
      setScrollTarget(ballX,ballY);
    }
    drawLayers(g);
    if (playType == 2 && getBallHolder() == -1 && flightSteps < 0 && teamDefending[0] == 0) {
      drawButton(g, mapToViewX(ballTargetX), mapToViewY(ballTargetY), 3, -1);
    }
    // The aim is drawn under the units while ballHeight is zero, and over them (further down) once
    // it is positive.
    if (ballHeight == 0) { drawBall(g); }
    byte ballHolder = -1;
    // Walking drawOrder backwards visits units from the largest posY to the smallest.
    for (int i = 15; i >= 0; i--) {
      byte unit = drawOrder[i];
      // The last unit found with userControlled equal to 1 becomes the ball holder; with none,
      // ballHolder stays -1 and no ball is drawn.
      if (userControlled[unit] == 1) { ballHolder = unit; }
      updateFrame(unit);
      // Targets are clamped to the field box: y within plus or minus 1356, x within plus or minus
      // 852.
      if (moveTargetY[unit] > 1356) {
        moveTargetY[unit] = 1356;
      }
      if (moveTargetY[unit] < -1356) {
        moveTargetY[unit] = -1356;
      }
      if (moveTargetX[unit] > 852) {
        moveTargetX[unit] = 852;
      }
      if (moveTargetX[unit] < -852) {
        moveTargetX[unit] = -852;
      }
      unitScreenX[unit] = mapToViewX(posX[unit]);
      unitScreenY[unit] = mapToViewY(posY[unit]);
      // Only units inside the view get positioned and decorated; onScreen also gates the shadow pass
      // below.
      onScreen[unit] = isInsideView(unitScreenX[unit], unitScreenY[unit]);
      //set positions
      if (onScreen[unit]) {
        sprites[unit].setPosition(unitScreenX[unit], unitScreenY[unit]);
        // A group leader holding the ball gets marker 1, a leader whose group tile is not blocked
        // gets marker 2, and any other holder gets marker 0.
        if ( (unit == ballCarrier[unitTeam[unit]]) && (userControlled[unit] == 1)) {
          shadowSprite.setAnimation(1);
          shadowSprite.setPosition(unitScreenX[unit], unitScreenY[unit]);
          shadowSprite.update();
          shadowSprite.draw(g);
        } else if ( (unit == ballCarrier[unitTeam[unit]]) && (!humanTeam[unitTeam[unit]])) {
          ballSprite.setAnimation(2);
          ballSprite.setPosition(unitScreenX[unit], unitScreenY[unit]);
          ballSprite.update();
          ballSprite.draw(g);
        } else if (userControlled[unit] == 1) {
          shadowSprite.setAnimation(0);
          shadowSprite.setPosition(unitScreenX[unit], unitScreenY[unit]);
          shadowSprite.update();
          shadowSprite.draw(g);
        }
      }
    }
    // DRAW SHADOWS
    for (int i = 15; i >= 0; i--) {
      byte shadowUnit = drawOrder[i];
      if (onScreen[shadowUnit] && (positionTypes[shadowUnit] != 16)) {
        drawShadow(g, unitScreenX[shadowUnit], unitScreenY[shadowUnit]);
      }
    }
    for (int i = 15; i >= 0; i--) {
      // The second argument is the draw rank, so drawOrder[15] gets rank 0.
      recordUnitState(drawOrder[i], 15 - i);
    }
    //DRAW BALL
    if (ballHolder >= 0) {
      // Anchor 17 centres the ball horizontally on the holder, 40 pixels above its position.
      g.drawImage(ballImage, unitScreenX[ballHolder], unitScreenY[ballHolder] - 40, 17);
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
    if (ballHeight > 0) {
      drawBall(g);
    }
    g.setColor(0xff8040);
    drawArrowHead(g, 6, 214, 4);
    // Showing this banner also clears popupId to -1.
    if ( (playClock <= 0) && (playType != 2) && (screenState != 14) && (quarterTimeLeft > 0)) {
      popupId = -1;
      bannerAnimation.setPosition(24 + 64, 24 + 86);

      bannerAnimation.setAnimation(17);
      bannerAnimation.update();
      bannerAnimation.draw(g);
    }
    if ( (screenState == 15 || playPhase == 0) && (kickStage < 2) && (playType != 1) && (teamDefending[0] == 0) ) {
      currentFont.style.palette = 2;
      drawText(g, getText(370), 88, 30, 12, 1);
      currentFont.style.palette = 0;
    }

    if (showHelp) {
      bannerAnimation.setPosition(24 + 64, 24 + 6);
      bannerAnimation.setAnimation(12);
      bannerAnimation.update();
      bannerAnimation.draw(g);
      finishFlag = 1;
    }
    // The 60-entry ring indices advance only outside action 10 and states 8, 9 and 10; replayStart
    // is pushed ahead whenever replayEnd catches it, so the two never sit on the same slot.
    if ( (pendingEvent != 10) && (playPhase != 9) && (playPhase != 8) && (playPhase != 10)) {
      if (replayStart == replayEnd) {
        replayStart = ++replayStart % 60;
      }
      replayPos = ++replayPos % 60;
      replayEnd = ++replayEnd % 60;
    }
    g.setClip(0, 0, 176, 220);
    return false;
  }

  /**
   * True when no unit in the index's team block of 8 has a larger posY; ties count as highest.
   */
  public final boolean isHighest(int index) {
    int team = opponentTeam[unitTeam[index]];
    for (int i = 0; i < 8; i++) {
      if (posY[team * 8 + i] > posY[index]) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when no unit in the team block of 8 has a smaller posY; ties count as lowest.
   */
  public final boolean isLowest(int index) {
    int team = opponentTeam[unitTeam[index]];
    for (int i = 0; i < 8; i++) {
      if (posY[team * 8 + i] < posY[index]) {
        return false;
      }
    }
    return true;
  }

  public final int getActiveTeam() {
    if (teamDefending[0] == 0) { return 0; }
    return 1;
  }

  /**
   * Picks, among units 0 to 7, the one whose target is closest by squared distance to (ballSpotX,
   * ballSpotY); on ties the lowest index wins.
   */
  public final void selectNearestPiece() {
    int best = Integer.MAX_VALUE;
    int bestIndex = 0;
    for (int i = 0; i < 8; i++) {
      int dist = distanceSquared(moveTargetX[i], moveTargetY[i], ballSpotX, ballSpotY);
      if (dist < best) {
        best = dist;
        bestIndex = i;
      }
    }
    selectPlayer(bestIndex);
  }

  /**
   * Acts only when teamDefending[0] is 1. At teamState 2 it picks the nearest unit to the ball that
   * isn't holding it; otherwise it takes, for each holder, the first of the next six units whose
   * class isn't 15, 16 or 17.
   */
  public final void selectNextPiece() {
    int chosen = 0;
    if (teamDefending[0] == 1) {
      if (teamState[0] == 2) {
        int bestDist = 99999999;
        int bestX = 0;
        int bestY = 0;
        int fromX = 0;
        int fromY = 0;
        int unused = 0;
        if ( (ballFlags & 1) != 0) {
          if (getBallHolder() >= 0) {
            fromX = posX[getBallHolder()];
            fromY = posY[getBallHolder()];
          }
        } else {
          fromX = ballTargetX;
          fromY = ballTargetY;
        }
        for (int i = 0; i < 8; i++) {
          int dist = distanceSquared(fromX, fromY, posX[i], posY[i]);
          // The measuring point is the selected unit when bit 0 of ballFlags is set, otherwise
          // the target.
          if (dist < bestDist && userControlled[i] != 1) {
            bestDist = dist;
            chosen = i;
          }
        }
      } else {
        for (int i = 0; i < 8; i++) {
          if (userControlled[i] == 1) {
            for (int j = 1; j < 7; j++) {
              int k = (i + j) % 8;
              int unitKind = positionTypes[k];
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
   * Settles the play: it sets pendingEvent, scores and state, and returns whether the play ended
   * this frame.
   */
  public final boolean checkPlayEnd() {
    boolean found = false;
    int idx = 0;
    int slot;
    if ( (slot = getBallHolder()) >= 0) {
      // In-bounds means |x| <= 852 and |y| <= 1392.
      if ( (Math.abs(posX[slot]) <= 852) && (Math.abs(posY[slot]) <= 1392)) {
        // Past y 1164 counts as a score for a group whose teamDefending is 0.
        if (posY[slot] > 1164 && teamDefending[unitTeam[slot]] == 0) {
          found = true;
          clockRunning = false;
          touchdownScored = true;
          if (slot < 8) {
            if (weatherOn) { redZoneTouchdowns++; }
            isSkipped = false;
            driveTime -= quarterTimeLeft;
            // Distances are divided by 23 to turn world units into yards; for example, 460 becomes
            // 20.
            driveYards = (posY[slot] - driveYards) / 23;
            panicLevel = formationType[unitTeam[slot]];
            anchorX = (posY[slot] - teamOriginY[unitTeam[slot]] ) / 23;
            scorerSlot = slot;
          }
          // In extraPointTry a score is worth 2 points and triggers action 33; otherwise it is worth 6
          // and triggers action 10.
          if (extraPointTry) {
            teamScores[unitTeam[slot]] += 2;
            touchdownScored = false;
            if (slot < 8 && weatherOn) {
              redZonePoints += 2;
            }
            // bit6
            lives |= 64;
            pendingEvent = 33;
          } else {
            pendingEvent = 10;
            teamScores[unitTeam[slot]] += 6;
            if (overtime) {quarterTimeLeft = 0; }
            if (slot < 8 && weatherOn) {
              redZonePoints += 6;
            }
            if (turnoverKind == 1 && unitTeam[slot] == 0) {
              achievementFlags |= 2;
            }
            if (turnoverKind == 3 && unitTeam[slot] == 0) {
              achievementFlags |= 4;
            }
            // bit0
            lives |= 1;
          }
        } else if (unitAction[slot] == 4) {
          found = true;
          // A unit of class 0 stopped at or behind ballSpotY ends with action 14.
          if (positionTypes[slot] == 0 && posY[slot] <= ballSpotY) {
            pendingEvent = 14;
            // bit7
            lives |= 128;
          } else if ( (distanceToGo > (posY[slot] - ballSpotY)) && !possessionChanged) {
            pendingEvent = 15;
          } else if (playType != 2) {
            if (playType != 3) {
              pendingEvent = 11;
            }
            if (currentDown == 3) {
              thirdDownConversions[unitTeam[slot]]++;
            }

            firstDowns[unitTeam[slot]]++;
            if (gameMode == 1 && (formationType[unitTeam[slot]] == 1)) {
              int height = (posY[slot] - teamOriginY[unitTeam[slot]] ) / 23;
              if (teamDefending[0] == 0) {
                if (height > 20) {
                  achievementFlags |= 2;
                }
                if (height > 50) {
                  achievementFlags |= 0x02000000;
                }
                if (height > 80) {
                  achievementFlags |= 0x2000;
                }
              }
            }
          } else {
            clockRunning = false;
          }
          spotBall(1, posX[slot], posY[slot]);
        } else if ( (Math.abs(posX[slot]) > 852) || (Math.abs(posY[slot]) > 1392)) {
          found = true;
          pendingEvent = 13;
          clockRunning = false;
          spotBall(1, posX[slot], posY[slot]);
        }
      } else {
        // Out of bounds the same yardage test applies, then the ball is placed where the unit
        // stands.
        if ( (distanceToGo > posY[slot] - ballSpotY && !possessionChanged)) {
          found = true;
          pendingEvent = 13;
          clockRunning = false;
        } else {
          found = true;

          if (playType != 3) { pendingEvent = 11; }
          if (currentDown == 3) {
            thirdDownConversions[unitTeam[slot]]++;
          }

          firstDowns[unitTeam[slot]]++;
          clockRunning = false;
        }
        spotBall(1, posX[slot], posY[slot]);
      }
      if (fairCatchCalled && unitTeam[slot] == 0) {
        found = true;
        pendingEvent = 25;
        clockRunning = false;
        fairCatchCalled = false;
        // Past y -1164 the ball is placed 20 yards from the line instead of at the unit's
        // position.
        if (posY[slot] < -1164) {
          spotBall(1, posX[slot], yardLineToPosition(0, 20));
        } else {
          spotBall(1, posX[slot], posY[slot]);
        }
      } else if (posY[slot] < -1164 && found) {
        openPopup(22, 6000);
        clockRunning = false;
        currentDown = 1;
        distanceToGo = 232;
        if (overtime) { quarterTimeLeft = 0; }
        teamScores[opponentTeam[unitTeam[slot]]] += 2;
        spotBall(5, posX[slot], posY[slot]);
        moveMode = ballSpotX;
        previousSpotY = ballSpotY;
        safetyKick = true;
        if (teamDefending[0] == 1) {
          achievementFlags |= 0x00010000;
        }

      }
    } else {
      if (playType != 2 && playType != 3
          && ( (ballHeight <= 0 && (ballFlags & 9) == 0 && !ballLaunched) || (Math.abs(ballY) > 1392))) {
        found = true;
        clockRunning = false;
        if (playType == 4) {
          pendingEvent = 16;
          currentDown = 6;
        } else {
          pendingEvent = 19;
        }
      }

      if (Math.abs(ballY) > 1392) {
        if (playType == 4) {
          // Within |x| <= 96 at the end line the kick is good: 1 point in extraPointTry, otherwise 3.
          if (Math.abs(ballX) > 96) {
            found = true;
            pendingEvent = 16;
            clockRunning = false;
          } else {
            if (extraPointTry) {
              if (teamDefending[0] == 0) { teamScores[0]++; } else { teamScores[1]++; }
              if (weatherOn) {
                redZoneKicks++;
                redZonePoints++;
              }
              pendingEvent = 24;
              // bit8
              lives |= 256;
            } else {
              if (teamDefending[0] == 0) { teamScores[0] += 3; } else { teamScores[1] += 3; }
              if (overtime) { quarterTimeLeft = 0; }
              if (weatherOn) {
                redZoneKicks++;
                redZonePoints += 3;
              }
              pendingEvent = 20;
              // bit1
              lives |= 2;
            }
            found = true;
            clockRunning = false;
            if (gameMode == 1 && teamDefending[0] == 0) {
              achievementFlags |= 1;
              // Kick length in yards, for example (1392 - 472) / 23 = 40.
              int height = (1392 - Math.abs(launchY)) / 23;
              if (height > 40) {
                achievementFlags |= 0x8000;
              }
              if (height > 50) {
                achievementFlags |= 0x00000008;
              }
            }
          }
        }
        else if (playType == 3) {
          found = true;
          clockRunning = false;
          if (!kickoffPending) {
            pendingEvent = 26;
            resetPlayClock = true;
          }
          currentDown = 5;
          spotBall(1, ballX, 696);
        } else {
          found = true;
          if (playType == 2) {
            pendingEvent = 16;
          } else {
            pendingEvent = 19;
          }
          clockRunning = false;
        }
      } else if (Math.abs(ballX) > 852) {
        found = true;
        clockRunning = false;
        if ( (playType != 3) && (playType != 4)) {
          pendingEvent = 19;
        } else {
          pendingEvent = 13;
          currentDown = 5;
        }
      }
    }
    // The turn resets 116 units back, and ballSpotY never goes below -1141.
    if (playClockActive && playClock <= 0 && playType != 2) {
      found = true;
      pendingEvent = -1;
      currentDown--;
      ballSpotY -= 116;
      scrimmageY = ballSpotY;
      clockRunning = false;
      playClockActive = false;
      if (ballSpotY < -1141) {
        ballSpotY = -1141;
      }
    } else if (found && extraPointTry) {
      extraPointTry = false;
    }
    return found;
  }

  /**
   * Ends the turn when the selected unit belongs to teamDefending 1, or on a live playType 2 ball that
   * isn't auto-played; it records the input kind in turnoverKind and lives.
   */
  public final boolean checkTurnover() {
    int slot;
    if ( ( (slot = getBallHolder()) >= 0
           && teamDefending[unitTeam[slot]] == 1) ||
        (playType == 2) && !possessionChanged && (ballHeight > 0) && (riseSpeed < 0)) {
      if ((ballFlags & 16) == 0) {
        if ( (ballFlags & 1) != 0 && ballHeight > 0) {
          clockRunning = false;
          if (teamDefending[0] == 1) { turnoverKind = 3; }
          // bit4
          lives |= 16;
        } else if ( (ballFlags & 8) != 0) {
          ballFlags &= ~8;
          clockRunning = false;
          if ( (turnoverKind == 2) && (teamDefending[0] == 1)) {
            achievementFlags |= 128;
          }
          if ( (teamDefending[0] == 1)) {
            turnoverKind = 1;
          } else { turnoverKind = 2; }
          // bit5
          lives |= 32;
        }
      } else if ( (ballFlags & 1) != 0) {
        ballFlags &= ~16;
      }
      playPhase = 8;
      stateTimer = 10000;
      sequenceStep = 0;
      animFrame = 0;
      return true;
    }
    return false;
  }

  /**
   * Mirrors the whole field by negation so the active side always plays in the same direction.
   */
  public final void swapSides() {
    possessionChanged = true;
    clockRunning = false;
    int tmp = teamDefending[0];
    teamDefending[0] = teamDefending[1];
    teamDefending[1] = tmp;
    // All 16 units are mirrored, not only the active team.
    for (int i = 15; i >= 0; i--) {
      negatePiece(i);
    }
    ballVelocityX = -ballVelocityX;
    ballVelocityY = -ballVelocityY;
    launchVelocityX = -launchVelocityX;
    launchVelocityY = -launchVelocityY;
    ballX = -ballX;
    ballY = -ballY;
    ballTargetX = -ballTargetX;
    ballTargetY = -ballTargetY;
    flipScrollSign();
    syncScrollTarget();
    resetScrollDelta();
    if (teamDefending[0] == 0) {
      driveTime = quarterTimeLeft;
      driveYards = ballSpotY;
      anchorColor = 0;
    }
    // ballSpotY is negated last, so the saved driveYards keeps the pre-swap value.
    ballSpotY = -ballSpotY;
  }

  public final void negatePiece(int i) {
    velocityX[i] = -velocityX[i];
    velocityY[i] = -velocityY[i];
    lastVelocityX[i] = -lastVelocityX[i];
    lastVelocityY[i] = -lastVelocityY[i];
    posX[i] = -posX[i];
    posY[i] = -posY[i];
    moveTargetX[i] = -moveTargetX[i];
    moveTargetY[i] = -moveTargetY[i];
    lastX[i] = -lastX[i];
    lastY[i] = -lastY[i];
  }

  public final void startPlay() {
    if (playType == 2) {
      playSound(7, false, 1);
    } else { playSound(8, false, 1); }
    turnoverKind = -1;
    playClockActive = false;
    hudVisible = false;
    activateTeam(0);
    activateTeam(1);
    syncScrollTarget();
    resetScrollDelta();
    playPhase = 2;
  }

  /**
   * Mode 6 overrides every mode in gameMode 3; the result is held strictly inside plus or minus
   * 1392, at plus or minus 1384.
   */
  public final void spotBall(int mode, int side, int height) {
    if (gameMode == 3) { mode = 6; }
    switch (mode) {
    case 0:
      ballSpotX = 0;
      ballSpotY = yardLineToPosition(0, 30);
      break;
    case 1:
      ballSpotY = height;
      // Mode 1 faces 180 when side is zero or more, -180 when it is negative.
      if (side >= 0) {
        ballSpotX = 180;
      } else if (side < 0) {
        ballSpotX = -180;
      }
      break;
    case 4:
      ballSpotX = 0;
      ballSpotY = yardLineToPosition(1, 2);
      break;
    case 5:
      ballSpotX = 0;
      ballSpotY = yardLineToPosition(0, 20);
      break;
    case 6:
      ballSpotX = 0;
      ballSpotY = yardLineToPosition(0, 20);
      break;
    }
    if (ballSpotY >= 1392) {
      ballSpotY = 1384;
    }
    if (ballSpotY <= -1392) {
      ballSpotY = -1384;
    }
  }

  public final void setUpNextDown() {
    resetBallState();
    // The yardage to go shrinks by the ground gained since the last turn.
    distanceToGo -= ballSpotY - previousSpotY;
    if (touchdownScored) {
      playType = 4;
      currentDown = 5;
      distanceToGo = 232;
      kickoffPending = true;
      spotBall(4, 0, 0);
      setupFieldGoal();
    } else if (kickoffPending && gameMode != 3) {
      extraPointDown = 0;
      kickoffPending = false;
      currentDown = 1;
      distanceToGo = 232;
      spotBall(0, 0, 0);
      moveMode = ballSpotX;
      previousSpotY = ballSpotY;
      setupKickoff();
    } else if (safetyKick && gameMode != 3) {
      extraPointDown = 0;
      currentDown = 1;
      distanceToGo = 232;
      setupFreeKick();
    } else {
      extraPointDown = 0;
      previousPlayType = playType;
      int k = 0;
      playType = k;
      if (
          distanceToGo > k
          && !possessionChanged
          || currentDown == 5) {
        if (gameMode != 3 && pendingEvent != 27) {
          currentDown++;
        }
        // Beyond attempt 4 possession flips through changePossession.
        if (currentDown > 4) {
          turnoverOnDowns = true;
          changePossession();
        } else if (currentDown == 3) {
          if (teamDefending[0] == 0) {thirdDowns[0]++; } else { thirdDowns[1]++; }
          if ( (thirdDowns[1] + thirdDowns[0]) % 2 == 1) { isHomeTurn = false; }
        }
        if (ballSpotY >= 464 && teamDefending[0] == 0) {
          isAwayTurn = false;
          weatherOn = true;
          redZoneDowns++;
        } else { weatherOn = false; }
      } else {
        currentDown = 1;
        distanceToGo = 232;
      }
      // The yardage to gain never reaches past the scoring line at 1164.
      if (distanceToGo + ballSpotY > 1164) {
        distanceToGo = 1164 - ballSpotY;
      }
      moveMode = ballSpotX;
      previousSpotY = ballSpotY;
    }
    moveMode = ballSpotX;
    previousSpotY = ballSpotY;
    possessionChanged = false;
    touchdownScored = false;
    if (kickoffPending) {extraPointDown = 1; }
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

  public final void changePossession() {
    currentDown = 1;
    distanceToGo = 232;
    swapSides();
    if (getBallHolder() > -1) {
      scrimmageY = posY[getBallHolder()];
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
        if (posY[drawOrder[pos]] > posY[drawOrder[next]]) {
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
        if (screenState != 18 && screenState != 14 && screenState != 20) {
            updateClock();
        }

        if (hudVisible) {
            // The header strip is repainted only when hudDirty is set and the flag is cleared
            // afterwards, so any change to the score, down or distance must set hudDirty again or the
            // old text stays on screen.
            if (hudDirty) {
                drawPanelHeader(screenGraphics, 0, 0, 176, 14, 0x70709F,
                        0, 0xA8A8C8, 0xBDBCD7, 0xDCDCEA);
                screenGraphics.setColor(0);
                drawStripes(screenGraphics, 70, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawStripes(screenGraphics, 123, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawText(screenGraphics, new StringBuffer().append("1P ")
                        .append(teamScores[0]).toString(), 3, 11, 12, 4);
                drawText(screenGraphics, new StringBuffer().append("CP ")
                        .append(teamScores[1]).toString(), 38, 11, 12, 4);

                String s;
                // Field positions use 23 units per yard, so 1164 is about the 50-yard mark past
                // midfield. At or beyond it the distance shows "GL", except when firstDownY is
                // exactly ±60000 or playType is 2, which show "10".
                if (firstDownY >= 1164) {
                    if (Math.abs(firstDownY) != 60000 && playType != 2)
                         s = "GL";
                    else s = "10";
                } else {
                    // distanceToGo is in field units. The reset value 232 reads as 10 yards, and
                    // anything under 23 units (less than one yard) reads as "IN".
                    if (distanceToGo / 23 == 0)
                         s = "IN";
                    else s = new StringBuffer().append("").append(
                                    distanceToGo / 23).toString();
                }
                if (extraPointDown == 1)
                     drawText(screenGraphics, "P.A.T", 94, 11, 12, 1);
                else {
                    // currentDown selects the down label from ordinalTextIds[currentDown - 1]. It is forced up to
                    // 1 so the index never goes below 0.
                    if (currentDown <= 0) {
                        currentDown = 1;
                    }
                    drawText(screenGraphics, new StringBuffer().append(
                                    getText(ordinalTextIds[currentDown - 1]))
                            .append(" & ").append(s).toString(), 94, 11, 12, 1);
                }
                hudDirty = false;
            }
            // One small marker per count in timeoutsLeft[0] and timeoutsLeft[1], 6 pixels apart, starting at
            // x 3 for side 0 and x 38 for side 1.
            for (int i = 0; i < timeoutsLeft[0]; i++) {
                screenGraphics.setColor(0xFFFF80);
                screenGraphics.fillRect(3 + i * 6, 17, 3, 3);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(3 + i * 6, 17, 3, 3);
            }
            for (int i = 0; i < timeoutsLeft[1]; i++) {
                screenGraphics.setColor(0xFFFF80);
                screenGraphics.fillRect(38 + i * 6, 17, 3, 3);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(38 + i * 6, 17, 3, 3);
            }
            drawStripes(screenGraphics, 152, 16, 22, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
            screenGraphics.setColor(0);
            screenGraphics.drawRect(152, 16, 22, 10);

            // Converts ballSpotY to whole yards from midfield. The label shows 50 minus the distance,
            // so 0 reads as 50 and 460 units (20 yards) reads as 30 on either side. The arrow
            // direction shows which half of the field the ball is in.
            int i = ballSpotY / 23;

            int j;
            screenGraphics.setColor(0xFFFFFF);
            if (i < 0) {
                j = 50 + i;
                drawArrowHead(screenGraphics, 170, 20, 4);
            } else {
                j = 50 - i;
                drawArrowHead(screenGraphics, 170, 22, 1);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(j).toString(),
                    160, 25, 12, 1);
            screenGraphics.setColor(0x343C55);
            screenGraphics.fillRect(127, 3, 46, 8);
            String s1;
            // quarterTimeLeft is in milliseconds and is shown as m:ss with a leading zero below 10
            // seconds. For example, 125000 ms shows as 2:05.
            if (10L > quarterTimeLeft / 1000L % 60L)
                 s1 = new StringBuffer().append("0").append(
                        quarterTimeLeft / 1000L % 60L).toString();
            else s1 = new StringBuffer().append("").append(
                        quarterTimeLeft / 1000L % 60L).toString();
            // overtime replaces the quarter number with an "OT" suffix.
            if (overtime) {
                drawText(screenGraphics, new StringBuffer().append(quarterTimeLeft / 1000L / 60L)
                        .append(":").append(s1).append(" OT").toString(), 148, 11, 12, 1);
            } else {
                drawText(screenGraphics, new StringBuffer().append(quarterTimeLeft / 1000L / 60L)
                        .append(":").append(s1).append(" Q").append(currentQuarter).toString(),
                        148, 11, 12, 1);
            }
            String s2;
            if(10L > playClock / 1000L % 60L)
                 s2 = new StringBuffer().append("0").append(
                        playClock / 1000L % 60L).toString();
            else s2 = new StringBuffer().append("").append(
                        playClock / 1000L % 60L).toString();
            // The 40-second hold timer is hidden when playType is 2, which every kick setup
            // assigns.
            if (playType != 2) {
                // Under 7 seconds the box turns red.
                if ((playClock / 1000L % 60L) < 7L) {
                    drawSparkleBox(screenGraphics, 154, 202, 22, 16, 0, 0x400000, 0xA00000, 0x400000, 0x800000);
                } else {
                    drawSparkleBox(screenGraphics, 154, 202, 22, 16, 0, 0xA8A8C8, 0xDCDCEA, 0xA8A8C8, 0xBDBCD7);
                }
                // Under 7 seconds the digits are left out whenever the millisecond part is above
                // 500, so they blink once per second.
                if (((playClock / 1000L % 60L) < 7L) && (playClock % 1000L > 500L)) {
                } else {
                    drawText(screenGraphics, new StringBuffer().append(":").append(s2).toString(),
                            164, 214, 12, 1);
                }
            }
        }

        if (screenState == 18 || screenState == 14
                || screenState == 20) {
            return;
        }
        if (playPhase == 2) {
            ballSnapped = true;
            int j;
            // Only a slot index above 0 is drawn here, while the playPhase 3 branch accepts slot 0
            // as well.
            if ((j = getBallHolder()) > 0) {
                int k = posY[j] - scrimmageY;
                // k is the distance past scrimmageY in field units. 116 units is 5 yards, so the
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
                    currentFont.style.palette = 3;
                    drawText(screenGraphics, new StringBuffer().append("").append(k / 23).toString(),
                            162, 12, 12, 8);
                    currentFont.style.palette = 0;
                    drawText(screenGraphics, "YD", 176, 12, 12, 8);
                }
            }
        } else if (playPhase == 3) {
            // ballSnapped is set only while playPhase is 2, so this gain readout appears only after a
            // play has passed through state 2.
            if (ballSnapped) {
                int j;
                if ((j = getBallHolder()) >= 0) {
                    if (playClock > 0) {
                        int l;
                        // Positions beyond 1164 are clamped, so the yards counted never run past
                        // that line.
                        if ((l = posY[j]) > 1164) {
                            l = 1164;
                        }
                        int i1;
                        if (Math.abs(i1 = l - scrimmageY) / 23 < 250) {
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
                                drawText(screenGraphics, new StringBuffer()
                                                .append(getText(3052)).append(getText(3034)).toString(),
                                        166, 12, 12, 8);
                                return;
                            }
                            int yards = i1 / 23;
                            // A gain is stored in pendingPassYards when formationType for the carrier's
                            // group is 0, and in pendingRushYards otherwise. Only positive gains are
                            // kept, while losses leave the pending value unchanged. initialLives
                            // adds 1 for the formationType case and 2 when the gain is 30 yards or
                            // less.
                            if (formationType[unitTeam[j]] == 0) {
                                if (yards > 0) {
                                    pendingPassYards = yards;
                                }
                                initialLives = (Math.abs(i1) / 23 > 30) ? 0 : 2;
                            } else {
                                if (yards > 0) {
                                    pendingRushYards = yards;
                                }
                                initialLives = (Math.abs(i1) / 23 > 30) ? 1 : 3;
                            }
                            drawText(screenGraphics, new StringBuffer().append(Math.abs(i1)
                                    / 23).append(" YARD").append(i1 > 0 ? getText(3034) :
                                    getText(3041)).toString(), 166, 12, 12, 8);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every timer here is reduced by the frame time in milliseconds and, apart from comboTimer,
     * floored at 0. In gameMode 3, or while canvasHidden is non-zero, only comboTimer keeps
     * running.
     */
    public final void updateClock() {
        int dt = (int) frameDelta;
        comboTimer -= (long) dt;
        if (gameMode != 3) {
            if (canvasHidden == 0) {
                // decisionTimer drains only in menu states 16, 26 and 27, and never while playType is
                // 2.
                if (screenState == 16 || screenState == 26 || screenState == 27) {
                    if (playType != 2) {
                        decisionTimer -= (long) dt;
                        if (decisionTimer < 0) {
                            decisionTimer = 0;
                        }
                    }
                }
                // The game clock runs only while clockRunning is set, and the hold timer only
                // while playClockActive is set. resetGameClock clears both, so the clocks stay
                // frozen until play code sets them again.
                if (clockRunning) {
                    quarterTimeLeft -= (long) dt;
                    if (quarterTimeLeft < 0) {
                        quarterTimeLeft = 0;
                    }
                }
                if (playClockActive) {
                    playClock -= (long) dt;
                    if (playClock < 0) {
                        playClock = 0;
                    }
                }
            }
        }
    }

    public final void resetGameClock() {
        resetGameState();
        // resetGameState clears the focus player, which the frames before the next placement draw
        selectNearestPiece();
        possessionChanged = false;
        clockRunning = false;
        playClockActive = false;
        isPlayerChosen = false;
        playClock = 40000L;
        if (gameMode == 1) {
            // The quarter length in minutes is the setting plus 3. For example, a setting of 2
            // gives 300000 ms, shown as 5:00. gameMode 1 reads seasonQuarterLength and every other mode
            // reads quarterLength, which matches the length drawn by drawTeamPanel.
            quarterTimeLeft = (seasonQuarterLength + 3) * 60 * 1000;
            fullQuarterTime = (seasonQuarterLength + 3) * 60 * 1000;
        } else {
            quarterTimeLeft = (quarterLength + 3) * 60 * 1000;
            fullQuarterTime = (quarterLength + 3) * 60 * 1000;
        }
        distanceToGo = 232;
        screenState = 4;
        freezeTimer = 0L;
        twoMinuteWarningGiven = false;
    }

    /**
     * The saved spawn point is taken after spotBall, so it holds the reset position.
     */
    public final void startHalf(int half) {
        isDone = false;
        firstRound = false;
        resetGameClock();
        currentDown = 1;
        spotBall(0, 0, 0);
        moveMode = ballSpotX;
        previousSpotY = ballSpotY;
        // the second half swaps the kicking side
        if (half == 2) {
            challengeMade = false;
            // This toggles between 0 and 1. The addition binds before the mask.
            kickingTeam = kickingTeam + 1 & 1;
        }
        // teamDefending[0] is the side in possession. recordPlayStats reads it to decide offense and
        // defense.
        if (kickingTeam == 0) {
            teamDefending[0] = 0;
            teamDefending[1] = 1;
        } else {
            teamDefending[0] = 1;
            teamDefending[1] = 0;
        }
        // Practice mode skips the kickoff and goes straight to a practice play.
        if (gameMode == 3) {
            setupPracticePlay();
            return;
        }
        setupKickoff();
    }

    public final void startGame() {
        currentQuarter = 1;
        startHalf(1);
    }

    public final void setupFreeKick() {
        resetBallState();
        kickSpotX = 0;
        // Kick spots come from yardLineToPosition. Side 0 at the 20 gives -(30 * 232) / 10 = -696,
        // and at the 30 gives -464.
        kickSpotY = -696;
        ballHeight = 0L;
        playType = 2;
    }

    public final void setupKickoff() {
        resetBallState();
        kickSpotX = 0;
        kickSpotY = -464;
        ballHeight = 0L;
        playType = 2;
    }

    /**
     * A practice play has no kickoff: the ball lies on the spot startHalf has just set, and
     * playType 0 becomes a normal play (1) in state 12 unless the practice entry picks a kick.
     */
    public final void setupPracticePlay() {
        resetBallState();
        kickSpotX = ballSpotX;
        kickSpotY = ballSpotY;
        ballHeight = 0L;
        playType = 0;
    }

    public final void setupFieldGoal() {
        resetBallState();
        kickSpotX = 0;
        kickSpotY = 928;
        ballHeight = 0L;
        playType = 4;
        touchdownScored = false;
        extraPointTry = true;
    }

    public final void resetPlayState() {
        kickStage = 0;
        if (gameMode == 3) {
            if (startingSide == 0) {
                kickingTeam = 0;
            } else {
                kickingTeam = 1;
            }
            startGame();
        }
        exitQuestionOpen = false;
        raindrops = null;
        homeFirst = false;
        randomPick = -1;
        // The mask clears the sign bit so the remainder falls in 0 to 99.
        targetCell = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0;
        screenState = 1;
        System.gc();
    }

    /**
     * Holding a direction key moves the view 420 units sideways or 360 units along the field from
     * the spawn point. Only the first key matched is used, in the order tested.
     */
    public final void handleScrollInput() {
        if (indexM == 0 && playType != 2) {
            showClock = true;
        } else {
            showClock = false;
        }
        if (isKeyPressed(32768)) {
            setScrollTarget(ballSpotX - 420, ballSpotY);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(8192)) {
            setScrollTarget(ballSpotX + 420, ballSpotY);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(16384)) {
            setScrollTarget(ballSpotX, ballSpotY + 360);
            stepScrollFull();
            return;
        }
        if (isKeyPressed(131072)) {
            setScrollTarget(ballSpotX, ballSpotY - 360);
            stepScrollFull();
            return;
        }
        setScrollTarget(ballSpotX, ballSpotY);
        stepScrollFull();
    }

    public final void recordPlayStats() {
        int offense;
        int defense;
        // Side 0 is offense when it comes first in teamDefending.
        if (teamDefending[0] == 0) {
            offense = 0;
            defense = 1;
        } else {
            offense = 1;
            defense = 0;
        }
        // On a kick, the first player in role 15 is credited, searching the offense before the
        // defense. A kick counts as good when the ball ends within 128 units of the centre line
        // sideways.
        if (playType == 4) {
            // kick: credit the player in role 15, offense first
            int kicker = -1;
            for (int slot = 0; slot < 8; slot++) {
                if (positionTypes[offense * 8 + slot] == 15) {
                    kicker = offense * 8 + slot;
                    break;
                }
            }
            if (kicker == -1) {
                for (int slot = 0; slot < 8; slot++) {
                    if (positionTypes[defense * 8 + slot] == 15) {
                        kicker = defense * 8 + slot;
                        break;
                    }
                }
            }
            if (extraPointTry) {
                playerStats[rosterIndex[kicker]][0]++;
                if (Math.abs(kickSpotX) <= 128) {
                    playerStats[rosterIndex[kicker]][1]++;
                }
                return;
            }
            if (kicker != -1) {
                playerStats[rosterIndex[kicker]][2]++;
                if (Math.abs(kickSpotX) <= 128) {
                    playerStats[rosterIndex[kicker]][3]++;
                }
            }
            return;
        }
        if ((lives & 0x20) != 0 && colIndex2 != -1) {
            playerStats[rosterIndex[colIndex2]][1]++;
            colIndex2 = -1;
        }
        int quarterback;
        if ((quarterback = findPasserOrKicker(offense)) == -1) {
            quarterback = findPasserOrKicker(defense);
        }
        // Gains were parked in pendingPassYards or pendingRushYards while the HUD was drawn. They are
        // added to the carrier and to the team totals here and then reset to 0, so each gain is
        // counted once.
        int carrier = ballCarrier[offense];
        if (formationType[offense] == 0) {
            if (carrier != -1 && positionTypes[carrier] == 6) {
                return;
            }
            if (carrier == quarterback && posY[carrier] <= ballSpotY) {
                if (defenderSlot >= 0) {
                    playerStats[rosterIndex[defenderSlot]][3]++;
                }
                defenderSlot = -1;
            } else if (quarterback != -1) {
                playerStats[rosterIndex[quarterback]][7]++;
                if (carrier != -1 && markedPlayer[quarterback] == carrier) {
                    playerStats[rosterIndex[quarterback]][8]++;
                    playerStats[rosterIndex[quarterback]][9] += pendingPassYards;
                }
                // A carrier past 1164 counts as a score for the carrier and for the quarterback.
                if (carrier != -1 && posY[carrier] > 1164) {
                    playerStats[rosterIndex[carrier]][4]++;
                    playerStats[rosterIndex[quarterback]][10]++;
                }
            }
            if (tacklerSlot != -1) {
                playerStats[rosterIndex[tacklerSlot]][0]++;
                tacklerSlot = -1;
            }
        }
        // A gain made by the other side's holder (a return) leaves the offense with no carrier to
        // credit; it is dropped, so that the next play's carrier is not credited with it.
        if (carrier == -1) {
            pendingPassYards = 0;
            pendingRushYards = 0;
        }
        if (pendingPassYards > 0) {
            playerStats[rosterIndex[carrier]][11]++;
            playerStats[rosterIndex[carrier]][9] += pendingPassYards;
            passingYards[offense] += pendingPassYards;
            pendingPassYards = 0;
        }
        if (defenderSlot != -1) {
            playerStats[rosterIndex[defenderSlot]][2]++;
            defenderSlot = -1;
        }
        if (pendingRushYards > 0) {
            playerStats[rosterIndex[carrier]][7]++;
            playerStats[rosterIndex[carrier]][6] += pendingRushYards;
            rushingYards[offense] += pendingRushYards;
            if (posY[carrier] > 1164) {
                playerStats[rosterIndex[carrier]][5]++;
            }
            pendingRushYards = 0;
            if (defenderSlot != -1) {
                playerStats[rosterIndex[defenderSlot]][2]++;
                defenderSlot = -1;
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
        // matchups holds 4 bytes per game, starting with the home team and the away team.
        // teamRatings holds 4 bytes per team, and the first byte is the rating compared here.
        byte homeEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0
                + (teamRatings[matchups[game << 2] * 4] - teamRatings[matchups[(game << 2) + 1] * 4] << 1));
        byte awayEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 10 + 0
                + (teamRatings[matchups[game << 2] * 4] - teamRatings[matchups[(game << 2) + 1] * 4]) << 1);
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
        // gameResults holds 10 bytes per game: the two scores followed by four 16-bit values.
        gameResults[game * 10] = (byte) homeScore;
        gameResults[game * 10 + 1] = (byte) awayScore;
        // each stat is stored as a big-endian 16-bit value
        int value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 200 + 100;
        gameResults[game * 10 + 2] = (byte) (value >>> 8);
        gameResults[game * 10 + 2 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 150 + 100;
        gameResults[game * 10 + 4] = (byte) (value >>> 8);
        gameResults[game * 10 + 4 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 225 + 100;
        gameResults[game * 10 + 6] = (byte) (value >>> 8);
        gameResults[game * 10 + 6 + 1] = (byte) (value & 0xff);
        value = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 100;
        gameResults[game * 10 + 8] = (byte) (value >>> 8);
        gameResults[game * 10 + 8 + 1] = (byte) (value & 0xff);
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
                + (teamRatings[playoffBracket[game << 2] * 4] - teamRatings[playoffBracket[(game << 2) + 1] * 4] << 1));
        byte awayEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 10 + 0
                + (teamRatings[playoffBracket[game << 2] * 4] - teamRatings[playoffBracket[(game << 2) + 1] * 4]) << 1);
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
            if (teamRatings[playoffBracket[game << 2] * 4] > teamRatings[playoffBracket[(game << 2) + 1] * 4]) {
                homeScore += 3;
            } else {
                awayScore += 3;
            }
        }
        playoffBracket[(game << 2) + 2] = (byte) homeScore;
        playoffBracket[(game << 2) + 3] = (byte) awayScore;
    }

    public final void resetTeams() {
        showField = false;
        wonMatch = false;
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

    /** Reloads the team's 28 roster records from its chosen id (levelX), as setSideTeam does. */
    public final void loadRoster(int team) {
        loadRecords(team, loadBytes(levelX[team], true, 8));
    }

    /** Reads the team's current play (formationIndex) again from the shared play table. */
    public final void loadPlaybook(int team) {
        setFormation(team, formationIndex[team]);
    }

    /** Zeroes the team's match yards and the statistics rows of its 28 roster slots. */
    public final void clearTeamStats(int team) {
        passingYards[team] = 0;
        rushingYards[team] = 0;
        for (int i = 0; i < 28; i++) {
            playerStats[team * 28 + i] = new short[12];
        }
    }

    public final void drawTeamPanel(Graphics g) {
        // Each sparkle box is clipped to its own 43×43 area, and the clip is reset to the full
        // 176×220 screen after each one. The away box is drawn 112 pixels to the right of the home
        // box.
        g.setClip(mapToViewX(-274), mapToViewY(2232), 43, 43);
        drawTwinkleBox(g, mapToViewX(-274), mapToViewY(2232),
                43, 43, homeLineColor, homeFillColor, 0);
        g.setClip(0, 0, 176, 220);

        g.setClip(mapToViewX(-274) + 112,
                mapToViewY(2232), 43, 43);
        drawTwinkleBox(g, mapToViewX(-274) + 112,
                mapToViewY(2232), 43, 43, awayLineColor, awayFillColor, 1);
        g.setClip(0, 0, 176, 220);

        g.drawImage(homeLogo, mapToViewX(-274) + 21,
                mapToViewY(2232) + 20, 3);
        g.drawImage(awayLogo, mapToViewX(-274) + 20 + 112,
                mapToViewY(2232) + 20, 3);

        currentFont.style.palette = 3;
        drawText(g, new StringBuffer().append("").append(teamScores[0]).toString(),
                mapToViewX(-274) + 60, mapToViewY(2232) + 42, 12, 1);
        drawText(g, new StringBuffer().append("").append(teamScores[1]).toString(),
                mapToViewX(-274) + 94, mapToViewY(2232) + 42, 12, 1);
        if (gameMode == 1) {
            drawText(g, new StringBuffer().append((seasonQuarterLength + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        } else {
            drawText(g, new StringBuffer().append((quarterLength + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        }
        currentFont.style.palette = 2;
        drawText(g, homeName,
                mapToViewX(-274) + 36, mapToViewY(2232) + 58, 12, 1);
        drawText(g, awayName,
                mapToViewX(-274) + 117, mapToViewY(2232) + 58, 12, 1);
        drawText(g, getText(3126),
                mapToViewX(-274) + 77, mapToViewY(2232) + 72, 12, 1);
        currentFont.style.palette = 0;
    }

	public final void updateScreen() {
		switch (screenState) {
			case 0: {
				// gameMode 3 skips the walk-out cutscene and goes to state 21, which sets up teams
				// without a coin toss.
				if (gameMode == 3) {
					titleImage = null;
					screenState = 21;
					System.gc();
					return;
				}
				screenState = 30;
				playSound(5, false, 1);
				scheduleSound(5, false, 1, 500L);
				return;
			}

			case 1:
				statIndex = 0;
				screenState = 19;
				return;

			case 2:
				flagT = false;
				isLoaded = false;
				ballSnapped = false;
				ballKicked = false;
				screenState = 12;
				openPlayPicker();
				return;

			case 4:
				replayPos = 0;
				replayStart = 0;
				replayEnd = 1;
				screenState = 2;
				if (playType != 2 && playType != 4) {
					// On fourth down a message is raised instead of resetting the play clock.
					// Otherwise a pending reset restores the play clock to 40 s and stops the game
					// clock.
					if (currentDown == 4 && !challengeMade && !twoMinuteWarningGiven) {
						if (!weatherOn) {
							openPopup(21, 6000);
						}
					} else if (resetPlayClock) {
						playClock = 40000L;
						resetPlayClock = false;
						clockRunning = false;
						if (showHelp) {
							showHelp = false;
						}
					}
					// This is the two-minute warning. It fires once per half, in even quarters
					// only, once the clock drops below 2:01. The clock is set to exactly 2:00 and
					// down is stepped back by one. The early return skips the break so the warning
					// message shows first.
					if (!twoMinuteWarningGiven && playType != 2 && quarterTimeLeft < 120999L && currentQuarter % 2 == 0
							&& pendingEvent != 10 && !weatherOn) {
						twoMinuteWarningGiven = true;
						clockRunning = false;
						openPopup(27, 6000);
						quarterTimeLeft = 120000L;
						currentDown--;
						return;
					}
				}
				break;

			case 8:
				// coin toss
				switch (coinStep) {
					case 0:
						loadFormations();
						resetTeam(0);
						resetTeam(1);
						setSideTeam(0, homeTeam);
						setSideTeam(1, awayTeam);
						for (byte b = 0; b < 16; b++) {
							drawOrder[b] = b;
						}
						statIndex = 0;
						pauseMenuOpen = false;
						showCoinCallDialog();
						coinStep++;
						coinSprite.setAnimation(0);
						needsRedraw = true;
						break;
					case 1:
						coinSprite.setAnimation(1);
						if (needsRedraw) {
							updateViewTiles();
							redrawBackground();
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawText(screenGraphics, panelTitle, 88, 14, 12, 1);
							drawCoinToss(screenGraphics);
							needsRedraw = false;
						}
						setViewBounds(70, 50, 40, 60);
						coinSprite.setPosition(88, 110);
						coinSprite.update();
						coinSprite.draw(screenGraphics);
						// The spin continues until the animation finishes or the key is pressed,
						// whichever comes first.
						if (!coinSprite.isAnimationDone() && !isKeyPressed(65600)) {
							break;
						}
						clearHeldKeys();
						coinSprite.setAnimation(0);
						// The raw random value is masked non-negative before the modulo. Of the
						// results 0 to 20, 11 are even and 10 are odd, so side 0 comes up slightly
						// more often.
						choiceOffset = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						coinStep++;
						needsRedraw = true;
						break;
					case 2:
						if (needsRedraw) {
							updateViewTiles();
							redrawBackground();
							drawCoinToss(screenGraphics);
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawText(screenGraphics, panelTitle, 88, 14, 12, 1);
							drawText(screenGraphics, getText(149), 88, 34, 12, 1);
							coinSprite.setPosition(88, 185);
							coinSprite.setAnimation(2 + choiceOffset);
							coinSprite.update();
							coinSprite.draw(screenGraphics);
							coinSprite.setAnimation(0);
							// selectedOption holds the side the player called. A match paints the
							// win popup frame, and a miss paints the loss frame.
							if (choiceOffset == selectedOption) {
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
								drawText(screenGraphics, getText(5), 88, 210, 12, 1);
							} else {
								drawText(screenGraphics, getText(11), 88, 210, 12, 1);
							}
							needsRedraw = false;
						}
						if (hasKeyChange()) {
							clearHeldKeys();
							coinStep++;
						}
						break;
					case 3:
						// On a lost toss choiceOffset is re-rolled, and step 4 uses the new value as
						// the opponent's choice of kicking team.
						if (choiceOffset == selectedOption) {
							showTimer = true;
							showKickOrReceiveDialog();
						} else {
							kickingTeam = 1;
							showTimer = false;
							choiceOffset = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						}
						coinStep++;
						break;
					case 4:
						if (showTimer) {
							// After a won toss selectedOption is read as the player's kick or
							// receive choice. Values other than 0 and 1 leave kickingTeam as it
							// was.
							switch (selectedOption) {
								case 0:
									kickingTeam = 0;
									break;
								case 1:
									kickingTeam = 1;
									break;
								default:
									break;
							}
						} else if (choiceOffset == 0) {
							kickingTeam = 1;
						} else {
							kickingTeam = 0;
						}
						// The coin sprite is released and nulled here. State 21 checks for null
						// before releasing, because it can be reached without a toss.
						coinSprite.free();
						coinSprite = null;
						System.gc();
						screenState = 11;
						break;
					default:
						break;
				}
				return;

			case 9: {
				if (teamDefending[0] == 1) {
					if (playPhase == 0) {
						if (isKeyHeld(3072)) {
							clearHeldKeys();
							openPlayPicker();
						}
					} else if (isKeyHeld(3072)) {
						clearHeldKeys();
						openPlayPicker();
					}
				}
				if (challengeOpen) {
					if (isKeyHeld(1) && timeoutsLeft[0] > 0) {
						clearHeldKeys();
						timeoutsLeft[0]--;
						challengeOpen = false;
						playClockActive = false;
						clockRunning = false;
						challengeMade = true;
						pendingEvent = 31;
						playPhase = 3;
						// Starting a challenge turns playType 3 into a normal play (1) before the
						// challenge phase (3) begins.
						if (playType == 3) {
							playType = 1;
						}
					}
					// The CPU side may challenge only in even quarters, while trailing, and with
					// under 90 s left. A challenge is consumed every time this fires.
					// playOverturned is always set in quarters 1 and 2, and only on a 50% roll
					// after that.
					if (timeoutsLeft[1] > 0 && currentQuarter % 2 == 0 && teamScores[1] < teamScores[0] && quarterTimeLeft < 90000L
							&& !playOverturned) {
						timeoutsLeft[1]--;
						if (currentQuarter < 3 || (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
							playOverturned = true;
						}
						challengeOpen = false;
						playClockActive = false;
						clockRunning = false;
						challengeMade = true;
						pendingEvent = 31;
						playPhase = 3;
						if (playType == 3) {
							playType = 1;
						}
					}
				}
				// The fairCatchCalled flag needs riseSpeed. It is accepted on kickoffs (playType 2) in any mode,
				// and on playType 3 only when teamDefending[0] is 1.
				if (isKeyHeld(64) && riseSpeed > 0L && (teamDefending[0] == 1 && playType == 3 || playType == 2)) {
					clearHeldKeys();
					fairCatchCalled = true;
				}
				updateGame();
				return;
			}

			case 11:
				startGame();
				// The camera is set on the ball's spot and the field is drawn there, without
				// players: none is placed before state 12.
				setScrollTarget(kickSpotX, kickSpotY);
				syncScrollTarget();
				resetScrollDelta();
				updateViewTiles();
				redrawBackground();
				drawBackground(screenGraphics);
				return;

			case 12:
				finishFlag = 0;
				targetState = 0;
				if (turnoverOnDowns) {
					turnoverOnDowns = false;
					clockRunning = true;
				}
				// In gameMode 3 the selected entry overrides the play type. Entries 61 and 63
				// force playType 4, with the ball at x 0 and y at side 1's 3-yard line.
				// Entries 60 and 62 force playType 3.
				if (gameMode == 3 && (selectedOption == 61 || selectedOption == 63)) {
					playType = 4;
					ballSpotX = 0;
					ballSpotY = yardLineToPosition(1, 3);
				}
				if (gameMode == 3 && (selectedOption == 60 || selectedOption == 62)) {
					playType = 3;
				}
				lineUpHomeTeam();
				lineUpAwayTeam();
				if (playType == 0) {
					playType = 1;
				}
				// Every player is put back into formation (resetPlayer sets the speed cap), then
				// the user's player nearest the ball is selected.
				for (int i = 0; i < 16; i++) {
					resetPlayer(i);
				}
				selectNearestPiece();
				screenState = 9;
				playPhase = 0;
				freezeTimer = 1000L;
				if (playClock > 4000L) {
					// With more than 4 s on the play clock, the snap waits 2 or 3 s chosen at
					// random. Otherwise it snaps at once.
					snapCountdown = 2000 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0) * 1000;
				} else {
					snapCountdown = 0;
				}
				if (gameMode != 3) {
					buildStatPanel();
					hudVisible = true;
					hudDirty = true;
				}
				if (playType == 2) {
					int offsetX = 0;
					int offsetY = 0;
					int kickoffY;
					// Kickoffs frame the camera at a fixed depth, deeper when safetyKick is set.
					// They return before the play clock is armed.
					if (safetyKick) {
						kickoffY = -696;
					} else {
						kickoffY = -464;
					}
					resetScrollPosition(0, kickoffY);
					// -60000 puts the marker far off screen, hiding it for kickoffs and playType
					// 3.
					firstDownY = -60000;
					scrimmageY = -60000;
					return;
				}
				resetScrollPosition(ballSpotX, ballSpotY);
				if (playType == 3) {
					firstDownY = -60000;
					scrimmageY = -60000;
				} else {
					// The marker is offset from the ball by distanceToGo, with y equal to the
					// ball's y.
					firstDownY = distanceToGo + ballSpotY;
					scrimmageY = ballSpotY;
				}
				playClockActive = true;
				return;

			case 14:
				if (menuPage == 0) {
					if (menuPage == 0) {
						popupId = -1;
						if (frameCounter % 20 > 10) {
							screenGraphics.setColor(8388608);
						} else {
							screenGraphics.setColor(12434647);
						}
						// Rows sit at y = 210 - optionCount * 16 + i * 16. For example, with 4
						// options they run from 146 to 194, and the arrows go 5 pixels above the
						// first row and 15 pixels below the last.
						drawArrowHead(screenGraphics, 88, 210 - optionCount * 16 + 0 - 5, 1);
						drawArrowHead(screenGraphics, 88, 210 - optionCount * 16 + (optionCount - 1) * 16 + 15, 4);
					}
					if (isKeyPressed(131328)) {
						previousIndex = selectedOption;
						clearHeldKeys();
						if (selectedOption < optionCount - 1) {
							selectedOption++;
						} else {
							selectedOption = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(16388)) {
						previousIndex = selectedOption;
						clearHeldKeys();
						if (selectedOption > 0) {
							selectedOption--;
						} else {
							selectedOption = optionCount - 1;
						}
						needsRedraw = true;
					}
					if (pauseMenuOpen) {
						if (isKeyPressed(32784)) {
							previousIndex = selectedOption;
							clearHeldKeys();
							adjustOption(-1, optionKeys[selectedOption]);
							needsRedraw = true;
						}
						if (isKeyPressed(8224)) {
							previousIndex = selectedOption;
							clearHeldKeys();
							adjustOption(1, optionKeys[selectedOption]);
							needsRedraw = true;
						}
					}
				}
				if (needsRedraw) {
					if (fullRedraw) {
						if (previousState == 8) {
							updateViewTiles();
							redrawBackground();
							drawCoinToss(screenGraphics);
						} else {
							renderFrame(screenGraphics);
							drawGrid(screenGraphics, 0, 0, 176, 220, 0);
						}
					}
					if (menuPage == 0) {
						if (fullRedraw) {
							drawHeaderBar(screenGraphics, 0, 4, 176);
							drawText(screenGraphics, panelTitle, 88, 14, 12, 1);
							drawText(screenGraphics, getText(2996), 88, 34, 12, 1);
						}
						for (int i = 0; i < optionCount; i++) {
							if (i == selectedOption) {
								drawRoundedTab(screenGraphics, 33, 210 - optionCount * 16 + i * 16, 110, 12, 8388608, 0);
							} else if (i == previousIndex || fullRedraw) {
								drawRoundedTab(screenGraphics, 33, 210 - optionCount * 16 + i * 16, 110, 12, 3423317, 0);
							}
							// With editing on, only rows 1 through optionCount - 4 show a value
							// and left and right arrows. The first row and the last three are
							// plain labels.
							if (pauseMenuOpen && i != 0 && i < optionCount - 3) {
								if (i == selectedOption || i == previousIndex || fullRedraw) {
									drawText(screenGraphics, optionTexts[i] + ": " + labelFor(optionKeys[i]),
											88, 210 - optionCount * 16 + i * 16 + 10, 12, 1);
								}
								if (i == selectedOption) {
									screenGraphics.setColor(16777088);
									drawArrowHead(screenGraphics, 33, 210 - optionCount * 16 + i * 16 + 5, 8);
									drawArrowHead(screenGraphics, 143, 210 - optionCount * 16 + i * 16 + 5, 2);
								}
							} else if (i == selectedOption || i == previousIndex || fullRedraw) {
								drawText(screenGraphics, optionTexts[i], 88, 210 - optionCount * 16 + i * 16 + 10, 12, 1);
							}
						}
						if (showField) {
							drawParagraph(screenGraphics, getText(3055), 88, 50, 160, 30, 10, 1);
						} else if (showPlays) {
							drawParagraph(screenGraphics, getText(3083), 88, 50, 160, 30, 10, 1);
						}
					} else if (menuPage == 1) {
						overlayAnimation.setPosition(88, 110);
						overlayAnimation.setAnimation(popupId);
						overlayAnimation.update();
						overlayAnimation.draw(screenGraphics);
						int hint = -1;
						switch (popupId) {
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
								hint = 7 + messageVariant;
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
						// Hints are suppressed when hintMode is 1 and always suppressed in
						// gameMode 3.
						if (hintMode == 1 || gameMode == 3) {
							hint = -1;
						}
						if (hint >= 0) {
							drawPanelHeader(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
							screenGraphics.drawImage(badgeImage, 2, 159, 0);
							drawParagraph(screenGraphics, getText(hintTextIds[hint]), 52, 175, 118, 48, 10, 4);
						}
					}
					fullRedraw = false;
					needsRedraw = false;
				}
				if (isKeyHeld(65600)) {
					updateState();
				}
				// A timed popup closes itself after popupDuration ms, but only on page 1. A
				// duration of 0 never expires.
				if (popupDuration > 0 && currentTime - popupStart > popupDuration && menuPage == 1) {
					updateState();
					return;
				}
				break;

			case 15: {
				int slot = -1;
				int x = 0;
				int y = 0;
				switch (playType) {
					case 2:
						x = launchVelocityX;
						y = launchVelocityY;
						break;
					case 3:
						slot = findPasserOrKicker(0);
						x = unitScreenX[slot];
						y = unitScreenY[slot];
						break;
					case 4:
						slot = findHolder(0);
						x = unitScreenX[slot];
						y = unitScreenY[slot] - 2;
						break;
					default:
						break;
				}
				switch (kickStage) {
					case 0:
						// Stage 0 swings power between 0 and 6, one step every second frame,
						// reversing at each end. The first key press locks the power value.
						lives = 0;
						if (frameCounter % 2 == 0) {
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
							kickStage = 1;
							needsRedraw = true;
						}
						break;
					case 1:
						// Stage 1 bounces the gauge height between 0 and 48. It moves 2 pixels per
						// frame below 12 and 4 pixels at or above 12, so it speeds up toward the
						// top.
						if (randomPick == 0) {
							if (lives >= 12) {
								lives += 4;
							} else {
								lives += 2;
							}
							if (lives > 48) {
								lives = 48;
								randomPick = 1;
							}
						} else {
							if (lives >= 12) {
								lives -= 4;
							} else {
								lives -= 2;
							}
							if (lives < 0) {
								lives = 0;
								randomPick = 0;
							}
						}
						if (isKeyPressed(65600)) {
							clearHeldKeys();
							screenState = 9;
							// Power 0 to 6 is re-centred to -3 to +3 before it is used as the
							// scroll offset.
							setPlayerKickAim(findPasserOrKicker(getActiveTeam()), initialLives - 3, 128, 128);
						}
						break;
					default:
						break;
				}
				if (kickStage == 0) {
					if (needsRedraw) {
						renderFrame(screenGraphics);
						if (playType == 4) {
							buttonSpriteA.setAnimation(12);
							buttonSpriteA.setPosition(mapToViewX(0), 8);
							buttonSpriteA.update();
							buttonSpriteA.draw(screenGraphics);
						}
						hudIcons.setPosition(x, y);
						hudIcons.setAnimation(initialLives);
						hudIcons.update();
						hudIcons.draw(screenGraphics);
						drawHud();
						if (slot > -1) {
							// The selected slot is paired with slot 15 - slot, its counterpart in
							// the opposite half of the 16 players.
							recordUnitState(slot, 15 - slot);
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
				hudIcons.setAnimation(initialLives);
				hudIcons.setPosition(x, y);
				hudIcons.update();
				hudIcons.draw(screenGraphics);
				hudIcons.setAnimation(initialLives + 7);
				hudIcons.setPosition(x, y);
				// The fill frame is clipped to a band lives pixels tall ending 5 pixels
				// above y, so only that part of the gauge shows. The clip is then reset to the
				// full 176x220 screen.
				screenGraphics.setClip(0, y - 5 - lives, 176, lives);
				hudIcons.update();
				hudIcons.draw(screenGraphics);
				screenGraphics.setClip(0, 0, 176, 220);
				drawHud();
				if (slot > -1) {
					recordUnitState(slot, 15 - slot);
					return;
				}
				break;
			}

			case 17:
				screenState = 4;
				previousState = screenState;
				// An instant replay only starts for the popup tied to the current option mode, and
				// only when replayMode is 0. Otherwise play continues from state 4.
				if ((teamDefending[0] == 0 && popupId == 10 || teamDefending[0] == 1 && popupId == 14) && replayMode == 0) {
					replayPos = replayStart;
					// replayEnd is moved back to the last frame written, with -1 wrapping to 59 so
					// it stays inside the 60-frame ring.
					replayEnd--;
					if (replayEnd == -1) {
						replayEnd = 59;
					}
					replayDelay = 125;
					screenState = 18;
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
				if (isKeyPressed(131328) && replayDelay < 250) {
					replayDelay += 25;
				}
				if (isKeyPressed(16388) && replayDelay > 0) {
					replayDelay -= 25;
				}
				if (isKeyPressed(32784)) {
					// Stepping back moves two frames but never past replayStart, and the check
					// allows for wrap-around. For example, with start 58 and pos 0, 0 - 58 + 60 =
					// 2, so pos snaps to 58 instead of wrapping to 58 by subtraction.
					if (replayPos >= replayStart && replayPos - replayStart <= 2
							|| replayPos < replayStart && replayPos - replayStart + 60 <= 2) {
						replayPos = replayStart;
					} else {
						replayPos -= 2;
						if (replayPos < 0) {
							replayPos += 60;
						}
					}
					cursorRun = true;
				}
				if (isKeyPressed(8224)) {
					// This mirrors the backward step: it moves forward two frames, wraps modulo
					// 60, and clamps at replayEnd.
					if (replayPos <= replayEnd && replayEnd - replayPos <= 2
							|| replayPos > replayEnd && replayEnd - replayPos + 60 <= 2) {
						replayPos = replayEnd;
					} else {
						replayPos = (replayPos + 2) % 60;
					}
					cursorRun = true;
				}
				// The viewer exits when it has reached the last frame and the 1.5 s hold has run
				// out, or on either of the two exit keys. The camera saved before the replay is
				// restored so the live view resumes where it was.
				if (replayPos == replayEnd && stateTimer == 0L || isKeyPressed(4096) || isKeyPressed(2048)) {
					clearHeldKeys();
					screenState = previousState;
					setScrollTarget(ballVelocityX, ballVelocityY);
					syncScrollTarget();
					resetScrollDelta();
				}
				camX = replayFrames[replayPos][17][0];
				camY = replayFrames[replayPos][17][1];
				updateViewTiles();
				redrawBackground();
				for (int i = 0; i < 16; i++) {
					if (replayFrames[replayPos][i][0] >= 0) {
						short spriteIndex = replayFrames[replayPos][i][4];
						sprites[spriteIndex].setAnimation(replayFrames[replayPos][i][2]);
						sprites[spriteIndex].step = replayFrames[replayPos][i][3];
						sprites[spriteIndex].setPosition(replayFrames[replayPos][i][0], replayFrames[replayPos][i][1]);
						drawShadow(screenGraphics, replayFrames[replayPos][i][0], replayFrames[replayPos][i][1]);
						sprites[spriteIndex].draw(screenGraphics);
					}
				}
				if (replayFrames[replayPos][16][0] != -1) {
					ballSprite.setAnimation(replayFrames[replayPos][16][2]);
					ballSprite.step = replayFrames[replayPos][16][3];
					ballSprite.setPosition(replayFrames[replayPos][16][0], replayFrames[replayPos][16][1]);
					ballSprite.draw(screenGraphics);
				}
				if (!cursorRun && replayPos != replayEnd) {
					replayPos = (replayPos + 1) % 60;
				}
				// The hold is refreshed on every frame that is not the end frame. The countdown
				// therefore only starts once playback rests on replayEnd.
				if (replayPos != replayEnd) {
					stateTimer = 1500L;
				}
				if (stateTimer > 0L) {
					stateTimer -= frameDelta;
					if (stateTimer < 0L) {
						stateTimer = 0L;
					}
				}
				// This sleep sets the playback speed. The speed keys change it in 25 ms steps
				// within 0 to 250 ms, and it blocks this thread for that long on each frame.
				try {
					Thread.sleep(replayDelay);
				} catch (Exception ignored) {
				}
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 17);
				screenGraphics.fillRect(0, 203, 176, 17);
				int position;
				// Positions are unwrapped past the ring boundary before computing progress. For
				// example, with start 55, end 5 (65 after unwrapping) and pos 58, played = 3 and
				// total = 10, so 72 * 3 / 10 = 21 bar pixels are filled.
				if ((position = replayPos) < replayStart) {
					position += 60;
				}
				int played = position - replayStart;
				int end;
				if ((end = replayEnd) < replayStart) {
					end += 60;
				}
				int total = end - replayStart;
				for (int bar = 0; bar < 72 * played / total; bar++) {
					screenGraphics.setColor(blendColor(40960, 8388608, bar, 72));
					screenGraphics.fillRect(36 + bar, 4, 1, 10);
				}
				screenGraphics.setColor(16777215);
				screenGraphics.drawRect(35, 4, 71, 10);
				hudIcons.setAnimation(14);
				hudIcons.setPosition(1, 2);
				hudIcons.draw(screenGraphics);
				hudIcons.setAnimation(15);
				hudIcons.setPosition(106, 2);
				hudIcons.draw(screenGraphics);
				if (cursorRun) {
					hudIcons.setAnimation(16);
				} else {
					hudIcons.setAnimation(17);
				}
				hudIcons.setPosition(142, 2);
				hudIcons.draw(screenGraphics);
				if (frameCounter % 10 > 3) {
					currentFont.style.palette = 2;
					drawText(screenGraphics, getText(223), 88, 30, 12, 1);
					currentFont.style.palette = 0;
				}
				paintFooter(screenGraphics, -1, 0);
				return;
			}

			case 19:
				screenState = 17;
				if (pendingEvent >= 0) {
					openPopup(pendingEvent, 6000);
					pendingEvent = -1;
					return;
				}
				break;

			case 20:
				switch (panelKind) {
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
						drawTeamComparison(screenGraphics);
						break;
					case 7:
						isPlayerChosen = true;
						drawTeamComparison(screenGraphics);
						break;
					case 8:
						isDone = true;
						drawTeamComparisonRows(screenGraphics);
						break;
					case 9:
						firstRound = true;
						drawTeamComparisonRows(screenGraphics);
						break;
					default:
						break;
				}
				if (!hasKeyChange() && currentTime - panelOpenTime <= 5000L) {
					break;
				}
				clearHeldKeys();
				screenState = previousState;
				return;

			case 21:
				loadFormations();
				resetTeam(0);
				resetTeam(1);
				setSideTeam(0, homeTeam);
				setSideTeam(1, awayTeam);
				for (byte b = 0; b < 16; b++) {
					drawOrder[b] = b;
				}
				statIndex = 0;
				// Without a toss the kicking team comes straight from startingSide, with any
				// nonzero value meaning team 1.
				if (startingSide == 0) {
					kickingTeam = 0;
				} else {
					kickingTeam = 1;
				}
				if (coinSprite != null) {
					coinSprite.free();
					coinSprite = null;
				}
				System.gc();
				screenState = 11;
				return;

			case 22:
				if (needsRedraw && fullRedraw) {
					renderFrame(screenGraphics);
					drawGrid(screenGraphics, 0, 0, 176, 220, 0);
					paintFooter(screenGraphics, 144, 201);
				}
				paintPagedDialog(screenGraphics);
				if (isKeyHeld(262144)) {
					clearHeldKeys();
					if (helpPage > 0) {
						helpPage--;
					} else {
						selectedOption = 0;
						screenState = 14;
					}
					needsRedraw = true;
					fullRedraw = true;
				}
				if (isKeyHeld(69696)) {
					clearHeldKeys();
					// Help has pages 0 through 7. Paging past either end returns to the menu in
					// state 14 with the first item selected.
					if (helpPage < 7) {
						helpPage++;
					} else {
						selectedOption = 0;
						screenState = 14;
					}
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				break;

			case 25:
				if (teamScores[0] > teamScores[1]) {
					wonMatch = true;
				} else {
					wonMatch = false;
				}
				releaseResources();
				// Picks one of three message variants (0 to 2) for the result text tables.
				resultTextIndex = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 3;
				if (wonMatch) {
					if (playoffMatch == 10) {
						resultImage = loadImage(3, false, 9);
						trophySprite = loadSpriteWithPalette(4, 9, true, 0, homeTeam * 2 + homeUniform, true);
					} else {
						resultImage = loadImage(1, false, 9);
						trophySprite = loadSpriteWithPalette(2, 9, true, 0, homeTeam * 2 + homeUniform, true);
					}
				} else {
					resultImage = loadImage(0, true, 9);
				}
				needsRedraw = true;
				// Falls through so the result screen is drawn in the same call.
				screenState = 28;
				// falls through to draw the result screen
			case 28:
				if (needsRedraw) {
					screenGraphics.setColor(0);
					screenGraphics.fillRect(0, 0, 176, 220);
					if (wonMatch) {
						if (playoffMatch == 10) {
							screenGraphics.drawImage(resultImage, 0, 0, 0);
							trophySprite.setPosition(87, 167);
							trophySprite.setAnimation(0);
							trophySprite.update();
							trophySprite.draw(screenGraphics);
							currentFont.style.palette = 3;
							drawText(screenGraphics, getText(85), 88, 20, 12, 1);
							currentFont.style.palette = 0;
							drawParagraph(screenGraphics, getText(finalWinTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
						} else {
							screenGraphics.drawImage(resultImage, 88, 100, 3);
							trophySprite.setPosition(111, 148);
							trophySprite.setAnimation(0);
							trophySprite.update();
							trophySprite.draw(screenGraphics);
							currentFont.style.palette = 3;
							drawText(screenGraphics, getText(85), 88, 20, 12, 1);
							currentFont.style.palette = 0;
							drawParagraph(screenGraphics, getText(winTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
						}
						// The trophy sprite is freed right after its single paint. Later frames
						// only redraw when needsRedraw is set again.
						trophySprite.free();
						trophySprite = null;
					} else {
						screenGraphics.drawImage(resultImage, 88, 95, 3);
						currentFont.style.palette = 3;
						drawText(screenGraphics, getText(102), 88, 20, 12, 1);
						currentFont.style.palette = 0;
						drawParagraph(screenGraphics, getText(lossTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
					}
					drawText(screenGraphics, getText(201), 2, 215, 12, 4);
					needsRedraw = false;
				}
				if (isKeyHeld(69696)) {
					resultImage = null;
					drawText(screenGraphics, "LOADING", 88, 212, 12, 1);
					textData = null;
					System.gc();
					screenGraphics.setColor(6316128);
					screenGraphics.drawRect(44, 213, 88, 2);
					replaceCommand(loadMenuHash);
					return;
				}
				break;

			case 26:
				if (isKeyPressed(4096)) {
					clearHeldKeys();
					savedPlayRow = playRow;
					savedPlayColumn = playColumn;
					savedPlayGroup = playGroup;
					// All three row-count copies are reset to the defaults and the cursor is saved
					// before pausing. savedPickerState records which picker to reopen.
					for (int i = 0; i < 3; i++) {
						pausePlayCounts[i] = columnPlayCounts[i];
						savedPlayCounts[i] = columnPlayCounts[i];
						backupPlayCounts[i] = columnPlayCounts[i];
					}
					savedPickerState = 26;
					showPauseMenu();
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(262144)) {
					clearHeldKeys();
					selectDefaultPlay();
					screenState = 27;
					fullRedraw = true;
					needsRedraw = true;
					return;
				}
				if (playClockActive && playClock <= 0L || teamDefending[0] == 1 && decisionTimer <= 0L) {
					if (teamDefending[0] == 1 && decisionTimer <= 0L) {
						selectDefaultPlay();
						// When the decision timer runs out, a play is chosen automatically from
						// the current cursor. Each group spans 5 rows, so column base 10, row 2
						// and group 1 give index 17.
						selectedOption = columnBase[playColumn] + playRow + playGroup * 5;
						setFormation(0, selectedOption);
					}
					clearHeldKeys();
					screenState = previousState;
					setScrollTarget(ballVelocityX, ballVelocityY);
					syncScrollTarget();
					resetScrollDelta();
					playClockActive = true;
				}
				if (isKeyPressed(65600)) {
					clearHeldKeys();
					screenState = 27;
					// Column 2 offers one row on playType 4 with teamDefending[0] equal to 0, and
					// two rows otherwise. The other columns offer three groups, the last one
					// shorter when teamDefending[0] is 1.
					if (playColumn == 2) {
						if (playType == 4 && teamDefending[0] == 0) {
							groupPlayCounts[0] = 1;
						} else {
							groupPlayCounts[0] = 2;
						}
						playGroup = 0;
						playRow = 0;
					} else if (teamDefending[0] == 0) {
						groupPlayCounts[0] = 5;
						groupPlayCounts[1] = 5;
						groupPlayCounts[2] = 5;
						playGroup = 0;
						playRow = 0;
					} else {
						groupPlayCounts[0] = 5;
						groupPlayCounts[1] = 5;
						groupPlayCounts[2] = 4;
						playGroup = 0;
						playRow = 0;
					}
					fullRedraw = true;
					needsRedraw = true;
					return;
				}
				if (isKeyPressed(8224)) {
					clearHeldKeys();
					playColumn++;
					playRow = 0;
					if (playColumn > 2) {
						playColumn = 0;
					}
					needsRedraw = true;
				}
				if (isKeyPressed(32784)) {
					clearHeldKeys();
					playColumn--;
					playRow = 0;
					if (playColumn < 0) {
						playColumn = 2;
					}
					needsRedraw = true;
				}
				if (needsRedraw) {
					drawPlayChoice(screenGraphics);
					needsRedraw = false;
				}
				if (frameCounter % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrowHead(screenGraphics, 7, 125, 8);
				drawArrowHead(screenGraphics, 167, 125, 2);
				if (frameCounter % 10 > 3) {
					screenGraphics.setColor(12895232);
				} else {
					screenGraphics.setColor(16777215);
				}
				screenGraphics.drawRect(playColumn * 58, 70, 59, 129);
				updateClock();
				drawTimerInfo(screenGraphics, 15);
				// When the play clock is out but the game is not over, the delay popup is painted
				// on top and the popup id is cleared.
				if (playClock <= 0L && quarterTimeLeft > 0L) {
					popupId = -1;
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
						pausePlayCounts[i] = columnPlayCounts[i];
						savedPlayCounts[i] = columnPlayCounts[i];
						backupPlayCounts[i] = columnPlayCounts[i];
					}
					savedPlayRow = playRow;
					savedPlayColumn = playColumn;
					savedPlayGroup = playGroup;
					savedPickerState = 27;
					showPauseMenu();
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(262144) && playType != 2) {
					clearHeldKeys();
					screenState = 26;
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(2048)) {
					clearHeldKeys();
					mirrored = !mirrored;
					needsRedraw = true;
				}
				if (isKeyPressed(1024) && playType != 2) {
					clearHeldKeys();
					selectDefaultPlay();
					needsRedraw = true;
				}
				// Confirming waits 500 ms before leaving, so the choice can be seen. The same path
				// is taken when the play clock or the decision timer expires. frameCounter is zeroed
				// so the blink restarts.
				if (isKeyPressed(65600) || playClockActive && playClock <= 0L || teamDefending[0] == 1 && decisionTimer <= 0L) {
					clearHeldKeys();
					if (!confirming) {
						confirmTime = currentTime;
						confirming = true;
						frameCounter = 0;
					}
				}
				if (confirming && currentTime - confirmTime > 500L) {
					screenState = previousState;
					setScrollTarget(ballVelocityX, ballVelocityY);
					syncScrollTarget();
					resetScrollDelta();
					playClockActive = true;
					confirming = false;
					confirmTime = currentTime;
				}
				if (confirming) {
					needsRedraw = true;
				} else {
					if (isKeyPressed(8224)) {
						clearHeldKeys();
						playRow++;
						// Rows wrap within the current group's count from groupPlayCounts.
						if (playRow > groupPlayCounts[playGroup] - 1) {
							playRow = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(32784)) {
						clearHeldKeys();
						playRow--;
						if (playRow < 0) {
							playRow = groupPlayCounts[playGroup] - 1;
						}
						needsRedraw = true;
					}
					if (playColumn != 2) {
						if (isKeyPressed(131328)) {
							clearHeldKeys();
							playGroup++;
							playRow = 0;
							if (playGroup > 2) {
								playGroup = 0;
							}
							needsRedraw = true;
						}
						if (isKeyPressed(16388)) {
							clearHeldKeys();
							playGroup--;
							playRow = 0;
							if (playGroup < 0) {
								playGroup = 2;
							}
							needsRedraw = true;
						}
					}
				}
				if (needsRedraw) {
					drawPlaySelect(screenGraphics);
					needsRedraw = false;
				}
				if (frameCounter % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrowHead(screenGraphics, 7, 125, 8);
				drawArrowHead(screenGraphics, 167, 125, 2);
				if (playColumn != 2) {
					drawArrowHead(screenGraphics, 88, 74, 1);
					drawArrowHead(screenGraphics, 88, 85, 4);
				}
				updateClock();
				drawTimerInfo(screenGraphics, 0);
				if (playClock <= 0L && quarterTimeLeft > 0L) {
					popupId = -1;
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
						// firstWalker picks which half of the 16 player sprites (0 to 7 or 8 to
						// 15) walks out in steps 3 and 4 to 5. The two halves depend on
						// playerIsHome.
						if (playerIsHome) {
							firstWalker = 8;
							break;
						}
						firstWalker = 0;
						break;
					case 4:
					case 5:
						if (playerIsHome) {
							firstWalker = 0;
							break;
						}
						firstWalker = 8;
						break;
					default:
						break;
				}
				if (cutscenePhase >= 2 && cutscenePhase <= 6) {
					if (cutscenePhase >= 3 && cutscenePhase <= 5) {
						for (int walker = firstWalker; walker < firstWalker + 8; walker++) {
							drawShadow(screenGraphics, worldToViewX(walkerX[walker] - 64 + lastSlot), worldToViewY(walkerY[walker]) + 25);
							sprites[walker].setPosition(worldToViewX(walkerX[walker] - 64 + lastSlot), worldToViewY(walkerY[walker] + 25));
							sprites[walker].update();
							sprites[walker].draw(screenGraphics);
						}
					}
					screenGraphics.drawRegion(tunnelImage, 0, 0, tunnelImage.getWidth(), tunnelImage.getHeight(), 0,
							worldToViewX(96 + lastSlot), worldToViewY(249), 0);
					screenGraphics.drawRegion(tunnelImage, 0, 0, tunnelImage.getWidth(), tunnelImage.getHeight(), 2,
							worldToViewX(160 + tunnelImage.getWidth() - 64 + lastSlot), worldToViewY(249), 0);
					for (int i = 0; i < 10; i++) {
						cheerSprites[i].setPosition(worldToViewX(cheerX[i] - 64 + lastSlot), worldToViewY(cheerY[i] + 25));
						if (cutscenePhase > 3 && cutscenePhase < 6) {
							cheerSprites[i].setAnimation(cheerFramesActive[i]);
						} else {
							cheerSprites[i].setAnimation(cheerFramesIdle[i]);
						}
						cheerSprites[i].update();
						drawShadow(screenGraphics, worldToViewX(cheerX[i] - 64 + lastSlot), worldToViewY(cheerY[i] + 25));
						cheerSprites[i].draw(screenGraphics);
					}
					if (cutscenePhase == 4 || cutscenePhase == 5) {
						if (cutscenePhase >= 5) {
							gateSprite.setAnimation(1);
						} else {
							gateSprite.setAnimation(0);
							stopSound(5);
							stopSound(6);
							playSound(4, false, 1);
						}
						gateSprite.setPosition(worldToViewX(104 + lastSlot), worldToViewY(335));
						gateSprite.update();
						gateSprite.draw(screenGraphics);
						gateSprite.setPosition(worldToViewX(151 + lastSlot), worldToViewY(335));
						if (cutscenePhase >= 5) {
							gateSprite.update();
						}
						gateSprite.draw(screenGraphics);
					}
					for (int i = 0; i < 7; i++) {
						officialSprites[i].setPosition(worldToViewX(officialX[i] - 64 + lastSlot), worldToViewY(officialY[i] + 25));
						officialSprites[i].setAnimation(officialFrames[i]);
						officialSprites[i].update();
						drawShadow(screenGraphics, worldToViewX(officialX[i] - 64 + lastSlot), worldToViewY(officialY[i] + 25));
						officialSprites[i].draw(screenGraphics);
					}
				}
				if (cutscenePhase > 5) {
					drawCoinToss(screenGraphics);
				}
				if (cutscenePhase > 6 && cutscenePhase < 10) {
					if (hintMode == 1) {
						currentFont.style.palette = 2;
						drawText(screenGraphics, "LOADING", 88, 212, 12, 1);
						currentFont.style.palette = 0;
						screenGraphics.setColor(10485760);
						// The loading bar width grows with the step. For example, steps 7, 8 and 9
						// give 57, 66 and 75 of the 88 pixels.
						screenGraphics.fillRect(44, 213, 88 * cutscenePhase / 10 - 4, 2);
						screenGraphics.setColor(6316128);
						screenGraphics.drawRect(44, 213, 88, 2);
					} else {
						drawPanelHeader(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
						screenGraphics.drawImage(badgeImage, 2, 159, 0);
						// Steps 7 to 9 show loadingHintIds[0] to [2].
						drawParagraph(screenGraphics, getText(loadingHintIds[cutscenePhase - 7]), 56, 175, 120, 48, 10, 4);
					}
				}
				switch (cutscenePhase) {
					case 0:
						drawTeamPanel(screenGraphics);
						if (currentTime - cutsceneStart > 3000L) {
							if (lastSlot > 0) {
								scrollTargetX = 665;
								scrollTargetY = 1950;
							} else {
								scrollTargetX = -700;
								scrollTargetY = 1950;
							}
							cutsceneStart = currentTime;
							cutscenePhase++;
						}
						break;
					case 1:
						stepScrollFull();
						if (currentTime - cutsceneStart > 3000L) {
							if (lastSlot > 0) {
								scrollTargetX = 665;
								scrollTargetY = 1500;
							} else {
								scrollTargetX = -700;
								scrollTargetY = 1500;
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
									walkerX[i] = 185;
									walkerY[i] = 250;
									sprites[i].update();
									sprites[i].update();
									sprites[i].update();
								} else {
									walkerX[i] = 200;
									walkerY[i] = 250;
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
						// and three walkers play a pose. walkPause then goes 0 → 1 while posing
						// and to 2 when the pose finishes, after which walking resumes.
						if (cutscenePhase == 5 && walkPause == 0 && walkerY[firstWalker + 1] > 330) {
							walkPause++;
							stopSound(4);
							stopSound(6);
							stopSound(5);
							playSound(3, false, 2);
							sprites[firstWalker].setAnimation(61);
							sprites[firstWalker + 1].setAnimation(58);
							sprites[firstWalker + 2].setAnimation(62);
						}
						if (walkPause != 1) {
							// each walker follows the one ahead at a 32 pixel gap
							for (int walker = firstWalker; walker < firstWalker + 8; walker++) {
								if (walker == firstWalker) {
									walkerY[walker] += 2;
								} else if (walkerY[walker - 1] - walkerY[walker] > 32) {
									walkerY[walker] += 2;
								}
							}
							// The step ends when the last of the 8 walkers passes y 450.
							if (walkerY[firstWalker + 8 - 1] > 450) {
								cutscenePhase++;
								cutsceneStart = currentTime;
								scrollTargetX = 0;
								scrollTargetY = 0;
							}
							break;
						}
						if (sprites[firstWalker + 1].isAnimationDone()) {
							sprites[firstWalker].setAnimation(6);
							sprites[firstWalker + 1].setAnimation(6);
							sprites[firstWalker + 2].setAnimation(6);
							walkPause++;
						}
						break;
					case 4:
						if (gateSprite.isAnimationDone()) {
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
							stepDone = false;
						}
						break;
					case 7:
						// stepDone makes the release or load work in steps 7 and 8 run only
						// once per step. It is cleared on entry to step 7 and is set again after
						// each step's work.
						if (!stepDone) {
							gateSprite.free();
							freeSound(4);
							freeSound(6);
							officialSprites[0].free();
							gateSprite = null;
							for (int i = 0; i < 7; i++) {
								officialSprites[i] = null;
							}
							titleImage = null;
							tunnelImage = null;
							System.gc();
							stepDone = true;
						}
						stepCutscenePage();
						break;
					case 8:
						if (!stepDone) {
							initTeams();
							createSprites();
							initLayers();
							coinStep = 0;
							showTimer = false;
							buildingSprites = true;
							listSpriteA = loadSprite(2, 3, true, false);
							buildingSprites = false;
							listSpriteB = loadSprite(2, 3, true, true);
							listSpriteA.setAnimation(0);
							listSpriteB.setAnimation(1);
							System.gc();
							stepDone = true;
						}
						stepCutscenePage();
						break;
					case 9:
						loadSound(7, false, 10);
						loadSound(8, false, 10);
						loadSound(9, false, 10);
						loadSound(10, false, 10);
						loadSound(11, false, 10);
						loadSound(12, false, 10);
						loadSound(13, false, 10);
						loadSound(14, false, 10);
						loadSound(15, false, 10);
						System.gc();
						screenState = 8;
						break;
					default:
						break;
				}
				if (cutscenePhase < 6) {
					updateSnowflakes(screenGraphics);
					drawSnowflakes(screenGraphics);
					drawText(screenGraphics, getText(0), 2, 215, 12, 4);
					// Skipping jumps straight to step 7. Everything is drawn once so the frame is
					// not left blank, and the remaining load steps still run.
					if (isKeyHeld(69696)) {
						stopSound(4);
						stopSound(6);
						stopSound(5);
						cutsceneStart = currentTime;
						scrollTargetX = 0;
						scrollTargetY = 0;
						syncScrollTarget();
						updateViewTiles();
						redrawBackground();
						drawBackground(screenGraphics);
						drawCoinToss(screenGraphics);
						cutscenePhase = 7;
						return;
					}
				}
				break;

			case 31:
				// cheerleader intro
				if (dancePhase > 0) {
					updateViewTiles();
					redrawBackground();
					drawBackground(screenGraphics);
					if (dancePhase < 5) {
						for (int i = 0; i < 10; i++) {
							cheerSprites[i].setPosition(mapToViewX(danceX[i]), mapToViewY(danceY[i]));
							// When the scene is mirrored (lastSlot -1), moves 12 and 13 swap
							// frames so sideways steps face the right way.
							if (lastSlot != 1) {
								// mirrored side swaps the left and right moves
								if (danceMoves[i + danceStep[i] * 10] == 13) {
									cheerSprites[i].setAnimation(12);
								} else if (danceMoves[i + danceStep[i] * 10] == 12) {
									cheerSprites[i].setAnimation(13);
								} else {
									cheerSprites[i].setAnimation(danceMoves[i + danceStep[i] * 10]);
								}
							} else {
								cheerSprites[i].setAnimation(danceMoves[i + danceStep[i] * 10]);
							}
							if (dancePhase > 2) {
								switch (danceMoves[i + danceStep[i] * 10]) {
									case 12:
										// Moves 12 and 13 shift a dancer 3 pixels sideways, scaled
										// by lastSlot. Moves 16 and 17 shift 3 pixels
										// vertically.
										danceX[i] -= 3 * lastSlot;
										break;
									case 13:
										danceX[i] += 3 * lastSlot;
										break;
									case 16:
										danceY[i] += 3;
										break;
									case 17:
										danceY[i] -= 3;
										break;
									default:
										break;
								}
								if (cheerSprites[i].isAnimationDone()) {
									danceStep[i]++;
									if (danceStep[i] > 9) {
										danceStep[i] = 0;
									}
								}
							}
							cheerSprites[i].update();
							drawShadow(screenGraphics, mapToViewX(danceX[i]), mapToViewY(danceY[i]));
							cheerSprites[i].draw(screenGraphics);
						}
					}
					drawText(screenGraphics, getText(0), 2, 215, 12, 4);
					// Skipping frees the dance arrays and stops all three sounds before going to
					// state 4.
					if (isKeyHeld(69696)) {
						danceStep = null;
						danceX = null;
						danceY = null;
						stopSound(0);
						stopSound(1);
						stopSound(5);
						screenState = 4;
						return;
					}
				}
				switch (dancePhase) {
					case 0:
						scrollTargetX = 0;
						scrollTargetY = 0;
						syncScrollTarget();
						danceStep = new int[10];
						danceX = new int[10];
						danceY = new int[10];
						// The scene side is picked at random as either +1 or -1. It mirrors the
						// dancers' start x and the camera target of ±800.
						if (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0) % 2 == 0) {
							lastSlot = 1;
						} else {
							lastSlot = -1;
						}
						scrollTargetX = 800 * lastSlot;
						scrollTargetY = 1500;
						for (int i = 0; i < 10; i++) {
							danceX[i] = danceStartX[i] * lastSlot;
							danceY[i] = danceStartY[i];
						}
						danceStart = currentTime;
						dancePhase++;
						break;
					case 1:
						stepScrollFull();
						if (currentTime - danceStart > 3000L) {
							stopMatchSounds();
							playSound(5, false, 1);
							syncScrollTarget();
							danceStart = currentTime;
							dancePhase++;
						}
						break;
					case 2:
						if (currentTime - danceStart > 3000L) {
							stopSound(5);
							if (lastSlot == 1) {
								playSound(0, false, 2);
							} else {
								playSound(1, false, 2);
							}
							danceStart = currentTime;
							dancePhase++;
						}
						break;
					case 3:
						// The dance lasts 20 s, and then the looping sound starts as the camera
						// pans away.
						if (currentTime - danceStart > 20000L) {
							if (lastSlot == 1) {
								stopSound(0);
							} else {
								stopSound(1);
							}
							playSound(5, true, 1);
							scrollTargetX = 0;
							scrollTargetY = 2000;
							danceStart = currentTime;
							dancePhase++;
						}
						break;
					case 4:
						stepScrollFull();
						if (currentTime - danceStart > 3000L) {
							danceStep = null;
							danceX = null;
							danceY = null;
							syncScrollTarget();
							danceStart = currentTime;
							dancePhase++;
						}
						break;
					case 5:
						drawTeamPanel(screenGraphics);
						if (currentTime - danceStart > 3000L) {
							stopSound(5);
							screenState = 4;
						}
						break;
					default:
						break;
				}
				if (dancePhase > 1) {
					updateSnowflakes(screenGraphics);
					drawSnowflakes(screenGraphics);
					return;
				}
				break;

			default:
				// Unknown states fall back to freeing match data and loading the menu screen.
				releaseResources();
				textData = null;
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				drawText(screenGraphics, "LOADING", 88, 212, 12, 1);
				System.gc();
				screenGraphics.setColor(6316128);
				screenGraphics.drawRect(44, 213, 88, 2);
				replaceCommand(loadMenuHash);
				break;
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
            graphics.drawImage(homeLogo, 25, 132, 3);
            graphics.setColor(12434647);
            for (s = 44; s <= 132; s += 44) {
                graphics.fillRect(s, 170, 2, 24);
            }
            graphics.fillRect(2, 170, 172, 2);
            graphics.fillRect(2, 182, 172, 2);
            drawText(graphics, panelTitle, 88, 147, 12, 1);
            if (statIndex >= 0) {
                graphics.fillRect(88, 158, 2, 24);
               currentFont.style.palette = 1;
                drawText(graphics, nameTable[statIndex], 5, 167, 12, 4);
                // The number shown comes from the first entry of row statIndex in the first layout
                // block, so statIndex must be a valid row of both nameTable and teamRosters[0].
                drawText(graphics, new StringBuffer().append("#").append(teamRosters[0][statIndex][0]).toString(), 132, 167, 12, 1);
             currentFont.style.palette = 0;
            }
            for (s = 0; s < 4; s++) {
                // panelColumnTextIds holds four label ids per level, so level 2 reads entries 8 to 11;
                // panelKind past the table's end throws.
                drawText(graphics, getText(panelColumnTextIds[s + panelKind * 4]), 22 + s * 44, 181, 12, 1);
                drawText(graphics, panelValues[s], 22 + s * 44, 193, 12, 1);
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
            // State 5 picks one of two headings by overtime; every other state shares a third
            // heading.
            if (playPhase == 5) {
                if (overtime) {
                    drawText(graphics, getText(163), 88, 15, 12, 1);
                } else {
                    drawText(graphics, getText(386), 88, 15, 12, 1);
                }
            } else {
                drawText(graphics, getText(395), 88, 15, 12, 1);
            }
            drawPanelHeader(graphics, 0, 60, 176, 26, 7368863, 0, 11053256, 12434647, 14474474);
            drawPanelHeader(graphics, 0, 86, 176, 20, 7368863, 0, 11053256, 12434647, 14474474);
            graphics.drawImage(homeLogo, 25, 65, 3);

            graphics.drawImage(awayLogo, 151, 65, 3);
            drawText(graphics, getText(408), 35, 100, 12, 1);
            drawText(graphics, getText(415), 141, 100, 12, 1);
            graphics.setColor(12434647);
            graphics.fillRect(88, 91, 2, 10);
            drawCheckerBox(graphics, 0, 108, 176, 68, 11053256, 7368863, 0, 16777215);
            drawText(graphics, getText(427), 88, 125, 12, 1);
            drawText(graphics, getText(433), 88, 135, 12, 1);
            drawText(graphics, new StringBuffer().append(getText(453)).append(" ").append(getText(484)).toString(), 88, 145, 12, 1);
            drawText(graphics, new StringBuffer().append(getText(461)).append(" ").append(getText(484)).toString(), 88, 155, 12, 1);
            drawText(graphics, getText(469), 88, 165, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(teamScores[0]).toString(), 35, 125, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(teamScores[1]).toString(), 141, 125, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(firstDowns[0]).toString(), 35, 135, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(firstDowns[1]).toString(), 141, 135, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(rushingYards[0]).toString(), 35, 145, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(rushingYards[1]).toString(), 141, 145, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(passingYards[0]).toString(), 35, 155, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(passingYards[1]).toString(), 141, 155, 12, 1);
            // The last row is a sum of the two rows above it, worked out at draw time rather than
            // stored.
            drawText(graphics, new StringBuffer().append("").append(rushingYards[0] + passingYards[0]).toString(), 35, 165, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(rushingYards[1] + passingYards[1]).toString(), 141, 165, 12, 1);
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
            graphics.drawImage(homeLogo, 141, 75, 3);
            graphics.drawImage(awayLogo, 35, 130, 3);
            drawText(graphics, getText(408), 35, 77, 12, 1);
            drawText(graphics, getText(415), 141, 129, 12, 1);


                   // The font style is switched on the shared currentFont font and must be reset to 0
                   // afterwards, or every later text call keeps the bold style.
                   currentFont.style.palette = 1;
                drawText(graphics, homeName, 35, 89, 12, 1);
                drawText(graphics, awayName, 141, 141, 12, 1);
             currentFont.style.palette = 0;

            // score digits: ones digit, then tens digit if present
            bannerAnimation.setPosition(88, 84);
            // The sprite frame is the digit itself, so a score of 27 paints frame 7 at x 88, then
            // frame 2 at x 72; a score under 10 paints only one digit.
            bannerAnimation.setAnimation(teamScores[0] % 10);
            // update advances past the frame just set, so the painted frame is one after the
            // digit; the frame sequence must be laid out with that offset in mind.
            bannerAnimation.update();
            bannerAnimation.draw(graphics);
            if (teamScores[0] / 10 > 0) {
                bannerAnimation.setPosition(72, 84);
                // The extra % 10 keeps the frame in 0 to 9 for scores of 100 or more, though the
                // hundreds digit is then not shown.
                bannerAnimation.setAnimation(teamScores[0] / 10 % 10);
                bannerAnimation.update();
                bannerAnimation.draw(graphics);
            }

            bannerAnimation.setPosition(88, 135);
            bannerAnimation.setAnimation(teamScores[1] % 10);
            bannerAnimation.update();
            bannerAnimation.draw(graphics);
            if (teamScores[1] / 10 > 0) {
                bannerAnimation.setPosition(72, 135);
                bannerAnimation.setAnimation(teamScores[1] / 10 % 10);
                bannerAnimation.update();
                bannerAnimation.draw(graphics);
            }

            if (playPhase == 6) {
                drawText(graphics, "END OF GAME", 88, 110, 12, 1);
            } else {
                // quarter counts from 1, so quarter 1 reads ordinalTextIds[0]; quarter 0 here would
                // index -1 and throw.
                drawText(graphics, new StringBuffer().append("END OF ").append(getText(ordinalTextIds[currentQuarter - 1])).append(" QUARTER").toString(),88, 110, 12, 1);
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
        if (fullRedraw) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 32, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawStripedBar(graphics, 164, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawText(graphics, getText(286), 88, 13, 12, 1);
            if (playType!=2) {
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
            // playType is 2, where it shows 10.
            if (firstDownY >= 1164) {
                if (Math.abs(firstDownY) != 60000 && playType!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (distanceToGo / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(distanceToGo / 23).toString();
            }
            if ( extraPointDown == 1) {
                drawText(graphics, "PAT", 36, 35, 12, 1);
            } else {
                // currentDown is forced to at least 1 so the ordinalTextIds lookup below never uses a
                // negative index; this write changes the field itself, not only the display.
                if( currentDown <= 0) {
                     currentDown = 1;
                }
                drawText(graphics, new StringBuffer().append(getText(ordinalTextIds[currentDown - 1])).append(" & ").append(temp).toString(), 36, 35, 12, 1);
            }
            // ballSpotY / 23 gives yards from midfield; the sign picks the arrow direction and the
            // side, so -10 shows 40 with the arrow pointing one way and +10 shows 40 pointing the
            // other.
            int c = ballSpotY / 23;
            graphics.setColor(16777215);
            if (c < 0) {
                c = 50 + c;
                drawArrowHead(graphics, 145, 29, 4);
            } else {
                c = 50 - c;
                drawArrowHead(graphics, 145, 32, 1);
            }
            drawText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 105, 35, 12, 1);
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
            fullRedraw = false;
        }
        drawTimerInfo(graphics, 0);
        drawSparkleBox(graphics, 0, 68, 174, 130, 0, 16777215, 12434647, 14474474, 11053256);
        graphics.setColor(16777215);
        graphics.drawRect(116, 56, 58, 12);
        graphics.setColor(12434647);
        graphics.drawRect(117, 57, 56, 12);
        graphics.setColor(11053256);
        graphics.fillRect(118, 58, 55, 12);
        if (playColumn == 0) {
            drawText(graphics, new StringBuffer().append(getText(325)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageR, 150, 75, 3);
        } else if (playColumn == 1) {
            drawText(graphics, new StringBuffer().append(getText(330)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageQ, 150, 75, 3);
        } else if (playColumn == 2) {
            drawText(graphics, new StringBuffer().append(getText(334)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(kickPlayIcon, 150, 75, 3);
        }
        // selectedOption indexes optionTexts: the row's base offset from columnBase, plus the column, plus
        // five per playGroup step, so base 3, column 1, flag 2 gives 14.
        selectedOption = columnBase[playColumn] + playRow + playGroup * 5;
        // The page text shows column + 1 out of the count in groupPlayCounts, so the first column reads as
        // 1.
        drawText(graphics, new StringBuffer().append(optionTexts[selectedOption]).append(" ").append(playRow + 1).append("/").append(groupPlayCounts[playGroup]).toString(), 88, 182, 12, 1);
        if (playType!=2) {
            drawText(graphics, "COACH (#)", 171, 196, 12, 8);
            drawText(graphics, "FLIP (*)", 2, 196, 12, 4);
        }
        if (playColumn != 2) {
             currentFont.style.palette = 3;
            drawText(graphics, getText(playGroupTextIds[playGroup]), 88, 84, 12, 1);
              currentFont.style.palette = 0;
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
         // Loads the play chosen by selectedOption before the eight units below read its paths and
         // positions.
         setFormation(0, selectedOption);
        for (factorY = 0; factorY < 8; factorY++) {
            if (playType!=2) {
            drawPathWithMarkers(graphics, factorY, true);
            }
        }
        for (factorY = 0; factorY < 8; factorY++) {
            if (playType!=2) {
            drawPath(graphics, factorY, true);  
            }
        }
        // Eight units are drawn from the first column of routeX and routeY after converting
        // them to screen coordinates.
        for (factorY = 0; factorY < 8; factorY++) {
            s = worldToDiagramX(routeX[factorY][0]);
            factorX = worldToDiagramY(routeY[factorY][0]);
            // When teamDefending[0] is nonzero the markers move 20 pixels down, and 60 in all when
            // playType is 2.
            if (teamDefending[0] != 0) {
                factorX += 20;
                if (playType==2) {
                factorX += 40;
                }
            }
            graphics.setColor(16777215);
            graphics.fillRect(s - 1, factorX - 1, 3, 3);
            pickRouteColor(factorY);
            graphics.drawRect(s - 1, factorX - 1, 3, 3);
            // Action 12 marks a unit with an extra yellow square 7 pixels wide around its marker.
            if (assignments[factorY] == 12) {
                graphics.setColor(16776960);
                graphics.drawRect(s - 3, factorX - 3, 7, 7);
            }
        }
        // while an exit is pending the border blinks, drawn doubled in gold while the hold timer runs
        if (confirming && frameCounter % 10 > 5 || !confirming) {
            graphics.setColor(16777215);
            graphics.drawRect(12, 90, 151, 79);
            return;
        }
        // On the other pending frames the border is gold and doubled while playClock is above
        // zero.
        if (playClock > 0) {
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
        if (fullRedraw) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 47, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);

            drawStripedBar(graphics, 164, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawText(graphics, getText(286), 88, 13, 12, 1);
            graphics.setColor(0);
            graphics.fillRect(72, 26, 14, 14);
            graphics.fillRect(90, 26, 14, 14);

             currentFont.style.palette = 3;
            drawText(graphics, new StringBuffer().append("").append(teamScores[0]).toString(), 86, 36, 12, 8);
            drawText(graphics, new StringBuffer().append("").append(teamScores[1]).toString(), 91, 36, 12, 4);
             currentFont.style.palette = 0;
            drawText(graphics, getText(408), 72, 36, 12, 8);
            drawText(graphics, getText(415), 105, 36, 12, 4);
            // One small marker per point in timeoutsLeft: the home side fills left to right from x 16,
            // the away side right to left from x 156, 6 pixels apart.
            for (int s = 0; s < timeoutsLeft[0]; s++) {
                graphics.setColor(16777088);
                graphics.fillRect(16 + s * 6, 31, 3, 3);
                graphics.setColor(0);
                graphics.drawRect(16 + s * 6, 31, 3, 3);
            }

            for (int s = 0; s < timeoutsLeft[1]; s++) {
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
            if (firstDownY >= 1164) {
                if (Math.abs(firstDownY) != 60000 && playType!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (distanceToGo / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(distanceToGo / 23).toString();
            }
            if ( extraPointDown == 1) {
                drawText(graphics, "PAT", 36, 50, 12, 1);
            } else {
                if( currentDown <= 0) {
                     currentDown = 1;
                }
                drawText(graphics, new StringBuffer().append(getText(ordinalTextIds[currentDown - 1])).append(" & ").append(temp).toString(), 36, 50, 12, 1);
            }
            int c = ballSpotY / 23;
            graphics.setColor(16777215);
            if (c < 0) {
                c = 50 + c;
                drawArrowHead(graphics, 147, 44, 4);
            } else {
                c = 50 - c;
                drawArrowHead(graphics, 147, 47, 1);
            }
            drawText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 104, 50, 12, 1);
            fullRedraw = false;
        }
        drawTimerInfo(graphics, 15);
        graphics.setColor(12434647);
        graphics.fillRect(0, 70, 176, 130);
        graphics.setColor(0);
        graphics.drawRect(1, 71, 173, 128);
        drawGrid(graphics, 0, 70, 176, 130, 0);
        graphics.setColor(12434647);
        // The highlighted column is playColumn times 58 pixels from the left, so playColumn is
        // expected to be 0, 1 or 2, matching the three choices drawn below.
        graphics.fillRect(playColumn * 58, 70, 59, 129);
        drawText(graphics, getText(325), 30, 105, 12, 1);
        drawText(graphics, getText(330), 90, 105, 12, 1);
        drawText(graphics, getText(334), 150, 105, 12, 1);
        // All three choices use the same second label, picked by whether teamDefending[0] is zero.
        if (teamDefending[0] == 0) {
            drawText(graphics, getText(309), 30, 115, 12, 1);
            drawText(graphics, getText(309), 90, 115, 12, 1);
            drawText(graphics, getText(309), 150, 115, 12, 1);
        } else {
            drawText(graphics, getText(317), 30, 115, 12, 1);
            drawText(graphics, getText(317), 90, 115, 12, 1);
            drawText(graphics, getText(317), 150, 115, 12, 1);
        }
        graphics.drawImage(imageR, 30, 140, 3);
        graphics.drawImage(imageQ, 90, 140, 3);
        graphics.drawImage(kickPlayIcon, 150, 140, 3);
    }

    /**
     * Paints one of eight tutorial pages picked by helpPage (0-7), but only when needsRedraw is
     * set, and clears it afterwards. Any other helpPage value draws just the frame and the page
     * footer.
     */
    public final void paintPagedDialog(Graphics g) {
        if (needsRedraw) {
            // fullRedraw is used as a one-shot flag to draw the header bar only on the first paint
            // after a dialog opens.
            if (fullRedraw) {
                drawHeaderBar(g, 18, 4, 140);
                drawText(g, "TUTORIAL", 88, 14, 12, 1);
            }
            drawGrid(g, 4, 30, 168, 160, 1);
            // textBank is held at 1 while the page body is drawn and put back to 0 afterwards.
            textBank = 1;
            switch (helpPage) {
                case 0:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(65), 88, 45, 12, 1);
                    // Rows 0-3 are numbered 1-4 and rows 4-7 are numbered 6-9, skipping 5.
                    for (int i = 0; i < 8; i++) {
                        if (i > 3) {
                            drawText(g, (i + 2) + "", 41, 65 + i * 12, 12, 1);
                        } else {
                            drawText(g, (i + 1) + "", 41, 65 + i * 12, 12, 1);
                        }
                    }

                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawText(g, getText(0) + getText(8), 43, 65, 12, 4);
                    drawText(g, getText(0) + getText(16), 43, 77, 12, 4);
                    drawText(g, getText(0) + getText(19), 43, 89, 12, 4);
                    drawText(g, getText(0) + getText(28), 43, 101, 12, 4);
                    drawText(g, getText(0) + getText(33), 43, 113, 12, 4);
                    drawText(g, getText(0) + getText(39), 43, 125, 12, 4);
                    drawText(g, getText(0) + getText(49), 43, 137, 12, 4);
                    drawText(g, getText(0) + getText(54), 43, 149, 12, 4);
                    break;
                case 1:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(83), 88, 45, 12, 1);
                    drawText(g, "5", 36, 65, 12, 1);
                    drawText(g, "*", 36, 77, 12, 1);
                    drawText(g, "0", 36, 89, 12, 1);
                    drawText(g, "#", 36, 101, 12, 1);

                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawText(g, ":" + getText(194), 38, 65, 12, 4);
                    drawText(g, ":" + getText(208), 38, 77, 12, 4);
                    drawText(g, ":" + getText(228), 38, 89, 12, 4);
                    drawText(g, ":" + getText(248), 38, 101, 12, 4);
                    drawParagraph(g, getText(263), 88, 108, 160, 30, 10, 1);
                    drawParagraph(g, getText(314), 88, 130, 160, 45, 10, 1);
                    break;
                case 2:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(107), 88, 45, 12, 1);
                    drawParagraph(g, getText(393), 88, 65, 160, 30, 10, 1);
                    drawParagraph(g, getText(416), 88, 101, 160, 30, 10, 1);
                    drawParagraph(g, getText(461), 88, 137, 160, 30, 10, 1);

                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawText(g, getText(208) + ":", 88, 65, 12, 1);
                    drawText(g, getText(228) + ":", 88, 101, 12, 1);
                    drawText(g, getText(248) + ":", 88, 137, 12, 1);
                    break;
                case 3:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(130), 88, 45, 12, 1);
                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(491), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(568), 88, 105, 160, 45, 10, 1);
                    drawParagraph(g, getText(619), 88, 145, 145, 45, 10, 1);
                    break;
                case 4:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(130), 88, 45, 12, 1);
                    drawText(g, getText(797), 18, 115, 12, 4);
                    drawText(g, getText(803), 18, 127, 12, 4);
                    drawText(g, getText(810), 18, 139, 12, 4);
                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(651), 88, 60, 160, 45, 10, 1);
                    drawText(g, getText(754), 55, 115, 12, 4);
                    drawText(g, getText(761), 55, 127, 12, 4);
                    drawText(g, getText(779), 55, 139, 12, 4);

                    break;
                case 5:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(146), 88, 45, 12, 1);
                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(1166), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(814), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(880), 88, 140, 160, 30, 10, 1);
                    break;
                case 6:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(158), 88, 45, 12, 1);
                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(923), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(985), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(1061), 88, 140, 160, 45, 10, 1);
                    break;
                case 7:
                    currentFont.style.palette = Font.STYLE_UNDERLINED;
                    drawText(g, getText(174), 88, 45, 12, 1);
                    currentFont.style.palette = Font.STYLE_BOLD;
                    drawParagraph(g, getText(1139), 88, 60, 160, 45, 10, 1);
                    drawParagraph(g, getText(1166), 88, 100, 160, 45, 10, 1);
                    drawParagraph(g, getText(1211), 88, 140, 160, 45, 10, 1);
                    break;
            }
            textBank = 0;
            // The font style is reset to plain so later text is not drawn in the bold style the
            // page body left set.
            currentFont.style.palette = Font.STYLE_PLAIN;
            drawText(g, "PAGE " + (helpPage + 1) + "/" + 8, 88, 215, 12, 1);
            fullRedraw = false;
            needsRedraw = false;
        }
    }

    public final void showPauseMenu() {
        selectedOption = 0;
        optionCount = 9;
        optionTexts = null;
        panelTitle = getText(61);
        optionTexts = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            optionTexts[i] = getText(optionKeys[i]);
        }
        menuPage = 0;
        selectedOption = 0;
        needsRedraw = true;
        pauseMenuOpen = true;
        // previousState is only saved when leaving a non-dialog state; reopening over an open
        // dialog (state 14) keeps the screen to return to.
        if (screenState != 14) {
            previousState = screenState;
        }
        fullRedraw = true;
        screenState = 14;
    }

    public final void showExitDialog() {
        exitQuestionOpen = true;
        optionCount = 2;
        optionTexts = null;
        panelTitle = getText(213);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuPage = 0;
        selectedOption = 1;
        needsRedraw = true;
        pauseMenuOpen = true;
        if (screenState != 14) {
            previousState = screenState;
        }
        fullRedraw = true;
        screenState = 14;
    }

    public final void showQuitMatchDialog() {
        cancelPending = true;
        optionCount = 2;
        optionTexts = null;
        panelTitle = getText(3014);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuPage = 0;
        selectedOption = 1;
        needsRedraw = true;
        pauseMenuOpen = true;
        if (screenState != 14) {
            previousState = screenState;
        }
        fullRedraw = true;
        screenState = 14;
    }

    public final void showCoinCallDialog() {
        selectedOption = 0;
        optionCount = 2;
        optionTexts = null;
        panelTitle = getText(51);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(5);
        optionTexts[1] = getText(11);
        menuPage = 0;
        selectedOption = 0;
        needsRedraw = true;
        if (screenState != 14) {
            previousState = screenState;
        }
        fullRedraw = true;
        screenState = 14;
    }

    public final void showKickOrReceiveDialog() {
        selectedOption = 0;
        optionCount = 2;
        optionTexts = null;
        panelTitle = getText(51);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(72);
        optionTexts[1] = getText(77);
        menuPage = 0;
        selectedOption = 0;
        needsRedraw = true;
        if (screenState != 14) {
            previousState = screenState;
        }
        fullRedraw = true;
        screenState = 14;
    }

    public final void openPlayPicker() {
        challengeOpen = true;
        selectedOption = 0;
        optionCount = 67;
        optionTexts = null;
        optionTexts = new String[optionCount];
        int tmpId = 647;
        // Text ids are not contiguous: each next id is tmpId plus nextStep(tmpId), starting from
        // 647, for 67 entries.
        for (int i = 0; i < 67; i++) {
            optionTexts[i] = getText(tmpId);
            tmpId += getTextLength(tmpId);
        }
        if (gameMode == 3) {
            teamScores[0] = 0;
            teamScores[1] = 0;
        }
        // savedPickerState 0 means a fresh start with per-group defaults; a nonzero savedPickerState holds the
        // state to resume, and it is cleared after use.
        if (savedPickerState == 0) {
            if (teamDefending[0] == 0) {
                columnPlayCounts[0] = 15;
                columnPlayCounts[1] = 15;
                columnPlayCounts[2] = 2;
                columnBase[0] = 2;
                columnBase[1] = 17;
                columnBase[2] = 60;

                groupPlayCounts[0] = 5;
                groupPlayCounts[1] = 5;
                groupPlayCounts[2] = 5;
            } else {
                columnPlayCounts[0] = 14;
                columnPlayCounts[1] = 14;
                columnPlayCounts[2] = 2;
                columnBase[0] = 32;
                columnBase[1] = 46;
                columnBase[2] = 62;

                groupPlayCounts[0] = 5;
                groupPlayCounts[1] = 5;
                groupPlayCounts[2] = 4;
            }
            if (screenState != 26) {
                previousState = screenState;
            }
            screenState = 26;
            selectDefaultPlay();
            fullRedraw = true;
            needsRedraw = true;
            // decisionTimer is always reset, but playClock only when playClockActive is false, so a
            // pending wait keeps its timer.
            decisionTimer = 20000L;
            if (!playClockActive) {
                playClock = 40000L;
            }
            // playType 4 and 2 return early with screenState 27 and skip the final playClockActive =
            // true; playType 2 leaves it false.
            if (playType == 4) {
                playColumn = 2;
                playClockActive = true;
                playGroup = 0;
                if ((teamDefending[0] == 0)) {
                    groupPlayCounts[0] = 1;
                    columnBase[2] = 61;
                    playRow = 0;
                } else {
                    groupPlayCounts[0] = 2;
                    playRow = 1;
                }
                screenState = 27;
                return;
            } else if (playType == 2) {
                playClockActive = false;
                playColumn = 2;
                playRow = 0;
                if ((teamDefending[0] == 0)) {
                    if (safetyKick) {
                        selectedOption = 66;
                        columnPlayCounts[2] = 1;
                        groupPlayCounts[0] = 1;
                        columnBase[2] = 66;
                    } else {
                        selectedOption = 0;
                        columnPlayCounts[2] = 2;
                        groupPlayCounts[0] = 2;
                        columnBase[2] = 0;
                    }
                } else {
                    selectedOption = 64;
                    columnPlayCounts[2] = 2;
                    groupPlayCounts[0] = 2;
                    columnBase[2] = 64;
                }
                playGroup = 0;
                screenState = 27;
                return;
            } else if (currentDown == 4) {
                playColumn = 2;
                playRow = 0;
                screenState = 26;
            } else if (playColumn == 2) {
                playColumn = 0;
                playRow = 0;
            }
            playClockActive = true;
            return;
        } else {
            selectDefaultPlay();
            previousState = 12;
            for (int i = 0; i < 3; i++) {
                // Only the last copy, from backupPlayCounts, stays in columnPlayCounts; the copies from pausePlayCounts and
                // savedPlayCounts are overwritten within the same iteration.
                columnPlayCounts[i] = pausePlayCounts[i];
                columnPlayCounts[i] = savedPlayCounts[i];
                columnPlayCounts[i] = backupPlayCounts[i];
            }
            playRow = savedPlayRow;
            playColumn = savedPlayColumn;
            playGroup = savedPlayGroup;
            screenState = savedPickerState;
            savedPickerState = 0;
            fullRedraw = true;
            needsRedraw = true;
        }
    }

    public final void drawCoinToss(Graphics g) {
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
        coinSprite.setPosition(mapToViewX(0), mapToViewY(0));
        coinSprite.update();
        coinSprite.draw(g);
    }

    public final void openPopup(int pairTag, int templateIndex) {
        // Actions are queued unless gameMode is 3, where they are queued only when previousPlayType is 2.
        if (gameMode != 3 || previousPlayType == 2) {
            popupId = pairTag;
            menuPage = 1;
            popupStart = currentTime;
            popupDuration = templateIndex;
            selectedOption = 0;
            needsRedraw = true;
            if (screenState != 14) {
                previousState = screenState;
            }
            fullRedraw = true;
            screenState = 14;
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
        if (rightSoftKeyLabel >= 0) {
            drawHeaderBar(g, 126, 205, 50);
            drawText(g, getText(rightSoftKeyLabel), 151, 215, 12, 1);
        }
        if (leftSoftKeyLabel >= 0) {
            drawHeaderBar(g, 0, 205, 50);
            drawText(g, getText(leftSoftKeyLabel), 25, 215, 12, 1);
        }
    }

    public final void paintFooter(Graphics g, int statusTimer, int subScore) {
        drawStripes(g, 0, 200, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
        drawStripedBar(g, 48, 200, 80, 20, 0xa8a8c8, 0x000000, 0xbdbcd7, 0xdcdcea, 0xa8a8c8, 0xffffff);
        if (statusTimer >= 0) {
            drawText(g, getText(statusTimer), 171, 215, 12, 8);
        }
        if (subScore >= 0) {
            drawText(g, getText(subScore), 5, 215, 12, 4);
        }

    }

    public final void resetMenuState() {
        cursorRow = 0;
        scrollOffset = 0;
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
            drawText(g, getText(titleTag), 88, 14, 12, 1);
            if (bodyTag == 276) {
                g.drawImage(headerImage, 52, 31, 0);
                g.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
                g.drawImage(logoFrameImage, 0, 30, 0);
                g.drawRegion(logoFrameImage, 0, 0, 52, 53, 3, 124, 31, 0);
                byte playerIcon;
                byte computerIcon;
                if (gameMode == 4) {
                    // playoffBracket and matchups hold four bytes per entry; bytes 0 and 1 are the
                    // two team indices. A negative index means no logo and skips both the
                    // image and its label.
                    playerIcon = playoffBracket[playoffMatch << 2];
                    computerIcon = playoffBracket[(playoffMatch << 2) + 1];
                } else {
                    playerIcon = matchups[seasonMatch << 2];
                    computerIcon = matchups[(seasonMatch << 2) + 1];
                }
                if (playerIcon >= 0) {
                    int halfW = teamLogos[playerIcon].getWidth() >> 1;
                    int halfH = teamLogos[playerIcon].getHeight() >> 1;
                    g.drawImage(teamLogos[playerIcon], 25 - halfW, 56 - halfH, 0);
                }
                if (computerIcon >= 0) {
                    int halfW = teamLogos[computerIcon].getWidth() >> 1;
                    int halfH = teamLogos[computerIcon].getHeight() >> 1;
                    g.drawImage(teamLogos[computerIcon], 151 - halfW, 57 - halfH, 0);
                }
                g.drawImage(versusImage, 88, 57, Graphics.VCENTER | Graphics.HCENTER);
                if (playerIcon >= 0) {
                    drawText(g, getText(teamNameIds[playerIcon]), 88, 41, 12, 1);
                }
                if (computerIcon >= 0) {
                    drawText(g, getText(teamNameIds[computerIcon]), 88, 81, 12, 1);
                }
            }
            if (bodyTag >= 0) {
                drawParagraph(g, getText(bodyTag), 88, 50 + compensate, 160, 30, 10, 1);
            }
            for (int i = 0; i < 2; i++) {
                // Each row is cleared by repainting menuBackground under a 16-pixel clip, then the clip
                // goes back to the full 176x220 screen; leaving it narrowed would cut off later
                // drawing.
                g.setClip(0, 110 - 16 + i * 16 + compensate - 2, 176, 16);
                g.drawImage(menuBackground, 0, 0, 0);
                g.setClip(0, 0, 176, 220);
                if (i == cursorRow) {
                    drawRoundedTab(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x800000, 2);
                } else {
                    drawRoundedTab(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x343c55, 0);
                }

                if (i == 0) {
                    drawText(g, getText(45), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
                } else {
                    drawText(g, getText(49), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
                }
            }
            needsRedraw = false;
            fullRedraw = false;
        }
        g.setColor(0x800000);
        // The arrows are redrawn every frame outside the needsRedraw block, so their small clip
        // areas are restored from menuBackground first to erase the previous bounce position.
        g.setClip(84, 110 - 16 + 0 * 16 + compensate - 13, 8, 8);
        g.drawImage(menuBackground, 0, 0, 0);
        // bounce is a 10-step up-and-down offset of 0-4 pixels; frameCounter % 10 indexes it, and
        // the arrows move in opposite directions.
        drawArrowHead(g, 88, 110 - 16 + 0 * 16 + 0 - 6 - bounce[frameCounter % 10] + compensate, 1);
        g.setClip(84, 110 - 16 + 0 * 16 + 16 + 12 + 4 + compensate, 8, 8);
        g.drawImage(menuBackground, 0, 0, 0);
        drawArrowHead(g, 88, 110 - 16 + 0 * 16 + 16 + 12 + 4 + bounce[frameCounter % 10] + compensate, 4);
        g.setClip(0, 0, 176, 220);
        // The highlight colour cycles through six reds by frameCounter % 6, pulsing the selected
        // row.
        drawRoundedTab(g, 60, 110 - 16 + cursorRow * 16 + compensate, 55, 12, blinkColors[frameCounter % 6], 2);
        if (cursorRow == 1) {
            buttonLabel = getText(49);
        } else {
            buttonLabel = getText(45);
        }
        drawText(g, buttonLabel, 88, 110 - 16 + cursorRow * 16 + 10 + compensate, 12, 1);
    }

    public final void paintAboutScreen(Graphics g) {
        if (needsRedraw) {
            drawHeaderBar(g, 18, 4, 140);
            drawText(g, getText(730), 88, 14, 12, 1);
            if (aboutPage == 0) {
                drawText(g, getText(736), 88, 70, 12, 1);
                drawText(g, getText(748), 88, 80, 12, 1);
                drawText(g, "a" + getText(766), 88, 90, 12, 1);
                drawText(g, "VER. " + cGloftRBPF.midlet.getAppProperty("MIDlet-Version"), 88, 100, 12, 1);
                drawText(g, getText(781), 88, 120, 12, 1);
                drawText(g, getText(798), 88, 130, 12, 1);
                drawText(g, getText(815), 88, 140, 12, 1);
            } else if (aboutPage == 1) {
                currentFont.style.palette = Font.STYLE_BOLD;
                drawParagraph(g, getText(4390), 88, 40, 160, 160, 10, 1);
            } else {
                // aboutPage 2 and above index aboutTextIds from 0, so aboutTextIds must have at least
                // aboutPage - 1 entries.
                drawParagraph(g, getText(aboutTextIds[aboutPage - 2]), 88, 30, 160, 160, 10, 1);
            }
            needsRedraw = false;
            fullRedraw = false;
        }
    }

    /**
     * Draws a dotted box with up to eight twinkling pixels whose state lives in sparkleX, sparkleY
     * and sparkleFade between calls, so it should be called once per frame per slot to animate.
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
            x2 = (int) ((sparkleX & 0xfL << k) >> k & 0xfL);
            // Each sparkle slot is one nibble at bit offset k in three packed longs: sparkleX
            // holds x (0-15), sparkleY holds y (0-15), and sparkleFade holds a 3-bit fade level plus
            // bit 3 as the rising flag.
            y2 = (int) ((sparkleY & 0xfL << k) >> k & 0xfL);
            // The 0x7 mask keeps only the fade level 0-7; the rising flag in bit 3 is read
            // separately below.
            state = (int) ((sparkleFade & 0x7L << k) >> k & 0xfL);
            // colorGray ends up 8 when the rising flag is set and 0 otherwise, which is why later
            // code compares it with 8.
            colorGray = (int) ((sparkleFade & 0x8L << k) >> k & 0xfL);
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
            sparkleX = sparkleX & ~(0xfL << k);
            sparkleY = sparkleY & ~(0xfL << k);
            sparkleFade = sparkleFade & ~(0xfL << k);
            sparkleX = sparkleX | (long) x2 << k;
            sparkleY = sparkleY | (long) y2 << k;
            sparkleFade = sparkleFade | (long) state << k;
            // colorGray is 0 or 8 and state at most 7, so the two ORs fill separate bits of the
            // same nibble.
            sparkleFade = sparkleFade | (long) colorGray << k;
        }
    }

  /**
   * Draws the selected team's name and four rating bars, with four rating values per team
   * stored consecutively in teamRatings. Team 3 uses entries 12..15.
   */
  public final void drawStatsPanel(Graphics graphics)
  {
    graphics.setColor(3423317);
    graphics.fillRect(2, 35, 172, 41);

    graphics.setClip(0, 25, 176, 8);
    graphics.drawImage(menuBackground, 0, 0, 0);
    graphics.setClip(0, 0, 176, 220);

    currentFont.style.palette = 1;

    drawText(graphics, new StringBuffer().append(getText(cityNameIds[homeTeam])).append(" ").append(getText(teamNameIds[homeTeam])).toString(), 88, 33, 12, 1);

    currentFont.style.palette = 0;

    for (int k = 0; k < 4; k++) {
      drawText(graphics, getText(ratingNameIds[k]), 88, 45 + 10 * k, 12, 1);
      drawProgressBar(graphics, 116, 37 + 10 * k, 56, 7, 12895232, 16777215, 12582912, teamRatings[(4 * homeTeam + k)]);

      drawText(graphics, new StringBuffer().append("").append(teamRatings[(4 * homeTeam + k)]).toString(), 146, 45 + 10 * k, 12, 1);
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
        return getText(optionTextIds[seasonDifficulty]);
      }
      return getText(optionTextIds[difficultyLevel]);
    case 1303:
      if (gameMode == 1) {
        return getText(modeTextIds[seasonQuarterLength]);
      }
      return getText(modeTextIds[quarterLength]);
    case 560:
      return getText(onOffTextIds[muteMode]);
    case 576:
      return getText(onOffTextIds[replayMode]);
    case 566:
      return getText(onOffTextIds[vibrationMode]);
    case 1321:
      return getText(choiceTextIds[indexK]);
    case 1293:
      return getText(onOffTextIds[indexL]);
    case 1310:
      // Out-of-range values are wrapped before indexing. A delta that overshoots by more than one
      // still lands on 0 or 1.
      if (indexM < 0) {
        indexM = 1;
      } else if (indexM > 1)
        indexM = 0;
      return getText(onOffTextIds[indexM]);
    case 223:
      return getText(optionLabels[replayMode]);
    case 230:
      return getText(optionLabels[muteMode]);
    case 236:
      return getText(optionLabels[vibrationMode]);
    case 257:
      return getText(extraLabels[indexK]);
    case 246:
      if (indexM < 0) {
        indexM = 1;
      } else if (indexM > 1)
        indexM = 0;
      return getText(optionLabels[indexM]);
    case 360:
      if (hintMode < 0) {
        hintMode = 1;
      } else if (hintMode > 1)
        hintMode = 0;
      return getText(optionLabels[hintMode]);
    }
    return getText(onOffTextIds[0]);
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
        seasonDifficulty += delta;
        if (seasonDifficulty < 0)
          seasonDifficulty = 2;
        else if (seasonDifficulty > 2)
          seasonDifficulty = 0;
      }
      else {
        difficultyLevel += delta;
        if (difficultyLevel < 0)
          difficultyLevel = 2;
        else if (difficultyLevel > 2)
          difficultyLevel = 0;
      }
      break;
    case 1303:
      if (gameMode == 1) {
        seasonQuarterLength += delta;
        if (seasonQuarterLength < 0)
          seasonQuarterLength = 2;
        else if (seasonQuarterLength > 2)
          seasonQuarterLength = 0;
      }
      else {
        quarterLength += delta;
        if (quarterLength < 0)
          quarterLength = 2;
        else if (quarterLength > 2)
          quarterLength = 0;
      }
      break;
    case 560:
      muteMode += delta;
      if (muteMode < 0)
        muteMode = 1;
      else if (muteMode > 1) {
        muteMode = 0;
      }
      // Changing this option resets all four levels, which also clears currentMusic. currentMusic is then
      // set again afterwards, so this order must be kept.
      stopMenuMusic();
      if (gameMode == 1) {
        playSound(2, true, 2);
        currentMusic = 2;
      } else {
        playSound(0, true, 2);
        currentMusic = 1;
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
      vibrationMode += delta;
      if (vibrationMode < 0)
        vibrationMode = 1;
      else if (vibrationMode > 1) {
        vibrationMode = 0;
      }
      vibrate(800);
      break;
    case 230:
      muteMode += delta;
      if (muteMode < 0)
        muteMode = 1;
      else if (muteMode > 1)
        muteMode = 0;
      break;
    case 223:
    case 576:
      replayMode += delta;
      if (replayMode < 0)
        replayMode = 1;
      else if (replayMode > 1)
        replayMode = 0;
      break;
    case 360:
      hintMode += delta;
      if (hintMode < 0)
        hintMode = 1;
      else if (hintMode > 1)
        hintMode = 0;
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
    // cursorRow and previousRow are window positions in 0..rows-1.
    if (rows > maxRows) rows = maxRows;

    if (screenId == 7) offsetY = 30;

    // The full list is repainted only when drawOverlay has set needsRedraw. Both flags are
    // cleared at the end of this block, so later frames redraw only the arrows and the highlighted
    // row.
    if (needsRedraw) {
      if (fullRedraw) {
        drawHeaderBar(graphics, 18, 4, 140);

        drawText(graphics, getText(labelId), 88, 14, 12, 1);
      }

      // skip the entries scrolled above the visible window
      for (int k = 0; k < scrollOffset + 1; k++)
      {
        labelId += getTextLength(labelId);
      }

      for (int k = 0; k < rows; k++)
      {
        if ((k == previousRow) || (k == cursorRow) || fullRedraw)
        {
          graphics.setClip(0, 110 - 16 * rows / 2 + 16 * k - 2 + offsetY, 176, 16);

          graphics.drawImage(menuBackground, 0, 0, 0);
          graphics.setClip(0, 0, 176, 220);
        }

        if (k == cursorRow) {
          buttonLabel = getText(labelId);
          selectedLabelId = labelId;
          drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 8388608, 1);

          if (selectedLabelId == 400) {
            if (moreGamesVisited != 1) {
              currentFont.style.palette = 3;

              drawText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            currentFont.style.palette = 1;
          }

          drawText(graphics, buttonLabel, 30, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          currentFont.style.palette = 0;
        } else if ((k == previousRow) || fullRedraw)
        {
          drawRoundedTab(graphics, 20, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 3423317, 0);

          if (labelId == 400) {
            if (moreGamesVisited != 1) {
              currentFont.style.palette = 3;

              drawText(graphics, "NEW!", 110, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            currentFont.style.palette = 1;
          }

          drawText(graphics, getText(labelId), 20, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          currentFont.style.palette = 0;
        }

        currentFont.style.palette = 0;

        labelId += getTextLength(labelId);
      }

      fullRedraw = false;
      needsRedraw = false;
    }

    graphics.setColor(8388608);

    graphics.setClip(6, 110 - 16 * rows / 2 + 0 - 13 + offsetY, 8, 8);
    graphics.drawImage(menuBackground, 0, 0, 0);

    // bounce has 10 entries that rise 0..4 and fall back, so frameCounter % 10 makes the arrows bob 4
    // px and back every 10 ticks. The 6-entry blinkColors is cycled the same way with % 6.
    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 0 - 6 - bounce[(frameCounter % 10)] + offsetY, 1);

    graphics.setClip(6, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + offsetY, 8, 8);
    graphics.drawImage(menuBackground, 0, 0, 0);

    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + bounce[(frameCounter % 10)] + offsetY, 4);

    graphics.setClip(0, 0, 176, 220);

    drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * cursorRow + offsetY, 110, 12, blinkColors[(frameCounter % 6)], 1);

    // selectedLabelId is only updated while the full list is drawn. Between full repaints the
    // highlight and its "NEW!" tag use the id and text cached at that time.
    if (selectedLabelId == 400) {
      // Outside full repaints the "NEW!" tag of the selected row shows only on ticks 4..9 of every
      // 10, which makes it flash.
      if ((moreGamesVisited != 1) &&
        (frameCounter % 10 > 3)) {
        currentFont.style.palette = 3;

        drawText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * cursorRow + 10 + offsetY, 12, 4);
      }

      currentFont.style.palette = 1;
    }

    drawText(graphics, buttonLabel, 30, 110 - 16 * rows / 2 + 16 * cursorRow + 10 + offsetY, 12, 4);

    currentFont.style.palette = 0;

    currentFont.style.palette = 0;
  }

  public final void drawOverlay(Graphics graphics, Image image)
  {
    if (fullRedraw) {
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
   * Sums the first 252 bytes of both save blocks as signed values, so the pointsUsed can be
   * negative. Both blocks must hold at least 252 bytes.
   */
  public final void computeChecksum()
  {
    pointsUsed = 0;
    for (int i = 0; i < 252; i++) {
      pointsUsed += savedBoosts[i] + pendingBoosts[i];
    }
  }

  // Unpacks the 19-byte player records of each squad group together with their stats
  public final void loadSquadStats(int resourceOffset)
  {
    byte[] data = loadBytes(0 + resourceOffset, true, 8);
    passingStats = new short[2][];
    for (int row = 0; row < 2; row++) {
      passingStats[row] = new short[11];
      int player = statCategoryPlayers[0][row];
      // Each record in the resource is 19 bytes, read as a 1-byte value, a 2-byte big-endian
      // value, three single bytes and another big-endian pair at bytes 6..7. Bytes after that are
      // not read here.
      int offset = player * 19;
      passingStats[row][0] = (short) data[offset++];
      passingStats[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      passingStats[row][2] = (short) data[offset++];
      passingStats[row][3] = (short) data[offset++];
      passingStats[row][4] = (short) data[offset++];
      passingStats[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // seasonPlayerStats holds 24 bytes per player as big-endian 16-bit values. Player 2's pair at +16
      // is bytes 64..65.
      passingStats[row][6] = (short) ((seasonPlayerStats[player * 24 + 16] & 0xff) << 8 | seasonPlayerStats[player * 24 + 16 + 1] & 0xff);
      passingStats[row][7] = (short) ((seasonPlayerStats[player * 24 + 14] & 0xff) << 8 | seasonPlayerStats[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      // The ratio is a percentage, left at 0 when the divisor is zero or negative to avoid
      // division by zero. For example, 30 and 120 give 25. The result is truncated to a short.
      if (passingStats[row][7] > 0) {
        ratio = (short) (passingStats[row][6] * 100 / passingStats[row][7]);
      }
      passingStats[row][8] = ratio;
      passingStats[row][9] = (short) ((seasonPlayerStats[player * 24 + 18] & 0xff) << 8 | seasonPlayerStats[player * 24 + 18 + 1] & 0xff);
      passingStats[row][10] = (short) ((seasonPlayerStats[player * 24 + 8] & 0xff) << 8 | seasonPlayerStats[player * 24 + 8 + 1] & 0xff);
    }
    rushingStats = new short[4][];
    for (int row = 0; row < 4; row++) {
      rushingStats[row] = new short[11];
      int player = statCategoryPlayers[1][row];
      int offset = player * 19;
      rushingStats[row][0] = (short) data[offset++];
      rushingStats[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      rushingStats[row][2] = (short) data[offset++];
      rushingStats[row][3] = (short) data[offset++];
      rushingStats[row][4] = (short) data[offset++];
      rushingStats[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      rushingStats[row][6] = (short) ((seasonPlayerStats[player * 24 + 16] & 0xff) << 8 | seasonPlayerStats[player * 24 + 16 + 1] & 0xff);
      rushingStats[row][7] = (short) ((seasonPlayerStats[player * 24 + 14] & 0xff) << 8 | seasonPlayerStats[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      if (rushingStats[row][7] > 0) {
        ratio = (short) (rushingStats[row][6] * 100 / rushingStats[row][7]);
      }
      rushingStats[row][8] = ratio;
      rushingStats[row][9] = (short) ((seasonPlayerStats[player * 24 + 18] & 0xff) << 8 | seasonPlayerStats[player * 24 + 18 + 1] & 0xff);
      rushingStats[row][10] = (short) ((seasonPlayerStats[player * 24 + 8] & 0xff) << 8 | seasonPlayerStats[player * 24 + 8 + 1] & 0xff);
    }
    receivingStats = new short[6][];
    for (int row = 0; row < 6; row++) {
      receivingStats[row] = new short[11];
      int player = statCategoryPlayers[2][row];
      int offset = player * 19;
      receivingStats[row][0] = (short) data[offset++];
      receivingStats[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      receivingStats[row][2] = (short) data[offset++];
      receivingStats[row][3] = (short) data[offset++];
      receivingStats[row][4] = (short) data[offset++];
      receivingStats[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // This group reads different stat offsets from the first two groups, so the ratio here is
      // built from the pairs at +22 and +18.
      receivingStats[row][6] = (short) ((seasonPlayerStats[player * 24 + 22] & 0xff) << 8 | seasonPlayerStats[player * 24 + 22 + 1] & 0xff);
      receivingStats[row][7] = (short) ((seasonPlayerStats[player * 24 + 18] & 0xff) << 8 | seasonPlayerStats[player * 24 + 18 + 1] & 0xff);
      short ratio = 0;
      if (receivingStats[row][7] > 0) {
        ratio = (short) (receivingStats[row][6] * 100 / receivingStats[row][7]);
      }
      receivingStats[row][8] = ratio;
      receivingStats[row][9] = (short) ((seasonPlayerStats[player * 24 + 8] & 0xff) << 8 | seasonPlayerStats[player * 24 + 8 + 1] & 0xff);
      receivingStats[row][10] = (short) ((seasonPlayerStats[player * 24 + 2] & 0xff) << 8 | seasonPlayerStats[player * 24 + 2 + 1] & 0xff);
    }
    kickingStats = new short[2][];
    for (int row = 0; row < 2; row++) {
      kickingStats[row] = new short[10];
      int player = statCategoryPlayers[3][row];
      int offset = player * 19;
      kickingStats[row][0] = (short) data[offset++];
      kickingStats[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      kickingStats[row][2] = (short) data[offset++];
      kickingStats[row][3] = (short) data[offset++];
      kickingStats[row][4] = (short) data[offset++];
      kickingStats[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      kickingStats[row][6] = (short) ((seasonPlayerStats[player * 24 + 0] & 0xff) << 8 | seasonPlayerStats[player * 24 + 0 + 1] & 0xff);
      kickingStats[row][7] = (short) ((seasonPlayerStats[player * 24 + 2] & 0xff) << 8 | seasonPlayerStats[player * 24 + 2 + 1] & 0xff);
      kickingStats[row][8] = (short) ((seasonPlayerStats[player * 24 + 4] & 0xff) << 8 | seasonPlayerStats[player * 24 + 4 + 1] & 0xff);
      kickingStats[row][9] = (short) ((seasonPlayerStats[player * 24 + 6] & 0xff) << 8 | seasonPlayerStats[player * 24 + 6 + 1] & 0xff);
    }
    defenseStats = new short[10][];
    for (int row = 0; row < 10; row++) {
      defenseStats[row] = new short[10];
      int player = statCategoryPlayers[4][row];
      int offset = player * 19;
      defenseStats[row][0] = (short) data[offset++];
      defenseStats[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      defenseStats[row][2] = (short) data[offset++];
      defenseStats[row][3] = (short) data[offset++];
      defenseStats[row][4] = (short) data[offset++];
      defenseStats[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      defenseStats[row][6] = (short) ((seasonPlayerStats[player * 24 + 4] & 0xff) << 8 | seasonPlayerStats[player * 24 + 4 + 1] & 0xff);
      defenseStats[row][7] = (short) ((seasonPlayerStats[player * 24 + 6] & 0xff) << 8 | seasonPlayerStats[player * 24 + 6 + 1] & 0xff);
      defenseStats[row][8] = (short) ((seasonPlayerStats[player * 24 + 0] & 0xff) << 8 | seasonPlayerStats[player * 24 + 0 + 1] & 0xff);
      defenseStats[row][9] = (short) ((seasonPlayerStats[player * 24 + 10] & 0xff) << 8 | seasonPlayerStats[player * 24 + 10 + 1] & 0xff);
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
    parseRoster(loadBytes(0 + resourceOffset, true, 8));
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
      if (gameResults[match * 10] >= 0) {
        if (matchups[match << 2] == team) {
          // Byte 0 is the home side's score. A 2:1 match counts as a win for the home team and a
          // loss for the away team.
          if (gameResults[match * 10] > gameResults[match * 10 + 1]) {
            wins++;
          } else if (gameResults[match * 10] == gameResults[match * 10 + 1]) {
            draws++;
          } else {
            losses++;
          }
        } else if (matchups[(match << 2) + 1] == team) {
          if (gameResults[match * 10] < gameResults[match * 10 + 1]) {
            wins++;
          } else if (gameResults[match * 10] == gameResults[match * 10 + 1]) {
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
      if (gameResults[match * 10] < 0) {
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
      if (playoffBracket[round * 4 + 2] < 0) {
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
      if (((matchups[(i << 2)] == team) || (matchups[((i << 2) + 1)] == team)) && (gameResults[(i * 10)] < 0) &&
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
      if (((playoffBracket[(i << 2)] == team) || (playoffBracket[((i << 2) + 1)] == team)) && (playoffBracket[(i << 2)] < 0) && (i < limit))
      {
        return false;
      }
    }
    return true;
  }

  public final void stopMenuMusic()
  {
    stopSound(0);
    stopSound(1);
    stopSound(2);
    stopSound(3);
    currentMusic = 0;
  }

  // Picks the next screen and dialog once both sides of the current match are known
  // (the current match is the playoff pairing playoffMatch that screen 23 picks)
  public final void checkRoundProgress()
  {
    // Nothing happens until both side bytes of the current match are non-negative, meaning both
    // sides are known.
    if (playoffBracket[playoffMatch << 2] >= 0 && playoffBracket[(playoffMatch << 2) + 1] >= 0) {
      if (firstPendingRound() == playoffMatch) {
        if (isTeamInPlayoffMatch(playoffMatch, playerTeam)) {
          screenId = 53;
          return;
        }
        screenId = 29;
        fallbackScreen = 59;
        dialogTitleId = 1171;
        dialogCode = 276;
        return;
      }
      // When earlier rounds are still pending, the dialog text is the same either way, and only
      // its follow-up id changes.
      if (firstPendingRound() < playoffMatch) {
        if (isSlotFree(playoffMatch, playerTeam) && !isTeamInPlayoffMatch(playoffMatch, playerTeam)) {
          screenId = 29;
          fallbackScreen = 59;
          dialogTitleId = 1180;
          dialogCode = 276;
          return;
        }
        screenId = 29;
        fallbackScreen = 59;
        dialogTitleId = 1180;
        dialogCode = 232;
      }
    }
  }

    /**
     * Picks screenId by comparing firstUnplayedMatch() with seasonMatch. When firstUnplayedMatch() is
     * greater, none of the screen fields change.
     */
    public final void openSeasonMatch() {
        if (firstUnplayedMatch() == seasonMatch) {
            if (hasSlotValue(seasonMatch, playerTeam)) {
                screenId = 44;
                return;
            }
            screenId = 29;
            fallbackScreen = 58;
            dialogTitleId = 1180;
            dialogCode = 276;
            return;
        }
        if (firstUnplayedMatch() < seasonMatch) {
            // Both branches open screen 29 with fallback 58 and the same dialogTitleId. Only dialogCode
            // differs, 276 against 232.
            if (isOwnerFree(seasonMatch, playerTeam) && !hasSlotValue(seasonMatch, playerTeam)) {
                screenId = 29;
                fallbackScreen = 58;
                dialogTitleId = 1180;
                dialogCode = 276;
                return;
            } else {
                screenId = 29;
                fallbackScreen = 58;
                dialogTitleId = 1180;
                dialogCode = 232;
                return;
            }
        }

    }

    public final boolean hasSlotValue(int slot, int value) {
        // Each slot has 4 bytes and only the first two are compared, so slot must stay below
        // matchups.length / 4.
        if (matchups[slot << 2] == value || matchups[(slot << 2) + 1] == value) {
            return true;
        }
        return false;
    }

    public final boolean isTeamInPlayoffMatch(int index, int value) {
        // The same 4-byte stride as hasSlotValue, applied to playoffBracket.
        if (playoffBracket[index << 2] == value || playoffBracket[(index << 2) + 1] == value) {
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
    public final void parseRoster(byte[] data) {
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
     * Builds playoffTeams in two halves of six: the four group winners (groupStats rows 0-3, then
     * 4-7), then the two best runners-up. Needs gameResults and matchups loaded; rebuilds groupStats
     * through computeStats.
     */
    public final void computeRanking() {
        playoffTeams = null;
        playoffTeams = new int[12];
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
                    playoffTeams[j + half * 6] = rankA[j][0];
                } else {
                    playoffTeams[j + half * 6] = rankB[j - 4][0];
                }
            }

        }

        // slotPairs names the playoffTeams entry for each bracket seat, two seats per row of four
        // bytes. A -1 leaves that seat in playoffBracket unchanged.
        for (int row = 0; row < 8; row++) {
            if (slotPairs[row * 2] >= 0) {
                playoffBracket[row * 4] = (byte) playoffTeams[slotPairs[row * 2]];
            }
            if (slotPairs[row * 2 + 1] >= 0) {
                playoffBracket[row * 4 + 1] = (byte) playoffTeams[slotPairs[row * 2 + 1]];
            }
        }

        // carry the winner of each played pairing into the next round
        for (int q = 0; q < 4; q++) {
            // Bytes 2 and 3 of a row are the two scores, and a negative first score counts as
            // unplayed. On equal scores the second seat goes through, because the comparison is a
            // strict >.
            if (playoffBracket[2 + (q << 2)] >= 0) {
                if (playoffBracket[2 + (q << 2)] > playoffBracket[3 + (q << 2)]) {
                    // Winners of rows 0-3 fill byte 1 of rows 4-7, which is playoffBracket[17 + q *
                    // 4].
                    playoffBracket[17 + (q << 2)] = playoffBracket[q << 2];
                } else {
                    playoffBracket[17 + (q << 2)] = playoffBracket[1 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 4; q++) {
            if (playoffBracket[18 + (q << 2)] >= 0) {
                if (playoffBracket[18 + (q << 2)] > playoffBracket[19 + (q << 2)]) {
                    // Winners of rows 4-7 pair up into rows 8-9. For q = 3 the index is 32 + 4 + 1
                    // = 37.
                    playoffBracket[32 + (q >> 1 << 2) + q % 2] = playoffBracket[16 + (q << 2)];
                } else {
                    playoffBracket[32 + (q >> 1 << 2) + q % 2] = playoffBracket[17 + (q << 2)];
                }
            }
        }

        for (int q = 0; q < 2; q++) {
            if (playoffBracket[34 + (q << 2)] >= 0) {
                if (playoffBracket[34 + (q << 2)] > playoffBracket[35 + (q << 2)]) {
                    // Byte 40 + q is the final stage, one byte for each of the two halves.
                    playoffBracket[40 + q] = playoffBracket[32 + (q << 2)];
                } else {
                    playoffBracket[40 + q] = playoffBracket[33 + (q << 2)];
                }
            }
        }

    }

    /**
     * Rebuilds groupStats[8][4][5] as {id, higher, lower, equal, total} for each member of
     * divisionTeams. It reads 256 records of 10 bytes in gameResults and 4 bytes in matchups.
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
                groupStats[g][c][0] = (short) divisionTeams[g][c];
                short key = groupStats[g][c][0];
                int higher = 0;
                int lower = 0;
                int equal = 0;
                int total = 0;
                for (int v = 0; v < 256; v++) {
                    // A negative first score marks a record as unplayed, and it is skipped.
                    if (gameResults[v * 10] >= 0) {
                        // Only the first of the two owner bytes is tested first, so a record
                        // owning the key on both sides is counted once, as the first side.
                        if (matchups[v << 2] == key) {
                            if (gameResults[v * 10] > gameResults[v * 10 + 1]) {
                                higher++;
                                total += gameResults[v * 10];
                            } else if (gameResults[v * 10] == gameResults[v * 10 + 1]) {
                                equal++;
                                total += gameResults[v * 10];
                            } else {
                                lower++;
                                total += gameResults[v * 10];
                            }
                        } else if (matchups[(v << 2) + 1] == key) {
                            if (gameResults[v * 10] < gameResults[v * 10 + 1]) {
                                higher++;
                                total += gameResults[v * 10 + 1];
                            } else if (gameResults[v * 10] == gameResults[v * 10 + 1]) {
                                equal++;
                                total += gameResults[v * 10 + 1];
                            } else {
                                lower++;
                                total += gameResults[v * 10 + 1];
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
     * and scrollOffset is the first row shown. When the window goes past either end it wraps around.
     */
    public final void handleKeyInput(int visibleCount) {
        int shown;
        if ((shown = listLength) > visibleCount) {
            shown = visibleCount;
        }
        if (isKeyPressed(0x4004)) {
            clearHeldKeys();
            if (cursorRow > 0) {
                previousRow = cursorRow;
                cursorRow--;
            } else {
                if (scrollOffset > 0) {
                    scrollOffset--;
                } else {
                    previousRow = cursorRow;
                    // Wrapping up from the top moves to the last item. For listLength 10 and 4
                    // shown, that sets cursorRow 3 and scrollOffset 6.
                    cursorRow = shown - 1;
                    scrollOffset = listLength - shown;
                    fullRedraw = true;
                }
                fullRedraw = true;
            }
            needsRedraw = true;
        }
        if (isKeyPressed(0x20100)) {
            clearHeldKeys();
            if (cursorRow < shown - 1) {
                previousRow = cursorRow;
                cursorRow++;
            } else {
                if (scrollOffset < listLength - shown) {
                    scrollOffset++;
                } else {
                    previousRow = cursorRow;
                    cursorRow = 0;
                    scrollOffset = 0;
                }
                fullRedraw = true;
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
        ballSnapped = false;
        moveDelay = 0;
        columnBase = new byte[3];
        columnPlayCounts = new byte[3];
        groupPlayCounts = new byte[3];
        savedPlayCounts = new byte[3];
        pausePlayCounts = new byte[3];
        backupPlayCounts = new byte[3];
        focusIndex = -1;
        ballKicked = false;
        keyHistory = new int[3];
        pendingEvent = -1;
        bounceCount = 0;
        showTimer = false;
        raindrops = (int[][]) null;
        // Masking the sign bit keeps the value non-negative before % 2, so playOverturned is a coin
        // flip.
        if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
            playOverturned = true;
        } else {
            playOverturned = false;
        }
        weatherOn = false;
        redZoneDowns = 0;
        redZoneTouchdowns = 0;
        redZoneKicks = 0;
        redZonePoints = 0;
        targetX = 0;
        finishFlag = 0;
        dancePhase = 0;
        savedPickerState = 0;
        extraPointDown = 0;
        challengeOpen = true;
        // Allocates 60 x 18 x 5 shorts, which are zeroed on every reset.
        replayFrames = new short[60][][];
        for (int g = 0; g < 60; g++) {
            replayFrames[g] = new short[18][];
            for (int c = 0; c <= 17; c++) {
                replayFrames[g][c] = new short[5];
            }

        }

        replayPos = 0;
        replayStart = 0;
        replayEnd = 1;
        screenState = 0;
        initialLives = 3;
        kickStage = 0;
        twoMinuteWarningGiven = false;
        teamZeroTurn = false;
        playClockActive = false;
        clockRunning = false;
        possessionChanged = false;
        touchdownScored = false;
        safetyKick = false;
        extraPointTry = false;
        turnoverOnDowns = false;
        pauseMenuOpen = false;
        fairCatchCalled = false;
        resetPlayClock = false;
        showHelp = false;
        flagT = false;
        isLoaded = false;
        moveMode = -1;
        previousSpotY = -1;
        tacklerSlot = -1;
        colIndex2 = 0;
        homeFirst = false;
        previousIndex = 0;
        isDone = false;
        firstRound = false;
        flipFlag = false;
        isHomeTurn = false;
        isAwayTurn = false;
        isSkipped = true;
        isLocked = false;
        receivingPanelShown = false;
        passingPanelShown = false;
        isPlayerChosen = false;
        kickoffPending = false;
        overtime = false;
        confirming = false;
        // Modes 1 and 4 start on seasonDifficulty, and every other mode starts on difficultyLevel.
        if (gameMode == 1 || gameMode == 4) {
            matchDifficulty = seasonDifficulty;
        } else {
            matchDifficulty = difficultyLevel;
        }

    }

    public final void clearKeyHistory() {
        lastComboKey = -1L;
        for (int c = 0; c < 3; c++) {
            keyHistory[c] = -1;
        }

    }

    /**
     * Later checks overwrite earlier ones, so the last matching condition decides the panel shown.
     * The per-cell checks therefore take priority over the earlier team checks, and the !isSkipped
     * panel takes priority over everything.
     */
    public final void buildStatPanel() {
        panelKind = -1;
        panelValues = null;
        panelValues = new String[6];
        // 60000 ms means less than a minute is left in an even-numbered quarter.
        if (quarterTimeLeft < 60000L && currentQuarter % 2 == 0 && !isDone) {
            panelKind = 6;
            panelTitle = getText(551);
            panelValues[0] = (new StringBuffer()).append("").append(timeoutsLeft[0]).toString();
            panelValues[1] = (new StringBuffer()).append("").append(timeoutsLeft[1]).toString();
        }

        // The condition is half of fullQuarterTime, found by a right shift.
        if (quarterTimeLeft < (fullQuarterTime >> 1) && !firstRound) {
            panelKind = 7;
            panelTitle = (new StringBuffer()).append(getText(469)).append(" ").append(getText(484)).toString();
            panelValues[0] = (new StringBuffer()).append("").append(passingYards[0] + rushingYards[0]).toString();
            panelValues[1] = (new StringBuffer()).append("").append(passingYards[1] + rushingYards[1]).toString();
        }

        if (currentQuarter % 2 == 0 && !flipFlag) {
            panelKind = 8;
            panelTitle = (new StringBuffer()).append(getText(469)).append(" ").append(getText(309)).toString();
            panelValues[0] = (new StringBuffer()).append("").append(rushingYards[0]).toString();
            panelValues[1] = (new StringBuffer()).append("").append(passingYards[0]).toString();
            panelValues[2] = (new StringBuffer()).append("").append(rushingYards[0] + passingYards[0]).toString();
            panelValues[3] = (new StringBuffer()).append("").append(rushingYards[1]).toString();
            panelValues[4] = (new StringBuffer()).append("").append(passingYards[1]).toString();
            panelValues[5] = (new StringBuffer()).append("").append(rushingYards[1] + passingYards[1]).toString();
        }

        if (thirdDowns[0] + thirdDowns[1] >= 3 && !isHomeTurn) {
            panelKind = 9;
            panelTitle = (new StringBuffer()).append(getText(444)).append(" ").append(getText(501)).toString();
            panelValues[0] = (new StringBuffer()).append("").append(thirdDowns[0]).toString();
            panelValues[1] = (new StringBuffer()).append("").append(thirdDownConversions[0]).toString();
            if (thirdDownConversions[0] > 0) {
                // thirdDowns[0] is the divisor. It is at least 0, and nonzero whenever thirdDownConversions
                // is counted against it. The result is a whole-number percentage.
                panelValues[2] = (new StringBuffer()).append(thirdDownConversions[0] * 100 / thirdDowns[0]).append("%").toString();
            } else {
                panelValues[2] = "0%";
            }
            panelValues[3] = (new StringBuffer()).append("").append(thirdDowns[1]).toString();
            panelValues[4] = (new StringBuffer()).append("").append(thirdDownConversions[1]).toString();
            if (thirdDownConversions[1] > 0) {
                panelValues[5] = (new StringBuffer()).append(thirdDownConversions[1] * 100 / thirdDowns[1]).append("%").toString();
            } else {
                panelValues[5] = "0%";
            }
        }

        // Expects playerStats to hold at least 28 rows with 10 fields each.
        for (int s = 0; s < 28; s++) {
            if (!isLocked && playerStats[s][6] >= 100 && playerStats[s][7] > 0) {
                panelKind = 0;
                panelTitle = (new StringBuffer()).append(getText(453)).append(" ").append(getText(501)).toString();
                statIndex = s;
                panelValues[0] = (new StringBuffer()).append("").append(playerStats[s][7]).toString();
                panelValues[1] = (new StringBuffer()).append("").append(playerStats[s][6]).toString();
                // Shows one decimal place using integer arithmetic. 135 over 20 gives 1350 / 20 =
                // 67, which prints as 6.7.
                panelValues[2] = (new StringBuffer()).append(playerStats[s][6] * 10 / playerStats[s][7] / 10).append(".").append(playerStats[s][6] * 10 / playerStats[s][7] % 10).toString();
                panelValues[3] = (new StringBuffer()).append("").append(playerStats[s][5]).toString();
            }
            if (!receivingPanelShown && playerStats[s][9] >= 100 && playerStats[s][7] > 0) {
                panelKind = 1;
                panelTitle = (new StringBuffer()).append(getText(533)).append(" ").append(getText(501)).toString();
                statIndex = s;
                panelValues[0] = (new StringBuffer()).append("").append(playerStats[s][7]).toString();
                panelValues[1] = (new StringBuffer()).append("").append(playerStats[s][9]).toString();
                panelValues[2] = (new StringBuffer()).append(playerStats[s][9] * 10 / playerStats[s][7] / 10).append(".").append(playerStats[s][9] * 10 / playerStats[s][7] % 10).toString();
                panelValues[3] = (new StringBuffer()).append("").append(playerStats[s][4]).toString();
            }
            // Only cells 0 and 1 qualify. The threshold of 200 is read from field 9, and the
            // percentage is field 8 against field 7.
            if (!passingPanelShown && s < 2 && playerStats[s][9] >= 200) {
                panelKind = 2;
                panelTitle = (new StringBuffer()).append(getText(461)).append(" ").append(getText(501)).toString();
                statIndex = s;
                panelValues[0] = (new StringBuffer()).append("").append(playerStats[s][8]).toString();
                if (playerStats[s][7] > 0) {
                    panelValues[1] = (new StringBuffer()).append(playerStats[s][8] * 100 / playerStats[s][7]).append("%").toString();
                } else {
                    panelValues[1] = "0%";
                }
                panelValues[2] = (new StringBuffer()).append("").append(playerStats[s][9]).toString();
                panelValues[3] = (new StringBuffer()).append("").append(playerStats[s][4]).toString();
            }
        }

        if (redZoneDowns >= 3 && redZoneDowns % 2 == 1 && !isAwayTurn) {
            panelKind = 4;
            panelTitle = (new StringBuffer()).append(getText(475)).append(" ").append(getText(501)).toString();
            statIndex = -1;
            panelValues[0] = (new StringBuffer()).append("").append(redZoneDowns).toString();
            panelValues[1] = (new StringBuffer()).append("").append(redZoneTouchdowns).toString();
            panelValues[2] = (new StringBuffer()).append("").append(redZoneKicks).toString();
            panelValues[3] = (new StringBuffer()).append("").append(redZonePoints).toString();
        }
        if (!isSkipped) {
            panelKind = 5;
            panelTitle = getText(570);
            statIndex = scorerSlot;
            panelValues[0] = (new StringBuffer()).append("").append(anchorColor).toString();
            panelValues[1] = (new StringBuffer()).append("").append(driveYards).toString();
            if (panicLevel == 0) {
                panelValues[2] = (new StringBuffer()).append(anchorX).append("Y PASS").toString();
            } else {
                panelValues[2] = (new StringBuffer()).append(anchorX).append("Y RUN").toString();
            }
            String seconds;
            // Pads seconds to two digits, so 65000 ms shows as 1:05.
            if (10L > quarterTimeLeft / 1000L % 60L) {
                seconds = (new StringBuffer()).append("0").append(quarterTimeLeft / 1000L % 60L).toString();
            } else {
                seconds = (new StringBuffer()).append("").append(quarterTimeLeft / 1000L % 60L).toString();
            }
            panelValues[3] = (new StringBuffer()).append(quarterTimeLeft / 1000L / 60L).append(":").append(seconds).toString();
        }
        if (panelKind >= 0) {
            // Saves the state to return to, unless the panel is already open, in which case
            // previousState would be overwritten with 20.
            if (screenState != 20) {
                previousState = screenState;
            }
            needsRedraw = true;
            screenState = 20;
            // Records when the panel opened, taken from currentTime.
            panelOpenTime = currentTime;
        }
    }

    // phase: 3 = init, 2 = paint, 1 = update, 5 = release
    private void runLoadGame(int phase) {
        if (phase == 3) {
            loadTarget = 11;
            loadStep = 0;
            textData = null;
        } else if (phase == 2) {
            int total = loadTarget;
            if (total <= 0) {
                total = loadStep + 4;
            }
            screenGraphics.setColor(16747600);
            Graphics g = screenGraphics;
            int step = loadStep;
            g.fillRect(6, 206, ((step * 166) / total) - 4, 10);
            screenGraphics.drawImage(buttonImage, 6 + (((step * 166) / total) - 4), 206 + 5, 3);
            drawText(screenGraphics, "LOADING", 88, 215, 12, 1);
        } else if (phase == 1) {
            int step = loadStep;
            if (step == 0) {
                iconImage = null;
                arrowImage = null;
                initArrays();
                loadStep++;
            } else if (step == 1) {
                loadHomeSprites();
                loadStep++;
            } else if (step == 2) {
                loadAwaySprites();
                loadStep++;
            } else if (step == 3) {
                hudIcons = loadSprite(0, 2, true, false);
                extraTilesImage = loadImage(1, false, 2);
                badgeImage = loadImage(2, false, 2);
                possessionImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    possessionImages[i] = loadImage(i + 3, false, 2);
                }
                loadStep++;
            } else if (step == 4) {
                if (gameMode != 3) {
                    tunnelImage = loadImage(11, false, 2);
                    coinSprite = loadSprite(12, 2, true, false);
                    gateSprite = loadSprite(13, 2, true, false);
                }
                loadStep++;
            } else if (step == 5) {
                if (gameMode != 3) {
                    buildingSprites = true;
                    cheerSprites = new Sprite[10];
                    for (int i = 0; i < 10; i++) {
                        cheerSprites[i] = loadSpriteWithPalette(14, 2, true, 0, (homeTeam * 2) + homeUniform, false);
                    }
                    cheerSprites[9] = loadSpriteWithPalette(14, 2, true, 0, (homeTeam * 2) + homeUniform, true);
                    buildingSprites = false;
                } else {
                    createSprites();
                    initLayers();
                    coinStep = 0;
                    showTimer = false;
                    buildingSprites = true;
                    listSpriteA = loadSprite(2, 3, true, false);
                    buildingSprites = false;
                    listSpriteB = loadSprite(2, 3, true, true);
                    listSpriteA.setAnimation(0);
                    listSpriteB.setAnimation(1);
                }
                loadStep++;
            } else if (step == 6) {
                if (gameMode != 3) {
                    buildingSprites = true;
                    officialSprites = new Sprite[7];
                    for (int i = 0; i < 7; i++) {
                        officialSprites[i] = loadSpriteWithPalette(15, 2, true, 0, 0, false);
                    }
                    officialSprites[6] = loadSpriteWithPalette(15, 2, true, 0, 0, true);
                    buildingSprites = false;
                } else {
                    loadSound(7, false, 10);
                    loadSound(8, false, 10);
                    loadSound(9, false, 10);
                    loadSound(10, false, 10);
                    loadSound(11, false, 10);
                    loadSound(12, false, 10);
                    loadSound(13, false, 10);
                    loadSound(14, false, 10);
                    loadSound(15, false, 10);
                }
                loadStep++;
            } else if (step == 7) {
                textData = loadBytes(0, true, 4);
                loadStep++;
            } else if (step == 8) {
                if (firstMatchLoaded == 0) {
                    firstMatchLoaded = 1;
                    weatherType = 0;
                } else {
                    weatherType = (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21) + 0) % 3;
                }
                if (gameMode == 1 && weatherType == 2 && seasonMatch < 175) {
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
                loadStep++;
            } else if (step == 9) {
                createBuffer();
                initTeams();
                loadStep++;
            } else if (step == 10) {
                loadSound(0, false, 10);
                loadSound(1, false, 10);
                loadSound(2, false, 10);
                loadSound(3, true, 10);
                replaceCommand(inGameHash);
                screenState = 0;
                loadStep++;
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
            walkPause = 0;
            scrollTargetX = 0;
            scrollTargetY = 2000;
            if ((((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20) + 0) % 2 == 0) {
                lastSlot = 0;
            } else {
                lastSlot = 384;
            }
            walkerX = new int[16];
            walkerY = new int[16];
        } else if (phase == 2) {
        } else if (phase == 1) {
            updateScreen();
            // start the sound queued by scheduleSound once its delay has passed
            if (pendingSound >= 0 && currentTime - pendingSoundTime > pendingSoundDelay) {
                stopMatchSounds();
                playSound(pendingSound, pendingSoundLoop, pendingSoundFormat);
                pendingSound = -1;
            }
        } else if (phase == 5) {
        }
    }

    private void runLoadIgp(int phase) {
        if (phase == 3) {
            loadStep = 0;
            this.loadTarget = 8;
            MenuScreen.topIcons = new Image[3];
            MenuScreen.listOneIcons = new Image[4];
            MenuScreen.listTwoIcons = new Image[4];
        } else if (phase == 2) {
            int total = this.loadTarget;
            if (total <= 0) {
                total = loadStep + 4;
            }
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 176, 220);
            drawText(screenGraphics, "LOADING", 88, 212, 12, 1);
            System.gc();
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            screenGraphics.setColor(16747600);
            screenGraphics.fillRect(44, 213, (88 * loadStep) / total - 4, 2);
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
        } else if (phase == 1) {
            switch (loadStep) {
                case 0:
                case 1:
                case 2:
                    MenuScreen.topIcons[loadStep] = loadImage(0 + loadStep, false, 11);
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
                    textData = loadBytes(18, true, 11);
                    break;
                case 7:
                    replaceCommand(igpHash);
                    break;
                default:
                    break;
            }
            loadStep++;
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
                replaceCommand(loadMenuHash);
            }
        } else if (phase == 5) {
            MenuScreen.releaseImages();
        }
    }

    public final byte[] loadBytes(int index, boolean closeAfter, int pack) {
        int[] entries = packEntries[pack];
        int offset = entries[index << 1];
        int length = entries[(index << 1) + 1];
        if (this.currentPack != pack) {
            if (dataStream != null) {
                closePack();
            }
            this.currentPack = pack;
        }
        if (dataStream == null) {
            dataStream = openResource(MenuScreen.getResourcePath(pack));
            dataStream.mark(0);
            streamOffset = 0;
        }
        int skip = offset - streamOffset;
        if (skip >= 0) {
            try {
                // skip may stop short (a buffered resource stream with a mark skips only what it
                // holds, 8192 bytes on a desktop JVM); skipBytes goes on until all are skipped.
                dataStream.skipBytes(skip);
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
        if (packEntries != null) {
            return;
        }
        try {
            packEntries = new int[12][];
            for (int pack = 0; pack < 12; pack++) {
                int count = MenuScreen.getResourceSize(pack);
                dataStream = openResource(MenuScreen.getResourcePath(pack));
                int offset = count << 2;
                int[] entries = new int[count << 1];
                packEntries[pack] = entries;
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

    public final Sprite loadSpriteWithPalette(int index, int pack, boolean prepare, int regionX, int regionY, boolean closeAfter) {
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
        if (textBank == 1) {
            bank = tutorialText;
        } else {
            bank = textData;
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
        if (textData != null) {
            while (textData[end] != 0) {
                end++;
                length++;
            }
            for (int i = 0; i < length; i++) {
                text = new StringBuffer().append(text).append((char) textData[offset + i]).toString();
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

    public final void loadSound(int index, boolean closeAfter, int pack) {
        setSoundData(loadBytes(index, closeAfter, pack), index);
    }

    public static final void setSoundData(byte[] data, int id) {
        soundData[id] = data;
    }

    public static final void vibrate(int duration) {
        if (vibrationMode == 0) {
            Display.getDisplay(cGloftRBPF.instance).vibrate(duration);
        }
    }

    public static final void createPlayer(int id, boolean loop, int format) {
        if (soundPlayers[id] != null) {
            soundData[id] = null;
            return;
        }
        if (soundData[id] == null) {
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
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) soundData[id]), type);
            if (loop) {
                player.setLoopCount(-1);
            }
            player.realize();
            soundPlayers[id] = player;
            soundData[id] = null;
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e1) {
            // A type the phone cannot play throws MediaException. MicroEmulator 2.0.4 returns null
            // for audio/amr instead, and its audio/x-wav player throws IllegalArgumentException
            // where no audio line exists; either way the sound stays unmade, as on a phone.
            e1.printStackTrace();
            return;
        }
    }

    public static final void freeSound(int id) {
        Player player = soundPlayers[id];
        if (player == null) {
            soundData[id] = null;
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        player.close();
        soundPlayers[id] = null;
        if (id == currentSound) {
            soundEndTime = currentTime;
        }
        if (id == firstPlayedSound) {
            firstPlayedSound = -1;
        }
    }

    public static final boolean scheduleSound(int id, boolean loop, int format, long delay) {
        pendingSound = id;
        pendingSoundLoop = loop;
        pendingSoundFormat = format;
        pendingSoundDelay = delay;
        pendingSoundTime = currentTime;
        return true;
    }

    public static final boolean playSound(int id, boolean loop, int format) {
        if (muteMode == 1) {
            return true;
        }
        if (id == getPlayingSound()) {
            return false;
        }
        if (soundPlayers[id] == null && soundData[id] != null) {
            createPlayer(id, loop, format);
        }
        if (soundPlayers[id] == null) {
            return false;
        }
        Player player = soundPlayers[id];
        if (currentSound != -1 && currentSound != id && soundPlayers[currentSound] != null
                && (soundLocked[currentSound] || soundEndTime + 0L > currentTime)) {
            return false;
        }
        try {
            player.start();
            currentSound = id;
            if (firstPlayedSound == -1) {
                firstPlayedSound = currentSound;
            }
            return true;
        } catch (MediaException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public static final int getPlayingSound() {
        if (currentSound != -1 && soundPlayers[currentSound] != null) {
            if (soundEndTime + 0L > currentTime) {
                return currentSound;
            }
            return -1;
        }
        return -1;
    }

    public static final void stopSound(int id) {
        if (id < 0) {
            return;
        }
        Player player = soundPlayers[id];
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        soundPlayers[id].deallocate();
        if (id == currentSound) {
            soundEndTime = currentTime;
        }
    }

    public final void loadFont() {
        defaultFont = loadSprite(1, 0, false, false);
        setFont(defaultFont);
    }

    public final void setFont(Sprite font) {
        currentFont = font;
    }

    public static final void drawText(Graphics graphics, String text, int x, int y, int reserved, int anchor) {
        int top = y - currentFont.style.frameData[2];
        if ((anchor & 0x2b) != 0) {
            measureMaxLineWidth(text);
            if ((anchor & 8) != 0) {
                x -= currentFont.style.textWidth;
            } else if ((anchor & 1) != 0) {
                x -= currentFont.style.textWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                top -= currentFont.style.textHeight;
            } else if ((anchor & 2) != 0) {
                top -= currentFont.style.textHeight >> 1;
            }
        }
        int penX = x;
        int penY = top;
        int start = currentFont.style.rangeStart >= 0 ? currentFont.style.rangeStart : 0;
        int end = currentFont.style.rangeEnd >= 0 ? currentFont.style.rangeEnd : text.length();
        int pos = 0 + start;
        for (int i = start; i < end; i++) {
            char ch = text.charAt(pos);
            pos++;
            if (ch == ' ') {
                penX += (currentFont.style.moduleData[0] & 0xff) + currentFont.style.frameData[1];
            } else if (ch == '\n') {
                penX = x;
                penY += currentFont.style.lineSpacing + (currentFont.style.moduleData[1] & 0xff);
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
                } else if ((frame = toFontIndex(ch)) >= currentFont.style.getFrameCount(0)) {
                    frame = 0;
                }
                int module = (currentFont.style.frameData[frame << 2] & 0xff) << 1;
                currentFont.style.paintFrame(graphics, currentFont, 0, frame, penX, penY + 1, 0, 0);
                penX += (currentFont.style.moduleData[module] & 0xff) - currentFont.style.frameData[(frame << 2) + 1] - 1;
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
                        if ((frame = toFontIndex(ch)) < currentFont.style.getFrameCount(0)) {
                            advance = charWidth(ch);
                            currentFont.style.paintFrame(graphics, currentFont, 0, frame, penX, penY, 0, 0);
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
     * teamDefending[1] is 1.
     */
    public final void lineUpAwayTeam() {
        // 按当前阶段给第二队的单位设定目标点
        if (playType == 2) {
            int y;
            if (teamDefending[1] == 0) {
                y = -464;
            } else {
                y = -116;
            }
            placeTeam(1, chooseFormation(1), 0, y);
            return;
        }
        if (playType == 4) {
            int x;
            int y;
            if (teamDefending[1] == 0) {
                x = this.ballSpotX;
                y = this.ballSpotY;
            } else {
                x = this.ballSpotX;
                y = this.ballSpotY + 72;
            }
            placeTeam(1, chooseFormation(1), x, y);
            return;
        }
        if (currentDown == 4) {
            int x = this.ballSpotX;
            int y = this.ballSpotY;
            if (teamDefending[1] == 1) {
                y += 72;
            } else if (currentQuarter < 3 || teamScores[1] >= teamScores[0] || ballOnScreen) {
                if (this.ballSpotY >= 580) {
                    playType = 4;
                } else {
                    playType = 3;
                }
            }
            placeTeam(1, chooseFormation(1), x, y);
            return;
        }
        int unit = chooseFormation(1);
        if (teamDefending[1] == 0) {
            placeTeam(1, unit, this.ballSpotX, this.ballSpotY);
            return;
        }
        placeTeam(1, unit, this.ballSpotX, this.ballSpotY + 72);
    }

    /**
     * Records the chosen id for side 0 or 1 and sets opponentTeam to the opposite side. The 28 records
     * are then reloaded from the resource indexed by that id.
     */
    public final void setSideTeam(int state, int score) {
        levelX[state] = score;
        if (state == 0) {
            opponentTeam[state] = 1;
        } else if (state == 1) {
            opponentTeam[state] = 0;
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
        this.teamRosters[slot] = new short['\u001c'][];

        for (int rec = 0; rec < 28; ++rec) {
            this.teamRosters[slot][rec] = new short[17];
            this.teamRosters[slot][rec][0] = (short) (data[pos++]);
            // The field is big-endian and unsigned per byte, e.g. bytes 0x01 0x2C give 300.
            this.teamRosters[slot][rec][3] = (short) (((data[pos] & 255) << 8) | ((data[pos + 1]) & 255));
            pos += 2;
            this.teamRosters[slot][rec][1] = (short) (data[pos++]);
            this.teamRosters[slot][rec][2] = (short) (data[pos++]);
            this.teamRosters[slot][rec][4] = (short) (data[pos++]);
            this.teamRosters[slot][rec][5] = (short) (((data[pos] & 255) << 8) | ((data[pos + 1]) & 255));
            pos += 2;
            this.teamRosters[slot][rec][6] = (short) (data[pos++]);
            this.teamRosters[slot][rec][7] = (short) (data[pos++]);
            // Type 15 records force field 8 to 90 but still consume their byte, so the 18-byte
            // stride is kept.
            if (this.teamRosters[slot][rec][1] == 15) {
                this.teamRosters[slot][rec][8] = 90;
                ++pos;
            } else {
                this.teamRosters[slot][rec][8] = (short) (data[pos++]);
                // Field 8 is floored at 70 for every other type. The floor applies before any
                // savedBoosts bonus is added below.
                if (this.teamRosters[slot][rec][8] < 70)
                    this.teamRosters[slot][rec][8] = 70;
            }

            this.teamRosters[slot][rec][9] = (short) (data[pos++]);
            this.teamRosters[slot][rec][10] = (short) (data[pos++]);
            this.teamRosters[slot][rec][11] = (short) (data[pos++]);
            this.teamRosters[slot][rec][12] = (short) (data[pos++]);
            this.teamRosters[slot][rec][13] = (short) (data[pos++]);
            this.teamRosters[slot][rec][14] = (short) (data[pos++]);
            this.teamRosters[slot][rec][15] = (short) (data[pos++]);
            this.teamRosters[slot][rec][16] = (short) (data[pos++]);
            // In modes 1 and 4 fields 8..16 get per-record offsets from savedBoosts. The offsets are
            // read at rec*9+j, so savedBoosts needs at least 28*9 = 252 entries.
            if (gameMode == 1 || gameMode == 4) {
                for (int j = 0; j < '\t'; ++j) {
                    this.teamRosters[slot][rec][8 + j] = (short) (this.teamRosters[slot][rec][8 + j] + savedBoosts[rec * 9 + j]);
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
            if (want2 == positionTypes[t * 8 + k]) {
                ++found;
            }
        }

        int cur = 0;

        for (int k = 0; k < 28; ++k) {
            if (matchesType(want2, teamRosters[t][k][1])) {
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

            if (this.userControlled[group * 8 + idx] == 1) {

                // Clears bits 24 and 25 (masks 16777216 and 33554432), the same bits tested below.
                // The attack and claim checks therefore cannot fire from stale flags for an active
                // unit unless updateUnit sets them again.
                this.unitFlags[group * 8 + idx] &= -50331649;
                updateUnit(group * 8 + idx, this.teamState[group], ms);
            } else {
                // 冷却计时器
                if (actionTimer[group * 8 + idx] > 0L) {
                    // Counts down and clamps at 0, so a frame longer than the remaining cooldown
                    // does not leave it negative.
                    actionTimer[group * 8 + idx] -= ms;
                    if (actionTimer[group * 8 + idx] < 0L) {
                        actionTimer[group * 8 + idx] = 0L;
                    }
                }

                if (!updateActionState(group * 8 + idx)) {
                    // Re-steers and moves while one step at the current speed stays within the
                    // distance left; a unit that would overshoot the target holds this frame.
                    if (this.velocityX[group * 8 + idx] * this.velocityX[group * 8 + idx] + this.velocityY[group * 8 + idx] * this.velocityY[group * 8 + idx] <= distanceSquared(this.posX[group * 8 + idx], this.posY[group * 8 + idx], this.moveTargetX[group * 8 + idx], this.moveTargetY[group * 8 + idx])) {
                        // 临靠目标点就重算轨迹
                        steerUnit(group * 8 + idx, this.maxSpeed[group * 8 + idx]);
                        applyVelocity(group * 8 + idx, this.maxSpeed[group * 8 + idx]);
                    }
                }
            }

            if ((this.unitFlags[group * 8 + idx] & 16777216) != 0) {
                tryCatchBall(group * 8 + idx);
            } else if (this.userControlled[group * 8 + idx] == 1 && playType == 3 && teamDefending[group] == 1) {
                tryCatchBall(group * 8 + idx);
            }
            if ((this.unitFlags[group * 8 + idx] & 33554432) != 0) {
                takeBall(group * 8 + idx);
            }
        }
    }

    /**
     * Tables are filled before the key and touch state is reset and the running flag set. The
     * player arrays are created only after pushCommand, so anything that event calls must not use
     * players yet.
     */
    public GameScreen() {

        super(false);
        int[] extraTextIds = {2191, 2580, 2700, 2720, 2717, 2724};
        this.roundNameIds = new int[]{2871, 2875, 2880, 2886, 2880, 2875, 2871};
        this.offenseColumnIds = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2215, 2219, 2223, 2227, 2231, 2235, 2239};
        this.defenseColumnIds = new int[]{2195, 2199, 2203, 2263, 2207, 2243, 2247, 2259, 2223, 2227};
        this.specialTeamsColumnIds = new int[]{2195, 2199, 2203, 2263, 2207, 2211, 2227, 2251, 2255};
        this.uniformNameIds = new int[]{52, 57};
        this.ratingNameIds = new int[]{1238, 1260, 1268, 1276};
        this.aboutTextIds = new int[]{4531, 4630, 4751, 4832, 4950};
        this.cityNameIds = new int[]{1377, 1385, 1393, 1403, 1411, 1420, 1428, 1439, 1449, 1456, 1463, 1471, 1481, 1489, 1502, 1515, 1527, 1533, 1543, 1555, 1567, 1576, 1580, 1588, 1601, 1612, 1622, 1636, 1644, 1654, 1664, 1674};
        this.teamNameIds = new int[]{1685, 1695, 1703, 1712, 1718, 1724, 1734, 1742, 1749, 1757, 1767, 1774, 1784, 1790, 1801, 1810, 1818, 1824, 1832, 1843, 1850, 1859, 1866, 1875, 1884, 1892, 1901, 1907, 1914, 1921, 1931, 1939};
        this.cityAbbreviationIds = new int[]{1946, 1950, 1954, 1958, 1962, 1966, 1970, 1974, 1978, 1982, 1986, 1990, 1993, 1997, 2001, 2005, 2008, 2012, 2016, 49, 1576, 2019, 2022, 2026, 2030, 2034, 2037, 2040, 2044, 2048, 2051, 2055};
        this.tempValues = new int[]{2551, 2559, 2567};
        this.markerX = new int[]{2267, 2273, 2280, 2287, 2294, 2301, 2308, 2315, 2321, 2327, 2333, 2339, 2346, 2353, 2360, 2367, 2374, 2381, 2387, 2393, 2400, 2407, 2414, 2421, 2428, 2435, 2442, 2449, 2455, 2461, 2467, 2474, 2481, 2488, 2495, 2502, 2509, 2516, 2523, 2530, 2537, 2544};
        this.statViewIds = new int[]{1260, 1268};
        this.divisionNameIds = new int[]{2782, 2788, 2794, 2799};
        this.teamConferences = new int[]{0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
        this.statNameIds = new int[]{2074, 2150, 2756, 2766, 1268};
        this.positionCountTable = new int[]{2, 4, 6, 2, 10};
        this.loadingHintIds = new int[]{2388, 2439, 2494};
        this.cheerX = new int[]{120, 135, 150, 230, 245, 260, 135, 150, 230, 245};
        this.cheerY = new int[]{305, 295, 285, 285, 295, 305, 345, 335, 335, 345};
        this.cheerFramesActive = new int[]{2, 4, 2, 3, 5, 3, 15, 15, 14, 14};
        this.cheerFramesIdle = new int[]{0, 0, 0, 1, 1, 1, 21, 21, 20, 20};
        this.danceStartX = new int[]{700, 850, 1000, 625, 750, 875, 575, 700, 825, 950};
        this.danceStartY = new int[]{1575, 1575, 1525, 1450, 1450, 1450, 1350, 1350, 1350, 1350};
        this.danceMoves = new int[]{0, 6, 1, 0, 23, 1, 20, 23, 23, 21, 4, 8, 5, 2, 22, 3, 14, 22, 22, 15, 2, 13, 3, 12, 18, 13, 11, 18, 18, 10, 20, 15, 21, 14, 17, 15, 2, 16, 16, 3, 4, 21, 5, 22, 4, 23, 4, 22, 23, 4, 20, 12, 21, 20, 5, 21, 5, 20, 21, 5, 4, 14, 5, 13, 19, 12, 14, 18, 19, 15, 2, 18, 3, 15, 16, 14, 15, 17, 17, 14, 20, 3, 21, 20, 20, 20, 2, 21, 21, 3, 2, 8, 3, 21, 21, 21, 20, 20, 20, 21};
        this.officialX = new int[]{115, 130, 260, 250, 220, 115, 160};
        this.officialY = new int[]{370, 375, 335, 365, 360, 330, 375};
        this.officialFrames = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.optionKeys = new int[]{206, 246, 360, 223, 236, 230, 192, 3014, 213};
        this.optionLabels = new int[]{279, 282};
        this.playGroupTextIds = new int[]{342, 348, 355};
        this.winTextIds = new int[]{2537, 2591, 2651};
        this.finalWinTextIds = new int[]{2832, 2880, 2942};
        this.lossTextIds = new int[]{2706, 2737, 2784};
        this.extraLabels = new int[]{266, 273};
        this.palette = new int[]{12582912, 10543328, 16777088};
        this.hintTextIds = new int[]{1333, 1346, 1375, 1411, 1451, 1502, 1523, 1571, 1625, 1652, 1714, 1778, 1789, 1819, 1854, 1906, 1940, 1979, 2008, 2036, 2088, 2147, 2168, 2228, 2294, 2345};
        this.ordinalTextIds = new int[]{1317, 1321, 1325, 1329};
        this.panelColumnTextIds = new int[]{602, 609, 613, 588, 617, 609, 613, 588, 621, 613, 609, 588, 626, 613, 355, 632, 584, 588, 592, 595, 490, 484, 588, 642};
        this.panelRowTextIds = new int[]{453, 461, 469, 512, 521, 501};
        this.selectionPos = new int[]{550, -45, -550, -25, 325, -25, 550, -45, -550, -25, -375, -25, 550, -45, 550, -45, 260, -25, 0, -325, -550, -25, 550, -45, -550, -25, 260, -25, -375, -25};
        setFullScreenMode(true);
        commandReadIndex = 0;
        commandWriteIndex = 0;
        exitPending = false;
        enterPending = true;
        commandQueue = new int[8];
        clearKeyState();
        clearHiddenFlag();
        currentTime = System.currentTimeMillis();
        // Sets GAME_FLAG_RUNNING so that run keeps looping once started.
        stateFlags |= GAME_FLAG_RUNNING;
        System.gc();

        this.pushCommand(startGameHash);
        soundPlayers = new Player[16];
        soundData = new Object[16];
        soundLocked = new boolean[16];

    }

    public final void run() {
        try {
            while ((stateFlags & GAME_FLAG_RUNNING) != 0) {
                startTime = currentTime;
                currentTime = System.currentTimeMillis();
                frameDelta = currentTime - startTime;
                frameCounter++;
                // Caps the step at 100 ms, so a stall (a long GC, or a return from the background)
                // advances the game by at most 100 ms instead of one huge jump.
                if (frameDelta > 100L) {
                    frameDelta = 100L;
                }
                if ((stateFlags & GAME_FLAG_PAUSED) == 0) {
                    render(this.getGraphics());
                    this.flushGraphics();
                }

                // This frame's work, from its start to after render, is taken from the sleep.
                long elapsed = System.currentTimeMillis() - currentTime;
                try {
                    // Sleeps only for the rest of the frame budget in frameBudget ms. A negative
                    // elapsed time (the clock stepped backwards) skips the sleep, so the loop
                    // never waits longer than one budget.
                    if (elapsed < frameBudget && elapsed >= 0L) {
                        Thread.sleep((long) frameBudget - elapsed);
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
     * requests a GC and shows the off-screen buffer, which is how MicroEmulator's flushGraphics
     * puts it on the screen.
     */
    public final void paint(Graphics graphics) {
        System.gc();
        super.paint(graphics);
    }

    public final void render(Graphics graphics) {
        // 暂停时不绘制
        if ((stateFlags & GAME_FLAG_PAUSED) != 0)
            return;
        screenGraphics = graphics;

        if (enterPending) {
            dispatchCommand(3);
            enterPending = false;
        }

        dispatchCommand(1);
        dispatchCommand(2);
        if (exitPending) {
            dispatchCommand(5);
            exitPending = false;
            // Setting enterPending makes the next frame redraw layer 3 again after the pending
            // repaint is consumed.
            enterPending = true;
            // The buffer index steps forward one slot per completed repaint, wrapping at 8 (the
            // mask 7 matches commandQueue length 8), until it catches up with commandWriteIndex.
            if (commandReadIndex != commandWriteIndex) {
                commandReadIndex = ++commandReadIndex & 7;
            }
        }
    }

    /**
     * Screens 9, 26 and 27 take the resume path instead of restarting music. For 26 and 27, the
     * first 3 columnPlayCounts bytes and the current selection are copied before showPauseMenu. When
     * playPhase is 4 to 6 on those screens, nothing besides the common flags happens.
     */
    public final void showNotify() {
        canvasHidden = 0;
        dispatchCommand(9);
        fullRedraw = true;
        needsRedraw = true;
        hudDirty = true;
        if (screenState != 9 && screenState != 26 && screenState != 27) {
            if (screenId == 0) {
                cursorRow = 1;
                scrollOffset = 0;
            }
            if (currentMusic == 1) {
                playSound(0, true, 2);
            } else if (currentMusic == 2) {
                playSound(2, true, 2);
            } else if (currentMusic == 3) {
                playSound(3, true, 2);
            } else if (currentMusic == 4) {
                playSound(1, true, 2);
            }

            if (pauseMenuOpen) {
                selectedOption = 0;
                if (exitQuestionOpen) {
                    selectedOption = 1;
                }
                if (cancelPending) {
                    selectedOption = 1;
                }
            }
        } else if (playPhase != 4 && playPhase != 5 && playPhase != 6) {
            if (screenState == 26 || screenState == 27) {
                for (int i = 0; i < 3; i++) {
                    pausePlayCounts[i] = columnPlayCounts[i];
                    savedPlayCounts[i] = columnPlayCounts[i];
                    backupPlayCounts[i] = columnPlayCounts[i];
                }
                savedPlayRow = playRow;
                savedPlayColumn = playColumn;
                savedPlayGroup = playGroup;
                savedPickerState = screenState;
            }
            showPauseMenu();
            return;
        }

    } // end showNotify

    public final void hideNotify() {
        // Marks the canvas as 1 while hidden; showNotify resets it to 0.
        canvasHidden = 1;
        stopAllSounds();
        dispatchCommand(8);
    }

    /**
     * The canvas state starts as shown, as showNotify leaves it.
     */
    public final void clearHiddenFlag() {
        canvasHidden = 0;
    }

    /**
     * Stops every sound while the canvas is hidden. currentMusic is kept, so showNotify can start the
     * music that was playing again.
     */
    public final void stopAllSounds() {
        for (int i = 0; i < 16; i++) {
            stopSound(i);
        }
    }

    protected final void keyPressed(int keyCode) {
        pressKey(this.mapKeyCode(keyCode));
        updateKeyState(true);
        dispatchCommand(6);
    }

    protected final void keyReleased(int keyCode) {
        releaseKey(this.mapKeyCode(keyCode));
        updateKeyState(true);
        dispatchCommand(7);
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

    /**
     * Recomputes the facing as a 4-bit mask from the current velocity: 1 and 4 are the two
     * vertical directions, 2 and 8 the two horizontal ones. A zero result falls back to
     * lastFacing.
     */
    public final void updateDirection(int player) {
        // flag 8 keeps the current facing for one update
        if ((unitFlags[player] & 8) != 0) {
            unitFlags[player] &= ~8;
            return;
        }
        if (velocityX[player] > 0) {
            // The & 5 keeps only the vertical bits, so the old horizontal bit is replaced. For
            // example, 4|8 with positive velocityX becomes 4|2.
            unitFacing[player] = unitFacing[player] & 5 | 2;
        } else if (velocityX[player] < 0) {
            unitFacing[player] = unitFacing[player] & 5 | 8;
        } else {
            unitFacing[player] = unitFacing[player] & 5;
        }
        if (velocityY[player] > 0) {
            // The & 0xa keeps only the horizontal bits, so the vertical bit is replaced in the
            // same way.
            unitFacing[player] = unitFacing[player] & 0xa | 1;
        } else if (velocityY[player] < 0) {
            unitFacing[player] = unitFacing[player] & 0xa | 4;
        } else {
            unitFacing[player] = unitFacing[player] & 0xa;
        }
        // With both velocities zero no bit is set. Without this fallback, a standing player would
        // have facing 0.
        if (unitFacing[player] == 0) {
            unitFacing[player] = lastFacing[player];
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
        // routeX and routeY must have at least one column for every player.
        moveTargetX[player] = teamOriginX[unitTeam[player]] + routeX[player][0];
        moveTargetY[player] = teamOriginY[unitTeam[player]] + routeY[player][0];
        setActorType(player, 0);
        routeStep[player] = -1;
        // A negative scriptIndex means the player has no route, so routes is not indexed.
        if (scriptIndex[player] >= 0) {
            applyObjectFlags(unitScripts[player][scriptIndex[player]], player);
        }
        unitFlags[player] |= 0x4000000;
        // maxSpeed is 20% of the first stat byte, using integer division. For example, a stat of
        // 75 gives 15.
        maxSpeed[player] = playerAttributes[player][0] * 20 / 100;
        // team 1 gets faster with the difficulty level
        if (unitTeam[player] == 1) {
            if (matchDifficulty == 0) {
                maxSpeed[player] = maxSpeed[player];
            } else if (matchDifficulty == 1) {
                // Only team 1 is scaled. A base of 15 becomes 18 at difficulty 1 and 21 at any
                // higher difficulty.
                maxSpeed[player] = maxSpeed[player] * 120 / 100;
            } else {
                maxSpeed[player] = maxSpeed[player] * 140 / 100;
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
        if ((unitFlags[player] & 0x400) != 0) {
            updateControlledPlayer(player);
            return;
        }
        if (formationClass[unitTeam[player]] == 1) {
            // On a kicking team, the carrier, a player who has just passed, or a player without
            // the snap flag is switched to route running. Setting 0x600 sets both 0x400 and 0x200.
            if (ballCarrier[unitTeam[player]] == player || ballReleased[player] || (unitFlags[player] & 0x200) == 0) {
                unitFlags[player] |= 0x600;
                updateObjectByType(unitScripts[player][0], player);
                return;
            }
        } else if (ballCarrier[unitTeam[player]] != player && !ballReleased[player] && (unitFlags[player] & 0x200) != 0) {
            updateControlledPlayer(player);
        } else {
            // A snap holder who has moved past scrimmageY gives a defending player the defender nearest
            // the ball (selectNextPiece) and is switched to controlled movement.
            if ((unitFlags[player] & 0x200) != 0 && posY[player] > scrimmageY) {
                selectNextPiece();
                unitFlags[player] |= 0x600;
            }
            if (unitAction[player] == 16) {
                leaveSetStance(player);
            }
            if ((unitFlags[player] & 0x200) == 0 && unitAction[player] != 8) {
                unitFlags[player] |= 0x2000000;
                return;
            }
            // The & 0x200 result can only be 0 or 512, so this test is the same as checking that
            // the snap flag is set.
            if ((unitFlags[player] & 0x200) == 512 && unitAction[player] == 5) {
                setActorType(player, 7);
                return;
            }
            if (unitAction[player] != 8) {
                // flag bit of the receiver chosen by the pressed key
                long receiverFlag = -1L;
                if (isKeyPressed(2048)) {
                    receiverFlag = 16L;
                } else if (isKeyPressed(1)) {
                    receiverFlag = 32L;
                } else if (isKeyPressed(1024)) {
                    receiverFlag = 64L;
                } else if (isKeyPressed(65600)) {
                    velocityX[player] = 0;
                    velocityY[player] = 0;
                    setActorType(player, 8);
                    selectNextPiece();
                    setMarkedPlayer(player, findOpenTeammate(player, true));
                } else {
                    updateCarrierMovement(player);
                }
                // The passer stops and enters the throw action (8). If no slot carries the key's
                // flag bit, the partner stays -1.
                if (receiverFlag != -1L) {
                    velocityX[player] = 0;
                    velocityY[player] = 0;
                    setActorType(player, 8);
                    selectNextPiece();
                    setMarkedPlayer(player, -1);
                    for (int slot = 0; slot < 8; slot++) {
                        // Players are indexed as team * 8 + slot, so each team holds exactly 8
                        // consecutive slots. setMarkedPlayer receives the slot number, not that
                        // combined index.
                        if ((unitFlags[8 * unitTeam[player] + slot] & receiverFlag) != 0L) {
                            setMarkedPlayer(player, slot);
                            return;
                        }
                    }
                }
            } else {
                // The ball leaves the hand only on the release frame of the throw animation. The
                // ball state must not change on the other frames.
                if (isReady(player)) {
                    if (markedPlayer[player] >= 0) {
                        moveTowardUnit(player, markedPlayer[player], 50);
                        aimUnitAt(player, moveTargetX[player], moveTargetY[player]);
                        if (humanTeam[unitTeam[player]]) {
                            selectPlayer(markedPlayer[player]);
                        }
                        targetState = markedPlayer[player];
                    } else {
                        // With no receiver, the throw aims at the side line, x = 1140, and moves
                        // moveTargetY forward from the passer's position.
                        moveTargetX[player] = 1140;
                        moveTargetY[player] += posY[player] + 464;
                    }
                    // The ball starts 23 units in front of the passer's position.
                    ballX = posX[player];
                    ballY = posY[player] + 23;
                    this.throwerSlot = player;
                    launchBall(moveTargetX[player], moveTargetY[player], 50);
                    // targetState can still hold a receiver from an earlier pass while the
                    // current throw has no partner. In that case that player is moved to ballTargetX
                    // and ballTargetY.
                    if (targetState >= 0) {
                        moveTargetX[targetState] = ballTargetX;
                        moveTargetY[targetState] = ballTargetY;
                    }
                    // After the release, the team holds no carrier, the snap flag is cleared and
                    // ballReleased stops the player from taking the snap branch again.
                    ballCarrier[unitTeam[player]] = -1;
                    unitFlags[player] &= ~0x200;
                    ballReleased[player] = true;
                }
                // When the throw animation ends, the player is put back to the idle action and the
                // ballReleased marker is cleared.
                if (sprites[player].isAnimationDone()) {
                    setActorType(player, 0);
                    ballReleased[player] = false;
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
        if (isKeyPressed(64) || timeoutsLeft[unitTeam[player]] == 0 && formationClass[unitTeam[player]] == 1 && canAttack[unitTeam[player]] == 0) {
            clearHeldKeys();
            unitFlags[player] |= 0x200;
            selectPlayer(passToTeammate(player));
        }
    }

    /**
     * Takes a holder out of the set stance (16) into the ready-to-catch action 5; with the snap
     * flag updateBallCarrier then turns 5 into the carry action 7.
     */
    public final void leaveSetStance(int player) {
        setActorType(player, 5);
    }

    /**
     * Steers a player from the direction keys, records key presses for combos, and on defence
     * tries tackles. Actions 10 and 41 ignore all input.
     */
    public final void updateControlledPlayer(int player) {
        if (unitAction[player] != 10 && unitAction[player] != 41) {
            // The selected player accelerates by 6 per frame and the others by 3. Without input,
            // the speed always decays by 3 per frame toward zero.
            int speedStep = 3;
            if (getBallHolder() == player) {
                speedStep = 6;
            }
            if (isKeyPressed(16398)) {
                if (velocityY[player] < 0) {
                    // Subtracting a value from itself gives 0, so pressing against the current
                    // motion stops that axis at once.
                    velocityY[player] -= velocityY[player];
                } else {
                    velocityY[player] += speedStep;
                }
            } else if (isKeyPressed(131968)) {
                if (velocityY[player] > 0) {
                    velocityY[player] -= velocityY[player];
                } else {
                    velocityY[player] -= speedStep;
                }
            } else if (velocityY[player] < 0) {
                velocityY[player] += 3;
                if (velocityY[player] > 0) {
                    velocityY[player] = 0;
                }
            } else if (velocityY[player] > 0) {
                velocityY[player] -= 3;
                if (velocityY[player] < 0) {
                    velocityY[player] = 0;
                }
            }
            if (isKeyPressed(32914)) {
                if (velocityX[player] > 0) {
                    velocityX[player] -= velocityX[player];
                } else {
                    velocityX[player] -= speedStep;
                }
            } else if (isKeyPressed(8744)) {
                if (velocityX[player] < 0) {
                    velocityX[player] -= velocityX[player];
                } else {
                    velocityX[player] += speedStep;
                }
            } else if (velocityX[player] < 0) {
                velocityX[player] += 3;
                if (velocityX[player] > 0) {
                    velocityX[player] = 0;
                }
            } else if (velocityX[player] > 0) {
                velocityX[player] -= 3;
                if (velocityX[player] < 0) {
                    velocityX[player] = 0;
                }
            }
            // Controlled players are capped at 80% of maxSpeed. For example, a maxSpeed of 15
            // gives 12.
            applyVelocity(player, 4 * maxSpeed[player] / 5);
            if (velocityX[player] == 0 && velocityY[player] == 0) {
                setActorType(player, 0);
            } else {
                // The dive (2), sidestep (9) and 30 actions are not overwritten by the plain run
                // action.
                if (unitAction[player] != 2 && unitAction[player] != 9 && unitAction[player] != 30) {
                    setActorType(player, 1);
                }
                updateDirection(player);
            }
            // Only the first matching key in this order is recorded each frame. With no key held,
            // comboTimer is reset to -1.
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
                comboTimer = -1L;
            }
            // The squared distances are radii: 5184 is 72 squared for contact, 20736 is 144
            // squared for a diving reach, and 1296 is 36 squared.
            if (teamDefending[unitTeam[player]] == 1) {
                int checked = 0;
                for (int slot = 0; slot < 8; slot++) {
                    int distance;
                    if ((distance = distanceSquared(posX[opponentTeam[unitTeam[player]] * 8 + slot], posY[opponentTeam[unitTeam[player]] * 8 + slot], posX[player], posY[player])) <= 5184) {
                        // With key 64 not held and no repeated key, only the selected opponent is
                        // tackled automatically. With key 64 held or a repeated key, any opponent
                        // standing or running (actions 0 and 1) is tackled.
                        if (!isKeyPressed(64) && (keyHistory[2] == -1 || keyHistory[2] != keyHistory[1])) {
                            if (opponentTeam[unitTeam[player]] * 8 + slot == getBallHolder()) {
                                tryEngage(player, opponentTeam[unitTeam[player]] * 8 + slot);
                                return;
                            }
                        } else if (unitAction[opponentTeam[unitTeam[player]] * 8 + slot] == 0 || unitAction[opponentTeam[unitTeam[player]] * 8 + slot] == 1) {
                            tryEngage(player, opponentTeam[unitTeam[player]] * 8 + slot);
                            return;
                        }
                    } else if (velocityX[player] != 0 && velocityY[player] != 0 && distance <= 20736 && isKeyPressed(64)) {
                        setActorType(player, 2);
                        // Sets the dive timer to 750.
                        actionTimer[player] = 750L;
                        if (opponentTeam[unitTeam[player]] * 8 + slot == getBallHolder()) {
                            moveTargetX[player] = posX[opponentTeam[unitTeam[player]] * 8 + slot];
                            setMarkedPlayer(player, opponentTeam[unitTeam[player]] * 8 + slot);
                            // When diving at the selected opponent, the diver copies that
                            // opponent's facing.
                            unitFacing[player] = unitFacing[markedPlayer[player]];
                            return;
                        }
                        moveTargetX[player] = posX[player] + velocityX[player];
                        moveTargetY[player] = posY[player] + velocityY[player];
                        setMarkedPlayer(player, -1);
                        return;
                    }
                }
                // Flag 0x80000 is a recovery lock that blocks a new dive until it is cleared.
                if (isKeyPressed(64) && (unitFlags[player] & 0x80000) == 0) {
                    if ((ballFlags & 1) != 0) {
                        setActorType(player, 2);
                        actionTimer[player] = 750L;
                    } else {
                        tryCatchBall(player);
                    }
                }
                if (isKeyPressed(2048)) {
                    unitFacing[player] = 8;
                    clearKeyHistory();
                    setActorType(player, 9);
                } else if (isKeyPressed(1024)) {
                    unitFacing[player] = 2;
                    clearKeyHistory();
                    setActorType(player, 9);
                }
                // key combos trigger a sidestep
                if (keyHistory[2] != -1 && (keyHistory[0] == 256 && (keyHistory[1] == 128 || keyHistory[1] == 512) && keyHistory[2] == 256
                        || keyHistory[0] == 128 && keyHistory[1] == 16 && keyHistory[2] == 128 || keyHistory[0] == 512 && keyHistory[1] == 32 && keyHistory[2] == 512)) {
                    if (keyHistory[1] != 128 && keyHistory[0] != 128) {
                        unitFacing[player] = 2;
                    } else {
                        unitFacing[player] = 8;
                    }
                    clearKeyHistory();
                    setActorType(player, 9);
                    return;
                }
            } else {
                if (isKeyPressed(1)) {
                    // The & 0x7fffffff clears the sign bit, so the % 2 is 0 or 1 and the sidestep
                    // side is a coin flip.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                        unitFacing[player] = 8;
                    } else {
                        unitFacing[player] = 2;
                    }
                    clearKeyHistory();
                    setActorType(player, 9);
                }
                if (isKeyPressed(1024)) {
                    clearKeyHistory();
                    setActorType(player, 31);
                }
                if (isKeyPressed(2048)) {
                    clearKeyHistory();
                    setActorType(player, 22);
                }
                if (keyHistory[2] != -1) {
                    // Pressing the same key twice in a row picks a move by that key. Key 64 picks
                    // a spin to a random side, key 1 a dive, and any other key action 22.
                    if (keyHistory[2] == keyHistory[1]) {
                        if (keyHistory[2] == 64) {
                            if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                                unitFacing[player] = 8;
                                setActorType(player, 31);
                            } else {
                                unitFacing[player] = 2;
                                setActorType(player, 31);
                            }
                        } else if (keyHistory[2] == 1) {
                            setActorType(player, 2);
                        } else {
                            setActorType(player, 22);
                        }
                        clearKeyHistory();
                        return;
                    }
                    if (keyHistory[0] == 4 && (keyHistory[1] == 2 || keyHistory[1] == 8) && keyHistory[2] == 4
                            || keyHistory[0] == 2 && keyHistory[1] == 16 && keyHistory[2] == 2 || keyHistory[0] == 8 && keyHistory[1] == 32 && keyHistory[2] == 8) {
                        if (keyHistory[1] != 2 && keyHistory[0] != 2) {
                            unitFacing[player] = 2;
                        } else {
                            unitFacing[player] = 8;
                        }
                        clearKeyHistory();
                        setActorType(player, 9);
                    }
                }
            }
        }
    }

    /**
     * Moves the ball carrier by 3 per frame per axis. Only forward motion gets the full maxSpeed.
     * Backward or sideways motion is capped at 15 and uses action 7.
     */
    public final void updateCarrierMovement(int player) {
        int movingForward = 0;
        if (isKeyPressed(131968)) {
            if (velocityY[player] > 0) {
                velocityY[player] -= 3;
            } else {
                velocityY[player] -= 3;
            }
        } else if (isKeyPressed(16398)) {
            movingForward = 1;
            if (velocityY[player] < 0) {
                velocityY[player] += 3;
            } else {
                velocityY[player] += 3;
            }
        } else if (velocityY[player] < 0) {
            velocityY[player] += 3;
            if (velocityY[player] > 0) {
                velocityY[player] = 0;
            }
        } else if (velocityY[player] > 0) {
            movingForward = 1;
            velocityY[player] -= 3;
            if (velocityY[player] < 0) {
                velocityY[player] = 0;
            }
        }
        if (isKeyPressed(32914)) {
            if (velocityX[player] > 0) {
                velocityX[player] -= 3;
            } else {
                velocityX[player] -= 3;
            }
        } else if (isKeyPressed(8744)) {
            if (velocityX[player] < 0) {
                velocityX[player] += 3;
            } else {
                velocityX[player] += 3;
            }
        } else if (velocityX[player] < 0) {
            velocityX[player] += 3;
            if (velocityX[player] > 0) {
                velocityX[player] = 0;
            }
        } else if (velocityX[player] > 0) {
            velocityX[player] -= 3;
            if (velocityX[player] < 0) {
                velocityX[player] = 0;
            }
        }
        // Flag 8 makes the next updateDirection keep the current facing, so the carrier does not
        // turn to face its velocity.
        unitFlags[player] |= 8;
        if (movingForward != 0) {
            applyVelocity(player, maxSpeed[player]);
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
        if ((velocityX[player] & velocityY[player]) != 0) {
            limit = limit * 70 / 100;
        }
        if (velocityX[player] > limit) {
            velocityX[player] = limit;
        } else if (velocityX[player] < -limit) {
            velocityX[player] = -limit;
        }
        if (velocityY[player] > limit) {
            velocityY[player] = limit;
        } else if (velocityY[player] < -limit) {
            velocityY[player] = -limit;
        }
        posX[player] += velocityX[player];
        posY[player] += velocityY[player];
        // keep the player inside the field
        if (posX[player] < -1140) {
            posX[player] = -1140;
        } else if (posX[player] > 1140) {
            posX[player] = 1140;
        }
        if (posY[player] < -2280) {
            posY[player] = -2280;
            return;
        }
        if (posY[player] > 2280) {
            posY[player] = 2280;
        }
    }

    /**
     * Advances timed and animated actions for one frame. It returns true while the action still
     * owns the player this frame, and false when normal control should run.
     */
    public final boolean updateActionState(int player) {
        if ((unitFlags[player] & 0x80000) != 0 && actionTimer[player] == 0L) {
            unitFlags[player] &= ~0x80000;
        }
        if (!releaseFrameReached[player] && unitAction[player] == 8) {
            // The throw counts as released once animation frame 2 is reached. After that the flag
            // is not recomputed.
            releaseFrameReached[player] = sprites[player].step >= 2;
        }
        switch (unitAction[player]) {
            case 3:
            case 11:
            case 42:
                if (sprites[player].isAnimationDone()) {
                    cameraShake = false;
                    unitFlags[player] &= ~0x40100;
                    // The lie-down time is 2 or 3 times 750, chosen at random. Action 4 then waits
                    // for actionTimer to reach zero.
                    actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setActorType(player, 4);
                    // The animation's end offset is added to the position, so the standing pose
                    // starts where the fall ended.
                    posX[player] += sprites[player].getOffsetX();
                    posY[player] += sprites[player].getOffsetY();
                }
                return true;
            case 4:
                if (actionTimer[player] == 0L) {
                    if (teamDefending[unitTeam[player]] == 0 && (pendingEvent == 14 || pendingEvent == 15)) {
                        setActorType(player, 39);
                    } else {
                        setActorType(player, 12);
                    }
                }
                return true;
            case 9:
            case 31:
                if (sprites[player].isAnimationDone()) {
                    unitFlags[player] &= ~0x400000;
                    setActorType(player, 1);
                    return false;
                }
                applyVelocity(player, maxSpeed[player]);
                return true;
            case 10:
            case 41:
                if (sprites[player].isAnimationDone()) {
                    cameraShake = false;
                    unitFlags[player] &= ~0x40100;
                    actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setActorType(player, 4);
                    posX[player] += sprites[player].getOffsetX();
                    posY[player] += sprites[player].getOffsetY();
                } else if (markedPlayer[player] >= 0) {
                    // The >> operator binds looser than +, so the sum of both players' velocities
                    // is shifted. For example, 8 + 4 gives a move of 3.
                    posX[player] += velocityX[player] + velocityX[markedPlayer[player]] >> 2;
                    posY[player] += velocityY[player] + velocityY[markedPlayer[player]] >> 2;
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
                    unitFlags[player] |= 0x4000000;
                    // There is about an 81% chance (values 0..80 of 100) of breaking free with a
                    // 1500 recovery lock. Otherwise the player goes down with action 13.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0 <= 80) {
                        unitFlags[player] &= ~0x40100;
                        unitFlags[player] |= 0x80000;
                        actionTimer[player] = 1500L;
                        setActorType(player, 1);
                        return false;
                    }
                    setActorType(player, 13);
                }
                return true;
            case 35:
                unitFlags[player] |= 0x1000000;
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
                if ((unitFlags[player] & 0x40000) != 0) {
                    if (actionTimer[player] == 0L) {
                        unitFlags[player] &= ~0x40100;
                        if ((0x100000 & unitFlags[player]) != 0) {
                            setActorType(player, 3);
                        } else {
                            unitFlags[player] |= 0x80000;
                            actionTimer[player] = 1500L;
                            setActorType(player, 37);
                        }
                        setMarkedPlayer(player, -1);
                        unitFlags[player] &= ~0x100000;
                        objectX[player] = 0;
                        objectY[player] = 0;
                    } else {
                        int carrier;
                        // The pile ends early when the opposing carrier is at or behind
                        // ballSpotY. A carrier index of 0 does not count, because the test is
                        // > 0.
                        if ((carrier = ballCarrier[opponentTeam[unitTeam[player]]]) > 0 && positionTypes[carrier] == 0 && formationClass[unitTeam[player]] == 0 && posY[carrier] <= ballSpotY) {
                            unitFlags[player] &= ~0x100000;
                            actionTimer[player] = 0L;
                            if (markedPlayer[player] != -1) {
                                unitFlags[markedPlayer[player]] &= ~0x100000;
                                actionTimer[markedPlayer[player]] = 0L;
                            }
                        }
                        // With nobody selected and no ball in flight, the pile is ended at once.
                        if (getBallHolder() == -1 && ballHeight == 0L) {
                            actionTimer[player] = 0L;
                            if (markedPlayer[player] != -1) {
                                actionTimer[markedPlayer[player]] = 0L;
                            }
                        }
                        if (formationClass[unitTeam[player]] == 0) {
                            // nearby opponents in role 6 join the pile
                            for (int slot = 0; slot < 8; slot++) {
                                int other = opponentTeam[unitTeam[player]] * 8 + slot;
                                // A joiner copies the current actionTimer, so every player in the
                                // pile is released at the same time.
                                if (assignments[other] == 6 && (unitFlags[other] & 0x40000) == 0 && distanceSquared(posX[other], posY[other], posX[player], posY[player]) <= 1296) {
                                    setActorType(other, 13);
                                    setMarkedPlayer(other, player);
                                    actionTimer[other] = actionTimer[player];
                                    unitFlags[other] |= 0x40000;
                                    velocityX[other] = 0;
                                    velocityY[other] = 0;
                                }
                            }
                        }
                        if (markedPlayer[player] < 0) {
                            return false;
                        }
                    }
                    return true;
                }
                // A diving player within 36 units of its partner tackles. A dive with no velocity
                // is first aimed at the ball target at twice maxSpeed.
                if (unitAction[player] == 2) {
                    if (markedPlayer[player] >= 0 && 1296 >= distanceSquared(posX[player], posY[player], posX[markedPlayer[player]], posY[markedPlayer[player]])) {
                        tryEngage(player, markedPlayer[player]);
                        return true;
                    }
                    if (velocityX[player] == 0 && velocityY[player] == 0) {
                        moveTargetX[player] = ballX;
                        moveTargetY[player] = ballY;
                        steerUnit(player, maxSpeed[player] << 1);
                    }
                    if (!sprites[player].isAnimationDone()) {
                        applyVelocity(player, maxSpeed[player] << 1);
                    } else {
                        setActorType(player, 4);
                        actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * Walks the player to his target (moveTargetX, moveTargetY); on arrival resetUnit sets him in his
     * stance, except in phase 10 before the event is handled. There the
     * celebration runs first, halves freezeTimer and picks a variant: 0..7 for the selected player,
     * 0..2 for others.
     */
    public final void walkToTarget(int player) {
        if (stepPath(player, 0, 0) > 0) {
            if (pendingEvent != 10 || possessionChanged) {
                resetUnit(player);
                return;
            }
            if (unitAction[player] != 36) {
                freezeTimer /= 2L;
                setActorType(player, 36);
                hudVisible = true;
                if (player == getBallHolder()) {
                    celebrationVariant[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 8 + 0;
                    return;
                }
                celebrationVariant[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0;
                return;
            }
        } else {
            // Action 30 keeps its own pace. All other actions run toward the target at speed 20.
            if (unitAction[player] == 30) {
                steerUnit(player, maxSpeed[player]);
                return;
            }
            setActorType(player, 1);
            steerUnit(player, 20);
        }
    }

    public final void throwBall(int player, int action) {
        if (markedPlayer[player] >= 0 && unitAction[player] != action) {
            velocityX[player] = 0;
            velocityY[player] = 0;
            setActorType(player, action);
            return;
        }
        if (isReady(player)) {
            if (markedPlayer[player] >= 0) {
                moveTowardUnit(player, markedPlayer[player], 50);
                aimUnitAt(player, moveTargetX[player], moveTargetY[player]);
            } else {
                // no receiver: clear the ball towards a random wing
                moveTargetX[player] = 1140;
                moveTargetY[player] += posY[player] + 464;
                if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 == 1) {
                    moveTargetX[player] *= -1;
                }
            }
            ballX = posX[player];
            ballY = posY[player];
            throwerSlot = player;
            if (formationType[unitTeam[player]] == 1) {
                int offset = 0;
                if (formationIndex[unitTeam[player]] == 31 || formationIndex[unitTeam[player]] == 30) {
                    offset = 46;
                    if (mirrored) {
                        offset = -46;
                    }
                }
                launchBall(moveTargetX[player] + offset, moveTargetY[player], 30);
            } else {
                launchBall(moveTargetX[player], moveTargetY[player], 50);
            }
            unitFlags[player] &= ~0x200;
            ballCarrier[unitTeam[player]] = -1;
            ballReleased[player] = true;
        }
        if (sprites[player].isAnimationDone()) {
            setActorType(player, 0);
            ballReleased[player] = false;
        }
    }

    /** Squared distance between two players, negative when the second one is moving away from the first. */
    public final int approachDistance(int player, int other) {
        int dist = distanceSquared(posX[player], posY[player], posX[other], posY[other]);
        if (dist <= distanceSquared(posX[player], posY[player], lastX[other], lastY[other])) {
            return dist;
        }
        return -dist;
    }

    public final void setPassKey(int player, int mode) {
        unitFlags[player] &= ~0x70;
        switch (mode) {
            case 0:
                unitFlags[player] |= 0x10;
                return;
            case 1:
                unitFlags[player] |= 0x20;
                return;
            case 2:
                unitFlags[player] |= 0x40;
                break;
            default:
                break;
        }
    }

    public final void addMarker(int player) {
        markerCount[player]++;
        unitFlags[player] |= 4;
    }

    public final void removeMarker(int player) {
        if (markerCount[player] > 0) {
            markerCount[player]--;
            if (markerCount[player] == 0) {
                unitFlags[player] &= ~4;
            }
        }
    }

    public final void setMarkedPlayer(int player, int target) {
        if (markedPlayer[player] != -1) {
            removeMarker(markedPlayer[player]);
        }
        markedPlayer[player] = target;
        if (markedPlayer[player] != -1) {
            addMarker(markedPlayer[player]);
        }
    }

    public final void giveBall(int player) {
        if (getBallHolder() != -1) {
            unitFlags[getBallHolder()] &= ~0x200;
        }
        ballCarrier[unitTeam[player]] = player;
        ballCarrier[opponentTeam[unitTeam[player]]] = -1;
        unitFlags[player] |= 0x200;
        ballFlags &= ~4;
    }

    public final int passToTeammate(int player) {
        int receiver = -1;
        if (formationClass[unitTeam[player]] == 0 && formationType[unitTeam[player]] == 1 && levelX[unitTeam[player]] == 2) {
            for (int i = 0; i < 8; i++) {
                if (assignments[8 * unitTeam[player] + i] == 1) {
                    receiver = 8 * unitTeam[player] + i;
                    break;
                }
            }
        }
        if (formationType[unitTeam[player]] == 4 || formationClass[unitTeam[player]] == 0 && formationType[unitTeam[player]] == 0 && levelX[unitTeam[player]] == 3) {
            for (int i = 0; i < 8; i++) {
                if (positionTypes[8 * unitTeam[player] + i] == 17) {
                    receiver = 8 * unitTeam[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            for (int i = 0; i < 8; i++) {
                if (positionTypes[8 * unitTeam[player] + i] == 16) {
                    receiver = 8 * unitTeam[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            receiver = findPasserOrKicker(unitTeam[player]);
        }
        // close enough: hand the ball over, otherwise play it to the receiver
        if (distanceSquared(posX[player], posY[player], posX[receiver], posY[receiver]) < 5184) {
            giveBall(receiver);
            if (humanTeam[unitTeam[player]]) {
                selectPlayer(receiver);
            }
        } else {
            launchSnap(posX[receiver], posY[receiver] - 46, 30);
            ballCarrier[unitTeam[player]] = -1;
            ballFlags &= ~1;
        }
        return receiver;
    }

    /** Pushes a moving player out of another one's reach; returns whether they touched. */
    public final boolean separatePlayers(int player, int other) {
        if (player != other && (positionTypes[other] != 0 || unitTeam[player] != unitTeam[other]) && (velocityX[player] != 0 || velocityY[player] != 0 || objectX[player] != 0 || objectY[player] != 0)) {
            if (distanceSquared(posX[player], posY[player], posX[other], posY[other]) >= 1225) {
                return false;
            }
            int dx = posX[player] - posX[other];
            int dy = posY[player] - posY[other];
            int dist;
            if ((dist = sqrt(dx * dx + dy * dy)) != 0) {
                int moveX = dx * (35 - dist) / dist;
                int moveY = dy * (35 - dist) / dist;
                posX[player] += moveX;
                posY[player] += moveY;
                if (posX[player] == lastX[player] && posY[player] == lastY[player]) {
                    if (Math.abs(velocityX[player]) > Math.abs(velocityY[player])) {
                        posY[player] -= 5;
                    } else {
                        posX[player] += 5;
                    }
                }
            } else {
                posX[player] += 35;
            }
            return true;
        }
        return false;
    }

    public final boolean tryEvasiveMove(int player, boolean aggressive) {
        unitFlags[player] |= 0x400000;
        int choice;
        if (posY[player] > 964) {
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
            setDirection(player, openness[player]);
            setVelocity(player, 0, 0);
            return true;
        }
        return false;
    }

    /** Sets the facing and keeps it through the next updateDirection (flag 8, as resetUnit does). */
    public final void setDirection(int player, int direction) {
        unitFacing[player] = direction;
        unitFlags[player] |= 8;
    }

    public final void setVelocity(int player, int vx, int vy) {
        velocityX[player] = vx;
        velocityY[player] = vy;
    }

    public final void initTeams() {
        ballCarrier = new int[2];
        opponentTeam = new int[2];
        teamOriginX = new int[2];
        teamOriginY = new int[2];
        teamState = new int[2];
        receiverCount = new int[2];
        humanTeam = new boolean[2];
        passingYards = new int[2];
        rushingYards = new int[2];
        statsHome = new int[2];
        statsAway = new int[2];
        teamRosters = new short[2][][];
        teamScores = new byte[2];
        firstDowns = new int[2];
        teamDefending = new int[2];
        canAttack = new int[2];
        timeoutsLeft = new int[2];
        thirdDowns = new int[2];
        thirdDownConversions = new int[2];
        formationData = new byte[69][];
        levelX = new int[2];
        formationClass = new int[2];
        formationType = new int[2];
        formationIndex = new int[2];
        placedFormation = new short[2];
        timeouts = new int[2];
    }

    public final void loadFormations() {
        boolean last = false;
        for (int i = 0; i < 69; i++) {
            if (i == 68) {
                last = true;
            }
            formationData[i] = loadBytes(i, last, 7);
        }
        System.gc();
    }

    public final void freeTeams() {
        ballCarrier = null;
        opponentTeam = null;
        teamOriginX = null;
        teamOriginY = null;
        teamState = null;
        receiverCount = null;
        humanTeam = null;
        passingYards = null;
        rushingYards = null;
        statsHome = null;
        statsAway = null;
        teamRosters = null;
        firstDowns = null;
        teamScores = null;
        teamDefending = null;
        canAttack = null;
        timeoutsLeft = null;
        thirdDowns = null;
        thirdDownConversions = null;
        formationData = null;
        levelX = null;
        formationClass = null;
        formationType = null;
        formationIndex = null;
        placedFormation = null;
    }

    public final void resetTeam(int team) {
        teamState[team] = 0;
        ballCarrier[team] = -1;
        statsHome[team] = 0;
        statsAway[team] = 0;
        if (gameMode == 3) {
            timeoutsLeft[team] = 0;
        } else {
            timeoutsLeft[team] = 3;
        }
        timeouts[team] = 1000;
        for (int i = 0; i < 8; i++) {
            initUnit(team * 8 + i, team);
        }
        for (int i = 0; i < 56; i++) {
            playerStats[i] = new short[12];
        }
    }

    public final void updateTeam(int team, long time) {
        for (int i = 0; i < 8; i++) {
            // contact flags are set again while the player is updated
            unitFlags[team * 8 + i] &= 0xfcffffff;
            updateUnit(team * 8 + i, teamState[team], time);
            if ((unitFlags[team * 8 + i] & 0x1000000) != 0) {
                tryCatchBall(team * 8 + i);
            } else if (userControlled[team * 8 + i] == 1 && playType == 3 && teamDefending[team] == 1) {
                tryCatchBall(team * 8 + i);
            }
            if ((unitFlags[team * 8 + i] & 0x2000000) != 0) {
                takeBall(team * 8 + i);
            }
        }
    }

    public final void setFormation(int team, int formation) {
        formationIndex[team] = formation;
        parseFormation(team, formationData[formation]);
    }

    public final void parseFormation(int team, byte[] data) {
        int offset = 0;
        int keeper = 0;
        formationClass[team] = data[offset++];
        formationType[team] = data[offset++];
        byte count = data[offset++];
        for (int player = team * 8; player < team * 8 + count; player++) {
            positionTypes[player] = 0;
            routeLength[player] = 0;
            assignments[player] = 0;
            setPieceType[player] = 0;
            routeX[player] = null;
            routeY[player] = null;
            zoneSize[player] = 0;
            spawnCount[player] = 0;
            spawnDelay[player] = 0;
            positionTypes[player] = data[offset++];
            routeLength[player] = data[offset++];
            setPieceType[keeper] = -1;
            spawnCount[keeper] = -1;
            spawnDelay[keeper] = -1;
            routeX[player] = new int[routeLength[player]];
            routeY[player] = new int[routeLength[player]];
            for (int point = 0; point < routeLength[player]; point++) {
                routeX[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
                if (mirrored) {
                    routeX[player][point] = routeX[player][point] * -1;
                }
                if (playType == 2) {
                    routeY[player][point] = -1 * (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                } else {
                    routeY[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                }
                offset += 2;
            }
            assignments[player] = data[offset++];
            if (positionTypes[player] == 0) {
                keeper = player;
            }
            if (assignments[player] == 7) {
                zoneSize[player] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
            }
        }
        if (formationClass[team] == 1 && data[offset++] == 1) {
            setPieceType[keeper] = data[offset++];
            spawnCount[keeper] = data[offset++];
            spawnDelay[keeper] = data[offset];
        }
    }

    public final void placeTeam(int team, int formation, int originX, int originY) {
        if (gameMode == 3) {
            setControlledTeam(0, teamDefending[0]);
        }
        int[] offsetX = {50, -50, 120, -120, -120, 120, -50, 50};
        int[] offsetY = {180, 180, 150, 150, 45, 45, -30, -30};
        int[] facings = {4, 4, 12, 6, 3, 9, 1, 1};
        teamState[team] = 0;
        teamOriginX[team] = originX;
        teamOriginY[team] = originY;
        receiverCount[team] = 0;
        placedFormation[team] = (short) formation;
        statsHome[team] = 0;
        statsAway[team] = 0;
        ballCarrier[team] = -1;
        ballHandler = -1;
        int sideOffset;
        if (teamDefending[team] == 0) {
            sideOffset = -180;
        } else {
            sideOffset = 180;
        }
        setFormation(team, formation);
        for (int i = 0; i < 8; i++) {
            resetActor(team * 8 + i);
            int slot;
            if ((slot = findNthMatch(team, i, positionTypes[team * 8 + i])) < 0) {
                slot = i;
            }
            int player = team * 8 + i;
            rosterIndex[player] = slot + team * 28;
            jerseyNumber[player] = (byte) teamRosters[team][slot][0];
            playerAttributes[player] = new byte[9];
            playerAttributes[player][0] = (byte) teamRosters[team][slot][8];
            playerAttributes[player][1] = (byte) teamRosters[team][slot][9];
            playerAttributes[player][2] = (byte) teamRosters[team][slot][10];
            playerAttributes[player][3] = (byte) teamRosters[team][slot][11];
            playerAttributes[player][4] = (byte) teamRosters[team][slot][12];
            playerAttributes[player][5] = (byte) teamRosters[team][slot][13];
            playerAttributes[player][6] = (byte) teamRosters[team][slot][14];
            playerAttributes[player][7] = (byte) teamRosters[team][slot][15];
            playerAttributes[player][8] = (byte) teamRosters[team][slot][16];
            if (humanTeam[team] && assignments[team * 8 + i] == 9) {
                setReceiverSlot(receiverCount[team], team * 8 + i);
                receiverCount[team]++;
            }
            if (playType != 2 && positionTypes[team * 8 + i] == 6) {
                ballCarrier[team] = team * 8 + i;
                ballFlags |= 1;
            }
            moveTargetX[team * 8 + i] = teamOriginX[team];
            moveTargetY[team * 8 + i] = teamOriginY[team] + sideOffset;
            posX[team * 8 + i] = teamOriginX[team] + offsetX[i];
            posY[team * 8 + i] = teamOriginY[team] + offsetY[i] + sideOffset;
            saveUnitState(team * 8 + i);
            unitFacing[team * 8 + i] = facings[i];
            setActorType(team * 8 + i, 0);
            rebuildScripts(team * 8 + i);
            sprites[team * 8 + i].reset();
            if (positionTypes[team * 8 + i] == 17) {
                moveTargetY[team * 8 + i] -= 69;
            } else if (formationType[team] == 5 && positionTypes[team * 8 + i] == 8) {
                moveTargetY[team * 8 + i] += 116;
            }
        }
        for (int i = 0; i < 8; i++) {
            applyObjectFlags(unitScripts[team * 8 + i][0], team * 8 + i);
        }
        teamState[team] = 3;
    }

    public final void setControlledTeam(int team, int side) {
        int found = 0;
        humanTeam[team] = true;
        humanTeam[opponentTeam[team]] = false;
        for (int i = 0; i < 8; i++) {
            setActiveFlags(team * 8 + i, 0);
            if (side == 0) {
                if (formationType[team] != 2 && formationType[team] != 4) {
                    if (positionTypes[team * 8 + i] == 6) {
                        setActiveFlags(team * 8 + i, 1);
                    }
                } else if (positionTypes[team * 8 + i] == 15 || positionTypes[team * 8 + i] == 17) {
                    setActiveFlags(team * 8 + i, 1);
                }
            } else if (found == 0 && (positionTypes[team * 8 + i] == 13 || positionTypes[team * 8 + i] == 12)) {
                found = 1;
                setActiveFlags(team * 8 + i, 1);
            }
        }
    }

    public final void selectPlayer(int player) {
        for (int i = 0; i < 8; i++) {
            if (player == i) {
                setActiveFlags(i, 1);
                unitFlags[i] |= 0x8000;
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

    public final int findPasserOrKicker(int team) {
        for (int i = 0; i < 8; i++) {
            if (positionTypes[team * 8 + i] == 0 || positionTypes[team * 8 + i] == 17 || positionTypes[team * 8 + i] == 15) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int findHolder(int team) {
        for (int i = 0; i < 8; i++) {
            if (positionTypes[team * 8 + i] == 16) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int getBallHolder() {
        if (ballCarrier[0] != -1) {
            return ballCarrier[0];
        }
        if (ballCarrier[1] != -1) {
            return ballCarrier[1];
        }
        return -1;
    }

    public final void activateTeam(int team) {
        if (teamState[team] == 0) {
            freezeTeam(team);
        }
        refreshReceiverSlots();
        teamState[team] = 2;
    }

    public final void freezeTeam(int team) {
        for (int i = 0; i < 8; i++) {
            resetUnit(team * 8 + i);
        }
        teamState[team] = 1;
    }

    public final void pauseTeam(int team) {
        teamState[team] = 1;
        for (int i = 0; i < 8; i++) {
            stopSprite(team * 8 + i);
        }
    }

    public final void resumeTeam(int team) {
        teamState[team] = 2;
        for (int i = 0; i < 8; i++) {
            resumePlayer(team * 8 + i);
        }
    }

    /** Whether every player of the team stands idle at its target. */
    public final boolean isTeamInPosition(int team) {
        for (int i = 0; i < 8; i++) {
            if (posX[team * 8 + i] != moveTargetX[team * 8 + i] && posY[team * 8 + i] != moveTargetY[team * 8 + i]) {
                return false;
            }
            switch (unitAction[team * 8 + i]) {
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
        if (playType == 2 && team == 1) {
            if (teamDefending[team] == 0) {
                return 0;
            }
            return 64;
        }
        if (playType == 3 && team == 1) {
            if (teamDefending[team] == 0) {
                return 60;
            }
            return 62;
        }
        if (team == 0) {
            if (selectedOption == 61) {
                playType = 4;
            } else if (playType == 4 && teamDefending[team] == 0) {
                playType = 1;
            }
            return selectedOption;
        }
        if (playType == 4) {
            if (teamDefending[team] == 0) {
                return 61;
            }
            return 63;
        }
        if (teamDefending[team] == 0) {
            return pickCpuFormation(formationData[67], team);
        }
        return pickCpuFormation(formationData[68], team);
    }

    public final void lineUpHomeTeam() {
        int formation = chooseFormation(0);
        if (playType == 2) {
            if (teamDefending[0] == 0) {
                placeTeam(0, formation, 0, -464);
            } else {
                placeTeam(0, formation, 0, -116);
            }
        } else if (formationClass[0] == 0 && formationType[0] == 1 && levelX[0] == 0) {
            playType = 4;
            placeTeam(0, formation, ballSpotX, ballSpotY);
        } else if (formationType[0] == 4) {
            playType = 3;
            placeTeam(0, formation, ballSpotX, ballSpotY);
            if (teamDefending[0] == 0) {
                placeTeam(1, 62, ballSpotX, ballSpotY);
            }
        } else if (teamDefending[0] == 0) {
            placeTeam(0, formation, ballSpotX, ballSpotY);
        } else {
            placeTeam(0, formation, ballSpotX, ballSpotY + 72);
        }
        setControlledTeam(0, teamDefending[0]);
    }
}
