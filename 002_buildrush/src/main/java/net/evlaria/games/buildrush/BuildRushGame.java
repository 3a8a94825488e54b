/*
 * Runs one Build Rush round on top of the arena's lifecycle. Setup lays a small central platform
 * and asks the gallery for a model. The callback keeps it only until the round starts or the game
 * is closed. At start a usable gallery model, or otherwise a random built-in one, is fixed in
 * model. Each team with living members gets a plot, and full-scale previews are spawned. onTick
 * drives the phases: at PREVIEW_TICKS the previews become pedestal minis and the model's blocks
 * are handed out. From then on, scores are rebuilt from the world once a second until a team
 * completes the model or BUILD_TICKS run out. The block, death and spawn hooks all read the same
 * plots map and model.
 */
package net.evlaria.games.buildrush;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.ArenaTeam;
import net.evlaria.core.game.Game;
import net.evlaria.games.common.BuildPayloads;
import net.evlaria.games.common.Gallery;
import net.evlaria.games.common.GameLang;
import net.evlaria.games.common.VoxelModel;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Build Rush: every team is shown a model preview on its plot, then the model
 * shrinks to a mini display on the plot's pedestal and the players rebuild it
 * from blocks out of their inventory. Blocks may be broken and replaced; a team
 * that completes the model ends the round, otherwise the best percentage wins.
 */
public final class BuildRushGame extends Game {

    /**
     * Gallery query limited to PlotLayout.MAX_MODEL; onSetup's decoder applies the same limit
     * again.
     */
    static final String MODEL_PATH = "/api/gallery/buildrush?max=" + PlotLayout.MAX_MODEL;
    /** Scale of the mini model shown on each pedestal. */
    static final float MINI_SCALE = 0.25F;
    /** Above this many unmerged preview entities across all plots, the preview is merged into boxes. */
    static final int MAX_PREVIEW_ENTITIES = 3_000;
    /**
     * Height of the spectator spawn above the arena's centre column.
     */
    static final int SPECTATOR_Y = 90;

    /**
     * Used only to pick a built-in model when no gallery model is usable.
     */
    private final Random rnd = new Random();

    /**
     * Team id to plot, in insertion order, so plot indices follow the arena's team order; teams
     * without living members at start have no entry.
     */
    private final Map<String, PlotLayout.Plot> plots = new LinkedHashMap<>();
    /**
     * Team id to the last computed score in basis points, seeded with 0 in onStart.
     */
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    /**
     * Full-scale preview entities live only during the preview phase; minis replace them on the
     * pedestals once building begins.
     */
    private final List<BlockDisplay> preview = new ArrayList<>();
    private final List<BlockDisplay> minis = new ArrayList<>();
    /**
     * Whatever the gallery delivered before start; it may still be unusable, so onStart passes it
     * through usable().
     */
    private VoxelModel galleryModel;
    private VoxelModel model;
    private boolean fromGallery;
    /**
     * started and closed together gate the gallery callback; tick is the latest tick seen, read by
     * building().
     */
    private boolean started;
    private boolean closed;
    private long tick;

    public BuildRushGame(Arena arena) {
        super(arena);
    }

