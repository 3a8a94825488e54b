/*
 * Turns a JSON build description into a VoxelModel, checking each field before anything is
 * allocated from it. Both public entry points parse text with parseObject. decodeList runs the
 * per-object decode on each entry of a builds array, while the single-build decode runs it once.
 * That per-object decode reads code and name, bounds the size per axis and reads the string
 * palette. It then gunzips the base64 indices to two bytes per voxel and checks each against the
 * palette; every rejection is an InvalidPayload.
 */
package net.evlaria.games.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Decoder for build payloads. Pure (no Bukkit). Every field is checked before anything
 * is allocated from it: a payload is untrusted input and the sizes in it are the
 * producer's claim, not ours.
 */
public final class BuildPayloads {
    /** Upper bound on the palette size. */
    public static final int MAX_PALETTE = 4096;

    /**
     * Only static methods exist, so no instance is ever made.
     */
    private BuildPayloads() {}

    /** The payload is not something this plugin can build a voxel grid from. */
    public static final class InvalidPayload extends Exception {
        public InvalidPayload(String message) {
            super(message);
        }

        public InvalidPayload(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Decode a build payload. {@code maxSize} is the plugin's per-axis bound. */
    public static VoxelModel decode(String json, int maxSize) throws InvalidPayload {
        // Unlike decodeList, nothing is skipped here: any InvalidPayload reaches the caller.
        return decode(parseObject(json), maxSize);
    }

    /**
     * Decode a list endpoint's body: {@code {builds:[full build...]}}. One bad
     * entry must not withhold the rest, so entries that fail {@link #decode} are skipped.
     */
    public static List<VoxelModel> decodeList(String json, int maxSize)
            throws InvalidPayload {
        JsonObject root = parseObject(json);
        JsonElement builds = root.get("builds");
        if (builds == null || !builds.isJsonArray()) {
            throw new InvalidPayload("builds missing or not an array");
        }
        List<VoxelModel> out = new ArrayList<>();
        for (JsonElement el : builds.getAsJsonArray()) {
            // Non-object entries are dropped without error, so the result may be shorter than the
            // array or empty; only a missing or non-array builds field fails the whole call.
            if (!el.isJsonObject()) continue;
            try {
                out.add(decode(el.getAsJsonObject(), maxSize));
            } catch (InvalidPayload ignored) {
                // Skip this one, keep the rest.
            }
        }
        return out;
    }

    /** Decode one build object, the unit both entry points share. */
    static VoxelModel decode(JsonObject root, int maxSize) throws InvalidPayload {
        String code = string(root, "code");
        // A missing name or an explicit JSON null falls back to code, but a present non-string
        // name such as 7 rejects the build.
        String name = root.has("name") && !root.get("name").isJsonNull()
                ? string(root, "name") : code;

        JsonObject size = object(root.get("size"), "size");
        int sx = integer(size, "x");
        int sy = integer(size, "y");
        int sz = integer(size, "z");
        if (sx < 1 || sy < 1 || sz < 1) {
            throw new InvalidPayload("size must be at least 1x1x1");
        }
        // Each axis is bounded before volume sizes any array; with maxSize 64, a 65x1x1 build is
        // rejected.
        if (sx > maxSize || sy > maxSize || sz > maxSize) {
            throw new InvalidPayload("build " + sx + "x" + sy + "x" + sz
                    + " exceeds " + maxSize + " per axis");
        }

        JsonElement paletteEl = root.get("palette");
        if (paletteEl == null || !paletteEl.isJsonArray()) {
            throw new InvalidPayload("palette missing");
        }
        JsonArray arr = paletteEl.getAsJsonArray();
        // Indices are compared against palette.size(), so an empty palette could match no voxel.
        if (arr.isEmpty() || arr.size() > MAX_PALETTE) {
            throw new InvalidPayload("palette size " + arr.size());
        }
        List<String> palette = new ArrayList<>(arr.size());
        for (JsonElement e : arr) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
                throw new InvalidPayload("palette entries must be strings");
            }
            palette.add(e.getAsString());
        }

