package net.velvato.managers;

import java.util.Map;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.entity.Player;

/** Single entry point for giving kits, so access, cooldown and inventory-fit checks stay consistent. */
public final class KitService {

    private final VelvatoNeedfulPlugin plugin;

    public KitService(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    /** Checks exists/access/cooldown; if fits, gives items and starts cooldown. Otherwise sends message. */
    public void giveKit(Player player, String name) {
        // Order matters: only players with access see the cooldown, and the cooldown starts only
        // after the items were actually given.
        KitManager km = plugin.getKitManager();
        if (!km.exists(name)) {
            plugin.getMessages().send(player, "kit.not-found", Map.of("name", name));
            return;
        }
        if (!km.canUse(player, name)) {
            plugin.getMessages().send(player, "kit.no-access");
            return;
        }
        long cd = km.remainingCooldown(player, name);
        if (cd > 0) {
            plugin.getMessages().send(player, "kit.on-cooldown", Map.of("name", name, "time", String.valueOf(cd)));
            return;
        }
        // A full inventory returns before applyCooldown, so the player can retry straight away.
        if (!km.give(player, name)) {
            plugin.getMessages().send(player, "kit.inventory-full");
            return;
        }
        km.applyCooldown(player, name);
        plugin.getMessages().send(player, "kit.given", Map.of("name", name));
    }
}
