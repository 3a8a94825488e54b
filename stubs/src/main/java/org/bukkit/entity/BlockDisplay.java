// Stand-in for the Paper API (Minecraft server): a display entity that shows a block.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

/** A display entity showing one block state. */
public class BlockDisplay extends Display {
    private BlockData block;

    public BlockDisplay(Location location) {
        super(location);
    }

    public BlockData getBlock() {
        return block;
    }

    public void setBlock(BlockData block) {
        // Null here until set; Paper gives a new display air.
        this.block = block;
    }
}
