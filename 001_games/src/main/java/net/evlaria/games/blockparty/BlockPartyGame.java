package net.evlaria.games.blockparty;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.Game;
import net.evlaria.games.common.FloorImage;
import net.evlaria.games.common.Gallery;
import net.evlaria.games.common.GameLang;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Block Party: each round a colour floor is placed and a colour is announced; after a
 * countdown every tile of any other colour is removed, and players who fall below the
 * floor are eliminated.
 *
 * <h3>Design</h3>
 * <p>Floors come either from a gallery image fetched in the background or, when none is
 * ready, from one of the {@link FloorPatterns generators} (stripes, rings, checkers, noise)
 * in a palette of 6-10 colours. The floor is placed as the 16 concrete colours.
 * <p>Timing comes from {@link RoundTimeline}; colour decisions from the other classes.
 * This class applies them to the world, players and bars.
 *
 * <h3>Winner fallback</h3>
 * <p>{@link #aliveAtRemove} snapshots who was still playing at round start and at tile
 * removal. That set is the winner list if nobody remains in {@link Arena#players()}.
 */
public final class BlockPartyGame extends Game {

    /** Floor Y level. */
    public static final int FLOOR_Y = 64;
    /** Tiles per side. */
    public static final int SIZE = 32;
    /** Local origin of the floor on the grid; the floor spans [-16, 16) on x and z. */
    public static final int ORIGIN = -16;
    /** Y of the spectator platform. */
    public static final int PLATFORM_Y = 80;
    /** Round limit. Whoever is still alive at the end of this round wins. */
    public static final int MAX_ROUNDS = 40;

    /** Gallery path for a 32x32, 16-colour floor image. */
    static final String FLOOR_PATH = "/api/gallery/floor?size=" + SIZE + "&colors=" + PartyColor.COUNT;

    private final Random rnd = new Random();
    /**
     * The supplier yields 60 to 100 inclusive, drawn anew each time the timeline calls it.
     */
    private final RoundTimeline timeline = new RoundTimeline(() -> 60 + rnd.nextInt(41));

    /**
     * Refilled at ROUND_START and again at REMOVE; checkEnd uses it as the winner list when no
     * players remain.
     */
    private final Set<UUID> aliveAtRemove = new HashSet<>();
    /**
     * Each entry is spent by the next PEEK event, so one claimed power-up gives one early look.
     */
    private final Set<UUID> peekers = new HashSet<>();

    private ColorFloor floor;
    private PartyColor color;
    /** Position of an unclaimed power-up tile, or null. */
    private int[] powerUp;

    private FloorImage nextImage;
    private boolean fetching;
    private boolean closed;
    private int startedWith;
    private int note;

    public BlockPartyGame(Arena arena) {
        super(arena);
    }

    @Override
    public void onSetup(World world) {
        world.setTime(6000);
        world.setStorm(false);
        buildArena(world);
        // The first floor is generated; a gallery image is requested for later rounds.
        floor = FloorPatterns.random(SIZE, rnd);
        placeFloor(world, floor);
        requestImage();
    }

    /** A glass wall around the floor and a tinted platform for spectators. Idempotent. */
    static void buildArena(World world) {
        // i runs from -17 to 16, one block outside the floor [-16, 16), so the wall encloses every
        // tile; the corners are written twice.
        for (int i = ORIGIN - 1; i <= ORIGIN + SIZE; i++) {
            for (int y = FLOOR_Y; y <= FLOOR_Y + 2; y++) {
                world.getBlockAt(i, y, ORIGIN - 1).setType(Material.GLASS, false);
                world.getBlockAt(i, y, ORIGIN + SIZE).setType(Material.GLASS, false);
                world.getBlockAt(ORIGIN - 1, y, i).setType(Material.GLASS, false);
                world.getBlockAt(ORIGIN + SIZE, y, i).setType(Material.GLASS, false);
            }
        }
        // A 9x9 platform centred on 0,0, under the spectator spawn at PLATFORM_Y + 1.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                world.getBlockAt(x, PLATFORM_Y, z).setType(Material.TINTED_GLASS, false);
            }
        }
    }

    /** Writes a floor, one block per tile, in a single call. */
    static void placeFloor(World world, ColorFloor floor) {
        for (int z = 0; z < floor.size(); z++) {
            for (int x = 0; x < floor.size(); x++) {
                world.getBlockAt(ORIGIN + x, FLOOR_Y, ORIGIN + z)
                        .setType(concrete(floor.at(x, z)), false);
            }
        }
    }

    /** Deletes every tile except {@code keep}. Returns how many drop. */
    static int removeOthers(World world, ColorFloor floor, PartyColor keep) {
        int removed = 0;
        Material keepMat = concrete(keep);
        for (int z = 0; z < floor.size(); z++) {
            for (int x = 0; x < floor.size(); x++) {
                Block block = world.getBlockAt(ORIGIN + x, FLOOR_Y, ORIGIN + z);
                // Air tiles were already removed and are not counted; the beacon is not the kept
                // colour, so an unclaimed beacon always falls.
                if (block.getType() == keepMat || block.getType().isAir()) continue;
                block.setType(Material.AIR, false);
                removed++;
            }
        }
        return removed;
    }

    static Material concrete(PartyColor color) {
        // The colour's enum name must match a Bukkit dye prefix (RED gives RED_CONCRETE);
        // otherwise valueOf throws IllegalArgumentException.
        return Material.valueOf(color.name() + "_CONCRETE");
    }

    private void requestImage() {
        // At most one request is in flight, and none starts after reset.
        if (fetching || closed) return;
        fetching = true;
        Gallery.fetch(arena().type().owner(), FLOOR_PATH, FloorImage::parse, image -> {
            fetching = false;
            // A null image leaves the next round on a generated pattern; after reset a late result
            // is dropped.
            if (closed || image == null) return;
            nextImage = image;
        });
    }

    @Override
    public Location spawnLocation(Player player) {
        if (arena().isSpectator(player)) {
            return new Location(arena().world(), 0.5, PLATFORM_Y + 1, 0.5);
        }
        return new Location(arena().world(), 0.5, FLOOR_Y + 1, 0.5);
    }

    @Override
    public void onStart() {
        // Read by checkEnd: a game started with one player does not end merely because one
        // remains.
        startedWith = arena().players().size();
        for (Player p : arena().players()) p.getInventory().clear();
    }

    @Override
    public void onTick(long tick) {
        // The event is applied before falls and the end check, so checkEnd sees the ROUND_END that
        // reaches MAX_ROUNDS.
        RoundTimeline.Event event = timeline.tick();
        if (event != null) handle(event);

        if (tick % 2 == 0) {
            checkFalls();
            checkPowerUp();
        }
        // A note every four ticks while the music plays.
        if (timeline.phase() == RoundTimeline.Phase.MUSIC && tick % 4 == 0) playNote();
        // Nothing is rendered on the tick the game ends.
        if (checkEnd(event)) return;

        if (tick % 5 == 0) updateDisplay(tick);
    }

    private void handle(RoundTimeline.Event event) {
        World world = arena().world();
        switch (event) {
            case ROUND_START -> {
                // An image is used once; requestImage then asks for a fresh one for the following
                // round.
                if (nextImage != null) {
                    floor = ColorFloor.fromImage(nextImage, SIZE);
                    nextImage = null;
                } else {
                    floor = FloorPatterns.random(SIZE, rnd);
                }
                requestImage();
                // Picked after the floor is chosen; the previous colour is passed in and is null
                // in the first round.
                color = PartyRules.pickColor(floor, rnd, color);
                placeFloor(world, floor);
                powerUp = null;
                if (PartyRules.powerUpRound(timeline.round())) {
                    powerUp = PartyRules.powerUpTile(SIZE, rnd);
                    // Placed after placeFloor so the beacon overwrites one tile; checkPowerUp
                    // restores that tile's colour when it is claimed.
                    world.getBlockAt(ORIGIN + powerUp[0], FLOOR_Y, ORIGIN + powerUp[1])
                            .setType(Material.BEACON, false);
                    arena().broadcast("block-party.powerup-spawned");
                }
                // Snapshot of who is still playing as the round begins.
                aliveAtRemove.clear();
                for (Player p : arena().players()) {
                    aliveAtRemove.add(p.getUniqueId());
                    clearHotbar(p);
                }
                note = 0;
                showFloorName();
            }
            case PEEK -> {
                for (Player p : arena().players()) {
                    // remove() both tests and consumes the peek, so the title shows once per
                    // claim.
                    if (peekers.remove(p.getUniqueId())) {
                        p.showTitle(Title.title(Component.empty(), colorName(p, color),
                                Title.Times.times(Duration.ZERO, Duration.ofMillis(1000), Duration.ofMillis(100))));
                    }
                }
            }
            case ANNOUNCE -> {
                // A tick is 50 ms, so a 60-tick countdown keeps the title up for 3000 ms.
                Duration stay = Duration.ofMillis(PartyRules.countdownTicks(timeline.round()) * 50L);
                // Spectators see the title and sound but get no hotbar.
                for (Player p : arena().everyone()) {
                    p.showTitle(Title.title(colorName(p, color),
                            GameLang.msg(p, "block-party.stand-on-it"),
                            Title.Times.times(Duration.ZERO, stay, Duration.ofMillis(250))));
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1F, 1.2F);
                    // A concrete block of the target colour in every hotbar slot as a reminder.
                    if (arena().isPlayer(p)) fillHotbar(p, color);
                }
            }
            case REMOVE -> {
                // Refreshed just before the tiles vanish, so players who all fall after removal
                // are still credited.
                aliveAtRemove.clear();
                for (Player p : arena().players()) {
                    aliveAtRemove.add(p.getUniqueId());
                    clearHotbar(p);
                    p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.8F, 0.8F);
                }
                removeOthers(world, floor, color);
                powerUp = null;
            }
            case ROUND_END -> {
                // Score = last round survived.
                for (Player p : arena().players()) arena().setScore(p, timeline.round());
            }
            default -> { }
        }
    }

    private void checkFalls() {
        for (Player p : arena().players()) {
            // Three blocks below the floor counts as fallen.
            if (p.getLocation().getY() < FLOOR_Y - 3) {
                arena().broadcast("block-party.fell",
                        Placeholder.unparsed("player", p.getName()),
                        Placeholder.unparsed("round", String.valueOf(timeline.round())));
                arena().eliminate(p);
            }
        }
    }

    /** Ends the game when it should. Returns true if it did (callers must stop rendering). */
    private boolean checkEnd(RoundTimeline.Event event) {
        List<Player> alive = arena().players();

        // The snapshot may itself be empty, in which case the game ends with no winners.
        if (alive.isEmpty()) {
            // Nobody left: credit whoever was still playing at the last snapshot.
            List<UUID> winners = new ArrayList<>(aliveAtRemove);
            return arena().end(winners);
        }

        // Example: in a 1-player game, only the round limit or that player falling ends it.
        boolean last = startedWith >= 2 && alive.size() == 1;
        boolean maxRounds = event == RoundTimeline.Event.ROUND_END && timeline.round() >= MAX_ROUNDS;
        if (!last && !maxRounds) return false;

        // The current round only counts once its tiles have fallen or the round limit is reached.
        int survived = timeline.phase() == RoundTimeline.Phase.FALLING || maxRounds
                ? timeline.round()
                : timeline.round() - 1;
        for (Player p : alive) arena().setScore(p, Math.max(arena().score(p.getUniqueId()), survived));
        return arena().endWithPlayers(alive);
    }

    private void checkPowerUp() {
        if (powerUp == null) return;
        int bx = ORIGIN + powerUp[0];
        int bz = ORIGIN + powerUp[1];
        for (Player p : arena().players()) {
            Location loc = p.getLocation();
            // Only a player standing on the beacon claims it.
            if (loc.getBlockX() != bx || loc.getBlockZ() != bz) continue;
            if (loc.getY() > FLOOR_Y + 1.6 || loc.getY() < FLOOR_Y + 0.5) continue;
            // Replace the beacon with the tile's own colour.
            arena().world().getBlockAt(bx, FLOOR_Y, bz)
                    .setType(concrete(floor.at(powerUp[0], powerUp[1])), false);
            powerUp = null;
            grant(p, PartyRules.randomPowerUp(rnd));
            // Only the first matching player claims it.
            return;
        }
    }

    private void grant(Player p, PartyRules.PowerUp power) {
        arena().broadcast("block-party.powerup-found",
                Placeholder.unparsed("player", p.getName()),
                Placeholder.component("powerup", GameLang.msg("block-party.powerup." + power.id())));
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 1.5F);
        switch (power) {
            // 40 ticks (2 s) at amplifier 1, with no particles but a visible icon.
            case JUMP -> p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST,
                    40, 1, false, false, true));
            case PEEK -> peekers.add(p.getUniqueId());
            case FREEZE -> {
                for (Player other : arena().players()) {
                    if (other.equals(p)) continue;
                    // Amplifier 6 all but stops movement.
                    other.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                            20, 6, false, false, true));
                    GameLang.messages().send(other, "block-party.frozen",
                            Placeholder.unparsed("player", p.getName()));
                }
            }
        }
    }

    private void playNote() {
        // note is reset at ROUND_START, so each round's melody starts from its first note.
        float pitch = PartyRules.MELODY[note++ % PartyRules.MELODY.length];
        for (Player p : arena().everyone()) {
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 0.7F, pitch);
        }
    }

    private void showFloorName() {
        for (Player p : arena().everyone()) {
            p.sendActionBar(floor.fromGallery()
                    ? GameLang.msg(p, "block-party.floor-gallery",
                            Placeholder.unparsed("name", floor.label()),
                            Placeholder.unparsed("code", floor.code()))
                    : GameLang.msg(p, "block-party.floor-pattern",
                            Placeholder.component("pattern", GameLang.msg(p, "block-party.pattern." + floor.label()))));
        }
    }

    private Component colorName(Player p, PartyColor c) {
        return GameLang.msg(p, "block-party.color." + c.id()).color(TextColor.color(c.rgb));
    }

    private void fillHotbar(Player p, PartyColor c) {
        ItemStack item = new ItemStack(concrete(c));
        ItemMeta meta = item.getItemMeta();
        meta.displayName(colorName(p, c));
        item.setItemMeta(meta);
        // Each slot gets its own copy rather than one shared stack.
        for (int i = 0; i < 9; i++) p.getInventory().setItem(i, item.clone());
    }

    private static void clearHotbar(Player p) {
        // Slots 0 to 8 are the hotbar.
        for (int i = 0; i < 9; i++) p.getInventory().setItem(i, null);
    }

    private void updateDisplay(long tick) {
        String round = String.valueOf(timeline.round());
        String alive = String.valueOf(arena().players().size());
        arena().sidebar().lines(
                GameLang.msg("block-party.sidebar-round", Placeholder.unparsed("round", round)),
                GameLang.msg("block-party.sidebar-alive", Placeholder.unparsed("alive", alive)),
                GameLang.msg("block-party.sidebar-countdown",
                        Placeholder.unparsed("seconds", String.format(Locale.ROOT, "%.1f",
                                PartyRules.countdownSeconds(timeline.round())))));

        // The bar is the clock: full outside the countdown, draining during it.
        if (timeline.phase() == RoundTimeline.Phase.COUNTDOWN) {
            // Float, so the division is fractional; 30 ticks left of 60 gives 0.5, and the clamp
            // keeps it in [0, 1].
            float total = PartyRules.countdownTicks(timeline.round());
            arena().bossBar().name(GameLang.msg("block-party.bar-countdown",
                    Placeholder.component("target",
                            GameLang.msg("block-party.color." + color.id())
                                    .color(TextColor.color(color.rgb)))));
            arena().bossBar().progress(Math.max(0f, Math.min(1f, timeline.ticksLeft() / total)));
        } else {
            arena().bossBar().name(GameLang.msg("block-party.bar-round",
                    Placeholder.unparsed("round", round), Placeholder.unparsed("alive", alive)));
            arena().bossBar().progress(1f);
            // Every 40 ticks (2 s) during the music, the action bar is re-sent so the floor name
            // stays visible.
            if (timeline.phase() == RoundTimeline.Phase.MUSIC && tick % 40 == 0) showFloorName();
        }
    }

    @Override
    public void onPlayerDeath(Player player, EntityDamageEvent cause) {
        // A death counts the same as a fall.
        arena().broadcast("block-party.fell",
                Placeholder.unparsed("player", player.getName()),
                Placeholder.unparsed("round", String.valueOf(timeline.round())));
        arena().eliminate(player);
    }

    @Override
    public void onEnd(List<UUID> winners) {
        // Stops checkPowerUp from claiming a tile after the game is over.
        powerUp = null;
        for (Player p : arena().everyone()) clearHotbar(p);
    }

    @Override
    public void onReset() {
        // Blocks further gallery requests and discards any result still pending.
        closed = true;
    }

    RoundTimeline timeline() {
        return timeline;
    }

    ColorFloor floor() {
        return floor;
    }

    PartyColor color() {
        return color;
    }

    int[] powerUpTile() {
        return powerUp;
    }
}
