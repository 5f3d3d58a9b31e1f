/*
 * Tags both players whenever one player hurts another, either directly or with a projectile they
 * shot, and then uses the combat manager's state in two ways. A player who quits while
 * death-tagged drops their whole inventory at their location, is set to zero health, and every
 * online player is told. Commands typed while blocked are cancelled unless they are on the allowed
 * list. Death always clears that player's tag, and so does quitting while the feature is enabled.
 */
package net.velvato.listeners;

import java.util.Map;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public final class CombatListener implements Listener {

    private final VelvatoNeedfulPlugin plugin;

    public CombatListener(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    /**
     * MONITOR with ignoreCancelled means tagging sees the final outcome: a hit that any other
     * handler cancelled tags nobody.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!plugin.getCombatManager().enabled()) return;
        if (!(event.getEntity() instanceof Player victim)) return;

        Player attacker = null;
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player shooter) attacker = shooter;

        // A player hit by their own arrow, or by a hit with no player behind it, tags no one.
        if (attacker == null || attacker.equals(victim)) return;

        plugin.getCombatManager().tag(attacker);
        plugin.getCombatManager().tag(victim);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // There is no enabled() check here, so a death clears the tag even while combat tagging is
        // switched off.
        plugin.getCombatManager().clear(event.getEntity().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        if (!plugin.getCombatManager().enabled()) return;

        if (plugin.getCombatManager().isDeathTagged(p.getUniqueId())) {
            Location loc = p.getLocation();
            for (ItemStack it : p.getInventory().getContents()) {
                if (it != null && it.getType() != Material.AIR) {
                    loc.getWorld().dropItemNaturally(loc, it);
                }
            }
            p.getInventory().clear();
            // Armor reset and the kill are each wrapped separately, so a failure in one still lets
            // the broadcast and clear() run.
            try { p.getInventory().setArmorContents(null); } catch (Throwable ignored) {}
            try { p.setHealth(0); } catch (Throwable ignored) {}
            plugin.getServer().getOnlinePlayers().forEach(o ->
                    plugin.getMessages().send(o, "combat.logged", Map.of("player", p.getName())));
        }
        plugin.getCombatManager().clear(p.getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        if (!plugin.getCombatManager().isCommandBlocked(p)) return;

        String msg = event.getMessage();
        // A message of only "/" (length 1) is cancelled outright, with no blocked-command message.
        if (msg.length() < 2) { event.setCancelled(true); return; }
        // Example: "/Spawn now" gives the label "spawn". getPluginCommand maps a plugin alias to
        // its main name, so a config entry matching either the typed alias or the main name lets
        // the command through.
        String label = msg.substring(1).split(" ")[0].toLowerCase();
        String resolved = label;
        PluginCommand pc = plugin.getServer().getPluginCommand(label);
        if (pc != null) resolved = pc.getName().toLowerCase();

        // Config entries are lowercased too, so the match ignores case on both sides.
        for (String allowed : plugin.getConfig().getStringList("combat-tag.allowed-commands")) {
            String al = allowed.toLowerCase();
            if (al.equals(label) || al.equals(resolved)) return;
        }
        event.setCancelled(true);
        plugin.getMessages().send(p, "combat.command-blocked",
                Map.of("time", String.valueOf(plugin.getCombatManager().commandRemaining(p.getUniqueId()))));
    }
}
