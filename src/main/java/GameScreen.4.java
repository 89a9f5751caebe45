import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
    private static final int CHOICE_SPRITE_BASE = 21;
    private static final int MAX_BUTTON_SLOTS = 5;
    public static Graphics screenGraphics;
    public static String statusText;
    public static long startTime, currentTime, frameDelta;
    public static int pendingAction;
    public static boolean keyPressed, paused;
    public static int[] frameColors;
    public static int pointerX, pointerY, pointerDeltaX, pointerDeltaY;
    public static int score;
    public static int bestScore;
    public static int bonusCount;
    public static boolean autoPlay;
    public static int boardSize;
    public static boolean demoMode;
    public static int clockSpeed;
    public static int tickCount;
    public static int menuIndex;
    public static int menuOffset;
    int lastTileY, lastTileX, lastViewY, lastViewX, clipX, clipY, clipW, clipH;
    Image backBuffer;
    Graphics backGraphics;
    public static int mapColumns;
    public static int mapRows;
    public static Image backgroundImage;
    public static short[] tileMap;
    int awayOvr;
    public static Sprite hudPanel;
    Sprite buttonSpriteA;
    Sprite buttonSpriteB;
    Sprite buttonSpriteC;
    Sprite iconSprite;
    boolean[] slotActive;
    int[] slotTarget;
    int activeSlotCount;
    int buttonStyle;
    int ballX, ballY, targetPosX, targetPosY, scrollStepX, scrollStepY;
    long scrollFlags;
    int minPosX, bottomLimit, worldHeight, worldWidth, offsetX, offsetY;
    int regionX, regionY, regionW, regionH;
    boolean clipSaved, attackPending;
    int gameState;
    int aiLevel;
    int focusIndex;
    int currentAction;
    int cursorY, targetY;
    int[] actorType;
    int[] screenX, screenY, hitPoints;
    boolean[] active;
    int[] leaderIndex;
    int[] cpuLevel;
    int[] canGather;

    /**
     * Draws text wrapped into lines no wider than maxWidth.
     *
     * @param g The Graphics object used for drawing operations
     * @param text The string of text to render
     * @param startIndex The starting index in the text string
     * @param length Number of characters to process
     * @param x The X coordinate of each line
     * @param y The top Y coordinate of the text area
     * @param maxWidth The maximum width of a line
     * @param maxHeight The height of the text area
     * @param lineHeight Vertical distance between lines
     * @param flags Control flags; with 0x10000 set, nothing is drawn and the line count is returned
     * @return With 0x10000 set, the number of lines. Otherwise the index where the next
     *         page of text starts, or -1 if all text has been rendered
     *
     * Control characters handled:
     * - Space: ends a word
     * - '`': forces a line break
     * - '^': forces a line break and draws the line with palette 4
     * - '%', '+', '\\', '_': take no width
     */
    public static final int drawWrappedText( Graphics g , String text , int startIndex , int length , int x , int y , int maxWidth , int maxHeight , int lineHeight , int flags )
    {
        // The end is clipped to the string length, so a length running past the text is safe.
        final int textLength = text.length() < startIndex + length ? text.length() : startIndex + length;
        int start = startIndex; // Start position to render the line
        int stop = 0; // Current index to render up to
        int lineWidth = 0; // Width of the finished words of the current line
        int wordWidth = 0; // Width of the current word
        int lineCount = 0; // Line count
        boolean negEffect = false; // Flag to render the line with the other palette
        final int maxY = y + maxHeight;
        final boolean returnLines = ( flags & 0x10000 ) != 0;
        int lineY = y + lineHeight;

        for ( int i = startIndex ; i < textLength ; i++ )
        {
            char c = text.charAt( i );
            boolean brk = false; // Flag to force a line break
            boolean skip = ( flags & 4 & 8 ) != 0; // Flag to skip rendering
            switch ( c )
            {
                case ' ':
                    // A space commits the pending word plus 5 pixels of spacing and marks the
                    // break point, so wrapping only splits at spaces or forced breaks.
                    lineWidth += wordWidth + 4 + 1;
                    stop = i;
                    wordWidth = 0;
                    break;
                case '%':
                case '+':
                case '\\':
                case '_':
                    break;
                case '^': // Other palette/next line
                    negEffect = true;
                    hudPanel.font.palette = 4;
                    brk = true;
                    stop = i;
                    wordWidth = 0;
                    skip = false;
                    break;
                case '`': // Next line
                    brk = true;
                    stop = i;
                    wordWidth = 0;
                    skip = false;
                    break;
                default:
                    wordWidth += charWidth( c ) + 1;
                    break;
            }
            // On overflow the line breaks at the last recorded stop, and the word being measured
            // moves to the next line; a single word wider than maxWidth still breaks at its
            // previous stop.
            if ( lineWidth + wordWidth > maxWidth )
            {
                brk = true;
            }
            // The last character always closes the line so the tail is drawn.
            if ( i == textLength - 1 )
            {
                stop = i + 1;
                brk = true;
                skip = false;
            }
            if ( brk )
            {
                lineCount++;
                if ( !skip && stop - start > 0 && !returnLines )
                {
                    drawTextLine( g , text, start, stop - start, x, lineY, 0, flags | 0x20000 );
                    if ( negEffect )
                    {
                        // The palette set by '^' applies to a single line and is reset after it is
                        // drawn.
                        hudPanel.font.palette = 0;
                        negEffect = false;
                    }
                }
                // The next line starts one past the stop, skipping the space or break character
                // that ended this one.
                start = stop + 1;
                lineWidth = 0;
                // When the next line would pass maxY, the index of the unrendered remainder is
                // returned so the caller can show the next page.
                if ( ( lineY += lineHeight ) >= maxY )
                {
                    if ( returnLines )
                    {
                        return lineCount;
                    }
                    if ( start < textLength )
                    {
                        return start;
                    }
                    return -1;
                }
            }
        }
        if ( returnLines )
        {
            return lineCount;
        }
        return -1;
    }
    /**
     * Returns the width of a character.
     * Calculates the width of a character by converting it to a font index
     * and subtracting 2 from the actual width value.
     *
     * @param ch The character whose width is being measured
     * @return The width of the character in pixels
     */
    public static final int charWidth(int ch) {
        // Convert the character to the corresponding font index
        int fontIndex = toFontIndex(ch);

        // Get the width of the glyph from the font data
        // & 255 ensures we get an unsigned value between 0-255
        int glyphWidth = hudPanel.font.modules[(fontIndex << 1) + 0] & 255;

        // Subtract 2 from the raw width value and return it
        return glyphWidth - 2;
    }

    /**
     * Calculates the width of a string of text up until a delimiter character ('|').
     * This method processes the text from the specified start index, accumulating
     * the width until either reaching the end of the string or encountering a '|' character.
     *
     * @param text The text string to measure
     * @param startIndex The starting index in the text string
     * @param count Number of characters to process
     * @return The total width in pixels of the text up to '|' or the end of text
     *
     * Character handling:
     * - Space (32): Adds 5 pixels to the width
     * - Underscore (95): Skipped (no width contribution)
     * - Pipe (124): Stops and returns current width
     * - Other characters: Adds their individual width plus 1 pixel spacing
     */
    public static final int stringWidth(String text, int startIndex, int count)
    {
        // Calculate the end index, ensuring it doesn't exceed the text length
        int end = text.length() < startIndex + count ? text.length() : startIndex + count;

        // Initialize width counter
        int width = 0;

        // Process each character in the specified range
        for (int i = startIndex; i < end; i++)
        {
            switch (text.charAt(i))
            {
                case '|':
                    return width;  // Stop at delimiter and return current width

                case ' ':
                    width += 5;  // Add additional spacing for space characters
                    break;

                case '_':
                    break;  // Skip underscores (no width contribution)

                default:
                    // Each glyph adds its width plus 1 pixel of spacing, matching drawWrappedText.
                    width += charWidth(text.charAt(i)) + 1;
                    break;
            }
        }

        return width;
    }

    public static final int toFontIndex(int n) {
        if (n >= 127) {
            if (n >= 192 && n <= 221) {
                n += 32;
            }
            switch (n) {
                case 223:
                    n = 134;
                    break;
                case 192:
                case 224:
                    n = 130;
                    break;
                case 193:
                case 225:
                    n = 129;
                    break;
                case 194:
                case 226:
                    n = 131;
                    break;
                case 195:
                case 227:
                    n = 132;
                    break;
                case 196:
                case 228:
                    n = 128;
                    break;
                case 199:
                case 231:
                    n = 135;
                    break;
                case 200:
                case 232:
                    n = 137;
                    break;
                case 201:
                case 233:
                    n = 136;
                    break;
                case 202:
                case 234:
                    n = 138;
                    break;
                case 204:
                case 236:
                    n = 140;
                    break;
                case 205:
                case 237:
                    n = 139;
                    break;
                case 206:
                case 238:
                    n = 141;
                    break;
                case 209:
                case 241:
                    n = 142;
                    break;
                case 210:
                case 242:
                    n = 145;
                    break;
                case 211:
                case 243:
                    n = 144;
                    break;
                case 212:
                case 244:
                    n = 147;
                    break;
                case 213:
                case 245:
                    n = 146;
                    break;
                case 214:
                case 246:
                    n = 143;
                    break;
                case 217:
                case 249:
                    n = 152;
                    break;
                case 218:
                case 250:
                    n = 151;
                    break;
                case 220:
                case 252:
                    n = 150;
                    break;
                case 158:
                case 247:
                    n = 158;
                    break;
                case 169:
                case 127:
                    n = 159;
                    break;
                case 191:
                    n = 157;
                    break;
                case 161:
                    n = 156;
                    break;
                case 156:
                    n = 153;
                    break;
                case 188:
                    n = 133;
                    break;
                case 189:
                    n = 148;
                    break;
                case 190:
                    n = 149;
                    break;
                default:
                    n = 63;
                    break;
            }
        }
        // Printable ASCII maps to glyph index c - 32; accented capitals 192..221 are first folded
        // to their lowercase codes so both cases share one glyph. Unknown codes above 126 become
        // '?' (63).
        return n - 32;
    }
    /**
     * Calculates the maximum line width in a multi-line text string.
     * Stores the width of the longest line in the font's textWidth and
     * the line height in its textHeight.
     *
     * @param text The multi-line text string to measure
     */
    public final static void measureMaxLineWidth(String text)
    {
        int i, lineWidth, c, charId;
        hudPanel.font.textWidth = 0;
        // The line height is taken from the font module data.
        hudPanel.font.textHeight = hudPanel.font.modules[5] & 0xff;
        lineWidth = 0;
        i = hudPanel.font.textStart >= 0 ? hudPanel.font.textStart : 0;
        final int textLength = hudPanel.font.textEnd >= 0 ? hudPanel.font.textEnd : text.length();
        for (int index = i; i < textLength; i++)
        {
            c = text.charAt(index) & 0xFF;
            index++;
            if (c == 32)
                lineWidth += (hudPanel.font.modules[0] & 0xFF) - 2 + hudPanel.font.frameModules[1] - 2;
            else if (c == 10)
            {
                if (lineWidth > hudPanel.font.textWidth)
                    hudPanel.font.textWidth = lineWidth;
                lineWidth = 0;
            }
            else
            {
                if (c < 32)
                {
                    if (c == 1) // Skips the next character
                    {
                        i++;
                        index++;
                        continue;
                    }
                    if (c != 2) // Next character is a raw glyph index
                        continue;
                    i++;
                    charId = text.charAt(index) & 0xFF;
                    index++;
                }
                else
                    charId = toFontIndex(c);

                // Out-of-range glyph or module indices fall back to 0 instead of reading past the
                // font tables.
                if (charId >= hudPanel.font.frameCount(0))
                    charId = 0;

                int moduleIndex = (hudPanel.font.frameModules[charId << 2] & 0xFF) << 1;
                if (moduleIndex >= (hudPanel.font.moduleCount << 1))
                    moduleIndex = 0;
                lineWidth += (hudPanel.font.modules[moduleIndex] & 0xFF) - 2 - (hudPanel.font.frameModules[(charId << 2) + 1] - 2) + (hudPanel.font.frameModules[4] - 2);
            }
        }
        if (lineWidth > hudPanel.font.textWidth)
            hudPanel.font.textWidth = lineWidth;
        // The spacing added after the last glyph of a line is removed so the width covers only
        // visible pixels.
        if (hudPanel.font.textWidth > 0)
            hudPanel.font.textWidth -= hudPanel.font.frameModules[1] - 2;
    }

    /**
     * Creates the slot arrays and the pointer sprites.
     */
    public final void initLayers()
    {
        this.slotTarget = new int[MAX_BUTTON_SLOTS];
        this.slotActive = new boolean[MAX_BUTTON_SLOTS];
        this.buttonSpriteA = createSprite(1, 3, true, 0, 0, true);
        this.buttonSpriteB = createSprite(1, 3, true, 1, 1, true);
        this.buttonSpriteC = createSprite(1, 3, true, 2, 2, false);
        this.activeSlotCount = 0;
        clearAllSlots();
    }

    /**
     * Draws the game layer operations to the screen
     * 
     * @param g Graphics context to draw on
     * @return boolean indicating success of drawing operation
     */
    public final boolean drawLayers(Graphics g)
    {
        boolean ok = true;
        if (!this.active[this.focusIndex])
            drawButton(g, this.screenX[this.focusIndex], this.screenY[this.focusIndex], 0, 0);

        // Slot buttons are skipped while canGather[0] is 1.
        for (int i = 0; i < MAX_BUTTON_SLOTS; i++)
            if (this.slotActive[i] && this.canGather[0] != 1)
                drawButton(g, this.screenX[this.slotTarget[i]], this.screenY[this.slotTarget[i]], 1, i);

        return ok;
    }

    public final void setTouchSlot(int slot, int position)
    {
        // The count goes up on every call, even if the slot was already active; clearTouchSlot
        // only decrements for an active slot and never lets it fall below 0.
        this.activeSlotCount++;
        this.slotActive[slot] = true;
        this.slotTarget[slot] = position;
    }

    public final void clearTouchSlot(int slot)
    {
        if (this.slotActive[slot])
        {
            this.activeSlotCount--;
            if (this.activeSlotCount < 0)
                this.activeSlotCount = 0;
            // -1 marks an empty slot; refreshTouchSlots and drawLayers rely on this.
            this.slotTarget[slot] = -1;
            this.slotActive[slot] = false;
        }
    }

    public final void clearAllSlots()
    {
        this.activeSlotCount = 0;
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            this.slotTarget[i] = -1;
            this.slotActive[i++] = false;
        }
    }

    public final void refreshTouchSlots()
    {
        int i = 0;
        while (i < MAX_BUTTON_SLOTS)
        {
            // Only slots holding a target are refreshed, passing the slot number as the second
            // argument.
            if (this.slotTarget[i] != -1)
                setStance(this.slotTarget[i], i);
            i++;
        }
    }

    public final void drawButton(Graphics g, int x, int y, int mode, int slot)
    {
        int i = 0;
        int j = 0;
        // Edge code: 1/2/4 for left of/inside/right of the screen, 8/16/32 for above/inside/below
        if (x < 0) i += 1;
        else if (x > 176) i += 4;
        else i += 2;
        if (y < 0) i += 8;
        else if (y > 220) i += 32;
        else i += 16;

        if (mode == 0)
        {
            j = 4;
            this.buttonStyle = 1;
        }
        else if (mode == 4) {
            j = 4;
            this.buttonStyle = slot;
        }
        else if (mode == 1)
        {
            j = slot;
            if (this.gameState == 0)
                this.buttonStyle = 2;
            else
            {
                // Actor types 4 and 13 use style 0; others use their hit points as the style, so
                // only values 0 to 2 draw a button.
                if (this.actorType[slotTarget[slot]] == 4|| this.actorType[slotTarget[slot]] == 13)
                    this.buttonStyle = 0;
                else
                    this.buttonStyle = this.hitPoints[slotTarget[slot]];
            }
        }
        else if (mode == 3) {
            j = 5;
            this.buttonStyle = 2;
        }

        int frame = 0;
        if (mode == 3) {
            // In mode 3 the frame shows distance: over 580 units frame 8, over 232 frame 9,
            // otherwise 10.
            int n = Math.abs(this.cursorY - this.targetY);
            if (n > 580)
                frame = 8;
            else if (n > 232)
                frame = 9;
            else
                frame = 10;
        } else {
            switch (i) {
                // Corner and edge cases pin the marker to the matching screen border and choose
                // the arrow frame pointing toward the target.
                case 9:
                    frame = 1;
                    x = 0;
                    y = 0;
                    break;
                case 12:
                    frame = 7;
                    x = 176;
                    y = 0;
                    break;
                case 10:
                    frame = 0;
                    y = 0;
                    break;
                case 33:
                    frame = 3;
                    x = 0;
                    y = 220;
                    break;
                case 36:
                    frame = 5;
                    x = 176;
                    y = 220;
                    break;
                case 34:
                    frame = 4;
                    y = 220;
                    break;
                case 20:
                    frame = 6;
                    x = 176;
                    break;
                case 17:
                    frame = 2;
                    x = 0;
                    break;
            }
            // Style j 4 (modes 0 and 4) uses a second frame set 13 frames further on.
            if (j == 4) {
                frame += 13;
            }
        }
        if (this.aiLevel == 2 && mode == 3) {
            this.buttonSpriteA.setAnimation(11);
            this.buttonSpriteA.update();
            this.buttonSpriteA.setPosition(68, 20);
            this.buttonSpriteA.paint(g);
            this.buttonSpriteA.setPosition(108, 20);
            this.buttonSpriteA.paint(g);
        }
        if (this.buttonStyle == 0) {
            this.buttonSpriteA.setAnimation(frame);
            this.buttonSpriteA.setPosition(x, y);
            this.buttonSpriteA.update();
            this.buttonSpriteA.paint(g);
        } else if (this.buttonStyle == 1) {
            this.buttonSpriteB.setAnimation(frame);
            this.buttonSpriteB.setPosition(x, y);
            this.buttonSpriteB.update();
            this.buttonSpriteB.paint(g);
        } else if (this.buttonStyle == 2) {
            if (mode == 4) {
                // Corner markers in mode 4 are held 7 pixels inside the screen so they are not cut
                // off.
                if (i == 9 || i == 12 || i == 33 || i == 36) {
                    if (x < 7) {
                        x = 7;
                    } else if (x > 169) {
                        x = 169;
                    }
                    if (y < 7) {
                        y = 7;
                    } else if (y > 213) {
                        y = 213;
                    }
                }
                // Mode 4 frames start at 13; subtracting that and halving maps them onto the
                // choice animations from CHOICE_SPRITE_BASE. Example: frame 17 gives 21 + 2 = 23.
                this.buttonSpriteC.setAnimation(CHOICE_SPRITE_BASE + ((frame - 13) / 2));
            } else {
                this.buttonSpriteC.setAnimation(frame);
            }
            this.buttonSpriteC.setPosition(x, y);
            this.buttonSpriteC.update();
            this.buttonSpriteC.paint(g);
        }
        // Only slot modes draw the slot icon, 8 frames per slot; j is 4 or 5 otherwise.
        if (j < 4) {
            this.iconSprite.setAnimation((j * 8) + frame);
            this.iconSprite.setPosition(x, y);
            this.iconSprite.update();
            this.iconSprite.paint(g);
        }
    }

    public final void setupView(int layer_id, int config_id, int sub_id)
    {
        this.lastTileX = -1;
        this.lastTileY = -1;
        this.lastViewX = -1;
        this.lastViewY = -1;
        this.clipX = 0;
        this.clipY = 0;
        this.clipW = 176;
        this.clipH = 220;
        // -60000 works as an "unset" marker far outside the ±2000 world range.
        this.minPosX = -60000;
        this.bottomLimit = -60000;
        // Tile state is reset to -1 first so the next updateViewTiles performs a full redraw of
        // the new map.
        loadMap( loadData( layer_id, true, sub_id) , loadImage(config_id, true, sub_id));
        System.gc();
    }

    public final void setViewBounds( int x , int y , int w , int h )
    {
        this.regionX = x;
        this.regionY = y;
        this.regionW = w;
        this.regionH = h;
        // clipSaved is only true for the duration of redrawBackground, so that call can tell it
        // was asked to redraw a limited region.
        this.clipSaved = true;
        redrawBackground();
        this.clipSaved = false;
    }

    public final void createBuffer()
    {
        // The back buffer is 16 pixels larger than the 176x220 screen in each direction, leaving
        // room for one extra tile column and row while scrolling.
        this.backBuffer = Image.createImage( 192 , 240 );
        this.backGraphics = this.backBuffer.getGraphics();
        System.gc();
    }

    public final void releaseBuffer()
    {
        this.backBuffer = null;
        this.backGraphics = null;
        backgroundImage = null;
        System.gc();
    }

    public final void resetScrollDelta()
    {
        this.scrollStepX = 0;
        this.scrollStepY = 0;
    }

    public final void syncScrollTarget()
    {
        this.ballX = this.targetPosX;
        this.ballY = this.targetPosY;
    }

    public final void setScrollTarget(int x, int y)
    {
        // A target of (0,0) is treated as "no target" and ignored.
        if (x != 0 || y != 0)
        {
            this.targetPosX = x;
            // The vertical target is offset depending on mode so the relevant actor is framed:
            // -120 or -140 shifts the view one way, +160/+180 the other, +20 for a middle actor.
            if (this.aiLevel == 3 && (this.gameState == 0 || this.gameState == 7))
                this.targetPosY = y - 120;
            else if (this.currentAction == 10 || this.aiLevel == 4 || this.aiLevel == 3)
                this.targetPosY = y;
            else if (this.leaderIndex[0] >= 0 && this.cpuLevel[0] == 2)
            {
                if (isHighest(this.leaderIndex[0]))
                    this.targetPosY = y - 140;
                else if (isLowest(this.leaderIndex[0]))
                    this.targetPosY = y + 160;
                else
                    this.targetPosY = y + 20;
            }
            else if (this.leaderIndex[1] >= 0 && this.cpuLevel[1] == 2)
            {
                if (isHighest(this.leaderIndex[1]))
                    this.targetPosY = y - 140;
                else
                    if (isLowest( this.leaderIndex[1]))
                        this.targetPosY = y + 180;
                    else
                        this.targetPosY = y + 20;
            }
            else
                this.targetPosY = y;
        }
    }

    public final void resetScrollPosition( int x , int y )
    {
        this.targetPosX = x;
        this.targetPosY = y;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
        syncScrollTarget();
        clampViewport();
    }

    public final void applyScrollStep()
    {
        // Steps are capped at 150 horizontally and 50 vertically so a distant target cannot make
        // the camera jump in one frame.
        if (this.scrollStepX < -150) {
            this.scrollStepX = -150;
        } else if (this.scrollStepX > 150) {
            this.scrollStepX = 150;
        }
        if (this.scrollStepY < -50) {
            this.scrollStepY = -50;
        } else if (this.scrollStepY > 50) {
            this.scrollStepY = 50;
        }
        if (this.scrollStepX != 0) {
            this.ballX += this.scrollStepX;
        }
        if (this.scrollStepY != 0) {
            this.ballY += this.scrollStepY;
        }
        // While an attack is pending the camera position is jittered by -6..5 in each axis as a
        // shake effect; masking with Integer.MAX_VALUE keeps the remainder non-negative.
        if (this.attackPending) {
            this.ballX += ((cGloftRBPF.RandomSource.nextInt() & Integer.MAX_VALUE) % 12) - 6;
            this.ballY += ((cGloftRBPF.RandomSource.nextInt() & Integer.MAX_VALUE) % 12) - 6;
        }
    }

    public final void stepScrollHalf()
    {
        // Covers half the remaining distance each call. Arithmetic shift rounds toward negative
        // infinity, so a gap of -1 gives a step of -1 while +1 gives 0.
        if (this.targetPosX != this.ballX)
            this.scrollStepX = (this.targetPosX - this.ballX) >> 1;
        if (this.targetPosY != this.ballY)
            this.scrollStepY = (this.targetPosY - this.ballY) >> 1;
        applyScrollStep();
    }

    public final void stepScrollFull()
    {
        if (this.targetPosX != this.ballX)
        {
            // Eases toward the target at one sixteenth of the gap per step; when the gap is under
            // 16 units the shift gives 0, so it falls back to half the gap to avoid stalling short
            // of the target.
            this.scrollStepX = (this.targetPosX - this.ballX) >> 4;
            if (this.scrollStepX == 0)
                this.scrollStepX = (this.targetPosX - this.ballX) >> 1;
        }
        if (this.targetPosY != this.ballY)
        {
            this.scrollStepY = (this.targetPosY - this.ballY) >> 4;
            if (this.scrollStepY == 0)
                this.scrollStepY = (this.targetPosY - this.ballY) >> 1;
        }
        applyScrollStep();
    }

    public final int worldToViewX( int x )
    {
        return x -= this.offsetX;
    }

    public final int worldToViewY( int y )
    {
        return y -= this.offsetY;
    }

    public final int viewToMapX( int x )
    {
        // Maps world X from -1140..1140 onto 0..176 screen pixels. Example: x 0 gives 88.
        return ( x + 1140 ) * 176 / 2280;
    }

    public final int viewToSliderY( int y )
    {
        int x;
        if ( this.aiLevel == 2 )
        {
            // Negates and scales y by 4 before mapping the 4560-unit span onto an 84-pixel track;
            // with aiLevel 2 the track starts at 80 and anything under 10 is reset to 44,
            // otherwise it cannot go above 95.
            x = ( y = ( y = -y ) * 4 ) + 2280;
            x *= 84;
            x /= 4560;
            y = x + 80;
            if ( y < 10 )
                y = 44;
        }
        else
        {
            x = ( y = ( y = -y ) * 4 ) + 2280;
            x *= 84;
            x /= 4560;
            y = x + 95;
            if ( y < 95 )
                y = 95;
        }
        return y;
    }

    public final int mapToViewX( int x )
    {
        return ( x + 1140 ) * this.worldWidth / 2280 - this.offsetX;
    }

    public final int mapToViewY( int y )
    {
        // Same mapping as clampViewport without the centring, so the result is relative to the
        // current view origin.
        return ( -y + 2280 ) * this.worldHeight / 4560 - this.offsetY;
    }

    public final boolean isInsideView( int x , int y )
    {
        if ( y < 0 || y > 240 )
            return false;
        if ( x < -5 || x > 181 )
            return false;
        return true;
    }

    /**
     * Mirrors the target and limits for the opposite side; the step is reset so the camera does
     * not keep moving in the old direction.
     */
    public final void flipScrollSign()
    {
        this.targetPosX = -this.targetPosX;
        this.targetPosY = -this.targetPosY;
        this.minPosX = -this.minPosX;
        this.bottomLimit = -this.bottomLimit;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
    }

    public final void clampScrollBounds()
    {
        this.scrollFlags = 0L;
        if ( this.ballX <= -800 )
        {
            this.scrollFlags |= 4L;
            this.ballX = -800;
        }
        else
        if ( this.ballX >= 800 )
        {
            this.scrollFlags |= 8L;
            this.ballX = 800;
        }
        // Vertical bounds are ±2000 and horizontal ±800; scrollFlags bits record which edge was
        // hit (4 left, 8 right, 32 bottom, 16 top). Returning early after the lower clamp is
        // harmless because both Y limits cannot hit at once.
        if ( this.ballY <= -2000 )
        {
            this.scrollFlags |= 32L;
            this.ballY = -2000;
            return;
        }
        if ( this.ballY >= 2000 )
        {
            this.scrollFlags |= 16L;
            this.ballY = 2000;
        }
    }

    public final void clampViewport()
    {
        // The world X range -1140..1140 (2280 units) maps onto worldWidth pixels, then half the
        // 176-pixel screen (88) is subtracted to centre the view. Example: ballX 0 with worldWidth
        // 1600 gives 800 - 88 = 712.
        this.offsetX = ( this.ballX + 1140 ) * this.worldWidth / 2280 - 88;
        // Y is inverted: world Y +2280 is the top row. The 4560-unit span maps onto worldHeight
        // and half the 220-pixel screen (110) is subtracted to centre.
        this.offsetY = ( -this.ballY + 2280 ) * this.worldHeight / 4560 - 110;

        // Hitting the top or left edge also zeroes the scroll step so the camera does not keep
        // pushing against the border.
        if ( this.offsetX < 0 )
        {
            this.offsetX = 0;
            this.scrollStepX = 0;
        }

        if ( this.offsetY < 0 )
        {
            this.offsetY = 0;
            this.scrollStepY = 0;
        }
        // Right and bottom clamps come after the zero clamps, so a world smaller than the screen
        // ends with a negative offset.
        if ( this.offsetX + 176 > this.worldWidth )
            this.offsetX = this.worldWidth - 176;
        if ( this.offsetY + 220 > this.worldHeight )
            this.offsetY = this.worldHeight - 220;
    }

    public final void loadMap(byte[] data, Image background)
    {
        int k = 0;
        // The map header is two big-endian unsigned 16-bit values, columns then rows; tiles are 16
        // pixels, hence the shifts by 4 below.
        mapColumns = (int) ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);
        mapRows = (int) ((data[k++] & 0xFF) << 8) + ((data[k++] & 0xFF) << 0);

        this.ballX = 0;
        this.ballY = 0;
        this.targetPosX = 0;
        this.targetPosY = 0;
        this.scrollStepX = 0;
        this.scrollStepY = 0;
        this.scrollFlags = 0L;
        this.worldHeight = mapRows << 4;
        this.worldWidth = mapColumns << 4;

        int len = mapColumns * mapRows;
        tileMap = new short[len];

        for (int cn = 0; cn < len; cn++)
        {
            // Each tile entry is a big-endian 16-bit value; the high byte is read signed, so
            // values with the top bit set become negative shorts.
            int x = data[k++];
            x <<= 8;
            x |= (data[k++] & 0xFF);
            tileMap[cn] = (short) x;
        }
        backgroundImage = background;
    }

    public final void updateViewTiles()
    {
        clampScrollBounds();
        clampViewport();
        int tileX = this.offsetX >> 4;
        int tileY = this.offsetY >> 4;
        int prevTileX = this.lastViewX >> 4;
        int prevTileY = this.lastViewY >> 4;
        // Tile origin unchanged: nothing needs redrawing, only the pixel offsets are recorded so
        // the next strip calculation compares against the latest view.
        if ( tileX == this.lastTileX && tileY == this.lastTileY )
        {
            this.lastTileX = tileX;
            this.lastTileY = tileY;
            this.lastViewX = this.offsetX;
            this.lastViewY = this.offsetY;
            return;
        }
        // A full redraw happens on the first call after setupView (both last tiles are -1) or when
        // the view jumped by at least a screen's worth of tiles (12 columns or 15 rows), since no
        // strip of the old buffer is reusable then.
        if ( this.lastTileX == -1 && this.lastTileY == -1 || Math.abs( tileX - prevTileX ) >= 12 || Math.abs( tileY - prevTileY ) >= 15 )
        {
            // Redraw the whole visible area
            drawTileRange( tileX, tileY, tileX + 12, tileY + 15 );
        }
        else
        {
            // Redraw only the column and row strips that scrolled into view
            int minX = this.offsetX >= this.lastViewX ? prevTileX : tileX;
            int minY = this.offsetY >= this.lastViewY ? prevTileY : tileY;
            int maxX = tileX + prevTileX - minX;
            int maxY = tileY + prevTileY - minY;
            // When scrolling right, the new column strip begins 12 tiles past the old origin; when
            // scrolling left it begins at the new origin. Example: prevTileX 3, tileX 5 gives minX
            // 3, maxX 5, colStart 15, colEnd 17.
            int colStart = this.lastViewX < this.offsetX ? minX + 12 : minX;
            int colEnd = colStart - minX + maxX;
            // A pixel scroll inside one tile can give an empty column range; widening it by one
            // tile toward the scroll direction keeps the partly exposed column redrawn.
            if ( colStart == colEnd )
            {
                if ( this.offsetX > this.lastViewX )
                    colStart--;
                else
                if ( this.offsetX < this.lastViewX )
                    colEnd++;
            }
            // The column strip is drawn over the vertical span shared by both views; the rows
            // newly exposed vertically are left to the row strip below so no tile is drawn twice.
            int colTop = this.lastViewY <= this.offsetY ? maxY : minY;
            drawTileRange( colStart, colTop, colEnd, colTop + 15 );
            int rowStart = maxX;
            int rowEnd = minX + 12;
            // Rows entering from below start 15 tiles past the top of the union; rows entering
            // from above start at the new top.
            int rowTop = this.lastViewY < this.offsetY ? minY + 15 : minY;
            int rowBottom = this.lastViewY < this.offsetY ? maxY + 15 : maxY;
            // As with columns, a sub-tile vertical move can make the range empty, so it is widened
            // by one row in the direction of travel.
            if ( rowTop == rowBottom )
            {
                if ( this.offsetY > this.lastViewY )
                    rowTop--;
                else
                if ( this.offsetY < this.lastViewY )
                    rowBottom++;
            }
            drawTileRange( rowStart, rowTop, rowEnd, rowBottom );
        }
        // These must be stored after drawing; the next call derives its strips from them, and
        // leaving them stale would redraw the wrong region.
        this.lastTileX = tileX;
        this.lastTileY = tileY;
        this.lastViewX = this.offsetX;
        this.lastViewY = this.offsetY;
    }
}
