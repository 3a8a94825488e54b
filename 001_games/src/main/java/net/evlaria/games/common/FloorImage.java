package net.evlaria.games.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat square image to paint on a floor: one block per pixel on the XZ plane. The
 * decoding is pure ({@link #parse}); the blocks come from the palette.
 *
 * <p>Untrusted input, so bounded before anything is allocated from a size in it.
 *
 * @param name    display name
 * @param code    image code, or empty
 * @param size    side length in blocks
 * @param palette block states by index
 * @param indices row-major, {@code index = z * size + x}
 */
public record FloorImage(String name, String code, int size,
                         List<String> palette, int[] indices) {

    /** Bounds the painted floor, and anything allocated from its size. */
    public static final int MAX_SIZE = 128;

    public FloorImage {
        palette = List.copyOf(palette);
        if (size < 1 || size > MAX_SIZE) {
            throw new IllegalArgumentException("size " + size);
        }
        if (indices.length != size * size) {
            throw new IllegalArgumentException(
                    "indices length " + indices.length + " != " + (size * size));
        }
    }

    /** The palette index at floor position {@code (x, z)}. */
    public int at(int x, int z) {
        return indices[z * size + x];
    }

    /** Parse an image payload; square images only. */
    public static FloorImage parse(String json) throws BuildPayloads.InvalidPayload {
        JsonObject root = BuildPayloads.parseObject(json);
        String code = root.has("code") && !root.get("code").isJsonNull()
                ? BuildPayloads.string(root, "code") : "";
        String name = root.has("name") && !root.get("name").isJsonNull()
                ? BuildPayloads.string(root, "name") : code;

        int size = BuildPayloads.integer(root, "size");
        if (size < 1 || size > MAX_SIZE) {
            throw new BuildPayloads.InvalidPayload("size " + size + " out of range");
        }

        JsonElement pal = root.get("palette");
        if (pal == null || !pal.isJsonArray() || pal.getAsJsonArray().isEmpty()) {
            throw new BuildPayloads.InvalidPayload("palette missing");
        }
        List<String> palette = new ArrayList<>();
        for (JsonElement e : pal.getAsJsonArray()) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
                throw new BuildPayloads.InvalidPayload("palette entries must be strings");
            }
            palette.add(e.getAsString());
        }

        JsonElement idx = root.get("indices");
        if (idx == null || !idx.isJsonArray()) {
            throw new BuildPayloads.InvalidPayload("indices missing");
        }
        JsonArray arr = idx.getAsJsonArray();
        if (arr.size() != size * size) {
            throw new BuildPayloads.InvalidPayload(
                    "indices has " + arr.size() + " entries, expected " + (size * size));
        }
        int[] indices = new int[arr.size()];
        for (int i = 0; i < indices.length; i++) {
            JsonElement e = arr.get(i);
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
                throw new BuildPayloads.InvalidPayload("index " + i + " is not a number");
            }
            int v = e.getAsInt();
            if (v < 0 || v >= palette.size()) {
                throw new BuildPayloads.InvalidPayload("index " + v + " out of range at " + i);
            }
            indices[i] = v;
        }
        return new FloorImage(name, code, size, palette, indices);
    }
}
