// Stand-in for the Paper API (see README): every stand-in event can be cancelled.
package org.bukkit.event;

public class Event {
    /**
     * Every event can be cancelled here; in the real API only events that implement Cancellable
     * can be.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
