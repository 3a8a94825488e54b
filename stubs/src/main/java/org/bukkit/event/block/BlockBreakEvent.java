// Stand-in for the Paper API (Minecraft server): a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player breaks a block; not cancelled, it becomes air. */
public class BlockBreakEvent extends CancellableEvent {
    private final Block block;
    private final Player player;
    private boolean dropItems = true;
    private int exp;

    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }

    public void setExpToDrop(int exp) {
        this.exp = exp;
    }
}
