package net.evlaria.games.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.i18n.Messages;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The shared half of i18n: merging a game's own language bundles into the
 * {@link Messages} instance EvlaRia-Core provides, and thin per-player helpers.
 *
 * <p>Bundles are {@code .yml} files read as UTF-8, parsed with Bukkit's
 * {@link YamlConfiguration} and flattened by {@link Messages#flatten}.
 */
public final class GameLang {

    private GameLang() {}

    /**
     * Merge every bundled language file from {@code plugin}'s jar into EvlaRia-Core's
     * shared {@link Messages}.
     */
    public static void load(JavaPlugin plugin, Messages messages) {
        for (String lang : Messages.BUNDLED_LANGUAGES) {
            try (InputStream in = plugin.getResource("lang/" + lang + ".yml")) {
                if (in == null) continue; // no bundle for this language
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
                messages.addTranslations(lang, Messages.flatten(yaml));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The shared, EvlaRia-Core-provided {@link Messages}. */
    public static Messages messages() {
        return EvlaRiaApi.get().messages();
    }

    /** Build a translated {@link Component} for {@code player}. */
    public static Component msg(Player player, String key, TagResolver... placeholders) {
        return messages().get(player, key, placeholders);
    }

    /**
     * Build a translated {@link Component} for a non-player recipient. There is no
     * client locale to read, so the message is rendered in the default language.
     */
    public static Component msg(String key, TagResolver... placeholders) {
        Messages m = messages();
        return m.get(m.defaultLanguage(), key, placeholders);
    }

    /**
     * A block state as a {@link Material}, or null when it names no known block.
     */
    public static Material material(String blockState) {
        String id = VoxelModel.blockId(blockState);
        Material m = Material.matchMaterial(id);
        return (m == null || !m.isBlock()) ? null : m;
    }

    /**
     * The full block state, properties and all, as {@link BlockData}. When the state
     * does not parse, the bare block is used instead; null when there is none.
     */
    public static BlockData blockData(String blockState) {
        try {
            return Bukkit.createBlockData(blockState.strip().toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException malformed) {
            // A format BlockData refuses: the bare block is still buildable.
            Material m = material(blockState);
            return m == null ? null : m.createBlockData();
        }
    }
}
