// Stand-in for the Paper API (Minecraft server): runs plug-in tasks on the main thread, tick by tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks inside the server tick; tasks may be handed in from any thread. */
public class BukkitScheduler {
    private final Queue<Task> incoming = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private volatile long tick;

    private static final class Task {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long next;

        Task(Plugin plugin, Runnable run, long next, long period) {
            this.plugin = plugin;
            this.run = run;
            this.next = next;
            this.period = period;
        }
    }

    /** Runs {@code task} on the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        incoming.add(new Task(plugin, task, tick + 1, 0));
    }

    /** Runs {@code task} after {@code delay} ticks, then every {@code period} ticks. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        incoming.add(new Task(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    /** One tick: runs the tasks that are due. */
    public void tick() {
        tick++;
        for (Task t; (t = incoming.poll()) != null; ) {
            tasks.add(t);
        }
        for (Task t : List.copyOf(tasks)) {
            if (!t.plugin.isEnabled()) {
                tasks.remove(t);
                continue;
            }
            if (t.next > tick) {
                continue;
            }
            try {
                t.run.run();
            } catch (RuntimeException e) {
                t.plugin.getLogger().log(Level.WARNING, "Task failed", e);
            }
            if (t.period > 0) {
                t.next += t.period;
            } else {
                tasks.remove(t);
            }
        }
    }
}
