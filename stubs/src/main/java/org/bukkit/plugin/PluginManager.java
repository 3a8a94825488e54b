// Stand-in for the Paper API (Minecraft server): loads plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-ins on the class path and calls their event handlers. */
public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Registers every {@link EventHandler} method of {@code listener}, in priority order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m, info, plugin));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Hands {@code event} to the matching handlers; those that ignore cancelled events skip it once cancelled. */
    public <T extends Event> T callEvent(T event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || !h.plugin().isEnabled()) {
                continue;
            }
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    /**
     * Loads every {@code plugin.yml} on the class path: each main class is created, given its data
     * folder {@code <pluginsFolder>/<name>} and enabled once the plug-ins it depends on are.
     */
    @SuppressWarnings("unchecked")
    public List<Plugin> loadPlugins(File pluginsFolder) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
        // Reads descriptions from the class path, unlike Paper, which reads plugin.yml from each
        // jar in the plugins folder.
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> desc = new Yaml().load(in);
                // A second description with the same name silently replaces the first; Paper
                // reports the name as ambiguous.
                pending.put(String.valueOf(desc.get("name")), desc);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (var it = pending.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                List<String> depend = (List<String>) e.getValue().getOrDefault("depend", List.of());
                if (!plugins.keySet().containsAll(depend)) {
                    continue;
                }
                it.remove();
                progress = true;
                // Each plug-in is enabled as soon as it is loaded, with no onLoad stage and no
                // softdepend ordering; Paper loads every plug-in first and enables them later.
                enable(e.getKey(), String.valueOf(e.getValue().get("main")), pluginsFolder, loader)
                        .ifPresent(loaded::add);
            }
        }
        for (String name : pending.keySet()) {
            System.err.println("Could not load " + name + ": a plug-in it depends on is missing");
        }
        return loaded;
    }

    private java.util.Optional<Plugin> enable(String name, String main, File pluginsFolder, ClassLoader loader) {
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            System.err.println("Could not load " + name + ": " + e);
            return java.util.Optional.empty();
        }
        plugin.init(server, name, new File(pluginsFolder, name));
        plugins.put(name, plugin);
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error enabling " + name, e);
            plugin.setEnabled(false);
        }
        return java.util.Optional.of(plugin);
    }
}
