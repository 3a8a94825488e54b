package net.evlaria.games.prophunt;

/** An axis-aligned box in world coordinates, from its lower to its upper corner. */
public record Aabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    /**
     * Distance along the unit direction {@code (dx, dy, dz)} at which a ray from
     * {@code (ox, oy, oz)} enters the box: 0 when it starts inside, -1 when it misses
     * or enters past {@code maxDistance}.
     */
    public double rayHit(double ox, double oy, double oz, double dx, double dy, double dz,
                         double maxDistance) {
        double[] o = {ox, oy, oz};
        double[] d = {dx, dy, dz};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double near = 0;
        double far = maxDistance;
        // Slab method: clip [near, far] by the stretch of the ray between each pair of faces.
        for (int a = 0; a < 3; a++) {
            if (d[a] == 0) {
                if (o[a] < lo[a] || o[a] > hi[a]) return -1;
                continue;
            }
            double t1 = (lo[a] - o[a]) / d[a];
            double t2 = (hi[a] - o[a]) / d[a];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1;
        }
        return near;
    }
}
