package net.evlaria.games.blockparty;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.GameType;
import net.evlaria.core.i18n.Messages;
import net.evlaria.games.common.GameLang;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point for the Block Party colour-survival minigame (EvlaRia plugin system).
 *
 * <p>Every round a new floor appears; you get a few seconds to find the announced
 * colour before {@link BlockPartyGame} removes every other tile. Floors are either
 * gallery images mapped to the 16 concrete colours or generated locally (stripes,
 * rings, checkerboards, noise) in a palette of 6-10 colours.
 */
public class BlockPartyPlugin extends JavaPlugin {

    /** Stable id of the Block Party type. */
    public static final String TYPE_ID = "block-party";

    private GameType type;

    @Override
    public void onEnable() {
        EvlaRiaApi api = EvlaRiaApi.get();
        // Loaded before the type is built, since createType reads names from the same messages.
        GameLang.load(this, api.messages());
        type = createType(this, api.messages());
        api.games().register(type);
    }

    /** Builds the Block Party {@link GameType}. */
    public static GameType createType(Plugin owner, Messages messages) {
        // Name and description are resolved once, in the default language, when the type is built.
        String lang = messages.defaultLanguage();
        return GameType.builder(owner, TYPE_ID)
                .displayName(messages.get(lang, "block-party.name"))
                .description(messages.get(lang, "block-party.description"))
                .icon(Material.PINK_CONCRETE)
                .players(2, 24)
                .countdown(20, 10)
                .pvp(false)
                .map(null) // the floor is built at runtime
                .factory(BlockPartyGame::new)
                .build();
    }

    /** The registered type. Populated in {@link #onEnable()}. */
    public GameType type() {
        return type;
    }
}
