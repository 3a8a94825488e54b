/*
 * Registers the Build Rush game type with the core API when the plugin is enabled. It also listens
 * for block damage so that blocks inside a player's own build area break instantly. createType is
 * static and takes the owner and message source as parameters, so it depends on no plugin
 * instance. Each arena of this type gets a fresh BuildRushGame from the factory.
 */
package net.evlaria.games.buildrush;

import net.kyori.adventure.text.format.NamedTextColor;
import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.GameType;
import net.evlaria.core.game.TeamSpec;
import net.evlaria.core.i18n.Messages;
import net.evlaria.games.common.GameLang;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BuildRushPlugin extends JavaPlugin implements Listener {

    /**
     * The type id also serves as the prefix of the game's message keys, e.g. "build-rush.name".
     */
    public static final String TYPE_ID = "build-rush";

    private GameType type;

    @Override
    public void onEnable() {
        EvlaRiaApi api = EvlaRiaApi.get();
        GameLang.load(this, api.messages());
        type = createType(this, api.messages());
        api.games().register(type);
        // The listener is registered last, after the type is already in the game registry.
        getServer().getPluginManager().registerEvents(this, this);
    }

    public static GameType createType(Plugin owner, Messages messages) {
        String lang = messages.defaultLanguage();
        // Display texts use the server's default language; the eight team ids must match woolOf's
        // mapping in BuildRushGame.
        return GameType.builder(owner, TYPE_ID)
                .displayName(messages.get(lang, "build-rush.name"))
                .description(messages.get(lang, "build-rush.description"))
                .icon(Material.BRICKS)
                .players(2, 16)
                .teams(
                        TeamSpec.of("red", NamedTextColor.RED, "Red"),
                        TeamSpec.of("blue", NamedTextColor.BLUE, "Blue"),
                        TeamSpec.of("green", NamedTextColor.GREEN, "Green"),
                        TeamSpec.of("yellow", NamedTextColor.YELLOW, "Yellow"),
                        TeamSpec.of("aqua", NamedTextColor.AQUA, "Aqua"),
                        TeamSpec.of("purple", NamedTextColor.LIGHT_PURPLE, "Purple"),
                        TeamSpec.of("white", NamedTextColor.WHITE, "White"),
                        TeamSpec.of("gray", NamedTextColor.GRAY, "Gray"))
                .pvp(false)
                .countdown(20, 10)
                .map(null)
                .factory(BuildRushGame::new)
                .build();
    }

    /** Blocks in a player's own build area break instantly while building. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamageBlock(BlockDamageEvent event) {
        // Does nothing if the API is absent or the player is in no arena; spectators, other games,
        // the preview phase and blocks outside the player's own area keep normal break speed.
        EvlaRiaApi.find().flatMap(api -> api.games().arenaOf(event.getPlayer())).ifPresent(arena -> {
            if (arena.game() instanceof BuildRushGame game && arena.isPlayer(event.getPlayer())
                    && game.building() && game.ownBuildArea(event.getPlayer(), event.getBlock())) {
                event.setInstaBreak(true);
            }
        });
    }

    public GameType type() {
        return type;
    }
}
