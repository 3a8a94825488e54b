package net.evlaria.games.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A block model: a box of {@code sizeX × sizeY × sizeZ} voxels, each holding an index into
 * a palette of block states. Pure (no Bukkit). Voxels are stored y, then z, then x fastest
 * ({@link #index}), the order the build payload's bytes come in and every loop over a
 * model walks. Air ({@code minecraft:air}, {@code cave_air}, {@code void_air}) is empty.
 */
public final class VoxelModel {
    private static final String AIR = "minecraft:air";

    private final String code;
    private final String name;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final List<String> palette;
    private final short[] indices;
    /** Block id of each palette entry, null for air. */
    private final String[] ids;

    /** A model over {@code palette}; {@code indices} holds one palette index per voxel, in voxel order. */
    public VoxelModel(String code, String name, int sx, int sy, int sz,
                      List<String> palette, short[] indices) {
        this.code = code;
        this.name = name;
        this.sizeX = sx;
        this.sizeY = sy;
        this.sizeZ = sz;
        this.palette = List.copyOf(palette);
        this.indices = indices;
        this.ids = new String[palette.size()];
        for (int i = 0; i < ids.length; i++) {
            String id = blockId(this.palette.get(i));
            boolean air = id.equals(AIR) || id.equals("minecraft:cave_air")
                    || id.equals("minecraft:void_air");
            ids[i] = air ? null : id;
        }
    }

    /** The gallery code (or built-in id) of the model. */
    public String code() {
        return code;
    }

    /** The display name. */
    public String name() {
        return name;
    }

    /** Width along x. */
    public int sizeX() {
        return sizeX;
    }

    /** Height along y. */
    public int sizeY() {
        return sizeY;
    }

    /** Depth along z. */
    public int sizeZ() {
        return sizeZ;
    }

    /** Number of voxels in the box, air included. */
    public int volume() {
        return sizeX * sizeY * sizeZ;
    }

    /** Position of a voxel in voxel order: y, then z, then x fastest. */
    public int index(int x, int y, int z) {
        return (y * sizeZ + z) * sizeX + x;
    }

    /** True when the position lies inside the box. */
    public boolean inBounds(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < sizeX && y < sizeY && z < sizeZ;
    }

    /** The block state at a position, or null for air and outside the box. */
    public String blockAt(int x, int y, int z) {
        if (!inBounds(x, y, z)) return null;
        int p = indices[index(x, y, z)];
        return ids[p] == null ? null : palette.get(p);
    }

    /** The block id at a position (see {@link #blockId}), or null for air and outside the box. */
    public String blockIdAt(int x, int y, int z) {
        return inBounds(x, y, z) ? ids[indices[index(x, y, z)]] : null;
    }

    /**
     * The block id of a state: properties dropped, lower case, namespaced.
     * {@code minecraft:oak_leaves[persistent=true]} gives {@code minecraft:oak_leaves},
     * {@code OAK_LOG} gives {@code minecraft:oak_log}.
     */
    public static String blockId(String state) {
        int bracket = state.indexOf('[');
        String id = (bracket < 0 ? state : state.substring(0, bracket)).strip().toLowerCase(Locale.ROOT);
        return id.indexOf(':') < 0 ? "minecraft:" + id : id;
    }

    /** A copy in which every block whose state fails {@code state} is air. */
    public VoxelModel keepOnly(Predicate<String> state) {
        List<String> pal = new ArrayList<>(palette);
        int air = pal.indexOf(AIR);
        if (air < 0) {
            air = pal.size();
            pal.add(AIR);
        }
        short[] map = new short[palette.size()];
        for (int p = 0; p < map.length; p++) {
            map[p] = (short) (ids[p] == null || state.test(palette.get(p)) ? p : air);
        }
        short[] out = new short[indices.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = map[indices[i]];
        }
        return new VoxelModel(code, name, sizeX, sizeY, sizeZ, pal, out);
    }

    /** A copy cut to the bounding box of the blocks, or null when there are none. */
    public VoxelModel cropped() {
        int x0 = sizeX, y0 = sizeY, z0 = sizeZ, x1 = -1, y1 = -1, z1 = -1;
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    if (ids[indices[index(x, y, z)]] == null) continue;
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    z0 = Math.min(z0, z);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                    z1 = Math.max(z1, z);
                }
            }
        }
        if (x1 < 0) return null;
        int sx = x1 - x0 + 1, sy = y1 - y0 + 1, sz = z1 - z0 + 1;
        short[] out = new short[sx * sy * sz];
        int i = 0;
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    out[i++] = indices[index(x, y, z)];
                }
            }
        }
        return new VoxelModel(code, name, sx, sy, sz, palette, out);
    }

    /** Block id to the number of its blocks, in order of first appearance. */
    public Map<String, Integer> blockCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (short p : indices) {
            if (ids[p] != null) counts.merge(ids[p], 1, Integer::sum);
        }
        return counts;
    }

    /** Builds a model block by block; every voxel starts as air. */
    public static final class Builder {
        private final String code;
        private final String name;
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;
        private final List<String> palette = new ArrayList<>(List.of(AIR));
        private final Map<String, Short> lookup = new HashMap<>(Map.of(AIR, (short) 0));
        private final short[] indices;

        /** An empty model of the given size. */
        public Builder(String code, String name, int sx, int sy, int sz) {
            this.code = code;
            this.name = name;
            this.sizeX = sx;
            this.sizeY = sy;
            this.sizeZ = sz;
            this.indices = new short[sx * sy * sz];
        }

        /** Sets one voxel; {@code minecraft:air} empties it. */
        public Builder set(int x, int y, int z, String state) {
            indices[(y * sizeZ + z) * sizeX + x] = lookup.computeIfAbsent(state, s -> {
                palette.add(s);
                return (short) (palette.size() - 1);
            });
            return this;
        }

        /** Sets every voxel of the box between two corners, both inclusive. */
        public Builder fill(int x0, int y0, int z0, int x1, int y1, int z1, String state) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    for (int x = x0; x <= x1; x++) {
                        set(x, y, z, state);
                    }
                }
            }
            return this;
        }

        /** The model built so far. */
        public VoxelModel build() {
            return new VoxelModel(code, name, sizeX, sizeY, sizeZ, palette, indices.clone());
        }
    }
}
