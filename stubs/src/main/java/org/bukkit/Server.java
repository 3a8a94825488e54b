// Stand-in for the Paper API (Minecraft server): the server's plug-ins, scheduler, players and tick.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: a folder, the plug-ins, the scheduler and the online players. One {@link #tick()}
 * runs the due tasks, then drops each player who may not fly and stands on no solid block by one block.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Player> players = new ArrayList<>();

    /** A server in {@code folder}; it becomes {@link Bukkit#getServer()}. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Loads and enables the plug-ins on the class path, data folders under {@code <folder>/plugins}. */
    public List<Plugin> loadPlugins() throws IOException {
        return pluginManager.loadPlugins(new File(folder, "plugins"));
    }

    /** A player of that name comes online at {@code at}. */
    public Player addPlayer(String name, Location at) {
        Player p = new Player(name, at);
        players.add(p);
        return p;
    }

    /** One server tick. */
    public void tick() {
        scheduler.tick();
        for (Player p : players) {
            Location l = p.getLocation();
            int below = (int) Math.ceil(l.getY()) - 1;
            if (!p.getAllowFlight() && !l.getWorld().getBlockAt(l.getBlockX(), below, l.getBlockZ()).getType().isSolid()) {
                p.teleport(new Location(l.getWorld(), l.getX(), below, l.getZ(), l.getYaw(), l.getPitch()));
            }
        }
    }
}
