// Stand-in for the Paper server: an event; those that implement Cancellable can be cancelled.
package org.bukkit.event;

public abstract class Event {

    /**
     * Every event keeps a cancel flag here; in Bukkit only Cancellable events do.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