    @Override
    public void onSetup(World world) {
        world.setTime(6_000L);
        world.setStorm(false);
        // 7×7 quartz pad centred on the origin, under the pre-start spawn at (0.5, 0.5).
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                world.getBlockAt(x, PlotLayout.FLOOR_Y, z).setType(Material.QUARTZ_BLOCK, false);
            }
        }
        // A reply is accepted only while the round is neither started nor closed, so it can never
        // swap the model of a running or reset game.
        Gallery.fetch(arena().type().owner(), MODEL_PATH, json -> BuildPayloads.decode(json, PlotLayout.MAX_MODEL), m -> {
            if (!closed && !started && m != null) {
                galleryModel = m;
            }
        });
    }

    /**
     * Drops every block that cannot be placed from an inventory and returns the cropped model,
     * or {@code null} if it exceeds {@link PlotLayout#MAX_MODEL} blocks on any axis or does not fit
     * the inventory budget.
     */
    static VoxelModel usable(VoxelModel candidate) {
        // No gallery model means onStart falls back to a built-in one.
        if (candidate == null) {
            return null;
        }
        // Keeps only states whose material is both an item and a block, so every remaining voxel
        // can be held and placed; cropping then trims the empty margins, and a null crop is
        // rejected too.
        VoxelModel m = candidate.keepOnly(state -> {
            Material mat = GameLang.material(state);
            return mat != null && mat.isItem() && mat.isBlock();
        }).cropped();
        if (m == null || m.sizeX() > PlotLayout.MAX_MODEL || m.sizeY() > PlotLayout.MAX_MODEL
                || m.sizeZ() > PlotLayout.MAX_MODEL) {
            return null;
        }
        // The budget check passes 1 where startBuilding later passes the team's member count to
        // split; stack sizes come from maxStack.
        if (!RushRules.fits(m.blockCounts(), 1, BuildRushGame::maxStack)) {
            return null;
        }
        return m;
    }

    /**
     * Unresolvable ids count as 64 per stack, so the budget and the split still work for them.
     */
    static int maxStack(String blockId) {
        Material m = GameLang.material(blockId);
        return m == null ? 64 : m.getMaxStackSize();
    }

    @Override
    public Location spawnLocation(Player player) {
        World w = arena().world();
        if (arena().isSpectator(player)) {
            return new Location(w, 0.5, SPECTATOR_Y, 0.5);
        }
        PlotLayout.Plot plot = started ? plotOf(player) : null;
        if (plot == null) {
            // Before the start, or without a plot: central platform.
            return new Location(w, 0.5, PlotLayout.FLOOR_Y + 1, 0.5);
        }
        // Players stand one and a half blocks in from a plot corner; north-row plots use the far z
        // edge, the others the near edge.
        Location l = new Location(w, plot.x() + 1.5, PlotLayout.FLOOR_Y + 1,
                plot.northRow() ? plot.z() + PlotLayout.PLOT - 1.5 : plot.z() + 1.5);
        // Faces the player toward the plot centre at eye-level height.
        l.setDirection(new Location(w, plot.centerX(), l.getY(), plot.centerZ()).toVector().subtract(l.toVector()));
        return l;
    }

    @Override
    public void onStart() {
        // Setting started first makes any later gallery response leave galleryModel alone.
        started = true;
        // usable() returns null for a missing, oversized or over-budget model, which triggers the
        // built-in fallback.
        model = usable(galleryModel);
        fromGallery = model != null;
        if (model == null) {
            model = BuiltInModels.random(rnd);
        }

        World world = arena().world();
        int index = 0;
        for (ArenaTeam team : arena().teams()) {
            // The index only advances for teams that receive a plot, so plots are packed without
            // gaps.
            if (arena().alive(team).isEmpty()) {
                continue;
            }
            PlotLayout.Plot plot = PlotLayout.plot(index++);
            plots.put(team.id(), plot);
            scores.put(team.id(), 0);
            buildPlot(world, plot, team);
        }

        // One entity per visible voxel, unless that would exceed MAX_PREVIEW_ENTITIES across all plots.
        boolean merge = BoxMesher.mesh(model, false).size() * plots.size() > MAX_PREVIEW_ENTITIES;
        List<BoxMesher.Box> boxes = BoxMesher.mesh(model, merge);
        for (PlotLayout.Plot plot : plots.values()) {
            // The same origin is used by buildPlot, score and ownBuildArea, which keeps the
            // preview, the floor marking, scoring and the placement checks aligned.
            int[] o = plot.modelOrigin(model.sizeX(), model.sizeZ());
            preview.addAll(Holograms.spawn(world, o[0], o[1], o[2], boxes, 1.0F));
        }

        for (Player p : arena().players()) {
            // Inventories are emptied here and refilled only in startBuilding, so nothing from
            // before the round can be placed.
            p.getInventory().clear();
            p.setAllowFlight(true);
            p.teleport(spawnLocation(p));
            // Built-in models are named through a language key from their code, e.g.
            // "builtin-house" becomes "build-rush.model.house".
            p.sendMessage(fromGallery
                    ? GameLang.msg(p, "build-rush.model-gallery", Placeholder.unparsed("name", model.name()),
                    Placeholder.unparsed("code", model.code()))
                    : GameLang.msg(p, "build-rush.model-builtin", Placeholder.component("name",
                    GameLang.msg(p, "build-rush.model." + model.code().replace("builtin-", "")))));
            GameLang.messages().send(p, "build-rush.memorise");
        }
    }

    /**
     * Must run after model is set, since the marked footprint depends on the model's size.
     */
    private void buildPlot(World world, PlotLayout.Plot plot, ArenaTeam team) {
        Material border = woolOf(team);
        int[] o = plot.modelOrigin(model.sizeX(), model.sizeZ());
        for (int x = 0; x < PlotLayout.PLOT; x++) {
            for (int z = 0; z < PlotLayout.PLOT; z++) {
                int bx = plot.x() + x;
                int bz = plot.z() + z;
                boolean edge = x == 0 || z == 0 || x == PlotLayout.PLOT - 1 || z == PlotLayout.PLOT - 1;
                boolean footprint = bx >= o[0] && bx < o[0] + model.sizeX()
                        && bz >= o[2] && bz < o[2] + model.sizeZ();
                // The border ring wins over the footprint; light gray concrete marks exactly where
                // the model must be rebuilt.
                Material m = edge ? border : (footprint ? Material.LIGHT_GRAY_CONCRETE : Material.SMOOTH_STONE);
                world.getBlockAt(bx, PlotLayout.FLOOR_Y, bz).setType(m, false);
            }
        }
        int[] p = plot.pedestal();
        // The 4×4 pedestal size matches the 4.0 used to centre the mini model in startBuilding.
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
                world.getBlockAt(p[0] + x, PlotLayout.FLOOR_Y, p[1] + z).setType(Material.QUARTZ_BLOCK, false);
            }
        }
    }

    /**
     * Maps team ids to wool names, e.g. "red" gives "red_wool" and "aqua" gives "light_blue_wool";
     * an id with no matching material gets white wool.
     */
    private static Material woolOf(ArenaTeam team) {
        String s = switch (team.id()) {
            case "aqua" -> "light_blue_wool";
            case "purple" -> "purple_wool";
            default -> team.id() + "_wool";
        };
        Material m = Material.matchMaterial(s);
        return m != null ? m : Material.WHITE_WOOL;
    }

    @Override
    public void onTick(long t) {
        // Stored first so that building() reflects this tick for any event handled afterwards.
        tick = t;
        // Runs exactly once; the same tick then falls through with building = 0, so the first
        // score pass happens immediately.
        if (t == RushRules.PREVIEW_TICKS) {
            startBuilding();
        }

        for (Player p : arena().players()) {
            // Anyone below this height is put back at their spawn without fall damage.
            if (p.getLocation().getY() < 52.0) {
                p.setFallDistance(0.0F);
                p.teleport(spawnLocation(p));
            }
        }

        if (t < RushRules.PREVIEW_TICKS) {
            if (t % 5 == 0) {
                arena().bossBar().name(GameLang.msg("build-rush.bar-preview"));
                // The bar drains from 1 to 0 across the preview, e.g. 0.5 halfway through.
                arena().bossBar().progress(Math.max(0.0F, 1.0F - t / (float) RushRules.PREVIEW_TICKS));
            }
            return;
        }

        // Ticks since building began; the rest of the method runs once per 20 ticks.
        long building = t - RushRules.PREVIEW_TICKS;
        if (building % 20 != 0) {
            return;
        }
        // Completion is checked before the time limit, so a team that finishes in the last second
        // wins outright rather than by ranking.
        if (updateScores()) {
            return;
        }
        if (building >= RushRules.BUILD_TICKS) {
            endWith(RushRules.winners(scores));
            return;
        }
        // Example: 40 building ticks in leaves (BUILD_TICKS − 40) / 20 whole seconds.
        updateDisplay((int) ((RushRules.BUILD_TICKS - building) / 20));
    }

    private void startBuilding() {
        Holograms.remove(preview);
        World world = arena().world();

        // The minis are always merged into boxes, whatever the preview used.
        List<BoxMesher.Box> boxes = BoxMesher.mesh(model, true);
        for (PlotLayout.Plot plot : plots.values()) {
            int[] p = plot.pedestal();
            // Centres the mini on the 4-block pedestal: a 7-wide model at 0.25 is 1.75 blocks,
            // giving an offset of (4 − 1.75) / 2 = 1.125.
            double ox = p[0] + (4.0F - model.sizeX() * MINI_SCALE) / 2.0;
            double oz = p[1] + (4.0F - model.sizeZ() * MINI_SCALE) / 2.0;
            minis.addAll(Holograms.spawn(world, ox, PlotLayout.FLOOR_Y + 1, oz, boxes, MINI_SCALE));
        }

        for (ArenaTeam team : arena().teams()) {
            if (!plots.containsKey(team.id())) {
                continue;
            }
            List<Player> members = arena().alive(team);
            if (members.isEmpty()) {
                continue;
            }
            // Each member receives their own share of the model's block counts; materials GameLang
            // cannot resolve are skipped.
            List<List<RushRules.Stack>> shares =
                    RushRules.split(model.blockCounts(), members.size(), BuildRushGame::maxStack);
            for (int i = 0; i < members.size(); i++) {
                Player p = members.get(i);
                for (RushRules.Stack s : shares.get(i)) {
                    Material m = GameLang.material(s.blockId());
                    if (m != null) {
                        p.getInventory().addItem(new ItemStack(m, s.amount()));
                    }
                }
            }
        }

        for (Player p : arena().everyone()) {
            GameLang.messages().send(p, "build-rush.go");
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.5F);
        }
    }

    /** Returns {@code true} if a team finished building, which ends the round immediately. */
    private boolean updateScores() {
        // Every plot is scored in the same pass, so all teams that complete on the same second
        // share the win.
        List<String> complete = new ArrayList<>();
        for (Map.Entry<String, PlotLayout.Plot> e : plots.entrySet()) {
            RushRules.Score s = score(e.getValue());
            scores.put(e.getKey(), s.basisPoints());
            arena().team(e.getKey()).ifPresent(team -> {
                for (Player p : arena().alive(team)) {
                    // Each living member's arena score mirrors the team's basis points.
                    arena().setScore(p, s.basisPoints());
                }
            });
            if (s.complete()) {
                complete.add(e.getKey());
            }
        }
        if (complete.isEmpty()) {
            return false;
        }
        for (String team : complete) {
            arena().team(team).ifPresent(t -> arena().broadcast("build-rush.complete",
                    Placeholder.component("team", t.name())));
        }
        // The result of arena().end is passed back, so onTick stops for this tick when it is true.
        return endWith(complete);
    }

    RushRules.Score score(PlotLayout.Plot plot) {
        World world = arena().world();
        int[] o = plot.modelOrigin(model.sizeX(), model.sizeZ());
        // Air reads as null and any other block as its namespaced key, e.g.
        // "minecraft:oak_planks", matching the model's state strings; only the material is
        // compared, not other block data.
        return RushRules.score(model, (x, y, z) -> {
            Material m = world.getBlockAt(o[0] + x, o[1] + y, o[2] + z).getType();
            return m.isAir() ? null : m.getKey().toString();
        });
    }

    private boolean endWith(List<String> teamIds) {
        List<UUID> winners = new ArrayList<>();
        for (String id : teamIds) {
            // Team ids with no matching arena team add no winners.
            arena().team(id).ifPresent(t -> winners.addAll(t.members()));
        }
        return arena().end(winners);
    }

    private void updateDisplay(int secondsLeft) {
        List<Component> lines = new ArrayList<>();
        lines.add(GameLang.msg("build-rush.sidebar-time", Placeholder.unparsed("time",
                String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60))));
        lines.add(Component.empty());
        for (Map.Entry<String, Integer> e : RushRules.ranking(scores).entrySet()) {
            arena().team(e.getKey()).ifPresent(t ->
                    lines.add(GameLang.msg("build-rush.sidebar-team", Placeholder.component("team", t.name()),
                            Placeholder.unparsed("percent", RushRules.percent(e.getValue())))));
        }
        arena().sidebar().lines(lines);
        arena().bossBar().name(GameLang.msg("build-rush.bar-build",
                Placeholder.unparsed("time", String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60))));
        // Remaining time as a share of BUILD_TICKS, clamped to [0, 1].
        arena().bossBar().progress(Math.max(0.0F, Math.min(1.0F, secondsLeft * 20.0F / RushRules.BUILD_TICKS)));
    }

    /** {@code true} if the block lies within the model's bounds on the player's own plot. */
    boolean ownBuildArea(Player player, Block block) {
        PlotLayout.Plot plot = plotOf(player);
        // False before the start (no plot and no model), for players without a plot, and in other
        // worlds.
        if (plot == null || model == null || !block.getWorld().equals(arena().world())) {
            return false;
        }
        // Converts to model-local coordinates, so any block outside the model's box, even one
        // above its top layer, is rejected.
        int[] o = plot.modelOrigin(model.sizeX(), model.sizeZ());
        int x = block.getX() - o[0];
        int y = block.getY() - o[1];
        int z = block.getZ() - o[2];
        return model.inBounds(x, y, z);
    }

    boolean building() {
        return started && tick >= RushRules.PREVIEW_TICKS;
    }

    @Override
    public void onBlockPlace(Player player, BlockPlaceEvent event) {
        if (!building() || !ownBuildArea(player, event.getBlockPlaced())) {
            event.setCancelled(true);
            // During the preview placements are cancelled silently; the action-bar hint only
            // appears while building.
            if (building()) {
                player.sendActionBar(GameLang.msg(player, "build-rush.outside"));
            }
        }
    }

    @Override
    public void onBlockBreak(Player player, BlockBreakEvent event) {
        if (!building() || !ownBuildArea(player, event.getBlock())) {
            event.setCancelled(true);
            return;
        }
        // No vanilla drop: the broken block goes straight back into the inventory.
        event.setDropItems(false);
        event.setExpToDrop(0);
        // Returns the item that places this block; air or non-item results give nothing back, so
        // the team's stock stays enough to finish the model.
        Material item = event.getBlock().getBlockData().getPlacementMaterial();
        if (item.isItem() && !item.isAir()) {
            player.getInventory().addItem(new ItemStack(item));
        }
    }

    /**
     * Death is not an elimination in Build Rush: the player is healed and
     * returned to their spawn location.
     */
    @Override
    public void onPlayerDeath(Player player, EntityDamageEvent cause) {
        player.setFallDistance(0.0F);
        // Heals to the max-health attribute, or 20 if the player has none.
        player.setHealth(player.getAttribute(Attribute.MAX_HEALTH) != null
                ? player.getAttribute(Attribute.MAX_HEALTH).getValue() : 20.0);
        player.teleport(spawnLocation(player));
    }

    PlotLayout.Plot plotOf(Player player) {
        // Null for players without a team or whose team got no plot.
        return arena().teamOf(player).map(t -> plots.get(t.id())).orElse(null);
    }

    @Override
    public void onEnd(List<UUID> winners) {
        // Only the preview is removed here; the minis stay until onReset.
        Holograms.remove(preview);
    }

    @Override
    public void onReset() {
        // Makes any later gallery reply leave galleryModel alone.
        closed = true;
        Holograms.remove(preview);
        Holograms.remove(minis);
    }

    /**
     * These package-private accessors return the live fields, not copies; galleryModel(m) sets the
     * field without the started or closed checks.
     */
    VoxelModel model() {
        return model;
    }

    Map<String, PlotLayout.Plot> plots() {
        return plots;
    }

    List<BlockDisplay> previewEntities() {
        return preview;
    }

    List<BlockDisplay> miniEntities() {
        return minis;
    }

    void galleryModel(VoxelModel m) {
        galleryModel = m;
    }
}
