// Stand-in for the Paper API (Minecraft server): an axis-aligned box.
package org.bukkit.util;

/** An axis-aligned box in world coordinates. */
public record BoundingBox(double getMinX, double getMinY, double getMinZ,
                          double getMaxX, double getMaxY, double getMaxZ) {
}
