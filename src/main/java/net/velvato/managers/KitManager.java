/*
 * Keeps kit definitions in kits.yml under kits.<lowercased name>: an item list, an icon material
 * name, a cooldown in seconds and an optional permission node. Each edit writes the file
 * asynchronously. Giving a kit first checks fit by simulating the add on a scratch inventory, then
 * adds clones. Per-player cooldown end times live in player data, and the cooldown length comes
 * from LuckPerms meta before the kit's own value.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.AsyncYaml;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class KitManager {

    private final VelvatoNeedfulPlugin plugin;
    private final File file;
    private FileConfiguration data;

    public KitManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "kits.yml");
        load();
    }

    public void load() {
        if (!file.exists()) {
            try { file.getParentFile().mkdirs(); file.createNewFile(); } catch (IOException e) {
                plugin.getLogger().warning("kits.yml olusturulamadi: " + e.getMessage());
            }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() { AsyncYaml.save(plugin, file, data); }

    // ---- kit CRUD

    public Set<String> names() {
        var sec = data.getConfigurationSection("kits");
        return sec == null ? Collections.emptySet() : sec.getKeys(false);
    }

    public boolean exists(String name) { return data.contains("kits." + name.toLowerCase()); }

    /** Stores copies of the non-empty items in contents; icon and cooldown get defaults if not yet set. */
    public void create(String name, ItemStack[] contents) {
        String key = "kits." + name.toLowerCase();
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack it : contents) {
            // Null and air slots are dropped and the rest are cloned, so the stored list does not
            // share stacks with the caller's array.
            if (it == null || it.getType() == Material.AIR) continue;
            items.add(it.clone());
        }
        // Items are overwritten on every create, while existing icon and cooldown values are kept,
        // so re-creating a kit replaces only its contents.
        data.set(key + ".items", items);
        if (!data.contains(key + ".icon")) data.set(key + ".icon", plugin.getConfig().getString("kit.default-icon", "CHEST"));
        if (!data.contains(key + ".cooldown")) data.set(key + ".cooldown", 0);
        save();
    }

    public void delete(String name) { data.set("kits." + name.toLowerCase(), null); save(); }

    public List<ItemStack> items(String name) {
        List<?> raw = data.getList("kits." + name.toLowerCase() + ".items");
        if (raw == null) return Collections.emptyList();
        List<ItemStack> out = new ArrayList<>();
        // Entries that did not load as ItemStack are skipped, so the rest of the kit is still
        // returned.
        for (Object o : raw) if (o instanceof ItemStack is) out.add(is);
        return out;
    }

    public void setIcon(String name, Material material) {
        data.set("kits." + name.toLowerCase() + ".icon", material.name());
        save();
    }

    public Material icon(String name) {
        String def = plugin.getConfig().getString("kit.default-icon", "CHEST");
        String m = data.getString("kits." + name.toLowerCase() + ".icon", def);
        Material mat = Material.matchMaterial(m);
        // Unknown material names, including a bad kit.default-icon, fall back to CHEST.
        return mat == null ? Material.CHEST : mat;
    }

    // ---- access + cooldown (prefers LuckPerms meta "velvato.kit.<name>.cooldown")

    public String permission(String name) {
        // Without a stored permission the node is velvato.kit.<name>, for example
        // velvato.kit.starter.
        return data.getString("kits." + name.toLowerCase() + ".permission", "velvato.kit." + name.toLowerCase());
    }

    public boolean canUse(Player player, String name) {
        // The wildcard node grants every kit before the per-kit node is checked.
        if (player.hasPermission("velvato.kit.*")) return true;
        return player.hasPermission(permission(name));
    }

    public int cooldownSeconds(Player player, String name) {
        // LuckPerms meta > kits.yml cooldown > default (0)
        int meta = plugin.getLuckPerms().getMetaInt(player, "velvato.kit." + name.toLowerCase() + ".cooldown");
        // A negative meta value means no meta is set. A meta value of 0 is honoured and disables
        // the cooldown even if kits.yml sets one.
        if (meta >= 0) return meta;
        return data.getInt("kits." + name.toLowerCase() + ".cooldown", 0);
    }

    public long remainingCooldown(Player player, String name) {
        if (player.hasPermission("velvato.cooldown.bypass")) return 0;
        long end = plugin.getPlayerData().kitCooldownEnd(player.getUniqueId(), name);
        // Ceiling division: 1 ms left shows as 1 second and 1001 ms as 2. An end time of 0 or in
        // the past gives 0.
        long diff = end - System.currentTimeMillis();
        return diff <= 0 ? 0 : (diff + 999) / 1000;
    }

    public void applyCooldown(Player player, String name) {
        int secs = cooldownSeconds(player, name);
        // A zero or negative length stores nothing, leaving any earlier end time in place.
        if (secs <= 0) return;
        plugin.getPlayerData().setKitCooldownEnd(player.getUniqueId(), name, System.currentTimeMillis() + secs * 1000L);
    }

    /** Gives the kit items; returns false without giving anything if they don't all fit. */
    public boolean give(Player player, String name) {
        List<ItemStack> its = items(name);
        // Nothing is added unless every item fits, so a full inventory never receives a partial
        // kit.
        if (!hasSpace(player, its)) return false;
        for (ItemStack it : its) player.getInventory().addItem(it.clone());
        return true;
    }

    /** Simulates addItem on a copy of the player's storage slots; true if every item fits. */
    private boolean hasSpace(Player player, List<ItemStack> items) {
        // A 36-slot scratch inventory with no holder, so test adds never touch the player.
        // copyOfRange pads with nulls if storage has fewer than 36 slots.
        var test = plugin.getServer().createInventory(null, 36);
        test.setContents(Arrays.copyOfRange(player.getInventory().getStorageContents(), 0, 36));
        for (ItemStack it : items) {
            // Items are added cumulatively, so earlier kit items take slots before later ones are
            // tried. Any leftover means the kit does not fit.
            var left = test.addItem(it.clone());
            if (!left.isEmpty()) return false;
        }
        return true;
    }
}
