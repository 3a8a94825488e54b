package net.evlaria.games.prophunt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.GameType;
import net.evlaria.core.i18n.Messages;
import net.evlaria.games.common.BuildPayloads;
import net.evlaria.games.common.Gallery;
import net.evlaria.games.common.GameLang;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** Wires Prop Hunt and keeps the prop gallery fresh. */
public class PropHuntPlugin extends JavaPlugin implements Listener {

    /** Game-type id. */
    public static final String TYPE_ID = "prop-hunt";

    /** Prefix a map template folder must have to be used for this game. */
    public static final String TEMPLATE_PREFIX = "prop-hunt";

    // Random gallery builds that fit within the prop size bound.
    static final String PROPS_PATH = "/api/gallery/random?max=" + PropShape.MAX_SIZE + "&count=10";
    /**
     * 20 ticks per second times 600 seconds gives 12000 ticks.
     */
    static final long REFRESH_TICKS = 12000L; // 10 minutes

    /**
     * The whole list is only ever swapped for a new immutable one, so a reader always sees one
     * complete fetch result.
     */
    private volatile List<PropShape> galleryProps = List.of();
    private GameType type;

    @Override
    public void onEnable() {
        EvlaRiaApi api = EvlaRiaApi.get();
        GameLang.load(this, api.messages());
        String template = findTemplate(mapsFolder());
        getLogger().info(template == null
                ? "No prop-hunt* map template found, arenas use the generated test map"
                : "Using map template '" + template + "'");
        type = createType(this, api.messages(), template);
        api.games().register(type);
        getServer().getPluginManager().registerEvents(this, this);
        // The first fetch runs one tick after enable, then every REFRESH_TICKS.
        getServer().getScheduler().runTaskTimer(this, this::refreshProps, 1L, REFRESH_TICKS);
    }

    /**
     * Defines the game type: 4 to 16 players, no PvP, played on the given map template
     * (or the generated test map when it is null).
     */
    public static GameType createType(Plugin owner, Messages messages, String template) {
        String lang = messages.defaultLanguage();
        return GameType.builder(owner, TYPE_ID)
                .displayName(messages.get(lang, "prop-hunt.name"))
                .description(messages.get(lang, "prop-hunt.description"))
                .icon(Material.BARREL)
                .players(4, 16)
                .countdown(30, 10)
                .pvp(false)
                .map(template)
                .factory(PropHuntGame::new)
                .build();
    }

    /** The core's default maps folder, or null if the core isn't here. */
    private Path mapsFolder() {
        Plugin core = getServer().getPluginManager().getPlugin("EvlaRiaCore");
        return core == null ? null : core.getDataFolder().toPath().resolve("maps");
    }

    /**
     * Returns the folder name of the first (by name) prop-hunt map template found under the given
     * maps directory, or null when there's no such folder — arenas then fall back to the
     * generated test map. Pure filesystem-path logic.
     */
    static String findTemplate(Path maps) {
        if (maps == null || !Files.isDirectory(maps)) return null;
        try (Stream<Path> dirs = Files.list(maps)) {
            return dirs.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.startsWith(TEMPLATE_PREFIX))
                    .sorted()
                    .findFirst().orElse(null);
        } catch (IOException e) {
            // A read error is handled like a missing template, so arenas still fall back to the
            // test map.
            return null;
        }
    }

    private void refreshProps() {
        Gallery.fetch(this, PROPS_PATH,
                json -> BuildPayloads.decodeList(json, PropShape.MAX_SIZE).stream()
                        .map(PropShape::fromModel).filter(Objects::nonNull).toList(),
                list -> {
                    // Keeping the previous list here means a failed or empty fetch never wipes
                    // props that already loaded.
                    if (list == null || list.isEmpty()) return; // failure or no builds yet
                    // Logs only when the count changes, so the same result every ten minutes stays
                    // quiet.
                    if (list.size() != galleryProps.size()) {
                        getLogger().info("Loaded " + list.size() + " gallery props");
                    }
                    galleryProps = List.copyOf(list);
                });
    }

    /** The current gallery props; empty until the first successful fetch. */
    public List<PropShape> galleryProps() {
        return galleryProps;
    }

    /**
     * Same snapshot rule as the fetch path; List.copyOf throws on a null list or null elements.
     */
    void galleryProps(List<PropShape> props) {
        galleryProps = List.copyOf(props);
    }

    /**
     * Runs even when another handler already cancelled the event.
     */
    @EventHandler(ignoreCancelled = false)
    public void onSwing(PlayerAnimationEvent event) {
        // Only arm swings are forwarded to the game.
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        game(event.getPlayer()).ifPresent(g -> g.swing(event.getPlayer()));
    }

    /** Right-click with hotbar slot 9 held cycles the player's prop. */
    @EventHandler(ignoreCancelled = false)
    public void onSelector(PlayerInteractEvent event) {
        // Interact fires once per hand, so without this filter one click could cycle the prop
        // twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR
                && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getPlayer().getInventory().getHeldItemSlot() != PropHuntGame.SELECTOR_SLOT) return;
        game(event.getPlayer()).ifPresent(g -> {
            // Cancelled only inside a Prop Hunt arena, so the held item works normally everywhere
            // else.
            event.setCancelled(true);
            g.cycleProp(event.getPlayer());
        });
    }

    private static Optional<PropHuntGame> game(Player player) {
        // find() yields an Optional, so a missing API or a player outside any Prop Hunt arena
        // gives empty.
        return EvlaRiaApi.find()
                .flatMap(api -> api.games().arenaOf(player))
                .filter(a -> a.game() instanceof PropHuntGame)
                .map(a -> (PropHuntGame) a.game());
    }

    /** The registered game type. */
    public GameType type() {
        return type;
    }
}
