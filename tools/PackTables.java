import java.io.ByteArrayOutputStream;

/**
 * The game tables of the resource packs, built for WritePacks: team ratings and the
 * season schedule (pack 1 #43, #44), the field map (pack 5 #1), the 67 formations and the two AI
 * play tables (pack 7), and the 32 rosters (pack 8). All values are fixed; they vary a little by
 * team where the game compares teams.
 *
 * World units: x -1140..1140 across, y -2280..2280 along the field; the side with the ball plays
 * towards +y (swapSides mirrors the field when it changes). In bounds |x| <= 852, |y| <= 1392;
 * goal lines at y = +-1164; one yard is about 23 units.
 */
class PackTables {

    /** Team rating 60..95, the first byte of teamRatings; varied so simulateGame has favourites. */
    static int rating(int team) {
        // team * 7 % 36 binds before the add and gives 0..35; 7 and 36 share no factor, so the 32
        // teams get distinct ratings, e.g. team 5 gets 95 and team 6 gets 66.
        return 60 + team * 7 % 36;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 99 ? 99 : v;
    }

    /** Pack 1 #43, teamRatings: per team the rating (two digits) and three bar ratings 0..99. */
    static byte[] counts() {
        byte[] b = new byte[32 * 4];
        for (int t = 0; t < 32; t++) {
            int r = rating(t);
            b[t * 4] = (byte) r;
            // clamp keeps each bar in 0..99, e.g. rating 95, team 4: 95 - 2 + 4 = 97.
            b[t * 4 + 1] = (byte) clamp(r - 2 + t % 5);
            b[t * 4 + 2] = (byte) clamp(r - 3 + t % 7);
            b[t * 4 + 3] = (byte) clamp(r - 4 + t % 4);
        }
        return b;
    }

    /**
     * Pack 1 #44, matchups: 16 weeks of 16 games (game g in week g/16). A round robin by the
     * circle method: in week w team 31 meets team w and (w+s)%31 meets (w-s)%31, s = 1..15, so
     * every team plays once a week and never the same opponent twice. Bytes: home, away, a
     * markerX label 0..31 (two a week), a tempValues label 0..2.
     */
    static byte[] schedule() {
        byte[] b = new byte[256 * 4];
        for (int w = 0; w < 16; w++) {
            for (int s = 0; s < 16; s++) {
                // s 0 pairs the fixed team 31 with w; the others pair around the circle of 0..30,
                // e.g. week 0, s 1 is team 1 against team 30.
                int a = s == 0 ? 31 : (w + s) % 31;
                // + 31 keeps the operand non-negative, as w - s goes down to -15 and % would keep
                // the sign.
                int c = s == 0 ? w : (w - s + 31) % 31;
                int g = w * 16 + s;
                // Home and away alternate with w + s, so no team is always home.
                boolean swap = (w + s) % 2 == 1;
                b[g * 4] = (byte) (swap ? c : a);
                b[g * 4 + 1] = (byte) (swap ? a : c);
                // s / 8 splits the week's 16 games between two labels, w * 2 and w * 2 + 1.
                b[g * 4 + 2] = (byte) (w * 2 + s / 8);
                b[g * 4 + 3] = (byte) (g % 3);
            }
        }
        return b;
    }

    static final int COLS = 45, ROWS = 90; // 720 x 1440 pixels, the size the camera code assumes

    static int tileCol(int x) {
        // Through pixels: world units to one of 720 pixels, then to a 16-pixel tile; e.g. x -852
        // gives pixel 90, column 5, and x 852 gives 629, column 39.
        return (x + 1140) * COLS * 16 / 2280 / 16;
    }

    static int tileRow(int y) {
        // Row 0 is the +y end; e.g. y 1164: 1116 * 1440 / 4560 = 352, row 22; y -1164 gives row
        // 67.
        return (2280 - y) * ROWS * 16 / 4560 / 16;
    }

