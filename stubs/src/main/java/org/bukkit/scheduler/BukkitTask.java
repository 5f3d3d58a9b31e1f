// Stand-in for the Paper server: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    private final int id;
    final Plugin owner;
    final Runnable runnable;
    /** Ticks between runs; 0 for a task that runs once. */
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable runnable, long period, long nextTick) {
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.period = period;
        this.nextTick = nextTick;
    }

    public int getTaskId() {
        return id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
