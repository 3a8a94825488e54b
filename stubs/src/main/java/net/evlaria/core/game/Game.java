// Replacement for EvlaRia-Core: the base of a game's rules, called by its arena.
package net.evlaria.core.game;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/** One match's rules; the {@link Arena} calls the hooks through its lifecycle. */
public abstract class Game {
    private final Arena arena;

    protected Game(Arena arena) {
        this.arena = arena;
    }

    public Arena arena() {
        return arena;
    }

    /** The arena's fresh world, once, before anyone joins. */
    public void onSetup(World world) {
    }

    /** Where a player (or spectator) is put. */
    public abstract Location spawnLocation(Player player);

    public void onStart() {
    }

    /** Every server tick once started, {@code tick} counting up from 0. */
    public void onTick(long tick) {
    }

    public void onBlockPlace(Player player, BlockPlaceEvent event) {
        event.setCancelled(true);
    }

    public void onBlockBreak(Player player, BlockBreakEvent event) {
        event.setCancelled(true);
    }

    public void onPlayerDeath(Player player, EntityDamageEvent cause) {
        arena.eliminate(player);
    }

    public void onPlayerLeave(Player player) {
    }

    public void onEnd(List<UUID> winners) {
    }

    public void onReset() {
    }
}
