/*
 * Delays a player's teleport by a configurable number of seconds, then teleports them, optionally
 * moving the target to a nearby safe spot. begin checks the destination and combat state, then
 * either teleports at once or stores a Session in the per-player map and starts a repeating
 * one-second timer. The timer's last run removes the session and calls teleport. cancel removes
 * and stops a session. teleport records the pre-teleport location with the back manager, plays the
 * effect and finally runs the caller's onSuccess callback.
 */
package net.velvato.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.LocationUtil;
import net.velvato.util.Text;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/** Işınlanma öncesi bekleme süresini (şarj) yönetir; Bukkit scheduler kullanır. */
public final class WarmupManager {

    /**
     * State of one pending warmup: remaining counts the seconds left, and task is the timer that
     * decrements it, kept so cancel can stop it.
     */
    private static final class Session {
        Location startLoc;
        Location destination;
        Consumer<Player> onSuccess;
        int remaining;
        BukkitRunnable task;
    }

    private final VelvatoNeedfulPlugin plugin;
    /**
     * Keyed by player UUID, with an entry only while a warmup is pending, which is what
     * isWarmingUp reports; Bukkit runs runTaskTimer tasks on the main server thread.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    public WarmupManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isWarmingUp(UUID uuid) {
        return sessions.containsKey(uuid);
    }

    /** Aktif şarjı iptal eder (mesaj isteğe bağlı). */
    public void cancel(UUID uuid, String reasonPath) {
        // A null reasonPath cancels silently, as begin does when replacing an earlier warmup of
        // the same player.
        Session s = sessions.remove(uuid);
        if (s != null) {
            if (s.task != null) s.task.cancel();
            if (reasonPath != null) {
                Player p = plugin.getServer().getPlayer(uuid);
                if (p != null) plugin.getMessages().send(p, reasonPath);
            }
        }
    }

    /** Şarjı başlatır; bitince hedefe ışınlar. */
    public void begin(Player player, Location destination, Consumer<Player> onSuccess) {
        if (destination == null || destination.getWorld() == null) {
            plugin.getMessages().send(player, "teleport.unsafe");
            return;
        }

        /* combat-tag: etiketliyken ışınlanma yasaksa hiç şarja başlama. */
        if (plugin.getConfig().getBoolean("combat-tag.block-teleport", true)
                && plugin.getCombatManager() != null
                && plugin.getCombatManager().isTeleportBlocked(player)) {
            plugin.getMessages().send(player, "combat.no-teleport");
            return;
        }

        int seconds = plugin.getConfig().getInt("settings.warmup-seconds", 3);
        boolean bypass = player.hasPermission("velvato.warmup.bypass");

        // A bypass permission or a zero or negative setting skips the timer entirely and teleports
        // right away.
        if (bypass || seconds <= 0) {
            teleport(player, destination, onSuccess);
            return;
        }

        // Varsa öncekini iptal et
        cancel(player.getUniqueId(), null);

        plugin.getMessages().send(player, "teleport.warmup-start",
                Map.of("time", String.valueOf(seconds)));

        Session session = new Session();
        session.startLoc = player.getLocation().clone();
        session.destination = destination;
        session.onSuccess = onSuccess;
        session.remaining = seconds;

        session.task = new BukkitRunnable() {
            @Override public void run() {
                // With 3 seconds, the first run comes after 20 ticks and counts 3→2, the second
                // 2→1, and the third 1→0 and teleports, about 60 ticks after begin.
                session.remaining--;
                if (session.remaining <= 0) {
                    // The session is taken from the map rather than from the captured variable, so
                    // if cancel already removed it nothing is teleported; the cancel() below stops
                    // this timer.
                    Session done = sessions.remove(player.getUniqueId());
                    cancel();
                    if (done != null && player.isOnline()) {
                        teleport(player, done.destination, done.onSuccess);
                    }
                }
            }
        };
        session.task.runTaskTimer(plugin, 20L, 20L);
        // Stored right after scheduling, and the first run is 20 ticks away, so the entry is in
        // place before the timer can look it up.
        sessions.put(player.getUniqueId(), session);
    }

    private void teleport(Player player, Location destination, Consumer<Player> onSuccess) {
        if (destination == null || destination.getWorld() == null) {
            plugin.getMessages().send(player, "teleport.unsafe");
            return;
        }
        Location dest = destination;
        boolean safeTp = plugin.getConfig().getBoolean("settings.safe-teleport", true);
        // When safe-teleport is on and the target fails the check, LocationUtil searches around
        // its block coordinates; if it finds nothing, the teleport is refused.
        if (safeTp && !LocationUtil.isSafe(dest)) {
            Location safe = LocationUtil.findNearestSafe(dest.getWorld(),
                    dest.getBlockX(), dest.getBlockY(), dest.getBlockZ(), 8);
            if (safe == null) {
                plugin.getMessages().send(player, "teleport.unsafe");
                return;
            }
            // The found spot takes the destination's yaw and pitch, so the player faces the same
            // way.
            safe.setYaw(dest.getYaw());
            safe.setPitch(dest.getPitch());
            dest = safe;
        }
        // Captured before teleporting and recorded only after a successful teleport, so the back
        // manager stores the place the player actually left.
        Location before = player.getLocation();
        boolean ok = player.teleport(dest);
        if (!ok) {
            plugin.getMessages().send(player, "teleport.unsafe");
            return;
        }
        plugin.getBackManager().record(player.getUniqueId(), before);

        // Enderman etkisi: actionbar + ses
        if (plugin.getConfig().getBoolean("teleport.enderman-effect", true)) {
            String txt = plugin.getMessages().raw("teleport.enderman-actionbar");
            player.sendActionBar(Text.parse(txt));
            // Any error from playing the sound is swallowed, so onSuccess below still runs.
            try { player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f); }
            catch (Throwable ignored) { /* ses çalınamazsa yok say */ }
        }

        if (onSuccess != null) onSuccess.accept(player);
    }
}
