package net.evlaria.games.spleef;

import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.Game;
import net.evlaria.core.i18n.Messages;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Spleef on a procedurally-built snow floor — no schematic required. The plugin's
 * "map" is a 25-block-wide snow disc at y=64 that {@link #onSetup} constructs in place.
 *
 * <p>Mechanics: breaking snow counts as a score; falling into the void (y &lt; 61)
 * eliminates; a five-minute round timer force-ends the round and the last players
 * present win.
 */
public final class SpleefGame extends Game {

	static final int FLOOR_Y = 64;
	static final int RADIUS = 12;
	static final int ROUND_SECONDS = 300;

	private int startedWith;

	public SpleefGame(Arena arena) {
		super(arena);
	}

	@Override
	public void onSetup(World world) {
		// Midday, clear weather.
		world.setTime(6000);
		world.setStorm(false);
		buildFloor(world);
	}

	/** Places the snow disc at y=64; returns the block count placed. */
	static int buildFloor(World world) {
		int placed = 0;
		for (int x = -RADIUS; x <= RADIUS; x++) {
			for (int z = -RADIUS; z <= RADIUS; z++) {
				if (x * x + z * z > RADIUS * RADIUS) continue;
				Block b = world.getBlockAt(x, FLOOR_Y, z);
				if (b.getType() != Material.SNOW_BLOCK) {
					b.setType(Material.SNOW_BLOCK, false);
				}
				placed++;
			}
		}
		return placed;
	}

	@Override
	public Location spawnLocation(Player player) {
		return new Location(arena().world(), 0.5, FLOOR_Y + 1, 0.5);
	}

	@Override
	public void onStart() {
		buildFloor(arena().world());
		List<Player> players = arena().players();
		startedWith = players.size();
		// Spread the players evenly on a ring inside the disc, facing the centre.
		double ring = RADIUS - 4.0;
		for (int i = 0; i < players.size(); i++) {
			double a = 2 * Math.PI * i / players.size();
			Location at = new Location(arena().world(), 0.5 + Math.cos(a) * ring, FLOOR_Y + 1, 0.5 + Math.sin(a) * ring);
			at.setDirection(new Location(arena().world(), 0.5, FLOOR_Y + 1, 0.5).toVector().subtract(at.toVector()));
			players.get(i).teleport(at);
		}
		updateDisplay(ROUND_SECONDS);
	}

	@Override
	public void onBlockBreak(Player player, BlockBreakEvent event) {
		if (event.getBlock().getType() == Material.SNOW_BLOCK && event.getBlock().getY() == FLOOR_Y) {
			event.setDropItems(false);
			arena().addScore(player, 1);
		} else {
			event.setCancelled(true);
		}
	}

	@Override
	public void onTick(long ticks) {
		if (ticks % 5 != 0) return;

		// Fell through the floor?
		for (Player p : arena().players()) {
			if (p.getLocation().getY() < FLOOR_Y - 3) {
				arena().broadcast("spleef.fell", Placeholder.unparsed("player", p.getName()));
				arena().eliminate(p);
			}
		}

		List<Player> alive = arena().players();
		int secondsLeft = (int) Math.max(0, ROUND_SECONDS - ticks / 20);
		boolean lastStanding = startedWith >= 2 ? alive.size() <= 1 : alive.isEmpty();
		if (lastStanding || secondsLeft == 0) {
			arena().endWithPlayers(alive);
			return;
		}
		if (ticks % 20 == 0) updateDisplay(secondsLeft);
	}

	private void updateDisplay(int secondsLeft) {
		Messages m = EvlaRiaApi.get().messages();
		String lang = m.defaultLanguage();
		String alive = String.valueOf(arena().players().size());
		String time = String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60);
		arena().sidebar().lines(
			m.get(lang, "spleef.sidebar-alive", Placeholder.unparsed("alive", alive)),
			m.get(lang, "spleef.sidebar-time", Placeholder.unparsed("time", time)));
		arena().bossBar().name(m.get(lang, "spleef.bar", Placeholder.unparsed("alive", alive)));
		arena().bossBar().progress(Math.max(0f, Math.min(1f, secondsLeft / (float) ROUND_SECONDS)));
	}
}
