import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String statusMessage;
    public static long startTime;
    public static long currentTime;
    public static int frameCount3;
    public static int cameraY;
    public static int colIndex3;
    public static int loopCounter;
    public static int lastKey;
    public static boolean running;
    public static boolean soundOn;
    public static int gameMode;
    public static int clockSpeed;
    public static boolean loaded;
    public static long pauseTime;
    public static int offsetX;
    public static int offsetY;
    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;
    public static int buildQueue2;
    public static int pageIndex;
    public static boolean needsRedraw;
    public static boolean musicOn;
    public static byte[] spriteData;
    public static Image tileImage;
    public static Image buttonImage;
    public static Image buttonImage2;
    public static Image iconImage2;
    public static Image headerImage;
    public static byte[] ownerData;
    public static Image[] portraits;
    public static int cursorRow;
    public static int colIndex;
    public static int listLength;
    public static int selectedGroup;
    public static int itemCount;
    String selectedLabel;
    public static int bonusFlags;
    public static int splashMode;
    public static final byte[] bounce = {0, 1, 2, 3, 4, 4, 3, 2, 1, 0};
    int[] pulseColors = {8388608, 10485760, 12582912, 12582912, 10485760, 8388608};
    int[] textKeys;
    int[] labelKeys2;
    int[] optionKeys;
    public static Sprite hudPanel;
    int inputState;
    int optionCount;
    int menuType;
    int pendingCount;
    String[] optionTexts;
    String statTitle;
    int currentBlock;
    long messageTime;
    long cellPosX;
    long cellPosY;
    long cellState;
    int aiLevel;
    int layoutRows;
    int layoutCols;
    int layoutFlag;
    int subMode;
    int savedSubIndex;
    int savedSubState;
    int savedSubCount;
    int cooldown;
    byte[] assetA;
    byte[] assetB;
    byte[] assetC;
    byte[] assetD;
    byte[] assetE;
    byte[] assetF;
    boolean crashed;
    boolean firstRun;
    boolean isOver;
    long holdTimer;
    boolean challengeOpen;
    boolean cancelPending;
    int menuState;
    int prevScreenState;
    int autoState;
    long lastTick;
    boolean awaitingInput;
    Sprite cursorSprite;
    int[] indexTable;
    Sprite[] sprites;
    byte[] flags2;
    int[] groupType;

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
                drawText(g, "TUTORIAL", 88, 14, 12, 1);
            }
            drawFrame(g, 4, 30, 168, 160, 1);
            // clockSpeed is held at 1 while the page body is drawn and put back to 0 afterwards.
            clockSpeed = 1;
            switch (bonusFlags) {
                case 0:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(65), 88, 45, 12, 1);
                    // Rows 0-3 are numbered 1-4 and rows 4-7 are numbered 6-9, skipping 5.
                    for (int i = 0; i < 8; i++) {
                        if (i > 3) {
                            drawText(g, (i + 2) + "", 41, 65 + i * 12, 12, 1);
                        } else {
                            drawText(g, (i + 1) + "", 41, 65 + i * 12, 12, 1);
                        }
                    }

                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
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
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(83), 88, 45, 12, 1);
                    drawText(g, "5", 36, 65, 12, 1);
                    drawText(g, "*", 36, 77, 12, 1);
                    drawText(g, "0", 36, 89, 12, 1);
                    drawText(g, "#", 36, 101, 12, 1);

                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawText(g, ":" + getText(194), 38, 65, 12, 4);
                    drawText(g, ":" + getText(208), 38, 77, 12, 4);
                    drawText(g, ":" + getText(228), 38, 89, 12, 4);
                    drawText(g, ":" + getText(248), 38, 101, 12, 4);
                    drawTextBox(g, getText(263), 88, 108, 160, 30, 10, 1);
                    drawTextBox(g, getText(314), 88, 130, 160, 45, 10, 1);
                    break;
                case 2:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(107), 88, 45, 12, 1);
                    drawTextBox(g, getText(393), 88, 65, 160, 30, 10, 1);
                    drawTextBox(g, getText(416), 88, 101, 160, 30, 10, 1);
                    drawTextBox(g, getText(461), 88, 137, 160, 30, 10, 1);

                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawText(g, getText(208) + ":", 88, 65, 12, 1);
                    drawText(g, getText(228) + ":", 88, 101, 12, 1);
                    drawText(g, getText(248) + ":", 88, 137, 12, 1);
                    break;
                case 3:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(130), 88, 45, 12, 1);
                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawTextBox(g, getText(491), 88, 60, 160, 45, 10, 1);
                    drawTextBox(g, getText(568), 88, 105, 160, 45, 10, 1);
                    drawTextBox(g, getText(619), 88, 145, 145, 45, 10, 1);
                    break;
                case 4:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(130), 88, 45, 12, 1);
                    drawText(g, getText(797), 18, 115, 12, 4);
                    drawText(g, getText(803), 18, 127, 12, 4);
                    drawText(g, getText(810), 18, 139, 12, 4);
                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawTextBox(g, getText(651), 88, 60, 160, 45, 10, 1);
                    drawText(g, getText(754), 55, 115, 12, 4);
                    drawText(g, getText(761), 55, 127, 12, 4);
                    drawText(g, getText(779), 55, 139, 12, 4);

                    break;
                case 5:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(146), 88, 45, 12, 1);
                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawTextBox(g, getText(1166), 88, 60, 160, 45, 10, 1);
                    drawTextBox(g, getText(814), 88, 100, 160, 45, 10, 1);
                    drawTextBox(g, getText(880), 88, 140, 160, 30, 10, 1);
                    break;
                case 6:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(158), 88, 45, 12, 1);
                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawTextBox(g, getText(923), 88, 60, 160, 45, 10, 1);
                    drawTextBox(g, getText(985), 88, 100, 160, 45, 10, 1);
                    drawTextBox(g, getText(1061), 88, 140, 160, 45, 10, 1);
                    break;
                case 7:
                    hudPanel.font.fontStyle = Font.STYLE_UNDERLINED;
                    drawText(g, getText(174), 88, 45, 12, 1);
                    hudPanel.font.fontStyle = Font.STYLE_BOLD;
                    drawTextBox(g, getText(1139), 88, 60, 160, 45, 10, 1);
                    drawTextBox(g, getText(1166), 88, 100, 160, 45, 10, 1);
                    drawTextBox(g, getText(1211), 88, 140, 160, 45, 10, 1);
                    break;
            }
            clockSpeed = 0;
            // The font style is reset to plain so later text is not drawn in the bold style the
            // page body left set.
            hudPanel.font.fontStyle = Font.STYLE_PLAIN;
            drawText(g, "PAGE " + (bonusFlags + 1) + "/" + 8, 88, 215, 12, 1);
            musicOn = false;
            needsRedraw = false;
        }
    }

    public final void showMainMenu() {
        inputState = 0;
        optionCount = 9;
        optionTexts = null;
        statTitle = getText(61);
        optionTexts = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            optionTexts[i] = getText(optionKeys[i]);
        }
        menuType = 0;
        inputState = 0;
        needsRedraw = true;
        isOver = true;
        // prevScreenState is only saved when leaving a non-dialog state; reopening over an open
        // dialog (state 14) keeps the screen to return to.
        if (menuState != 14) {
            prevScreenState = menuState;
        }
        musicOn = true;
        menuState = 14;
    }

    public final void showChallengeDialog() {
        challengeOpen = true;
        optionCount = 2;
        optionTexts = null;
        statTitle = getText(213);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuType = 0;
        inputState = 1;
        needsRedraw = true;
        isOver = true;
        if (menuState != 14) {
            prevScreenState = menuState;
        }
        musicOn = true;
        menuState = 14;
    }

    public final void showTutorialDialog() {
        cancelPending = true;
        optionCount = 2;
        optionTexts = null;
        statTitle = getText(3014);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(3048);
        optionTexts[1] = getText(3052);
        menuType = 0;
        inputState = 1;
        needsRedraw = true;
        isOver = true;
        if (menuState != 14) {
            prevScreenState = menuState;
        }
        musicOn = true;
        menuState = 14;
    }

    public final void showYesNoDialog() {
        inputState = 0;
        optionCount = 2;
        optionTexts = null;
        statTitle = getText(51);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(5);
        optionTexts[1] = getText(11);
        menuType = 0;
        inputState = 0;
        needsRedraw = true;
        if (menuState != 14) {
            prevScreenState = menuState;
        }
        musicOn = true;
        menuState = 14;
    }

    public final void showRetryDialog() {
        inputState = 0;
        optionCount = 2;
        optionTexts = null;
        statTitle = getText(51);
        optionTexts = new String[optionCount];
        optionTexts[0] = getText(72);
        optionTexts[1] = getText(77);
        menuType = 0;
        inputState = 0;
        needsRedraw = true;
        if (menuState != 14) {
            prevScreenState = menuState;
        }
        musicOn = true;
        menuState = 14;
    }

    public final void startGameFromState() {
        firstRun = true;
        inputState = 0;
        optionCount = 67;
        optionTexts = null;
        optionTexts = new String[optionCount];
        int tmpId = 647;
        // Text ids are not contiguous: each next id is tmpId plus nextStep(tmpId), starting from
        // 647, for 67 entries.
        for (int i = 0; i < 67; i++) {
            optionTexts[i] = getText(tmpId);
            tmpId += nextStep(tmpId);
        }
        if (gameMode == 3) {
            flags2[0] = 0;
            flags2[1] = 0;
        }
        // cooldown 0 means a fresh start with per-group defaults; a nonzero cooldown holds the
        // state to resume, and it is cleared after use.
        if (cooldown == 0) {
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
            if (menuState != 26) {
                prevScreenState = menuState;
            }
            menuState = 26;
            prepareLevel();
            musicOn = true;
            needsRedraw = true;
            // lastTick is always reset, but holdTimer only when awaitingInput is false, so a
            // pending wait keeps its timer.
            lastTick = 20000L;
            if (!awaitingInput) {
                holdTimer = 40000L;
            }
            // aiLevel 4 and 2 return early with menuState 27 and skip the final awaitingInput =
            // true; aiLevel 2 leaves it false.
            if (aiLevel == 4) {
                layoutRows = 2;
                awaitingInput = true;
                layoutFlag = 0;
                if ((groupType[0] == 0)) {
                    assetC[0] = 1;
                    assetA[2] = 61;
                    layoutCols = 0;
                } else {
                    assetC[0] = 2;
                    layoutCols = 1;
                }
                menuState = 27;
                return;
            } else if (aiLevel == 2) {
                awaitingInput = false;
                layoutRows = 2;
                layoutCols = 0;
                if ((groupType[0] == 0)) {
                    if (crashed) {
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
                menuState = 27;
                return;
            } else if (autoState == 4) {
                layoutRows = 2;
                layoutCols = 0;
                menuState = 26;
            } else if (layoutRows == 2) {
                layoutRows = 0;
                layoutCols = 0;
            }
            awaitingInput = true;
            return;
        } else {
            prepareLevel();
            prevScreenState = 12;
            for (int i = 0; i < 3; i++) {
                // Only the last copy, from assetF, stays in assetB; the copies from assetE and
                // assetD are overwritten within the same iteration.
                assetB[i] = assetE[i];
                assetB[i] = assetD[i];
                assetB[i] = assetF[i];
            }
            layoutCols = savedSubIndex;
            layoutRows = savedSubState;
            layoutFlag = savedSubCount;
            menuState = cooldown;
            cooldown = 0;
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
            sprites[i / 3 * 8].setFrame(frames[i]);
            sprites[i / 3 * 8].update();
            drawTileMarker(g, mapToViewX(0) + dx[i], mapToViewY(0) + dy[i]);
            sprites[i / 3 * 8].paint(g);
        }
        cursorSprite.setPosition(mapToViewX(0), mapToViewY(0));
        cursorSprite.update();
        cursorSprite.paint(g);
    }

    public final void queueAction(int pairTag, int templateIndex) {
        // Actions are queued unless gameMode is 3, where they are queued only when subMode is 2.
        if (gameMode != 3 || subMode == 2) {
            currentBlock = pairTag;
            menuType = 1;
            messageTime = currentTime;
            pendingCount = templateIndex;
            inputState = 0;
            needsRedraw = true;
            if (menuState != 14) {
                prevScreenState = menuState;
            }
            musicOn = true;
            menuState = 14;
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
            drawText(g, getText(cameraY), 151, 215, 12, 1);
        }
        if (colIndex3 >= 0) {
            drawHeaderBar(g, 0, 205, 50);
            drawText(g, getText(colIndex3), 25, 215, 12, 1);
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
            drawText(g, getText(titleTag), 88, 14, 12, 1);
            if (bodyTag == 276) {
                g.drawImage(headerImage, 52, 31, 0);
                g.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
                g.drawImage(iconImage2, 0, 30, 0);
                g.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
                byte playerIcon;
                byte computerIcon;
                if (gameMode == 4) {
                    // spriteData and ownerData hold four bytes per entry; bytes 0 and 1 are the
                    // two portrait indices. A negative index means no portrait and skips both the
                    // image and its label.
                    playerIcon = spriteData[pageIndex << 2];
                    computerIcon = spriteData[(pageIndex << 2) + 1];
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
                    drawText(g, getText(labelKeys2[playerIcon]), 88, 41, 12, 1);
                }
                if (computerIcon >= 0) {
                    drawText(g, getText(labelKeys2[computerIcon]), 88, 81, 12, 1);
                }
            }
            if (bodyTag >= 0) {
                drawTextBox(g, getText(bodyTag), 88, 50 + compensate, 160, 30, 10, 1);
            }
            for (int i = 0; i < 2; i++) {
                // Each row is cleared by repainting tileImage under a 16-pixel clip, then the clip
                // goes back to the full 176x220 screen; leaving it narrowed would cut off later
                // drawing.
                g.setClip(0, 110 - 16 + i * 16 + compensate - 2, 176, 16);
                g.drawImage(tileImage, 0, 0, 0);
                g.setClip(0, 0, 176, 220);
                if (i == cursorRow) {
                    drawGrid(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x800000, 2);
                } else {
                    drawGrid(g, 60, 110 - 16 + i * 16 + compensate, 55, 12, 0x343c55, 0);
                }

                if (i == 0) {
                    drawText(g, getText(45), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
                } else {
                    drawText(g, getText(49), 88, 110 - 16 + i * 16 + 10 + compensate, 12, 1);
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
        drawGrid(g, 60, 110 - 16 + cursorRow * 16 + compensate, 55, 12, pulseColors[frameCount3 % 6], 2);
        if (cursorRow == 1) {
            selectedLabel = getText(49);
        } else {
            selectedLabel = getText(45);
        }
        drawText(g, selectedLabel, 88, 110 - 16 + cursorRow * 16 + 10 + compensate, 12, 1);
    }

    public final void paintAboutScreen(Graphics g) {
        if (needsRedraw) {
            drawHeaderBar(g, 18, 4, 140);
            drawText(g, getText(730), 88, 14, 12, 1);
            if (splashMode == 0) {
                drawText(g, getText(736), 88, 70, 12, 1);
                drawText(g, getText(748), 88, 80, 12, 1);
                drawText(g, "a" + getText(766), 88, 90, 12, 1);
                drawText(g, "VER. " + ((MIDlet) cGloftRBPF.midlet).getAppProperty("MIDlet-Version"), 88, 100, 12, 1);
                drawText(g, getText(781), 88, 120, 12, 1);
                drawText(g, getText(798), 88, 130, 12, 1);
                drawText(g, getText(815), 88, 140, 12, 1);
            } else if (splashMode == 1) {
                hudPanel.font.fontStyle = Font.STYLE_BOLD;
                drawTextBox(g, getText(4390), 88, 40, 160, 160, 10, 1);
            } else {
                // splashMode 2 and above index textKeys from 0, so textKeys must have at least
                // splashMode - 1 entries.
                drawTextBox(g, getText(textKeys[splashMode - 2]), 88, 30, 160, 160, 10, 1);
            }
            needsRedraw = false;
            musicOn = false;
        }
    }

    /**
     * Draws a dotted box with up to eight twinkling pixels whose state lives in cellPosX, cellPosY
     * and cellState between calls, so it should be called once per frame per slot to animate.
     */
    public final void drawSparkleBox(Graphics g, int x, int y, int width, int height, int lineColor, int fillColor, int slotId) {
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
            x2 = (int) ((cellPosX & 0xfL << k) >> k & 0xfL);
            // Each sparkle slot is one nibble at bit offset k in three packed longs: cellPosX
            // holds x (0-15), cellPosY holds y (0-15), and cellState holds a 3-bit fade level plus
            // bit 3 as the rising flag.
            y2 = (int) ((cellPosY & 0xfL << k) >> k & 0xfL);
            // The 0x7 mask keeps only the fade level 0-7; the rising flag in bit 3 is read
            // separately below.
            state = (int) ((cellState & 0x7L << k) >> k & 0xfL);
            // colorGray ends up 8 when the rising flag is set and 0 otherwise, which is why later
            // code compares it with 8.
            colorGray = (int) ((cellState & 0x8L << k) >> k & 0xfL);
            // An idle sparkle (level 0) starts with a 5-in-25 chance each call. The & 0x7fffffff
            // clears the sign so % gives 0-24, never a negative remainder.
            if (state == 0 && (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 25 + 0 < 5) {
                colorGray = 8;
                state = 1;
                // k % 32 / 8 % 2 alternates 0,0,1,1,... across the eight nibbles and k % 32 / 16
                // is 0 for the first four and 1 for the last four, so each sparkle gets a 0-6
                // jitter inside one of four 8x8 quadrants; e.g. k = 12 gives x offset 8, y offset
                // 0.
                x2 = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 7 + 0 + k % 32 / 8 % 2 * 8;
                y2 = (cGloftRBPF.RandomSource.nextInt() & 0x7fffffff) % 7 + 0 + k % 32 / 16 * 8;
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
            cellPosX = cellPosX & ~(0xfL << k);
            cellPosY = cellPosY & ~(0xfL << k);
            cellState = cellState & ~(0xfL << k);
            cellPosX = cellPosX | (long) x2 << k;
            cellPosY = cellPosY | (long) y2 << k;
            cellState = cellState | (long) state << k;
            // colorGray is 0 or 8 and state at most 7, so the two ORs fill separate bits of the
            // same nibble.
            cellState = cellState | (long) colorGray << k;
        }
    }

}
