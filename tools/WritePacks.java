import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the twelve resource packs resources0 .. resources11 that the game reads from the jar
 * root (GameScreen.loadBaseAssets / loadBytes). A pack is N big-endian u32 entry sizes followed
 * by the entries back to back, N = MenuScreen.getResourceSize(pack).
 *
 * The entries are placeholders: blank art (indexed PNGs of one flat colour), sprites in the
 * format the Sprite class reads, text banks of zero bytes (every string empty), minimal MIDI and
 * AMR files. The game tables come from PackTables.
 *
 * Run: javac -d target/tools tools/*.java && java -cp target/tools WritePacks src/main/resources
 */
public class WritePacks {

    /** Entry counts per pack, as MenuScreen.getResourceSize. */
    static final int[] COUNTS = {11, 46, 16, 3, 1, 4, 1, 69, 32, 5, 16, 19};

    /** Team palettes: one per team and side (team * 2 + side). */
    static final int TEAM_PALETTES = 64;
    /** Colours a team palette; uniformSprite reads colours 5 and 8. */
    static final int TEAM_COLOURS = 16;

    /** Font: glyph height, glyph module width, the space's extra width. */
    static final int GLYPH_H = 9;
    static final int GLYPH_W = 6;
    static final int GLYPHS = 128;

    public static void main(String[] args) throws IOException {
        // Defaults to src/main/resources; mkdirs lets the first run create it.
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        for (int pack = 0; pack < 12; pack++) {
            byte[][] entries = new byte[COUNTS[pack]][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = entry(pack, i);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Every size goes before any entry, so an entry starts at 4 * N plus the sizes of the
            // entries before it.
            for (byte[] e : entries) {
                // writeInt writes a big-endian u32.
                out.writeInt(e.length);
            }
            for (byte[] e : entries) {
                out.write(e);
            }
            // Each pack is rewritten whole; the file name has no extension.
            try (FileOutputStream file = new FileOutputStream(new File(dir, "resources" + pack))) {
                file.write(bytes.toByteArray());
            }
            System.out.println("resources" + pack + ": " + entries.length + " entries, " + bytes.size() + " bytes");
        }
    }

    static byte[] entry(int pack, int i) throws IOException {
        switch (pack) {
            case 0:
                switch (i) {
                    case 0: // splashSprite: splash (0, ends), "please wait" (1)
                        // Every sprite here ends after steps * ticks updates, e.g. 4 * 5 = 20 for
                        // the splash.
                        return sprite(60, 30, 2, 4, 5, 1, 2, 0xffcc00);
                    case 1: // defaultFont = currentFont
                        return font();
                    case 2: // bannerAnimation: digits 0-9 and the banners up to 37
                        // 40 animations reach past the highest banner index, 37.
                        return sprite(10, 14, 40, 4, 3, 1, 2, 0xffffff);
                    case 3: // buttonImage: the 15-px header bar cap, also the loading bar tip
                        return png(15, 15, 0x303030);
                    case 4: // imageQ, imageR, kickPlayIcon: play-type icons
                    case 5:
                    case 6:
                        // i * 0x100010 gives each icon its own colour, e.g. i 4: 0x2060a0 +
                        // 0x400040 = 0x6060e0.
                        return png(48, 40, 0x2060a0 + i * 0x100010);
                    case 7: // ballImage: the ball over its holder
                        return png(16, 16, 0x808080);
                    case 8: // slotIconSprite: slot icons j * 8 + frame (up to 34)
                        return sprite(16, 16, 40, 4, 3, 1, 2, 0x40c040);
                    case 9: // overlayAnimation: 0, 1, 17, 21, 22, 27-29, events 10-33
                        return sprite(80, 30, 40, 4, 3, 1, 2, 0xc04040);
                    default: // 10: tutorial bank (largest offset read 1211)
                        // 2048 bytes reach past the largest offset read, 1211.
                        return new byte[2048];
                }
            case 1:
                if (i >= 8 && i <= 39) { // teamLogos: team logos
                    // Entries 8..39 map to teams 0..31 in side 0's colour.
                    return png(50, 50, teamColour(i - 8, 0));
                }
                switch (i) {
                    case 0: // iconImage (not drawn)
                        return png(16, 16, 0x808080);
                    case 1: // titleImage: title, full screen
                        return png(176, 220, 0x102040);
                    case 2: // menuBackground: menu background, full screen
                        return png(176, 220, 0x204020);
                    case 3: // arrowImage: drawn at x 0 and 88, centred on y 110
                        return png(88, 60, 0x305030);
                    case 4: // versusImage: "VS" badge, centred
                        return png(40, 30, 0xc0a000);
                    case 5: // logoFrameImage: at (0, 30); drawRegion(0, 0, 52, 53)
                        return png(52, 53, 0x406080);
                    case 6: // headerImage: at (52, 31); drawRegion(0, 0, 124, 26)
                        return png(124, 26, 0x406080);
                    case 7: // coachImage: centred at (88, 132)
                        return png(60, 60, 0x806040);
                    case 40: // playerPanelImage: at (1, 58)
                        return png(40, 60, 0x404060);
                    case 41: // uniformSprite: team figure, animations 0/1 (side)
                        // 64 palettes of 16 colours, one per team and side.
                        return sprite(16, 32, 4, 4, 3, TEAM_PALETTES, TEAM_COLOURS, -1);
                    case 42: // playerFigure: team figure, animation 0
                        return sprite(16, 32, 4, 4, 3, TEAM_PALETTES, TEAM_COLOURS, -1);
                    case 43:
                        return PackTables.counts();
                    case 44:
                        return PackTables.schedule();
                    default: // 45: menu bank (largest offset read 5137)
                        return new byte[8192];
                }
            case 2:
                if (i >= 3 && i <= 10) { // possessionImages: coin frames, centred at (88, 110)
                    return png(30, 50, 0xc0a040);
                }
                switch (i) {
                    case 0: // hudIcons: animations 0-19
                        return sprite(40, 20, 24, 4, 3, 1, 2, 0xe0e0e0);
                    case 1: // extraTilesImage: tile frames from 48 on (srcY % 128), 6 tiles a row
                        return png(96, 128, 0x2a7a2a);
                    case 2: // badgeImage: coach face at (2, 159)
                        return png(40, 50, 0x806040);
                    case 11: // tunnelImage: tunnel
                        return png(64, 32, 0x404040);
                    case 12: // coinSprite: coin 0, 1 (spin, ends), 2, 3
                        return sprite(24, 24, 4, 4, 5, 1, 2, 0xd0b040);
                    case 13: // gateSprite: 0 (ends), 1
                        return sprite(120, 40, 2, 4, 3, 1, 2, 0xf0f0f0);
                    case 14: // cheerSprites: cheerleaders, animations 0-23, team palettes
                        return sprite(12, 24, 32, 4, 3, TEAM_PALETTES, TEAM_COLOURS, -1);
                    default: // 15: officialSprites, animations 0-6
                        return sprite(16, 16, 8, 4, 3, 1, 2, 0xa0a0a0);
                }
            case 3:
                switch (i) {
                    case 0: // ballSprite, shadowSprite: ball-holder markers, 0-14
                        return sprite(12, 8, 16, 4, 3, 1, 2, 0xffff00);
                    case 1: // buttonSpriteA/B/C: touch buttons up to 26, palettes 0-2
                        // Three palettes, 0..2.
                        return sprite(24, 24, 32, 4, 3, 3, 2, 0x6060c0);
                    default: // 2: listSpriteA/B, 0/1
                        return sprite(16, 16, 2, 4, 3, 1, 2, 0xa0a0a0);
                }
            case 4: // in-game bank (largest offset read 3126)
                // 4096 bytes reach past offset 3126.
                return new byte[4096];
            case 5:
                if (i == 1) {
                    return PackTables.map();
                }
                // tile sheets for weather 0, 1, 2: 6 tiles of 16x16 a row
                return png(96, 128, i == 0 ? 0x2a8a2a : i == 2 ? 0x2a6a4a : 0xd0e0d0);
            case 6: // the players: animations 0-156, team palettes
                return sprite(12, 20, 160, 4, 3, TEAM_PALETTES, TEAM_COLOURS, -1);
            case 7:
                // 0..66 are the formations, 67 and 68 the AI tables: COUNTS[7] is 69.
                if (i < 67) {
                    return PackTables.formation(i);
                }
                return PackTables.aiTable(i);
            case 8:
                // COUNTS[8] is 32, one roster per team.
                return PackTables.roster(i);
            case 9:
                switch (i) {
                    case 0: // loss and win pictures, centred
                    case 1:
                        return png(120, 100, i == 0 ? 0x602020 : 0x206020);
                    case 3: // championship, full screen
                        return png(176, 220, 0x404000);
                    default: // 2, 4: trophy holders, animation 0, team palettes
                        return sprite(30, 40, 2, 4, 3, TEAM_PALETTES, TEAM_COLOURS, -1);
                }
            case 10: // sounds: MIDI for 0-3, 12, 14 (and 10, never played), AMR for the rest
                if (i <= 3 || i == 10 || i == 12 || i == 14) {
                    // Key 60 + i gives each sound its own pitch, e.g. entry 14 plays key 74.
                    return midi(60 + i);
                }
                return amr();
            default: // 11: the "more games" page
                switch (i) {
                    case 0: // topIcons, top-centre at (88, 5)
                    case 1:
                    case 2:
                        return png(80, 40, 0x204080);
                    case 3: // leftButton, rightButton: soft-key labels in the corners
                    case 8:
                        return png(30, 14, 0x606060);
                    case 4: // arrows and their pressed forms, centred on y 110
                    case 5:
                    case 6:
                    case 7:
                        // Even entries grey, odd ones white.
                        return png(10, 16, (i & 1) == 0 ? 0xc0c0c0 : 0xffffff);
                    case 16: // listHeader, sportsHeader: top-centre at (88, 2)
                    case 17:
                        return png(176, 40, 0x204080);
                    case 18: // IGP bank (largest offset read 313)
                        return new byte[1024];
                    default: // 9-15: list icons at (28, 55 + i * 35)
                        return png(120, 30, 0x305070);
                }
        }
    }

    /** Team colour: 32 hues, the second side a lighter shade. */
    static int teamColour(int team, int side) {
        // Hue team / 32 spreads the 32 teams round the colour wheel; the mask drops the alpha byte
        // HSBtoRGB sets.
        return Color.HSBtoRGB(team / 32f, 0.7f, side == 0 ? 0.6f : 0.9f) & 0xffffff;
    }

    /**
     * The colours of every palette: P palettes of C colours. A single palette's colour 0 is the
     * given flat colour; team palettes (P = 64) are palette team * 2 + side, colour 0 (the flat
     * art) the team's colour for that side, colour 5 the team's main colour, 8 its second one and
     * the rest distinct shades.
     */
    static int[][] palettes(int count, int colours, int flat) {
        int[][] pal = new int[count][colours];
        for (int p = 0; p < count; p++) {
            for (int c = 0; c < colours; c++) {
                if (count == TEAM_PALETTES) {
                    // p >> 1 and p & 1 undo team * 2 + side.
                    int team = p >> 1;
                    int side = p & 1;
                    if (c == 0) {
                        // Colour 0 takes other saturation and brightness than teamColour, so the
                        // flat art differs from colours 5 and 8.
                        pal[p][c] = Color.HSBtoRGB(team / 32f, 0.9f, side == 0 ? 0.75f : 1f) & 0xffffff;
                    } else if (c == 5) {
                        pal[p][c] = teamColour(team, 0);
                    } else if (c == 8) {
                        pal[p][c] = teamColour(team, 1);
                    } else {
                        // Saturation runs 0.25..0.95 for c 1..15, so it stays at or under 1.
                        pal[p][c] = Color.HSBtoRGB(team / 32f, 0.2f + 0.05f * c, side == 0 ? 0.5f : 0.95f) & 0xffffff;
                    }
                } else if (c == 0) {
                    // palettes beyond the first (font, touch buttons) get their own colour
                    pal[p][c] = p == 0 ? flat : Color.HSBtoRGB(p / 5f, 0.8f, 1f) & 0xffffff;
                } else {
                    // the other colours: distinct from colour 0 and from each other
                    pal[p][c] = (pal[p][0] ^ (c * 0x102030)) & 0xffffff;
                }
            }
        }
        return pal;
    }

    /**
     * A sprite with one module (w x h at 0, 0), `frames` frames of one record each (the module
     * centred on the position) and `anims` animations of `steps` steps, step s showing frame
     * s % frames for `ticks` ticks. Every animation ends: ticks are never 0, so isAnimationDone
     * comes on the last tick of the last step and the animation holds there.
     * The image is flat colour 0 of palette 0; flat -1 takes the team palettes' colour 0.
     */
    static byte[] sprite(int w, int h, int anims, int steps, int ticks, int palCount, int colours, int flat) throws IOException {
        int[][] pal = palettes(palCount, colours, flat);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // modules
        out.writeShort(1);
        // Module 0 at the image origin; w and h take one byte each, so they stay under 256.
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(w);
        out.writeByte(h);
        // frames
        int frames = 4;
        out.writeShort(frames);
        for (int f = 0; f < frames; f++) {
            out.writeByte(1);
            out.writeByte(0);
            // Centres the module on the position, e.g. w 24 gives -12.
            out.writeByte(-(w / 2));
            out.writeByte(-(h / 2));
            out.writeByte(0);
        }
        // animations
        out.writeShort(anims);
        for (int a = 0; a < anims; a++) {
            out.writeByte(steps);
            for (int s = 0; s < steps; s++) {
                // Steps cycle the four frames.
                out.writeShort(s % frames);
                // Ticks above 0, so every step lasts and the animation reaches its end.
                out.writeByte(ticks);
                out.writeByte(0);
                out.writeByte(0);
            }
        }
        // Line spacing 0; the image uses palette 0's colours.
        palettesAndImage(out, pal, 0, png(w, h, pal[0]));
        return bytes.toByteArray();
    }

    /**
     * The font, read by GameScreen's text code: glyph i (toFontIndex, c - 32, 0..127) is module i
     * and frame i, each frame one record [i, 0, 0, 0]. All modules are GLYPH_W x GLYPH_H at the
     * image's origin (the art is one flat block). Record 0 (the space) carries the space's extra
     * width (-1: drawText advances GLYPH_W - 1 for a space, as for a glyph) and the
     * baseline (GLYPH_H + 1: drawText draws from y - baseline + 1, so a glyph's bottom
     * row is at y). Record 1's module is 1 (measureMaxLineWidth reads frameData[4] - 2 as the
     * glyph spacing, -1). Five palettes; lineSpacing 1 (lines GLYPH_H + 1 apart).
     */
    static byte[] font() throws IOException {
        int[][] pal = palettes(5, 2, 0xffffff);
        // Colour 0 of palettes 1..4 set by hand; palette 0 stays white.
        pal[1][0] = 0xffff00;
        pal[2][0] = 0xff8000;
        pal[3][0] = 0x80ffff;
        pal[4][0] = 0x000000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(GLYPHS);
        for (int m = 0; m < GLYPHS; m++) {
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(GLYPH_W);
            out.writeByte(GLYPH_H);
        }
        out.writeShort(GLYPHS);
        for (int f = 0; f < GLYPHS; f++) {
            out.writeByte(1);
            // Frame f draws module f, so glyph i uses module i.
            out.writeByte(f);
            out.writeByte(f == 0 ? -1 : 0);
            out.writeByte(f == 0 ? GLYPH_H + 1 : 0);
            out.writeByte(0);
        }
        // one animation, frame 0 held (the font is never animated)
        out.writeShort(1);
        // One step, frame 0, 0 ticks.
        out.writeByte(1);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        palettesAndImage(out, pal, 1, png(GLYPH_W, GLYPH_H, pal[0]));
        return bytes.toByteArray();
    }

    static void palettesAndImage(DataOutputStream out, int[][] pal, int lineSpacing, byte[] png) throws IOException {
        // Palette count and colour count take one byte each.
        out.writeByte(pal.length);
        out.writeByte(pal[0].length);
        for (int[] p : pal) {
            for (int c : p) {
                // Each colour as a big-endian u32; 24-bit colours leave the top byte 0.
                out.writeInt(c);
            }
        }
        out.writeByte(lineSpacing);
        out.writeInt(png.length);
        out.write(png);
    }

    static byte[] png(int w, int h, int colour) throws IOException {
        // Colour 1 is the inverse, so the two-entry PLTE holds distinct colours; every pixel uses
        // colour 0.
        return png(w, h, new int[] {colour, colour ^ 0xffffff});
    }

    /**
     * An indexed PNG of w x h, every pixel colour 0 of `colours`; its PLTE holds all the given
     * colours in order (a sprite's palette 0), so the image's colours are palette 0's.
     */
    static byte[] png(int w, int h, int[] colours) throws IOException {
        int n = colours.length;
        // The least bit depth that indexes n colours: 2 gives 1 bit, 16 gives 4.
        int bits = n <= 2 ? 1 : n <= 4 ? 2 : n <= 16 ? 4 : 8;
        byte[] r = new byte[n];
        byte[] g = new byte[n];
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The byte cast keeps each channel's eight bits.
            r[i] = (byte) (colours[i] >> 16);
            g[i] = (byte) (colours[i] >> 8);
            b[i] = (byte) colours[i];
        }
        IndexColorModel model = new IndexColorModel(bits, n, r, g, b);
        // TYPE_BYTE_BINARY packs 1, 2 or 4 bits a pixel; 8 bits needs TYPE_BYTE_INDEXED.
        BufferedImage image = bits == 8
                ? new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model)
                : new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, model);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ImageIO.write returns false, not an exception, when no writer takes the image.
        if (!ImageIO.write(image, "png", bytes)) {
            throw new IOException("no PNG writer");
        }
        return bytes.toByteArray();
    }

    /**
     * A Standard MIDI File, format 0, one track: one note (key) of a quarter note at 96 ticks a
     * quarter, then the end of the track.
     */
    static byte[] midi(int key) throws IOException {
        // Each event starts with its delta time; 0x60 before the note off is 96 ticks, one quarter
        // note.
        byte[] track = {
            0x00, (byte) 0xc0, 0x00,             // program change: piano
            0x00, (byte) 0x90, (byte) key, 0x40,  // note on
            0x60, (byte) 0x80, (byte) key, 0x40,  // note off after 96 ticks
            0x00, (byte) 0xff, 0x2f, 0x00         // end of track
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        // Header: six bytes of data, format 0, one track, 96 ticks a quarter note.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // Track length in bytes, a big-endian u32.
        out.writeInt(track.length);
        out.write(track);
        return bytes.toByteArray();
    }

    /**
     * An AMR-NB file: the "#!AMR\n" magic and ten 4.75 kbit/s frames (header 0x04: mode 0,
     * quality bit set; 12 bytes of speech bits, all zero), 0.2 s.
     */
    static byte[] amr() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("#!AMR\n".getBytes("US-ASCII"));
        for (int f = 0; f < 10; f++) {
            // Ten 13-byte frames after the 6-byte magic make 136 bytes; at 20 ms a frame that is
            // 0.2 s.
            bytes.write(0x04);
            bytes.write(new byte[12]);
        }
        return bytes.toByteArray();
    }
}
