// Stand-in for the Paper API (Minecraft server): a display entity (rendered by clients, not here).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

/** A display entity: a transformation, brightness and teleport smoothing. */
public class Display extends Entity {
    private Transformation transformation;
    private Brightness brightness;
    private int teleportDuration;

    public Display(Location location) {
        super(location);
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    public void setTeleportDuration(int ticks) {
        this.teleportDuration = ticks;
    }

    /** Block and sky light levels, 0-15. */
    public record Brightness(int blockLight, int skyLight) {
    }
}
