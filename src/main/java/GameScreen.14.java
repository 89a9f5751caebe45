import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas: match HUD, clocks, play statistics and season simulation.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String currentText;
    public static long lastFrameTime;
    public static long frameDelta;
    public static int frameCount;
    public static boolean isRunning;
    public static boolean isSuspended;
    public static int gameMode;
    public static int menuIndex;
    public static int cursorDeltaX;
    public static int subState;
    public static boolean soundOn;
    public static int difficulty;
    public static int flagBits;
    public static int bonusCount;
    public static int seasonWeek;
    public static int selectedTeam;
    public static int opponentTeam;
    public static int viewMode;
    public static int playbookIndex;
    public static int formationIndex;
    public static byte[] gameResults;
    public static byte[] matchScores;
    public static int weekIndex;
    int scrollX;
    int scrollY;
    int scrollDx;
    int scrollDy;
    int scrollStep;
    Image offscreenImage;
    Graphics offscreenGraphics;
    public static int keyState;
    public static int keyPressedState;
    public static int lastKey;
    public static int keyTimer;
    public static int[] keyCodes;
    public static int[] keyTimes;
    public static int textX;
    public static int textY;
    public static Image fontImage;
    public static short[] textOffsets;
    public static int textLength;
    public static Sprite menuSprite;
    public static Image splashImage;
    public static byte[] teamRatings;
    public static byte[] matchups;
    int boxX1;
    int boxY1;
    int awayOvr;
    int awayDef;
    int[] playHistory;
    public static Sprite hudPanel;
    int minPosX;
    int bottomLimit;
    String homeName;
    String awayName;
    Image backgroundDay;
    Image awayIcon;
    int eventFlags;
    int gameState;
    int aiLevel;
    int turnoverMode;
    int lastPlay;
    int playCounter;
    boolean highlightOn;
    long elapsedMs;
    boolean ballSnapped;
    boolean kickResolved;
    boolean isFieldGoal;
    boolean kickoffDone;
    int possessionSide;
    long holdTimer;
    long idleTimerMs;
    int down;
    boolean canPunt;
    boolean isMoving;
    boolean dirty;
    boolean isFinished;
    boolean statsShown;
    boolean autoCamera;
    boolean scoreFlag;
    int menuState;
    int quarter;
    int lives;
    long countdown;
    long gameClockMax;
    long bonusTime;
    int glideDistance;
    boolean bonusPending;
    boolean awaitingInput;
    int spawnX;
    int spawnY;
    int savedSpawnX;
    int savedSpawnY;
    int tacklerSlot;
    int assistSlot;
    int defenderSlot;
    int pendingYardsA;
    int pendingYardsB;
    boolean replayPending;
    int startingSide;
    int randomRoll;
    boolean clockStopped;
    boolean isPaused;
    boolean twoMinuteWarning;
    boolean isTimeout;
    int[][] playPaths;
    int ballX;
    int ballY;
    long ballTime;
    int[] posY;
    int[] groupIndex;
    int[] passTarget;
    short[][] playerStats;
    int[] playerIds;
    int[] playerRoles;
    int[] ballCarrier;
    int[] totalYardsA;
    int[] totalYardsB;
    byte[] flags2;
    int[] sideOrder;
    int[] aiModes;
    int[] canGather;

    /**
     * Skips the clock for menu states 18, 14 and 20 and, further down, returns before the play
     * overlay in those same states, so both lists must be kept in step.
     */
    public final void drawHud() {
        if (menuState != 18 && menuState != 14 && menuState != 20) {
            updateClock();
        }

        if (isMoving) {
            // The header strip is repainted only when dirty is set and the flag is cleared
            // afterwards, so any change to the score, down or distance must set dirty again or the
            // old text stays on screen.
            if (dirty) {
                drawPanelHeader(screenGraphics, 0, 0, 176, 14, 0x70709F,
                        0, 0xA8A8C8, 0xBDBCD7, 0xDCDCEA);
                screenGraphics.setColor(0);
                drawStripes(screenGraphics, 70, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawStripes(screenGraphics, 123, 2, 3, 10, 0xc00000, 0x400000, 0x800000, 0xA00000);
                drawText(screenGraphics, new StringBuffer().append("1P ")
                        .append(flags2[0]).toString(), 3, 11, 12, 4);
                drawText(screenGraphics, new StringBuffer().append("CP ")
                        .append(flags2[1]).toString(), 38, 11, 12, 4);

                String s;
                // Field positions use 23 units per yard, so 1164 is about the 50-yard mark past
                // midfield. At or beyond it the distance shows "GL", except when minPosX is
                // exactly ±60000 or aiLevel is 2, which show "10".
                if (minPosX >= 1164) {
                    if (Math.abs(minPosX) != 60000 && aiLevel != 2)
                         s = "GL";
                    else s = "10";
                } else {
                    // glideDistance is in field units. The reset value 232 reads as 10 yards, and
                    // anything under 23 units (less than one yard) reads as "IN".
                    if (glideDistance / 23 == 0)
                         s = "IN";
                    else s = new StringBuffer().append("").append(
                                    glideDistance / 23).toString();
                }
                if (down == 1)
                     drawText(screenGraphics, "P.A.T", 94, 11, 12, 1);
                else {
                    // lives selects the down label from playHistory[lives - 1]. It is forced up to
                    // 1 so the index never goes below 0.
                    if (lives <= 0) {
                        lives = 1;
                    }
                    drawText(screenGraphics, new StringBuffer().append(
                                    getText(playHistory[lives - 1]))
                            .append(" & ").append(s).toString(), 94, 11, 12, 1);
                }
                dirty = false;
            }
            // One small marker per count in aiModes[0] and aiModes[1], 6 pixels apart, starting at
            // x 3 for side 0 and x 38 for side 1.
            for (int i = 0; i < aiModes[0]; i++) {
                screenGraphics.setColor(0xFFFF80);
                screenGraphics.fillRect(3 + i * 6, 17, 3, 3);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(3 + i * 6, 17, 3, 3);
            }
            for (int i = 0; i < aiModes[1]; i++) {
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
            drawText(screenGraphics, new StringBuffer().append("").append(j).toString(),
                    160, 25, 12, 1);
            screenGraphics.setColor(0x343C55);
            screenGraphics.fillRect(127, 3, 46, 8);
            String s1;
            // countdown is in milliseconds and is shown as m:ss with a leading zero below 10
            // seconds. For example, 125000 ms shows as 2:05.
            if (10L > countdown / 1000L % 60L)
                 s1 = new StringBuffer().append("0").append(
                        countdown / 1000L % 60L).toString();
            else s1 = new StringBuffer().append("").append(
                        countdown / 1000L % 60L).toString();
            // isFinished replaces the quarter number with an "OT" suffix.
            if (isFinished) {
                drawText(screenGraphics, new StringBuffer().append(countdown / 1000L / 60L)
                        .append(":").append(s1).append(" OT").toString(), 148, 11, 12, 1);
            } else {
                drawText(screenGraphics, new StringBuffer().append(countdown / 1000L / 60L)
                        .append(":").append(s1).append(" Q").append(quarter).toString(),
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
                    drawFramedBox(screenGraphics, 154, 202, 22, 16, 0, 0x400000, 0xA00000, 0x400000, 0x800000);
                } else {
                    drawFramedBox(screenGraphics, 154, 202, 22, 16, 0, 0xA8A8C8, 0xDCDCEA, 0xA8A8C8, 0xBDBCD7);
                }
                // Under 7 seconds the digits are left out whenever the millisecond part is above
                // 500, so they blink once per second.
                if (((holdTimer / 1000L % 60L) < 7L) && (holdTimer % 1000L > 500L)) {
                } else {
                    drawText(screenGraphics, new StringBuffer().append(":").append(s2).toString(),
                            164, 214, 12, 1);
                }
            }
        }

        if (menuState == 18 || menuState == 14
                || menuState == 20) {
            return;
        }
        if (gameState == 2) {
            canPunt = true;
            int j;
            // Only a slot index above 0 is drawn here, while the gameState 3 branch accepts slot 0
            // as well.
            if ((j = getSelectedSlot()) > 0) {
                int k = posY[j] - bottomLimit;
                // k is the distance past bottomLimit in field units. 116 units is 5 yards, so the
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
                    hudPanel.font.fontStyle = 3;
                    drawText(screenGraphics, new StringBuffer().append("").append(k / 23).toString(),
                            162, 12, 12, 8);
                    hudPanel.font.fontStyle = 0;
                    drawText(screenGraphics, "YD", 176, 12, 12, 8);
                }
            }
        } else if (gameState == 3) {
            // canPunt is set only while gameState is 2, so this gain readout appears only after a
            // play has passed through state 2.
            if (canPunt) {
                int j;
                if ((j = getSelectedSlot()) >= 0) {
                    if (holdTimer > 0) {
                        int l;
                        // Positions beyond 1164 are clamped, so the yards counted never run past
                        // that line.
                        if ((l = posY[j]) > 1164) {
                            l = 1164;
                        }
                        int i1;
                        if (Math.abs(i1 = l - bottomLimit) / 23 < 250) {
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
                            // before pendingYards or turnoverMode are touched.
                            if (Math.abs(i1) / 23 == 0) {
                                drawText(screenGraphics, new StringBuffer()
                                                .append(getText(3052)).append(getText(3034)).toString(),
                                        166, 12, 12, 8);
                                return;
                            }
                            int yards = i1 / 23;
                            // A gain is stored in pendingYardsA when canGather for the carrier's
                            // group is 0, and in pendingYardsB otherwise. Only positive gains are
                            // kept, while losses leave the pending value unchanged. turnoverMode
                            // adds 1 for the canGather case and 2 when the gain is 30 yards or
                            // less.
                            if (canGather[groupIndex[j]] == 0) {
                                if (yards > 0) {
                                    pendingYardsA = yards;
                                }
                                turnoverMode = (Math.abs(i1) / 23 > 30) ? 0 : 2;
                            } else {
                                if (yards > 0) {
                                    pendingYardsB = yards;
                                }
                                turnoverMode = (Math.abs(i1) / 23 > 30) ? 1 : 3;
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
     * Every timer here is reduced by the frame time in milliseconds and, apart from idleTimerMs,
     * floored at 0. In gameMode 3, or while cursorDeltaX is non-zero, only idleTimerMs keeps
     * running.
     */
    public final void updateClock() {
        int dt = (int) frameDelta;
        idleTimerMs -= (long) dt;
        if (gameMode != 3) {
            if (cursorDeltaX == 0) {
                // bonusTime drains only in menu states 16, 26 and 27, and never while aiLevel is
                // 2.
                if (menuState == 16 || menuState == 26 || menuState == 27) {
                    if (aiLevel != 2) {
                        bonusTime -= (long) dt;
                        if (bonusTime < 0) {
                            bonusTime = 0;
                        }
                    }
                }
                // The game clock runs only while bonusPending is set, and the hold timer only
                // while awaitingInput is set. resetGameClock clears both, so the clocks stay
                // frozen until play code sets them again.
                if (bonusPending) {
                    countdown -= (long) dt;
                    if (countdown < 0) {
                        countdown = 0;
                    }
                }
                if (awaitingInput) {
                    holdTimer -= (long) dt;
                    if (holdTimer < 0) {
                        holdTimer = 0;
                    }
                }
            }
        }
    }

    public final void resetGameClock() {
        resetField();
        ballSnapped = false;
        bonusPending = false;
        awaitingInput = false;
        clockStopped = false;
        holdTimer = 40000L;
        if (gameMode == 1) {
            // The quarter length in minutes is the setting plus 3. For example, a setting of 2
            // gives 300000 ms, shown as 5:00. gameMode 1 reads bonusCount and every other mode
            // reads flagBits, which matches the length drawn by drawTeamPanel.
            countdown = (bonusCount + 3) * 60 * 1000;
            gameClockMax = (bonusCount + 3) * 60 * 1000;
        } else {
            countdown = (flagBits + 3) * 60 * 1000;
            gameClockMax = (flagBits + 3) * 60 * 1000;
        }
        glideDistance = 232;
        menuState = 4;
        elapsedMs = 0L;
        twoMinuteWarning = false;
    }

    /**
     * The saved spawn point is taken after setBallPosition, so it holds the reset position.
     */
    public final void startHalf(int half) {
        isPaused = false;
        isTimeout = false;
        resetGameClock();
        lives = 1;
        setBallPosition(0, 0, 0);
        savedSpawnX = spawnX;
        savedSpawnY = spawnY;
        // the second half swaps the kicking side
        if (half == 2) {
            kickoffDone = false;
            // This toggles between 0 and 1. The addition binds before the mask.
            possessionSide = possessionSide + 1 & 1;
        }
        // sideOrder[0] is the side in possession. recordPlayStats reads it to decide offense and
        // defense.
        if (possessionSide == 0) {
            sideOrder[0] = 0;
            sideOrder[1] = 1;
        } else {
            sideOrder[0] = 1;
            sideOrder[1] = 0;
        }
        // Practice mode skips the kickoff and goes straight to a practice play.
        if (gameMode == 3) {
            setupPracticePlay();
            return;
        }
        setupKickoff();
    }

    public final void startGame() {
        quarter = 1;
        startHalf(1);
    }

    public final void setupFreeKick() {
        resetBall();
        ballX = 0;
        // Kick spots come from yardLineToPosition. Side 0 at the 20 gives -(30 * 232) / 10 = -696,
        // and at the 30 gives -464.
        ballY = -696;
        ballTime = 0L;
        aiLevel = 2;
    }

    public final void setupKickoff() {
        resetBall();
        ballX = 0;
        ballY = -464;
        ballTime = 0L;
        aiLevel = 2;
    }

    public final void setupFieldGoal() {
        resetBall();
        ballX = 0;
        ballY = 928;
        ballTime = 0L;
        aiLevel = 4;
        kickResolved = false;
        isFieldGoal = true;
    }

    public final void resetPlayState() {
        playCounter = 0;
        if (gameMode == 3) {
            if (startingSide == 0) {
                possessionSide = 0;
            } else {
                possessionSide = 1;
            }
            startGame();
        }
        statsShown = false;
        playPaths = null;
        replayPending = false;
        lastPlay = -1;
        // The mask clears the sign bit so the remainder falls in 0 to 99.
        randomRoll = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0;
        menuState = 1;
        System.gc();
    }

    /**
     * Holding a direction key moves the view 420 units sideways or 360 units along the field from
     * the spawn point. Only the first key matched is used, in the order tested.
     */
    public final void handleScrollInput() {
        if (viewMode == 0 && aiLevel != 2) {
            autoCamera = true;
        } else {
            autoCamera = false;
        }
        if (isKeyPressed(32768)) {
            scrollTo(spawnX - 420, spawnY);
            updateScroll();
            return;
        }
        if (isKeyPressed(8192)) {
            scrollTo(spawnX + 420, spawnY);
            updateScroll();
            return;
        }
        if (isKeyPressed(16384)) {
            scrollTo(spawnX, spawnY + 360);
            updateScroll();
            return;
        }
        if (isKeyPressed(131072)) {
            scrollTo(spawnX, spawnY - 360);
            updateScroll();
            return;
        }
        scrollTo(spawnX, spawnY);
        updateScroll();
    }

    public final void recordPlayStats() {
        int offense;
        int defense;
        // Side 0 is offense when it comes first in sideOrder.
        if (sideOrder[0] == 0) {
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
                if (playerRoles[offense * 8 + slot] == 15) {
                    kicker = offense * 8 + slot;
                    break;
                }
            }
            if (kicker == -1) {
                for (int slot = 0; slot < 8; slot++) {
                    if (playerRoles[defense * 8 + slot] == 15) {
                        kicker = defense * 8 + slot;
                        break;
                    }
                }
            }
            if (isFieldGoal) {
                playerStats[playerIds[kicker]][0]++;
                if (Math.abs(ballX) <= 128) {
                    playerStats[playerIds[kicker]][1]++;
                }
                return;
            }
            if (kicker != -1) {
                playerStats[playerIds[kicker]][2]++;
                if (Math.abs(ballX) <= 128) {
                    playerStats[playerIds[kicker]][3]++;
                }
            }
            return;
        }
        if ((eventFlags & 0x20) != 0 && assistSlot != -1) {
            playerStats[playerIds[assistSlot]][1]++;
            assistSlot = -1;
        }
        int quarterback;
        if ((quarterback = findQuarterback(offense)) == -1) {
            quarterback = findQuarterback(defense);
        }
        // Gains were parked in pendingYardsA or pendingYardsB while the HUD was drawn. They are
        // added to the carrier and to the team totals here and then reset to 0, so each gain is
        // counted once.
        int carrier = ballCarrier[offense];
        if (canGather[offense] == 0) {
            if (carrier != -1 && playerRoles[carrier] == 6) {
                return;
            }
            if (carrier == quarterback && posY[carrier] <= spawnY) {
                if (defenderSlot >= 0) {
                    playerStats[playerIds[defenderSlot]][3]++;
                }
                defenderSlot = -1;
            } else if (quarterback != -1) {
                playerStats[playerIds[quarterback]][7]++;
                if (carrier != -1 && passTarget[quarterback] == carrier) {
                    playerStats[playerIds[quarterback]][8]++;
                    playerStats[playerIds[quarterback]][9] += pendingYardsA;
                }
                // A carrier past 1164 counts as a score for the carrier and for the quarterback.
                if (carrier != -1 && posY[carrier] > 1164) {
                    playerStats[playerIds[carrier]][4]++;
                    playerStats[playerIds[quarterback]][10]++;
                }
            }
            if (tacklerSlot != -1) {
                playerStats[playerIds[tacklerSlot]][0]++;
                tacklerSlot = -1;
            }
        }
        if (pendingYardsA > 0) {
            playerStats[playerIds[carrier]][11]++;
            playerStats[playerIds[carrier]][9] += pendingYardsA;
            totalYardsA[offense] += pendingYardsA;
            pendingYardsA = 0;
        }
        if (defenderSlot != -1) {
            playerStats[playerIds[defenderSlot]][2]++;
            defenderSlot = -1;
        }
        if (pendingYardsB > 0) {
            playerStats[playerIds[carrier]][7]++;
            playerStats[playerIds[carrier]][6] += pendingYardsB;
            totalYardsB[offense] += pendingYardsB;
            if (posY[carrier] > 1164) {
                playerStats[playerIds[carrier]][5]++;
            }
            pendingYardsB = 0;
            if (defenderSlot != -1) {
                playerStats[playerIds[defenderSlot]][2]++;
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
        int firstGame = countSimulatedGames();
        if (lastGame != firstGame) {
            for (int game = firstGame; game < lastGame; game++) {
                simulateGame(game);
            }
        }
    }

    public final void simulateGame(int game) {
        // matchups holds 4 bytes per game: the home team, the away team, then the two scores
        // written by simulateScore. teamRatings holds 4 bytes per team, and the first byte is the
        // rating compared here.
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
        int firstGame = countScoredGames();
        if (lastGame != firstGame) {
            for (int game = firstGame; game < lastGame; game++) {
                simulateScore(game);
            }
        }
    }

    public final void simulateScore(int game) {
        byte homeEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0
                + (teamRatings[matchups[game << 2] * 4] - teamRatings[matchups[(game << 2) + 1] * 4] << 1));
        byte awayEdge = (byte) ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 10 + 0
                + (teamRatings[matchups[game << 2] * 4] - teamRatings[matchups[(game << 2) + 1] * 4]) << 1);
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
            if (teamRatings[matchups[game << 2] * 4] > teamRatings[matchups[(game << 2) + 1] * 4]) {
                homeScore += 3;
            } else {
                awayScore += 3;
            }
        }
        matchScores[(game << 2) + 2] = (byte) homeScore;
        matchScores[(game << 2) + 3] = (byte) awayScore;
    }

    public final void resetTeams() {
        scoreFlag = false;
        highlightOn = false;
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
        g.drawImage(awayIcon, mapToViewX(-274) + 20 + 112,
                mapToViewY(2232) + 20, 3);

        hudPanel.font.fontStyle = 3;
        drawText(g, new StringBuffer().append("").append(flags2[0]).toString(),
                mapToViewX(-274) + 60, mapToViewY(2232) + 42, 12, 1);
        drawText(g, new StringBuffer().append("").append(flags2[1]).toString(),
                mapToViewX(-274) + 94, mapToViewY(2232) + 42, 12, 1);
        if (gameMode == 1) {
            drawText(g, new StringBuffer().append((bonusCount + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        } else {
            drawText(g, new StringBuffer().append((flagBits + 3)).append(":00").toString(),
                    mapToViewX(-274) + 77, mapToViewY(2232) + 26, 12, 1);
        }
        hudPanel.font.fontStyle = 2;
        drawText(g, homeName,
                mapToViewX(-274) + 36, mapToViewY(2232) + 58, 12, 1);
        drawText(g, awayName,
                mapToViewX(-274) + 117, mapToViewY(2232) + 58, 12, 1);
        drawText(g, getText(3126),
                mapToViewX(-274) + 77, mapToViewY(2232) + 72, 12, 1);
        hudPanel.font.fontStyle = 0;
    }
}
