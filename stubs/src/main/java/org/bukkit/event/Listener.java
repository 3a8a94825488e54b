// Stand-in for the Paper API (Minecraft server): marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

/** A class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
