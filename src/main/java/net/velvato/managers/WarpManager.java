/*
 * Keeps named warps in warps.yml, each under warps.<lowercased name> with its location, an icon
 * material name and an optional permission node. The constructor loads the file. Every change
 * edits the in-memory configuration and then calls save, which hands a text snapshot to AsyncYaml
 * for writing. Names are lowercased on every lookup, so Spawn and spawn refer to the same warp.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.AsyncYaml;
import net.velvato.util.LocationUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Warp'ları yönetir ve warps.yml dosyasında saklar. */
public final class WarpManager {

    private final VelvatoNeedfulPlugin plugin;
    private final File file;
    private FileConfiguration data;

    public WarpManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "warps.yml");
        load();
    }

    /**
     * Creates an empty file when none exists so later saves have a target, then replaces data with
     * what is on disk.
     */
    public void load() {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("warps.yml olusturulamadi: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        AsyncYaml.save(plugin, file, data);
    }

    public Set<String> names() {
        ConfigurationSection sec = data.getConfigurationSection("warps");
        // Only the top-level keys under warps are returned, that is, the warp names as stored in
        // the file.
        return sec == null ? Collections.emptySet() : sec.getKeys(false);
    }

    public boolean exists(String name) {
        return data.contains("warps." + name.toLowerCase());
    }

    public Location location(String name) {
        return LocationUtil.load(data.getConfigurationSection("warps." + name.toLowerCase()));
    }

    public void create(String name, Location loc) {
        String key = "warps." + name.toLowerCase();
        /* createSection ESKİ değerleri düşürür — önce korunacakları oku. */
        String existingIcon = data.getString(key + ".icon");
        String existingPerm = data.getString(key + ".permission");
        ConfigurationSection sec = data.createSection(key);
        LocationUtil.save(sec, loc);
        // Re-creating an existing warp moves it but keeps its icon and permission; a new warp gets
        // warp.default-icon, or ENDER_PEARL when that setting is absent.
        sec.set("icon", existingIcon != null ? existingIcon : plugin.getConfig().getString("warp.default-icon", "ENDER_PEARL"));
        if (existingPerm != null) sec.set("permission", existingPerm);
        save();
    }

    public void delete(String name) {
        // Setting the path to null removes the whole warp section, including its icon and
        // permission.
        data.set("warps." + name.toLowerCase(), null);
        save();
    }

    public void setIcon(String name, Material material) {
        data.set("warps." + name.toLowerCase() + ".icon", material.name());
        save();
    }

    public Material icon(String name) {
        String def = plugin.getConfig().getString("warp.default-icon", "ENDER_PEARL");
        String m = data.getString("warps." + name.toLowerCase() + ".icon", def);
        // matchMaterial resolves the stored name; if neither it nor the default names a material,
        // for example a mistyped value, ENDER_PEARL is returned.
        Material mat = Material.matchMaterial(m);
        return mat == null ? Material.ENDER_PEARL : mat;
    }

    /** Warpa bağlı izin (null/boşsa ek izin gerekmez). */
    public String permission(String name) {
        return data.getString("warps." + name.toLowerCase() + ".permission");
    }

    /** Oyuncu bu warpu kullanabilir mi? Sıra: (1) warp başına izin (set edilmişse şart) →
     *  (2) otomatik izin `velvato.warp.<ad>` (set edilmişse) → (3) global `velvato.warp.use`. */
    public boolean canUse(Player player, String name) {
        String perm = permission(name);
        // An empty permission string counts as no extra permission.
        if (perm != null && !perm.isEmpty() && !player.hasPermission(perm)) return false;
        // Otomatik izin oyuncuda ayarlıysa onu geçerli say.
        String autoPerm = "velvato.warp." + name.toLowerCase();
        // An explicit grant or denial of the per-warp node overrides the global use permission;
        // only when it is unset does velvato.warp.use decide.
        if (player.isPermissionSet(autoPerm)) return player.hasPermission(autoPerm);
        // Example: with permission vip set on warp mine, a player lacking vip is refused outright;
        // a player with vip and with velvato.warp.mine unset is decided by velvato.warp.use.
        return player.hasPermission("velvato.warp.use");
    }
}
