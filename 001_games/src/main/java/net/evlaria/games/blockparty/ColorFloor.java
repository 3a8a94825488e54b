package net.evlaria.games.blockparty;

import java.util.Arrays;

import net.evlaria.games.common.FloorImage;

/**
 * An immutable floor: 16-colour tiles plus a label (gallery name or pattern name) and an
 * optional gallery code. {@link FloorPatterns generated} and {@link #fromImage imported}
 * floors are interchangeable.
 *
 * <p>Tiles are stored row-major ({@code tiles[z * size + x]}), each a {@link PartyColor}
 * ordinal.
 */
public final class ColorFloor {

    private final int size;
    private final byte[] tiles;
    private final String label;
    private final String code;

    public ColorFloor(int size, byte[] tiles, String label, String code) {
        if (tiles.length != size * size) throw new IllegalArgumentException("tiles length");
        this.size = size;
        this.tiles = tiles.clone();
        this.label = label;
        this.code = code;
    }

    /**
     * Converts an image to a floor: resamples to {@code size} and maps each palette entry
     * to a concrete colour by its block id (falling back to the colour at that index),
     * once per palette entry rather than once per tile.
     */
    public static ColorFloor fromImage(FloorImage image, int size) {
        PartyColor[] mapped = new PartyColor[image.palette().size()];
        for (int i = 0; i < mapped.length; i++) {
            PartyColor c = PartyColor.fromBlockId(image.palette().get(i));
            mapped[i] = c != null ? c : PartyColor.of(i);
        }
        byte[] tiles = new byte[size * size];
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int sampleX = x * image.size() / size;
                int sampleZ = z * image.size() / size;
                tiles[z * size + x] = (byte) mapped[image.at(sampleX, sampleZ)].ordinal();
            }
        }
        return new ColorFloor(size, tiles, image.name(), image.code());
    }

    public int size() {
        return size;
    }

    public PartyColor at(int x, int z) {
        return PartyColor.of(tiles[z * size + x]);
    }

    /** Image name when gallery-backed, otherwise the generating pattern. */
    public String label() {
        return label;
    }

    /** Gallery code when {@link #fromGallery()}; otherwise null or empty. */
    public String code() {
        return code;
    }

    public boolean fromGallery() {
        return code != null && !code.isEmpty();
    }

    /** Tile count per colour, indexed by {@link PartyColor#ordinal()}. */
    public int[] counts() {
        int[] counts = new int[PartyColor.COUNT];
        for (byte tile : tiles) counts[tile]++;
        return counts;
    }

    /** Fraction of tiles painted {@code color}. */
    public double share(PartyColor color) {
        return (double) counts()[color.ordinal()] / tiles.length;
    }

    /** A copy with one tile changed. */
    public ColorFloor with(int x, int z, PartyColor color) {
        byte[] next = tiles.clone();
        next[z * size + x] = (byte) color.ordinal();
        return new ColorFloor(size, next, label, code);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColorFloor other
                && other.size == size
                && Arrays.equals(other.tiles, tiles);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tiles);
    }
}
