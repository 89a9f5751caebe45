import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that renders a field of 16 units plus a ball and runs the turn logic; world
 * coordinates are mirrored by negation when sides swap.
 */
public final class GameScreen extends GameCanvas implements Runnable{

  int gridX, fallCount, idleCount;
  int canvasWidth;
  public static Graphics screenGraphics;

  Image backBuffer;
  Graphics backGraphics;

  public static String statusText;

  public static long startTime;
  public static long endTime;
  public static long frameDelta;
  public static int frameCount3;
  public static int cameraY;
  public static boolean paused2;
  public static int keyMode;
  public static int gameMode;
  public static int cursorX2, cursorY2;
  public static int cursorDeltaX;
  public static int cursorDeltaY;
  public static int clockSpeed;
  public static boolean paused3;
  public static boolean autoPlay3;
  public static int score;
  public static int bestScore;
  public static int count;
  public static int bonusCount;
  public static int boardSize;
  public static int indexK;
  public static boolean needsRedraw;
  public static long achievementFlags = 0;
  public static byte[] spriteData;
  public static byte[] animData;
  public static byte[] colorData;
  public static byte[] buffer;
  public static int[] excludeList;
  public static byte[] isGroundKind;
  public static byte[] imageData;
  public static int lastKickSlot;

  int ballX;
  int ballY;
  int minPosX;
  int bottomLimit;
  int currentBlock;
  int eventFlags;
  int gameState;
  int aiLevel;
  int lives;
  int modeSub;
  int animFrame;
  int animState2;
  int finishFlag;
  int currentAction;
  boolean ballInPlay;
  long budget;
  boolean autoPlay;
  boolean isKickoffDone;
  boolean crashed;
  boolean fastMode;
  byte[] drawOrder;
  long holdTimer;
  int down;
  boolean isMoving;
  boolean isFinished;
  boolean hasSaved;
  boolean hintShown;
  boolean flashOn;
  boolean flashOff;
  boolean banner;
  int menuState;
  int autoState;
  long countdown;
  int glideDistance;
  boolean bonusPending;
  boolean awaitingInput;
  int angle;
  int spawnY;
  int prevAngle;
  int prevCursorY;
  int moveMode;
  long baseTimer;
  int baseHeight;
  int baseAngle;
  int anchorPiece;
  int anchorColor;
  int anchorDrop;
  boolean firstRound;
  boolean safeLanding;
  boolean isTimed;
  short[][][] tileMap;
  int activeSlot2;
  int activeRow;
  int cycleIndex;
  boolean hasBounced;
  boolean isBusy;
  int bounceTotal;
  int localBounces;
  int penaltyCount;
  int pointsGained;

  Sprite overlayAnimation;
  Sprite rightAnimation;
  Sprite dialogScreen;
  Sprite bannerAnimation;

  Image ballImage;
  int velocityX;
  int velocityY;
  int accelX;
  int accelY;
  int cursorX;
  int cursorY;
  int targetX;
  int targetY;
  int prevBallY;
  int pressTimer;
  long momentum;
  long ballTimer;
  int inputFlags;
  boolean dragging;

  int[] actorType;
  int[] velX;
  int[] velY;
  int[] accX;
  int[] accY;
  int[] posX;
  int[] posY;
  int[] screenX2;
  int[] screenY;
  int[] targetX2;
  int[] targetY2;
  int[] goalX;
  int[] goalY;
  int[] groupIndex;
  int[] activeFlags;
  boolean[] active;
  Sprite[] sprites;
  int[] unitClass;
  int[] leaderIndex;
  int[] teamBase;
  int[] baseY;
  int[] cpuLevel;
  boolean[] blockedTile;
  byte[] flags2;
  int[] teamHits;
  int[] groupType;
  int[] roundWins;

  int[] formations;
  int[] canGather;

