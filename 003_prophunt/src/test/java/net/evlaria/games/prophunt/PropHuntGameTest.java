/*
 * Drives whole prop-hunt matches on a test server built in a fresh temporary folder. load starts
 * the server and its plug-ins; play then creates an arena, joins four players and ticks into the
 * game. Each test moves players, swings, sneaks, uses items or ticks again, then checks positions,
 * potion effects, lock state, health or the arena state. The hide phase ends at game tick 600, as
 * PropHuntRulesTest checks for HuntRules. The gallery test also starts a GalleryServer and points
 * the core at it through the evlaria.api system property.
 */
package net.evlaria.games.prophunt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.web.GalleryServer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropHuntGameTest {

    /**
     * JUnit gives each test its own empty folder; the server uses it as its root, so
     * plugins/EvlaRiaCore/maps and gallery files from one test never reach another.
     */
    @TempDir
    Path dir;
    Server server;
    PropHuntPlugin plugin;
    Arena arena;
    PropHuntGame game;

    /**
     * Every test reaches this, directly or through play, before calling EvlaRiaApi.get(), which
     * throws until loadPlugins has enabled the core plug-in.
     */
    private void load() throws IOException {
        server = new Server(dir.toFile());
        server.loadPlugins();
        plugin = (PropHuntPlugin) server.getPluginManager().getPlugin("PropHunt");
    }

    /** A 4-player match run until game tick {@code t} is done. */
    private void play(int t) throws IOException {
        load();
        // arena must be assigned before the join loop, because at() reads arena.world().
        arena = EvlaRiaApi.get().games().createArena(EvlaRiaApi.get().games().type("prop-hunt").orElseThrow());
        game = (PropHuntGame) arena.game();
        for (int i = 0; i < 4; i++) arena.join(server.addPlayer("P" + i, at(0.5, 0.5)));
        // Arena.tick spends 20·c ticks of a c-second countdown before it starts the game, and runs
        // game tick 0 on the tick after. So 601 + t server ticks end on game tick t when the
        // type's countdown is 30 seconds.
        tick(601 + t);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    private Location at(double x, double z) {
        return new Location(arena.world(), x, 65, z);
    }

    private Player player(boolean seeker) {
        // orElseThrow makes a test fail at once if no player has the asked role.
        return arena.players().stream().filter(p -> game.isSeeker(p) == seeker).findFirst().orElseThrow();
    }

    @Test
    void enablingPicksFirstPropHuntTemplate() throws IOException {
        // The folders exist before load, so the plug-in finds them when it is enabled. prop-hunt-a
        // is expected even though prop-hunt-b is created first and arena sorts ahead of both, so
        // neither creation order nor a folder outside the prop-hunt names decides the choice.
        for (String m : List.of("prop-hunt-b", "prop-hunt-a", "arena")) {
            Files.createDirectories(dir.resolve("plugins/EvlaRiaCore/maps/" + m));
        }
        load();
        assertEquals("prop-hunt-a", EvlaRiaApi.get().games().type("prop-hunt").orElseThrow().map());
    }

    @Test
    void seekersHeldThroughHidePhaseThenReleased() throws IOException {
        // After play(598), game tick 598 is done. The next tick is 599, still the hide phase, so
        // the seeker sent to z 5.5 is put back at z 17.5 and has exactly blindness and slowness.
        play(598);
        Player s = player(true);
        s.teleport(at(0.5, 5.5));
        tick(1);
        assertEquals(17.5, s.getLocation().getZ());
        assertEquals(Set.of(PotionEffectType.BLINDNESS, PotionEffectType.SLOWNESS),
                Set.copyOf(s.getActivePotionEffects().stream().map(PotionEffect::getType).toList()));
        // This tick is game tick 600, the first of the seek phase: the same teleport now stays at
        // z 5.5 and every effect is gone.
        s.teleport(at(0.5, 5.5));
        tick(1);
        assertEquals(5.5, s.getLocation().getZ());
        assertTrue(s.getActivePotionEffects().isEmpty());
    }

    @Test
    void threeHitsFindEachHiderUntilSeekersWin() throws IOException {
        // play(600) leaves the match one tick into the seek phase, so swings count from the start.
        play(600);
        Player s = player(true);
        // players() returns a copy, so hiders turning into seekers inside find() do not disturb
        // this loop; isSeeker is read again for each player.
        for (Player h : arena.players()) {
            if (!game.isSeeker(h)) find(s, h);
        }
        assertEquals(Arena.State.ENDED, arena.state());
    }

    @Test
    void hidersLeavingInHidePhaseEndItAndLeaveNoEffects() throws IOException {
        play(0);
        Player s = player(true);
        // The hiders are collected into a list before anyone leaves, because leave removes them
        // from the arena's own list. The tick after lets the game react to the empty hider side.
        List<Player> hiders = arena.players().stream().filter(p -> !game.isSeeker(p)).toList();
        for (Player h : hiders) arena.leave(h);
        tick(1);
        assertEquals(Arena.State.ENDED, arena.state());
        assertTrue(s.getActivePotionEffects().isEmpty());
        // The hider has already left the arena, yet the test expects their hide-phase effects to
        // be cleared too.
        assertTrue(hiders.getFirst().getActivePotionEffects().isEmpty());
    }

    private void find(Player s, Player h) {
        // This puts the hider 2 blocks in front of the seeker along z, with one tick for the moves
        // to settle. Before each of the three swings the target must still have HiderState; only
        // after the third, 8 ticks later, is it a seeker.
        h.teleport(at(0.5, 8.5));
        s.teleport(at(0.5, 6.5));
        tick(1);
        for (int i = 0; i < 3; i++) {
            assertNotNull(game.hider(h));
            s.swing();
            tick(8);
        }
        assertTrue(game.isSeeker(h));
    }

    @Test
    void sneakingLocksToGridAndLockBlocksPropCycling() throws IOException {
        play(0);
        Player h = player(false);
        HiderState st = game.hider(h);
        // From x 0.8 and z 5.3, the lock origin becomes block (0, 65, 5) once it engages.
        h.teleport(new Location(arena.world(), 0.8, 65, 5.3));
        h.setSneaking(true);
        h.getInventory().setHeldItemSlot(8);
        // 39 sneaking ticks are not enough; the 40th in a row locks.
        tick(39);
        assertFalse(st.locked());
        tick(1);
        assertTrue(st.locked());
        assertArrayEquals(new int[]{0, 65, 5}, st.lockOrigin());
        int prop = st.prop();
        // While locked, using the item leaves the prop unchanged. After the hider stops sneaking
        // and moves 3.2 blocks along z for one tick, the same use advances it by one, wrapping to
        // 0 past the last prop.
        h.useItem();
        assertEquals(prop, st.prop());
        h.setSneaking(false);
        h.teleport(at(0.5, 8.5));
        tick(1);
        h.useItem();
        assertEquals((prop + 1) % game.props().size(), st.prop());
    }

    @Test
    void wrongBlockSwingCostsHealthDownToOne() throws IOException {
        play(600);
        Player s = player(true);
        // The seeker stands at z 10.5 with bricks at (0, 66, 12), so the swing hits a block and
        // not a hider.
        s.teleport(at(0.5, 10.5));
        arena.world().getBlockAt(0, 66, 12).setType(Material.BRICKS, false);
        s.swing();
        // From full health, a wrong-block swing leaves 18. At 1.5 the next swing takes only 0.5,
        // since health never drops below 1 this way; the 8 ticks between the swings keep them
        // apart.
        assertEquals(18, s.getHealth());
        s.setHealth(1.5);
        tick(8);
        s.swing();
        assertEquals(1, s.getHealth());
    }

    @Test
    void servedGalleryPropsWithinBoundsJoinArena() throws Exception {
        // Two gallery builds, 2 and 7 blocks wide; only the first is expected to pass PropShape's
        // size limit.
        Path builds = Files.createDirectories(dir.resolve("gallery/builds"));
        build(builds, "small", 2);
        build(builds, "large", 7);
        // Port 0 lets the server take any free port, which gs.port() reports back.
        GalleryServer gs = GalleryServer.start(0, dir.resolve("gallery"));
        // The property must be set before load, because EvlaRiaApi.onEnable reads it once to build
        // the ApiClient.
        System.setProperty("evlaria.api", "http://127.0.0.1:" + gs.port());
        try {
            load();
            // This polls up to 250 rounds of one tick and a 20 ms sleep, about 5 seconds, until
            // galleryProps stops being empty.
            for (int i = 0; i < 250 && plugin.galleryProps().isEmpty(); i++) {
                tick(1);
                Thread.sleep(20);
            }
            assertEquals(List.of("small"), plugin.galleryProps().stream().map(PropShape::code).toList());
            // The arena is created only after the gallery props arrived, so its prop list must
            // include the gallery prop next to the built-in ones.
            game = (PropHuntGame) EvlaRiaApi.get().games().createArena(plugin.type()).game();
            assertTrue(game.props().stream().anyMatch(p -> p.fromGallery() && p.code().equals("small")));
        } finally {
            // Clearing the property and stopping the server keep later tests from seeing a
            // configured API.
            System.clearProperty("evlaria.api");
            gs.stop();
        }
    }

    private static void build(Path folder, String code, int sx) throws IOException {
        // This writes sx identical two-byte entries, matching the sx×1×1 size, with palette index
        // 1 being stone. The gzipped bytes are Base64-encoded into the indices field of the JSON
        // build file named after code.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            for (int i = 0; i < sx; i++) gz.write(new byte[]{1, 0});
        }
        Files.writeString(folder.resolve(code + ".json"), "{\"code\":\"" + code + "\",\"name\":\"" + code
                + "\",\"size\":{\"x\":" + sx + ",\"y\":1,\"z\":1},\"palette\":[\"minecraft:air\",\"minecraft:stone\"],"
                + "\"indices\":\"" + Base64.getEncoder().encodeToString(out.toByteArray()) + "\"}");
    }
}
