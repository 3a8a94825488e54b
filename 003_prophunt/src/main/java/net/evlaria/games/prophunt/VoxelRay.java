package net.evlaria.games.prophunt;

/**
 * Walks the blocks a ray passes through, in order (Amanatides–Woo voxel traversal), so no
 * block corner is skipped the way fixed-step sampling can.
 */
public final class VoxelRay {

    /** Whether the block at a position stops the ray. */
    @FunctionalInterface
    public interface Solid {
        /** True when the block at {@code (x, y, z)} is solid. */
        boolean test(int x, int y, int z);
    }

    private VoxelRay() {
    }

    /**
     * Distance along the unit direction {@code (dx, dy, dz)} at which a ray from
     * {@code (ox, oy, oz)} enters the first block passing {@code test}: 0 when it starts in
     * one, -1 when none lies within {@code maxDistance}.
     */
    public static double firstHit(double ox, double oy, double oz, double dx, double dy, double dz,
                                  double maxDistance, Solid test) {
        int x = (int) Math.floor(ox);
        int y = (int) Math.floor(oy);
        int z = (int) Math.floor(oz);
        if (test.test(x, y, z)) return 0;

        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        // Distance to cross one whole block, and to reach the next block boundary, per axis.
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : (stepX > 0 ? x + 1 - ox : ox - x) * deltaX;
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : (stepY > 0 ? y + 1 - oy : oy - y) * deltaY;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : (stepZ > 0 ? z + 1 - oz : oz - z) * deltaZ;

        while (true) {
            double t;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += deltaY;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += deltaZ;
            }
            if (t > maxDistance) return -1;
            if (test.test(x, y, z)) return t;
        }
    }
}
