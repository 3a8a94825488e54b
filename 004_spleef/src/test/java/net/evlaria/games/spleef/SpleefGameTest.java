/*
 * Plays spleef matches through the core's arena API on a test server in a temporary folder. start
 * joins the named players at the centre, waits out the countdown and returns them in join order.
 * The tests then check the kit and the starting ring, or break floor blocks under players until
 * one remains. breakUnder is the shared step that removes the block below a victim and expects
 * them to become a spectator.
 */
package net.evlaria.games.spleef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.GameType;
import net.evlaria.core.game.Kit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpleefGameTest {

	@TempDir
	File dir;
	private Server server;
	private Arena arena;

	private List<Player> start(String... names) throws Exception {
		server = new Server(dir);
		server.loadPlugins();
		arena = EvlaRiaApi.get().games().createArena(
			EvlaRiaApi.get().games().type(ExampleSpleefPlugin.TYPE_ID).orElseThrow());
		for (String n : names) {
			arena.join(server.addPlayer(n, new Location(arena.world(), 0.5, 65, 0.5)));
		}
		// The type's countdown is 10 s, 200 ticks. Arena.tick decrements it once per tick and
		// starts the match on the 200th, so the arena is already RUNNING here.
		tick(200);
		assertEquals(Arena.State.RUNNING, arena.state());
		return arena.players();
	}

	private void tick(int n) {
		for (int i = 0; i < n; i++) server.tick();
	}

	private void breakUnder(Player by, Player victim) {
		Location l = victim.getLocation();
		// Only the victim's block x and z are used, with the floor level taken from
		// SpleefGame.FLOOR_Y, so the block directly under them is broken.
		assertTrue(by.breakBlock(l.getBlockX(), SpleefGame.FLOOR_Y, l.getBlockZ()));
		tick(10);
		assertTrue(arena.isSpectator(victim));
	}

	/** Registers the type with the shovel kit; the start hands it out and rings the players, facing the centre. */
	@Test
	void registersKitAndStartsOnRing() throws Exception {
		List<Player> p = start("Alice", "Bob");
		GameType t = arena.type();
		Kit k = t.kit();
		assertEquals(List.of(2, 8, 10), List.of(t.minPlayers(), t.maxPlayers(), t.countdown()));
		assertEquals("shovel", k.id());
		assertEquals(Component.text(EvlaRiaApi.get().messages().raw("en", "spleef.kit").orElseThrow()), k.name());
		assertEquals(List.of(Material.DIAMOND_SHOVEL), k.items().stream().map(ItemStack::getType).toList());
		for (Player x : p) {
			assertTrue(x.getInventory().contents().values().stream()
				.anyMatch(i -> i.getType() == Material.DIAMOND_SHOVEL));
			Location l = x.getLocation();
			Vector d = l.getDirection();
			// For a horizontal unit facing and an offset of length 8 from the centre (0.5, 0.5),
			// the dot product is -8 only when the player looks straight at the centre.
			assertEquals(-8, d.getX() * (l.getX() - 0.5) + d.getZ() * (l.getZ() - 0.5), 1e-4);
		}
		// A squared distance of 256 puts the two players 16 apart, opposite each other on the
		// radius-8 ring.
		assertEquals(256, p.get(0).getLocation().distanceSquared(p.get(1).getLocation()), 1e-6);
	}

	/** Only floor snow breaks and scores; fallers are eliminated and the last one standing ends the match. */
	@Test
	void floorScoresFallersOutLastStandingWins() throws Exception {
		List<Player> p = start("Alice", "Bob", "Carol");
		Player a = p.get(0);
		// Snow above the floor at y 70 and glass at the floor level must both refuse to break, and
		// the snow stays in place.
		arena.world().getBlockAt(0, 70, 0).setType(Material.SNOW_BLOCK, false);
		arena.world().getBlockAt(20, 64, 0).setType(Material.GLASS, false);
		assertFalse(a.breakBlock(0, 70, 0));
		assertFalse(a.breakBlock(20, 64, 0));
		assertEquals(Material.SNOW_BLOCK, arena.world().getBlockAt(0, 70, 0).getType());
		breakUnder(a, p.get(2));
		// Two players remain after the first fall, so the match keeps running.
		assertEquals(Arena.State.RUNNING, arena.state());
		breakUnder(a, p.get(1));
		assertEquals(List.of(a), arena.players());
		assertEquals(Arena.State.ENDED, arena.state());
		// Alice broke the two floor blocks that eliminated the others, and her score is 2.
		assertEquals(2, arena.score(a.getUniqueId()));
	}
}
