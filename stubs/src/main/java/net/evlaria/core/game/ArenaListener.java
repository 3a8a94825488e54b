// Replacement for EvlaRia-Core: hands the events of players in arenas to their games.
package net.evlaria.core.game;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Block placing and breaking of players in a running arena go to its game; anyone else in an arena
 * may not build. Damage that would kill a player in an arena is cancelled, and for a player of a
 * running arena handed to {@link Game#onPlayerDeath}.
 */
public final class ArenaListener implements Listener {
    private final GameRegistry games;

    public ArenaListener(GameRegistry games) {
        this.games = games;
    }

    private Optional<Arena> playing(Player p) {
        return games.arenaOf(p).filter(a -> a.state() == Arena.State.RUNNING && a.isPlayer(p));
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player p = event.getPlayer();
        if (games.arenaOf(p).isPresent()) {
            playing(p).ifPresentOrElse(a -> a.game().onBlockPlace(p, event), () -> event.setCancelled(true));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player p = event.getPlayer();
        if (games.arenaOf(p).isPresent()) {
            playing(p).ifPresentOrElse(a -> a.game().onBlockBreak(p, event), () -> event.setCancelled(true));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player p && games.arenaOf(p).isPresent()
                && event.getDamage() >= p.getHealth()) {
            event.setCancelled(true);
            playing(p).ifPresent(a -> a.game().onPlayerDeath(p, event));
        }
    }
}
