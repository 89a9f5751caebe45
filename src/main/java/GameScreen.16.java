import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
	public static Graphics screenGraphics;
	public static String messageText;
	public static long startTime;
	public static long elapsedTime;
	public static int gameState;
	public static int nextState;
	public static int menuIndex;
	public static int menuCount;
	public static int frameCount3;
	public static boolean paused;
	public static boolean soundOn;
	public static int[] frameColors;
	public static int scrollX;
	public static int scrollY;
	public static int scrollSpeed;
	public static int cursorX2;
	public static int cursorY2;
	public static int cursorDeltaX;
	public static int cursorDeltaY;
	public static boolean paused3;
	public static int pendingAction;
	public static boolean autoPlay3;
	public static int score;
	public static long lastTick;
	public static int colCount;
	public static byte[] fontData;
	Image cachedImage;
	public static int hudX;
	public static int[] scoreTable;
	public static int[] groupCounts;
	public static Image iconImage2;
	int bottomLimit;
	int aiLevel;
	int pickedUnit;
	boolean autoPlay;
	int panicLevel;
	int ballState;
	int cursorY;
	int targetX;
	int targetY;
	long ballTimer;
	int inputFlags;
	byte[][] frameCodes;
	int[] actorType;
	int[] velX;
	int[] velY;
	int[] animState3;
	int[] prevAnimState;
	int[] posX;
	int[] posY;
	int[] targetX2;
	int[] targetY2;
	int[] groupIndex;
	byte[] animTimer;
	int[] targetIndex;
	int[] activeFlags;
	int[] lockCount;
	int[] crowdLevel;
	int[] moveSpeed;
	int[] flags;
	Sprite[] sprites;
	int[] unitClass;
	int[] pathLength;
	int[] action;
	int[] carryState;
	int[][] damageLow;
	int[][] damageHigh;
	int[] extraB;
	int[] leaderIndex;
	int[] teamBase;
	int[] baseX;
	int[] baseY;
	boolean[] blockedTile;
	int[] groupType;
	int[] aiLevel2;
	int[] canAttack;
	int[] canGather;
	int[] animIds;
	int activeUnit2;

	public final void planStep(int[] outBuf, int gidx) {
		long totalX = 0L;
		long totalY = 0L;
		int numUnitsInGroup = 0;
		targetX2[gidx] = posX[gidx];
		targetY2[gidx] = posY[gidx];
		targetY2[gidx] += 23;
		for (int groupCapture = 0; groupCapture < 8; groupCapture++) {
			// Each team owns 8 consecutive unit slots starting at teamBase * 8.
			int i = teamBase[groupIndex[gidx]] * 8 + groupCapture;
			int dist = distanceSquared(posX[i], posY[i], posX[gidx], posY[gidx]);
			// Only units at least 23 below this one and within 180 (180*180 = 32400) are counted;
			// the loop also visits gidx itself, which fails the 23-below test.
			if (posY[i] >= posY[gidx] + 23 && dist < 32400) {
				numUnitsInGroup++;
				totalX += (long) posX[i];
				totalY += (long) posY[i];
			}
		}
		// A zero sum doubles as "no nearby unit counted", so numUnitsInGroup is at least 1 in the
		// final branch and the divisions cannot divide by zero. A qualifying unit sitting exactly
		// at the origin is also treated as none.
		if ((totalX == 0 && totalY == 0) || Math.abs(posX[gidx]) > 736) {
			targetX2[gidx] = posX[gidx];
			targetY2[gidx] = posY[gidx] + 232;
			setAction(gidx, 1);
		} else if ((flags[gidx] & 1 << 22) == 0) {
			if (tryRetreat(gidx, true)) {
				return;
			}
		} else {
			// step sideways away from the average position of the nearby opponents
			int xav = (int) (totalX / numUnitsInGroup);
			int yav = (int) (totalY / numUnitsInGroup);
			int dx = xav - posX[gidx];
			int dy = yav - posY[gidx];
			int offsetX;
			int offsetY;
			if (dx < 0) {
				// The offset turns (dx, dy) by a quarter turn and biases it by 116, so the result
				// points sideways from the average. For example, dx = -40, dy = 10 gives offsetX =
				// 106, offsetY = 76.
				int side = -116 - dx;
				offsetX = 116 - dy;
				offsetY = -side;
			} else {
				int side = 116 - dx;
				offsetX = dy - 116;
				offsetY = side;
			}
			targetX2[gidx] = posX[gidx] + offsetX;
			targetY2[gidx] = posY[gidx] + offsetY;
			if (actorType[gidx] != 22) {
				setAction(gidx, 1);
			}
		}
		// The target is never allowed above the current row, so every branch moves the unit
		// downward or level.
		if (targetY2[gidx] < posY[gidx]) {
			targetY2[gidx] = posY[gidx];
		}
		steerUnit(gidx, moveSpeed[gidx]);
		stepPath(gidx, 0, 0);
	}

	public final int scoreAttack(int[] outBuf, int gidx) {
		if (gidx != selectedUnit()) {
			outBuf[2] = 0;
		} else {
			if (posY[gidx] >= baseY[groupIndex[gidx]]) {
				outBuf[2] = 98;
			} else {
				outBuf[2] = 90;
			}
		}
		return outBuf[2];
	}

	public final void chooseTarget(int[] outBuf, int gidx) {
		if ((flags[gidx] & 1) != 0) {
			flags[gidx] &= ~1;
			followPath(gidx);
		}
		if (selectedUnit() >= 0 && posY[selectedUnit()] > bottomLimit) {
			setTarget(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		} else if (targetIndex[gidx] == -1) {
			setTarget(gidx, findNearestUnit(gidx, 3 * 65, 6, 180 * 180, -1, 0));
			if (targetIndex[gidx] == -1) {
				setTarget(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
			}
		}
		if (targetIndex[gidx] < 0) {
			if (animTimer[gidx] < pathLength[gidx] - 1) {
				stepPath(gidx, 3, 0);
				setAction(gidx, 1);
				steerUnit(gidx, moveSpeed[gidx]);
			} else {
				setAction(gidx, 0);
			}
		} else {
			if (moveUnitTo(gidx, 1, 0, moveSpeed[gidx]) >= 0) {
				stepPath(gidx, 0, 0);
			}
		}
	}

	public final int scoreSupport2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		int selected = selectedUnit();
		if (outBuf[1] == 11) {
			outBuf[2] += 80;
		}
		// A unit that is itself the selected one still gets the first +5 but not the second.
		if (selected >= 0 && groupIndex[selected] == groupIndex[gidx])
			outBuf[2] += 5;
		if (selected >= 0 && selected != gidx && groupIndex[selected] == groupIndex[gidx]
				&& posY[selected] > bottomLimit) {
			outBuf[2] += 5;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void moveToRally(int[] outBuf, int gidx) {
		if (leaderIndex[teamBase[groupIndex[gidx]]] == -1 && canGather[groupIndex[gidx]] == 4) {
			if (cursorY < posY[gidx]) {
				setAction(gidx, 0);
				return;
			}
		}
		if (this.ballTimer != 0 && ballState > 0)
			outBuf[3] = 1;
		boolean flag = false;
		// Bit 11 marks a detour mode. It is entered only when bits 0 and 1 are both set, and both
		// are cleared on entry.
		if ((flags[gidx] & 1) != 0 && (flags[gidx] & 1 << 1) != 0) {
			flags[gidx] &= ~3;
			flags[gidx] |= 1 << 11;
			followPath(gidx);
		}
		if ((flags[gidx] & 1 << 11) != 0) {
			flag = true;
		} else {
			if (moveUnitTo(gidx, 33, 0, moveSpeed[gidx]) < 0)
				return;
			if (unitClass[gidx] == 6 && aiLevel == 3)
				return;
			stepPath(gidx, 0, 0);
			flags[gidx] |= 1 << 24;
		}
		if (flag) {
			targetX2[gidx] = posX[gidx];
			if (groupType[groupIndex[gidx]] == 0) {
				targetY2[gidx] = posY[gidx] + 232;
			} else {
				targetY2[gidx] = posY[gidx] - 232;
			}
			// && binds tighter than ||, so reaching canGather 4 alone ends the detour.
			if (Math.abs(posY[gidx] - cursorY) < 232 && autoPlay || canGather[groupIndex[gidx]] == 4)
				flags[gidx] &= ~(1 << 11);
			setAction(gidx, 1);
			if (outBuf[3] == 1) {
				steerUnit(gidx, moveSpeed[gidx]);
			} else {
				// Outside the outBuf[3] == 1 state, the detour runs at a quarter of the normal
				// speed.
				steerUnit(gidx, moveSpeed[gidx] >> 2);
			}
			stepPath(gidx, 0, 0);
		}
	}

	public final int scoreRetreat2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (canGather[groupIndex[gidx]] == 2 || canGather[groupIndex[gidx]] == 4) {
			// The bonus applies when no unit is selected or the selected one belongs to another
			// group. A selected unit in the same group instead takes away 95, so the score can go
			// negative.
			if (selectedUnit() < 0 || selectedUnit() >= 0 && groupIndex[selectedUnit()] != groupIndex[gidx]) {
				outBuf[2] += 95;
			}
		}
		if (selectedUnit() >= 0 && groupIndex[selectedUnit()] == groupIndex[gidx])
			outBuf[2] -= 95;
		return outBuf[2];
	}

	public final void updateZone(int[] outBuf, int gidx) {
		boolean flag = false;
		// Bits 4 to 7 of flags are the zone bits. crowdLevel is recomputed only while any of them
		// is set; otherwise the old value is kept.
		int zoneBits = flags[gidx] & 15 << 4;
		if (zoneBits != 0) {
			int closestDist = 0;
			for (int slot = 0; slot < 8; slot++) {
				int i = teamBase[groupIndex[gidx]] * 8 + slot;
				int dist2 = distanceSquared(posX[gidx], posY[gidx], posX[i], posY[i]);
				// A distance of 0 also resets the minimum, so a unit on top of this one never
				// counts as the closest. This includes gidx itself when it falls in the scanned
				// slots.
				if (dist2 < closestDist || closestDist == 0) {
					closestDist = dist2;
				}
			}
			// The thresholds give crowdLevel 0 under 36, 1 under 72 and 2 beyond that.
			if (closestDist < (36) * 36) {
				crowdLevel[gidx] = 0;
			} else if (closestDist < (72) * 72) {
				crowdLevel[gidx] = 1;
			} else {
				crowdLevel[gidx] = 2;
			}
		}
		if (gidx == pickedUnit) {
			steerUnit(gidx, moveSpeed[gidx]);
			setAction(gidx, 1);
			stepPath(gidx, 0, 0);
		} else {
			if ((flags[gidx] & 1) != 0) {
				flags[gidx] &= ~1;
				if ((flags[gidx] & 1 << 1) != 0) {
					flags[gidx] &= ~(1 << 1);
					flags[gidx] |= 1 << 11;
					followPath(gidx);
				}
			}
			if ((flags[gidx] & 1 << 11) != 0) {
				flag = true;
			}
			if (flag) {
				steerUnit(gidx, moveSpeed[gidx]);
				stepPath(gidx, 3, 0);
				// The detour flag (bit 11) clears at the path end or at the horizontal edge at
				// 736.
				if (animTimer[gidx] >= pathLength[gidx] - 1 || posX[gidx] <= -736 || posX[gidx] >= 736)
					flags[gidx] &= ~(1 << 11);
			} else if (posY[gidx] > -1196 && posY[gidx] < 1196) {
				if (posX[gidx] > -680 && posX[gidx] < 680) {
					// pathLength must be at least 2 here, because the last two path entries are
					// read.
					if (animTimer[gidx] == pathLength[gidx] - 1
							&& damageHigh[gidx][pathLength[gidx] - 1] < damageHigh[gidx][pathLength[gidx] - 2]) {
						velX[gidx] = 0;
						velY[gidx] = 0;
						setAction(gidx, 21);
					} else {
						targetX2[gidx] = posX[gidx]
								+ (damageLow[gidx][pathLength[gidx] - 1] - damageLow[gidx][pathLength[gidx] - 2]);
						targetY2[gidx] = posY[gidx]
								+ (damageHigh[gidx][pathLength[gidx] - 1] - damageHigh[gidx][pathLength[gidx] - 2]);
						steerUnit(gidx, moveSpeed[gidx]);
						setAction(gidx, 1);
						stepPath(gidx, 0, 0);
					}
				} else {
					targetX2[gidx] = posX[gidx];
					targetY2[gidx] = posY[gidx] + 232;
					steerUnit(gidx, moveSpeed[gidx]);
					stepPath(gidx, 0, 0);
				}
			} else {
				setAction(gidx, 0);
			}
		}
		flags[gidx] |= 1 << 24;
	}

	public final int scoreFlank(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (gidx == selectedUnit())
			return 0;
		if (canGather[groupIndex[gidx]] != 3 && groupType[groupIndex[gidx]] == 0) {
			if (selectedUnit() == findFreeSlot(groupIndex[gidx]) || selectedUnit() == -1) {
				outBuf[2] += 50;
			}
		}
		if (outBuf[1] == 9) {
			outBuf[2] += 30;
		}
		if (animTimer[gidx] < pathLength[gidx] - 1) {
			outBuf[2] += 20;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void engageUnit(int[] outBuf, int gidx) {
		outBuf[4]++;
		if (canGather[groupIndex[gidx]] == 0)
			activeUnit2 = gidx;
		// A pending path bit is consumed only for paths longer than one step.
		if ((flags[gidx] & 1) != 0 && pathLength[gidx] > 1) {
			flags[gidx] &= ~1;
			if ((flags[gidx] & 1 << 1) != 0) {
				flags[gidx] |= 1 << 11;
				followPath(gidx);
			}
		}
		if (gidx != leaderIndex[groupIndex[gidx]]) {
			if (outBuf[3] == 1 && (flags[gidx] & 1 << 9) == 0) {
				setAction(gidx, 0);
				return;
			}
			flags[gidx] |= (1 << 25);
		} else {
			// If no target is found, bit 15 is set and outBuf[4] is forced to 40, which turns off
			// the outBuf[4] < 40 bonus in scoreHold.
			setTarget(gidx, findNearestUnit(gidx, 168, 1, 0, -1, 0));
			if (targetIndex[gidx] == -1) {
				flags[gidx] |= (1 << 15);
				outBuf[4] = 40;
				return;
			}
			if (actorType[gidx] != 8 && actorType[gidx] != 26 && pathLength[gidx] > 1) {
				steerUnit(gidx, moveSpeed[gidx]);
				setAction(gidx, 1);
				stepPath(gidx, 5, 0);
			} else {
				if (carryState[gidx] == 0) {
					moveUnitTo(gidx, 2, 0, moveSpeed[gidx]);
					stepPath(gidx, 0, 0);
				}
			}
			if (carryState[gidx] == 0) {
				int dist = distanceSquared(posX[gidx], posY[gidx], posX[targetIndex[gidx]], posY[targetIndex[gidx]]);
				// Engagement happens within 72 units, and only while outBuf[3] is still 0.
				if (dist < 72 * 72 && outBuf[3] == 0) {
					selectSlot(targetIndex[gidx]);
					setAction(gidx, 25);
					activeUnit2 = targetIndex[gidx];
					if (blockedTile[groupIndex[gidx]]) {
						setSelectedGroup(targetIndex[gidx]);
					}
				}
			} else {
				if (animTimer[gidx] >= pathLength[gidx] - 1 && gidx == leaderIndex[groupIndex[gidx]]
						&& animIds[groupIndex[gidx]] != 26) {
					updateUnit(gidx, 26);
					outBuf[3] = 1;
				}
			}
		}
	}

	public final int scoreHold(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (canGather[groupIndex[gidx]] == 1) {
			outBuf[2] += 60;
		}
		if ((flags[gidx] & 1 << 1) != 0 || targetIndex[gidx] >= 0 || outBuf[4] < 40) {
			if (animIds[groupIndex[gidx]] != 26 || animTimer[gidx] < pathLength[gidx] - 1
					|| gidx != leaderIndex[groupIndex[gidx]]) {
				outBuf[2] += 30;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void advanceUnit(int[] outBuf, int gidx) {
		if (aiLevel2[groupIndex[gidx]] == 4) {
			if (actorType[gidx] != 3) {
				setAction(gidx, 3);
			}
			return;
		}
		if ((flags[gidx] & 2) != 0) {
			followPath(gidx);
		}
		// A single-step path counts as unfinished for this check only.
		if ((animTimer[gidx] < pathLength[gidx] - 1 || pathLength[gidx] == 1) && gidx != leaderIndex[groupIndex[gidx]]) {
			if ((inputFlags & 1 << 2) != 0) {
				flags[gidx] |= (1 << 25);
			}
		}
		if (animTimer[gidx] < pathLength[gidx] - 1 && gidx == leaderIndex[groupIndex[gidx]]) {
			// outBuf[4] == 1 is the normal advance. Any other value makes the unit drop its target
			// and move slowly at speed 15 in action 7.
			if (outBuf[4] == 1) {
				steerUnit(gidx, moveSpeed[gidx]);
				if (extraB[gidx] == animTimer[gidx]) {
					if (actorType[gidx] == 0) {
						outBuf[4] = 0;
					} else {
						setTarget(gidx, extraB[gidx]);
						setAction(gidx, 25);
					}
				} else {
					setAction(gidx, 1);
				}
			} else {
				setTarget(gidx, -1);
				steerUnit(gidx, 15);
				flags[gidx] |= (1 << 3);
				setAction(gidx, 7);
			}
			stepPath(gidx, 5, 7);
		} else {
			if ((flags[gidx] & 1 << 9) != 0) {
				if (actorType[gidx] != 8) {
					if (targetIndex[gidx] == -1) {
						setAction(gidx, 7);
						velX[gidx] = 0;
						velY[gidx] = 0;
						setTarget(gidx, seekTarget(outBuf, gidx));
					}
				}
				if (targetIndex[gidx] >= 0) {
					// pickedUnit then receives the stored targetX/targetY as its destination, and
					// updateZone later drives it directly.
					pickedUnit = targetIndex[gidx];
					inputFlags &= ~(1 << 2);
					updateUnit(gidx, 8);
					targetX2[pickedUnit] = targetX;
					targetY2[pickedUnit] = targetY;
					activeUnit2 = targetIndex[gidx];
				}
			} else {
				setAction(gidx, 0);
			}
		}
		outBuf[3]++;
	}

	public final int scoreCapture(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (canGather[groupIndex[gidx]] == 0)
			outBuf[2] += 60;
		// This divides by frameCodes[gidx][0], so that byte must be nonzero. A negative value
		// makes the limit negative and the bonus never applies.
		if (outBuf[3] < 4000 / frameCodes[gidx][0] && targetIndex[gidx] != gidx && canGather[groupIndex[gidx]] != 26) {
			outBuf[2] += 30;
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		// At aiLevel 4 this behaviour is ruled out entirely with -1, however high its score.
		if (aiLevel == 4) {
			return -1;
		}
		return outBuf[2];
	}

	public final int findNearestEnemy(int i, boolean forceChase) {
		int closestDist = 0;
		int nearestGroup = 3;
		int closestUnit = -1;
		for (int j = 0; j < 8; j++) {
			int other = groupIndex[i] * 8 + j;
			if (!isGroundKind(other) && action[other] == 9 && (flags[other] & (1 << 18)) == 0) {
				int dist = distanceSquared(posX[i], posY[i], posX[other], posY[other]);
				// lower lock count wins; on a tie the farther unit is taken
				if (nearestGroup >= lockCount[other] && (nearestGroup != lockCount[other] || closestDist < dist)
						&& (animTimer[other] >= pathLength[other] - 1 || forceChase)) {
					closestUnit = other;
					closestDist = dist;
					nearestGroup = lockCount[other];
				}
			}
		}
		return closestUnit;
	}

	public final int seekTarget(int[] outBuf, int gidx) {
		boolean flag = false;
		for (int j = 0; j < 8; j++) {
			int m = teamBase[groupIndex[gidx]] * 8 + j;
			// 34992 is 108*108*3. Only the first team unit inside that range has any effect,
			// because the loop breaks after it.
			if (distanceSquared(posX[gidx], posY[gidx], posX[m], posY[m]) > 34992) {
				continue;
			}
			// This nudges the unit one step up each time a nearby team unit is found, so it
			// mutates the position as a side effect of choosing a target.
			posY[gidx]--;
			// When panicLevel is exactly 50, outBuf[3] grows by 80 and the chase is not forced.
			// Otherwise the chase is forced only if the group's blockedTile flag is false.
			if (panicLevel == 50) {
				outBuf[3] += 80;
			} else if (!blockedTile[groupIndex[gidx]]) {
				flag = true;
			}
			break;
		}
		return findNearestEnemy(gidx, flag);
	}

	public final void pursueTarget(int[] outBuf, int gidx) {
		if ((flags[gidx] & 1) != 0) {
			flags[gidx] &= ~1;
			followPath(gidx);
		}
		if (targetIndex[gidx] == -1) {
			setTarget(gidx, findNearestUnit(gidx, 3 * 65, 6, 360 * 360, -1, 0));
		}
		if (targetIndex[gidx] >= 0) {
			flags[gidx] &= ~(1 << 3);
			// This branch runs only when the unit is farther from the slot unit than the target
			// is; findFreeSlot is called again for every coordinate and must return the same slot
			// throughout.
			if (distanceSquared(posX[gidx], posY[gidx], posX[findFreeSlot(groupIndex[gidx])],
					posY[findFreeSlot(groupIndex[gidx])]) > distanceSquared(posX[targetIndex[gidx]],
							posY[targetIndex[gidx]], posX[findFreeSlot(groupIndex[gidx])],
							posY[findFreeSlot(groupIndex[gidx])])) {
				// head for the midpoint between the target and the group's slot unit
				targetX2[gidx] = posX[targetIndex[gidx]] - posX[findFreeSlot(groupIndex[gidx])];
				targetY2[gidx] = posY[targetIndex[gidx]] - posY[findFreeSlot(groupIndex[gidx])];
				// The halved difference added to the slot position gives the midpoint. Shifting
				// right rounds toward negative infinity, so a difference of -5 gives -3.
				targetX2[gidx] = targetX2[gidx] >> 1;
				targetY2[gidx] = targetY2[gidx] >> 1;
				targetX2[gidx] += posX[findFreeSlot(groupIndex[gidx])];
				targetY2[gidx] += posY[findFreeSlot(groupIndex[gidx])];
				setAction(gidx, 1);
				steerUnit(gidx, moveSpeed[gidx]);
				if (distanceSquared(posX[gidx], posY[gidx], posX[targetIndex[gidx]],
						posY[targetIndex[gidx]]) <= (36) * (36)) {
					if (tryEngage(gidx, targetIndex[gidx]))
						return;
				}
			} else {
				if (moveUnitTo(gidx, 1, 0, moveSpeed[gidx]) < 0)
					return;
			}
			stepPath(gidx, 0, 0);
			prevAnimState[gidx] = animState3[gidx];
			int dx = posX[targetIndex[gidx]] - posX[gidx];
			int dy = posY[targetIndex[gidx]] - posY[gidx];
			animState3[gidx] = 0;
			// The direction bits are 1 = down, 2 = right, 4 = up and 8 = left. A zero offset falls
			// back to 1 so that some facing is always set.
			if (dy < 0) {
				animState3[gidx] |= 4;
			} else if (dy > 0) {
				animState3[gidx] |= 1;
			}
			if (dx > 0) {
				animState3[gidx] |= 2;
			} else if (dx < 0) {
				animState3[gidx] |= 8;
			}
			if (animState3[gidx] == 0) {
				animState3[gidx] |= 1;
			}
		} else {
			if (animTimer[gidx] < pathLength[gidx] - 1) {
				stepPath(gidx, 5, 0);
				steerUnit(gidx, moveSpeed[gidx]);
				if (unitClass[gidx] == 21) {
					if (posX[gidx] > baseX[groupIndex[gidx]]) {
						animState3[gidx] = 3;
					} else {
						animState3[gidx] = 9;
					}
				} else {
					if (unitClass[gidx] == 1 || unitClass[gidx] == 2) {
						if (posX[gidx] > baseX[groupIndex[gidx]]) {
							animState3[gidx] = 2;
						} else {
							animState3[gidx] = 8;
						}
					} else {
						animState3[gidx] = 1;
					}
				}
			} else {
				if (leaderIndex[groupIndex[gidx]] >= 0) {
					if (targetIndex[gidx] == -1) {
						// jam starts near the int maximum so that the first qualifying candidate
						// always replaces it.
						int jam = 999999999;
						for (int l = 0; l < 8; l++) {
							int m = teamBase[groupIndex[gidx]] * 8 + l;
							int dj;
							// The pick is the candidate minimising squared distance to the slot
							// unit times lockCount. A candidate with lockCount 0 scores 0 and wins
							// at once. Products past int range wrap negative and also win.
							if ((targetIndex[m] == findFreeSlot(groupIndex[gidx]) || activeFlags[m] == 1
									|| action[m] == 6)
									&& (dj = distanceSquared(posX[findFreeSlot(groupIndex[gidx])],
											posY[findFreeSlot(groupIndex[gidx])], posX[m], posY[m])
											* lockCount[m]) < jam) {
								setTarget(gidx, m);
								jam = dj;
							}
						}
					}
					if (targetIndex[gidx] >= 0) {
						if (moveUnitTo(gidx, 1, 0, moveSpeed[gidx]) < 0)
							return;
						stepPath(gidx, 0, 0);
						return;
					}
				}
				setAction(gidx, 0);
			}
		}
	}

	public final int scoreDefend2(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (outBuf[1] == 8) {
			outBuf[2] += 80;
		}
		if (canGather[groupIndex[gidx]] != 3 && groupType[groupIndex[gidx]] == 0) {
			if (selectedUnit() != findFreeSlot(groupIndex[gidx]) && selectedUnit() >= 0
					&& outBuf[1] == 9) {
				outBuf[2] += 20;
			}
		}
		if (outBuf[2] > 100)
			outBuf[2] = 100;
		return outBuf[2];
	}

	public final void reviewFormation(int[] outBuf, int i) {
		if (canAttack[groupIndex[i]] == 0 && ((canGather[groupIndex[i]] == 1 && aiLevel2[groupIndex[i]] == 2)
				|| (canGather[groupIndex[i]] == 0 && aiLevel2[groupIndex[i]] == 3))) {
			setAction(i, 0);
			return;
		}
		if (canGather[groupIndex[i]] == 4) {
			if (outBuf[3] == 0 && (flags[i] & (1 << 9)) == 0) {
				flags[i] |= (1 << 25);
				return;
			} else if ((flags[i] & (1 << 9)) != 0) {
				int dist = distanceSquared(baseX[groupIndex[i]], baseY[groupIndex[i]], posX[i], posY[i]);
				// Beyond 360 from the group base the unit switches to action 20; nearer, it
				// switches to action 6 unless a spawn fires.
				if (dist > (360) * (360)) {
					setAction(i, 20);
				} else {
					if (actorType[i] == 6) {
						if (sprites[i].frame >= 3) {
							spawnUnit(outBuf, i);
							return;
						}
					}
					setAction(i, 6);
				}
				targetX2[i] = posX[i];
				targetY2[i] = posY[i] + 23;
				steerUnit(i, moveSpeed[i]);
				stepPath(i, 0, 0);
				return;
			} else {
				if (sprites[i].isFinished()) {
					setAction(i, 0);
				}
			}
		} else {
			if (outBuf[3] == 0) {
				int dist = moveUnitTo(i, 32, 0, moveSpeed[i]);
				stepPath(i, 0, 0);
				// 2592 is 36*36*2. The earlier outBuf[3] test already guarantees the inner check
				// holds.
				if (dist < 2592) {
					if (outBuf[3] == 0) {
						spawnUnit(outBuf, i);
						return;
					}
				}
				if (dist < (108) * (108))
					setAction(i, 6);
				else
					setAction(i, 1);
			} else {
				setAction(i, 0);
			}
		}
	}

	public final int scoreSkirmish(int[] outBuf, int gidx) {
		outBuf[2] = 0;
		if (canGather[groupIndex[gidx]] == 2 || canGather[groupIndex[gidx]] == 4) {
			outBuf[2] += 40;
		}
		if (outBuf[3] == 0)
			outBuf[2] += 60;
		return outBuf[2];
	}

	public final void setUnitBounds(int[] attrs, int unit, int w, int h, int s) {
		attrs[4] = w;
		attrs[5] = h;
		attrs[6] = s;
	}

}