  public final boolean renderFrame(Graphics g) {
    // Slot 17 of the current history row holds the ball position; activeRow advances modulo 60 at
    // the end of each frame, so the table keeps the last 60 frames.
    tileMap[activeRow][17][0] = (short) ballX;
    tileMap[activeRow][17][1] = (short) ballY;
    updateViewTiles();

    // While moving, only the area below the top 15 pixels is redrawn; otherwise the full 176x220
    // screen is cleared and repainted.
    if (isMoving && menuState != 22) {
      setViewBounds(0, 15, 176, 205);
      g.setClip(0, 15, 176, 205);
    } else {
      g.setClip(0, 0, 176, 220);
      redrawBackground();
    }
    drawBackground(g);
    // draw shooting path
    if (hintShown) {
      for (int i = 0; i < 8; i++) {
        drawPath(g, i, false);
      }
      for (int i = 0; i < 8; i++) {
        drawPathWithMarkers(g, i, false);
      }
    }
    //DRAW FOUL LINES
    if ( (gameState != 3) && (gameState != 9) && (gameState != 10) && (aiLevel != 4) && (aiLevel != 3) && (aiLevel != 2) && (aiLevel != 0)) {
      int iLine1 = mapToViewX( -912);
      int iLine2 = mapToViewX(912);
      // The line ends are clamped to the 176-pixel screen width before filling.
      if (iLine1 < 0) { iLine1 = 0; }
      if (iLine2 > 176) { iLine2 = 176; }
      g.setColor(0xffff00);
      g.fillRect(iLine1, mapToViewY(minPosX), iLine2, 3);
      g.setColor(0xff0000);
      g.fillRect(iLine1, mapToViewY(bottomLimit), iLine2, 3);
    }
    //DRAW UNITS SORTED TOP TO BOTTOM
    sortByHeight();
    // With aiLevel 2, no selected unit, a running ballTimer and negative momentum, the view
    // follows targetX/targetY and jumps there at once instead of easing.
    if (aiLevel == 2 && getSelectedSlot() == -1 && gameState != 8 && ballTimer > 0 && momentum < 0) {
      setScrollTarget(targetX,targetY);
      syncScrollTarget();
      resetScrollDelta();
    } else {
      setScrollTarget(cursorX,cursorY);
    }
    drawLayers(g);
    if (aiLevel == 2 && getSelectedSlot() == -1 && pressTimer < 0 && groupType[0] == 0) {
      drawButton(g, mapToViewX(targetX), mapToViewY(targetY), 3, -1);
    }
    // The aim is drawn under the units while ballTimer is zero, and over them (further down) once
    // it is positive.
    if (ballTimer == 0) { drawAimAndTest(g); }
    byte ballHolder = -1;
    // Walking drawOrder backwards visits units from the largest posY to the smallest.
    for (int i = 15; i >= 0; i--) {
      byte unit = drawOrder[i];
      // The last unit found with activeFlags equal to 1 becomes the ball holder; with none,
      // ballHolder stays -1 and no ball is drawn.
      if (activeFlags[unit] == 1) { ballHolder = unit; }
      updateFrame(unit);
      // Targets are clamped to the field box: y within plus or minus 1356, x within plus or minus
      // 852.
      if (targetY2[unit] > 1356) {
        targetY2[unit] = 1356;
      }
      if (targetY2[unit] < -1356) {
        targetY2[unit] = -1356;
      }
      if (targetX2[unit] > 852) {
        targetX2[unit] = 852;
      }
      if (targetX2[unit] < -852) {
        targetX2[unit] = -852;
      }
      screenX2[unit] = mapToViewX(posX[unit]);
      screenY[unit] = mapToViewY(posY[unit]);
      // Only units inside the view get positioned and decorated; active also gates the shadow pass
      // below.
      active[unit] = isInsideView(screenX2[unit], screenY[unit]);
      //set positions
      if (active[unit]) {
        sprites[unit].setPosition(screenX2[unit], screenY[unit]);
        // A group leader holding the ball gets marker 1, a leader whose group tile is not blocked
        // gets marker 2, and any other holder gets marker 0.
        if ( (unit == leaderIndex[groupIndex[unit]]) && (activeFlags[unit] == 1)) {
          dialogScreen.setAnimation(1);
          dialogScreen.setPosition(screenX2[unit], screenY[unit]);
          dialogScreen.update();
          dialogScreen.paint(g);
        } else if ( (unit == leaderIndex[groupIndex[unit]]) && (!blockedTile[groupIndex[unit]])) {
          rightAnimation.setAnimation(2);
          rightAnimation.setPosition(screenX2[unit], screenY[unit]);
          rightAnimation.update();
          rightAnimation.paint(g);
        } else if (activeFlags[unit] == 1) {
          dialogScreen.setAnimation(0);
          dialogScreen.setPosition(screenX2[unit], screenY[unit]);
          dialogScreen.update();
          dialogScreen.paint(g);
        }
      }
    }
    // DRAW SHADOWS
    for (int i = 15; i >= 0; i--) {
      byte shadowUnit = drawOrder[i];
      if (active[shadowUnit] && (unitClass[shadowUnit] != 16)) {
        drawShadow(g, screenX2[shadowUnit], screenY[shadowUnit]);
      }
    }
    for (int i = 15; i >= 0; i--) {
      // The second argument is the draw rank, so drawOrder[15] gets rank 0.
      recordUnitState(drawOrder[i], 15 - i);
    }
    //DRAW BALL
    if (ballHolder >= 0) {
      // Anchor 17 centres the ball horizontally on the holder, 40 pixels above its position.
      g.drawImage(ballImage, screenX2[ballHolder], screenY[ballHolder] - 40, 17);
    }
    updateSnowflakes(g);
    drawSnowflakes(g);
    if (hasSaved) { drawRain(g); }

    // Within plus or minus 500 in x and beyond plus or minus 980 in y, an overlay is shown at the
    // matching end, y plus or minus 1392.
    if ( (ballX > -500) && (ballX < 500) && (ballY < -980)) {
      overlayAnimation.setAnimation(0);
      overlayAnimation.setPosition(mapToViewX(0), mapToViewY( -1392));
      overlayAnimation.update();
      overlayAnimation.paint(g);
    } else if ( (ballX > -500) && (ballX < 500) && (ballY > 980)) {
      overlayAnimation.setAnimation(1);
      overlayAnimation.setPosition(mapToViewX(0), mapToViewY(1392));
      overlayAnimation.update();
      overlayAnimation.paint(g);
    }
    if (ballTimer > 0) {
      drawAimAndTest(g);
    }
    g.setColor(0xff8040);
    drawArrowHead(g, 6, 214, 4);
    // Showing this banner also clears currentBlock to -1.
    if ( (holdTimer <= 0) && (aiLevel != 2) && (menuState != 14) && (countdown > 0)) {
      currentBlock = -1;
      bannerAnimation.setPosition(24 + 64, 24 + 86);

      bannerAnimation.setAnimation(17);
      bannerAnimation.update();
      bannerAnimation.paint(g);
    }
    if ( (menuState == 15 || gameState == 0) && (lives < 2) && (aiLevel != 1) && (groupType[0] == 0) ) {
      hudPanel.font.mode = 2;
      drawGrid(g, getText(370), 88, 30, 12, 1);
      hudPanel.font.mode = 0;
    }

    if (banner) {
      bannerAnimation.setPosition(24 + 64, 24 + 6);
      bannerAnimation.setAnimation(12);
      bannerAnimation.update();
      bannerAnimation.paint(g);
      finishFlag = 1;
    }
    // The 60-entry ring indices advance only outside action 10 and states 8, 9 and 10; activeSlot2
    // is pushed ahead whenever cycleIndex catches it, so the two never sit on the same slot.
    if ( (currentAction != 10) && (gameState != 9) && (gameState != 8) && (gameState != 10)) {
      if (activeSlot2 == cycleIndex) {
        activeSlot2 = ++activeSlot2 % 60;
      }
      activeRow = ++activeRow % 60;
      cycleIndex = ++cycleIndex % 60;
    }
    g.setClip(0, 0, 176, 220);
    return false;
  }

