/*
 * Checks the rule helpers without a server: HuntRules counts, phases, grid snapping and hit
 * choice, the sneak lock that HiderState builds up update by update, and PropShape made from voxel
 * models. It also checks TestMap determinism and the two ray casts in Aabb and VoxelRay, each with
 * small hand-worked inputs.
 */
package net.evlaria.games.prophunt;

import static net.evlaria.games.prophunt.HuntRules.HitKind.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.evlaria.games.common.VoxelModel;

import org.junit.jupiter.api.Test;

class PropHuntRulesTest {

    private static final PropShape ONE = BuiltInProps.all().getFirst();

    @Test
    void seekerCountScalesWithPlayers() {
        // A lone player gets no seeker; 2 through 7 players get one, and 8 get two.
        assertEquals(0, HuntRules.seekerCount(1));
        assertEquals(1, HuntRules.seekerCount(2));
        assertEquals(1, HuntRules.seekerCount(7));
        assertEquals(2, HuntRules.seekerCount(8));
    }

    @Test
    void phaseBoundariesAndTaunts() {
        // Hiding runs for game ticks 0–599 and seeking for 600–6599, 6000 ticks. Taunts are due at
        // 1500 but not at the first seek tick or once the match is over.
        assertEquals(HuntRules.Phase.HIDE, HuntRules.phase(599));
        assertEquals(HuntRules.Phase.SEEK, HuntRules.phase(600));
        assertEquals(HuntRules.Phase.SEEK, HuntRules.phase(6599));
        assertEquals(HuntRules.Phase.OVER, HuntRules.phase(6600));
        assertFalse(HuntRules.tauntDue(600));
        assertTrue(HuntRules.tauntDue(1500));
        assertFalse(HuntRules.tauntDue(6600));
    }

    @Test
    void snapOddSizesToBlockEvenSizesToEdge() {
        // Both x and z start at 2.7, yet size 3 gives corner 1 and size 2 gives corner 2, so odd
        // and even sizes snap differently. y just under 64 lands on 64.
        assertArrayEquals(new int[]{1, 64, 2}, HuntRules.snap(2.7, 63.9995, 2.7, 3, 2));
    }

    @Test
    void classifyTakesNearerOfHiderAndBlock() {
        // The arguments are the hider distance, then the block distance. The nearer one wins, and
        // -1 means that ray missed, so a lone hider hit still counts.
        assertEquals(HIDER, HuntRules.classify(1, 2));
        assertEquals(WRONG_BLOCK, HuntRules.classify(2, 1));
        assertEquals(NOTHING, HuntRules.classify(-1, -1));
        assertEquals(HIDER, HuntRules.classify(1, -1));
    }

    @Test
    void sneakingLocksOnlyAfterLockTicksInARow() {
        HiderState s = new HiderState(0);
        // LOCK_TICKS − 1 sneaking updates followed by one standing update reset the run, so the
        // next sneak is only number 1. The loop adds numbers 2 to LOCK_TICKS − 1, and the
        // following update, number LOCK_TICKS, locks.
        for (int i = 1; i < HuntRules.LOCK_TICKS; i++) s.update(0.5, 64, 0.5, true, ONE);
        s.update(0.5, 64, 0.5, false, ONE);
        assertEquals(HiderState.Change.NONE, s.update(0.5, 64, 0.5, true, ONE));
        for (int i = 2; i < HuntRules.LOCK_TICKS; i++) s.update(0.5, 64, 0.5, true, ONE);
        assertEquals(HiderState.Change.LOCKED, s.update(0.5, 64, 0.5, true, ONE));
        assertTrue(s.locked());
    }

    @Test
    void movingAwayUnlocksAndLockRefusesChoice() {
        HiderState s = new HiderState(0);
        for (int i = 0; i < HuntRules.LOCK_TICKS; i++) s.update(0.5, 64, 0.5, true, ONE);
        // choose is refused while locked. A move to y 70 keeps the lock, but x drifting from 0.5
        // to 1.2 releases it, after which choosing prop 2 works.
        assertFalse(s.choose(2));
        assertEquals(HiderState.Change.NONE, s.update(1.0, 70, 0.8, true, ONE));
        assertEquals(HiderState.Change.UNLOCKED, s.update(1.2, 64, 0.5, true, ONE));
        assertTrue(s.choose(2));
        assertEquals(2, s.prop());
    }

