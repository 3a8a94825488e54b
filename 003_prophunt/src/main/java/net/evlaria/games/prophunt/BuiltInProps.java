/*
 * Supplies a fixed list of five prop shapes built from block states: four are one block, and the
 * lamp is a 1x3x1 column of two fences under a lantern.
 */
package net.evlaria.games.prophunt;

import java.util.List;

public final class BuiltInProps {

    private BuiltInProps() {
    }

    public static List<PropShape> all() {
        return List.of(
                single("barrel", "minecraft:barrel[facing=up]"),
                new PropShape("crate", "crate", null, 1, 1, 1, List.of(
                        new PropShape.Block(0, 0, 0, "minecraft:spruce_planks"))),
                new PropShape("lamp", "lamp", null, 1, 3, 1, List.of(
                        new PropShape.Block(0, 0, 0, "minecraft:oak_fence"),
                        new PropShape.Block(0, 1, 0, "minecraft:oak_fence"),
                        new PropShape.Block(0, 2, 0, "minecraft:lantern[hanging=false]"))),
                single("bush", "minecraft:oak_leaves[persistent=true]"),
                single("hay", "minecraft:hay_block[axis=y]"));
    }

    /**
     * Builds a 1x1x1 shape that passes the id as both of its first two arguments and holds one
     * block at offset 0,0,0 with the given state.
     */
    private static PropShape single(String id, String state) {
        return new PropShape(id, id, null, 1, 1, 1, List.of(new PropShape.Block(0, 0, 0, state)));
    }
}