  /**
   * True when no unit in the index's team block of 8 has a larger posY; ties count as highest.
   */
  public final boolean isHighest(int index) {
    int team = teamBase[groupIndex[index]];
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
    int team = teamBase[groupIndex[index]];
    for (int i = 0; i < 8; i++) {
      if (posY[team * 8 + i] < posY[index]) {
        return false;
      }
    }
    return true;
  }

  public final int getActiveTeam() {
    if (groupType[0] == 0) { return 0; }
    return 1;
  }

  /**
   * Picks, among units 0 to 7, the one whose target is closest by squared distance to (angle,
   * spawnY); on ties the lowest index wins.
   */
  public final void selectNearestPiece() {
    int best = Integer.MAX_VALUE;
    int bestIndex = 0;
    for (int i = 0; i < 8; i++) {
      int dist = distanceSquared(targetX2[i], targetY2[i], angle, spawnY);
      if (dist < best) {
        best = dist;
        bestIndex = i;
      }
    }
    setSelectedGroup(bestIndex);
  }

  /**
   * Acts only when groupType[0] is 1. At cpuLevel 2 it picks the nearest unit to the ball that
   * isn't holding it; otherwise it takes, for each holder, the first of the next six units whose
   * class isn't 15, 16 or 17.
   */
  public final void selectNextPiece() {
    int chosen = 0;
    if (groupType[0] == 1) {
      if (cpuLevel[0] == 2) {
        int bestDist = 99999999;
        int bestX = 0;
        int bestY = 0;
        int fromX = 0;
        int fromY = 0;
        int unused = 0;
        if ( (inputFlags & 1) != 0) {
          if (getSelectedSlot() >= 0) {
            fromX = posX[getSelectedSlot()];
            fromY = posY[getSelectedSlot()];
          }
        } else {
          fromX = targetX;
          fromY = targetY;
        }
        for (int i = 0; i < 8; i++) {
          int dist = distanceSquared(fromX, fromY, posX[i], posY[i]);
          // The measuring point is the selected unit when bit 0 of inputFlags is set, otherwise
          // the target.
          if (dist < bestDist && activeFlags[i] != 1) {
            bestDist = dist;
            chosen = i;
          }
        }
      } else {
        for (int i = 0; i < 8; i++) {
          if (activeFlags[i] == 1) {
            for (int j = 1; j < 7; j++) {
              int k = (i + j) % 8;
              int unitKind = unitClass[k];
              if (unitKind != 15 && unitKind != 17 && unitKind != 16) {
                chosen = k;
                break;
              }
            }
          }
        }
      }
      setSelectedGroup(chosen);
    }
  }

