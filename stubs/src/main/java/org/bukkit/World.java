// Stand-in for the Paper API (Minecraft server): a world of blocks and entities kept in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;

/** A world: blocks in a map (air where never set) and the entities spawned in it. */
public class World {
    private static final BlockData AIR = Material.AIR.createBlockData();

    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long time;
    private boolean storm;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The state at a position; air where never set. */
    public BlockData blockData(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), AIR);
    }

    /** Sets the state at a position. */
    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), data);
        }
    }

    /** Creates an entity of {@code type} at {@code at}, runs {@code setup} on it and keeps it here. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<T> setup) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(at.clone());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    /** The entities in this world that have not been removed. */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return List.copyOf(entities);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }
}
