package net.evlaria.games.blockparty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Synthesises floors when no gallery image is available. Each generator uses 6-10
 * colours in contiguous regions a few tiles wide. All are pure arithmetic over
 * {@link Random}; seeded runs are reproducible.
 */
public final class FloorPatterns {

    /** The generator families. */
    public enum Pattern {
        /** Parallel bands, straight or diagonal. */
        STRIPES,
        /** Concentric rings around the centre, round or square. */
        RINGS,
        /** Large checkerboard with a per-row colour shift so cells don't repeat. */
        CHECKERBOARD,
        /** Voronoi cells around random seeds: irregular blobs of colour. */
        NOISE;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private FloorPatterns() {
    }

    /** One pattern picked uniformly. */
    public static ColorFloor random(int size, Random rnd) {
        Pattern[] all = Pattern.values();
        return generate(all[rnd.nextInt(all.length)], size, rnd);
    }

    /** One pattern, generated. */
    public static ColorFloor generate(Pattern pattern, int size, Random rnd) {
        PartyColor[] colors = pickColors(rnd, 6 + rnd.nextInt(5));
        int colorCount = colors.length;
        byte[] tiles = new byte[size * size];

        switch (pattern) {
            case STRIPES -> {
                // Stripes 2-4 tiles wide, along x, along z or diagonal.
                int width = 2 + rnd.nextInt(3);
                boolean diagonal = rnd.nextBoolean();
                boolean alongX = rnd.nextBoolean();
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        int d = diagonal ? x + z : alongX ? z : x;
                        tiles[z * size + x] = (byte) colors[(d / width) % colorCount].ordinal();
                    }
                }
            }
            case RINGS -> {
                // Rings 2-3 tiles wide, by Euclidean or square distance from the centre.
                int width = 2 + rnd.nextInt(2);
                boolean square = rnd.nextBoolean();
                double center = (size - 1) / 2.0;
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        double dx = Math.abs(x - center);
                        double dz = Math.abs(z - center);
                        double d = square ? Math.max(dx, dz) : Math.sqrt(dx * dx + dz * dz);
                        tiles[z * size + x] = (byte) colors[((int) (d / width)) % colorCount].ordinal();
                    }
                }
            }
            case CHECKERBOARD -> {
                int cell = 2 + rnd.nextInt(3);
                int shift = 1 + rnd.nextInt(Math.max(1, colorCount - 1));
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        int cx = x / cell;
                        int cz = z / cell;
                        tiles[z * size + x] = (byte) colors[Math.floorMod(cx + cz * shift, colorCount)].ordinal();
                    }
                }
            }
            case NOISE -> {
                int seeds = colorCount * 3;
                int[] seedX = new int[seeds];
                int[] seedZ = new int[seeds];
                for (int i = 0; i < seeds; i++) {
                    seedX[i] = rnd.nextInt(size);
                    seedZ[i] = rnd.nextInt(size);
                }
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        int best = 0;
                        int bestD = Integer.MAX_VALUE;
                        for (int i = 0; i < seeds; i++) {
                            int dx = x - seedX[i];
                            int dz = z - seedZ[i];
                            int d = dx * dx + dz * dz;
                            if (d < bestD) {
                                bestD = d;
                                best = i;
                            }
                        }
                        tiles[z * size + x] = (byte) colors[best % colorCount].ordinal();
                    }
                }
            }
        }
        return new ColorFloor(size, tiles, pattern.id(), null);
    }

    /** A distinct random subset of up to {@code count} colours. */
    static PartyColor[] pickColors(Random rnd, int count) {
        // List.of is immutable, so copy before shuffling.
        List<PartyColor> all = new ArrayList<>(List.of(PartyColor.values()));
        Collections.shuffle(all, rnd);
        return all.subList(0, Math.min(count, all.size())).toArray(PartyColor[]::new);
    }
}
