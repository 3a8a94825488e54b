/*
 * Pure static rules for a prop hunt round. They cover seeker selection, phase timing from a tick
 * count, taunt timing, snapping positions to the block grid, and sorting out what a seeker's swing
 * hit. None of the methods keep state, so any caller can use them in any order with its own tick
 * and random source.
 */
package net.evlaria.games.prophunt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class HuntRules {

    public static final int HIDE_TICKS = 600;
    public static final int SEEK_TICKS = 6000;
    public static final int TAUNT_EVERY_TICKS = 900;

    public static final int LOCK_TICKS = 40;
    public static final double UNLOCK_DISTANCE = 0.6;

    public static final int HITS_TO_FIND = 3;
    public static final double REACH = 4.5;
    public static final int SWING_COOLDOWN_TICKS = 8;
    public static final double WRONG_HIT_DAMAGE = 2.0;
    public static final double MIN_SEEKER_HEALTH = 1.0;
    public static final int FIND_SCORE = 100;

    private HuntRules() {
    }

    /**
     * Fewer than two players gives no seeker; otherwise a quarter of the players, rounded down but
     * at least one, so 1 gives 0, 7 gives 1 and 8 gives 2.
     */
    public static int seekerCount(int players) {
        if (players < 2) {
            return 0;
        }
        return Math.max(1, players / 4);
    }

    /**
     * Shuffles the indices 0 to players-1 with rnd and keeps the first seekerCount of them in
     * ascending order, so the same seed gives the same picks.
     */
    public static List<Integer> pickSeekers(int players, Random rnd) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < players; i++) all.add(i);
        Collections.shuffle(all, rnd);
        List<Integer> out = new ArrayList<>(all.subList(0, seekerCount(players)));
        Collections.sort(out);
        return out;
    }


    public enum Phase { HIDE, SEEK, OVER }

    /**
     * With the constants above, ticks 0 to 599 are HIDE, 600 to 6599 are SEEK, and anything later
     * is OVER.
     */
    public static Phase phase(long tick) {
        if (tick < HIDE_TICKS) return Phase.HIDE;
        if (tick < HIDE_TICKS + SEEK_TICKS) return Phase.SEEK;
        return Phase.OVER;
    }

    /**
     * Counts down to the end of the current phase at 20 ticks per second, rounding up: tick 0
     * gives 30, tick 599 gives 1, tick 600 gives 300, and past the end gives 0.
     */
    public static int secondsLeft(long tick) {
        long end = tick < HIDE_TICKS ? HIDE_TICKS : HIDE_TICKS + SEEK_TICKS;
        return (int) Math.max(0, (end - tick + 19) / 20);
    }

    /**
     * Fires every 900 ticks into the seek phase but not at its start, so it is due at seek ticks
     * 900 through 5400, six times in all.
     */
    public static boolean tauntDue(long tick) {
        long seek = tick - HIDE_TICKS;
        return seek > 0 && seek < SEEK_TICKS && seek % TAUNT_EVERY_TICKS == 0;
    }


    // Odd sizes snap to the block the center is in, even sizes to the nearest block edge.
    private static int snapAxis(double center, int size) {
        return size % 2 == 1
                ? (int) Math.floor(center) - size / 2
                : (int) Math.round(center) - size / 2;
    }

    /**
     * The 0.001 lift keeps y 63.9995 on block 64. For x 10.7, size 3 floors to 10 and starts at 9,
     * while size 2 rounds to 11 and starts at 10.
     */
    public static int[] snap(double x, double y, double z, int sizeX, int sizeZ) {
        return new int[]{snapAxis(x, sizeX), (int) Math.floor(y + 0.001), snapAxis(z, sizeZ)};
    }


    public enum HitKind { NOTHING, HIDER, WRONG_BLOCK }

    /**
     * A negative distance means no hit on that target. The hider wins a tie within 1e-6, so hider
     * 3.0 with block 2.5 gives WRONG_BLOCK.
     */
    public static HitKind classify(double hiderDistance, double blockDistance) {
        if (hiderDistance >= 0 && (blockDistance < 0 || hiderDistance <= blockDistance + 1.0E-6)) {
            return HitKind.HIDER;
        }
        return blockDistance >= 0 ? HitKind.WRONG_BLOCK : HitKind.NOTHING;
    }

    /**
     * Health 5.0 drops to 3.0, but 2.5 stops at the floor of 1.0.
     */
    public static double afterWrongHit(double health) {
        return Math.max(MIN_SEEKER_HEALTH, health - WRONG_HIT_DAMAGE);
    }
}
