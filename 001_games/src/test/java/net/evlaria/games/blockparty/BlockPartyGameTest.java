/*
 * Drives a Block Party arena end to end on a test Server rooted in a temporary directory. load()
 * enables the plugins and looks up the registered game type; start() creates an arena, adds and
 * joins two players at the spawn point, and ticks until the arena is running. The tile, stand and
 * block helpers turn floor coordinates into world positions through ORIGIN and FLOOR_Y, so tests
 * can stand players on a chosen colour and read the block under a tile. Game messages are checked
 * in standard output, which capture() redirects into a buffer before each test and restore() puts
 * back afterwards.
 */
package net.evlaria.games.blockparty;

import static net.evlaria.games.blockparty.BlockPartyGame.ORIGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.GameType;
import net.evlaria.web.GalleryServer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockPartyGameTest {

    @TempDir
    Path dir;
    /**
     * Receives everything printed during one test; the tests search it for lines such as the
     * winner announcement.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so restore() can reinstate the real stream; without it later tests would keep printing
     * into this buffer.
     */
    private final PrintStream stdout = System.out;
    private Server server;
    private Arena arena;
    private BlockPartyGame game;
    private Player a;
    private Player b;

    @BeforeEach
    void capture() {
        // Autoflush is on so each printed line reaches the buffer before the assertions read it.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    private GameType load() throws Exception {
        // A fresh server per test; the lookup that follows goes through the API that loading the
        // plugins makes available via EvlaRiaApi.get().
        server = new Server(dir.toFile());
        server.loadPlugins();
        return EvlaRiaApi.get().games().type(BlockPartyPlugin.TYPE_ID).orElseThrow();
    }

    private void start() throws Exception {
        GameType type = load();
        arena = EvlaRiaApi.get().games().createArena(type);
        game = (BlockPartyGame) arena.game();
        a = server.addPlayer("A", new Location(arena.world(), 0.5, 65, 0.5));
        b = server.addPlayer("B", new Location(arena.world(), 0.5, 65, 0.5));
        arena.join(a);
        arena.join(b);
        tickUntil(() -> arena.state() == Arena.State.RUNNING);
    }

    private void tickUntil(BooleanSupplier done) {
        // At most 2000 ticks, stopping early once the condition holds; the assertion then fails
        // the test if it never did.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) server.tick();
        assertTrue(done.getAsBoolean());
    }

    private int[] tile(Predicate<PartyColor> match) {
        for (int i = 0; i < BlockPartyGame.SIZE * BlockPartyGame.SIZE; i++) {
            // Tiles are scanned row by row: i % SIZE is x and i / SIZE is z, so with SIZE 32, i =
            // 33 gives tile (1, 1).
            int[] t = {i % BlockPartyGame.SIZE, i / BlockPartyGame.SIZE};
            if (match.test(game.floor().at(t[0], t[1]))) return t;
        }
        throw new AssertionError("no tile");
    }

    private void stand(Player p, int[] t) {
        // The +0.5 puts the player at the centre of the tile, at y 65 above the floor.
        p.teleport(new Location(arena.world(), ORIGIN + t[0] + 0.5, 65, ORIGIN + t[1] + 0.5));
    }

    private Block block(int[] t) {
        return arena.world().getBlockAt(ORIGIN + t[0], BlockPartyGame.FLOOR_Y, ORIGIN + t[1]);
    }

    /** Ends the round timeline at the end of {@code round}; the next server tick starts the next round. */
    private void driveToEndOf(int round) {
        RoundTimeline t = game.timeline();
        // The loop body is empty because tick() advances the timeline itself, without ticking the
        // server; it stops at the first ROUND_END whose round number is at least the target.
        while (t.tick() != RoundTimeline.Event.ROUND_END || t.round() < round) { }
    }

    @Test
    void enablingRegistersTranslatedType() throws Exception {
        assertEquals("Block Party", PlainTextComponentSerializer.plainText().serialize(load().displayName()));
    }

    @Test
    void playerOnAnotherColourFallsAndLastOneWins() throws Exception {
        start();
        // Waiting for the countdown means game.color() already holds this round's colour when the
        // players are placed.
        tickUntil(() -> game.timeline().phase() == RoundTimeline.Phase.COUNTDOWN);
        stand(a, tile(c -> c == game.color()));
        stand(b, tile(c -> c != game.color()));
        // B stands on a tile of another colour, so B falls and becomes a spectator, leaving A as
        // the last player and winner.
        tickUntil(() -> arena.state() == Arena.State.ENDED);
        assertTrue(arena.isSpectator(b));
        assertFalse(arena.isSpectator(a));
        assertTrue(out.toString().contains("Game over! Winners: A."));
    }

    @Test
    void steppingOnTheBeaconClaimsThePowerUp() throws Exception {
        start();
        // Ending round 2 makes the next server tick start round 3, the round the assertion below
        // expects and the one that shows a beacon.
        driveToEndOf(2);
        stand(a, new int[]{0, 0});
        stand(b, new int[]{1, 0});
        server.tick();
        assertEquals(3, game.timeline().round());
        int[] beacon = game.powerUpTile();
        assertEquals(Material.BEACON, block(beacon).getType());
        stand(a, beacon);
        server.tick();
        server.tick();
        assertNull(game.powerUpTile());
        // Once claimed, the beacon tile shows the concrete of its floor colour again.
        assertEquals(BlockPartyGame.concrete(game.floor().at(beacon[0], beacon[1])), block(beacon).getType());
        assertTrue(out.toString().contains("A chat: A picked up "));
    }

    @Test
    void galleryImageBecomesALaterFloor() throws Exception {
        // The palette mixes a namespaced concrete, a bare wool id and another concrete; the
        // expected materials show the wool is laid as concrete of the same colour.
        String[] palette = {"minecraft:light_blue_concrete", "red_wool", "minecraft:lime_concrete"};
        Material[] expected = {Material.LIGHT_BLUE_CONCRETE, Material.RED_CONCRETE, Material.LIME_CONCRETE};
        int[] indices = new int[32 * 32];
        // Diagonal stripes: i % 32 is x and i / 32 is z, so i = 33 gives (1 + 1) % 3 = 2, lime
        // concrete.
        Arrays.setAll(indices, i -> (i % 32 + i / 32) % 3);
        Files.createDirectories(dir.resolve("g/floors"));
        Files.writeString(dir.resolve("g/floors/x.json"), "{\"code\":\"f1\",\"name\":\"Waves\",\"size\":32,"
                + "\"palette\":[\"" + String.join("\",\"", palette) + "\"],\"indices\":" + Arrays.toString(indices) + "}");
        // Port 0 lets the system pick a free port, read back through gs.port() for the API
        // address.
        GalleryServer gs = GalleryServer.start(0, dir.resolve("g"));
        System.setProperty("evlaria.api", "http://127.0.0.1:" + gs.port());
        try {
            start();
            // Each pass ends the current round and ticks into the next, giving the game a chance
            // to take up the served floor; the sleep lets the HTTP reply arrive between passes, up
            // to 250 tries.
            for (int i = 0; i < 250 && !game.floor().fromGallery(); i++) {
                driveToEndOf(0);
                server.tick();
                Thread.sleep(20);
            }
        } finally {
            // Cleared and stopped in finally so a failure cannot leave the address set for later
            // tests.
            System.clearProperty("evlaria.api");
            gs.stop();
        }
        assertTrue(game.floor().fromGallery());
        assertEquals("Waves", game.floor().label());
        int[] beacon = game.powerUpTile();
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                // The beacon, when there is one, covers one tile, so that tile is expected as a
                // beacon instead of its stripe colour.
                boolean onBeacon = beacon != null && beacon[0] == x && beacon[1] == z;
                assertEquals(onBeacon ? Material.BEACON : expected[(x + z) % 3], block(new int[]{x, z}).getType());
            }
        }
    }
}
