package net.velvato.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.Text;

import org.bukkit.entity.Player;

/**
 * Combat tagging with two independent timers stored in player data:
 *  • death   — length from combat-tag.death-seconds,
 *  • command — length from combat-tag.command-seconds; blocks commands while active.
 * Either timer blocks teleports. Players with velvato.combat.bypass are never tagged or blocked.
 */
public final class CombatManager {

    private final VelvatoNeedfulPlugin plugin;
    /**
     * Holds players shown a countdown on an earlier tick, so "combat.ended" is sent once, when
     * both timers have run out.
     */
    private final Set<UUID> active = new HashSet<>();

    public CombatManager(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    public boolean enabled() { return plugin.getConfig().getBoolean("combat-tag.enabled", true); }
    public int deathSeconds() { return plugin.getConfig().getInt("combat-tag.death-seconds", 10); }
    public int cmdSeconds() { return plugin.getConfig().getInt("combat-tag.command-seconds", 20); }

    /** Starts both timers for the player (each only if its configured length is positive). */
    public void tag(Player p) {
        if (!enabled()) return;
        if (p.hasPermission("velvato.combat.bypass")) return;
        long now = System.currentTimeMillis();
        UUID id = p.getUniqueId();
        // Seconds become milliseconds as a long, so 10 s at now=1000 gives an end of 11000. A
        // non-positive length leaves any earlier end time untouched.
        if (deathSeconds() > 0) plugin.getPlayerData().setCombatDeathEnd(id, now + deathSeconds() * 1000L);
        if (cmdSeconds() > 0) plugin.getPlayerData().setCombatCmdEnd(id, now + cmdSeconds() * 1000L);
    }

    /** True while the death timer is running. */
    public boolean isDeathTagged(UUID id) {
        long e = plugin.getPlayerData().combatDeathEnd(id);
        return e > System.currentTimeMillis();
    }

    /** True while the command timer is running, unless the player has the bypass permission. */
    public boolean isCommandBlocked(Player p) {
        if (p.hasPermission("velvato.combat.bypass")) return false;
        long e = plugin.getPlayerData().combatCmdEnd(p.getUniqueId());
        return e > System.currentTimeMillis();
    }

    /** Blocks teleports while either the death or the command timer is running. */
    public boolean isTeleportBlocked(Player p) {
        if (!enabled()) return false;
        if (p.hasPermission("velvato.combat.bypass")) return false;
        long now = System.currentTimeMillis();
        UUID id = p.getUniqueId();
        return plugin.getPlayerData().combatDeathEnd(id) > now
                || plugin.getPlayerData().combatCmdEnd(id) > now;
    }

    /**
     * Returns whole seconds rounded up, so 1 ms left still reads 1. An end of 0 or less means no
     * timer.
     */
    public long commandRemaining(UUID id) {
        long e = plugin.getPlayerData().combatCmdEnd(id);
        if (e <= 0) return 0;
        long d = e - System.currentTimeMillis();
        return d <= 0 ? 0 : (d + 999) / 1000;
    }

    public void clear(UUID id) { plugin.getPlayerData().clearCombat(id); active.remove(id); }

    /** Countdowns for both timers (action bar) + expired tag cleanup. */
    public void startTask() {
        // Runs every 20 ticks, about once a second. The first run comes after one second.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled()) return;
            long now = System.currentTimeMillis();
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                UUID id = p.getUniqueId();
                long dRem = remain(plugin.getPlayerData().combatDeathEnd(id), now);
                long cRem = remain(plugin.getPlayerData().combatCmdEnd(id), now);
                // The death countdown takes the action bar first. The command countdown shows only
                // once the death timer is over.
                if (dRem > 0) {
                    active.add(id);
                    p.sendActionBar(Text.parse(plugin.getMessages().raw("combat.bar-death")
                            .replace("%time%", String.valueOf(dRem))));
                } else if (cRem > 0) {
                    active.add(id);
                    p.sendActionBar(Text.parse(plugin.getMessages().raw("combat.bar-command")
                            .replace("%time%", String.valueOf(cRem))));
                } else if (active.remove(id)) {
                    plugin.getPlayerData().clearCombat(id);
                    plugin.getMessages().send(p, "combat.ended");
                }
            }
        }, 20L, 20L);
    }

    /**
     * Same ceiling rounding as commandRemaining: 1500 ms left gives 2.
     */
    private long remain(long end, long now) {
        if (end <= 0) return 0;
        long d = end - now;
        return d <= 0 ? 0 : (d + 999) / 1000;
    }
}
