// Stand-in for the Paper API (Minecraft server): an event that listeners may cancel.
package org.bukkit.event;

/** An event that listeners may cancel. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
