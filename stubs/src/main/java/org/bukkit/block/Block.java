// Stand-in for the Paper API (Minecraft server): one block position in a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A block position; its state lives in the {@link World}. */
public record Block(World getWorld, int getX, int getY, int getZ) {

    public BlockData getBlockData() {
        return getWorld.blockData(getX, getY, getZ);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(type.createBlockData(), applyPhysics);
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        getWorld.setBlockData(getX, getY, getZ, data);
    }
}
