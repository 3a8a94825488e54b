package net.evlaria.games.buildrush;

import java.util.ArrayList;
import java.util.List;

import net.evlaria.games.common.VoxelModel;

/**
 * Greedy meshing: merges the visible voxels of a model into axis-aligned boxes
 * of a single block state. Voxels enclosed on all six sides are skipped, and a
 * box only ever grows onto equal, still-unassigned visible neighbours, so holes
 * and concave shapes stay correct.
 */
public final class BoxMesher {

    /** One box: {@code x,y,z} is the lowest cell, extended by {@code w,h,d}. */
    public record Box(int x, int y, int z, int w, int h, int d, String state) {
        /** Volume in blocks. */
        public int volume() {
            return w * h * d;
        }
    }

    private BoxMesher() {
    }

    /** Shorthand for {@code mesh(model, true)}. */
    public static List<Box> mesh(VoxelModel model) {
        return mesh(model, true);
    }

    /**
     * Merge the visible voxels into axis-aligned boxes.
     *
     * @param merge {@code false} produces no merging at all: one 1×1×1 box per
     *              visible cell.
     * @return boxes covering every visible voxel exactly once.
     */
    public static List<Box> mesh(VoxelModel m, boolean merge) {
        final int sx = m.sizeX();
        final int sy = m.sizeY();
        final int sz = m.sizeZ();

        // Only the outer shell matters: a voxel touched on all 6 sides is never seen.
        final boolean[] visible = new boolean[m.volume()];
        final String[] state = new String[m.volume()];
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    String s = m.blockAt(x, y, z);
                    if (s == null) {
                        continue;
                    }
                    int i = m.index(x, y, z);
                    state[i] = s;
                    visible[i] = m.blockAt(x + 1, y, z) == null
                            || m.blockAt(x - 1, y, z) == null
                            || m.blockAt(x, y + 1, z) == null
                            || m.blockAt(x, y - 1, z) == null
                            || m.blockAt(x, y, z + 1) == null
                            || m.blockAt(x, y, z - 1) == null;
                }
            }
        }

        final boolean[] used = new boolean[m.volume()];
        final List<Box> out = new ArrayList<>();
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    int i = m.index(x, y, z);
                    if (!visible[i] || used[i]) {
                        continue;
                    }
                    String s = state[i];

                    // Grow the box along x, then z, then y, over free visible cells of the same state.
                    int w = 1;
                    while (merge && x + w < sx && free(m, visible, used, state, x + w, y, z, s)) {
                        w++;
                    }
                    int d = 1;
                    while (merge && z + d < sz && row(m, visible, used, state, x, w, y, z + d, s)) {
                        d++;
                    }
                    int h = 1;
                    while (merge && y + h < sy && slab(m, visible, used, state, x, w, y + h, z, d, s)) {
                        h++;
                    }

                    for (int yy = y; yy < y + h; yy++) {
                        for (int zz = z; zz < z + d; zz++) {
                            for (int xx = x; xx < x + w; xx++) {
                                used[m.index(xx, yy, zz)] = true;
                            }
                        }
                    }
                    out.add(new Box(x, y, z, w, h, d, s));
                }
            }
        }
        return out;
    }

    private static boolean free(VoxelModel m, boolean[] visible, boolean[] used, String[] state,
                                int x, int y, int z, String s) {
        int i = m.index(x, y, z);
        return visible[i] && !used[i] && s.equals(state[i]);
    }

    /** {@code true} if the whole strip {@code [x, x+w) × y × z} is free and the same state. */
    private static boolean row(VoxelModel m, boolean[] visible, boolean[] used, String[] state,
                               int x, int w, int y, int z, String s) {
        for (int xx = x; xx < x + w; xx++) {
            if (!free(m, visible, used, state, xx, y, z, s)) {
                return false;
            }
        }
        return true;
    }

    /** {@code true} if every row of the footprint {@code [x, x+w) × [z, z+d)} at height {@code y} is free. */
    private static boolean slab(VoxelModel m, boolean[] visible, boolean[] used, String[] state,
                                int x, int w, int y, int z, int d, String s) {
        for (int zz = z; zz < z + d; zz++) {
            if (!row(m, visible, used, state, x, w, y, zz, s)) {
                return false;
            }
        }
        return true;
    }
}
