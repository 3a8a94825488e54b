// Stand-in for the Paper API (Minecraft server): a player swings an arm.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player plays an animation, such as an arm swing. */
public class PlayerAnimationEvent extends CancellableEvent {
    private final Player player;
    private final PlayerAnimationType type;

    public PlayerAnimationEvent(Player player, PlayerAnimationType type) {
        this.player = player;
        this.type = type;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerAnimationType getAnimationType() {
        return type;
    }
}
