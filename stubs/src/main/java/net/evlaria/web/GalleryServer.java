// Stand-in for the EvlaRia web API's gallery endpoints: serves builds and floor images from a folder on 127.0.0.1.
package net.evlaria.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves {@code /api/gallery/floor}, {@code /buildrush} and {@code /random} from
 * {@code <folder>/floors/*.json} and {@code <folder>/builds/*.json}, re-read on every
 * request. Files that are not JSON objects with usable size fields are left out.
 */
public final class GalleryServer {
    private final HttpServer server;
    private final Path folder;

    private GalleryServer(HttpServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args.length > 1 ? args[1] : "gallery");
        GalleryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, folder);
        System.out.println("Gallery stand-in on http://127.0.0.1:" + s.port() + "/ serving " + folder.toAbsolutePath());
    }

    /** Start serving {@code folder} on 127.0.0.1; port 0 picks any free port. */
    public static GalleryServer start(int port, Path folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        GalleryServer s = new GalleryServer(http, folder);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) q.putIfAbsent(kv[0], kv[1]); // numbers only: nothing to decode
            }
            String path = ex.getRequestURI().getPath();
            boolean list = path.equals("/api/gallery/random");
            List<JsonObject> fits = new ArrayList<>();
            if (path.equals("/api/gallery/floor")) {
                int size = param(q, "size"), colors = param(q, "colors");
                if (size < 0 || colors < 0) { send(ex, 400, "bad size/colors"); return; }
                for (JsonObject o : load("floors")) {
                    if (whole(o.get("size")) == size && o.get("palette") instanceof JsonArray pal
                            && pal.size() <= colors) fits.add(o);
                }
            } else if (list || path.equals("/api/gallery/buildrush")) {
                int max = param(q, "max");
                if (max < 0 || (list && param(q, "count") < 0)) { send(ex, 400, "bad max/count"); return; }
                for (JsonObject o : load("builds")) {
                    if (o.get("size") instanceof JsonObject s && Stream.of("x", "y", "z")
                            .mapToInt(a -> whole(s.get(a))).allMatch(v -> v >= 1 && v <= max)) fits.add(o);
                }
            } else { send(ex, 404, "unknown path"); return; }
            Collections.shuffle(fits);
            if (fits.isEmpty()) { send(ex, 404, "nothing fits"); return; }
            if (!list) { send(ex, 200, fits.get(0)); return; }
            JsonArray builds = new JsonArray();
            fits.stream().limit(param(q, "count")).forEach(builds::add);
            JsonObject root = new JsonObject();
            root.add("builds", builds);
            send(ex, 200, root);
        }
    }

    /** The JSON objects stored in {@code <folder>/<kind>}; unreadable or non-JSON files left out. */
    private List<JsonObject> load(String kind) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        Path dir = folder.resolve(kind);
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                try {
                    if (JsonParser.parseString(Files.readString(p)) instanceof JsonObject o) out.add(o);
                } catch (Exception leftOut) { /* not readable or not JSON */ }
            }
        }
        return out;
    }

    /** A whole non-negative number, or -1. */
    private static int whole(JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return -1;
        double d = e.getAsDouble();
        return d == Math.rint(d) && d >= 0 && d <= 1_000_000 ? (int) d : -1;
    }

    /** A positive integer query parameter, or -1 when missing or bad. */
    private static int param(Map<String, String> q, String name) {
        try {
            int v = Integer.parseInt(q.getOrDefault(name, ""));
            return v > 0 ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A JSON object is sent as is; a string is an error message. */
    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        JsonObject error = new JsonObject();
        if (body instanceof String message) error.addProperty("error", message);
        byte[] bytes = (body instanceof String ? error : body).toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
