import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

  public static Graphics screenGraphics;
  public static String statusText;
  public static int stateFlags;
  public static long startTime, currentTime, frameDelta;
  public static int frameCount3;
  public static int cameraY, colIndex3;
  public static int comboCount, cameraX;
  public static boolean paused;
  public static boolean paused2;
  public static int[] frameColors;
  public static int keyMode;
  public static int gameMode;
  public static int cursorDeltaY;
  public static boolean paused3;
  public static int score;
  public static long lastTick2, elapsedMs;
  public static int bestScore;
  public static int buildQueue;
  public static int count;
  public static int defaultScreen;
  public static int frameCount;
  public static int goalCount, hitCount, bonusCount, boardSize;
  public static int indexK, indexL, indexM;
  public static int columnCount, buildQueue2, pageIndex, activeCount, pointsUsed;
  public static boolean needsRedraw, musicOn;
  public static byte[] saveData;
  public static long achievementFlags;
  public static byte[] spriteData;
  public static byte[] animData;
  public static byte[] colorData;
  public static byte[] buffer;
  public static int[] excludeList;
  public static int lastKickSlot;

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
  public static int cursorRow, colIndex, listLength;
  public static int selectedGroup;
  public static int itemCount;
  public static int savedRow, savedCol, savedGroup;
  public static int bestRank, awayTeam;
  public static int homeSide, awaySide, dialogX, dialogCode, focusColumn;
  public static int pageOffset, rowOffset, columnCount2, subOffset;
  boolean justEntered;
  int boxX1, boxY1, awayOvr, awayDef;
  int[] indexes;
  int[] labelKeys;
  int[] limits;
  short[][][] cells;
  short[][] itemStatsA;
  short[][] itemStatsB;
  short[][] itemStatsC;
  short[][] itemStatsD;
  short[][] itemStatsE;
  String buttonLabel;

  public static int bonusFlags, splashMode;
  public static long lastTrainTime;
  short[][][] groupStats;
  int[] rosterOrder;
  public static int countOvrAbove, countDefAbove, countSumAbove, countOffAbove;
  public static int countOvrBelow, countDefBelow, countSumBelow, countOffBelow;
  public static int sameTeamOvrAbove, sameTeamDefAbove, sameTeamSumAbove, sameTeamOffAbove;
  public static int sameTeamOvrBelow, sameTeamDefBelow, sameTeamSumBelow, sameTeamOffBelow;
  public static boolean swapSides;
  int visibleRows;

  public static final byte[] rowCapTable = { 13, 10, 9 };
  public static final byte[] groupSizes = { 12, 11, 5 };
  public static final byte[] groupCountTable = { 12, 11, 5 };
  public static final byte[] slotBaseTable = { 0, 12, 23 };
  public static final byte[] bounce = { 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };

  int[] slotOrderA = { 0, 4, 8, 1, 5, 8, 10, 10, 9, 6, 2, 9, 7, 3 };

  int[] slotOrderB = { 0, 1, 4, 5, 8, 8, 10, 10, 9, 9, 6, 7, 2, 3 };

  int[] blinkColors = { 8388608, 10485760, 12582912, 12582912, 10485760, 8388608 };

  int[] menuTextIds = { 534, 1303, 1293, 1310, 576, 566, 560, 1350 };

  int[] posLabelIds;

  int[] ratingsA;

  int[] ratingsB;

  int[] ratingsC;

  int[] sideLabelIds;

  int[] categoryNameIds;

  int[] teamLabelIds;
  int[] teamNameIds;
  int[] cityIds;

  int[] traitTwoIds;
  int[] traitOneIds;
  int[] statViewIds;

  int[] conferenceIds;
  int[] divisionIds;
  int[] statNameIds;
  int[] positionCountTable;
  private static final int loadIgpHash = "LoadIGP".hashCode();
  private static final int loadGameHash = "LoadGame".hashCode();
  public static Sprite hudPanel;

  int hoverSlot;

  String homeName;
  String awayName;
  Image backgroundDay;
  Image awayIcon;
  boolean isMirrored;
  String[] positionNames;
  long gameClockMax;
  int homeKickoff;
  Sprite bannerAnimation;
  int[] groupIndex;

  /**
   * Paints or updates the menu screen selected by screenId. State 3 resets the matchup selection,
   * state 2 paints the current screen, state 1 handles input for it, and state 5 does nothing.
   */
  private void dispatchScene(int state) {
    // Resetting the matchup puts both team indexes back to 0 and gives the cursor to the home
    // side.
    if ((state) == 3) {
      bestRank = 0;
      awayTeam = 0;
      swapSides = false;
      return;
    }
    if ((state) == 2) {
    // Screens 28 and above draw their own background, so only the lower screen ids get the shared
    // overlay first.
    if ((screenId) < 28) {
      drawOverlay(screenGraphics, tileImage);
    }
    switch (this.screenId) {
    case 0:
      paintSelectDialog(screenGraphics, dialogX, dialogCode);
      break;
    case 1:
      if (!paused3) {
        drawRowList(screenGraphics, 8, 441);
      } else {
        drawRowList(screenGraphics, 8, 354);
      }
      break;
    case 2:
      // needsRedraw asks for the static parts to be repainted once. musicOn asks for the outer
      // chrome (header, tabs, fixed labels) as well. Both flags are cleared at the end of the
      // block, so later frames only repaint the animated parts.
      if (needsRedraw) {
        // The highlighted tab and the framed box follow the side that currently takes the
        // left/right keys.
        if (swapSides) {
          if (musicOn) {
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
          if (musicOn) {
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
        hudPanel.hintIndex.fontStyle = 4;
        drawText(screenGraphics, getText(teamLabelIds[bestRank]), 44, 128, 12, 1);
        drawText(screenGraphics, getText(teamLabelIds[awayTeam]), 132, 128, 12, 1);
        hudPanel.hintIndex.fontStyle = 0;
        bannerAnimation.setPosition(32, 145);
        // counts holds four bytes per team. Byte 0 is shown as two digit sprites: the units digit
        // at x 32 and the tens digit at x 20. For example, 87 shows animation 7 at x 32 and
        // animation 8 at x 20. Values above 99 would give a tens index above 9.
        bannerAnimation.setAnimation(counts[bestRank * 4] % 10);
        bannerAnimation.update();
        bannerAnimation.paint(screenGraphics);
        bannerAnimation.setPosition(20, 145);
        bannerAnimation.setAnimation(counts[bestRank * 4] / 10);
        bannerAnimation.update();
        bannerAnimation.paint(screenGraphics);
        bannerAnimation.setPosition(144, 145);
        bannerAnimation.setAnimation(counts[awayTeam * 4] % 10);
        bannerAnimation.update();
        bannerAnimation.paint(screenGraphics);
        bannerAnimation.setPosition(132, 145);
        bannerAnimation.setAnimation(counts[awayTeam * 4] / 10);
        bannerAnimation.update();
        bannerAnimation.paint(screenGraphics);
        // Bytes 1 to 3 of the team's block in counts fill the three category rows. Each value is
        // drawn both as a bar and as a number.
        for (int k = 1; k < 4; k++) {
          // category name between the two team columns
          drawText(screenGraphics, getText(categoryNameIds[k]), 88, 144 + k * 10, 12, 1);
          // away team bar and value
          drawProgressBar(screenGraphics, 116, 136 + k * 10, 56, 7, 12895232, 16777215, 12582912, counts[awayTeam * 4 + k]);
          // Appending to an empty string turns the byte into its decimal text.
          drawText(screenGraphics, new StringBuffer().append("").append(counts[awayTeam * 4 + k]).toString(), 146, 144 + k * 10, 12, 1);
          // home team bar and value
          drawProgressBar(screenGraphics, 4, 136 + k * 10, 56, 7, 12895232, 16777215, 12582912, counts[bestRank * 4 + k]);
          drawText(screenGraphics, new StringBuffer().append("").append(counts[bestRank * 4 + k]).toString(), 33, 144 + k * 10, 12, 1);
        }
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1362), 88, 14, 12, 1);
          screenGraphics.drawLine(0, 132, 176, 132);
          screenGraphics.drawLine(0, 178, 176, 178);
          drawText(screenGraphics, getText(52), 2, 112, 12, 4);
          drawText(screenGraphics, getText(57), 174, 112, 12, 8);
          bannerAnimation.setPosition(20, 36);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.paint(screenGraphics);
          bannerAnimation.setPosition(146, 36);
          bannerAnimation.setAnimation(35);
          bannerAnimation.update();
          bannerAnimation.paint(screenGraphics);
          drawText(screenGraphics, "ROSTER(#)", 88, 214, 12, 1);
        }
        needsRedraw = false;
        musicOn = false;
      }
      // Each team uses row bestRank*2 of queueHead. Columns 8 and 5 are passed to drawSparkleBox
      // as its two extra values.
      boxX1 = secondaryText.hintIndex.queueHead[bestRank * 2][8];
      boxY1 = secondaryText.hintIndex.queueHead[bestRank * 2][5];
      awayOvr = secondaryText.hintIndex.queueHead[awayTeam * 2][8];
      awayDef = secondaryText.hintIndex.queueHead[awayTeam * 2][5];
      drawSparkleBox(screenGraphics, 5, 50, 80, 48, boxX1, boxY1, 0);
      drawSparkleBox(screenGraphics, 92, 50, 80, 48, awayOvr, awayDef, 1);
      screenGraphics.drawImage(portraits[bestRank], 44, 75, 3);
      screenGraphics.drawImage(portraits[awayTeam], 132, 75, 3);
      // Alternates the arrow colour every 10 frames, so the arrows blink with a 20-frame period.
      if (((frameCount3) % 20) > 10) {
        screenGraphics.setColor(16777215);
      } else {
        screenGraphics.setColor(11053256);
      }
      // The four arrows surround the box of whichever side is being edited.
      if (swapSides) {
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
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1221), 88, 14, 12, 1);
          screenGraphics.setClip(27, 167, 23, 8);
          screenGraphics.drawImage(tileImage, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          screenGraphics.setClip(127, 28, 23, 8);
          screenGraphics.drawImage(tileImage, 0, 0, 0);
          screenGraphics.setClip(0, 0, 176, 220);
          hudPanel.hintIndex.fontStyle = 1;
          drawText(screenGraphics, getText(sideLabelIds[homeSide]), 38, 194, 12, 1);
          drawText(screenGraphics, getText(sideLabelIds[awaySide]), 138, 35, 12, 1);
          hudPanel.hintIndex.fontStyle = 0;
          // Halving the image size centres a logo on a point while still drawing with anchor 0.
          int hw = portraits[bestRank].getWidth() >> 1, hh = portraits[bestRank].getHeight() >> 1;
          // Home team logo
          screenGraphics.drawImage(portraits[bestRank], 38 - hw, 48 - hh, 0);
          bannerAnimation.setPosition(38 - hw, 42 - hh);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.paint(screenGraphics);
          hw = portraits[awayTeam].getWidth() >> 1;
          hh = portraits[awayTeam].getHeight() >> 1;
          // Away team logo
          screenGraphics.drawImage(portraits[awayTeam], 138 - hw, 172 - hh, 0);
          // The badge is placed relative to the away logo's bottom-right corner, not its centre.
          bannerAnimation.setPosition(138 + hw - 5, 178 + hh);
          bannerAnimation.setAnimation(35);
          bannerAnimation.update();
          bannerAnimation.paint(screenGraphics);
          drawText(screenGraphics, getText(teamNameIds[bestRank]), 38, 75, 12, 1);
          drawText(screenGraphics, getText(teamNameIds[awayTeam]), 138, 155, 12, 1);
        }
        // fontStyle selects the sprite row as team*2 + side, so every team has two variants, one
        // per side.
        secondaryText.hintIndex.fontStyle = bestRank * 2 + homeSide;
        secondaryText.setAnimation(homeSide);
        secondaryText.setPosition(36, 128);
        secondaryText.paint(screenGraphics);
        secondaryText.hintIndex.fontStyle = awayTeam * 2 + awaySide;
        secondaryText.setAnimation(awaySide);
        secondaryText.setPosition(138, 88);
        secondaryText.paint(screenGraphics);
        // Clears the cursor column by repainting the background through a clip before the four
        // choice boxes are drawn again.
        screenGraphics.setClip(74, 80, 29, 52);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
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
        musicOn = false;
      }
      // Runs every frame: the area above and below the list is cleared and the arrows are drawn
      // again at the current bounce offset.
      screenGraphics.setColor(8388608);
      screenGraphics.setClip(84, 69, 8, 8);
      screenGraphics.drawImage(tileImage, 0, 0, 0);
      // Top bouncing arrow
      drawArrowHead(screenGraphics, 88, 76 - bounce[(frameCount3) % 10], 1);
      screenGraphics.setClip(84, 130, 8, 8);
      screenGraphics.drawImage(tileImage, 0, 0, 0);
      // Bottom bouncing arrow
      drawArrowHead(screenGraphics, 88, 130 + bounce[(frameCount3) % 10], 4);
      screenGraphics.setClip(0, 0, 176, 220);
      // The selected box cycles through the six blinkColors, one per frame.
      drawRoundedTab(screenGraphics, 84, 82 + cursorRow * 12, 8, 8, blinkColors[(frameCount3) % 6], 2);
      drawText(screenGraphics, new StringBuffer().append("").append(cursorRow + 1).toString(), 89, 78 + (cursorRow + 1) * 12, 12, 1);
      break;
    case 4:
      drawRowList(screenGraphics, 8, 836);
      break;
    case 5:
      paintAboutScreen(screenGraphics);
      break;
    case 6:
      drawRowList(screenGraphics, 8, 872);
      break;
    case 7: {
      if (needsRedraw) {
        // bestRank follows the list cursor, so the portrait and stats match the highlighted team.
        bestRank = colIndex + cursorRow;
        drawStatsPanel(screenGraphics);
      }
      screenGraphics.setClip(3, 36, 60, 40);
      drawSparkleBox(screenGraphics, 3, 36, 60, 40, secondaryText.hintIndex.queueHead[bestRank * 2][8],
          secondaryText.hintIndex.queueHead[bestRank * 2][5], 0);
      screenGraphics.setClip(0, 0, 176, 220);
      int hw = portraits[bestRank].getWidth() >> 1, hh = portraits[bestRank].getHeight() >> 1;
      screenGraphics.drawImage(portraits[bestRank], 35 - hw, 57 - hh, 0);
      bannerAnimation.setPosition(15, 45);
      bannerAnimation.setAnimation(34);
      bannerAnimation.update();
      bannerAnimation.paint(screenGraphics);
      drawRowList(screenGraphics, 5, 1362);
      break;
    }
    case 8:
      drawRowList(screenGraphics, 8, 952);
      break;
    case 9:
      drawRowList(screenGraphics, 8, 1000);
      break;
    case 10:
      drawRowList(screenGraphics, 8, 1062);
      break;
    case 11:
      drawRowList(screenGraphics, 8, 1126);
      break;
    case 12:
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1079), 88, 14, 12, 1);
        }
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // indexes[0] is the team, indexes[1] the position group and indexes[2] the column cursor
        // on this screen.
        int hw = portraits[indexes[0]].getWidth() >> 1;
        int hh = portraits[indexes[0]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[indexes[0]], 25 - hw, 56 - hh, 0);
        // Team name
        drawText(screenGraphics, getText(teamNameIds[indexes[0]]), 55, 42, 13, 4);
        // The name comes from column 3 of the selected player row and the jersey number from
        // column 0.
        drawText(screenGraphics, new StringBuffer().append(getText(cells[indexes[1]][pageOffset + rowOffset][3])).append(" #").append(cells[indexes[1]][pageOffset + rowOffset][0]).toString(), 166, 55, 12, 8);
        screenGraphics.setClip(60, 57, 116, 10);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Player height and weight
        drawText(screenGraphics, new StringBuffer().append("H.").append(cells[indexes[1]][pageOffset + rowOffset][4] / 12).append("'").append(cells[indexes[1]][pageOffset + rowOffset][4] % 12).append("\" W.").append(cells[indexes[1]][pageOffset + rowOffset][5]).append(" LBS").toString(), 166, 66, 12, 8);
        drawRoundedTab(screenGraphics, 16, 85, 144, 12, 8388608, 0);
        // Ratings group title
        drawText(screenGraphics, getText(categoryNameIds[indexes[1] + 1]), 88, 95, 12, 1);
        screenGraphics.setClip(4, 100, 172, 80);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Selected row
        drawRoundedTab(screenGraphics, 16, 125 + rowOffset * 12 - 10, 144, 12, 7368863, 0);
        // Selected column
        drawRoundedTab(screenGraphics, 13 + (subOffset + 1) * 30, 125 + rowOffset * 12 - 10, 0, 12, 16776960, 0);
        // Columns 1 to 5 are refilled from the group's rating table, starting at the scroll offset
        // columnCount2. For example, columnCount2 2 shows entries 2 to 6.
        for (int k = 1; k < 6; k++) {
          if (indexes[1] == 0) {
            labelKeys[k] = ratingsA[columnCount2 + k - 1];
          } else if (indexes[1] == 1) {
            labelKeys[k] = ratingsB[columnCount2 + k - 1];
          } else if (indexes[1] == 2) {
            labelKeys[k] = ratingsC[columnCount2 + k - 1];
          }
        }
        for (int k = 0; k < 6; k++) {
          drawText(screenGraphics, getText(labelKeys[k]), 13 + k * 30, 110, 12, 1);
          for (int l = 0; l < 5; l++) {
            // This label key marks the position column, which holds an index into positionNames
            // instead of a number.
            if (labelKeys[k] == 2195) {
              // position column
              drawText(screenGraphics, positionNames[cells[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])]], 13 + k * 30, 125 + l * 12, 12, 1);
            } else {
              // Zero or negative ratings are shown as a dash.
              if (cells[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])] > 0) {
                drawText(screenGraphics, new StringBuffer().append("").append(cells[indexes[1]][pageOffset + l][codeToSlot(labelKeys[k])]).toString(), 13 + k * 30, 125 + l * 12, 12, 1);
              } else {
                drawText(screenGraphics, "-", 13 + k * 30, 125 + l * 12, 12, 1);
              }
            }
          }
        }
        needsRedraw = false;
        musicOn = false;
      }
      // Blinks with a 10-frame cycle: light for 6 frames, dim for 4.
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      // The arrow pair marks which selector the left/right keys change: 0 is the team, 1 the
      // group, 2 the column list.
      if ((focusColumn) == 0) {
        drawArrowHead(screenGraphics, 50, 37, 8);
        drawArrowHead(screenGraphics, 166, 37, 2);
      } else if ((focusColumn) == 1) {
        drawArrowHead(screenGraphics, 55, 90, 8);
        drawArrowHead(screenGraphics, 120, 90, 2);
      } else if ((focusColumn) == 2) {
        if (((frameCount3) % 10) > 3) {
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
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(884), 88, 14, 12, 1);
          drawRoundedTab(screenGraphics, 14, 80, 148, 12, 8388608, 0);
          drawText(screenGraphics, getText(2584), 12, 90, 13, 4);
          drawText(screenGraphics, getText(2590), 40, 90, 13, 4);
          drawText(screenGraphics, getText(2595), 90, 90, 13, 4);
          drawText(screenGraphics, getText(2599), 133, 90, 13, 4);
        }
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        int hw = portraits[teamId].getWidth() >> 1;
        int hh = portraits[teamId].getHeight() >> 1;
        // Team Logo
        screenGraphics.drawImage(portraits[teamId], 25 - hw, 56 - hh, 0);
        drawRoundedTab(screenGraphics, 59, 58, 106, 12, 7368863, 0);
        drawText(screenGraphics, getText(teamNameIds[teamId]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2575)).append(" ").append(getText(2580)).toString(), 53, 55, 12, 4);
        // Team Record
        drawText(screenGraphics, tallyRecord(teamId), 166, 55, 12, 8);
        drawText(screenGraphics, new StringBuffer().append(getText(2595)).append(" ").append(getText(2580)).toString(), 53, 68, 12, 4);
        screenGraphics.setClip(0, 95, 176, 85);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Five schedule rows are visible, starting at scroll position colIndex.
        for (int k = 0; k < 5; k++) {
          int color = 7368863, isSelected = 0, ofs = k * 15 + 101, idx = colIndex + k;
          String vs = "VS";
          // negative entries are away games
          int opponentId = rosterOrder[idx];
          // ownerData holds four bytes per game: home team, away team, and two more values. For a
          // home game the opponent is the away team in byte 1.
          int rowData = ownerData[(Math.abs(opponentId) << 2) + 1];
          // For an away game the opponent is the home team, and the row is prefixed with "@".
          if (opponentId < 0) {
            vs = "@";
            rowData = ownerData[Math.abs(opponentId) << 2];
          }
          // Byte 2 of the game record selects the first trait label shown in the row.
          int teamId2 = ownerData[(Math.abs(opponentId) << 2) + 2];
          // Only the highlighted row updates the opponent record line under the header.
          if ((k) == cursorRow) {
            color = 8388608;
            isSelected = 1;
            // Opponent team record
            drawText(screenGraphics, tallyRecord(rowData), 166, 68, 12,8);
          }
          drawRoundedTab(screenGraphics, 14, ofs, 0, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 38, ofs, 26, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 88, ofs, 26, 12, color, isSelected);
          drawRoundedTab(screenGraphics, 138, ofs, 22, 12, color, isSelected);
          drawText(screenGraphics, new StringBuffer().append("").append(idx + 1).toString(), 12, ofs + 10, 12, 4);
          drawText(screenGraphics, getText(traitOneIds[teamId2]), 32, ofs + 10, 12, 4);
          // opponent
          drawText(screenGraphics, new StringBuffer().append(vs).append(" ").append(getText(cityIds[rowData])).toString(), 84, ofs + 10, 12, 4);
          
          // saveData holds ten bytes per game. Byte 0 is the home score and byte 1 the away score.
          // A negative byte 0 marks a game that has not been played and shows "-".
          if (saveData[Math.abs(opponentId) * 10] >= 0) {
            String sv1 = "";
            // The result letter is from the viewed team's side. A higher home score is a win at
            // home but a loss away.
            if (saveData[Math.abs(opponentId) * 10] > saveData[Math.abs(opponentId) * 10 + 1]) {
              sv1 = opponentId<0 ? "L" : "W";
            } else if (saveData[Math.abs(opponentId) * 10] < saveData[Math.abs(opponentId) * 10 + 1]) {
              sv1 = opponentId<0 ? "W" : "L";
            } else {
              sv1 = "D";
            }
            // game result
            drawText(screenGraphics, new StringBuffer().append(sv1).append(saveData[Math.abs(opponentId) * 10]).append("-").append(saveData[Math.abs(opponentId) * 10 + 1]).toString(), 150, ofs + 10, 12, 1);
          } else {
            drawText(screenGraphics, "-", 150, ofs + 10, 12, 1);
          }
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 50, 37, 8);
      drawArrowHead(screenGraphics, 166, 37, 2);
      if (((frameCount3) % 10) > 3) {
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
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
        screenGraphics.drawImage(buttonImage2, 88, 57, 3);
        for (int k = 0; k < 16; k++) {
          // The bracket view lists the 16 games of one group. Group g covers game indexes g*16 to
          // g*16+15.
          rosterOrder[k] = (selectedGroup * 16) + k;
        }
        screenGraphics.setClip(0, 97, 176, 83);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Three entries are visible, starting at scroll position colIndex.
        for (int k = 0; k < 3; k++) {
          int color = 7368863, ofs = k * 25 + 103, idx = colIndex + k;
          int rosterData = rosterOrder[idx];
          int awayTeamId = ownerData[Math.abs(rosterData) << 2];
          int awayTeamId2 = ownerData[(Math.abs(rosterData) << 2) + 1];
          int expRank = ownerData[(Math.abs(rosterData) << 2) + 2];
          int expRank2 = ownerData[(Math.abs(rosterData) << 2) + 3];
          // The highlighted entry also fills the header with both teams' names and logos.
          if ((k) == cursorRow) {
            color = 8388608;
            screenGraphics.setColor(color);
            screenGraphics.drawLine(0, ofs - 2, 176, ofs - 2);
            screenGraphics.drawLine(0, ofs + 23, 176, ofs + 23);
            drawText(screenGraphics, getText(teamNameIds[awayTeamId]), 88, 41, 12, 1);
            drawText(screenGraphics, getText(teamNameIds[awayTeamId2]), 88, 81, 12, 1);
            int hw = portraits[awayTeamId].getWidth() >> 1;
            int hh = portraits[awayTeamId].getHeight() >> 1;
            screenGraphics.drawImage(portraits[awayTeamId], 25 - hw, 56 - hh, 0);
            // The badge marks whichever side is the player's team, boardSize.
            if (awayTeamId == boardSize) {
              bannerAnimation.setPosition(25 - hw, 56 - hh);
              bannerAnimation.setAnimation(34);
              bannerAnimation.update();
              bannerAnimation.paint(screenGraphics);
            }
            hw = portraits[awayTeamId2].getWidth() >> 1;
            hh = portraits[awayTeamId2].getHeight() >> 1;
            screenGraphics.drawImage(portraits[awayTeamId2], 151 - hw, 57 - hh, 0);
            if (awayTeamId2 == boardSize) {
              bannerAnimation.setPosition(151 - hw, 57 - hh);
              bannerAnimation.setAnimation(34);
              bannerAnimation.update();
              bannerAnimation.paint(screenGraphics);
            }
          }
          screenGraphics.setColor(color);
          screenGraphics.fillRect(2, ofs, 52, 22);
          screenGraphics.fillRect(56, ofs, 36, 22);
          screenGraphics.fillRect(94, ofs, 43, 22);
          screenGraphics.fillRect(139, ofs, 35, 22);
          // fontStyle 1 highlights the player's team name. It is reset to 0 right after, so later
          // text is unaffected.
          if (awayTeamId == boardSize) {
            hudPanel.hintIndex.fontStyle = 1;
          }
          drawText(screenGraphics, new StringBuffer().append(getText(cityIds[awayTeamId])).append(" VS").toString(), 28, ofs + 10, 12, 1);
          hudPanel.hintIndex.fontStyle = 0;
          if (awayTeamId2 == boardSize) {
            hudPanel.hintIndex.fontStyle = 1;
          }
          drawText(screenGraphics, getText(cityIds[awayTeamId2]), 28, ofs + 20, 12, 1);
          hudPanel.hintIndex.fontStyle = 0;
          // Team records
          drawText(screenGraphics, tallyRecord(awayTeamId), 74, ofs + 10, 12, 1);
          drawText(screenGraphics, tallyRecord(awayTeamId2), 74, ofs + 20, 12, 1);
          drawText(screenGraphics, getText(traitOneIds[expRank]), 114, ofs + 10, 12, 1);
          drawText(screenGraphics, getText(traitTwoIds[expRank2]), 114, ofs + 20, 12, 1);
          // Scores are shown only once byte 0 of the game record is zero or more.
          if (saveData[rosterData * 10] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(saveData[rosterData * 10]).toString(), 157, ofs + 10, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(saveData[rosterData * 10 + 1]).toString(), 157, ofs + 20, 12, 1);
          } else {
            drawText(screenGraphics, "-", 155, ofs + 10, 12, 1);
            drawText(screenGraphics, "-", 155, ofs + 20, 12, 1);
          }
        }
        if (musicOn) {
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
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 33, 90, 8);
      drawArrowHead(screenGraphics, 48, 90, 2);
      if (((frameCount3) % 10) > 3) {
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
          screenGraphics.drawImage(tileImage, 0, 0, 0);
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
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
        // buildQueue2 is the game index. Its home and away team ids sit at ownerData[game*4] and
        // [game*4+1].
        int hw = portraits[ownerData[buildQueue2 << 2]].getWidth() >> 1;
        int hh = portraits[ownerData[buildQueue2 << 2]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[ownerData[buildQueue2 << 2]], 25 - hw, 56 - hh, 0);
        hw = portraits[ownerData[(buildQueue2 << 2) + 1]].getWidth() >> 1;
        hh = portraits[ownerData[(buildQueue2 << 2) + 1]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[ownerData[(buildQueue2 << 2) + 1]], 151 - hw, 57 - hh, 0);
        screenGraphics.drawImage(buttonImage2, 88, 57, 3);
        drawText(screenGraphics, getText(teamNameIds[ownerData[buildQueue2 << 2]]), 88, 41, 12, 1);
        drawText(screenGraphics, getText(teamNameIds[ownerData[(buildQueue2 << 2) + 1]]), 88, 81, 12, 1);
        needsRedraw = false;
        musicOn = false;
      }
      break;
    case 16:
      if (needsRedraw) {
        screenGraphics.setClip(50, 58, 125, 24);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1018), 88, 14, 12, 1);
          screenGraphics.drawImage(iconImage2, 0, 30, 0);
          int hw = portraits[boardSize].getWidth() >> 1;
          int hh = portraits[boardSize].getHeight() >> 1;
          screenGraphics.drawImage(portraits[boardSize], 25 - hw, 56 - hh, 0);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawRoundedTab(screenGraphics, 10, 85, 156, 12, 8388608, 0);
        drawText(screenGraphics, getText(teamNameIds[boardSize]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(statNameIds[selectedGroup])).append(" STAT").toString(), 88, 95, 12, 1);
        screenGraphics.setClip(0, 98, 176, 80);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Each of the five groups has its own stats table and column set. The number of rows drawn
        // must not exceed the rows that table has from colIndex.
        if (selectedGroup == 0) {
          // Columns 0, 1, 3, 4 and 5 of the selected row hold number, name id, age, height in
          // inches and weight.
          drawText(screenGraphics, new StringBuffer().append(getText(itemStatsA[colIndex + cursorRow][1])).append(" #").append(itemStatsA[colIndex + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(itemStatsA[colIndex + cursorRow][4] / 12).append("'").append(itemStatsA[colIndex + cursorRow][4] % 12).append("\" W.").append(itemStatsA[colIndex + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(itemStatsA[colIndex + cursorRow][3]).toString(), 170, 77, 12, 8);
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
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsA[colIndex + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 1) {
          drawText(screenGraphics, new StringBuffer().append(getText(itemStatsB[colIndex + cursorRow][1])).append(" #").append(itemStatsB[colIndex + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(itemStatsB[colIndex + cursorRow][4] / 12).append("'").append(itemStatsB[colIndex + cursorRow][4] % 12).append("\" W.").append(itemStatsB[colIndex + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(itemStatsB[colIndex + cursorRow][3]).toString(), 170, 77, 12, 8);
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
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsB[colIndex + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 2) {
          drawText(screenGraphics, new StringBuffer().append(getText(itemStatsC[colIndex + cursorRow][1])).append(" #").append(itemStatsC[colIndex + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(itemStatsC[colIndex + cursorRow][4] / 12).append("'").append(itemStatsC[colIndex + cursorRow][4] % 12).append("\" W.").append(itemStatsC[colIndex + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(itemStatsC[colIndex + cursorRow][3]).toString(), 170, 77, 12, 8);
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
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][6]).toString(), 45, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][7]).toString(), 75, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][8]).toString(), 105, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][9]).toString(), 135, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsC[colIndex + k][10]).toString(), 165, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 3) {
          drawText(screenGraphics, new StringBuffer().append(getText(itemStatsD[colIndex + cursorRow][1])).append(" #").append(itemStatsD[colIndex + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(itemStatsD[colIndex + cursorRow][4] / 12).append("'").append(itemStatsD[colIndex + cursorRow][4] % 12).append("\" W.").append(itemStatsD[colIndex + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(itemStatsD[colIndex + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2728), 52, 110, 12, 1);
          drawText(screenGraphics, getText(2732), 89, 110, 12, 1);
          drawText(screenGraphics, getText(2736), 126, 110, 12, 1);
          drawText(screenGraphics, getText(2740), 163, 110, 12, 1);
          for (int k = 0; k < 2; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsD[colIndex + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsD[colIndex + k][6]).toString(), 52, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsD[colIndex + k][7]).toString(), 89, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsD[colIndex + k][8]).toString(), 126, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsD[colIndex + k][9]).toString(), 163, 125 + k * 12, 12, 1);
          }
        }
        if (selectedGroup == 4) {
          drawText(screenGraphics, new StringBuffer().append(getText(itemStatsE[colIndex + cursorRow][1])).append(" #").append(itemStatsE[colIndex + cursorRow][0]).toString(), 166, 55, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("H.").append(itemStatsE[colIndex + cursorRow][4] / 12).append("'").append(itemStatsE[colIndex + cursorRow][4] % 12).append("\" W.").append(itemStatsE[colIndex + cursorRow][5]).append(" LBS").toString(), 166, 66, 12, 8);
          drawText(screenGraphics, new StringBuffer().append("AGE ").append(itemStatsE[colIndex + cursorRow][3]).toString(), 170, 77, 12, 8);
          drawText(screenGraphics, getText(2191), 15, 110, 12, 1);
          drawText(screenGraphics, getText(2744), 52, 110, 12, 1);
          drawText(screenGraphics, getText(2748), 89, 110, 12, 1);
          drawText(screenGraphics, getText(2752), 126, 110, 12, 1);
          drawText(screenGraphics, getText(2717), 163, 110, 12, 1);
          for (int k = 0; k < 5; k++) {
            if ((k) == cursorRow) {
              drawRoundedTab(screenGraphics, 8, 116 + k * 12, 160, 11, 7368863, 0);
            }
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsE[colIndex + k][0]).toString(), 15, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsE[colIndex + k][6]).toString(), 52, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsE[colIndex + k][7]).toString(), 89, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsE[colIndex + k][8]).toString(), 126, 125 + k * 12, 12, 1);
            drawText(screenGraphics, new StringBuffer().append("").append(itemStatsE[colIndex + k][9]).toString(), 163, 125 + k * 12, 12, 1);
          }
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 25, 91, 8);
      drawArrowHead(screenGraphics, 150, 91, 2);
      break;
    case 17:
      if (needsRedraw) {
        if (musicOn) {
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
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // The width and height variable names are swapped here. The first is still half the width
        // and the second half the height, so the logo is centred.
        int hh = portraits[colIndex + cursorRow].getWidth() >> 1;
        int hw = portraits[colIndex + cursorRow].getHeight() >> 1;
        screenGraphics.drawImage(portraits[colIndex + cursorRow], 25 - hh, 56 - hw, 0);
        // Team Name
        drawText(screenGraphics, getText(teamNameIds[colIndex + cursorRow]), 55, 42, 12, 4);
        drawText(screenGraphics, getText(statViewIds[selectedGroup]), 63, 55, 12, 4);
        screenGraphics.setClip(0, 110, 176, 72);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // One row per team, for five teams starting at colIndex. Every row scans all 256 games,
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
          int teamCol = colIndex + k;
          // A team can appear as home (byte 0) or away (byte 1) of a game. selectedGroup 1 swaps
          // the two roles, so the same code totals the opposite side.
          for (int l = 0; l < 256; l++) {
            int col = l * 10, batOffset = l << 2, fieldOffset = (l << 2) + 1;
            if ((selectedGroup) == 1) {
              batOffset = fieldOffset;
              fieldOffset = l << 2;
            }
            if (ownerData[batOffset] == teamCol) {
              // Only played games count toward the average, and peak counts them.
              if (saveData[col + 0] >= 0) {
                agg += saveData[col + 0];
                peak++;
              }
              // Two bytes of the game record form a big-endian signed 16-bit value. For example,
              // bytes 0x01 and 0x2C give 300. Negative values are left out of the totals.
              short t1 = (short) ((((saveData[col + 2] & 0xff) << 8) | (saveData[col + 2 + 1]) & 0xff));
              if (t1 >= 0) {
                batSplit += t1;
              }
              short t2 = (short) ((((saveData[col + 6] & 0xff) << 8) | (saveData[col + 6 + 1]) & 0xff));
              if (t2 >= 0) {
                fieldSplit += t2;
              }
            } else if (ownerData[fieldOffset] == teamCol) {
              if (saveData[col + 1] >= 0) {
                agg += saveData[col + 1];
                peak++;
              }
              short t1 = (short) ((((saveData[col + 4] & 0xff) << 8) | (saveData[col + 4 + 1]) & 0xff));
              if (t1 >= 0) {
                batSplit += t1;
              }
              short t2 = (short) ((((saveData[col + 8] & 0xff) << 8) | (saveData[col + 8 + 1]) & 0xff));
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
          drawText(screenGraphics, getText(teamNameIds[colIndex + k]), 1, 121 + k * 14, 13, 4);
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      break;
    case 18:
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, new StringBuffer().append(getText(2575)).append(" ").append(getText(1042)).toString(), 88, 14, 12, 1);
          screenGraphics.drawImage(iconImage2, 0, 30, 0);
          int hw = portraits[boardSize].getWidth() >> 1;
          int hh = portraits[boardSize].getHeight() >> 1;
          screenGraphics.drawImage(portraits[boardSize], 25 - hw, 56 - hh, 0);
          drawRoundedTab(screenGraphics, 10, 85, 156, 12, 8388608, 0);
          drawText(screenGraphics, getText(1031), 5, 95, 12, 1);
          drawText(screenGraphics, getText(2682), 90, 95, 12, 1);
          drawText(screenGraphics, getText(2829), 125, 95, 12, 1);
          drawText(screenGraphics, getText(2833), 155, 95, 12, 1);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawText(screenGraphics, getText(teamNameIds[boardSize]), 55, 42, 12, 4);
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
          if (ownerData[homeSlot] == boardSize) {
            if (saveData[col + 0] >= 0) {
              fieldOffset += saveData[col + 0];
            }
            short t = (short) ((((saveData[col + 2] & 0xff) << 8) | (saveData[col + 2 + 1]) & 0xff));
            if (t >= 0) {
              teamCol += t;
            }
            short t1 = (short) ((((saveData[col + 6] & 0xff) << 8) | (saveData[col + 6 + 1]) & 0xff));
            if (t1 >= 0) {
              batOffset += t1;
            }
          } else if (ownerData[awaySlot] == boardSize) {
            if (saveData[col + 1] >= 0) {
              fieldOffset += saveData[col + 1];
            }
            short t = (short) ((((saveData[col + 4] & 0xff) << 8) | (saveData[col + 4 + 1]) & 0xff));
            if (t >= 0) {
              teamCol += t;
            }
            short t1 = (short) ((((saveData[col + 8] & 0xff) << 8) | (saveData[col + 8 + 1]) & 0xff));
            if (t1 >= 0) {
              batOffset += t1;
            }
          }
        }
        screenGraphics.setClip(77, 105, 95, 68);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        drawText(screenGraphics, new StringBuffer().append("").append(batOffset + teamCol).toString(), 95, 120, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(teamCol).toString(), 95, 135, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(batOffset).toString(), 95, 150, 12, 1);
        drawText(screenGraphics, new StringBuffer().append("").append(fieldOffset).toString(), 95, 165, 12, 1);
        // The ranks come from the totals computed when the screen was entered, for group 0 the
        // "above" counts and otherwise the "below" counts.
        if ((selectedGroup) == 0) {
          // league-wide rank
          drawText(screenGraphics, ordinalText(countSumAbove), 125, 120, 12, 1);
          drawText(screenGraphics, ordinalText(countOvrAbove), 125, 135, 12, 1);
          drawText(screenGraphics, ordinalText(countDefAbove), 125, 150, 12, 1);
          drawText(screenGraphics, ordinalText(countOffAbove), 125, 165, 12, 1);
          // rank within the division
          drawText(screenGraphics, ordinalText(sameTeamOvrAbove), 155, 120, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamDefAbove), 155, 135, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamSumAbove), 155, 150, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamOffAbove), 155, 165, 12, 1);
        } else {
          // league-wide rank
          drawText(screenGraphics, ordinalText(countSumBelow), 125, 120, 12, 1);
          drawText(screenGraphics, ordinalText(countOvrBelow), 125, 135, 12, 1);
          drawText(screenGraphics, ordinalText(countDefBelow), 125, 150, 12, 1);
          drawText(screenGraphics, ordinalText(countOffBelow), 125, 165, 12, 1);
          // rank within the division
          drawText(screenGraphics, ordinalText(sameTeamOvrBelow), 155, 120, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamDefBelow), 155, 135, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamSumBelow), 155, 150, 12, 1);
          drawText(screenGraphics, ordinalText(sameTeamOffBelow), 155, 165, 12, 1);
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      break;
    case 19:
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1051), 88, 14, 12, 1);
          drawText(screenGraphics, getText(2626), 15, 115, 12, 4);
          drawText(screenGraphics, getText(2636), 15, 130, 12, 4);
          drawText(screenGraphics, getText(2648), 15, 145, 12, 4);
          drawText(screenGraphics, getText(2659), 15, 160, 12, 4);
          drawText(screenGraphics, getText(2675), 15, 169, 12, 4);
        }
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // selectedGroup 0 shows the whole league. Values 1 to 32 select team selectedGroup - 1,
        // which matches itemCount 33.
        if ((selectedGroup) > 0) {
          int hh = portraits[(selectedGroup) - 1].getWidth() >> 1, hw = portraits[(selectedGroup) - 1].getHeight() >> 1;
          screenGraphics.drawImage(portraits[(selectedGroup) - 1], 25 - hh, 56 - hw, 0);
          drawText(screenGraphics, getText(teamNameIds[(selectedGroup) - 1]), 55, 42, 12, 4);
        } else {
          bannerAnimation.setPosition(25, 56);
          bannerAnimation.setAnimation(34);
          bannerAnimation.update();
          bannerAnimation.paint(screenGraphics);
          drawText(screenGraphics, getText(1238), 55, 42, 12, 4);
        }
        drawText(screenGraphics, getText(2606), 63, 55, 12, 4);
        screenGraphics.setClip(115, 86, 60, 84);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        drawText(screenGraphics, getText(2619), 15, 100, 12, 4);
        // animData holds six bytes per entry. Bytes 0 to 2 are printed as a dash-separated triple
        // and bytes 3 to 5 on the lines below.
        drawText(screenGraphics, new StringBuffer().append("").append(animData[selectedGroup * 6 + 0]).append("-").append(animData[selectedGroup * 6 + 1]).append("-").append(animData[selectedGroup * 6 + 2]).toString(), 170, 100, 12, 8);
        // calApp is byte 0 as a percentage of the sum of bytes 0 to 2. For example, 6, 2 and 0
        // give 75, which prints as 0.75. With a zero sum it stays 0.
        int adjMax = animData[selectedGroup * 6 + 0] + animData[selectedGroup * 6 + 1] + animData[selectedGroup * 6 + 2], calApp = 0;
        if (adjMax > 0) {
          calApp = (animData[selectedGroup * 6 + 0] * 100) / adjMax;
        }
        drawText(screenGraphics, new StringBuffer().append("").append(calApp / 100).append(".").append(calApp % 100).toString(), 170, 115, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(animData[selectedGroup * 6 + 3]).toString(), 170, 130, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(animData[selectedGroup * 6 + 4]).toString(), 170, 145, 12, 8);
        drawText(screenGraphics, new StringBuffer().append("").append(animData[selectedGroup * 6 + 5]).append(" WINS").toString(), 170, 160, 12, 8);
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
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
        if (musicOn) {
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
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        // Column 0 of a group row is the team id, used for the logo and the name.
        int hw = portraits[groupStats[selectedGroup][sortKeys[cursorRow]][0]].getWidth() >> 1;
        int hh = portraits[groupStats[selectedGroup][sortKeys[cursorRow]][0]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[groupStats[selectedGroup][sortKeys[cursorRow]][0]], 25 - hw, 56 - hh, 0);
        // Team Name
        drawText(screenGraphics, getText(teamNameIds[groupStats[selectedGroup][sortKeys[cursorRow]][0]]), 55, 42, 12, 4);
        drawRoundedTab(screenGraphics, 10, 95, 156, 12, 8388608, 0);
        String divName;
        // Groups 0 to 3 use the first label and 4 to 7 the second. selectedGroup % 4 picks the
        // same conference label in both halves.
        if ((selectedGroup) < 4) {
          divName = new StringBuffer().append(getText(2774)).append(" ").append(getText(conferenceIds[(selectedGroup) % 4])).toString();
        } else {
          divName = new StringBuffer().append(getText(2778)).append(" ").append(getText(conferenceIds[(selectedGroup) % 4])).toString();
        }
        drawText(screenGraphics, divName, 88, 105, 12, 1);
        screenGraphics.setClip(0, 125, 176, 49);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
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
            // The extra mark is only checked when every game has a record, since findFreeRecord
            // returned more than 255. The ranking is then rebuilt and the team looked up in the
            // first 12 entries of excludeList.
            if (findFreeRecord() > 255) {
              computeRanking();
              for (int m = 0; m < 12; m++) {
                if (excludeList[m] == teamId) {
                  statusLabel = "Y-";
                }
              }
            }
          }
          drawText(screenGraphics, new StringBuffer().append("").append(k + 1).toString(), 18, 135 + k * 12, 12, 1);
          drawText(screenGraphics, new StringBuffer().append(statusLabel).append(getText(teamNameIds[teamId])).toString(), 40, 135 + k * 12, 12, 4);
          drawText(screenGraphics, new StringBuffer().append("").append(groupStats[selectedGroup][sortKeys[k]][1]).append("-").append(groupStats[selectedGroup][sortKeys[k]][2]).append("-").append(groupStats[selectedGroup][sortKeys[k]][3]).toString(), 130, 135 + k * 12, 12, 1);
          int t1 = 0;
          int t2 = 0;
          drawText(screenGraphics, new StringBuffer().append("").append(groupStats[selectedGroup][sortKeys[k]][4]).toString(), 163, 135 + k * 12, 12, 1);
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      // left - right 
      drawArrowHead(screenGraphics, 25, 101, 8);
      drawArrowHead(screenGraphics, 150, 101, 2);
      if (((frameCount3) % 10) > 3) {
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
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1092), 88, 14, 12, 1);
          drawText(screenGraphics, getText(2861), 140, 70, 12, 1);
          screenGraphics.drawImage(iconImage2, 0, 30, 0);
          int hw = portraits[boardSize].getWidth() >> 1;
          int hh = portraits[boardSize].getHeight() >> 1;
          screenGraphics.drawImage(portraits[boardSize], 25 - hw, 56 - hh, 0);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        drawText(screenGraphics, getText(teamNameIds[boardSize]), 55, 42, 12, 4);
        drawText(screenGraphics, new StringBuffer().append(getText(2850)).append(" ").append((selectedGroup) + 1).toString(), 78, 55, 12, 4);
        screenGraphics.setClip(0, 81, 176, 98);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        for (int k = 0; k < 3; k++) {
          if ((cursorRow) == k) {
            drawRoundedTab(screenGraphics, 15, 83 + k * 35, 146, 24, 7368863, 0);
          }
          drawTextBox(screenGraphics, getText(pitchGrid[selectedGroup][colIndex + k]), 2, 82 + k * 35, 140, 25, 12, 4);
          screenGraphics.setColor(16744512);
          // Each group owns 30 consecutive flag bits, and entry colIndex+k within it uses bit
          // group*30 + entry.
          int t = (selectedGroup) * 30 + (colIndex + k);
          if ((achievementFlags & 1 << t) != 0L) {
            drawArrow(screenGraphics, 155, (82 + 13) + k * 35);
          }
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 58, 51, 8);
      drawArrowHead(screenGraphics, 166, 51, 2);
      if (((frameCount3) % 10) > 3) {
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
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1171), 88, 14, 12, 1);
        }
        screenGraphics.drawImage(headerImage, 52, 31, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, 124, 26, 3, 0, 57, 0);
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
        screenGraphics.drawImage(buttonImage2, 88, 57, 3);
        drawRoundedTab(screenGraphics, 0, 85, 176, 12, 8388608, 0);
        screenGraphics.setClip(0, 98, 176, 80);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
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
        // index of the selected pairing in spriteData
        int pairIdx;
        // Group 3 is the single final pairing, stored at byte 40 of spriteData (pairing 10 × 4
        // bytes).
        if ((selectedGroup) == 3) {
          pairIdx = 40;
          drawText(screenGraphics, getText(posLabelIds[3]), 88, 95, 12, 1);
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
          if (spriteData[40] >= 0) {
            drawText(screenGraphics, getText(cityIds[spriteData[40]]), 20, 141, 12, 1);
          } else {
            drawText(screenGraphics, "-", 20, 141, 12, 1);
          }
          if (spriteData[42] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(spriteData[42]).toString(), 40, 141, 12, 1);
          }
          if (spriteData[41] >= 0) {
            drawText(screenGraphics, getText(cityIds[spriteData[41]]), 140, 141, 12, 1);
          } else {
            drawText(screenGraphics, "-", 140, 141, 12, 1);
          }
          if (spriteData[43] >= 0) {
            drawText(screenGraphics, new StringBuffer().append("").append(spriteData[43]).toString(), 164, 141, 12, 1);
          }
          // The final's winner is the team with the higher score. An equal score shows the second
          // team.
          if (spriteData[42] >= 0) {
            if (spriteData[42] > spriteData[43]) {
              drawText(screenGraphics, getText(cityIds[spriteData[40]]), 88, 176, 12, 1);
            } else {
              drawText(screenGraphics, getText(cityIds[spriteData[41]]), 88, 176, 12, 1);
            }
          } else {
            drawText(screenGraphics, "-", 88, 176, 12, 1);
          }
          screenGraphics.drawImage(coachImage, 88, 132, 3);
        } else {
          // slotOrderA maps the on-screen bracket cell to a pairing number. Each pairing takes 4
          // bytes in spriteData: two team ids, then their two scores.
          pairIdx = slotOrderA[(((selectedGroup) / 4) * 8) + (cursorRow * 3) + groupSlot] * 4;
          for (int l = 0; l < 6; l++) {
            k = l / 3;
            int h;
            int w;
            if ((selectedGroup) < 3) {
              if (l < 3) {
                drawText(screenGraphics, getText(posLabelIds[l]), 12 + l * 60 + 16, 95, 12, 1);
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
                drawText(screenGraphics, getText(posLabelIds[l + 4]), 12 + l * 60 + 16, 95, 12, 1);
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
            if (spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + z] >= 0) {
              drawText(screenGraphics, getText(cityIds[spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + z]]), 12 + (l % 3) * 60 + 8, (141 + s * m * 14) - 6, 12, 1);
            } else {
              drawText(screenGraphics, "-", 12 + (l % 3) * 60 + 8, (141 + s * m * 14) - 6, 12, 1);
            }
            if (spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + z + 2] >= 0) {
              drawText(screenGraphics, new StringBuffer().append("").append(spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + z + 2]).toString(), 12 + (l % 3) * 60 + 32, (141 + s * m * 14) - 6, 12, 1);
            }
            if (spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + b] >= 0) {
              drawText(screenGraphics, getText(cityIds[spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + b]]), 12 + (l % 3) * 60 + 8, (141 + s * m * 14) + 6, 12, 1);
            } else {
              drawText(screenGraphics, "-", 12 + (l % 3) * 60 + 8, (141 + s * m * 14) + 6, 12, 1);
            }
            if (spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + b + 2] >= 0) {
              drawText(screenGraphics, new StringBuffer().append("").append(spriteData[(slotOrderA[(((selectedGroup) / 4) * 8) + l] * 4) + b + 2]).toString(), 12 + (l % 3) * 60 + 32, (141 + s * m * 14) + 6, 12, 1);
            }
          }
        }
        // A negative team id means the pairing has not been filled yet.
        if (spriteData[pairIdx] >= 0) {
          byte tid = spriteData[pairIdx];
          int hw = portraits[tid].getWidth() >> 1;
          int hh = portraits[tid].getHeight() >> 1;
          screenGraphics.drawImage(portraits[tid], 25 - hw, 56 - hh, 0);
          drawText(screenGraphics, getText(teamNameIds[tid]), 88, 41, 12, 1);
        } else {
          drawText(screenGraphics, "T0 BE DECIDED", 88, 41, 12, 1);
        }
        if (spriteData[pairIdx + 1] >= 0) {
          byte tid = spriteData[pairIdx + 1];
          int hw = portraits[tid].getWidth() >> 1;
          int hh = portraits[tid].getHeight() >> 1;
          screenGraphics.drawImage(portraits[tid], 151 - hw, 57 - hh, 0);
          drawText(screenGraphics, getText(teamNameIds[tid]), 88, 81, 12, 1);
        } else {
          drawText(screenGraphics, "T0 BE DECIDED", 88, 81, 12, 1);
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (((frameCount3) % 10) > 3) {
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
          screenGraphics.drawImage(tileImage, 0, 0, 0);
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
        screenGraphics.drawImage(iconImage2, 0, 30, 0);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 3, 124, 31, 0);
        // pageIndex is a pairing number. Its two team ids are at spriteData[pageIndex*4] and
        // [pageIndex*4+1].
        int hw = portraits[spriteData[pageIndex << 2]].getWidth() >> 1;
        int hh = portraits[spriteData[pageIndex << 2]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[spriteData[pageIndex << 2]], 25 - hw, 56 - hh, 0);
        hw = portraits[spriteData[(pageIndex << 2) + 1]].getWidth() >> 1;
        hh = portraits[spriteData[(pageIndex << 2) + 1]].getHeight() >> 1;
        screenGraphics.drawImage(portraits[spriteData[(pageIndex << 2) + 1]], 151 - hw, 57 - hh, 0);
        screenGraphics.drawImage(buttonImage2, 88, 57, 3);
        drawText(screenGraphics, getText(teamNameIds[spriteData[pageIndex << 2]]), 88, 41, 12, 1);
        drawText(screenGraphics, getText(teamNameIds[spriteData[(pageIndex << 2) + 1]]), 88, 81, 12, 1);
        needsRedraw = false;
        musicOn = false;
      }
      break;
    case 25:
      // At most three rating rows are shown at once. A position with fewer ratings lowers this
      // below.
      visibleRows = 3;
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1107), 88, 14, 12, 1);
          screenGraphics.setColor(8388608);
          screenGraphics.fillRect(0, 104, 176, 12);
        }
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(152, 104, 24, 12);
        screenGraphics.setColor(7368863);
        screenGraphics.fillRect(43, 58, 132, 45);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 2, 124, 30, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 0, 31, 0);
        int hw = portraits[boardSize].getWidth() >> 1;
        int hh = portraits[boardSize].getHeight() >> 1;
        screenGraphics.drawImage(portraits[boardSize], 151 - hw, 57 - hh, 0);
        drawText(screenGraphics, new StringBuffer().append(getText(teamNameIds[boardSize])).append(" ").append(getText(categoryNameIds[indexes[0] + 1])).toString(), 10, 42, 12, 2);
        drawText(screenGraphics, getText(cells[indexes[0]][indexes[1]][3]), 10, 55, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("NUM: #").append(cells[indexes[0]][indexes[1]][0]).toString(), 45, 66, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("POS: ").append(positionNames[cells[indexes[0]][indexes[1]][1]]).toString(), 45, 78, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("WEIGHT: ").append(cells[indexes[0]][indexes[1]][5]).append(" LBS").toString(), 45, 90, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("HEIGHT: ").append(cells[indexes[0]][indexes[1]][4] / 12).append("'").append(cells[indexes[0]][indexes[1]][4] % 12).append("\"").toString(), 45, 102, 12, 4);
        // The remaining development points are the points earned minus those already spent in
        // buffer.
        drawText(screenGraphics, new StringBuffer().append("TOTAL DEV. POINTS:").append(activeCount - pointsUsed).toString(), 45, 114, 12, 4);
        // rating columns shown for the player's position
        switch (cells[indexes[0]][indexes[1]][1]) {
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
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        for (int k = 0; k < visibleRows; k++) {
          int i = 3423317, j = 7368863, h1 = 12434647;
          // Only the row under the cursor is highlighted, and only while focus is on the rating
          // list (focusColumn 2).
          if (((rowOffset) == k) && focusColumn > 1) {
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
          // buffer and colorData hold 9 rating slots for each of the 28 players (12+11+5), in 252
          // bytes. slotBaseTable gives each group's first player. For example, group 1, player 2,
          // slot 10 gives (12+2)*9 + 2 = 128.
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + k]) - 8);
          // The shown value is the base rating plus saved boosts (colorData) plus boosts pending
          // on this screen (buffer).
          drawText(screenGraphics, new StringBuffer().append("").append(cells[indexes[0]][indexes[1]][codeToSlot(labelKeys[k + pageOffset])] + colorData[idx] + buffer[idx]).toString(), 117, 135 + k * 16, 12, 4);
        }
        needsRedraw = false;
        musicOn = false;
      }
      // Repeated outside the redraw block so the arrow position is right on frames without a full
      // repaint.
      if (columnCount2 < visibleRows) {
        visibleRows = columnCount2;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      if ((focusColumn) == 0) {
        drawArrowHead(screenGraphics, 8, 35, 8);
        drawArrowHead(screenGraphics, 128, 35, 2);
      } else if ((focusColumn) == 1) {
        drawArrowHead(screenGraphics, 8, 50, 8);
        drawArrowHead(screenGraphics, 120, 50, 2);
      } else if ((focusColumn) == 2) {
        if (((frameCount3) % 10) > 3) {
          screenGraphics.setColor(8388608);
        }
        drawArrowHead(screenGraphics, 88, 123, 1);
        // The down arrow sits under the last visible row, 16 pixels per row.
        drawArrowHead(screenGraphics, 88, (122 + visibleRows * 16), 4);
      }
      screenGraphics.drawImage(panelImage4, 1, 58, 0);
      // fontStyle selects the sprite row for the player's team (team*2).
      primaryText.hintIndex.fontStyle = (boardSize) * 2;
      primaryText.setAnimation(0);
      primaryText.setPosition(20, 95);
      primaryText.update();
      drawShadow(screenGraphics, 20, 95);
      primaryText.paint(screenGraphics);
      break;
    case 26:
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1285), 88, 14, 12, 1);
        }
        for (int k = 0; k < 7; k++) {
          // Only the rows that changed are repainted: the old highlight (hoverSlot), the new one,
          // or all rows when the full chrome is drawn.
          if ((k == hoverSlot) || (k) == cursorRow || musicOn) {
            screenGraphics.setClip(0, 54 + k * 16 - 2, 176, 16);
            screenGraphics.drawImage(tileImage, 0, 0, 0);
            screenGraphics.setClip(0, 0, 176, 220);
          }
          if ((k) == cursorRow) {
            buttonLabel = getText(menuTextIds[k]);
            drawRoundedTab(screenGraphics, 33, 54 + k * 16, 110, 12, 8388608, 2);
            drawRoundedTab(screenGraphics, 103, 54 + k * 16, 40, 12, 12582912, 0);
            drawText(screenGraphics, labelFor(menuTextIds[k]), 123, (54 + 10) + k * 16, 12, 1);
            drawText(screenGraphics, buttonLabel, 33, (54 + 10) + k * 16, 12, 4);
          } else if ((k == hoverSlot) || musicOn) {
            drawRoundedTab(screenGraphics, 33, 54 + k * 16, 110, 12, 3423317, 0);
            drawRoundedTab(screenGraphics, 103, 54 + k * 16, 40, 12, 7368863, 0);
            drawText(screenGraphics, labelFor(menuTextIds[k]), 123, (54 + 10) + k * 16, 12, 1);
            drawText(screenGraphics, getText(menuTextIds[k]), 33, (54 + 10) + k * 16, 12, 4);
          }
        }
        needsRedraw = false;
        musicOn = false;
      }
      // Drawn every frame so the highlight blinks through the six blinkColors.
      drawRoundedTab(screenGraphics, 33, 54 + cursorRow * 16, 110, 12, blinkColors[(frameCount3) % 6], 2);
      drawRoundedTab(screenGraphics, 103, 54 + cursorRow * 16, 40, 12, 12582912, 0);
      drawText(screenGraphics, labelFor(menuTextIds[cursorRow]), 123, (54 + 10) + cursorRow * 16, 12, 1);
      drawText(screenGraphics, buttonLabel, 33, (54 + 10) + cursorRow * 16, 12, 4);
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(16777088);
      } else {
        screenGraphics.setColor(12434647);
      }
      drawArrowHead(screenGraphics, 101, (54 + 5) + cursorRow * 16, 8);
      drawArrowHead(screenGraphics, 145, (54 + 5) + cursorRow * 16, 2);
      screenGraphics.setColor(8388608);
      // Top Up arrow
      screenGraphics.setClip(6, 41, 8, 8);
      screenGraphics.drawImage(tileImage, 0, 0, 0);
      drawArrowHead(screenGraphics, 10, 48 - bounce[(frameCount3) % 10], 1);
      // Bottom Down Arrow
      screenGraphics.setClip(6, 166, 8, 8);
      screenGraphics.drawImage(tileImage, 0, 0, 0);
      drawArrowHead(screenGraphics, 10, 166 + bounce[(frameCount3) % 10], 4);
      break;
    case 27: {
      int teamId=0;
      // The roster viewer shows whichever team the matchup screen had in focus.
      if (swapSides)
      {teamId=awayTeam;}
      else 
      {teamId=bestRank;}
      visibleRows = 3;
      if (needsRedraw) {
        if (musicOn) {
          drawHeaderBar(screenGraphics, 18, 4, 140);
          drawText(screenGraphics, getText(1079), 88, 14, 12, 1);
          screenGraphics.setColor(8388608);
          screenGraphics.fillRect(0, 104, 176, 12);
        }
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(152, 104, 24, 12);
        screenGraphics.setColor(7368863);
        screenGraphics.fillRect(41, 58, 134, 45);
        screenGraphics.drawRegion(iconImage2, 0, 0, 52, 53, 2, 124, 30, 0);
        screenGraphics.drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 0, 31, 0);
        int hw = portraits[teamId].getWidth() >> 1;
        int hh = portraits[teamId].getHeight() >> 1;
        screenGraphics.drawImage(portraits[teamId], 151 - hw, 57 - hh, 0);
        drawText(screenGraphics, new StringBuffer().append(getText(teamNameIds[teamId])).append(" ").append(getText(categoryNameIds[indexes[0] + 1])).toString(), 10, 42, 12, 2);
        drawText(screenGraphics, getText(cells[indexes[0]][indexes[1]][3]), 10, 55, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("NUM: #").append(cells[indexes[0]][indexes[1]][0]).toString(), 45, 66, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("POS: ").append(positionNames[cells[indexes[0]][indexes[1]][1]]).toString(), 45, 78, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("WEIGHT: ").append(cells[indexes[0]][indexes[1]][5]).append(" LBS").toString(), 45, 90, 12, 4);
        drawText(screenGraphics, new StringBuffer().append("HEIGHT: ").append(cells[indexes[0]][indexes[1]][4] / 12).append("-").append(cells[indexes[0]][indexes[1]][4] % 12).toString(), 45, 102, 12, 4);
        screenGraphics.setColor(8388608);
        screenGraphics.fillRect(45, 104, 100, 12);
        drawText(screenGraphics, new StringBuffer().append("OVERALL:").append(cells[indexes[0]][indexes[1]][7]).toString(), 45, 114, 12, 4);
        // rating columns shown for the player's position
        switch (cells[indexes[0]][indexes[1]][1]) {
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
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        // Overall rating chart of the group
        for (int k = 0; k < limits[1]; k++) {
          if (k == indexes[1]) {
            drawProgressBar(screenGraphics, 88 - ((limits[1] * 14) >> 1) + k * 14, 220 - ((cells[indexes[0]][k][7] - 50)) - 30, 10, (cells[indexes[0]][k][7] - 50), 12434647, 16777215, 3423317, 100);
          } else {
            drawProgressBar(screenGraphics, 88 - ((limits[1] * 14) >> 1) + k * 14, 220 - ((cells[indexes[0]][k][7] - 50)) - 30, 10, (cells[indexes[0]][k][7] - 50), 12895232, 16777215, 12582912, 100);
          }
          drawText(screenGraphics, new StringBuffer().append("").append(cells[indexes[0]][k][7]).toString(), 88 - ((limits[1] * 14) >> 1) + k * 14 + 5 + 1, 220 - ((cells[indexes[0]][k][7] - 50)) - 30, 12, 1);
          hudPanel.hintIndex.fontStyle = 3;
          drawText(screenGraphics, new StringBuffer().append("").append(positionNames[cells[indexes[0]][k][1]]).toString(), 88 - ((limits[1] * 14) >> 1) + k * 14 + 5 + 1, 200, 12, 1);
          hudPanel.hintIndex.fontStyle = 0;
        }
        needsRedraw = false;
        musicOn = false;
      }
      if (columnCount2 < visibleRows) {
        visibleRows = columnCount2;
      }
      if (((frameCount3) % 10) > 3) {
        screenGraphics.setColor(8388608);
      } else {
        screenGraphics.setColor(12434647);
      }
      if ((focusColumn) == 0) {
        drawArrowHead(screenGraphics, 8, 35, 8);
        drawArrowHead(screenGraphics, 128, 35, 2);
      } else if ((focusColumn) == 1) {
        drawArrowHead(screenGraphics, 8, 50, 8);
        drawArrowHead(screenGraphics, 120, 50, 2);
      }
      screenGraphics.drawImage(panelImage4, 1, 58, 0);
      primaryText.hintIndex.fontStyle = (teamId) * 2;
      primaryText.setAnimation(0);
      primaryText.setPosition(20, 95);
      primaryText.update();
      drawShadow(screenGraphics, 20, 95);
      primaryText.paint(screenGraphics);
      break;
    }
    case 28:
      if (needsRedraw) {
        // bestScore is set from the list position before this screen is left.
        bestScore = cursorRow + colIndex;
        screenGraphics.drawImage(bgImage, 0, 0, 0);
        setViewMode(0, true, 2);
        keyMode = 1;
        drawText(screenGraphics, new StringBuffer().append("a").append(getText(766)).toString(), 2, 10, 12, 4);
        needsRedraw = false;
      }
      screenGraphics.setClip(63, 210, 50, 15);
      screenGraphics.drawImage(bgImage, 0, 0, 0);
      screenGraphics.setClip(0, 0, 176, 220);
      if (((frameCount3) % 10) > 3) {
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
      musicOn = true;
      cameraY = -1;
      colIndex3 = 25;
      resetMenuState();
      listLength = 2;
      cursorRow = 1;
      screenId = 0;
    case 0:
      handleKeyInput(8);
      // Leaving the dialog returns to the screen stored in fallbackScreen.
      if (wasKeyTapped(69696)) {
        consumeKey();
        screenId = fallbackScreen;
        musicOn = true;
        needsRedraw = true;
      }
      break;
    case 30:
      musicOn = true;
      cameraY = -1;
      colIndex3 = 10;
      resetMenuState();
      // paused3 decides whether the main menu has 7 or 8 entries.
      if (!paused3) {
        listLength = 7;
      } else {
        listLength = 8;
      }
      screenId = 1;
      gameMode = 0;
      setViewMode(0, true, 2);
      keyMode = 1;
    case 1:
      handleKeyInput(8);
      if (isKeyPressed(69696)) {
        consumeKey();
        maxReward = 30;
        lastKickSlot = cursorRow + colIndex;
        if (!paused3) {
          // the list has one entry less, skip over its id
          if (lastKickSlot > 3) {
            lastKickSlot++;
          }
        }
        switch (lastKickSlot) {
        case 0:
          screenId = 55;
          fallbackScreen = 31;
          gameMode = 0;
          break;
        case 1:
          clearAllSlots();
          setViewMode(2, true, 2);
          keyMode = 2;
          // goalCount 1 means a season already exists and the continue choice is offered.
          // Otherwise the saved state is reset and a new team is picked.
          if (goalCount == 1) {
            screenId = 33;
          } else {
            MenuScreen.resetGameState();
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
          dialogX = 431;
          dialogCode = 202;
          break;
        }
        musicOn = true;
      }
      break;
    case 31:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      bestRank = 0;
      awayTeam = 1;
      listLength = 32;
      screenId = 2;
    case 2:
      // Toggles which side the cursor edits. colIndex is loaded with that side's team, so
      // scrolling continues from it.
      if (isKeyPressed(41008)) {
        consumeKey();
        if (!swapSides) {
          swapSides = true;
          colIndex = awayTeam;
        } else {
          swapSides = false;
          colIndex = bestRank;
        }
        musicOn = true;
        needsRedraw = true;
      }
      if (isKeyPressed(147716)) {
        needsRedraw = true;
        // The 32 teams wrap at both ends: 0 goes back to 31 and 31 forward to 0.
        if (isKeyPressed(16388)) {
          consumeKey();
          if (colIndex > 0) {
            colIndex--;
          } else {
            colIndex = 31;
          }
        }
        if (isKeyPressed(131328)) {
          consumeKey();
          if (colIndex < 31) {
            colIndex++;
          } else {
            colIndex = 0;
          }
        }
        if (swapSides) {
          awayTeam = colIndex;
        } else {
          bestRank = colIndex;
        }
      }
      // Key 1024 opens the roster of the focused team without consuming the key.
      if (isKeyPressed(1024)) {
        screenId = 56;
        musicOn = true;
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        screenId = 32;
        musicOn = true;
        needsRedraw = true;
        // Returns right away so the rest of this frame does not act on the changed screen.
        return;
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        swapSides = false;
        screenId = 55;
        musicOn = true;
      }
      break;
    case 32:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      homeSide = 0;
      awaySide = 1;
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
          homeSide = 0;
          awaySide = 1;
          break;
        case 1:
          homeSide = 1;
          awaySide = 0;
          break;
        case 2:
          homeSide = 0;
          awaySide = 0;
          break;
        case 3:
          homeSide = 1;
          awaySide = 1;
          break;
        }
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        // Game modes 1 and 4 return to the screen stored in maxReward. Others return to team
        // selection.
        if ((gameMode == 1) || (gameMode == 4)) {
          screenId = maxReward;
        } else {
          screenId = 31;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        // isMirrored is set only for the exhibition mode before the matchup screen opens.
        if (gameMode == 0) {
          isMirrored = true;
        }
        screenId = 62;
        needsRedraw = true;
      }
      break;
    case 33:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 2;
      screenId = 4;
    case 4:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        clearAllSlots();
        consumeKey();
        screenId = 30;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        gameMode = 1;
        switch (cursorRow + colIndex) {
        case 0:
          screenId = 35;
          break;
        case 1:
          screenId = 29;
          fallbackScreen = 61;
          dialogX = 861;
          dialogCode = 163;
          break;
        }
      }
      break;
    case 34:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      screenId = 5;
      splashMode = 0;
      lastTrainTime = currentTime;
      clearAllSlots();
      setViewMode(3, true, 2);
      keyMode = 3;
    case 5:
      if (isKeyPressed(262144)) {
        consumeKey();
        // Back steps one page back and leaves from the first page. OK steps forward and leaves
        // after page 6.
        if ((splashMode) > 0) {
          splashMode--;
          lastTrainTime = currentTime;
        } else {
          clearAllSlots();
          screenId = 30;
        }
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        if ((splashMode) < 6) {
          splashMode++;
        } else {
          clearAllSlots();
          screenId = 30;
        }
        musicOn = true;
      }
      // pages advance on their own every five seconds
      if ((currentTime - lastTrainTime) > 5000) {
        splashMode++;
        lastTrainTime = currentTime;
        musicOn = true;
        if ((splashMode) >= 7) {
          clearAllSlots();
          screenId = 30;
        }
      }
      break;
    case 35:
      // Marks that a season exists and saves it before the season menu is shown.
      goalCount = 1;
      MenuScreen.persistState(true);
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 6;
      screenId = 6;
    case 6:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 29;
        fallbackScreen = 57;
        dialogX = 872;
        dialogCode = 130;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        musicOn = true;
        needsRedraw = true;
        switch (cursorRow + colIndex) {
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
          clearAllSlots();
          screenId = 38;
          break;
        case 5:
          screenId = 29;
          fallbackScreen = 57;
          dialogX = 872;
          dialogCode = 130;
          break;
        }
      }
      break;
    case 36:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 32;
      screenId = 7;
    case 7:
      handleKeyInput(5);
      if (isKeyPressed(262144)) {
        consumeKey();
        clearAllSlots();
        screenId = 30;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        // The chosen list position becomes the player's team (boardSize) for the season.
        boardSize = cursorRow + colIndex;
        maxReward = 36;
        screenId = 55;
        fallbackScreen = 35;
        needsRedraw = true;
      }
      break;
    case 37:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 25;
      resetMenuState();
      listLength = 2;
      screenId = 8;
    case 8:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        if (gameMode == 1) {
          screenId = 35;
        } else {
          screenId = 30;
        }
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        gameMode = 3;
        homeKickoff = cursorRow + colIndex;
        homeSide = 0;
        awaySide = 1;
        bestRank = boardSize;
        // random opponent
        awayTeam = (((cGloftRBPF.random.nextInt()) & 0x7fffffff) % (32 - 1)) + 0;
        isMirrored = true;
        needsRedraw = true;
        screenId = 62;
      }
      break;
    case 38:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 4;
      screenId = 9;
      setViewMode(1, true, 2);
      keyMode = 4;
    case 9:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        clearAllSlots();
        setViewMode(2, true, 2);
        keyMode = 2;
        screenId = 35;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        gameMode = 1;
        switch (cursorRow + colIndex) {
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
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 3;
      screenId = 10;
    case 10:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 35;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        gameMode = 1;
        switch (cursorRow + colIndex) {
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
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 3;
      screenId = 11;
    case 11:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 35;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        gameMode = 1;
        buildQueue2 = -1;
        switch (cursorRow + colIndex) {
        case 0:
          screenId = 43;
          break;
        case 1:
          screenId = 49;
          break;
        case 2:
          // findFreeRecord returning 256 means every game has a record, so the next stage opens
          // directly. Otherwise a confirmation dialog is shown.
          if (findFreeRecord() == 256) {
            screenId = 52;
            pageIndex = -1;
          } else {
            screenId = 29;
            fallbackScreen = 58;
            dialogX = 1180;
            dialogCode = 311;
            maxReward = 40;
          }
          break;
        }
      }
      break;
    case 41:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 32;
      resetMenuState();
      focusColumn = 0;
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
      indexes[0] = boardSize;
      indexes[1] = 0;
      indexes[2] = 0;
      pageOffset = 0;
      rowOffset = 0;
      columnCount2 = 0;
      subOffset = 0;
      loadAndShow(indexes[0]);
      screenId = 12;
    case 12:
      // Up
      if (isKeyPressed(16388)) {
        consumeKey();
        if (focusColumn > 0) {
          if ((rowOffset) > 0) {
            rowOffset--;
          } else if ((pageOffset) > 0) {
            pageOffset--;
          } else {
            focusColumn--;
          }
        }
        needsRedraw = true;
        // Down
      } else if (isKeyPressed(131328)) {
        consumeKey();
        if (focusColumn < 2) {
          focusColumn++;
        } else if ((rowOffset) < 4) {
          rowOffset++;
        } else if ((pageOffset) < (groupSizes[indexes[1]] - 5)) {
          pageOffset++;
        }
        needsRedraw = true;
      }
      // Left
      if (isKeyPressed(32784)) {
        consumeKey();
        if (indexes[focusColumn] > 0) {
          // Changing team or group resets the column and scroll state, since the new list may be
          // shorter.
          if (focusColumn < 2) {
            indexes[2] = 0;
            pageOffset = 0;
            rowOffset = 0;
            columnCount2 = 0;
            subOffset = 0;
          }
          indexes[focusColumn]--;
          if ((focusColumn) == 0) {
            loadAndShow(indexes[0]);
          } else if ((focusColumn) == 1) {
            // Each group has its own number of columns, taken from rowCapTable.
            limits[2] = rowCapTable[indexes[1]];
          } else {
            if ((subOffset) > 0) {
              subOffset--;
            } else if ((columnCount2) > 0) {
              columnCount2--;
            }
          }
        } else {
          // Left at 0 wraps to the last entry and Right at the end wraps to 0. No reload or reset
          // happens on wrap.
          indexes[focusColumn] = limits[focusColumn] - 1;
        }
        needsRedraw = true;
        // Right
      } else if (isKeyPressed(8224)) {
        consumeKey();
        if (indexes[focusColumn] < limits[focusColumn] - 1) {
          if (focusColumn < 2) {
            indexes[2] = 0;
            pageOffset = 0;
            rowOffset = 0;
            columnCount2 = 0;
            subOffset = 0;
          }
          indexes[focusColumn]++;
          if ((focusColumn) == 0) {
            loadAndShow(indexes[0]);
          } else if ((focusColumn) == 1) {
            limits[2] = rowCapTable[indexes[1]];
          } else {
            // The column cursor runs from 0 to 4. Beyond that the column list scrolls up to
            // limits[2] - 5.
            if ((subOffset) < 4) {
              subOffset++;
            } else if ((columnCount2) < (limits[2] - 5)) {
              columnCount2++;
            }
          }
        } else {
          indexes[focusColumn] = 0;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 39;
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        // Sorts the list by the column under the cursor. subOffset + 1 skips the fixed first
        // column.
        sortRoster(codeToSlot(labelKeys[subOffset + 1]));
        needsRedraw = true;
      }
      break;
    case 42:
      rosterOrder = new int[16];
      musicOn = true;
      cameraY = 5;
      colIndex3 = 25;
      resetMenuState();
      listLength = 16;
      itemCount = 32;
      // buildQueue2 of 0 or more means the screen is being reopened after a game, so the earlier
      // cursor and group are restored.
      if (buildQueue2 >= 0) {
        cursorRow = savedRow;
        colIndex = savedCol;
        selectedGroup = savedGroup;
      } else {
        selectedGroup = boardSize;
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
          if (ownerData[k << 2] == selectedGroup) {
            rosterOrder[rosterIdx] = k;
            if ((rosterIdx) < 15) {
              rosterIdx++;
            }
          } else if (ownerData[(k << 2) + 1] == selectedGroup) {
            rosterOrder[rosterIdx] = -k;
            if ((rosterIdx) < 15) {
              rosterIdx++;
            }
          }
        }
        buildQueue2 = Math.abs((rosterOrder[colIndex + cursorRow]));
        // A game index at or past the first free record has not been played yet. Both branches set
        // cameraY 5. colIndex3 25 is used for unplayed games and -1 for played ones.
        if (findFreeRecord() <= buildQueue2) {
          cameraY = 5;
          colIndex3 = 25;
        } else {
          cameraY = 5;
          colIndex3 = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 35;
        musicOn = true;
      } else if (isKeyPressed(69696)) {
        consumeKey();
        buildQueue2 = Math.abs((rosterOrder[colIndex + cursorRow]));
        savedRow = cursorRow;
        savedCol = colIndex;
        savedGroup = selectedGroup;
        maxReward = 42;
        setLevelLayout();
        musicOn = true;
      }
      break;
    case 43:
      rosterOrder = new int[16];
      musicOn = true;
      cameraY = 5;
      colIndex3 = 25;
      resetMenuState();
      listLength = 16;
      itemCount = 16;
      if (buildQueue2 >= 0) {
        cursorRow = savedRow;
        colIndex = savedCol;
        selectedGroup = savedGroup;
      } else {
        // With no saved cursor the view opens at the first game without a record, capped at 255.
        buildQueue2 = findFreeRecord();
        if ((buildQueue2) > 255) {
          buildQueue2 = 255;
        }
        selectedGroup = (buildQueue2 / 16);
        // Moves the cursor to row buildQueue2 % 16 one step at a time. The first two steps move
        // the cursor and later steps scroll, keeping three rows visible.
        for (int k = 0; k < (buildQueue2 % 16); k++) {
          if ((cursorRow) < 2) {
            cursorRow++;
          } else if ((colIndex) < (listLength - 3)) {
            colIndex++;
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
        // colIndex 4, cursorRow 1 gives 53.
        buildQueue2 = (selectedGroup * 16) + colIndex + cursorRow;
        if (findFreeRecord() <= buildQueue2) {
          cameraY = 5;
          colIndex3 = 25;
        } else {
          cameraY = 5;
          colIndex3 = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 40;
        musicOn = true;
      } else if (isKeyPressed(69696)) {
        consumeKey();
        buildQueue2 = (selectedGroup * 16) + colIndex + cursorRow;
        savedRow = cursorRow;
        savedCol = colIndex;
        savedGroup = selectedGroup;
        maxReward = 43;
        setLevelLayout();
        musicOn = true;
      }
      break;
    case 44:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 2;
      screenId = 15;
    case 15:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = maxReward;
        musicOn = true;
      } else if (isKeyPressed(69696)) {
        consumeKey();
        if ((cursorRow + colIndex) == 0) {
          // The player's team is set as bestRank. When it is the away team of the game the sides
          // are swapped and the view is not mirrored.
          if (boardSize == ownerData[(buildQueue2 << 2) + 1]) {
            awayTeam = (ownerData[buildQueue2 << 2]);
            bestRank = (ownerData[(buildQueue2 << 2) + 1]);
            isMirrored = false;
            homeSide = 1;
            awaySide = 0;
          } else {
            awayTeam = ownerData[(buildQueue2 << 2) + 1];
            bestRank = ownerData[buildQueue2 << 2];
            isMirrored = true;
            homeSide = 0;
            awaySide = 1;
          }
          needsRedraw = true;
          screenId = 62;
        } else {
          randomizeKickSlot(buildQueue2);
          screenId = maxReward;
        }
        musicOn = true;
      }
      break;
    case 45:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = positionCountTable[selectedGroup];
      itemCount = 5;
      screenId = 16;
      loadItemStats(boardSize);
    case 16:
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 38;
        itemStatsA = null;
        itemStatsB = null;
        itemStatsC = null;
        itemStatsD = null;
        itemStatsE = null;
        musicOn = true;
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
        colIndex = 0;
        needsRedraw = true;
      }
      handleKeyInput(5);
      break;
    case 46:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = 32;
      itemCount = 2;
      screenId = 17;
    case 17:
      handleKeyInput(5);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 38;
        musicOn = true;
      }
      break;
    case 47: {
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = 1;
      itemCount = 2;
      screenId = 18;
      countOvrAbove = 0;
      countDefAbove = 0;
      countSumAbove = 0;
      countOffAbove = 0;
      countOvrBelow = 0;
      countDefBelow = 0;
      countSumBelow = 0;
      countOffBelow = 0;
      sameTeamOvrAbove = 0;
      sameTeamDefAbove = 0;
      sameTeamSumAbove = 0;
      sameTeamOffAbove = 0;
      sameTeamOvrBelow = 0;
      sameTeamDefBelow = 0;
      sameTeamSumBelow = 0;
      sameTeamOffBelow = 0;
      final short[] sumA = new short[32], sumB = new short[32], sumC = new short[32],
          sumD = new short[32], sumE = new short[32], sumF = new short[32],
          sumG = new short[32], sumH = new short[32];
      // per-team totals over all recorded games
      for (int k = 0; k < 256; k++) {
        int idx = k * 10, homeSlot = k << 2, awaySlot = (k << 2) + 1;
        // Unplayed games have negative bytes or fields and are skipped field by field.
        if (saveData[idx + 0] >= 0) {
          sumD[ownerData[homeSlot]] += saveData[idx + 0];
          sumH[ownerData[awaySlot]] += saveData[idx + 0];
        }
        short t = (short) ((((saveData[idx + 2] & 0xff) << 8) | (saveData[idx + 2 + 1]) & 0xff));
        if (t >= 0) {
          sumA[ownerData[homeSlot]] += t;
          sumC[ownerData[homeSlot]] += t;
          sumE[ownerData[awaySlot]] += t;
          sumG[ownerData[awaySlot]] += t;
        }
        short d = (short) ((((saveData[idx + 6] & 0xff) << 8) | (saveData[idx + 6 + 1]) & 0xff));
        if (d >= 0) {
          sumB[ownerData[homeSlot]] += d;
          sumC[ownerData[homeSlot]] += d;
          sumF[ownerData[awaySlot]] += d;
          sumG[ownerData[awaySlot]] += d;
        }
        if (saveData[idx + 1] >= 0) {
          sumD[ownerData[awaySlot]] += saveData[idx + 1];
          sumH[ownerData[homeSlot]] += saveData[idx + 1];
        }
        short d1 = (short) ((((saveData[idx + 4] & 0xff) << 8) | (saveData[idx + 4 + 1]) & 0xff));
        if (d1 >= 0) {
          sumA[ownerData[awaySlot]] += d1;
          sumC[ownerData[awaySlot]] += d1;
          sumE[ownerData[homeSlot]] += d1;
          sumG[ownerData[homeSlot]] += d1;
        }
        short d2 = (short) ((((saveData[idx + 8] & 0xff) << 8) | (saveData[idx + 8 + 1]) & 0xff));
        if (d2 >= 0) {
          sumB[ownerData[awaySlot]] += d2;
          sumC[ownerData[awaySlot]] += d2;
          sumF[ownerData[homeSlot]] += d2;
          sumG[ownerData[homeSlot]] += d2;
        }
      }
      for (int k = 0; k < 32; k++) {
        // A team is counted only when its total is strictly better, so tied teams share the better
        // rank. Higher own totals rank above and lower opponent totals rank below.
        if ((k) != boardSize) {
          if (sumA[k] > sumA[boardSize]) {
            countOvrAbove++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamOvrAbove++;
            }
          }
          if (sumB[k] > sumB[boardSize]) {
            countDefAbove++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamDefAbove++;
            }
          }
          if (sumC[k] > sumC[boardSize]) {
            countSumAbove++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamSumAbove++;
            }
          }
          if (sumD[k] > sumD[boardSize]) {
            countOffAbove++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamOffAbove++;
            }
          }
          if (sumE[k] < sumE[boardSize]) {
            countOvrBelow++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamOvrBelow++;
            }
          }
          if (sumF[k] < sumF[boardSize]) {
            countDefBelow++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamDefBelow++;
            }
          }
          if (sumG[k] < sumG[boardSize]) {
            countSumBelow++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamSumBelow++;
            }
          }
          if (sumH[k] < sumH[boardSize]) {
            countOffBelow++;
            if (divisionIds[k] == divisionIds[boardSize]) {
              sameTeamOffBelow++;
            }
          }
        }
      }
      // turn counts into 1-based ranks
      countOvrAbove++;
      countDefAbove++;
      countSumAbove++;
      countOffAbove++;
      countOvrBelow++;
      countDefBelow++;
      countSumBelow++;
      countOffBelow++;
      sameTeamOvrAbove++;
      sameTeamDefAbove++;
      sameTeamSumAbove++;
      sameTeamOffAbove++;
      sameTeamOvrBelow++;
      sameTeamDefBelow++;
      sameTeamSumBelow++;
      sameTeamOffBelow++;
    }
    case 18:
      handleKeyInput(1);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 38;
        musicOn = true;
      }
      break;
    case 48:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = 1;
      itemCount = 33;
      screenId = 19;
    case 19:
      handleKeyInput(1);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 38;
        musicOn = true;
        return;
      }
      if (isKeyPressed(32768) || isKeyPressed(8192) || isKeyPressed(16) || isKeyPressed(32)) {
        needsRedraw = true;
      }
      break;
    case 49:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = 4;
      itemCount = 8;
      screenId = 20;
      computeStats();
    case 20:
      handleKeyInput(4);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 40;
        groupStats = null;
        needsRedraw = true;
      }
      break;
    case 50:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      listLength = 10;
      itemCount = 5;
      screenId = 21;
    case 21:
      handleKeyInput(3);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 39;
        needsRedraw = true;
      }
      break;
    case 51:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      screenId = 22;
      bonusFlags = 0;
    case 22:
      if (isKeyPressed(262144)) {
        consumeKey();
        if ((bonusFlags) > 0) {
          bonusFlags--;
        } else {
          screenId = 30;
        }
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        if ((bonusFlags) < 7) {
          bonusFlags++;
        } else {
          screenId = 30;
        }
        musicOn = true;
      }
      break;
    case 52:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 25;
      resetMenuState();
      listLength = 2;
      itemCount = 7;
      justEntered = true;
      screenId = 23;
      computeRanking();
      // With no pairing chosen, the first pairing without a result is selected.
      if ((pageIndex) < 0) {
        pageIndex = findFreeSlot();
      }
      // Reverse lookup in slotOrderB: entry k is group k/2, row k%2.
      for (int k = 0; k < 14; k++) {
        if (pageIndex == slotOrderB[k]) {
          selectedGroup = k / 2;
          cursorRow = k % 2;
        }
      }
    case 23:
      if (isKeyPressed(188724) || justEntered) {
        justEntered = false;
        handleKeyInput(2);
        // Two rows per group. slotOrderB turns group and row into the pairing number.
        pageIndex = slotOrderB[(selectedGroup * 2) + cursorRow];
        // A pairing can be played only when both teams are known and it is at or after the first
        // free slot.
        if (((spriteData[pageIndex << 2]) >= 0) && (spriteData[(pageIndex << 2) + 1]) >= 0 && (findFreeSlot()) <= pageIndex) {
          cameraY = 5;
          colIndex3 = 25;
        } else {
          cameraY = 5;
          colIndex3 = -1;
        }
        screenGraphics.setClip(0, 200, 176, 20);
        screenGraphics.drawImage(tileImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 220);
        paintHints(screenGraphics);
      }
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 40;
        needsRedraw = true;
      } else if (isKeyPressed(69696)) {
        consumeKey();
        pageIndex = slotOrderB[(selectedGroup * 2) + cursorRow];
        maxReward = 52;
        gameMode = 4;
        updateScreenState();
        musicOn = true;
      }
      break;
    case 53:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
      resetMenuState();
      listLength = 2;
      screenId = 24;
    case 24:
      handleKeyInput(8);
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = (maxReward);
        musicOn = true;
      } else if (isKeyPressed(69696)) {
        consumeKey();
        if ((cursorRow + colIndex) == 0) {
          if (boardSize == spriteData[(pageIndex << 2) + 1]) {
            awayTeam = spriteData[pageIndex << 2];
            bestRank = spriteData[(pageIndex << 2) + 1];
            isMirrored = false;
            homeSide = 1;
            awaySide = 0;
          } else {
            awayTeam = spriteData[(pageIndex << 2) + 1];
            bestRank = spriteData[pageIndex << 2];
            isMirrored = true;
            homeSide = 0;
            awaySide = 1;
          }
          needsRedraw = true;
          screenId = 62;
        } else {
          randomizeRunSlot(pageIndex);
          screenId = maxReward;
        }
        musicOn = true;
      }
      break;
    case 54:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 94;
      resetMenuState();
      focusColumn = 0;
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
      activeCount = 0;
      // development points earned from the achievement flags
      for (int k = 0; k < 50; k++) {
        if ((achievementFlags & 1 << k) != 0L) {
          activeCount += 1 + (k) / 10 + (hitCount << 1);
        }
      }
      // A fresh buffer drops any boosts not yet saved. 252 bytes covers 28 players × 9 slots.
      buffer = new byte[252];
      computeChecksum();
      loadAndShow(boardSize);
      screenId = 25;
    case 25:
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 39;
        needsRedraw = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        // OK adds the pending boosts to the saved ones and writes the state.
        for (int k = 0; k < 252; k++) {
          colorData[k] += buffer[k];
        }
        MenuScreen.persistState(true);
        screenId = 39;
        needsRedraw = true;
      }
      if (isKeyPressed(16388)) {
        consumeKey();
        if (focusColumn > 0) {
          if ((rowOffset) > 0) {
            rowOffset--;
          } else if ((pageOffset) > 0) {
            pageOffset--;
          } else {
            focusColumn--;
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(131328)) {
        consumeKey();
        // The row cursor is limited to the visible rows, at most 3. The page then scrolls up to
        // columnCount2 - 3.
        int l = columnCount2;
        if (l > 3) {
          l = 3;
        }
        if (focusColumn < 2) {
          focusColumn++;
        } else if ((rowOffset) < l - 1) {
          rowOffset++;
        } else if ((pageOffset) < (columnCount2 - 3)) {
          pageOffset++;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(32784)) {
        consumeKey();
        if (focusColumn < 2) {
          if (indexes[focusColumn] > 0) {
            indexes[focusColumn]--;
            if ((focusColumn) == 0) {
              // Changing group resets the player index and sets the player count from
              // groupCountTable.
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          } else {
            indexes[focusColumn] = limits[focusColumn] - 1;
            if (focusColumn == 0) {
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          }
        } else {
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + rowOffset]) - 8);
          // Points can only be taken back from the pending buffer, never from saved boosts.
          if (buffer[idx] > 0) {
            buffer[idx]--;
            computeChecksum();
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(8224)) {
        consumeKey();
        if (focusColumn < 2) {
          if (indexes[focusColumn] < limits[focusColumn] - 1) {
            indexes[focusColumn]++;
            if ((focusColumn) == 0) {
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          } else {
            indexes[focusColumn] = 0;
            if (focusColumn == 0) {
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          }
        } else {
          int idx = (slotBaseTable[indexes[0]] + indexes[1]) * 9 + (codeToSlot(labelKeys[pageOffset + rowOffset]) - 8);
          // A boost is allowed while the total rating stays below 100 and unspent points remain.
          if (((buffer[idx] + colorData[idx]) + cells[indexes[0]][indexes[1]][codeToSlot(labelKeys[rowOffset + pageOffset])]) < 100 && pointsUsed < activeCount) {
            buffer[idx]++;
            computeChecksum();
          }
        }
        needsRedraw = true;
      }
      break;
    case 55:
      musicOn = true;
      cameraY = 5;
      colIndex3 = 10;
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
        consumeKey();
        if (fallbackScreen == 30) {
          screenId = 30;
        } else if (gameMode == 1) {
          screenId = 36;
        } else {
          screenId = 30;
        }
        musicOn = true;
      }
      if (isKeyPressed(69696)) {
        consumeKey();
        maxReward = 55;
        screenId = fallbackScreen;
        musicOn = true;
      }
      break;
    case 56:
      musicOn = true;
      cameraY = 5;
      colIndex3 = -1;
      resetMenuState();
      focusColumn = 0;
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
      if (swapSides) {
        loadAndShow(awayTeam);
      } else {
        loadAndShow(bestRank);
      }
      screenId = 27;
    case 27:
      if (isKeyPressed(262144)) {
        consumeKey();
        screenId = 31;
        needsRedraw = true;
      }
      if (isKeyPressed(16388)) {
        consumeKey();
        if ((focusColumn) > 0) {
          focusColumn--;
        }
        needsRedraw = true;
      } else if (isKeyPressed(131328)) {
        consumeKey();
        if ((focusColumn) < 1) {
          focusColumn++;
        }
        needsRedraw = true;
      }
      if (isKeyPressed(32784)) {
        consumeKey();
        if (focusColumn < 2) {
          if (indexes[focusColumn] > 0) {
            indexes[focusColumn]--;
            if ((focusColumn) == 0) {
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          }
        }
        needsRedraw = true;
      } else if (isKeyPressed(8224)) {
        consumeKey();
        if (focusColumn < 2) {
          if (indexes[focusColumn] < limits[focusColumn] - 1) {
            indexes[focusColumn]++;
            if ((focusColumn) == 0) {
              limits[1] = groupCountTable[indexes[focusColumn]];
              indexes[1] = 0;
            }
          }
        }
        needsRedraw = true;
      }
      break;
    case 28:
      if (isKeyPressed(65600)) {
        consumeKey();
        screenId = 30;
      }
      break;
    case 57:
      if ((cursorRow + colIndex) == 1) {
        screenId = 35;
      } else {
        clearAllSlots();
        screenId = 30;
      }
      break;
    case 58:
      // dialogCode tells which confirmation led here. Row 0 is yes.
      if ((dialogCode) == 311) {
        if ((cursorRow + colIndex) == 0) {
          // 311 fills and randomizes up to record 255, saves, then opens the next stage with no
          // pairing chosen.
          fillKickSlots(255);
          randomizeKickSlot(255);
          MenuScreen.persistState(true);
          screenId = 52;
          pageIndex = -1;
        } else {
          screenId = maxReward;
        }
      } else if ((dialogCode) == 276) {
        if ((cursorRow + colIndex) == 0) {
          fillKickSlots((buildQueue2));
          randomizeKickSlot((buildQueue2));
          MenuScreen.persistState(true);
        }
        screenId = maxReward;
      } else if ((dialogCode) == 232) {
        if ((cursorRow + colIndex) == 0) {
          fillKickSlots((buildQueue2));
          MenuScreen.persistState(true);
          // After filling, the matchup screen opens only if the chosen game involves the player's
          // team.
          if (hasSlotValue(buildQueue2, boardSize)) {
            screenId = 44;
          } else {
            screenId = maxReward;
          }
        } else {
          screenId = maxReward;
        }
      }
      break;
    case 59:
      if ((dialogCode) == 276) {
        if ((cursorRow + colIndex) == 0) {
          fillRunSlots((pageIndex));
          randomizeRunSlot((pageIndex));
          MenuScreen.persistState(true);
        }
        screenId = maxReward;
      } else if ((dialogCode) == 232) {
        if ((cursorRow + colIndex) == 0) {
          fillRunSlots((pageIndex));
          MenuScreen.persistState(true);
          if (hasTileValue(pageIndex, boardSize)) {
            screenId = 53;
          } else {
            screenId = maxReward;
          }
        } else {
          screenId = maxReward;
        }
      }
      break;
    case 60:
      if ((cursorRow + colIndex) == 1) {
        screenId = 30;
      } else {
        // The other row toggles bit 0 of stateFlags and stays on the dialog.
        stateFlags ^= 1;
      }
      break;
    case 61:
      if ((cursorRow + colIndex) == 0) {
        MenuScreen.resetGameState();
        MenuScreen.persistState(true);
        screenId = 36;
      } else {
        screenId = 33;
      }
      break;
    case 62: {
      // Screen 62 draws one loading frame, then loads the selected home team and starts the game
      // load.
      screenGraphics.drawImage(tileImage, 0, 0, 0);
      screenGraphics.drawImage(arrowImage, 0, 110 - (arrowImage.getHeight() >> 1), 0);
      screenGraphics.drawImage(arrowImage, 88, 110 - (arrowImage.getHeight() >> 1), 0);
      screenGraphics.drawImage(buttonImage2, 85, 111, 3);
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
      homeName= getText(teamNameIds[bestRank]);
      awayName= getText(teamNameIds[awayTeam]);
      hudPanel.hintIndex.fontStyle=1;
      // Home team name
      drawText(screenGraphics, new StringBuffer().append(getText(cityIds[bestRank])).append(". ").append(getText(teamNameIds[bestRank])).toString(), 2, 79, 12, 4);
      
      drawText(screenGraphics, new StringBuffer().append(getText(cityIds[bestRank])).append(". ").append(getText(teamNameIds[bestRank])).toString(), 2, 79, 12, 4);
      // Away team name
      drawText(screenGraphics, new StringBuffer().append(getText(cityIds[awayTeam])).append(". ").append(getText(teamNameIds[awayTeam])).toString(), 171, 150, 12, 8);
      
      drawText(screenGraphics, new StringBuffer().append(getText(cityIds[awayTeam])).append(". ").append(getText(teamNameIds[awayTeam])).toString(), 171, 150, 12, 8);
      hudPanel.hintIndex.fontStyle=0;
      int hw=portraits[bestRank].getWidth()>>1,hh=portraits[bestRank].getHeight()>>1;
      screenGraphics.drawImage(portraits[bestRank],24-hw,110-hh, 0);
      bannerAnimation.setPosition(24, 62);
      bannerAnimation.setAnimation(34);
      bannerAnimation.update();
      bannerAnimation.paint(screenGraphics);
      // Away team logo
      hw=portraits[awayTeam].getWidth()>>1;
      hh=portraits[awayTeam].getHeight()>>1;
      screenGraphics.drawImage(portraits[awayTeam],152-hw,110-hh, 0);
      bannerAnimation.setPosition(152, 159);
      bannerAnimation.setAnimation(35);
      bannerAnimation.update();
      bannerAnimation.paint(screenGraphics);
      backgroundDay = portraits[bestRank];
      awayIcon = portraits[awayTeam];
      drawHeaderBar(screenGraphics, 18, 4, 140);
      drawText(screenGraphics, "TEAM MATCHUP", 88, 14, 12, 1);
      drawText(screenGraphics, "LOADING",88,215, 12, 1);
      keyMode=0;
      loadTeamData(bestRank);
      releaseResources2();
      startLoad(loadGameHash);
      break;
    }
    case 63: {
      releaseResources2();
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0,0, 176, 220);
      drawText(screenGraphics, "LOADING",88,212, 12, 1);
      // Asks for a collection after resources are released and before the next load starts.
      System.gc();
      // progress bar frame
      screenGraphics.setColor(6316128);
      screenGraphics.drawRect(44, 213,88,2);
      // The state is saved before the load starts.
      cursorDeltaY=1;
      MenuScreen.persistState(true);
      startLoad(loadIgpHash);
      break;
    }
    }
    return;
  }
  if ((state) == 5) return;
  }
}
