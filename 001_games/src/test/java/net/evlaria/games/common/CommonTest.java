/*
 * Tests the shared game code: BuildPayloads decoding of gzipped, base64 build payloads and lists
 * of them, FloorImage parsing, VoxelModel ids, cropping, filtering and counting, and Gallery.fetch
 * when no API address is set. build() and image() assemble the JSON strings the parsers read, so
 * each bad case changes just one field.
 */
package net.evlaria.games.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.evlaria.games.common.BuildPayloads.InvalidPayload;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonTest {

    /**
     * The size is sx by 1 by 1, and each int is written as one byte (the low 8 bits) before gzip
     * and base64.
     */
    private static String build(String code, int sx, String palette, int... bytes) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(raw)) {
            for (int v : bytes) gz.write(v);
        }
        return "{\"code\":\"" + code + "\",\"size\":{\"x\":" + sx + ",\"y\":1,\"z\":1},\"palette\":" + palette
                + ",\"indices\":\"" + Base64.getEncoder().encodeToString(raw.toByteArray()) + "\"}";
    }

    private static String image(int size, String palette, String indices) {
        return "{\"name\":\"n\",\"size\":" + size + (palette == null ? "" : ",\"palette\":" + palette)
                + ",\"indices\":" + indices + "}";
    }

    @Test
    void buildPayloadDecodesOrRejects() throws Exception {
        String pal = "[\"minecraft:air\",\"stone\"]";
        // Indices take two bytes each, low byte first, so 1,0,0,0 gives index 1 (stone) then index
        // 0 (air).
        VoxelModel m = BuildPayloads.decode(build("ok", 2, pal, 1, 0, 0, 0), 4);
        assertEquals("ok", m.name());
        assertEquals("minecraft:stone", m.blockIdAt(0, 0, 0));
        assertNull(m.blockIdAt(1, 0, 0));
        // Rejected: malformed JSON, an x size of 0, a 5-voxel model with enough bytes under a
        // second argument of 4, an index of 2 beyond the two-entry palette, an odd byte count, and
        // one index too many.
        for (String bad : List.of("{", build("a", 0, pal), build("b", 5, pal, new int[10]),
                build("c", 2, pal, 1, 0, 2, 0), build("d", 2, pal, 1, 0, 0), build("e", 2, pal, 1, 0, 0, 0, 0, 0))) {
            assertThrows(InvalidPayload.class, () -> BuildPayloads.decode(bad, 4), bad);
        }
        // The entry with index 9 is dropped while the valid one is kept; an object with no builds
        // array is rejected outright.
        String list = "{\"builds\":[" + build("bad", 2, pal, 9, 0, 0, 0) + "," + build("good", 2, pal, 0, 0, 1, 0) + "]}";
        assertEquals(List.of("good"), BuildPayloads.decodeList(list, 4).stream().map(VoxelModel::code).toList());
        assertThrows(InvalidPayload.class, () -> BuildPayloads.decodeList("{}", 4));
    }

    @Test
    void floorImageParseRejectsBadImages() throws Exception {
        String pal = "[\"red_wool\",\"blue_wool\"]";
        // at(1, 0) reads index x + z * size = 1, which holds 1.
        assertEquals(1, FloorImage.parse(image(2, pal, "[0,1,1,0]")).at(1, 0));
        // Rejected: size 0, a size over MAX_SIZE, three indices for four pixels, an index past the
        // palette, a negative index, and no palette.
        for (String bad : List.of(image(0, pal, "[]"), image(FloorImage.MAX_SIZE + 1, pal, "[]"),
                image(2, pal, "[0,1,1]"), image(2, pal, "[0,1,2,0]"), image(2, pal, "[0,1,-1,0]"),
                image(2, null, "[0,1,1,0]"))) {
            assertThrows(InvalidPayload.class, () -> FloorImage.parse(bad), bad);
        }
    }

    @Test
    void voxelModelIdsCropFilterAndCount() {
        // Surrounding space is stripped and case lowered before the namespace check.
        assertEquals("minecraft:oak_leaves", VoxelModel.blockId(" Minecraft:Oak_Leaves[persistent=true]"));
        assertEquals("minecraft:oak_log", VoxelModel.blockId("OAK_LOG"));
        VoxelModel m = new VoxelModel.Builder("m", "M", 3, 3, 3)
                .set(2, 1, 1, "stone").set(1, 1, 1, "cave_air").fill(1, 0, 1, 2, 0, 1, "dirt").build();
        assertEquals("{minecraft:dirt=2, minecraft:stone=1}", m.blockCounts().toString());
        VoxelModel c = m.cropped();
        // Blocks span x 1..2, y 0..1 and z 1, so the crop is 2 by 2 by 1; old (1,0,1) becomes
        // (0,0,0) and old (2,1,1) becomes (1,1,0).
        assertEquals(List.of(2, 2, 1), List.of(c.sizeX(), c.sizeY(), c.sizeZ()));
        assertEquals("minecraft:dirt", c.blockIdAt(0, 0, 0));
        assertEquals("minecraft:stone", c.blockIdAt(1, 1, 0));
        // The predicate sees the palette state as it was passed to set, here the bare "stone".
        assertEquals("{minecraft:stone=1}", m.keepOnly(s -> s.equals("stone")).blockCounts().toString());
        assertNull(new VoxelModel.Builder("e", "E", 2, 2, 2).build().cropped());
    }

    @Test
    void galleryWithoutApiHandsNullOnTheNextTick(@TempDir Path dir) throws Exception {
        System.clearProperty("evlaria.api");
        Server server = new Server(dir.toFile());
        server.loadPlugins();
        Plugin plugin = server.getPluginManager().getPlugin("BlockParty");
        // An array so the callback lambda can write to it; "none" marks that the callback has not
        // run.
        Object[] got = {"none"};
        Gallery.fetch(plugin, "/api/gallery/floor", json -> json, v -> got[0] = v);
        // The callback does not run inside fetch; it gets null only on the following tick.
        assertEquals("none", got[0]);
        server.tick();
        assertNull(got[0]);
    }
}
