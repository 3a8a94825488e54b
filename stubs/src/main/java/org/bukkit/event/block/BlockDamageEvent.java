// Stand-in for the Paper API (Minecraft server): a player starts breaking a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player starts breaking a block. */
public class BlockDamageEvent extends CancellableEvent {
    private final Player player;
    private final Block block;
    private boolean instaBreak;

    public BlockDamageEvent(Player player, Block block) {
        this.player = player;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlock() {
        return block;
    }

    public void setInstaBreak(boolean instaBreak) {
        this.instaBreak = instaBreak;
    }
}
