package net.evlaria.games.prophunt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The generated placeholder arena used while no {@code prop-hunt*} template exists under the
 * core's {@code maps/} directory — a fenced square of grass and paths with four houses and
 * scattered cover blocks. All positions are in the arena's local coordinates.
 */
public final class TestMap {

    /** Top surface of the ground. */
    public static final int FLOOR_Y = 64;
    public static final int RADIUS = 20;

    /** Spawn points (local coords, feet position). */
    public static final double[] HIDER_SPAWN = {0.5, FLOOR_Y + 1, 0.5};
    public static final double[] SEEKER_SPAWN = {0.5, FLOOR_Y + 1, RADIUS - 2.5};

    /** One block of the map: feet position and block state. */
    public record Placement(int x, int y, int z, String block) {}

    private TestMap() {}

    /**
     * Generates the whole map for one seed. Pure and deterministic for a given seed.
     */
    public static List<Placement> generate(long seed) {
        Random rnd = new Random(seed);
        List<Placement> out = new ArrayList<>();
        Set<Long> used = new HashSet<>(); // (x,z) columns already taken

        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                boolean path = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                out.add(new Placement(x, FLOOR_Y, z, path ? "minecraft:dirt_path" : "minecraft:grass_block"));
                if (Math.abs(x) == RADIUS || Math.abs(z) == RADIUS) {
                    out.add(new Placement(x, FLOOR_Y + 1, z, "minecraft:oak_fence"));
                    for (int y = FLOOR_Y + 2; y <= FLOOR_Y + 4; y++)
                        out.add(new Placement(x, y, z, "minecraft:barrier"));
                    used.add(key(x, z));
                }
                if (path) used.add(key(x, z));
            }
        }

        int[][] houses = {{-11, -11}, {11, -11}, {-11, 11}, {11, 11}};
        for (int[] h : houses) house(out, used, h[0], h[1], rnd);

        // Loose cover blocks: barrels, planks, hay and leaves.
        String[] decor = {"minecraft:barrel[facing=up]", "minecraft:spruce_planks",
                "minecraft:hay_block[axis=y]", "minecraft:oak_leaves[persistent=true]"};
        int placed = 0;
        int guard = 0;
        while (placed < 36 && guard++ < 2000) {
            int x = rnd.nextInt((RADIUS - 2) * 2 + 1) - RADIUS + 2;
            int z = rnd.nextInt((RADIUS - 2) * 2 + 1) - RADIUS + 2;
            if (used.contains(key(x, z)) || used.contains(key(x + 1, z)) || used.contains(key(x - 1, z))
                    || used.contains(key(x, z + 1)) || used.contains(key(x, z - 1))) continue;
            used.add(key(x, z));
            if (placed % 6 == 5) { // every sixth piece is a 3-tall post
                out.add(new Placement(x, FLOOR_Y + 1, z, "minecraft:oak_fence"));
                out.add(new Placement(x, FLOOR_Y + 2, z, "minecraft:oak_fence"));
                out.add(new Placement(x, FLOOR_Y + 3, z, "minecraft:lantern[hanging=false]"));
            } else {
                out.add(new Placement(x, FLOOR_Y + 1, z, decor[rnd.nextInt(decor.length)]));
            }
            placed++;
        }
        return out;
    }

    private static void house(List<Placement> out, Set<Long> used, int cx, int cz, Random rnd) {
        int top = FLOOR_Y + 4;
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) {
                int x = cx + dx, z = cz + dz;
                used.add(key(x, z));
                out.add(new Placement(x, top + 1, z, "minecraft:spruce_planks"));
                boolean wall = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                if (!wall) continue;
                boolean corner = Math.abs(dx) == 3 && Math.abs(dz) == 3;
                for (int y = FLOOR_Y + 1; y <= top; y++) {
                    String block = corner ? "minecraft:cobblestone" : "minecraft:oak_planks";
                    if (!corner && y == FLOOR_Y + 2 && (dx == 0 || dz == 0))
                        block = "minecraft:glass_pane"; // windows facing the axes
                    out.add(new Placement(x, y, z, block));
                }
            }
        // Doorway: open the side wall facing the centre.
        int doorZ = cz + (cz > 0 ? -3 : 3);
        out.add(new Placement(cx, FLOOR_Y + 1, doorZ, "minecraft:air"));
        out.add(new Placement(cx, FLOOR_Y + 2, doorZ, "minecraft:air"));
        // Interior clutter.
        out.add(new Placement(cx - 2, FLOOR_Y + 1, cz - 2, "minecraft:barrel[facing=up]"));
        out.add(new Placement(cx + 2, FLOOR_Y + 1, cz + 2, "minecraft:spruce_planks"));
        if (rnd.nextBoolean())
            out.add(new Placement(cx + 2, FLOOR_Y + 1, cz - 2, "minecraft:hay_block[axis=y]"));
        out.add(new Placement(cx, top, cz, "minecraft:lantern[hanging=true]"));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }
}
