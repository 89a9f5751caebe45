import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String statusText;
    public static int optionToggle;
    public static long startTime;
    public static long currentTime;
    public static boolean paused;
    public static int keyMode;
    public static int cursorX2;
    public static int cursorDeltaX;
    public static int cursorDeltaY;
    public static int gameMode;
    public static int bestScore;
    public static boolean soundEnabled;
    public static int frameCount;
    public static boolean vibrationEnabled;
    public static long elapsedMs;
    public static int hitCount;
    public static int activeCount;
    public static int hitTarget;
    public static int missCount;
    public static int columnCount;
    public static int missTarget;
    public static boolean needsRedraw;
    public static boolean musicOn;
    public static int screenId;
    int selectedIndex;
    public static int bonusFlags;
    int inputState;
    int cooldown;
    int[] assetIndex;
    boolean isOver;
    long idleTimerMs;
    long lastEventTime2;
    boolean dirty;
    boolean challengeOpen;
    boolean cancelPending;
    boolean hintShown;
    int menuState;
    int prevScreenState;
    int autoState;
    int glideDistance;
    int angle;
    int spawnY;
    int cursorX;
    int cursorY;
    int[] targetX2;
    int[] targetY2;
    int[] pathLength;
    int[] action;
    int[][] damageLow;
    int[][] damageHigh;
    int[] bonusValues;
    byte[] flags2;
    int[] groupType;

    // Picks a random entry from the table, grouped by distance tier and state.
    public final int pickTile(byte[] groups, int popMode) {
        int tier;
        int base = 0;
        int variant = 0;
        int penalty = 0;

        if (popMode == 1) {
            // Penalty applies only in popMode 1 and only when the second flag byte is below the
            // first.
            if (flags2[1] < flags2[0]) penalty = 1;
        }

        // Shorter glide distances give higher tiers; a distance of 23 or less is tier 3, above 139
        // is tier 0.
        if (glideDistance <= 23) tier = 3;
        else if (glideDistance <= 69) tier = 2;
        else if (glideDistance <= 139) tier = 1;
        else tier = 0;

        if (autoState < 2) base = 0;
        else if (autoState == 2) base = 81;
        else if (autoState > 2) base = 189;

        // Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative;
        // variant is 0 or 1.
        variant += (cGloftRBPF.RandomSource.nextInt() & Integer.MAX_VALUE) % 2;
        // Each tier spans 27 entries and each variant 9, so base 81 skips three tiers. Example:
        // tier 2, variant 1, base 81 gives 54 + 9 + 81 = 144.
        int groupBase = (tier * 27) + (variant * 9) + base;

        int roll = (cGloftRBPF.RandomSource.nextInt() & Integer.MAX_VALUE) % 100;
        // Rolls 0..99 against the group's threshold byte; with penalty 1 the threshold is halved,
        // so the second half of the group (offset 5) is chosen more often.
        if (roll > (groups[groupBase] >> penalty)) groupBase += 5;

        // Picks one of the three entries after the group's threshold byte, so each half of a group
        // is a threshold plus three tile ids in four bytes.
        int choice = (cGloftRBPF.RandomSource.nextInt() & Integer.MAX_VALUE) % 3;
        return groups[groupBase + 1 + choice];
    }
    /**
     * Keeps the last three distinct tile ids in assetIndex, oldest first. Returns false and
     * restarts the 1800 ms timer without recording when the idle timer has run out.
     */
    public final boolean pushHistory(int tileId) {
        if (idleTimerMs <= 0) {
            idleTimerMs = 1800;
            resetTimers();
            return false;
        }
        // A repeat of the last recorded tile neither shifts the history nor refreshes the idle
        // timer.
        if (lastEventTime2 != tileId) {
            assetIndex[0] = assetIndex[1];
            assetIndex[1] = assetIndex[2];
            assetIndex[2] = tileId;
            idleTimerMs = 1800;
            lastEventTime2 = tileId;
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
     * Draws a unit's path of pathLength points as joined segments. When not adrift, points are
     * offset by angle and spawnY and each segment is drawn 3 x 3 times for a thick line.
     */
    public final void drawPath(Graphics g, int unit, boolean adrift) {
        int i = 1, t = pathLength[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = damageLow[unit][0], goodY = damageHigh[unit][0];
        int mx = 0, my = 0, ad = 0, or = 0;

        if (!adrift) {
            // The first point needs the same map offset as the later ones, or the first segment
            // would start from an unshifted position.
            goodX += angle; goodY += spawnY;
        } else if (groupType[0] == 1) {
            // Adrift paths in group type 1 are shifted 20 pixels down.
            ad = 20;
        }

        boolean filledHead = (action[unit] == 9);

        // With fewer than two points there is no segment and no head is drawn.
        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickUnitColorB(unit);
                if (adrift) {
                    goodX = damageLow[unit][i];
                    goodY = damageHigh[unit][i];
                    x1 = viewToMapX(prevX); y1 = viewToSliderY(prevY);
                    x2 = viewToMapX(goodX); y2 = viewToSliderY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = damageLow[unit][i] + angle; goodY = damageHigh[unit][i] + spawnY;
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

            pickUnitColorA(unit);
            if (filledHead) {
                drawArrowHead(g, x2, y2, or);
            } else {
                // The open head is skipped when the unit has a bonus marker in group type 1, since
                // drawPathWithMarkers draws a circle there instead.
                if (bonusValues[unit] == 0 || groupType[0] == 0) {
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
        int i = 1, t = pathLength[unit];
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, prevX, prevY;
        int goodX = damageLow[unit][0], goodY = damageHigh[unit][0];
        int mx = 0, my = 0, ad = 0;

        if (!adrift) {
            goodX += angle; goodY += spawnY;
        } else if (groupType[0] == 1) {
            ad = 20;
        }

        if (t > 1) {
            for (i = 1; i <= t - 1; i++) {
                prevX = goodX;
                prevY = goodY;

                pickUnitColorB(unit);
                if (adrift) {
                    goodX = damageLow[unit][i];
                    goodY = damageHigh[unit][i];
                    x1 = viewToMapX(prevX); y1 = viewToSliderY(prevY);
                    x2 = viewToMapX(goodX); y2 = viewToSliderY(goodY);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    goodX = damageLow[unit][i] + angle; goodY = damageHigh[unit][i] + spawnY;
                    x1 = mapToViewX(prevX); y1 = mapToViewY(prevY);
                    x2 = mapToViewX(goodX); y2 = mapToViewY(goodY);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(x1 + mx, y1 + my, x2 + mx, y2 + my);
                    }
                }
            }
            if (bonusValues[unit] > 0 && groupType[0] == 1) {
                if (adrift) {
                    // In the adrift view the circle diameter is a quarter of the bonus value, e.g.
                    // 32 gives 8 pixels plus a 1-pixel darker rim.
                    g.setColor(0xc4c400); g.fillArc(x2 - (bonusValues[unit] >> 3) - 1, y2 + my + ad - (bonusValues[unit] >> 3) - 1, (bonusValues[unit] >> 2) + 2, (bonusValues[unit] >> 2) + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (bonusValues[unit] >> 3), y2 + my + ad - (bonusValues[unit] >> 3), bonusValues[unit] >> 2, bonusValues[unit] >> 2, 0, 360);
                    g.setColor(0xc4c400);
                    g.drawLine(x1 + mx, y1 + my + ad, x2 + mx, y2 + my + ad);
                } else {
                    // In the map view the diameter equals the bonus value, centred on the last
                    // point, with a line drawn back to the unit's target.
                    g.setColor(0xc4c400); g.fillArc(x2 - (bonusValues[unit] >> 1) - 1, y2 - (bonusValues[unit] >> 1) - 1, bonusValues[unit] + 2, bonusValues[unit] + 2, 0, 360);
                    g.setColor(0xffff80); g.fillArc(x2 - (bonusValues[unit] >> 1), y2 - (bonusValues[unit] >> 1), bonusValues[unit], bonusValues[unit], 0, 360);
                    g.setColor(0xc4c400);
                    for (mx = -1; mx <= 1; mx++) {
                        for (my = -1; my <= 1; my++)
                            g.drawLine(mapToViewX(targetX2[unit]) + mx, mapToViewY(targetY2[unit]) + my, x2 + mx, y2 + my);
                    }
                }
            }
        }
    }
    /**
     * Handles one input step. When isOver is set, a pending cancel or challenge prompt is resolved
     * first; otherwise inputState 7, 8 and 6 open dialogs. Any other state returns to the previous
     * screen. Always returns 0.
     */
    public final int updateState() {
        pollKeys();
        if (isOver) {
            if (cancelPending) {
                cancelPending = false;
                if (inputState == 0) {
                    isOver = false;
                    menuState = 13;
                    screenId = 30;
                    needsRedraw = true;
                    musicOn = true;
                    dirty = true;
                } else {
                    showMainMenu();
                }
            } else {
                if (challengeOpen) {
                    challengeOpen = false;
                    if (inputState == 0) {
                        // Confirming in the challenge prompt flips the option between 0 and 1.
                        optionToggle ^= 1;
                    } else {
                        showMainMenu();
                    }
                } else {
                    if (inputState == 7) {
                        showTutorialDialog();
                        return 0;
                    }
                    if (inputState == 8) {
                        showChallengeDialog();
                        return 0;
                    }
                    if (inputState == 6) {
                        needsRedraw = true;
                        isOver = true;
                        musicOn = true;
                        bonusFlags = 0;
                        menuState = 22;
                        return 0;
                    }

                        // With no cooldown the previous screen is restored and scrolling
                        // re-centres on the cursor; otherwise a game is started.
                        if (cooldown == 0) {
                            menuState = prevScreenState;
                            setScrollTarget(cursorX, cursorY);
                            syncScrollTarget();
                            resetScrollDelta();
                            dirty = true;
                        } else {
                            startGameFromState();
                        }
                        needsRedraw = true;
                        musicOn = true;
                }
            }
        } else {
            if (columnCount == 1) {
                hintShown = false;
            }
            // The scroll target is set, synced and its delta cleared in this order before redraw,
            // so the view does not jump.
            menuState = prevScreenState;
            setScrollTarget(cursorX, cursorY);
            syncScrollTarget();
            resetScrollDelta();
            needsRedraw = true;
            musicOn = true;
            dirty = true;
        }
        return 0;
    }
    /**
     * Clears keys 7 through 15 and returns key handling to mode 0.
     */
    public final void resetFlags() {
        clearKey(7); clearKey(8); clearKey(9); clearKey(10); clearKey(12); clearKey(11); clearKey(13); clearKey(14); clearKey(15);
        keyMode = 0;
    }
}
