// Stand-in for the Paper API (Minecraft server): a display entity's transformation.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** Translation, rotations and scale of a display entity. */
public record Transformation(Vector3f translation, AxisAngle4f leftRotation,
                             Vector3f scale, AxisAngle4f rightRotation) {
}
