/*
 * Runs a Prop Hunt round on top of the core Game lifecycle: onSetup builds or loads the map and
 * the prop list, onStart splits players into seekers and disguised hiders, and onTick drives
 * movement, locking, taunts, scoring, the display and the end check. Hider state, disguises and
 * seeker membership live in maps keyed by player UUID that every later callback reads. The tick
 * stored by onTick is the clock that swing and updateDisplay use. A seeker's swing ray-tests each
 * hider's disguise and body, and hitHider turns a found hider into a seeker until checkEnd finds a
 * winner.
 */
package net.evlaria.games.prophunt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.title.Title;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.Game;
import net.evlaria.games.common.GameLang;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Prop Hunt rounds: hiders are disguised as props while seekers hunt them; a found
 * hider becomes a seeker. Seekers win when no hiders remain; hiders win by surviving
 * until time is up or when all seekers have left.
 */
public final class PropHuntGame extends Game {

    static final int SELECTOR_SLOT = 8;
    static final int MAX_GALLERY_PROPS = 4;

    /**
     * One sound is picked at random per hider on each taunt, so hiders can be told apart only by
     * position, not by a fixed sound.
     */
    private static final Sound[] TAUNTS = {Sound.ENTITY_CAT_AMBIENT,
            Sound.ENTITY_CHICKEN_AMBIENT, Sound.ENTITY_VILLAGER_AMBIENT,
            Sound.ENTITY_PIG_AMBIENT, Sound.BLOCK_NOTE_BLOCK_BELL};

    private final Random rnd = new Random();
    /**
     * Built-in props come first, then at most MAX_GALLERY_PROPS gallery props; a HiderState's prop
     * value is an index into this list.
     */
    private final List<PropShape> props = new ArrayList<>();
    /**
     * Insertion order is kept, but every loop in this class walks arena().players() and only looks
     * entries up here.
     */
    private final Map<UUID, HiderState> hiders = new LinkedHashMap<>();
    private final Map<UUID, PropDisguise> disguises = new HashMap<>();
    private final Set<UUID> seekers = new LinkedHashSet<>();
    private final Map<UUID, Location> frozen = new HashMap<>(); // seekers held during the hide phase
    /**
     * Tick of each seeker's last accepted swing, used for the swing cooldown.
     */
    private final Map<UUID, Long> lastSwing = new HashMap<>();

    private Location hiderSpawn;
    private Location seekerSpawn;
    /**
     * Team that hides hider name tags; it stays null until onStart, which is why later removals
     * check it.
     */
    private Team hiddenNames;
    private boolean started;
    private boolean closed;
    /**
     * Number of players when the round began; checkEnd uses it so a round that began with fewer
     * than two players never ends on "seekers left".
     */
    private int startedWith;
    /**
     * Latest tick passed to onTick; swing and updateDisplay read the phase and time left from it.
     */
    private long tick;

    public PropHuntGame(Arena arena) {
        super(arena);
    }

    @Override
    public void onSetup(World world) {
        // Without a map template the test map is generated from a fresh random seed, so each such
        // round gets a different layout.
        if (arena().map().template() == null) {
            // No template: build the test map in place
            world.setTime(6000);
            world.setStorm(false);
            for (TestMap.Placement p : TestMap.generate(rnd.nextLong())) {
                Material m = GameLang.material(p.block());
                // Placements whose block name does not resolve to a material are skipped rather
                // than failing setup.
                if (m == null) continue;
                BlockData data = GameLang.blockData(p.block());
                // The false flag sets blocks without physics updates, so placed blocks are not
                // changed by neighbour updates while the map is built.
                world.getBlockAt(p.x(), p.y(), p.z()).setBlockData(data != null ? data : m.createBlockData(), false);
            }
            hiderSpawn = new Location(world, TestMap.HIDER_SPAWN[0], TestMap.HIDER_SPAWN[1], TestMap.HIDER_SPAWN[2]);
            seekerSpawn = new Location(world, TestMap.SEEKER_SPAWN[0], TestMap.SEEKER_SPAWN[1], TestMap.SEEKER_SPAWN[2], 180f, 0f);
        } else {
            hiderSpawn = arena().map().spawn(world);
            // Falls back to a copy of the hider spawn when the map has no "seekers" point, so both
            // roles share one start.
            seekerSpawn = arena().map().point(world, "seekers").orElse(hiderSpawn.clone());
        }

        props.addAll(BuiltInProps.all());
        // Gallery props are only read when the arena type's owner is the PropHuntPlugin; otherwise
        // only built-in props are used.
        List<PropShape> gallery = arena().type().owner() instanceof PropHuntPlugin plugin
                ? plugin.galleryProps() : List.of();
        List<PropShape> shuffled = new ArrayList<>(gallery);
        Collections.shuffle(shuffled, rnd);
        // Shuffling first makes the kept slice a random pick; e.g. 10 gallery props keep 4 random
        // ones, 2 keep both, 0 keep none.
        props.addAll(shuffled.subList(0, Math.min(MAX_GALLERY_PROPS, shuffled.size())));
    }