    @Test
    void fromModelCropsAndRejectsTooLargeModels() {
        // fill bounds are inclusive: 1..4 by 2..5 by 3..6 is 4×4×4 = 64 blocks, cropped so the
        // first lies at (0, 0, 0). Blocks at x 0 and 6 span 7 and are refused, as is a 5×5×3 fill.
        PropShape p = PropShape.fromModel(model(8).fill(1, 2, 3, 4, 5, 6, "minecraft:stone").build());
        assertEquals(List.of(4, 4, 4, 64), List.of(p.sizeX(), p.sizeY(), p.sizeZ(), p.blocks().size()));
        assertEquals(new PropShape.Block(0, 0, 0, "minecraft:stone"), p.blocks().getFirst());
        assertNull(PropShape.fromModel(model(8).set(0, 0, 0, "minecraft:stone").set(6, 0, 0, "minecraft:stone").build()));
        assertNull(PropShape.fromModel(model(6).fill(0, 0, 0, 4, 4, 2, "minecraft:stone").build()));
    }

    @Test
    void mainStateCountsVariantsTogetherEarlierWinsTies() {
        // With stone and dirt tied at two each, stone wins by coming first. The two oak_log states
        // count together, 2 against 1 stone.
        assertEquals("minecraft:stone", shape("minecraft:stone", "minecraft:dirt", "minecraft:stone", "minecraft:dirt").mainState());
        assertEquals("minecraft:oak_log", VoxelModel.blockId(
                shape("minecraft:stone", "minecraft:oak_log[axis=x]", "minecraft:oak_log[axis=y]").mainState()));
    }

    private static VoxelModel.Builder model(int size) {
        return new VoxelModel.Builder("m", "m", size, size, size);
    }

    private static PropShape shape(String... states) {
        VoxelModel.Builder b = new VoxelModel.Builder("m", "m", states.length, 1, 1);
        for (int i = 0; i < states.length; i++) b.set(i, 0, 0, states[i]);
        return PropShape.fromModel(b.build());
    }

    @Test
    void testMapSameSeedSameMap() {
        assertEquals(TestMap.generate(42), TestMap.generate(42));
    }

    @Test
    void aabbRayHit() {
        Aabb box = new Aabb(0, 0, 0, 1, 1, 1);
        // Unit cube: entry at 2 from x -2 going +x, and from x 3 going -x. Starting inside gives
        // 0. A path at y 2, a ray pointing away, and a reach of 1.5 short of the entry distance 2
        // all give -1.
        assertEquals(2, box.rayHit(-2, 0.5, 0.5, 1, 0, 0, 5), 1e-9);
        assertEquals(2, box.rayHit(3, 0.5, 0.5, -1, 0, 0, 5), 1e-9);
        assertEquals(0, box.rayHit(0.5, 0.5, 0.5, 0, 0, 1, 5));
        assertEquals(-1, box.rayHit(-2, 2, 0.5, 1, 0, 0, 5));
        assertEquals(-1, box.rayHit(-2, 0.5, 0.5, -1, 0, 0, 5));
        assertEquals(-1, box.rayHit(-2, 0.5, 0.5, 1, 0, 0, 1.5));
    }

    @Test
    void voxelRayFirstHit() {
        VoxelRay.Solid wall = (x, y, z) -> x == 3;
        // For the second ray, the next z boundary is at 0.5/0.8 = 0.625 and the next x boundary at
        // 0.5/0.6 ≈ 0.833. The steps are z to -1, then x to -1, then z to -2 at 0.625 + 1.25 =
        // 1.875, where the block matches.
        assertEquals(2.5, VoxelRay.firstHit(0.5, 0.5, 0.5, 1, 0, 0, 5, wall), 1e-9);
        assertEquals(1.875, VoxelRay.firstHit(0.5, 0.5, 0.5, -0.6, 0, -0.8, 5, (x, y, z) -> x == -1 && z == -2), 1e-9);
        assertEquals(0, VoxelRay.firstHit(3.5, 0.5, 0.5, 1, 0, 0, 5, wall));
        // The wall boundary at 2.5 lies beyond the 2.0 reach, so the ray finds nothing.
        assertEquals(-1, VoxelRay.firstHit(0.5, 0.5, 0.5, 1, 0, 0, 2, wall));
    }
}
