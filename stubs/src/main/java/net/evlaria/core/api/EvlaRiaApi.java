// Replacement for EvlaRia-Core: the core plug-in, and the access point the games use.
package net.evlaria.core.api;

import java.util.Optional;

import net.evlaria.core.game.ArenaListener;
import net.evlaria.core.game.GameRegistry;
import net.evlaria.core.http.ApiClient;
import net.evlaria.core.i18n.Messages;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The core plug-in. Enabled, it holds the shared {@link Messages}, the game registry and, when a
 * base URL is set (system property {@code evlaria.api}, else environment variable {@code EVLARIA_API}),
 * the {@link ApiClient}; it ticks the arenas every server tick.
 */
public final class EvlaRiaApi extends JavaPlugin {
    private static volatile EvlaRiaApi instance;

    private Messages messages;
    private GameRegistry games;
    private ApiClient apiClient;

    /** The enabled core, or empty. */
    public static Optional<EvlaRiaApi> find() {
        return Optional.ofNullable(instance).filter(EvlaRiaApi::isEnabled);
    }

    /** The enabled core; throws when it is absent. */
    public static EvlaRiaApi get() {
        return find().orElseThrow(() -> new IllegalStateException("EvlaRia-Core is not enabled"));
    }

    @Override
    public void onEnable() {
        messages = new Messages();
        games = new GameRegistry(this);
        String base = System.getProperty("evlaria.api", System.getenv("EVLARIA_API"));
        apiClient = base == null || base.isBlank() ? null : new ApiClient(base.strip());
        getLogger().info(apiClient == null ? "No EvlaRia API configured" : "EvlaRia API at " + base.strip());
        getServer().getPluginManager().registerEvents(new ArenaListener(games), this);
        getServer().getScheduler().runTaskTimer(this, games::tick, 1L, 1L);
        instance = this;
    }

    public Messages messages() {
        return messages;
    }

    public GameRegistry games() {
        return games;
    }

    /** The web API client, or null when no API is configured. */
    public ApiClient apiClient() {
        return apiClient;
    }
}
