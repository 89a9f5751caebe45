import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime;
    public static long frameStartTime;
    public static long lastFrameTime;
    public static int gameState;
    public static int nextGameState;
    public static int menuState;
    public static boolean gamePaused;
    public static int frameCount;
    public static int gameMode;
    public static int selectedItem;
    public static int itemCount;
    public static int lastKey;
    public static long matchTime;
    public static long pausedTime;
    public static int screenWidth;
    public static int screenHeight;
    public static int keyStates;
    public static int keysPressed;
    public static int keysReleased;
    public static int loadingStep;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean dataLoaded;
    public static byte[] saveData;
    public static byte[] resourceData;
    public static int resourceIndex;
    int viewWidth;
    int viewHeight;
    Graphics bufferGraphics;
    public static int cameraX;
    public static int cameraY;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int[] scores;
    public static int[] statistics;
    public static int fieldOffsetX;
    public static int fieldOffsetY;
    public static Image backgroundImage;
    public static short[] colorTable;
    public static int colorIndex;
    public static Animation cursorAnimation;
    int scrollX;
    int scrollY;
    public static Image pitchImage;
    public static Image goalImage;
    public static Image shadowImage;
    public static Image ballImage;
    public static Image hudImage;
    int ballSpeed;
    int playerFormation;
    boolean mirrored;
    int matchMode;
    int controlledPlayer;
    int kickoffX;
    int kickoffY;
    int lastKicker;
    int lastKickX;
    int lastKickY;
    int matchFlags;
    byte[][] playerAttributes;
    int[] playerAction;
    int[] velocityX;
    int[] velocityY;
    int[] playerRating;
    int[] posX;
    int[] posY;
    int[] targetX;
    int[] targetY;
    int[] prevX;
    int[] prevY;
    int[] playerTeam;
    int[] markedPlayer;
    int[] playerType;
    int[] markerCount;
    int[] playerDirection;
    short[][] playerBuffer;
    int[][][] playerPaths;
    int[] pushX;
    int[] pushY;
    int[] playerSprite;
    byte[] playerSkin;
    boolean[] kicking;
    int[] playerFlags;
    Animation[] playerAnimations;
    int[] playerRole;
    int[] pointCount;
    int[] playerBehavior;
    int[] setPieceType;
    int[][] formationX;
    int[][] formationY;
    int[] behaviorParam;
    int[] setPieceX;
    int[] setPieceY;
    int[] ballHolder;
    int[] opponentTeam;
    int[] teamOriginX;
    int[] teamOriginY;
    int[] teamState;
    int[] attackerCount;
    boolean[] teamAttacking;
    int[] teamScore;
    int[] teamShots;
    int[] teamTimer;
    int[] teamCounter;
    short[][][] teamLineup;
    byte[] teamKit;
    int[] teamColor;
    int[] teamSide;
    int[] teamPossession;
    int[] teamLevel;
    int[] teamFouls;
    int[] teamCards;
    byte[][] formationData;
    int[] tacticStyle;
    int[] tacticMode;
    int[] tacticType;
    int[] teamFormation;
    short[] formationId;
    int lastPassTarget;
    int[] teamTimeout;

    public final void performKick(int player, int action) {
        if (markedPlayer[player] >= 0 && playerAction[player] != action) {
            velocityX[player] = 0;
            velocityY[player] = 0;
            setAction(player, action);
            return;
        }
        if (canKick(player)) {
            if (markedPlayer[player] >= 0) {
                aimAt(player, markedPlayer[player], 50);
                faceTowards(player, targetX[player], targetY[player]);
            } else {
                // no receiver: clear the ball towards a random wing
                targetX[player] = 1140;
                targetY[player] += posY[player] + 464;
                if ((cGloftRBPF.random.nextInt() & 0x7fffffff) % 2 == 1) {
                    targetX[player] *= -1;
                }
            }
            lastKickX = posX[player];
            lastKickY = posY[player];
            lastKicker = player;
            if (tacticType[playerTeam[player]] == 1) {
                int offset = 0;
                if (teamFormation[playerTeam[player]] == 31 || teamFormation[playerTeam[player]] == 30) {
                    offset = 46;
                    if (mirrored) {
                        offset = -46;
                    }
                }
                kickBall(targetX[player] + offset, targetY[player], 30);
            } else {
                kickBall(targetX[player], targetY[player], 50);
            }
            playerFlags[player] &= ~0x200;
            ballHolder[playerTeam[player]] = -1;
            kicking[player] = true;
        }
        if (playerAnimations[player].isFinished()) {
            setAction(player, 0);
            kicking[player] = false;
        }
    }

    /** Squared distance between two players, negative when the second one is moving away from the first. */
    public final int approachDistance(int player, int other) {
        int dist = distanceSquared(posX[player], posY[player], posX[other], posY[other]);
        if (dist <= distanceSquared(posX[player], posY[player], prevX[other], prevY[other])) {
            return dist;
        }
        return -dist;
    }

    public final void setSpeedMode(int player, int mode) {
        playerFlags[player] &= ~0x70;
        switch (mode) {
            case 0:
                playerFlags[player] |= 0x10;
                return;
            case 1:
                playerFlags[player] |= 0x20;
                return;
            case 2:
                playerFlags[player] |= 0x40;
                break;
            default:
                break;
        }
    }

    public final void addMarker(int player) {
        markerCount[player]++;
        playerFlags[player] |= 4;
    }

    public final void removeMarker(int player) {
        if (markerCount[player] > 0) {
            markerCount[player]--;
            if (markerCount[player] == 0) {
                playerFlags[player] &= ~4;
            }
        }
    }

    public final void setMarkedPlayer(int player, int target) {
        if (markedPlayer[player] != -1) {
            removeMarker(markedPlayer[player]);
        }
        markedPlayer[player] = target;
        if (markedPlayer[player] != -1) {
            addMarker(markedPlayer[player]);
        }
    }

    public final void giveBall(int player) {
        if (getBallHolder() != -1) {
            playerFlags[getBallHolder()] &= ~0x200;
        }
        ballHolder[playerTeam[player]] = player;
        ballHolder[opponentTeam[playerTeam[player]]] = -1;
        playerFlags[player] |= 0x200;
        matchFlags &= ~4;
    }

    public final int passToTeammate(int player) {
        int receiver = -1;
        if (tacticMode[playerTeam[player]] == 0 && tacticType[playerTeam[player]] == 1 && tacticStyle[playerTeam[player]] == 2) {
            for (int i = 0; i < 8; i++) {
                if (playerBehavior[8 * playerTeam[player] + i] == 1) {
                    receiver = 8 * playerTeam[player] + i;
                    break;
                }
            }
        }
        if (tacticType[playerTeam[player]] == 4 || tacticMode[playerTeam[player]] == 0 && tacticType[playerTeam[player]] == 0 && tacticStyle[playerTeam[player]] == 3) {
            for (int i = 0; i < 8; i++) {
                if (playerRole[8 * playerTeam[player] + i] == 17) {
                    receiver = 8 * playerTeam[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            for (int i = 0; i < 8; i++) {
                if (playerRole[8 * playerTeam[player] + i] == 16) {
                    receiver = 8 * playerTeam[player] + i;
                    break;
                }
            }
        }
        if (receiver == -1) {
            receiver = findKeeper(playerTeam[player]);
        }
        // close enough: hand the ball over, otherwise play it to the receiver
        if (distanceSquared(posX[player], posY[player], posX[receiver], posY[receiver]) < 5184) {
            giveBall(receiver);
            if (teamAttacking[playerTeam[player]]) {
                selectPlayer(receiver);
            }
        } else {
            lobBall(posX[receiver], posY[receiver] - 46, 30);
            ballHolder[playerTeam[player]] = -1;
            matchFlags &= ~1;
        }
        return receiver;
    }

    /** Pushes a moving player out of another one's reach; returns whether they touched. */
    public final boolean separatePlayers(int player, int other) {
        if (player != other && (playerRole[other] != 0 || playerTeam[player] != playerTeam[other]) && (velocityX[player] != 0 || velocityY[player] != 0 || pushX[player] != 0 || pushY[player] != 0)) {
            if (distanceSquared(posX[player], posY[player], posX[other], posY[other]) >= 1225) {
                return false;
            }
            int dx = posX[player] - posX[other];
            int dy = posY[player] - posY[other];
            int dist;
            if ((dist = isqrt(dx * dx + dy * dy)) != 0) {
                int moveX = dx * (35 - dist) / dist;
                int moveY = dy * (35 - dist) / dist;
                posX[player] += moveX;
                posY[player] += moveY;
                if (posX[player] == prevX[player] && posY[player] == prevY[player]) {
                    if (Math.abs(velocityX[player]) > Math.abs(velocityY[player])) {
                        posY[player] -= 5;
                    } else {
                        posX[player] += 5;
                    }
                }
            } else {
                posX[player] += 35;
            }
            return true;
        }
        return false;
    }

    public final boolean tryTackle(int player, boolean aggressive) {
        playerFlags[player] |= 0x400000;
        int choice;
        if (posY[player] > 964) {
            choice = 2;
        } else if (aggressive) {
            choice = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 4;
        } else {
            choice = (cGloftRBPF.random.nextInt() & 0x7fffffff) % 2;
        }
        if (choice < 2) {
            if (choice == 0) {
                setAction(player, 9);
            } else if (choice == 1) {
                setAction(player, 22);
            }
            setDirection(player, playerDirection[player]);
            setVelocity(player, 0, 0);
            return true;
        }
        return false;
    }

    public final void initTeams() {
        ballHolder = new int[2];
        opponentTeam = new int[2];
        teamOriginX = new int[2];
        teamOriginY = new int[2];
        teamState = new int[2];
        attackerCount = new int[2];
        teamAttacking = new boolean[2];
        teamScore = new int[2];
        teamShots = new int[2];
        teamTimer = new int[2];
        teamCounter = new int[2];
        teamLineup = new short[2][][];
        teamKit = new byte[2];
        teamColor = new int[2];
        teamSide = new int[2];
        teamPossession = new int[2];
        teamLevel = new int[2];
        teamFouls = new int[2];
        teamCards = new int[2];
        formationData = new byte[69][];
        tacticStyle = new int[2];
        tacticMode = new int[2];
        tacticType = new int[2];
        teamFormation = new int[2];
        formationId = new short[2];
        teamTimeout = new int[2];
    }

    public final void loadFormations() {
        boolean last = false;
        for (int i = 0; i < 69; i++) {
            if (i == 68) {
                last = true;
            }
            formationData[i] = loadResource(i, last, 7);
        }
        System.gc();
    }

    public final void freeTeams() {
        ballHolder = null;
        opponentTeam = null;
        teamOriginX = null;
        teamOriginY = null;
        teamState = null;
        attackerCount = null;
        teamAttacking = null;
        teamScore = null;
        teamShots = null;
        teamTimer = null;
        teamCounter = null;
        teamLineup = null;
        teamColor = null;
        teamKit = null;
        teamSide = null;
        teamPossession = null;
        teamLevel = null;
        teamFouls = null;
        teamCards = null;
        formationData = null;
        tacticStyle = null;
        tacticMode = null;
        tacticType = null;
        teamFormation = null;
        formationId = null;
    }

    public final void resetTeam(int team) {
        teamState[team] = 0;
        ballHolder[team] = -1;
        teamTimer[team] = 0;
        teamCounter[team] = 0;
        if (gameMode == 3) {
            teamLevel[team] = 0;
        } else {
            teamLevel[team] = 3;
        }
        teamTimeout[team] = 1000;
        for (int i = 0; i < 8; i++) {
            resetPlayer(team * 8 + i, team);
        }
        for (int i = 0; i < 56; i++) {
            playerBuffer[i] = new short[12];
        }
    }

    public final void updateTeam(int team, long time) {
        for (int i = 0; i < 8; i++) {
            // contact flags are set again while the player is updated
            playerFlags[team * 8 + i] &= 0xfcffffff;
            updatePlayer(team * 8 + i, teamState[team], time);
            if ((playerFlags[team * 8 + i] & 0x1000000) != 0) {
                resolveCollision(team * 8 + i);
            } else if (playerType[team * 8 + i] == 1 && matchMode == 3 && teamSide[team] == 1) {
                resolveCollision(team * 8 + i);
            }
            if ((playerFlags[team * 8 + i] & 0x2000000) != 0) {
                resolveTackle(team * 8 + i);
            }
        }
    }

    public final void setFormation(int team, int formation) {
        teamFormation[team] = formation;
        parseFormation(team, formationData[formation]);
    }

    public final void parseFormation(int team, byte[] data) {
        int offset = 0;
        int keeper = 0;
        tacticMode[team] = data[offset++];
        tacticType[team] = data[offset++];
        byte count = data[offset++];
        for (int player = team * 8; player < team * 8 + count; player++) {
            playerRole[player] = 0;
            pointCount[player] = 0;
            playerBehavior[player] = 0;
            setPieceType[player] = 0;
            formationX[player] = null;
            formationY[player] = null;
            behaviorParam[player] = 0;
            setPieceX[player] = 0;
            setPieceY[player] = 0;
            playerRole[player] = data[offset++];
            pointCount[player] = data[offset++];
            setPieceType[keeper] = -1;
            setPieceX[keeper] = -1;
            setPieceY[keeper] = -1;
            formationX[player] = new int[pointCount[player]];
            formationY[player] = new int[pointCount[player]];
            for (int point = 0; point < pointCount[player]; point++) {
                formationX[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
                if (mirrored) {
                    formationX[player][point] = formationX[player][point] * -1;
                }
                if (matchMode == 2) {
                    formationY[player][point] = -1 * (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                } else {
                    formationY[player][point] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                }
                offset += 2;
            }
            playerBehavior[player] = data[offset++];
            if (playerRole[player] == 0) {
                keeper = player;
            }
            if (playerBehavior[player] == 7) {
                behaviorParam[player] = (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
                offset += 2;
            }
        }
        if (tacticMode[team] == 1 && data[offset++] == 1) {
            setPieceType[keeper] = data[offset++];
            setPieceX[keeper] = data[offset++];
            setPieceY[keeper] = data[offset];
        }
    }

    public final void placeTeam(int team, int formation, int originX, int originY) {
        if (gameMode == 3) {
            setAttacking(0, teamSide[0]);
        }
        int[] offsetX = {50, -50, 120, -120, -120, 120, -50, 50};
        int[] offsetY = {180, 180, 150, 150, 45, 45, -30, -30};
        int[] ratings = {4, 4, 12, 6, 3, 9, 1, 1};
        teamState[team] = 0;
        teamOriginX[team] = originX;
        teamOriginY[team] = originY;
        attackerCount[team] = 0;
        formationId[team] = (short) formation;
        teamTimer[team] = 0;
        teamCounter[team] = 0;
        ballHolder[team] = -1;
        lastPassTarget = -1;
        int sideOffset;
        if (teamSide[team] == 0) {
            sideOffset = -180;
        } else {
            sideOffset = 180;
        }
        setFormation(team, formation);
        for (int i = 0; i < 8; i++) {
            clearPlayer(team * 8 + i);
            int slot;
            if ((slot = findLineupSlot(team, i, playerRole[team * 8 + i])) < 0) {
                slot = i;
            }
            int player = team * 8 + i;
            playerSprite[player] = slot + team * 28;
            playerSkin[player] = (byte) teamLineup[team][slot][0];
            playerAttributes[player] = new byte[9];
            playerAttributes[player][0] = (byte) teamLineup[team][slot][8];
            playerAttributes[player][1] = (byte) teamLineup[team][slot][9];
            playerAttributes[player][2] = (byte) teamLineup[team][slot][10];
            playerAttributes[player][3] = (byte) teamLineup[team][slot][11];
            playerAttributes[player][4] = (byte) teamLineup[team][slot][12];
            playerAttributes[player][5] = (byte) teamLineup[team][slot][13];
            playerAttributes[player][6] = (byte) teamLineup[team][slot][14];
            playerAttributes[player][7] = (byte) teamLineup[team][slot][15];
            playerAttributes[player][8] = (byte) teamLineup[team][slot][16];
            if (teamAttacking[team] && playerBehavior[team * 8 + i] == 9) {
                assignAttacker(attackerCount[team], team * 8 + i);
                attackerCount[team]++;
            }
            if (matchMode != 2 && playerRole[team * 8 + i] == 6) {
                ballHolder[team] = team * 8 + i;
                matchFlags |= 1;
            }
            targetX[team * 8 + i] = teamOriginX[team];
            targetY[team * 8 + i] = teamOriginY[team] + sideOffset;
            posX[team * 8 + i] = teamOriginX[team] + offsetX[i];
            posY[team * 8 + i] = teamOriginY[team] + offsetY[i] + sideOffset;
            syncPrevPosition(team * 8 + i);
            playerRating[team * 8 + i] = ratings[i];
            setAction(team * 8 + i, 0);
            startAnimation(team * 8 + i);
            playerAnimations[team * 8 + i].reset();
            if (playerRole[team * 8 + i] == 17) {
                targetY[team * 8 + i] -= 69;
            } else if (tacticType[team] == 5 && playerRole[team * 8 + i] == 8) {
                targetY[team * 8 + i] += 116;
            }
        }
        for (int i = 0; i < 8; i++) {
            followPath(playerPaths[team * 8 + i][0], team * 8 + i);
        }
        teamState[team] = 3;
    }

    public final void setAttacking(int team, int side) {
        int found = 0;
        teamAttacking[team] = true;
        teamAttacking[opponentTeam[team]] = false;
        for (int i = 0; i < 8; i++) {
            setControlled(team * 8 + i, 0);
            if (side == 0) {
                if (tacticType[team] != 2 && tacticType[team] != 4) {
                    if (playerRole[team * 8 + i] == 6) {
                        setControlled(team * 8 + i, 1);
                    }
                } else if (playerRole[team * 8 + i] == 15 || playerRole[team * 8 + i] == 17) {
                    setControlled(team * 8 + i, 1);
                }
            } else if (found == 0 && (playerRole[team * 8 + i] == 13 || playerRole[team * 8 + i] == 12)) {
                found = 1;
                setControlled(team * 8 + i, 1);
            }
        }
    }

    public final void selectPlayer(int player) {
        for (int i = 0; i < 8; i++) {
            if (player == i) {
                setControlled(i, 1);
                playerFlags[i] |= 0x8000;
            } else {
                setControlled(i, 0);
            }
        }
        this.controlledPlayer = player;
    }

    public final int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public final int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return isqrt(dx * dx + dy * dy);
    }

    public final int findKeeper(int team) {
        for (int i = 0; i < 8; i++) {
            if (playerRole[team * 8 + i] == 0 || playerRole[team * 8 + i] == 17 || playerRole[team * 8 + i] == 15) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int findPlaymaker(int team) {
        for (int i = 0; i < 8; i++) {
            if (playerRole[team * 8 + i] == 16) {
                return team * 8 + i;
            }
        }
        return -1;
    }

    public final int getBallHolder() {
        if (ballHolder[0] != -1) {
            return ballHolder[0];
        }
        if (ballHolder[1] != -1) {
            return ballHolder[1];
        }
        return -1;
    }

    public final void activateTeam(int team) {
        if (teamState[team] == 0) {
            freezeTeam(team);
        }
        refreshScene();
        teamState[team] = 2;
    }

    public final void freezeTeam(int team) {
        for (int i = 0; i < 8; i++) {
            freezePlayer(team * 8 + i);
        }
        teamState[team] = 1;
    }

    public final void pauseTeam(int team) {
        teamState[team] = 1;
        for (int i = 0; i < 8; i++) {
            pausePlayer(team * 8 + i);
        }
    }

    public final void resumeTeam(int team) {
        teamState[team] = 2;
        for (int i = 0; i < 8; i++) {
            resumePlayer(team * 8 + i);
        }
    }

    /** Whether every player of the team stands idle at its target. */
    public final boolean isTeamInPosition(int team) {
        for (int i = 0; i < 8; i++) {
            if (posX[team * 8 + i] != targetX[team * 8 + i] && posY[team * 8 + i] != targetY[team * 8 + i]) {
                return false;
            }
            switch (playerAction[team * 8 + i]) {
                case 0:
                case 16:
                case 17:
                case 27:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public final boolean checkAndFreezeTeam(int team) {
        boolean inPosition = isTeamInPosition(team);
        freezeTeam(team);
        return inPosition;
    }

    public final int chooseFormation(int team) {
        if (matchMode == 2 && team == 1) {
            if (teamSide[team] == 0) {
                return 0;
            }
            return 64;
        }
        if (matchMode == 3 && team == 1) {
            if (teamSide[team] == 0) {
                return 60;
            }
            return 62;
        }
        if (team == 0) {
            if (playerFormation == 61) {
                matchMode = 4;
            } else if (matchMode == 4 && teamSide[team] == 0) {
                matchMode = 1;
            }
            return playerFormation;
        }
        if (matchMode == 4) {
            if (teamSide[team] == 0) {
                return 61;
            }
            return 63;
        }
        if (teamSide[team] == 0) {
            return pickFormation(formationData[67], team);
        }
        return pickFormation(formationData[68], team);
    }

    public final void setupKickoff() {
        int formation = chooseFormation(0);
        if (matchMode == 2) {
            if (teamSide[0] == 0) {
                placeTeam(0, formation, 0, -464);
            } else {
                placeTeam(0, formation, 0, -116);
            }
        } else if (tacticMode[0] == 0 && tacticType[0] == 1 && tacticStyle[0] == 0) {
            matchMode = 4;
            placeTeam(0, formation, kickoffX, kickoffY);
        } else if (tacticType[0] == 4) {
            matchMode = 3;
            placeTeam(0, formation, kickoffX, kickoffY);
            if (teamSide[0] == 0) {
                placeTeam(1, 62, kickoffX, kickoffY);
            }
        } else if (teamSide[0] == 0) {
            placeTeam(0, formation, kickoffX, kickoffY);
        } else {
            placeTeam(0, formation, kickoffX, kickoffY + 72);
        }
        setAttacking(0, teamSide[0]);
    }
}
