/*
 * Runs Build Rush arenas end to end on a test Server in a temporary directory. open() loads the
 * plugins and creates an arena of the build-rush type; play() joins two players and ticks through
 * the countdown and preview into the build phase. Tests then place and break blocks as players
 * relative to their plot's model origin and check arena state, scores, printed winners and
 * inventory counts. The gallery test serves one build from a local GalleryServer, found through
 * the evlaria.api property, and checks it becomes the round's model.
 */
package net.evlaria.games.buildrush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.TeamSpec;
import net.evlaria.games.common.GameLang;
import net.evlaria.games.common.VoxelModel;
import net.evlaria.web.GalleryServer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildRushGameTest {

    @TempDir
    Path dir;
    private Server server;
    private Arena arena;
    private BuildRushGame game;
    private Player a;
    private Player b;

    private void open() throws IOException {
        server = new Server(dir.toFile());
        server.loadPlugins();
        EvlaRiaApi core = EvlaRiaApi.get();
        arena = core.games().createArena(core.games().type("build-rush").orElseThrow());
        game = (BuildRushGame) arena.game();
    }

    /** Two players join; ticks through the countdown and the preview into the build phase. */
    private void play() {
        a = join("A");
        b = join("B");
        // 601 ticks carry the game from the joins into the build phase; the assertion fails the
        // test if it is not reached.
        tick(601);
        assertTrue(game.building());
    }

    private Player join(String name) {
        Player p = server.addPlayer(name, new Location(arena.world(), 0.5, 65, 0.5));
        assertTrue(arena.join(p));
        return p;
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    private int[] origin(Player p) {
        // The returned corner is x, y, z in world coordinates; tests add model coordinates to it
        // to reach a voxel's position.
        return game.plotOf(p).modelOrigin(game.model().sizeX(), game.model().sizeZ());
    }

    private static int count(Player p, Material m) {
        // Total amount of the material across every stack in the inventory.
        return p.getInventory().contents().values().stream()
                .filter(i -> i.getType() == m).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void enablingRegistersTypeWithEightTeams() throws IOException {
        // The server is not kept; only the teams of the registered type are checked, in
        // registration order.
        new Server(dir.toFile()).loadPlugins();
        assertEquals(List.of("red", "blue", "green", "yellow", "aqua", "purple", "white", "gray"),
                EvlaRiaApi.get().games().type("build-rush").orElseThrow().teams().stream()
                        .map(TeamSpec::id).toList());
    }

    /** Placing the whole model from the handed-out inventory ends the round with the builder winning. */
    @Test
    void completeModelEndsRoundWithBuilderAsWinner() throws IOException {
        open();
        play();
        VoxelModel m = game.model();
        int[] o = origin(a);
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        try {
            // Walks y, then z, then x, the model's voxel order, placing each non-air state as the
            // material GameLang maps it to.
            for (int y = 0; y < m.sizeY(); y++) {
                for (int z = 0; z < m.sizeZ(); z++) {
                    for (int x = 0; x < m.sizeX(); x++) {
                        String s = m.blockAt(x, y, z);
                        if (s != null) {
                            assertTrue(a.placeBlock(o[0] + x, o[1] + y, o[2] + z, GameLang.material(s)));
                        }
                    }
                }
            }
            // Standard output stays captured for these ticks so the winner line printed when the
            // round ends can be checked.
            tick(20);
        } finally {
            System.setOut(out);
        }
        assertEquals(Arena.State.ENDED, arena.state());
        // A complete, exact build scores FULL for A.
        assertEquals(RushRules.FULL, arena.score(a.getUniqueId()));
        assertTrue(shown.toString().contains("Winners: A."), shown::toString);
    }

    /** Placing outside the own model area is cancelled; breaking inside it returns the block. */
    @Test
    void placingOutsideOwnAreaIsCancelledAndBreakingReturnsTheBlock() throws IOException {
        open();
        play();
        // The material of the first block id in the model's counts, which A holds from the
        // handed-out inventory.
        Material mat = Material.matchMaterial(game.model().blockCounts().keySet().iterator().next());
        int n = count(a, mat);
        int[] o = origin(b);
        // A placing in B's model area is refused and leaves the block as air.
        assertFalse(a.placeBlock(o[0], o[1], o[2], mat));
        assertTrue(arena.world().getBlockAt(o[0], o[1], o[2]).getType().isAir());
        o = origin(a);
        // One past the last x of A's model area, just outside it.
        int edge = o[0] + game.model().sizeX();
        assertFalse(a.placeBlock(edge, o[1], o[2], mat));
        assertTrue(arena.world().getBlockAt(edge, o[1], o[2]).getType().isAir());
        // Refused placements do not use up items.
        assertEquals(n, count(a, mat));
        // One below the origin is outside the area, so breaking there is refused.
        assertFalse(a.breakBlock(o[0], o[1] - 1, o[2]));
        assertTrue(a.placeBlock(o[0], o[1], o[2], mat));
        // A successful placement takes one item, and breaking that block hands it back.
        assertEquals(n - 1, count(a, mat));
        assertTrue(a.breakBlock(o[0], o[1], o[2]));
        assertEquals(n, count(a, mat));
    }

    /** A served build is the round's model, its water dropped and the rest cropped. */
    @Test
    void servedGalleryBuildIsTheRoundModel() throws Exception {
        Path builds = Files.createDirectories(dir.resolve("gallery/builds"));
        // A 3 by 2 by 1 model; in voxel order y, z, x the indices give water, bricks, bricks on y
        // 0 and water, air, bricks on y 1, so dropping water and cropping leaves 2 by 2 by 1 with
        // 3 bricks.
        Files.writeString(builds.resolve("x.json"), "{\"code\":\"x\",\"name\":\"X\",\"size\":{\"x\":3,\"y\":2,\"z\":1},"
                + "\"palette\":[\"minecraft:air\",\"minecraft:bricks\",\"minecraft:water\"],"
                + "\"indices\":\"" + indices(2, 1, 1, 2, 0, 1) + "\"}");
        GalleryServer gs = GalleryServer.start(0, dir.resolve("gallery"));
        try {
            System.setProperty("evlaria.api", "http://127.0.0.1:" + gs.port());
            open();
            a = join("A");
            b = join("B");
            // The countdown passes in real time (20 s), leaving the gallery time to answer.
            for (int i = 0; i < 400; i++) {
                server.tick();
                // The sleep gives the gallery request real time to complete during the countdown.
                Thread.sleep(5);
            }
            // 400 plus 201 ticks matches the 601 that play() uses to reach the build phase.
            tick(201);
            assertTrue(game.building());
        } finally {
            // Cleared and stopped in finally so a failure cannot leave the address set for other
            // tests.
            System.clearProperty("evlaria.api");
            gs.stop();
        }
        VoxelModel m = game.model();
        assertEquals("x", m.code());
        assertEquals(List.of(2, 2, 1), List.of(m.sizeX(), m.sizeY(), m.sizeZ()));
        assertEquals(Map.of("minecraft:bricks", 3), m.blockCounts());
    }

    private static String indices(int... v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            for (int i : v) {
                // Two bytes per index, low byte first, e.g. 258 is written as 2 then 1.
                gz.write(i);
                gz.write(i >> 8);
            }
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
