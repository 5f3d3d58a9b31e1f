// Stand-in for the Paper server: tasks, the asynchronous ones too, run on the server's ticks, in
// the order they were scheduled. A disabled or disabling plug-in can't schedule.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Map<Integer, BukkitTask> tasks = new TreeMap<>();
    private int nextId = 1;
    private long tick;

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        // A timer period of 0 or less runs only once here, while Paper repeats a period-0 timer
        // every tick.
        BukkitTask task = new BukkitTask(nextId++, plugin, runnable, Math.max(0, period), tick + Math.max(1, delay));
        tasks.put(task.getTaskId(), task);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, delay, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, 0, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, period);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, period);
    }

    public void cancelTask(int id) {
        BukkitTask task = tasks.remove(id);
        if (task != null) task.cancel();
    }

    public void cancelTasks(Plugin plugin) {
        new ArrayList<>(tasks.values()).stream().filter(t -> t.owner == plugin).forEach(t -> cancelTask(t.getTaskId()));
    }

    /** Stand-in only: one server tick. */
    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks.values())) {
            if (task.isCancelled() || task.period == 0 && task.nextTick <= tick) tasks.remove(task.getTaskId());
            if (task.isCancelled() || task.nextTick > tick) continue;
            task.nextTick += task.period;
            // Only RuntimeException is caught here, while Paper logs any Throwable from a task,
            // Errors included.
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().log("Task #" + task.getTaskId() + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
    }
}
