/*
 * Runs a console harness for the plug-ins. main sends every log record to standard output, builds
 * a Server on a folder, loads the plug-ins, then reads one command per line from standard input.
 * run handles server-wide commands (games, arena, join, tick, wait, block) and passes the rest to
 * act for a named player once isPlayerCommand accepts the word. The current arena and the players
 * map are shared state: join and block need an arena first, and player commands find their player
 * by the second word.
 */
package net.evlaria.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.evlaria.core.api.EvlaRiaApi;
import net.evlaria.core.game.Arena;
import net.evlaria.core.game.GameType;
import net.evlaria.core.game.TeamSpec;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * The host: starts the stand-in server in a folder (first argument, default {@code server}), loads and
 * enables every plug-in on the class path, then plays from commands read line by line from standard
 * input. What the players are shown, and the plug-ins' log, print to standard output.
 */
public final class ConsoleServer {
    private final Server server;
    /**
     * Players by name, in joining order. join refuses a name that is already here, and every
     * player command looks its player up in this map.
     */
    private final Map<String, Player> players = new LinkedHashMap<>();
    /**
     * The most recently opened arena. Each arena command replaces it, and join and block print No
     * arena yet while it is null.
     */
    private Arena arena;

    private ConsoleServer(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        // Every root handler is replaced by one that prints "[logger] message", so plug-in logs
        // mix in order with command output. The raw message is printed without filling in any
        // parameters.
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.println("[" + r.getLoggerName() + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The first argument names the server folder and defaults to server. The Server
        // constructor also registers itself as Bukkit's running server, which is where the
        // plug-ins find it.
        ConsoleServer host = new ConsoleServer(new Server(new File(args.length > 0 ? args[0] : "server")));
        host.server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input. Blank lines and lines starting with # are skipped; every other
        // line is echoed with a > prefix before it runs.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Words split on runs of whitespace, so "tick   3" gives [tick, 3]. A bad number
                // or too few words prints a message and the loop goes on; any other exception ends
                // main.
                host.run(line.split("\\s+"));
            } catch (NumberFormatException e) {
                System.out.println("Not a number: " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Missing arguments: " + line);
            }
        }
    }

    private void run(String[] a) throws InterruptedException {
        switch (a[0]) {
            case "games" -> EvlaRiaApi.get().games().types().forEach(t -> System.out.println(describe(t)));
            // An unknown type prints a message and leaves the current arena unchanged.
            case "arena" -> EvlaRiaApi.get().games().type(a[1]).ifPresentOrElse(t -> {
                arena = EvlaRiaApi.get().games().createArena(t);
                System.out.println("Arena " + arena.world().getName() + " is open");
            }, () -> System.out.println("No game type " + a[1]));
            case "join" -> join(a[1]);
            case "tick" -> {
                // Ticks the given number of times, or once with no count. Zero or a negative count
                // runs no ticks.
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "block" -> {
                if (arena == null) {
                    System.out.println("No arena yet");
                    return;
                }
                System.out.println("block " + a[1] + " " + a[2] + " " + a[3] + ": " + arena.world()
                        .getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))
                        .getBlockData().getAsString());
            }
            default -> {
                // The player is looked up before the command is checked, using an empty name when
                // there is no second word. An unknown command is reported before a missing player.
                Player p = players.get(a.length > 1 ? a[1] : "");
                if (!isPlayerCommand(a[0])) {
                    System.out.println("Unknown command: " + a[0]);
                } else if (p == null) {
                    System.out.println("No player " + (a.length > 1 ? a[1] : ""));
                } else {
                    act(p, a);
                }
            }
        }
    }

    private static boolean isPlayerCommand(String command) {
        return switch (command) {
            case "move", "sneak", "hold", "use", "swing", "break", "place", "die", "leave", "show" -> true;
            default -> false;
        };
    }

    private void act(Player p, String[] a) {
        switch (a[0]) {
            case "move" -> {
                Location l = p.getLocation();
                // For move NAME x y z [yaw pitch], yaw and pitch are used only when both are given
                // (seven or more words); otherwise the old view direction is kept. With exactly
                // six words the yaw is ignored.
                p.teleport(new Location(l.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        Double.parseDouble(a[4]), a.length > 6 ? Float.parseFloat(a[5]) : l.getYaw(),
                        a.length > 6 ? Float.parseFloat(a[6]) : l.getPitch()));
            }
            case "sneak" -> p.setSneaking(a[2].equals("on"));
            case "hold" -> {
                int slot = Integer.parseInt(a[2]);
                if (slot < 0 || slot > 8) {
                    System.out.println("Hotbar slots are 0-8");
                } else {
                    p.getInventory().setHeldItemSlot(slot);
                }
            }
            case "use" -> p.useItem();
            case "swing" -> p.swing();
            case "break" -> {
                if (!p.breakBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]))) {
                    System.out.println(p.getName() + " could not break that block");
                }
            }
            case "place" -> {
                Material m = Material.matchMaterial(a[5]);
                if (m == null) {
                    System.out.println("Unknown block " + a[5]);
                } else if (!p.placeBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), m)) {
                    System.out.println(p.getName() + " could not place " + a[5] + " there");
                }
            }
            case "die" -> p.damage(p.getHealth());
            // When the player is in no arena, this does nothing. The player stays in the players
            // map either way, so that name cannot join again.
            case "leave" -> EvlaRiaApi.get().games().arenaOf(p).ifPresent(ar -> ar.leave(p));
            // Only show reaches this case. It prints position, health, lower-case effect names,
            // held slot and inventory.
            default -> System.out.println(p.getName() + " at " + p.getLocation() + ", health " + p.getHealth()
                    + ", effects " + p.getActivePotionEffects().stream()
                    .map(e -> e.getType().name().toLowerCase()).toList()
                    + ", holding slot " + p.getInventory().getHeldItemSlot()
                    + ", inventory " + p.getInventory().contents());
        }
    }

    private void join(String name) {
        if (arena == null) {
            System.out.println("No arena yet");
        } else if (players.containsKey(name)) {
            System.out.println("There is already a player " + name);
        } else {
            // New players appear at the block centre (0.5, 65, 0.5) of the arena world. They stay
            // in the map even when the arena refuses them.
            Player p = server.addPlayer(name, new Location(arena.world(), 0.5, 65, 0.5));
            players.put(name, p);
            if (!arena.join(p)) {
                System.out.println("The arena refused " + name);
            }
        }
    }

    private static String describe(GameType t) {
        // Builds one line per game type: id, plain name and description, and player range. Team
        // names and the kit name are added only when present.
        return t.id() + ": " + plain(t.displayName()) + " - " + plain(t.description())
                + " | players " + t.minPlayers() + "-" + t.maxPlayers()
                + (t.teams().isEmpty() ? "" : " | teams " + t.teams().stream().map(TeamSpec::name)
                .collect(Collectors.joining(", ")))
                + (t.kit() == null ? "" : " | kit " + plain(t.kit().name()));
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
}
