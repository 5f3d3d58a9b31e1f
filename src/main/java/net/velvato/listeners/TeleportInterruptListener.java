package net.velvato.listeners;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/** Isinlanma beklerken baska bir bloga yuruyen oyuncunun isinlanmasini iptal eder. */
public final class TeleportInterruptListener implements Listener {

    private final VelvatoNeedfulPlugin plugin;

    public TeleportInterruptListener(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    /**
     * At MONITOR with ignoreCancelled, this only sees moves that other listeners let through, and
     * it only reads the event.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        // Players who are not warming up return here before any location work.
        if (!plugin.getWarmupManager().isWarmingUp(event.getPlayer().getUniqueId())) return;
        Location from = event.getFrom(), to = event.getTo();
        // Only a change of block counts, so turning the head or a small step inside the block does not cancel.
        if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;
        // A move to another world also differs here and cancels the teleport.
        plugin.getWarmupManager().cancel(event.getPlayer().getUniqueId(), "teleport.cancelled");
    }
}
