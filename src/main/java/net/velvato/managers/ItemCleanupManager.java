/*
 * Runs a once-per-second countdown. When it reaches zero, it removes dropped items older than a
 * configured age and, under a separate toggle, untamed and unnamed hostile mobs, then announces
 * the counts and restarts. The listener methods record where dropped items spawned and forget
 * items that despawn, are picked up or merge away. Cleanup uses those records to load chunks that
 * are no longer loaded and clear their items. start schedules the task, and runNow does the same
 * work on demand and resets the countdown.
 */
package net.velvato.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.Text;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;

/**
 * Periodic dropped-item cleanup: every interval-seconds:
 * - removes items at least min-age-seconds old (and tracked items in unloaded chunks),
 * - optionally removes hostile mobs,
 * - during the last warn-seconds, warns all players with a message and the configured sound.
 */
public final class ItemCleanupManager implements Listener {

    private final VelvatoNeedfulPlugin plugin;
    /**
     * Maps an item's UUID to its spawn location or merge-target location. The location is not
     * updated as the item moves, so chunk lookups use the last recorded position.
     */
    private final Map<UUID, Location> tracked = new HashMap<>();
    /**
     * Seconds until the next cleanup. tick decrements it, and it is reset to interval() after each
     * cleanup or runNow.
     */
    private int secondsLeft;
    /**
     * Scheduler task id, or -1 when no task is scheduled; stop uses it to cancel.
     */
    private int taskId = -1;

    public ItemCleanupManager(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    public boolean enabled() { return plugin.getConfig().getBoolean("item-cleanup.enabled", true); }
    /**
     * Clamped to at least 10 seconds, so a configured 0 or 5 still gives a 10-second cycle.
     */
    private int interval() { return Math.max(10, plugin.getConfig().getInt("item-cleanup.interval-seconds", 300)); }
    /**
     * Kept between 0 and interval()-1. With interval 300 and warn-seconds 10, warnings fire at 10
     * down to 1 second left, and a warn-seconds of 500 is cut to 299.
     */
    private int warn() { return Math.max(0, Math.min(interval() - 1, plugin.getConfig().getInt("item-cleanup.warn-seconds", 10))); }
    /** Minimum item age in ticks; younger items are kept. */
    private int minAgeTicks() { return Math.max(0, plugin.getConfig().getInt("item-cleanup.min-age-seconds", 60)) * 20; }

    private boolean mobCleanupEnabled() {
        return plugin.getConfig().getBoolean("item-cleanup.mob-cleanup.enabled", true);
    }

    private int mobMinAgeTicks() {
        return Math.max(0, plugin.getConfig().getInt("item-cleanup.mob-cleanup.min-age-seconds", 60)) * 20;
    }

    public void start() {
        // Stopping first keeps repeated start calls from leaving a second timer running.
        stop();
        if (!enabled()) return;
        secondsLeft = interval();
        taskId = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L).getTaskId();
    }

    public void stop() {
        if (taskId != -1) plugin.getServer().getScheduler().cancelTask(taskId);
        taskId = -1;
    }

