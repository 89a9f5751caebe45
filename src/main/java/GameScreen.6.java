import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the game's result, quarter and play-calling screens; most shared state is static so
 * other screens can read it between frames.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    public static Graphics screenGraphics;

    public static String statusText;
    public static long startTime, endTime, frameDelta;
    public static int frameCounter, hintIndex, itemIndex, gameMode, lastKey;

    public static int frameIndex;
    public static boolean soundOn;
    public static int fontStyle,pageIndex;
    public static boolean isLoaded;
    public static boolean forceRedraw;

    int gridY;

    int[] stateTableS, playHistory, stateTableAA;

    public static Sprite hudPanel;
    int minPosX, inputState;
    String[] optionTexts;
    String[] labelTexts;

    String statTitle;
    int statIndex;
    String[] nameTable;
    String homeName;
    String awayName;
    Image backgroundDay;
    Image awayIcon;
    int levelIndex;
    int gameState;
    int aiLevel;
    int layoutRows;
    int layoutCols;
    int layoutFlag;
    byte[] assetA;
    byte[] assetC;

    long holdTimer;
  int down;
    boolean isFinished, pendingExit;
    int quarter,autoState,  glideDistance, spawnY;
    Sprite bannerAnimation;
    Image imageQ, imageR, imageS;
    int[] action;
    int[][] damageLow,damageHigh;
    int[] aiTimers, aiStates;
    short[][][] levelLayout;
    byte[] flags2;
    int[] teamHits, groupType;
    int[] aiModes;

    public final void drawStatScreen(Graphics graphics) {
        int s;
        // The static screens redraw only when isLoaded is set and clear it at the end, so one
        // redraw request paints once and later frames leave the image as it is.
        if (isLoaded) {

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
            drawText(graphics, statTitle, 88, 147, 12, 1);
            if (statIndex >= 0) {
                graphics.fillRect(88, 158, 2, 24);
               hudPanel.font.fontStyle = 1;
                drawText(graphics, nameTable[statIndex], 5, 167, 12, 4);
                // The number shown comes from the first entry of row statIndex in the first layout
                // block, so statIndex must be a valid row of both nameTable and levelLayout[0].
                drawText(graphics, new StringBuffer().append("#").append(levelLayout[0][statIndex][0]).toString(), 132, 167, 12, 1);
             hudPanel.font.fontStyle = 0;
            }
            for (s = 0; s < 4; s++) {
                // stateTableAA holds four label ids per level, so level 2 reads entries 8 to 11;
                // levelIndex past the table's end throws.
                drawText(graphics, getLabel(stateTableAA[s + levelIndex * 4]), 22 + s * 44, 181, 12, 1);
                drawText(graphics, labelTexts[s], 22 + s * 44, 193, 12, 1);
            }
            drawFooterButtons(graphics);
            // Cleared last so an exception part way through leaves the flag set and the next frame
            // tries the whole screen again.
            isLoaded = false;
        }
    }

    public final void drawSummaryScreen(Graphics graphics) {
        if (isLoaded) {
            renderFrame(graphics);
            drawGrid(graphics, 0, 0, 176, 220, 0);
            drawStripes(graphics, 0, 0, 176, 20, 12582912, 4194304, 8388608, 10485760);
            // State 5 picks one of two headings by isFinished; every other state shares a third
            // heading.
            if (gameState == 5) {
                if (isFinished) {
                    drawText(graphics, getLabel(163), 88, 15, 12, 1);
                } else {
                    drawText(graphics, getLabel(386), 88, 15, 12, 1);
                }
            } else {
                drawText(graphics, getLabel(395), 88, 15, 12, 1);
            }
            drawPanelHeader(graphics, 0, 60, 176, 26, 7368863, 0, 11053256, 12434647, 14474474);
            drawPanelHeader(graphics, 0, 86, 176, 20, 7368863, 0, 11053256, 12434647, 14474474);
            graphics.drawImage(backgroundDay, 25, 65, 3);

            graphics.drawImage(awayIcon, 151, 65, 3);
            drawText(graphics, getLabel(408), 35, 100, 12, 1);
            drawText(graphics, getLabel(415), 141, 100, 12, 1);
            graphics.setColor(12434647);
            graphics.fillRect(88, 91, 2, 10);
            drawCheckerBox(graphics, 0, 108, 176, 68, 11053256, 7368863, 0, 16777215);
            drawText(graphics, getLabel(427), 88, 125, 12, 1);
            drawText(graphics, getLabel(433), 88, 135, 12, 1);
            drawText(graphics, new StringBuffer().append(getLabel(453)).append(" ").append(getLabel(484)).toString(), 88, 145, 12, 1);
            drawText(graphics, new StringBuffer().append(getLabel(461)).append(" ").append(getLabel(484)).toString(), 88, 155, 12, 1);
            drawText(graphics, getLabel(469), 88, 165, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(flags2[0]).toString(), 35, 125, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(flags2[1]).toString(), 141, 125, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(teamHits[0]).toString(), 35, 135, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(teamHits[1]).toString(), 141, 135, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(aiStates[0]).toString(), 35, 145, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(aiStates[1]).toString(), 141, 145, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(aiTimers[0]).toString(), 35, 155, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(aiTimers[1]).toString(), 141, 155, 12, 1);
            // The last row is a sum of the two rows above it, worked out at draw time rather than
            // stored.
            drawText(graphics, new StringBuffer().append("").append(aiStates[0] + aiTimers[0]).toString(), 35, 165, 12, 1);
            drawText(graphics, new StringBuffer().append("").append(aiStates[1] + aiTimers[1]).toString(), 141, 165, 12, 1);
            drawFooterCaption(graphics, -1, 201);
            isLoaded = false;
        }
    }

    public final void drawQuarterScreen(Graphics graphics) {
        if (isLoaded) {

            renderFrame(graphics);
            drawGrid(graphics, 0, 0, 176, 220, 0);
            drawPanelHeader(graphics, 0, 63, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(graphics, 0, 95, 176, 20, 12582912, 4194304, 8388608, 10485760);
            drawPanelHeader(graphics, 0, 115, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);

            drawStripedBar(graphics, 1, 115, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawStripedBar(graphics, 164, 63, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            graphics.drawImage(backgroundDay, 141, 75, 3);
            graphics.drawImage(awayIcon, 35, 130, 3);
            drawText(graphics, getLabel(408), 35, 77, 12, 1);
            drawText(graphics, getLabel(415), 141, 129, 12, 1);


                   // The font style is switched on the shared hudPanel font and must be reset to 0
                   // afterwards, or every later text call keeps the bold style.
                   hudPanel.font.fontStyle = 1;
                drawText(graphics, homeName, 35, 89, 12, 1);
                drawText(graphics, awayName, 141, 141, 12, 1);
             hudPanel.font.fontStyle = 0;

            // score digits: ones digit, then tens digit if present
            bannerAnimation.setPosition(88, 84);
            // The sprite frame is the digit itself, so a score of 27 paints frame 7 at x 88, then
            // frame 2 at x 72; a score under 10 paints only one digit.
            bannerAnimation.setFrame(flags2[0] % 10);
            // nextFrame advances past the frame just set, so the painted frame is one after the
            // digit; the frame sequence must be laid out with that offset in mind.
            bannerAnimation.nextFrame();
            bannerAnimation.paint(graphics);
            if (flags2[0] / 10 > 0) {
                bannerAnimation.setPosition(72, 84);
                // The extra % 10 keeps the frame in 0 to 9 for scores of 100 or more, though the
                // hundreds digit is then not shown.
                bannerAnimation.setFrame(flags2[0] / 10 % 10);
                bannerAnimation.nextFrame();
                bannerAnimation.paint(graphics);
            }

            bannerAnimation.setPosition(88, 135);
            bannerAnimation.setFrame(flags2[1] % 10);
            bannerAnimation.nextFrame();
            bannerAnimation.paint(graphics);
            if (flags2[1] / 10 > 0) {
                bannerAnimation.setPosition(72, 135);
                bannerAnimation.setFrame(flags2[1] / 10 % 10);
                bannerAnimation.nextFrame();
                bannerAnimation.paint(graphics);
            }

            if (gameState == 6) {
                drawText(graphics, "END OF GAME", 88, 110, 12, 1);
            } else {
                // quarter counts from 1, so quarter 1 reads playHistory[0]; quarter 0 here would
                // index -1 and throw.
                drawText(graphics, new StringBuffer().append("END OF ").append(getLabel(playHistory[quarter - 1])).append(" QUARTER").toString(),88, 110, 12, 1);
            }
            graphics.setColor(12434647);
            graphics.fillRect(65, 68, 2, 22);
            graphics.fillRect(2, 78, 63, 2);
            graphics.fillRect(108, 120, 2, 22);
            graphics.fillRect(108, 130, 66, 2);
            drawFooterCaption(graphics, -1, 201);
            isLoaded = false;
        }
    }

    public final void drawPlaySelect(Graphics graphics) {
        int factorX =0,factorY=0;
        // The static panel above the field is drawn only on a forced redraw; the field area below
        // is repainted every frame.
        if (forceRedraw) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 32, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawStripedBar(graphics, 164, 22, 10, 30, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawText(graphics, getLabel(286), 88, 13, 12, 1);
            if (aiLevel!=2) {
            drawFooterCaption(graphics, 144, 132);    
            }else{
            drawFooterCaption(graphics, -1, 132);   
            }
            
            graphics.setColor(12434647);
            graphics.drawLine(14, 36, 162, 36);
            graphics.drawLine(67, 28, 67, 46);
            // distance to go: goal line, ten, inches or a number
            String temp;
            // At 1164 or beyond the distance shows as goal line, except at exactly ±60000 or when
            // aiLevel is 2, where it shows 10.
            if (minPosX >= 1164) {
                if (Math.abs(minPosX) != 60000 && aiLevel!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (glideDistance / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(glideDistance / 23).toString();
            }
            if ( down == 1) {
                drawText(graphics, "PAT", 36, 35, 12, 1);
            } else {
                // autoState is forced to at least 1 so the playHistory lookup below never uses a
                // negative index; this write changes the field itself, not only the display.
                if( autoState <= 0) {
                     autoState = 1;
                }
                drawText(graphics, new StringBuffer().append(getLabel(playHistory[autoState - 1])).append(" & ").append(temp).toString(), 36, 35, 12, 1);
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
            drawText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 105, 35, 12, 1);
            graphics.setColor(3423317);
            graphics.fillRect(0, 56, 176, 12);
            // The progress bar and the small box are drawn here and again below, since the
            // backdrop call that follows paints over them each frame.
            drawProgressBar(graphics, 0, 68, 174, 130, 0, 16777215, 12434647, 14474474, 11053256);
            graphics.setColor(16777215);
            graphics.drawRect(116, 56, 58, 12);
            graphics.setColor(12434647);
            graphics.drawRect(117, 57, 56, 12);
            graphics.setColor(11053256);
            graphics.fillRect(118, 58, 55, 12);
            forceRedraw = false;
        }
        drawBackdrop(graphics, 0);
        drawProgressBar(graphics, 0, 68, 174, 130, 0, 16777215, 12434647, 14474474, 11053256);
        graphics.setColor(16777215);
        graphics.drawRect(116, 56, 58, 12);
        graphics.setColor(12434647);
        graphics.drawRect(117, 57, 56, 12);
        graphics.setColor(11053256);
        graphics.fillRect(118, 58, 55, 12);
        if (layoutRows == 0) {
            drawText(graphics, new StringBuffer().append(getLabel(325)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageR, 150, 75, 3);
        } else if (layoutRows == 1) {
            drawText(graphics, new StringBuffer().append(getLabel(330)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageQ, 150, 75, 3);
        } else if (layoutRows == 2) {
            drawText(graphics, new StringBuffer().append(getLabel(334)).append(" PLAY").toString(), 10, 65, 12, 4);
            graphics.drawImage(imageS, 150, 75, 3);
        }
        // inputState indexes optionTexts: the row's base offset from assetA, plus the column, plus
        // five per layoutFlag step, so base 3, column 1, flag 2 gives 14.
        inputState = assetA[layoutRows] + layoutCols + layoutFlag * 5;
        // The page text shows column + 1 out of the count in assetC, so the first column reads as
        // 1.
        drawText(graphics, new StringBuffer().append(optionTexts[inputState]).append(" ").append(layoutCols + 1).append("/").append(assetC[layoutFlag]).toString(), 88, 182, 12, 1);
        if (aiLevel!=2) {
            drawText(graphics, "COACH (#)", 171, 196, 12, 8);
            drawText(graphics, "FLIP (*)", 2, 196, 12, 4);
        }
        if (layoutRows != 2) {
             hudPanel.font.fontStyle = 3;
            drawText(graphics, getLabel(stateTableS[layoutFlag]), 88, 84, 12, 1);
              hudPanel.font.fontStyle = 0;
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
         setAnimation(0, inputState);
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
        // Eight units are drawn from the first column of damageLow and damageHigh after converting
        // them to screen coordinates.
        for (factorY = 0; factorY < 8; factorY++) {
            s = viewToMapX(damageLow[factorY][0]);
            factorX = viewToSliderY(damageHigh[factorY][0]);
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
            if (action[factorY] == 12) {
                graphics.setColor(16776960);
                graphics.drawRect(s - 3, factorX - 3, 7, 7);
            }
        }
        // while an exit is pending the border blinks, drawn doubled in gold while the hold timer runs
        if (pendingExit && frameCounter % 10 > 5 || !pendingExit) {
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
        if (forceRedraw) {
            drawPanelHeader(graphics, 0, 0, 176, 20, 4194304, 0, 8388608, 10485760, 12582912);
            drawPanelHeader(graphics, 0, 21, 176, 47, 3423317, 0, 7368863, 11053256, 12434647);
            drawStripedBar(graphics, 1, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);

            drawStripedBar(graphics, 164, 22, 10, 45, 11053256, 0, 12434647, 14474474, 11053256, 16777215);
            drawText(graphics, getLabel(286), 88, 13, 12, 1);
            graphics.setColor(0);
            graphics.fillRect(72, 26, 14, 14);
            graphics.fillRect(90, 26, 14, 14);

             hudPanel.font.fontStyle = 3;
            drawText(graphics, new StringBuffer().append("").append(flags2[0]).toString(), 86, 36, 12, 8);
            drawText(graphics, new StringBuffer().append("").append(flags2[1]).toString(), 91, 36, 12, 4);
             hudPanel.font.fontStyle = 0;
            drawText(graphics, getLabel(408), 72, 36, 12, 8);
            drawText(graphics, getLabel(415), 105, 36, 12, 4);
            // One small marker per point in aiModes: the home side fills left to right from x 16,
            // the away side right to left from x 156, 6 pixels apart.
            for (int s = 0; s < aiModes[0]; s++) {
                graphics.setColor(16777088);
                graphics.fillRect(16 + s * 6, 31, 3, 3);
                graphics.setColor(0);
                graphics.drawRect(16 + s * 6, 31, 3, 3);
            }

            for (int s = 0; s < aiModes[1]; s++) {
                graphics.setColor(16777088);
                graphics.fillRect(156 - s * 6, 31, 3, 3);
                graphics.setColor(0);
                graphics.drawRect(156 - s * 6, 31, 3, 3);
            }
            drawFooterCaption(graphics, 138, 132);
            graphics.setColor(12434647);
            graphics.drawLine(14, 39, 162, 39);
            graphics.drawLine(14, 51, 162, 51);
            graphics.drawLine(67, 43, 67, 61);
            String temp;
            if (minPosX >= 1164) {
                if (Math.abs(minPosX) != 60000 && aiLevel!=2) {
                    temp = "GL";
                } else {
                    temp = "10";
                }
            } else if (glideDistance / 23 == 0) {
                temp = "IN";
            } else {
                temp = new StringBuffer().append("").append(glideDistance / 23).toString();
            }
            if ( down == 1) {
                drawText(graphics, "PAT", 36, 50, 12, 1);
            } else {
                if( autoState <= 0) {
                     autoState = 1;
                }
                drawText(graphics, new StringBuffer().append(getLabel(playHistory[autoState - 1])).append(" & ").append(temp).toString(), 36, 50, 12, 1);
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
            drawText(graphics, new StringBuffer().append("BALL ON ").append(c).toString(), 104, 50, 12, 1);
            forceRedraw = false;
        }
        drawBackdrop(graphics, 15);
        graphics.setColor(12434647);
        graphics.fillRect(0, 70, 176, 130);
        graphics.setColor(0);
        graphics.drawRect(1, 71, 173, 128);
        drawGrid(graphics, 0, 70, 176, 130, 0);
        graphics.setColor(12434647);
        // The highlighted column is layoutRows times 58 pixels from the left, so layoutRows is
        // expected to be 0, 1 or 2, matching the three choices drawn below.
        graphics.fillRect(layoutRows * 58, 70, 59, 129);
        drawText(graphics, getLabel(325), 30, 105, 12, 1);
        drawText(graphics, getLabel(330), 90, 105, 12, 1);
        drawText(graphics, getLabel(334), 150, 105, 12, 1);
        // All three choices use the same second label, picked by whether groupType[0] is zero.
        if (groupType[0] == 0) {
            drawText(graphics, getLabel(309), 30, 115, 12, 1);
            drawText(graphics, getLabel(309), 90, 115, 12, 1);
            drawText(graphics, getLabel(309), 150, 115, 12, 1);
        } else {
            drawText(graphics, getLabel(317), 30, 115, 12, 1);
            drawText(graphics, getLabel(317), 90, 115, 12, 1);
            drawText(graphics, getLabel(317), 150, 115, 12, 1);
        }
        graphics.drawImage(imageR, 30, 140, 3);
        graphics.drawImage(imageQ, 90, 140, 3);
        graphics.drawImage(imageS, 150, 140, 3);
    }

}
