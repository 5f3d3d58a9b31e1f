/*
 * Builds the chest menus for warps, kits, homes and RTP worlds. Each open method gathers entry
 * names, reads a title and a row count, and passes a function that renders one entry as an item.
 * Warp, kit and home names are sorted; RTP keys are not. openPaged works out the page bounds and
 * creates an inventory owned by a new MenuHolder. It fills slots from 0 and binds each slot to its
 * entry name, then adds navigation items when the entries exceed one full inventory. reopenAtPage
 * redraws the same menu type at another page.
 */
package net.velvato.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.Text;
import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu (GUI) acma merkezi: warp, kit, ev ve rtp listelerini sayfalayarak gosterir.
 * Menu basliklari ve satir sayilari config'ten okunur.
 */
public final class Menus {

    /**
     * These action strings are bound to the arrow slots, so a slot's action can be told apart from
     * an entry name.
     */
    public static final String NAV_PREV = "__nav_prev__";
    public static final String NAV_NEXT = "__nav_next__";

    private final VelvatoNeedfulPlugin plugin;

    public Menus(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
    }

    /** Bir menunun satir sayisini 1..6 araligina sıkıştirir. */
    private int configRows(String rowsPath) {
        // A missing key gives 6. A configured 0 becomes 1, and 9 becomes 6.
        int rows = plugin.getConfig().getInt(rowsPath, 6);
        return Math.max(1, Math.min(6, rows));
    }

    public void openWarps(Player player) {
        openWarps(player, 0);
    }

    public void openWarps(Player player, int page) {
        // The TreeSet sorts names in natural String order and drops duplicates. It is copied into
        // a list because openPaged reads entries by index.
        List<String> names = new ArrayList<>(new TreeSet<>(plugin.getWarpManager().names()));
        Component title = Text.parse(plugin.getConfig().getString("warp.menu-title", "Warp Menusu"));
        openPaged(player, MenuHolder.Type.WARP, title, configRows("warp.menu-rows"), names, page, name -> {
            Material icon = plugin.getWarpManager().icon(name);
            // Every warp is shown and bound to its slot whether or not the player has access; only
            // the lore differs.
            boolean access = plugin.getWarpManager().canUse(player, name);
            return makeItem(icon, "<gold>" + name,
                    access ? List.of("<gray>Tiklayarak isinlan") : List.of("<red>Erisim iznin yok"));
        });
    }

    public void openKits(Player player) {
        openKits(player, 0);
    }

    public void openKits(Player player, int page) {
        List<String> names = new ArrayList<>(new TreeSet<>(plugin.getKitManager().names()));
        Component title = Text.parse(plugin.getConfig().getString("kit.menu-title", "Kit Menusu"));
        openPaged(player, MenuHolder.Type.KIT, title, configRows("kit.menu-rows"), names, page, name -> {
            Material icon = plugin.getKitManager().icon(name);
            List<String> lore = new ArrayList<>();
            if (!plugin.getKitManager().canUse(player, name)) {
                lore.add("<red>Bu kiti kullanma iznin yok");
            } else {
                // The cooldown is only looked up for kits the player may use, and any positive
                // value is shown as seconds.
                long cd = plugin.getKitManager().remainingCooldown(player, name);
                if (cd > 0) {
                    lore.add("<red>Bekleme: " + cd + "s");
                } else {
                    lore.add("<green>Almak icin tikla");
                }
            }
            return makeItem(icon, "<yellow>" + name, lore);
        });
    }

    public void openHomes(Player player) {
        openHomes(player, 0);
    }

    public void openHomes(Player player, int page) {
        List<String> names = new ArrayList<>(
                new TreeSet<>(plugin.getHomeManager().getHomeNames(player.getUniqueId())));
        Component title = Text.parse(plugin.getMessages().raw("home.menu-title"));
        // Ev menusu satir sayisi: 'home.menu-rows' varsa onu, yoksa 'warp.menu-rows'u,
        // o da yoksa 6 kullan.
        int rows = plugin.getConfig().getInt("home.menu-rows",
                plugin.getConfig().getInt("warp.menu-rows", 6));
        // Clamped like configRows: for example, home.menu-rows 10 becomes 6.
        rows = Math.max(1, Math.min(6, rows));
        openPaged(player, MenuHolder.Type.HOME, title, rows, names, page,
                name -> makeItem(Material.RED_BED, "<aqua>" + name,
                        List.of("<gray>Sol tik: isinlan", "<gray>Shift+sol tik: sil")));
    }

    public void openRtp(Player player) {
        openRtp(player, 0);
    }

