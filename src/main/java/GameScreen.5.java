import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
    implements Runnable
{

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
        // Rows from 128 px down come from gridImage instead, wrapped back to its top; frame 50
        // gives srcY 128, drawn from gridImage at y 0.
        if (srcY >= 128) {
            g.drawRegion(gridImage, srcX, srcY % 128, 16, 16, flipFlags, j, k, 0);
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
     * (offsetX, offsetY2) land at the screen's top-left; with offsetX 50, the left part is 142 px
     * wide drawn from x -50, and the right part is 50 px wide drawn from x 142.
     */
    public final void redrawBackground()
    {
        final int i = offsetX % 192;
        final int j = offsetY2 % 240;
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
     * intersected with the view window (clipX, actionIndex, clipW, canvasWidth).
     */
    public final void drawClippedImage(int i, int j, int k, int l, int i1, int j1)
    {
        if (i < clipX) {
            k = k - clipX + i;
            i = clipX;
        }
        if (j < actionIndex) {
            l = l - actionIndex + j;
            j = actionIndex;
        }
        if (i + k > clipX + clipW) {
            k = clipX + clipW - i;
        }
        if (j + l > actionIndex + canvasWidth) {
            l = actionIndex + canvasWidth - j;
        }
        // A rectangle that is empty after trimming is skipped, so nothing is drawn.
        if (k <= 0 || l <= 0) {
            return;
        }
        // When clipSaved is set, the saved region is used as the clip in place of the trimmed
        // rectangle.
        if (clipSaved) {
            screenGraphics.setClip(regionX, regionY, regionW, regionH);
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
                g.drawImage(portraitImages[0], 88, 110, 3);
                drawSlidingPanel(g, groupType[0], 30, animFrame);
                animFrame += 5;
                if (animFrame > 50) {
                    animState2++;
                    animFrame = 0;
                    gameLogic.setFrame(19);
                    return;
                }
                break;
            case 2:
                // Portrait frames change every two calls: indices 0 to 5 across animFrame 0 to 11.
                if (animFrame < 12) {
                    g.drawImage(portraitImages[animFrame >> 1], 88, 110, 3);
                } else {
                    g.drawImage(portraitImages[0], 88, 110, 3);
                    animState2++;
                    animFrame = 0;
                }
                animFrame++;
                return;
            case 3:
                g.drawImage(portraitImages[0], 88, 110, 3);
                drawSlidingPanel(g, groupType[1], 30, animFrame);
                animFrame += 5;
                bannerAnimation.setPosition(88, 180);
                // While phase is 1 the banner stays at y 190; otherwise frame 36 shows after
                // animFrame 50 and frame 37 after 80, and the step ends after 110.
                if (phase == 1) {
                    bannerAnimation.setPosition(88, 190);
                    if (autoState == 4) {
                        bannerAnimation.setFrame(23);
                    }
                    bannerAnimation.update();
                    bannerAnimation.draw(g);
                } else if (animFrame > 80) {
                    bannerAnimation.setFrame(37);
                    bannerAnimation.update();
                    bannerAnimation.draw(g);
                } else if (animFrame > 50 && animFrame <= 80) {
                    bannerAnimation.setFrame(36);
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
        secondaryText.release();
        secondaryText = null;
        primaryText.release();
        primaryText = null;
        ownerData = null;
        counts = null;
        // Only the first 32 portrait slots are cleared.
        for (int i = 0; i < 32; i++) {
            portraits[i] = null;
        }

        releaseGroup(0);
        releaseGroup(1);
        releaseGroup(2);
        releaseGroup(3);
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
        g.drawImage(portraitImages[6 + topIdx], 88, 110, 3);
        final int offset = barH + 20;
        g.setClip(0, 0, 176, 220);
        bannerAnimation.setPosition(88, 110 - offset);
        bannerAnimation.setFrame(34 + topIdx);
        bannerAnimation.update();
        bannerAnimation.draw(g);
        bannerAnimation.setPosition(88, 110 + offset);
        bannerAnimation.setFrame(34 + botIdx);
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
        if (10L > countdown / 1000L % 60L) {
            rightLabel = (new StringBuffer("0")).append(countdown / 1000L % 60L).toString();
        } else {
            rightLabel = (new StringBuffer("")).append(countdown / 1000L % 60L).toString();
        }
        if (isFinished) {
            drawText(g, (new StringBuffer()).append(countdown / 1000L / 60L).append(":").append(rightLabel).append(" OT").toString(), 38, 46 + offset, 12, 1);
        } else {
            drawText(g, (new StringBuffer()).append(countdown / 1000L / 60L).append(":").append(rightLabel).append(" Q").append(quarter).toString(), 38, 46 + offset, 12, 1);
        }
        if (groupType[0] == 1) {
            // In group type 1, holdTimer seconds below 21 stop the input wait, turn a pending
            // bonus into timeExpired, and add the bonusTime seconds in brackets; otherwise
            // bonusTime is reset to 20 s.
            if (holdTimer / 1000L % 60L < 21L) {
                awaitingInput = false;
                if (bonusPending) {
                    bonusPending = false;
                    timeExpired = true;
                }
                if (bonusTime / 1000L % 60L < 10L) {
                    secStr = (new StringBuffer(" [0")).append(bonusTime / 1000L % 60L).append("]").toString();
                } else {
                    secStr = (new StringBuffer(" [")).append(bonusTime / 1000L % 60L).append("]").toString();
                }
            } else {
                bonusTime = 20000L;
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
            if (!awaitingInput && bonusTime % 1000L > 500L) {
                g.setColor(3423317);
                g.fillRect(115, 37 + offset, 23, 10);
            }
            // Style 3 is set just for this text and put back to 0 afterwards.
            hudPanel.textSettings.style = 3;
            drawText(g, (new StringBuffer()).append(":").append(rightLabel1).append(secStr).toString(), 113, 46 + offset, 12, 1);
            hudPanel.textSettings.style = 0;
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
            if (bonusValues[i] > 0) {
                screenGraphics.setColor(0xffff80);
                return;
            }
            screenGraphics.setColor(0xa00000);
            return;
        }
        if (action[i] == 10) {
            screenGraphics.setColor(0xa00000);
        } else if (action[i] == 9) {
            screenGraphics.setColor(0x8080c0);
        } else if (action[i] == 1 && canGather[groupIndex[i]] == 1) {
            screenGraphics.setColor(0xffc8b4);
        } else {
            screenGraphics.setColor(0xffff80);
        }
        if (selectionPos[layoutCols * 2] == damageLow[i][0] * j && selectionPos[layoutCols * 2 + 1] == damageHigh[i][0] && layoutRows == 0) {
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
            if (bonusValues[i] > 0) {
                screenGraphics.setColor(0xc4c400);
                return;
            }
            screenGraphics.setColor(0xc00000);
            return;
        }
        if (action[i] == 10) {
            screenGraphics.setColor(0xc00000);
        } else if (action[i] == 9) {
            screenGraphics.setColor(255);
        } else if (action[i] == 1 && canGather[groupIndex[i]] == 1) {
            screenGraphics.setColor(0xff8040);
        } else {
            screenGraphics.setColor(0xc4c400);
        }
        if (selectionPos[layoutCols * 2] == damageLow[i][0] * j && selectionPos[layoutCols * 2 + 1] == damageHigh[i][0] && layoutRows == 0) {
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
            g.drawImage(awayIcon, 151, 110, 3);
            drawText(g, statTitle, 88, 125, 12, 1);
            drawText(g, getString(408), 22, 143, 12, 1);
            drawText(g, getString(415), 154, 143, 12, 1);
            drawCheckerBox(g, 0, 148, 176, 44, 11053256, 7368863, 0, 0xffffff);
            for (int i = 0; i < 3; i++) {
                // enemyIds are read in groups of three, starting from levelIndex 8; a levelIndex
                // under 8 gives a negative index.
                drawText(g, getString(enemyIds[i + (levelIndex - 8) * 3]), 88, 162 + i * 12, 12, 1);
                drawText(g, labelTexts[i], 22, 162 + i * 12, 12, 1);
                drawText(g, labelTexts[i + 3], 154, 162 + i * 12, 12, 1);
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
        drawText(g, getString(149), 88, 215, 12, 1);
    }

    public final void drawBriefingScreen(Graphics g)
    {
        if (needsRedraw) {
            renderFrame(g);
            drawHud();
            drawPanelHeader(g, 0, 168, 176, 32, 7368863, 0, 11053256, 12434647, 14474474);
            drawStripes(g, 0, 148, 176, 20, 0xc00000, 0x400000, 0x800000, 0xa00000);
            g.drawImage(backgroundDay, 25, 148, 3);
            g.drawImage(awayIcon, 151, 148, 3);
            drawText(g, statTitle, 88, 163, 12, 1);
            drawText(g, getString(408), 44, 181, 12, 1);
            drawText(g, getString(415), 132, 181, 12, 1);
            drawText(g, labelTexts[0], 44, 193, 12, 1);
            drawText(g, labelTexts[1], 132, 193, 12, 1);
            g.setColor(12434647);
            g.fillRect(88, 172, 2, 22);
            g.fillRect(2, 182, 172, 2);
            drawFooterButtons(g);
            needsRedraw = false;
        }
    }

    public static Image backgroundImage;
    public static short frameTable[];
    public static Image bgImage;
    public static Image tileImage;
    public static Image iconImage2;
    public static Image headerImage;
    public static Image coachImage;
    public static Image panelImage4;
    public static Sprite primaryText;
    public static Sprite secondaryText;
    public static byte counts[];
    public static byte ownerData[];
    public static Image portraits[];
    public static Sprite hudPanel;
    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime;
    public static int cameraY;
    public static boolean paused;
    public static int selectedItem;
    public static int keyCode;
    public static boolean soundOn;
    public static int frameCount;
    public static long lastTime;
    public static boolean needsRedraw;
    public static int score;
    int gameMode;
    int clipX;
    int actionIndex;
    int clipW;
    int canvasWidth;
    Image backBuffer;
    Graphics backGraphics;
    public static int activeSlot;
    public static int cursorIndex;
    int enemyIds[];
    int selectionPos[];
    Sprite gameLogic;
    int offsetX;
    int offsetY2;
    int regionX;
    int regionY;
    int regionW;
    int regionH;
    boolean clipSaved;
    String labelTexts[];
    String statTitle;
    boolean mirrored;
    Image backgroundDay;
    Image awayIcon;
    int levelIndex;
    int gameState;
    int layoutRows;
    int layoutCols;
    int animFrame;
    int animState2;
    long budget;
    boolean menuOpened;
    long holdTimer;
    boolean isFinished;
    boolean timeExpired;
    int quarter;
    int autoState;
    long countdown;
    long bonusTime;
    boolean bonusPending;
    boolean awaitingInput;
    Sprite bannerAnimation;
    Image gridImage;
    Image portraitImages[];
    int groupIndex[];
    int action[];
    int damageLow[][];
    int damageHigh[][];
    int bonusValues[];
    int groupType[];
    int canGather[];
}
