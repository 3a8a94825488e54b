/*
 * Shows a prop shape as block display entities that follow a hiding player. spawn creates one
 * display per block and mounts every later display on the first, the anchor. moveTo then only has
 * to move the anchor to carry the whole prop. position and box read the anchor and are null before
 * spawn or after remove.
 */
package net.evlaria.games.prophunt;

import java.util.ArrayList;
import java.util.List;

import net.evlaria.games.common.GameLang;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

final class PropDisguise {

    private final PropShape shape;
    private final List<BlockDisplay> displays = new ArrayList<>();
    /**
     * First display created, whose passengers are all the others; null until spawn creates one.
     */
    private BlockDisplay anchor;

    PropDisguise(PropShape shape) {
        this.shape = shape;
    }

    PropShape shape() {
        return shape;
    }

    /**
     * Any block state that GameLang cannot parse is skipped, so entityCount can be lower than the
     * shape's block count. Yaw and pitch are zeroed so the prop never turns.
     */
    void spawn(Plugin plugin, Location at, Player owner) {
        World world = at.getWorld();
        Location base = new Location(world, at.getX(), at.getY(), at.getZ(), 0F, 0F);
        for (PropShape.Block b : shape.blocks()) {
            BlockData data = GameLang.blockData(b.state());
            if (data == null) {
                continue;
            }
            // Shifts by half the width and depth, so a size 1 block spans x-0.5 to x+0.5 around
            // the given point.
            Vector3f offset = new Vector3f(
                    b.x() - shape.sizeX() / 2F, b.y(), b.z() - shape.sizeZ() / 2F);
            BlockDisplay d = world.spawn(base, BlockDisplay.class, e -> {
                e.setBlock(data);
                e.setPersistent(false);
                e.setTeleportDuration(2);
                e.setTransformation(new Transformation(
                        offset, new AxisAngle4f(), new Vector3f(1F, 1F, 1F), new AxisAngle4f()));
            });
            if (anchor == null) {
                anchor = d;
            } else {
                anchor.addPassenger(d);
            }
            // When the shape is taller than one block, the owner does not see any of its displays.
            if (shape.sizeY() > 1 && owner != null) {
                owner.hideEntity(plugin, d);
            }
            displays.add(d);
        }
    }

    /**
     * Skips the move when every axis is within 0.001 of the current spot.
     */
    void moveTo(double x, double y, double z) {
        if (anchor == null || !anchor.isValid()) {
            return;
        }
        Location l = anchor.getLocation();
        if (Math.abs(l.getX() - x) < 0.001 && Math.abs(l.getY() - y) < 0.001
                && Math.abs(l.getZ() - z) < 0.001) {
            return;
        }
        Location to = new Location(anchor.getWorld(), x, y, z, 0F, 0F);
        if (anchor.teleport(to)) {
            return;
        }
        // Teleport can fail while passengers are mounted: dismount, move all, remount.
        List<Entity> riders = anchor.getPassengers();
        anchor.eject();
        anchor.teleport(to);
        for (Entity r : riders) {
            r.teleport(to);
            anchor.addPassenger(r);
        }
    }

    Location position() {
        return anchor == null ? null : anchor.getLocation();
    }

    Aabb box() {
        Location l = position();
        return l == null ? null : shape.boxAt(l.getX(), l.getY(), l.getZ());
    }

    int entityCount() {
        return displays.size();
    }

    /**
     * Clears the anchor too, so later moveTo calls do nothing and position returns null.
     */
    void remove() {
        for (BlockDisplay d : displays) {
            if (d.isValid()) {
                d.remove();
            }
        }
        displays.clear();
        anchor = null;
    }
}