  /**
   * Settles the play: it sets currentAction, scores and state, and returns whether the play ended
   * this frame.
   */
  public final boolean updatePieces() {
    boolean found = false;
    int idx = 0;
    int slot;
    if ( (slot = getSelectedSlot()) >= 0) {
      // In-bounds means |x| <= 852 and |y| <= 1392.
      if ( (Math.abs(posX[slot]) <= 852) && (Math.abs(posY[slot]) <= 1392)) {
        // Past y 1164 counts as a score for a group whose groupType is 0.
        if (posY[slot] > 1164 && groupType[groupIndex[slot]] == 0) {
          found = true;
          bonusPending = false;
          isKickoffDone = true;
          if (slot < 8) {
            if (hasBounced) { localBounces++; }
            isTimed = false;
            baseTimer -= countdown;
            // Distances are divided by 23 to turn world units into yards; for example, 460 becomes
            // 20.
            baseHeight = (posY[slot] - baseHeight) / 23;
            anchorColor = canGather[groupIndex[slot]];
            anchorDrop = (posY[slot] - baseY[groupIndex[slot]] ) / 23;
            anchorPiece = slot;
          }
          // In fastMode a score is worth 2 points and triggers action 33; otherwise it is worth 6
          // and triggers action 10.
          if (fastMode) {
            flags2[groupIndex[slot]] += 2;
            isKickoffDone = false;
            if (slot < 8 && hasBounced) {
              pointsGained += 2;
            }
            // bit6
            eventFlags |= 64;
            currentAction = 33;
          } else {
            currentAction = 10;
            flags2[groupIndex[slot]] += 6;
            if (isFinished) {countdown = 0; }
            if (slot < 8 && hasBounced) {
              pointsGained += 6;
            }
            if (moveMode == 1 && groupIndex[slot] == 0) {
              achievementFlags |= 2;
            }
            if (moveMode == 3 && groupIndex[slot] == 0) {
              achievementFlags |= 4;
            }
            // bit0
            eventFlags |= 1;
          }
        } else if (actorType[slot] == 4) {
          found = true;
          // A unit of class 0 stopped at or behind spawnY ends with action 14.
          if (unitClass[slot] == 0 && posY[slot] <= spawnY) {
            currentAction = 14;
            // bit7
            eventFlags |= 128;
          } else if ( (glideDistance > (posY[slot] - spawnY)) && !autoPlay) {
            currentAction = 15;
          } else if (aiLevel != 2) {
            if (aiLevel != 3) {
              currentAction = 11;
            }
            if (autoState == 3) {
              formations[groupIndex[slot]]++;
            }

            teamHits[groupIndex[slot]]++;
            if (gameMode == 1 && (canGather[groupIndex[slot]] == 1)) {
              int height = (posY[slot] - baseY[groupIndex[slot]] ) / 23;
              if (groupType[0] == 0) {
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
            bonusPending = false;
          }
          setTargetHeight(1, posX[slot], posY[slot]);
        } else if ( (Math.abs(posX[slot]) > 852) || (Math.abs(posY[slot]) > 1392)) {
          found = true;
          currentAction = 13;
          bonusPending = false;
          setTargetHeight(1, posX[slot], posY[slot]);
        }
      } else {
        // Out of bounds the same yardage test applies, then the ball is placed where the unit
        // stands.
        if ( (glideDistance > posY[slot] - spawnY && !autoPlay)) {
          found = true;
          currentAction = 13;
          bonusPending = false;
        } else {
          found = true;

          if (aiLevel != 3) { currentAction = 11; }
          if (autoState == 3) {
            formations[groupIndex[slot]]++;
          }

          teamHits[groupIndex[slot]]++;
          bonusPending = false;
        }
        setTargetHeight(1, posX[slot], posY[slot]);
      }
      if (ballInPlay && groupIndex[slot] == 0) {
        found = true;
        currentAction = 25;
        bonusPending = false;
        ballInPlay = false;
        // Past y -1164 the ball is placed 20 yards from the line instead of at the unit's
        // position.
        if (posY[slot] < -1164) {
          setTargetHeight(1, posX[slot], yardToPixel(0, 20));
        } else {
          setTargetHeight(1, posX[slot], posY[slot]);
        }
      } else if (posY[slot] < -1164 && found) {
        queueAction(22, 6000);
        bonusPending = false;
        autoState = 1;
        glideDistance = 232;
        if (isFinished) { countdown = 0; }
        flags2[teamBase[groupIndex[slot]]] += 2;
        setTargetHeight(5, posX[slot], posY[slot]);
        prevAngle = angle;
        prevCursorY = spawnY;
        crashed = true;
        if (groupType[0] == 1) {
          achievementFlags |= 0x00010000;
        }

      }
    } else {
      if (aiLevel != 2 && aiLevel != 3
          && ( (ballTimer <= 0 && (inputFlags & 9) == 0 && !dragging) || (Math.abs(cursorY) > 1392))) {
        found = true;
        bonusPending = false;
        if (aiLevel == 4) {
          currentAction = 16;
          autoState = 6;
        } else {
          currentAction = 19;
        }
      }

      if (Math.abs(cursorY) > 1392) {
        if (aiLevel == 4) {
          // Within |x| <= 96 at the end line the kick is good: 1 point in fastMode, otherwise 3.
          if (Math.abs(cursorX) > 96) {
            found = true;
            currentAction = 16;
            bonusPending = false;
          } else {
            if (fastMode) {
              if (groupType[0] == 0) { flags2[0]++; } else { flags2[1]++; }
              if (hasBounced) {
                penaltyCount++;
                pointsGained++;
              }
              currentAction = 24;
              // bit8
              eventFlags |= 256;
            } else {
              if (groupType[0] == 0) { flags2[0] += 3; } else { flags2[1] += 3; }
              if (isFinished) { countdown = 0; }
              if (hasBounced) {
                penaltyCount++;
                pointsGained += 3;
              }
              currentAction = 20;
              // bit1
              eventFlags |= 2;
            }
            found = true;
            bonusPending = false;
            if (gameMode == 1 && groupType[0] == 0) {
              achievementFlags |= 1;
              // Kick length in yards, for example (1392 - 472) / 23 = 40.
              int height = (1392 - Math.abs(prevBallY)) / 23;
              if (height > 40) {
                achievementFlags |= 0x8000;
              }
              if (height > 50) {
                achievementFlags |= 0x00000008;
              }
            }
          }
        }
        else if (aiLevel == 3) {
          found = true;
          bonusPending = false;
          if (!isBusy) {
            currentAction = 26;
            flashOff = true;
          }
          autoState = 5;
          setTargetHeight(1, cursorX, 696);
        } else {
          found = true;
          if (aiLevel == 2) {
            currentAction = 16;
          } else {
            currentAction = 19;
          }
          bonusPending = false;
        }
      } else if (Math.abs(cursorX) > 852) {
        found = true;
        bonusPending = false;
        if ( (aiLevel != 3) && (aiLevel != 4)) {
          currentAction = 19;
        } else {
          currentAction = 13;
          autoState = 5;
        }
      }
    }
    // The turn resets 116 units back, and spawnY never goes below -1141.
    if (awaitingInput && holdTimer <= 0 && aiLevel != 2) {
      found = true;
      currentAction = -1;
      autoState--;
      spawnY -= 116;
      bottomLimit = spawnY;
      bonusPending = false;
      awaitingInput = false;
      if (spawnY < -1141) {
        spawnY = -1141;
      }
    } else if (found && fastMode) {
      fastMode = false;
    }
    return found;
  }

  /**
   * Ends the turn when the selected unit belongs to groupType 1, or on a live aiLevel 2 ball that
   * isn't auto-played; it records the input kind in moveMode and eventFlags.
   */
  public final boolean tryFinishTurn() {
    int slot;
    if ( ( (slot = getSelectedSlot()) >= 0
           && groupType[groupIndex[slot]] == 1) ||
        (aiLevel == 2) && !autoPlay && (ballTimer > 0) && (momentum < 0)) {
      if ((inputFlags & 16) == 0) {
        if ( (inputFlags & 1) != 0 && ballTimer > 0) {
          bonusPending = false;
          if (groupType[0] == 1) { moveMode = 3; }
          // bit4
          eventFlags |= 16;
        } else if ( (inputFlags & 8) != 0) {
          inputFlags &= ~8;
          bonusPending = false;
          if ( (moveMode == 2) && (groupType[0] == 1)) {
            achievementFlags |= 128;
          }
          if ( (groupType[0] == 1)) {
            moveMode = 1;
          } else { moveMode = 2; }
          // bit5
          eventFlags |= 32;
        }
      } else if ( (inputFlags & 1) != 0) {
        inputFlags &= ~16;
      }
      gameState = 8;
      budget = 10000;
      animState2 = 0;
      animFrame = 0;
      return true;
    }
    return false;
  }

  /**
   * Mirrors the whole field by negation so the active side always plays in the same direction.
   */
  public final void swapSides() {
    autoPlay = true;
    bonusPending = false;
    int tmp = groupType[0];
    groupType[0] = groupType[1];
    groupType[1] = tmp;
    // All 16 units are mirrored, not only the active team.
    for (int i = 15; i >= 0; i--) {
      negatePiece(i);
    }
    velocityX = -velocityX;
    velocityY = -velocityY;
    accelX = -accelX;
    accelY = -accelY;
    cursorX = -cursorX;
    cursorY = -cursorY;
    targetX = -targetX;
    targetY = -targetY;
    flipScrollSign();
    syncScrollTarget();
    resetScrollDelta();
    if (groupType[0] == 0) {
      baseTimer = countdown;
      baseHeight = spawnY;
      baseAngle = 0;
    }
    // spawnY is negated last, so the saved baseHeight keeps the pre-swap value.
    spawnY = -spawnY;
  }

  public final void negatePiece(int i) {
    velX[i] = -velX[i];
    velY[i] = -velY[i];
    accX[i] = -accX[i];
    accY[i] = -accY[i];
    posX[i] = -posX[i];
    posY[i] = -posY[i];
    targetX2[i] = -targetX2[i];
    targetY2[i] = -targetY2[i];
    goalX[i] = -goalX[i];
    goalY[i] = -goalY[i];
  }

  public final void startTurn() {
    if (aiLevel == 2) {
      playSound(7, false, 1);
    } else { playSound(8, false, 1); }
    moveMode = -1;
    awaitingInput = false;
    isMoving = false;
    resetMenuState2();
    resetTeamIcons();
    syncScrollTarget();
    resetScrollDelta();
    gameState = 2;
  }

  /**
   * Mode 6 overrides every mode in gameMode 3; the result is held strictly inside plus or minus
   * 1392, at plus or minus 1384.
   */
  public final void setTargetHeight(int mode, int side, int height) {
    if (gameMode == 3) { mode = 6; }
    switch (mode) {
    case 0:
      angle = 0;
      spawnY = yardToPixel(0, 30);
      break;
    case 1:
      spawnY = height;
      // Mode 1 faces 180 when side is zero or more, -180 when it is negative.
      if (side >= 0) {
        angle = 180;
      } else if (side < 0) {
        angle = -180;
      }
      break;
    case 4:
      angle = 0;
      spawnY = yardToPixel(1, 2);
      break;
    case 5:
      angle = 0;
      spawnY = yardToPixel(0, 20);
      break;
    case 6:
      angle = 0;
      spawnY = yardToPixel(0, 20);
      break;
    }
    if (spawnY >= 1392) {
      spawnY = 1384;
    }
    if (spawnY <= -1392) {
      spawnY = -1384;
    }
  }

  public final void updateTurnState() {
    resetBallState();
    // The yardage to go shrinks by the ground gained since the last turn.
    glideDistance -= spawnY - prevCursorY;
    if (isKickoffDone) {
      aiLevel = 4;
      autoState = 5;
      glideDistance = 232;
      isBusy = true;
      setTargetHeight(4, 0, 0);
      prepareOnsideKick();
    } else if (isBusy && gameMode != 3) {
      down = 0;
      isBusy = false;
      autoState = 1;
      glideDistance = 232;
      setTargetHeight(0, 0, 0);
      prevAngle = angle;
      prevCursorY = spawnY;
      prepareNormalPlay();
    } else if (crashed && gameMode != 3) {
      down = 0;
      autoState = 1;
      glideDistance = 232;
      prepareKickoff();
    } else {
      down = 0;
      modeSub = aiLevel;
      int k = 0;
      aiLevel = k;
      if (
          glideDistance > k
          && !autoPlay
          || autoState == 5) {
        if (gameMode != 3 && currentAction != 27) {
          autoState++;
        }
        // Beyond attempt 4 possession flips through resetRound.
        if (autoState > 4) {
          flashOn = true;
          resetRound();
        } else if (autoState == 3) {
          if (groupType[0] == 0) {roundWins[0]++; } else { roundWins[1]++; }
          if ( (roundWins[1] + roundWins[0]) % 2 == 1) { firstRound = false; }
        }
        if (spawnY >= 464 && groupType[0] == 0) {
          safeLanding = false;
          hasBounced = true;
          bounceTotal++;
        } else { hasBounced = false; }
      } else {
        autoState = 1;
        glideDistance = 232;
      }
      // The yardage to gain never reaches past the scoring line at 1164.
      if (glideDistance + spawnY > 1164) {
        glideDistance = 1164 - spawnY;
      }
      prevAngle = angle;
      prevCursorY = spawnY;
    }
    prevAngle = angle;
    prevCursorY = spawnY;
    autoPlay = false;
    isKickoffDone = false;
    if (isBusy) {down = 1; }
  }

  /**
   * j starts at i, so each pair is checked once, self pairs included.
   */
  public final void checkAllPairs() {
    for (int i = 0; i < 16; i++) {
      for (int j = i; j < 16; j++) {
        avoidUnit(i, j);
      }
    }
  }

  public final void resetRound() {
    autoState = 1;
    glideDistance = 232;
    swapSides();
    if (getSelectedSlot() > -1) {
      bottomLimit = posY[getSelectedSlot()];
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

  public static int menuSelection;
  public static int[] scoreTable;
  public static int activeSlot;
  public static Sprite hud;
  public static Image iconImage2;
  public static Sprite hudPanel;

}
