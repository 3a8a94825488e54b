// Stand-in for the Paper API (Minecraft server): a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player placed a block; cancelled, the old block is put back. */
public class BlockPlaceEvent extends CancellableEvent {
    private final Block placed;
    private final Player player;

    public BlockPlaceEvent(Block placed, Player player) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }
}