    @Override
    public Location spawnLocation(Player player) {
        // Spectators appear 8 blocks above the hider spawn.
        if (arena().isSpectator(player)) return hiderSpawn.clone().add(0, 8, 0);
        if (seekers.contains(player.getUniqueId())) return seekerSpawn.clone();
        return hiderSpawn.clone();
    }

    @Override
    public void onStart() {
        started = true;
        List<Player> players = arena().players();
        // Recorded before any role change, so later leaves and finds do not alter it.
        startedWith = players.size();

        hiddenNames = arena().scoreboard().getTeam("ph-hiders");
        // Reuses the team if the arena scoreboard already has it, since registering the same name
        // twice would fail.
        if (hiddenNames == null) hiddenNames = arena().scoreboard().registerNewTeam("ph-hiders");
        hiddenNames.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);

        // Seekers are chosen by player index, so the indices must match the order of this same
        // players list.
        List<Integer> seekerIdx = HuntRules.pickSeekers(players.size(), rnd);
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            p.getInventory().clear();
            if (seekerIdx.contains(i)) {
                seekers.add(p.getUniqueId());
                p.teleport(seekerSpawn);
                // A copy is stored so freezeSeekers has a fixed point even if the spawn object is
                // later changed.
                frozen.put(p.getUniqueId(), seekerSpawn.clone());
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 640, 0, false, false));
                // Slowness lasts exactly the hide phase; releaseSeekers also removes both effects
                // when that phase ends.
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, HuntRules.HIDE_TICKS, 6, false, false));
                giveSeekerKit(p);
                p.showTitle(Title.title(GameLang.msg(p, "prop-hunt.role-seeker"),
                        GameLang.msg(p, "prop-hunt.role-seeker-sub")));
            } else {
                makeHider(p);
            }
        }
    }

    private void makeHider(Player p) {
        // The starting prop is drawn only from the built-in props, which sit at the front of the
        // props list, so a hider never starts as a gallery prop.
        HiderState state = new HiderState(rnd.nextInt(BuiltInProps.all().size()));
        hiders.put(p.getUniqueId(), state);
        hiddenNames.addEntry(p.getName());
        // A duration of -1 makes the invisibility infinite; it is taken off only by becomeSeeker,
        // onPlayerLeave or onEnd.
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, -1, 0, false, false));
        disguise(p, state);
        p.showTitle(Title.title(GameLang.msg(p, "prop-hunt.role-hider"),
                GameLang.msg(p, "prop-hunt.role-hider-sub")));
    }

    private void giveSeekerKit(Player p) {
        ItemStack sword = new ItemStack(Material.WOODEN_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.displayName(GameLang.msg(p, "prop-hunt.seeker-item"));
        meta.setUnbreakable(true);
        sword.setItemMeta(meta);
        p.getInventory().setItem(0, sword);
    }

    private void disguise(Player p, HiderState state) {
        // Any earlier disguise is removed first, so each hider has at most one spawned disguise.
        PropDisguise old = disguises.remove(p.getUniqueId());
        if (old != null) old.remove();
        PropShape shape = props.get(state.prop());
        PropDisguise d = new PropDisguise(shape);
        Location at = p.getLocation();
        // A locked hider's new disguise is centred on the lock origin instead of the player; e.g.
        // origin x 10 with sizeX 3 gives x 11.5.
        if (state.locked()) {
            int[] o = state.lockOrigin();
            at = new Location(p.getWorld(), o[0] + shape.sizeX() / 2.0, o[1], o[2] + shape.sizeZ() / 2.0);
        }
        d.spawn(arena().type().owner(), at, p);
        disguises.put(p.getUniqueId(), d);
        updateSelector(p, shape);
    }

    private void updateSelector(Player p, PropShape shape) {
        Material icon = GameLang.material(shape.mainState());
        // Falls back to an armor stand when the prop's main block has no material or no item form
        // to show in the inventory.
        ItemStack item = new ItemStack(icon != null && icon.isItem() ? icon : Material.ARMOR_STAND);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(GameLang.msg(p, "prop-hunt.selector",
                Placeholder.component("prop", propName(p, shape))));
        item.setItemMeta(meta);
        p.getInventory().setItem(SELECTOR_SLOT, item);
    }

    Component propName(Player p, PropShape shape) {
        // Gallery props show their stored name and code; built-in props use a per-id language key.
        return shape.fromGallery()
                ? GameLang.msg(p, "prop-hunt.prop-gallery",
                        Placeholder.unparsed("name", shape.name()),
                        Placeholder.unparsed("code", shape.code()))
                : GameLang.msg(p, "prop-hunt.prop." + shape.id());
    }

    void cycleProp(Player p) {
        HiderState state = hiders.get(p.getUniqueId());
        if (state == null || !arena().isPlayer(p)) return;
        if (state.locked()) {
            p.sendActionBar(GameLang.msg(p, "prop-hunt.unlock-first"));
            return;
        }
        // Steps to the next index and wraps; with 7 props, index 6 goes to 0. The disguise is
        // rebuilt only when choose accepts the change.
        if (state.choose((state.prop() + 1) % props.size())) disguise(p, state);
    }

    @Override
    public void onTick(long t) {
        tick = t;
        HuntRules.Phase phase = HuntRules.phase(t);

        // Release happens on the exact tick the hide phase ends, before the freeze check for this
        // tick.
        if (t == HuntRules.HIDE_TICKS) releaseSeekers();
        if (phase == HuntRules.Phase.HIDE) freezeSeekers();

        for (Player p : arena().players()) {
            HiderState state = hiders.get(p.getUniqueId());
            if (state == null) continue;
            PropDisguise d = disguises.get(p.getUniqueId());
            Location l = p.getLocation();

            // The state decides from position and sneaking whether the hider has just locked or
            // unlocked; only these two transitions give feedback.
            switch (state.update(l.getX(), l.getY(), l.getZ(), p.isSneaking(), d.shape())) {
                case LOCKED -> {
                    int[] o = state.lockOrigin();
                    // A locked disguise snaps to the centre of its lock origin instead of
                    // following the player.
                    d.moveTo(o[0] + d.shape().sizeX() / 2.0, o[1], o[2] + d.shape().sizeZ() / 2.0);
                    p.playSound(l, Sound.BLOCK_WOODEN_TRAPDOOR_CLOSE, 0.6f, 1.2f);
                    GameLang.messages().send(p, "prop-hunt.locked");
                }
                case UNLOCKED -> GameLang.messages().send(p, "prop-hunt.unlocked");
                default -> { }
            }
            // Unlocked disguises follow the player every tick.
            if (!state.locked()) d.moveTo(l.getX(), l.getY(), l.getZ());

            // The action bar is refreshed every 10 ticks; lock progress is shown as a whole
            // percent, e.g. 0.456 shows as 46.
            if (t % 10 == 0) {
                p.sendActionBar(GameLang.msg(p,
                        state.locked() ? "prop-hunt.status-locked" : "prop-hunt.status",
                        Placeholder.component("prop", propName(p, d.shape())),
                        Placeholder.unparsed("hits", String.valueOf(state.hits())),
                        Placeholder.unparsed("max", String.valueOf(HuntRules.HITS_TO_FIND)),
                        Placeholder.unparsed("lock", String.valueOf(Math.round(state.lockProgress() * 100)))));
            }
        }

        if (HuntRules.tauntDue(t)) taunt();
        if (t % 20 == 0) {
            for (Player p : arena().players()) {
                // Each hider's score is set to the seconds survived so far, e.g. 200 at tick 4000.
                if (hiders.containsKey(p.getUniqueId())) arena().setScore(p, (int) (t / 20));
            }
        }
        // Nothing else is done once checkEnd has ended the round.
        if (checkEnd(phase)) return;
        if (t % 10 == 0) updateDisplay();
    }

    private void freezeSeekers() {
        for (Player p : arena().players()) {
            Location at = frozen.get(p.getUniqueId());
            if (at == null) continue;
            Location l = p.getLocation();
            // Only moves beyond 0.1 block (squared distance 0.01) are undone, and yaw and pitch
            // are kept so held seekers can still look around.
            if (l.getWorld() == at.getWorld() && l.distanceSquared(at) > 0.01) {
                Location back = at.clone();
                back.setYaw(l.getYaw());
                back.setPitch(l.getPitch());
                p.teleport(back);
            }
        }
    }

    private void releaseSeekers() {
        // Clearing the map stops freezeSeekers from pulling anyone back, even if it runs again.
        frozen.clear();
        for (Player p : arena().players()) {
            if (!seekers.contains(p.getUniqueId())) continue;
            p.removePotionEffect(PotionEffectType.BLINDNESS);
            p.removePotionEffect(PotionEffectType.SLOWNESS);
        }
        arena().broadcast("prop-hunt.released");
        for (Player p : arena().everyone()) {
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.4f);
        }
    }

    private void taunt() {
        for (Player p : arena().players()) {
            if (!hiders.containsKey(p.getUniqueId())) continue;
            Sound s = TAUNTS[rnd.nextInt(TAUNTS.length)];
            p.getWorld().playSound(p.getLocation(), s, 1.2f, 1.0f);
        }
        arena().broadcast("prop-hunt.taunt");
    }

    private boolean checkEnd(HuntRules.Phase phase) {
        // Only hiders still in the arena's player list count, so players who left do not keep a
        // round going.
        List<UUID> hidersLeft = activeHiders();
        List<UUID> seekersLeft = new ArrayList<>();
        for (Player p : arena().players()) if (seekers.contains(p.getUniqueId())) seekersLeft.add(p.getUniqueId());
        // All-found is checked first, so if the last hider is found on the tick time runs out, the
        // seekers win.
        if (hidersLeft.isEmpty()) {
            arena().broadcast("prop-hunt.all-found");
            return arena().end(seekersLeft);
        }
        if (phase == HuntRules.Phase.OVER) {
            arena().broadcast("prop-hunt.time-up");
            return arena().end(hidersLeft);
        }
        // Ends for the hiders when every seeker has left, but only if the round began with at
        // least two players.
        if (startedWith >= 2 && seekersLeft.isEmpty()) {
            arena().broadcast("prop-hunt.seekers-left");
            return arena().end(hidersLeft);
        }
        return false;
    }

    private List<UUID> activeHiders() {
        List<UUID> out = new ArrayList<>();
        for (Player p : arena().players()) {
            if (hiders.containsKey(p.getUniqueId())) out.add(p.getUniqueId());
        }
        return out;
    }

    private void updateDisplay() {
        int left = HuntRules.secondsLeft(tick);
        // Formats seconds as minutes and zero-padded seconds; e.g. 125 gives "2:05".
        String time = String.format("%d:%02d", left / 60, left % 60);
        arena().sidebar().lines(
                GameLang.msg("prop-hunt.sidebar-hiders", Placeholder.unparsed("count", String.valueOf(activeHiders().size()))),
                GameLang.msg("prop-hunt.sidebar-seekers", Placeholder.unparsed("count", String.valueOf(seekers.size()))),
                GameLang.msg("prop-hunt.sidebar-time", Placeholder.unparsed("time", time)));
        boolean hide = HuntRules.phase(tick) == HuntRules.Phase.HIDE;
        arena().bossBar().name(GameLang.msg(hide ? "prop-hunt.bar-hide" : "prop-hunt.bar-seek",
                Placeholder.unparsed("time", time)));
        float total = hide ? HuntRules.HIDE_TICKS : HuntRules.SEEK_TICKS;
        // Progress is time left in ticks over the phase length, clamped to 0..1; e.g. 30 seconds
        // left of a 1200-tick phase gives 600/1200 = 0.5.
        arena().bossBar().progress(Math.max(0f, Math.min(1f, left * 20f / total)));
    }

    /** A seeker swung. */
    HuntRules.HitKind swing(Player seeker) {
        // Swings only count during the seek phase and after onStart has run.
        if (!started || HuntRules.phase(tick) != HuntRules.Phase.SEEK) return HuntRules.HitKind.NOTHING;
        if (!seekers.contains(seeker.getUniqueId()) || !arena().isPlayer(seeker)) return HuntRules.HitKind.NOTHING;
        Long last = lastSwing.get(seeker.getUniqueId());
        if (last != null && tick - last < HuntRules.SWING_COOLDOWN_TICKS) return HuntRules.HitKind.NOTHING;
        // The cooldown clock restarts only on a swing that passes every check, so ignored swings
        // do not extend it.
        lastSwing.put(seeker.getUniqueId(), tick);

        Location eye = seeker.getEyeLocation();
        Vector dir = eye.getDirection();

        // Nearest hider along the swing, testing both the disguise and the body
        Player target = null;
        double best = -1;
        for (Player hider : arena().players()) {
            if (!hiders.containsKey(hider.getUniqueId())) continue;
            // Both the disguise box and the real body box are tested, so hitting either one finds
            // the hider.
            double d = nearest(disguises.get(hider.getUniqueId()).box(), toAabb(hider.getBoundingBox()),
                    eye, dir);
            // A negative distance means the ray missed both boxes within reach.
            if (d < 0) continue;
            if (best < 0 || d < best) {
                best = d;
                target = hider;
            }
        }
        // Distance to the first solid block along the swing
        World world = eye.getWorld();
        // Finds the distance to the first solid block within reach along the same ray, so classify
        // can tell whether a block stands in front of the nearest hider.
        double blockDistance = VoxelRay.firstHit(eye.getX(), eye.getY(), eye.getZ(),
                dir.getX(), dir.getY(), dir.getZ(), HuntRules.REACH,
                (x, y, z) -> world.getBlockAt(x, y, z).getType().isSolid());

        // classify compares the nearest hider distance (or -1) with the block distance to decide
        // between a hit, a wrong block or nothing.
        HuntRules.HitKind kind = HuntRules.classify(best, blockDistance);
        switch (kind) {
            case HIDER -> hitHider(seeker, target);
            case WRONG_BLOCK -> {
                // A wrong guess costs the seeker health, with the new value worked out by
                // afterWrongHit.
                seeker.setHealth(HuntRules.afterWrongHit(seeker.getHealth()));
                seeker.playSound(seeker.getLocation(), Sound.ENTITY_PLAYER_HURT, 0.8f, 1.0f);
                seeker.sendActionBar(GameLang.msg(seeker, "prop-hunt.wrong-hit"));
            }
            default -> { }
        }
        return kind;
    }

    /** Nearer of the disguise box and the player's real body box. */
    private static double nearest(Aabb prop, Aabb body, Location eye, Vector dir) {
        double a = prop == null ? -1
                : prop.rayHit(eye.getX(), eye.getY(), eye.getZ(), dir.getX(), dir.getY(), dir.getZ(), HuntRules.REACH);
        double b = body.rayHit(eye.getX(), eye.getY(), eye.getZ(), dir.getX(), dir.getY(), dir.getZ(), HuntRules.REACH);
        // A negative result means no hit on that box, so the other box's distance is used; -1
        // comes back only when both miss.
        if (a < 0) return b;
        if (b < 0) return a;
        return Math.min(a, b);
    }

    private static Aabb toAabb(BoundingBox b) {
        return new Aabb(b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ());
    }

    private void hitHider(Player seeker, Player hider) {
        HiderState state = hiders.get(hider.getUniqueId());
        // hit returns true once the hider has taken enough hits to be found; until then both
        // players only see the hit count.
        boolean found = state.hit();
        hider.playSound(hider.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
        seeker.playSound(seeker.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.8f, 1.0f);
        if (!found) {
            GameLang.messages().send(hider, "prop-hunt.hit-hider",
                    Placeholder.unparsed("hits", String.valueOf(state.hits())),
                    Placeholder.unparsed("max", String.valueOf(HuntRules.HITS_TO_FIND)));
            seeker.sendActionBar(GameLang.msg(seeker, "prop-hunt.hit-seeker",
                    Placeholder.unparsed("hits", String.valueOf(state.hits())),
                    Placeholder.unparsed("max", String.valueOf(HuntRules.HITS_TO_FIND))));
            return;
        }
        arena().addScore(seeker, HuntRules.FIND_SCORE);
        arena().broadcast("prop-hunt.found",
                Placeholder.unparsed("hider", hider.getName()),
                Placeholder.unparsed("seeker", seeker.getName()));
        // The found hider becomes a seeker where they stand: there is no teleport, freeze or
        // blindness, since the hide phase is over.
        becomeSeeker(hider);
    }

    private void becomeSeeker(Player p) {
        hiders.remove(p.getUniqueId());
        PropDisguise d = disguises.remove(p.getUniqueId());
        if (d != null) d.remove();
        // Taking the name off the team makes the former hider's name tag visible again.
        if (hiddenNames != null) hiddenNames.removeEntry(p.getName());
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        p.getInventory().clear();
        seekers.add(p.getUniqueId());
        giveSeekerKit(p);
        p.showTitle(Title.title(GameLang.msg(p, "prop-hunt.role-seeker"),
                GameLang.msg(p, "prop-hunt.found-sub"),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(400))));
    }

    @Override
    public void onPlayerDeath(Player player, EntityDamageEvent cause) {
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        // Death does not remove anyone: health is refilled (20 if the attribute is missing) and
        // the player returns to the spawn for their current role.
        player.setHealth(max != null ? max.getValue() : 20.0);
        // Resetting fall distance stops damage carried over from before the respawn.
        player.setFallDistance(0);
        player.teleport(spawnLocation(player));
    }

    @Override
    public void onPlayerLeave(Player player) {
        UUID id = player.getUniqueId();
        // Removing the player from every role map lets the next checkEnd see missing hiders or
        // seekers and end the round.
        hiders.remove(id);
        seekers.remove(id);
        frozen.remove(id);
        PropDisguise d = disguises.remove(id);
        if (d != null) d.remove();
        if (hiddenNames != null) hiddenNames.removeEntry(player.getName());
        removeEffects(player);
    }

    @Override
    public void onEnd(List<UUID> winners) {
        // Spawned disguises are removed when the round ends so none stay in the world.
        removeDisguises();
        for (Player p : arena().everyone()) removeEffects(p);
    }

    /** Takes off every effect the game gives: a hider's invisibility, a held seeker's blindness and slowness. */
    private static void removeEffects(Player p) {
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        p.removePotionEffect(PotionEffectType.BLINDNESS);
        p.removePotionEffect(PotionEffectType.SLOWNESS);
    }

    @Override
    public void onReset() {
        // Marks the game closed for callers of closed(); removeDisguises does nothing here if
        // onEnd already emptied the map.
        closed = true;
        removeDisguises();
    }

    private void removeDisguises() {
        // Each disguise is removed from the world before the map is emptied, so no spawned prop is
        // left without a map entry.
        for (PropDisguise d : disguises.values()) d.remove();
        disguises.clear();
    }

    boolean isSeeker(Player p) {
        return seekers.contains(p.getUniqueId());
    }

    HiderState hider(Player p) {
        return hiders.get(p.getUniqueId());
    }

    PropDisguise disguiseOf(Player p) {
        return disguises.get(p.getUniqueId());
    }

    List<PropShape> props() {
        // Returns the live list, so callers see the same indices that HiderState uses.
        return props;
    }

    boolean closed() {
        return closed;
    }
}
