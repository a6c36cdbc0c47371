// Stand-in for the Bukkit API: events are handed to listeners by standin.Events. The cancel flag
// lives here once; only the events that implement Cancellable expose it, as in the real API.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
