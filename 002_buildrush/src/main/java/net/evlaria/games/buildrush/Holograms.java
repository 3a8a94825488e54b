package net.evlaria.games.buildrush;

import java.util.ArrayList;
import java.util.List;

import net.evlaria.games.common.GameLang;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Ghost builds made of {@link BlockDisplay} entities, one per meshed box, each stretched to the
 * box's size.
 */
final class Holograms {

    private Holograms() {
    }

    /**
     * Spawns one display per box, {@code scale} blocks per voxel, with the model's minimum corner at
     * ({@code x}, {@code y}, {@code z}). Boxes whose state has no block data are skipped. The caller
     * owns the returned entities and should pass them to {@link #remove(List)}; they are spawned
     * non-persistent.
     */
    static List<BlockDisplay> spawn(World world, double x, double y, double z,
            List<BoxMesher.Box> boxes, float scale) {
        List<BlockDisplay> out = new ArrayList<>(boxes.size());
        for (BoxMesher.Box box : boxes) {
            BlockData data = GameLang.blockData(box.state());
            if (data == null) {
                continue;
            }
            Location at = new Location(world, x + box.x() * scale,
                    y + box.y() * scale, z + box.z() * scale);
            out.add(world.spawn(at, BlockDisplay.class, d -> {
                d.setBlock(data);
                d.setPersistent(false);
                d.setBrightness(new Display.Brightness(15, 15));
                d.setTransformation(new Transformation(
                        new Vector3f(), new AxisAngle4f(),
                        new Vector3f(box.w() * scale, box.h() * scale, box.d() * scale),
                        new AxisAngle4f()));
            }));
        }
        return out;
    }

    static void remove(List<? extends Entity> entities) {
        for (Entity e : entities) {
            if (e.isValid()) {
                e.remove();
            }
        }
        entities.clear();
    }
}