    public void openRtp(Player player, int page) {
        List<String> keys = new ArrayList<>();
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("rtp.worlds");
        if (sec != null) {
            keys.addAll(sec.getKeys(false));
        }
        Component title = Text.parse(plugin.getConfig().getString("rtp.menu-title", "RTP Menusu"));
        openPaged(player, MenuHolder.Type.RTP, title, configRows("rtp.menu-rows"), keys, page, key -> {
            // The lambda uses sec without a null check. It only runs once per key, and keys is
            // empty whenever sec is null.
            String name = sec.getString(key + ".name", key);
            // Gecersiz ikon adinda GRASS_BLOCK kullanilir
            String iconName = plugin.getRtpManager().getIconName(key, "GRASS_BLOCK");
            // matchMaterial returns null for an unknown name, which falls back to grass.
            Material mat = Material.matchMaterial(iconName);
            if (mat == null) {
                mat = Material.GRASS_BLOCK;
            }
            return makeItem(mat, "<green>" + name, List.of("<gray>Tiklayarak bu dunyaya isinlan"));
        });
    }

    /** Genel sayfalama yardimcisi. */
    private void openPaged(Player player, MenuHolder.Type type, Component title,
            int rowsCfg, List<String> entries, int requestedPage,
            Function<String, ItemStack> itemBuilder) {
        int fullCapacity = rowsCfg * 9;
        // Paging starts only once entries exceed every slot of the configured rows. For example,
        // 54 entries fit 6 rows without paging, and 55 do not.
        boolean needsPaging = entries.size() > fullCapacity;
        // Sayfalama gereken yerde son satir navigasyon icin ayrilir (rows >= 2).
        int rows = needsPaging ? Math.max(2, rowsCfg) : Math.max(1, rowsCfg);
        int itemsPerPage = needsPaging ? (rows - 1) * 9 : rows * 9;
        // For example, 6 rows and 60 entries give fullCapacity 54 and paging, 45 items per page,
        // and ceil(60/45) = 2 pages. An empty list still gives 1 page.
        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / Math.max(1, itemsPerPage)));
        // Out-of-range requests are pulled into 0..totalPages-1. A request for page 5 of 2 opens
        // page index 1, and -1 opens 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));

        MenuHolder holder = new MenuHolder(type);
        holder.setPage(page);
        Inventory inv = plugin.getServer().createInventory(holder, rows * 9, title);
        // The holder is created before the inventory because createInventory needs it. The
        // inventory reference is attached afterwards so getInventory() returns it.
        holder.setInventory(inv);

        // On page index 1 of the 60-entry example, entries 45..59 fill slots 0..14. Slots restart
        // at 0 on every page.
        int start = page * itemsPerPage;
        int end = Math.min(entries.size(), start + itemsPerPage);
        int slot = 0;
        for (int i = start; i < end; i++) {
            String key = entries.get(i);
            inv.setItem(slot, itemBuilder.apply(key));
            holder.bind(slot, key);
            slot++;
        }

        if (needsPaging) {
            // With 6 rows the nav row starts at 45, giving the previous arrow slot 48, the page
            // label 49 and the next arrow 50. The label is never bound, so clicking it has no
            // action. Arrows appear only where a neighbouring page exists.
            int navRow = (rows - 1) * 9;
            // Gezinme ogeleri son satirin 3/4/5. slotlarina yerlesir.
            if (page > 0) {
                inv.setItem(navRow + 3, makeItem(Material.ARROW, "<yellow>« Onceki Sayfa", List.of()));
                holder.bind(navRow + 3, NAV_PREV);
            }
            inv.setItem(navRow + 4, makeItem(Material.PAPER,
                    "<gray>Sayfa " + (page + 1) + "/" + totalPages, List.of()));
            if (page < totalPages - 1) {
                inv.setItem(navRow + 5, makeItem(Material.ARROW, "<yellow>Sonraki Sayfa »", List.of()));
                holder.bind(navRow + 5, NAV_NEXT);
            }
        }

        player.openInventory(inv);
    }

    /** Onceki/sonraki sayfa gezinmesinde ayni tur menuyu istenen sayfaya tekrar acar. */
    public void reopenAtPage(Player player, MenuHolder.Type type, int page) {
        // This covers each of the four Type constants and has no default branch.
        switch (type) {
            case WARP -> openWarps(player, page);
            case KIT -> openKits(player, page);
            case HOME -> openHomes(player, page);
            case RTP -> openRtp(player, page);
        }
    }

    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Bukkit gives no meta for some materials, such as air, and the item is then returned
        // without a name or lore.
        if (meta != null) {
            meta.displayName(Text.noItalic(name));
            List<Component> loreComp = new ArrayList<>();
            for (String l : lore) {
                loreComp.add(Text.noItalic(l));
            }
            meta.lore(loreComp);
            item.setItemMeta(meta);
        }
        return item;
    }
}
