package net.evlaria.games.buildrush;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.evlaria.games.common.VoxelModel;

/**
 * The Rush rules that involve no Bukkit state. Percentages are whole basis points so every
 * comparison is exact; only the display rounds to one decimal place.
 */
public final class RushRules {

    /**
     * Ticks at 20 per second: a 10 s preview and a 3 min build.
     */
    public static final int PREVIEW_TICKS = 10 * 20;
    public static final int BUILD_TICKS = 3 * 60 * 20;

    public static final int FULL = 10_000;

    public static final int INVENTORY_SLOTS = 36;

    private RushRules() {
    }

    /** The block held by the plot at {@code (x, y, z)} in plot-local coordinates. */
    @FunctionalInterface
    public interface BlockLookup {
        /** Block-data string, or {@code null} for air. */
        String blockId(int x, int y, int z);
    }

    /**
     * Result of one scoring pass over the whole model volume: cells matching the target, placed
     * cells that don't match, and the number of non-air target cells.
     */
    public record Score(int correct, int wrong, int total) {

        /**
         * Correct minus wrong placements out of the total, floored and capped so an incomplete build
         * never reads 100.0.
         */
        public int basisPoints() {
            if (total == 0) {
                return 0;
            }
            if (correct == total && wrong == 0) {
                return FULL;
            }
            // Wrong placements cancel correct ones, clamped at zero; the double avoids int
            // overflow in the product. Example: 7 correct, 2 wrong, 10 total gives 5 * 10000 / 10
            // = 5000.
            int bp = (int) Math.floor(Math.max(0, correct - wrong) * (double) FULL / total);
            // Flooring alone could still reach FULL with extra blocks placed, so only the exact
            // match above returns FULL.
            return Math.min(bp, FULL - 1);
        }

        /** Strict success: every target cell correct and nothing extra placed. */
        public boolean complete() {
            return total > 0 && correct == total && wrong == 0;
        }
    }

    public static Score score(VoxelModel model, BlockLookup world) {
        int correct = 0;
        int wrong = 0;
        int total = 0;
        for (int y = 0; y < model.sizeY(); y++) {
            for (int z = 0; z < model.sizeZ(); z++) {
                for (int x = 0; x < model.sizeX(); x++) {
                    String want = model.blockIdAt(x, y, z);
                    String have = world.blockId(x, y, z);
                    if (want != null) {
                        total++;
                    }
                    // A placed block counts as wrong both on a mismatch and where the target is
                    // air.
                    if (have != null) {
                        if (have.equals(want)) {
                            correct++;
                        } else {
                            wrong++;
                        }
                    }
                }
            }
        }
        return new Score(correct, wrong, total);
    }

    public record Stack(String blockId, int amount) {
    }

    /**
     * Divides the build materials over the crew as evenly as possible; the remainder of each
     * material goes one block each to a run of members whose start rotates from material to
     * material. Each share is broken into stacks of at most the material's max stack size.
     */
    public static List<List<Stack>> split(Map<String, Integer> counts, int members, ToIntFunction<String> maxStack) {
        if (members < 1) {
            throw new IllegalArgumentException("members");
        }
        List<List<Stack>> out = new ArrayList<>();
        for (int i = 0; i < members; i++) {
            out.add(new ArrayList<>());
        }
        int offset = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            int count = e.getValue();
            // Clamped to 1 so the stacking loop always ends, even if maxStack returns zero or
            // less.
            int max = Math.max(1, maxStack.applyAsInt(e.getKey()));
            for (int m = 0; m < members; m++) {
                // The rotated start spreads remainders over different members instead of always
                // favouring member 0.
                int member = (m + offset) % members;
                // Remainder blocks go to the first count % members positions of this rotation.
                // Example: count 10 over 3 members gives 4, 3, 3.
                int share = count / members + (m < count % members ? 1 : 0);
                while (share > 0) {
                    int n = Math.min(max, share);
                    out.get(member).add(new Stack(e.getKey(), n));
                    share -= n;
                }
            }
            offset++;
        }
        return out;
    }

    /** {@code true} when every member's share fits the inventory slots. */
    public static boolean fits(Map<String, Integer> counts, int members, ToIntFunction<String> maxStack) {
        for (List<Stack> stacks : split(counts, members, maxStack)) {
            // Each stack takes one slot.
            if (stacks.size() > INVENTORY_SLOTS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Winners for the end-of-timer race: ties above zero all win, but at zero nobody has built
     * anything, so there are none.
     */
    public static List<String> winners(Map<String, Integer> scores) {
        int best = 0;
        for (int s : scores.values()) {
            best = Math.max(best, s);
        }
        List<String> out = new ArrayList<>();
        // Also covers an empty map, which yields no winners.
        if (best == 0) {
            return out;
        }
        for (Map.Entry<String, Integer> e : scores.entrySet()) {
            if (e.getValue() == best) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Highest score first; ties keep the caller's iteration order. */
    public static Map<String, Integer> ranking(Map<String, Integer> scores) {
        Map<String, Integer> out = new LinkedHashMap<>();
        scores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }

    public static String percent(int basisPoints) {
        // Locale.ROOT fixes the decimal point; 5000 prints as "50.0 %".
        return String.format(Locale.ROOT, "%.1f %%", basisPoints / 100.0);
    }
}