    private void tick() {
        // If cleanup is disabled while the task runs, the countdown freezes instead of advancing.
        if (!enabled()) return;
        secondsLeft--;
        // Countdown warning
        if (secondsLeft <= warn() && secondsLeft > 0) {
            // Warnings go out only while 0 < secondsLeft <= warn(), so with warn() at 0 no warning
            // is sent.
            String msg = plugin.getMessages().raw("cleanup.countdown").replace("%time%", String.valueOf(secondsLeft));
            String sound = plugin.getConfig().getString("item-cleanup.warn-sound", "block.note_block.hat");
            float vol = (float) plugin.getConfig().getDouble("item-cleanup.warn-volume", 0.5);
            float pitch = (float) plugin.getConfig().getDouble("item-cleanup.warn-pitch", 1.5);
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                p.sendMessage(Text.parse(plugin.getMessages().raw("prefix") + msg));
                // Any throwable from playSound is swallowed, so the loop still reaches the
                // remaining players.
                try { p.playSound(p.getLocation(), sound, vol, pitch); } catch (Throwable ignored) {}
            }
        }
        if (secondsLeft <= 0) {
            int removed = cleanup();
            if (removed > 0) {
                for (Player p : plugin.getServer().getOnlinePlayers())
                    plugin.getMessages().send(p, "cleanup.cleared", Map.of("count", String.valueOf(removed)));
            }
            // Mob cleanup runs alongside items (own toggle and min-age)
            int mobsRemoved = cleanupMobs();
            if (mobsRemoved > 0) {
                for (Player p : plugin.getServer().getOnlinePlayers())
                    plugin.getMessages().send(p, "cleanup.mobs-cleared", Map.of("count", String.valueOf(mobsRemoved)));
            }
            // The countdown is reset only after the cleanup, so the next run is a full interval
            // away.
            secondsLeft = interval();
        }
    }

    /** Runs a cleanup immediately and restarts the countdown; returns items + mobs removed. */
    public int runNow() {
        int removed = cleanup();
        removed += cleanupMobs();
        secondsLeft = interval();
        return removed;
    }

    /**
     * Removes hostile mobs above minAge from all loaded worlds.
     * Keeps tamed mobs (Tameable.isTamed) and named mobs (custom name).
     */
    public int cleanupMobs() {
        if (!mobCleanupEnabled()) return 0;
        int removed = 0;
        int minAge = mobMinAgeTicks();
        for (World w : plugin.getServer().getWorlds()) {
            for (Monster mob : w.getEntitiesByClass(Monster.class)) {
                // Age is compared in ticks: with min-age-seconds 60, a mob must have lived 1200
                // ticks to be removed.
                if (mob.getTicksLived() < minAge) continue;
                if (mob.getCustomName() != null) continue;
                if (mob instanceof Tameable t && t.isTamed()) continue;
                mob.remove();
                removed++;
            }
        }
        return removed;
    }

    public int cleanup() {
        int removed = 0;
        int minAge = minAgeTicks();
        for (World w : plugin.getServer().getWorlds()) {
            for (Item item : w.getEntitiesByClass(Item.class)) {
                // Younger items are skipped here, but their tracking entry is still dropped by the
                // clear at the end.
                if (item.getTicksLived() < minAge) continue;
                tracked.remove(item.getUniqueId());
                item.remove();
                removed++;
            }
        }
        // Also catch items in unloaded chunks via track map.
        if (plugin.getConfig().getBoolean("item-cleanup.include-unloaded", true) && !tracked.isEmpty()) {
            // Collect each unloaded chunk once, then load it, remove its items and request an unload.
            Map<String, long[]> chunksToHandle = new HashMap<>();
            Map<String, World> worldByKey = new HashMap<>();
            Set<String> seen = new HashSet<>();
            // Iterates over a copy of the locations. Chunk coordinates are block coordinates
            // shifted right by 4, so x=37 gives chunk 2 and x=-1 gives chunk -1. The seen set
            // handles each world:cx:cz key once, and loaded chunks are skipped because the loop
            // above already covered them.
            for (Location loc : new HashSet<>(tracked.values())) {
                if (loc == null || loc.getWorld() == null) continue;
                int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
                String key = loc.getWorld().getName() + ":" + cx + ":" + cz;
                if (!seen.add(key)) continue;
                if (loc.getWorld().isChunkLoaded(cx, cz)) continue;
                chunksToHandle.put(key, new long[]{cx, cz});
                worldByKey.put(key, loc.getWorld());
            }
            for (Map.Entry<String, long[]> c : chunksToHandle.entrySet()) {
                int cx = (int) c.getValue()[0], cz = (int) c.getValue()[1];
                World w = worldByKey.get(c.getKey());
                if (w == null) continue;
                // Recorded before getChunkAt, which loads the chunk, so an unload is requested
                // only if the chunk was not loaded beforehand.
                boolean wasLoaded = w.isChunkLoaded(cx, cz);
                Chunk ch = w.getChunkAt(cx, cz);
                // Every item entity in the chunk is removed, with no age check and whether or not
                // it was tracked.
                for (Entity e : ch.getEntities()) {
                    if (e instanceof Item it) { it.remove(); removed++; }
                }
                if (!wasLoaded) { try { w.unloadChunkRequest(cx, cz); } catch (Throwable ignored) {} }
            }
        }
        // All tracking is dropped after each cleanup. Items still on the ground are tracked again
        // only through later spawn or merge events.
        tracked.clear();
        return removed;
    }

    // ---- item position tracking

    @EventHandler
    public void onItemSpawn(ItemSpawnEvent e) {
        tracked.put(e.getEntity().getUniqueId(), e.getEntity().getLocation());
    }

    @EventHandler
    public void onDespawn(ItemDespawnEvent e) { tracked.remove(e.getEntity().getUniqueId()); }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) { tracked.remove(e.getItem().getUniqueId()); }

    @EventHandler
    public void onHopperPickup(InventoryPickupItemEvent e) {
        tracked.remove(e.getItem().getUniqueId());
    }

    /** Merge: source removed from map, target's current position recorded. */
    @EventHandler
    public void onMerge(ItemMergeEvent e) {
        // The merged-away source is forgotten, and the target's current location replaces its
        // recorded position.
        tracked.remove(e.getEntity().getUniqueId());
        tracked.put(e.getTarget().getUniqueId(), e.getTarget().getLocation());
    }
}
