import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static long frameStartTime;
    public static long lastFrameTime;
    public static long frameDuration;
    public static int frameCounter;
    public static boolean paused;
    public static int gameState;
    public static int nextGameState;
    public static boolean stateChanged;
    public static int menuSelection;
    public static int menuCount;
    public static int screenWidth;
    public static int screenHeight;
    public static int subState;
    public static boolean soundEnabled;
    public static byte[] resourceData;
    public static byte[] saveData;
    public static int loadProgress;
    int cameraX;
    int cameraY;
    int cameraTargetX;
    int cameraTargetY;
    int fieldWidth;
    int fieldHeight;
    int scrollSpeed;
    Image fieldImage;
    public static int stateTimer;
    public static int[] lookupTable;
    public static Image bufferImage;
    int throwLineY;
    boolean tackleInProgress;
    int difficulty;
    int passReceiver;
    int matchPhase;
    int[] keyHistory;
    long playTimer;
    boolean eventHandled;
    long heldKey;
    boolean specialAnimationStarted;
    int forwardLimitY;
    int passer;
    int ballTargetX;
    int ballTargetY;
    int receiverX;
    int receiverY;
    long ballTimer;
    int controlFlags;
    byte[][] playerStats;
    int[] playerAction;
    int[] velocityX;
    int[] velocityY;
    int[] direction;
    int[] defaultDirection;
    int[] posX;
    int[] posY;
    int[] targetX;
    int[] targetY;
    int[] team;
    byte[] pendingCommand;
    long[] actionTimer;
    int[] partner;
    int[] maxSpeed;
    int[][][] routes;
    int[] routeIndex;
    int[] offsetX;
    int[] offsetY;
    int[] celebrationVariant;
    int[] stamina;
    boolean[] ballReleased;
    boolean[] hasPassed;
    int[] flags;
    Animation[] animations;
    int[] carrierState;
    int[] role;
    int[][] formationOffsetX;
    int[][] formationOffsetY;
    int[] ballCarrier;
    int[] opponentTeam;
    int[] teamBaseX;
    int[] teamBaseY;
    boolean[] humanControlled;
    int[] teamDefending;
    int[] teamPendingCount;
    int[] teamControlMode;
    int[] teamKicking;

    /**
     * Recomputes the facing as a 4-bit mask from the current velocity: 1 and 4 are the two
     * vertical directions, 2 and 8 the two horizontal ones. A zero result falls back to
     * defaultDirection.
     */
    public final void updateDirection(int player) {
        // flag 8 keeps the current facing for one update
        if ((flags[player] & 8) != 0) {
            flags[player] &= ~8;
            return;
        }
        if (velocityX[player] > 0) {
            // The & 5 keeps only the vertical bits, so the old horizontal bit is replaced. For
            // example, 4|8 with positive velocityX becomes 4|2.
            direction[player] = direction[player] & 5 | 2;
        } else if (velocityX[player] < 0) {
            direction[player] = direction[player] & 5 | 8;
        } else {
            direction[player] = direction[player] & 5;
        }
        if (velocityY[player] > 0) {
            // The & 0xa keeps only the horizontal bits, so the vertical bit is replaced in the
            // same way.
            direction[player] = direction[player] & 0xa | 1;
        } else if (velocityY[player] < 0) {
            direction[player] = direction[player] & 0xa | 4;
        } else {
            direction[player] = direction[player] & 0xa;
        }
        // With both velocities zero no bit is set. Without this fallback, a standing player would
        // have facing 0.
        if (direction[player] == 0) {
            direction[player] = defaultDirection[player];
        }
    }

    /**
     * Puts a player back into formation. The stamina, the starting action, the route and the speed
     * cap are all rebuilt. Any partner link is cleared at the end.
     */
    public final void resetPlayer(int player) {
        clearPlayerState(player);
        stamina[player] = 50;
        moveToTarget(player, 20);
        updateDirection(player);
        // The target is the team base plus this player's first formation offset. So
        // formationOffsetX and formationOffsetY must have at least one column for every player.
        targetX[player] = teamBaseX[team[player]] + formationOffsetX[player][0];
        targetY[player] = teamBaseY[team[player]] + formationOffsetY[player][0];
        setAction(player, 0);
        pendingCommand[player] = -1;
        // A negative routeIndex means the player has no route, so routes is not indexed.
        if (routeIndex[player] >= 0) {
            applyRoute(routes[player][routeIndex[player]], player);
        }
        flags[player] |= 0x4000000;
        // maxSpeed is 20% of the first stat byte, using integer division. For example, a stat of
        // 75 gives 15.
        maxSpeed[player] = playerStats[player][0] * 20 / 100;
        // team 1 gets faster with the difficulty level
        if (team[player] == 1) {
            if (difficulty == 0) {
                maxSpeed[player] = maxSpeed[player];
            } else if (difficulty == 1) {
                // Only team 1 is scaled. A base of 15 becomes 18 at difficulty 1 and 21 at any
                // higher difficulty.
                maxSpeed[player] = maxSpeed[player] * 120 / 100;
            } else {
                maxSpeed[player] = maxSpeed[player] * 140 / 100;
            }
        }
        setPartner(player, -1);
    }

    /**
     * Runs one update for a player whose team may hold the ball. Flag 0x400 hands the player to
     * plain controlled movement. Flag 0x200 marks a player who took the snap and has not yet
     * passed.
     */
    public final void updateBallCarrier(int player) {
        if ((flags[player] & 0x400) != 0) {
            updateControlledPlayer(player);
            return;
        }
        if (teamKicking[team[player]] == 1) {
            // On a kicking team, the carrier, a player who has just passed, or a player without
            // the snap flag is switched to route running. Setting 0x600 sets both 0x400 and 0x200.
            if (ballCarrier[team[player]] == player || hasPassed[player] || (flags[player] & 0x200) == 0) {
                flags[player] |= 0x600;
                startRoute(routes[player][0], player);
                return;
            }
        } else if (ballCarrier[team[player]] != player && !hasPassed[player] && (flags[player] & 0x200) != 0) {
            updateControlledPlayer(player);
        } else {
            // A snap holder who has moved past throwLineY gets the whistle and is switched to
            // controlled movement.
            if ((flags[player] & 0x200) != 0 && posY[player] > throwLineY) {
                playWhistle();
                flags[player] |= 0x600;
            }
            if (playerAction[player] == 16) {
                releaseBall(player);
            }
            if ((flags[player] & 0x200) == 0 && playerAction[player] != 8) {
                flags[player] |= 0x2000000;
                return;
            }
            // The & 0x200 result can only be 0 or 512, so this test is the same as checking that
            // the snap flag is set.
            if ((flags[player] & 0x200) == 512 && playerAction[player] == 5) {
                setAction(player, 7);
                return;
            }
            if (playerAction[player] != 8) {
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
                    setAction(player, 8);
                    playWhistle();
                    setPartner(player, findPassTarget(player, true));
                } else {
                    updateCarrierMovement(player);
                }
                // The passer stops and enters the throw action (8). If no slot carries the key's
                // flag bit, the partner stays -1.
                if (receiverFlag != -1L) {
                    velocityX[player] = 0;
                    velocityY[player] = 0;
                    setAction(player, 8);
                    playWhistle();
                    setPartner(player, -1);
                    for (int slot = 0; slot < 8; slot++) {
                        // Players are indexed as team * 8 + slot, so each team holds exactly 8
                        // consecutive slots. setPartner receives the slot number, not that
                        // combined index.
                        if ((flags[8 * team[player] + slot] & receiverFlag) != 0L) {
                            setPartner(player, slot);
                            return;
                        }
                    }
                }
            } else {
                // The ball leaves the hand only on the release frame of the throw animation. The
                // ball state must not change on the other frames.
                if (isReleaseFrame(player)) {
                    if (partner[player] >= 0) {
                        prepareCatch(player, partner[player], 50);
                        aimAt(player, targetX[player], targetY[player]);
                        if (humanControlled[team[player]]) {
                            selectPlayer(partner[player]);
                        }
                        passReceiver = partner[player];
                    } else {
                        // With no receiver, the throw aims at the side line, x = 1140, and moves
                        // targetY forward from the passer's position.
                        targetX[player] = 1140;
                        targetY[player] += posY[player] + 464;
                    }
                    // The ball starts 23 units in front of the passer's position.
                    ballTargetX = posX[player];
                    ballTargetY = posY[player] + 23;
                    this.passer = player;
                    launchBall(targetX[player], targetY[player], 50);
                    // passReceiver can still hold a receiver from an earlier pass while the
                    // current throw has no partner. In that case that player is moved to receiverX
                    // and receiverY.
                    if (passReceiver >= 0) {
                        targetX[passReceiver] = receiverX;
                        targetY[passReceiver] = receiverY;
                    }
                    // After the release, the team holds no carrier, the snap flag is cleared and
                    // hasPassed stops the player from taking the snap branch again.
                    ballCarrier[team[player]] = -1;
                    flags[player] &= ~0x200;
                    hasPassed[player] = true;
                }
                // When the throw animation ends, the player is put back to the idle action and the
                // hasPassed marker is cleared.
                if (animations[player].isFinished()) {
                    setAction(player, 0);
                    hasPassed[player] = false;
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
        if (isKeyPressed(64) || teamControlMode[team[player]] == 0 && teamKicking[team[player]] == 1 && teamPendingCount[team[player]] == 0) {
            clearKeys();
            flags[player] |= 0x200;
            selectPlayer(findReceiver(player));
        }
    }

    /**
     * Steers a player from the direction keys, records key presses for combos, and on defence
     * tries tackles. Actions 10 and 41 ignore all input.
     */
    public final void updateControlledPlayer(int player) {
        if (playerAction[player] != 10 && playerAction[player] != 41) {
            // The selected player accelerates by 6 per frame and the others by 3. Without input,
            // the speed always decays by 3 per frame toward zero.
            int speedStep = 3;
            if (getSelectedPlayer() == player) {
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
                setAction(player, 0);
            } else {
                // The dive (2), sidestep (9) and 30 actions are not overwritten by the plain run
                // action.
                if (playerAction[player] != 2 && playerAction[player] != 9 && playerAction[player] != 30) {
                    setAction(player, 1);
                }
                updateDirection(player);
            }
            // Only the first matching key in this order is recorded each frame. With no key held,
            // heldKey is reset to -1.
            if (isKeyPressed(512)) {
                recordKey(512);
            } else if (isKeyPressed(256)) {
                recordKey(256);
            } else if (isKeyPressed(128)) {
                recordKey(128);
            } else if (isKeyPressed(32)) {
                recordKey(32);
            } else if (isKeyPressed(64)) {
                recordKey(64);
            } else if (isKeyPressed(16)) {
                recordKey(16);
            } else if (isKeyPressed(8)) {
                recordKey(8);
            } else if (isKeyPressed(4)) {
                recordKey(4);
            } else if (isKeyPressed(2)) {
                recordKey(2);
            } else if (isKeyPressed(1)) {
                recordKey(1);
            } else {
                heldKey = -1L;
            }
            // The squared distances are radii: 5184 is 72 squared for contact, 20736 is 144
            // squared for a diving reach, and 1296 is 36 squared.
            if (teamDefending[team[player]] == 1) {
                int checked = 0;
                for (int slot = 0; slot < 8; slot++) {
                    int distance;
                    if ((distance = distanceSquared(posX[opponentTeam[team[player]] * 8 + slot], posY[opponentTeam[team[player]] * 8 + slot], posX[player], posY[player])) <= 5184) {
                        // With key 64 not held and no repeated key, only the selected opponent is
                        // tackled automatically. With key 64 held or a repeated key, any opponent
                        // standing or running (actions 0 and 1) is tackled.
                        if (!isKeyPressed(64) && (keyHistory[2] == -1 || keyHistory[2] != keyHistory[1])) {
                            if (opponentTeam[team[player]] * 8 + slot == getSelectedPlayer()) {
                                tryTackle(player, opponentTeam[team[player]] * 8 + slot);
                                return;
                            }
                        } else if (playerAction[opponentTeam[team[player]] * 8 + slot] == 0 || playerAction[opponentTeam[team[player]] * 8 + slot] == 1) {
                            tryTackle(player, opponentTeam[team[player]] * 8 + slot);
                            return;
                        }
                    } else if (velocityX[player] != 0 && velocityY[player] != 0 && distance <= 20736 && isKeyPressed(64)) {
                        setAction(player, 2);
                        // Sets the dive timer to 750.
                        actionTimer[player] = 750L;
                        if (opponentTeam[team[player]] * 8 + slot == getSelectedPlayer()) {
                            targetX[player] = posX[opponentTeam[team[player]] * 8 + slot];
                            setPartner(player, opponentTeam[team[player]] * 8 + slot);
                            // When diving at the selected opponent, the diver copies that
                            // opponent's facing.
                            direction[player] = direction[partner[player]];
                            return;
                        }
                        targetX[player] = posX[player] + velocityX[player];
                        targetY[player] = posY[player] + velocityY[player];
                        setPartner(player, -1);
                        return;
                    }
                }
                // Flag 0x80000 is a recovery lock that blocks a new dive until it is cleared.
                if (isKeyPressed(64) && (flags[player] & 0x80000) == 0) {
                    if ((controlFlags & 1) != 0) {
                        setAction(player, 2);
                        actionTimer[player] = 750L;
                    } else {
                        dive(player);
                    }
                }
                if (isKeyPressed(2048)) {
                    direction[player] = 8;
                    consumeKeys();
                    setAction(player, 9);
                } else if (isKeyPressed(1024)) {
                    direction[player] = 2;
                    consumeKeys();
                    setAction(player, 9);
                }
                // key combos trigger a sidestep
                if (keyHistory[2] != -1 && (keyHistory[0] == 256 && (keyHistory[1] == 128 || keyHistory[1] == 512) && keyHistory[2] == 256
                        || keyHistory[0] == 128 && keyHistory[1] == 16 && keyHistory[2] == 128 || keyHistory[0] == 512 && keyHistory[1] == 32 && keyHistory[2] == 512)) {
                    if (keyHistory[1] != 128 && keyHistory[0] != 128) {
                        direction[player] = 2;
                    } else {
                        direction[player] = 8;
                    }
                    consumeKeys();
                    setAction(player, 9);
                    return;
                }
            } else {
                if (isKeyPressed(1)) {
                    // The & 0x7fffffff clears the sign bit, so the % 2 is 0 or 1 and the sidestep
                    // side is a coin flip.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                        direction[player] = 8;
                    } else {
                        direction[player] = 2;
                    }
                    consumeKeys();
                    setAction(player, 9);
                }
                if (isKeyPressed(1024)) {
                    consumeKeys();
                    setAction(player, 31);
                }
                if (isKeyPressed(2048)) {
                    consumeKeys();
                    setAction(player, 22);
                }
                if (keyHistory[2] != -1) {
                    // Pressing the same key twice in a row picks a move by that key. Key 64 picks
                    // a spin to a random side, key 1 a dive, and any other key action 22.
                    if (keyHistory[2] == keyHistory[1]) {
                        if (keyHistory[2] == 64) {
                            if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 == 1) {
                                direction[player] = 8;
                                setAction(player, 31);
                            } else {
                                direction[player] = 2;
                                setAction(player, 31);
                            }
                        } else if (keyHistory[2] == 1) {
                            setAction(player, 2);
                        } else {
                            setAction(player, 22);
                        }
                        consumeKeys();
                        return;
                    }
                    if (keyHistory[0] == 4 && (keyHistory[1] == 2 || keyHistory[1] == 8) && keyHistory[2] == 4
                            || keyHistory[0] == 2 && keyHistory[1] == 16 && keyHistory[2] == 2 || keyHistory[0] == 8 && keyHistory[1] == 32 && keyHistory[2] == 8) {
                        if (keyHistory[1] != 2 && keyHistory[0] != 2) {
                            direction[player] = 2;
                        } else {
                            direction[player] = 8;
                        }
                        consumeKeys();
                        setAction(player, 9);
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
        flags[player] |= 8;
        if (movingForward != 0) {
            applyVelocity(player, maxSpeed[player]);
            setAction(player, 1);
            return;
        }
        applyVelocity(player, 15);
        setAction(player, 7);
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
        if ((flags[player] & 0x80000) != 0 && actionTimer[player] == 0L) {
            flags[player] &= ~0x80000;
        }
        if (!ballReleased[player] && playerAction[player] == 8) {
            // The throw counts as released once animation frame 2 is reached. After that the flag
            // is not recomputed.
            ballReleased[player] = animations[player].frame >= 2;
        }
        switch (playerAction[player]) {
            case 3:
            case 11:
            case 42:
                if (animations[player].isFinished()) {
                    tackleInProgress = false;
                    flags[player] &= ~0x40100;
                    // The lie-down time is 2 or 3 times 750, chosen at random. Action 4 then waits
                    // for actionTimer to reach zero.
                    actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setAction(player, 4);
                    // The animation's end offset is added to the position, so the standing pose
                    // starts where the fall ended.
                    posX[player] += animations[player].getOffsetX();
                    posY[player] += animations[player].getOffsetY();
                }
                return true;
            case 4:
                if (actionTimer[player] == 0L) {
                    if (teamDefending[team[player]] == 0 && (matchPhase == 14 || matchPhase == 15)) {
                        setAction(player, 39);
                    } else {
                        setAction(player, 12);
                    }
                }
                return true;
            case 9:
            case 31:
                if (animations[player].isFinished()) {
                    flags[player] &= ~0x400000;
                    setAction(player, 1);
                    return false;
                }
                applyVelocity(player, maxSpeed[player]);
                return true;
            case 10:
            case 41:
                if (animations[player].isFinished()) {
                    tackleInProgress = false;
                    flags[player] &= ~0x40100;
                    actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    setAction(player, 4);
                    posX[player] += animations[player].getOffsetX();
                    posY[player] += animations[player].getOffsetY();
                } else if (partner[player] >= 0) {
                    // The >> operator binds looser than +, so the sum of both players' velocities
                    // is shifted. For example, 8 + 4 gives a move of 3.
                    posX[player] += velocityX[player] + velocityX[partner[player]] >> 2;
                    posY[player] += velocityY[player] + velocityY[partner[player]] >> 2;
                }
                return true;
            case 12:
            case 25:
            case 36:
            case 37:
            case 38:
                if (animations[player].isFinished()) {
                    setAction(player, 0);
                    return false;
                }
                return true;
            case 24:
                if (animations[player].isFinished()) {
                    flags[player] |= 0x4000000;
                    // There is about an 81% chance (values 0..80 of 100) of breaking free with a
                    // 1500 recovery lock. Otherwise the player goes down with action 13.
                    if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 100 + 0 <= 80) {
                        flags[player] &= ~0x40100;
                        flags[player] |= 0x80000;
                        actionTimer[player] = 1500L;
                        setAction(player, 1);
                        return false;
                    }
                    setAction(player, 13);
                }
                return true;
            case 35:
                flags[player] |= 0x1000000;
                if (animations[player].isFinished()) {
                    setAction(player, 0);
                    return false;
                }
                return true;
            case 39:
            case 40:
                if (animations[player].isFinished()) {
                    setAction(player, 38);
                    return false;
                }
                return true;
            default:
                // Flag 0x40000 marks a player held in a pile. Flag 0x100000 decides whether the
                // pile ends in a fall (3) or a release with the recovery lock.
                if ((flags[player] & 0x40000) != 0) {
                    if (actionTimer[player] == 0L) {
                        flags[player] &= ~0x40100;
                        if ((0x100000 & flags[player]) != 0) {
                            setAction(player, 3);
                        } else {
                            flags[player] |= 0x80000;
                            actionTimer[player] = 1500L;
                            setAction(player, 37);
                        }
                        setPartner(player, -1);
                        flags[player] &= ~0x100000;
                        offsetX[player] = 0;
                        offsetY[player] = 0;
                    } else {
                        int carrier;
                        // The pile ends early when the opposing carrier is at or behind
                        // forwardLimitY. A carrier index of 0 does not count, because the test is
                        // > 0.
                        if ((carrier = ballCarrier[opponentTeam[team[player]]]) > 0 && carrierState[carrier] == 0 && teamKicking[team[player]] == 0 && posY[carrier] <= forwardLimitY) {
                            flags[player] &= ~0x100000;
                            actionTimer[player] = 0L;
                            if (partner[player] != -1) {
                                flags[partner[player]] &= ~0x100000;
                                actionTimer[partner[player]] = 0L;
                            }
                        }
                        // With nobody selected and no ball in flight, the pile is ended at once.
                        if (getSelectedPlayer() == -1 && ballTimer == 0L) {
                            actionTimer[player] = 0L;
                            if (partner[player] != -1) {
                                actionTimer[partner[player]] = 0L;
                            }
                        }
                        if (teamKicking[team[player]] == 0) {
                            // nearby opponents in role 6 join the pile
                            for (int slot = 0; slot < 8; slot++) {
                                int other = opponentTeam[team[player]] * 8 + slot;
                                // A joiner copies the current actionTimer, so every player in the
                                // pile is released at the same time.
                                if (role[other] == 6 && (flags[other] & 0x40000) == 0 && distanceSquared(posX[other], posY[other], posX[player], posY[player]) <= 1296) {
                                    setAction(other, 13);
                                    setPartner(other, player);
                                    actionTimer[other] = actionTimer[player];
                                    flags[other] |= 0x40000;
                                    velocityX[other] = 0;
                                    velocityY[other] = 0;
                                }
                            }
                        }
                        if (partner[player] < 0) {
                            return false;
                        }
                    }
                    return true;
                }
                // A diving player within 36 units of its partner tackles. A dive with no velocity
                // is first aimed at the ball target at twice maxSpeed.
                if (playerAction[player] == 2) {
                    if (partner[player] >= 0 && 1296 >= distanceSquared(posX[player], posY[player], posX[partner[player]], posY[partner[player]])) {
                        tryTackle(player, partner[player]);
                        return true;
                    }
                    if (velocityX[player] == 0 && velocityY[player] == 0) {
                        targetX[player] = ballTargetX;
                        targetY[player] = ballTargetY;
                        moveToTarget(player, maxSpeed[player] << 1);
                    }
                    if (!animations[player].isFinished()) {
                        applyVelocity(player, maxSpeed[player] << 1);
                    } else {
                        setAction(player, 4);
                        actionTimer[player] = ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 + 0 + 2) * 750;
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * In the end zone, scores at once except in phase 10 before the event is handled. There the
     * celebration runs first, halves playTimer and picks a variant: 0..7 for the selected player,
     * 0..2 for others.
     */
    public final void handleEndZone(int player) {
        if (checkEndZone(player, 0, 0) > 0) {
            if (matchPhase != 10 || eventHandled) {
                scoreTouchdown(player);
                return;
            }
            if (playerAction[player] != 36) {
                playTimer /= 2L;
                setAction(player, 36);
                specialAnimationStarted = true;
                if (player == getSelectedPlayer()) {
                    celebrationVariant[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 8 + 0;
                    return;
                }
                celebrationVariant[player] = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 3 + 0;
                return;
            }
        } else {
            // Action 30 keeps its own pace. All other actions run toward the target at speed 20.
            if (playerAction[player] == 30) {
                moveToTarget(player, maxSpeed[player]);
                return;
            }
            setAction(player, 1);
            moveToTarget(player, 20);
        }
    }
}
