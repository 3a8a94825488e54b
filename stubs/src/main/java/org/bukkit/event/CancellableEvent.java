// Stand-in for the Paper API (Minecraft server): the shared cancel flag of cancellable events.
package org.bukkit.event;

/** An event with a cancel flag. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
