import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
  extends GameCanvas
  implements Runnable
{
  public static Graphics screenGraphics;
  public static long frameStart;
  public static long frameEnd;
  public static int gameTick;
  public static int keyCode;
  public static int keyState;
  public static int lastKey;
  public static int heldKey;
  public static boolean paused;
  public static boolean running;
  public static int[] keyBuffer;
  public static int keyMode;
  public static int gameMode;
  public static int rowsSinceLastClear;
  public static int frameDelay;
  public static long lastTime;
  public static long elapsedTime;
  public static int tileState;
  public static int index;
  public static int score;
  public static int buttonCount;
  public static int count;
  public static int hitCount;
  public static int bonusCount;
  public static int playerTeam;
  public static int pageToggle;
  public static int listToggle;
  public static int menuChoice;
  public static int menuToggle;
  public static int currentMatch;
  public static int checksum;
  public static boolean phaseCounter;
  public static boolean activeMenu;
  public static byte[] resultsData;
  public static byte[] playerStats;
  public static byte[] matchIdData;
  public static byte[] saveBlockA;
  public static byte[] saveBlockB;
  public static Image tileImage;
  public static byte[] statUpgradeCounts;
  public static byte[] pairData;
  public static int screenId;
  public static int screenTimer;
  public static int selectedRow;
  public static int scrollOffset;
  public static int listLength;
  public static int selectedPlayer;
  public static int dialogTextId;
  public static int dialogNextId;
  int tickCount;
  int[] tableSelection;
  short[][][] groupTables;
  short[][] firstGroupRows;
  short[][] secondGroupRows;
  short[][] thirdGroupRows;
  short[][] fourthGroupRows;
  short[][] fifthGroupRows;
  String buttonText3;
  int selectedLabelId;
  public static final byte[] groupSizes = {12, 11, 5};
  public static final byte[] bounce = {0, 1, 2, 3, 4, 4, 3, 2, 1, 0};
  int[] blinkColors = {8388608, 10485760, 12582912, 12582912, 10485760, 8388608};
  int[] buttonText1 = {1343, 1346};
  int[] buttonText2 = {1330, 1337};
  int[] buttonType3 = {646, 653, 657};
  int[] buttonType4 = {677, 684, 691};
  int[] buttonType;
  int[] buttonIndex;
  int[] buttonX;
  int[] buttonText;
  int[] buttonType2;
  public static HudPanel hudPanel;
  int cursorRow;

  /**
   * Draws the selected player's name and four stat bars, with four upgrade counts per player
   * stored consecutively in statUpgradeCounts. Player 3 uses entries 12..15.
   */
  public final void drawStatsPanel(Graphics graphics)
  {
    graphics.setColor(3423317);
    graphics.fillRect(2, 35, 172, 41);

    graphics.setClip(0, 25, 176, 8);
    graphics.drawImage(tileImage, 0, 0, 0);
    graphics.setClip(0, 0, 176, 220);

    hudPanel.font.fontStyle = 1;

    drawText(graphics, new StringBuffer().append(labelText(buttonIndex[selectedPlayer])).append(" ").append(labelText(buttonX[selectedPlayer])).toString(), 88, 33, 12, 1);

    hudPanel.font.fontStyle = 0;

    for (int k = 0; k < 4; k++) {
      drawText(graphics, labelText(buttonType[k]), 88, 45 + 10 * k, 12, 1);
      drawProgressBar(graphics, 116, 37 + 10 * k, 56, 7, 12895232, 16777215, 12582912, statUpgradeCounts[(4 * selectedPlayer + k)]);

      drawText(graphics, new StringBuffer().append("").append(statUpgradeCounts[(4 * selectedPlayer + k)]).toString(), 146, 45 + 10 * k, 12, 1);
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
        return labelText(buttonType3[hitCount]);
      }
      return labelText(buttonType3[buttonCount]);
    case 1303:
      if (gameMode == 1) {
        return labelText(buttonType4[bonusCount]);
      }
      return labelText(buttonType4[count]);
    case 560:
      return labelText(buttonText1[tileState]);
    case 576:
      return labelText(buttonText1[index]);
    case 566:
      return labelText(buttonText1[score]);
    case 1321:
      return labelText(buttonText2[pageToggle]);
    case 1293:
      return labelText(buttonText1[listToggle]);
    case 1310:
      // Out-of-range values are wrapped before indexing. A delta that overshoots by more than one
      // still lands on 0 or 1.
      if (menuChoice < 0) {
        menuChoice = 1;
      } else if (menuChoice > 1)
        menuChoice = 0;
      return labelText(buttonText1[menuChoice]);
    case 223:
      return labelText(buttonText[index]);
    case 230:
      return labelText(buttonText[tileState]);
    case 236:
      return labelText(buttonText[score]);
    case 257:
      return labelText(buttonType2[pageToggle]);
    case 246:
      if (menuChoice < 0) {
        menuChoice = 1;
      } else if (menuChoice > 1)
        menuChoice = 0;
      return labelText(buttonText[menuChoice]);
    case 360:
      if (menuToggle < 0) {
        menuToggle = 1;
      } else if (menuToggle > 1)
        menuToggle = 0;
      return labelText(buttonText[menuToggle]);
    }
    return labelText(buttonText1[0]);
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
        buttonCount += delta;
        if (buttonCount < 0)
          buttonCount = 2;
        else if (buttonCount > 2)
          buttonCount = 0;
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
        count += delta;
        if (count < 0)
          count = 2;
        else if (count > 2)
          count = 0;
      }
      break;
    case 560:
      tileState += delta;
      if (tileState < 0)
        tileState = 1;
      else if (tileState > 1) {
        tileState = 0;
      }
      // Changing this option resets all four levels, which also clears keyMode. keyMode is then
      // set again afterwards, so this order must be kept.
      resetLevels();
      if (gameMode == 1) {
        applyMode(2, true, 2);
        keyMode = 2;
      } else {
        applyMode(0, true, 2);
        keyMode = 1;
      }
      break;
    case 1293:
      listToggle += delta;
      if (listToggle < 0)
        listToggle = 1;
      else if (listToggle > 1)
        listToggle = 0;
      break;
    case 257:
    case 1321:
      pageToggle += delta;
      if (pageToggle < 0)
        pageToggle = 1;
      else if (pageToggle > 1)
        pageToggle = 0;
      break;
    case 246:
    case 1310:
      menuChoice += delta;
      if (menuChoice < 0)
        menuChoice = 1;
      else if (menuChoice > 1)
        menuChoice = 0;
      break;
    case 236:
    case 566:
      score += delta;
      if (score < 0)
        score = 1;
      else if (score > 1) {
        score = 0;
      }
      setDelay(800);
      break;
    case 230:
      tileState += delta;
      if (tileState < 0)
        tileState = 1;
      else if (tileState > 1)
        tileState = 0;
      break;
    case 223:
    case 576:
      index += delta;
      if (index < 0)
        index = 1;
      else if (index > 1)
        index = 0;
      break;
    case 360:
      menuToggle += delta;
      if (menuToggle < 0)
        menuToggle = 1;
      else if (menuToggle > 1)
        menuToggle = 0;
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
    // selectedRow and cursorRow are window positions in 0..rows-1.
    if (rows > maxRows) rows = maxRows;

    if (screenId == 7) offsetY = 30;

    // The full list is repainted only when drawOverlay has set phaseCounter. Both flags are
    // cleared at the end of this block, so later frames redraw only the arrows and the highlighted
    // row.
    if (phaseCounter) {
      if (activeMenu) {
        drawHeaderBar(graphics, 18, 4, 140);

        drawText(graphics, labelText(labelId), 88, 14, 12, 1);
      }

      // skip the entries scrolled above the visible window
      for (int k = 0; k < scrollOffset + 1; k++)
      {
        labelId += stepValue(labelId);
      }

      for (int k = 0; k < rows; k++)
      {
        if ((k == cursorRow) || (k == selectedRow) || activeMenu)
        {
          graphics.setClip(0, 110 - 16 * rows / 2 + 16 * k - 2 + offsetY, 176, 16);

          graphics.drawImage(tileImage, 0, 0, 0);
          graphics.setClip(0, 0, 176, 220);
        }

        if (k == selectedRow) {
          buttonText3 = labelText(labelId);
          selectedLabelId = labelId;
          drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 8388608, 1);

          if (selectedLabelId == 400) {
            if (rowsSinceLastClear != 1) {
              hudPanel.font.fontStyle = 3;

              drawText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            hudPanel.font.fontStyle = 1;
          }

          drawText(graphics, buttonText3, 30, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          hudPanel.font.fontStyle = 0;
        } else if ((k == cursorRow) || activeMenu)
        {
          drawRoundedTab(graphics, 20, 110 - 16 * rows / 2 + 16 * k + offsetY, 110, 12, 3423317, 0);

          if (labelId == 400) {
            if (rowsSinceLastClear != 1) {
              hudPanel.font.fontStyle = 3;

              drawText(graphics, "NEW!", 110, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
            }

            hudPanel.font.fontStyle = 1;
          }

          drawText(graphics, labelText(labelId), 20, 110 - 16 * rows / 2 + 16 * k + 10 + offsetY, 12, 4);
          hudPanel.font.fontStyle = 0;
        }

        hudPanel.font.fontStyle = 0;

        labelId += stepValue(labelId);
      }

      activeMenu = false;
      phaseCounter = false;
    }

    graphics.setColor(8388608);

    graphics.setClip(6, 110 - 16 * rows / 2 + 0 - 13 + offsetY, 8, 8);
    graphics.drawImage(tileImage, 0, 0, 0);

    // bounce has 10 entries that rise 0..4 and fall back, so gameTick % 10 makes the arrows bob 4
    // px and back every 10 ticks. The 6-entry blinkColors is cycled the same way with % 6.
    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 0 - 6 - bounce[(gameTick % 10)] + offsetY, 1);

    graphics.setClip(6, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + offsetY, 8, 8);
    graphics.drawImage(tileImage, 0, 0, 0);

    drawArrowHead(graphics, 10, 110 - 16 * rows / 2 + 16 * (rows - 1) + 12 + 4 + bounce[(gameTick % 10)] + offsetY, 4);

    graphics.setClip(0, 0, 176, 220);

    drawRoundedTab(graphics, 30, 110 - 16 * rows / 2 + 16 * selectedRow + offsetY, 110, 12, blinkColors[(gameTick % 6)], 1);

    // selectedLabelId is only updated while the full list is drawn. Between full repaints the
    // highlight and its "NEW!" tag use the id and text cached at that time.
    if (selectedLabelId == 400) {
      // Outside full repaints the "NEW!" tag of the selected row shows only on ticks 4..9 of every
      // 10, which makes it flash.
      if ((rowsSinceLastClear != 1) &&
        (gameTick % 10 > 3)) {
        hudPanel.font.fontStyle = 3;

        drawText(graphics, "NEW!", 120, 110 - 16 * rows / 2 + 16 * selectedRow + 10 + offsetY, 12, 4);
      }

      hudPanel.font.fontStyle = 1;
    }

    drawText(graphics, buttonText3, 30, 110 - 16 * rows / 2 + 16 * selectedRow + 10 + offsetY, 12, 4);

    hudPanel.font.fontStyle = 0;

    hudPanel.font.fontStyle = 0;
  }

  public final void drawOverlay(Graphics graphics, Image image)
  {
    if (activeMenu) {
      graphics.drawImage(image, 0, 0, 0);
      paintHints(graphics);

      phaseCounter = true;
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
   * Sums the first 252 bytes of both save blocks as signed values, so the checksum can be
   * negative. Both blocks must hold at least 252 bytes.
   */
  public final void computeChecksum()
  {
    checksum = 0;
    for (int i = 0; i < 252; i++) {
      checksum += saveBlockA[i] + saveBlockB[i];
    }
  }

  // Unpacks the 19-byte player records of each squad group together with their stats
  public final void loadSquadStats(int resourceOffset)
  {
    byte[] data = loadResource(0 + resourceOffset, true, 8);
    firstGroupRows = new short[2][];
    for (int row = 0; row < 2; row++) {
      firstGroupRows[row] = new short[11];
      int player = squadIndices[0][row];
      // Each record in the resource is 19 bytes, read as a 1-byte value, a 2-byte big-endian
      // value, three single bytes and another big-endian pair at bytes 6..7. Bytes after that are
      // not read here.
      int offset = player * 19;
      firstGroupRows[row][0] = (short) data[offset++];
      firstGroupRows[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      firstGroupRows[row][2] = (short) data[offset++];
      firstGroupRows[row][3] = (short) data[offset++];
      firstGroupRows[row][4] = (short) data[offset++];
      firstGroupRows[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // playerStats holds 24 bytes per player as big-endian 16-bit values. Player 2's pair at +16
      // is bytes 64..65.
      firstGroupRows[row][6] = (short) ((playerStats[player * 24 + 16] & 0xff) << 8 | playerStats[player * 24 + 16 + 1] & 0xff);
      firstGroupRows[row][7] = (short) ((playerStats[player * 24 + 14] & 0xff) << 8 | playerStats[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      // The ratio is a percentage, left at 0 when the divisor is zero or negative to avoid
      // division by zero. For example, 30 and 120 give 25. The result is truncated to a short.
      if (firstGroupRows[row][7] > 0) {
        ratio = (short) (firstGroupRows[row][6] * 100 / firstGroupRows[row][7]);
      }
      firstGroupRows[row][8] = ratio;
      firstGroupRows[row][9] = (short) ((playerStats[player * 24 + 18] & 0xff) << 8 | playerStats[player * 24 + 18 + 1] & 0xff);
      firstGroupRows[row][10] = (short) ((playerStats[player * 24 + 8] & 0xff) << 8 | playerStats[player * 24 + 8 + 1] & 0xff);
    }
    secondGroupRows = new short[4][];
    for (int row = 0; row < 4; row++) {
      secondGroupRows[row] = new short[11];
      int player = squadIndices[1][row];
      int offset = player * 19;
      secondGroupRows[row][0] = (short) data[offset++];
      secondGroupRows[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      secondGroupRows[row][2] = (short) data[offset++];
      secondGroupRows[row][3] = (short) data[offset++];
      secondGroupRows[row][4] = (short) data[offset++];
      secondGroupRows[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      secondGroupRows[row][6] = (short) ((playerStats[player * 24 + 16] & 0xff) << 8 | playerStats[player * 24 + 16 + 1] & 0xff);
      secondGroupRows[row][7] = (short) ((playerStats[player * 24 + 14] & 0xff) << 8 | playerStats[player * 24 + 14 + 1] & 0xff);
      short ratio = 0;
      if (secondGroupRows[row][7] > 0) {
        ratio = (short) (secondGroupRows[row][6] * 100 / secondGroupRows[row][7]);
      }
      secondGroupRows[row][8] = ratio;
      secondGroupRows[row][9] = (short) ((playerStats[player * 24 + 18] & 0xff) << 8 | playerStats[player * 24 + 18 + 1] & 0xff);
      secondGroupRows[row][10] = (short) ((playerStats[player * 24 + 8] & 0xff) << 8 | playerStats[player * 24 + 8 + 1] & 0xff);
    }
    thirdGroupRows = new short[6][];
    for (int row = 0; row < 6; row++) {
      thirdGroupRows[row] = new short[11];
      int player = squadIndices[2][row];
      int offset = player * 19;
      thirdGroupRows[row][0] = (short) data[offset++];
      thirdGroupRows[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      thirdGroupRows[row][2] = (short) data[offset++];
      thirdGroupRows[row][3] = (short) data[offset++];
      thirdGroupRows[row][4] = (short) data[offset++];
      thirdGroupRows[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      // This group reads different stat offsets from the first two groups, so the ratio here is
      // built from the pairs at +22 and +18.
      thirdGroupRows[row][6] = (short) ((playerStats[player * 24 + 22] & 0xff) << 8 | playerStats[player * 24 + 22 + 1] & 0xff);
      thirdGroupRows[row][7] = (short) ((playerStats[player * 24 + 18] & 0xff) << 8 | playerStats[player * 24 + 18 + 1] & 0xff);
      short ratio = 0;
      if (thirdGroupRows[row][7] > 0) {
        ratio = (short) (thirdGroupRows[row][6] * 100 / thirdGroupRows[row][7]);
      }
      thirdGroupRows[row][8] = ratio;
      thirdGroupRows[row][9] = (short) ((playerStats[player * 24 + 8] & 0xff) << 8 | playerStats[player * 24 + 8 + 1] & 0xff);
      thirdGroupRows[row][10] = (short) ((playerStats[player * 24 + 2] & 0xff) << 8 | playerStats[player * 24 + 2 + 1] & 0xff);
    }
    fourthGroupRows = new short[2][];
    for (int row = 0; row < 2; row++) {
      fourthGroupRows[row] = new short[10];
      int player = squadIndices[3][row];
      int offset = player * 19;
      fourthGroupRows[row][0] = (short) data[offset++];
      fourthGroupRows[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      fourthGroupRows[row][2] = (short) data[offset++];
      fourthGroupRows[row][3] = (short) data[offset++];
      fourthGroupRows[row][4] = (short) data[offset++];
      fourthGroupRows[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      fourthGroupRows[row][6] = (short) ((playerStats[player * 24 + 0] & 0xff) << 8 | playerStats[player * 24 + 0 + 1] & 0xff);
      fourthGroupRows[row][7] = (short) ((playerStats[player * 24 + 2] & 0xff) << 8 | playerStats[player * 24 + 2 + 1] & 0xff);
      fourthGroupRows[row][8] = (short) ((playerStats[player * 24 + 4] & 0xff) << 8 | playerStats[player * 24 + 4 + 1] & 0xff);
      fourthGroupRows[row][9] = (short) ((playerStats[player * 24 + 6] & 0xff) << 8 | playerStats[player * 24 + 6 + 1] & 0xff);
    }
    fifthGroupRows = new short[10][];
    for (int row = 0; row < 10; row++) {
      fifthGroupRows[row] = new short[10];
      int player = squadIndices[4][row];
      int offset = player * 19;
      fifthGroupRows[row][0] = (short) data[offset++];
      fifthGroupRows[row][1] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      offset += 2;
      fifthGroupRows[row][2] = (short) data[offset++];
      fifthGroupRows[row][3] = (short) data[offset++];
      fifthGroupRows[row][4] = (short) data[offset++];
      fifthGroupRows[row][5] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
      fifthGroupRows[row][6] = (short) ((playerStats[player * 24 + 4] & 0xff) << 8 | playerStats[player * 24 + 4 + 1] & 0xff);
      fifthGroupRows[row][7] = (short) ((playerStats[player * 24 + 6] & 0xff) << 8 | playerStats[player * 24 + 6 + 1] & 0xff);
      fifthGroupRows[row][8] = (short) ((playerStats[player * 24 + 0] & 0xff) << 8 | playerStats[player * 24 + 0 + 1] & 0xff);
      fifthGroupRows[row][9] = (short) ((playerStats[player * 24 + 10] & 0xff) << 8 | playerStats[player * 24 + 10 + 1] & 0xff);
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
    readTeamData(loadResource(0 + resourceOffset, true, 8));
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
      for (int row = 0; row < groupSizes[tableSelection[1]] - 1; row++) {
        int next = row + 1;
        // The strict < comparison leaves equal rows in their order, which makes the sort stable.
        if (groupTables[tableSelection[1]][row][column] < groupTables[tableSelection[1]][next][column]) {
          short[] tmp = groupTables[tableSelection[1]][row];
          groupTables[tableSelection[1]][row] = groupTables[tableSelection[1]][next];
          groupTables[tableSelection[1]][next] = tmp;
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
      if (resultsData[match * 10] >= 0) {
        if (pairData[match << 2] == team) {
          // Byte 0 is the home side's score. A 2:1 match counts as a win for the home team and a
          // loss for the away team.
          if (resultsData[match * 10] > resultsData[match * 10 + 1]) {
            wins++;
          } else if (resultsData[match * 10] == resultsData[match * 10 + 1]) {
            draws++;
          } else {
            losses++;
          }
        } else if (pairData[(match << 2) + 1] == team) {
          if (resultsData[match * 10] < resultsData[match * 10 + 1]) {
            wins++;
          } else if (resultsData[match * 10] == resultsData[match * 10 + 1]) {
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
      if (resultsData[match * 10] < 0) {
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
      if (matchIdData[round * 4 + 2] < 0) {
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
      if (((pairData[(i << 2)] == team) || (pairData[((i << 2) + 1)] == team)) && (resultsData[(i * 10)] < 0) &&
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
      if (((matchIdData[(i << 2)] == team) || (matchIdData[((i << 2) + 1)] == team)) && (matchIdData[(i << 2)] < 0) && (i < limit))
      {
        return false;
      }
    }
    return true;
  }

  public final void resetLevels()
  {
    resetLevel(0);
    resetLevel(1);
    resetLevel(2);
    resetLevel(3);
    keyMode = 0;
  }

  // Picks the next screen and dialog once both sides of the current match are known
  public final void checkRoundProgress()
  {
    // Nothing happens until both side bytes of the current match are non-negative, meaning both
    // sides are known.
    if (matchIdData[currentMatch << 2] >= 0 && matchIdData[(currentMatch << 2) + 1] >= 0) {
      if (firstPendingRound() == currentMatch) {
        if (isRoundComplete(currentMatch, playerTeam)) {
          screenId = 53;
          return;
        }
        screenId = 29;
        screenTimer = 59;
        dialogTextId = 1171;
        dialogNextId = 276;
        return;
      }
      // When earlier rounds are still pending, the dialog text is the same either way, and only
      // its follow-up id changes.
      if (firstPendingRound() < currentMatch) {
        if (isSlotFree(currentMatch, playerTeam) && !isRoundComplete(currentMatch, playerTeam)) {
          screenId = 29;
          screenTimer = 59;
          dialogTextId = 1180;
          dialogNextId = 276;
          return;
        }
        screenId = 29;
        screenTimer = 59;
        dialogTextId = 1180;
        dialogNextId = 232;
      }
    }
  }
}
