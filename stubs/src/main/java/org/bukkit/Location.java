// Stand-in for the Paper API (Minecraft server): a position in a world, with a view direction.
package org.bukkit;

import org.bukkit.util.Vector;

/** A position in a {@link World}; yaw 0 looks toward +z, yaw 90 toward -x, pitch 90 straight down. */
public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0F, 0F);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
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

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /**
     * Unlike Paper, which throws when the two locations are in different worlds, this stub ignores
     * the worlds and compares only coordinates.
     */
    public double distanceSquared(Location o) {
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The unit vector this location looks along. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double xz = Math.cos(pitchRad);
        return new Vector(-xz * Math.sin(yawRad), -Math.sin(pitchRad), xz * Math.cos(yawRad));
    }

    /** Turns this location to look along {@code v}. */
    public Location setDirection(Vector v) {
        double vx = v.getX();
        double vz = v.getZ();
        if (vx == 0 && vz == 0) {
            pitch = v.getY() > 0 ? -90F : 90F;
            return this;
        }
        yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Prints "x y z (yaw N, pitch N)" with two decimals and whole-number angles. Paper's
        // toString instead lists the world and each field by name.
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f (yaw %d, pitch %d)", x, y, z, Math.round(yaw), Math.round(pitch));
    }
}
