/*
 * Tests Block Party's pure rules without a server: round timeline timing, the countdown curve,
 * colour picking, power-up rounds, pattern generation, mapping block ids to colours, and
 * resampling an image into a floor. events() records which events a timeline fires on which tick,
 * and floor() builds a ColorFloor from a function of the tile index.
 */
package net.evlaria.games.blockparty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;

import net.evlaria.games.common.FloorImage;

import org.junit.jupiter.api.Test;

class BlockPartyRulesTest {

    /**
     * Ticks are numbered from 1 and the music supplier returns a fixed value, giving strings such
     * as "1:ROUND_START 11:PEEK".
     */
    private static String events(int music, int ticks) {
        RoundTimeline t = new RoundTimeline(() -> music);
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= ticks; i++) {
            RoundTimeline.Event e = t.tick();
            if (e != null) s.append(i).append(':').append(e).append(' ');
        }
        return s.toString().strip();
    }

    private static ColorFloor floor(int size, IntFunction<PartyColor> tile) {
        byte[] tiles = new byte[size * size];
        // Each tile holds its colour's ordinal as a byte, in tile-index order.
        for (int i = 0; i < tiles.length; i++) tiles[i] = (byte) tile.apply(i).ordinal();
        return new ColorFloor(size, tiles, "test", null);
    }

    @Test
    void timelineFiresEventsInOrderAtTheirTicks() {
        // With music 30 the gaps are visible: ANNOUNCE comes 20 ticks after PEEK, REMOVE 100 after
        // ANNOUNCE, ROUND_END 50 after REMOVE, and the next ROUND_START on the following tick.
        assertEquals("1:ROUND_START 11:PEEK 31:ANNOUNCE 131:REMOVE 181:ROUND_END 182:ROUND_START", events(30, 182));
        // When the music value equals PEEK_TICKS no PEEK event fires and ANNOUNCE comes at tick
        // 21.
        assertEquals("1:ROUND_START 21:ANNOUNCE 121:REMOVE", events(RoundTimeline.PEEK_TICKS, 130));
    }

    @Test
    void countdownCurvesFromFiveToOneAndAHalfSeconds() {
        assertEquals(5.0, PartyRules.countdownSeconds(1));
        assertEquals(1.5, PartyRules.countdownSeconds(PartyRules.CURVE_ROUNDS));
        assertEquals(1.5, PartyRules.countdownSeconds(40));
        assertEquals(100, PartyRules.countdownTicks(1));
        // The second round is 5 ticks shorter than the first, 100 down to 95, and the curve
        // bottoms out at 30 ticks.
        assertEquals(95, PartyRules.countdownTicks(2));
        assertEquals(30, PartyRules.countdownTicks(PartyRules.CURVE_ROUNDS));
    }

    @Test
    void pickColorSkipsSmallSharesAndThePreviousColour() {
        // Of 100 tiles, 50 are red, 43 blue and 7 green; green is never chosen, and with red as
        // the previous colour only blue remains.
        ColorFloor mixed = floor(10, i -> i < 50 ? PartyColor.RED : i < 93 ? PartyColor.BLUE : PartyColor.GREEN);
        // 93 red and 7 green: red is chosen again despite being the previous colour, since green's
        // share is too small.
        ColorFloor mostlyRed = floor(10, i -> i < 93 ? PartyColor.RED : PartyColor.GREEN);
        for (int seed = 0; seed < 30; seed++) {
            assertNotEquals(PartyColor.GREEN, PartyRules.pickColor(mixed, new Random(seed), null));
            assertEquals(PartyColor.BLUE, PartyRules.pickColor(mixed, new Random(seed), PartyColor.RED));
            assertEquals(PartyColor.RED, PartyRules.pickColor(mostlyRed, new Random(seed), PartyColor.RED));
        }
        // 64 tiles, the first 5 black and the rest cycling through PartyColor.of(i % 15); black is
        // the expected pick with seed 1.
        ColorFloor scattered = floor(8, i -> i < 5 ? PartyColor.BLACK : PartyColor.of(i % 15));
        assertEquals(PartyColor.BLACK, PartyRules.pickColor(scattered, new Random(1), null));
    }

    @Test
    void powerUpEveryThirdRound() {
        assertFalse(PartyRules.powerUpRound(0));
        assertTrue(PartyRules.powerUpRound(3));
        assertFalse(PartyRules.powerUpRound(4));
    }

    @Test
    void patternsUseSixToTenColoursAndRepeatBySeed() {
        for (FloorPatterns.Pattern p : FloorPatterns.Pattern.values()) {
            for (int seed = 0; seed < 20; seed++) {
                ColorFloor f = FloorPatterns.generate(p, 32, new Random(seed));
                // Number of colours with at least one tile on the floor.
                long used = java.util.Arrays.stream(f.counts()).filter(c -> c > 0).count();
                assertTrue(used >= 6 && used <= 10, p + " seed " + seed + ": " + used);
                // Generating again with the same seed must give an equal floor, so the result
                // depends only on the Random.
                assertEquals(f, FloorPatterns.generate(p, 32, new Random(seed)));
            }
        }
    }

    @Test
    void fromBlockIdTakesTheLongestColourPrefix() {
        assertEquals(PartyColor.LIGHT_BLUE, PartyColor.fromBlockId("minecraft:light_blue_concrete"));
        assertEquals(PartyColor.BLUE, PartyColor.fromBlockId("blue_wool"));
        assertNull(PartyColor.fromBlockId("minecraft:stone"));
    }

    @Test
    void fromImageMapsThePaletteAndResamples() {
        FloorImage image = new FloorImage("Img", "c", 2,
                List.of("minecraft:red_concrete", "minecraft:stone", "blue_wool"), new int[]{0, 1, 2, 0});
        ColorFloor f = ColorFloor.fromImage(image, 4);
        PartyColor r = PartyColor.RED, o = PartyColor.of(1), b = PartyColor.BLUE;
        // Resampling to size 4 turns each source pixel into a 2 by 2 block, e.g. source (1, 1),
        // red, fills tiles (2..3, 2..3).
        assertEquals(floor(4, i -> new PartyColor[]{r, r, o, o, r, r, o, o, b, b, r, r, b, b, r, r}[i]), f);
    }
}
