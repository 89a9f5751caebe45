import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * Every entry of the twelve resource packs, read through the game's own loaders while it runs in
 * MicroEmulator: each arrives whole, and is in the form its caller reads (PNG images, sprites with
 * the animations and palettes their callers use, empty text banks, the game tables, sounds).
 */
public class PacksTest {

    // Per pack, the kind of each entry: P png, S sprite, B text bank, T table, M MIDI, A AMR.
    static final String[] KINDS = {
        "SSSPPPPPSSB",
        "PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPSSTTB",
        "SPPPPPPPPPPPSSSS",
        "SSS",
        "B",
        "PTPP",
        "S",
        "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT",
        "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT",
        "PPSPS",
        "MMMMAAAAAAMAMAMA",
        "PPPPPPPPPPPPPPPPPPB",
    };

    GameScreen g;

    @Test
    public void everyEntryArrivesWholeInTheFormItsCallerReads() throws Exception {
        g = Phone.start();
        Phone.toMainMenu();
        for (int pack = 0; pack < 12; pack++) {
            // getResourceSize gives the pack's entry count, which must match its kinds string.
            assertEquals(KINDS[pack].length(), MenuScreen.getResourceSize(pack));
            byte[][] entries = readPack(pack);
            // Entries are read in order on the pack's open stream, and it is closed before the
            // kinds are checked.
            for (int i = 0; i < entries.length; i++) { // one stream, skipping forward
                assertArrayEquals("pack " + pack + " #" + i, entries[i], g.loadBytes(i, false, pack));
            }
            g.closePack();
            for (int i = 0; i < entries.length; i++) {
                check(pack, i, KINDS[pack].charAt(i), entries[i]);
            }
        }
    }

    void check(int pack, int i, char kind, byte[] b) {
        String at = "pack " + pack + " #" + i;
        if (kind == 'P') {
            assertNotNull(at, g.loadImage(i, true, pack));
        } else if (kind == 'S') {
            Sprite sprite = g.loadSprite(i, pack, true, true);
            assertNotNull(at, sprite);
            // hasAnimation(n - 1) holds only for at least n animations. The zeros in the table sit
            // only at non-sprite entries, which never reach this check.
            assertTrue(at + " has the animations its callers play", sprite.style.hasAnimation(animations(pack, i) - 1));
            if (pack == 1 && i >= 41 || pack == 2 && i == 14 || pack == 6 || pack == 9) {
                // palette team * 2 + side; the menus read colours 5 and 8 of the team's palette
                assertTrue(at, sprite.style.queueHead.length >= 64 && sprite.style.queueHead[63].length >= 9);
            }
        } else if (kind == 'B') {
            int largest = pack == 0 ? 1211 : pack == 1 ? 5137 : pack == 4 ? 3126 : 313;
            assertTrue(at, b.length > largest);
            for (int k = 0; k < b.length; k++) {
                assertEquals(at + ": every string empty", 0, b[k]);
            }
        } else if (kind == 'M') {
            assertEquals(at, "MThd", new String(b, 0, 4));
        } else if (kind == 'A') {
            assertEquals(at, "#!AMR\n", new String(b, 0, 6));
        } else if (pack == 1) {
            checkTeamTable(i, b);
        } else if (pack == 5) { // the map: u16 cols, u16 rows, cols * rows u16 tiles
            // 4 header bytes plus 2 per tile: 11 x 14 tiles make 312 bytes.
            int cols = u16(b, 0), rows = u16(b, 2);
            assertTrue("the map covers the screen", cols >= 11 && rows >= 14);
            assertEquals(4 + cols * rows * 2, b.length);
        } else if (pack == 7 && i < 67) {
            checkFormation(i, b);
        } else if (pack == 7) { // the AI play tables: offence formations 2..31, defence 32..59
            assertTrue(at, b.length >= 288);
            // 9-byte records. Bytes 1 to 8, all but 4 and 5, are formation ids: offence in entry
            // 67, defence after it.
            for (int k = 0; k < b.length; k += 9) {
                for (int id = 1; id < 9; id++) {
                    if (id != 4 && id != 5) {
                        assertTrue(at + " formation " + b[k + id], i == 67 ? b[k + id] >= 2 && b[k + id] <= 31 : b[k + id] >= 32 && b[k + id] <= 59);
                    }
                }
            }
        } else { // pack 8: a roster of 28 records of 19 bytes
            // 28 x 19 = 532 bytes.
            assertEquals(at, 28 * 19, b.length);
            for (int r = 0; r < 28; r++) {
                assertTrue(at + " position type", b[r * 19 + 3] >= 0 && b[r * 19 + 3] <= 24);
                assertTrue(at + " overall", b[r * 19 + 9] >= 50);
                assertTrue(at + " the divisor", b[r * 19 + 10] != 0);
            }
        }
    }

