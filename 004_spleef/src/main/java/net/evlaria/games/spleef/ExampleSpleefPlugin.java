/*
 * Registers a spleef game type with the core API when the plugin is enabled. It first merges each
 * bundled language file found among the plugin resources into the shared message store, then
 * builds the type from those translations, a shovel kit and a SpleefGame factory. Translations
 * must load first because the builder reads them.
 */
package net.evlaria.games.spleef;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;
import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.GameType;
import net.evlaria.core.game.Kit;
import net.evlaria.core.i18n.Messages;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ExampleSpleefPlugin extends JavaPlugin {

	public static final String TYPE_ID = "example-spleef";

	private GameType type;

	@Override
	public void onEnable() {
		EvlaRiaApi api = EvlaRiaApi.get();
		Messages messages = api.messages();

		for (String lang : Messages.BUNDLED_LANGUAGES) {
			try (InputStream in = getResource("lang/" + lang + ".yml")) {
				// A language with no bundled file is skipped instead of failing.
				if (in == null) continue;
				YamlConfiguration yaml = YamlConfiguration.loadConfiguration(
					new InputStreamReader(in, StandardCharsets.UTF_8));
				messages.addTranslations(lang, Messages.flatten(yaml));
			} catch (IOException e) {
				// An IOException from closing the stream is rethrown unchecked, so enabling stops
				// before the type is registered.
				throw new UncheckedIOException(e);
			}
		}

		// Names come from the default language; the kit name falls back to "Shovel" when that key
		// is absent.
		type = GameType.builder(this, TYPE_ID)
			.displayName(messages.get(messages.defaultLanguage(), "spleef.name"))
			.description(messages.get(messages.defaultLanguage(), "spleef.description"))
			.icon(Material.SNOW_BLOCK)
			.players(2, 8)
			.kit(shovelKit(messages.raw(messages.defaultLanguage(), "spleef.kit").orElse("Shovel")))
			.map(null) // built procedurally in onSetup
			.factory(SpleefGame::new)
			.build();

		api.games().register(type);
	}

	static Kit shovelKit(String name) {
		ItemStack shovel = new ItemStack(Material.DIAMOND_SHOVEL);
		shovel.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
		return Kit.builder("shovel")
			.name(Component.text(name))
			.icon(Material.DIAMOND_SHOVEL)
			.item(shovel)
			.build();
	}

	/**
	 * Returns null until onEnable has run.
	 */
	public GameType type() {
		return type;
	}
}
