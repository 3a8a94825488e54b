// Replacement for EvlaRia-Core: the registered game types and their open arenas.
package net.evlaria.core.game;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.evlaria.core.api.EvlaRiaApi;

import org.bukkit.entity.Player;

/** The game types, the open arenas and which arena each player is in. */
public final class GameRegistry {
    private final EvlaRiaApi core;
    private final Map<String, GameType> types = new LinkedHashMap<>();
    private final List<Arena> arenas = new ArrayList<>();
    private final Map<UUID, Arena> byPlayer = new HashMap<>();
    private int created;

    public GameRegistry(EvlaRiaApi core) {
        this.core = core;
    }

    public void register(GameType type) {
        types.put(type.id(), type);
        core.getLogger().info("Registered game type " + type.id());
    }

    public Collection<GameType> types() {
        return List.copyOf(types.values());
    }

    public Optional<GameType> type(String id) {
        return Optional.ofNullable(types.get(id));
    }

    /** A new arena of {@code type}, its world set up by the game at once. */
    public Arena createArena(GameType type) {
        Arena arena = new Arena(this, type.id() + "-" + ++created, type, new File(core.getDataFolder(), "maps"));
        arenas.add(arena);
        return arena;
    }

    public Optional<Arena> arenaOf(Player player) {
        return Optional.ofNullable(byPlayer.get(player.getUniqueId()));
    }

    EvlaRiaApi core() {
        return core;
    }

    void bind(Player player, Arena arena) {
        byPlayer.put(player.getUniqueId(), arena);
    }

    void unbind(Player player) {
        byPlayer.remove(player.getUniqueId());
    }

    void close(Arena arena) {
        arenas.remove(arena);
        byPlayer.values().removeIf(a -> a == arena);
    }

    /** Ticks every open arena. */
    public void tick() {
        for (Arena arena : List.copyOf(arenas)) {
            arena.tick();
        }
    }
}
