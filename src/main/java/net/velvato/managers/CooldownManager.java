package net.velvato.managers;

import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.entity.Player;

/**
 * Generic keyed per-player cooldowns stored in player data.
 * Players with velvato.cooldown.bypass skip these.
 */
public final class CooldownManager {

    private final VelvatoNeedfulPlugin plugin;

    public CooldownManager(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    /** Remaining seconds for key (ceiling), 0 if not on cooldown. */
    public long remainingSeconds(Player player, String key) {
        // Bypass players always read 0, so isReady is true for them whatever end time is stored.
        if (player.hasPermission("velvato.cooldown.bypass")) return 0;
        long end = plugin.getPlayerData().cooldownEnd(player.getUniqueId(), key);
        if (end <= 0) return 0;
        long diff = end - System.currentTimeMillis();
        // Rounds up to whole seconds: anything from 1 ms to 1000 ms left gives 1.
        return diff <= 0 ? 0 : (diff + 999) / 1000;
    }

    public boolean isReady(Player player, String key) { return remainingSeconds(player, key) <= 0; }

    /** Sets end time to now + seconds (no-op if seconds <= 0). */
    public void set(Player player, String key, int seconds) {
        // Zero or negative seconds leave any existing end time unchanged rather than clearing it.
        if (seconds <= 0) return;
        plugin.getPlayerData().setCooldownEnd(player.getUniqueId(), key,
                System.currentTimeMillis() + seconds * 1000L);
    }

    public void clear(UUID uuid) { plugin.getPlayerData().clearCooldowns(uuid); }
}
