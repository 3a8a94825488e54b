package net.evlaria.games.prophunt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evlaria.games.common.VoxelModel;

/**
 * A prop's shape: its bounding-box size plus each block's position inside that box. Props are
 * either hand-made or imported from gallery builds.
 */
public record PropShape(String id, String name, String code, int sizeX, int sizeY, int sizeZ,
                        List<Block> blocks) {

    /** Largest size on any axis for an imported prop. */
    public static final int MAX_SIZE = 6;
    /** Largest block count for an imported prop. */
    public static final int MAX_BLOCKS = 64;

    public PropShape {
        // Immutable copy, and a null element throws. Empty is rejected because mainState reads the
        // first block.
        blocks = List.copyOf(blocks);
        if (blocks.isEmpty()) throw new IllegalArgumentException("empty prop");
    }

    /**
     * Imports a model as a prop, inside its cropped bounding box.
     * Returns null when the cropped model is missing, exceeds {@link #MAX_SIZE} on any axis
     * or has more than {@link #MAX_BLOCKS} blocks.
     */
    public static PropShape fromModel(VoxelModel model) {
        // Cropping first makes the size limit apply to the occupied extent, not to empty padding.
        VoxelModel m = model.cropped();
        if (m == null || m.sizeX() > MAX_SIZE || m.sizeY() > MAX_SIZE
                || m.sizeZ() > MAX_SIZE) return null;
        List<Block> blocks = new ArrayList<>();
        // Layers run bottom-up, then z, then x. This order sets block order and so mainState ties.
        for (int y = 0; y < m.sizeY(); y++)
            for (int z = 0; z < m.sizeZ(); z++)
                for (int x = 0; x < m.sizeX(); x++) {
                    String s = m.blockAt(x, y, z);
                    if (s != null) blocks.add(new Block(x, y, z, s));
                }
        // Checked after collecting, since the count is only known once every cell has been read.
        if (blocks.size() > MAX_BLOCKS) return null;
        return new PropShape("gallery-" + m.code(), m.name(), m.code(), m.sizeX(), m.sizeY(), m.sizeZ(), blocks);
    }

    /** True for gallery-imported props (they carry a gallery code). */
    public boolean fromGallery() {
        // Hand-made props have a null code.
        return code != null;
    }

    /** The state of the most common block type in the prop; earlier blocks win ties. */
    public String mainState() {
        Map<String, Integer> counts = new HashMap<>();
        // The first type to reach a count wins. For stone, dirt, dirt, stone, dirt gets to 2 first
        // and is returned.
        String best = blocks.getFirst().state();
        for (Block b : blocks) {
            // Count by block id so variants of one block count together.
            int n = counts.merge(VoxelModel.blockId(b.state()), 1, Integer::sum);
            if (n > counts.getOrDefault(VoxelModel.blockId(best), 0)) best = b.state();
        }
        return best;
    }

    /** Bounding box placed with its centre at {@code (cx, cz)} and its bottom face at {@code y}. */
    public Aabb boxAt(double cx, double y, double cz) {
        // With sizeX 3 centred at cx 10.0, x spans 8.5 to 11.5, so odd sizes give half-block
        // edges.
        return new Aabb(cx - sizeX / 2.0, y, cz - sizeZ / 2.0,
                cx + sizeX / 2.0, y + sizeY, cz + sizeZ / 2.0);
    }

    /** One block inside the prop's local bounding box (x in [0,sizeX), y bottom-up, z). */
    public record Block(int x, int y, int z, String state) {}
}
