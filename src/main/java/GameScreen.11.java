import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
	public static Graphics screenGraphics;
	public static String statusMessage;
	public static long startTime;
	public static long currentTime;
	public static long frameDelta;
	public static int frameCount;
	public static int keysPressed;
	public static int keysHeld;
	public static int keysReleased;
	public static int lastKeyCode;
	public static boolean paused;
	public static boolean exiting;
	public static int soundLevel;
	public static int gameMode;
	public static int menuState;
	public static int menuItem;
	public static int homeScore;
	public static int awayScore;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static int difficulty;
	public static long elapsedTime;
	public static int loadStep;
	public static int replayLock;
	public static int loadProgress;
	public static int loadTarget;
	public static int canvasWidth;
	public static int canvasHeight;
	public static int hintMode;
	public static int stageIndex;
	public static int resultCode;
	public static boolean needsRedraw;
	public static boolean fullRedraw;
	public static boolean loadFlipped;
	public static byte[] saveData;
	public static long saveTime;
	public static byte[] teamData;
	public static byte[] playerData;
	public static byte[] settingsData;
	public static byte[] resourceData;
	int menuScroll;
	int menuStart;
	public static int textLineCount;
	public static int textLineHeight;
	public static int[] stringOffsets;
	public static int stringCount;
	public static int fontHeight;
	public static Image fontImage;
	public static short[] fontWidths;
	private static final int LOAD_MENU_MS8 = "LoadMenu".hashCode();
	public static Image introImage;
	public static Image titleImage;
	public static Image backgroundImage;
	public static Image logoImage;
	public static int homeTeam;
	public static int awayTeam;
	public static int kitIndex;
	public static int helpPage;
	public static long introTimer;
	public static int introStep;
	public static long cutsceneTimer;
	public static int cutsceneStep;
	public static boolean cutsceneLoaded;
	public static int walkPause;
	public static int walkerStart;
	public static int sideDirection;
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
	int[] optionValues;
	int[] winTextIds;
	int[] finalWinTextIds;
	int[] lossTextIds;
	int[] hintTextIds;
	public static Sprite textSprite;
	Sprite markerSprite;
	Sprite homeTeamSprite;
	Sprite awayTeamSprite;
	Sprite hudIcons;
	int cameraX;
	int cameraY;
	int scrollTargetX;
	int scrollTargetY;
	int markerX;
	int markerY;
	int selectedIndex;
	int optionCount;
	int menuPage;
	int popupDuration;
	String[] optionLabels;
	String menuTitle;
	int popupId;
	long popupStart;
	boolean showDetails;
	int tutorialId;
	int eventCount;
	int playPhase;
	int playType;
	int powerLevel;
	int gaugeHeight;
	int kickStage;
	int gaugeDirection;
	int playColumn;
	int playRow;
	int playGroup;
	int messageVariant;
	int resultTextIndex;
	boolean wonMatch;
	int savedRow;
	int savedColumn;
	int savedGroup;
	int returnScreen;
	int touchdownFlag;
	int safetyFlag;
	int pendingEvent;
	byte[] columnBase;
	byte[] defaultRowCounts;
	byte[] rowCounts;
	byte[] savedRowCounts;
	byte[] pauseRowCounts;
	byte[] backupRowCounts;
	int previousIndex;
	boolean timeoutRequested;
	boolean playActive;
	long snapDelay;
	long replayHold;
	boolean deepKickoff;
	boolean challengeActive;
	boolean cpuChallenged;
	boolean challengeOpen;
	boolean optionsEditable;
	boolean homeOnLeft;
	byte[] playerOrder;
	int kickingTeam;
	int coinStep;
	int coinSide;
	long playClock;
	long tutorialStart;
	boolean ballSnapped;
	boolean showScore;
	boolean showClock;
	boolean overtimeNotice;
	boolean halftimeNotice;
	boolean wonToss;
	boolean pendingKick;
	boolean resetPlayClock;
	boolean playClockShort;
	boolean ballLive;
	boolean confirming;
	long confirmTime;
	int screenState;
	int previousState;
	int quarter;
	int down;
	long gameClock;
	long quarterClock;
	long decisionTimer;
	int lineOfScrimmage;
	boolean clockRunning;
	boolean playClockActive;
	int ballX;
	int ballY;
	int snapCountdown;
	int defaultKickingTeam;
	boolean twoMinuteWarningGiven;
	boolean briefingShown;
	boolean briefingAltShown;
	boolean itemHintShown;
	boolean itemHintAltShown;
	boolean defenseHintShown;
	boolean blitzHintShown;
	boolean passHintShown;
	boolean runHintShown;
	boolean kickHintShown;
	short[][][] replayFrames;
	int replayStart;
	int replayPos;
	int replayEnd;
	int replayDelay;
	boolean replayPaused;
	boolean practiceMode;
	Sprite coinSprite;
	Sprite popupSprite;
	Sprite[] cheerSprites;
	Sprite[] officialSprites;
	Sprite gateSprite;
	Sprite trophySprite;
	Image resultImage;
	Image tunnelImage;
	Image hintIcon;
	int savedCameraX;
	int savedCameraY;
	int kickerX;
	int kickerY;
	long timeoutClock;
	Sprite ballSprite;
	int[] playerX;
	int[] playerY;
	Sprite[] playerSprites;
	boolean touchActive;
	byte[] scores;
	int[] gameOptions;
	int[] challenges;

	public final void updateScreen() {
		switch (screenState) {
			case 0: {
				// gameMode 3 skips the walk-out cutscene and goes to state 21, which sets up teams
				// without a coin toss.
				if (gameMode == 3) {
					introImage = null;
					screenState = 21;
					System.gc();
					return;
				}
				screenState = 30;
				playSound(5, false, 1);
				playSoundDelayed(5, false, 1, 500L);
				return;
			}

			case 1:
				eventCount = 0;
				screenState = 19;
				return;

			case 2:
				ballLive = false;
				playActive = false;
				ballSnapped = false;
				touchActive = false;
				screenState = 12;
				resetPlay();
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
					if (down == 4 && !challengeActive && !twoMinuteWarningGiven) {
						if (!practiceMode) {
							showMessage(21, 6000);
						}
					} else if (resetPlayClock) {
						playClock = 40000L;
						resetPlayClock = false;
						clockRunning = false;
						if (playClockShort) {
							playClockShort = false;
						}
					}
					// This is the two-minute warning. It fires once per half, in even quarters
					// only, once the clock drops below 2:01. The clock is set to exactly 2:00 and
					// down is stepped back by one. The early return skips the break so the warning
					// message shows first.
					if (!twoMinuteWarningGiven && playType != 2 && gameClock < 120999L && quarter % 2 == 0
							&& pendingEvent != 10 && !practiceMode) {
						twoMinuteWarningGiven = true;
						clockRunning = false;
						showMessage(27, 6000);
						gameClock = 120000L;
						down--;
						return;
					}
				}
				break;

			case 8:
				// coin toss
				switch (coinStep) {
					case 0:
						loadAnimations();
						resetTeam(0);
						resetTeam(1);
						setTeam(0, homeTeam);
						setTeam(1, awayTeam);
						for (byte b = 0; b < 16; b++) {
							playerOrder[b] = b;
						}
						eventCount = 0;
						optionsEditable = false;
						initMatch();
						coinStep++;
						coinSprite.setFrame(0);
						needsRedraw = true;
						break;
					case 1:
						coinSprite.setFrame(1);
						if (needsRedraw) {
							clearCanvas();
							resetClip();
							drawTitleBar(screenGraphics, 0, 4, 176);
							drawString(screenGraphics, menuTitle, 88, 14, 12, 1);
							drawBackdrop(screenGraphics);
							needsRedraw = false;
						}
						setDirtyRect(70, 50, 40, 60);
						coinSprite.setPosition(88, 110);
						coinSprite.nextFrame();
						coinSprite.paint(screenGraphics);
						// The spin continues until the animation finishes or the key is pressed,
						// whichever comes first.
						if (!coinSprite.isFinished() && !isKeyPressed(65600)) {
							break;
						}
						clearKeys();
						coinSprite.setFrame(0);
						// The raw random value is masked non-negative before the modulo. Of the
						// results 0 to 20, 11 are even and 10 are odd, so side 0 comes up slightly
						// more often.
						coinSide = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						coinStep++;
						needsRedraw = true;
						break;
					case 2:
						if (needsRedraw) {
							clearCanvas();
							resetClip();
							drawBackdrop(screenGraphics);
							drawTitleBar(screenGraphics, 0, 4, 176);
							drawString(screenGraphics, menuTitle, 88, 14, 12, 1);
							drawString(screenGraphics, getString(149), 88, 34, 12, 1);
							coinSprite.setPosition(88, 185);
							coinSprite.setFrame(2 + coinSide);
							coinSprite.nextFrame();
							coinSprite.paint(screenGraphics);
							coinSprite.setFrame(0);
							// selectedIndex holds the side the player called. A match paints the
							// win popup frame, and a miss paints the loss frame.
							if (coinSide == selectedIndex) {
								popupSprite.setPosition(88, 155);
								popupSprite.setFrame(28);
								popupSprite.nextFrame();
								popupSprite.paint(screenGraphics);
							} else {
								popupSprite.setPosition(88, 155);
								popupSprite.setFrame(29);
								popupSprite.nextFrame();
								popupSprite.paint(screenGraphics);
							}
							if (coinSide == 0) {
								drawString(screenGraphics, getString(5), 88, 210, 12, 1);
							} else {
								drawString(screenGraphics, getString(11), 88, 210, 12, 1);
							}
							needsRedraw = false;
						}
						if (anyKeyPressed()) {
							clearKeys();
							coinStep++;
						}
						break;
					case 3:
						// On a lost toss coinSide is re-rolled, and step 4 uses the new value as
						// the opponent's choice of kicking team.
						if (coinSide == selectedIndex) {
							wonToss = true;
							applyTossResult();
						} else {
							kickingTeam = 1;
							wonToss = false;
							coinSide = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 2;
						}
						coinStep++;
						break;
					case 4:
						if (wonToss) {
							// After a won toss selectedIndex is read as the player's kick or
							// receive choice. Values other than 0 and 1 leave kickingTeam as it
							// was.
							switch (selectedIndex) {
								case 0:
									kickingTeam = 0;
									break;
								case 1:
									kickingTeam = 1;
									break;
								default:
									break;
							}
						} else if (coinSide == 0) {
							kickingTeam = 1;
						} else {
							kickingTeam = 0;
						}
						// The coin sprite is released and nulled here. State 21 checks for null
						// before releasing, because it can be reached without a toss.
						coinSprite.release();
						coinSprite = null;
						System.gc();
						screenState = 11;
						break;
					default:
						break;
				}
				return;

			case 9: {
				if (gameOptions[0] == 1) {
					if (playPhase == 0) {
						if (isKeyReleased(3072)) {
							clearKeys();
							openPlayMenu();
						}
					} else if (isKeyReleased(3072)) {
						clearKeys();
						openPlayMenu();
					}
				}
				if (challengeOpen) {
					if (isKeyReleased(1) && challenges[0] > 0) {
						clearKeys();
						challenges[0]--;
						challengeOpen = false;
						playClockActive = false;
						clockRunning = false;
						challengeActive = true;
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
					// cpuChallenged is always set in quarters 1 and 2, and only on a 50% roll
					// after that.
					if (challenges[1] > 0 && quarter % 2 == 0 && scores[1] < scores[0] && gameClock < 90000L
							&& !cpuChallenged) {
						challenges[1]--;
						if (quarter < 3 || (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
							cpuChallenged = true;
						}
						challengeOpen = false;
						playClockActive = false;
						clockRunning = false;
						challengeActive = true;
						pendingEvent = 31;
						playPhase = 3;
						if (playType == 3) {
							playType = 1;
						}
					}
				}
				// A timeout needs clock left. It is accepted on kickoffs (playType 2) in any mode,
				// and on playType 3 only when gameOptions[0] is 1.
				if (isKeyReleased(64) && timeoutClock > 0L && (gameOptions[0] == 1 && playType == 3 || playType == 2)) {
					clearKeys();
					timeoutRequested = true;
				}
				updatePlay();
				return;
			}

			case 11:
				updateMatch();
				updateCamera();
				renderMatch();
				return;

			case 12:
				touchdownFlag = 0;
				safetyFlag = 0;
				if (pendingKick) {
					pendingKick = false;
					clockRunning = true;
				}
				// In gameMode 3 the selected entry overrides the play type. Entries 61 and 63
				// force playType 4, with the ball at x 0 and a random y from randomBetween(1, 3).
				// Entries 60 and 62 force playType 3.
				if (gameMode == 3 && (selectedIndex == 61 || selectedIndex == 63)) {
					playType = 4;
					ballX = 0;
					ballY = randomBetween(1, 3);
				}
				if (gameMode == 3 && (selectedIndex == 60 || selectedIndex == 62)) {
					playType = 3;
				}
				placePlayers();
				placeBall();
				if (playType == 0) {
					playType = 1;
				}
				resetFormation();
				screenState = 9;
				playPhase = 0;
				snapDelay = 1000L;
				if (playClock > 4000L) {
					// With more than 4 s on the play clock, the snap waits 2 or 3 s chosen at
					// random. Otherwise it snaps at once.
					snapCountdown = 2000 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0) * 1000;
				} else {
					snapCountdown = 0;
				}
				if (gameMode != 3) {
					resetHud();
					showScore = true;
					showClock = true;
				}
				if (playType == 2) {
					int offsetX = 0;
					int offsetY = 0;
					int kickoffY;
					// Kickoffs frame the camera at a fixed depth, deeper when deepKickoff is set.
					// They return before the play clock is armed.
					if (deepKickoff) {
						kickoffY = -696;
					} else {
						kickoffY = -464;
					}
					moveCamera(0, kickoffY);
					// -60000 puts the marker far off screen, hiding it for kickoffs and playType
					// 3.
					markerX = -60000;
					markerY = -60000;
					return;
				}
				moveCamera(ballX, ballY);
				if (playType == 3) {
					markerX = -60000;
					markerY = -60000;
				} else {
					// The marker is offset from the ball by lineOfScrimmage, with y equal to the
					// ball's y.
					markerX = lineOfScrimmage + ballY;
					markerY = ballY;
				}
				playClockActive = true;
				return;

			case 14:
				if (menuPage == 0) {
					if (menuPage == 0) {
						popupId = -1;
						if (frameCount % 20 > 10) {
							screenGraphics.setColor(8388608);
						} else {
							screenGraphics.setColor(12434647);
						}
						// Rows sit at y = 210 - optionCount * 16 + i * 16. For example, with 4
						// options they run from 146 to 194, and the arrows go 5 pixels above the
						// first row and 15 pixels below the last.
						drawArrow(screenGraphics, 88, 210 - optionCount * 16 + 0 - 5, 1);
						drawArrow(screenGraphics, 88, 210 - optionCount * 16 + (optionCount - 1) * 16 + 15, 4);
					}
					if (isKeyPressed(131328)) {
						previousIndex = selectedIndex;
						clearKeys();
						if (selectedIndex < optionCount - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(16388)) {
						previousIndex = selectedIndex;
						clearKeys();
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = optionCount - 1;
						}
						needsRedraw = true;
					}
					if (optionsEditable) {
						if (isKeyPressed(32784)) {
							previousIndex = selectedIndex;
							clearKeys();
							adjustOption(-1, optionValues[selectedIndex]);
							needsRedraw = true;
						}
						if (isKeyPressed(8224)) {
							previousIndex = selectedIndex;
							clearKeys();
							adjustOption(1, optionValues[selectedIndex]);
							needsRedraw = true;
						}
					}
				}
				if (needsRedraw) {
					if (fullRedraw) {
						if (previousState == 8) {
							clearCanvas();
							resetClip();
							drawBackdrop(screenGraphics);
						} else {
							drawField(screenGraphics);
							fillPanel(screenGraphics, 0, 0, 176, 220, 0);
						}
					}
					if (menuPage == 0) {
						if (fullRedraw) {
							drawTitleBar(screenGraphics, 0, 4, 176);
							drawString(screenGraphics, menuTitle, 88, 14, 12, 1);
							drawString(screenGraphics, getString(2996), 88, 34, 12, 1);
						}
						for (int i = 0; i < optionCount; i++) {
							if (i == selectedIndex) {
								drawOptionBar(screenGraphics, 33, 210 - optionCount * 16 + i * 16, 110, 12, 8388608, 0);
							} else if (i == previousIndex || fullRedraw) {
								drawOptionBar(screenGraphics, 33, 210 - optionCount * 16 + i * 16, 110, 12, 3423317, 0);
							}
							// With editing on, only rows 1 through optionCount - 4 show a value
							// and left and right arrows. The first row and the last three are
							// plain labels.
							if (optionsEditable && i != 0 && i < optionCount - 3) {
								if (i == selectedIndex || i == previousIndex || fullRedraw) {
									drawString(screenGraphics, optionLabels[i] + ": " + optionText(optionValues[i]),
											88, 210 - optionCount * 16 + i * 16 + 10, 12, 1);
								}
								if (i == selectedIndex) {
									screenGraphics.setColor(16777088);
									drawArrow(screenGraphics, 33, 210 - optionCount * 16 + i * 16 + 5, 8);
									drawArrow(screenGraphics, 143, 210 - optionCount * 16 + i * 16 + 5, 2);
								}
							} else if (i == selectedIndex || i == previousIndex || fullRedraw) {
								drawString(screenGraphics, optionLabels[i], 88, 210 - optionCount * 16 + i * 16 + 10, 12, 1);
							}
						}
						if (overtimeNotice) {
							drawWrappedText(screenGraphics, getString(3055), 88, 50, 160, 30, 10, 1);
						} else if (halftimeNotice) {
							drawWrappedText(screenGraphics, getString(3083), 88, 50, 160, 30, 10, 1);
						}
					} else if (menuPage == 1) {
						popupSprite.setPosition(88, 110);
						popupSprite.setFrame(popupId);
						popupSprite.nextFrame();
						popupSprite.paint(screenGraphics);
						int hint = -1;
						switch (popupId) {
							case 10:
								hint = 11 + ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0);
								break;
							case 11:
								if (touchdownFlag == 1) {
									hint = 5;
									break;
								}
								if (safetyFlag == 1) {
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
							drawGradientBox(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
							screenGraphics.drawImage(hintIcon, 2, 159, 0);
							drawWrappedText(screenGraphics, getString(hintTextIds[hint]), 52, 175, 118, 48, 10, 4);
						}
					}
					fullRedraw = false;
					needsRedraw = false;
				}
				if (isKeyReleased(65600)) {
					closeMenu();
				}
				// A timed popup closes itself after popupDuration ms, but only on page 1. A
				// duration of 0 never expires.
				if (popupDuration > 0 && currentTime - popupStart > popupDuration && menuPage == 1) {
					closeMenu();
					return;
				}
				break;

			case 15: {
				int slot = -1;
				int x = 0;
				int y = 0;
				switch (playType) {
					case 2:
						x = kickerX;
						y = kickerY;
						break;
					case 3:
						slot = findReceiver(0);
						x = playerX[slot];
						y = playerY[slot];
						break;
					case 4:
						slot = findKicker(0);
						x = playerX[slot];
						y = playerY[slot] - 2;
						break;
					default:
						break;
				}
				switch (kickStage) {
					case 0:
						// Stage 0 swings power between 0 and 6, one step every second frame,
						// reversing at each end. The first key press locks the power value.
						gaugeHeight = 0;
						if (frameCount % 2 == 0) {
							if (gaugeDirection == 0) {
								powerLevel++;
								if (powerLevel > 6) {
									powerLevel = 6;
									gaugeDirection = 1;
								}
							} else {
								powerLevel--;
								if (powerLevel < 0) {
									powerLevel = 0;
									gaugeDirection = 0;
								}
							}
							needsRedraw = true;
						}
						if (isKeyPressed(65600)) {
							clearKeys();
							gaugeDirection = 0;
							kickStage = 1;
							needsRedraw = true;
						}
						break;
					case 1:
						// Stage 1 bounces the gauge height between 0 and 48. It moves 2 pixels per
						// frame below 12 and 4 pixels at or above 12, so it speeds up toward the
						// top.
						if (gaugeDirection == 0) {
							if (gaugeHeight >= 12) {
								gaugeHeight += 4;
							} else {
								gaugeHeight += 2;
							}
							if (gaugeHeight > 48) {
								gaugeHeight = 48;
								gaugeDirection = 1;
							}
						} else {
							if (gaugeHeight >= 12) {
								gaugeHeight -= 4;
							} else {
								gaugeHeight -= 2;
							}
							if (gaugeHeight < 0) {
								gaugeHeight = 0;
								gaugeDirection = 0;
							}
						}
						if (isKeyPressed(65600)) {
							clearKeys();
							screenState = 9;
							// Power 0 to 6 is re-centred to -3 to +3 before it is used as the
							// scroll offset.
							scrollTo(findReceiver(activeTeam()), powerLevel - 3, 128, 128);
						}
						break;
					default:
						break;
				}
				if (kickStage == 0) {
					if (needsRedraw) {
						drawField(screenGraphics);
						if (playType == 4) {
							markerSprite.setFrame(12);
							markerSprite.setPosition(toViewX(0), 8);
							markerSprite.nextFrame();
							markerSprite.paint(screenGraphics);
						}
						hudIcons.setPosition(x, y);
						hudIcons.setFrame(powerLevel);
						hudIcons.nextFrame();
						hudIcons.paint(screenGraphics);
						drawHud(screenGraphics);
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
					drawField(screenGraphics);
					needsRedraw = false;
				} else {
					setDirtyRect(30, y - 55, 116, 50);
				}
				hudIcons.setFrame(powerLevel);
				hudIcons.setPosition(x, y);
				hudIcons.nextFrame();
				hudIcons.paint(screenGraphics);
				hudIcons.setFrame(powerLevel + 7);
				hudIcons.setPosition(x, y);
				// The fill frame is clipped to a band gaugeHeight pixels tall ending 5 pixels
				// above y, so only that part of the gauge shows. The clip is then reset to the
				// full 176x220 screen.
				screenGraphics.setClip(0, y - 5 - gaugeHeight, 176, gaugeHeight);
				hudIcons.nextFrame();
				hudIcons.paint(screenGraphics);
				screenGraphics.setClip(0, 0, 176, 220);
				drawHud(screenGraphics);
				if (slot > -1) {
					drawSelection(slot, 15 - slot);
					return;
				}
				break;
			}

			case 17:
				screenState = 4;
				previousState = screenState;
				// An instant replay only starts for the popup tied to the current option mode, and
				// only when replayLock is 0. Otherwise play continues from state 4.
				if ((gameOptions[0] == 0 && popupId == 10 || gameOptions[0] == 1 && popupId == 14) && replayLock == 0) {
					replayPos = replayStart;
					// replayEnd is moved back to the last frame written, with -1 wrapping to 59 so
					// it stays inside the 60-frame ring.
					replayEnd--;
					if (replayEnd == -1) {
						replayEnd = 59;
					}
					replayDelay = 125;
					screenState = 18;
					replayPaused = false;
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
					replayPaused = !replayPaused;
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
					replayPaused = true;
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
					replayPaused = true;
				}
				// The viewer exits when it has reached the last frame and the 1.5 s hold has run
				// out, or on either of the two exit keys. The camera saved before the replay is
				// restored so the live view resumes where it was.
				if (replayPos == replayEnd && replayHold == 0L || isKeyPressed(4096) || isKeyPressed(2048)) {
					clearKeys();
					screenState = previousState;
					setCamera(savedCameraX, savedCameraY);
					snapCamera();
					updateScroll();
				}
				cameraX = replayFrames[replayPos][17][0];
				cameraY = replayFrames[replayPos][17][1];
				clearCanvas();
				resetClip();
				for (int i = 0; i < 16; i++) {
					if (replayFrames[replayPos][i][0] >= 0) {
						short spriteIndex = replayFrames[replayPos][i][4];
						playerSprites[spriteIndex].setFrame(replayFrames[replayPos][i][2]);
						playerSprites[spriteIndex].transform = replayFrames[replayPos][i][3];
						playerSprites[spriteIndex].setPosition(replayFrames[replayPos][i][0], replayFrames[replayPos][i][1]);
						drawShadow(screenGraphics, replayFrames[replayPos][i][0], replayFrames[replayPos][i][1]);
						playerSprites[spriteIndex].paint(screenGraphics);
					}
				}
				if (replayFrames[replayPos][16][0] != -1) {
					ballSprite.setFrame(replayFrames[replayPos][16][2]);
					ballSprite.transform = replayFrames[replayPos][16][3];
					ballSprite.setPosition(replayFrames[replayPos][16][0], replayFrames[replayPos][16][1]);
					ballSprite.paint(screenGraphics);
				}
				if (!replayPaused && replayPos != replayEnd) {
					replayPos = (replayPos + 1) % 60;
				}
				// The hold is refreshed on every frame that is not the end frame. The countdown
				// therefore only starts once playback rests on replayEnd.
				if (replayPos != replayEnd) {
					replayHold = 1500L;
				}
				if (replayHold > 0L) {
					replayHold -= frameDelta;
					if (replayHold < 0L) {
						replayHold = 0L;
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
				hudIcons.setFrame(14);
				hudIcons.setPosition(1, 2);
				hudIcons.paint(screenGraphics);
				hudIcons.setFrame(15);
				hudIcons.setPosition(106, 2);
				hudIcons.paint(screenGraphics);
				if (replayPaused) {
					hudIcons.setFrame(16);
				} else {
					hudIcons.setFrame(17);
				}
				hudIcons.setPosition(142, 2);
				hudIcons.paint(screenGraphics);
				if (frameCount % 10 > 3) {
					textSprite.font.style = 2;
					drawString(screenGraphics, getString(223), 88, 30, 12, 1);
					textSprite.font.style = 0;
				}
				drawSoftkeys(screenGraphics, -1, 0);
				return;
			}

			case 19:
				screenState = 17;
				if (pendingEvent >= 0) {
					showMessage(pendingEvent, 6000);
					pendingEvent = -1;
					return;
				}
				break;

			case 20:
				switch (tutorialId) {
					case 0:
						passHintShown = true;
						drawTutorial(screenGraphics);
						break;
					case 1:
						runHintShown = true;
						drawTutorial(screenGraphics);
						break;
					case 2:
						kickHintShown = true;
						drawTutorial(screenGraphics);
						break;
					case 3:
						drawTutorial(screenGraphics);
						break;
					case 4:
						defenseHintShown = true;
						drawTutorial(screenGraphics);
						break;
					case 5:
						blitzHintShown = true;
						drawTutorial(screenGraphics);
						break;
					case 6:
						briefingShown = true;
						drawBriefing(screenGraphics);
						break;
					case 7:
						briefingAltShown = true;
						drawBriefing(screenGraphics);
						break;
					case 8:
						itemHintShown = true;
						drawItemHint(screenGraphics);
						break;
					case 9:
						itemHintAltShown = true;
						drawItemHint(screenGraphics);
						break;
					default:
						break;
				}
				if (!anyKeyPressed() && currentTime - tutorialStart <= 5000L) {
					break;
				}
				clearKeys();
				screenState = previousState;
				return;

			case 21:
				loadAnimations();
				resetTeam(0);
				resetTeam(1);
				setTeam(0, homeTeam);
				setTeam(1, awayTeam);
				for (byte b = 0; b < 16; b++) {
					playerOrder[b] = b;
				}
				eventCount = 0;
				// Without a toss the kicking team comes straight from defaultKickingTeam, with any
				// nonzero value meaning team 1.
				if (defaultKickingTeam == 0) {
					kickingTeam = 0;
				} else {
					kickingTeam = 1;
				}
				if (coinSprite != null) {
					coinSprite.release();
					coinSprite = null;
				}
				System.gc();
				screenState = 11;
				return;

			case 22:
				if (needsRedraw && fullRedraw) {
					drawField(screenGraphics);
					fillPanel(screenGraphics, 0, 0, 176, 220, 0);
					drawSoftkeys(screenGraphics, 144, 201);
				}
				drawHelpPage(screenGraphics);
				if (isKeyReleased(262144)) {
					clearKeys();
					if (helpPage > 0) {
						helpPage--;
					} else {
						selectedIndex = 0;
						screenState = 14;
					}
					needsRedraw = true;
					fullRedraw = true;
				}
				if (isKeyReleased(69696)) {
					clearKeys();
					// Help has pages 0 through 7. Paging past either end returns to the menu in
					// state 14 with the first item selected.
					if (helpPage < 7) {
						helpPage++;
					} else {
						selectedIndex = 0;
						screenState = 14;
					}
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				break;

			case 25:
				if (scores[0] > scores[1]) {
					wonMatch = true;
				} else {
					wonMatch = false;
				}
				freeMatchData();
				// Picks one of three message variants (0 to 2) for the result text tables.
				resultTextIndex = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21 + 0) % 3;
				if (wonMatch) {
					if (stageIndex == 10) {
						resultImage = loadImage(3, false, 9);
						trophySprite = loadSprite(4, 9, true, 0, homeTeam * 2 + kitIndex, true);
					} else {
						resultImage = loadImage(1, false, 9);
						trophySprite = loadSprite(2, 9, true, 0, homeTeam * 2 + kitIndex, true);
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
						if (stageIndex == 10) {
							screenGraphics.drawImage(resultImage, 0, 0, 0);
							trophySprite.setPosition(87, 167);
							trophySprite.setFrame(0);
							trophySprite.nextFrame();
							trophySprite.paint(screenGraphics);
							textSprite.font.style = 3;
							drawString(screenGraphics, getString(85), 88, 20, 12, 1);
							textSprite.font.style = 0;
							drawWrappedText(screenGraphics, getString(finalWinTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
						} else {
							screenGraphics.drawImage(resultImage, 88, 100, 3);
							trophySprite.setPosition(111, 148);
							trophySprite.setFrame(0);
							trophySprite.nextFrame();
							trophySprite.paint(screenGraphics);
							textSprite.font.style = 3;
							drawString(screenGraphics, getString(85), 88, 20, 12, 1);
							textSprite.font.style = 0;
							drawWrappedText(screenGraphics, getString(winTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
						}
						// The trophy sprite is freed right after its single paint. Later frames
						// only redraw when needsRedraw is set again.
						trophySprite.release();
						trophySprite = null;
					} else {
						screenGraphics.drawImage(resultImage, 88, 95, 3);
						textSprite.font.style = 3;
						drawString(screenGraphics, getString(102), 88, 20, 12, 1);
						textSprite.font.style = 0;
						drawWrappedText(screenGraphics, getString(lossTextIds[resultTextIndex]), 88, 165, 160, 45, 10, 1);
					}
					drawString(screenGraphics, getString(201), 2, 215, 12, 4);
					needsRedraw = false;
				}
				if (isKeyReleased(69696)) {
					resultImage = null;
					drawString(screenGraphics, "LOADING", 88, 212, 12, 1);
					resourceData = null;
					System.gc();
					screenGraphics.setColor(6316128);
					screenGraphics.drawRect(44, 213, 88, 2);
					loadScreen(LOAD_MENU_MS8);
					return;
				}
				break;

			case 26:
				if (isKeyPressed(4096)) {
					clearKeys();
					savedRow = playRow;
					savedColumn = playColumn;
					savedGroup = playGroup;
					// All three row-count copies are reset to the defaults and the cursor is saved
					// before pausing. returnScreen records which picker to reopen.
					for (int i = 0; i < 3; i++) {
						pauseRowCounts[i] = defaultRowCounts[i];
						savedRowCounts[i] = defaultRowCounts[i];
						backupRowCounts[i] = defaultRowCounts[i];
					}
					returnScreen = 26;
					openPauseMenu();
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(262144)) {
					clearKeys();
					resetPlaySelection();
					screenState = 27;
					fullRedraw = true;
					needsRedraw = true;
					return;
				}
				if (playClockActive && playClock <= 0L || gameOptions[0] == 1 && decisionTimer <= 0L) {
					if (gameOptions[0] == 1 && decisionTimer <= 0L) {
						resetPlaySelection();
						// When the decision timer runs out, a play is chosen automatically from
						// the current cursor. Each group spans 5 rows, so column base 10, row 2
						// and group 1 give index 17.
						selectedIndex = columnBase[playColumn] + playRow + playGroup * 5;
						selectPlay(0, selectedIndex);
					}
					clearKeys();
					screenState = previousState;
					setCamera(savedCameraX, savedCameraY);
					snapCamera();
					updateScroll();
					playClockActive = true;
				}
				if (isKeyPressed(65600)) {
					clearKeys();
					screenState = 27;
					// Column 2 offers one row on playType 4 with gameOptions[0] equal to 0, and
					// two rows otherwise. The other columns offer three groups, the last one
					// shorter when gameOptions[0] is 1.
					if (playColumn == 2) {
						if (playType == 4 && gameOptions[0] == 0) {
							rowCounts[0] = 1;
						} else {
							rowCounts[0] = 2;
						}
						playGroup = 0;
						playRow = 0;
					} else if (gameOptions[0] == 0) {
						rowCounts[0] = 5;
						rowCounts[1] = 5;
						rowCounts[2] = 5;
						playGroup = 0;
						playRow = 0;
					} else {
						rowCounts[0] = 5;
						rowCounts[1] = 5;
						rowCounts[2] = 4;
						playGroup = 0;
						playRow = 0;
					}
					fullRedraw = true;
					needsRedraw = true;
					return;
				}
				if (isKeyPressed(8224)) {
					clearKeys();
					playColumn++;
					playRow = 0;
					if (playColumn > 2) {
						playColumn = 0;
					}
					needsRedraw = true;
				}
				if (isKeyPressed(32784)) {
					clearKeys();
					playColumn--;
					playRow = 0;
					if (playColumn < 0) {
						playColumn = 2;
					}
					needsRedraw = true;
				}
				if (needsRedraw) {
					drawFormationMenu(screenGraphics);
					needsRedraw = false;
				}
				if (frameCount % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrow(screenGraphics, 7, 125, 8);
				drawArrow(screenGraphics, 167, 125, 2);
				if (frameCount % 10 > 3) {
					screenGraphics.setColor(12895232);
				} else {
					screenGraphics.setColor(16777215);
				}
				screenGraphics.drawRect(playColumn * 58, 70, 59, 129);
				updateClock();
				drawHints(screenGraphics, 15);
				// When the play clock is out but the game is not over, the delay popup is painted
				// on top and the popup id is cleared.
				if (playClock <= 0L && gameClock > 0L) {
					popupId = -1;
					popupSprite.setPosition(88, 110);
					popupSprite.setFrame(17);
					popupSprite.nextFrame();
					popupSprite.paint(screenGraphics);
					return;
				}
				break;

			case 27:
				if (isKeyPressed(4096)) {
					clearKeys();
					for (int i = 0; i < 3; i++) {
						pauseRowCounts[i] = defaultRowCounts[i];
						savedRowCounts[i] = defaultRowCounts[i];
						backupRowCounts[i] = defaultRowCounts[i];
					}
					savedRow = playRow;
					savedColumn = playColumn;
					savedGroup = playGroup;
					returnScreen = 27;
					openPauseMenu();
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(262144) && playType != 2) {
					clearKeys();
					screenState = 26;
					needsRedraw = true;
					fullRedraw = true;
					return;
				}
				if (isKeyPressed(2048)) {
					clearKeys();
					showDetails = !showDetails;
					needsRedraw = true;
				}
				if (isKeyPressed(1024) && playType != 2) {
					clearKeys();
					resetPlaySelection();
					needsRedraw = true;
				}
				// Confirming waits 500 ms before leaving, so the choice can be seen. The same path
				// is taken when the play clock or the decision timer expires. frameCount is zeroed
				// so the blink restarts.
				if (isKeyPressed(65600) || playClockActive && playClock <= 0L || gameOptions[0] == 1 && decisionTimer <= 0L) {
					clearKeys();
					if (!confirming) {
						confirmTime = currentTime;
						confirming = true;
						frameCount = 0;
					}
				}
				if (confirming && currentTime - confirmTime > 500L) {
					screenState = previousState;
					setCamera(savedCameraX, savedCameraY);
					snapCamera();
					updateScroll();
					playClockActive = true;
					confirming = false;
					confirmTime = currentTime;
				}
				if (confirming) {
					needsRedraw = true;
				} else {
					if (isKeyPressed(8224)) {
						clearKeys();
						playRow++;
						// Rows wrap within the current group's count from rowCounts.
						if (playRow > rowCounts[playGroup] - 1) {
							playRow = 0;
						}
						needsRedraw = true;
					}
					if (isKeyPressed(32784)) {
						clearKeys();
						playRow--;
						if (playRow < 0) {
							playRow = rowCounts[playGroup] - 1;
						}
						needsRedraw = true;
					}
					if (playColumn != 2) {
						if (isKeyPressed(131328)) {
							clearKeys();
							playGroup++;
							playRow = 0;
							if (playGroup > 2) {
								playGroup = 0;
							}
							needsRedraw = true;
						}
						if (isKeyPressed(16388)) {
							clearKeys();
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
					drawPlayMenu(screenGraphics);
					needsRedraw = false;
				}
				if (frameCount % 10 > 3) {
					screenGraphics.setColor(8388608);
				} else {
					screenGraphics.setColor(12434647);
				}
				drawArrow(screenGraphics, 7, 125, 8);
				drawArrow(screenGraphics, 167, 125, 2);
				if (playColumn != 2) {
					drawArrow(screenGraphics, 88, 74, 1);
					drawArrow(screenGraphics, 88, 85, 4);
				}
				updateClock();
				drawHints(screenGraphics, 0);
				if (playClock <= 0L && gameClock > 0L) {
					popupId = -1;
					screenGraphics.setClip(0, 0, 176, 220);
					popupSprite.setPosition(88, 110);
					popupSprite.setFrame(17);
					popupSprite.nextFrame();
					popupSprite.paint(screenGraphics);
					return;
				}
				break;

			case 30:
				// team walk-out cutscene
				clearCanvas();
				resetClip();
				drawStadium(screenGraphics);
				switch (cutsceneStep) {
					case 3:
						// walkerStart picks which half of the 16 player sprites (0 to 7 or 8 to
						// 15) walks out in steps 3 and 4 to 5. The two halves depend on
						// homeOnLeft.
						if (homeOnLeft) {
							walkerStart = 8;
							break;
						}
						walkerStart = 0;
						break;
					case 4:
					case 5:
						if (homeOnLeft) {
							walkerStart = 0;
							break;
						}
						walkerStart = 8;
						break;
					default:
						break;
				}
				if (cutsceneStep >= 2 && cutsceneStep <= 6) {
					if (cutsceneStep >= 3 && cutsceneStep <= 5) {
						for (int walker = walkerStart; walker < walkerStart + 8; walker++) {
							drawShadow(screenGraphics, worldToScreenX(walkerX[walker] - 64 + sideDirection), worldToScreenY(walkerY[walker]) + 25);
							playerSprites[walker].setPosition(worldToScreenX(walkerX[walker] - 64 + sideDirection), worldToScreenY(walkerY[walker] + 25));
							playerSprites[walker].nextFrame();
							playerSprites[walker].paint(screenGraphics);
						}
					}
					screenGraphics.drawRegion(tunnelImage, 0, 0, tunnelImage.getWidth(), tunnelImage.getHeight(), 0,
							worldToScreenX(96 + sideDirection), worldToScreenY(249), 0);
					screenGraphics.drawRegion(tunnelImage, 0, 0, tunnelImage.getWidth(), tunnelImage.getHeight(), 2,
							worldToScreenX(160 + tunnelImage.getWidth() - 64 + sideDirection), worldToScreenY(249), 0);
					for (int i = 0; i < 10; i++) {
						cheerSprites[i].setPosition(worldToScreenX(cheerX[i] - 64 + sideDirection), worldToScreenY(cheerY[i] + 25));
						if (cutsceneStep > 3 && cutsceneStep < 6) {
							cheerSprites[i].setFrame(cheerFramesActive[i]);
						} else {
							cheerSprites[i].setFrame(cheerFramesIdle[i]);
						}
						cheerSprites[i].nextFrame();
						drawShadow(screenGraphics, worldToScreenX(cheerX[i] - 64 + sideDirection), worldToScreenY(cheerY[i] + 25));
						cheerSprites[i].paint(screenGraphics);
					}
					if (cutsceneStep == 4 || cutsceneStep == 5) {
						if (cutsceneStep >= 5) {
							gateSprite.setFrame(1);
						} else {
							gateSprite.setFrame(0);
							stopSound(5);
							stopSound(6);
							playSound(4, false, 1);
						}
						gateSprite.setPosition(worldToScreenX(104 + sideDirection), worldToScreenY(335));
						gateSprite.nextFrame();
						gateSprite.paint(screenGraphics);
						gateSprite.setPosition(worldToScreenX(151 + sideDirection), worldToScreenY(335));
						if (cutsceneStep >= 5) {
							gateSprite.nextFrame();
						}
						gateSprite.paint(screenGraphics);
					}
					for (int i = 0; i < 7; i++) {
						officialSprites[i].setPosition(worldToScreenX(officialX[i] - 64 + sideDirection), worldToScreenY(officialY[i] + 25));
						officialSprites[i].setFrame(officialFrames[i]);
						officialSprites[i].nextFrame();
						drawShadow(screenGraphics, worldToScreenX(officialX[i] - 64 + sideDirection), worldToScreenY(officialY[i] + 25));
						officialSprites[i].paint(screenGraphics);
					}
				}
				if (cutsceneStep > 5) {
					drawBackdrop(screenGraphics);
				}
				if (cutsceneStep > 6 && cutsceneStep < 10) {
					if (hintMode == 1) {
						textSprite.font.style = 2;
						drawString(screenGraphics, "LOADING", 88, 212, 12, 1);
						textSprite.font.style = 0;
						screenGraphics.setColor(10485760);
						// The loading bar width grows with the step. For example, steps 7, 8 and 9
						// give 57, 66 and 75 of the 88 pixels.
						screenGraphics.fillRect(44, 213, 88 * cutsceneStep / 10 - 4, 2);
						screenGraphics.setColor(6316128);
						screenGraphics.drawRect(44, 213, 88, 2);
					} else {
						drawGradientBox(screenGraphics, 0, 172, 176, 48, 7368863, 0, 11053256, 12434647, 14474474);
						screenGraphics.drawImage(hintIcon, 2, 159, 0);
						// Steps 7 to 9 show loadingHintIds[0] to [2].
						drawWrappedText(screenGraphics, getString(loadingHintIds[cutsceneStep - 7]), 56, 175, 120, 48, 10, 4);
					}
				}
				switch (cutsceneStep) {
					case 0:
						drawBanner(screenGraphics);
						if (currentTime - cutsceneTimer > 3000L) {
							if (sideDirection > 0) {
								scrollTargetX = 665;
								scrollTargetY = 1950;
							} else {
								scrollTargetX = -700;
								scrollTargetY = 1950;
							}
							cutsceneTimer = currentTime;
							cutsceneStep++;
						}
						break;
					case 1:
						scrollCamera();
						if (currentTime - cutsceneTimer > 3000L) {
							if (sideDirection > 0) {
								scrollTargetX = 665;
								scrollTargetY = 1500;
							} else {
								scrollTargetX = -700;
								scrollTargetY = 1500;
							}
							cutsceneTimer = currentTime;
							cutsceneStep++;
						}
						break;
					case 2:
						scrollCamera();
						if (currentTime - cutsceneTimer > 3500L) {
							snapCamera();
							cutsceneTimer = currentTime;
							for (int i = 0; i < 16; i++) {
								playerSprites[i].setFrame(6);
								// Odd-numbered players start at x 185 and are advanced 3 frames,
								// so the two columns do not animate in step.
								if (i % 2 == 1) {
									walkerX[i] = 185;
									walkerY[i] = 250;
									playerSprites[i].nextFrame();
									playerSprites[i].nextFrame();
									playerSprites[i].nextFrame();
								} else {
									walkerX[i] = 200;
									walkerY[i] = 250;
								}
							}
							stopSound(5);
							stopSound(4);
							playSound(6, false, 1);
							cutsceneStep++;
						}
						break;
					case 3:
					case 5:
						// During step 5 the walk stops once, when the second walker passes y 330,
						// and three walkers play a pose. walkPause then goes 0 → 1 while posing
						// and to 2 when the pose finishes, after which walking resumes.
						if (cutsceneStep == 5 && walkPause == 0 && walkerY[walkerStart + 1] > 330) {
							walkPause++;
							stopSound(4);
							stopSound(6);
							stopSound(5);
							playSound(3, false, 2);
							playerSprites[walkerStart].setFrame(61);
							playerSprites[walkerStart + 1].setFrame(58);
							playerSprites[walkerStart + 2].setFrame(62);
						}
						if (walkPause != 1) {
							// each walker follows the one ahead at a 32 pixel gap
							for (int walker = walkerStart; walker < walkerStart + 8; walker++) {
								if (walker == walkerStart) {
									walkerY[walker] += 2;
								} else if (walkerY[walker - 1] - walkerY[walker] > 32) {
									walkerY[walker] += 2;
								}
							}
							// The step ends when the last of the 8 walkers passes y 450.
							if (walkerY[walkerStart + 8 - 1] > 450) {
								cutsceneStep++;
								cutsceneTimer = currentTime;
								scrollTargetX = 0;
								scrollTargetY = 0;
							}
							break;
						}
						if (playerSprites[walkerStart + 1].isFinished()) {
							playerSprites[walkerStart].setFrame(6);
							playerSprites[walkerStart + 1].setFrame(6);
							playerSprites[walkerStart + 2].setFrame(6);
							walkPause++;
						}
						break;
					case 4:
						if (gateSprite.isFinished()) {
							stopSound(4);
							stopSound(6);
							playSound(5, false, 1);
							cutsceneStep++;
						}
						break;
					case 6:
						scrollCamera();
						if (currentTime - cutsceneTimer > 4000L) {
							cutsceneStep++;
							snapCamera();
							cutsceneTimer = currentTime;
							cutsceneLoaded = false;
						}
						break;
					case 7:
						// cutsceneLoaded makes the release or load work in steps 7 and 8 run only
						// once per step. It is cleared on entry to step 7 and is set again after
						// each step's work.
						if (!cutsceneLoaded) {
							gateSprite.release();
							freeSound(4);
							freeSound(6);
							officialSprites[0].release();
							gateSprite = null;
							for (int i = 0; i < 7; i++) {
								officialSprites[i] = null;
							}
							introImage = null;
							tunnelImage = null;
							System.gc();
							cutsceneLoaded = true;
						}
						waitLoading();
						break;
					case 8:
						if (!cutsceneLoaded) {
							initPlayers();
							initLevel();
							coinStep = 0;
							wonToss = false;
							loadFlipped = true;
							homeTeamSprite = loadTeamSprite(2, 3, true, false);
							loadFlipped = false;
							awayTeamSprite = loadTeamSprite(2, 3, true, true);
							homeTeamSprite.setFrame(0);
							awayTeamSprite.setFrame(1);
							System.gc();
							cutsceneLoaded = true;
						}
						waitLoading();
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
				if (cutsceneStep < 6) {
					drawOverlay(screenGraphics);
					drawString(screenGraphics, getString(0), 2, 215, 12, 4);
					// Skipping jumps straight to step 7. Everything is drawn once so the frame is
					// not left blank, and the remaining load steps still run.
					if (isKeyReleased(69696)) {
						stopSound(4);
						stopSound(6);
						stopSound(5);
						cutsceneTimer = currentTime;
						scrollTargetX = 0;
						scrollTargetY = 0;
						snapCamera();
						clearCanvas();
						resetClip();
						drawStadium(screenGraphics);
						drawBackdrop(screenGraphics);
						cutsceneStep = 7;
						return;
					}
				}
				break;

			case 31:
				// cheerleader intro
				if (introStep > 0) {
					clearCanvas();
					resetClip();
					drawStadium(screenGraphics);
					if (introStep < 5) {
						for (int i = 0; i < 10; i++) {
							cheerSprites[i].setPosition(toViewX(danceX[i]), toViewY(danceY[i]));
							// When the scene is mirrored (sideDirection -1), moves 12 and 13 swap
							// frames so sideways steps face the right way.
							if (sideDirection != 1) {
								// mirrored side swaps the left and right moves
								if (danceMoves[i + danceStep[i] * 10] == 13) {
									cheerSprites[i].setFrame(12);
								} else if (danceMoves[i + danceStep[i] * 10] == 12) {
									cheerSprites[i].setFrame(13);
								} else {
									cheerSprites[i].setFrame(danceMoves[i + danceStep[i] * 10]);
								}
							} else {
								cheerSprites[i].setFrame(danceMoves[i + danceStep[i] * 10]);
							}
							if (introStep > 2) {
								switch (danceMoves[i + danceStep[i] * 10]) {
									case 12:
										// Moves 12 and 13 shift a dancer 3 pixels sideways, scaled
										// by sideDirection. Moves 16 and 17 shift 3 pixels
										// vertically.
										danceX[i] -= 3 * sideDirection;
										break;
									case 13:
										danceX[i] += 3 * sideDirection;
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
								if (cheerSprites[i].isFinished()) {
									danceStep[i]++;
									if (danceStep[i] > 9) {
										danceStep[i] = 0;
									}
								}
							}
							cheerSprites[i].nextFrame();
							drawShadow(screenGraphics, toViewX(danceX[i]), toViewY(danceY[i]));
							cheerSprites[i].paint(screenGraphics);
						}
					}
					drawString(screenGraphics, getString(0), 2, 215, 12, 4);
					// Skipping frees the dance arrays and stops all three sounds before going to
					// state 4.
					if (isKeyReleased(69696)) {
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
				switch (introStep) {
					case 0:
						scrollTargetX = 0;
						scrollTargetY = 0;
						snapCamera();
						danceStep = new int[10];
						danceX = new int[10];
						danceY = new int[10];
						// The scene side is picked at random as either +1 or -1. It mirrors the
						// dancers' start x and the camera target of ±800.
						if (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20 + 0) % 2 == 0) {
							sideDirection = 1;
						} else {
							sideDirection = -1;
						}
						scrollTargetX = 800 * sideDirection;
						scrollTargetY = 1500;
						for (int i = 0; i < 10; i++) {
							danceX[i] = danceStartX[i] * sideDirection;
							danceY[i] = danceStartY[i];
						}
						introTimer = currentTime;
						introStep++;
						break;
					case 1:
						scrollCamera();
						if (currentTime - introTimer > 3000L) {
							startCrowd();
							playSound(5, false, 1);
							snapCamera();
							introTimer = currentTime;
							introStep++;
						}
						break;
					case 2:
						if (currentTime - introTimer > 3000L) {
							stopSound(5);
							if (sideDirection == 1) {
								playSound(0, false, 2);
							} else {
								playSound(1, false, 2);
							}
							introTimer = currentTime;
							introStep++;
						}
						break;
					case 3:
						// The dance lasts 20 s, and then the looping sound starts as the camera
						// pans away.
						if (currentTime - introTimer > 20000L) {
							if (sideDirection == 1) {
								stopSound(0);
							} else {
								stopSound(1);
							}
							playSound(5, true, 1);
							scrollTargetX = 0;
							scrollTargetY = 2000;
							introTimer = currentTime;
							introStep++;
						}
						break;
					case 4:
						scrollCamera();
						if (currentTime - introTimer > 3000L) {
							danceStep = null;
							danceX = null;
							danceY = null;
							snapCamera();
							introTimer = currentTime;
							introStep++;
						}
						break;
					case 5:
						drawBanner(screenGraphics);
						if (currentTime - introTimer > 3000L) {
							stopSound(5);
							screenState = 4;
						}
						break;
					default:
						break;
				}
				if (introStep > 1) {
					drawOverlay(screenGraphics);
					return;
				}
				break;

			default:
				// Unknown states fall back to freeing match data and loading the menu screen.
				freeMatchData();
				resourceData = null;
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, 176, 220);
				drawString(screenGraphics, "LOADING", 88, 212, 12, 1);
				System.gc();
				screenGraphics.setColor(6316128);
				screenGraphics.drawRect(44, 213, 88, 2);
				loadScreen(LOAD_MENU_MS8);
				break;
		}
	}
}
