// Replacement for EvlaRia-Core: a registered kind of game and how its arenas are set up.
package net.evlaria.core.game;

import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;

/**
 * A kind of game: names, player bounds, countdowns (seconds, and seconds once full), teams, kit,
 * map template (or null) and the factory of its {@link Game}.
 */
public record GameType(Plugin owner, String id, Component displayName, Component description, Material icon,
                       int minPlayers, int maxPlayers, int countdown, int countdownWhenFull, boolean pvp,
                       String map, List<TeamSpec> teams, Kit kit, Function<Arena, Game> factory) {

    public static Builder builder(Plugin owner, String id) {
        return new Builder(owner, id);
    }

    /** Builds a {@link GameType}. */
    public static final class Builder {
        private final Plugin owner;
        private final String id;
        private Component displayName;
        private Component description = Component.empty();
        private Material icon = Material.BARREL;
        private int minPlayers = 2;
        private int maxPlayers = 16;
        private int countdown = 10;
        private int countdownWhenFull = 10;
        private boolean pvp;
        private String map;
        private List<TeamSpec> teams = List.of();
        private Kit kit;
        private Function<Arena, Game> factory;

        private Builder(Plugin owner, String id) {
            this.owner = owner;
            this.id = id;
            this.displayName = Component.text(id);
        }

        public Builder displayName(Component name) {
            displayName = name;
            return this;
        }

        public Builder description(Component text) {
            description = text;
            return this;
        }

        public Builder icon(Material material) {
            icon = material;
            return this;
        }

        public Builder players(int min, int max) {
            minPlayers = min;
            maxPlayers = max;
            return this;
        }

        public Builder countdown(int seconds, int secondsWhenFull) {
            countdown = seconds;
            countdownWhenFull = secondsWhenFull;
            return this;
        }

        public Builder pvp(boolean enabled) {
            pvp = enabled;
            return this;
        }

        public Builder map(String template) {
            map = template;
            return this;
        }

        public Builder teams(TeamSpec... specs) {
            teams = List.of(specs);
            return this;
        }

        public Builder kit(Kit k) {
            kit = k;
            return this;
        }

        public Builder factory(Function<Arena, Game> f) {
            factory = f;
            return this;
        }

        public GameType build() {
            return new GameType(owner, id, displayName, description, icon, minPlayers, maxPlayers,
                    countdown, countdownWhenFull, pvp, map, teams, kit, factory);
        }
    }
}