    /** The team ratings (#43) and the schedule (#44): 16 weeks of 16 games, 16 games a team. */
    void checkTeamTable(int i, byte[] b) {
        if (i == 43) {
            // 32 teams of 4 bytes, the first being the rating.
            assertEquals(32 * 4, b.length);
            for (int t = 0; t < 32; t++) {
                assertTrue("rating", b[t * 4] >= 0 && b[t * 4] <= 99);
            }
            return;
        }
        // 16 weeks of 16 games make 256 games. 32 teams in 16 games each make 512 slots, two per
        // game.
        assertEquals(256 * 4, b.length);
        int[] games = new int[32];
        for (int k = 0; k < 256; k++) {
            int home = b[k * 4], away = b[k * 4 + 1];
            assertTrue("game " + k, home != away && home >= 0 && home < 32 && away >= 0 && away < 32);
            assertTrue("game " + k, b[k * 4 + 2] >= 0 && b[k * 4 + 2] <= 41 && b[k * 4 + 3] >= 0 && b[k * 4 + 3] <= 2);
            games[home]++;
            games[away]++;
        }
        for (int t = 0; t < 32; t++) {
            assertEquals("games of team " + t, 16, games[t]);
        }
    }

    /** A formation as parseFormation reads it: 8 players, each a type, a path and a frame code. */
    void checkFormation(int i, byte[] b) {
        assertEquals("formation " + i + " players", 8, b[2]);
        int p = 3;
        for (int k = 0; k < 8; k++) {
            // Skips the player's type byte.
            p++;
            // b[p] is the path's point count; the points are 4 bytes each, plus the count byte
            // itself.
            p += b[p] * 4 + 1;
            // Frame code 7 carries 2 more bytes.
            if (b[p++] == 7) {
                p += 2;
            }
        }
        // A formation whose byte 0 is 1 may end with a flag byte of 1 and 3 bytes after it.
        if (b[0] == 1 && b[p++] == 1) {
            p += 3;
        }
        assertEquals("formation " + i + " length", b.length, p);
    }

    /** The animation count that the entry's callers need (SPRITE.md, PACKS.md). */
    static int animations(int pack, int i) {
        int[][] needed = {
            {2, 1, 38, 0, 0, 0, 0, 0, 32, 34},
            {},
            {20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 2, 24, 7},
            {15, 25, 2},
            {},
            {},
            {156},
            {}, {},
            {0, 0, 1, 0, 1},
        };
        if (pack == 1) {
            return i == 41 ? 2 : 1; // uniformSprite: 0/1 by side; playerFigure: 0
        }
        return needed[pack][i];
    }

    static int u16(byte[] b, int at) {
        // Big-endian, as DataInputStream reads a u16.
        return (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
    }

    /** The pack's entries as the file holds them: N big-endian sizes, then the entries. */
    static byte[][] readPack(int pack) throws Exception {
        DataInputStream in = new DataInputStream(PacksTest.class.getResourceAsStream("/resources" + pack));
        // The entry count is not in the file; it comes from getResourceSize.
        byte[][] entries = new byte[MenuScreen.getResourceSize(pack)][];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new byte[in.readInt()];
        }
        for (byte[] entry : entries) {
            in.readFully(entry);
        }
        in.close();
        return entries;
    }
}