    /** Whether map row r holds one of the 10-yard lines between the goal lines. */
    static boolean isYardLine(int r) {
        for (int y = -928; y <= 928; y += 232) {
            if (r == tileRow(y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pack 5 #1, the field map: u16 cols, u16 rows, then u16 tiles row by row. Frames: 0 and 1
     * grass in 5-yard stripes, 2 a yard line (every 10 yards and the goal lines), 3 sideline
     * (mirrored by transform 2 on the right), 4 end zone, 5 outside the field.
     */
    static byte[] map() {
        byte[] b = new byte[4 + COLS * ROWS * 2];
        // Only the low bytes: 45 and 90 fit in one, so the high bytes stay 0.
        b[1] = (byte) COLS;
        b[3] = (byte) ROWS;
        int k = 4;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // The tile's centre pixel back in world units; the bounds tests below use that
                // point.
                int x = (c * 16 + 8) * 2280 / (COLS * 16) - 1140;
                int y = 2280 - (r * 16 + 8) * 4560 / (ROWS * 16);
                int f;
                // Sidelines are tested first so those columns keep the line on every row in
                // bounds; goal lines must come before the end-zone test.
                if (c == tileCol(-852)) {
                    f = 3;
                } else if (c == tileCol(852)) {
                    // The right sideline: frame 3 with transform 2 set from bit 13 up.
                    f = 3 | 2 << 13;
                } else if (Math.abs(x) > 852 || Math.abs(y) > 1392) {
                    f = 5;
                } else if (r == tileRow(1164) || r == tileRow(-1164)) {
                    f = 2;
                } else if (Math.abs(y) > 1164) {
                    f = 4;
                } else if (isYardLine(r)) {
                    f = 2;
                } else {
                    // 116 units (five yards) a stripe; y + 1392 is never negative here, e.g. y 0
                    // gives 12, frame 0.
                    f = (y + 1392) / 116 % 2;
                }
                // Rows past the end lines are outside even in the sideline columns, so this
                // overrides every choice above.
                if (r < tileRow(1392) || r > tileRow(-1392)) {
                    f = 5;
                }
                // Big-endian u16.
                b[k++] = (byte) (f >> 8);
                b[k++] = (byte) f;
            }
        }
        return b;
    }

    // Position types (positionNames): 0 QB, 1 RB, 2 FB, 3 WR, 5 G, 6 C, 7 TE, 8 FS, 9 SS, 10 CB,
    // 11 LB, 13 OLB, 15 K, 16 H, 17 P, 18 PR, 19 KR, 23 DE, 24 DT.
    static final int QB = 0, RB = 1, FB = 2, WR = 3, G = 5, C = 6, TE = 7, FS = 8, SS = 9, CB = 10,
            LB = 11, OLB = 13, K = 15, H = 16, P = 17, PR = 18, KR = 19, DE = 23, DT = 24;

    // Behaviour codes (assignments): 0 block, 1 ball carrier / hand-off target, 3 passer or kicker
    // (no target), 5 man coverage, 6 rush and pursue, 7 zone (adds a s16 zone size, only drawn in
    // the play preview), 9 pass receiver, 12 blitz.
    static final int BLOCK = 0, CARRY = 1, PASSER = 3, MAN = 5, RUSH = 6, ZONE = 7, CATCH = 9,
            BLITZ = 12;

    /** One player record: kind, path points (x, y pairs, at least two), behaviour code. */
    static void man(ByteArrayOutputStream o, int kind, int code, int... xy) {
        o.write(kind);
        // Point count: each point is two values.
        o.write(xy.length / 2);
        for (int v : xy) {
            // Big-endian s16: write keeps the low eight bits, so -30 comes out as 0xff 0xe2.
            o.write(v >> 8);
            o.write(v);
        }
        o.write(code);
        if (code == ZONE) {
            // Zone size 32 as a big-endian s16.
            o.write(0);
            o.write(32);
        }
    }

    /** A receiver route from (x, y); kind 0..4 = go, slant, out, post, curl. */
    static int[] route(int x, int y, int kind) {
        // The direction toward the middle; a receiver at x 0 counts as on the left.
        int in = x > 0 ? -1 : 1;
        switch (kind) {
        case 1:
            return new int[] { x, y, x, 100, x + in * 220, 380 };
        case 2:
            return new int[] { x, y, x, 260, x - in * 220, 270 };
        case 3:
            return new int[] { x, y, x, 300, x + in * 240, 650 };
        case 4:
            return new int[] { x, y, x, 420, x + in * 40, 330 };
        default:
            return new int[] { x, y, x, 250, x, 700 };
        }
    }

    /**
     * Pack 7 #0..#66, the formations as parseFormation reads them: b0 class (1 = kicking team, a
     * trailer flag byte 0 follows), b1 play kind, b2 = 8, then 8 players. Offence paths lie
     * behind the ball (y < 0) and run to +y; defence paths are relative to the ball + 72 and lie
     * ahead of it. On kickoffs (playType 2) parseFormation negates every y, so 0, 1, 64, 65, 66
     * store y with the sign turned.
     *   0 kickoff, 1 short kickoff (kickBall kicks shorter for formation 1), 66 free kick after a
     *   safety: class 1, kind 2, kicker (15) + 7 cover men.
     *   2..16 pass plays (class 0, kind 0), 17..31 run plays (class 2, kind 1).
     *   32..45 defence with four linemen, 46..59 with three (class 0, kind 0).
     *   60 punt (class 1, kind 4: the long snap goes to the punter 17, playType 3);
     *   61 field goal / extra point (class 1, kind 2: centre 6 snaps to holder 16, kicker 15).
     *   62 punt return, 63 field-goal block (class 0, kind 5);
     *   64, 65 kickoff returns (class 0, kind 3; returner 19).
     * Run plays use class 2, not 0: lineUpHomeTeam turns a class-0 kind-1 play into a field goal
     * (playType 4) when levelX of side 0 is 0. Every kind and code pair here has a start frame in
     * buildScripts (no QB in kind 2/4 plays, no kinds 11, 12 or 20), every path has two points
     * or more, and every kind is held by the roster (matchesType).
     */
    static byte[] formation(int i) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int cls, kind;
        // Kicking plays; only the punt is kind 4.
        if (i == 0 || i == 1 || i == 66 || i == 60 || i == 61) {
            cls = 1;
            kind = i == 60 ? 4 : 2;
        } else if (i >= 17 && i <= 31) {
            cls = 2;
            kind = 1;
        } else if (i == 62 || i == 63) {
            cls = 0;
            kind = 5;
        } else if (i == 64 || i == 65) {
            cls = 0;
            kind = 3;
        } else {
            cls = 0;
            kind = 0;
        }
        o.write(cls);
        o.write(kind);
        o.write(8);
        if (i >= 2 && i <= 16) {
            // pass: centre, QB, two guards, two wide receivers, a third receiver (TE, slot WR or
            // FB by group) and a running back who blocks or swings out
            int k = i - 2, grp = k / 5;
            man(o, C, BLOCK, 0, -30, 0, -60);
            // Drop depth -180, -200 or -220 by k % 3.
            man(o, QB, PASSER, 0, -100, 0, -180 - k % 3 * 20);
            man(o, G, BLOCK, -55, -40, -60, -90);
            man(o, G, BLOCK, 55, -40, 60, -90);
            man(o, WR, CATCH, route(-420, -40, k % 5));
            man(o, WR, CATCH, route(420, -40, (k + 2) % 5));
            if (grp == 0) {
                man(o, TE, CATCH, route(110, -45, (k + 4) % 5));
            } else if (grp == 1) {
                man(o, WR, CATCH, route(-250, -45, (k + 1) % 5));
            } else {
                man(o, FB, CATCH, -60, -170, -300, -60, -380, 200);
            }
            // On even k the back blocks, on odd k he swings out as a receiver.
            if (k % 2 == 0) {
                man(o, RB, BLOCK, 0, -190, 40, -110);
            } else {
                man(o, RB, CATCH, 0, -190, 250, -120, 420, 150);
            }
        } else if (i >= 17 && i <= 31) {
            // run: the QB hands off to the running back (code 1), everybody else blocks
            int k = i - 17, side = k / 5 % 2 == 0 ? 1 : -1, lane = k % 5;
            man(o, C, BLOCK, 0, -30, 0, 40);
            man(o, QB, PASSER, 0, -100, -side * 30, -140);
            man(o, G, BLOCK, -55, -40, -50, 40);
            man(o, G, BLOCK, 55, -40, 50, 40);
            man(o, WR, BLOCK, -420, -40, -380, 180);
            man(o, WR, BLOCK, 420, -40, 380, 180);
            // Plays 27..31 put a fullback in the tight end's place, still 8 men.
            if (k >= 10) {
                man(o, FB, BLOCK, 0, -160, side * (60 + lane * 60), 80);
            } else {
                man(o, TE, BLOCK, side * 110, -45, side * 130, 60);
            }
            int hole = side * lane * 90;
            man(o, RB, CARRY, -side * 20, -220, hole / 2, -80, hole, 60, hole + side * 40, 600);
        } else if (i >= 32 && i <= 59) {
            // defence: linemen rush, linebackers and backs cover man to man, in zones, or blitz
            int k = i - 32, cover = k % 3, w = k % 5 * 10;
            boolean four = i < 46;
            man(o, DE, RUSH, -110 - w, 0, -60, -200);
            man(o, DT, RUSH, four ? -35 : 0, 0, 0, -220);
            if (four) {
                man(o, DT, RUSH, 35, 0, 10, -220);
            }
            man(o, DE, RUSH, 110 + w, 0, 60, -200);
            int lbCode = cover == 2 ? BLITZ : cover == 1 ? ZONE : MAN;
            // Blitzing linebackers run to y -150, past the line; the others drop to 260.
            man(o, OLB, lbCode, -150, 130 + w, -150, cover == 2 ? -150 : 260);
            man(o, OLB, cover == 2 ? BLITZ : ZONE, 150, 130 + w, 150, cover == 2 ? -150 : 260);
            int cbCode = cover == 1 ? ZONE : MAN;
            man(o, CB, cbCode, -400, 90 + w, -400, 450);
            man(o, CB, cbCode, 400, 90 + w, 400, 450);
            // A three-man front is one lineman short; the safety keeps the count at the 8 that b2
            // declares.
            if (!four) {
                man(o, k % 2 == 0 ? FS : SS, ZONE, 0, 420, 0, 600);
            }
        } else if (i == 0 || i == 1 || i == 66) {
            // kickoff, y negated: the kicker runs up to the ball, the others cover downfield
            man(o, K, PASSER, 0, 90, 0, 10);
            int[] kinds = { OLB, CB, FS, DE, SS, CB, OLB };
            for (int j = 0; j < 7; j++) {
                // Three men left and four right of the kicker at x 0: -330, -220, -110, then
                // 110..440.
                int x = (j < 3 ? j - 3 : j - 2) * 110;
                // Formation 1's cover men run 500 instead of 900, y stored negated.
                man(o, kinds[j], RUSH, x, 20, x, i == 1 ? -500 : -900);
            }
        } else if (i == 64 || i == 65) {
            // kickoff return, y negated: the returner deep, blockers in two lines
            int d = i == 64 ? 0 : 100;
            man(o, KR, CARRY, 0, -1250, 0, -1200);
            man(o, RB, BLOCK, -120, -1000 + d, -120, -800);
            man(o, FB, BLOCK, 120, -1000 + d, 120, -800);
            man(o, OLB, BLOCK, -300, -600, -250, -450);
            man(o, G, BLOCK, 0, -500, 0, -400);
            man(o, TE, BLOCK, 300, -600, 250, -450);
            man(o, WR, BLOCK, -550, -700 + d, -450, -550);
            man(o, WR, BLOCK, 550, -700 + d, 450, -550);
        } else if (i == 60) {
            // punt: the long snap goes to the punter, two corners run down to cover
            man(o, C, BLOCK, 0, -30, 0, -60);
            man(o, P, PASSER, 0, -300, 0, -320);
            man(o, G, BLOCK, -55, -40, -60, 300);
            man(o, G, BLOCK, 55, -40, 60, 300);
            man(o, CB, RUSH, -420, -40, -200, 800);
            man(o, CB, RUSH, 420, -40, 200, 800);
            man(o, TE, BLOCK, 110, -45, 100, 400);
            man(o, FB, BLOCK, 0, -150, 0, 500);
        } else if (i == 61) {
            // field goal: snap to the holder, the kicker runs to the ball (takeKick) and
            // kicks from there; the holder's x 76 keeps the kick inside the posts (|x| <= 96) for
            // either direction kickBall rolls for the CPU (x or x - 152)
            man(o, C, BLOCK, 0, -30, 0, -50);
            man(o, H, PASSER, 76, -150, 76, -160);
            man(o, K, PASSER, 110, -240, 100, -200);
            man(o, G, BLOCK, -55, -40, -60, -70);
            man(o, G, BLOCK, 55, -40, 60, -70);
            man(o, TE, BLOCK, -110, -45, -110, -75);
            man(o, FB, BLOCK, 110, -45, 110, -75);
            man(o, WR, BLOCK, -170, -60, -170, -90);
        } else {
            // 62 punt return (returner deep), 63 field-goal block (all rush)
            boolean punt = i == 62;
            man(o, DE, RUSH, -110, 0, -60, -200);
            man(o, DT, RUSH, -35, 0, 0, -220);
            // The returner takes the second tackle's place, so both plays field 8.
            if (punt) {
                man(o, PR, CARRY, 0, 900, 0, 850);
            } else {
                man(o, DT, RUSH, 35, 0, 10, -220);
            }
            man(o, DE, RUSH, 110, 0, 60, -200);
            man(o, OLB, RUSH, -150, 130, -60, -150);
            man(o, punt ? FS : OLB, punt ? ZONE : RUSH, 150, punt ? 500 : 130, punt ? 0 : 60, punt ? 700 : -150);
            man(o, CB, punt ? BLOCK : RUSH, -400, 90, -350, punt ? 400 : -100);
            man(o, CB, punt ? BLOCK : RUSH, 400, 90, 350, punt ? 400 : -100);
        }
        // Only class 1 formations end with the trailer flag.
        if (cls == 1) {
            o.write(0); // trailer flag: no extra bytes
        }
        return o.toByteArray();
    }

    /**
     * Pack 7 #67 (offence) and #68 (defence), read by pickCpuFormation: 32 blocks of 9 bytes at
     * base + tier*27 + variant*9 (base 0 first down, 81 second, 189 third and fourth; tier 0..3 =
     * long .. short yardage). [0] threshold: a roll 0..99 above it takes [6..8] instead of
     * [1..3]. Offence: [1..3] pass plays 2..16, [6..8] run plays 17..31, passing more on long
     * yardage and later downs. Defence: [1..3] four-man fronts 32..45, [6..8] three-man 46..59.
     */
    static byte[] aiTable(int i) {
        byte[] b = new byte[288];
        for (int blk = 0; blk < 32; blk++) {
            // Blocks 0..8 first down, 9..20 second, 21..31 third and fourth; at 9 bytes a block
            // they start at 0, 81 and 189.
            int start = blk < 9 ? 0 : blk < 21 ? 9 : 21;
            // Tier is capped at 3; first down's nine blocks reach tier 2 only.
            int tier = Math.min(3, (blk - start) / 3);
            int late = start == 0 ? 0 : start == 9 ? 5 : 15;
            int o = blk * 9;
            if (i == 67) {
                // Offence threshold 30..90, higher passing more, e.g. tier 0 on third down: 75 +
                // 15 = 90, a run on 9 rolls of 100.
                b[o] = (byte) (75 - tier * 15 + late);
            } else {
                // Defence threshold 20..80, e.g. tier 3 on first down: 35 + 45 = 80, a three-man
                // front on 19 rolls of 100.
                b[o] = (byte) (35 + tier * 15 - late);
            }
            for (int j = 0; j < 3; j++) {
                // Mod 15 or 14 keeps each pick inside 2..16 and 17..31, or 32..45 and 46..59.
                int n = (blk * 4 + j * 5) % (i == 67 ? 15 : 14);
                b[o + 1 + j] = (byte) (i == 67 ? 2 + n : 32 + n);
                b[o + 6 + j] = (byte) (i == 67 ? 17 + n : 46 + n);
            }
        }
        return b;
    }

    // Roster order (groupSizes 12, 11, 5 and statCategoryPlayers of the stats screens):
    // 0-1 QB, 2 RB, 3 FB, 4-6 WR, 7 TE, 8 RB, 9 C, 10-11 G; 12-13 DE, 14-15 DT, 16 OLB, 17 LB,
    // 18 OLB, 19-20 CB, 21 FS, 22 SS; 23 K, 24 P, 25 H, 26 KR, 27 PR.
    static final int[] TYPES = { QB, QB, RB, FB, WR, WR, WR, TE, RB, C, G, G,
            DE, DE, DT, DT, OLB, LB, OLB, CB, CB, FS, SS, K, P, H, KR, PR };
    static final int[] JERSEYS = { 12, 7, 28, 44, 81, 88, 83, 85, 32, 63, 66, 72,
            91, 94, 97, 99, 55, 52, 58, 24, 21, 31, 33, 3, 9, 11, 26, 22 };

    /**
     * Pack 8 #team, the roster: 28 records of 19 bytes. 0 jersey; 1-2 name offset 0 (the empty
     * string of the all-zero menu bank); 3 position type; 4 a rating; 5 height in inches; 6-7
     * weight; 8 a rating; 9 overall 50..99; 10-18 nine skills 0..99 ([10] is a divisor, kept
     * >= 70 as loadRecords floors it anyway). Ratings follow the team rating.
     */
    static byte[] roster(int team) {
        byte[] b = new byte[28 * 19];
        int r = rating(team);
        for (int p = 0; p < 28; p++) {
            int o = p * 19, type = TYPES[p];
            boolean big = type == G || type == C || type == DE || type == DT;
            // Linemen 300..320, kickers 190, others 215..230; the value takes two bytes.
            int weight = big ? 300 + p % 3 * 10 : type == K || type == P || type == H ? 190 : 215 + p % 4 * 5;
            // Bytes 1-2 are left 0: name offset 0.
            b[o] = (byte) JERSEYS[p];
            b[o + 3] = (byte) type;
            b[o + 4] = (byte) clamp(r - 5 + p % 7);
            b[o + 5] = (byte) (big ? 76 : 72 + p % 3);
            b[o + 6] = (byte) (weight >> 8);
            b[o + 7] = (byte) weight;
            b[o + 8] = (byte) clamp(r - 8 + p % 5);
            // The second quarterback (p 1) rates 10 lower; the floor keeps overall in 50..99.
            b[o + 9] = (byte) Math.max(50, clamp(r - 3 + p % 6 - (p == 1 ? 10 : 0)));
            for (int s = 0; s < 9; s++) {
                // Skill 0 floors at 70, the others at 40.
                b[o + 10 + s] = (byte) Math.max(s == 0 ? 70 : 40, clamp(r - 6 + (p + s * 3) % 11));
            }
        }
        return b;
    }
}
