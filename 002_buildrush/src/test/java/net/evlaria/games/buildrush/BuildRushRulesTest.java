/*
 * Tests Build Rush's pure rules: BoxMesher covering visible voxels, RushRules scoring, splitting
 * block counts into per-member stacks, the inventory budget, picking winners, and
 * BuildRushGame.usable deciding whether a model can be played. Models are made with
 * VoxelModel.Builder, and the world is stood in for by a map-backed BlockLookup so scores can be
 * checked without a server.
 */
package net.evlaria.games.buildrush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.evlaria.games.common.VoxelModel;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class BuildRushRulesTest {

    /** Each visible voxel lies in exactly one box of its own state; the enclosed centre in none. */
    @Test
    void meshCoversEveryVisibleVoxelOnce() {
        // A 3 by 3 by 3 brick cube with a glass top edge at z 0 and an oak log at one corner; only
        // the centre (1,1,1) is enclosed by other blocks.
        VoxelModel m = new VoxelModel.Builder("c", "C", 3, 3, 3).fill(0, 0, 0, 2, 2, 2, "minecraft:bricks")
                .fill(0, 2, 0, 2, 2, 0, "minecraft:glass").set(2, 0, 2, "minecraft:oak_log").build();
        for (boolean merge : new boolean[] {true, false}) {
            List<BoxMesher.Box> boxes = BoxMesher.mesh(m, merge);
            int[] cover = new int[m.volume()];
            for (BoxMesher.Box b : boxes) {
                for (int y = b.y(); y < b.y() + b.h(); y++) {
                    for (int z = b.z(); z < b.z() + b.d(); z++) {
                        for (int x = b.x(); x < b.x() + b.w(); x++) {
                            // Every voxel inside a box must hold exactly that box's state.
                            assertEquals(m.blockAt(x, y, z), b.state());
                            cover[m.index(x, y, z)]++;
                        }
                    }
                }
            }
            for (int i = 0; i < cover.length; i++) {
                // Each of the 26 outer voxels is covered once and the hidden centre not at all.
                assertEquals(i == m.index(1, 1, 1) ? 0 : 1, cover[i]);
            }
            // Without merging there is one box per visible voxel, 27 minus 1 = 26; merging must
            // use fewer.
            assertTrue(merge ? boxes.size() < 26 : boxes.size() == 26);
        }
    }

    /** Correct minus wrong, floored; only an exact build with nothing extra is FULL and complete. */
    @Test
    void scoreStaysBelowFullUntilExactlyComplete() {
        // Three blocks in a row with x 3 left empty; the log carries an axis property.
        VoxelModel m = new VoxelModel.Builder("s", "S", 4, 1, 1).set(0, 0, 0, "minecraft:bricks")
                .set(1, 0, 0, "minecraft:glass").set(2, 0, 0, "minecraft:oak_log[axis=x]").build();
        Map<Integer, String> world = new HashMap<>(
                Map.of(0, "minecraft:bricks", 1, "minecraft:glass", 2, "minecraft:oak_log"));
        // Every voxel has y and z 0, so the lookup keys on x alone.
        RushRules.BlockLookup look = (x, y, z) -> world.get(x);
        // The world's log has no axis property yet the build still scores FULL.
        assertEquals(RushRules.FULL, RushRules.score(m, look).basisPoints());
        assertTrue(RushRules.score(m, look).complete());
        world.remove(1);
        // With the glass gone, 2 of 3 correct gives 6666 basis points: two thirds of 10000,
        // floored.
        assertEquals(6666, RushRules.score(m, look).basisPoints());
        assertFalse(RushRules.score(m, look).complete());
        world.put(1, "minecraft:glass");
        world.put(3, "minecraft:bricks");
        // An extra brick at x 3, where the model is air, counts as wrong: 3 correct minus 1 gives
        // 6666, and the build is not complete.
        assertEquals(6666, RushRules.score(m, look).basisPoints());
        assertFalse(RushRules.score(m, look).complete());
        world.remove(3);
        world.put(1, "minecraft:bricks");
        // Bricks in place of glass: 2 correct minus 1 wrong leaves 1 of 3, 3333.
        assertEquals(3333, RushRules.score(m, look).basisPoints());
    }

    /** The remainder goes to a rotating run of members; shares break at the max stack size. */
    @Test
    void splitRotatesRemainderAndBreaksStacks() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("a", 5);
        counts.put("b", 5);
        // Five of each id over two members with stacks of 2: each member gets 2, the odd a goes to
        // the first member and the odd b to the second, and 3 splits as 2 plus 1.
        assertEquals(List.of(List.of(stack("a", 2), stack("a", 1), stack("b", 2)),
                        List.of(stack("a", 2), stack("b", 2), stack("b", 1))),
                RushRules.split(counts, 2, id -> 2));
        // Zero members cannot be split into.
        assertThrows(IllegalArgumentException.class, () -> RushRules.split(counts, 0, id -> 64));
    }

    private static RushRules.Stack stack(String id, int n) {
        return new RushRules.Stack(id, n);
    }

    @Test
    void fitsOnlyWithinThirtySixSlots() {
        // 36 stacks of 64 fill the inventory; one block more does not fit.
        assertTrue(RushRules.fits(Map.of("a", 36 * 64), 1, id -> 64));
        assertFalse(RushRules.fits(Map.of("a", 36 * 64 + 1), 1, id -> 64));
    }

    @Test
    void winnersAreAllTopScorersAboveZero() {
        // Nobody wins when every score is zero.
        assertEquals(List.of(), RushRules.winners(Map.of("r", 0, "b", 0)));
        Map<String, Integer> scores = new LinkedHashMap<>();
        scores.put("r", 5);
        scores.put("b", 3);
        scores.put("g", 5);
        // Tied top scorers both win, in the map's order.
        assertEquals(List.of("r", "g"), RushRules.winners(scores));
    }

    /** Over 12 on an axis after cropping, nothing placeable, or over 36 stacks: not usable. */
    @Test
    void usableRejectsOversizeEmptyAndOverBudgetModels() {
        // 13 bricks along x stay 13 wide after cropping, over the limit of 12.
        assertNull(BuildRushGame.usable(new VoxelModel.Builder("w", "W", 13, 1, 1)
                .fill(0, 0, 0, 12, 0, 0, "minecraft:bricks").build()));
        // Empty voxels at x 0 and 13 crop away, leaving 12 bricks that fit.
        assertEquals(12, BuildRushGame.usable(new VoxelModel.Builder("p", "P", 14, 1, 1)
                .fill(1, 0, 0, 12, 0, 0, "minecraft:bricks").build()).sizeX());
        // Water alone leaves nothing placeable.
        assertNull(BuildRushGame.usable(new VoxelModel.Builder("v", "V", 1, 1, 1)
                .set(0, 0, 0, "minecraft:water").build()));
        // 37 different materials need 37 stacks, one over the 36 slots; 36 still pass.
        assertNull(BuildRushGame.usable(kinds(37)));
        assertNotNull(BuildRushGame.usable(kinds(36)));
    }

    /** One block each of {@code n} different placeable materials. */
    private static VoxelModel kinds(int n) {
        // Materials that are both block and item, in enum order, used by their namespaced keys.
        List<Material> kinds = Arrays.stream(Material.values()).filter(k -> k.isBlock() && k.isItem()).toList();
        VoxelModel.Builder b = new VoxelModel.Builder("k", "K", 12, 4, 1);
        for (int i = 0; i < n; i++) {
            // Filled 12 per row along x, then up in y, which holds up to 48 kinds in the 12 by 4
            // box.
            b.set(i % 12, i / 12, 0, kinds.get(i).getKey().toString());
        }
        return b.build();
    }
}
