// Stand-in for the Paper API (Minecraft server): a mutable 3D vector.
package org.bukkit.util;

/** A mutable 3D vector. */
public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Subtracts {@code o} from this vector and returns it. */
    public Vector subtract(Vector o) {
        x -= o.x;
        y -= o.y;
        z -= o.z;
        return this;
    }
}
