package net.evlaria.games.common;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.http.ApiClient;
import net.evlaria.core.http.ApiException;

import org.bukkit.plugin.Plugin;

/**
 * Fetches a gallery listing from the EvlaRia API with a fallback: no API, a failed
 * request, or a rejected payload all leave the caller on its built-in content, and the
 * main thread is never blocked either way. A failure is logged once per plugin and
 * endpoint until it recovers, so an unreachable API does not spam the console.
 */
public final class Gallery {

    /**
     * Keyed by plugin name and path. A key sits in at most one of these sets, and both are
     * concurrent because completion runs on whichever thread finishes the request.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    private static final Set<String> WORKING = ConcurrentHashMap.newKeySet();

    private Gallery() {}

    /** Turns a fetched body into the caller's type, or throws to fall back. */
    @FunctionalInterface
    public interface Parser<T> {
        T parse(String json) throws Exception;
    }

    /**
     * Fetch {@code path} and hand the parsed result to {@code onMain} on the main
     * thread. {@code onMain} receives {@code null} whenever there is nothing to use: the
     * caller should treat that as "gallery content unavailable", not as an error.
     */
    public static <T> void fetch(Plugin plugin, String path, Parser<T> parser,
                                 Consumer<T> onMain) {
        ApiClient client = EvlaRiaApi.find().map(EvlaRiaApi::apiClient).orElse(null);
        if (client == null) {
            // Even with no API the result goes through the scheduler, so onMain is always called
            // on the main thread, never inline.
            deliver(plugin, onMain, null);
            return;
        }
        CompletableFuture<String> request;
        try {
            request = client.getJson(path);
        } catch (RuntimeException e) {
            // A failure to even start the request is reported like any other failure.
            request = CompletableFuture.failedFuture(e);
        }
        request
                .thenApply(body -> {
                    try {
                        return parser.parse(body);
                    } catch (Exception e) {
                        // The checked exception is wrapped so the failure reaches whenComplete,
                        // which unwraps it below.
                        throw new CompletionException(e);
                    }
                })
                .whenComplete((value, error) -> {
                    String key = plugin.getName() + " " + path;
                    if (error != null) {
                        Throwable cause = error instanceof CompletionException && error.getCause() != null
                                ? error.getCause() : error;
                        // Recover if it comes back up, then say it again.
                        WORKING.remove(key);
                        // add is true only on the first failure since the last success, so an
                        // outage is logged once.
                        if (FAILED.add(key)) {
                            String reason = cause instanceof ApiException ae && ae.getMessage() != null
                                    ? ae.getMessage() : cause.toString();
                            plugin.getLogger().info("Gallery " + path
                                    + " unavailable (" + reason + "); using the built-in fallback");
                        }
                        deliver(plugin, onMain, null);
                    } else {
                        FAILED.remove(key);
                        // Logs the first success and the first success after a failure, not every
                        // success.
                        if (WORKING.add(key)) {
                            plugin.getLogger().info("Gallery " + path + " available");
                        }
                        deliver(plugin, onMain, value);
                    }
                });
    }

    private static <T> void deliver(Plugin plugin, Consumer<T> onMain, T value) {
        if (!plugin.isEnabled()) return; // shut down mid-request; nothing left to tell
        try {
            plugin.getServer().getScheduler().runTask(plugin, () -> onMain.accept(value));
        } catch (RuntimeException ignored) {
            // The plugin disabled between the check and the schedule. Same thing.
        }
    }
}
