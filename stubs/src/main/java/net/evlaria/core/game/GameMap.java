// Replacement for EvlaRia-Core: an arena's map template and its named points.
package net.evlaria.core.game;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A map template, {@code <maps>/<template>/map.yml} with {@code spawn} and {@code points.<name>}, each
 * {@code [x, y, z]}. Without a template or a key: spawn at 0.5 65 0.5, and no points.
 */
public final class GameMap {
    private final String template;
    private final YamlConfiguration yaml;

    GameMap(String template, File mapsFolder) {
        this.template = template;
        File file = template == null ? null : new File(new File(mapsFolder, template), "map.yml");
        if (file == null || !file.isFile()) {
            yaml = null;
            return;
        }
        try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
            yaml = YamlConfiguration.loadConfiguration(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String template() {
        return template;
    }

    public Location spawn(World world) {
        return at(world, "spawn").orElseGet(() -> new Location(world, 0.5, 65, 0.5));
    }

    public Optional<Location> point(World world, String name) {
        return at(world, "points." + name);
    }

    private Optional<Location> at(World world, String path) {
        Object value = yaml == null ? null : yaml.get(path);
        if (!(value instanceof List<?> xyz) || xyz.size() < 3) {
            return Optional.empty();
        }
        return Optional.of(new Location(world, ((Number) xyz.get(0)).doubleValue(),
                ((Number) xyz.get(1)).doubleValue(), ((Number) xyz.get(2)).doubleValue()));
    }
}