        int volume = sx * sy * sz;
        // Two bytes per voxel: a 2x3x4 build has volume 24 and needs exactly 48 decompressed
        // bytes; widening to long keeps the doubling from overflowing int.
        byte[] raw = gunzipBase64(string(root, "indices"), (long) volume * 2);

        // Each voxel is a little-endian 16-bit palette index.
        short[] indices = new short[volume];
        for (int i = 0; i < volume; i++) {
            // Low byte first: 0x05 then 0x01 give 5 | (1 << 8) = 261, accepted only if the palette
            // has at least 262 entries. Masking with 0xff stops sign extension of bytes above
            // 0x7f.
            int v = (raw[2 * i] & 0xff) | ((raw[2 * i + 1] & 0xff) << 8);
            if (v >= palette.size()) {
                throw new InvalidPayload("palette index " + v + " out of range at voxel " + i);
            }
            // With at most 4096 palette entries, v is at most 4095, inside short's positive range,
            // so the cast keeps it.
            indices[i] = (short) v;
        }
        return new VoxelModel(code, name, sx, sy, sz, palette, indices);
    }

    /** Gunzip and length-check: the body must be exactly {@code expected} bytes. */
    static byte[] gunzipBase64(String b64, long expected) throws InvalidPayload {
        byte[] gz;
        try {
            // Surrounding whitespace is stripped first; any other non-base64 character makes the
            // decoder throw.
            gz = Base64.getDecoder().decode(b64.strip());
        } catch (IllegalArgumentException e) {
            throw new InvalidPayload("indices is not valid base64", e);
        }
        // The buffer size comes from the caller's expected length, not from the gzip stream, so a
        // stream that inflates further cannot grow it.
        byte[] out = new byte[(int) expected];
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            int off = 0;
            while (off < out.length) {
                // read may return fewer bytes than asked, so the loop keeps filling from off until
                // the buffer is full or the stream ends early.
                int n = in.read(out, off, out.length - off);
                if (n < 0) {
                    throw new InvalidPayload("indices has " + off + " bytes, expected " + expected);
                }
                off += n;
            }
            // A single extra byte after a full buffer proves the body is too long, without
            // inflating the rest.
            if (in.read() >= 0) {
                throw new InvalidPayload("indices has more than " + expected + " bytes");
            }
        } catch (IOException e) {
            // InvalidPayload thrown inside the try is not an IOException, so it passes through
            // unchanged.
            throw new InvalidPayload("indices is not valid gzip data", e);
        }
        return out;
    }

    static JsonObject parseObject(String json) throws InvalidPayload {
        JsonElement el;
        try {
            el = JsonParser.parseString(json);
        } catch (JsonParseException | IllegalStateException e) {
            throw new InvalidPayload("payload is not valid JSON", e);
        }
        // Valid JSON that is an array or primitive at top level is still rejected.
        if (!el.isJsonObject()) {
            throw new InvalidPayload("payload is not a JSON object");
        }
        return el.getAsJsonObject();
    }

    static JsonObject object(JsonElement el, String field) throws InvalidPayload {
        if (el == null || !el.isJsonObject()) {
            throw new InvalidPayload(field + " missing or not an object");
        }
        return el.getAsJsonObject();
    }

    static String string(JsonObject o, String field) throws InvalidPayload {
        JsonElement el = o.get(field);
        // Only JSON strings count; a number such as 42 is rejected rather than converted.
        if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) {
            throw new InvalidPayload(field + " missing or not a string");
        }
        return el.getAsString();
    }

    static int integer(JsonObject o, String field) throws InvalidPayload {
        JsonElement el = o.get(field);
        if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isNumber()) {
            throw new InvalidPayload(field + " missing or not a number");
        }
        double d = el.getAsDouble();
        // Reading a double lets fractions be caught: rint(2.5) is 2.0, so 2.5 fails, while 3.0
        // passes as 3; the 1,000,000 bound keeps the int cast exact.
        if (d != Math.rint(d) || Math.abs(d) > 1_000_000) {
            throw new InvalidPayload(field + " is not a small integer");
        }
        return (int) d;
    }
}
