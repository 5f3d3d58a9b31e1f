/*
 * Turns clicks in the plugin's own menus into actions, and stops items from being moved while such
 * a menu is open. The top inventory's holder marks a menu. Only clicks inside that menu's own
 * inventory are mapped, through actionAt on the slot, to an action string. Previous and next
 * actions reopen the same menu type one page away. Any other action is dispatched by menu type and
 * used as the warp, kit, home or world name. Handlers that teleport close the inventory and pass
 * the target location to the warmup manager, with a callback for when it finishes.
 */
package net.velvato.listeners;

import java.util.Map;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.gui.MenuHolder;
import net.velvato.gui.Menus;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MenuListener implements Listener {

    private final VelvatoNeedfulPlugin plugin;

    public MenuListener(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        InventoryHolder holder = inv.getHolder();
        if (!(holder instanceof MenuHolder menu)) return;

        // The cancel happens before any other check, so even clicks in the player's own inventory
        // below a menu, such as shift-clicks that would push items in, are blocked.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory clicked = event.getClickedInventory();
        if (clicked == null) return;
        // This is an identity check: only the menu's own inventory gets past it. Bottom-inventory
        // clicks stop here, already cancelled.
        if (clicked.getHolder() != menu) return;

        // getSlot is the index within the clicked inventory, which is the menu here, so it lines
        // up with actionAt's slots.
        String action = menu.actionAt(event.getSlot());
        if (action == null) return;

        if (action.equals(Menus.NAV_PREV)) {
            // The page is computed from the holder, so navigation works the same way for every
            // menu type.
            plugin.getMenus().reopenAtPage(player, menu.getType(), menu.getPage() - 1);
            return;
        }
        if (action.equals(Menus.NAV_NEXT)) {
            plugin.getMenus().reopenAtPage(player, menu.getType(), menu.getPage() + 1);
            return;
        }

        switch (menu.getType()) {
            case WARP -> handleWarp(player, action);
            case KIT -> handleKit(player, action, menu.getPage());
            case HOME -> handleHome(player, action, event.isShiftClick(), menu.getPage());
            case RTP -> handleRtp(player, action);
            default -> { }
        }
    }

    private void handleRtp(Player player, String worldName) {
        // The cooldown under "rtp" is checked first, so a player on cooldown gets no world lookup
        // and no search.
        long rem = plugin.getCooldownManager().remainingSeconds(player, "rtp");
        if (rem > 0) {
            plugin.getMessages().send(player, "general.on-cooldown", Map.of("time", String.valueOf(rem)));
            return;
        }
        World target = plugin.getServer().getWorld(worldName);
        if (target == null) {
            // An unknown world reports zero attempts because no search was run.
            plugin.getMessages().send(player, "rtp.failed", Map.of("attempts", "0"));
            return;
        }
        player.closeInventory();
        plugin.getMessages().send(player, "rtp.searching");
        // The search runs inside the click handler. On failure, the attempt count shown is the
        // configured rtp.max-attempts (default 50), not a count returned by the search.
        Location loc = plugin.getRtpManager().findSafe(player, target);
        if (loc == null) {
            plugin.getMessages().send(player, "rtp.failed",
                    Map.of("attempts", String.valueOf(plugin.getConfig().getInt("rtp.max-attempts", 50))));
            return;
        }
        // The cooldown is read now but only set inside the warmup callback, together with the
        // success message.
        int cd = plugin.getRtpManager().getCooldown(player);
        plugin.getWarmupManager().begin(player, loc, p -> {
            plugin.getCooldownManager().set(p, "rtp", cd);
            plugin.getMessages().send(p, "teleport.success");
        });
    }

    public void handleWarp(Player player, String name) {
        // Existence and access are checked before the inventory closes, so these error messages
        // arrive with the menu still open.
        if (!plugin.getWarpManager().exists(name)) {
            plugin.getMessages().send(player, "warp.not-found", Map.of("name", name));
            return;
        }
        if (!plugin.getWarpManager().canUse(player, name)) {
            plugin.getMessages().send(player, "warp.no-access");
            return;
        }
        player.closeInventory();
        var loc = plugin.getWarpManager().location(name);
        // location() is checked again on its own, because a warp that exists can still yield a
        // null location here.
        if (loc == null) { plugin.getMessages().send(player, "warp.not-found", Map.of("name", name)); return; }
        plugin.getWarmupManager().begin(player, loc, p -> plugin.getMessages().send(p, "teleport.success"));
    }

    private void handleKit(Player player, String name, int page) {
        plugin.getKitService().giveKit(player, name);
        // The kits page is reopened only if a kit menu is still the top inventory after giveKit,
        // which refreshes it in place. If something else is now open, it is left alone.
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder mh
                && mh.getType() == MenuHolder.Type.KIT) {
            plugin.getMenus().openKits(player, page);
        }
    }

    public void handleHome(Player player, String name, boolean shift, int page) {
        // Shift-click deletes the home at once, with no confirmation, and reopens the same homes
        // page to show the shorter list. A plain click teleports instead.
        if (shift) {
            plugin.getHomeManager().delete(player.getUniqueId(), name);
            plugin.getMessages().send(player, "home.deleted", Map.of("name", name));
            plugin.getMenus().openHomes(player, page);
            return;
        }
        var loc = plugin.getHomeManager().get(player.getUniqueId(), name);
        if (loc == null) {
            plugin.getMessages().send(player, "home.not-found", Map.of("name", name));
            return;
        }
        player.closeInventory();
        plugin.getWarmupManager().begin(player, loc, p -> plugin.getMessages().send(p, "teleport.success"));
    }
}
