import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    // The game's own animated sprite, also used as the bitmap font. The data of one pack entry
    // (modules, frames, animations, palettes and the image) is read once and kept in a Style by
    // the entry's info id; every Sprite of that entry shares it. An entry is, big-endian:
    //   u16 N; N x { u16 x, u16 y, u8 w, u8 h }                          modules
    //   u16 F; F x { u8 n; n x { u8 module, s8 ox, s8 oy, u8 flags } }  frames
    //   u16 A; A x { u8 s; s x { u16 frame, u8 ticks, s8 dx, s8 dy } }  animations
    //   u8 P, u8 C; P*C x u32 0xRRGGBB                                   palettes
    //   s8 lineSpacing; u32 L; L bytes of PNG
    // A step with ticks 0 is held for good: an animation that ends on such a step plays once,
    // any other loops.

    static Hashtable styles = new Hashtable();

    public Style style;
    // The animation being played (-1: none) and the step within it.
    public int frame = -1;
    public int step;
    int tick;
    int x;
    int y;
    // The palette of a sprite built with one; -1 draws in style.palette.
    int palette = -1;
    boolean stopped;
    boolean restart;

    public Sprite(InputStream in, int info, boolean prepare) throws IOException {
        // The entry's data is read only when its info id has no Style yet; a later Sprite of the
        // same id leaves in unread.
        Integer key = new Integer(info);
        style = (Style) styles.get(key);
        if (style == null) {
            style = new Style(new DataInputStream(in));
            styles.put(key, style);
        }
        // Decoding here keeps the PNG decode out of the first draw.
        if (prepare) {
            style.getImage(style.palette);
        }
    }

    // regionX only tells apart instances of one entry alive together; regionY is the palette.
    public Sprite(InputStream in, int info, boolean prepare, int regionX, int regionY) throws IOException {
        // Built with false, so only the palette picked below is decoded, not style.palette's as
        // well.
        this(in, info, false);
        // Used directly as an index into images and queueHead, so it must be below the entry's
        // palette count P.
        palette = regionY;
        if (prepare) {
            style.getImage(palette);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // The same animation again goes on where it is, unless clear() was called.
    public void setAnimation(int id) {
        // Without this check, calling it every tick with the same id would keep the animation on
        // its first step.
        if (id != frame || restart) {
            frame = id;
            reset();
        }
    }

    public void reset() {
        step = 0;
        tick = 0;
        stopped = false;
        restart = false;
    }

    public void clear() {
        restart = true;
    }

    public void stop() {
        stopped = true;
    }

    public void update() {
        // A frame of -1 or past the last animation leaves the sprite still.
        if (stopped || !style.hasAnimation(frame)) {
            return;
        }
        int ticks = style.getTicks(frame, step);
        // With ticks 3, the step moves on every third call; the modulo loops back to step 0. Ticks
        // 0 never moves on.
        if (ticks != 0 && ++tick >= ticks) {
            tick = 0;
            step = (step + 1) % style.getStepCount(frame);
        }
    }

    // True on the last tick of the last step, and for good once a one-shot animation holds there.
    public boolean isAnimationDone() {
        if (!style.hasAnimation(frame)) {
            return true;
        }
        int ticks = style.getTicks(frame, step);
        // With ticks 3, this is true only while tick is 2 on the last step, so a looping animation
        // reports it once per loop.
        return step == style.getStepCount(frame) - 1 && (ticks == 0 || tick == ticks - 1);
    }

    public int getOffsetX() {
        // Bytes 3 and 4 of a step are its signed dx and dy.
        return style.hasAnimation(frame) ? style.stepData[style.getStep(frame, step) + 3] : 0;
    }

    public int getOffsetY() {
        return style.hasAnimation(frame) ? style.stepData[style.getStep(frame, step) + 4] : 0;
    }

    public void draw(Graphics g) {
        if (style.hasAnimation(frame)) {
            int s = style.getStep(frame, step);
            // The first two bytes of a step are its big-endian u16 frame number.
            int f = (style.stepData[s] & 0xff) << 8 | style.stepData[s + 1] & 0xff;
            style.paintFrame(g, this, 0, f, x, y, style.stepData[s + 3], style.stepData[s + 4]);
        }
    }

    // Drops the decoded images of the entry; they are made again from the PNG if drawn.
    public void free() {
        // png is kept, so getImage can decode the image again for any palette.
        for (int i = 0; i < style.images.length; i++) {
            style.images[i] = null;
        }
    }

    public static final class Style {

        // Palette for sprites built without one; the text code switches it while drawing.
        public int palette;
        // [palette][colour] as 0xRRGGBB; palette 0 holds the colours of the image itself.
        public int[][] queueHead;
        // [2m] width, [2m+1] height of module m.
        public byte[] moduleData;
        public int moduleCount;
        // (module, x offset, y offset, flags) for every record of every frame in order.
        public byte[] frameData;
        public int textWidth;
        public int textHeight;
        public int rangeStart = -1;
        public int rangeEnd = -1;
        public int lineSpacing;
        int[] moduleXY;
        // First record of frame f is frameStart[f], first step of animation a is animStart[a].
        int[] frameStart;
        int[] animStart;
        // (u16 frame, ticks, dx, dy) for every step of every animation in order.
        byte[] stepData;
        byte[] png;
        Image[] images;

        Style(DataInputStream in) throws IOException {
            moduleCount = in.readUnsignedShort();
            // Width and height are u8 kept in bytes, so readers mask them with 0xff.
            moduleData = new byte[moduleCount << 1];
            moduleXY = new int[moduleCount << 1];
            for (int m = 0; m < moduleCount; m++) {
                moduleXY[m << 1] = in.readUnsignedShort();
                moduleXY[(m << 1) + 1] = in.readUnsignedShort();
                moduleData[m << 1] = in.readByte();
                moduleData[(m << 1) + 1] = in.readByte();
            }
            // One more slot than frames, so frameStart[F] marks the end of the last frame.
            frameStart = new int[in.readUnsignedShort() + 1];
            frameData = read(in, frameStart, 4);
            animStart = new int[in.readUnsignedShort() + 1];
            stepData = read(in, animStart, 5);
            // Java evaluates the dimensions left to right, so P is read before C, as the entry
            // stores them.
            queueHead = new int[in.readUnsignedByte()][in.readUnsignedByte()];
            for (int p = 0; p < queueHead.length; p++) {
                for (int c = 0; c < queueHead[p].length; c++) {
                    // The top byte is dropped so getImage can compare against pixels masked to
                    // 0xffffff.
                    queueHead[p][c] = in.readInt() & 0xffffff;
                }
            }
            lineSpacing = in.readByte();
            png = new byte[in.readInt()];
            in.readFully(png);
            // One lazily decoded image per palette, all null until drawn.
            images = new Image[queueHead.length];
        }

        // Reads starts.length - 1 groups of a u8 count and that many records of size bytes.
        static byte[] read(DataInputStream in, int[] starts, int size) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 1; i < starts.length; i++) {
                byte[] records = new byte[in.readUnsignedByte() * size];
                in.readFully(records);
                out.write(records, 0, records.length);
                // Starts count records, not bytes: groups of 2 and 3 give starts 0, 2, 5.
                starts[i] = starts[i - 1] + records.length / size;
            }
            return out.toByteArray();
        }

        public int getFrameCount(int first) {
            return frameStart.length - 1 - first;
        }

        boolean hasAnimation(int anim) {
            // animStart.length - 1 is the animation count A.
            return anim >= 0 && anim < animStart.length - 1;
        }

        int getStepCount(int anim) {
            return animStart[anim + 1] - animStart[anim];
        }

        // Offset of the step in stepData.
        int getStep(int anim, int step) {
            // Steps are 5 bytes each: animStart[a] of 4 and step 1 give offset 25.
            return (animStart[anim] + step) * 5;
        }

        int getTicks(int anim, int step) {
            return stepData[getStep(anim, step) + 2] & 0xff;
        }

        // Draws the modules of frame at (x + dx, y + dy) plus each record's offsets, in the
        // owner's palette; transform is combined with each record's flags.
        public void paintFrame(Graphics g, Sprite owner, int transform, int frame, int x, int y, int dx, int dy) {
            // A palette set on the sprite wins over the shared style.palette.
            Image image = getImage(owner.palette >= 0 ? owner.palette : palette);
            // frameStart counts 4-byte records; shifting by 2 turns that into byte offsets.
            for (int r = frameStart[frame] << 2; r < frameStart[frame + 1] << 2; r += 4) {
                int m = (frameData[r] & 0xff) << 1;
                // Module size is unsigned, but ox and oy stay signed so parts can sit left of or
                // above the origin.
                g.drawRegion(image, moduleXY[m], moduleXY[m + 1], moduleData[m] & 0xff, moduleData[m + 1] & 0xff,
                        (frameData[r + 3] & 0xff) ^ transform, x + dx + frameData[r + 1], y + dy + frameData[r + 2],
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        // The image in palette p: palette 0's colours swapped for p's, made when first drawn.
        Image getImage(int p) {
            if (images[p] == null) {
                Image image = Image.createImage(png, 0, png.length);
                // Palette 0 is the PNG's own colours, so it is used as decoded.
                if (p != 0) {
                    int w = image.getWidth();
                    int h = image.getHeight();
                    int[] rgb = new int[w * h];
                    image.getRGB(rgb, 0, w, 0, 0, w, h);
                    for (int i = 0; i < rgb.length; i++) {
                        // The first matching colour wins; pixels matching none of palette 0 keep
                        // their colour.
                        for (int c = 0; c < queueHead[0].length; c++) {
                            if ((rgb[i] & 0xffffff) == queueHead[0][c]) {
                                // The pixel's alpha is kept, and only its RGB is swapped.
                                rgb[i] = rgb[i] & 0xff000000 | queueHead[p][c];
                                break;
                            }
                        }
                    }
                    // true keeps the alpha read from the PNG.
                    image = Image.createRGBImage(rgb, w, h, true);
                }
                images[p] = image;
            }
            return images[p];
        }
    }
}
