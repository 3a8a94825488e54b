// Replacement for EvlaRia-Core: one match of a game type, its world, players and lifecycle.
package net.evlaria.core.game;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * One match: a fresh world set up by the {@link Game} at once (the lobby), a countdown once enough
 * players have joined, then the start (teams round-robin, the kit, {@link Game#onStart()}) and
 * {@link Game#onTick(long)} every server tick until {@link #end(List)}.
 */
public final class Arena {
    /** Where an arena is in its lifecycle. */
    public enum State { LOBBY, COUNTDOWN, RUNNING, ENDED }

    private final GameRegistry registry;
    private final GameType type;
    private final World world;
    private final GameMap map;
    private final List<ArenaTeam> teams = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<Player> spectators = new ArrayList<>();
    private final Map<UUID, String> names = new LinkedHashMap<>();
    private final Map<UUID, Integer> scores = new HashMap<>();
    private final Sidebar sidebar = new Sidebar();
    private final BossBar bossBar = BossBar.bossBar(Component.empty(), 1F, BossBar.Color.WHITE, BossBar.Overlay.PROGRESS);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Game game;
    private State state = State.LOBBY;
    private int countdownTicks;
    private long tick;
    private String shownSidebar = "";
    private String shownBar;

    Arena(GameRegistry registry, String name, GameType type, File mapsFolder) {
        this.registry = registry;
        this.type = type;
        this.world = new World(name);
        this.map = new GameMap(type.map(), mapsFolder);
        type.teams().forEach(spec -> teams.add(new ArenaTeam(spec)));
        shownBar = barLine();
        this.game = type.factory().apply(this);
        game.onSetup(world);
    }

    public GameType type() {
        return type;
    }

    public World world() {
        return world;
    }

    public Game game() {
        return game;
    }

    public GameMap map() {
        return map;
    }

    public State state() {
        return state;
    }

    /** The players still playing, in join order. */
    public List<Player> players() {
        return new ArrayList<>(players);
    }

    /** Players and spectators. */
    public List<Player> everyone() {
        List<Player> all = new ArrayList<>(players);
        all.addAll(spectators);
        return all;
    }

    public boolean isPlayer(Player p) {
        return players.contains(p);
    }

    public boolean isSpectator(Player p) {
        return spectators.contains(p);
    }

    /** Adds a player; a full or running arena refuses. */
    public boolean join(Player p) {
        if (state == State.RUNNING || state == State.ENDED || players.size() >= type.maxPlayers()
                || registry.arenaOf(p).isPresent()) {
            return false;
        }
        players.add(p);
        names.put(p.getUniqueId(), p.getName());
        registry.bind(p, this);
        p.teleport(game.spawnLocation(p));
        tell(p.getName() + " joined (" + players.size() + "/" + type.maxPlayers() + ")");
        if (state == State.LOBBY && players.size() >= type.minPlayers()) {
            state = State.COUNTDOWN;
            countdownTicks = type.countdown() * 20;
            tell("Starting in " + type.countdown() + " s");
        }
        if (state == State.COUNTDOWN && players.size() >= type.maxPlayers()
                && countdownTicks > type.countdownWhenFull() * 20) {
            countdownTicks = type.countdownWhenFull() * 20;
            tell("Full: starting in " + type.countdownWhenFull() + " s");
        }
        return true;
    }

    /** Removes a player or spectator. */
    public void leave(Player p) {
        if (!players.remove(p) && !spectators.remove(p)) {
            return;
        }
        registry.unbind(p);
        game.onPlayerLeave(p);
    }

    /** The player stops playing and watches, flying, from the game's spawn for spectators. */
    public void eliminate(Player p) {
        if (!players.remove(p)) {
            return;
        }
        spectators.add(p);
        p.setAllowFlight(true);
        p.teleport(game.spawnLocation(p));
    }

    public void setScore(Player p, int score) {
        scores.put(p.getUniqueId(), score);
    }

    public void addScore(Player p, int points) {
        scores.merge(p.getUniqueId(), points, Integer::sum);
    }

    public int score(UUID player) {
        return scores.getOrDefault(player, 0);
    }

    public List<ArenaTeam> teams() {
        return List.copyOf(teams);
    }

    public Optional<ArenaTeam> team(String id) {
        return teams.stream().filter(t -> t.id().equals(id)).findFirst();
    }

    public Optional<ArenaTeam> teamOf(Player p) {
        return teams.stream().filter(t -> t.members().contains(p.getUniqueId())).findFirst();
    }

    /** The team's members still playing. */
    public List<Player> alive(ArenaTeam team) {
        return players.stream().filter(p -> team.members().contains(p.getUniqueId())).toList();
    }

    /** A translated message to everyone, each in their language. */
    public void broadcast(String key, TagResolver... placeholders) {
        for (Player p : everyone()) {
            registry.core().messages().send(p, key, placeholders);
        }
    }

    public Sidebar sidebar() {
        return sidebar;
    }

    public BossBar bossBar() {
        return bossBar;
    }

    public Scoreboard scoreboard() {
        return scoreboard;
    }

    /**
     * Ends the match: {@link Game#onEnd}, one line to everyone naming the winners and the scores,
     * {@link Game#onReset()}, and the arena closes. False when it had already ended.
     */
    public boolean end(List<UUID> winners) {
        if (state == State.ENDED) {
            return false;
        }
        state = State.ENDED;
        game.onEnd(winners);
        String won = winners.stream().map(id -> names.getOrDefault(id, id.toString()))
                .collect(Collectors.joining(", "));
        String table = names.keySet().stream().sorted((a, b) -> score(b) - score(a))
                .map(id -> names.get(id) + " " + score(id)).collect(Collectors.joining(", "));
        tell("Game over! Winners: " + (won.isEmpty() ? "none" : won) + ". Scores: " + table);
        game.onReset();
        registry.close(this);
        return true;
    }

    public boolean endWithPlayers(List<Player> winners) {
        return end(winners.stream().map(Player::getUniqueId).toList());
    }

    /** One server tick: the countdown, or the running game; then shows the bars when they changed. */
    void tick() {
        if (state == State.COUNTDOWN) {
            if (players.size() < type.minPlayers()) {
                state = State.LOBBY;
                tell("Not enough players: countdown stopped");
            } else if (--countdownTicks <= 0) {
                start();
            }
        } else if (state == State.RUNNING) {
            game.onTick(tick++);
        }
        String side = sidebar.lines().stream().map(Arena::plain).collect(Collectors.joining(" | "));
        if (!side.equals(shownSidebar) && state != State.ENDED) {
            shownSidebar = side;
            System.out.println("sidebar: " + side);
        }
        String bar = barLine();
        if (!bar.equals(shownBar) && state != State.ENDED) {
            shownBar = bar;
            System.out.println("bossbar: " + shownBar);
        }
    }

    private void start() {
        state = State.RUNNING;
        for (int i = 0; i < players.size() && !teams.isEmpty(); i++) {
            teams.get(i % teams.size()).add(players.get(i).getUniqueId());
        }
        for (Player p : players) {
            if (type.kit() != null) {
                type.kit().items().forEach(item -> p.getInventory().addItem(item.clone()));
            }
        }
        game.onStart();
    }

    private void tell(String text) {
        for (Player p : everyone()) {
            p.sendMessage(Component.text(text));
        }
    }

    private String barLine() {
        return plain(bossBar.name()) + String.format(Locale.ROOT, " (%.2f)", bossBar.progress());
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
}
