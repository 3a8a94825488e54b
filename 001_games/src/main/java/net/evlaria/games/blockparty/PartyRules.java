package net.evlaria.games.blockparty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The pure rules of Block Party: which colours are safe, how the countdown curves
 * across a match, and when a power-up drops. Kept free of Bukkit.
 */
public final class PartyRules {

    private PartyRules() {}

    /** A colour needs at least this much of the floor or it is never the target. */
    public static final double MIN_SHARE = 0.08;

    /** Reaction time at the first round, and at the last. */
    public static final double START_SECONDS = 5.0;
    public static final double END_SECONDS = 1.5;

    /** The ramp runs over this many rounds, then holds at its fastest. */
    public static final int CURVE_ROUNDS = 15;

    /** A power-up round comes every this many rounds. */
    public static final int POWER_UP_EVERY = 3;

    /** The countdown for a round, in seconds. */
    public static double countdownSeconds(int round) {
        // Rounds below 1 count as 1 and rounds past CURVE_ROUNDS as the last, so the curve is flat
        // outside 1..15.
        int r = Math.max(1, Math.min(round, CURVE_ROUNDS));
        // Each round takes 3.5 / 14 = 0.25 s off: round 1 is 5.0 s, round 8 is 3.25 s, round 15
        // and later are 1.5 s.
        return START_SECONDS - ((START_SECONDS - END_SECONDS) * (r - 1) / (CURVE_ROUNDS - 1));
    }

    /** The countdown for a round, in ticks. */
    public static int countdownTicks(int round) {
        // At 20 ticks per second, round 8's 3.25 s becomes 65 ticks.
        return (int) Math.round(countdownSeconds(round) * 20.0);
    }

    /**
     * Pick the next target colour: no colour if it covers under {@link #MIN_SHARE} of
     * the floor, and never the colour just called before, unless it is the only one
     * left. When no colour clears the share, the most common colour is called.
     */
    public static PartyColor pickColor(ColorFloor floor, Random rnd, PartyColor previous) {
        int[] counts = floor.counts();
        // A colour's share is its tile count over the whole square floor, size × size.
        int total = floor.size() * floor.size();
        List<PartyColor> eligible = new ArrayList<>();
        for (PartyColor c : PartyColor.values()) {
            if ((double) counts[c.ordinal()] / total >= MIN_SHARE) eligible.add(c);
        }
        // The previous colour is dropped only if another stays, so a lone eligible colour can be
        // called twice in a row.
        if (eligible.size() > 1 && previous != null) eligible.remove(previous);
        if (!eligible.isEmpty()) return eligible.get(rnd.nextInt(eligible.size()));
        // Nothing clears the share: still call the most common colour rather than stall.
        PartyColor best = PartyColor.WHITE;
        for (PartyColor c : PartyColor.values()) {
            if (counts[c.ordinal()] > counts[best.ordinal()]) best = c;
        }
        return best;
    }

    /** Does this round drop power-ups? Every {@value #POWER_UP_EVERY} rounds. */
    public static boolean powerUpRound(int round) {
        // Rounds 3, 6, 9 and so on. Round 0 and negatives never qualify.
        return round > 0 && round % POWER_UP_EVERY == 0;
    }

    /** The kinds of power-up. */
    public enum PowerUp {
        JUMP,
        PEEK,
        FREEZE;

        /**
         * Lower-cased with Locale.ROOT so the id does not change with the server's default locale.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static PowerUp randomPowerUp(Random rnd) {
        PowerUp[] all = PowerUp.values();
        return all[rnd.nextInt(all.length)];
    }

    /** A random interior tile, inset two blocks from the edge. */
    public static int[] powerUpTile(int size, Random rnd) {
        // Yields 2..size-3 on each axis, e.g. 2..17 for size 20. The size must exceed 4, since
        // nextInt needs a positive bound.
        int x = 2 + rnd.nextInt(size - 4);
        int z = 2 + rnd.nextInt(size - 4);
        return new int[]{x, z};
    }

    /** Note pitches the music steps through. */
    public static final float[] MELODY = {
            1.0f, 1.26f, 1.5f, 1.26f, 1.0f, 0.84f, 0.75f, 0.84f,
            1.0f, 1.12f, 1.26f, 1.5f, 1.68f, 1.5f, 1.26f, 1.12f
    };
}
