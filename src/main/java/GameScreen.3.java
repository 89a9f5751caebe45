import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime;
    public static long endTime;
    public static long frameDelta;
    public static int frameCounter;
    public static int hintIndex;
    public static int loadProgress;
    public static int itemIndex;
    public static int queueHead;
    public static boolean flagPending;
    public static boolean isPaused;
    public static int[] keyQueue;
    public static int scrollOffset;
    public static int gameMode;
    public static int cursorX2;
    public static int textBank;
    public static int retryCount;
    public static boolean soundOn;
    public static int volume;
    public static long lastFrameTime;
    public static long lastInputTime;
    public static int muteMode;
    public static int vibrationMode;
    public static int downCounter;
    public static boolean forceRedraw;
    public static boolean isActive;
    public static byte[] fontData;
    public static byte[] bannerData;
    public static short[] frameTable;
    private static final int loadMenuHash = "LoadMenu".hashCode();
    int loadTarget;
    int loadStep;
    public static Image imageB;
    public static Image imageC;
    public static Image imageD;
    public static Image imageE;
    public static Image imageF;
    public static Image imageG;
    public static Image imageH;
    public static int dialogH;
    public static int listY;
    int bannerW;
    private static final int igpHash = "IGP".hashCode();
    private static final int inGameHash = "InGame".hashCode();
    public static long cutsceneStart;
    public static int cutscenePhase;
    public static int fpsValue;
    public static int direction;
    int[] stateTableA;
    int[] stateTableB;
    int[][] gridData;
    int currentPack;
    InputStream packStream;
    int packPosition;
    private static boolean[] soundLocked;
    private static int currentSound;
    private static long soundEndTime;
    public static int activeMusic;
    public static Sprite defaultFont;
    public static Sprite currentFont;
    Sprite listSpriteA;
    Sprite listSpriteB;
    Sprite listSprite;
    int scrollX;
    int scrollSpeed;
    byte[] byteBufG;
    int stageCounter;
    boolean flagT;
    int numE;
    int stageVariant;
    Sprite menuSprite;
    Sprite[] hudRows;
    Sprite[] listRows;
    Sprite dialogSprite;
    Image imageN;
    Image badgeImage;
    Image imageT;
    Image[] imageArray;
    int[] intBuffer;
    private static Object[] soundData;
    public static Player[] players;

    // phase: 3 = init, 2 = paint, 1 = update, 5 = release
    private void runLoadStep(int phase) {
        if (phase == 3) {
            loadTarget = 11;
            loadStep = 0;
            fontData = null;
        } else if (phase == 2) {
            int total = loadTarget;
            if (total <= 0) {
                total = loadStep + 4;
            }
            screenGraphics.setColor(16747600);
            Graphics g = screenGraphics;
            int step = loadStep;
            g.fillRect(6, 206, ((step * 166) / total) - 4, 10);
            screenGraphics.drawImage(imageD, 6 + (((step * 166) / total) - 4), 206 + 5, 3);
            drawStringAt(screenGraphics, "LOADING", 88, 215, 12, 1);
        } else if (phase == 1) {
            int step = loadStep;
            if (step == 0) {
                imageE = null;
                imageF = null;
                initArrays();
                loadStep++;
            } else if (step == 1) {
                initSpriteSetA();
                loadStep++;
            } else if (step == 2) {
                initSpriteSetB();
                loadStep++;
            } else if (step == 3) {
                listSprite = loadSprite(0, 2, true, false);
                imageT = loadImage(1, false, 2);
                badgeImage = loadImage(2, false, 2);
                imageArray = new Image[8];
                for (int i = 0; i < 8; i++) {
                    imageArray[i] = loadImage(i + 3, false, 2);
                }
                loadStep++;
            } else if (step == 4) {
                if (gameMode != 3) {
                    imageN = loadImage(11, false, 2);
                    menuSprite = loadSprite(12, 2, true, false);
                    dialogSprite = loadSprite(13, 2, true, false);
                }
                loadStep++;
            } else if (step == 5) {
                if (gameMode != 3) {
                    isActive = true;
                    hudRows = new Sprite[10];
                    for (int i = 0; i < 10; i++) {
                        hudRows[i] = loadSpriteRegion(14, 2, true, 0, (dialogH * 2) + listY, false);
                    }
                    hudRows[9] = loadSpriteRegion(14, 2, true, 0, (dialogH * 2) + listY, true);
                    isActive = false;
                } else {
                    createSprites();
                    initLayers();
                    stageCounter = 0;
                    flagT = false;
                    isActive = true;
                    listSpriteA = loadSprite(2, 3, true, false);
                    isActive = false;
                    listSpriteB = loadSprite(2, 3, true, true);
                    listSpriteA.setFrame(0);
                    listSpriteB.setFrame(1);
                }
                loadStep++;
            } else if (step == 6) {
                if (gameMode != 3) {
                    isActive = true;
                    listRows = new Sprite[7];
                    for (int i = 0; i < 7; i++) {
                        listRows[i] = loadSpriteRegion(15, 2, true, 0, 0, false);
                    }
                    listRows[6] = loadSpriteRegion(15, 2, true, 0, 0, true);
                    isActive = false;
                } else {
                    loadData(7, false, 10);
                    loadData(8, false, 10);
                    loadData(9, false, 10);
                    loadData(10, false, 10);
                    loadData(11, false, 10);
                    loadData(12, false, 10);
                    loadData(13, false, 10);
                    loadData(14, false, 10);
                    loadData(15, false, 10);
                }
                loadStep++;
            } else if (step == 7) {
                fontData = readBytes(0, true, 4);
                loadStep++;
            } else if (step == 8) {
                if (cursorX2 == 0) {
                    cursorX2 = 1;
                    stageVariant = 0;
                } else {
                    stageVariant = (((cGloftRBPF.random.nextInt() & 0x7fffffff) % 21) + 0) % 3;
                }
                if (gameMode == 1 && stageVariant == 2 && downCounter < 175) {
                    stageVariant = 0;
                }
                int variant = stageVariant;
                if (variant != 0) {
                    if (variant == 1) {
                        setupView(1, 2, 5);
                    } else if (variant == 2) {
                        setupView(1, 3, 5);
                    }
                } else {
                    setupView(1, 0, 5);
                }
                byteBufG = new byte[16];
                loadStep++;
            } else if (step == 9) {
                createBuffer();
                allocateArrays();
                loadStep++;
            } else if (step == 10) {
                loadData(0, false, 10);
                loadData(1, false, 10);
                loadData(2, false, 10);
                loadData(3, true, 10);
                switchState(inGameHash);
                numE = 0;
                loadStep++;
            }
            System.gc();
        } else if (phase == 5) {
            System.gc();
        }
    }

    private void runTurnStep(int phase) {
        if (phase == 3) {
            resetScrollPosition(0, 2000);
            cutsceneStart = endTime;
            cutscenePhase = 0;
            fpsValue = 0;
            scrollX = 0;
            scrollSpeed = 2000;
            if ((((cGloftRBPF.random.nextInt() & 0x7fffffff) % 20) + 0) % 2 == 0) {
                direction = 0;
            } else {
                direction = 384;
            }
            stateTableB = new int[16];
            stateTableA = new int[16];
        } else if (phase == 2) {
        } else if (phase == 1) {
            stepTimers();
            // start the sound queued by scheduleSound once its delay has passed
            if (retryCount >= 0 && endTime - lastInputTime > lastFrameTime) {
                resetFlags();
                playSound(retryCount, soundOn, volume);
                retryCount = -1;
            }
        } else if (phase == 5) {
        }
    }

    private void runBannerStep(int phase) {
        if (phase == 3) {
            loadStep = 0;
            this.loadTarget = 8;
            MenuScreen.topIcons = new Image[3];
            MenuScreen.listOneIcons = new Image[4];
            MenuScreen.listTwoIcons = new Image[4];
        } else if (phase == 2) {
            int total = this.loadTarget;
            if (total <= 0) {
                total = loadStep + 4;
            }
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 176, 220);
            drawStringAt(screenGraphics, "LOADING", 88, 212, 12, 1);
            System.gc();
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
            screenGraphics.setColor(16747600);
            screenGraphics.fillRect(44, 213, (88 * loadStep) / total - 4, 2);
            screenGraphics.setColor(6316128);
            screenGraphics.drawRect(44, 213, 88, 2);
        } else if (phase == 1) {
            switch (loadStep) {
                case 0:
                case 1:
                case 2:
                    MenuScreen.topIcons[loadStep] = loadImage(0 + loadStep, false, 11);
                    break;
                case 3:
                    MenuScreen.leftButton = loadImage(3, false, 11);
                    MenuScreen.leftArrow = loadImage(4, false, 11);
                    MenuScreen.leftArrowPressed = loadImage(5, false, 11);
                    break;
                case 4:
                    MenuScreen.rightArrow = loadImage(6, false, 11);
                    MenuScreen.rightArrowPressed = loadImage(7, false, 11);
                    MenuScreen.rightButton = loadImage(8, false, 11);
                    break;
                case 5:
                    for (int i = 0; i < 3; i++) {
                        MenuScreen.listOneIcons[i] = loadImage(i + 9, false, 11);
                    }
                    for (int i = 0; i < 3; i++) {
                        MenuScreen.listTwoIcons[i] = loadImage(i + 12, false, 11);
                    }
                    MenuScreen.listOneIcons[3] = loadImage(15, false, 11);
                    MenuScreen.listTwoIcons[3] = MenuScreen.listOneIcons[3];
                    break;
                case 6:
                    MenuScreen.listHeader = loadImage(16, false, 11);
                    MenuScreen.sportsHeader = loadImage(17, false, 11);
                    fontData = readBytes(18, true, 11);
                    break;
                case 7:
                    switchState(igpHash);
                    break;
                default:
                    break;
            }
            loadStep++;
            System.gc();
        } else if (phase == 5) {
        }
    }

    private void runMenuStep(int phase) {
        if (phase == 3) {
            MenuScreen.initMenu();
        } else if (phase == 2) {
            MenuScreen.drawMenu(screenGraphics);
        } else if (phase == 1) {
            MenuScreen.updateMenu(screenGraphics);
            if (MenuScreen.selected == MenuScreen.itemCount) {
                switchState(loadMenuHash);
            }
        } else if (phase == 5) {
            MenuScreen.releaseImages();
        }
    }

    public final byte[] readBytes(int index, boolean closeAfter, int pack) {
        int[] entries = gridData[pack];
        int offset = entries[index << 1];
        int length = entries[(index << 1) + 1];
        if (this.currentPack != pack) {
            if (packStream != null) {
                closePack();
            }
            this.currentPack = pack;
        }
        if (packStream == null) {
            packStream = openStream(MenuScreen.packName(pack));
            packStream.mark(0);
            packPosition = 0;
        }
        int skip = offset - packPosition;
        if (skip >= 0) {
            try {
                packStream.skip(skip);
                byte[] data = new byte[length];
                packStream.read(data, 0, length);
                if (closeAfter) {
                    closePack();
                } else if (!isActive) {
                    packPosition += skip + length;
                }
                return data;
            } catch (Exception e1) {
                return null;
            }
        }
        return null;
    }

    public final void closePack() {
        try {
            packStream.close();
        } catch (Exception e1) {}
        packStream = null;
        packPosition = 0;
    }

    // Reads each pack's header of big-endian entry sizes into (offset, length) pairs.
    public final void loadPackIndex() {
        if (gridData != null) {
            return;
        }
        try {
            gridData = new int[12][];
            for (int pack = 0; pack < 12; pack++) {
                int count = MenuScreen.entryCount(pack);
                packStream = openStream(MenuScreen.packName(pack));
                int offset = count << 2;
                int[] entries = new int[count << 1];
                gridData[pack] = entries;
                for (int i = 0; i < count << 1; i += 2) {
                    entries[i] = offset;
                    entries[i + 1] = (packStream.read() & 0xff) << 24;
                    entries[i + 1] |= (packStream.read() & 0xff) << 16;
                    entries[i + 1] |= (packStream.read() & 0xff) << 8;
                    entries[i + 1] |= packStream.read() & 0xff;
                    offset += entries[i + 1];
                }
                packStream.close();
                packStream = null;
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public final Sprite loadSprite(int index, int pack, boolean prepare, boolean closeAfter) {
        Sprite sprite = null;
        try {
            sprite = new Sprite(openEntry(index, closeAfter, pack), MenuScreen.spriteInfo(pack, index), prepare);
        } catch (Exception e1) {}
        return sprite;
    }

    public final Sprite loadSpriteRegion(int index, int pack, boolean prepare, int regionX, int regionY, boolean closeAfter) {
        Sprite sprite = null;
        try {
            sprite = new Sprite(openEntry(index, closeAfter, pack), MenuScreen.spriteInfo(pack, index), prepare, regionX, regionY);
        } catch (Exception e1) {}
        return sprite;
    }

    public final Image loadImage(int index, boolean closeAfter, int pack) {
        Image image = null;
        try {
            image = Image.createImage(openEntry(index, closeAfter, pack));
        } catch (Exception e1) {}
        return image;
    }

    // Reads the zero-terminated string at the given offset of the active text bank.
    public static final String getText(int offset) {
        int end = offset;
        int length = 0;
        String text = "";
        byte[] bank;
        if (textBank == 1) {
            bank = bannerData;
        } else {
            bank = fontData;
        }
        if (bank != null) {
            while (bank[end] != 0) {
                end++;
                length++;
            }
            for (int i = 0; i < length; i++) {
                text = new StringBuffer().append(text).append((char) bank[offset + i]).toString();
            }
        }
        return text;
    }

    public final int getTextLength(int offset) {
        int end = offset;
        int length = 0;
        String text = "";
        if (fontData != null) {
            while (fontData[end] != 0) {
                end++;
                length++;
            }
            for (int i = 0; i < length; i++) {
                text = new StringBuffer().append(text).append((char) fontData[offset + i]).toString();
            }
        }
        return length + 1;
    }

    // Integer square root.
    public final int sqrt(int value) {
        int root = 0;
        for (int bit = 268435456; bit != 0; bit >>= 2) {
            int trial = root + bit;
            root >>= 1;
            if (trial <= value) {
                value -= trial;
                root += bit;
            }
        }
        return root;
    }

    public final void loadData(int index, boolean closeAfter, int pack) {
        setSoundData(readBytes(index, closeAfter, pack), index);
    }

    public static final void setSoundData(byte[] data, int id) {
        soundData[id] = data;
    }

    public static final void vibrate(int duration) {
        if (vibrationMode == 0) {
            Display.getDisplay(cGloftRBPF.instance).vibrate(duration);
        }
    }

    public static final void createPlayer(int id, boolean loop, int format) {
        if (players[id] != null) {
            soundData[id] = null;
            return;
        }
        if (soundData[id] == null) {
            return;
        }
        try {
            String type = "audio/midi";
            switch (format) {
                case 0:
                    type = "audio/x-wav";
                    break;
                case 1:
                    type = "audio/amr";
                    break;
                case 2:
                    type = "audio/midi";
                    break;
                default:
                    break;
            }
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) soundData[id]), type);
            if (loop) {
                player.setLoopCount(-1);
            }
            player.realize();
            players[id] = player;
            soundData[id] = null;
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        } catch (MediaException e1) {
            e1.printStackTrace();
            return;
        }
    }

    public static final void freeSound(int id) {
        Player player = players[id];
        if (player == null) {
            soundData[id] = null;
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        player.close();
        players[id] = null;
        if (id == currentSound) {
            soundEndTime = endTime;
        }
        if (id == activeMusic) {
            activeMusic = -1;
        }
    }

    public static final boolean scheduleSound(int id, boolean loop, int format, long delay) {
        retryCount = id;
        soundOn = loop;
        volume = format;
        lastFrameTime = delay;
        lastInputTime = endTime;
        return true;
    }

    public static final boolean playSound(int id, boolean loop, int format) {
        if (muteMode == 1) {
            return true;
        }
        if (id == getPlayingSound()) {
            return false;
        }
        if (players[id] == null && soundData[id] != null) {
            createPlayer(id, loop, format);
        }
        if (players[id] == null) {
            return false;
        }
        Player player = players[id];
        if (currentSound != -1 && currentSound != id && players[currentSound] != null
                && (soundLocked[currentSound] || soundEndTime + 0L > endTime)) {
            return false;
        }
        try {
            player.start();
            currentSound = id;
            if (activeMusic == -1) {
                activeMusic = currentSound;
            }
            return true;
        } catch (MediaException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public static final int getPlayingSound() {
        if (currentSound != -1 && players[currentSound] != null) {
            if (soundEndTime + 0L > endTime) {
                return currentSound;
            }
            return -1;
        }
        return -1;
    }

    public static final void stopSound(int id) {
        if (id < 0) {
            return;
        }
        Player player = players[id];
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e1) {
            e1.printStackTrace();
        }
        players[id].deallocate();
        if (id == currentSound) {
            soundEndTime = endTime;
        }
    }

    public final void loadDefaultFont() {
        defaultFont = loadSprite(1, 0, false, false);
        setFont(defaultFont);
    }

    public final void setFont(Sprite font) {
        currentFont = font;
    }

    public static final void drawStringAt(Graphics graphics, String text, int x, int y, int reserved, int anchor) {
        int top = y - currentFont.glyphs.frameData[2];
        if ((anchor & 0x2b) != 0) {
            measureString(text);
            if ((anchor & 8) != 0) {
                x -= currentFont.glyphs.textWidth;
            } else if ((anchor & 1) != 0) {
                x -= currentFont.glyphs.textWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                top -= currentFont.glyphs.textHeight;
            } else if ((anchor & 2) != 0) {
                top -= currentFont.glyphs.textHeight >> 1;
            }
        }
        int penX = x;
        int penY = top;
        int start = currentFont.glyphs.rangeStart >= 0 ? currentFont.glyphs.rangeStart : 0;
        int end = currentFont.glyphs.rangeEnd >= 0 ? currentFont.glyphs.rangeEnd : text.length();
        int pos = 0 + start;
        for (int i = start; i < end; i++) {
            char ch = text.charAt(pos);
            pos++;
            if (ch == ' ') {
                penX += (currentFont.glyphs.moduleData[0] & 0xff) + currentFont.glyphs.frameData[1];
            } else if (ch == '\n') {
                penX = x;
                penY += currentFont.glyphs.lineSpacing + (currentFont.glyphs.moduleData[1] & 0xff);
            } else {
                int frame;
                if (ch < ' ') {
                    // control codes: 1 skips the next character, 2 draws the frame given by the next character
                    if (ch == '\u0001') {
                        i++;
                        text.charAt(pos);
                        pos++;
                        continue;
                    }
                    if (ch != '\u0002') {
                        continue;
                    }
                    i++;
                    frame = (byte) text.charAt(pos) & 0xff;
                    pos++;
                    if (frame == 255) {
                        frame = 0;
                    }
                } else if ((frame = charToFrame(ch)) >= currentFont.glyphs.getFrameCount(0)) {
                    frame = 0;
                }
                int module = (currentFont.glyphs.frameData[frame << 2] & 0xff) << 1;
                currentFont.glyphs.paintFrame(graphics, currentFont, 0, frame, penX, penY + 1, 0, 0);
                penX += (currentFont.glyphs.moduleData[module] & 0xff) - currentFont.glyphs.frameData[(frame << 2) + 1] - 1;
            }
        }
    }

    // '|' breaks the line, '_' toggles underlining, '\\' is skipped.
    public static final void drawTextBlock(Graphics graphics, String text, int start, int count, int x, int y, int lineHeight, int anchor) {
        if (count == 0) {
            return;
        }
        int end = start + count < text.length() ? start + count : text.length();
        int penX = x;
        int penY = y;
        int width = measureRange(text, start, count);
        int underline = 0;
        if ((anchor & 8) != 0) {
            penX -= width;
        } else if ((anchor & 1) != 0) {
            penX -= width >> 1;
        }
        for (int i = start; i < end; i++) {
            char ch;
            int advance;
            switch (ch = text.charAt(i)) {
                case ' ':
                    advance = 4;
                    break;
                case '\\':
                    continue;
                case '_':
                    underline = underline == 0 ? 1 : 0;
                    continue;
                case '|':
                    {
                        int lineWidth = measureRange(text, i + 1, end);
                        if ((anchor & 8) != 0) {
                            penX = x - lineWidth;
                        } else if ((anchor & 1) != 0) {
                            penX = x - (lineWidth >> 1);
                        } else {
                            penX = x;
                        }
                        penY += lineHeight;
                        continue;
                    }
                default:
                    {
                        int frame;
                        if ((frame = charToFrame(ch)) < currentFont.glyphs.getFrameCount(0)) {
                            advance = charWidth(ch);
                            currentFont.glyphs.paintFrame(graphics, currentFont, 0, frame, penX, penY, 0, 0);
                            break;
                        }
                        advance = 4;
                        break;
                    }
            }
            if (underline != 0) {
                int color = graphics.getColor();
                graphics.setColor(0);
                graphics.drawLine(penX, penY + 1, penX + advance, penY + 1);
                graphics.setColor(color);
            }
            penX += advance + 1;
        }
    }

    public static final int drawParagraph(Graphics graphics, String text, int x, int y, int areaWidth, int areaHeight, int lineHeight, int anchor) {
        return drawParagraphRange(graphics, text, 0, text.length(), x, y, areaWidth, areaHeight, lineHeight, anchor);
    }
}
