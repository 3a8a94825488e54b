// Replacement for EvlaRia-Core: the shared, translated messages of every game.
package net.evlaria.core.i18n;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * MiniMessage templates by language and dotted key. A key missing in a language falls back to the
 * default language, then to the key itself as plain text.
 */
public final class Messages {
    /** The languages the core bundles. */
    public static final List<String> BUNDLED_LANGUAGES = List.of("en");

    private static final String DEFAULT_LANGUAGE = "en";

    private final Map<String, Map<String, String>> templates = new ConcurrentHashMap<>();

    public String defaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    /** Adds or replaces templates of one language. */
    public void addTranslations(String lang, Map<String, String> entries) {
        templates.computeIfAbsent(lang, l -> new ConcurrentHashMap<>()).putAll(entries);
    }

    /** Nested YAML keys as dotted keys with their string values. */
    public static Map<String, String> flatten(YamlConfiguration yaml) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : yaml.getKeys(true)) {
            Object value = yaml.get(key);
            if (value != null && !(value instanceof Map)) {
                out.put(key, String.valueOf(value));
            }
        }
        return out;
    }

    /** The template of {@code key} in {@code lang} only. */
    public Optional<String> raw(String lang, String key) {
        return Optional.ofNullable(templates.getOrDefault(lang, Map.of()).get(key));
    }

    public Component get(String lang, String key, TagResolver... placeholders) {
        return raw(lang, key).or(() -> raw(DEFAULT_LANGUAGE, key))
                .map(t -> MiniMessage.miniMessage().deserialize(t, placeholders))
                .orElseGet(() -> Component.text(key));
    }

    /** In the player's language when bundled, else the default. */
    public Component get(Player player, String key, TagResolver... placeholders) {
        String lang = player.locale().getLanguage();
        return get(BUNDLED_LANGUAGES.contains(lang) ? lang : DEFAULT_LANGUAGE, key, placeholders);
    }

    public void send(Player player, String key, TagResolver... placeholders) {
        player.sendMessage(get(player, key, placeholders));
    }
}
