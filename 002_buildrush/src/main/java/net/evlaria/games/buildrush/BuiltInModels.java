package net.evlaria.games.buildrush;

import java.util.List;
import java.util.Random;

import net.evlaria.games.common.VoxelModel;

/**
 * The built-in models used when the gallery offers nothing usable.
 */
public final class BuiltInModels {

    private BuiltInModels() {
    }

    /** All built-in models. */
    public static List<VoxelModel> all() {
        return List.of(house(), tree(), mushroom());
    }

    /** Picks one built-in model for the round. */
    public static VoxelModel random(Random rnd) {
        List<VoxelModel> all = all();
        return all.get(rnd.nextInt(all.size()));
    }

    /** A small house (7×8×7): cobblestone foundation, timber walls, peaked brick roof. */
    public static VoxelModel house() {
        VoxelModel.Builder b = new VoxelModel.Builder("builtin-house", "House", 7, 8, 7);
        // Cobblestone floor, then three courses of plank walls with log corners.
        b.fill(0, 0, 0, 6, 0, 6, "minecraft:cobblestone");
        for (int y = 1; y <= 3; y++) {
            for (int i = 0; i < 7; i++) {
                b.set(i, y, 0, "minecraft:oak_planks");
                b.set(i, y, 6, "minecraft:oak_planks");
                b.set(0, y, i, "minecraft:oak_planks");
                b.set(6, y, i, "minecraft:oak_planks");
            }
            b.set(0, y, 0, "minecraft:oak_log").set(6, y, 0, "minecraft:oak_log")
                    .set(0, y, 6, "minecraft:oak_log").set(6, y, 6, "minecraft:oak_log");
        }
        b.set(3, 1, 0, "minecraft:air").set(3, 2, 0, "minecraft:air"); // door
        b.set(0, 2, 3, "minecraft:glass").set(6, 2, 3, "minecraft:glass") // windows
                .set(3, 2, 6, "minecraft:glass");

        // Peaked roof: each course is one cell narrower than the one below it.
        b.fill(0, 4, 0, 6, 4, 6, "minecraft:bricks");
        b.fill(1, 5, 1, 5, 5, 5, "minecraft:bricks");
        b.fill(2, 6, 2, 4, 6, 4, "minecraft:bricks");
        b.set(3, 7, 3, "minecraft:bricks");
        return b.build();
    }

    /** A tree (5×8×5): layered leaf canopy around an oak trunk. */
    public static VoxelModel tree() {
        VoxelModel.Builder b = new VoxelModel.Builder("builtin-tree", "Tree", 5, 8, 5);
        for (int y = 3; y <= 4; y++) {
            b.fill(0, y, 0, 4, y, 4, "minecraft:oak_leaves");
            b.set(0, y, 0, "minecraft:air").set(4, y, 0, "minecraft:air")
                    .set(0, y, 4, "minecraft:air").set(4, y, 4, "minecraft:air");
        }
        b.fill(1, 5, 1, 3, 6, 3, "minecraft:oak_leaves");
        b.set(2, 7, 2, "minecraft:oak_leaves").set(1, 7, 2, "minecraft:oak_leaves")
                .set(3, 7, 2, "minecraft:oak_leaves").set(2, 7, 1, "minecraft:oak_leaves")
                .set(2, 7, 3, "minecraft:oak_leaves");
        b.fill(2, 0, 2, 2, 5, 2, "minecraft:oak_log");
        return b.build();
    }

    /** A giant red mushroom (5×6×5): dome cap on a stem. */
    public static VoxelModel mushroom() {
        VoxelModel.Builder b = new VoxelModel.Builder("builtin-mushroom", "Mushroom", 5, 6, 5);
        b.fill(0, 4, 0, 4, 4, 4, "minecraft:red_mushroom_block");
        b.set(0, 4, 0, "minecraft:air").set(4, 4, 0, "minecraft:air")
                .set(0, 4, 4, "minecraft:air").set(4, 4, 4, "minecraft:air");
        b.fill(1, 5, 1, 3, 5, 3, "minecraft:red_mushroom_block");
        b.fill(2, 0, 2, 2, 3, 2, "minecraft:mushroom_stem");
        b.set(1, 4, 1, "minecraft:white_concrete").set(3, 4, 3, "minecraft:white_concrete");
        return b.build();
    }
}
